/*
 * Tests the search screen that opens from the home screen's action bar. It covers email
 * validation, a successful lookup, going back, and adding the found user as a friend. openSearch
 * answers the home list with no users and takes that request, so the first request each test takes
 * is its own. findBob is shared by both tests and leaves the found user shown in the fragment.
 */
package com.ai.privatephone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ai.privatephone.fragments.SearchFragment;

import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SearchFragmentTest extends AppTestBase {
    private DashboardActivity home;

    @Before
    public void openSearch() throws Exception {
        logIn();
        respond("{\"error\":0,\"title\":\"Online users\",\"user_list\":[]}");
        home = startHome();
        takeRequest();
        click(home.findViewById(R.id.actionbar_search_btn));
    }

    /**
     * Needs the fragment to be attached, since it reads from the fragment's current view.
     */
    private View searchView(int id) {
        return searchFragment().getView().findViewById(id);
    }

    /**
     * Finds the fragment by the tag equal to its simple class name; null means it has been
     * removed.
     */
    private Fragment searchFragment() {
        return home.getSupportFragmentManager().findFragmentByTag(SearchFragment.class.getSimpleName());
    }

    private void search(String email) {
        ((EditText) searchView(R.id.editText_search)).setText(email);
        click(searchView(R.id.imgView_search));
    }

    private void findBob() throws Exception {
        // The reply is queued before the click that sends the search.
        respond("{\"error\":0,\"title\":\"User found\",\"user_info\":" + userJson(2, "Bob", "Ray") + "}");
        search("bob@example.com");
        RecordedRequest request = takeRequest();
        assertEquals("/api/users/searchEmail", request.getPath());
        assertEquals("bob@example.com", new JSONObject(request.getBody().readUtf8()).getString("email"));
        waitUntil(() -> searchView(R.id.layout_onlineUser).getVisibility() == View.VISIBLE);
        assertEquals("Bob Ray", ((TextView) searchView(R.id.txtView_userName)).getText().toString());
    }

    @Test
    public void searchChecksTheEmailFindsAUserAndGoesBack() throws Exception {
        // Empty and malformed emails are rejected with a toast and send nothing, so the count of 1
        // is only the home list request from openSearch.
        search("");
        assertEquals("Email required", ShadowToast.getTextOfLatestToast());
        search("bob");
        assertEquals("Invalid Email", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.getRequestCount());

        findBob();
        click(searchView(R.id.actionbar_back_btn));
        assertNull(searchFragment());
    }

    @Test
    public void addingTheFoundUserRefreshesTheHomeList() throws Exception {
        findBob();
        // Tapping the result row opens a confirmation dialog, and the two replies answer the
        // add-friend request and then the home list's reload.
        click(searchView(R.id.layout_onlineUser));
        respond("{\"error\":0,\"title\":\"Friend added\"}");
        respond("{\"error\":0,\"title\":\"Online users\",\"user_list\":[" + userJson(2, "Bob", "Ray") + "]}");
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));

        RecordedRequest request = takeRequest();
        assertEquals("/api/users/addToFriendList", request.getPath());
        JSONObject body = new JSONObject(request.getBody().readUtf8());
        assertEquals("2", body.getString("target_id"));
        assertEquals("1", body.getString("user_id"));
        // A successful add removes the fragment and reloads the home list, giving four requests:
        // home list, search, add and reload.
        waitUntil(() -> searchFragment() == null);
        waitUntil(() -> server.getRequestCount() == 4);
        // startsWith lets the reload path carry anything after onlineUsers.
        assertTrue(takeRequest().getPath().startsWith("/api/users/onlineUsers"));
    }
}
