/*
 * Subscription purchase screen built on the Play Billing library. onCreate reads whether the
 * free-trial yearly plan is offered, shows a loading spinner, and loadSku connects the
 * BillingClient and queries details for four subscription SKUs. The query result is moved to the
 * UI thread, stored in mListSku and rendered by showSku, which fills the three BuyItem rows and
 * reveals them. Tapping a row makes it the checked one, and Continue matches that row to a stored
 * SkuDetails and launches the billing flow. The result returns through purchasesUpdatedListener to
 * handlePurchase, which acknowledges the purchase and closes the screen on success.
 */
package com.raltevo.yellow;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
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

import java.util.ArrayList;
import java.util.List;

public class BuyActivity extends AppCompatActivity {

    /**
     * Intent extra read in onCreate; when true, or when absent, the year row offers
     * SKU_YEAR_3DAY_TRAIL instead of SKU_YEARLY.
     */
    public static final String KEY_CHECKED = "checked";
    public static final String SKU_YEARLY = "translator_yellow_yearly";
    public static final String SKU_YEAR_3DAY_TRAIL = "translator_yellow_yearly_3day_trail";

    private static final String SKU_MONTHLY = "translator_yellow_monthly";
    private static final String SKU_6MONTHS = "translator_yellow_6months";

    /**
     * showSku and buy both use this flag to decide which yearly SKU backs mItemYear, so the row
     * shown and the plan bought always agree.
     */
    private boolean mTrailChecked;
    private BillingClient billingClient;

