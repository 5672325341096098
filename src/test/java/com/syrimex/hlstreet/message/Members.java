package com.syrimex.hlstreet.message;

import com.syrimex.hlstreet.AppHost;

import org.json.JSONObject;

import greendao.User;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

/**
 * Seed members for the message and chat tests: the app's own login (saved as LoginActivity saves
 * it, chat connected), and the server called directly as a second member would through its app.
 */
final class Members {

    private Members() {
    }

    /** The row (a direct child of the list) that shows this text, or null. */
    static android.view.View rowWith(android.view.ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            android.view.View row = list.getChildAt(i);
            if (AppHost.visibleText(row).toString().contains(text)) return row;
        }
        return null;
    }

    /** login/login for a seed member (1..4); the "info" object. */
    static JSONObject login(int id) throws Exception {
        JSONObject json = AppHost.post("login/login", "mobile", "1380000000" + id, "password", "123456", "device_token", "test");
        return json.getJSONObject("info");
    }

    /** Logs the member in on this device as LoginActivity does and connects the chat. */
    static User signIn(int id) throws Exception {
        User user = AppHost.signIn("1380000000" + id);
        // the connection is told to the unread-count watchers on the main thread: wait for that
        // too, so no count event from it reaches a screen that a test opens next
        final boolean[] told = {false};
        RongIMClient.OnConversationChangedListener connected = () -> told[0] = true;
        RongIMClient.getInstance().addOnConversationChangedListener(connected);
        RongIM.connect(user.getRctoken(), new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {
            }

            @Override
            public void onSuccess(String s) {
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
        AppHost.waitFor(() -> told[0]);
        RongIMClient.getInstance().removeOnConversationChangedListener(connected);
        return user;
    }

    /** rong/send as the member with this chat token would; the message id. */
    static long send(String rctoken, String targetId, String objectName, String content) throws Exception {
        return AppHost.post("rong/send", "token", rctoken, "target_id", targetId, "object_name", objectName, "content", content)
                .getJSONObject("info").getLong("message_id");
    }

    /** rong/poll as the member with this chat token would. */
    static org.json.JSONArray poll(String rctoken) throws Exception {
        return AppHost.post("rong/poll", "token", rctoken, "since", "0").getJSONArray("info");
    }
}
