// Replacement (working) for the chat SDK's io.rong.imlib.RongIMClient: a small chat client against
// the replacement server (stubs/server): connect with the user's chat token (rong/connect), send
// (rong/send), receive by polling rong/poll about once a second while connected. Conversations,
// unread counts, mute, blacklist and history are kept locally in ConversationDatabase.
package io.rong.imlib;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import io.rong.database.ConversationDatabase;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.TextMessage;
import io.rong.notification.PushNotificationMessage;

/**
 * 聊天客户端。所有回调都在主线程
 */
public class RongIMClient {
    private static final String TAG = "RongIMClient";
    private static final String OBJ_TEXT = "RC:TxtMsg";
    private static final String OBJ_IMAGE = "RC:ImgMsg";
    private static final String OBJ_LOCATION = "RC:LBSMsg";
    /** 轮询间隔 */
    private static final long POLL_INTERVAL = 1000;

    private static final RongIMClient instance = new RongIMClient();
    private static OnReceiveMessageListener onReceiveMessageListener;
    private static OnReceivePushMessageListener onReceivePushMessageListener;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** connect / send 的网络请求依次在这里做（守护线程，不挡进程退出） */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "rong-send");
            thread.setDaemon(true);
            return thread;
        }
    });
    private final List<OnConversationChangedListener> changedListeners = new CopyOnWriteArrayList<>();
    private Context context;
    private volatile String token;
    private volatile String userId;
    private volatile Thread pollThread;
    /** 正在显示的会话：收到它的消息直接算已读 */
    private volatile String currentTargetId;

    /**
     * Only three failure kinds exist here, far fewer than the error codes the library's ErrorCode
     * reports, so a caller that checks for a library-specific code never receives it.
     */
    public enum ErrorCode {
        NETWORK_ERROR, SERVER_ERROR, NOT_CONNECTED
    }

    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class ConnectCallback extends ResultCallback<String> {
        /** 服务器不认这个 token */
        public abstract void onTokenIncorrect();
    }

    public static abstract class GetBlacklistCallback extends ResultCallback<String[]> {
    }

    public interface OnReceiveMessageListener {
        /**
         * @param left 这一批里还剩几条没交给监听
         */
        boolean onReceived(Message message, int left);
    }

    /**
     * 这里没有推送通道（消息靠轮询收），监听只被保存
     */
    public interface OnReceivePushMessageListener {
        boolean onReceivePushMessage(PushNotificationMessage pushNotificationMessage);
    }

    /**
     * 本地会话数据变了（收到、发出、已读、清空、连接），供 imkit 的界面和未读数监听刷新
     */
    public interface OnConversationChangedListener {
        void onChanged();
    }

    private RongIMClient() {
    }

    public static RongIMClient getInstance() {
        return instance;
    }

    /**
     * 每个进程（Robolectric 下每个测试的 Application）初始化一次；换了 Application 就从未连接重新开始
     */
    public static void init(Context context) {
        Context app = context.getApplicationContext();
        if (instance.context != app) {
            instance.context = app;
            instance.pollThread = null;
            instance.token = null;
            instance.userId = null;
            instance.changedListeners.clear();
        }
        ConversationDatabase.init(app);
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        onReceiveMessageListener = listener;
    }

    public static void setOnReceivePushMessageListener(OnReceivePushMessageListener listener) {
        onReceivePushMessageListener = listener;
    }

    public void addOnConversationChangedListener(OnConversationChangedListener listener) {
        changedListeners.add(listener);
    }

    public void removeOnConversationChangedListener(OnConversationChangedListener listener) {
        changedListeners.remove(listener);
    }

    /**
     * 已连接的用户 id，未连接为 null
     */
    public String getCurrentUserId() {
        return userId;
    }

    public void connect(final String token, final ConnectCallback callback) {
        pollThread = null;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = post("rong/connect", "token", token);
                    // Any nonzero code, or a missing one because optInt falls back to 1, goes to
                    // onTokenIncorrect. The library uses that callback only for a rejected token
                    // and reports other connect failures through onError. Every exception in this
                    // block, a malformed JSON reply included, becomes NETWORK_ERROR here.
                    if (json.optInt("code", 1) != 0) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onTokenIncorrect();
                            }
                        });
                        return;
                    }
                    final String uid = json.getJSONObject("info").getString("user_id");
                    RongIMClient.this.token = token;
                    userId = uid;
                    startPolling(token, uid);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(uid);
                        }
                    });
                    notifyChanged();
                } catch (Exception e) {
                    Log.e(TAG, "connect", e);
                    postError(callback, ErrorCode.NETWORK_ERROR);
                }
            }
        });
    }

    /**
     * 断开：停止轮询
     */
    public void disconnect() {
        pollThread = null;
        token = null;
        userId = null;
        notifyChanged();
    }

    public void getTotalUnreadCount(final ResultCallback<Integer> callback) {
        final int count = getUnreadCount(Conversation.ConversationType.values());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(count);
            }
        });
    }

    /**
     * 这些类型的会话里未读消息的总数（未连接为 0）
     */
    public int getUnreadCount(Conversation.ConversationType... types) {
        String owner = userId;
        if (owner == null) {
            return 0;
        }
        int count = 0;
        for (Conversation.ConversationType type : types) {
            Cursor c = db().rawQuery("SELECT COUNT(*) FROM MESSAGE WHERE OWNER = ? AND TYPE = ? AND DIRECTION = 1 AND IS_READ = 0",
                    new String[]{owner, type.name()});
            if (c.moveToFirst()) {
                count += c.getInt(0);
            }
            c.close();
        }
        return count;
    }

    /**
     * 会话列表，最近的在前
     */
    public List<Conversation> getConversationList(Conversation.ConversationType type) {
        List<Conversation> list = new ArrayList<>();
        String owner = userId;
        if (owner == null) {
            return list;
        }
        Cursor c = db().rawQuery("SELECT TARGET_ID, SUM(CASE WHEN DIRECTION = 1 AND IS_READ = 0 THEN 1 ELSE 0 END) " +
                "FROM MESSAGE WHERE OWNER = ? AND TYPE = ? GROUP BY TARGET_ID ORDER BY MAX(SENT_TIME) DESC", new String[]{owner, type.name()});
        while (c.moveToNext()) {
            String targetId = c.getString(0);
            Cursor last = db().rawQuery("SELECT OBJECT_NAME, CONTENT FROM MESSAGE WHERE OWNER = ? AND TYPE = ? AND TARGET_ID = ? " +
                    "ORDER BY SENT_TIME DESC, MESSAGE_ID DESC LIMIT 1", new String[]{owner, type.name(), targetId});
            MessageContent latest = last.moveToFirst() ? decode(last.getString(0), last.getString(1)) : null;
            last.close();
            list.add(new Conversation(type, targetId, latest, c.getInt(1)));
        }
        c.close();
        return list;
    }

    /**
     * 一个会话的全部消息，按时间先后
     */
    public List<Message> getHistoryMessages(Conversation.ConversationType type, String targetId) {
        List<Message> list = new ArrayList<>();
        String owner = userId;
        if (owner == null) {
            return list;
        }
        Cursor c = db().rawQuery("SELECT MESSAGE_ID, SENDER_ID, DIRECTION, OBJECT_NAME, CONTENT, SENT_TIME FROM MESSAGE " +
                "WHERE OWNER = ? AND TYPE = ? AND TARGET_ID = ? ORDER BY SENT_TIME, MESSAGE_ID", new String[]{owner, type.name(), targetId});
        while (c.moveToNext()) {
            MessageContent content = decode(c.getString(3), c.getString(4));
            if (content != null) {
                list.add(new Message(c.getLong(0), type, targetId, c.getString(1),
                        c.getInt(2) == 1 ? Message.MessageDirection.RECEIVE : Message.MessageDirection.SEND, content, c.getLong(5)));
            }
        }
        c.close();
        return list;
    }

    /**
     * 会话界面显示时设为它的 targetId，离开时设为 null
     */
    public void setCurrentConversation(String targetId) {
        currentTargetId = targetId;
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId) {
        String owner = userId;
        if (owner == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("IS_READ", 1);
        db().update("MESSAGE", values, "OWNER = ? AND TYPE = ? AND TARGET_ID = ? AND IS_READ = 0", new String[]{owner, type.name(), targetId});
        notifyChanged();
    }

    /**
     * 发送文本、图片（先上传到服务器的对象存储）、位置消息
     */
    public void sendMessage(final Conversation.ConversationType type, final String targetId, final MessageContent content,
                            final ResultCallback<Message> callback) {
        final String token = this.token;
        final String owner = userId;
        if (owner == null) {
            postError(callback, ErrorCode.NOT_CONNECTED);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (content instanceof ImageMessage && ((ImageMessage) content).getRemoteUri() == null) {
                        ((ImageMessage) content).setRemoteUri(upload(owner, ((ImageMessage) content).getLocalUri()));
                    }
                    String objectName = objectName(content);
                    String encoded = encode(content);
                    JSONObject json = post("rong/send", "token", token, "target_id", targetId,
                            "object_name", objectName, "content", encoded);
                    if (json.optInt("code", 1) != 0) {
                        postError(callback, ErrorCode.SERVER_ERROR);
                        return;
                    }
                    JSONObject info = json.getJSONObject("info");
                    final Message message = new Message(info.getLong("message_id"), type, targetId, owner,
                            Message.MessageDirection.SEND, content, info.getLong("sent_time"));
                    store(owner, message, objectName, encoded, true);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(message);
                        }
                    });
                    notifyChanged();
                } catch (Exception e) {
                    Log.e(TAG, "sendMessage", e);
                    postError(callback, ErrorCode.NETWORK_ERROR);
                }
            }
        });
    }

    public void getConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  final ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        String owner = userId;
        if (owner == null) {
            postError(callback, ErrorCode.NOT_CONNECTED);
            return;
        }
        final Conversation.ConversationNotificationStatus status = notificationStatus(owner, type, targetId);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(status);
            }
        });
    }

    public void setConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  final Conversation.ConversationNotificationStatus status,
                                                  final ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        String owner = userId;
        if (owner == null) {
            postError(callback, ErrorCode.NOT_CONNECTED);
            return;
        }
        ContentValues values = new ContentValues();
        values.put("OWNER", owner);
        values.put("TYPE", type.name());
        values.put("TARGET_ID", targetId);
        values.put("STATUS", status.name());
        db().insertWithOnConflict("CONVERSATION_STATUS", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(status);
            }
        });
    }

    public void addToBlacklist(String userId, final OperationCallback callback) {
        String owner = this.userId;
        if (owner == null) {
            postError(callback);
            return;
        }
        ContentValues values = new ContentValues();
        values.put("OWNER", owner);
        values.put("USER_ID", userId);
        // Only a local row is written. The library's blacklist is kept by its server, which
        // refuses that user's messages. Here the server still delivers them, and pollOnce drops
        // them as they arrive.
        db().insertWithOnConflict("BLACKLIST", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        postSuccess(callback);
    }

    public void removeFromBlacklist(String userId, final OperationCallback callback) {
        String owner = this.userId;
        if (owner == null) {
            postError(callback);
            return;
        }
        db().delete("BLACKLIST", "OWNER = ? AND USER_ID = ?", new String[]{owner, userId});
        postSuccess(callback);
    }

    public void getBlacklist(final GetBlacklistCallback callback) {
        String owner = userId;
        if (owner == null) {
            postError(callback, ErrorCode.NOT_CONNECTED);
            return;
        }
        Cursor c = db().rawQuery("SELECT USER_ID FROM BLACKLIST WHERE OWNER = ?", new String[]{owner});
        final String[] ids = new String[c.getCount()];
        for (int i = 0; c.moveToNext(); i++) {
            ids[i] = c.getString(0);
        }
        c.close();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(ids);
            }
        });
    }

    /**
     * 清空一个会话的本地消息
     */
    public void clearMessages(Conversation.ConversationType type, String targetId, final ResultCallback<Boolean> callback) {
        String owner = userId;
        if (owner == null) {
            postError(callback, ErrorCode.NOT_CONNECTED);
            return;
        }
        db().delete("MESSAGE", "OWNER = ? AND TYPE = ? AND TARGET_ID = ?", new String[]{owner, type.name(), targetId});
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(true);
            }
        });
        notifyChanged();
    }

    // ---------------------------------------------------------------- 收消息

    private void startPolling(final String token, final String owner) {
        // The library keeps a long-lived connection on which messages are pushed to it. This stub
        // instead asks the local server for new messages in a loop. The loop runs only while
        // pollThread still points at this thread, so connect and disconnect end it by reassigning
        // the field rather than interrupting it. An old loop may still finish the request it is
        // already making before it stops.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (pollThread == Thread.currentThread()) {
                    try {
                        pollOnce(token, owner);
                    } catch (Exception e) {
                        Log.e(TAG, "poll", e);
                    }
                    try {
                        Thread.sleep(POLL_INTERVAL);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "rong-poll");
        thread.setDaemon(true);
        pollThread = thread;
        thread.start();
    }

    private void pollOnce(String token, String owner) throws IOException, JSONException {
        SharedPreferences sp = context.getSharedPreferences("rong_im", Context.MODE_PRIVATE);
        long since = sp.getLong("since_" + owner, 0);
        JSONObject json = post("rong/poll", "token", token, "since", String.valueOf(since));
        JSONArray array = json.optJSONArray("info");
        if (json.optInt("code", 1) != 0 || array == null || array.length() == 0 || pollThread != Thread.currentThread()) {
            return;
        }
        boolean stored = false;
        // 免打扰的会话照常存、计未读，但不交给收消息监听（应用在监听里发通知）
        final List<Message> notify = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            since = Math.max(since, item.getLong("message_id"));
            String senderId = item.getString("sender_id");
            String objectName = item.getString("object_name");
            String encoded = item.getString("content");
            MessageContent content = decode(objectName, encoded);
            // 黑名单里的人发来的消息直接丢掉
            if (content == null || isBlacklisted(owner, senderId)) {
                continue;
            }
            // Every received message is filed as a private conversation whose target is the
            // sender. The library keeps the conversation type and target that come with the
            // message, so group and other conversation kinds arrive as such.
            Message message = new Message(item.getLong("message_id"), Conversation.ConversationType.PRIVATE, senderId, senderId,
                    Message.MessageDirection.RECEIVE, content, item.getLong("sent_time"));
            boolean muted = notificationStatus(owner, message.getConversationType(), senderId)
                    == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB;
            if (store(owner, message, objectName, encoded, senderId.equals(currentTargetId))) {
                stored = true;
                if (!muted) {
                    notify.add(message);
                }
            }
        }
        sp.edit().putLong("since_" + owner, since).apply();
        if (!stored) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < notify.size(); i++) {
                    if (onReceiveMessageListener != null) {
                        onReceiveMessageListener.onReceived(notify.get(i), notify.size() - 1 - i);
                    }
                }
            }
        });
        notifyChanged();
    }

    // ---------------------------------------------------------------- 本地库

    private SQLiteDatabase db() {
        return ConversationDatabase.getDatabase();
    }

    /**
     * @return 新存的为 true（同一条已存过为 false）
     */
    private boolean store(String owner, Message message, String objectName, String encoded, boolean read) {
        ContentValues values = new ContentValues();
        values.put("OWNER", owner);
        values.put("MESSAGE_ID", message.getMessageId());
        values.put("TYPE", message.getConversationType().name());
        values.put("TARGET_ID", message.getTargetId());
        values.put("SENDER_ID", message.getSenderUserId());
        values.put("DIRECTION", message.getMessageDirection() == Message.MessageDirection.RECEIVE ? 1 : 0);
        values.put("OBJECT_NAME", objectName);
        values.put("CONTENT", encoded);
        values.put("SENT_TIME", message.getSentTime());
        values.put("IS_READ", read ? 1 : 0);
        return db().insertWithOnConflict("MESSAGE", null, values, SQLiteDatabase.CONFLICT_IGNORE) != -1;
    }

    private boolean isBlacklisted(String owner, String userId) {
        Cursor c = db().rawQuery("SELECT 1 FROM BLACKLIST WHERE OWNER = ? AND USER_ID = ?", new String[]{owner, userId});
        boolean listed = c.moveToFirst();
        c.close();
        return listed;
    }

    private Conversation.ConversationNotificationStatus notificationStatus(String owner, Conversation.ConversationType type, String targetId) {
        Cursor c = db().rawQuery("SELECT STATUS FROM CONVERSATION_STATUS WHERE OWNER = ? AND TYPE = ? AND TARGET_ID = ?",
                new String[]{owner, type.name(), targetId});
        Conversation.ConversationNotificationStatus status = c.moveToFirst() ?
                Conversation.ConversationNotificationStatus.valueOf(c.getString(0)) : Conversation.ConversationNotificationStatus.NOTIFY;
        c.close();
        return status;
    }

    private void notifyChanged() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (OnConversationChangedListener listener : changedListeners) {
                    listener.onChanged();
                }
            }
        });
    }

    private void postError(final ResultCallback<?> callback, final ErrorCode errorCode) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(errorCode);
            }
        });
    }

    private void postError(final OperationCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(ErrorCode.NOT_CONNECTED);
            }
        });
    }

    private void postSuccess(final OperationCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }

    // ---------------------------------------------------------------- 消息内容 <-> JSON

    private static String objectName(MessageContent content) {
        if (content instanceof ImageMessage) {
            return OBJ_IMAGE;
        } else if (content instanceof LocationMessage) {
            return OBJ_LOCATION;
        }
        return OBJ_TEXT;
    }

    private static String encode(MessageContent content) throws JSONException {
        JSONObject json = new JSONObject();
        if (content instanceof ImageMessage) {
            json.put("imageUri", ((ImageMessage) content).getRemoteUri().toString());
        } else if (content instanceof LocationMessage) {
            LocationMessage location = (LocationMessage) content;
            json.put("latitude", location.getLat());
            json.put("longitude", location.getLng());
            json.put("poi", location.getPoi());
            if (location.getImgUri() != null) {
                json.put("imgUri", location.getImgUri().toString());
            }
        } else {
            json.put("content", ((TextMessage) content).getContent());
        }
        return json.toString();
    }

    /**
     * @return 不认识的消息为 null
     */
    private static MessageContent decode(String objectName, String encoded) {
        try {
            JSONObject json = new JSONObject(encoded);
            if (OBJ_TEXT.equals(objectName)) {
                return TextMessage.obtain(json.optString("content"));
            } else if (OBJ_IMAGE.equals(objectName)) {
                return ImageMessage.obtainRemote(Uri.parse(json.optString("imageUri")));
            } else if (OBJ_LOCATION.equals(objectName)) {
                String imgUri = json.optString("imgUri", null);
                return LocationMessage.obtain(json.optDouble("latitude"), json.optDouble("longitude"), json.optString("poi"),
                        imgUri == null ? null : Uri.parse(imgUri));
            }
        } catch (JSONException e) {
            Log.e(TAG, "decode " + objectName, e);
        }
        return null;
    }

    // ---------------------------------------------------------------- 网络

    /**
     * 替代服务器的地址：http://127.0.0.1:&lt;server.port&gt;/
     */
    private static String baseUrl() {
        // The host is always loopback, so the chat server must run on the same host as the app.
        // The library instead reaches its chat service over the network.
        return "http://127.0.0.1:" + System.getProperty("server.port", "18080") + "/";
    }

    /**
     * 表单 POST，参数按给出的顺序（token 在前）
     */
    private static JSONObject post(String path, String... keyValues) throws IOException, JSONException {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            if (i > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(keyValues[i], "UTF-8")).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(baseUrl() + path).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        OutputStream out = conn.getOutputStream();
        out.write(body.toString().getBytes("UTF-8"));
        out.close();
        try {
            return new JSONObject(new String(readAll(conn.getInputStream()), "UTF-8"));
        } finally {
            conn.disconnect();
        }
    }

    /**
     * 把本机图片放到服务器的对象存储（bucket hlstreet），返回它的地址
     */
    private Uri upload(String owner, Uri localUri) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(localUri);
        byte[] data = readAll(in);
        // Pictures go to the local server by a plain PUT, under a path made of the owner and the
        // current time, instead of through the library's own upload service. A non-2xx response
        // throws, and sendMessage reports that as NETWORK_ERROR.
        String url = baseUrl() + "oss/hlstreet/rong/" + owner + "/" + System.currentTimeMillis() + ".jpg";
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        conn.setRequestMethod("PUT");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "image/jpeg");
        OutputStream out = conn.getOutputStream();
        out.write(data);
        out.close();
        int code = conn.getResponseCode();
        conn.disconnect();
        if (code / 100 != 2) {
            throw new IOException("upload " + code);
        }
        return Uri.parse(url);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
