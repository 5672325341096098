// Replacement for the Aliyun OSS Android SDK 1.x OSSData (that SDK is not served by any registry):
// an object held in memory. uploadInBackground PUTs it and getInBackground GETs it over HTTP on
// the replacement server's object store, http://127.0.0.1:<server.port>/oss/<bucket>/<key>
// (server.port: system property, default 18080), signed by the app's TokenGenerator. Each task
// runs on its own thread and calls back there.
package com.alibaba.sdk.android.oss.storage;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.callback.GetBytesCallback;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.AccessControlList;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.model.TokenGenerator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class OSSData {
    private static final int BUFFER_SIZE = 8 * 1024;

    private final OSSService service;
    private final OSSBucket bucket;
    private final String objectKey;
    private byte[] data;
    private String contentType;

    public OSSData(OSSService service, OSSBucket bucket, String objectKey) {
        this.service = service;
        this.bucket = bucket;
        this.objectKey = objectKey;
    }

    public void setData(byte[] data, String contentType) {
        this.data = data;
        this.contentType = contentType;
    }

    /**
     * 后台上传；成功回调 objectKey，失败回调 OSSException，取消后不再回调。
     */
    public TaskHandler uploadInBackground(final SaveCallback callback) {
        final TaskHandler handler = new TaskHandler();
        start(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] body = data == null ? new byte[0] : data;
                    String type = contentType == null ? "application/octet-stream" : contentType;
                    String acl = service.getGlobalDefaultACL() == AccessControlList.PUBLIC_READ ? "public-read" : "private";
                    HttpURLConnection connection = open("PUT", type, "x-oss-object-acl:" + acl + "\n", handler);
                    connection.setRequestProperty("x-oss-object-acl", acl);
                    connection.setDoOutput(true);
                    connection.setFixedLengthStreamingMode(body.length);
                    OutputStream out = connection.getOutputStream();
                    for (int done = 0; done < body.length; ) {
                        int n = Math.min(BUFFER_SIZE, body.length - done);
                        out.write(body, done, n);
                        done += n;
                        if (handler.isCancelled())
                            return;
                        callback.onProgress(objectKey, done, body.length);
                    }
                    out.close();
                    int code = connection.getResponseCode();
                    connection.disconnect();
                    if (handler.isCancelled())
                        return;
                    if (code / 100 == 2)
                        callback.onSuccess(objectKey);
                    else
                        callback.onFailure(objectKey, new OSSException(objectKey, "HTTP " + code, null));
                } catch (IOException e) {
                    if (!handler.isCancelled())
                        callback.onFailure(objectKey, new OSSException(objectKey, e.getMessage(), e));
                }
            }
        });
        return handler;
    }

    /**
     * 后台下载到内存；成功回调对象内容。
     */
    public TaskHandler getInBackground(final GetBytesCallback callback) {
        final TaskHandler handler = new TaskHandler();
        start(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = open("GET", "", "", handler);
                    int code = connection.getResponseCode();
                    if (code / 100 != 2) {
                        connection.disconnect();
                        if (!handler.isCancelled())
                            callback.onFailure(objectKey, new OSSException(objectKey, "HTTP " + code, null));
                        return;
                    }
                    int total = connection.getContentLength();
                    InputStream in = connection.getInputStream();
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[BUFFER_SIZE];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        bytes.write(buffer, 0, n);
                        if (handler.isCancelled())
                            return;
                        callback.onProgress(objectKey, bytes.size(), total);
                    }
                    in.close();
                    connection.disconnect();
                    if (!handler.isCancelled())
                        callback.onSuccess(objectKey, bytes.toByteArray());
                } catch (IOException e) {
                    if (!handler.isCancelled())
                        callback.onFailure(objectKey, new OSSException(objectKey, e.getMessage(), e));
                }
            }
        });
        return handler;
    }

    private static void start(Runnable task) {
        // Each transfer gets a new daemon thread, so ClientConfiguration's maxConnections is never
        // read and any number of transfers can run at once, whereas the SDK caps concurrent
        // requests by that setting.
        Thread thread = new Thread(task, "oss-task");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * 打开到替代服务器对象存储的连接，带 Date 和签名（Authorization）。
     */
    private HttpURLConnection open(String method, String type, String ossHeaders, TaskHandler handler) throws IOException {
        String path = "/oss/" + bucket.getBucketName() + "/" + objectKey;
        URL url;
        try {
            url = new URI("http", null, "127.0.0.1", Integer.parseInt(System.getProperty("server.port", "18080")), path, null, null).toURL();
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        handler.setConnection(connection);
        connection.setRequestMethod(method);
        connection.setConnectTimeout(service.getClientConfiguration().getConnectTimeout());
        connection.setReadTimeout(service.getClientConfiguration().getSocketTimeout());
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        String date = format.format(new Date(service.currentTimeMillis()));
        connection.setRequestProperty("Date", date);
        if (type.length() > 0)
            connection.setRequestProperty("Content-Type", type);
        TokenGenerator generator = service.getGlobalDefaultTokenGenerator();
        if (generator != null) {
            String resource = "/" + bucket.getBucketName() + "/" + objectKey;
            connection.setRequestProperty("Authorization", generator.generateToken(method, "", type, date, ossHeaders, resource));
        }
        return connection;
    }
}
