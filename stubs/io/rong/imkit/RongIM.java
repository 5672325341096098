// Replacement (working) for the chat SDK's io.rong.imkit.RongIM: the chat kit's entry point. It
// sets up the client (RongIMClient, talking to the replacement server), keeps the app's providers
// and listeners, and opens the app's conversation screen by its rong:// intent.
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.LocationMessage;

/**
 * 聊天入口
 */
public class RongIM {
    private static RongIM instance;

    private final RongIMClientWrapper clientWrapper = new RongIMClientWrapper();
    private RongIMClient.OnConversationChangedListener unreadCountWatcher;

    /**
     * 用户信息：在后台线程调用，可以同步联网
     */
    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    /**
     * 会话界面里的点击
     */
    public interface ConversationBehaviorListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo);

        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLinkClick(Context context, String link);

        boolean onMessageLongClick(Context context, View view, Message message);
    }

    /**
     * 未读数变化（参数是所选会话类型的未读总数）
     */
    public interface OnReceiveUnreadCountChangedListener {
        void onMessageIncreased(int count);
    }

    /**
     * 用户在会话里点“位置”时调用；应用选好位置后通过 LocationCallback 答复，会话就把它发出去
     */
    public interface LocationProvider {
        void onStartLocation(Context context, LocationCallback callback);

        interface LocationCallback {
            void onSuccess(LocationMessage message);

            void onFailure(String msg);
        }
    }

    private RongIM() {
    }

    public static void init(Context context) {
        RongContext.init(context);
        RongIMClient.init(context);
        instance = new RongIM();
    }

    /**
     * init 之前为 null
     */
    public static RongIM getInstance() {
        return instance;
    }

    /**
     * 用聊天 token 连接服务器（rong/connect），成功后开始收消息
     */
    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        RongIMClient.getInstance().connect(token, callback);
    }

    public void disconnect() {
        RongIMClient.getInstance().disconnect();
    }

    public RongIMClientWrapper getRongIMClient() {
        return clientWrapper;
    }

    /**
     * 打开与 targetId 的私聊：rong://&lt;包名&gt;/conversation/private?targetId=..&amp;title=..
     */
    public void startPrivateChat(Context context, String targetId, String title) {
        startConversation(context, Conversation.ConversationType.PRIVATE, targetId, title);
    }

    /**
     * 客服也是与客服 id 的一个私聊
     */
    public void startCustomerServiceChat(Context context, String customerServiceId, String title) {
        startConversation(context, Conversation.ConversationType.PRIVATE, customerServiceId, title);
    }

    private void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(type.getName().toLowerCase())
                .appendQueryParameter("targetId", targetId)
                .appendQueryParameter("title", title).build();
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        RongContext.getInstance().setUserInfoProvider(provider, isCacheUserInfo);
    }

    public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
        RongContext.getInstance().setConversationBehaviorListener(listener);
    }

    public static void setLocationProvider(LocationProvider provider) {
        RongContext.getInstance().setLocationProvider(provider);
    }

    public static void setOnReceivePushMessageListener(RongIMClient.OnReceivePushMessageListener listener) {
        RongIMClient.setOnReceivePushMessageListener(listener);
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        RongIMClient.setOnReceiveMessageListener(listener);
    }

    /**
     * 这些类型会话的未读总数一变（收到、读过、清空、连接或断开后），就在主线程告诉监听
     */
    public void setOnReceiveUnreadCountChangedListener(final OnReceiveUnreadCountChangedListener listener,
                                                       final Conversation.ConversationType... types) {
        if (unreadCountWatcher != null) {
            RongIMClient.getInstance().removeOnConversationChangedListener(unreadCountWatcher);
        }
        unreadCountWatcher = new RongIMClient.OnConversationChangedListener() {
            private int last = -1;

            @Override
            public void onChanged() {
                int count = RongIMClient.getInstance().getUnreadCount(types);
                if (count != last) {
                    last = count;
                    listener.onMessageIncreased(count);
                }
            }
        };
        RongIMClient.getInstance().addOnConversationChangedListener(unreadCountWatcher);
    }
}
