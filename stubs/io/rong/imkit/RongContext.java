// Replacement (working) for the chat SDK's io.rong.imkit.RongContext: the chat kit's Context (the
// application's) and what the app registers for the chat screens: the user-info provider (with its
// cache), the conversation behaviour listener and the location provider.
package io.rong.imkit;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

/**
 * 聊天界面的上下文，RongIM.init 时建立
 */
public class RongContext extends ContextWrapper {
    private static RongContext instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** UserInfoProvider.getUserInfo 是同步的（会联网），在这里调用 */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "rong-userinfo");
            thread.setDaemon(true);
            return thread;
        }
    });
    private final Map<String, UserInfo> userInfoCache = new HashMap<>();
    private final Map<String, List<RongIMClient.ResultCallback<UserInfo>>> pending = new HashMap<>();

    private RongIM.UserInfoProvider userInfoProvider;
    private boolean isCacheUserInfo;
    private RongIM.ConversationBehaviorListener conversationBehaviorListener;
    private RongIM.LocationProvider locationProvider;

    private RongContext(Context base) {
        super(base);
    }

    static void init(Context context) {
        if (instance == null || instance.getBaseContext() != context.getApplicationContext()) {
            instance = new RongContext(context.getApplicationContext());
        }
    }

    public static RongContext getInstance() {
        return instance;
    }

    void setUserInfoProvider(RongIM.UserInfoProvider provider, boolean isCacheUserInfo) {
        this.userInfoProvider = provider;
        this.isCacheUserInfo = isCacheUserInfo;
    }

    void setConversationBehaviorListener(RongIM.ConversationBehaviorListener listener) {
        this.conversationBehaviorListener = listener;
    }

    void setLocationProvider(RongIM.LocationProvider provider) {
        this.locationProvider = provider;
    }

    public RongIM.ConversationBehaviorListener getConversationBehaviorListener() {
        return conversationBehaviorListener;
    }

    public RongIM.LocationProvider getLocationProvider() {
        return locationProvider;
    }

    /**
     * 用户的昵称和头像：有缓存直接回调，否则在后台问 UserInfoProvider，拿到后在主线程回调
     * （没有 provider 或它答 null 时不回调）
     */
    public void getUserInfo(final String userId, RongIMClient.ResultCallback<UserInfo> callback) {
        UserInfo cached = userInfoCache.get(userId);
        if (cached != null) {
            callback.onSuccess(cached);
            return;
        }
        final RongIM.UserInfoProvider provider = userInfoProvider;
        if (provider == null) {
            return;
        }
        List<RongIMClient.ResultCallback<UserInfo>> callbacks = pending.get(userId);
        if (callbacks != null) {
            callbacks.add(callback);
            return;
        }
        callbacks = new ArrayList<>();
        callbacks.add(callback);
        pending.put(userId, callbacks);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final UserInfo info = provider.getUserInfo(userId);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        List<RongIMClient.ResultCallback<UserInfo>> waiting = pending.remove(userId);
                        if (info == null) {
                            return;
                        }
                        if (isCacheUserInfo) {
                            userInfoCache.put(userId, info);
                        }
                        for (RongIMClient.ResultCallback<UserInfo> cb : waiting) {
                            cb.onSuccess(info);
                        }
                    }
                });
            }
        });
    }
}
