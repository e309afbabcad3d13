/*
 * App-wide constants. CHAT_SERVER_URL is resolved once when the class loads and is used by
 * VidyoConnectorApplication to build the socket.
 */
package com.ai.privatephone;

public class Constants {

    // The system property chat.server.url points the socket at another server
    public static final String CHAT_SERVER_URL =  System.getProperty("chat.server.url", "http://203.0.113.10:3000/");
    public static final String mBroadcastStringAction = "com.call.app.broadcast.string";
    public static final int MENU_WEB = 0;
    public static final int MENU_LOGOUT = 1;
    public static final int ITEM_POSITION_WITH_ONE_HEADER = 2;
    public static final int ITEM_POSITION_WITHOUT_HEADER = 1;
    /**
     * SensorService compares a token event's notification_type with this value; any other type is
     * handled as the add-more-user case.
     */
    public static final int NOTIFICATION_TYPE_CALL = 100;
    public static final int NOTIFICATION_TYPE_ADD_MORE = 101;
    public enum ACTION_BAR_TYPE {
        HOME,SEARCH,WEB_CHROME
    }
    public static final int CLICK_INTERVAL_DURATION = 500;
}
