/*
 * Declares three argument-free notifications: user join, user leave, add more users.
 */
package com.ai.privatephone.callback;

public interface ServiceCallback {

    void onUserJoin();

    void onUserLeave();

    void onAddMoreUser();

}
