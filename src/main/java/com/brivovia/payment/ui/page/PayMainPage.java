/*
 * Builds the payment-method menu page. initLayout reads the JSON layout config once and resets
 * startPay under _lock. It passes any pay_info from the page data on, sizes menu icons by screen
 * orientation, and adds one row per type from PayTypeFilter.newFilterPayType through addMenu.
 * addMenu picks the icon and label for a type, and getMenuItem turns them into a clickable row. A
 * click records selectedType, forwards to mABSCallBack and logs the time since the list was shown.
 * initLayout must run before addMenu, because rows rely on _config, pageRoot and imgparams.
 */
package com.brivovia.payment.ui.page;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivovia.payment.biz.entity.PaymentType;
import com.brivovia.payment.imp.ABSCallBack;
import com.brivovia.payment.lib.global.GlobalVars;
import com.brivovia.payment.lib.loaders.ResourceLoader;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.ui.style.CustomStyle;
import com.brivovia.payment.lib.ui.style.UIStyle;
import com.brivovia.payment.ui.config.BaseWidgetCtrl;
import com.brivovia.payment.ui.config.PayMainPageConfig;

import java.util.List;

public class PayMainPage extends CommonPayPage {

	/**
	 * Parsed layout config; cached after the first initLayout so later rebuilds reuse it instead
	 * of re-reading the JSON file.
	 */
	private PayMainPageConfig _config;
	
	private static String Tag = "PayMainPage";

	/**
	 * Per-row values collected by addMenu and consumed by getMenuItem; the click callback is the
	 * only behaviour it carries.
	 */
	private class MenuParams{
		ABSCallBack onMenuClick;
		int marginTop;
		Drawable itemIcon;
		String itemTxt;
		boolean needHotIcon;
	}
	
	/**
	 * Icon edge lengths in design units, scaled to pixels with PageUtil.countIntByScreen against
	 * screenWidth; landscape uses the smaller 68, portrait 88.
	 */
	private int imageLandscapeHeight = 68;
	private int imageProtalHeight = 88;
	private String config_file = "PayMainPage.json";
	private LinearLayout pageRoot;
	/**
	 * A single LayoutParams object is shared by every row's icon, so onConfigurationChanged can
	 * resize all icons by mutating it in place.
	 */
	private android.widget.LinearLayout.LayoutParams imgparams;
	/**
	 * Set when the list finishes building; each click subtracts it to log how long the user took
	 * to choose.
	 */
	private long mPaylistShowTime;
	
	public PayMainPage() {
		super();
		this.BASE_TAG = Tag;
		pageId = 10000;
	}

	@Override
	protected View initLayout(Context c) {
		
		//resolve  configuration
		if(_config==null)_config = PayMainPageConfig.prase(BaseWidgetCtrl.readConfigJson(config_file));
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(_config.pageRoot.params.width,_config.pageRoot.params.height);
		pageRoot = new LinearLayout(c);
		pageRoot.setLayoutParams(params);
		
		pageRoot.setGravity(_config.pageRoot.gravity);
		pageRoot.setOrientation(_config.pageRoot.orientation);
		
		// startPay is reset to 0 while holding _lock, so the write is ordered with any other block
		// synchronized on that lock.
		synchronized (_lock) {
			startPay = 0;
		}
		
		// Page data is optional; without it no pay info is set here.
		Bundle args = this.getData();
		if(args!=null){
			this.setPayInfo(args.getString("pay_info"));
		}
		
		Configuration mConfiguration = baseContext.getResources().getConfiguration(); //获取设置的配置信息 方向
		int ori = mConfiguration.orientation; 
		 
		// For example, landscape gives wh = 68, which is then scaled by screenWidth and used for
		// both the width and the height, so icons stay square.
		int wh = 0;
		if (ori == Configuration.ORIENTATION_LANDSCAPE){ 
		   	wh = imageLandscapeHeight;
		} 
		else{
			wh = imageProtalHeight;
		}
		imgparams = new LinearLayout.LayoutParams(PageUtil.countIntByScreen(wh,screenWidth), PageUtil.countIntByScreen(wh,screenWidth));
		
	
		List<PaymentType> payTypes = PayTypeFilter.newFilterPayType();
		
		// Rows follow the list order, and only index 0 is asked for the hot badge.
		for (int i = 0 ;i < payTypes.size(); i++) {
			boolean needHot = (i==0);
			addMenu(c, payTypes.get(i), needHot, 0);
		}
		
		// An empty list adds no rows and shows the unavailable dialog instead; baseContext must be
		// an Activity for that cast.
		if(payTypes.size()<=0){
			Logs.a(Tag, "select_type", "pt=unavailable");
			PaymentFailDialog.getInstance().showPaymentUnAvailableDialog((Activity) this.baseContext, BASE_TAG, screenWidth);
		}else{
			Logs.a(Tag, "show_paypage");
		}
		 mPaylistShowTime = System.currentTimeMillis();
		return pageRoot;
	}
	
