package com.apradanas.simplelinkabletext;

/**
 * Stand-in for simplelinkabletext's Link: a piece of text that LinkableTextView.build makes
 * clickable, with its colour, underline setting and click listener.
 */
public class Link {

    private final String mText;
    private boolean mUnderlined = true;
    private boolean mHasTextColor;
    private int mTextColor;
    private OnClickListener mClickListener;

    public interface OnClickListener {
        void onClick(String clickedText);
    }

    public Link(String text) {
        mText = text;
    }

    public Link setUnderlined(boolean underlined) {
        mUnderlined = underlined;
        return this;
    }

    public Link setTextColor(int textColor) {
        mTextColor = textColor;
        mHasTextColor = true;
        return this;
    }

    public Link setClickListener(OnClickListener clickListener) {
        mClickListener = clickListener;
        return this;
    }

    String getText() {
        return mText;
    }

    boolean isUnderlined() {
        return mUnderlined;
    }

    /**
     * False until setTextColor is called; the view's link colour is used then.
     */
    boolean hasTextColor() {
        return mHasTextColor;
    }

    int getTextColor() {
        return mTextColor;
    }

    OnClickListener getClickListener() {
        return mClickListener;
    }
}
