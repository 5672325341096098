/*
 * Builds Umeng push messages from JSON, hands them to PushAgent, and checks which screens the app
 * asks for in Robolectric's started-activity queue. tap() clicks a message, runs the main looper,
 * expects StartActivity first, then moves the looper clock on 5000 ms and returns the next intent,
 * so every call takes both entries off the queue. A push with no extra is delivered instead of
 * clicked, to show that it still makes one notification and that its tap only launches the app.
 */
package com.syrimex.hlstreet.message;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.syrimex.hlstreet.AppHost;
import com.syrimex.hlstreet.R;
import com.syrimex.hlstreet.activity.GoodsInformationActivity;
import com.syrimex.hlstreet.activity.MessageActivity;
import com.syrimex.hlstreet.activity.StartActivity;
import com.syrimex.hlstreet.activity.TopicInformationActivity;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A tap on a push notification: the app starts, and five seconds later the screen for the push's
 * push_type opens (1 requests, 2 goods, 3 thread, 4 to 6 system messages).
 */
@RunWith(RobolectricTestRunner.class)
public class PushTapTest {

    /**
     * A fresh host per test; only the centre relaunch in the first test uses it.
     */
    private final AppHost host = new AppHost();

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        // A member is signed in first, so the push screens open for a logged-in user.
        Members.signIn(1);
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void eachPushTypeOpensItsScreen() throws Exception {
        // Type 1 asks for the centre on page 1; launching it with that same intent shows the pager
        // follows nowposition.
        Intent opened = tap("{\"push_type\":1,\"push_value\":\"\"}");
        assertEquals(MessageActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("nowposition", 0));
        MessageActivity centre = host.launch(MessageActivity.class, opened);
        assertEquals(1, ((ViewPager) centre.findViewById(R.id.message_viewpager)).getCurrentItem());

        opened = tap("{\"push_type\":2,\"push_value\":5}");
        assertEquals(GoodsInformationActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(5, opened.getIntExtra("goods_id", 0));
        assertTrue(opened.getBooleanExtra("isMessage", false));

        // Type 3's push_value is an object carrying thread_id, unlike type 2's bare goods id.
        opened = tap("{\"push_type\":3,\"push_value\":{\"thread_id\":2}}");
        assertEquals(TopicInformationActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(2L, opened.getLongExtra("thread_id", 0));

        // Types 4, 5 and 6 all ask for the centre on page 4.
        for (int type = 4; type <= 6; type++) {
            opened = tap("{\"push_type\":" + type + ",\"push_value\":\"\"}");
            assertEquals(MessageActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals(4, opened.getIntExtra("nowposition", 0));
        }
    }

    @Test
    public void aPushWithNoExtraIsShownAndItsTapOnlyStartsTheApp() throws Exception {
        PushAgent.getInstance(RuntimeEnvironment.getApplication()).deliverMessage(push(null));
        // The delivery's posted work has to run before the notifications are counted.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).size());
        // With no extra, the only screen asked for is StartActivity, and the delayed one is
        // absent.
        assertNull(tap(null));
    }

    /** A push whose extra is this JSON, or that has none. */
    private static UMessage push(String extra) throws Exception {
        // The extra key is added only when extra is non-null, so push(null) has no "extra" at all;
        // for example, push("{\"push_type\":1}") ends with ",\"extra\":{\"push_type\":1}}".
        return new UMessage(new JSONObject("{\"display_type\":\"notification\",\"body\":{\"title\":\"换乐街\","
                + "\"text\":\"新消息\",\"after_open\":\"go_app\"}" + (extra == null ? "" : ",\"extra\":" + extra) + "}"));
    }

    /** Taps a push with this extra: the app is launched at once, the push's screen 5 s later. */
    private static Intent tap(String extra) throws Exception {
        UMessage msg = push(extra);
        PushAgent.getInstance(RuntimeEnvironment.getApplication()).clickMessage(msg);
        shadowOf(Looper.getMainLooper()).idle();
        Intent launcher = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), launcher.getComponent().getClassName());
        // The looper clock moves on 5000 ms, which runs the delayed start of the push's screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        // getNextStartedActivity removes what it returns, so the next tap never sees an earlier
        // intent.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
