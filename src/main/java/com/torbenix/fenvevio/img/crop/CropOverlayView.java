package com.torbenix.fenvevio.img.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The crop window over the image: dims what lies outside it and moves with a drag, kept inside
 * the image bounds.
 */
public class CropOverlayView extends View {
    private static final float PADDING_RATIO = 0.1f;
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    private final RectF mCropRect = new RectF();
    private float mAspectRatio = 0;
    private float mLastX;
    private float mLastY;

    public CropOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(Color.WHITE);
        mBorderPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    /**
     * @param aspectRatio width / height of the window, or 0 for the image's own shape
     */
    public void setBounds(RectF imageBounds, float aspectRatio) {
        mBounds.set(imageBounds);
        mAspectRatio = aspectRatio;
        float w = mBounds.width() * (1 - 2 * PADDING_RATIO);
        float h = mBounds.height() * (1 - 2 * PADDING_RATIO);
        if (aspectRatio > 0) {
            if (w / h > aspectRatio) {
                w = h * aspectRatio;
            } else {
                h = w / aspectRatio;
            }
        }
        mCropRect.set(mBounds.centerX() - w / 2, mBounds.centerY() - h / 2, mBounds.centerX() + w / 2, mBounds.centerY() + h / 2);
        invalidate();
    }

    public RectF getCropRect() {
        return new RectF(mCropRect);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Path outside = new Path();
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        outside.addRect(mCropRect, Path.Direction.CW);
        canvas.drawColor(Color.TRANSPARENT);
        Paint dim = new Paint();
        dim.setColor(Color.parseColor("#99000000"));
        canvas.drawPath(outside, dim);
        canvas.drawRect(mCropRect, mBorderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                return mCropRect.contains(mLastX, mLastY);
            case MotionEvent.ACTION_MOVE:
                float dx = Math.max(mBounds.left - mCropRect.left, Math.min(mBounds.right - mCropRect.right, event.getX() - mLastX));
                float dy = Math.max(mBounds.top - mCropRect.top, Math.min(mBounds.bottom - mCropRect.bottom, event.getY() - mLastY));
                mCropRect.offset(dx, dy);
                mLastX = event.getX();
                mLastY = event.getY();
                invalidate();
                return true;
            default:
                return true;
        }
    }
}
