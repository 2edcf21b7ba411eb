package com.ixnevio.notchlib;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.util.List;

/**
 * Lets the window draw into the notch and reports the notch from DisplayCutout (API 28 and up).
 */
public class NotchScreenManager {

	private static final NotchScreenManager instance = new NotchScreenManager();

	public static NotchScreenManager getInstance() {
		return instance;
	}

	public void setDisplayInNotch(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
			lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			activity.getWindow().setAttributes(lp);
		}
	}

	public void getNotchDetailInfo(Activity activity, final INotchScreen.NotchScreenDetailInfoCallback callback) {
		final INotchScreen.NotchScreenInfo info = new INotchScreen.NotchScreenInfo();
		final View decor = activity.getWindow().getDecorView();
		decor.post(new Runnable() {
			@Override
			public void run() {
				Rect rect = null;
				String location = "";
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
					WindowInsets insets = decor.getRootWindowInsets();
					DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
					List<Rect> rects = cutout == null ? null : cutout.getBoundingRects();
					if (rects != null && !rects.isEmpty()) {
						rect = rects.get(0);
						location = cutout.getSafeInsetTop() > 0 ? "top" : cutout.getSafeInsetBottom() > 0 ? "bottom"
								: cutout.getSafeInsetLeft() > 0 ? "left" : "right";
					}
				}
				info.hasNotch = rect != null;
				callback.onDetailResult(info, rect == null ? 0 : rect.width(), rect == null ? 0 : rect.height(), location);
			}
		});
	}
}
