/*
 * Turns touches on a floating window into either a click or a drag, and reports drag positions to
 * a DragListener. onInterceptTouchEvent watches every gesture from ACTION_DOWN. Once the finger
 * moves past a small threshold inside the allowed drag area, it takes the stream away from the
 * children, and onTouchEvent then reports start, moving, drop or cancel. Positions are raw screen
 * coordinates minus the offset recorded at touch-down, so they match the window's x/y. Optional
 * padding parameters, scaled by size once the view has been measured, shrink the area where a drag
 * may begin; setDragable must run before setDragPaddingParams.
 */
package com.torbenix.fenvevio.floater.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.torbenix.fenvevio.floater.interfaces.drag.DragListener;
import com.torbenix.fenvevio.utils.LogUtil;

import org.json.JSONObject;

public class DragableWindowView extends FrameLayout {
    private static final String TAG = "DragableWindowView";
    protected boolean debuggable = false;
    /**
     * Threshold in raw pixels on either axis, and it must be strictly exceeded: from a down at
     * (100,100), a move to (111,100) starts a drag, but a move to (110,105) does not.
     */
    private static final int MIN_MOVE_DISTANCE = 10;
    private DragListener mDragListener;
    private float mDownX;
    private float mDownY;
    private float mOriginX;
    private float mOriginY;
    private float mDownOffsetX;
    private float mDownOffsetY;
    private boolean mDragging = false;
    /**
     * True once the current gesture has been claimed for dragging; onInterceptTouchEvent returns
     * it.
     */
    private boolean mTouchIntercepted = false;
    /**
     * Recomputed on each ACTION_DOWN and only reset there, so it decides whether the whole gesture
     * may become a drag.
     */
    private boolean mInterceptDraggableArea = true;

    // 是否允许拖动悬浮球
    private boolean mDragable = true;
    // 当前是否设置了可拖动属性。如果没有设置过，则根据传参中是否有拖动范围type参数进行判断；
    // 否则，以游戏设置的可拖动属性为准
    private boolean mHasDragableParameter = false;
    /**
     * Null means no region check, so a drag may begin anywhere in the window.
     */
    private DragPaddingParams mDragPaddingParams;

    public void setDragListener(DragListener listener) {
        mDragListener = listener;
    }

    public DragableWindowView(Context context) {
        super(context);
        // A clickable view consumes ACTION_DOWN in View.onTouchEvent, so the rest of the gesture
        // keeps reaching this view even when no child takes it.
        setClickable(true);
    }

    /**
     * setDragPaddingParams reads both flags, so this call has to come first for an explicit
     * setting to take effect.
     */
    public void setDragable(boolean dragable, boolean hasDragableParameter) {
        mDragable = dragable;
        mHasDragableParameter = hasDragableParameter;
    }

    /**
     * 如果当前设置了mDragPaddingParams，则检查按下位置是否是在 非 拖动不响应区域，
     * 如果在，就返回false，表示当前按下的区域是不可拖动的。不拦截事件分发。
     * 否则，拦截事件分发。如果后续有需要拖动，可以用于拖动。
     */
    private boolean shouldInterceptDraggableWhenTouchDown() {
        // Stays true when no padding is set, so the whole window counts as draggable.
        boolean needUpdatePosition = true;
        if (mDragPaddingParams != null) {
            ViewGroup.LayoutParams lp = getLayoutParams();
            if (lp instanceof WindowManager.LayoutParams) {
                int x = ((WindowManager.LayoutParams) lp).x;
                int y = ((WindowManager.LayoutParams) lp).y;
                // Uses insets rescaled to the current window size once percentages exist,
                // otherwise the raw pixel values. Example: window at (200,300) sized 100x80 with
                // insets 10/10/5/5 gives x 210..290 and y 305..375, so a down at raw (205,320)
                // cannot start a drag.
                DragPaddingParams paddingParams = mDragPaddingParams.checkPaddingAreaWithPercent(
                        ((WindowManager.LayoutParams) lp).width,
                        ((WindowManager.LayoutParams) lp).height
                );
                int left = x + paddingParams.left;
                int right = x + ((WindowManager.LayoutParams) lp).width - paddingParams.right;
                int top = y + paddingParams.top;
                int bottom = y + ((WindowManager.LayoutParams) lp).height - paddingParams.bottom;
                boolean x_in_area = this.mOriginX >= left && this.mOriginX <= right;
                boolean y_in_area = this.mOriginY >= top && this.mOriginY <= bottom;
                needUpdatePosition =  x_in_area && y_in_area;
                LogUtil.d(TAG, "needUpdatePosition:" +
                        needUpdatePosition +
                        ", x:" + this.mOriginX +
                        ", y:" + this.mOriginY +
                        "， left:" + left + ", right:" + right + ", top:" + top + ", bottom:" + bottom +
                        ", x_in_area:" + x_in_area + ", y_in_area:" + y_in_area);
            }
        }
        return needUpdatePosition;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mDragable) {
            return super.onInterceptTouchEvent(ev);
        }
        final int action = ev.getAction();
        // Raw screen coordinates are used because the window itself moves during a drag, which
        // would make view-local coordinates shift under the finger.
        mOriginX = ev.getRawX();
        mOriginY = ev.getRawY();

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                mDragging = false;
                mTouchIntercepted = false;

