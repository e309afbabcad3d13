/*
 * Runs one side of a call: it reads the peer id, token and role from the launching intent, binds
 * SensorService, and once the binding connects either rings (receiver) or asks the web API for a
 * call token and forwards it through the service (caller). The answer and end buttons stop the
 * ringing and post an add or remove request for the current user; an end always closes the screen,
 * whatever the server says. The service reference and the bound flag are set only by the service
 * connection, so every service call has to wait until the binding has connected.
 */
package com.ai.privatephone;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.ai.privatephone.model.UserTokenResponse;
import com.ai.privatephone.retrofit.GetDataService;
import com.ai.privatephone.retrofit.RetrofitClientInstance;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The screen of one call. The caller asks for a call token and sends it to the targeted user through
 * SensorService; the called side rings and can answer. The video of the call is not part of this app:
 * the VideoFrameLayout only marks where it shows.
 */
public class MainActivity extends AppCompatActivity implements IVideoFrameListener {

    VidyoConnectorApplication application;
    ProgressDialog progressDoalog;
    private SensorService myService;
    /**
     * Set true only in onServiceConnected and cleared on disconnect or in onDestroy; it guards
     * stopSound and the unbind.
     */
    private boolean bound = false;
    private long targeted_user_id;
    /**
     * For a receiver this and tokenId come from the intent; for a caller they are overwritten by a
     * successful getTokenRequest response.
     */
    private String token;
    private int tokenId;
    private boolean isReceiver;
    private TextView txtView_callStatus;
    private View layout_callControls, btn_answer;

