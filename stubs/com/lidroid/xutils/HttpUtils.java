// Replacement for xUtils' HttpUtils (that library is not served by any registry): downloads a URL
// to a file over HTTP, with the callbacks on the main thread.
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

public class HttpUtils {

    public HttpUtils() {
    }

    /**
     * @param autoResume 目标文件已有部分内容时续传
     * @param autoRename 下载完成后按服务器给的文件名（Content-Disposition）改名
     */
    public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
                                      RequestCallBack<File> callback) {
        HttpHandler<File> handler = new HttpHandler<>(url, target, autoResume, autoRename, callback);
        handler.start();
        return handler;
    }
}
