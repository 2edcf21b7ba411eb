package com.torbenix.fenvevio.touchspan;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

/**
 * Builds a text of plain and touchable pieces. withUnderLine applies to the touchable pieces
 * appended after it.
 */
public class RichTextBuilder {
    private final Context mContext;
    private final SpannableStringBuilder mBuilder = new SpannableStringBuilder();
    private boolean mUnderLine = false;

    public RichTextBuilder(Context context) {
        mContext = context;
    }

    public RichTextBuilder withUnderLine(boolean underLine) {
        mUnderLine = underLine;
        return this;
    }

    public RichTextBuilder appendTouchableText(String text, int colorResId, TouchableSpan.OnClickListener listener) {
        int start = mBuilder.length();
        mBuilder.append(text);
        int color = mContext.getResources().getColor(colorResId);
        mBuilder.setSpan(new TouchableSpan(color, mUnderLine, listener), start, mBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public RichTextBuilder append(String text) {
        mBuilder.append(text);
        return this;
    }

    public Spannable build() {
        return mBuilder;
    }
}
