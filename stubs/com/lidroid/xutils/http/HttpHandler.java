// Replacement for xUtils' HttpHandler (that library is not served by any registry): one running
// download. It GETs the URL into the target file on its own thread and reports onStart,
// onLoading, onSuccess / onFailure on the main thread; cancel() stops it and reports onCancelled
// once.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpHandler<T> {
    /** onLoading 的最短间隔（毫秒） */
    private static final long LOADING_RATE = 500;
    private static final Pattern FILE_NAME = Pattern.compile("filename\\s*=\\s*\"?([^\";]+)\"?");

    private final String url;
    private final String target;
    private final boolean autoResume;
    private final boolean autoRename;
    private final RequestCallBack<T> callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled;
    private volatile boolean finished;
    private volatile HttpURLConnection connection;

    public HttpHandler(String url, String target, boolean autoResume, boolean autoRename, RequestCallBack<T> callback) {
        this.url = url;
        this.target = target;
        this.autoResume = autoResume;
        this.autoRename = autoRename;
        this.callback = callback;
    }

    public void start() {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
            }
        });
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                download();
            }
        }, "xutils-download");
        thread.setDaemon(true);
        thread.start();
    }

    public void cancel() {
        if (cancelled || finished)
            return;
        cancelled = true;
        HttpURLConnection c = connection;
        if (c != null)
            c.disconnect();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onCancelled();
            }
        });
    }

    private void download() {
        File file = new File(target);
        try {
            File dir = file.getParentFile();
            if (dir != null && !dir.exists())
                dir.mkdirs();
            long existing = autoResume && file.exists() ? file.length() : 0;
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            connection = c;
            if (existing > 0)
                c.setRequestProperty("Range", "bytes=" + existing + "-");
            int code = c.getResponseCode();
            if (cancelled)
                return;
            if (code == 416 && existing > 0) {
                // 已经下载完整
                c.disconnect();
                succeed(file, c);
                return;
            }
            if (code / 100 != 2) {
                c.disconnect();
                fail(new HttpException(code, c.getResponseMessage()), c.getResponseMessage());
                return;
            }
            boolean append = code == HttpURLConnection.HTTP_PARTIAL;
            long current = append ? existing : 0;
            final long total = c.getContentLengthLong() < 0 ? -1 : current + c.getContentLengthLong();
            InputStream in = c.getInputStream();
            OutputStream out = new FileOutputStream(file, append);
            byte[] buffer = new byte[8 * 1024];
            long lastLoading = 0;
            int n;
            try {
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    current += n;
                    if (cancelled)
                        return;
                    long now = SystemClock.uptimeMillis();
                    // Progress is reported at most once per fixed LOADING_RATE interval here,
                    // unlike xUtils, where the interval comes from the callback's getRate() and
                    // defaults to 1000 ms; the final call after the loop is made whatever the
                    // interval.
                    if (now - lastLoading >= LOADING_RATE) {
                        lastLoading = now;
                        loading(total, current);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            loading(total, current);
            c.disconnect();
            succeed(file, c);
        } catch (IOException e) {
            if (!cancelled)
                fail(new HttpException(e), e.getMessage());
        }
    }

    private void loading(final long total, final long current) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onLoading(total, current, false);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void succeed(File file, HttpURLConnection c) {
        File result = file;
        if (autoRename) {
            String disposition = c.getHeaderField("Content-Disposition");
            Matcher matcher = disposition == null ? null : FILE_NAME.matcher(disposition);
            if (matcher != null && matcher.find()) {
                File renamed = new File(file.getParentFile(), matcher.group(1).trim());
                if (!renamed.exists() && file.renameTo(renamed))
                    result = renamed;
            }
        }
        final ResponseInfo<T> info = new ResponseInfo<>((T) result);
        finished = true;
        post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(info);
            }
        });
    }

    private void fail(final HttpException error, final String msg) {
        finished = true;
        post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(error, msg);
            }
        });
    }

    /** 在主线程回调；取消之后不再回调 */
    private void post(final Runnable callbackCall) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled)
                    callbackCall.run();
            }
        });
    }
}
