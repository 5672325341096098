/*
 * Application-wide setup and shared state for the app. onCreate starts Umeng push, the Alibaba OSS
 * client, Fresco, the user database, toasts, RongIM chat and WeChat, and launches background
 * tasks. Those tasks fill the static goods-category map and the province/city/area list that other
 * screens read. Push and chat callbacks decide which activity to open, or whether to raise a
 * notification, by checking the static classList of activity classes. Because these tasks and
 * callbacks reach the static fields after startup, readers may see them empty until loading
 * finishes.
 */
package com.syrimex.hlstreet;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.OSSServiceProvider;
import com.alibaba.sdk.android.oss.model.AccessControlList;
import com.alibaba.sdk.android.oss.model.AuthenticationType;
import com.alibaba.sdk.android.oss.model.ClientConfiguration;
import com.alibaba.sdk.android.oss.model.TokenGenerator;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.util.OSSToolKit;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.squareup.okhttp.Request;
import com.syrimex.hlstreet.activity.ConversationActivity;
import com.syrimex.hlstreet.activity.GoodsInformationActivity;
import com.syrimex.hlstreet.activity.LocationActivity;
import com.syrimex.hlstreet.activity.MainActivity;
import com.syrimex.hlstreet.activity.MessageActivity;
import com.syrimex.hlstreet.activity.PersonalInformationActivity;
import com.syrimex.hlstreet.activity.PhotoBrowsingActivity;
import com.syrimex.hlstreet.activity.StartActivity;
import com.syrimex.hlstreet.activity.TopicInformationActivity;
import com.syrimex.hlstreet.event.MessageTotalCountEvent;
import com.syrimex.hlstreet.model.AreaModel;
import com.syrimex.hlstreet.model.CityModel;
import com.syrimex.hlstreet.model.LikeModel;
import com.syrimex.hlstreet.model.PrivanceModel;
import com.syrimex.hlstreet.utils.CommonUtil;
import com.syrimex.hlstreet.utils.OkHttpClientManager;
import com.syrimex.hlstreet.utils.Param;
import com.syrimex.hlstreet.utils.ToastUtil;
import com.syrimex.hlstreet_library.util.WeakHandler;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import de.greenrobot.event.EventBus;

import greendao.User;
import greendao.UserDaoHelper;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.LocationMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;
import io.rong.notification.PushNotificationMessage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The application object. Much of its state is static, so it is shared by every component in the
 * process, not tied to one instance.
 */
public class BaseApplication extends MultiDexApplication {

    /**
     * Cached in getInstance on first use; onCreate never assigns it.
     */
    private static BaseApplication application;
    private static final String TAG = BaseApplication.class.getSimpleName();
    public static final String OSSNAME = "hlstreet";
    /**
     * Name of the SharedPreferences file that holds the Umeng device token under the key
     * "device_token".
     */
    public static final String SF_DEVICE_TOKEN = "sf_device_token";
    /**
     * accessKey and screctKey are the pair the OSS token generator in initOSSClient uses to sign
     * every request.
     */
    public static final String accessKey = "YOUR_OSS_ACCESS_KEY";
    public static final String screctKey = "YOUR_OSS_SECRET_KEY";
    /**
     * Taken once when the class loads; initOSSClient then configures this same shared service
     * instance.
     */
    public static OSSService ossService = OSSServiceProvider.getService();
    /**
     * Read by the RongIM click and receive callbacks, which match entries against MainActivity and
     * ConversationActivity by simple name. Nothing in this file adds or removes entries.
     */
    public static ArrayList<Class<?>> classList = new ArrayList<Class<?>>();
    public static SparseArray<Long> timeSparse = new SparseArray<Long>(2);
    /**
     * Passed to WXAPIFactory and registerApp in onCreate.
     */
    public static String wx_appID = "YOUR_WX_APP_ID";
    public static String wx_appSecret = "YOUR_WX_APP_SECRET";
    public static String qq_appID = "YOUR_QQ_APP_ID";
    public static String qq_appSecret = "YOUR_QQ_APP_SECRET";
    public static String sina_appKey = "YOUR_SINA_APP_KEY";
    public static String sina_appSecret = "YOUR_SINA_APP_SECRET";
    /**
     * Filled by AreaTask with one entry per province in the bundled city JSON, in file order. It
     * is appended to, not cleared, so it holds data only after CityTask and AreaTask finish.
     */
    public static ArrayList<PrivanceModel> privanceList = new ArrayList<PrivanceModel>();
    /**
     * Sixteen category titles, in order. LikeTask pairs titles[i - 1] with the server's category
     * key i, so their order must match the server's numbering from 1 to 16.
     */
    public static String[] titles = {"手机", "数码产品", "电脑及配件", "休闲娱乐",
            "女装", "男装", "鞋包配饰", "萌宠", "母婴", "生活工具", "居家用品", "家用电器","彩妆","图书文体","收藏品","交通工具"};
    /**
     * Ordered by LikeModel id, so iteration runs in category order. With ids 3 and 1, compare
     * returns 2 and the id-1 key comes first. A key with an id already present replaces that
     * entry's value. Subtraction only gives the right sign for ids small enough not to overflow,
     * such as the 1..16 used here.
     */
    public static Map<LikeModel, ArrayList<LikeModel>> likeMap = new TreeMap<>(new Comparator<LikeModel>() {
        @Override
        public int compare(LikeModel lhs, LikeModel rhs) {
            // A negative result puts lhs first, zero makes the keys equal, and a positive result
            // puts rhs first.
            return lhs.getId() - rhs.getId();
        }
    });

