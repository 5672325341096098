/*
 * Downloads an APK from the URL given in the start intent into an app download folder, shows
 * progress in a single notification, and opens the system installer only when the file has the
 * same signing certificates as the running app. onCreate picks the folder, onStartCommand reads
 * the extras and starts the download, and the xUtils callbacks then drive the notification.
 * onStart creates the notification manager and builder that onLoading and onSuccess reuse, so they
 * depend on it having run first. The service is never bound, and it stops itself once a downloaded
 * file has been checked.
 */
package com.syrimex.hlstreet.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.syrimex.hlstreet.R;

import java.io.File;
import java.text.NumberFormat;
import java.util.Arrays;

public class UpdataService extends Service {
    /**
     * Expected size from the "filesize" extra, used as the progress maximum; the default of 1
     * means the size is unknown.
     */
    private int filesize;
    /**
     * Every notify and cancel uses this one id, so each progress update replaces the same
     * notification instead of adding a new one.
     */
    private final int NotificationID = 65536;
    private NotificationManager mNotificationManager = null;
    /**
     * Handle returned by the download call, kept so onCancelled can stop the transfer.
     */
    private HttpHandler<File> mDownLoadHelper;
    /**
     * Created in onStart and then updated in place by onLoading and onSuccess.
     */
    private NotificationCompat.Builder builder;
    /**
     * Filled by initAPKDir in onCreate, which runs before any onStartCommand, so the target path
     * is known before a download starts.
     */
    private String APK_dir = "";

    public UpdataService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound; returning null refuses binding.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initAPKDir();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only the extras are read; without them (or without an intent, as when the system
        // restarts the service) nothing is downloaded.
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null) {
            return super.onStartCommand(intent, flags, startId);
        } else {
            filesize = extras.getInt("filesize", 1);
            String apk_url = extras.getString("apk_url", "/");
            int slashIndex = apk_url.lastIndexOf("/");
            DownFile(apk_url, APK_dir + File.separator + System.currentTimeMillis() + "-" + apk_url.substring(slashIndex, apk_url.length()));
            return super.onStartCommand(intent, flags, startId);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopSelf();
    }

    /**
     * 初始化apk文件存放目录
     */
    private void initAPKDir() {
        if (!isHasSdcard()) {
            // Without mounted external storage, the app's private files directory is used instead.
            APK_dir = getApplicationContext().getFilesDir().getAbsolutePath() + "/hlstreet/download/";
        } else {
            APK_dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/hlstreet/download/";
        }
        File file = new File(APK_dir);
        if (!file.exists()) {
            // mkdirs also creates missing parent folders; its result is not checked.
            file.mkdirs();
        }
    }

    /**
     * 判断是否有外部存储设备sdcard
     *
     * @return true | false
     */
    private boolean isHasSdcard() {
        String status = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts, so read-only or removed storage falls back to internal
        // storage.
        return status.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 开始做下载
     */
    private void DownFile(String file_url, String target_name) {
        mDownLoadHelper = new HttpUtils().download(file_url, target_name, true, true, new RequestCallBack<File>() {
            @Override
            public void onStart() {
                super.onStart();
                // Manager and builder are first created here, in the first callback of the
                // download.
                mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                builder = new NotificationCompat.Builder(getApplicationContext());

                builder.setSmallIcon(R.mipmap.icon);
                builder.setTicker("正在下载新版本");
                builder.setContentTitle(getApplicationName());
                builder.setContentText("正在下载,请稍后...");
                builder.setNumber(0);
                builder.setAutoCancel(true);
                mNotificationManager.notify(NotificationID, builder.build());
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
                // Bytes received so far, narrowed to int for setProgress.
                int progress = Long.valueOf(current).intValue();
                Log.i("onLoading", current + "");
                int total_progress;
                // With an unknown size the maximum is kept 200 above the current count, so the bar
                // never fills: at 1000 bytes the maximum is 1200 and the text reads about 83%.
                if (filesize == 1) {
                    total_progress = progress + 200;
                } else {
                    total_progress = filesize;
                }
                builder.setProgress(total_progress, progress, false);
                builder.setContentInfo(getPercent(current, total_progress));
                mNotificationManager.notify(NotificationID, builder.build());
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                File apkFile = new File(responseInfo.result.getPath());
                // A file whose signatures differ from the installed app's is deleted, its
                // notification cleared, and the service stopped without offering installation.
                if (!isSignedBySameCertificate(apkFile)) {
                    apkFile.delete();
                    mNotificationManager.cancel(NotificationID);
                    Toast.makeText(getApplicationContext(), "下载失败，安装包无效！", Toast.LENGTH_SHORT).show();
                    stopSelf();
                    return;
                }
                // 安装apk
                Intent intent = new Intent(Intent.ACTION_VIEW);

                Uri data = Uri.fromFile(apkFile);
                intent.setDataAndType(data,"application/vnd.android.package-archive");
                // Needed because the activity is started from a service, which has no activity
                // task of its own.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // Tapping the notification opens the same installer intent.
                PendingIntent pendingIntent = PendingIntent.getActivity(UpdataService.this, 0, intent, 0);
                builder.setContentText("下载完成,请点击安装");
                builder.setContentIntent(pendingIntent);
                mNotificationManager.notify(NotificationID, builder.build());
                Vibrator vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                vib.vibrate(1000);

                // The installer is also launched directly, and the notification is cancelled right
                // after.
                stopSelf();
                startActivity(intent);
                mNotificationManager.cancel(NotificationID);
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                // A failed download only clears the notification and shows a message; the service
                // is not stopped here.
                mNotificationManager.cancel(NotificationID);
                Toast.makeText(getApplicationContext(), "下载失败，请检查网络！", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onCancelled() {
                super.onCancelled();
                mDownLoadHelper.cancel();
            }
        });
    }

    /**
     * 判断下载的apk是否与当前应用使用相同的证书签名
     */
    private boolean isSignedBySameCertificate(File apkFile) {
        PackageManager pm = getPackageManager();
        // Reads the archive without installing it; a null result or missing signatures count as a
        // mismatch.
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo installedInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals needs the same number of signatures in the same order, each equal to
            // its counterpart.
            return Arrays.equals(installedInfo.signatures, archiveInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 获取下载的百分比
     */
    private String getPercent(long fileProgress, long filesize) {
        // Ratio of received bytes to the maximum, formatted as a percent in the default locale,
        // e.g. 500 of 2000 gives 25%.
        double doubleSize = 1.0 * fileProgress;
        double perc = doubleSize / filesize;
        NumberFormat nf = NumberFormat.getPercentInstance();
        nf.setMinimumFractionDigits(0);
        return nf.format(perc);
    }

    /**
     * 获取应用程序名称
     */
    private String getApplicationName() {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = getApplicationContext().getPackageManager();
            // The label found here becomes the notification title.
            applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return packageManager.getApplicationLabel(applicationInfo).toString();
    }
}
