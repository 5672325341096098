package com.syrimex.hlstreet;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import com.amap.api.location.LocationManagerProxy;
import com.syrimex.hlstreet.activity.LoginActivity;
import com.syrimex.hlstreet.utils.OkHttpClientManager;
import com.syrimex.hlstreet.utils.Param;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import greendao.User;
import greendao.UserDaoHelper;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part under Robolectric: the replacement server, the main looper run in real time
 * (the app talks to the server on OkHttp's threads), and the activities the app starts.
 */
public final class AppHost {

    public static final int PORT = Integer.getInteger("server.port", 18080);

    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private final Map<Activity, Object[]> starters = new LinkedHashMap<>();

    /** Starts the server (once per JVM) on its seed data. */
    public static void startServer() {
        server.Main.start(PORT);
        server.Main.reset();
    }

    /** A form POST to the server as the app makes it (fields in order); the answer as JSON. */
    public static JSONObject post(String path, String... kv) {
        Param[] params = new Param[kv.length / 2];
        for (int i = 0; i < kv.length; i += 2) params[i / 2] = new Param(kv[i], kv[i + 1]);
        try {
            return new JSONObject(OkHttpClientManager.postAsString(path, params));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Logs a seed member (password 123456) in at the server: the User that LoginActivity makes, not saved. */
    public static User member(String mobile) {
        JSONObject info = post("login/login", "mobile", mobile, "password", "123456", "device_token", "").optJSONObject("info");
        return LoginActivity.toUser(info, mobile, "123456");
    }

    /** Logs a seed member in and saves the User on this device as LoginActivity does. */
    public static User signIn(String mobile) {
        User user = member(mobile);
        if (UserDaoHelper.getInstance().getOnlineUser() != null) UserDaoHelper.getInstance().setLoginOut();
        UserDaoHelper.getInstance().insert(user);
        return user;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Runs the main looper (and its delayed posts) for the given time, both real and on the
     * looper's clock, so that a slow machine also gets the app's delays through.
     */
    public static void runFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        for (long clock = 0; clock < millis || System.currentTimeMillis() < end; clock += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Launches an activity as the system would, and keeps it. */
    public <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    public <T extends Activity> T launch(Class<T> cls) {
        return launch(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /**
     * Starts the next activity that the app asked for (an explicit intent, or an implicit one that
     * the manifest's filters resolve), or returns null when there is none. Results of screens
     * started for a result are handed back to their starters first.
     */
    public Activity follow() {
        deliverResults();
        ShadowActivity.IntentForResult next = shadowOf(screens.get(0).get()).getNextStartedActivityForResult();
        if (next == null) return null;
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity from = top();
        Activity started = launch(next.intent);
        if (next.requestCode >= 0) starters.put(started, new Object[]{from, next.requestCode});
        return started;
    }

    /** The screen in front: the last started one that is not finishing. */
    public Activity top() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            Activity a = screens.get(i).get();
            if (!a.isFinishing()) return a;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private Activity launch(Intent intent) {
        String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                : RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        Activity kept = reuse(name, intent);
        if (kept != null) return kept;
        try {
            return launch((Class<? extends Activity>) Class.forName(name), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A singleTask screen, or one asked for with CLEAR_TOP and SINGLE_TOP, that is already open:
     * the screens above it finish and it gets the intent through onNewIntent.
     */
    private Activity reuse(String name, Intent intent) {
        int clearTop = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        boolean singleTask;
        try {
            singleTask = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(
                    new android.content.ComponentName(RuntimeEnvironment.getApplication(), name), 0).launchMode
                    == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            singleTask = false;
        }
        if (!singleTask && (intent.getFlags() & clearTop) != clearTop) return null;
        for (int i = screens.size() - 1; i >= 0; i--) {
            Activity a = screens.get(i).get();
            if (a.isFinishing() || !a.getClass().getName().equals(name)) continue;
            for (int j = screens.size() - 1; j > i; j--)
                if (!screens.get(j).get().isFinishing()) screens.get(j).get().finish();
            screens.get(i).newIntent(intent);
            return a;
        }
        return null;
    }

    private void deliverResults() {
        for (Map.Entry<Activity, Object[]> e : new ArrayList<>(starters.entrySet())) {
            Activity done = e.getKey();
            if (!done.isFinishing()) continue;
            starters.remove(done);
            ShadowActivity shadow = shadowOf(done);
            shadowOf((Activity) e.getValue()[0]).receiveResult(
                    new Intent(done.getIntent()), shadow.getResultCode(), shadow.getResultIntent());
        }
    }

    /**
     * Runs the main looper, its clock going on with real time (the app's delayed posts, Snackbars
     * and animations), until the condition holds, for at most fifteen seconds.
     */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            runFor(20);
        }
    }

    /** Runs the app until it starts another activity, after whatever delay it takes, and starts it. */
    public Activity awaitNext() {
        Activity[] next = new Activity[1];
        until(() -> (next[0] = follow()) != null);
        return next[0];
    }

    /** Destroys the screens that have finished, as the system does after they close. */
    public void destroyFinished() {
        for (ActivityController<? extends Activity> c : screens) {
            if (c.get().isFinishing() && !c.get().isDestroyed()) c.pause().stop().destroy();
        }
    }

    /** Destroys every screen this host started (the end of a test). */
    public void close() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = screens.get(i);
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
        screens.clear();
    }

    /** The place that the geocoder names for any position: province, city, district; none when province is null. */
    public static void geocode(String province, String city, String district) {
        Address address = new Address(Locale.CHINA);
        address.setAdminArea(province);
        address.setLocality(city);
        address.setSubLocality(district);
        shadowOf(LocationManagerProxy.getGeocoder(RuntimeEnvironment.getApplication())).setFromLocation(
                province == null ? Collections.<Address>emptyList() : Collections.singletonList(address));
    }

    /** The text of the screen's TextView with this id. */
    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Whether each of the texts is part of some text the screen shows. */
    public static boolean shows(Activity a, String... texts) {
        List<String> shown = visibleText(a);
        for (String t : texts) {
            boolean found = false;
            for (String s : shown) found |= s.contains(t);
            if (!found) return false;
        }
        return true;
    }

    /** The next activity that the app asked to start (taken off the list, not started), or null. */
    public static Intent nextStarted(Activity any) {
        ShadowActivity.IntentForResult next = shadowOf(any).getNextStartedActivityForResult();
        if (next == null) return null;
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next.intent;
    }

    /** The visible text of a screen, in layout order. */
    public static List<String> visibleText(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    /** The visible text of a view and its children, in layout order. */
    public static List<String> visibleText(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) out.add(t.toString().trim());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    /** Draws the screen into a PNG file. */
    public static File savePng(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bm = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // as on a display, a frame drawn a little earlier starts what fades in (Fresco's images)
        root.draw(new Canvas(bm));
        runFor(400);
        root.draw(new Canvas(bm));
        file.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(file)) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return file;
    }
}
