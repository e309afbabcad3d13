/*
 * An Android service that is both started and bound. It keeps a Socket.IO connection for the saved
 * user and plays a looping ringtone. onStartCommand reads the user from the application, registers
 * the listener fields on the application's socket and connects, and onDestroy disconnects and
 * removes those same listener objects. A "get token" event either opens MainActivity as a call
 * receiver when this user is the target, or tells a bound client through ServiceCallback to add
 * more users. Bound clients reach the instance through LocalBinder to ring, stop ringing, send
 * tokens and set callbacks.
 */
package com.ai.privatephone;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.ai.privatephone.callback.ServiceCallback;
import com.ai.privatephone.model.UserInfo;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import org.json.JSONException;
import org.json.JSONObject;

public class SensorService extends Service{
    private long user_id;
    private VidyoConnectorApplication application;
    public int counter=0;
    public String TAG = "SensorService";
    private Socket mSocket;
    private String mUsername = "William";
    private Boolean isConnected = true;
    /**
     * Created in onCreate from the raw call resource and set to loop, so it keeps ringing until
     * stopSound stops it.
     */
    MediaPlayer player;
    private final IBinder binder = new LocalBinder();
    private String ON_NEW_MSG = "new message";
     private String EMIT_NEW_MSG = "new message";
    private String ON_JOINED_ROOM = "user joined";
    private String ON_LEAVE_ROOM = "user left";
    private String ON_LOGIN_ROOM = "login";
    private String EMIT_SET_TOKEN = "set token";
    private String ON_GET_TOKEN = "get token";
    private String EMIT_MAKE_CALL = "make call";
    private String ON_RECEIVE_CALL = "receive call";


    public SensorService(Context applicationContext) {
        super();
        Log.e(TAG,"Service Started");
    }

