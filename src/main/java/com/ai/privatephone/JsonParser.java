/*
 * Static helpers that each turn a JSON string into one model class, using a new Gson instance per
 * call. getError and getErrorModel read the same kind of input into different response types.
 */
package com.ai.privatephone;

import com.ai.privatephone.model.BaseResponse;
import com.ai.privatephone.model.ErrorResponse;
import com.ai.privatephone.model.OnlineUserResponse;
import com.google.gson.Gson;

public class JsonParser {

    //json parsing for get online user
    public static OnlineUserResponse getOnlineUserList(String data){
        Gson gson = new Gson();
        return gson.fromJson(data,OnlineUserResponse.class);
    }

    public static ErrorResponse getErrorModel(String data){
        Gson gson = new Gson();
        return gson.fromJson(data,ErrorResponse.class);
    }

    public static BaseResponse getError(String data){
        Gson gson = new Gson();
        return gson.fromJson(data,BaseResponse.class);
    }
}
