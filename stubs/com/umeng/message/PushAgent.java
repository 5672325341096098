// Stand-in for Umeng push's PushAgent (the Umeng SDK is not served by any registry and its service
// is not rebuilt): enable() registers at once with a device token made on the device and hands it
// to the register callback; the message and click handlers the app sets are kept. No push server
// exists, so deliverMessage(UMessage) hands a push to them as if it had arrived, and
// clickMessage(UMessage) as if its notification had been tapped (tests call these).
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.message.entity.UMessage;

import java.util.UUID;

public class PushAgent {
    private static final int MERGED_NOTIFICATION_ID = 0x756D;
    private static PushAgent instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private IUmengRegisterCallback registerCallback;
    private UmengMessageHandler messageHandler = new UmengMessageHandler();
    private UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler();
    private String registrationId;
    private boolean mergeNotification = true;
    private int muteDurationSeconds;
    private int notificationId = MERGED_NOTIFICATION_ID;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    /** 每个应用一个（换了 Application，例如在另一个 Robolectric 测试里，就新建） */
    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext())
            instance = new PushAgent(context);
        return instance;
    }

    /**
     * 注册推送：设备上生成 device token，随后（主线程）交给注册回调。
     */
    public void enable() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (registrationId == null)
                    registrationId = UUID.randomUUID().toString().replace("-", "");
                if (registerCallback != null)
                    registerCallback.onRegistered(registrationId);
            }
        });
    }

    public void setRegisterCallback(IUmengRegisterCallback callback) {
        this.registerCallback = callback;
    }

    /** false：每条推送一个通知；true：新的通知替换旧的 */
    public void setMergeNotificaiton(boolean merge) {
        this.mergeNotification = merge;
    }

    /** 推送服务不在，没有可以静音的提醒，只记下 */
    public void setMuteDurationSeconds(int seconds) {
        this.muteDurationSeconds = seconds;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        this.messageHandler = handler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        this.notificationClickHandler = handler;
    }

    /**
     * 一条推送到达（主线程）：自定义消息交给 dealWithCustomMessage，通知消息用 getNotification 显示。
     */
    public void deliverMessage(final UMessage msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (UMessage.DISPLAY_TYPE_CUSTOM.equals(msg.display_type)) {
                    messageHandler.dealWithCustomMessage(context, msg);
                    return;
                }
                Notification notification = messageHandler.getNotification(context, msg);
                if (notification != null) {
                    NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    manager.notify(mergeNotification ? MERGED_NOTIFICATION_ID : ++notificationId, notification);
                }
            }
        });
    }

    /**
     * 点了一条推送的通知（主线程）：交给点击处理。
     */
    public void clickMessage(final UMessage msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                notificationClickHandler.handleMessage(context, msg);
            }
        });
    }
}