                mDownX = mOriginX;
                mDownY = mOriginY;

                // 如果当前设置了mDragPaddingParams，则检查按下位置是否是在 非 拖动不响应区域，
                // 如果在，就返回false，表示当前按下的区域是不可拖动的。不拦截事件分发。
                // 否则，拦截事件分发。如果后续有需要拖动，可以用于拖动。
                mInterceptDraggableArea = shouldInterceptDraggableWhenTouchDown();
                // The offset is stored at touch-down so that every later report maps the finger
                // back to the window's top-left.
                updateDownOffset(mOriginX, mOriginY);
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                if (mDragging) {
                    onDragCancel(mOriginX, mOriginY);
                }
                mDragging = false;
                mTouchIntercepted = false;
                break;
            }
            // A tap that never became a drag fires the click listener here; a drag that is already
            // running falls through into the move branch.
            case MotionEvent.ACTION_UP:
                if (!mDragging) {
                    callOnClick();
                    break;
                }
            case MotionEvent.ACTION_MOVE:
                // Returning true lets the framework send ACTION_CANCEL to the child that held the
                // gesture and route later events to onTouchEvent.
                mTouchIntercepted = needUpdatePosition();
                if (mTouchIntercepted) {
                    if (!mDragging && mDragable) {
                        // Drag started.
                        onDragStart(mOriginX, mOriginY);
                        mDragging = true;
                    }
                }
                break;
        }
        // The non-short-circuit OR always lets FrameLayout's own interception run as well.
        return mTouchIntercepted | super.onInterceptTouchEvent(ev);
    }

    private boolean needUpdatePosition() {
        // Both conditions are needed: the down point must lie in the drag area, and the finger
        // must have moved more than MIN_MOVE_DISTANCE on some axis.
        return mInterceptDraggableArea && (Math.abs(mOriginX - mDownX) > MIN_MOVE_DISTANCE ||
                Math.abs(mOriginY - mDownY) > MIN_MOVE_DISTANCE);
    }

    private void updateDownOffset(float hostX, float hostY) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (!(lp instanceof WindowManager.LayoutParams)) {
            return;
        }

        // Example: window at (200,300) and down at (230,340) give an offset of (30,40), so a later
        // move to (280,400) is reported as (250,360). Without WindowManager params, the offsets
        // from the previous gesture are kept.
        mDownOffsetX = hostX - ((WindowManager.LayoutParams) lp).x;
        mDownOffsetY = hostY - ((WindowManager.LayoutParams) lp).y;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mOriginX = event.getRawX();
        mOriginY = event.getRawY();

        // Drag not started, hand up to host view.
        if (!mDragging) {
            // This path covers events that reach this view directly rather than through
            // interception, for example when the down landed on the padding area, and it starts
            // the drag here on the first large enough move.
            if (mDragable && event.getAction() == MotionEvent.ACTION_MOVE && needUpdatePosition()) {
                onDragStart(mOriginX, mOriginY);
                mDragging = true;
            } else {
                // Before a drag starts, FrameLayout's normal click handling keeps running.
                return super.onTouchEvent(event);
            }
        }

        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_UP:
                // mDragging stays true after the drop and is cleared by the next ACTION_DOWN in
                // onInterceptTouchEvent.
                onDragDrop(mOriginX - mDownOffsetX, mOriginY - mDownOffsetY);
                break;
            case MotionEvent.ACTION_MOVE:
                onDragMoving(mOriginX - mDownOffsetX, mOriginY - mDownOffsetY);
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel reports the raw finger position, not the offset-adjusted window position.
                onDragCancel(mOriginX, mOriginY);
                mDragging = false;
                break;
        }
        // Every event is consumed during a drag so that no other view handles it.
        return true;
    }

    @Override
    public void addView(View child) {
        // Every add path marks the child clickable, so taps are handled by the children while
        // drags are claimed through interception.
        super.addView(child);
        child.setClickable(true);
    }

    @Override
    public void addView(View child, int index) {
        super.addView(child, index);
        child.setClickable(true);
    }

    @Override
    public void addView(View child, int width, int height) {
        super.addView(child, width, height);
        child.setClickable(true);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        child.setClickable(true);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        child.setClickable(true);
    }

    /**
     * All four notifiers do nothing when no listener has been set.
     */
    private void onDragStart(float x, float y) {
        if (mDragListener != null) {
            mDragListener.onStart(x, y);
        }
    }

    private void onDragCancel(float x, float y) {
        if (mDragListener != null) {
            mDragListener.onCancel(x, y);
        }
    }

    private void onDragMoving(float x, float y) {
        if (mDragListener != null) {
            mDragListener.onMoving(x, y);
        }
    }

    private void onDragDrop(float x, float y) {
        if (mDragListener != null) {
            mDragListener.onDrop(x, y);
        }
    }

    /**
     * Null clears the padding. Whether the result then stays set depends on the explicit drag flag
     * given to setDragable.
     */
    public void setDragPaddingParams(JSONObject paddingParams) {
        if (paddingParams == null) {
            LogUtil.d(TAG, "setDragPaddingParams params is null, set to null");
            mDragPaddingParams = null;
        } else {
            mDragPaddingParams = new DragPaddingParams(paddingParams);
            LogUtil.d(TAG, "setDragPaddingParams params NOT is null, " +
                    "left:" + mDragPaddingParams.left +
                    ", top:" + mDragPaddingParams.top +
                    ", right:" + mDragPaddingParams.right +
                    ", bottom:" + mDragPaddingParams.bottom);
        }
        // With no explicit flag, the window can be dragged exactly when padding was supplied, even
        // if every inset is zero.
        if (!mHasDragableParameter) {
            // 游戏没有显式的设置可拖动属性，根据是否设置拖动范围来决定
            // 是否可拖动
            mDragable = (mDragPaddingParams != null);
            LogUtil.d(TAG, "game not set draggable parameter, and now has drag padding, set draggable:" +
                    mDragable + ", dragpadding:" + mDragPaddingParams);
        } else if (mDragable && mDragPaddingParams == null) {
            // Draggable with no padding falls back to all-zero insets, which makes the whole
            // window the drag area.
            mDragPaddingParams = new DragPaddingParams();
            LogUtil.d(TAG, "game has set draggable parameter to true, but drag_padding is nil," +
                    " set to default");
        } else if (!mDragable && mDragPaddingParams != null) {
            // An explicit "not draggable" discards any padding, so the debug overlay is not drawn.
            mDragPaddingParams = null;
            LogUtil.d(TAG, "game has set draggable parameter to false, but has drag_padding," +
                    " set to nil");
        }
        if (mDragPaddingParams != null) {
            LogUtil.d(TAG, "setDragPaddingParams mDragPaddingParams is not null:" + mDragPaddingParams);
        } else {
            LogUtil.d(TAG, "setDragPaddingParams mDragPaddingParams is null");
        }
        // 设置了拖动属性后，刷新DraggableAssistanceView
        updateAssistanceView(0, 0);
    }

    // 支持百分数时，宿主的长、款必须要大于0，否则，不能应用百分数，此时，padding使用的都是像素单位
    private void updateAssistanceView(final int hostW, final int hostH) {
        // The overlay is only drawn in debug mode and only when there is padding to show.
        if (!debuggable || mDragPaddingParams == null) {
            return;
        }
        // The work is posted to run after the current pass; the previous overlay is removed first,
        // so at most one exists.
        post(new Runnable() {
            @Override
            public void run() {
                if (mDraggableAssistanceView != null) {
                    removeView(mDraggableAssistanceView);
                }
                DragPaddingParams realPaddingParams = mDragPaddingParams;
                if (hostW > 0 && hostH > 0) {
                    realPaddingParams = mDragPaddingParams.checkPaddingAreaWithPercent(hostW, hostH);
                }

                ViewGroup.LayoutParams lp = getLayoutParams();
                mDraggableAssistanceView = new DraggableAssistanceView(getContext());
                mDraggableAssistanceView.setBackgroundColor(0xCCFF0000);
                // The overlay covers exactly the drag area. Example: width 100 with left 10 and
                // right 20 gives a 70-pixel-wide box starting 10 pixels in.
                ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(
                        lp.width - realPaddingParams.left - realPaddingParams.right,
                        lp.height - realPaddingParams.bottom - realPaddingParams.top);
                ((FrameLayout.LayoutParams)params).leftMargin = realPaddingParams.left;
                ((FrameLayout.LayoutParams)params).topMargin = realPaddingParams.top;
                ((FrameLayout.LayoutParams)params).rightMargin = realPaddingParams.right;
                ((FrameLayout.LayoutParams)params).bottomMargin = realPaddingParams.bottom;
                addView(mDraggableAssistanceView, params);
            }
        });
    }

    private View mDraggableAssistanceView;
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        LogUtil.d(TAG, "onSizeChanged w:" + w + ", h:" + h);
        // Only the first size change turns the pixel insets into fractions; later changes just
        // resize the overlay.
        if (mDragPaddingParams != null) {
            mDragPaddingParams.updateHostViewWidthHeight(w, h);
        }
        updateAssistanceView(w, h);
    }

    /**
     * Sits on top of the children only to show the drag area, and returns false so touches pass
     * through it.
     */
    private static class DraggableAssistanceView extends View {
        public DraggableAssistanceView(Context context) {
            super(context);
        }

        // 不拦截任何事件
        // 只用于显示DragPaddingParams效果。
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return false;
        }
    }

    /**
     * Holds insets in pixels and, after the first measured size, the same insets as fractions of
     * that size, so the drag area scales when the window is resized.
     */
    private static class DragPaddingParams {
        int left;
        int right;
        int top;
        int bottom;
        float leftPercent;
        float rightPercent;
        float topPercent;
        float bottomPercent;
        boolean hasInitPercent = false;

        public DragPaddingParams() {
            this.left = 0;
            this.right = 0;
            this.top = 0;
            this.bottom = 0;
        }

        public DragPaddingParams(JSONObject params) {
            // A missing key gives 0, so that side has no inset.
            this.left = params.optInt("left");
            this.right = params.optInt("right");
            this.top = params.optInt("top");
            this.bottom = params.optInt("bottom");
        }

        public void updateHostViewWidthHeight(int width, int height) {
            // Percentages are fixed once, from the first size reported, and all later sizes are
            // scaled from them.
            if (hasInitPercent) {
                return;
            }
            hasInitPercent = true;
            if (width > 0) {
                // Example: left 20 at width 200 gives 0.1, so a later width of 400 yields a
                // 40-pixel inset. Fractions are capped at 1, meaning the full width.
                this.leftPercent = (float)this.left / width;
                this.leftPercent = this.leftPercent > 1 ? 1 : this.leftPercent;
                this.rightPercent = (float)this.right / width;
                this.rightPercent = this.rightPercent > 1 ? 1 : this.rightPercent;
            }
            if (height > 0) {
                this.topPercent = (float)this.top / height;
                this.topPercent = this.topPercent > 1 ? 1 : this.topPercent;
                this.bottomPercent = (float)this.bottom / height;
                this.bottomPercent = this.bottomPercent > 1 ? 1 : this.bottomPercent;
            }
            LogUtil.d(TAG, "updateHostViewWidthHeight" +
                    " leftPercent:" + leftPercent +
                    ", rightPercent:" + rightPercent +
                    ", topPercent:" + topPercent +
                    ", bottomPercent:" + bottomPercent +
                    ", width:" + width +
                    ", height:" + height);
        }

        /**
         * Returns a new scaled instance once percentages exist, otherwise this same object with
         * its pixel values.
         */
        public DragPaddingParams checkPaddingAreaWithPercent(int width, int height) {
            if (hasInitPercent) {
                DragPaddingParams realPaddingParams = new DragPaddingParams();
                // The cast truncates, so 0.1 times a width of 155 gives a 15-pixel inset.
                realPaddingParams.left = (int)(width * leftPercent);
                realPaddingParams.right = (int)(width * rightPercent);
                realPaddingParams.top = (int)(height * topPercent);
                realPaddingParams.bottom = (int)(height * bottomPercent);
                return realPaddingParams;
            }
            return this;
        }

        @Override
        public String toString() {
            return "left:" + left +
                    ", top:" + top +
                    ", right:" + right +
                    ", bottom:" + bottom;
        }
    }
}
