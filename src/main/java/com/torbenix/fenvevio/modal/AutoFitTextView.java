/*
 * Sets the line spacing of a text view once, after the first global layout pass that follows its
 * attachment to a window. It estimates the line count from the text's single-line width divided by
 * the view width. It then picks an extra spacing from how that estimated height compares with the
 * available height, and removes its layout listener.
 */
package com.torbenix.fenvevio.modal;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

/*
* A TextView that adjusts its line spacing once after layout, based on the estimated
* number of lines its text takes and the height available to it.
*/
public class AutoFitTextView extends TextView {
    /**
     * Extra pixels added to each line; this value is also used when the estimate overflows the
     * available height.
     */
    private final static float TARGET_SPACE = 10;
    private final static float MIN_SPACE = 0;

    public AutoFitTextView(Context context) {
        super(context);
    }

    public AutoFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoFitTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The listener goes on the parent's observer, and the parent's measured height caps the
        // available height below.
        final View parent = (View) this.getParent();
        final ViewTreeObserver observer = parent.getViewTreeObserver();

        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int viewWidth = AutoFitTextView.this.getMeasuredWidth();
                int viewHeight = Math.min(AutoFitTextView.this.getMeasuredHeight(), parent.getMeasuredHeight());
                String text = AutoFitTextView.this.getText().toString();
                if (text != null && !text.isEmpty()) {
                    // A copy of the view's paint is measured, so the view's own paint is left
                    // unchanged.
                    Paint textPaint = new Paint(AutoFitTextView.this.getPaint());
                    textPaint.setTypeface(AutoFitTextView.this.getTypeface());
                    textPaint.setTextSize(AutoFitTextView.this.getTextSize());
                    float textLineHeight = textPaint.getTextSize();
                    float lineWidth = textPaint.measureText(text);
                    // Rounded up: text 450 px wide in a 200 px view counts as 3 lines.
                    int lineCount = (int) Math.ceil(lineWidth / viewWidth);

                    // step the line space down from TARGET_SPACE while the estimated height stays below the view height
                    // if the estimated height overflows the view, TARGET_SPACE is used.
                    float targetSpace = TARGET_SPACE;
                    int layoutedHeight = 0;
                    // With 3 lines of 40 px text and 200 px available, 150 < 200, so spacing drops
                    // each pass; the loop stops at -1 with a height of 117. With only 100 px
                    // available, 150 fails at once and spacing stays 10.
                    while (((layoutedHeight = (int) (lineCount * (textLineHeight + targetSpace))) < viewHeight) && (targetSpace >= MIN_SPACE)) {
                            targetSpace--;
                    }

                    if (layoutedHeight > viewHeight) {
                        AutoFitTextView.this.setLineSpacing(TARGET_SPACE, 1.0f);
                    } else {
                        // Clamps the -1 the loop ends on back to MIN_SPACE.
                        float layoutedLineSpacing = Math.max(MIN_SPACE, targetSpace);
                        AutoFitTextView.this.setLineSpacing(layoutedLineSpacing, 1.0f);
                    }
                }
                // Removing the listener makes the adjustment run once per attachment.
                parent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }
}
