/*
 * A process-wide holder for the logged-in user and the single socket. onCreate loads any stored
 * user and builds the socket without connecting it; SensorService connects it later. setUserInfo
 * and clearSharedPreference update the stored copy and the in-memory copy together, so getUserInfo
 * matches what is stored.
 */
package com.ai.privatephone;

import android.app.Application;

import com.ai.privatephone.model.UserInfo;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.net.URISyntaxException;

public class VidyoConnectorApplication extends Application {
    private AppSharedPreferences sharedPreferences;
      private UserInfo userInfo;
      private Socket mSocket;

    @Override
    public void onCreate() {
        super.onCreate();
        sharedPreferences = new AppSharedPreferences(this);
        userInfo = sharedPreferences.getUserInfo();

        try {
            // IO.socket only builds the client from the URL. A malformed CHAT_SERVER_URL fails
            // here, and app startup fails with it.
            mSocket = IO.socket(Constants.CHAT_SERVER_URL);
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
    }


    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        // Written to storage first, so a new process started later loads the same user.
        sharedPreferences.setUserInfo(userInfo);
        this.userInfo = userInfo;
    }

    //clear shared preference
    public void clearSharedPreference() {
        sharedPreferences.clearSharedPreference();
        userInfo = null;
    }

    public Socket getSocket() {
        return mSocket;
    }
}
