/*
 * Plain data holder for a bank payout record with seven String fields, each tied by
 * @SerializedName to a snake_case JSON key so Gson can read or write the record without renaming.
 * It can be filled all at once through the seven-argument constructor, or field by field through
 * the setters or the public fields. None of these paths checks or trims the values.
 */
package com.garvario.trivia.trivia_android.APIModelClass.BankRelatedAPI;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StoreBankInformation
{
    @Expose
    @SerializedName("user_id")
    public String user_id;

    @Expose
    @SerializedName("bank_account_name")
    public String bank_account_name;

    @Expose
    @SerializedName("bank_account_number")
    public String bank_account_number;

    @Expose
    @SerializedName("bank_name")
    public String bank_name;

    @Expose
    @SerializedName("bank_routing_number")
    public String bank_routing_number;

    @Expose
    @SerializedName("branch_name")
    public String branch_name;

    @Expose
    @SerializedName("payment_method")
    public String payment_method;

    /**
     * Arguments must follow the field order exactly. All seven are Strings, so swapping, for
     * example, the account number and the routing number still compiles and goes unnoticed.
     */
    public StoreBankInformation(String user_id, String bank_account_name, String bank_account_number, String bank_name, String bank_routing_number, String branch_name,String payment_method) {
        this.user_id = user_id;
        this.bank_account_name = bank_account_name;
        this.bank_account_number = bank_account_number;
        this.bank_name = bank_name;
        this.bank_routing_number = bank_routing_number;
        this.branch_name = branch_name;
        this.payment_method=payment_method;
    }

    /**
     * This no-argument constructor lets Gson create an empty instance and then assign fields from
     * JSON. Any key missing from the JSON leaves its field null.
     */
    public StoreBankInformation() {
    }

    public String getBank_account_name() {
        return bank_account_name;
    }

    public String getBank_account_number() {
        return bank_account_number;
    }

    public String getBank_name() {
        return bank_name;
    }

    public String getBank_routing_number() {
        return bank_routing_number;
    }

    public String getBranch_name() {
        return branch_name;
    }

    public String getPayment_method() {
        return payment_method;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setBank_account_name(String bank_account_name) {
        this.bank_account_name = bank_account_name;
    }

    public void setBank_account_number(String bank_account_number) {
        this.bank_account_number = bank_account_number;
    }

    public void setBank_name(String bank_name) {
        this.bank_name = bank_name;
    }

    public void setBank_routing_number(String bank_routing_number) {
        this.bank_routing_number = bank_routing_number;
    }

    public void setBranch_name(String branch_name) {
        this.branch_name = branch_name;
    }

    public void setPayment_method(String payment_method) {
        this.payment_method = payment_method;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
}
