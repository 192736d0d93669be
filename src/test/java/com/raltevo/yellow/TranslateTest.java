/*
 * Checks the main screen's language pair, the language list, and the path from a held mic through
 * translation to a new row and its spoken sound. Languages are set by answering MainActivity's
 * result requests directly and speech through the speech.input property, so most tests open no
 * other screen.
 */
package com.raltevo.yellow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** Jobs 5 to 7: the two languages, speaking and translating, hearing a translation. */
public class TranslateTest extends AppTest {

    /**
     * The drawable's source resource id, compared with R.drawable ids to tell which flag is shown.
     */
    private static int flag(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Taps a side's language and answers the request as LanActivity does, with that area. */
    private static void choose(MainActivity main, int side, String area) throws Exception {
        // LanActivity is never opened: the request is answered with RESULT_OK and a copy of its
        // intent carrying the area code.
        main.findViewById(side).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, new Intent(request.intent).putExtra(LanActivity.KEY_AREA, area));
        AppLauncher.settle();
    }

    /**
     * Holds a mic while the stand-in microphone hears heard; returns the list of rows. The rows
     * change on the UI thread alone, never while the translating thread runs.
     */
    private static RecyclerView speak(MainActivity main, int mic, String heard) throws Exception {
        System.setProperty("speech.input", heard);
        RecyclerView rows = main.findViewById(R.id.rv_trans);
        int before = rows.getAdapter().getItemCount();
        long now = SystemClock.uptimeMillis();
        // Down and up at the same instant; what the mic hears comes from speech.input.
        main.findViewById(mic).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        main.findViewById(mic).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        // Joining the worker first and finding the count unchanged shows the translating thread
        // adds no row itself; settle then runs the posted update.
        AppLauncher.awaitWorkers();
        assertEquals(before, rows.getAdapter().getItemCount());
        AppLauncher.settle();
        return rows;
    }

    @Test
    public void languagesShowSwapAndChangeFromTheList() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        View screen = main.getWindow().getDecorView();
        // A fresh main screen has Simplified Chinese on the left and US English on the right, each
        // name repeated on its mic.
        assertEquals(R.drawable.cn, flag(screen, R.id.img_lan_left));
        assertEquals("中文（简体）", text(screen, R.id.tv_lan_left));
        assertEquals("中文（简体）", text(screen, R.id.tv_micro_left));
        assertEquals(R.drawable.us, flag(screen, R.id.img_lan_right));
        assertEquals("English (US)", text(screen, R.id.tv_micro_right));

        // The switch swaps the names and the mic labels alike.
        main.findViewById(R.id.img_switch).performClick();
        assertEquals("English (US)", text(screen, R.id.tv_lan_left));
        assertEquals("中文（简体）", text(screen, R.id.tv_micro_right));

        main.findViewById(R.id.rl_lan_right).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        LanActivity list = start(LanActivity.class, request.intent);
        RecyclerView rows = list.findViewById(R.id.rv_lan);
        // The list opens with the side's current language first and checked: Chinese here, since
        // the swap moved it to the right.
        View current = rows.getChildAt(0);
        assertTrue(current.findViewById(R.id.img_check).isSelected());
        assertEquals("Chinese (Mandarin, Simplified)", text(current, R.id.tv_lan_name));
        assertEquals(R.drawable.es, flag(rows.getChildAt(2), R.id.img_flag));
        rows.getChildAt(2).performClick();
        assertTrue(list.isFinishing());

        // The finished list's result is handed back by hand; only the right side changes, to
        // Spanish.
        shadowOf(main).receiveResult(request.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        AppLauncher.settle();
        assertEquals("Español (España)", text(screen, R.id.tv_lan_right));
        assertEquals("English (US)", text(screen, R.id.tv_lan_left));
    }

    @Test
    public void speakingEnglishAddsARowTranslatedIntoSpanish() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        // Spanish goes on the left with US English on the right, so the right mic hears English
        // and translates it into Spanish.
        choose(main, R.id.rl_lan_left, "es-ES");
        RecyclerView rows = speak(main, R.id.tv_micro_right, "good morning");
        assertEquals(1, rows.getAdapter().getItemCount());
        View row = rows.getChildAt(0);
        assertEquals("good morning", text(row, R.id.tv_input));
        assertEquals("buenos días", text(row, R.id.tv_out));
        // The row's flag is the spoken language's.
        assertEquals(R.drawable.us, flag(row, R.id.img_row_lan));

        // Hearing nothing adds no row, so the count stays at one.
        assertEquals(1, speak(main, R.id.tv_micro_right, "").getAdapter().getItemCount());
    }

    @Test
    public void tappingARowsSoundSpeaksItsTranslation() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        choose(main, R.id.rl_lan_right, "es-ES");
        choose(main, R.id.rl_lan_left, "en-US");
        View row = speak(main, R.id.tv_micro_left, "thank you").getChildAt(0);
        // The speaker prints its language and text, so the capture shows the row's translation
        // said in es-ES; the sound icon then shows an animation frame.
        String said = printed(() -> row.findViewById(R.id.img_sound).performClick());
        assertTrue(said, said.contains("Speaker stand-in (es-ES) says: " + text(row, R.id.tv_out)));
        assertEquals(R.drawable.mainpage_soundsanima02, flag(row, R.id.img_sound));
    }

    @Test
    public void everyLanguageHasItsFlag() {
        assertEquals(R.drawable.cn, LanConfig.getInstance().getLanItem("zh-CN").countryRes);
        assertEquals(R.drawable.us, LanConfig.getInstance().getLanItem("en-US").countryRes);
        assertEquals(R.drawable.es, LanConfig.getInstance().getLanItem("es-ES").countryRes);
        assertEquals(R.drawable.do_, LanConfig.getInstance().getLanItem("es-DO").countryRes);
    }

    @Test
    public void aRefusedOrUnreachableTranslationAddsNoRow() throws Exception {
        assertEquals("hola", new JSONArray(Utils.translate("hello", "en", "es"))
                .getJSONObject(0).getJSONArray("translations").getJSONObject(0).getString("text"));
        // the stand-in has no English to Chinese pair: it answers 400
        assertNull(Utils.translate("hello", "en", "zh"));
        MainActivity main = start(MainActivity.class, null);
        // The right mic hears English, which the default left side wants in Chinese; the refused
        // translation leaves the list empty.
        assertEquals(0, speak(main, R.id.tv_micro_right, "hello").getAdapter().getItemCount());

        // Nothing listens on port 1, so the connection fails and translate returns null from its
        // exception path; reset restores the endpoint for the next test.
        System.setProperty("translator.endpoint", "http://127.0.0.1:1");
        assertNull(Utils.translate("hello", "en", "es"));
    }
}
