/*
 * Drives the shake screen under Robolectric against a test server that is started for each test. A
 * simulated network fix plus a geocoder answer sets the city subtitle. Two accelerometer readings
 * 100 ms apart make a shake, and the main looper is jumped forward so the activity's delayed
 * request goes out and its answer shows. The tests check sound, vibration, animations, the goods
 * card or points text, local and server points, and when the sensor listener is registered again.
 * The shaken field links shake() to tearDown, which lets a live round end and stops the activity's
 * private worker pool before the host closes.
 */
package com.syrimex.hlstreet.account;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrimex.hlstreet.AppHost;
import com.syrimex.hlstreet.R;
import com.syrimex.hlstreet.activity.GoodsInformationActivity;
import com.syrimex.hlstreet.activity.MainActivity;
import com.syrimex.hlstreet.activity.ShakeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import greendao.UserDaoHelper;

import static com.syrimex.hlstreet.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 同城摇: ShakeActivity from the main screen's publish button on the second tab, the city from the
 * location replacement, shakes from the accelerometer, and the server's reward.
 */
@RunWith(RobolectricTestRunner.class)
public class ShakeTest {

    /**
     * Launches the screens under test; follow() hands back the activity a click started, and
     * close() in tearDown ends them.
     */
    private final AppHost host = new AppHost();
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the system SensorManager: it holds the listeners the activity registers and
     * delivers the fake readings.
     */
    private ShadowSensorManager sensors;
    /** where the device is */
    private final Location location = new Location(LocationManager.NETWORK_PROVIDER);
    /** the screen that a shake reached, so a round may still be running there */
    private ShakeActivity shaken;

    @Before
    public void setUp() {
        // Each test begins with the server started afresh, so points and goods start from the same
        // data.
        AppHost.startServer();
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        sensors = shadowOf(sm);
        // Robolectric's SensorManager has no sensors by default; without this, getDefaultSensor
        // would find no accelerometer and nothing could listen.
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // The coordinates stay fixed across most of each test; locate() only changes the address
        // the geocoder reports for them.
        location.setLatitude(30.26);
        location.setLongitude(120.13);
    }

    @After
    public void tearDown() throws InterruptedException {
        // a round still running restarts the shake listener from the activity's worker 1.5 s after
        // its answer: let it end while the screen is open, so closing the screen stops the listener
        if (shaken != null) {
            // Jumps the looper past the 2 s delay before sending, so a pending request goes out.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            View search = shaken.findViewById(R.id.shake_search_rl);
            // The search overlay hiding means the answer has been shown.
            AppHost.waitFor(() -> search.getVisibility() == View.GONE);
            // shutdown accepts no new tasks, and awaitTermination waits up to 10 s for those
            // already queued; if they are still running then, the assertion fails.
            ScheduledExecutorService pool = field(shaken, "pool");
            pool.shutdown();
            assertTrue(pool.awaitTermination(10, TimeUnit.SECONDS));
        }
        host.close();
    }

    @Test
    public void shakeFromMainGivesGoodsThatOpenTheirDetail() {
        AppHost.signIn("13800000001");
        MainActivity main = host.launch(MainActivity.class);
        TabLayout tabs = main.findViewById(R.id.main_tablayout);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
        // Runs the tab switch before the publish button is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.toolbar_main_iv_publish).performClick();
        ShakeActivity shake = (ShakeActivity) host.follow();
        // Before any fix arrives, the subtitle shows the locating text.
        assertEquals("定位中...", subtitle(shake));

        locate("浙江省", "杭州市", "西湖区");
        AppHost.waitFor(() -> "杭州市".equals(subtitle(shake)));
        shake(shake);
        // sound, vibration and the split animation start with the shake
        assertTrue(shadowOf(soundPool(shake)).wasResourcePlayed(R.raw.shake_kaca));
        // The vibrator shadow records the last pattern asked for.
        assertTrue(Arrays.equals(new long[]{500, 200, 500, 200}, vibrator().getPattern()));
        assertTrue(shake.findViewById(R.id.shake_up_rl).getAnimation() != null);
        assertTrue(shake.findViewById(R.id.shake_down_rl).getAnimation() != null);

        // member 2's goods are the ones in 杭州市 that aren't member 1's
        View card = shake.findViewById(R.id.shake_result_rl);
        // The result card is reused, so awaitRound hides it first and waits for the answer to show
        // it again.
        awaitRound(card);
        String name = text(shake, R.id.shake_goods_name);
        // Only these two names are accepted, mapped to goods ids 2 and 6; any other name gives -1,
        // and the assertion fails with the name as its message.
        int id = name.equals("夏季碎花连衣裙") ? 2 : name.equals("山地自行车 27速") ? 6 : -1;
        assertTrue(name, id > 0);
        card.performClick();
        Activity detail = host.follow();
        assertTrue(detail instanceof GoodsInformationActivity);
        // The detail screen must be opened with the same id the card showed.
        assertEquals(id, detail.getIntent().getExtras().getInt("goods_id"));
    }

