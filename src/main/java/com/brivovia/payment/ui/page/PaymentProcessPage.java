/*
 * Shows the page that waits for a payment result: a spinning header with a title, a tips text, and
 * two buttons to go back or to ask again for the order status. On start the page registers its
 * trade (read from getData() under "trade_id") in ShareVars.fortumoTradeIdStore, sets itself as
 * ShareVars.globalCallBack and asks a FortumoOrderHadler to start querying. Results come back
 * through call(), which opens the result page only when this page is current and the trade id
 * matches. initLayout must run before onConfigurationChanged, which resizes the tips block and
 * bottom bar through the fields tipsLayoutParams, bottom and bottomParams. A 30-step countdown in
 * the title ends with exitSDK(false).
 */
package com.brivovia.payment.ui.page;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivovia.payment.biz.order.handler.FortumoOrderHadler;
import com.brivovia.payment.biz.order.handler.IQueryOrderObserver;
import com.brivovia.payment.biz.order.handler.ISubObserver;
import com.brivovia.payment.biz.order.utils.ShareVars;
import com.brivovia.payment.lib.loaders.ResourceLoader;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.ui.style.Colors;
import com.brivovia.payment.lib.ui.style.CustomStyle;
import com.brivovia.payment.lib.ui.style.UIStyle;
import com.brivovia.payment.lib.utils.TaskExecutor;
import com.brivovia.payment.ui.BasePage;
import com.brivovia.payment.ui.config.BaseWidgetCtrl;
import com.brivovia.payment.ui.config.PaymentProcessPageConfig;
import com.brivovia.payment.ui.config.cmpconf.ContentHeaderConfig;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 获取支付结果页面
 * 
 */
public class PaymentProcessPage extends BasePage implements IQueryOrderObserver {

	private final String Tag = "PaymentProcessPage";
	/**
	 * Measured height of the processing header, kept so onConfigurationChanged can rebuild the
	 * tips height without measuring the header again.
	 */
	private int titleHeight = 0;
	private PaymentProcessPageConfig _config;
	private String config_file = "PaymentProcessPage.json";
	private TextView textTitle;
    Dialog dialog = null;


	/**
	 * Query starter, created lazily in onStart; needQuery does nothing while it is null.
	 */
	private ISubObserver mObserver;

	public PaymentProcessPage() {
		this.BASE_TAG = "PaymentProcessPage";
		// Compared with ShareVars.currentShowPageId in call() to tell whether this page is the one
		// on screen.
		this.pageId = 10003;
	}

	@Override
	protected void initData(Context context) {
	}

	@Override
	protected void initListener(Context context) {
	}

	@Override
	protected View initLayout(Context context) {
        // The JSON config is read and parsed only once; later layouts reuse the parsed object.
        if(_config == null){
            JSONObject obj = BaseWidgetCtrl.readConfigJson(config_file);
            _config = PaymentProcessPageConfig.prase(obj);
        }

        // Root width and height come straight from the config, unlike most sizes here, which go
        // through countIntByScreen.
        RelativeLayout.LayoutParams _contentLp = new RelativeLayout.LayoutParams(  _config.pageRoot.params.width, _config.pageRoot.params.height);

		LinearLayout contentRoot = new LinearLayout(context);
        contentRoot.setLayoutParams(_contentLp);
        contentRoot.setGravity(_config.pageRoot.gravity);
        contentRoot.setOrientation(_config.pageRoot.orientation);

		// The header must be built before startCountDown below, because getProcessingHeader
		// assigns textTitle, which the countdown reads.
		contentRoot.addView(getContentHeader(context));
		contentRoot.addView(getBottomPart(context));
        // Starts at 30 with one step per 1000 ms; the countdown only runs if the title text
        // contains "30".
        startCountDown(30,1000);
		return contentRoot;
	}

    LinearLayout.LayoutParams bottomParams;

