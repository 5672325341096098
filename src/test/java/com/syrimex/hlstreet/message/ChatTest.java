package com.syrimex.hlstreet.message;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syrimex.hlstreet.AppHost;
import com.syrimex.hlstreet.R;
import com.syrimex.hlstreet.activity.ConversationActivity;
import com.syrimex.hlstreet.activity.DialogueSettingActivity;
import com.syrimex.hlstreet.activity.LocationActivity;
import com.syrimex.hlstreet.activity.MessageActivity;
import com.syrimex.hlstreet.activity.PersonalInformationActivity;
import com.syrimex.hlstreet.activity.PhotoBrowsingActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.rong.imkit.RongContext;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Chat between member 1 (on this device) and member 2 (李晓红, played through the server's
 * rong/send and rong/poll): text, pictures and places; the notification for a message that comes
 * while its conversation is closed; the conversation's settings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class ChatTest {

    /**
     * Object name of a text message. It is used both when member 2 sends and when received filters
     * member 1's messages.
     */
    private static final String TXT = "RC:TxtMsg";

    private final AppHost host = new AppHost();
    /**
     * Member 2's "rctoken" from login, not the API token. The send and poll calls act as member 2
     * with it.
     */
    private String otherToken;

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        // Only member 1 is signed in on the device. Member 2 is only logged in on the server, to
        // get its token.
        Members.signIn(1);
        otherToken = Members.login(2).getString("rctoken");
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void textPicturesAndPlacesGoBothWays() throws Exception {
        // from the member's profile
        Bundle extras = new Bundle();
        extras.putString("member_id", "2");
        extras.putBoolean("isMe", false);
        // Opened as another member's profile: member_id "2", with isMe false.
        PersonalInformationActivity profile = host.launch(PersonalInformationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PersonalInformationActivity.class).putExtras(extras));
        TextView name = profile.findViewById(R.id.toolbar_personinfo_name);
        // The name arrives from the server, so the chat menu item is used only after the name
        // shows.
        AppHost.until(() -> "李晓红".equals(name.getText().toString()));
        profile.onOptionsItemSelected(new RoboMenuItem(R.id.action_comment));
        ConversationActivity chat = (ConversationActivity) host.follow();
        assertEquals("李晓红", chat.getSupportActionBar().getTitle().toString());
        // The first ListView found inside the conversation frame.
        ListView messages = messages(chat);

        // text, both ways
        ((EditText) find(chat, EditText.class, null)).setText("你好，自行车还在吗");
        // The first EditText in the frame is taken as the input, and the send button is matched by
        // its label.
        find(chat, Button.class, "发送").performClick();
        // Waits until the server hands member 2 a text message from member 1 containing this
        // content.
        AppHost.until(() -> received(TXT).contains("你好，自行车还在吗"));
        Members.send(otherToken, "1", TXT, "{\"content\":\"还在的\"}");
        AppHost.until(() -> Members.rowWith(messages, "还在的") != null);
        // The sent text also appears as a row in the list, next to the reply.
        assertNotNull(Members.rowWith(messages, "你好，自行车还在吗"));

        // a picture
        find(chat, Button.class, "图片").performClick();
        // The picture button starts a picker for a result, and the test answers it instead of a
        // gallery.
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File photo = new File(chat.getCacheDir(), "photo.jpg");
        // Writes a small file in the cache directory to hand back as the picked picture.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        // Returns the file URI as the result data of the picker request.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The picture reaches member 2 as an address under this prefix on the local server, not as
        // the device file path.
        String imagePrefix = "http://127.0.0.1:" + AppHost.PORT + "/oss/hlstreet/rong/1/";
        AppHost.until(() -> received("RC:ImgMsg").contains(imagePrefix));

        // a place: the picker hands it back through BaseApplication.locationCallback
        setPlace();
        // setPlace has already granted permissions, set the geocoder answer and enabled the
        // provider before the picker opens.
        find(chat, Button.class, "位置").performClick();
        LocationActivity picker = (LocationActivity) host.follow();
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The fix is delivered only after the picker is open, so the picker's listener is there to
        // receive it.
        shadowOf(manager).simulateLocation(pending);
        View send = picker.findViewById(R.id.location_send);
        // Send stays disabled until the place is resolved. The POI line then shows the geocoded
        // province, city and district.
        AppHost.until(send::isEnabled);
        assertEquals("浙江省杭州市西湖区", ((TextView) picker.findViewById(R.id.location_poi)).getText().toString());
        send.performClick();
        // The location message that member 2 receives names the same place.
        AppHost.until(() -> received("RC:LBSMsg").contains("浙江省杭州市西湖区"));

        // taps: a portrait, a picture, a place
        AppHost.until(() -> messages.getChildCount() == 4);
        // There are four rows: the sent text, the received text, the picture and the place. The
        // tall screen from @Config lets all four be laid out as children. A received row starts
        // with the portrait, which opens the sender's profile.
        portraitOf(Members.rowWith(messages, "还在的")).performClick();
        // getNextStartedActivity removes the intent it returns, so each tap below reads only the
        // intent it started.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PersonalInformationActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("2", opened.getStringExtra("member_id"));
        // The picture bubble opens the photo browser with the uploaded address first in photoList.
        bubbleOf(messages, ImageMessage.class).performClick();
        opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PhotoBrowsingActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getStringArrayListExtra("photoList").get(0).startsWith(imagePrefix));
        bubbleOf(messages, LocationMessage.class).performClick();
        opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LocationActivity.class.getName(), opened.getComponent().getClassName());
        // Launched from the captured intent to see a place in view mode: the same POI, with the
        // send button hidden.
        LocationActivity viewer = host.launch(LocationActivity.class, opened);
        assertEquals("浙江省杭州市西湖区", ((TextView) viewer.findViewById(R.id.location_poi)).getText().toString());
        assertEquals(View.GONE, viewer.findViewById(R.id.location_send).getVisibility());
    }

    @Test
    public void aTapOnMyPictureNotYetUploadedShowsItFromTheDevice() {
        ConversationActivity chat = openChat();
        Uri local = Uri.fromFile(new File(chat.getCacheDir(), "photo.jpg"));
        // A sent image message whose content still points at the device file. It is handed
        // straight to the conversation click listener instead of being tapped in the list.
        Message unsent = new Message(0, Conversation.ConversationType.PRIVATE, "2", "1", Message.MessageDirection.SEND,
                ImageMessage.obtain(local), System.currentTimeMillis());
        RongContext.getInstance().getConversationBehaviorListener().onMessageClick(chat, chat.findViewById(R.id.conversation_frame), unsent);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PhotoBrowsingActivity.class.getName(), opened.getComponent().getClassName());
        // photoList holds exactly the local URI string and nothing else.
        assertEquals(Collections.singletonList(local.toString()), opened.getStringArrayListExtra("photoList"));
    }

    @Test
    public void aMessageNotifiesOnlyWhileItsConversationIsClosed() throws Exception {
        // Sent while no conversation is open, so it should raise a notification.
        Members.send(otherToken, "1", TXT, "{\"content\":\"在吗\"}");
        AppHost.until(() -> notifications().size() == 1);
        Notification notification = notifications().get(0);
        assertEquals("李晓红", shadowOf(notification).getContentTitle().toString());
        assertEquals("在吗", shadowOf(notification).getContentText().toString());
        // The unread count covers private conversations, and the one message gives 1.
        assertEquals(1, RongIMClient.getInstance().getUnreadCount(Conversation.ConversationType.PRIVATE));

        // the chat list shows the member's name, the last message and the unread count
        MessageActivity centre = host.launch(MessageActivity.class);
        // Waits for the content view, then for the visible texts to include the name, the last
        // message and the count "1".
        AppHost.until(() -> centre.findViewById(android.R.id.content) != null
                && AppHost.visibleText(centre).containsAll(java.util.Arrays.asList("李晓红", "在吗", "1")));

        // the notification opens the conversation; reading it clears the unread count
        List<Intent> intents = shadowOf(notification.contentIntent).getSavedIntents() == null
                ? Collections.singletonList(shadowOf(notification.contentIntent).getSavedIntent())
                : java.util.Arrays.asList(shadowOf(notification.contentIntent).getSavedIntents());
        // A pending intent may hold one saved intent or several. In either case the last one is
        // taken, the activity that ends up on top.
        Intent link = intents.get(intents.size() - 1);
        // Resolves the link through the package manager to check that it targets the conversation
        // screen.
        assertEquals(ConversationActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, 0).activityInfo.name);
        ConversationActivity chat = host.launch(ConversationActivity.class, link);
        assertEquals("李晓红", chat.getSupportActionBar().getTitle().toString());
        ListView messages = messages(chat);
        AppHost.until(() -> Members.rowWith(messages, "在吗") != null);
        // Showing the conversation marks its message read.
        assertEquals(0, RongIMClient.getInstance().getUnreadCount(Conversation.ConversationType.PRIVATE));

        // while it is open, no notification
        notificationManager().cancelAll();
        // Clears the earlier notification, so the count below covers only what arrives while the
        // chat is open.
        Members.send(otherToken, "1", TXT, "{\"content\":\"我到了\"}");
        AppHost.until(() -> Members.rowWith(messages, "我到了") != null);
        // After the message shows, more time is run so that a late notification would still be
        // caught.
        AppHost.runFor(300);
        assertEquals(0, notifications().size());
        // The new message does not add to the unread count while its conversation is open.
        assertEquals(0, RongIMClient.getInstance().getUnreadCount(Conversation.ConversationType.PRIVATE));
    }

    @Test
    public void muteBlockAndClearTakeEffect() throws Exception {
        Members.send(otherToken, "1", TXT, "{\"content\":\"第一条\"}");
        // The first message is in the local history before any setting is changed.
        AppHost.until(() -> history().contains("第一条"));

        // mute: the message is kept, with no notification
        DialogueSettingActivity settings = openSettings();
        CheckBox mute = settings.findViewById(R.id.dialogue_setting_isdisturb);
        // Clicking before a listener is set would not change the setting.
        AppHost.until(mute::hasOnClickListeners);
        mute.performClick();
        AppHost.waitFor(() -> true);
        // Closing the screens means the conversation is not open when the next message arrives, so
        // only the mute setting can explain a missing notification.
        host.close();
        notificationManager().cancelAll();
        Members.send(otherToken, "1", TXT, "{\"content\":\"免打扰\"}");
        AppHost.until(() -> history().contains("免打扰"));
        // Runs time after the message is stored, so a late notification would still show up in the
        // count.
        AppHost.runFor(300);
        assertEquals(0, notifications().size());

        // block: the member's messages are dropped
        settings = openSettings();
        // The settings screen opens with mute checked, which shows the mute was kept.
        AppHost.until(((CheckBox) settings.findViewById(R.id.dialogue_setting_isdisturb))::isChecked);
        settings.findViewById(R.id.dialogue_setting_isblacklist).performClick();
        AppHost.waitFor(() -> true); // its toast
        host.close();
        // send returns a value that is compared with the stored since_1 below.
        long blocked = Members.send(otherToken, "1", TXT, "{\"content\":\"黑名单\"}");
        // Waits until since_1 in the rong_im preferences reaches the blocked message. Without this
        // wait, the history check could pass only because the message had not been fetched yet.
        AppHost.until(() -> RuntimeEnvironment.getApplication().getSharedPreferences("rong_im", Context.MODE_PRIVATE)
                .getLong("since_1", 0) >= blocked);
        assertTrue(!history().contains("黑名单"));

        // clear: the conversation is empty
        settings = openSettings();
        // The blacklist box opens checked, which shows the block was kept.
        AppHost.until(((CheckBox) settings.findViewById(R.id.dialogue_setting_isblacklist))::isChecked);
        settings.findViewById(R.id.dialogue_setting_clear).performClick();
        // chat is the conversation that openSettings opened, still behind the settings screen.
        // Both its list and the stored history end empty.
        AppHost.until(() -> messages(chat).getCount() == 0);
        assertEquals(0, history().size());
    }

    // ------------------------------------------------------------------------------------

    private ConversationActivity openChat() {
        // Opens the private conversation with member 2 by URI, with the title passed in the query.
        Uri uri = Uri.parse("rong://" + RuntimeEnvironment.getApplication().getPackageName() + "/conversation/private?targetId=2&title=李晓红");
        return host.launch(ConversationActivity.class, new Intent(Intent.ACTION_VIEW, uri));
    }

    /** The conversation under the settings screen. */
    private ConversationActivity chat;

    /** Opens the conversation and, from its menu, its settings. */
    private DialogueSettingActivity openSettings() {
        chat = openChat();
        chat.onOptionsItemSelected(new RoboMenuItem(R.id.action_conversation_setting));
        DialogueSettingActivity settings = (DialogueSettingActivity) host.follow();
        assertEquals("2", settings.getIntent().getStringExtra("user_id"));
        return settings;
    }

    private static List<String> history() {
        List<String> texts = new ArrayList<>();
        // Non-text messages are added as "", so size() counts every message while contains()
        // matches only texts.
        for (Message m : RongIMClient.getInstance().getHistoryMessages(Conversation.ConversationType.PRIVATE, "2")) {
            texts.add(m.getContent() instanceof io.rong.message.TextMessage ? ((io.rong.message.TextMessage) m.getContent()).getContent() : "");
        }
        return texts;
    }

    /** The contents of the other member's messages of this kind, as the server hands them to it. */
    private String received(String objectName) {
        try {
            StringBuilder out = new StringBuilder();
            JSONArray list = Members.poll(otherToken);
            for (int i = 0; i < list.length(); i++) {
                JSONObject m = list.getJSONObject(i);
                // Skips other message kinds and anything not sent by member 1.
                if (!m.getString("object_name").equals(objectName) || !m.getString("sender_id").equals("1")) continue;
                // content is a JSON string inside the message. Each of its field values is
                // appended on its own line, so contains() can match a text, an image address or a
                // place name.
                JSONObject content = new JSONObject(m.getString("content"));
                for (java.util.Iterator<String> keys = content.keys(); keys.hasNext(); )
                    out.append(content.get(keys.next())).append('\n');
            }
            return out.toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The walk below never looks inside a ListView, but a ListView itself can still match.
     */
    private static ListView messages(ConversationActivity chat) {
        return (ListView) find(chat, ListView.class, null);
    }

    private static View find(Activity a, Class<? extends View> type, String text) {
        View found = find(a.findViewById(R.id.conversation_frame), type, text);
        // Fails with the type and text in the message when nothing matches.
        assertNotNull(type.getSimpleName() + " " + text, found);
        return found;
    }

    private static View find(View v, Class<? extends View> type, String text) {
        // Depth-first in child order, returning the first match. When text is given, type must be
        // a TextView subclass for the cast to hold.
        if (type.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))) return v;
        // Does not descend into a ListView, so views inside message rows are never matched.
        if (v instanceof ViewGroup && !(v instanceof ListView)) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A received message's row: portrait first, then the bubble. */
    private static View portraitOf(View row) {
        // Child 0 of a received row, which must be a ViewGroup.
        return ((ViewGroup) row).getChildAt(0);
    }

    /** The bubble of the (sent) message with this kind of content: the row ends with the portrait. */
    private static View bubbleOf(ListView list, Class<?> content) {
        for (int i = 0; i < list.getCount(); i++) {
            if (content.isInstance(((Message) list.getItemAtPosition(i)).getContent())) {
                // The child index is the adapter position minus the first visible position, so the
                // row must be on screen. For example, position 3 with first visible 0 gives child
                // 3.
                return ((ViewGroup) list.getChildAt(i - list.getFirstVisiblePosition())).getChildAt(0);
            }
        }
        // When no message has this content type, the AssertionError names the missing class.
        throw new AssertionError(content.getSimpleName());
    }

    /** The device is at Hangzhou's West Lake, and the geocoder knows the place. */
    private static void setPlace() {
        // Grants location permissions, has the geocoder answer with province, city and district,
        // enables the network provider and builds a network fix stamped with the current time. The
        // fix is stored in pending, not delivered yet.
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        AppHost.geocode("浙江省", "杭州市", "西湖区");
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(30.25);
        location.setLongitude(120.14);
        location.setTime(System.currentTimeMillis());
        pending = location;
    }

    /**
     * Set by setPlace and delivered by the test once the picker is open.
     */
    private static Location pending;

    private static NotificationManager notificationManager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static List<Notification> notifications() {
        // All posted notifications, as the shadow manager records them.
        return shadowOf(notificationManager()).getAllNotifications();
    }
}
