/*
 * Answer to login and sign up: the base fields plus the user under user_info.
 */
package com.ai.privatephone.model;

import com.google.gson.annotations.SerializedName;

public class UserResponse extends BaseResponse {

    @SerializedName("user_info")
    private UserInfo userInfo;

    public UserInfo getUserInfo() {
        return userInfo;
    }
}