    public SensorService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        player = MediaPlayer.create(this,R.raw.call);
        player.setLooping(true);
    }

    @Override
    public int onStartCommand(Intent intent,int flags, int startId) {
        super.onStartCommand(intent,flags,startId);

        // Both the stored user and the socket come from the application object, not from this
        // service.
        application = (VidyoConnectorApplication) getApplication();
        UserInfo userInfo = application.getUserInfo();

        // Without a saved user there is no id to match call targets against. The service stops
        // itself and asks not to be restarted.
        if (userInfo == null) {
            this.stopSelf();

            return START_NOT_STICKY;


        } else {

            user_id = userInfo.getUserId();
            // This name is sent with "add user" each time the socket connects.
            mUsername = userInfo.getFirstName() + " " + userInfo.getLastName();
            mSocket = application.getSocket();
            // Each listener is a field, so onDestroy can pass the same instances to off. Connect
            // errors and timeouts both go to onConnectError.
            mSocket.on(Socket.EVENT_CONNECT, onConnect);
            mSocket.on(Socket.EVENT_DISCONNECT, onDisconnect);
            mSocket.on(Socket.EVENT_CONNECT_ERROR, onConnectError);
            mSocket.on(Socket.EVENT_CONNECT_TIMEOUT, onConnectError);
            mSocket.on(ON_NEW_MSG, onNewMessage);
            mSocket.on(ON_JOINED_ROOM, onUserJoined);
            mSocket.on(ON_LEAVE_ROOM, onUserLeave);
            mSocket.on(ON_LOGIN_ROOM, onUserLogin);
            mSocket.on(ON_RECEIVE_CALL, onReceiveCall);
            mSocket.on(ON_GET_TOKEN,onGetToken);
            mSocket.connect();

            // START_STICKY lets the system recreate the service after killing it, which runs this
            // path again.
            return START_STICKY;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Hands back the running service object itself, so it works only for clients in the same
     * process.
     */
    public class LocalBinder extends Binder {
        public SensorService getService() {
            return SensorService.this;
        }
    }

    public void playSound() {
        player.start();
    }



    public void sendToken(String tokenData) {
        Log.e(TAG,"sendToken" +tokenData );
        // The caller supplies the token payload already serialized as a string.
        mSocket.emit(EMIT_SET_TOKEN,tokenData);
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy!");
        // After release the player cannot be used, so playSound must not be called once the
        // service is destroyed.
        player.release();
        if (mSocket != null) {
            mSocket.disconnect();
            mSocket.off(Socket.EVENT_CONNECT, onConnect);
            mSocket.off(Socket.EVENT_DISCONNECT, onDisconnect);
            mSocket.off(Socket.EVENT_CONNECT_ERROR, onConnectError);
            mSocket.off(Socket.EVENT_CONNECT_TIMEOUT, onConnectError);
            mSocket.off(ON_NEW_MSG, onNewMessage);
            mSocket.off(ON_JOINED_ROOM, onUserJoined);
            mSocket.off(ON_LEAVE_ROOM, onUserLeave);
            mSocket.off(ON_LOGIN_ROOM,onUserLogin);
            mSocket.off(ON_RECEIVE_CALL,onReceiveCall);
            mSocket.off(ON_GET_TOKEN,onGetToken);


            // This broadcast is sent only when a socket was set up, that is, after a start that
            // found a saved user.
            Intent broadcastIntent = new Intent("uk.ac.shef.oak.ActivityRecognition.RestartSensor");
            sendBroadcast(broadcastIntent);

        }
    }

    public void stopSound() {
        try {
            // Does nothing when the player is not ringing. Any failure while stopping or preparing
            // is printed and swallowed.
            if(player !=null && player.isPlaying()) {
                player.stop();
                // ready for the next call's ring
                player.prepare();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    private Emitter.Listener onConnect = new Emitter.Listener() {

        @Override
        public void call(Object... args) {
            Log.e(TAG, "onConnect");
            isConnected = true;
            // Announces this user to the server on every connect, including reconnects started by
            // onDisconnect.
            mSocket.emit("add user", mUsername);

        }
    };

    private Emitter.Listener onNewMessage = new Emitter.Listener() {

        @Override
        public void call(Object... args) {
            // The first argument is expected to be a JSONObject. A missing username or message
            // field ends the handler after logging.
            final JSONObject data = (JSONObject) args[0];
            Log.e(TAG, "New Message Received ==>> " + data.toString());
            try {
                String username = data.getString("username");
                String message = data.getString("message");
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
                return;
            }
        }
    };

    private Emitter.Listener onUserJoined = new Emitter.Listener() {

        @Override
        public void call(Object... args) {
            Log.e(TAG, "User Joined");

            // Callbacks are optional. Events that arrive before a client calls setCallbacks are
            // only logged.
            if (serviceCallbacks != null) {
                serviceCallbacks.onUserJoin();
            }
        }
    };

    private Emitter.Listener onUserLeave = new Emitter.Listener() {

        @Override
        public void call(Object... args) {

            Log.e(TAG, "User Leave =>> " + args[0]);

            if (serviceCallbacks != null) {
                serviceCallbacks.onUserLeave();
            }
        }
    };

    //on get token
    private Emitter.Listener onGetToken = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.e(TAG,"onGetToken=>> "+ args[0]);
            try {
                // The payload is parsed again from its string form, so this handles both a
                // JSONObject and a plain JSON string.
                JSONObject tokenData = new JSONObject(args[0].toString());
                Log.e(TAG,"onGetToken ==>> "+ tokenData.toString());
                // Call notifications are matched on targeted_user_id, and every other type is
                // matched on sender_id. Example: with user_id 42, a call payload whose
                // targeted_user_id is "42" opens MainActivity, while a non-call payload whose
                // sender_id is 42 triggers onAddMoreUser.
                if(tokenData.getInt("notification_type") == Constants.NOTIFICATION_TYPE_CALL){
                String token= tokenData.getString("token");
                String targeted_user_id= tokenData.getString("targeted_user_id");
                int tokenId = tokenData.getInt("tokenId");
                long sender_id = tokenData.getLong("sender_id");
                Log.e(TAG,"targeted_user_id ==>> "+ targeted_user_id);
                Log.e(TAG,"user_id ==>> "+ user_id);
                if(user_id == Long.parseLong(targeted_user_id)){
                    Log.e(TAG,"Me Targeted Person" );

                    // At this point the targeted id equals user_id, so the receiver screen gets
                    // this user's own id.
                    startActivity(Long.parseLong(targeted_user_id), token,tokenId,sender_id );
                }

                }else {


                    long sender_id = tokenData.getLong("sender_id");
                    //get token for add more user case
                    if (sender_id == user_id && serviceCallbacks != null) {
                        serviceCallbacks.onAddMoreUser();
                    }

                }
            } catch (JSONException e) {
                // A missing field or a field of the wrong type drops the event after printing the
                // stack trace.
                e.printStackTrace();
            }

        }
    };

    private void startActivity(long targeted_user_id, String token,int tokenId, long sender_id) {
        Intent dialogIntent = new Intent(SensorService.this, MainActivity.class);
        // NEW_TASK is needed because the activity is started from a service context rather than
        // from an activity.
        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        dialogIntent.putExtra("targeted_user_id", targeted_user_id);
        dialogIntent.putExtra("sender_id", sender_id);
        dialogIntent.putExtra("token", token);
        dialogIntent.putExtra("tokenId", tokenId);
        // isReceiver marks this launch as the incoming side of a call, together with the caller's
        // sender_id and the call token.
        dialogIntent.putExtra("isReceiver", true);



        startActivity(dialogIntent);
    }

    private Emitter.Listener onUserLogin = new Emitter.Listener() {
        @Override
        public void call(Object... args) {

            Log.e(TAG, "User Login");
        }
    };
    /**
     * Set by a bound client. The listeners read this field when each event arrives, so a later
     * setCallbacks takes effect for the next event.
     */
    private ServiceCallback serviceCallbacks;
    public void setCallbacks(ServiceCallback callbacks) {
        serviceCallbacks = callbacks;
    }

    private Emitter.Listener onReceiveCall = new Emitter.Listener() {
        @Override
        public void call(Object... args) {

            Log.e(TAG, "on Receive Call");
        }
    };




    private Emitter.Listener onDisconnect = new Emitter.Listener() {

        @Override
        public void call(Object... args) {
            Log.e(TAG, "diconnected");
            isConnected = false;

            // Asks the socket to connect again right after any disconnect.
            mSocket.connect();
        }
    };

    private Emitter.Listener onConnectError = new Emitter.Listener() {

        @Override
        public void call(Object... args) {

            Log.e(TAG, "Error connecting");
        }
    };
}
