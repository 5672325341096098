// Replacement (working) for the chat SDK's io.rong.imlib.model.UserInfo: a chat user's name and
// portrait, as the app's UserInfoProvider answers them.
package io.rong.imlib.model;

import android.net.Uri;

/**
 * 用户信息：id、昵称、头像
 */
public class UserInfo {
    private final String userId;
    private final String name;
    private final Uri portraitUri;

    public UserInfo(String userId, String name, Uri portraitUri) {
        this.userId = userId;
        this.name = name;
        this.portraitUri = portraitUri;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public Uri getPortraitUri() {
        return portraitUri;
    }
}
