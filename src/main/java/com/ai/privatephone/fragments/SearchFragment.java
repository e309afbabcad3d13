/*
 * Lets the signed-in user find another user by email and send a request to add them as a friend. A
 * tap on the search icon runs isValid and then searchFriendRequest, which posts the trimmed email
 * with the session token. On success it stores the match in searchUser and shows the result row. A
 * tap on that row opens confirmAddFriend, whose "Yes" button runs addToFriendList, and success
 * there notifies the optional callback and navigates back. Both requests share one progress
 * dialog, and searchUser is the only link between a search result and the add request.
 */
package com.ai.privatephone.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ai.privatephone.Constants;
import com.ai.privatephone.DebouncedOnClickListener;
import com.ai.privatephone.FragmentUtils;
import com.ai.privatephone.R;
import com.ai.privatephone.Utility;
import com.ai.privatephone.VidyoConnectorApplication;
import com.ai.privatephone.actionbar.AiPrivatePhoneActionbar;
import com.ai.privatephone.callback.SearchUserSelectCallback;
import com.ai.privatephone.model.UserInfo;
import com.ai.privatephone.model.UserResponse;
import com.ai.privatephone.retrofit.GetDataService;
import com.ai.privatephone.retrofit.RetrofitClientInstance;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchFragment extends Fragment {

    EditText editText_search;
    VidyoConnectorApplication application;
    ProgressDialog progressDoalog;
    TextView txtView_searchFriendLabel, txtView_userName;
    View layout_onlineUser;
    /**
     * Last user returned by a successful search, or null when there is no result.
     * showSearchData(false) resets it, and taps on the result row are ignored while it is null.
     */
    UserInfo searchUser;
    /**
     * Optional listener; if it is never set, a successful add only shows toasts and the fragment
     * stays open, because the back navigation sits inside the null check.
     */
    SearchUserSelectCallback callback;

    /**
     * One shared listener for the back button, the search icon and the result row, dispatched by
     * view id, so each click path goes through DebouncedOnClickListener with
     * Constants.CLICK_INTERVAL_DURATION.
     */
    DebouncedOnClickListener debouncedOnClickListener = new DebouncedOnClickListener(Constants.CLICK_INTERVAL_DURATION) {
        @Override
        public void onDebouncedClick(View v) {
            switch (v.getId()) {
                case R.id.actionbar_back_btn:
                    FragmentUtils.onBackPressed(getActivity());
                    break;
                case R.id.imgView_search:
                    if (isValid()) {
                        searchFriendRequest();
                    }
                    break;
                case R.id.layout_onlineUser:
                    if (searchUser != null) {
                        confirmAddFriend();
                    }
                    break;

            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search, container, false);
        initActionBar(rootView);
        initView(rootView);
        return rootView;
    }

    /**
     * Overridden without calling super, so nothing from this fragment is written into outState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    public void setCallback(SearchUserSelectCallback callback) {
        this.callback = callback;
    }

    private void initView(View rootView) {
        // Kept for the session user, whose token and user id both network requests read.
        application = (VidyoConnectorApplication) getActivity().getApplication();
        ImageView imgView_search = rootView.findViewById(R.id.imgView_search);
        editText_search = rootView.findViewById(R.id.editText_search);
        txtView_searchFriendLabel = rootView.findViewById(R.id.txtView_searchFriendLabel);
        txtView_userName = rootView.findViewById(R.id.txtView_userName);
        layout_onlineUser = rootView.findViewById(R.id.layout_onlineUser);

        imgView_search.setOnClickListener(debouncedOnClickListener);
        layout_onlineUser.setOnClickListener(debouncedOnClickListener);
        // A single dialog is reused by both requests: it is shown before enqueue and dismissed in
        // both onResponse and onFailure.
        progressDoalog = new ProgressDialog(getActivity());
        progressDoalog.setMessage("Loading....");
    }

    private void initActionBar(View rootView) {
        AiPrivatePhoneActionbar aiPrivatePhoneActionbar = new AiPrivatePhoneActionbar(getActivity(), rootView, Constants.ACTION_BAR_TYPE.SEARCH);
        aiPrivatePhoneActionbar.getActionbarTitle().setText("Search Friends");
        aiPrivatePhoneActionbar.getActionbar_back_btn().setOnClickListener(debouncedOnClickListener);
    }

    /**
     * Returns true only for non-empty text that passes Utility.isEmailValid; for example, "   "
     * trims to "" and gets "Email required", while "abc" gets "Invalid Email".
     */
    private boolean isValid() {
        boolean is_valid = false;
        String email = editText_search.getText().toString().trim();
        if (email.isEmpty()) {
            Utility.showToast(getActivity(), "Email required");
        } else if (!Utility.isEmailValid(email)) {
            Utility.showToast(getActivity(), "Invalid Email");
        } else {
            is_valid = true;
        }
        return is_valid;
    }

    private void searchFriendRequest() {
        // Re-reads and trims the field the same way isValid did, so the request sends the value
        // that was just validated.
        String email = editText_search.getText().toString().trim();

        HashMap<String, String> body = new HashMap<>();
        body.put("email", email);
        progressDoalog.show();
        String token = application.getUserInfo().getSrsfToken();
        GetDataService service = RetrofitClientInstance.getRetrofitInstance().create(GetDataService.class);
        // Sends the JSON content-type header, the session token and a body with the single key
        // "email".
        Call<UserResponse> call = service.searchFriend("application/json", token, body);
        call.enqueue(new Callback<UserResponse>() {
            @Override
            public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                progressDoalog.dismiss();
                // Retrofit leaves body() null for an unsuccessful HTTP status, so that case is
                // reported from errorBody instead.
                UserResponse userData = response.body();

                try {
                    if (userData == null) {
                        Utility.handleErrorNew(response.errorBody(), getActivity());
                    } else if (userData.getError() == 0) {
                        Utility.showToast(getActivity(), userData.getTitle());
                        // Assigned before the Runnable is posted, so the name shown in the row
                        // comes from this new result.
                        searchUser = userData.getUserInfo();
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showSearchData(true);
                                txtView_userName.setText(searchUser.getFirstName() + " " + searchUser.getLastName());
                            }
                        });

                    } else {
                        Utility.showToast(getActivity(), userData.getTitle());
                        // Hides the row and clears searchUser, so a result from an earlier search
                        // can't be tapped and added after a failed search.
                        showSearchData(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception while handling the response also resets the view to the
                    // no-result state.
                    showSearchData(false);
                }

            }

            @Override
            public void onFailure(Call<UserResponse> call, Throwable t) {
                progressDoalog.dismiss();
                // A transport or parsing failure leaves any earlier result still visible and
                // selectable.
                Utility.handleError(t, getActivity());
            }
        });
    }

    private void confirmAddFriend() {
        android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(
                getActivity()).create();
        // Setting Dialog Title
        alertDialog.setTitle("Add Friend");

        // Setting Dialog Message
        alertDialog.setMessage("Are you sure you want to add as friend?");

        // The add request starts only from this button; "Cancel" just closes the dialog.
        alertDialog.setButton(android.app.AlertDialog.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                addToFriendList();
            }
        });

        alertDialog.setButton(android.app.AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Showing Alert Message
        alertDialog.show();

    }

    private void addToFriendList() {
        HashMap<String, String> body = new HashMap<>();
        // Ids are sent as strings through concatenation, so an id of 42 becomes "42". target_id is
        // the found user and user_id is the signed-in user.
        body.put("target_id", "" + searchUser.getUserId());
        body.put("user_id", "" + application.getUserInfo().getUserId());
        progressDoalog.show();
        String token = application.getUserInfo().getSrsfToken();
        GetDataService service = RetrofitClientInstance.getRetrofitInstance().create(GetDataService.class);
        Call<UserResponse> call = service.addToFriendList("application/json", token, body);
        call.enqueue(new Callback<UserResponse>() {
            @Override
            public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                progressDoalog.dismiss();
                // Shows the raw HTTP status, such as "200", before any result toast.
                Utility.showToast(getActivity(), "" + response.code());
                UserResponse userData = response.body();

                try {
                    if (userData == null) {
                        Utility.handleErrorNew(response.errorBody(), getActivity());
                    } else if (userData.getError() == 0) {
                        Utility.showToast(getActivity(), userData.getTitle());
                        // Only when a callback is set does success notify the caller and then pop
                        // this screen.
                        if (callback != null) {
                            callback.onSearchUserSelect();
                            FragmentUtils.onBackPressed(getActivity());
                        }
                    } else {
                        Utility.showToast(getActivity(), userData.getTitle());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<UserResponse> call, Throwable t) {
                progressDoalog.dismiss();
                Utility.handleError(t, getActivity());
            }
        });
    }

    /**
     * Switches between the hint label and the result row; passing false also drops the stored
     * searchUser.
     */
    private void showSearchData(boolean isFound) {
        if (isFound) {
            txtView_searchFriendLabel.setVisibility(View.GONE);
            layout_onlineUser.setVisibility(View.VISIBLE);
        } else {
            searchUser = null;
            txtView_searchFriendLabel.setVisibility(View.VISIBLE);
            layout_onlineUser.setVisibility(View.GONE);
        }
    }
}