    private BuyItem mItemMonthly;
    private BuyItem mItemYear;
    private BuyItem mItemMonths6;
    private ImageView mImgLoading;
    private ImageView mImgPopular;
    private Button mBtnContinue;
    private TranslateAnimation mTransAnim;
    /**
     * Receives the results of flows started by buy(); only an OK code with a non-null list is
     * processed, each purchase going to handlePurchase, while a cancel or any other code leaves
     * the screen as it is.
     */
    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
            Log.i("translator", "onPurchasesUpdated");
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                    && purchases != null) {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            }
        }
    };
    /**
     * SKU ids sent in the details query; their order does not matter because showSku and buy match
     * entries by id.
     */
    private List<String> mListSkuId;
    /**
     * Null until the query succeeds, which is also when Continue becomes enabled through
     * hideLoading.
     */
    private List<SkuDetails> mListSku;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy);

        // A missing extra counts as true, so the trial plan is the default.
        mTrailChecked = getIntent().getBooleanExtra(KEY_CHECKED, true);
        // Views must be bound here because showLoading touches them.
        initView();

        mListSkuId = new ArrayList<>();
        mListSkuId.add(SKU_YEAR_3DAY_TRAIL);
        mListSkuId.add(SKU_6MONTHS);
        mListSkuId.add(SKU_MONTHLY);
        mListSkuId.add(SKU_YEARLY);

        billingClient = BillingClient.newBuilder(this).setListener(purchasesUpdatedListener).
                enablePendingPurchases().build();

        // Rows stay hidden and Continue disabled until showSku has data, so buy() cannot run
        // before mListSku is set.
        showLoading();
        loadSku();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The connection is ended only when the client reports CONNECTED, so a client whose setup
        // failed is left alone.
        if (billingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTED) {
            billingClient.endConnection();
        }
    }

    /**
     * Requires the loading image's drawable to be an AnimationDrawable, or the cast throws.
     */
    private void showLoading() {
        mImgLoading.setVisibility(View.VISIBLE);
        AnimationDrawable anim = (AnimationDrawable) mImgLoading.getDrawable();
        if (!anim.isRunning()) {
            anim.start();
        }
        mItemMonthly.setVisibility(View.GONE);
        mItemYear.setVisibility(View.GONE);
        mItemMonths6.setVisibility(View.GONE);
        mBtnContinue.setEnabled(false);
    }

    /**
     * Inverse of showLoading, called from showSku once all rows are filled.
     */
    private void hideLoading() {
        mImgLoading.setVisibility(View.GONE);
        AnimationDrawable anim = (AnimationDrawable) mImgLoading.getDrawable();
        if (anim.isRunning()) {
            anim.stop();
        }
        mItemMonthly.setVisibility(View.VISIBLE);
        mItemYear.setVisibility(View.VISIBLE);
        mItemMonths6.setVisibility(View.VISIBLE);
        mBtnContinue.setEnabled(true);
    }

    private void initView() {
        mItemMonthly = findViewById(R.id.monthly);
        mItemYear = findViewById(R.id.year);
        mItemMonths6 = findViewById(R.id.months6);
        mImgLoading = findViewById(R.id.img_loading);
        mBtnContinue = findViewById(R.id.btn_continue);
        mImgPopular = findViewById(R.id.img_popular);

        // The badge moves up by 20% of its own height and back, 300 ms each way, reversing on
        // every repeat; 100000 repeats of 300 ms is about 8.3 hours of motion.
        mTransAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -0.2f);
        mTransAnim.setRepeatMode(Animation.REVERSE);
        mTransAnim.setDuration(300);
        mTransAnim.setRepeatCount(100000);
        mTransAnim.setInterpolator(new DecelerateInterpolator());
        mImgPopular.startAnimation(mTransAnim);
    }

    /**
     * Acts only on purchases in PURCHASED state that are not yet acknowledged; pending or already
     * acknowledged purchases are ignored. Only an OK acknowledge result marks the app as bought
     * and closes the screen.
     */
    void handlePurchase(Purchase purchase) {
        final Purchase finalPurchase = purchase;
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();

                AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(final BillingResult billingResult) {
                        // The acknowledge result is posted to the UI thread before it shows a
                        // Toast or finishes the activity.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    Log.i("translator", "Subscription succeeded: " + finalPurchase.getOrderId() + ", " + billingResult.getDebugMessage());
                                    Toast.makeText(BuyActivity.this, "Subscription succeeded", Toast.LENGTH_SHORT).show();
                                    // On success the shared Utils.sBuyAlready flag is set before
                                    // the activity finishes.
                                    TransApp.getInstance().stopCheckUse();
                                    Utils.sBuyAlready = true;
                                    BuyActivity.this.finish();
                                } else {
                                    Log.i("translator", "Subscription failed: " + finalPurchase.getOrderId() + ", " + billingResult.getDebugMessage());
                                    Toast.makeText(BuyActivity.this, "Subscription failed", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                };
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
            }
        }
    }

    /**
     * Two asynchronous steps: connect, then query subscription details for mListSkuId. A non-OK
     * setup, a non-OK query or an empty list each show a Toast and finish the activity, so no
     * empty price screen is shown. A later disconnect is only logged and no reconnect is
     * attempted.
     */
    private void loadSku() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(final BillingResult billingResult) {
                Log.i("translator", "onBillingSetupFinished");
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    // All four ids are queried as subscriptions.
                    params.setSkusList(mListSkuId).setType(BillingClient.SkuType.SUBS);
                    billingClient.querySkuDetailsAsync(params.build(),
                            new SkuDetailsResponseListener() {
                                @Override
                                public void onSkuDetailsResponse(final BillingResult billingResult,
                                                                 final List<SkuDetails> skuDetailsList) {
                                    Log.i("translator", "onSkuDetailsResponse");
                                    // Handled on the UI thread because both branches change views
                                    // or finish the activity.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                                    && skuDetailsList != null && !skuDetailsList.isEmpty()) {
                                                mListSku = skuDetailsList;
                                                showSku();
                                            } else {
                                                Log.e("translator", "onSkuDetailsResponse fail: " + billingResult.getResponseCode() + ", " +
                                                        billingResult.getDebugMessage());
                                                Toast.makeText(BuyActivity.this, "fail to get sku information", Toast.LENGTH_SHORT).show();
                                                BuyActivity.this.finish();
                                            }
                                        }
                                    });
                                }
                            });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("translator", "onBillingSetupFinished fail: " + billingResult.getResponseCode() + ", " +
                                    billingResult.getDebugMessage());
                            Toast.makeText(BuyActivity.this, "fail to set up billing", Toast.LENGTH_SHORT).show();
                            BuyActivity.this.finish();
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

    /**
     * Each price string is cut after its first "$" and parsed, e.g. "$4.99" gives 4.99; a string
     * without "$" is parsed whole (indexOf gives -1, so substring(0)), and a parse failure is
     * caught, leaving that value 0 so no savings label appears. Only one of the two yearly SKUs
     * fills the year row, chosen by mTrailChecked.
     */
    private void showSku() {
        float perMonthBase = 0, perMonths6Price = 0, perYearBase = 0, perYearPrice = 0;
        for (SkuDetails detail : mListSku) {
            if (detail.getSku().equals(SKU_MONTHLY)) {
                try {
                    float monthPrice = Float.parseFloat(detail.getPrice().substring(detail.getPrice().indexOf("$") + 1));
                    // Full-price cost of a 6-month and a yearly period at the monthly rate, e.g.
                    // 5.00 gives 30 and 60.
                    perMonthBase = monthPrice * 6;
                    perYearBase = monthPrice * 12;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mItemMonthly.init("monthly", null, false, detail.getPrice(), "per 1 month");
                mItemMonthly.check(false);
            } else if (mTrailChecked && detail.getSku().equals(SKU_YEAR_3DAY_TRAIL)) {
                // The trial row shows its yearly price after "then"; perYearPrice stays 0 here, so
                // the trial row never gets a savings label.
                mItemYear.init("3 Day Trial Free", null, true, null, detail.getPrice() + "/year");
                mItemYear.check(true);
            } else if (!mTrailChecked && detail.getSku().equals(SKU_YEARLY)) {
                try {
                    perYearPrice = Float.parseFloat(detail.getPrice().substring(detail.getPrice().indexOf("$") + 1));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mItemYear.init("yearly", null, false, detail.getPrice(), "per 1 year");
                mItemYear.check(true);
            } else if (detail.getSku().equals(SKU_6MONTHS)) {
                try {
                    perMonths6Price = Float.parseFloat(detail.getPrice().substring(detail.getPrice().indexOf("$") + 1));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mItemMonths6.init("6 Months", null, false, detail.getPrice(), "per 6 months");
                mItemMonths6.check(false);
            }
        }
        // Saving is the percentage below the monthly-based cost, truncated by the int cast: 30 vs
        // 24 gives (30-24)*100/30 = 20, "SAVE 20%". It appears only when both prices parsed and
        // the plan is cheaper.
        if (perMonthBase != 0 && perMonths6Price != 0 && perMonthBase > perMonths6Price) {
            mItemMonths6.setSaveMoney("SAVE " + (int) ((perMonthBase - perMonths6Price) * 100 / perMonthBase) + "%");
        }
        // Same rule for the year, also gated on the monthly price: 60 vs 42 gives (60-42)*100/60 =
        // 30, "SAVE 30%".
        if (perMonthBase != 0 && perYearPrice != 0 && perYearBase > perYearPrice) {
            mItemYear.setSaveMoney("SAVE " + (int) ((perYearBase - perYearPrice) * 100 / perYearBase) + "%");
        }
        // Rows are revealed and Continue enabled only after every row has its text.
        hideLoading();
    }

    /**
     * Clicking a row checks it and unchecks the other two, so buy() finds a single plan; Continue
     * starts the purchase.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_continue:
                buy();
                break;
            case R.id.monthly:
                mItemMonthly.check(true);
                mItemYear.check(false);
                mItemMonths6.check(false);
                break;
            case R.id.months6:
                mItemMonthly.check(false);
                mItemYear.check(false);
                mItemMonths6.check(true);
                break;
            case R.id.year:
                mItemMonthly.check(false);
                mItemYear.check(true);
                mItemMonths6.check(false);
                break;
            default:
                break;
        }
    }

    /**
     * Picks between the two yearly ids with mTrailChecked exactly as showSku did. If no entry
     * matches, it returns without feedback.
     */
    private void buy() {
        SkuDetails skuDetails = null;
        for (SkuDetails detail : mListSku) {
            if (mItemMonthly.checked() && detail.getSku().equals(SKU_MONTHLY)
                    || mItemYear.checked() && detail.getSku().equals(SKU_YEARLY) && !mTrailChecked
                    || mItemYear.checked() && detail.getSku().equals(SKU_YEAR_3DAY_TRAIL) && mTrailChecked
                    || mItemMonths6.checked() && detail.getSku().equals(SKU_6MONTHS)) {
                skuDetails = detail;
                break;
            }
        }
        if (skuDetails == null) {
            return;
        }
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();
        // Only the launch result is logged; the purchase outcome arrives later in
        // purchasesUpdatedListener.
        int responseCode = billingClient.launchBillingFlow(this, flowParams).getResponseCode();
        Log.i("translator", "buy responseCode: " + responseCode);
    }
}