    private LinearLayout bottom;
	private LinearLayout getBottomPart(Context context) {
		bottomParams = new LinearLayout.LayoutParams(_config.bottom.params.width, _config.bottom.params.height);
		bottomParams.setMargins(	PageUtil.countIntByScreen(_config.bottom.params.marginLeft, screenWidth),
                PageUtil.countIntByScreen(_config.bottom.params.marginTop, screenWidth),
                PageUtil.countIntByScreen(_config.bottom.params.marginRight, screenWidth),
                PageUtil.countIntByScreen(_config.bottom.params.marginBottom, screenWidth)
        );

		bottom = new LinearLayout(context);
		bottom.setLayoutParams(bottomParams);

		Configuration _o = context.getResources().getConfiguration();
		// Landscape puts the two buttons side by side and portrait stacks them;
		// onConfigurationChanged repeats the same choice later.
		if (_o.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			bottom.setOrientation(LinearLayout.HORIZONTAL);
		} else {
			bottom.setOrientation(LinearLayout.VERTICAL);
		}

		bottom.setGravity(Gravity.CENTER);

		// Each selector pairs two rounded backgrounds whose corner value comes from 33; which
		// state uses which background is decided by CustomStyle.selectorDrawable.
		StateListDrawable enquiryBg = CustomStyle.selectorDrawable(
				CustomStyle.getRoundConnerBg(Colors.orangeColor, PageUtil.countIntByScreen(33, screenWidth)),
				CustomStyle.getRoundConnerBg(0xFFEB9307, PageUtil.countIntByScreen(33, screenWidth)));

		StateListDrawable backToGameBg = CustomStyle.selectorDrawable(
				CustomStyle.getRoundConnerBg(0xFFDADADA, PageUtil.countIntByScreen(33, screenWidth)),
				CustomStyle.getRoundConnerBg(0xFFDEDEDE, PageUtil.countIntByScreen(33, screenWidth)));

        LinearLayout.LayoutParams paramEnquiryBT = new LinearLayout.LayoutParams(_config.enquiryBtn.params.width, PageUtil.countIntByScreen(_config.enquiryBtn.params.height, screenWidth));
		paramEnquiryBT.setMargins(PageUtil.countIntByScreen(_config.enquiryBtn.params.marginLeft, screenWidth),
                PageUtil.countIntByScreen(_config.enquiryBtn.params.marginTop, screenWidth),
                PageUtil.countIntByScreen(_config.enquiryBtn.params.marginRight, screenWidth),
                PageUtil.countIntByScreen(_config.enquiryBtn.params.marginBottom, screenWidth)
        );

		paramEnquiryBT.weight = _config.enquiryBtn.params.weight;

		final Button enquiryBtn = new Button(context);
		enquiryBtn.setLayoutParams(paramEnquiryBT);
		enquiryBtn.setText(ResourceLoader.getString("enquiryBtnTxt"));
		enquiryBtn.setBackgroundDrawable(enquiryBg);
        enquiryBtn.setTextColor(_config.enquiryBtn.textColor);
		enquiryBtn.setTextSize(_config.enquiryBtn.textSize);

        // measure(0, 0) measures with an unspecified spec, giving the button's natural height,
        // which is then raised to at least the value countIntByScreen gives for 60.
        enquiryBtn.measure(0, 0);
        int h1 = enquiryBtn.getMeasuredHeight();
        int minHeight1 = PageUtil.countIntByScreen(60, screenWidth);
        h1 = h1 <= minHeight1 ? minHeight1: h1;
        paramEnquiryBT.height = h1;

		enquiryBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // The store scan runs through TaskExecutor, while the toast below is shown at once
                // on every click.
                TaskExecutor.executeTask(new Runnable() {
                    @Override
                    public void run() {
                        Logs.trace(Tag + ": check Status click");


                        // trade is reset to "" on each miss, so after the loop it is non-empty
                        // only when an entry's key matches this page's trade id, ignoring case.
                        String trade = "";
                        for(int i=0; i<ShareVars.fortumoTradeIdStore.size(); i++) {
                            HashMap<String, JSONObject> entity = ShareVars.fortumoTradeIdStore.get(i);
                            trade = entity.keySet().iterator().next();
                            if(trade.equalsIgnoreCase(getData().getString("trade_id"))) {
                                break;
                            }
                            trade = "";
                        }

                        // Only a trade no longer in the store is added back, which also starts a
                        // new query; when it is still stored nothing more happens here.
                        if("".equalsIgnoreCase(trade)){
                            addToQueryStore();
                        }
                    }
                });

				Toast.makeText(baseContext, ResourceLoader.getString("orderQueryingToast"), Toast.LENGTH_SHORT).show();
			}
		});

		LinearLayout.LayoutParams paramBackGameBT = new LinearLayout.LayoutParams(_config.backToGameBtn.params.width, PageUtil.countIntByScreen(_config.backToGameBtn.params.height, screenWidth));
		paramBackGameBT.weight = _config.backToGameBtn.params.weight;
		paramBackGameBT.setMargins( PageUtil.countIntByScreen(_config.backToGameBtn.params.marginLeft, screenWidth),
                PageUtil.countIntByScreen(_config.backToGameBtn.params.marginTop, screenWidth),
                PageUtil.countIntByScreen(_config.backToGameBtn.params.marginRight, screenWidth),
                PageUtil.countIntByScreen(_config.backToGameBtn.params.marginBottom, screenWidth)
        );


		Button backToGameBtn = new Button(context);
		backToGameBtn.setText(ResourceLoader.getString("backToGameBtnTxt"));
		backToGameBtn.setBackgroundDrawable(backToGameBg);
		backToGameBtn.setTextColor(0xFF545454);
		backToGameBtn.setTextSize(_config.backToGameBtn.textSize);
        backToGameBtn.setLayoutParams(paramBackGameBT);

        // Same sizing as the enquiry button: natural height, floored at the minimum derived from
        // 60.
        backToGameBtn.measure(0, 0);
        int h = backToGameBtn.getMeasuredHeight();
        int minHeight = PageUtil.countIntByScreen(60, screenWidth);
        h = h <= minHeight ? minHeight: h;
        paramBackGameBT.height = h;

		backToGameBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                Logs.trace(Tag + ": backToGame click");
                // Leaves with false, while the back key and close button pass true.
                exitSDK(false);
			}
		});

		// The back button is added first, so it sits to the left of or above the enquiry button.
		bottom.addView(backToGameBtn);
		bottom.addView(enquiryBtn);

        // Fixes the bar's height to its measured content height, replacing the height taken from
        // the config.
        bottom.measure(0, 0);
        bottomParams.height = bottom.getMeasuredHeight();
        bottom.setLayoutParams(bottomParams);
		return bottom;
	}

    /**
     * Kept so onConfigurationChanged can change the tips block height after an orientation change.
     */
    LinearLayout.LayoutParams tipsLayoutParams;
	private LinearLayout getContentHeader(Context context) {

		LinearLayout content = new LinearLayout(context);
		content.setOrientation(_config.contentRoot.orientation);
		Configuration _o = baseContext.getResources().getConfiguration();

		content.setGravity(_config.contentRoot.gravity);

		int h;
		// Base height for the tips block: the value from 180 in landscape, from 240 in portrait;
		// the header's measured height is added to it below.
		if (_o.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			h = PageUtil.countIntByScreen(180, screenWidth);
		} else {
			h = PageUtil.countIntByScreen(240, screenWidth);
		}

		String tips = ResourceLoader.getString("progressText");
		View header = getProcessingHeader(context, _config.processingHeader, tips);
		header.measure(0, 0);
		titleHeight = header.getMeasuredHeight();
		h += titleHeight;
        tipsLayoutParams = new LinearLayout.LayoutParams( _config.tipsLayout.params.width,h);

		LinearLayout tipsLayout = new LinearLayout(context);
		tipsLayout.setOrientation(_config.tipsLayout.orientation);
		tipsLayout.setLayoutParams(tipsLayoutParams);
        tipsLayout.setGravity(_config.tipsLayout.gravity);
		tipsLayout.addView(header);


        LinearLayout.LayoutParams textTipsParams = new LinearLayout.LayoutParams(_config.textTips.params.width, _config.textTips.params.height);
        textTipsParams.setMargins(PageUtil.countIntByScreen(_config.textTips.params.marginLeft, screenWidth),
                PageUtil.countIntByScreen(_config.textTips.params.marginTop, screenWidth),
                PageUtil.countIntByScreen(_config.textTips.params.marginRight, screenWidth),
                PageUtil.countIntByScreen(_config.textTips.params.marginBottom, screenWidth)
        );

		TextView tv = new TextView(context);
		tv.setLayoutParams(textTipsParams);
		tv.setSingleLine(false);
		tv.setText(ResourceLoader.getString("progressContentTips"));
        tv.setGravity(_config.textTips.gravity);
		tv.setTextColor(0xFF808080);
		tv.setTextSize(_config.textTips.textSize);

		if (UIStyle.isMirrorStyle()) {
			tv.setLineSpacing(1, 1.2f);
		}
		tipsLayout.addView(tv);

		content.addView(tipsLayout);

		return content;
	}

	@Override
	public void onConfigurationChanged(Context context) {
        // Relies on the fields set by initLayout; if they are still null, the exception is only
        // logged and nothing is resized.
        try {

			Configuration _o = baseContext.getResources().getConfiguration();
			int h;
			if (_o.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				h = PageUtil.countIntByScreen(180, screenWidth);
			} else {
				h = PageUtil.countIntByScreen(240, screenWidth);
			}

			// Same sum as in getContentHeader but with the cached titleHeight: with base B for the
			// new orientation and header height T, the tips block becomes B + T.
			h += titleHeight;
			tipsLayoutParams.height = h;

			// Orientation is read from the current configuration, as in getBottomPart.
			if(_o.orientation == Configuration.ORIENTATION_LANDSCAPE){
                bottom.setOrientation(LinearLayout.HORIZONTAL);
            }else{
                bottom.setOrientation(LinearLayout.VERTICAL);
            }
            bottom.measure(0,0);
			bottomParams.height = bottom.getMeasuredHeight();
            bottom.setLayoutParams(bottomParams);
        } catch(Exception ex){
			Logs.e(Tag, "onConfigurationChanged err:" + ex.getMessage(), 6076);
        }

		Logs.trace(Tag + ":onConfigurationChanged");
	}

	@Override
	protected void setTitleText(TextView titleCtrl) {
		titleCtrl.setText(ResourceLoader.getString("payProgressPageTitle"));
	}

	@Override
	public boolean onBackPressed() {
		Logs.trace(Tag + ":onBackPressed");
        // Back and close both leave with exitSDK(true) and return true to mark the event as
        // handled.
        exitSDK(true);
		return true;
	}

	@Override
	public boolean onCloseBtnClick() {
		Logs.trace(Tag + ":onCloseBtnClick");
        exitSDK(true);
		return true;
	}

	@Override
	public void onStart() {
		super.onStart();
		Logs.d(Tag, "get in result query!");
		// The FortumoOrderHadler is made once and kept across later onStart calls.
		if (mObserver == null) {
			mObserver = new FortumoOrderHadler();
		}
		// An order already in the store is not added again; the page only takes its results back.
		if (!isInQueryStore()) {
			addToQueryStore();
		} else {
			ShareVars.globalCallBack = this;
		}
	}

	/**
	 * Returns true when any stored entry's single key equals this page's trade id, ignoring case;
	 * a missing data bundle gives a null id, which matches nothing. The scan holds the store's
	 * lock.
	 */
	private boolean isInQueryStore() {
		Bundle data = getData();
		String tradeId = data == null ? null : data.getString("trade_id");
		synchronized (ShareVars.fortumoTradeIdStore) {
			for (int i = 0; i < ShareVars.fortumoTradeIdStore.size(); i++) {
				if (ShareVars.fortumoTradeIdStore.get(i).keySet().iterator().next().equalsIgnoreCase(tradeId)) {
					return true;
				}
			}
		}
		return false;
	}

    private void addToQueryStore(){
        try {
        // Each store entry is a one-key map from trade id to a JSON record whose isQuery starts
        // false; isInQueryStore and the click scan read only that first key. Any exception is only
        // printed, and if it is thrown before the add, nothing is stored or queried.
        HashMap<String, JSONObject> entity = new HashMap<String, JSONObject>();
        JSONObject obj = new JSONObject();
        obj.put("isQuery", false);
        obj.put("orderId", getData().getString("trade_id"));
        obj.put("order_time", getData().getString("order_time"));
        obj.put("ext_info", getData().getString("ext_info"));

        entity.put(getData().getString("trade_id"), obj);
        ShareVars.fortumoTradeIdStore.add(entity);
        // Set before needQuery so results from the query can reach this page.
        ShareVars.globalCallBack = this;
        needQuery();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

	@Override
	public void onStop() {
		super.onStop();
		// Clearing the callback while stopped keeps results from reaching this page; onStart sets
		// it again.
		ShareVars.globalCallBack = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void RegisterSubObserver(ISubObserver o) {
	}

	@Override
	public void RemoveSubObserver(ISubObserver o) {
	}

	@Override
	public void call(Object... args) {
		// args[0] is the target page type as a number and args[1] the trade id the result belongs
		// to.
		if (args.length > 0) {
			int pageType = Integer.valueOf(args[0].toString());

            // Whether the SDK activity is in front or in the background, the result page opens
            // only if this page is current and the ids match, ignoring case; in any other state
            // the result is dropped. The background branch also swallows exceptions.
            if(PageUtil.isSDKActivity(baseContext)) {
                if (ShareVars.currentShowPageId == this.pageId && getData().getString("trade_id").equalsIgnoreCase(args[1].toString())){
                    startPage(pageType, getData(), this.pageId);
                }
            }else {
				try {
					if (PageUtil.isSDKActivityBackground(baseContext)) {
						if (ShareVars.currentShowPageId == this.pageId && getData().getString("trade_id").equalsIgnoreCase(args[1].toString())) {
							startPage(pageType, getData(), this.pageId);
						}
					}
				} catch (Exception ex){
					ex.printStackTrace();
				}
            }
		}
	}

	@Override
	public void needQuery() {
		// Starts querying through the observer; before onStart has created it this does nothing.
		if(mObserver != null) {
			mObserver.startQuery();
		}
	}

	public View getProcessingHeader(Context context, ContentHeaderConfig.ProcessingHeaderConfig _config, String Title) {


        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The shorter screen side is used as the width, e.g. 1920 x 1080 gives 1080, so header
        // sizes come out the same in both orientations; this local hides the field of the same
        // name.
        int screenWidth = wm.getDefaultDisplay().getWidth();
        int screenHeigt = wm.getDefaultDisplay().getHeight();
        if (screenWidth > screenHeigt) {
            screenWidth = screenHeigt;
        }

        LinearLayout.LayoutParams _contentLp = new LinearLayout.LayoutParams( _config.headerContentlayout.params.width, _config.headerContentlayout.params.height);

        RelativeLayout root = new RelativeLayout(context);
        root.setLayoutParams(_contentLp);

        int paddingLeft = PageUtil.countIntByScreen(_config.headerContentlayout.paddingLeft, screenWidth);
        int paddingRight = PageUtil.countIntByScreen(_config.headerContentlayout.paddingRight, screenWidth);
        int paddingTop = PageUtil.countIntByScreen(_config.headerContentlayout.paddingTop, screenWidth);
        int paddingBottom = PageUtil.countIntByScreen(_config.headerContentlayout.paddingBottom, screenWidth);
        root.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        root.setGravity(_config.headerContentlayout.gravity);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(_config.content.params.width,
                _config.content.params.height);

        // Each configured rule, if any, is added to place the content block inside the relative
        // root.
        if(_config.content.rule != null) {
            for (int i = 0; i < _config.content.rule.length; i++) {
                layoutParams.addRule(_config.content.rule[i]);
            }
        }

        LinearLayout contentView = new LinearLayout(context);
        contentView.setLayoutParams(layoutParams);
        contentView.setOrientation(_config.content.orientation);
        contentView.setGravity(_config.content.gravity);

        int iconWidth = PageUtil.countIntByScreen(_config.iconImg.params.width, screenWidth);
        int iconHeight = PageUtil.countIntByScreen(_config.iconImg.params.height, screenWidth);
        LinearLayout.LayoutParams _imgLayoutParams = new LinearLayout.LayoutParams(iconWidth, iconHeight);

        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(_imgLayoutParams);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Drawable imgDrawable = PageSectionComponent.getDrawable(context, "uc.9game.process.png");
        imageView.setImageDrawable(imgDrawable);
        CustomStyle.setRotateAnmitation(imageView);

        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(_config.textTitle.params.width, _config.textTitle.params.height);
        layoutParams2.setMargins(PageUtil.countIntByScreen(_config.textTitle.params.marginLeft, screenWidth),
                PageUtil.countIntByScreen(_config.textTitle.params.marginTop, screenWidth),
                PageUtil.countIntByScreen(_config.textTitle.params.marginRight, screenWidth),
                PageUtil.countIntByScreen(_config.textTitle.params.marginBottom, screenWidth));

        // Assigned to the field so startCountDown can rewrite this title later.
        textTitle = new TextView(context);
        textTitle.setText(Title);
        textTitle.setTextColor(0xFF7A7A7A);
        textTitle.setTextSize(_config.textTitle.textSize);
        textTitle.setLayoutParams(layoutParams2);

        // Mirror style puts the title before the icon, otherwise the icon comes first.
        if(!UIStyle.isMirrorStyle()){
            contentView.addView(imageView);
            contentView.addView(textTitle);
        }else{
            contentView.addView(textTitle);
            contentView.addView(imageView);
        }
        root.addView(contentView);
		// The root's height is fixed to its measured height, which getContentHeader then reads as
		// titleHeight.
		root.measure(0,0);
		_contentLp.height = root.getMeasuredHeight();
		root.setLayoutParams(_contentLp);
        return root;
    }

    private void startCountDown(int count, final int duration) {
        try {

            // Goes on only while the title still contains the current number; each step, after
            // duration ms, replaces it with the number minus one, e.g. "30" becomes "29". A step
            // that runs with 0 calls exitSDK(false). Errors are only printed.
            if(textTitle!= null && textTitle.getText().toString().contains(""+ count)){
                final int c = count;
                textTitle.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (c > 0) {
                            final int count = c-1;
                            String tips = textTitle.getText().toString().replace("" + c, "" + count);
                            textTitle.setText(tips);

                            startCountDown(count, duration);
                        } else {
                            exitSDK(false);
                        }
                    }
                }, duration);
            }

        } catch (Throwable tr) {
            tr.printStackTrace();
        }

    }
}