    /**
     * Both buttons share this listener, and the view id picks the action; the sound is stopped
     * first so ringing ends before the network request starts.
     */
    DebouncedOnClickListener debouncedOnClickListener = new DebouncedOnClickListener(Constants.CLICK_INTERVAL_DURATION) {
        @Override
        public void onDebouncedClick(View v) {
            switch (v.getId()) {
                case R.id.btn_answer:
                    stopSound();
                    callRequest(true);
                    break;
                case R.id.btn_end:
                    stopSound();
                    callRequest(false);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        application = (VidyoConnectorApplication) getApplication();

        Intent intent = getIntent();
        // Missing extras fall back to 0, null and false, so an intent without isReceiver runs the
        // caller path.
        targeted_user_id = intent.getLongExtra("targeted_user_id", 0);
        token = intent.getStringExtra("token");
        tokenId = intent.getIntExtra("tokenId", 0);
        isReceiver = intent.getBooleanExtra("isReceiver", false);

        VideoFrameLayout videoFrame = findViewById(R.id.videoFrame);
        // Registering this activity as the IVideoFrameListener routes taps on the frame to
        // onVideoFrameClicked.
        videoFrame.Register(this);
        txtView_callStatus = findViewById(R.id.txtView_callStatus);
        layout_callControls = findViewById(R.id.layout_callControls);
        btn_answer = findViewById(R.id.btn_answer);
        btn_answer.setOnClickListener(debouncedOnClickListener);
        findViewById(R.id.btn_end).setOnClickListener(debouncedOnClickListener);

        txtView_callStatus.setText(isReceiver ? "Incoming call" : "Calling....");
        btn_answer.setVisibility(isReceiver ? View.VISIBLE : View.GONE);

        progressDoalog = new ProgressDialog(this);
        progressDoalog.setMessage("Loading....");

        // Binding is asynchronous, so myService is still null here; ringing or the token request
        // starts from onServiceConnected instead.
        bindService(new Intent(this, SensorService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onVideoFrameClicked() {
        // Each tap on the video frame flips the controls between shown and hidden.
        layout_callControls.setVisibility(layout_callControls.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // unbindService throws IllegalArgumentException for a connection that is not bound, hence
        // the check.
        if (bound) {
            unbindService(serviceConnection);
            bound = false;
        }
        // Dismissing here keeps the dialog from outliving the activity when a request is still
        // pending.
        if (progressDoalog.isShowing())
            progressDoalog.dismiss();
        super.onDestroy();
    }

    private void stopSound() {
        if (bound) {
            myService.stopSound();
        }
    }

    private GetDataService getService() {
        // A new API proxy is created on every call from the shared Retrofit instance.
        return RetrofitClientInstance.getRetrofitInstance().create(GetDataService.class);
    }

    //caller: get a call token, then send it to the targeted user
    private void getTokenRequest() {
        progressDoalog.show();
        String userToken = application.getUserInfo().getSrsfToken();
        Call<UserTokenResponse> call = getService().getToken("application/json", userToken);
        call.enqueue(new Callback<UserTokenResponse>() {
            @Override
            public void onResponse(Call<UserTokenResponse> call, Response<UserTokenResponse> response) {
                progressDoalog.dismiss();
                UserTokenResponse tokenResponse = response.body();
                // Retrofit leaves the body null for a non-2xx response, so the error body is
                // handed to handleErrorNew instead.
                if (tokenResponse == null) {
                    Utility.handleErrorNew(response.errorBody(), MainActivity.this);
                } else if (tokenResponse.getError() == 0) {
                    token = tokenResponse.getToken();
                    tokenId = tokenResponse.getTokenId();
                    sendCallToken();
                } else {
                    Utility.showToast(MainActivity.this, tokenResponse.getTitle());
                }
            }

            @Override
            public void onFailure(Call<UserTokenResponse> call, Throwable t) {
                progressDoalog.dismiss();
                Utility.handleError(t, MainActivity.this);
            }
        });
    }

    /**
     * Reached only from a token response, which is itself started after the binding connects, so
     * myService is set here. The service receives one JSON string holding the type, token,
     * tokenId, target id and sender id.
     */
    private void sendCallToken() {
        try {
            JSONObject tokenData = new JSONObject();
            tokenData.put("notification_type", Constants.NOTIFICATION_TYPE_CALL);
            tokenData.put("token", token);
            tokenData.put("tokenId", tokenId);
            tokenData.put("targeted_user_id", targeted_user_id);
            tokenData.put("sender_id", application.getUserInfo().getUserId());
            myService.sendToken(tokenData.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //answer puts the user on the call, end takes the user off it and closes the screen
    private void callRequest(final boolean isAnswer) {
        progressDoalog.show();
        String userToken = application.getUserInfo().getSrsfToken();
        HashMap<String, String> body = new HashMap<>();
        // Both ids are sent as strings, e.g. tokenId 42 becomes "42".
        body.put("tokenId", tokenId + "");
        body.put("user_id", application.getUserInfo().getUserId() + "");
        Call<UserTokenResponse> call = isAnswer ? getService().adduseroncall("application/json", userToken, body)
                : getService().removefromcall("application/json", userToken, body);
        call.enqueue(new Callback<UserTokenResponse>() {
            @Override
            public void onResponse(Call<UserTokenResponse> call, Response<UserTokenResponse> response) {
                progressDoalog.dismiss();
                UserTokenResponse tokenResponse = response.body();
                if (tokenResponse == null) {
                    Utility.handleErrorNew(response.errorBody(), MainActivity.this);
                } else if (tokenResponse.getError() != 0) {
                    Utility.showToast(MainActivity.this, tokenResponse.getTitle());
                } else if (isAnswer) {
                    btn_answer.setVisibility(View.GONE);
                    txtView_callStatus.setText("On call");
                }
                // This check sits outside the else chain, so an end request closes the screen
                // after a null body, an error code or a success alike.
                if (!isAnswer) {
                    finish();
                }
            }

            @Override
            public void onFailure(Call<UserTokenResponse> call, Throwable t) {
                progressDoalog.dismiss();
                Utility.handleError(t, MainActivity.this);
                // A failed end request also closes the screen, so the user is never left on a call
                // they chose to end.
                if (!isAnswer) {
                    finish();
                }
            }
        });
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            SensorService.LocalBinder binder = (SensorService.LocalBinder) service;
            myService = binder.getService();
            bound = true;
            Log.e("MainActivity", "onServiceConnected");
            // The role decides the first action once the service is available: the receiver plays
            // the ring sound and the caller fetches a token.
            if (isReceiver) {
                myService.playSound();
            } else {
                getTokenRequest();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Log.e("MainActivity", "onServiceDisconnected");
            // myService keeps its old reference, but clearing bound makes stopSound and onDestroy
            // skip it.
            bound = false;
        }
    };
}
