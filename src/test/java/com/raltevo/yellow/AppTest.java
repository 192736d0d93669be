/*
 * Base for the app's Robolectric tests: a per-test reset of shared state, and helpers that start
 * activities, click, capture printed output and read text, each settling the app before it
 * returns.
 */
package com.raltevo.yellow;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.PlayStoreAccount;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import translator.TranslatorServer;

/** Each test starts unpaid, hearing nothing, with the translator stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Static, so the server is started once; reset still rewrites the property each time because a
     * test may point it elsewhere.
     */
    private static String sEndpoint;

    @Before
    public void reset() throws Exception {
        if (sEndpoint == null) {
            sEndpoint = TranslatorServer.start(0);
        }
        System.setProperty("translator.endpoint", sEndpoint);
        System.clearProperty("speech.input");
        Utils.sBuyAlready = false;
        // Empties the owned purchases, so the store owns nothing until a test adds something.
        PlayStoreAccount.reset();
    }

    static <T extends Activity> T start(Class<T> activity, Intent intent) throws InterruptedException {
        T started = Robolectric.buildActivity(activity, intent).setup().get();
        AppLauncher.settle();
        return started;
    }

    /** Clicks the view and returns the intent of the activity that the click started. */
    static Intent click(Activity activity, int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        AppLauncher.settle();
        // Consumes the next recorded start, or gives null when the click started none.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** What the stand-ins print (the speaker, the store's billing flow) while the call runs. */
    static String printed(Callable<?> call) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // settle runs inside the capture, so prints from worker threads and posted tasks are
        // caught; finally restores System.out even when the call throws.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            call.call();
            AppLauncher.settle();
        } finally {
            System.setOut(out);
        }
        return printed.toString("UTF-8");
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
