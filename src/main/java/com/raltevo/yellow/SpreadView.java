/*
 * Draws a fixed yellow disc with a thin black rim and, while started, a ripple of fading yellow
 * rings growing out from it. Each onDraw advances every ring one step and schedules the next frame
 * with postInvalidateDelayed. The animation is therefore a self-repeating redraw chain that start
 * begins and stop lets die out.
 */
package com.raltevo.yellow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class SpreadView extends View {

    /**
     * Each frame a ring grows by distance pixels and its alpha drops by twice that, 10; frames are
     * delayMilliseconds apart, about 30 per second.
     */
    private int distance = 5;
    /**
     * A new ring starts once the newest ring's extra radius passes maxRadius: with steps of 5 that
     * is at 85, after 17 frames.
     */
    private int maxRadius = 80;
    private int delayMilliseconds = 33;

    //extra radius of each spreading ring
    private List<Integer> spreadRadius = new ArrayList<>();

    //alpha of each spreading ring
    private List<Integer> alphas = new ArrayList<>();

    private Paint centerPaint;
    private Paint spreadPaint;

    private float centerX;
    private float centerY;
    private float radius;

    private float lineW;

    private boolean mStarted;

    public SpreadView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        centerPaint = new Paint();
        centerPaint.setAntiAlias(true);

        spreadPaint = new Paint();
        spreadPaint.setAntiAlias(true);
        spreadPaint.setAlpha(255);
        spreadPaint.setColor(0xFFFBD330);

        // Rim width: 1 dp converted to pixels.
        lineW = Utils.dp2px(context, 1);

        init();
    }

    public SpreadView(Context context) {
        this(context, null);
    }

    public SpreadView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Resets to a single fully opaque ring sitting at the disc's edge.
     */
    private void init() {
        alphas.clear();
        spreadRadius.clear();

        alphas.add(255);
        spreadRadius.add(0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Integer division, so a 101-pixel width puts the centre at 50; the disc is 64 dp across
        // whatever the view size.
        centerX = w / 2;
        centerY = h / 2;
        radius = Utils.dp2px(getContext(), 64) / 2;
    }

    /**
     * The guard stops a second press from starting a second redraw chain.
     */
    public void start() {
        if (mStarted) {
            return;
        }
        mStarted = true;
        init();
        postInvalidateDelayed(delayMilliseconds);
    }

    /**
     * Only clears the flag; the frame already scheduled then draws just the disc and schedules
     * nothing more.
     */
    public void stop() {
        mStarted = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        centerPaint.setColor(0xFFFBD330);
        canvas.drawCircle(centerX, centerY, radius, centerPaint);

        centerPaint.setStyle(Paint.Style.STROKE);
        centerPaint.setStrokeWidth(lineW);
        centerPaint.setColor(Color.BLACK);
        // Inset by half the stroke width so the rim lies inside the disc's edge.
        canvas.drawCircle(centerX, centerY, radius - lineW / 2, centerPaint);

        centerPaint.setStyle(Paint.Style.FILL);

        if (!mStarted) {
            return;
        }

        for (int i = 0; i < spreadRadius.size(); i++) {
            int alpha = alphas.get(i);

            spreadPaint.setAlpha(alpha);

            int r = spreadRadius.get(i);
            canvas.drawCircle(centerX, centerY, radius + r, spreadPaint);
            // Alpha is floored at 1, never 0, so a ring keeps growing until its extra radius
            // reaches 300; alpha 255 falls to 5 after 25 frames, then to 1.
            if (alpha > 0 && r < 300) {
                alpha = alpha - 2 * distance > 0 ? alpha - 2 * distance : 1;
                alphas.set(i, alpha);
                spreadRadius.set(i, r + distance);
            }
        }

        if (spreadRadius.get(spreadRadius.size() - 1) > maxRadius) {
            spreadRadius.add(0);
            alphas.add(255);
        }

        // At most eight rings: when the eighth appears, the oldest is dropped, leaving seven.
        if (spreadRadius.size() >= 8) {
            alphas.remove(0);
            spreadRadius.remove(0);
        }

        postInvalidateDelayed(delayMilliseconds);
    }
}
