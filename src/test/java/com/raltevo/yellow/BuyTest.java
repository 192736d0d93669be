/*
 * Checks the plan screen: the prices and savings labels in both modes, which product Continue
 * buys, and that only an owned purchase closes the screen and sets the paid flag.
 */
package com.raltevo.yellow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.android.billingclient.api.PlayStoreAccount;

import org.junit.Test;

/** Job 9: buying a plan on BuyActivity. */
public class BuyTest extends AppTest {

    /**
     * The plan rows are BuyItem views; the cast fails if an id names another kind of view.
     */
    private static boolean checked(BuyActivity buy, int item) {
        return ((BuyItem) buy.findViewById(item)).checked();
    }

    @Test
    public void plansShowPricesAndSavingsAndContinueBuysTheCheckedOne() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        // Opened with the intent that the main screen's offer icon starts, which gives trial mode
        // here.
        BuyActivity buy = start(BuyActivity.class, click(main, R.id.img_sub));
        assertEquals(View.GONE, buy.findViewById(R.id.img_loading).getVisibility());
        View monthly = buy.findViewById(R.id.monthly);
        View months6 = buy.findViewById(R.id.months6);
        View year = buy.findViewById(R.id.year);
        assertEquals("$9.99", text(monthly, R.id.tv_price));
        assertEquals(View.GONE, monthly.findViewById(R.id.tv_save_money).getVisibility());
        assertEquals("$29.99", text(months6, R.id.tv_price));
        assertEquals("SAVE 49%", text(months6, R.id.tv_save_money));
        // trial mode: the year plan is the trial, without a badge
        assertEquals("3 Day Trial Free", text(year, R.id.tv_name));
        assertEquals("$59.99/year", text(year, R.id.tv_per));
        assertEquals(View.GONE, year.findViewById(R.id.tv_save_money).getVisibility());
        assertTrue(checked(buy, R.id.year));

        // Picking six months unchecks the others, so exactly one plan stays checked.
        months6.performClick();
        assertTrue(checked(buy, R.id.months6));
        assertFalse(checked(buy, R.id.year) || checked(buy, R.id.monthly));
        // The billing flow prints the product it was asked for; starting it doesn't finish the
        // screen.
        assertTrue(printed(() -> click(buy, R.id.btn_continue)).contains("subscribe to translator_yellow_6months?"));
        assertFalse(buy.isFinishing());
    }

    @Test
    public void yearlyModeOffersTheYearlyPlanWithItsSaving() throws Exception {
        // KEY_CHECKED false gives yearly mode, where the year row shows its own name and saving in
        // place of the trial.
        BuyActivity buy = start(BuyActivity.class, new Intent().putExtra(BuyActivity.KEY_CHECKED, false));
        View year = buy.findViewById(R.id.year);
        assertEquals("yearly", text(year, R.id.tv_name));
        assertEquals("SAVE 49%", text(year, R.id.tv_save_money));
        assertTrue(printed(() -> click(buy, R.id.btn_continue)).contains("subscribe to translator_yellow_yearly?"));
    }

    @Test
    public void onlyAnAcknowledgedPurchaseClosesTheScreenAndHidesTheOffer() throws Exception {
        BuyActivity buy = start(BuyActivity.class, null);
        // A purchase the account doesn't own changes nothing; settle lets the handling's posted
        // work run before each check.
        buy.handlePurchase(PlayStoreAccount.notOwned("token-x"));
        AppLauncher.settle();
        assertFalse(buy.isFinishing());
        assertFalse(Utils.sBuyAlready);

        buy.handlePurchase(PlayStoreAccount.owned("token-1"));
        AppLauncher.settle();
        assertTrue(buy.isFinishing());
        assertTrue(Utils.sBuyAlready);
        // A fresh main screen reads the flag and hides the offer icon.
        assertEquals(View.GONE, start(MainActivity.class, null).findViewById(R.id.img_sub).getVisibility());
    }
}