	/**
	 * Appends one row to pageRoot, so it needs pageRoot, imgparams and _config from initLayout;
	 * topMargin is in design units and is scaled later.
	 */
	public void addMenu(Context c, final PaymentType type, boolean needHot, int topMargin) {
		
		MenuParams param = new MenuParams();
		param.marginTop = topMargin;
		param.needHotIcon = needHot;
		
		// The callback captures this row's type and stores it in selectedType before forwarding,
		// so the receiver of mABSCallBack can read the choice.
		param.onMenuClick = new ABSCallBack() {
			@Override
			public void call(Object... args) {
				selectedType = type;
				mABSCallBack.call(args);
			}
		};
		
		
		// A type with no case leaves itemIcon and itemTxt null; the row is still added, with no
		// icon and no text.
		switch (type) {
		
		case CARRIER_BILLING:
			param.itemIcon = getDrawable(c, "uc.9game.carrier.billing.png");
			param.itemTxt = ResourceLoader.getString("menuCarrierBilling");
			break;
		case TELKOMSEL_VOUCHER:
			param.itemIcon = getDrawable(c, "uc.9game.telkomsel.voucher.png");
			param.itemTxt = ResourceLoader.getString("menuTelkomselVoucher");
			break;
		case XL_VOUCHER:
			param.itemIcon = getDrawable(c, "uc.9game.xl.voucher.png");
			param.itemTxt = ResourceLoader.getString("menuXLVoucher");
			break;
		case MOL:
			param.itemIcon = getDrawable(c, "uc.9game.mol.png");
			param.itemTxt = ResourceLoader.getString("menuMOL");
			break;
		case ATM:
			param.itemIcon = getDrawable(c, "uc.9game.e_bank.png");
			param.itemTxt = ResourceLoader.getString("menuATM");
			break;
		case CODA_SEVEN:
			param.itemIcon = getDrawable(c, "uc.9game.store.png");
			param.itemTxt = ResourceLoader.getString("menuCodaSeven");
			break;
		case SMS:
			param.itemIcon = getDrawable(c, "uc.9game.mobile.png");
			param.itemTxt = ResourceLoader.getString("menuPhoneNoTxt");
			break;
		case CREDIT_CARD:
			param.itemIcon = getDrawable(c, "uc.9game.creditcard.png");
			param.itemTxt = ResourceLoader.getString("menuCreditCardPayTxt");
			break;
		case GOOGLEWALLET:
			param.itemIcon = getDrawable(c, "uc.9game.google.png");
			param.itemTxt = ResourceLoader.getString("menuGoogleWalletPayTxt");
			break;
		case ONE_STORE:
			param.itemIcon = getDrawable(c, "uc.9game.onestore.png");
			param.itemTxt = ResourceLoader.getString("menuOneStoreWalletPayTxt");
			break;
		// All three store variants share the same icon and label, so they look identical in the
		// list.
		case ONE_STORE_V16:
			param.itemIcon = getDrawable(c, "uc.9game.onestore.png");
			param.itemTxt = ResourceLoader.getString("menuOneStoreWalletPayTxt");
			break;
		case ONE_STORE_V19:
			param.itemIcon = getDrawable(c, "uc.9game.onestore.png");
			param.itemTxt = ResourceLoader.getString("menuOneStoreWalletPayTxt");
			break;		
		case NINEGAMETEST:
			param.itemIcon = getDrawable(c, "uc.9game.test.png");
			param.itemTxt = ResourceLoader.getString("menuBrivoViaTestPayTxt");
			// The test type overrides the caller's arguments: it always gets a 6-unit top margin
			// and never the hot badge, even at index 0.
			param.marginTop = 6;
			param.needHotIcon = false;
			break;
		case PAYTM_WALLET:
			param.itemIcon = getDrawable(c, "uc.9game.paytm.png");
			param.itemTxt = ResourceLoader.getString("menuPayTMTxt");
			break;
		case CASH_U:
			param.itemIcon = getDrawable(c, "uc.9game.cashu.png");
			param.itemTxt = ResourceLoader.getString("menuCashUTxt");
			break;
		case DEBIT_CARD:
			param.itemIcon = getDrawable(c, "uc.9game.debitcard.png");
			param.itemTxt = ResourceLoader.getString("menuDebitCardTxt");
			break;
		case NET_BANK:
			param.itemIcon = getDrawable(c, "uc.9game.ebank.png");
			param.itemTxt = ResourceLoader.getString("menuNetBankTxt");
			break;
		case ONE_CARD:
			param.itemIcon = getDrawable(c, "uc.9game.onecard.png");
			param.itemTxt = ResourceLoader.getString("menuOneCardTxt");
			break;
		case HUAWEI:
			param.itemIcon = getDrawable(c, "uc.9game.huawei.iap.png");
			param.itemTxt = ResourceLoader.getString("menuHuaweiWalletPayTxt");
			break;
		case SAMSUNG:
			param.itemIcon = getDrawable(c, "uc.9game.samsung.iap.png");
			param.itemTxt = ResourceLoader.getString("menuSamsungWalletPayTxt");
			break;
		case UNIPIN_EXPRESS:
			param.itemIcon = getDrawable(c, "uc.9game.unipin.png");
			param.itemTxt = ResourceLoader.getString("menuUnipinExpress");
			break;
		case UPI:
			param.itemIcon = getDrawable(c, "upi.png");
			param.itemTxt = ResourceLoader.getString("menuUPI");
			break; 
		case MY_CARD:
			param.itemIcon = getDrawable(c, "uc.9game.my_card.png");
			param.itemTxt = ResourceLoader.getString("menuMyCardPayTxt");
			break;

		}
		View menuItem = getMenuItem(c, param);
		pageRoot.addView(menuItem);
	}
	
