package com.garvario.trivia.trivia_android.APIModelClass.GetUserInfoAPI;

import c.c.c.x.a_2;
import c.c.c.x.c_2;

/**
 * One entry of the payment list. It carries the same method, number and account-type values as
 * StoreMobileBankInformation, under camelCase field names.
 */
public class PaymentDetails
{
    @a_2
    @c_2("payment_method")
    public String paymentMethod;

    @a_2
    @c_2("mobile_banking_number")
    public String mobileBankingNumber;

    @a_2
    @c_2("mobile_banking_account_type")
    public String mobileBankingAccountType;

    /**
     * Order is method, number, account type. This differs from StoreMobileBankInformation, which
     * takes the type before the number.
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
