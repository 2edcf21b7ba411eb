package com.torbenix.fenvevio.touchspan;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A clickable piece of text in its own colour, underlined or not.
 */
public class TouchableSpan extends ClickableSpan {

    public interface OnClickListener {
        void onClick(Object view);
    }

    private final int mColor;
    private final boolean mUnderLine;
    private final OnClickListener mListener;

    public TouchableSpan(int color, boolean underLine, OnClickListener listener) {
        mColor = color;
        mUnderLine = underLine;
        mListener = listener;
    }

    @Override
    public void onClick(View widget) {
        if (mListener != null) {
            mListener.onClick(widget);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(mColor);
        ds.setUnderlineText(mUnderLine);
    }
}
