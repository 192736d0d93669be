/*
 * Follows an unpaid and a paid user from the splash screen, then checks the offer's buttons, the
 * web page and the settings links.
 */
package com.raltevo.yellow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.android.billingclient.api.PlayStoreAccount;
import com.kyleduo.switchbutton.SwitchButton;

import org.junit.Test;

/** Jobs 1 to 4 and 10: the subscription gate, the start screen, the offer, the web pages, settings. */
public class StartFlowTest extends AppTest {

    /**
     * Both the offer and the settings screen must open exactly this URL.
     */
    private static final String PRIVACY = "https://www.vendor-one.example/app-privacy-policy";

    @Test
    public void unpaidUserIsLedFromSplashThroughStartToTheOffer() throws Exception {
        SplashActivity splash = start(SplashActivity.class, null);
        // With nothing owned, the splash screen starts the start screen and closes itself.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertFalse(Utils.sBuyAlready);

        StartActivity startScreen = start(StartActivity.class, next);
        next = click(startScreen, R.id.btn_start);
        assertEquals(SubscriptionActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(startScreen.isFinishing());
    }

    @Test
    public void paidUserGoesStraightToMainAndStopsTheUseCount() throws Exception {
        // Owning a purchase sends the splash screen down the paid path; the seeded hour of use
        // must still bring no limit dialog after ten seconds of counting.
        PlayStoreAccount.owned("token-1");
        UseLimitTest.usedOverAnHourToday();
        SplashActivity splash = start(SplashActivity.class, null);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(Utils.sBuyAlready);
        UseLimitTest.letTheCounterTick();
        assertFalse(TransApp.getInstance().isShowDialog());
    }

    @Test
    public void offerLaunchesTrialOrYearlyAndOpensPagesAndMain() throws Exception {
        SubscriptionActivity offer = start(SubscriptionActivity.class, null);
        SwitchButton trial = offer.findViewById(R.id.switch_button);
        // The switch picks the product, on for the trial and off for the plain yearly plan;
        // neither click marks the user as paid.
        trial.setChecked(true);
        assertTrue(printed(() -> click(offer, R.id.btn_continue)).contains("subscribe to translator_yellow_yearly_3day_trail?"));
        trial.setChecked(false);
        assertTrue(printed(() -> click(offer, R.id.btn_continue)).contains("subscribe to translator_yellow_yearly?"));
        assertFalse(Utils.sBuyAlready);

        Intent web = click(offer, R.id.tv_privacy);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(PRIVACY, web.getStringExtra("url"));

        // Closing the offer opens the main screen and finishes the offer.
        assertEquals(MainActivity.class.getName(), click(offer, R.id.img_close).getComponent().getClassName());
        assertTrue(offer.isFinishing());
    }

    @Test
    public void webPageLoadsItsUrl() throws Exception {
        WebViewActivity page = start(WebViewActivity.class, new Intent().putExtra("url", PRIVACY));
        // WebViewActivity makes the WebView its content view, so it is the content frame's only
        // child.
        WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(PRIVACY, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void settingsShowTheVersionAndOpenThePolicy() throws Exception {
        SettingActivity settings = start(SettingActivity.class, null);
        // The expected text comes from BuildConfig.VERSION_NAME, so it changes with the build's
        // version name.
        assertEquals("Version 1.0.7", text(settings.getWindow().getDecorView(), R.id.tv_version));
        assertEquals(PRIVACY, click(settings, R.id.tv_privacy).getStringExtra("url"));
    }
}
