/*
 * Measures how long the app process runs on each calendar day and sets a flag once the day's total
 * passes one hour. onCreate sets the singleton, opens the preferences and starts a background
 * HandlerThread. It then posts mRunable, which calls refreshUseTime and reposts itself every 5
 * seconds until stopCheckUse sets mStop. The day and the running total are stored in
 * SharedPreferences, so the count carries over across restarts; isShowDialog exposes the flag.
 */
package com.raltevo.yellow;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;

public class TransApp extends Application {
    private HandlerThread ht = new HandlerThread("trans");
    private Handler mHandler;
    /**
     * Assigned in onCreate; getInstance returns null before the Application has been created.
     */
    private static TransApp sInstance;
    private boolean mShowDialog;
    private static final String PREFERENCE_NAME = "translator_sp";

    private static final String SP_KEY_USE_DAY = "key_use_day";
    private static final String SP_KEY_USE_TOTAL = "key_use_total"; // ms
    private long mStartTime;
    private boolean mStop;

    private SharedPreferences mSPSettings;

    public static TransApp getInstance() {
        return sInstance;
    }

    public boolean isShowDialog() {
        return mShowDialog;
    }

    public void stopCheckUse() {
        mStop = true;
        mShowDialog = false;
    }

    // Adds up today's usage time every 5 seconds until checking is stopped
    private Runnable mRunable = new Runnable() {
        @Override
        public void run() {
            // Once mStop is set, the next run neither counts time nor reposts, so the loop ends
            // for good.
            if (!mStop) {
                refreshUseTime();
                mHandler.postDelayed(mRunable, 5000);
            }
        }
    };

    private void refreshUseTime() {
        String day = mSPSettings.getString(SP_KEY_USE_DAY, null);
        long useTotal = mSPSettings.getLong(SP_KEY_USE_TOTAL, 0);
        long currTs = System.currentTimeMillis();
        do {
            // On the very first tick, only today's day is stored, and the time since mStartTime is
            // not counted.
            if (day == null) {
                day = Utils.getDay(currTs);
                mSPSettings.edit().putString(SP_KEY_USE_DAY, day).commit();
                break;
            }
            String currDay = Utils.getDay(currTs);
            // When the day has changed, the total resets to 0, and the interval that crossed
            // midnight is dropped.
            if (!currDay.equals(day)) {
                mSPSettings.edit().putString(SP_KEY_USE_DAY, currDay).putLong(SP_KEY_USE_TOTAL, 0).commit();
                break;
            }
            // Adds the time since the previous tick, usually about 5000 ms. mStartTime is updated
            // after the loop on every branch, so each interval is counted at most once.
            useTotal += (currTs - mStartTime);

            // The limit is 3,600,000 ms, reached after about 720 ticks of 5 s. The flag is cleared
            // only by stopCheckUse.
            if (useTotal > 1000 * 60 * 60) {
                mShowDialog = true;
            }
            mSPSettings.edit().putLong(SP_KEY_USE_TOTAL, useTotal).commit();
        } while (false);

        mStartTime = currTs;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;

        LanConfig.getInstance().init(this);
        // Set before the first tick, so the first counted interval starts at process start.
        mStartTime = System.currentTimeMillis();
        mSPSettings = getSharedPreferences(PREFERENCE_NAME, MODE_PRIVATE);
        // getLooper needs a started thread, so the thread is started before the Handler is built
        // on its looper.
        ht.start();
        mHandler = new Handler(ht.getLooper());
        mHandler.post(mRunable); 
  }
}
