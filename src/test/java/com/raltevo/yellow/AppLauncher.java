/*
 * Drives the app by hand under Robolectric and asserts nothing: it keeps its own stack of activity
 * controllers, opens and closes them as the app starts and finishes activities, taps views by name
 * and captures each screen. Each tap goes through touch, settle, follow and show in that order.
 * The other tests reuse settle, awaitWorkers and touch.
 */
package com.raltevo.yellow;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import translator.TranslatorServer;

/**
 * The host's part under Robolectric, left out of the test run: launches the manifest's launcher
 * activity, follows each activity that the app starts, and gives a finger's touch to each view
 * that -Dtaps=a,b,c names (by id name or shown text), printing the screen and writing its PNG
 * under target/screens after the start and after each touch.
 * mvn -q test -Dtest=AppLauncher -Dtaps=btn_start -Dspeech.input="good morning"
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class AppLauncher {

    /** An activity on the stack, who started it, and how. */
    private static class Entry {
        /**
         * The activity itself comes from controller.get().
         */
        ActivityController<? extends Activity> controller;
        /**
         * The caller gets this activity's result only while it is still on the stack.
         */
        Entry caller;
        /**
         * Holds the starting intent and its request code; a negative code means no result is
         * expected.
         */
        ShadowActivity.IntentForResult start;
    }

    /**
     * Bottom to top; the last entry is what current() shows and taps reach.
     */
    private final List<Entry> mStack = new ArrayList<>();
    private int mShot;

    @Test
    public void run() throws Exception {
        // Points Utils.translate at the local TranslatorServer, whose base URL start returns.
        System.setProperty("translator.endpoint", TranslatorServer.start(0));
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Request code -1 means no result goes back, and a null caller means nothing to pause.
        open(new ShadowActivity.IntentForResult(launch, -1), null);
        // Shown before settling, so the first picture is the launched screen before a delayed post
        // moves the app on.
        show("launch");
        settle();
        follow();
        show("start");
        // With no taps property the split gives one empty string, which is skipped; names are
        // trimmed, so "btn_start, img_close" taps both.
        for (String tap : System.getProperty("taps", "").split(",")) {
            if (!tap.isEmpty()) {
                touch(find(tap.trim()));
                settle();
                follow();
                show(tap.trim());
            }
        }
    }

    /** Lets the main looper, with its delayed posts, and the app's own threads settle. */
    static void settle() throws InterruptedException {
        // Ten rounds of 100 ms advance the main looper one second in all; joining workers each
        // round lets threads that a posted task starts finish before the next round runs what they
        // posted.
        for (int i = 0; i < 10; i++) {
            awaitWorkers();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Waits for the app's own worker threads to end, leaving what they posted to the main looper. */
    static void awaitWorkers() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Java names threads made without a name Thread-N, which picks out the app's workers;
            // the current thread is skipped because joining itself never ends, and each join gives
            // up after 30 seconds.
            if (thread.getName().startsWith("Thread-") && thread != Thread.currentThread()) {
                thread.join(30000);
            }
        }
    }

    /** A finger's touch down and up at the view's centre, dispatched through its window's root. */
    static void touch(View view) {
        // Window coordinates, the ones the root dispatches in: a 200×60 view at (40, 100) is
        // touched at (140, 130).
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Dispatching through the root lets hit testing choose the view at that point, so a
        // covered view gets no touch, as with a real finger.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y, 0));
    }

    private void open(ShadowActivity.IntentForResult start, Entry caller) throws Exception {
        // The caller is paused and stopped before the new activity is set up.
        if (caller != null) {
            caller.controller.pause().stop();
        }
        Entry entry = new Entry();
        entry.start = start;
        entry.caller = caller;
        // The class is loaded by the intent's component name; setup() takes the activity through
        // create, start and resume until it is visible.
        entry.controller = Robolectric.buildActivity(
                Class.forName(start.intent.getComponent().getClassName()).asSubclass(Activity.class), start.intent).setup();
        mStack.add(entry);
    }

    /** Opens what the top activity started; closes what finished, handing its result back. */
    private void follow() throws Exception {
        boolean changed = true;
        // Repeats until a pass changes nothing, since opening or closing one activity can make
        // another start or finish.
        while (changed && !mStack.isEmpty()) {
            changed = false;
            Entry top = mStack.get(mStack.size() - 1);
            // Takes the top activity's next recorded start and consumes it, so each start opens
            // once; starts made by lower activities aren't looked at.
            ShadowActivity.IntentForResult started = shadowOf(top.controller.get()).getNextStartedActivityForResult();
            if (started != null) {
                changed = true;
                // An intent without a component, such as a chooser, would go to the system, so it
                // is only printed.
                if (started.intent.getComponent() == null) {
                    System.out.println("(handed to the system: " + started.intent + ")");
                } else {
                    open(started, top);
                }
                settle();
            }
            // Iterates over a copy because entries are removed inside the loop.
            for (Entry entry : new ArrayList<>(mStack)) {
                if (entry.controller.get().isFinishing()) {
                    changed = true;
                    // Read before removal: only the top entry is still resumed and must be paused
                    // and stopped before destroy, while open already stopped the others.
                    boolean wasTop = entry == mStack.get(mStack.size() - 1);
                    mStack.remove(entry);
                    (wasTop ? entry.controller.pause().stop() : entry.controller).destroy();
                    Activity done = entry.controller.get();
                    // The result arrives before the caller restarts, the platform's order of
                    // onActivityResult then onResume.
                    if (entry.start.requestCode >= 0 && mStack.contains(entry.caller)) {
                        shadowOf(entry.caller.controller.get()).receiveResult(entry.start.intent,
                                shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                    }
                    if (mStack.isEmpty()) {
                        return;
                    }
                    if (wasTop) {
                        // The uncovered activity was stopped by open, so it restarts and resumes.
                        mStack.get(mStack.size() - 1).controller.restart().resume();
                    }
                    settle();
                }
            }
        }
    }

    private Activity current() {
        return mStack.get(mStack.size() - 1).controller.get();
    }

    private static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private View find(String name) {
        // A showing dialog is searched first because it lies over the activity; the exception ends
        // the run and names the screen.
        View found = dialog() == null ? null : find(dialog().getWindow().getDecorView(), name);
        found = found != null ? found : find(current().getWindow().getDecorView(), name);
        if (found == null) {
            throw new IllegalArgumentException("no view called or showing '" + name + "' on " + current().getClass().getSimpleName());
        }
        return found;
    }

    /**
     * Depth-first, first match wins, and a hidden view's whole subtree is skipped. A view matches
     * by its id's entry name (ids above zero, so a view without one is passed over) or by equal
     * text, so an id or a button's label both work.
     */
    private static View find(View view, String name) {
        if (!view.isShown()) {
            return null;
        }
        if (view.getId() > 0 && name.equals(view.getResources().getResourceEntryName(view.getId()))
                || view instanceof TextView && name.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void texts(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" | ").append(((TextView) view).getText());
        } else if (view instanceof WebView) {
            out.append(" | web page: ").append(shadowOf((WebView) view).getLastLoadedUrl());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Prints the screen's activity and texts (and a dialog's), and writes its PNG. */
    private void show(String after) throws Exception {
        if (mStack.isEmpty()) {
            System.out.println("== the app has closed (after " + after + ")");
            return;
        }
        View decor = current().getWindow().getDecorView();
        StringBuilder out = new StringBuilder("== " + current().getClass().getSimpleName() + " (after " + after + ")\n  ");
        texts(decor, out);
        // Sized to the decor, for example 540×960 px for the 360dp×640dp hdpi screen the Config
        // sets, at 1.5 px a dp.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        if (dialog() != null) {
            View dialogDecor = dialog().getWindow().getDecorView();
            out.append("\n  dialog:");
            texts(dialogDecor, out);
            // Centres the dialog by half the size difference: a 480×300 dialog over 540×960 is
            // drawn at (30, 330).
            canvas.translate((decor.getWidth() - dialogDecor.getWidth()) / 2f, (decor.getHeight() - dialogDecor.getHeight()) / 2f);
            dialogDecor.draw(canvas);
        }
        // Incremented first, so files run 01-, 02- and so on, in the order taken.
        File png = new File("target/screens", String.format("%02d-%s.png", ++mShot, current().getClass().getSimpleName()));
        png.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println(out + "\n  picture: " + png);
    }
}
