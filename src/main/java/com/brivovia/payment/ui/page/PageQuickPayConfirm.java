/*
 * Payment page with no choice list of its own. initLayout builds an empty vertical container and
 * loads product info from pay_info through setPayInfo. onStart picks the first type from
 * PayTypeFilter.newFilterPayType and fires mABSCallBack, or shows the payment-unavailable dialog
 * if the list is empty. Whether the parent is page 10001 decides the parent root's visibility and
 * whether cancelling the retry dialog finishes the page.
 */
package com.brivovia.payment.ui.page;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivovia.payment.biz.entity.PaymentType;
import com.brivovia.payment.lib.loaders.ResourceLoader;
import com.brivovia.payment.lib.logger.Logs;

import java.util.List;

public class PageQuickPayConfirm extends CommonPayPage {

    private static String Tag = "QuickPayConfirmPage";
    private LinearLayout pageRoot;

    public PageQuickPayConfirm() {
        BASE_TAG = Tag;
        // Matches the 10002 key in PageMaping.
        pageId = 10002;
    }

    @Override
    protected View initLayout(Context context) {

        RelativeLayout.LayoutParams fl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        pageRoot = new LinearLayout(context);
        pageRoot.setLayoutParams(fl);
        pageRoot.setGravity(Gravity.CENTER);
        pageRoot.setOrientation(LinearLayout.VERTICAL);
        // getData() must be non-null here. A missing or malformed pay_info leaves info unchanged,
        // because setPayInfo swallows the parse error.
        String orderCreateResultInfo = getData().getString("pay_info");
        setPayInfo(orderCreateResultInfo);

        return pageRoot;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The parent root layout is shown only when this page was opened from page 10001.
        if(parentPage == 10001) {
            getParentRootLayout().setVisibility(View.VISIBLE);
        } else {
            getParentRootLayout().setVisibility(View.GONE);
        }

        /** 直接选择第一种可用的支付方式发起支付 */
        autoSelectPayTypeController();
    }

    private void autoSelectPayTypeController() {
        List<PaymentType> paymentTypes = PayTypeFilter.newFilterPayType();
        // With an empty list, nothing is launched and only the unavailable dialog appears.
        if (paymentTypes.size() > 0) {
            PaymentType paymentType = (paymentTypes.get(0));

            // This assigns the static selectedType shared by all pages. super.onStart has just
            // reset startPay to 0, so every start of this page launches the first type again.
            selectedType = paymentType;
            mABSCallBack.call();

            Logs.a(Tag,"show_paypage");
        } else {
            Logs.a(Tag,"quick_pay", "pt=unavailable");
            PaymentFailDialog.getInstance().showPaymentUnAvailableDialog((Activity)baseContext, BASE_TAG , screenWidth);
        }
        return;
    }

    @Override
    public void onPagePrepare() {
        page = null;
    }

    @Override
    public void onConfigurationChanged(Context context) {
        Logs.trace("PageQuickPayConfirm:onConfigurationChanged");
    }

    @Override
    protected void setTitleText(TextView textview){
        textview.setText(ResourceLoader.getString("productListPageTitleTxt"));
    }

    @Override
    protected void onRetryDialogCancelled() {
        // Cancelling the retry dialog finishes the page only when it was opened from page 10001;
        // otherwise cancelling does nothing.
        if(parentPage == 10001) {
            finish();
        }
    }
}
