/*
 * Gson target for the online-users answer: the base fields plus the users under user_list.
 */
package com.ai.privatephone.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OnlineUserResponse extends BaseResponse {

    @SerializedName("user_list")
    private List<UserInfo> userList;

    public List<UserInfo> getUserList() {
        return userList;
    }
}
