package com.torbenix.fenvevio.scan.qrcode.core.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Dims the preview outside the square scan area and marks its corners.
 */
public class ViewfinderView extends View {
    private final Paint mMaskPaint = new Paint();
    private final Paint mCornerPaint = new Paint();

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMaskPaint.setColor(Color.parseColor("#60000000"));
        mCornerPaint.setColor(Color.parseColor("#2AD181"));
    }

    /**
     * The scan area: a centered square of two thirds of the shorter side.
     */
    public Rect getFramingRect() {
        int size = Math.min(getWidth(), getHeight()) * 2 / 3;
        int left = (getWidth() - size) / 2;
        int top = (getHeight() - size) / 2;
        return new Rect(left, top, left + size, top + size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect frame = getFramingRect();
        int w = getWidth();
        int h = getHeight();
        canvas.drawRect(0, 0, w, frame.top, mMaskPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, mMaskPaint);
        canvas.drawRect(frame.right, frame.top, w, frame.bottom, mMaskPaint);
        canvas.drawRect(0, frame.bottom, w, h, mMaskPaint);
        int len = frame.width() / 8;
        int thick = Math.max(4, len / 6);
        canvas.drawRect(frame.left, frame.top, frame.left + len, frame.top + thick, mCornerPaint);
        canvas.drawRect(frame.left, frame.top, frame.left + thick, frame.top + len, mCornerPaint);
        canvas.drawRect(frame.right - len, frame.top, frame.right, frame.top + thick, mCornerPaint);
        canvas.drawRect(frame.right - thick, frame.top, frame.right, frame.top + len, mCornerPaint);
        canvas.drawRect(frame.left, frame.bottom - thick, frame.left + len, frame.bottom, mCornerPaint);
        canvas.drawRect(frame.left, frame.bottom - len, frame.left + thick, frame.bottom, mCornerPaint);
        canvas.drawRect(frame.right - len, frame.bottom - thick, frame.right, frame.bottom, mCornerPaint);
        canvas.drawRect(frame.right - thick, frame.bottom - len, frame.right, frame.bottom, mCornerPaint);
    }
}
