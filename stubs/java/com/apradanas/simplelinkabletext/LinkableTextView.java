/*
 * Links added through addLinks pile up and show only when build runs, over the text set at that
 * moment; a later setText shows plain text again until build is called. Matches are found left to
 * right without overlap, and empty link texts are skipped.
 */
package com.apradanas.simplelinkabletext;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for simplelinkabletext's LinkableTextView: a TextView whose build() turns every
 * occurrence of each added Link's text into a clickable span drawn in the link's colour and
 * underline setting. A tap calls the link's listener with the link text.
 */
public class LinkableTextView extends TextView {

    private final List<Link> mLinks = new ArrayList<>();

    public LinkableTextView(Context context) {
        super(context);
    }

    public LinkableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinkableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LinkableTextView setText(String text) {
        super.setText((CharSequence) text);
        return this;
    }

    public LinkableTextView addLinks(List<Link> links) {
        mLinks.addAll(links);
        return this;
    }

    /**
     * Shows the current text with the links made clickable.
     */
    public LinkableTextView build() {
        String text = getText().toString();
        SpannableString spannable = new SpannableString(text);
        for (final Link link : mLinks) {
            String linkText = link.getText();
            if (linkText == null || linkText.isEmpty()) {
                continue;
            }
            int start = text.indexOf(linkText);
            while (start >= 0) {
                spannable.setSpan(new LinkSpan(link), start, start + linkText.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = text.indexOf(linkText, start + linkText.length());
            }
        }
        super.setText(spannable, BufferType.SPANNABLE);
        setMovementMethod(LinkMovementMethod.getInstance());
        return this;
    }

    private static class LinkSpan extends ClickableSpan {
        private final Link mLink;

        LinkSpan(Link link) {
            mLink = link;
        }

        @Override
        public void onClick(View widget) {
            if (mLink.getClickListener() != null) {
                mLink.getClickListener().onClick(mLink.getText());
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(mLink.hasTextColor() ? mLink.getTextColor() : ds.linkColor);
            ds.setUnderlineText(mLink.isUnderlined());
        }
    }
}
