package com.syrimex.hlstreet_library.divider;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 纯色分割线：每一项之后留出 size 像素并画上颜色，最后一项之后不画。
 */
abstract class FlexibleDividerDecoration extends RecyclerView.ItemDecoration {

    protected final int mSize;
    private final Paint mPaint = new Paint();
    private final Rect mBounds = new Rect();

    FlexibleDividerDecoration(int color, int size) {
        mPaint.setColor(color);
        mSize = size;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (!isLast(view, parent)) {
            setItemOffsets(outRect);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isLast(child, parent)) continue;
            getDividerBounds(child, mBounds);
            c.drawRect(mBounds, mPaint);
        }
    }

    private boolean isLast(View view, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(view);
        return position == RecyclerView.NO_POSITION || position == parent.getAdapter().getItemCount() - 1;
    }

    protected abstract void setItemOffsets(Rect outRect);

    protected abstract void getDividerBounds(View child, Rect bounds);
}
