package com.syrimex.hlstreet;

import greendao.UserDaoHelper;

/**
 * The app under Robolectric: every test is a new process, so the statics that a process would
 * start empty are emptied before BaseApplication starts. The replacement server is up before the
 * app starts, as the backend is before a device runs the app.
 */
public class TestBaseApplication extends BaseApplication {

    @Override
    public void onCreate() {
        UserDaoHelper.helper = null;
        classList.clear();
        privanceList.clear();
        likeMap.clear();
        locationCallback = null;
        server.Main.start(AppHost.PORT);
        super.onCreate();
        JvmFresco.initialize(this);
    }
}
