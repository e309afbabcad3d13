/*
 * Receives the adapter position of a tapped DashboardListAdapter row.
 */
package com.ai.privatephone.callback;

public interface OnlineUserSelect {

     void onUserSelect(int position);

}
