// Replacement (working) for the chat SDK's io.rong.message.ImageMessage: a picture message
// (object name RC:ImgMsg). The picture is put on the replacement server's object store before
// sending; the remote Uri is its URL there.
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.model.MessageContent;

/**
 * 图片消息。localUri：本机上选的图片；remoteUri：上传后的地址
 */
public class ImageMessage extends MessageContent {
    private final Uri localUri;
    private Uri remoteUri;

    private ImageMessage(Uri localUri, Uri remoteUri) {
        this.localUri = localUri;
        this.remoteUri = remoteUri;
    }

    /**
     * 本机图片，发送时上传
     */
    public static ImageMessage obtain(Uri localUri) {
        return new ImageMessage(localUri, null);
    }

    /**
     * 已在服务器上的图片（收到的消息）
     */
    public static ImageMessage obtainRemote(Uri remoteUri) {
        return new ImageMessage(null, remoteUri);
    }

    public Uri getLocalUri() {
        return localUri;
    }

    public Uri getRemoteUri() {
        return remoteUri;
    }

    public void setRemoteUri(Uri remoteUri) {
        this.remoteUri = remoteUri;
    }
}
