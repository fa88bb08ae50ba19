/*
 * One entry of the payment_info list in the user-information JSON, holding three Strings for the
 * payment method and the mobile banking details. The Java names are camelCase, while
 * @SerializedName keeps the same snake_case JSON keys that StoreMobileBankInformation uses for
 * these three values.
 */
package com.garvario.trivia.trivia_android.APIModelClass.GetUserInfoAPI;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PaymentDetails
{
    @Expose
    @SerializedName("payment_method")
    public String paymentMethod;

    @Expose
    @SerializedName("mobile_banking_number")
    public String mobileBankingNumber;

    @Expose
    @SerializedName("mobile_banking_account_type")
    public String mobileBankingAccountType;

    /**
     * The parameter order is method, number, type. This differs from the type-then-number order in
     * the StoreMobileBankInformation constructor, and since all are Strings, a mismatch still
     * compiles.
     */
    public PaymentDetails(String paymentMethod, String mobileBankingNumber, String mobileBankingAccountType) {
        this.paymentMethod = paymentMethod;
        this.mobileBankingNumber = mobileBankingNumber;
        this.mobileBankingAccountType = mobileBankingAccountType;
    }

    public PaymentDetails() {
    }

    public String getMobileBankingAccountType() {
        return mobileBankingAccountType;
    }

    public String getMobileBankingNumber() {
        return mobileBankingNumber;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setMobileBankingAccountType(String mobileBankingAccountType) {
        this.mobileBankingAccountType = mobileBankingAccountType;
    }

    public void setMobileBankingNumber(String mobileBankingNumber) {
        this.mobileBankingNumber = mobileBankingNumber;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }
}
