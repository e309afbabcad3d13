/*
 * Answer carrying a call token and its numeric id, read from token and token_id, beside the base
 * fields.
 */
package com.ai.privatephone.model;

import com.google.gson.annotations.SerializedName;

public class UserTokenResponse extends BaseResponse {

    @SerializedName("token")
    private String token;
    @SerializedName("token_id")
    private int tokenId;

    public String getToken() {
        return token;
    }

    public int getTokenId() {
        return tokenId;
    }
}
