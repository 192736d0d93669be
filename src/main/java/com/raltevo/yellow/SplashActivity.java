/*
 * Chooses the screen after launch by asking the billing library for the user's subscription
 * purchases. onCreate builds the client, loadPurchases connects it, and a successful connection
 * triggers a query for SUBS purchases. An empty list opens StartActivity after a short delay; a
 * purchase in the PURCHASED state sets Utils.sBuyAlready, stops TransApp's usage check and opens
 * MainActivity. A failed connection or query shows a toast and closes the splash.
 */
package com.raltevo.yellow;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

public class SplashActivity extends AppCompatActivity {

    private BillingClient billingClient;
    /**
     * The builder requires a listener; updates to purchases made while this screen is open reach
     * it but only log.
     */
    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
            Log.i("translator", "onPurchasesUpdated");
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {

            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {

            } else {

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        billingClient = BillingClient.newBuilder(this)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();

        // The next screen is opened only from the billing callbacks, so the splash stays up until
        // billing answers.
        loadPurchases();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the connection only when it is open, so destroying the screen before setup finishes
        // skips endConnection.
        if (billingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTED) {
            billingClient.endConnection();
        }
    }

    private void loadPurchases() {
        // startConnection is asynchronous; purchases may be queried only after
        // onBillingSetupFinished reports OK.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                Log.i("translator", "onBillingSetupFinished");
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                // No subscription: StartActivity opens after 200 ms, posted
                                // through the decor view so the switch runs on the main thread.
                                if (list == null || list.isEmpty()) {
                                    Log.e("translator", "onQueryPurchasesResponse list empty");
                                    getWindow().getDecorView().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            startActivity(new Intent(SplashActivity.this, StartActivity.class));
                                            finish();
                                        }
                                    }, 200);
                                    return;
                                }
                                // The first purchase in the PURCHASED state decides; pending ones
                                // are passed over.
                                for (Purchase sku : list) {
                                    if (sku.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                        // MainActivity reads this flag to hide its subscribe icon.
                                        Utils.sBuyAlready = true;
                                        TransApp.getInstance().stopCheckUse();
                                        startActivity(new Intent(SplashActivity.this, MainActivity.class));
                                        finish();
                                        return;
                                    }
                                }
                            } else {
                                // The toast and finish go through runOnUiThread; the response code
                                // and debug message appear only in the log.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.e("translator", "onQueryPurchasesResponse fail: " + billingResult.getResponseCode() + ", " + billingResult.getDebugMessage());
                                        Toast.makeText(SplashActivity.this, "fail to query purchases", Toast.LENGTH_SHORT).show();
                                        finish();
                                    }
                                });
                            }
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("translator", "onBillingSetupFinished fail: " + billingResult.getResponseCode() + ", " + billingResult.getDebugMessage());
                            Toast.makeText(SplashActivity.this, "fail to set up billing", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A dropped connection is only logged; nothing reconnects here.
                Log.i("translator", "onBillingServiceDisconnected");
            }
        });
    }
}
