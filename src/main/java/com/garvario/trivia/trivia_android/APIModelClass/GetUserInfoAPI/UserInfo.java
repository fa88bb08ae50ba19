/*
 * Profile fields from the user_info part of the user-information JSON: six Strings and one numeric
 * user_id, each bound by @SerializedName to its snake_case key. Gson fills them through the no-arg
 * constructor. Code can also set them through the constructor, the setters or the public fields,
 * and none of these validates.
 */
package com.garvario.trivia.trivia_android.APIModelClass.GetUserInfoAPI;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserInfo
{
    @Expose
    @SerializedName("full_name")
    public String full_name;

    @Expose
    @SerializedName("gender")
    public String gender;

    @Expose
    @SerializedName("phone_number")
    public String phone_number;

    @Expose
    @SerializedName("email_address")
    public String email_address;

    @Expose
    @SerializedName("location")
    public String location;

    /**
     * user_id is an int here, while LoginResponse, StoreBankInformation and
     * StoreMobileBankInformation hold it as a String. Passing it between them needs an explicit
     * conversion such as String.valueOf, and it is 0 when the key is absent.
     */
    @Expose
    @SerializedName("user_id")
    public int user_id;

    @Expose
    @SerializedName("promo_code")
    public String promo_code;



    /**
     * Arguments follow the field order, with user_id sixth and promo_code last. The five adjacent
     * Strings before user_id mean a swap among them is not caught by the compiler.
     */
    public UserInfo(String full_name, String gender, String phone_number, String email_address, String location, int user_id,String promo_code) {
        this.full_name = full_name;
        this.gender = gender;
        this.phone_number = phone_number;
        this.email_address = email_address;
        this.location = location;
        this.user_id = user_id;
        this.promo_code=promo_code;
    }

    public UserInfo() {
    }

    public String getEmail_address() {
        return email_address;
    }

    public String getFull_name() {
        return full_name;
    }

    public String getGender() {
        return gender;
    }

    public String getLocation() {
        return location;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public String getPromo_code() {
        return promo_code;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setEmail_address(String email_address) {
        this.email_address = email_address;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    public void setPromo_code(String promo_code) {
        this.promo_code = promo_code;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }
}
