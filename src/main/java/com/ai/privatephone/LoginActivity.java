/*
 * Logs a user in or signs one up against the REST service, then hands over to the dashboard. Both
 * buttons share one debounced listener. Each click validates the fields, builds a UserInfo from
 * the trimmed inputs and enqueues the matching Retrofit call behind a progress dialog. A
 * successful answer stores the returned user in the application object and opens the dashboard.
 * When a user is already stored, onCreate opens the dashboard at once, before any layout is set.
 */
package com.ai.privatephone;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.ai.privatephone.model.UserInfo;
import com.ai.privatephone.model.UserResponse;
import com.ai.privatephone.retrofit.GetDataService;
import com.ai.privatephone.retrofit.RetrofitClientInstance;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity {

    EditText editText_email, editText_password, editText_firstName, editText_lastName;
    VidyoConnectorApplication application;
    ProgressDialog progressDoalog;

    /**
     * One listener serves both buttons, and they are told apart by view id. The debounce is built
     * with Constants.CLICK_INTERVAL_DURATION.
     */
    DebouncedOnClickListener debouncedOnClickListener = new DebouncedOnClickListener(Constants.CLICK_INTERVAL_DURATION) {
        @Override
        public void onDebouncedClick(View v) {
            switch (v.getId()) {
                case R.id.btn_login:
                    // Login validates only email and password, but getUserInput still copies the
                    // name fields into the request, even when they are empty.
                    if (isValid(false)) {
                        userRequest(getService().loginUser(getUserInput()));
                    }
                    break;
                case R.id.btn_signUp:
                    if (isValid(true)) {
                        userRequest(getService().signUpUser(getUserInput()));
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (VidyoConnectorApplication) getApplication();
        // a saved user stays logged in
        if (application.getUserInfo() != null) {
            // The method returns before setContentView, so on this path the view fields stay null
            // and the activity finishes without showing its form.
            openDashboard();
            return;
        }
        setContentView(R.layout.activity_login);
        editText_email = findViewById(R.id.editText_email);
        editText_password = findViewById(R.id.editText_password);
        editText_firstName = findViewById(R.id.editText_firstName);
        editText_lastName = findViewById(R.id.editText_lastName);
        findViewById(R.id.btn_login).setOnClickListener(debouncedOnClickListener);
        findViewById(R.id.btn_signUp).setOnClickListener(debouncedOnClickListener);
        progressDoalog = new ProgressDialog(this);
        progressDoalog.setMessage("Loading....");
    }

    /**
     * Checks run in a fixed order and only the first problem is toasted. For example, a valid
     * email with an empty password gives "Password required" and sends no request. The two name
     * checks apply only to sign up.
     */
    private boolean isValid(boolean isSignUp) {
        boolean is_valid = false;
        String email = getText(editText_email);
        if (email.isEmpty()) {
            Utility.showToast(this, "Email required");
        } else if (!Utility.isEmailValid(email)) {
            Utility.showToast(this, "Invalid Email");
        } else if (getText(editText_password).isEmpty()) {
            Utility.showToast(this, "Password required");
        } else if (isSignUp && getText(editText_firstName).isEmpty()) {
            Utility.showToast(this, "First name required");
        } else if (isSignUp && getText(editText_lastName).isEmpty()) {
            Utility.showToast(this, "Last name required");
        } else {
            is_valid = true;
        }
        return is_valid;
    }

    private String getText(EditText editText) {
        // The value is trimmed, so a field holding only spaces counts as empty.
        return editText.getText().toString().trim();
    }

    private UserInfo getUserInput() {
        UserInfo userInfo = new UserInfo();
        userInfo.setEmail(getText(editText_email));
        userInfo.setPassword(getText(editText_password));
        userInfo.setFirstName(getText(editText_firstName));
        userInfo.setLastName(getText(editText_lastName));
        return userInfo;
    }

    private GetDataService getService() {
        return RetrofitClientInstance.getRetrofitInstance().create(GetDataService.class);
    }

    private void userRequest(Call<UserResponse> call) {
        // The dialog is shown before the call is enqueued, and each callback dismisses it first.
        progressDoalog.show();
        call.enqueue(new Callback<UserResponse>() {
            @Override
            public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                progressDoalog.dismiss();
                UserResponse userData = response.body();
                // Retrofit leaves body() null for a non-2xx answer, so the error body is passed to
                // Utility.handleErrorNew instead.
                if (userData == null) {
                    Utility.handleErrorNew(response.errorBody(), LoginActivity.this);
                } else if (userData.getError() == 0) {
                    application.setUserInfo(userData.getUserInfo());
                    openDashboard();
                } else {
                    Utility.showToast(LoginActivity.this, userData.getTitle());
                }
            }

            @Override
            public void onFailure(Call<UserResponse> call, Throwable t) {
                progressDoalog.dismiss();
                Utility.handleError(t, LoginActivity.this);
            }
        });
    }

    private void openDashboard() {
        startActivity(new Intent(this, DashboardActivity.class));
        // finish() removes the login screen, so Back from the dashboard does not return to it.
        finish();
    }
}
