/*
 * Shows the signed-in user's online contacts, plus a navigation drawer whose only entry logs out.
 * The list first loads from a Retrofit online-users call when the activity is created. It reloads
 * when the bound SensorService reports a user joining or leaving, or one second after a search
 * result is picked, and a broadcast carrying a JSON user list can also replace it. Every path
 * refills the one userList instance that DashboardListAdapter reads and then notifies the adapter.
 * Drawer items are built in onCreate, then views, receiver and service in onCreateView, then the
 * first load in onActivityCreated, each relying on the step before; onDestroy undoes the receiver
 * and the binding.
 */
package com.ai.privatephone.fragments;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ai.privatephone.Constants;
import com.ai.privatephone.DebouncedOnClickListener;
import com.ai.privatephone.FragmentUtils;
import com.ai.privatephone.JsonParser;
import com.ai.privatephone.MainActivity;
import com.ai.privatephone.R;
import com.ai.privatephone.SensorService;
import com.ai.privatephone.Utility;
import com.ai.privatephone.VidyoConnectorApplication;
import com.ai.privatephone.actionbar.AiPrivatePhoneActionbar;
import com.ai.privatephone.adapter.CustomDrawerAdapter;
import com.ai.privatephone.adapter.DashboardListAdapter;
import com.ai.privatephone.callback.OnMenuItemClickListener;
import com.ai.privatephone.callback.OnlineUserSelect;
import com.ai.privatephone.callback.SearchUserSelectCallback;
import com.ai.privatephone.callback.ServiceCallback;
import com.ai.privatephone.model.DrawerMenuItemModel;
import com.ai.privatephone.model.OnlineUserResponse;
import com.ai.privatephone.model.UserInfo;
import com.ai.privatephone.model.UserResponse;
import com.ai.privatephone.retrofit.GetDataService;
import com.ai.privatephone.retrofit.RetrofitClientInstance;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeFragment extends Fragment implements OnMenuItemClickListener, OnlineUserSelect
        , ServiceCallback, SearchUserSelectCallback {

    private RecyclerView recyclerView;
    private TextView txtView_emptyList;
    private DashboardListAdapter adapter;
    /**
     * One list instance is shared by the adapter, the network callback and the broadcast receiver.
     * It is cleared and refilled in place rather than replaced, so the adapter created in initView
     * keeps seeing the current contents.
     */
    private List<UserInfo> userList = new ArrayList<>();
    VidyoConnectorApplication application;
    ProgressDialog progressDoalog;
    IntentFilter mIntentFilter;
    private SensorService myService;
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected and onDestroy. onDestroy
     * clears the callbacks and unbinds only when it is true, because myService is null before the
     * first connection.
     */
    private boolean bound = false;
    private DrawerLayout mDrawerLayout;
    private NavigationView navigationView;
    private CustomDrawerAdapter customDrawerAdapter;
    /**
     * Filled by addDrawerItems in onCreate, which runs before onCreateView, so the list already
     * exists when setNavigationView hands it to CustomDrawerAdapter.
     */
    private List<DrawerMenuItemModel> drawer_list;
    private TextView mTextViewUserName, mTextViewUserEmail;
    private XRecyclerView drawerListView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must happen here rather than in onCreateView, because setNavigationView passes
        // drawer_list to the drawer adapter.
        addDrawerItems();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        initActionBar(rootView);
        initView(rootView);
        return rootView;
    }

    /**
     * Nothing is written into outState, so none of this fragment's fields are carried across
     * recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    /**
     * Order matters here. setNavigationView finds mDrawerLayout and the header text views that
     * setDrawerView and setHeaderViews then use. The adapter and progress dialog must also exist
     * before onActivityCreated starts the first load.
     */
    private void initView(View rootView) {
        setNavigationView(rootView);
        setDrawerView();
        application = (VidyoConnectorApplication) getActivity().getApplication();
        setHeaderViews();

        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(Constants.mBroadcastStringAction);
        // Only broadcasts from senders holding the named permission reach mReceiver. The matching
        // unregisterReceiver call in onDestroy relies on this registration having run.
        getActivity().registerReceiver(mReceiver, mIntentFilter, "com.ai.privatephone.permission.ONLINE_USER_LIST", null);

        // Start service
        startService();

        // The one dialog is reused by every list load and by logout.
        progressDoalog = new ProgressDialog(getActivity());
        progressDoalog.setMessage("Loading....");

        recyclerView = rootView.findViewById(R.id.recycleView);
        txtView_emptyList = rootView.findViewById(R.id.txtView_emptyList);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);

        adapter = new DashboardListAdapter(userList, this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load shows the loader; refreshes triggered by service events pass false and
        // stay silent.
        getOnlineUsersRequest(true);
    }

    private void initActionBar(View rootView) {
        AiPrivatePhoneActionbar aiPrivatePhoneActionbar = new AiPrivatePhoneActionbar(getActivity(), rootView,
                Constants.ACTION_BAR_TYPE.HOME);
        aiPrivatePhoneActionbar.getActionbarTitle().setText("Online Friends");
        // Both buttons share the debounced listener, which dispatches on the clicked view's id.
        aiPrivatePhoneActionbar.getActionbar_menu_btn().setOnClickListener(debouncedOnClickListener);
        aiPrivatePhoneActionbar.getActionbar_search_btn().setOnClickListener(debouncedOnClickListener);
    }

    public void closeDrawer() {
        mDrawerLayout.closeDrawer(Gravity.START);
    }

    public void openDrawer() {
        mDrawerLayout.openDrawer(Gravity.START);
    }

    /**
     * true lets the user swipe the drawer open, false keeps it shut. The call does nothing if
     * setNavigationView has not yet found the layout.
     */
    public void changeDrawerLockMode(boolean isOpen) {
        if (mDrawerLayout != null) {
            if (isOpen) {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            } else {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
        }
    }

    public boolean isDrawerOpen() {
        return mDrawerLayout.isDrawerOpen(Gravity.LEFT);
    }

    /**
     * Unlocks the drawer and attaches a listener whose only active hook runs when the drawer
     * closes.
     */
    private void setDrawerView() {
        changeDrawerLockMode(true);

        // Set the Drawer Listener
        mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {

            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            public void onDrawerOpened(View drawerView) {

            }

            public void onDrawerClosed(View drawerView) {
                // Scrolls back to the header so the next opening starts at the top of the drawer.
                drawerListView.scrollToPosition(0);
            }

            public void onDrawerStateChanged(int newState) {
            }
        });
    }

    /**
     * The drawer is an XRecyclerView with pull-to-refresh and load-more turned off, so it works as
     * a plain list. A profile header sits in front of the items, and clicks on that header reach
     * the shared debounced listener under the drawer_header id.
     */
    private void setNavigationView(View rootView) {
        mDrawerLayout = rootView.findViewById(R.id.drawer_layout);
        navigationView = rootView.findViewById(R.id.navigation_view);

        drawerListView = rootView.findViewById(R.id.mDrawerList);

        LinearLayoutManager lm = new LinearLayoutManager(getActivity());
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        drawerListView.setLayoutManager(lm);

        drawerListView.setBackgroundColor(Color.parseColor("#ffffff"));

        drawerListView.setPullRefreshEnabled(false);
        drawerListView.setLoadingMoreEnabled(false);

        ///SET ADAPTER
        customDrawerAdapter = new CustomDrawerAdapter(getActivity(),
                R.layout.list_item_drawer, drawer_list, this);
        drawerListView.setAdapter(customDrawerAdapter);

        View header = LayoutInflater.from(getActivity()).inflate(R.layout.drawer_header, drawerListView, false);
        // Added as a header view, so the drawer items scroll below it.
        drawerListView.addHeaderView(header);
        header.setOnClickListener(debouncedOnClickListener);

        mTextViewUserName = header.findViewById(R.id.drawer_header_textView_userName);
        mTextViewUserEmail = header.findViewById(R.id.drawer_header_textView_email);
    }

    /**
     * Needs application set and the header text views found. The name is first and last name
     * joined by one space; for example "Ann" and "Lee" give "Ann Lee".
     */
    private void setHeaderViews() {
        mTextViewUserName.setText(application.getUserInfo().getFirstName() + " " + application.getUserInfo().getLastName());
        mTextViewUserEmail.setText(application.getUserInfo().getEmail());
    }

    private void navigateToEditProfile() {
        closeDrawer();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 500);

    }

    /**
     * Clears an existing list instead of appending, so a repeated call does not duplicate entries.
     * It builds a single Logout entry with its count badge hidden.
     */
    private void addDrawerItems() {
        if (drawer_list != null) {
            drawer_list.clear();
        } else {
            drawer_list = new ArrayList<>();
        }
        DrawerMenuItemModel drawerMenuItemModel = new DrawerMenuItemModel();
        drawerMenuItemModel.setMenu_title("Logout");
        drawerMenuItemModel.setMenu_type(Constants.MENU_LOGOUT);
        drawerMenuItemModel.setIs_show_count(false);
        drawer_list.add(drawerMenuItemModel);
    }

    @Override
    public void onItemClick(int position) {
        // Every position takes the default branch: the drawer closes and the navigation runs after
        // a delay.
        switch (position) {
            default:
                closeDrawer();
                handleFragmentNavigation(position);
                break;
        }
    }

    /**
     * The 400 ms delay starts the chosen action only after the drawer has begun closing.
     */
    private void handleFragmentNavigation(final int position) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                switchFragment(position);
            }
        }, 400);
    }

    /**
     * Looks up the menu type through drawer_list, while a position at or past the list size is
     * used as the menu type itself. With the single Logout entry, position 0 gives MENU_LOGOUT and
     * starts logOutRequest. Any other value reaches the default branch and does nothing unless it
     * happens to equal MENU_LOGOUT.
     */
    private void switchFragment(int position) {
        int menu_type = position;
        if (position < drawer_list.size()) {
            DrawerMenuItemModel menuItem = drawer_list.get(position);
            menu_type = menuItem.getMenu_type();
        }
        switch (menu_type) {
            // logout
            case Constants.MENU_LOGOUT:
                logOutRequest();
                break;

            default:
                break;
        }
    }

    /**
     * Fetches online users with the stored srsf token and the user id sent as a string.
     * isShowLoader decides both whether this call shows the dialog and whether it dismisses it, so
     * a silent refresh never closes a dialog that another request opened.
     */
    private void getOnlineUsersRequest(final boolean isShowLoader) {
        if (isShowLoader && progressDoalog != null && !progressDoalog.isShowing())
            progressDoalog.show();

        String userToken = application.getUserInfo().getSrsfToken();
        GetDataService service = RetrofitClientInstance.getRetrofitInstance().create(GetDataService.class);

        long userId = application.getUserInfo().getUserId();
        Call<OnlineUserResponse> call = service.getOnlineUsers("application/json", userToken, userId + "");
        call.enqueue(new Callback<OnlineUserResponse>() {
            @Override
            public void onResponse(Call<OnlineUserResponse> call, final Response<OnlineUserResponse> response) {

                if (isShowLoader && progressDoalog != null && progressDoalog.isShowing())
                    progressDoalog.dismiss();

                OnlineUserResponse onlineUserResponse = response.body();
                try {
                    // Retrofit gives a null body for a non-success HTTP response. Its error body
                    // goes to Utility.handleErrorNew, and the current views stay as they were.
                    if (onlineUserResponse == null) {
                        Utility.handleErrorNew(response.errorBody(), getActivity());
                    } else if (onlineUserResponse.getError() == 0) {
                        userList.clear();
                        userList.addAll(onlineUserResponse.getUserList());
                        adapter.notifyDataSetChanged();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showListView();
                                adapter.notifyDataSetChanged();
                            }
                        }, 500);
                    } else {
                        // A nonzero error code shows the server's title as a toast and switches to
                        // the empty text.
                        Utility.showToast(getActivity(), onlineUserResponse.getTitle());
                        showEmptyView();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    showEmptyView();
                }
            }

            @Override
            public void onFailure(Call<OnlineUserResponse> call, Throwable t) {
                if (isShowLoader && progressDoalog != null && progressDoalog.isShowing())
                    progressDoalog.dismiss();
                // On a transport failure the existing list and view visibility stay unchanged.
                Utility.handleError(t, getActivity());
            }
        });
    }

    /**
     * The service is both started and bound, so it is not tied to this binding alone.
     * BIND_AUTO_CREATE creates it if needed, and the binder arrives later in serviceConnection.
     */
    private void startService() {

        Intent mServiceIntent = new Intent(getActivity(), SensorService.class);
        getActivity().startService(mServiceIntent);
        getActivity().bindService(mServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        // This pairs with the registerReceiver call in initView.
        getActivity().unregisterReceiver(mReceiver);
        if (bound) {
            // The callbacks are cleared before unbinding so the service no longer holds a
            // reference to this fragment.
            myService.setCallbacks(null); // unregister
            getActivity().unbindService(serviceConnection);
            bound = false;
        }
        if (progressDoalog != null && progressDoalog.isShowing())
            progressDoalog.dismiss();
        super.onDestroy();
    }

    /**
     * position indexes userList, the list the adapter displays. The tapped user's id is passed to
     * MainActivity as the targeted_user_id extra.
     */
    @Override
    public void onUserSelect(int position) {
        UserInfo user = userList.get(position);
        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.putExtra("targeted_user_id", user.getUserId());
        startActivity(intent);
    }

    /**
     * The refresh is posted to the UI thread because it touches the dialog and the adapter, and it
     * runs without the loader.
     */
    @Override
    public void onUserLeave() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getOnlineUsersRequest(false);
            }
        });
    }

    /**
     * Same silent, UI-thread refresh as onUserLeave.
     */
    @Override
    public void onUserJoin() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getOnlineUsersRequest(false);
            }
        });
    }

    @Override
    public void onAddMoreUser() {
    }

    private void showToast(String msg) {
        Utility.showToast(getActivity(), msg);
    }

    /**
     * Returns early when the fragment has no activity, for example when a network callback arrives
     * after detaching. Otherwise it hides the list and shows the empty text on the UI thread.
     */
    private void showEmptyView() {
        if (getActivity() == null)
            return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                recyclerView.setVisibility(View.GONE);
                txtView_emptyList.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Mirror of showEmptyView: shows the list and hides the empty text, with the same
     * null-activity guard.
     */
    private void showListView() {
        if (getActivity() == null)
            return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                recyclerView.setVisibility(View.VISIBLE);
                txtView_emptyList.setVisibility(View.GONE);
            }
        });

    }

    /**
     * This fragment is registered as the SearchFragment's callback. When called, it waits one
     * second and then reloads the list with the loader shown.
     */
    @Override
    public void onSearchUserSelect() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getOnlineUsersRequest(true);
            }
        }, 1000);
    }

    /**
     * Takes the SensorService instance from its LocalBinder and registers this fragment for join
     * and leave callbacks. bound records whether that instance can be used to unregister later.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Cast the IBinder and get the SensorService instance
            SensorService.LocalBinder binder = (SensorService.LocalBinder) service;
            myService = binder.getService();
            bound = true;
            myService.setCallbacks(HomeFragment.this); // register
            Log.e("DashboardActivity", "onServiceConnected");
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Log.e("DashboardActivity", "onServiceDisconnected");
            bound = false;
        }
    };

    /**
     * Replaces the list with the JSON carried in the online_user_list extra, parsed by
     * JsonParser.getOnlineUserList. Unlike the network path, it does not change which of the list
     * and empty views is visible.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Constants.mBroadcastStringAction)) {
                String onlineUserList = intent.getExtras().getString("online_user_list");
                OnlineUserResponse onlineUserResponse = JsonParser.getOnlineUserList(onlineUserList);
                userList.clear();
                userList.addAll(onlineUserResponse.getUserList());
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Built with Constants.CLICK_INTERVAL_DURATION. The menu button opens the drawer, and the
     * search button adds a SearchFragment that calls back into this fragment. A click on the
     * drawer header goes to navigateToEditProfile.
     */
    DebouncedOnClickListener debouncedOnClickListener = new DebouncedOnClickListener(Constants.CLICK_INTERVAL_DURATION) {
        @Override
        public void onDebouncedClick(View v) {
            switch (v.getId()) {
                case R.id.actionbar_menu_btn: {
                    openDrawer();
                    break;
                }
                case R.id.actionbar_search_btn: {
                    SearchFragment searchFragment = new SearchFragment();
                    searchFragment.setCallback(HomeFragment.this);
                    FragmentUtils.switchFragmentAdd(getActivity(), searchFragment, true, true);
                    break;
                }

                case R.id.drawer_header: {
                    navigateToEditProfile();
                }
                break;

                default: {

                }
            }
        }
    };

    /**
     * Sends user_id in a map body with the token. After a parsed response, whether it succeeded or
     * carried an error code, it toasts the title and calls Utility.logOut. A null body only
     * reports the error body and returns before logging out, while a transport failure still logs
     * out.
     */
    private void logOutRequest() {
        progressDoalog.show();
        String userToken = application.getUserInfo().getSrsfToken();
        long user_id = application.getUserInfo().getUserId();
        HashMap<String, String> body = new HashMap<>();
        body.put("user_id", user_id + "");

        GetDataService service = RetrofitClientInstance.getRetrofitInstance().create(GetDataService.class);
        Call<UserResponse> call = service.logout("application/json", userToken, body);
        call.enqueue(new Callback<UserResponse>() {
            @Override
            public void onResponse(Call<UserResponse> call, final Response<UserResponse> response) {
                progressDoalog.dismiss();
                UserResponse userResponse = response.body();
                try {
                    if (userResponse == null) {
                        Utility.handleErrorNew(response.errorBody(), getActivity());
                        return;
                    } else if (userResponse.getError() == 0) {
                        Utility.showToast(getActivity(), userResponse.getTitle());
                    } else {
                        Utility.showToast(getActivity(), userResponse.getTitle());
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                Utility.logOut(getActivity());
            }

            @Override
            public void onFailure(Call<UserResponse> call, Throwable t) {
                progressDoalog.dismiss();
                Utility.handleError(t, getActivity());
                Utility.logOut(getActivity());
            }
        });
    }
}
