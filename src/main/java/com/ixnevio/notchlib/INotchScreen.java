package com.ixnevio.notchlib;

/**
 * Notch (display cutout) information of a screen.
 */
public interface INotchScreen {

	class NotchScreenInfo {
		public boolean hasNotch;
	}

	interface NotchScreenDetailInfoCallback {
		/** width and height of the cutout in pixels; location "top", "bottom", "left" or "right". */
		void onDetailResult(NotchScreenInfo notchScreenInfo, int width, int height, String location);
	}
}
