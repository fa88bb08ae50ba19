/*
 * Holds the four String fields of a login response JSON object, each bound to a snake_case key for
 * Gson.
 */
package com.garvario.trivia.trivia_android.APIModelClass.LoginAPI;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LoginResponse
{
    @Expose
    @SerializedName("user_id")
    public String user_id;

    @Expose
    @SerializedName("message")
    public String message;

    /**
     * is_verified and is_app_installed are Strings, not booleans. Callers must compare their text
     * and handle null when the key is missing.
     */
    @Expose
    @SerializedName("is_verified")
    public String is_verified;

    @Expose
    @SerializedName("is_app_installed")
    public String is_app_installed;

    public LoginResponse(String user_id, String message, String is_verified, String is_app_installed) {
        this.user_id = user_id;
        this.message = message;
        this.is_verified = is_verified;
        this.is_app_installed = is_app_installed;
    }

    /**
     * Gson can use this constructor to build an empty instance and then set each field that
     * appears in the JSON.
     */
    public LoginResponse() {
    }

    public String getIs_app_installed() {
        return is_app_installed;
    }

    public String getIs_verified() {
        return is_verified;
    }

    public String getMessage() {
        return message;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setIs_app_installed(String is_app_installed) {
        this.is_app_installed = is_app_installed;
    }

    public void setIs_verified(String is_verified) {
        this.is_verified = is_verified;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
}
