// Stand-in for Umeng push's IUmengRegisterCallback (the Umeng SDK is not served by any registry
// and its service is not rebuilt): told the device token once PushAgent has registered.
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onRegistered(String registrationId);
}