    /**
     * Set first thing in onCreate. initPush, initOSSClient and CityTask all read it, so it must be
     * assigned before they run.
     */
    private Context context;
    /**
     * Runs the delayed launches queued by the Umeng notification click handler in initPush.
     */
    public WeakHandler mHandler = new WeakHandler();

    /**
     * Set by the LocationProvider in initRongyun each time RongIM asks for a location. The latest
     * request overwrites the one before.
     */
    public static RongIM.LocationProvider.LocationCallback locationCallback;
    //阿里云图片压缩规则
    public static final String BREVIARY = "@640w_640h_100Q.jpg";
    /**
     * A second size suffix of the same form as BREVIARY, with larger width and height values.
     */
    public static final String BREVIARY_1024 = "@1024w_1024h_100Q.jpg";

    /**
     * Double-checked lazy lookup. The first call must pass an Activity, because its application is
     * taken through an Activity cast. After that the argument is ignored and the cached instance
     * is returned.
     */
    public static BaseApplication getInstance(Context context) {
        if (application == null) {
            synchronized (BaseApplication.class) {
                if (application == null) {
                    // Any Context that is not an Activity throws ClassCastException here while the
                    // cache is still empty.
                    application = (BaseApplication) ((Activity) context).getApplication();
                }
            }

        }
        return application;
    }

    @Override
    public void onCreate() {
        // The framework setup must run before any of the SDK initialisation below.
        super.onCreate();
        // Assigned before initPush and initOSSClient, which both read this field.
        context = getApplicationContext();
        // Push is set up before the RongIM and WeChat setup further down.
        initPush();
        initOSSClient();
        //init facebook fresco
        Fresco.initialize(this);
        //数据库
        UserDaoHelper.init(this);
        //toast
        ToastUtil.init(this);
        //开启解析城市数据
        new CityTask().execute();
        //商品分类
        new LikeTask().execute();
        //融云
        initRongyun();
        //微信
        IWXAPI api = WXAPIFactory.createWXAPI(this, wx_appID, false);
        // Registers the app with WeChat under the same id used to create the API object.
        api.registerApp(wx_appID);
    }

