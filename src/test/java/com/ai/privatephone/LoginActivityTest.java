/*
 * Drives the login screen against the mock server. It covers field checks that stop a request, the
 * login and sign-up bodies sent, a refused login, and skipping the screen for a stored user.
 * Success is judged by the activity finishing after it starts DashboardActivity.
 */
package com.ai.privatephone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTestBase {
    private LoginActivity login;

    private void fill(int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }

    private void assertHomeOpened() throws Exception {
        // The test waits because finish runs in the Retrofit callback on the main looper. The
        // started intent is recorded by Robolectric's shadow, not launched.
        waitUntil(login::isFinishing);
        assertEquals(DashboardActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logInStopsAtAnEmptyFieldThenSavesTheUser() throws Exception {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        fill(R.id.editText_email, "ann@example.com");
        click(login.findViewById(R.id.btn_login));
        // With only the email filled, validation stops at the password check, so the toast names
        // it and no request is counted.
        assertEquals("Password required", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.getRequestCount());

        fill(R.id.editText_password, "secret");
        respond("{\"error\":0,\"title\":\"Logged in\",\"user_info\":" + userJson(1, "Ann", "Lee") + "}");
        click(login.findViewById(R.id.btn_login));
        RecordedRequest request = takeRequest();
        assertEquals("/api/users/login", request.getPath());
        JSONObject body = new JSONObject(request.getBody().readUtf8());
        assertEquals("ann@example.com", body.getString("email"));
        assertEquals("secret", body.getString("password"));
        assertHomeOpened();
        // The user is read back through a new AppSharedPreferences, which shows it was written to
        // preferences and not only kept in memory.
        assertEquals("token1", new AppSharedPreferences(application).getUserInfo().getSrsfToken());
    }

    @Test
    public void aRefusedLogInShowsTheServersTitle() throws Exception {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        fill(R.id.editText_email, "ann@example.com");
        fill(R.id.editText_password, "wrong");
        // A 401 leaves response.body() null, so the server's title reaches the toast through the
        // error-body path.
        server.enqueue(new MockResponse().setResponseCode(401).setBody("{\"error\":1,\"title\":\"Wrong password\"}"));
        click(login.findViewById(R.id.btn_login));
        takeRequest();
        waitUntil(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the screen stays open and no user is stored.
        assertFalse(login.isFinishing());
        assertNull(application.getUserInfo());
    }

    @Test
    public void signUpSendsTheNamesAndLogsIn() throws Exception {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        fill(R.id.editText_email, "ann@example.com");
        fill(R.id.editText_password, "secret");
        fill(R.id.editText_firstName, "Ann");
        click(login.findViewById(R.id.btn_signUp));
        // First name is given but last name is empty, so sign up stops at the last check and sends
        // nothing.
        assertEquals("Last name required", ShadowToast.getTextOfLatestToast());

        fill(R.id.editText_lastName, "Lee");
        respond("{\"error\":0,\"title\":\"Registered\",\"user_info\":" + userJson(1, "Ann", "Lee") + "}");
        click(login.findViewById(R.id.btn_signUp));
        RecordedRequest request = takeRequest();
        assertEquals("/api/users/register", request.getPath());
        JSONObject body = new JSONObject(request.getBody().readUtf8());
        // Sign up sends the names under first_name and last_name, next to the email and password.
        assertEquals("Ann", body.getString("first_name"));
        assertEquals("Lee", body.getString("last_name"));
        assertHomeOpened();
        // The stored user comes from the answer's user_info, whose user_id is 1.
        assertEquals(1, application.getUserInfo().getUserId());
    }

    @Test
    public void aSavedUserSkipsTheLoginAfterARestart() {
        logIn();
        // Running application.onCreate again after storing the user stands in for a restart.
        // LoginActivity's onCreate then sees the user and finishes without inflating its form.
        application.onCreate();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(login.isFinishing());
        assertEquals(DashboardActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
