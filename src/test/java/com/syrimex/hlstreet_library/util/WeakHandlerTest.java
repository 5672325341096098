/*
 * Posts a runnable with a 5000 ms delay on a WeakHandler and advances the Robolectric main looper
 * in two steps. The checks show the runnable does not run before its delay and runs exactly once
 * after it.
 */
package com.syrimex.hlstreet_library.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;

/**
 * 推送点击后延时打开页面的用法：到时间才运行，只运行一次。
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WeakHandlerTest {

    @Test
    public void postedRunnableRunsOnceAfterItsDelay() {
        WeakHandler handler = new WeakHandler();
        final AtomicInteger runs = new AtomicInteger();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runs.incrementAndGet();
            }
        }, 5000L);

        // The first idle stops one millisecond short of the delay. The second idle goes well past
        // it without a second run, so the counter moving only from 0 to 1 ties the run to the
        // deadline.
        ShadowLooper.idleMainLooper(4999, TimeUnit.MILLISECONDS);
        assertEquals(0, runs.get());
        ShadowLooper.idleMainLooper(5000, TimeUnit.MILLISECONDS);
        assertEquals(1, runs.get());
    }
}