    @Test
    public void aCityWithoutGoodsGivesPointsOnceForTwoShakesAndShakingGoesOn() {
        AppHost.signIn("13800000001");
        ShakeActivity shake = host.launch(ShakeActivity.class);
        locate("上海市", "上海市", "黄浦区");
        AppHost.waitFor(() -> "上海市".equals(subtitle(shake)));
        shake(shake);
        shake(shake);
        TextView points = shake.findViewById(R.id.shake_points_tv);
        awaitRound(points);
        // Strips every non-digit from the points text, e.g. "恭喜您，获得了15积分!" gives 15; the next line
        // rebuilds the whole message from n to check its wording.
        int n = Integer.parseInt(points.getText().toString().replaceAll("\\D", ""));
        assertEquals("恭喜您，获得了" + n + "积分!", points.getText().toString());
        // The assertions take 120 as the member's points before the round, so both the local user
        // and the server must show 120 + n.
        assertEquals(120 + n, (int) UserDaoHelper.getInstance().getOnlineUser().getPoints());
        assertEquals(120 + n, serverPoints());

        // the round's end plays the finish sound, stops vibrating and listens again
        AppHost.waitFor(() -> !sensors.getListeners().isEmpty());
        assertTrue(shadowOf(soundPool(shake)).wasResourcePlayed(R.raw.shake_ok));
        assertTrue(vibrator().isCancelled());
        // A third shake starts a second round, whose points add to the first round's.
        shake(shake);
        awaitRound(points);
        int m = Integer.parseInt(points.getText().toString().replaceAll("\\D", ""));
        assertEquals(120 + n + m, serverPoints());
        assertEquals(120 + n + m, (int) UserDaoHelper.getInstance().getOnlineUser().getPoints());
    }

    @Test
    public void loggedOutItAsksToLogInAndAShakeSendsNothing() {
        ShakeActivity shake = host.launch(ShakeActivity.class);
        // Logged out, the screen shows a login prompt.
        AppHost.waitFor(() -> AppHost.visibleText(shake).contains("请登录"));
        locate("浙江省", "杭州市", "西湖区");
        AppHost.waitFor(() -> "杭州市".equals(subtitle(shake)));
        shake(shake);
        // Three seconds cover the 2 s send delay; the search overlay must still be hidden, so no
        // round began.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, shake.findViewById(R.id.shake_search_rl).getVisibility());
        assertFalse(vibrator().isVibrating());

        // logged in elsewhere meanwhile, back here a shake starts a round
        AppHost.signIn("13800000001");
        // The same screen, without a relaunch, now starts a round, shown by the vibration pattern.
        shake(shake);
        assertTrue(Arrays.equals(new long[]{500, 200, 500, 200}, vibrator().getPattern()));
    }

    @Test
    public void aRoundEndingWhileTheScreenIsAwayListensAgainOnlyWhenItIsBack() throws InterruptedException {
        ActivityController<ShakeActivity> c = shakenInShanghai();
        ShakeActivity shake = c.get();
        // Pausing before the answer comes makes the round end while the screen is away.
        c.pause();
        awaitRound(shake.findViewById(R.id.shake_points_tv));
        ScheduledExecutorService pool = field(shake, "pool");
        // Once shutdown has drained the pool, the round's end task has run.
        pool.shutdown();                                                  // the round's end has run
        assertTrue(pool.awaitTermination(10, TimeUnit.SECONDS));
        assertTrue(shadowOf(soundPool(shake)).wasResourcePlayed(R.raw.shake_ok));
        // While paused the round's end has not registered the listener again; resuming does.
        assertTrue(sensors.getListeners().isEmpty());
        c.resume();
        assertFalse(sensors.getListeners().isEmpty());
        c.pause().stop().destroy();
        // This test closes the screen itself, so tearDown must not wait on it.
        shaken = null;
    }

