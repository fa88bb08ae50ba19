/*
 * Holds the single total_amount value from the user_account part of the user-information JSON.
 */
package com.garvario.trivia.trivia_android.APIModelClass.GetUserInfoAPI;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserAccount
{
    /**
     * Gson runs the no-arg constructor and this initializer first, so a missing total_amount key
     * leaves the value at 0.
     */
    @Expose
    @SerializedName("total_amount")
    public float total_amount = 0;

    public UserAccount(float total_amount) {
        this.total_amount = total_amount;
    }

    public UserAccount() {
    }

    public float getTotal_amount() {
        return total_amount;
    }

    public void setTotal_amount(float total_amount) {
        this.total_amount = total_amount;
    }



}
