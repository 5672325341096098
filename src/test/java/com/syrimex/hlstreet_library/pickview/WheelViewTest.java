/*
 * Lays out a four-item WheelView with an unlimited height and feeds onTouchEvent a press followed
 * by twenty small upward moves that add up to just over two rows. The listener records each
 * old-to-new change, so the test sees both the final index and that the wheel stepped one item at
 * a time.
 */
package com.syrimex.hlstreet_library.pickview;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * 拖动滚轮：每向上拖过一行选中下一项，并通知变化。
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WheelViewTest {

    @Test
    public void draggingUpTwoRowsSelectsTheThirdItem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WheelView wheel = new WheelView(activity);
        wheel.setAdapter(new ArrayWheelAdapter(Arrays.asList("一成新", "二成新", "三成新", "四成新")));
        final List<String> changes = new ArrayList<>();
        wheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView w, int oldValue, int newValue) {
                changes.add(oldValue + ">" + newValue);
            }
        });
        // An UNSPECIFIED height lets the wheel choose its own height, and the row size is derived
        // from that height below.
        wheel.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        wheel.layout(0, 0, 300, wheel.getMeasuredHeight());
        // The row height is taken as a fifth of the measured height. For a 250 px wheel, for
        // example, that is 50 px.
        int row = wheel.getMeasuredHeight() / 5;

        long down = SystemClock.uptimeMillis();
        // The press starts four rows down, near the bottom, leaving room to drag upward.
        float y = 4 * row;
        wheel.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 150, y, 0));
        for (int i = 1; i <= 20; i++) {
            // Each of the 20 moves, 50 ms apart, raises y by (2 × row + 1) / 20. The finger
            // therefore ends 2 × row + 1 above the start; with row 50 that is 101 px, one pixel
            // past two rows.
            wheel.onTouchEvent(MotionEvent.obtain(down, down + i * 50, MotionEvent.ACTION_MOVE, 150, y - i * (2 * row + 1) / 20f, 0));
        }

        assertEquals(2, wheel.getCurrentItem());
        assertEquals("[0>1, 1>2]", changes.toString());
    }
}
