/*
 * Data holder for a mobile banking payout record with four String fields, each bound to a
 * snake_case JSON key for Gson. Values come in through the four-argument constructor, the setters
 * or the public fields directly, and none of these paths validates them.
 */
package com.garvario.trivia.trivia_android.APIModelClass.BankRelatedAPI;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StoreMobileBankInformation
{
    @Expose
    @SerializedName("user_id")
    public String user_id;

    @Expose
    @SerializedName("mobile_banking_account_type")
    public String mobile_banking_account_type;

    @Expose
    @SerializedName("mobile_banking_number")
    public String mobile_banking_number;

    @Expose
    @SerializedName("payment_method")
    public String payment_method;

    /**
     * All four parameters are Strings, so the compiler cannot catch a swapped account type and
     * number. Callers must keep this exact order.
     */
    public StoreMobileBankInformation(String user_id, String mobile_banking_account_type, String mobile_banking_number, String payment_method) {
        this.user_id = user_id;
        this.mobile_banking_account_type = mobile_banking_account_type;
        this.mobile_banking_number = mobile_banking_number;
        this.payment_method = payment_method;
    }

    /**
     * Gson can use this constructor to create an empty record before filling its fields. JSON keys
     * that are absent leave their fields null.
     */
    public StoreMobileBankInformation() {
    }

    public String getMobile_banking_account_type() {
        return mobile_banking_account_type;
    }

    public String getMobile_banking_number() {
        return mobile_banking_number;
    }

    public String getPayment_method() {
        return payment_method;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setMobile_banking_account_type(String mobile_banking_account_type) {
        this.mobile_banking_account_type = mobile_banking_account_type;
    }

    public void setMobile_banking_number(String mobile_banking_number) {
        this.mobile_banking_number = mobile_banking_number;
    }

    public void setPayment_method(String payment_method) {
        this.payment_method = payment_method;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
}
