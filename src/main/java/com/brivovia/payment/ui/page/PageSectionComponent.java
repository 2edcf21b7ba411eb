package com.brivovia.payment.ui.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * Images of the pay pages, from the assets.
 */
public class PageSectionComponent {

	/**
	 * The asset image, turned by degrees[0] when given; null when the asset is missing.
	 */
	public static Drawable getDrawable(Context context, String asset, float... degrees) {
		InputStream in = null;
		try {
			in = context.getAssets().open(asset);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			if (bitmap == null) {
				return null;
			}
			if (degrees != null && degrees.length > 0 && degrees[0] != 0) {
				Matrix matrix = new Matrix();
				matrix.postRotate(degrees[0]);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			}
			return new BitmapDrawable(context.getResources(), bitmap);
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
