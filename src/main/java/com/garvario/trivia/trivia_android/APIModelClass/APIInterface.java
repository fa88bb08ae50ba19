/*
 * Declares the Retrofit endpoints of the trivia backend, each returning an RxJava Observable that
 * makes the HTTP call when subscribed and emits the parsed reply. The paths are relative, so they
 * resolve against the base URL of the Retrofit instance built from this interface. GET endpoints
 * put the user id into the URL path, while every POST is form-encoded and sends its arguments as
 * body fields under the given keys. Several calls return plain String, so that instance needs a
 * converter able to produce String bodies.
 */
package com.garvario.trivia.trivia_android.APIModelClass;

import com.garvario.trivia.trivia_android.APIModelClass.GetUserInfoAPI.GetUserInformationResponse;
import com.garvario.trivia.trivia_android.APIModelClass.LoginAPI.LoginResponse;
import com.garvario.trivia.trivia_android.APIModelClass.NextQuizInformation.NextQuizInformationModel;
import com.garvario.trivia.trivia_android.APIModelClass.OAuthToken.TokenResponse;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

import java.util.HashMap;

public interface APIInterface {

    /**
     * Takes no arguments; the reply is parsed into NextQuizInformationModel.
     */
    @GET("next-quiz-information")
    Observable<NextQuizInformationModel> getData();

    /**
     * The userID argument replaces {userID} in the path and is URL-encoded by Retrofit.
     */
    @GET("get-user-information/{userID}")
    Observable<GetUserInformationResponse> getUserInfoData(@Path("userID") String userID);

    /**
     * Bank data is parsed into the same response type as user information, so both calls share one
     * model.
     */
    @GET("get-bank-information/{userID}")
    Observable<GetUserInformationResponse> getUserBankData(@Path("userID") String userID);

    /**
     * Sends four form fields; the annotation order of FormUrlEncoded and POST does not matter.
     */
    @FormUrlEncoded
    @POST("store-payment-information")
    Observable<String> storeMobileBankInformation (@Field("user_id") String user_id,@Field("mobile_banking_account_type") String mobile_banking_account_type,
                                            @Field("mobile_banking_number") String mobile_banking_number,@Field("payment_method") String payment_method);

    /**
     * Each map entry becomes one form field, and Retrofit throws if the map holds a null key or
     * value.
     */
    @POST("login")
    @FormUrlEncoded
    Observable<LoginResponse> login(@FieldMap HashMap<String, String> loginRequestBody);

    /**
     * The float is sent as its string form, so 50f goes out as "50.0".
     */
    @FormUrlEncoded
    @POST("submit-payment-request")
    Observable<String> sendCashoutRequest (@Field("user_id") String user_id,@Field("request_amount") float request_amount,@Field("payment_type") String payment_type);

    @POST("registration")
    @FormUrlEncoded
    Observable<String> signUpRequest(@Field("full_name") String full_name, @Field("email_address") String email_address, @Field("password") String password, @Field("date_of_birth") String date_of_birth);

    /**
     * Together with the next call, this forms the phone verification step, and that call also
     * needs the user id.
     */
    @POST("phone-verification-request")
    @FormUrlEncoded
    Observable<String> sendOTPRequest(@Field("phone_number") String phone_number);

    @POST("verify-phone-number")
    @FormUrlEncoded
    Observable<String> sendVerifyOTPRequest(@Field("user_id") String user_id,@Field("phone_number") String phone_number, @Field("verification_code") String verification_code);

    /**
     * These three calls form the password reset flow, each keyed by phone number: request an OTP,
     * verify it, then set the new password.
     */
    @POST("request-forgot-password-otp")
    @FormUrlEncoded
    Observable<String> sendRequestForgetPasswordOTPRequest(@Field("phone_number") String phone_number);

    @POST("verify-forgot-password-otp")
    @FormUrlEncoded
    Observable<String> sendVerifyForgotPasswordOTPRequest(@Field("phone_number") String phone_number, @Field("verification_code") String verification_code);

    @POST("create-new-password")
    @FormUrlEncoded
    Observable<String> sendCreateNewPasswordRequest(@Field("phone_number") String phone_number, @Field("new_password") String new_password);

    /**
     * Sends grant_type, username and password as form fields and parses the reply into
     * TokenResponse.
     */
    @POST("token")
    @FormUrlEncoded
    Observable<TokenResponse> getToken(@Field("grant_type") String grant_type, @Field("username") String username, @Field("password") String password);

}
