/*
 * Draws a circle inside the drawable bounds, or an arc when a positive sweep is set. It can add a
 * solid or two-color linear gradient fill and a stroke drawn on top. Fill and stroke colors come
 * from plain ints or ColorStateLists; onStateChange resolves the lists against the current
 * drawable state and invalidates when either color changes. A color of 0 switches that layer off.
 * All instances share one static Paint, which draw reconfigures for each layer.
 */
package com.torbenix.fenvevio.floater.graphics;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class CircleColorDrawable extends Drawable {
	protected int mFillColor;
	protected int mStrokeColor;
	protected float mStrokeWidth;
	private ColorStateList mStrokeColorList;
	private ColorStateList mFillColorList;

	/**
	 * Shared by every instance. Each draw sets the color filter, shader, style and color before
	 * painting, so one instance's settings do not carry into another's layers.
	 */
	private static final Paint sPaint = new Paint();
	protected ColorFilter mColorFilter;
	protected int mGradientEndColor;
	protected boolean mGradientVertical;

	public CircleColorDrawable() {
		sPaint.setAntiAlias(true);
	}

	@Override
	public void setAlpha(int alpha) {

	}

	private float mStartAngle = 0;
	private float mSweepAngle = 0;

	@Override
	public void draw(Canvas canvas) {
		final Paint paint = this.sPaint;
		paint.setColorFilter(mColorFilter);

		if (mFillColor != 0) {
			initFillPaint(paint);
			drawArcOrCircle(canvas);
		}

		// The stroke is drawn after the fill so it sits on top. The shader is cleared first
		// because the fill may have left a gradient on the shared paint.
		if (mStrokeColor != 0 && mStrokeWidth != 0) {
			paint.setShader(null);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(mStrokeColor);
			paint.setStrokeWidth(mStrokeWidth);
			drawArcOrCircle(canvas);
		}
	}

	private void drawArcOrCircle(Canvas canvas) {
		Rect r = getBounds();
		// Arcs use the bounds inset by the stroke width and draw no center wedge. Circles are
		// centered at half the bounds size, measured from the canvas origin, with a radius of the
		// smaller half minus the stroke width, floored at 0: bounds 100x60 with stroke 4 give
		// center (50,30) and radius 26.
		if (mSweepAngle > 0) {
			RectF rectf = new RectF(r);
			rectf.inset(mStrokeWidth, mStrokeWidth);
			canvas.drawArc(rectf, mStartAngle, mSweepAngle, false, sPaint);
		} else {
			final float x = r.width() / 2.0f;
			final float y = r.height() / 2.0f;
			canvas.drawCircle(x, y, Math.max(0.f, Math.min(x, y) - mStrokeWidth), sPaint);
		}
	}

	protected void initFillPaint(final Paint paint) {
		if (paint == null) return;
		if (mFillColor == 0) return;

		// An end color of 0 means a solid fill. Otherwise the gradient runs from the fill color to
		// the end color over the bounds height or width and mirrors beyond that span.
		if (mGradientEndColor == 0) {
			// no gradient, simple color fill
			paint.setShader(null);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(mFillColor);
		} else {
			paint.setStyle(Paint.Style.FILL);
			if (mGradientVertical) {
				paint.setShader(new LinearGradient(0, 0, 0, getBounds().height(), mFillColor, mGradientEndColor,
						Shader.TileMode.MIRROR));

			} else {
				paint.setShader(new LinearGradient(0, 0, getBounds().width(), 0, mFillColor, mGradientEndColor,
						Shader.TileMode.MIRROR));
			}
		}
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		if (mColorFilter != cf) {
			mColorFilter = cf;
			invalidateSelf();
		}
	}

	@Override
	public int getOpacity() {
		// Sums the two alpha bytes, which is 0 only when both layers are fully transparent and 510
		// only when both are 255. An opaque fill with stroke color 0 gives 255 and reports
		// TRANSLUCENT.
		final int a = mFillColor >>> 24;
		final int b = mStrokeColor >>> 24;
		int alpha = a + b;
		if (alpha == 0) {
			return PixelFormat.TRANSPARENT;
		} else if (alpha == 510) {
			return PixelFormat.OPAQUE;
		}
		return PixelFormat.TRANSLUCENT;
	}

	public CircleColorDrawable setColor(int color) {
		// Setting a plain color drops any fill color list, so later state changes no longer
		// override it.
		mFillColorList = null;
		if (mFillColor != color) {
			mFillColor = color;

			invalidateSelf();
		}
		return this;
	}

	public CircleColorDrawable setColor(ColorStateList colorStateList) {
		if (mFillColorList != colorStateList) {
			mFillColorList = colorStateList;

			if (mFillColorList == null) {
				mFillColor = 0;
			} else {
				// Resolves the list against the current state, falling back to the present fill
				// color when the list has no match.
				this.onStateChange(getState());
			}
		}
		return this;
	}

	public CircleColorDrawable setStrokeColor(int color) {
		// Returns early only when no stroke list is set and the color is unchanged; otherwise it
		// drops the list and requests a redraw.
		if (mStrokeColorList == null && mStrokeColor == color) {
			return this;
		}
		mStrokeColorList = null;
		mStrokeColor = color;
		invalidateSelf();

		return this;
	}

	public CircleColorDrawable setStrokeColor(ColorStateList colorStateList) {
		if (mStrokeColorList != colorStateList) {
			mStrokeColorList = colorStateList;

			if (mStrokeColorList == null) {
				mStrokeColor = 0;
			} else {
				this.onStateChange(getState());
			}
		}

		return this;
	}

	public CircleColorDrawable setStrokeWidth(float width) {
		if (mStrokeWidth != width) {
			mStrokeWidth = width;
			invalidateSelf();
		}

		return this;
	}


	@Override
	public boolean isStateful() {
		return (mFillColorList != null && mFillColorList.isStateful())
				|| (mStrokeColorList != null && mStrokeColorList.isStateful());
	}

	@Override
	protected boolean onStateChange(int[] state) {
		int fill = mFillColorList == null ? mFillColor : mFillColorList.getColorForState(state, mFillColor);
		int stroke = mStrokeColorList == null ? mStrokeColor : mStrokeColorList.getColorForState(state, mStrokeColor);
		// Returns true and redraws only when the resolved fill or stroke differs from the current
		// value.
		if (fill == mFillColor && stroke == mStrokeColor) {
			return false;
		}
		mFillColor = fill;
		mStrokeColor = stroke;
		invalidateSelf();
		return true;
	}

	public CircleColorDrawable setAngle(float start, float sweep) {
		// The angles are stored without calling invalidateSelf, so they show on the next draw.
		mStartAngle = start;
		mSweepAngle = sweep;
		return this;
	}

}
