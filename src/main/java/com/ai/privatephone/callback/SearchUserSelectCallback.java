/*
 * Declares one argument-free notification for selecting a user from search.
 */
package com.ai.privatephone.callback;

public interface SearchUserSelectCallback {

    void onSearchUserSelect();
}