    @Test
    public void aScreenClosedWhileItsShakeIsAskedLetsTheAnswerGo() {
        ActivityController<ShakeActivity> c = shakenInShanghai();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));     // the request goes out
        // Destroys the screen while its request is in flight.
        c.pause().stop().destroy();
        // The test passes if the answer reaching a destroyed screen throws nothing.
        AppHost.runFor(1000);                                                 // and its answer comes
        // The screen is destroyed, so tearDown has no round left to wait for.
        shaken = null;
    }

    @Test
    public void withoutACityShakingDoesNothingUntilAFullFix() {
        AppHost.signIn("13800000001");
        ShakeActivity shake = host.launch(ShakeActivity.class);
        // a fix the geocoder knows no address for
        locate(null, null, null);
        // A fix whose address lookup gives nothing leaves the failed-location subtitle.
        AppHost.waitFor(() -> "定位失败".equals(subtitle(shake)));
        shake(shake);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, shake.findViewById(R.id.shake_search_rl).getVisibility());
        // The shake made no sound, so it was ignored, not just slow.
        assertFalse(shadowOf(soundPool(shake)).wasResourcePlayed(R.raw.shake_kaca));

        // a later full fix (a minute on, elsewhere) enables shaking
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        location.setLatitude(30.27);
        locate("浙江省", "杭州市", "西湖区");
        AppHost.waitFor(() -> "杭州市".equals(subtitle(shake)));
        shake(shake);
        // One second after a shake the search overlay is showing, so a round has begun.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, shake.findViewById(R.id.shake_search_rl).getVisibility());
    }

    // ------------------------------------------------------------------------------------------

    /** A signed-in member's shake screen of its own, in 上海市 and shaken. */
    private ActivityController<ShakeActivity> shakenInShanghai() {
        AppHost.signIn("13800000001");
        // Built outside host so the test can drive pause, resume and destroy through the
        // controller it returns.
        ActivityController<ShakeActivity> c = Robolectric.buildActivity(ShakeActivity.class).setup();
        ShakeActivity shake = c.get();
        locate("上海市", "上海市", "黄浦区");
        AppHost.waitFor(() -> "上海市".equals(subtitle(shake)));
        shake(shake);
        return c;
    }

    /** The device is at some place whose address the geocoder gives as province, city, district. */
    private void locate(String province, String city, String district) {
        // The geocoder answer is set before the fix is sent, so the activity's address lookup for
        // this fix gets it.
        AppHost.geocode(province, city, district);
        // Each call stamps the fix with the current wall clock and elapsed time.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /** The accelerometer at rest, then jerked 0.1 s later. */
    private void shake(ShakeActivity screen) {
        // shaken is set only when a listener is registered, as then a round may start that
        // tearDown must let finish.
        if (!sensors.getListeners().isEmpty()) shaken = screen;
        Sensor sensor = ((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // ShakeListener takes readings at least 70 ms apart, by the wall clock (also after a
        // previous shake's last one)
        for (float[] values : new float[][]{{0, 0, 9.8f}, {60, 60, 9.8f}}) {
            try {
                // A real sleep, not a looper jump, since the listener's spacing check reads the
                // wall clock.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // The first reading has only gravity on z; the second adds 60 on x and y, and that
            // jump between them is the shake.
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build());
        }
    }

    /** Jumps the app's 2 s before sending, then waits for the answer to show on the given view. */
    private static void awaitRound(View result) {
        // Hiding the view first keeps the wait from passing on a previous round's result, e.g. the
        // first round's points in the second round's wait.
        result.setVisibility(View.GONE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AppHost.waitFor(() -> result.getVisibility() == View.VISIBLE);
    }

    private static String subtitle(Activity a) {
        CharSequence s = ((AppCompatActivity) a).getSupportActionBar().getSubtitle();
        // Gives null while no subtitle has been set.
        return s == null ? null : s.toString();
    }

    private org.robolectric.shadows.ShadowVibrator vibrator() {
        return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
    }

    private static android.media.SoundPool soundPool(ShakeActivity a) {
        // Read by reflection from the activity's private field, so the shadow can tell which
        // sounds were played.
        return field(a, "soundPool");
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(ShakeActivity a, String name) {
        try {
            java.lang.reflect.Field f = ShakeActivity.class.getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(a);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static int serverPoints() {
        // Asks the server for the signed-in member's info with that member's token; optInt gives 0
        // if the points are missing.
        return AppHost.post("member_edit/getmemberinfo", "token", UserDaoHelper.getInstance().getOnlineUser().getToken())
                .optJSONObject("info").optInt("member_points");
    }
}
