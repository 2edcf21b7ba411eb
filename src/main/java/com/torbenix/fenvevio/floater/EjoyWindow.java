/*
 * Base class for an overlay view added directly to the WindowManager. The constructor asks the
 * subclass for a content view, builds layout params and attaches that same params object to the
 * view, which getPosX, getPosY and getGravity later read back. show and hide add and remove the
 * view and track mIsShowing; a failed add or remove drops the content view, after which show does
 * nothing. Position and size changes go through updateFrame, which clamps to the physical screen
 * unless protection is off, and pushes the change to the window only while the view is attached.
 */
package com.torbenix.fenvevio.floater;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.torbenix.fenvevio.FenveVio;
import com.torbenix.fenvevio.scan.qrcode.core.utils.DisplayUtil;
import com.torbenix.fenvevio.utils.DeviceInfoUtil;

import org.json.JSONObject;

public abstract class EjoyWindow {
    private WindowManager.LayoutParams mLayoutParams;
    private View mContentView;
    private Context mAttachedContext;
    /**
     * When true, updateFrame clamps every frame to the screen unless the caller passes noProtect.
     */
    protected boolean protectedBoard = true;
    private boolean mIsShowing;

    public EjoyWindow(Context context) {
        this(context, null);
    }

    public EjoyWindow(Context context, JSONObject paramsObj) {
        // Stored first because initialWindowLayoutParms reads it to copy the host activity's
        // fullscreen and system UI state. initialContentView is called here, inside this
        // constructor, so subclass field initializers have not yet run when it executes.
        mAttachedContext = context;

        mContentView = initialContentView(context);
        mLayoutParams = initialWindowLayoutParms();
        mContentView.setLayoutParams(mLayoutParams);
        setContentView(mContentView);
    }

    protected abstract View initialContentView(Context context);

    /**
     * Hook for subclasses to translate a point; this base version returns the same object
     * unchanged.
     */
    protected Point getPosInScreen(Point pointInScreen) {
        return pointInScreen;
    }

