/* Stand-in for Google Play Billing (its service, the Play Store app, is on no machine here). */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
