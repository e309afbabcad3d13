package com.ai.privatephone;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;

public class HomeFragmentTest extends AppTestBase {

    @Test
    public void listShowsTheOnlineFriendsThatTheServerAnswers() throws Exception {
        logIn();
        respond("{\"error\":0,\"title\":\"Online users\",\"user_list\":[" + userJson(2, "Bob", "Ray") + "]}");
        DashboardActivity home = startHome().get();

        RecordedRequest request = takeRequest();
        assertEquals("/api/users/onlineUsers?user_id=1", request.getPath());
        assertEquals("token1", request.getHeader("token"));
        final RecyclerView list = home.findViewById(R.id.recycleView);
        waitUntil(() -> list.getChildCount() == 1);
        assertEquals("Bob Ray", ((TextView) list.getChildAt(0)).getText().toString());
    }
}
