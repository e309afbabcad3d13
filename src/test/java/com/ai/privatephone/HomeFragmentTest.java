/*
 * Checks the home screen against the mock server: its online-users list, how it refreshes on
 * socket events and on the list broadcast, an answer that lands after the screen is gone, and the
 * drawer's user header and logout. Each test logs a user in directly and queues the server's
 * answer before the request it serves. It then waits on the main looper for the UI to catch up.
 */
package com.ai.privatephone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.widget.TextView;

import java.time.Duration;

import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Test;

public class HomeFragmentTest extends AppTestBase {

    /**
     * Builds a success answer with the given user objects. Called with no arguments, it gives an
     * empty user_list.
     */
    private static String onlineUsers(String... users) {
        return "{\"error\":0,\"title\":\"Online users\",\"user_list\":[" + String.join(",", users) + "]}";
    }

    /**
     * A row's holder exists only once it is laid out, so the position must be on screen.
     */
    private static String rowText(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView).getText().toString();
    }

    @Test
    public void listShowsTheOnlineFriendsAndIsAskedAgainWhenUsersJoinOrLeave() throws Exception {
        logIn();
        respond(onlineUsers(userJson(2, "Bob", "Ray")));
        DashboardActivity home = startHome();

        RecordedRequest request = takeRequest();
        // The first request is the list query for user 1. It carries the stored srsf token
        // "token1" in a header named token.
        assertEquals("/api/users/onlineUsers?user_id=1", request.getPath());
        assertEquals("token1", request.getHeader("token"));
        final RecyclerView list = home.findViewById(R.id.recycleView);
        waitUntil(() -> list.getChildCount() == 1);
        assertEquals("Bob Ray", rowText(list, 0));

        respond(onlineUsers(userJson(2, "Bob", "Ray"), userJson(3, "Cy", "Doe")));
        // Calls the socket's first "user joined" handler directly, as if the server sent the
        // event. The handler asks for the list again, and that request takes the queued two-user
        // answer.
        application.getSocket().listeners("user joined").get(0).call("Cy Doe");
        takeRequest();
        waitUntil(() -> list.getChildCount() == 2);
        assertEquals("Cy Doe", rowText(list, 1));

        respond(onlineUsers(userJson(3, "Cy", "Doe")));
        application.getSocket().listeners("user left").get(0).call("Bob Ray");
        takeRequest();
        waitUntil(() -> list.getChildCount() == 1);
        assertEquals("Cy Doe", rowText(list, 0));
    }

    @Test
    public void aNewerListReplacesTheShownOneEvenWhileItIsScrolled() throws Exception {
        logIn();
        // Forty users with ids 2 to 41, named User0 to User39 Doe.
        String[] many = new String[40];
        for (int i = 0; i < many.length; i++) {
            many[i] = userJson(i + 2, "User" + i, "Doe");
        }
        respond(onlineUsers(many));
        DashboardActivity home = startHome();
        takeRequest();
        final RecyclerView list = home.findViewById(R.id.recycleView);
        waitUntil(() -> list.getChildCount() > 0);

        respond(onlineUsers(userJson(2, "Bob", "Ray")));
        application.getSocket().listeners("user left").get(0).call("User1 Doe");
        takeRequest();
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        // The scroll runs after the adapter already holds one item. The list must still show that
        // single row at position 0.
        list.scrollBy(0, 2000);
        waitUntil(() -> list.getChildCount() == 1);
        assertEquals("Bob Ray", rowText(list, 0));

        // the list broadcast, sent by this app, which holds its permission, replaces the list too
        application.sendBroadcast(new Intent(Constants.mBroadcastStringAction)
                .putExtra("online_user_list", onlineUsers(userJson(3, "Cy", "Doe"))));
        // The text is checked as well, because the row count is already 1 before the broadcast.
        waitUntil(() -> list.getChildCount() == 1 && rowText(list, 0).equals("Cy Doe"));
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void listArrivingAfterTheUserLeftDoesNotCrash() throws Exception {
        logIn();
        DashboardActivity home = startHome();
        takeRequest();
        final RecyclerView list = home.findViewById(R.id.recycleView);
        // The screen is torn down while its request waits unanswered. The answer is queued only
        // afterwards, so it arrives after the activity is destroyed.
        homeController.pause().stop().destroy();

        respond(onlineUsers(userJson(2, "Bob", "Ray")));
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        // An extra second of looper time lets any work posted by the late answer run, which is
        // where a crash would show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void drawerShowsTheUserAndLogsOut() throws Exception {
        logIn();
        respond(onlineUsers());
        DashboardActivity home = startHome();
        takeRequest();

        click(home.findViewById(R.id.actionbar_menu_btn));
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // Robolectric draws no frames: the drawer's slide advances in computeScroll, as in a frame
        waitUntil(() -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(Gravity.START);
        });
        assertEquals("Ann Lee", ((TextView) home.findViewById(R.id.drawer_header_textView_userName)).getText().toString());
        assertEquals("ann@example.com", ((TextView) home.findViewById(R.id.drawer_header_textView_email)).getText().toString());

        RecyclerView menu = home.findViewById(R.id.mDrawerList);
        assertEquals("Logout", rowText(menu, Constants.ITEM_POSITION_WITH_ONE_HEADER));
        respond("{\"error\":0,\"title\":\"Logged out\"}");
        click(menu.findViewHolderForAdapterPosition(Constants.ITEM_POSITION_WITH_ONE_HEADER).itemView);
        waitUntil(home::isFinishing);

        // Logout posts user_id as JSON to /api/users/logout, finishes home, starts the login
        // screen and clears the saved user.
        RecordedRequest request = takeRequest();
        assertEquals("/api/users/logout", request.getPath());
        assertEquals("1", new JSONObject(request.getBody().readUtf8()).getString("user_id"));
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertNull(new AppSharedPreferences(application).getUserInfo());
    }
}
