/*
 * Mutable holder for the OAuth tokens, scope, token type and user id, each null until its setter
 * is called; the setters accept any value without checks. toString prints all five fields, both
 * tokens included, on one line in the form TokenStore{accessToken='...', ...}.
 */
package com.garvario.trivia.trivia_android.service;

public class TokenStore {

    private String accessToken;
    private String refreshToken;
    private String scope;
    private String tokenType;
    private String userId;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getTokenType() {
        return tokenType;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        return "TokenStore{accessToken='" + accessToken + "', refreshToken='" + refreshToken
                + "', scope='" + scope + "', tokenType='" + tokenType + "', userId='" + userId + "'}";
    }
}
