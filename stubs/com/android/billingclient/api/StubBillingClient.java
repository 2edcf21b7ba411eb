package com.android.billingclient.api;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Google Play's billing service, which a Robolectric run does not have: what
 * BillingClient.newBuilder(..).build() returns there (ShadowBillingClientBuilder). It connects at
 * once and knows every product it is asked about, but the store answers unpaid: a billing flow
 * ends as cancelled and the user owns nothing, unless a test itself calls payNextFlow or own.
 */
public class StubBillingClient extends BillingClient {

    /** Purchases the user holds in the store. */
    private static final List<Purchase> sOwned = new ArrayList<Purchase>();
    /** What the next billing flow buys; null: the user cancels. */
    private static Purchase sNextPurchase;
    /** Purchase tokens consumed and acknowledged, in order. */
    public static final List<String> consumed = new ArrayList<String>();
    public static final List<String> acknowledged = new ArrayList<String>();

    private final PurchasesUpdatedListener mListener;
    private boolean mReady;

    StubBillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    public static synchronized void payNextFlow(Purchase purchase) {
        sNextPurchase = purchase;
    }

    public static synchronized void own(Purchase purchase) {
        sOwned.add(purchase);
    }

    public static synchronized void reset() {
        sOwned.clear();
        sNextPurchase = null;
        consumed.clear();
        acknowledged.clear();
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    @Override
    public void startConnection(BillingClientStateListener listener) {
        mReady = true;
        listener.onBillingSetupFinished(result(BillingResponseCode.OK));
    }

    @Override
    public boolean isReady() {
        return mReady;
    }

    @Override
    public int getConnectionState() {
        return mReady ? ConnectionState.CONNECTED : ConnectionState.DISCONNECTED;
    }

    @Override
    public void endConnection() {
        mReady = false;
    }

    @Override
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> details = new ArrayList<ProductDetails>();
        try {
            for (Object o : (Iterable<?>) params.zza()) {
                QueryProductDetailsParams.Product p = (QueryProductDetailsParams.Product) o;
                boolean typeFirst = ProductType.INAPP.equals(p.zza()) || ProductType.SUBS.equals(p.zza());
                String id = typeFirst ? p.zzb() : p.zza();
                String type = typeFirst ? p.zza() : p.zzb();
                JSONObject json = new JSONObject().put("productId", id).put("type", type).put("title", id).put("name", id)
                        .put("description", "").put("oneTimePurchaseOfferDetails", new JSONObject()
                                .put("priceAmountMicros", 990000).put("priceCurrencyCode", "USD").put("formattedPrice", "$0.99"));
                details.add(new ProductDetails(json.toString()));
            }
        } catch (JSONException e) {
            listener.onProductDetailsResponse(result(BillingResponseCode.ERROR), QueryProductDetailsResult.create(details, new ArrayList<UnfetchedProduct>()));
            return;
        }
        listener.onProductDetailsResponse(result(BillingResponseCode.OK), QueryProductDetailsResult.create(details, new ArrayList<UnfetchedProduct>()));
    }

    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Purchase bought;
        synchronized (StubBillingClient.class) {
            bought = sNextPurchase;
            sNextPurchase = null;
            if (bought != null) {
                sOwned.add(bought);
            }
        }
        if (bought == null) {
            mListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
        } else {
            List<Purchase> list = new ArrayList<Purchase>();
            list.add(bought);
            mListener.onPurchasesUpdated(result(BillingResponseCode.OK), list);
        }
        return result(BillingResponseCode.OK);
    }

    @Override
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> list = new ArrayList<Purchase>();
        synchronized (StubBillingClient.class) {
            for (Purchase p : sOwned) {
                boolean subs = p.getOriginalJson().contains("\"autoRenewing\"");
                if (subs == ProductType.SUBS.equals(params.zza())) {
                    list.add(p);
                }
            }
        }
        listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), list);
    }

    @Override
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        synchronized (StubBillingClient.class) {
            consumed.add(params.getPurchaseToken());
            for (int i = sOwned.size() - 1; i >= 0; i--) {
                if (sOwned.get(i).getPurchaseToken().equals(params.getPurchaseToken())) {
                    sOwned.remove(i);
                }
            }
        }
        listener.onConsumeResponse(result(BillingResponseCode.OK), params.getPurchaseToken());
    }

    @Override
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        synchronized (StubBillingClient.class) {
            acknowledged.add(params.getPurchaseToken());
        }
        listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK));
    }

    /** The store's country is the device's. */
    @Override
    public void getBillingConfigAsync(GetBillingConfigParams params, BillingConfigResponseListener listener) {
        try {
            BillingConfig config = new BillingConfig(new JSONObject().put("countryCode", Locale.getDefault().getCountry()).toString());
            listener.onBillingConfigResponse(result(BillingResponseCode.OK), config);
        } catch (JSONException e) {
            listener.onBillingConfigResponse(result(BillingResponseCode.ERROR), null);
        }
    }

    @Override
    public BillingResult isFeatureSupported(String feature) {
        return result(BillingResponseCode.FEATURE_NOT_SUPPORTED);
    }

    @Override
    public BillingResult showAlternativeBillingOnlyInformationDialog(Activity activity, AlternativeBillingOnlyInformationDialogListener listener) {
        return result(BillingResponseCode.FEATURE_NOT_SUPPORTED);
    }

    @Override
    public BillingResult showExternalOfferInformationDialog(Activity activity, ExternalOfferInformationDialogListener listener) {
        return result(BillingResponseCode.FEATURE_NOT_SUPPORTED);
    }

    @Override
    public BillingResult showInAppMessages(Activity activity, InAppMessageParams params, InAppMessageResponseListener listener) {
        return result(BillingResponseCode.FEATURE_NOT_SUPPORTED);
    }

    @Override
    public void createAlternativeBillingOnlyReportingDetailsAsync(AlternativeBillingOnlyReportingDetailsListener listener) {
        listener.onAlternativeBillingOnlyTokenResponse(result(BillingResponseCode.FEATURE_NOT_SUPPORTED), null);
    }

    @Override
    public void createExternalOfferReportingDetailsAsync(ExternalOfferReportingDetailsListener listener) {
        listener.onExternalOfferReportingDetailsResponse(result(BillingResponseCode.FEATURE_NOT_SUPPORTED), null);
    }

    @Override
    public void isAlternativeBillingOnlyAvailableAsync(AlternativeBillingOnlyAvailabilityListener listener) {
        listener.onAlternativeBillingOnlyAvailabilityResponse(result(BillingResponseCode.FEATURE_NOT_SUPPORTED));
    }

    @Override
    public void isExternalOfferAvailableAsync(ExternalOfferAvailabilityListener listener) {
        listener.onExternalOfferAvailabilityResponse(result(BillingResponseCode.FEATURE_NOT_SUPPORTED));
    }
}
