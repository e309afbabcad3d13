/*
 * Declares the server's user endpoints for Retrofit, which builds the implementation through
 * `RetrofitClientInstance.getRetrofitInstance().create`. Each method returns a Call that the
 * caller enqueues or executes. Register and login send a `UserInfo` as the body with a fixed
 * Accept header. The other methods take Content-Type and the session token as per-call headers.
 * Because every path starts with "/", Retrofit resolves it against the host root of the base URL.
 */
package com.ai.privatephone.retrofit;

import com.ai.privatephone.model.OnlineUserResponse;
import com.ai.privatephone.model.UserInfo;
import com.ai.privatephone.model.UserResponse;
import com.ai.privatephone.model.UserTokenResponse;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface GetDataService {

    @Headers({"Accept: application/json"})
    @POST("/api/users/register")
    Call<UserResponse> signUpUser(@Body UserInfo userInfo);

    @Headers({"Accept: application/json"})
    @POST("/api/users/login")
    Call<UserResponse> loginUser(@Body UserInfo userInfo);

    @GET("/api/users/getToken")
    Call<UserTokenResponse> getToken(@Header("Content-Type") String contentType, @Header("token") String token);

    /**
     * The only GET that takes an argument, which is sent as the user_id query parameter instead of
     * a body.
     */
    @GET("/api/users/onlineUsers")
    Call<OnlineUserResponse> getOnlineUsers(@Header("Content-Type") String contentType, @Header("token") String token,
                                            @Query("user_id") String userId);

    /**
     * `SearchFragment` sends a map with a single "email" entry.
     */
    @POST("/api/users/searchEmail")
    Call<UserResponse> searchFriend(@Header("Content-Type") String contentType, @Header("token") String token,
                                    @Body HashMap<String, String> body);

    /**
     * `SearchFragment` sends "target_id" and "user_id", both as strings.
     */
    @POST("/api/users/addToFriendList")
    Call<UserResponse> addToFriendList(@Header("Content-Type") String contentType, @Header("token") String token,
                                       @Body HashMap<String, String> body);

    @POST("/api/users/adduseroncall")
    Call<UserTokenResponse> adduseroncall(@Header("Content-Type") String contentType, @Header("token") String token,
                                          @Body HashMap<String, String> body);

    @POST("/api/users/removefromcall")
    Call<UserTokenResponse> removefromcall(@Header("Content-Type") String contentType, @Header("token") String token,
                                           @Body HashMap<String, String> body);

    @POST("/api/users/logout")
    Call<UserResponse> logout(@Header("Content-Type") String contentType, @Header("token") String token,
                              @Body HashMap<String, String> body);
}
