package com.android.billingclient.api;

/** Tests alone: the stand-in store's user, who owns what a test gives and nothing else. */
public class PlayStoreAccount {

    public static Purchase owned(String token) {
        Purchase purchase = new Purchase(token);
        BillingClient.sOwned.add(purchase);
        return purchase;
    }

    public static Purchase notOwned(String token) {
        return new Purchase(token);
    }

    public static void reset() {
        BillingClient.sOwned.clear();
    }
}
