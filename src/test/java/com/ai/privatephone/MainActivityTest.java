/*
 * Drives the call screen in Robolectric through three cases: placing a call from the home list,
 * answering and ending a call on the called side, and tapping the video to toggle the controls.
 * The first test checks that placing a call sends the token request and the "set token" socket
 * event. startCalledSide builds the called side from the extras that a receiver's intent carries,
 * after logging in and creating the service so that its ringing player exists. HTTP replies are
 * queued with respond before the click that sends the matching request.
 */
package com.ai.privatephone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

public class MainActivityTest extends AppTestBase {

    /**
     * The extras make the logged-in user 1 the receiver of a call from user 2, with token abc and
     * token id 7.
     */
    private MainActivity startCalledSide() {
        logIn();
        createService();
        Intent intent = new Intent(application, MainActivity.class)
                .putExtra("targeted_user_id", 1L).putExtra("sender_id", 2L)
                .putExtra("token", "abc").putExtra("tokenId", 7).putExtra("isReceiver", true);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void tappingAFriendCallsThroughTheService() throws Exception {
        // The socket server is started first so that the app's socket finds it listening, and the
        // finally block stops it even when an assertion fails.
        SocketServer socketServer = new SocketServer();
        try {
            logIn();
            // The two queued replies answer, in order, the home screen's user list request and the
            // call screen's token request.
            respond("{\"error\":0,\"title\":\"Online users\",\"user_list\":[" + userJson(2, "Bob", "Ray") + "]}");
            respond("{\"error\":0,\"title\":\"Token\",\"token\":\"abc\",\"token_id\":7}");
            DashboardActivity home = startHome();
            // Takes the user list request so that the next takeRequest returns the call screen's
            // token request.
            takeRequest();
            RecyclerView list = home.findViewById(R.id.recycleView);
            waitUntil(() -> list.getChildCount() == 1);

            click(list.getChildAt(0));
            Intent intent = shadowOf(home).getNextStartedActivity();
            assertEquals(2, intent.getLongExtra("targeted_user_id", 0));
            MainActivity call = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
            assertEquals("Calling....", ((TextView) call.findViewById(R.id.txtView_callStatus)).getText().toString());

            RecordedRequest request = takeRequest();
            assertEquals("/api/users/getToken", request.getPath());
            assertEquals("token1", request.getHeader("token"));
            // A socket.io event packet is 42 followed by a JSON array, so dropping those two
            // characters leaves ["set token", data], and data is then parsed again as an object.
            JSONArray event = new JSONArray(socketServer.receive("42[\"set token\"").substring(2));
            JSONObject tokenData = new JSONObject(event.getString(1));
            assertEquals(Constants.NOTIFICATION_TYPE_CALL, tokenData.getInt("notification_type"));
            assertEquals("abc", tokenData.getString("token"));
            assertEquals(7, tokenData.getInt("tokenId"));
            // The targeted user is the tapped friend 2, and the sender is the logged-in user 1.
            assertEquals(2, tokenData.getLong("targeted_user_id"));
            assertEquals(1, tokenData.getLong("sender_id"));
        } finally {
            socketServer.shutdown();
        }
    }

    @Test
    public void calledSideRingsAnswersAndEnds() throws Exception {
        MainActivity call = startCalledSide();
        SensorService service = serviceController.get();
        // as on a phone, a player used in a wrong state throws
        shadowOf(service.player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        // The called side rings as soon as its screen starts, which the playing player proves.
        waitUntil(() -> service.player.isPlaying());

        respond("{\"error\":0,\"title\":\"On call\",\"token\":\"abc\",\"token_id\":7}");
        click(call.findViewById(R.id.btn_answer));
        // Answering stops the ring within the click, before the server's reply is read.
        assertFalse(service.player.isPlaying());
        RecordedRequest request = takeRequest();
        assertEquals("/api/users/adduseroncall", request.getPath());
        JSONObject body = new JSONObject(request.getBody().readUtf8());
        // The body carries the ids as strings: token id 7 from the intent and the logged-in user
        // 1.
        assertEquals("7", body.getString("tokenId"));
        assertEquals("1", body.getString("user_id"));
        waitUntil(() -> call.findViewById(R.id.btn_answer).getVisibility() == View.GONE);

        respond("{\"error\":0,\"title\":\"Left the call\",\"token\":\"abc\",\"token_id\":7}");
        click(call.findViewById(R.id.btn_end));
        assertEquals("/api/users/removefromcall", takeRequest().getPath());
        waitUntil(call::isFinishing);

        // After the call ends, the same player must still be able to play, which the ASSERT
        // behaviour set above would reject if it were left in a wrong state.
        service.playSound();
        assertTrue("the next call rings too", service.player.isPlaying());
    }

    @Test
    public void tappingTheVideoFrameShowsAndHidesTheControls() {
        MainActivity call = startCalledSide();
        View frame = call.findViewById(R.id.videoFrame);
        View controls = call.findViewById(R.id.layout_callControls);
        // The first tap hides the controls and the second shows them again, so the expected
        // visibility is GONE, then VISIBLE.
        for (int visibility : new int[] {View.GONE, View.VISIBLE}) {
            long now = SystemClock.uptimeMillis();
            // A down and an up at the same time and point make a single tap.
            frame.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
            frame.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
            assertEquals(visibility, controls.getVisibility());
        }
        assertTrue(frame.isShown());
    }
}
