/*
 * Sells a yearly subscription through the Play Billing library. onCreate builds a billing client
 * tied to purchasesUpdatedListener and then calls loadSku. loadSku connects, queries two
 * subscription SKUs and stores their details in fields on the UI thread; if setup or the query
 * fails, the screen shows a toast and closes. The continue button launches the purchase flow with
 * one of the stored SKUs, chosen by a switch. The library reports the result to the listener,
 * which passes each purchase to handlePurchase; once a purchase is acknowledged, the usage timer
 * stops, Utils records the purchase and MainActivity opens.
 */
package com.raltevo.yellow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionActivity extends AppCompatActivity {

    static final String PRIVACY_URL = "https://www.vendor-one.example/app-privacy-policy";
    static final String TERMS_URL = "https://www.vendor-two.example/app-terms-of-use";

    private BillingClient billingClient;
    /**
     * The SKU ids sent in the details query; loadSku reads this list, so it must be filled before
     * loadSku runs, as onCreate does.
     */
    private List<String> mListSkuId;
    /**
     * Set in the details callback when the returned id matches exactly; it stays null if the query
     * result lacks that id.
     */
    private SkuDetails mSkuYearly;
    private SkuDetails mSkuYear3DayTrail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribtion);
        mListSkuId = new ArrayList<>();
        mListSkuId.add("translator_yellow_yearly");
        mListSkuId.add("translator_yellow_yearly_3day_trail");
        // Every purchase result from launchBillingFlow is delivered to purchasesUpdatedListener,
        // which is registered here.
        billingClient = BillingClient.newBuilder(this).setListener(purchasesUpdatedListener).enablePendingPurchases().build();
        loadSku();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // endConnection is called only while connected, so the client is released along with the
        // activity.
        if (billingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTED) {
            billingClient.endConnection();
        }
    }

    private void loadSku() {
        // Connecting is asynchronous, so the details query can only run after setup reports OK and
        // is therefore issued from inside this callback.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.i("translator", "onBillingSetupFinished");
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    final SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
                    // The ids are queried as subscriptions, so the query does not return products
                    // of any other type.
                    builder.setSkusList(mListSkuId).setType(BillingClient.SkuType.SUBS);
                    billingClient.querySkuDetailsAsync(
                        builder.build(),
                        new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                                Log.i("translator", "onSkuDetailsResponse");
                                // Posting to the UI thread keeps the field writes, toast and
                                // finish on the main thread, where buyYear later reads the same
                                // fields.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        boolean success = true;
                                        // The do/while(false) lets each failed check break out to
                                        // the shared failure handling below; success stays true
                                        // only if the response is OK and the list is non-empty.
                                        do {
                                            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                                success = false;
                                                break;
                                            }
                                            if (skuDetailsList == null || skuDetailsList.isEmpty()) {
                                                success = false;
                                                break;
                                            }
                                            // Ids are matched exactly, unknown ids are ignored,
                                            // and a later duplicate overwrites an earlier one. For
                                            // example, a list holding only the yearly id sets
                                            // mSkuYearly, leaves mSkuYear3DayTrail null, and
                                            // success stays true.
                                            for (SkuDetails skuDetails: skuDetailsList) {
                                                if (skuDetails.getSku().equals("translator_yellow_yearly")) {
                                                    mSkuYearly = skuDetails;
                                                } else if (skuDetails.getSku().equals("translator_yellow_yearly_3day_trail")) {
                                                    mSkuYear3DayTrail = skuDetails;
                                                }
                                            }
                                        } while(false);
                                        if (!success) {
                                            String tip = "fail to get sku information";
                                            Log.e("translator", "onSkuDetailsResponse fail: " + billingResult.getResponseCode()
                                                    + ", " + billingResult.getDebugMessage());
                                            Toast.makeText(SubscriptionActivity.this, tip, Toast.LENGTH_SHORT).show();
                                            // On this failure path the screen closes, so its
                                            // buttons are never used without SKU details.
                                            finish();
                                        }
                                    }
                                });
                            }
                        });
                } else {
                    // When setup fails, the same toast-and-close handling runs on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String tip = "fail to set up billing";
                            Log.e("translator", "onBillingSetupFinished fail: " + billingResult.getResponseCode()
                                    + ", " + billingResult.getDebugMessage());
                            Toast.makeText(SubscriptionActivity.this, tip, Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                Log.i("translator", "onBillingServiceDisconnected");
            }
        });
    }

    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            Log.i("translator", "onPurchasesUpdated");
            // Any other response code, or a null purchase list, goes to the else branch, and no
            // purchase is handled.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                    && purchases != null) {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            } else {
                billingResult.getResponseCode();
            }
        }
    };

    /**
     * Only a purchase that is PURCHASED and not yet acknowledged is acknowledged here; pending or
     * already acknowledged purchases pass through with no action. Play refunds purchases that are
     * left unacknowledged.
     */
    void handlePurchase(final Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                // The purchase token tells the library which purchase to acknowledge; the answer
                // arrives asynchronously in the listener below.
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On success, stopCheckUse halts TransApp's usage loop and clears
                                // its dialog flag, Utils.sBuyAlready records the purchase, and the
                                // app moves to MainActivity. On failure the user stays on this
                                // screen and can try again.
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    Log.i("translator", "Subscription succeeded: " + purchase.getOrderId()
                                            + ", " + billingResult.getDebugMessage());
                                    Toast.makeText(SubscriptionActivity.this, "Subscription succeeded", Toast.LENGTH_SHORT).show();
                                    TransApp.getInstance().stopCheckUse();
                                    Utils.sBuyAlready = true;
                                    startActivity(new Intent(SubscriptionActivity.this, MainActivity.class));
                                    finish();
                               } else {
                                    Log.i("translator", "Subscription failed: " + purchase.getOrderId()
                                            + ", " + billingResult.getDebugMessage());
                                    Toast.makeText(SubscriptionActivity.this, "Subscription failed", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Routes clicks by view id; a view whose id is not listed is ignored.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_continue:
                buyYear();
                break;
            case R.id.img_close:
                // Closing without buying still opens MainActivity before this screen finishes.
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;
            case R.id.tv_privacy:
                showWeb(this, PRIVACY_URL);
                break;
            case R.id.tv_teams:
                showWeb(this, TERMS_URL);
                break;
            default:
                break;
        }
    }

    /**
     * The switch chooses the SKU: when checked it uses mSkuYear3DayTrail, and when unchecked it
     * uses mSkuYearly. Only the launch result is logged here; the outcome of the purchase itself
     * arrives later through purchasesUpdatedListener.
     */
    private void buyYear() {
        SkuDetails skuDetails = mSkuYearly;
        SwitchButton switchButton = (SwitchButton)findViewById(R.id.switch_button);
        if (switchButton.isChecked()) {
            skuDetails = mSkuYear3DayTrail;
        }
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();
        BillingResult buyResult = billingClient.launchBillingFlow(this, billingFlowParams);
        Log.i("translator", "buy responseCode: " + buyResult.getResponseCode());
    }

    /**
     * Opens the URL in WebViewActivity, passed as the "url" extra. Because it is static and takes
     * a Context, it can be called without an instance of this activity.
     */
    static void showWeb(Context context, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }
}
