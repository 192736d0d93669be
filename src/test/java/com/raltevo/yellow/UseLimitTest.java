/*
 * Seeds TransApp's stored day and total use, lets its counter thread run, and checks the limit
 * dialog and the fresh start on a new day.
 */
package com.raltevo.yellow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Job 8: the daily free-use limit that TransApp counts. */
public class UseLimitTest extends AppTest {

    private static SharedPreferences prefs() {
        // Must name the same preferences file that TransApp counts in.
        return RuntimeEnvironment.getApplication().getSharedPreferences("translator_sp", Context.MODE_PRIVATE);
    }

    static void usedOverAnHourToday() {
        idleTheCounter();
        // One millisecond over an hour: 3,600,001 ms.
        prefs().edit().putString("key_use_day", Utils.getDay(System.currentTimeMillis()))
                .putLong("key_use_total", 60 * 60 * 1000 + 1).commit();
    }

    /** Waits for TransApp's counter thread, so that its first count can't overwrite what a test seeds. */
    static void idleTheCounter() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // The counter runs on a looper thread named trans; idling it runs the counts queued so
            // far.
            if (looper.getThread().getName().equals("trans") && looper.getThread().isAlive()) {
                shadowOf(looper).idle();
            }
        }
    }

    /** Lets ten seconds pass with TransApp's counter ticking. */
    static void letTheCounterTick() {
        // Two rounds of 5 s, each advancing the main looper and then draining the counter.
        for (int tick = 0; tick < 2; tick++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
            idleTheCounter();
        }
    }

    @Test
    public void overAnHourTodayShowsTheFixedUseDialog() throws Exception {
        usedOverAnHourToday();
        letTheCounterTick();

        MainActivity main = start(MainActivity.class, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog can't be dismissed with Back; its OK button opens an email chooser that wraps
        // a mailto intent.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.findViewById(R.id.btn_ok).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("mailto:feedback@mail.example", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getDataString());
    }

    @Test
    public void aNewDayStartsTheCountAfresh() throws Exception {
        idleTheCounter();
        // An old day with two hours used (7,200,000 ms): after ten seconds of counting, the total
        // has restarted below a minute and the day is today's.
        prefs().edit().putString("key_use_day", "19990101").putLong("key_use_total", 2 * 60 * 60 * 1000).commit();
        letTheCounterTick();
        assertTrue(prefs().getLong("key_use_total", -1) < 60 * 1000);
        assertEquals(Utils.getDay(System.currentTimeMillis()), prefs().getString("key_use_day", null));

        start(MainActivity.class, null);
        // No dialog appears, since the new day's use is under the limit.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
