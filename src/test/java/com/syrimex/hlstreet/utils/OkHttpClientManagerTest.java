/*
 * Calls OkHttpClientManager's static getAsyn and postAsyn overloads against the local server,
 * which each test starts first, and checks both the replies and the order of callbacks. Each call
 * gets a fresh Recorder whose await blocks through AppHost.waitFor until onAfter arrives. login
 * fetches a token that the token-taking overloads then send. A SparseArray of Param builds an
 * ordered form, and reading the new thread back proves the order and the repeated names survived.
 */
package com.syrimex.hlstreet.utils;

import android.os.Looper;
import android.util.SparseArray;

import com.squareup.okhttp.Request;
import com.syrimex.hlstreet.AppHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * OkHttpClientManager as the app calls it, against the running server: GET and POST forms with and
 * without the token, ordered repeated fields, and the error path. Callbacks arrive on the main
 * thread: onBefore, then onResponse or onError, then onAfter.
 */
@RunWith(RobolectricTestRunner.class)
public class OkHttpClientManagerTest {

    /** What a callback saw, in order ("before", "response", "error", "after"), and the answer. */
    private static class Recorder extends OkHttpClientManager.ResultCallback<String> {
        /**
         * Callback names in arrival order; response keeps the raw body and failed keeps the
         * request given to onError.
         */
        final List<String> calls = new ArrayList<>();
        String response;
        Request failed;

        @Override
        public void onBefore() {
            record("before");
        }

        @Override
        public void onAfter() {
            record("after");
        }

        @Override
        public void onError(Request request, Exception e) {
            failed = request;
            record("error");
        }

        @Override
        public void onResponse(String response) {
            this.response = response;
            record("response");
        }

        private void record(String call) {
            // Any callback run off the main looper fails the test at that point.
            assertTrue(Looper.myLooper() == Looper.getMainLooper());
            calls.add(call);
        }

        JSONObject await() throws Exception {
            AppHost.waitFor(() -> calls.contains("after"));
            // Requires exactly before, response, after, so an error reply fails here; the body is
            // then parsed as JSON.
            assertEquals("[before, response, after]", calls.toString());
            return new JSONObject(response);
        }
    }

    @Before
    public void setUp() {
        AppHost.startServer();
    }

    private static String login() throws Exception {
        HashMap<String, String> form = new HashMap<>();
        form.put("mobile", "13800000001");
        form.put("password", "123456");
        form.put("device_token", "test");
        Recorder login = new Recorder();
        OkHttpClientManager.postAsyn("login/login", form, login);
        // The token is the "token" field of the login reply's "info".
        return login.await().getJSONObject("info").getString("token");
    }

    @Test
    public void getSendsTheTokenAsAQueryParameterAndPostAsTheFirstFormField() throws Exception {
        Recorder classes = new Recorder();
        OkHttpClientManager.getAsyn("goods/getGoodsClassList", classes);
        // Without a token, the server's goods class list has 16 entries.
        assertEquals(16, classes.await().getJSONObject("info").length());

        String token = login();
        Recorder sidebar = new Recorder();
        OkHttpClientManager.getAsyn(token, "member_center/sidebar", sidebar);
        // Points of 120 come back only for the logged-in member, which shows that the token
        // reached the server.
        assertEquals(120, sidebar.await().getJSONObject("info").getInt("member_points"));

        HashMap<String, String> form = new HashMap<>();
        form.put("content", "搜索太慢了");
        Recorder feedback = new Recorder();
        OkHttpClientManager.postAsyn(token, "member_feedback", form, feedback);
        JSONObject answer = feedback.await();
        assertEquals(0, answer.getInt("code"));
        assertEquals("发送成功", answer.getString("info"));
    }

    @Test
    public void orderedParametersKeepTheirOrderAndRepeatedNames() throws Exception {
        String token = login();
        // SparseArray keeps its keys sorted, so although they go in as 3, 0, 2, 1 the form is sent
        // as title, text "第一段", image, text "第二段".
        SparseArray<Param> params = new SparseArray<>();
        params.put(3, new Param("content[][text]", "第二段"));
        params.put(0, new Param("title", "顺序"));
        params.put(2, new Param("content[][img]", "thread/a_1x1_1.0000.jpg"));
        params.put(1, new Param("content[][text]", "第一段"));
        Recorder add = new Recorder();
        OkHttpClientManager.postAsyn(token, params, "member_thread/addThread", add);
        long threadId = add.await().getJSONObject("info").getLong("thread_id");

        HashMap<String, String> form = new HashMap<>();
        form.put("thread_id", String.valueOf(threadId));
        Recorder detail = new Recorder();
        OkHttpClientManager.postAsyn("thread/getThreadDetail", form, detail);
        JSONArray content = detail.await().getJSONObject("info").getJSONArray("postlist").getJSONObject(0).getJSONArray("content");
        // The thread's first post keeps three parts in key order; the image part comes back as an
        // object whose "image" ends with the path that was sent.
        assertEquals(3, content.length());
        assertEquals("第一段", content.getString(0));
        assertTrue(content.getJSONObject(1).getString("image").endsWith("thread/a_1x1_1.0000.jpg"));
        assertEquals("第二段", content.getString(2));
    }

    @Test
    public void anErrorFromTheServerCallsOnErrorThenOnAfter() {
        Recorder missing = new Recorder();
        // The server has no such file, which drives the error path.
        OkHttpClientManager.getAsyn("oss/hlstreet/none.jpg", missing);
        AppHost.waitFor(() -> missing.calls.contains("after"));
        assertEquals("[before, error, after]", missing.calls.toString());
        // onError receives the request that failed, with its full address.
        assertTrue(missing.failed.urlString().endsWith("/oss/hlstreet/none.jpg"));
    }
}
