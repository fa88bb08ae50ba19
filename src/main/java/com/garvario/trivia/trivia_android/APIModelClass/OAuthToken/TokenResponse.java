/*
 * Gson target for the OAuth token reply: each field is filled from the JSON key named in its
 * @SerializedName, and a key missing from the reply leaves its field null. The getters return the
 * fields unchanged.
 */
package com.garvario.trivia.trivia_android.APIModelClass.OAuthToken;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TokenResponse
{
    @Expose
    @SerializedName("access_token")
    public String access_token;

    @Expose
    @SerializedName("refresh_token")
    public String refresh_token;

    @Expose
    @SerializedName("scope")
    public String scope;

    @Expose
    @SerializedName("token_type")
    public String token_type;

    public String getAccess_token() {
        return access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public String getScope() {
        return scope;
    }

    public String getToken_type() {
        return token_type;
    }
}
