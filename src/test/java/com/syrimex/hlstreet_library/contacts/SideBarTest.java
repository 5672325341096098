/*
 * Drives a SideBar with synthetic touch events. A press near the top and a drag to the bottom must
 * report two letters to the listener, and the attached TextView must show the current letter while
 * the finger is down. That TextView must be hidden once the finger lifts.
 */
package com.syrimex.hlstreet_library.contacts;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * 好友列表的字母条：从 A 滑到底部的 #，松手后提示框隐藏。
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SideBarTest {

    @Test
    public void slidingFromTopToBottomReportsAThenHash() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SideBar sideBar = new SideBar(activity);
        // A fixed 40 by 270 px layout gives the touch y values a stable meaning: y 5 falls on the
        // first letter and y 265 on the last.
        sideBar.layout(0, 0, 40, 270);
        TextView dialog = new TextView(activity);
        sideBar.setTextView(dialog);
        final List<String> letters = new ArrayList<>();
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                letters.add(s);
            }
        });

        // The move jumps straight from the first slot to the last, so only "A" and "#" are
        // expected, not every letter in between.
        touch(sideBar, MotionEvent.ACTION_DOWN, 5);
        touch(sideBar, MotionEvent.ACTION_MOVE, 265);
        assertEquals("#", dialog.getText().toString());
        assertEquals(View.VISIBLE, dialog.getVisibility());
        touch(sideBar, MotionEvent.ACTION_UP, 265);

        assertEquals("[A, #]", letters.toString());
        assertEquals(View.INVISIBLE, dialog.getVisibility());
    }

    /**
     * Sends one event through dispatchTouchEvent at x 10, which is inside the 40 px width. Both
     * the down time and the event time are set to now.
     */
    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, y, 0));
    }
}
