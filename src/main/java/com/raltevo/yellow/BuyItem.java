/*
 * Selectable plan row: the constructor inflates its layout and binds the text views, init or
 * setSaveMoney fill them, and check switches between a selected look (dark blue frame, light blue
 * inner area, raised) and an unselected one (yellow frame and inner color, lowered). BuyActivity
 * reads checked() to choose which plan to buy.
 */
package com.raltevo.yellow;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BuyItem extends LinearLayout {

    private LinearLayout mLLBgSelect;
    private TextView mTVSaveMoney;
    private TextView mTVName;
    private View mSplit;
    private TextView mTVThen;
    private TextView mTVPrice;
    private TextView mTVPer;

    /**
     * Starts false, so a first check(false) does nothing.
     */
    private boolean mChecked;

    public BuyItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.buy_item, this);

        mLLBgSelect = findViewById(R.id.ll_bg_select);
        mTVName = findViewById(R.id.tv_name);
        mTVSaveMoney = findViewById(R.id.tv_save_money);
        mSplit = findViewById(R.id.split);
        mTVThen = findViewById(R.id.tv_then);
        mTVPrice = findViewById(R.id.tv_price);
        mTVPer = findViewById(R.id.tv_per);
    }

    /**
     * Any null or empty argument hides its view, and the flag only toggles a fixed "then" label,
     * so each row shows just the parts it was given.
     */
    public void init(String name, String saveMoney, boolean then, String price, String per) {
        setTextOrHide(mTVName, name);
        setTextOrHide(mTVSaveMoney, saveMoney);
        setTextOrHide(mTVThen, then ? "then" : null);
        setTextOrHide(mTVPrice, price);
        setTextOrHide(mTVPer, per);
    }

    public void setSaveMoney(String saveMoney) {
        setTextOrHide(mTVSaveMoney, saveMoney);
    }

    public boolean checked() {
        return mChecked;
    }

    /**
     * Returns early when the state is unchanged, so a repeated call does not restart the lift.
     * Selecting raises the row by 10% of its own height over 500 ms and holds it there with
     * fill-after.
     */
    public void check(boolean check) {
        if (mChecked == check) {
            return;
        }
        mChecked = check;
        if (check) {
            setBackgroundResource(R.drawable.buy_bg_blue_dark);
            mLLBgSelect.setBackgroundResource(R.drawable.buy_bg_blue_light);

            TranslateAnimation transAnim = new TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -0.1f);
            transAnim.setDuration(500);
            transAnim.setFillAfter(true);
            transAnim.setInterpolator(new DecelerateInterpolator());
            startAnimation(transAnim);
        } else {
            setBackgroundResource(R.drawable.buy_bg_yellow);
            mLLBgSelect.setBackgroundColor(0xffdbb827);

            // Lowering runs only while an animation is attached, i.e. after the row was raised; at
            // its end the animation is cleared so the row rests at its laid-out position.
            if (getAnimation() != null) {
                TranslateAnimation transAnim = new TranslateAnimation(
                                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                                Animation.RELATIVE_TO_SELF, -0.1f, Animation.RELATIVE_TO_SELF, 0f);
                transAnim.setDuration(500);
                transAnim.setFillAfter(true);
                transAnim.setInterpolator(new DecelerateInterpolator());
                startAnimation(transAnim);
                transAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        BuyItem.this.clearAnimation();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        }
    }

    /**
     * TextUtils.isEmpty treats both null and "" as empty and hides the view; otherwise the text is
     * set and the view shown again.
     */
    private void setTextOrHide(TextView tv, String text) {
        if (TextUtils.isEmpty(text)) {
            tv.setVisibility(GONE);
        } else {
            tv.setText(text);
            tv.setVisibility(VISIBLE);
        }
    }
}
