/*
 * postDelayed stores the Runnable in a set to keep a strong reference and queues a WeakRunnable
 * wrapper. When the wrapper fires, it removes that entry and runs the delegate.
 */
package com.syrimex.hlstreet_library.util;

import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

/**
 * 不泄漏的 Handler：消息队列里只放 Runnable 的弱引用，强引用由本对象持有，
 * 所以 Runnable(和它引用的外部对象)活得不会比 WeakHandler 更久。
 */
public class WeakHandler {

    /**
     * The no-argument constructor binds to the Looper of the creating thread, which must have one.
     */
    private final Handler mHandler = new Handler();
    private final Set<Runnable> mRunnables = new HashSet<>();

    public boolean postDelayed(Runnable r, long delayMillis) {
        mRunnables.add(r);
        return mHandler.postDelayed(new WeakRunnable(this, r), delayMillis);
    }

    private static class WeakRunnable implements Runnable {
        private final WeakReference<WeakHandler> mHandler;
        private final WeakReference<Runnable> mDelegate;

        WeakRunnable(WeakHandler handler, Runnable delegate) {
            mHandler = new WeakReference<>(handler);
            mDelegate = new WeakReference<>(delegate);
        }

        @Override
        public void run() {
            WeakHandler handler = mHandler.get();
            Runnable delegate = mDelegate.get();
            // If either this WeakHandler or the delegate has been collected, the message does
            // nothing.
            if (handler != null && delegate != null) {
                handler.mRunnables.remove(delegate);
                delegate.run();
            }
        }
    }
}
