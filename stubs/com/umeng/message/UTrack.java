// Stand-in for Umeng push's UTrack (the Umeng SDK is not served by any registry and its service is
// not rebuilt): click tracking is accepted and does nothing.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UTrack {
    private static UTrack instance;

    public static synchronized UTrack getInstance(Context context) {
        if (instance == null)
            instance = new UTrack();
        return instance;
    }

    public void trackMsgClick(UMessage msg) {
    }
}
