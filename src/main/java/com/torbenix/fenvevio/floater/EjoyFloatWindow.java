/*
 * Makes a floating overlay window draggable. The subclass supplies a DragableWindowView, and this
 * class registers itself as that view's drag listener when the base class builds the content view.
 * Drag callbacks record the current phase in mDragStatus. The moving and drop callbacks map the
 * touch point through getPosInScreen and move the window with updatePosition, so the base class's
 * edge clamping also applies while dragging. currentSide reports which screen edge the window
 * center is nearest to.
 */
package com.torbenix.fenvevio.floater;

import android.content.Context;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;

import com.torbenix.fenvevio.floater.interfaces.drag.DragEvent;
import com.torbenix.fenvevio.floater.interfaces.drag.DragListener;
import com.torbenix.fenvevio.floater.view.DragableWindowView;
import com.torbenix.fenvevio.scan.qrcode.core.utils.DisplayUtil;

import org.json.JSONObject;

public abstract class EjoyFloatWindow extends EjoyWindow implements DragListener {
    /**
     * Assigned from initialContentView while the superclass constructor runs. This field has no
     * initializer, so that value survives once this class's own field initialization runs.
     */
    protected DragableWindowView mDragableView;
    protected DragEvent.Status mDragStatus = DragEvent.Status.IDLE;

    public EjoyFloatWindow(Context context) {
        this(context, null);
    }

    public EjoyFloatWindow(Context context, JSONObject paramsObj) {
        super(context, paramsObj);

    }

    @Override
    protected View initialContentView(Context context) {
        mDragableView = initialDragableView(context);
        mDragableView.setDragListener(this);
        return mDragableView;
    }

    protected abstract DragableWindowView initialDragableView(Context context);


    /**
     * Returns the screen edge closest to the window center as a Gravity value.
     */
    protected int currentSide() {
        Point posPoint = new Point(getPosX(), getPosY());
        int left = getPosInScreen(posPoint).x;
        int top = getPosInScreen(posPoint).y;
        float sw = DisplayUtil.getScreenWidth(getContext());
        float sh = DisplayUtil.getScreenHeight(getContext());

        int dx = 0, dy = 0;
        if (null != getContentView()) {
            dx = getContentView().getWidth() / 2;
            dy = getContentView().getHeight() / 2;
        }
        int tw = left + dx;
        int th = top + dy;

        // tw and th are the center's distances to the left and top edges; rw and rh are its
        // distances to the right and bottom edges.
        int rw = (int) (sw - tw);
        int rh = (int) (sh - th);

        int side;
        // tw keeps the smallest distance found so far, and the strict comparisons make earlier
        // sides win ties (left, then right, top, bottom). Example, screen 1080x1920 with a 100x100
        // view at (900,100): center (950,150), right gap 130, bottom gap 1770; 950 > 130 picks
        // RIGHT at 130, which top 150 and bottom 1770 do not beat.
        if (tw > rw) {
            side = Gravity.RIGHT;
            tw = rw;
        } else {
            side = Gravity.LEFT;
        }
        if (tw > th) {
            side = Gravity.TOP;
            tw = th;
        }

        if (tw > rh) {
            side = Gravity.BOTTOM;
        }

        return side;
    }

    @Override
    public void onStart(float x, float y) {
        mDragStatus = DragEvent.Status.START;

    }

    @Override
    public void onMoving(float x, float y) {
        mDragStatus = DragEvent.Status.MOVING;
        Point posPoint = getPosInScreen(new Point((int) x, (int) y));
        updatePosition(posPoint.x, posPoint.y);
    }

    @Override
    public void onDrop(float x, float y) {
        mDragStatus = DragEvent.Status.DROP;
        Point posPoint = getPosInScreen(new Point((int) x, (int) y));
        updatePosition(posPoint.x, posPoint.y);
    }

    @Override
    public void onCancel(float x, float y) {
        // Cancel only records the phase; the window stays where the last move or drop put it.
        mDragStatus = DragEvent.Status.CANCEL;
    }

}
