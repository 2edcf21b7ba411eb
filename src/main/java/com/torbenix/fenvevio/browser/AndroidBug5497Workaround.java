/*
 * Reports soft-keyboard show and hide for an activity by watching the visible height of its
 * content view's first child. A global layout listener compares the visible display frame height
 * with the last height it saw. A drop calls keyboardShow and a rise calls keyboardHide; the change
 * after an orientation switch is skipped. Every height change also passes the visible frame to
 * keyboardMaybeChange. destroy removes the listener.
 */
package com.torbenix.fenvevio.browser;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 监听可用高度变化，回调虚拟键盘的显示与隐藏。
 */
public class AndroidBug5497Workaround {

    public interface Callback {

        void keyboardShow(int usableHeightSansKeyboard);

        void keyboardMaybeChange(Rect r, int usableHeightSansKeyboard, int currentOrientation);

        void keyboardHide(int usableHeightSansKeyboard);
    }

    public static AndroidBug5497Workaround assistActivity(Activity activity, Callback callback) {
        return new AndroidBug5497Workaround(activity, callback);
    }

    private View mChildOfContent;
    /**
     * Last visible height seen; the constructor sets the starting value.
     */
    private int usableHeightPrevious;
    private ViewTreeObserver.OnGlobalLayoutListener listener;
    private int currentOrientation;

    private void possiblyResizeChildOfContent(Activity activity, Callback callback) {
        int usableHeightNow = computeUsableHeight();
        // Layout passes that leave the height unchanged do nothing, so callbacks fire only on real
        // changes.
        if (usableHeightNow != usableHeightPrevious) {
            if (mChildOfContent != null) {
                mChildOfContent.requestLayout();
            }

            final int currentOrientation = activity.getResources().getConfiguration().orientation;
            // A rotation from portrait 1800 to landscape 900 shrinks the height without any
            // keyboard. Here only the new orientation is recorded, so no false keyboardShow fires.
            if (this.currentOrientation != currentOrientation) {
                // orientation 改变的时候 直接跳过这次layout 不然会导致横竖屏切换的时候 多算一次resize
                this.currentOrientation = currentOrientation;
            } else {
                if (usableHeightNow < usableHeightPrevious) {
                    // usableHeightNow 变小，keyboard probably just became visible
                    callback.keyboardShow(usableHeightNow);
                } else {
                    // keyboard probably just became hidden
                    callback.keyboardHide(usableHeightNow);
                }
            }
            // Updated in both branches so the next comparison starts from the post-rotation
            // height.
            usableHeightPrevious = usableHeightNow;

            //输出键盘遮挡范围
            if (mChildOfContent != null) {
                Rect mKeyboardInsetsRect = new Rect();
                mChildOfContent.getWindowVisibleDisplayFrame(mKeyboardInsetsRect);
                // Fires on every height change, including the skipped rotation case.
                callback.keyboardMaybeChange(mKeyboardInsetsRect, usableHeightNow, currentOrientation);
            }
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        // Height of the window area not covered by system UI or the keyboard; a top of 60 and a
        // bottom of 1800 give 1740.
        return (r.bottom - r.top);
    }

    private AndroidBug5497Workaround(final Activity activity, final Callback callback) {
        currentOrientation = activity.getResources().getConfiguration().orientation;
        FrameLayout content = activity.findViewById(android.R.id.content);
        // Without a content view or a first child, no listener is attached and no callback ever
        // fires.
        if (content != null) {
            mChildOfContent = content.getChildAt(0);
            if (mChildOfContent != null) {
                listener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        possiblyResizeChildOfContent(activity, callback);
                    }
                };
                mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(listener);
                // The baseline is taken right after registration, so the first callback compares
                // against the height at construction time.
                usableHeightPrevious = computeUsableHeight();
            }
        }
    }

    public void destroy() {
        // Does nothing if the constructor never attached a listener.
        if (mChildOfContent != null && listener != null) {
            mChildOfContent.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    }
}
