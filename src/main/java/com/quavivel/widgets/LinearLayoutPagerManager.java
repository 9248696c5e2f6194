package com.quavivel.widgets;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A LinearLayoutManager whose items are pages: each child, margins included, takes the list's
 * width (its height in a vertical list) divided by {@code ratio}. With 1.0 one item fills the
 * list; with 1.05 a sliver of the next item shows at the edge.
 */
public class LinearLayoutPagerManager extends LinearLayoutManager {

    private final float mRatio;

    public LinearLayoutPagerManager(Context context, int orientation, boolean reverseLayout, float ratio) {
        super(context, orientation, reverseLayout);
        mRatio = ratio;
    }

    @Override
    public void measureChildWithMargins(@NonNull View child, int widthUsed, int heightUsed) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
        if (getOrientation() == HORIZONTAL) {
            int space = getWidth() - getPaddingLeft() - getPaddingRight();
            lp.width = Math.round(space / mRatio) - lp.leftMargin - lp.rightMargin;
        } else {
            int space = getHeight() - getPaddingTop() - getPaddingBottom();
            lp.height = Math.round(space / mRatio) - lp.topMargin - lp.bottomMargin;
        }
        super.measureChildWithMargins(child, widthUsed, heightUsed);
    }
}
