/* Stand-in for Google Play Billing (its service, the Play Store app, is on no machine here). */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers on the main thread, as the store of an unpaid user: it owns nothing, and every billing
 * flow ends cancelled.
 */
public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ConnectionState {
        public static final int DISCONNECTED = 0;
        public static final int CONNECTED = 2;
    }

    public static final class SkuType {
        public static final String SUBS = "subs";
    }

    // The subscriptions on sale, with their prices.
    private static final String[][] PRODUCTS = {
            {"translator_yellow_monthly", "$9.99"},
            {"translator_yellow_6months", "$29.99"},
            {"translator_yellow_yearly", "$59.99"},
            {"translator_yellow_yearly_3day_trail", "$59.99"}};

    // The user's purchases: none, and nothing in the app adds one.
    static final List<Purchase> sOwned = new ArrayList<>();

    private final PurchasesUpdatedListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mState = ConnectionState.DISCONNECTED;

    private BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener mListener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds without checks, whereas the real library's build() throws when no listener is
         * set.
         */
        public BillingClient build() {
            return new BillingClient(mListener);
        }
    }

    /**
     * Always succeeds with OK at once; the real client can fail to connect and may later call
     * onBillingServiceDisconnected, which this never calls.
     */
    public void startConnection(BillingClientStateListener listener) {
        mState = ConnectionState.CONNECTED;
        mHandler.post(() -> listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
    }

    public void endConnection() {
        mState = ConnectionState.DISCONNECTED;
    }

    public int getConnectionState() {
        return mState;
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        List<Purchase> owned = new ArrayList<>(sOwned);
        mHandler.post(() -> listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), owned));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> found = new ArrayList<>();
        for (String[] product : PRODUCTS) {
            if (params.skus.contains(product[0])) {
                found.add(new SkuDetails(product[0], product[1]));
            }
        }
        mHandler.post(() -> listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        for (Purchase purchase : sOwned) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                purchase.acknowledged = true;
                code = BillingResponseCode.OK;
            }
        }
        BillingResult result = new BillingResult(code, code == BillingResponseCode.OK ? "" : "item not owned");
        mHandler.post(() -> listener.onAcknowledgePurchaseResponse(result));
    }

    /**
     * Shows no purchase screen and ignores the activity; every flow ends with USER_CANCELED and
     * null purchases, where the real library lets the user buy.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        System.out.println("Play Store stand-in: subscribe to " + params.skuDetails.getSku() + "? The user cancels.");
        mHandler.post(() -> mListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "user canceled"), null));
        return new BillingResult(BillingResponseCode.OK, "");
    }
}
