/*
 * Tests the background service in three cases. With nobody logged in it stops itself. Otherwise it
 * connects to the socket server, announces the user, and reconnects after the server closes the
 * connection. A "get token" event opens the call screen only when it targets the logged-in user.
 */
package com.ai.privatephone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;

import org.junit.Test;

public class SensorServiceTest extends AppTestBase {

    @Test
    public void stopsWhenNobodyIsLoggedIn() {
        SensorService service = createService();
        // Without a logged-in user, onStartCommand returns START_NOT_STICKY and the service stops
        // itself.
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(new Intent(), 0, 1));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void connectsAddsTheUserAndReconnectsAfterADrop() throws Exception {
        SocketServer socketServer = new SocketServer();
        try {
            logIn();
            SensorService service = createService();
            assertEquals(Service.START_STICKY, service.onStartCommand(new Intent(), 0, 1));
            // The service announces the logged-in user by full name with an "add user" event.
            assertEquals("42[\"add user\",\"Ann Lee\"]", socketServer.receive("42"));

            // Engine.io packet 1 is close; the client handshakes again and repeats the
            // announcement, so two handshakes are counted.
            socketServer.send("1");
            assertEquals("42[\"add user\",\"Ann Lee\"]", socketServer.receive("42"));
            assertEquals(2, socketServer.handshakes.get());
        } finally {
            socketServer.shutdown();
        }
    }

    @Test
    public void getTokenOpensTheCallScreenOnlyForTheTargetedUser() throws Exception {
        logIn();
        createService().onStartCommand(new Intent(), 0, 1);
        // A call event with notification type 100 that lacks only the targeted user id, which each
        // call below appends.
        String call = "{\"notification_type\":100,\"token\":\"abc\",\"tokenId\":7,\"sender_id\":2,\"targeted_user_id\":";

        // Invokes the first registered listener directly, without a socket server; user 5 is not
        // the logged-in user 1, so no activity starts.
        application.getSocket().listeners("get token").get(0).call(call + "5}");
        assertNull(shadowOf(application).getNextStartedActivity());

        application.getSocket().listeners("get token").get(0).call(call + "1}");
        Intent intent = shadowOf(application).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("isReceiver", false));
        assertEquals(2, intent.getLongExtra("sender_id", 0));
        assertEquals("abc", intent.getStringExtra("token"));
        assertEquals(7, intent.getIntExtra("tokenId", 0));
    }
}
