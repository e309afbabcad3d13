/*
 * Static helpers shared by activities: email checks, random numbers, dropping users with
 * placeholder names, logging out, toasts, and showing the server's message from an HTTP error
 * body.
 */
package com.ai.privatephone;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.util.Patterns;
import android.widget.Toast;

import com.ai.privatephone.model.BaseResponse;
import com.ai.privatephone.model.UserInfo;
import com.ai.privatephone.retrofit.RetrofitClientInstance;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.HttpException;

public class Utility {

    //check email is valid
    public static  boolean isEmailValid(String email) {

        // Android's email pattern must match the whole string, not just a part of it.
        Pattern pattern = Patterns.EMAIL_ADDRESS;
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    //get random number from min to max
    public static int getRandomNumberFrom(int min, int max) {
        Random random = new Random();
        // Both ends are inclusive. For min 1 and max 6 this calls nextInt(6), which gives 0 to 5,
        // and adding 1 gives 1 to 6. If max is below min the bound is not positive and nextInt
        // throws IllegalArgumentException.
        return random.nextInt((max + 1) - min) + min;
    }

    public static List<UserInfo> getFilteredUserList(List<UserInfo> userList) {
        
      List<UserInfo> filteredUserList= new ArrayList<>();
      
        for (UserInfo userInfo: userList) {
            // Keeps a user only if neither name is the literal text "undefined". The input list is
            // left unchanged.
            if(!userInfo.getFirstName().equals("undefined")  && !userInfo.getLastName().equals("undefined")) {
                filteredUserList.add(userInfo);
            }
        }
        

        return filteredUserList;
    }

    //logout user
    public static void logOut(Activity activity) {
        VidyoConnectorApplication application =(VidyoConnectorApplication)activity.getApplication();
        // Stored user data is wiped before the login screen opens, so later reads find no saved
        // user.
        application.clearSharedPreference();
        Intent dialogIntent = new Intent(activity, LoginActivity.class);
        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(dialogIntent);
        // Only the calling activity is finished. Other activities in the back stack are left as
        // they are.
        activity.finish();
    }

    //show toast
    public static void showToast(Activity activity,String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }

    // shows the message from an HTTP error body
    public static void handleError(Throwable e, Activity activity) {

        try {
            // A throwable that is not an HttpException fails this cast and lands in the catch, so
            // no toast is shown.
            HttpException error = (HttpException) e;
            // string() consumes the error body, so it is read once and the same text is used for
            // both the log and the parse.
            String errorBody = error.response().errorBody().string();
            Log.e("Error", errorBody);
            BaseResponse errorResponse = JsonParser.getError(errorBody);
            Utility.showToast(activity, errorResponse.message);
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void handleErrorNew(ResponseBody errorBody, Activity activity) {

        if (errorBody != null) {
            // Uses the converter from the shared Retrofit instance, so the error body is decoded
            // the same way as normal responses.
            Converter<ResponseBody, BaseResponse> errorConverter =
                    RetrofitClientInstance.getRetrofitInstance()
                            .responseBodyConverter(BaseResponse.class, new Annotation[0]);

            BaseResponse error;
            try {
                error = errorConverter.convert(errorBody);
                // A null result or a read failure shows nothing.
                if(error !=null)
                Utility.showToast(activity, error.message);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }
}