    /**
     * Sets up RongIM and all its listeners, but only in the app's main process or the
     * "io.rong.push" process. In any other process the method does nothing.
     */
    public void initRongyun() {
        //判断ipc 进程
        if (getApplicationInfo().packageName.equals(CommonUtil.getCurProcessName(getApplicationContext())) ||
                "io.rong.push".equals(CommonUtil.getCurProcessName(getApplicationContext()))) {

            // RongIM must be initialised before the providers and listeners below are installed.
            RongIM.init(this);
            // The provider fetches the user's name and avatar with a blocking HTTP post. It
            // returns null when the server answers code 1 or when the request or parsing throws.
            RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
                @Override
                public UserInfo getUserInfo(String userId) {
                    UserInfo info = null;
                    try {
                        String response = OkHttpClientManager.postAsString("misc/getMemberInfoByID", new Param("member_id", userId));
                        JSONObject json = new JSONObject(response);
                        // In this API, code 1 marks a failed call (LikeTask logs "msg" on that
                        // code). Any other code is read as success with an "info" object.
                        if (json.optInt("code") != 1) {
                            info = new UserInfo(userId, json.optJSONObject("info").optString("member_name"), Uri.parse(json.optJSONObject("info").optString("member_avatar")));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return info;
                }
            },true);
            // Routes chat taps. Every handler returns false, so the tap is reported as not
            // consumed.
            RongIM.setConversationBehaviorListener(new RongIM.ConversationBehaviorListener() {
                @Override
                public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
                    // Only portraits in private chats open a profile. Other conversation types and
                    // a null userInfo do nothing.
                    if (conversationType == Conversation.ConversationType.PRIVATE && userInfo != null) {
                        User user = UserDaoHelper.getInstance().getOnlineUser();
                        Bundle bundle = new Bundle();
                        bundle.putString("member_id", userInfo.getUserId());
                        // "isMe" is true only when someone is logged in and their numeric user_id,
                        // turned into a string, equals the tapped user's id.
                        if (user != null && String.valueOf(user.getUser_id()).equals(userInfo.getUserId())) {
                            bundle.putBoolean("isMe", true);
                        }else {
                            bundle.putBoolean("isMe",false);
                        }
                        Intent intent = new Intent(context,PersonalInformationActivity.class);
                        // NEW_TASK is set because the Context passed in may not be an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                    return false;
                }

                @Override
                public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
                    return false;
                }

                @Override
                public boolean onMessageClick(Context context, View view, Message message) {
                    MessageContent messageContent = message.getContent();
                    // Taps on text, voice and rich-content messages do nothing here. Only image
                    // and location messages open a screen.
                    if (messageContent instanceof TextMessage) {//文本消息
                    } else if (messageContent instanceof ImageMessage) {//图片消息
                        final ImageMessage imageMessage = (ImageMessage) messageContent;
                        // The remote URI is used when present, otherwise the local one. The viewer
                        // gets a one-item list starting at position 0.
                        String originPath = (imageMessage.getRemoteUri() != null ? imageMessage.getRemoteUri() : imageMessage.getLocalUri()).toString();
                        Bundle bundle = new Bundle();
                        bundle.putStringArrayList("photoList", new ArrayList<>(Arrays.asList(originPath)));
                        bundle.putInt("nowPosition", 0);
                        bundle.putBoolean("isAli", true);
                        Intent intent = new Intent(context, PhotoBrowsingActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtras(bundle);
                        // When the app is in the background, MainActivity is started first and the
                        // photo viewer on top, so going back lands on the main screen.
                        if (CommonUtil.isAppInForeground(context)) {
                            context.startActivity(intent);
                        } else {
                            Intent mainIntent = new Intent(context,MainActivity.class);
                            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivities(new Intent[]{mainIntent,intent});
                        }
                    } else if (messageContent instanceof VoiceMessage) {//语音消息
                    } else if (messageContent instanceof RichContentMessage) {//图文消息
                    } else if (messageContent instanceof LocationMessage) {//位置消息
                        final LocationMessage locationMessage = (LocationMessage) messageContent;
                        Intent intent = new Intent(context,LocationActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("location",locationMessage);
                        boolean hasMain = false;
                        // MainActivity counts as running only if its class appears in classList.
                        for (Class<?> cls : classList) {
                            if (cls.getSimpleName().equals(MainActivity.class.getSimpleName())) {
                                hasMain = true;
                            }
                        }
                        if (hasMain) {
                            context.startActivity(intent);
                        }else {
                            // When no MainActivity is recorded, the task restarts at
                            // StartActivity, with LocationActivity stacked above it.
                            Intent startIntent = Intent.makeRestartActivityTask(new ComponentName(context, StartActivity.class));
                            startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivities(new Intent[]{startIntent,intent});
                        }
                    }
                    return false;
                }

                @Override
                public boolean onMessageLinkClick(Context context, String link) {
                    return false;
                }

                @Override
                public boolean onMessageLongClick(Context context, View view, Message message) {
                    return false;
                }
            });
            // Returns true for every push message, reporting each one as handled here.
            RongIM.setOnReceivePushMessageListener(new RongIMClient.OnReceivePushMessageListener() {
                @Override
                public boolean onReceivePushMessage(PushNotificationMessage pushNotificationMessage) {
                    return true;
                }
            });
            // Checks for a RongIM instance before registering the listener. Only private
            // conversations are counted, and each increase posts an empty MessageTotalCountEvent.
            if (RongIM.getInstance() != null) {
                RongIM.getInstance().setOnReceiveUnreadCountChangedListener(new RongIM.OnReceiveUnreadCountChangedListener() {
                    @Override
                    public void onMessageIncreased(int count) {
                        EventBus.getDefault().post(new MessageTotalCountEvent());
                    }
                }, Conversation.ConversationType.PRIVATE);
            }

            // For every incoming message, the sender's name is looked up asynchronously and a
            // system notification may be built. The method returns true at once, before the lookup
            // finishes.
            RongIM.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
                @Override
                public boolean onReceived(Message message, int left) {
                    final MessageContent messageContent = message.getContent();
                    final String targetId = message.getTargetId();
                    HashMap<String,String> params = new HashMap<String, String>();
                    params.put("member_id",targetId);
                    // If the lookup fails with onError, nothing happens: no notification is shown
                    // for that message.
                    OkHttpClientManager.postAsyn("misc/getMemberInfoByID", params, new OkHttpClientManager.ResultCallback<String>() {
                        @Override
                        public void onError(Request request, Exception e) {
                        }

                        @Override
                        public void onResponse(String response) {
                            String title = "";
                            try {
                                JSONObject json = new JSONObject(response);
                                // Code 1, or a body that is not JSON, falls back to using the
                                // sender's id as the title. For target "42" the title becomes
                                // "42".
                                if (json.optInt("code") == 1) {
                                    title = targetId + "";
                                }else {
                                    title = json.optJSONObject("info").optString("member_name");
                                }

                            } catch (JSONException e) {
                                title = targetId + "";
                            }
                            String description = "";
                            // Builds the notification text. Text and information messages show
                            // their own content, media types show a bracketed label, and any other
                            // type leaves the text empty.
                            if (messageContent instanceof TextMessage) {//文本消息
                                TextMessage textMessage = (TextMessage) messageContent;
                                description = textMessage.getContent();
                            } else if (messageContent instanceof ImageMessage) {//图片消息
                                description = "[图片]";
                            } else if (messageContent instanceof VoiceMessage) {//语音消息
                                description = "[语音]";
                            } else if (messageContent instanceof LocationMessage) {//位置消息
                                description = "[位置]";
                            } else if (messageContent instanceof RichContentMessage) {//图文消息
                                description = "[图文]";
                            } else if (messageContent instanceof InformationNotificationMessage) {
                                InformationNotificationMessage informationNotificationMessage = (InformationNotificationMessage) messageContent;
                                description = informationNotificationMessage.getMessage();
                            }
                            boolean hasMain = false;
                            boolean hasConversation = false;
                            // Scans classList once for both activities. Their presence decides
                            // whether the app must be rebuilt under the notification and whether a
                            // notification is needed at all.
                            for (Class<?> cls : classList) {
                                if (cls.getSimpleName().equals(MainActivity.class.getSimpleName())) {
                                    hasMain = true;
                                }
                                if (cls.getSimpleName().equals(ConversationActivity.class.getSimpleName())) {
                                    hasConversation = true;
                                }
                            }
                            Intent mainIntent = new Intent();
                            if (!hasMain) {
                                mainIntent = Intent.makeRestartActivityTask(new ComponentName(context, StartActivity.class));
                            }
                            // No notification is raised while a ConversationActivity is recorded
                            // in classList.
                            if (!hasConversation) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                                        .appendPath("conversation").appendPath(message.getConversationType().getName().toLowerCase())
                                        .appendQueryParameter("targetId", message.getTargetId())
                                        .appendQueryParameter("title", title).build();
                                intent.setData(uri);
                                PendingIntent pendingIntent = null;
                                // With MainActivity running, the link opens alone. Otherwise the
                                // StartActivity restart intent is placed under it.
                                // FLAG_UPDATE_CURRENT with request code 0 makes each new pending
                                // intent replace the extras of the last one.
                                if (hasMain) {
                                    pendingIntent = PendingIntent.getActivity(RongContext.getInstance(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                                } else {
                                    pendingIntent = PendingIntent.getActivities(RongContext.getInstance(), 0, new Intent[]{mainIntent, intent}, PendingIntent.FLAG_UPDATE_CURRENT);
                                }
                                Notification notification = new Notification.Builder(RongContext.getInstance()).setLargeIcon(getAppIcon())
                                        .setSmallIcon(R.mipmap.icon).setTicker("您有了一条新消息").setContentTitle(title)
                                        .setContentText(description).setContentIntent(pendingIntent).setAutoCancel(true)
                                        .getNotification();
                                // Auto-cancel is set through the flags as well as the builder.
                                // DEFAULT_ALL turns on the default sound, vibration and lights.
                                notification.flags = Notification.FLAG_AUTO_CANCEL;
                                notification.defaults = Notification.DEFAULT_ALL;
                                NotificationManager nm = (NotificationManager) RongContext.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
                                // Fixed id 0, so each new chat notification replaces the one
                                // before instead of stacking.
                                nm.notify(0, notification);

                            }
                        }
                    });
                    return true;
                }
            });


            // RongIM asks for a location through this provider. The callback is kept in the static
            // field before LocationActivity starts, so any class can reach it there.
            RongIM.setLocationProvider(new RongIM.LocationProvider() {
                @Override
                public void onStartLocation(Context context, RongIM.LocationProvider.LocationCallback locationCallback) {
                    BaseApplication.locationCallback = locationCallback;
                    Intent intent = new Intent(context, LocationActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * Loads the app's launcher icon through RongContext's package manager and returns its bitmap,
     * which becomes the notification's large icon. The cast assumes the icon is a BitmapDrawable.
     */
    private Bitmap getAppIcon() {
        BitmapDrawable icon = (BitmapDrawable) RongContext.getInstance().getApplicationInfo().loadIcon
                (RongContext.getInstance().getPackageManager());
        return icon.getBitmap();
    }

    /**
     * 友盟推送
     */
    public void initPush() {
        // Notifications are shown unmerged, and setMuteDurationSeconds(20) is passed to the agent.
        final PushAgent mPushAgent = PushAgent.getInstance(context);
        mPushAgent.enable();
        mPushAgent.setMergeNotificaiton(false);
        mPushAgent.setMuteDurationSeconds(20);

        final SharedPreferences sp = getSharedPreferences(SF_DEVICE_TOKEN, MODE_PRIVATE);
        String device_token = sp.getString("device_token", "");
        // The register callback is only installed while no token is stored. After a token has been
        // saved once, later launches skip it.
        if (TextUtils.isEmpty(device_token)) {
            mPushAgent.setRegisterCallback(new IUmengRegisterCallback() {

                @Override
                public void onRegistered(String registrationId) {
                    Log.i(TAG, "device_token==" + registrationId);
                    //存下 device_token
                    sp.edit().putString("device_token", registrationId).apply();
                }
            });
        }

        UmengNotificationClickHandler umengNotificationClickHandler = new UmengNotificationClickHandler() {
            @Override
            public void openUrl(final Context context, final UMessage uMessage) {
                super.openUrl(context, uMessage);

            }

            @Override
            public void openActivity(final Context context, final UMessage uMessage) {
                super.openActivity(context, uMessage);

            }

            @Override
            public void launchApp(final Context context, final UMessage uMessage) {
                super.launchApp(context, uMessage);
                // Reads push_type from the message's "extra" object. A missing "extra" or missing
                // key gives 0, and 0 matches no case, so only the default app launch happens.
                final JSONObject extra = uMessage.getRaw().optJSONObject("extra");
                final int push_type = extra == null ? 0 : extra.optInt("push_type");
                switch (push_type) {
                    case 1:
                        // Every branch waits 5000 ms on mHandler before starting its screen, after
                        // super.launchApp has already started the app.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Bundle bundle = new Bundle();
                                bundle.putInt("nowposition", 1);
                                Intent intent = new Intent(context, MessageActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtras(bundle);
                                context.startActivity(intent);
                            }
                        }, 5000L);
                        break;
                    case 2://商品
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // For goods pushes, "push_value" is a plain integer id. A missing
                                // value gives goods_id 0.
                                int goods_id = extra.optInt("push_value", 0);
                                Bundle bundle = new Bundle();
                                bundle.putInt("goods_id", goods_id);
                                bundle.putBoolean("isMessage", true);
                                Intent intent = new Intent(context, GoodsInformationActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtras(bundle);
                                context.startActivity(intent);
                            }
                        }, 5000L);
                        break;
                    case 3://话题
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // For topic pushes, "push_value" is an object holding "thread_id",
                                // which defaults to 0 when absent.
                                long thread_id = extra.optJSONObject("push_value").optLong("thread_id", 0);
                                Bundle bundle = new Bundle();
                                bundle.putLong("thread_id", thread_id);
                                Intent intent = new Intent(context, TopicInformationActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtras(bundle);
                                context.startActivity(intent);
                            }
                        }, 5000L);
                        break;
                    case 4:
                        // Types 4, 5 and 6 all open MessageActivity at position 4. Type 1 opens it
                        // at position 1.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Bundle bundle = new Bundle();
                                bundle.putInt("nowposition", 4);
                                Intent intent = new Intent(context, MessageActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtras(bundle);
                                context.startActivity(intent);
                            }
                        }, 5000L);
                        break;
                    case 5:
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Bundle bundle = new Bundle();
                                bundle.putInt("nowposition", 4);
                                Intent intent = new Intent(context, MessageActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtras(bundle);
                                context.startActivity(intent);
                            }
                        }, 5000L);
                        break;

