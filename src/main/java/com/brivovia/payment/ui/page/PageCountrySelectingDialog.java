package com.brivovia.payment.ui.page;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brivovia.payment.core.controls.InitCtrl;
import com.brivovia.payment.lib.entity.CountryValue;
import com.brivovia.payment.lib.loaders.ResourceLoader;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.protocol.IShareVarsOperater;

/**
 * Asks for the player's country before auth, when the game gave none. The pick is kept, marked
 * in the "Init" prefs, and init goes on with it; the activity then closes.
 */
public class PageCountrySelectingDialog {

	private static final String TAG = "PageCountrySelectingDialog";
	private static PageCountrySelectingDialog sInstance;

	public static synchronized PageCountrySelectingDialog getInstance() {
		if (sInstance == null) {
			sInstance = new PageCountrySelectingDialog();
		}
		return sInstance;
	}

	public void showSelectCountryPage(final Activity activity, int screenWidth) {
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		LinearLayout list = new LinearLayout(activity);
		list.setOrientation(LinearLayout.VERTICAL);
		list.setBackgroundColor(Color.WHITE);
		list.addView(row(activity, ResourceLoader.getString("selectCountryTitle"), Color.BLACK));
		for (final CountryValue country : CountryValue.values()) {
			TextView item = row(activity, country.getName(), 0xFF1A73E8);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					select(activity, country);
				}
			});
			list.addView(item);
		}
		ScrollView scroll = new ScrollView(activity);
		scroll.addView(list);
		int width = screenWidth > 0 ? screenWidth * 85 / 100 : ViewGroup.LayoutParams.WRAP_CONTENT;
		dialog.setContentView(scroll, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.show();
	}

	private static TextView row(Context context, String text, int color) {
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setTextColor(color);
		tv.setTextSize(17);
		tv.setPadding(40, 28, 40, 28);
		return tv;
	}

	private void select(Activity activity, CountryValue country) {
		Logs.d(TAG, "country selected: " + country.getName());
		IShareVarsOperater.setCountryVars(country.getName());
		activity.getSharedPreferences("Init", 0).edit().putBoolean("hadSetCountryCode", true).commit();
		InitCtrl.init(activity.getApplicationContext());
		activity.finish();
	}
}
