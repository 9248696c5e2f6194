/*
 * Turns an icon resource and a count into a new drawable with the count painted over it. Builder
 * only collects resource ids and options. The constructor resolves the colours and the size from
 * the Context once. Each get call then loads the icon, draws it into a bitmap of the icon's
 * intrinsic size, and paints the circle, an optional ring and the text over it.
 */
package com.quavivel.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

/**
 * Draws a count badge on an icon: the number in a filled circle at one corner of the icon.
 * Counts above the maximum show as the maximum followed by "+", e.g. "99+". Built with
 * {@link Builder}; {@link #get(int)} makes the drawable for a count.
 */
public class DrawableBadge {

    private final Context mContext;
    private final int mDrawableResId;
    private final int mBadgeColor;
    private final int mTextColor;
    private final int mBadgeSize;
    private final BadgePosition mBadgePosition;
    private final boolean mShowBorder;
    private final int mMaximumCounter;

    private DrawableBadge(Builder builder) {
        mContext = builder.mContext;
        mDrawableResId = builder.mDrawableResId;
        // Ids are resolved here, so badgeColor, textColor and badgeSize must be set before
        // build(). An id left at 0 makes these lookups throw.
        mBadgeColor = ContextCompat.getColor(mContext, builder.mBadgeColorRes);
        mTextColor = ContextCompat.getColor(mContext, builder.mTextColorRes);
        mBadgeSize = mContext.getResources().getDimensionPixelSize(builder.mBadgeSizeRes);
        mBadgePosition = builder.mBadgePosition;
        mShowBorder = builder.mShowBorder;
        mMaximumCounter = builder.mMaximumCounter;
    }

    /**
     * The icon with {@code counter} drawn on it, or the plain icon when the count is not positive.
     */
    public Drawable get(int counter) {
        // The icon is loaded anew and drawn into a new bitmap on each call, so each call returns a
        // drawable of its own.
        Drawable icon = ContextCompat.getDrawable(mContext, mDrawableResId);
        // A count of zero or below, or an id that gives no drawable, returns the icon as loaded,
        // which may be null.
        if (icon == null || counter <= 0) {
            return icon;
        }
        int width = icon.getIntrinsicWidth();
        int height = icon.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        icon.setBounds(0, 0, width, height);
        icon.draw(canvas);

        float radius = mBadgeSize / 2f;
        boolean left = mBadgePosition == BadgePosition.TOP_LEFT || mBadgePosition == BadgePosition.BOTTOM_LEFT;
        boolean top = mBadgePosition == BadgePosition.TOP_LEFT || mBadgePosition == BadgePosition.TOP_RIGHT;
        // The circle touches both edges of its corner. For example, a 24 px badge at TOP_RIGHT on
        // a 96 px icon has centerX 96 - 12 = 84 and centerY 12.
        float centerX = left ? radius : width - radius;
        float centerY = top ? radius : height - radius;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(mBadgeColor);
        canvas.drawCircle(centerX, centerY, radius, paint);
        if (mShowBorder) {
            // A ring in the text colour, inside the circle's edge.
            float borderWidth = mBadgeSize / 12f;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(borderWidth);
            paint.setColor(mTextColor);
            // A stroke straddles its path, so the ring's radius is made half a stroke smaller to
            // keep it inside the circle. For a 24 px badge the stroke is 2 and the ring radius 11.
            canvas.drawCircle(centerX, centerY, radius - borderWidth / 2, paint);
            // Fill is restored because the text is drawn with the same Paint.
            paint.setStyle(Paint.Style.FILL);
        }

        // With the default maximum of 99, a count of 150 reads "99+" and a count of 99 reads "99".
        String text = counter > mMaximumCounter ? mMaximumCounter + "+" : String.valueOf(counter);
        paint.setColor(mTextColor);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(mBadgeSize * 0.6f);
        // Longer counts are shrunk to fit across the circle.
        float maxTextWidth = mBadgeSize * 0.75f;
        float textWidth = paint.measureText(text);
        if (textWidth > maxTextWidth) {
            // Scaling by the allowed width over the measured width makes the text fit exactly. For
            // a 24 px badge the size is 14.4 and the allowed width 18, so text measuring 24 drops
            // to 14.4 * 18 / 24 = 10.8.
            paint.setTextSize(paint.getTextSize() * maxTextWidth / textWidth);
        }
        // The ascent is negative, so subtracting half of descent plus ascent puts the middle of
        // the glyphs, not the baseline, on centerY.
        float baseline = centerY - (paint.descent() + paint.ascent()) / 2;
        canvas.drawText(text, centerX, baseline, paint);

        return new BitmapDrawable(mContext.getResources(), bitmap);
    }

    public static class Builder {

        private final Context mContext;
        private int mDrawableResId;
        private int mBadgeColorRes;
        private int mTextColorRes;
        private int mBadgeSizeRes;
        /**
         * Defaults are TOP_RIGHT, no border and a cap of 99. The resource ids start at 0 and have
         * to be set.
         */
        private BadgePosition mBadgePosition = BadgePosition.TOP_RIGHT;
        private boolean mShowBorder;
        private int mMaximumCounter = 99;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder drawableResId(@DrawableRes int drawableResId) {
            mDrawableResId = drawableResId;
            return this;
        }

        public Builder badgeColor(@ColorRes int badgeColor) {
            mBadgeColorRes = badgeColor;
            return this;
        }

        public Builder badgePosition(BadgePosition badgePosition) {
            mBadgePosition = badgePosition;
            return this;
        }

        public Builder badgeSize(@DimenRes int badgeSize) {
            mBadgeSizeRes = badgeSize;
            return this;
        }

        public Builder textColor(@ColorRes int textColor) {
            mTextColorRes = textColor;
            return this;
        }

        public Builder showBorder(boolean showBorder) {
            mShowBorder = showBorder;
            return this;
        }

        public Builder maximumCounter(int maximumCounter) {
            mMaximumCounter = maximumCounter;
            return this;
        }

        public DrawableBadge build() {
            return new DrawableBadge(this);
        }
    }
}
