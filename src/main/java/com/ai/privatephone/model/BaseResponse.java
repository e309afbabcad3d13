/*
 * A Gson-mapped base for server replies, in which error stays -1 unless the JSON sets it and
 * "title" fills message.
 */
package com.ai.privatephone.model;

import com.google.gson.annotations.SerializedName;

public class BaseResponse {

    @SerializedName("error")
    public int error = -1;
    @SerializedName("title")
    public String message;

    public int getError() {
        return error;
    }

    public String getTitle() {
        return message;
    }
}