                    case 6:
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Bundle bundle = new Bundle();
                                bundle.putInt("nowposition", 4);
                                Intent intent = new Intent(context, MessageActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtras(bundle);
                                context.startActivity(intent);
                            }
                        }, 5000L);
                        break;
                }
            }

            @Override
            public void dealWithCustomAction(Context context, UMessage uMessage) {
            }
        };
        mPushAgent.setNotificationClickHandler(umengNotificationClickHandler);


        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            @Override
            public void dealWithCustomMessage(final Context context, final UMessage msg) {
                // Custom messages may arrive off the main thread. The click tracking and the Toast
                // are posted to the main looper, which Toast needs.
                new Handler(getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {
                        UTrack.getInstance(getApplicationContext()).trackMsgClick(msg);
                        Toast.makeText(context, msg.custom, Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public Notification getNotification(Context context, UMessage msg) {
                // Any nonzero push_type posts a MessageTotalCountEvent so unread counts refresh.
                JSONObject extra = msg.getRaw().optJSONObject("extra");
                int push_type = extra == null ? 0 : extra.optInt("push_type");
                if (push_type != 0) {
                    EventBus.getDefault().post(new MessageTotalCountEvent());
                }
                // A builder_id other than 0 posts a further event. A message with both a push_type
                // and a builder_id set posts two.
                switch (msg.builder_id) {
                    case 0:
                        break;
                    default:
                        EventBus.getDefault().post(new MessageTotalCountEvent());
                        break;
                }

                // The notification itself is always the default one built by the superclass.
                return super.getNotification(context, msg);
            }
        };

        mPushAgent.setMessageHandler(messageHandler);
    }

    /**
     * Sets up the shared OSS service. New objects default to public-read, requests are signed with
     * the app's key pair, the clock is taken from the device, and connections get limits. It then
     * gets the bucket named OSSNAME and sets its ACL and host.
     */
    private void initOSSClient() {
        ossService.setApplicationContext(context);
        ossService.setGlobalDefaultACL(AccessControlList.PUBLIC_READ);
        ossService.setAuthenticationType(AuthenticationType.ORIGIN_AKSK);
        ossService.setGlobalDefaultTokenGenerator(new TokenGenerator() {
            @Override
            public String generateToken(String httpMethod, String md5, String type, String date,
                                        String ossHeaders, String resource) {
                // The string to sign is method, MD5, content type, date and OSS headers, each
                // followed by a newline, with the resource appended straight after the headers.
                // For a GET with empty MD5 and type that is "GET\n\n\n" + date + "\n" + headers +
                // resource.
                String content =
                        httpMethod + "\n" + md5 + "\n" + type + "\n" + date + "\n" + ossHeaders + resource;
                return OSSToolKit.generateToken(accessKey, screctKey, content);
            }
        });
        // Passes the device clock in whole seconds: 12,345,678 ms becomes 12,345 s.
        ossService.setCustomStandardTimeWithEpochSec(System.currentTimeMillis() / 1000);
        ClientConfiguration conf = new ClientConfiguration();
        // Connect and socket timeouts are both 15,000 ms, and at most 50 requests run at once.
        conf.setConnectTimeout(15 * 1000); // 连接超时
        conf.setSocketTimeout(15 * 1000); // socket超时
        conf.setMaxConnections(50); // 最大并发请求数
        ossService.setClientConfiguration(conf);
        // The bucket is private even though the global default ACL for new objects is public-read.
        OSSBucket bucket = ossService.getOssBucket(OSSNAME);
        bucket.setBucketACL(AccessControlList.PRIVATE);
        bucket.setBucketHostId("oss-cn-hangzhou.aliyuncs.com");
    }


    /**
     * 商品分类
     */
    private static class LikeTask extends AsyncTask<Void, Void, Void> {

        /**
         * Only starts an asynchronous GET and returns at once. The map is filled later, in the
         * callback.
         */
        @Override
        protected Void doInBackground(Void... params) {
            OkHttpClientManager.getAsyn("goods/getGoodsClassList", new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {

                }

                @Override
                public void onResponse(String response) {
                    JSONObject json = null;
                    try {
                        json = new JSONObject(response);
                        // Code 1 is the API's failure code. The server message is logged and
                        // likeMap is left unchanged.
                        if (json.optInt("code") == 1) {
                            Log.e(TAG, json.optString("msg"));
                        } else {
                            JSONObject info = json.optJSONObject("info");
                            // Reads the keys "1" through "16" from "info", one per title. Each key
                            // becomes a map entry whose key is LikeModel(titles[i - 1], i) and
                            // whose value is the subcategories built from "gc_name" and "gc_id".
                            for (int i = 1; i <= titles.length; i++) {
                                JSONArray array = info.optJSONArray(String.valueOf(i));
                                ArrayList<LikeModel> likeModels = new ArrayList<LikeModel>();
                                for (int k = 0; k < array.length(); k++) {
                                    likeModels.add(new LikeModel(array.getJSONObject(k).optString("gc_name"), array.getJSONObject(k).optInt("gc_id")));
                                }
                                // The TreeMap keeps its entries ordered by id, whatever order they
                                // were put in.
                                likeMap.put(new LikeModel(titles[i - 1], i), likeModels);
                            }
                        }
                    } catch (JSONException e) {
                        // A JSON error partway through keeps the categories already put in the map
                        // and drops the rest.
                        e.printStackTrace();
                    }
                }
            });
            return null;
        }
    }

    /**
     * 验证码计时器
     */
    public static long minitime;

    /**
     * A countdown that writes the remaining time into minitime on each tick. onFinish does
     * nothing, so finishing leaves minitime at the last tick value.
     */
    public static class RegisterCodeTimer extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public RegisterCodeTimer(long millisInFuture, long countDownInterval) {
            // Both values are in milliseconds. For example, 60000 and 1000 tick about once a
            // second for a minute.
            super(millisInFuture, countDownInterval);
        }


        @Override
        public void onTick(long millisUntilFinished) {
            // Shared static value, so only one countdown can be followed at a time. A second
            // running timer overwrites it.
            minitime = millisUntilFinished;
            if (millisUntilFinished == 0) {
                onFinish();
            }

        }

        @Override
        public void onFinish() {

        }
    }

    /**
     * 地区解析
     */
    private static class AreaTask extends AsyncTask<String, Void, Void> {

        /**
         * params[0] holds the whole city JSON text from CityTask. If it cannot be parsed, the task
         * returns without adding anything.
         */
        @Override
        protected Void doInBackground(String... params) {
            JSONArray array = null;
            try {
                array = new JSONArray(params[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (array == null) return null;
            try {
                // Each province, city and area gets its position in its own list as its code. Only
                // the first item at each level starts selected, so for the first province its
                // first city and that city's first area are preselected.
                for (int i = 0; i < array.length(); i++) {//省份
                    JSONObject json = array.getJSONObject(i);
                    ArrayList<CityModel> cityList = new ArrayList<CityModel>();
                    JSONArray cityArray = json.optJSONArray("city");
                    // A province without a "city" array, or a city without an "area" array, is
                    // logged and kept with an empty list.
                    if (cityArray == null) {
                        Log.e(TAG, json.toString());
                    }
                    for (int k = 0; cityArray != null && k < cityArray.length(); k++) {//城市
                        JSONObject cityJson = cityArray.getJSONObject(k);
                        CityModel cityModel = new CityModel();
                        ArrayList<AreaModel> areaList = new ArrayList<AreaModel>();
                        JSONArray areaArray = cityJson.optJSONArray("area");
                        if (areaArray == null) {
                            Log.e(TAG, cityJson.toString());
                        }
                        for (int a = 0; areaArray != null && a < areaArray.length(); a++) {//地区
                            AreaModel areaModel = new AreaModel();
                            areaModel.setAreaCode(a);
                            areaModel.setAreaName(areaArray.getString(a));
                            areaModel.setIsSelected(a == 0);
                            areaList.add(areaModel);
                        }
                        cityModel.setIsSelected(k == 0);
                        // Missing names fall back to the literal strings "city" and "province".
                        cityModel.setCityName(cityJson.optString("city", "city"));
                        cityModel.setCityCode(k);
                        cityModel.setAreaList(areaList);
                        cityList.add(cityModel);
                    }
                    PrivanceModel privanceModel = new PrivanceModel();
                    privanceModel.setIsSelected(i == 0);
                    privanceModel.setCityList(cityList);
                    privanceModel.setPrivanceCode(i);
                    privanceModel.setPrivanceName(json.optString("province", "province"));
                    // Appends to the shared static list. An exception partway through keeps the
                    // provinces added so far.
                    privanceList.add(privanceModel);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
    }


    /**
     * Reads the bundled assets/china_city.json through the class loader, off the main thread.
     * onPostExecute then passes the text to AreaTask for parsing.
     */
    private class CityTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            InputStream is = null;
            BufferedReader reader = null;
            try {
                is = context.getClass().getClassLoader().getResourceAsStream("assets/china_city.json");
                StringBuilder sb = new StringBuilder();
                reader = new BufferedReader(new InputStreamReader(is));
                String line;
                // Lines are joined with no separator, and reading stops at the first empty line as
                // well as at end of stream. Anything after a blank line is not read.
                while (!TextUtils.isEmpty((line = reader.readLine()))) {
                    sb.append(line);
                }
                is.close();
                reader.close();
                // The streams are closed here and again in finally. Closing an already closed
                // stream has no effect.
                return sb.toString().trim();
            } catch (IOException e) {
                // On an IOException the method returns null, which is still passed on to AreaTask.
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String json) {
            super.onPostExecute(json);
            // onPostExecute runs on the main thread, so this second task is started from there,
            // once the file has been fully read.
            new AreaTask().execute(json);
        }
    }

}
