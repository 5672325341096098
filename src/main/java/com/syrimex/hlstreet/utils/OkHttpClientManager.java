/*
 * Wraps one lazily created OkHttpClient behind static helpers. Each helper builds a GET or form
 * POST request for a path, and deliverResult enqueues it and routes the outcome through a
 * ResultCallback. DownloadDelegate uses the same client and callback helpers but writes the
 * response body to a file. postAsString is the one blocking call: it throws instead of calling
 * back.
 */
package com.syrimex.hlstreet.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * 网络请求（OkHttp）
 * 路径相对于服务器地址 http://127.0.0.1:<server.port>/；token 在 GET 中作为查询参数、在 POST 中作为第一个表单字段发送。
 * 回调（含 onBefore/onAfter）都在主线程执行，出错后也会调用 onAfter；可以在子线程调用。
 */
public class OkHttpClientManager {

    /**
     * Created on the first getInstance call; the null check is repeated inside the class lock so
     * concurrent first calls build only one instance.
     */
    private static OkHttpClientManager mInstance;
    private OkHttpClient mOkHttpClient;
    /**
     * An inner class, so its downloads use this manager's mOkHttpClient.
     */
    private DownloadDelegate mDownloadDelegate = new DownloadDelegate();

    private OkHttpClientManager() {
        mOkHttpClient = new OkHttpClient();
    }

    private static OkHttpClientManager getInstance() {
        if (mInstance == null) {
            synchronized (OkHttpClientManager.class) {
                if (mInstance == null) {
                    mInstance = new OkHttpClientManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * 服务器地址，端口取系统属性 server.port
     */
    private static String getUrl(String path) {
        return "http://127.0.0.1:" + System.getProperty("server.port", "18080") + "/" + path;
    }

    //GET，无 token
    public static void getAsyn(String path, ResultCallback<String> callback) {
        Request request = new Request.Builder().url(getUrl(path)).build();
        getInstance().deliverResult(callback, request);
    }

    //GET，token 作为查询参数
    public static void getAsyn(String token, String path, ResultCallback<String> callback) {
        HttpUrl url = HttpUrl.parse(getUrl(path)).newBuilder().addQueryParameter("token", token).build();
        Request request = new Request.Builder().url(url).build();
        getInstance().deliverResult(callback, request);
    }

    //POST 表单，无 token
    public static void postAsyn(String path, Map<String, String> params, ResultCallback<String> callback) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        // Fields are added in the map's iteration order.
        addParams(builder, params);
        getInstance().deliverResult(callback, buildPostRequest(path, builder));
    }

    //POST 表单，token 在最前
    public static void postAsyn(String token, String path, Map<String, String> params, ResultCallback<String> callback) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        builder.add("token", token);
        addParams(builder, params);
        getInstance().deliverResult(callback, buildPostRequest(path, builder));
    }

    //POST 表单，token 在最前，其后按 SparseArray 的键序发送（可重名，如 images[]）
    public static void postAsyn(String token, SparseArray<Param> params, String path, ResultCallback<String> callback) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        builder.add("token", token);
        // SparseArray iterates in ascending key order, and FormEncodingBuilder appends rather than
        // replaces, so repeated names are all sent.
        for (int i = 0; i < params.size(); i++) {
            Param param = params.valueAt(i);
            builder.add(param.key, param.value);
        }
        getInstance().deliverResult(callback, buildPostRequest(path, builder));
    }

    //同步 POST，返回响应内容
    public static String postAsString(String path, Param... params) throws IOException {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        for (Param param : params) {
            builder.add(param.key, param.value);
        }
        Response response = getInstance().mOkHttpClient.newCall(buildPostRequest(path, builder)).execute();
        // A non-2xx status closes the body and throws; on success string() reads and closes the
        // body.
        if (!response.isSuccessful()) {
            response.body().close();
            throw new IOException("Unexpected code " + response);
        }
        return response.body().string();
    }

    public static DownloadDelegate getDownloadDelegate() {
        return getInstance().mDownloadDelegate;
    }

    private static void addParams(FormEncodingBuilder builder, Map<String, String> params) {
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }
    }