	/**
	 * Builds one row: a clickable RelativeLayout with a pressed-state background, an optional hot
	 * badge placed by config rules, and an inner LinearLayout holding icon, label and arrow.
	 */
	private View getMenuItem(Context c, final MenuParams menuParam){
		
		android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(_config.payTypeMenu.menuLayout.params.width,_config.payTypeMenu.menuLayout.params.height);
		// Only the top margin varies per row; 0 for normal rows, 6 scaled units for the test row.
		params.setMargins(0, PageUtil.countIntByScreen(menuParam.marginTop,screenWidth), 0, 0);
		
		RelativeLayout menuItemLayout = new RelativeLayout(c);
		menuItemLayout.setLayoutParams(params);
		menuItemLayout.setBackgroundDrawable(CustomStyle.selectorDrawable(CustomStyle.getMenuItemBg(),CustomStyle.getMenuItemSelectedBg()));
		menuItemLayout.setClickable(true);
		menuItemLayout.setFocusable(true);
		
		if(menuParam.needHotIcon){
			RelativeLayout.LayoutParams hotParam = new RelativeLayout.LayoutParams(PageUtil.countIntByScreen(_config.payTypeMenu.hotImg.params.width,screenWidth), PageUtil.countIntByScreen(_config.payTypeMenu.hotImg.params.height,screenWidth));
			ImageView hot = new ImageView(c);
			hot.setScaleType(ImageView.ScaleType.CENTER_CROP);
			
			// The rule array is optional in the config; each entry is added as a RelativeLayout
			// rule to position the badge.
			if(_config.payTypeMenu.hotImg.rule!=null)for(int i=0;i<_config.payTypeMenu.hotImg.rule.length;i++){
				hotParam.addRule(_config.payTypeMenu.hotImg.rule[i]);
			}
			// Mirror style loads the badge through the overload with an extra 90 argument, as the
			// arrow below does with 180.
			if (!UIStyle.isMirrorStyle())
			{
				hot.setImageDrawable(getDrawable(c, "uc.9game.hot.png"));
			}
			else
			{
				hot.setImageDrawable(getDrawable(c, "uc.9game.hot.png", 90 ));
				
				
			}
			hot.setLayoutParams(hotParam);
			menuItemLayout.addView(hot);
		}
		
		RelativeLayout.LayoutParams itemParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		if(_config.payTypeMenu.itemLayout.rule!=null)for(int i=0;i<_config.payTypeMenu.itemLayout.rule.length;i++){
			itemParam.addRule(_config.payTypeMenu.itemLayout.rule[i]);
		}
		
		itemParam.setMargins(
				PageUtil.countIntByScreen(_config.payTypeMenu.itemLayout.params.marginLeft ,screenWidth),
				PageUtil.countIntByScreen(_config.payTypeMenu.itemLayout.params.marginTop ,screenWidth),
				PageUtil.countIntByScreen(_config.payTypeMenu.itemLayout.params.marginRight ,screenWidth),
				PageUtil.countIntByScreen(_config.payTypeMenu.itemLayout.params.marginBottom ,screenWidth));
		
		LinearLayout itemLayout = new LinearLayout(c);
		
		itemLayout.setOrientation(_config.payTypeMenu.itemLayout.orientation);
		itemLayout.setLayoutParams(itemParam);
		itemLayout.setGravity(_config.payTypeMenu.itemLayout.gravity);
		
			
		ImageView itemImg = new ImageView(c);
		itemImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
		itemImg.setLayoutParams(imgparams);
		itemImg.setImageDrawable(menuParam.itemIcon);
		
		LinearLayout.LayoutParams txtparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		
		txtparams.setMargins(
				PageUtil.countIntByScreen(_config.payTypeMenu.itemText.params.marginLeft ,screenWidth),
				PageUtil.countIntByScreen(_config.payTypeMenu.itemText.params.marginTop ,screenWidth),
				PageUtil.countIntByScreen(_config.payTypeMenu.itemText.params.marginRight ,screenWidth),
				PageUtil.countIntByScreen(_config.payTypeMenu.itemText.params.marginBottom ,screenWidth));
		// With a nonzero weight, the label takes the space left over by the icon and arrow along
		// the row's orientation.
		txtparams.weight = _config.payTypeMenu.itemText.params.weight;

		TextView itemText = new TextView(c);
		itemText.setLayoutParams(txtparams);
		itemText.setText(menuParam.itemTxt);
		itemText.setTextSize(_config.payTypeMenu.itemText.textSize);
		itemText.setTextColor(_config.payTypeMenu.itemText.textColor);
		itemText.setGravity(_config.payTypeMenu.itemText.gravity);
		
		// This override applies only in mirror style with EQUIPMENT_OS equal to "2.3.5", ignoring
		// case; the isEmpty check keeps a null value from reaching equalsIgnoreCase.
		if(UIStyle.isMirrorStyle() && !TextUtils.isEmpty(GlobalVars.EQUIPMENT_OS) && GlobalVars.EQUIPMENT_OS.equalsIgnoreCase("2.3.5"))
		{ 
			itemText.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		}
		
		LinearLayout.LayoutParams arrowparams = new LinearLayout.LayoutParams(PageUtil.countIntByScreen(_config.payTypeMenu.rightArrow.params.width,screenWidth), PageUtil.countIntByScreen(_config.payTypeMenu.rightArrow.params.height,screenWidth));
		
		ImageView arrow = new ImageView(c);
		arrow.setScaleType(ImageView.ScaleType.CENTER_CROP);
		if (!UIStyle.isMirrorStyle())
		{
			arrow.setImageDrawable(getDrawable(c, "uc.9game.rightarrow.png"));
		}
		else
		{
			arrow.setImageDrawable(getDrawable(c, "uc.9game.rightarrow.png",180));
		}
		arrow.setLayoutParams(arrowparams);
		
		// Mirror style reverses the child order, so the icon sits at the far end and the arrow at
		// the start.
		if (!UIStyle.isMirrorStyle())
		{
			itemLayout.addView(itemImg);
			itemLayout.addView(itemText);
			itemLayout.addView(arrow);
		}
		else
		{
			itemLayout.addView(arrow);
			itemLayout.addView(itemText);
			itemLayout.addView(itemImg);
		}
		
		menuItemLayout.addView(itemLayout);
		
		menuItemLayout.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The selection callback runs before the timing log; for example, a list shown at
				// 1000 ms and clicked at 4500 ms logs duration=3500.
				menuParam.onMenuClick.call();
				long mPayListClickTime = System.currentTimeMillis();
				long duration = mPayListClickTime - mPaylistShowTime;
				Logs.a(Tag, "paylist_duration", "duration="+duration);
				Logs.trace(Tag+":payList click selectedType="+selectedType);
			}
		});
				
		return menuItemLayout;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Reads the orientation from baseContext rather than the passed context and only resizes the
	 * shared imgparams; rows are not rebuilt and the config is not re-read.
	 */
	@Override
	public void onConfigurationChanged(Context c){
		Configuration mConfiguration = baseContext.getResources().getConfiguration(); //获取设置的配置信息 方向
		int ori = mConfiguration.orientation; 
		int wh = 0;
		if (ori == Configuration.ORIENTATION_LANDSCAPE) { 
		    wh = PageUtil.countIntByScreen(imageLandscapeHeight,screenWidth);
		    imgparams.width=wh;
			imgparams.height=wh;
		} 
		else{
			wh = PageUtil.countIntByScreen(imageProtalHeight,screenWidth);
			imgparams.width=wh;
			imgparams.height=wh;
		}
		Logs.trace(Tag+":onConfigurationChanged");
	}

	@Override
	protected void setTitleText(TextView title) {
		title.setText(ResourceLoader.getString("payMainPageTitle"));
	}
}