    protected WindowManager.LayoutParams initialWindowLayoutParms() {
        WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
        wmParams.type = 1000;
        wmParams.format = 1;

        wmParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // Fullscreen and system UI visibility are mirrored only for an Activity context, since
        // only an Activity exposes its window; otherwise the overlay keeps just the three base
        // flags.
        if (mAttachedContext instanceof Activity) {
            Activity activity = (Activity) mAttachedContext;
            boolean isFullscreen = (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
            int systemUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();

            if (isFullscreen) {
                wmParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            }
            wmParams.systemUiVisibility = systemUiVisibility;
        }

        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // These fixed values replace the WRAP_CONTENT just assigned, so a new window starts at 100
        // by 100 pixels until updateSize or updateFrame changes it.
        wmParams.width = 100;
        wmParams.height = 100;

        wmParams.gravity = Gravity.LEFT | Gravity.TOP;
        wmParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        return wmParams;
    }

    public boolean show() {
        if (mAttachedContext == null) return false;
        if (!mIsShowing && null != mContentView) {
            // A view that still has a parent is already in the window manager, so it is only made
            // visible instead of being added a second time.
            if (null != mContentView.getParent()) {
                mContentView.setVisibility(View.VISIBLE);
                mIsShowing = true;
            } else {
                try {
                    getWindowManger().addView(mContentView, mLayoutParams);
                    mIsShowing = true;
                } catch (Throwable t) {
                    // A failed add drops the view reference, so this call and every later show
                    // return false.
                    mContentView = null;
                }
            }
        }

        return mIsShowing;
    }

    public boolean hide() {
        if (mIsShowing) {
            WindowManager wm = getWindowManger();
            if (null != wm) {
                try {
                    wm.removeView(mContentView);
                } catch (Throwable t) {
                    mContentView = null;
                }
            }
            // Marked hidden even when no window manager is found or the removal throws.
            mIsShowing = false;
        }
        return !mIsShowing;
    }

    /**
     * Removes the view only while it is actually attached, checking its parent rather than relying
     * on mIsShowing as hide does.
     */
    protected void destroy() {
        WindowManager wm = getWindowManger();
        if (null != wm && null != mContentView && null != mContentView.getParent()) {
            try {
                wm.removeView(mContentView);
            } catch (Throwable t) {
                mContentView = null;
            }
        }
        mIsShowing = false;
    }

    public boolean isShowing() {
        return mIsShowing;
    }

    protected void setContentView(View contentView) {
        mContentView = contentView;
    }

    protected WindowManager getWindowManger() {
        // The app-wide context from FenveVio takes precedence. The content view's own context is
        // only a fallback, and null is returned when neither yields a manager.
        Context context = FenveVio.getInstance().getCtx();
        if (null != context) {
            return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        if (null != mContentView) {
            try {
                Context ctx = mContentView.getContext();
                if (ctx instanceof Activity) {
                    return ((Activity) ctx).getWindowManager();
                } else {
                    return (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
                }
            } catch (Throwable t) {
                return null;
            }
        }
        return null;
    }

    public int getGravity() {
        if (mContentView != null && mContentView.getLayoutParams() != null)
            return ((WindowManager.LayoutParams) mContentView.getLayoutParams()).gravity;
        else return Gravity.LEFT | Gravity.TOP;
    }

    /**
     * @return int[4]{x, y, width, height}
     */
    public final int[] getFrame() {
        int[] frame = new int[4];
        frame[0] = mLayoutParams.x;
        frame[1] = mLayoutParams.y;
        frame[2] = mLayoutParams.width;
        frame[3] = mLayoutParams.height;

        return frame;
    }

    /**
     * 返回屏幕大小
     */
    public final Point getScreenSize() {
        Point screen = new Point();
        screen.x = DisplayUtil.getScreenWidth(mAttachedContext);
        screen.y = DisplayUtil.getScreenHeight(mAttachedContext);
        return screen;
    }

    public int getPosX() {
        if (mContentView != null && mContentView.getLayoutParams() != null)
            return ((WindowManager.LayoutParams) mContentView.getLayoutParams()).x;
        return 0;
    }

    public int getPosY() {
        if (mContentView != null && mContentView.getLayoutParams() != null)
            return ((WindowManager.LayoutParams) mContentView.getLayoutParams()).y;
        return 0;
    }

    public final Point getPosPercentInScreen(Point point) {
        Point screen = getScreenSize();
        // Writes an integer percent of the screen size, truncated, back into the passed point: x
        // 540 on a 1080-wide screen gives 50. getPosByPercent reverses this, but a round trip
        // snaps to whole percents, so 545 comes back as 540.
        point.x = (int) (point.x / (float) screen.x * 100f);
        point.y = (int) (point.y / (float) screen.y * 100f);
        return point;
    }

    public final Point getPosByPercent(Point point) {
        Point screen = getScreenSize();
        point.x = (int) ((point.x / 100f) * (float) screen.x);
        point.y = (int) ((point.y / 100f) * (float) screen.y);

        return point;
    }

    public void updateFrame(int x, int y, int w, int h, boolean noProtect) {
        if (mContentView == null || mLayoutParams == null) return;

        if (protectedBoard && !noProtect) {
            Rect rect = getSafeFrame(x, y, w, h);
            x = rect.left;
            y = rect.top;
            w = rect.right;
            h = rect.bottom;
        }

        mLayoutParams.x = x;
        mLayoutParams.y = y;
        mLayoutParams.width = w;
        mLayoutParams.height = h;
        // Only an attached view is relaid out; otherwise the new values stay in mLayoutParams and
        // take effect on the next addView in show.
        if (null != getContentView().getParent()) getWindowManger().updateViewLayout(getContentView(), mLayoutParams);
    }

    /**
     * x, y是距离屏幕边缘的坐标。
     */
    public void updatePosition(int x, int y) {
        // Keeps the current size; the move is still clamped while protectedBoard is set.
        updateFrame(x, y, mLayoutParams.width, mLayoutParams.height, false);
    }

    public void updateSize(int w, int h) {
        updateFrame(mLayoutParams.x, mLayoutParams.y, w, h, false);
    }

    public static WindowManager getWindowManager(Context context) {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Clamps the frame to the physical screen; the returned Rect holds x, y, width, height.
     */
    private Rect getSafeFrame(int x, int y, int w, int h) {
        // Example, 1080 pixels wide with w 200 and x 1000: rightBorder is 880, so x becomes 880,
        // and a negative x becomes 0. The returned Rect stores width and height in right and
        // bottom, not edge coordinates.
        DisplayMetrics dm = DeviceInfoUtil.getPhysicalResolution(mAttachedContext);
        int maxX = dm.widthPixels;
        int maxY = dm.heightPixels;
        int rightBorder = maxX - w;
        int bottomBorder = maxY - h;
        if (w > maxX) w = maxX;
        if (h > maxY) h = maxY;
        if (x > rightBorder) x = rightBorder;
        if (y > bottomBorder) y = bottomBorder;

        if (x < 0) x = 0;
        if (y < 0) y = 0;

        return new Rect(x, y, w, h);
    }

    /**
     * 当前工作窗口就是这个
     */
    public final View getContentView() {
        return mContentView;
    }


    public final WindowManager.LayoutParams getLayoutParams() {
        return mLayoutParams;
    }

    public final Context getContext() {
        return mAttachedContext;
    }

    /**
     * Builds a comma-terminated list of the edges present in a Gravity value, in the order left,
     * right, bottom, top; LEFT|TOP gives left,top,.
     */
    public String side(int side) {
        StringBuilder s = new StringBuilder();
        if ((side & Gravity.LEFT) == Gravity.LEFT) {
            s.append("left,");
        }

        if ((side & Gravity.RIGHT) == Gravity.RIGHT) {
            s.append("right,");
        }

        if ((side & Gravity.BOTTOM) == Gravity.BOTTOM) {
            s.append("bottom,");
        }

        if ((side & Gravity.TOP) == Gravity.TOP) {
            s.append("top,");
        }
        return s.toString();
    }


    protected void hideIME() {
        if (null != this.getContentView()) {
            // Closes the soft keyboard for the window identified by the content view's window
            // token.
            InputMethodManager imm = (InputMethodManager) this.getContentView().getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            //隐藏软键盘
            imm.hideSoftInputFromWindow(this.getContentView().getWindowToken(), 0);
        }

    }
}
