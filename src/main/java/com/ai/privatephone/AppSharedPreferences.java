/*
 * Saves one UserInfo as a Gson JSON string in a private SharedPreferences file and reads it back.
 * The constructor opens the file and keeps a single editor, which both the setter and the clear
 * method commit through.
 */
package com.ai.privatephone;

import android.content.Context;
import android.content.SharedPreferences;

import com.ai.privatephone.model.UserInfo;
import com.google.gson.Gson;

public class AppSharedPreferences {
    private SharedPreferences appSharedPrefs;
    private SharedPreferences.Editor prefsEditor;
    private static final String APP_SHARED_PREFS = "Your_preferences";

    public AppSharedPreferences(Context context) {
        appSharedPrefs = context.getSharedPreferences(APP_SHARED_PREFS, Context.MODE_PRIVATE);
        this.prefsEditor = appSharedPrefs.edit();
    }

    /**
     * This key has the same text as the file name, and the user's JSON is stored under it.
     */
    private static final String USER_PREF = "Your_preferences";

    public void setUserInfo(UserInfo userInfo) {

        // save userInfo
        Gson gson = new Gson();
        String json = gson.toJson(userInfo);
        prefsEditor.putString(USER_PREF, json);

        // save
        prefsEditor.commit();
}

    public UserInfo getUserInfo() {
        Gson gson = new Gson();
        // When nothing has been saved, the empty default string reaches Gson, which returns null,
        // so callers get a null user.
        String json = appSharedPrefs.getString(USER_PREF, "");
        return gson.fromJson(json, UserInfo.class);
    }

    public void clearSharedPreference() {
        // Removes every key in the file, not only the user entry.
        prefsEditor.clear();
        prefsEditor.commit();
    }
}
