/*
 * Custom-drawn vertical picker. Drags call doScroll directly, while flings run a Scroller that
 * computeScroll replays as doScroll deltas. doScroll adds to a pixel offset and moves currentItem
 * each time a whole row is passed. When the finger is up and the scroller is idle, justify starts
 * a short scroll to the nearest row and ends scrolling once the offset is under one pixel.
 */
package com.syrimex.hlstreet_library.pickview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮：上下拖动或快速滑动选择一项，停下时对齐到最近的一项。
 * 当前项改变时通知 OnWheelChangedListener，开始/停止滚动时通知 OnWheelScrollListener。
 */
public class WheelView extends View {

    /**
     * 可见的行数(奇数，中间一行为选中项)
     */
    private static final int VISIBLE_ITEMS = 5;
    private static final int JUSTIFY_DURATION = 300;

    private WheelAdapter adapter;
    private int currentItem;
    /**
     * 当前项相对中间位置的偏移(像素)，向下为正
     */
    private float scrollingOffset;
    /**
     * Row height in pixels, 2.4 times the text size, used for measuring, drawing and scrolling.
     */
    private int itemHeight;
    /**
     * True from the first drag or fling until justify finds the wheel aligned; it brackets the
     * started and finished callbacks.
     */
    private boolean isScrolling;
    private boolean isTouching;
    /**
     * The last Scroller position already applied; it is reset to 0 before each fling or snap
     * because both start at 0.
     */
    private int lastScrollY;

    private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final Scroller scroller;
    private final GestureDetector gestureDetector;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        itemPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
        itemPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.parseColor("#d9d9d9"));
        itemHeight = (int) (itemPaint.getTextSize() * 2.4f);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Stops a running fling so that a touch catches the wheel.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                startScrolling();
                // distanceY is the previous position minus the current one, so negating it makes a
                // downward drag positive, which moves toward earlier items.
                doScroll(-distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                startScrolling();
                lastScrollY = 0;
                // Bounds of half of Integer.MAX_VALUE leave the fling unlimited in practice;
                // doScroll stops it at either end.
                scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                invalidate();
                return true;
            }
        });
    }

    /**
     * 换数据时回到第一项(不通知监听器)
     */
    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        currentItem = 0;
        scrollingOffset = 0;
        scroller.forceFinished(true);
        invalidate();
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * 超出范围时取最近的一项
     */
    public void setCurrentItem(int index) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        // Example with 5 items: 9 becomes 4 and -2 becomes 0. scrollingOffset is left as it is,
        // and doScroll adjusts it itself.
        index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
            invalidate();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
        if (adapter == null) {
            return;
        }
        float baseline = -(itemPaint.ascent() + itemPaint.descent()) / 2;
        // Draws one extra row above and below the visible five, i from -3 to 3, so rows sliding in
        // during a scroll are already painted.
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            String text = adapter.getItem(currentItem + i);
            if (text == null) continue;
            float y = centerY + i * itemHeight + scrollingOffset;
            itemPaint.setColor(Math.abs(y - centerY) < itemHeight / 2f ? Color.BLACK : Color.GRAY);
            canvas.drawText(text, getWidth() / 2f, y + baseline, itemPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null) {
            return true;
        }
        gestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isTouching = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 松手后没有惯性滑动时，computeScroll 负责对齐
                isTouching = false;
                // When no fling has started, this redraw leads to computeScroll, which finds the
                // scroller idle and calls justify.
                invalidate();
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            int delta = y - lastScrollY;
            lastScrollY = y;
            if (delta != 0) {
                doScroll(delta);
            }
            invalidate();
        } else if (isScrolling && !isTouching) {
            justify();
        }
    }

    private void startScrolling() {
        if (!isScrolling) {
            isScrolling = true;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingStarted(this);
            }
        }
    }

    /**
     * 移动 delta 像素；每移过一行当前项变化一次，到两端停住
     */
    private void doScroll(float delta) {
        int itemsCount = adapter.getItemsCount();
        if (itemsCount == 0) return;
        scrollingOffset += delta;
        // Counts whole rows crossed, truncated toward zero. With itemHeight 100 and currentItem 3,
        // an offset of 170 gives count 1, item 2 and a remaining offset of 70.
        int count = (int) (scrollingOffset / itemHeight);
        int pos = currentItem - count;
        if (pos < 0) {
            // At the ends, count becomes the rows actually moved: at item 1 with offset 250, count
            // 2 would reach -1, so count is 1, the item is 0, and the leftover 150 is zeroed
            // below.
            count = currentItem;
            pos = 0;
        } else if (pos >= itemsCount) {
            count = currentItem - itemsCount + 1;
            pos = itemsCount - 1;
        }
        float offset = scrollingOffset;
        setCurrentItem(pos);
        scrollingOffset = offset - count * itemHeight;
        // Any offset pushing past the first or last item is dropped and the fling is stopped, so
        // the ends act as hard stops.
        if ((currentItem == 0 && scrollingOffset > 0) || (currentItem == itemsCount - 1 && scrollingOffset < 0)) {
            scrollingOffset = 0;
            scroller.forceFinished(true);
        }
        invalidate();
    }

    /**
     * 对齐到最近的一项，已对齐则结束滚动
     */
    private void justify() {
        if (Math.abs(scrollingOffset) < 1) {
            scrollingOffset = 0;
            if (isScrolling) {
                isScrolling = false;
                for (OnWheelScrollListener listener : scrollingListeners) {
                    listener.onScrollingFinished(this);
                }
            }
            return;
        }
        int target = 0;
        // Past half a row the wheel snaps on to the neighbor, unless it is at an end; otherwise it
        // snaps back to 0. With itemHeight 100, an offset of 60 at item 2 scrolls +40 and doScroll
        // lands on item 1 at offset 0; an offset of 30 scrolls -30.
        if (scrollingOffset > itemHeight / 2 && currentItem > 0) {
            target = itemHeight;
        } else if (scrollingOffset < -itemHeight / 2 && currentItem < adapter.getItemsCount() - 1) {
            target = -itemHeight;
        }
        lastScrollY = 0;
        scroller.startScroll(0, 0, 0, Math.round(target - scrollingOffset), JUSTIFY_DURATION);
        // Keeps computeScroll calling justify after this scroll ends, until the offset is aligned.
        isScrolling = true;
        invalidate();
    }
}
