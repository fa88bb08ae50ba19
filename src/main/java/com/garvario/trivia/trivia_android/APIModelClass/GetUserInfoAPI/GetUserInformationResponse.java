/*
 * Top-level shape of a user-information JSON object with five keys: four map to nested model
 * objects and one, payment_info, maps to a list of PaymentDetails. Gson builds each nested object
 * from the matching sub-object, so the JSON nesting must mirror these field types.
 */
package com.garvario.trivia.trivia_android.APIModelClass.GetUserInfoAPI;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetUserInformationResponse
{

    @Expose
    @SerializedName("profile_image")
    public ProfileImage profileImage;

    @Expose
    @SerializedName("user_info")
    public UserInfo userInfo;

    @Expose
    @SerializedName("user_account")
    public UserAccount userAccount;

    @Expose
    @SerializedName("life_eraser_info")
    public LifeEraserInfo lifeEraserInfo;

    /**
     * The JSON key is payment_info while the Java name is paymentDetails. Renaming the field
     * leaves parsing unchanged, but changing the annotation string breaks it.
     */
    @Expose
    @SerializedName("payment_info")
    public List<PaymentDetails> paymentDetails;

    /**
     * The list is stored by reference, and getPaymentDetails returns that same list. Changes made
     * through either side are therefore visible to the other.
     */
    public GetUserInformationResponse(ProfileImage profileImage, UserInfo userInfo, UserAccount userAccount, LifeEraserInfo lifeEraserInfo, List<PaymentDetails> paymentDetails) {
        this.profileImage = profileImage;
        this.userInfo = userInfo;
        this.userAccount = userAccount;
        this.lifeEraserInfo = lifeEraserInfo;
        this.paymentDetails = paymentDetails;
    }

    /**
     * When a key is absent from the JSON, its field stays null after Gson builds the object.
     * Callers must null-check before reaching into nested values.
     */
    public GetUserInformationResponse() {

    }

    public LifeEraserInfo getLifeEraserInfo() {
        return lifeEraserInfo;
    }

    public List<PaymentDetails> getPaymentDetails() {
        return paymentDetails;
    }

    public ProfileImage getProfileImage() {
        return profileImage;
    }

    public UserAccount getUserAccount() {
        return userAccount;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setLifeEraserInfo(LifeEraserInfo lifeEraserInfo) {
        this.lifeEraserInfo = lifeEraserInfo;
    }

    public void setPaymentDetails(List<PaymentDetails> paymentDetails) {
        this.paymentDetails = paymentDetails;
    }

    public void setProfileImage(ProfileImage profileImage) {
        this.profileImage = profileImage;
    }

    public void setUserAccount(UserAccount userAccount) {
        this.userAccount = userAccount;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
