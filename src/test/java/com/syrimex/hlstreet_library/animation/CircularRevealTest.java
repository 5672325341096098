/*
 * Checks under Robolectric that a circular reveal on a view inside a RevealFrameLayout can be
 * started and run to completion on the main looper, then reversed into a second animator.
 * Listeners on both animators must report start and end in that order. One shared list collects
 * named events from a small listener factory, so the whole sequence is compared as a single string
 * at the end.
 */
package com.syrimex.hlstreet_library.animation;

import android.app.Activity;
import android.widget.LinearLayout;

import com.syrimex.hlstreet_library.widget.RevealFrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * 首页搜索框的用法：展开后 reverse() 收起，两次都通知开始和结束。
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CircularRevealTest {

    @Test
    public void revealThenReverseRunAndNotifyEnd() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RevealFrameLayout frame = new RevealFrameLayout(activity);
        LinearLayout search = new LinearLayout(activity);
        frame.addView(search);
        activity.setContentView(frame);
        final List<String> events = new ArrayList<>();

        SupportAnimator animator = ViewAnimationUtils.createCircularReveal(search, 100, 20, 10, 200);
        animator.addListener(listener(events, "open"));
        animator.setDuration(200);
        animator.start();
        assertTrue(animator.isRunning());
        // Idling the main looper 500 ms moves the clock well past the 200 ms duration. The
        // animation therefore has to be finished here, and isRunning going from true to false
        // shows it is driven by the looper rather than ending inside start().
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertFalse(animator.isRunning());

        // reverse() is called only after the first run has ended, and it gives a separate animator
        // that gets its own listener and duration. The expected list has no extra "open" entries,
        // which shows the first listener does not hear the closing run.
        SupportAnimator reverse = animator.reverse();
        reverse.addListener(listener(events, "close"));
        reverse.setDuration(200);
        reverse.start();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);

        // The cancel callback would add a "cancel" entry, so this exact list also shows that
        // neither run was cancelled.
        assertEquals("[open start, open end, close start, close end]", events.toString());
    }

    /**
     * Appends "<name> start", "<name> end" or "<name> cancel" to the shared list and ignores
     * repeats, so only each run's life cycle is recorded.
     */
    private static SupportAnimator.AnimatorListener listener(final List<String> events, final String name) {
        return new SupportAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart() {
                events.add(name + " start");
            }

            @Override
            public void onAnimationEnd() {
                events.add(name + " end");
            }

            @Override
            public void onAnimationCancel() {
                events.add(name + " cancel");
            }

            @Override
            public void onAnimationRepeat() {
            }
        };
    }
}
