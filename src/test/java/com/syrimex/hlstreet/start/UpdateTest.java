/*
 * Exercises the update check against the local server, on start from MainActivity and on demand
 * from SetupActivity, and the download that UpdataService performs. Lowering the app's versionName
 * makes the server's version the newer one. The boolean "isCheck" in "sf_device_token" gates the
 * check on start: declining the dialog clears it and accepting from Settings sets it again.
 * Accepting only records an Intent for UpdataService, which the tests then start themselves; the
 * outcome is read from toasts, the notification manager, files under external storage and the next
 * started activity.
 */
package com.syrimex.hlstreet.start;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.syrimex.hlstreet.AppHost;
import com.syrimex.hlstreet.R;
import com.syrimex.hlstreet.activity.MainActivity;
import com.syrimex.hlstreet.activity.SetupActivity;
import com.syrimex.hlstreet.service.UpdataService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The update check, on start and from Settings, and the download of a new version.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    private final AppHost host = new AppHost();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppHost.startServer();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);   // a device with its storage
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** The app reports an older version than the server's 1.0. */
    private void olderApp() {
        // Edits the package info that Robolectric's package manager holds, so the app sees 0.9
        // when it reads its own version.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
    }

    private boolean isCheck() {
        // Defaults to true, so the check on start runs unless it has been turned off.
        return app.getSharedPreferences("sf_device_token", Context.MODE_PRIVATE).getBoolean("isCheck", true);
    }

    private MaterialDialog awaitUpdateDialog() {
        // The dialog appears only after the server answers, so this waits until the latest dialog
        // is a showing MaterialDialog.
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ShadowDialog.getLatestDialog().isShowing());
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("发现新版本", String.valueOf(dialog.getTitleView().getText()));
        // Title and content must name the server's version.
        assertTrue(String.valueOf(dialog.getContentView().getText()).contains("新版本 1.0"));
        return dialog;
    }

    /** From Settings, "update": the service that the app starts. */
    private Intent updateFromSettings() {
        SetupActivity setup = host.launch(SetupActivity.class);
        setup.findViewById(R.id.setup_tv7).performClick();
        awaitUpdateDialog().getActionButton(DialogAction.POSITIVE).performClick();
        // Robolectric only records the started service; the caller creates and starts it.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(UpdataService.class.getName(), service.getComponent().getClassName());
        host.close();
        // Closing Settings queues work on the main looper; idling runs it before the service is
        // built.
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    private static File downloaded() {
        File dir = new File(Environment.getExternalStorageDirectory(), "hlstreet/download");
        List<File> out = new ArrayList<>();
        collect(dir, out);
        // Returns the first non-empty file found, or null when there is none; with several files
        // the pick follows listFiles order.
        return out.isEmpty() ? null : out.get(0);
    }

    private static void collect(File f, List<File> out) {
        // listFiles gives null for a plain file and for a missing path, which ends the recursion;
        // a missing folder adds nothing, so downloaded returns null.
        File[] children = f.listFiles();
        if (children == null) {
            // Only files with content count, so an empty file does not pass as a download.
            if (f.isFile() && f.length() > 0) out.add(f);
            return;
        }
        for (File c : children) collect(c, out);
    }

    @Test
    public void upToDateFromSettingsSaysSo() {
        SetupActivity setup = host.launch(SetupActivity.class);
        setup.findViewById(R.id.setup_tv7).performClick();
        // Without olderApp the app's own version is not below the server's, so the check ends in
        // the up-to-date message.
        AppHost.waitFor(() -> Server.shows(setup, "已经是最新版本"));
    }

    @Test
    public void newerVersionOnStartShowsTheDialogAndLaterStopsTheStartCheck() {
        olderApp();
        host.launch(MainActivity.class);
        MaterialDialog dialog = awaitUpdateDialog();
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        // Declining the dialog turns off the check on start.
        assertFalse(isCheck());
        host.close();

        host.launch(MainActivity.class);
        AppHost.runFor(1500);
        // On the second launch no new dialog appeared: the latest dialog is still the declined
        // one.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void updateDownloadsWithProgressAndRefusesAFileNotSignedLikeTheApp() {
        olderApp();
        // Set false first, so the next assertion shows that accepting from Settings turns the
        // check back on.
        app.getSharedPreferences("sf_device_token", Context.MODE_PRIVATE).edit().putBoolean("isCheck", false).commit();
        Intent intent = updateFromSettings();
        assertTrue(isCheck());
        // The download address points at the local server's port.
        assertEquals("http://127.0.0.1:" + AppHost.PORT + "/download/hlstreet-1.0.apk", intent.getStringExtra("apk_url"));

        // Starts the service with the recorded intent: flags 0, start id 1.
        ServiceController<UpdataService> service = Robolectric.buildService(UpdataService.class, intent).create().startCommand(0, 1);
        AppHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The app has no signatures set here, so the downloaded file is rejected: no notification
        // stays, no file is kept and the service stops itself.
        assertEquals("下载失败，安装包无效！", ShadowToast.getTextOfLatestToast());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).size());
        assertEquals(null, downloaded());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void aRestartBySystemWithNoIntentDownloadsNothing() {
        UpdataService service = Robolectric.buildService(UpdataService.class).create().get();
        // Called as the system does after a restart, with no intent and the retry flag; the
        // service must download nothing.
        service.onStartCommand(null, Service.START_FLAG_RETRY, 2);
        AppHost.runFor(300);
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        assertEquals(null, downloaded());
    }

    @Test
    public void aFileSignedLikeTheAppIsOfferedForInstall() {
        olderApp();
        Signature signature = new Signature("30820122300d06092a864886f70d0101");
        // The app and, below, the downloaded archive get the same signature, so the service's
        // comparison finds a match.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{signature};
        Intent intent = updateFromSettings();

        // started as the system starts it; the download runs on its own thread and its callbacks
        // wait on the main looper, which runs here one task at a time
        Robolectric.buildService(UpdataService.class, intent).create().get().onStartCommand(intent, 0, 1);
        // One ten-second deadline covers both waiting loops below.
        long end = System.currentTimeMillis() + 10000;
        // Waits on the download thread until at least 20 bytes are on disk, so the file exists
        // before its archive info is registered.
        while (downloaded() == null || downloaded().length() < 20) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.yield();
        }
        File apk = downloaded();
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.signatures = new Signature[]{signature};
        // Registers package info for the file's path, so reading the archive gives the app's
        // package name and the matching signature.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), archive);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = new ArrayList<>();
        Intent installer = null;
        // Runs main-looper tasks one at a time and samples notification 65536 after each, so
        // intermediate progress updates are caught before later ones replace them; the loop ends
        // when an activity has been started.
        while (installer == null) {
            assertTrue(System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).runOneTask();
            Notification n = shadowOf(nm).getNotification(65536);
            if (n != null) shown.add(n);
            installer = shadowOf(app).getNextStartedActivity();
        }
        // The first sample carries the "downloading" ticker; the last shows the bar full at 20 of
        // 20.
        assertEquals("正在下载新版本", String.valueOf(shown.get(0).tickerText));
        Notification progress = shown.get(shown.size() - 1);
        assertEquals(20, progress.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        assertEquals(20, progress.extras.getInt(Notification.EXTRA_PROGRESS));
        // The installer is opened with ACTION_VIEW, the APK MIME type and the downloaded file's
        // path.
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals(apk.getAbsolutePath(), installer.getData().getPath());
        assertTrue(apk.exists());
        assertNotNull(shadowOf((android.os.Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)));
        // The service vibrated for 1000 ms when it offered the install.
        assertEquals(1000, shadowOf((android.os.Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }
}