    private static Request buildPostRequest(String path, FormEncodingBuilder builder) {
        return new Request.Builder().url(getUrl(path)).post(builder.build()).build();
    }

    /**
     * 发出请求：onBefore，然后 onResponse 或 onError，最后 onAfter，都在主线程
     */
    private void deliverResult(final ResultCallback<String> callback, final Request request) {
        // Runs or posts onBefore before the call is enqueued, so on the main looper it comes ahead
        // of any result runnable posted later.
        sendBefore(callback);
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                sendFailedCallback(request, e, callback);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // A non-2xx status is turned into an IOException so it takes the same error
                    // path as a failed body read.
                    if (!response.isSuccessful()) {
                        response.body().close();
                        throw new IOException("Unexpected code " + response);
                    }
                    sendSuccessCallback(response.body().string(), callback);
                } catch (IOException e) {
                    sendFailedCallback(response.request(), e, callback);
                }
            }
        });
    }

    private static void runOnMain(Runnable runnable) {
        // Posts to the main looper; callbacks run in posting order.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static void sendBefore(final ResultCallback<?> callback) {
        // On the main thread onBefore runs at once, before the request is even enqueued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback.onBefore();
        } else {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    callback.onBefore();
                }
            });
        }
    }

    private static void sendFailedCallback(final Request request, final Exception e, final ResultCallback<?> callback) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // onError and onAfter run in one runnable, so onAfter always follows the error on
                // the main thread.
                callback.onError(request, e);
                callback.onAfter();
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> void sendSuccessCallback(final String result, final ResultCallback<T> callback) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                callback.onResponse((T) result);
                callback.onAfter();
            }
        });
    }

    /**
     * 下载
     */
    public class DownloadDelegate {

        /**
         * 下载 url 到 destFileDir 目录，文件名取 url 的最后一段；onResponse 得到保存的文件路径
         */
        public void downloadAsyn(final String url, final String destFileDir, final ResultCallback<String> callback) {
            final Request request = new Request.Builder().url(url).build();
            sendBefore(callback);
            mOkHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    sendFailedCallback(request, e, callback);
                }

                @Override
                public void onResponse(Response response) {
                    InputStream is = null;
                    FileOutputStream fos = null;
                    try {
                        if (!response.isSuccessful()) {
                            response.body().close();
                            throw new IOException("Unexpected code " + response);
                        }
                        File dir = new File(destFileDir);
                        // The mkdirs result is not checked; if the directory is missing, the
                        // FileOutputStream constructor throws and the error callback runs.
                        dir.mkdirs();
                        // The saved name is the URL's last path segment, e.g. ".../img/a.jpg" is
                        // saved as "a.jpg", replacing any file of that name.
                        List<String> segments = request.httpUrl().pathSegments();
                        File file = new File(dir, segments.get(segments.size() - 1));
                        is = response.body().byteStream();
                        fos = new FileOutputStream(file);
                        byte[] buf = new byte[2048];
                        int len;
                        // Copies the body in 2048-byte chunks until read returns -1.
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                        }
                        fos.flush();
                        sendSuccessCallback(file.getAbsolutePath(), callback);
                    } catch (IOException e) {
                        // The finally block closes both streams on success and on error, ignoring
                        // close failures.
                        sendFailedCallback(response.request(), e, callback);
                    } finally {
                        try {
                            if (is != null) is.close();
                            if (fos != null) fos.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            });
        }
    }

    /**
     * 请求回调；onBefore / onAfter 可覆盖（覆盖时调用 super）
     */
    public static abstract class ResultCallback<T> {

        /**
         * Default no-ops, called on the main thread before the request and after either result.
         */
        public void onBefore() {
        }

        public void onAfter() {
        }

        public abstract void onError(Request request, Exception e);

        public abstract void onResponse(T response);
    }
}
