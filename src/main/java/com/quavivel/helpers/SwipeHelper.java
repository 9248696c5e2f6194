package com.quavivel.helpers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Swipe-to-reveal buttons for the rows of a list. A row swiped to the left stays open by the
 * width of its buttons, which are drawn in the space it uncovers; a tap on one calls the button's
 * listener with the row's adapter position and closes the row. While a row is open, any other
 * touch on the list only closes it. Subclasses say which buttons a row gets in
 * {@link #instantiateUnderlayButton}.
 * <p>
 * The helper attaches itself to the list it is given, and starts locked: nothing can be swiped
 * until {@link #setLocked(boolean)} unlocks it.
 */
public abstract class SwipeHelper extends ItemTouchHelper.SimpleCallback {

    private static final int BUTTON_WIDTH_DP = 80;

    private final Context mContext;
    private final RecyclerView mRecyclerView;
    private final SwipeListener mSwipeListener;
    private final int mButtonWidth;
    /** The buttons of the rows drawn while swiped, by adapter position. */
    private final Map<Integer, List<UnderlayButton>> mButtons = new HashMap<>();
    private int mSwipedPosition = RecyclerView.NO_POSITION;
    private boolean mLocked = true;
    private UnderlayButton mPressedButton;

    private final RecyclerView.OnItemTouchListener mButtonTouchListener = new RecyclerView.SimpleOnItemTouchListener() {
        @Override
        public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            if (mSwipedPosition == RecyclerView.NO_POSITION || e.getActionMasked() != MotionEvent.ACTION_DOWN) {
                return false;
            }
            mPressedButton = findButton(e.getX(), e.getY());
            if (mPressedButton == null) {
                recoverSwipedItem();
            }
            // The whole gesture is kept from the rows and from the swipe handling.
            return true;
        }

        @Override
        public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            int action = e.getActionMasked();
            if (action == MotionEvent.ACTION_UP) {
                UnderlayButton button = mPressedButton;
                int position = mSwipedPosition;
                mPressedButton = null;
                if (button != null && button == findButton(e.getX(), e.getY())) {
                    recoverSwipedItem();
                    button.onClick(position);
                }
            } else if (action == MotionEvent.ACTION_CANCEL) {
                mPressedButton = null;
            }
        }
    };

    public SwipeHelper(Context context, RecyclerView recyclerView, SwipeListener swipeListener) {
        super(0, ItemTouchHelper.LEFT);
        mContext = context;
        mRecyclerView = recyclerView;
        mSwipeListener = swipeListener;
        mButtonWidth = Math.round(BUTTON_WIDTH_DP * context.getResources().getDisplayMetrics().density);
        // Added before the ItemTouchHelper, so it sees a tap on an open row's buttons first.
        mRecyclerView.addOnItemTouchListener(mButtonTouchListener);
        new ItemTouchHelper(this).attachToRecyclerView(mRecyclerView);
    }

    /**
     * Adds the buttons shown under the row of {@code viewHolder} to {@code underlayButtons}, from
     * left to right.
     */
    public abstract void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons);

    public void setLocked(boolean locked) {
        mLocked = locked;
    }

    /**
     * Closes the open row, if any, and tells the listener.
     */
    public void recoverSwipedItem() {
        if (mSwipedPosition == RecyclerView.NO_POSITION) {
            return;
        }
        int position = mSwipedPosition;
        mSwipedPosition = RecyclerView.NO_POSITION;
        mButtons.clear();
        // Rebinding the row makes ItemTouchHelper drop its swiped state and put the row back.
        RecyclerView.Adapter<?> adapter = mRecyclerView.getAdapter();
        if (adapter != null && position < adapter.getItemCount()) {
            adapter.notifyItemChanged(position);
        }
        mSwipeListener.onSwipedClose();
    }

    @Override
    public int getSwipeDirs(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        return mLocked ? 0 : super.getSwipeDirs(recyclerView, viewHolder);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        return false;
    }

    /**
     * A row counts as swiped once it is dragged past the width of its buttons.
     */
    @Override
    public float getSwipeThreshold(@NonNull RecyclerView.ViewHolder viewHolder) {
        int position = viewHolder.getAdapterPosition();
        int rowWidth = viewHolder.itemView.getWidth();
        if (position == RecyclerView.NO_POSITION || rowWidth == 0) {
            return super.getSwipeThreshold(viewHolder);
        }
        return Math.min(1f, (float) getButtons(viewHolder, position).size() * mButtonWidth / rowWidth);
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        int position = viewHolder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        List<UnderlayButton> buttons = getButtons(viewHolder, position);
        recoverSwipedItem();
        mButtons.put(position, buttons);
        mSwipedPosition = position;
        mSwipeListener.onSwipedOpened();
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // A row that settled back closed no longer needs its buttons.
        int position = viewHolder.getAdapterPosition();
        if (position != mSwipedPosition) {
            mButtons.remove(position);
        }
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        float translationX = dX;
        int position = viewHolder.getAdapterPosition();
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && dX < 0 && position != RecyclerView.NO_POSITION) {
            List<UnderlayButton> buttons = getButtons(viewHolder, position);
            // The row moves no further than its buttons are wide, and stays there once swiped.
            translationX = Math.max(dX, -buttons.size() * mButtonWidth);
            View itemView = viewHolder.itemView;
            RectF rect = new RectF();
            for (int i = 0; i < buttons.size(); i++) {
                buttonRect(itemView, i, buttons.size(), -translationX, rect);
                buttons.get(i).draw(mContext, c, rect);
            }
        }
        super.onChildDraw(c, recyclerView, viewHolder, translationX, dY, actionState, isCurrentlyActive);
    }

    private List<UnderlayButton> getButtons(RecyclerView.ViewHolder viewHolder, int position) {
        List<UnderlayButton> buttons = mButtons.get(position);
        if (buttons == null) {
            buttons = new ArrayList<>();
            instantiateUnderlayButton(viewHolder, buttons);
            mButtons.put(position, buttons);
        }
        return buttons;
    }

    /**
     * The button of the open row under the point (in list coordinates), or null.
     */
    private UnderlayButton findButton(float x, float y) {
        RecyclerView.ViewHolder viewHolder = mRecyclerView.findViewHolderForAdapterPosition(mSwipedPosition);
        List<UnderlayButton> buttons = mButtons.get(mSwipedPosition);
        if (viewHolder == null || buttons == null) {
            return null;
        }
        RectF rect = new RectF();
        for (int i = 0; i < buttons.size(); i++) {
            buttonRect(viewHolder.itemView, i, buttons.size(), buttons.size() * mButtonWidth, rect);
            if (rect.contains(x, y)) {
                return buttons.get(i);
            }
        }
        return null;
    }

    /**
     * Where button {@code index} of {@code count} lies when {@code revealed} pixels at the right
     * of the row are uncovered: the buttons share that strip in equal parts.
     */
    private static void buttonRect(View itemView, int index, int count, float revealed, RectF out) {
        float width = revealed / count;
        float left = itemView.getRight() - revealed + index * width;
        out.set(left, itemView.getTop(), left + width, itemView.getBottom());
    }

    public interface SwipeListener {
        void onSwipedOpened();

        void onSwipedClose();
    }

    public interface UnderlayButtonClickListener {
        void onClick(int pos);
    }

    /**
     * A button under a swiped row: its colour filled in, with its image (0 for none) above its
     * text, in white.
     */
    public static class UnderlayButton {

        private final String mText;
        private final int mImageResId;
        private final int mColor;
        private final float mTextSize;
        private final UnderlayButtonClickListener mClickListener;

        public UnderlayButton(String text, int imageResId, int color, float textSize, UnderlayButtonClickListener clickListener) {
            mText = text;
            mImageResId = imageResId;
            mColor = color;
            mTextSize = textSize;
            mClickListener = clickListener;
        }

        void onClick(int position) {
            mClickListener.onClick(position);
        }

        void draw(Context context, Canvas c, RectF rect) {
            int saveCount = c.save();
            c.clipRect(rect);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(mColor);
            c.drawRect(rect, paint);

            paint.setColor(Color.WHITE);
            paint.setTextSize(mTextSize);
            paint.setTextAlign(Paint.Align.CENTER);
            float textHeight = paint.descent() - paint.ascent();
            float textTop = rect.centerY() - textHeight / 2;
            Drawable image = mImageResId != 0 ? ContextCompat.getDrawable(context, mImageResId) : null;
            if (image != null) {
                int imageWidth = image.getIntrinsicWidth();
                int imageHeight = image.getIntrinsicHeight();
                int imageLeft = Math.round(rect.centerX() - imageWidth / 2f);
                int imageTop = Math.round(rect.centerY() - (imageHeight + textHeight) / 2);
                image.setBounds(imageLeft, imageTop, imageLeft + imageWidth, imageTop + imageHeight);
                image.draw(c);
                textTop = imageTop + imageHeight;
            }
            c.drawText(mText, rect.centerX(), textTop - paint.ascent(), paint);
            c.restoreToCount(saveCount);
        }
    }
}
