/*
 * Shows the activity_main layout with the action bar hidden, and declares a nested view that draws
 * a countdown ring around a six-digit code from TOTPHelper. The view's constructor starts a
 * Handler loop that, every 16 ms, recomputes the fraction left in the current 30-second window and
 * the code, then invalidates. onDraw reads those fields to draw the ring, the arc, the text and a
 * handle.
 */
package com.dorvetec.app;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextPaint;
import android.util.Log;
import android.view.View;

import org.apache.commons.codec.binary.Base32;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        // Needs a theme that supplies a support action bar; with none, getSupportActionBar returns
        // null and this call throws.
        getSupportActionBar().hide();


    }

    private static class CircularCountdown extends View {
        private String totp = "";
        private RectF circleBounds = new RectF();
        private float radius = 500;
        private float handleRadius = 10;
        private long maxTime = 30000;
        private long currentTime;
        private long progressMillisecond;
        /**
         * With startTime 0, elapsed time modulo maxTime is the position inside epoch-aligned
         * 30-second windows, the same windows TOTPHelper counts with time / 30, so the arc refills
         * when the code changes.
         */
        private long startTime = 0;
        private double progress;
        private final Paint backgroundPaint;
        private final Paint progressPaint;
        private final Paint textPaint;
        private float textOffset;
        private float textHeight;
        private final Handler viewHandler;
        private final Runnable updateView;
        float centerWidth, centerHeight;

        public CircularCountdown(Context context) {
            super(context);

            backgroundPaint = new Paint();
            backgroundPaint.setStyle(Paint.Style.STROKE);
            backgroundPaint.setAntiAlias(true);
            backgroundPaint.setStrokeWidth(10);
            backgroundPaint.setStrokeCap(Paint.Cap.SQUARE);
            backgroundPaint.setColor(Color.parseColor("#4D4D4D"));

            progressPaint = new Paint();
            progressPaint.setStyle(Paint.Style.STROKE);
            progressPaint.setAntiAlias(true);
            progressPaint.setStrokeWidth(10);
            progressPaint.setStrokeCap(Paint.Cap.SQUARE);
            progressPaint.setColor(Color.parseColor("#00A9FF"));

            Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Thin.ttf");
            textPaint = new TextPaint();
            textPaint.setTypeface(tf);
            textPaint.setTextSize(radius / 2);
            textPaint.setColor(Color.parseColor("#4D4D4D"));
            textPaint.setTextAlign(Paint.Align.CENTER);
            // textOffset moves the baseline down by half the line height less the descent, which
            // centers the glyph box on centerHeight.
            textHeight = textPaint.descent() - textPaint.ascent();
            textOffset = (textHeight / 2) - textPaint.descent();

            viewHandler = new Handler();
            updateView = new Runnable() {
                @Override
                public void run() {

                    currentTime = System.currentTimeMillis();

                    // Remaining milliseconds lie in (0, 30000]: 12000 ms into a window gives 18000
                    // and progress 0.6, and a window boundary gives 30000 and progress 1.0.
                    progressMillisecond = ((maxTime - ((currentTime - startTime) % maxTime)));
                    progress = (double) (progressMillisecond) / maxTime;


                    totp = TOTPHelper.generate(new Base32().decode("K5KTIQKNIU2DOS2X"));

                    invalidate();
                    // Reposts itself about 60 times a second on the Looper of the thread that
                    // built the view.
                    viewHandler.postDelayed(updateView, 16);
                }
            };

            viewHandler.post(updateView);

        }

        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            centerWidth = canvas.getWidth() / 2;
            centerHeight = canvas.getHeight() / 2;

            circleBounds.set(centerWidth - radius,
                    centerHeight - radius,
                    centerWidth + radius,
                    centerHeight + radius);

            canvas.drawCircle(centerWidth, centerHeight, radius, backgroundPaint);
            // -90 degrees is the top, and the arc sweeps clockwise by progress times 360, for
            // example 216 degrees at progress 0.6, shrinking as the window runs out.
            canvas.drawArc(circleBounds, -90, (float) (progress * 360), false, progressPaint);
            canvas.drawText(totp, centerWidth, centerHeight + textOffset, textPaint);
            // Puts the handle at the arc's end, at angle progress times 2π clockwise from the top,
            // so progress 0.25 lands at (center + radius, center), the 3 o'clock point.
            canvas.drawCircle(
                    (float) (centerWidth + (Math.sin(progress * 2 * Math.PI) * (radius))),
                    (float) (centerHeight - Math.cos(progress * 2 * Math.PI) * (radius)),
                    handleRadius, progressPaint);


        }

        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
            int parentHeight = MeasureSpec.getSize(heightMeasureSpec);

            this.setMeasuredDimension(parentWidth, parentHeight);
            Log.d(this.getClass().getName(), "parentWidth = " + parentWidth);
            Log.d(this.getClass().getName(), "parentHeight = " + parentHeight);

            // check for padding to make sure it's not too small
            int padLeft = this.getPaddingLeft();
            int padRight = this.getPaddingRight();
            int padTop = this.getPaddingTop();
            int padBottom = this.getPaddingBottom();

            // centerWidth holds the value from the latest onDraw and is 0 before the first one; if
            // any side's padding is at most that value, all four sides are set to it, so the first
            // pass sets every padding to 0.
            if (padLeft <= centerWidth || padRight <= centerWidth || padTop <= centerWidth || padBottom <= centerWidth) {
                this.setPadding((int) centerWidth, (int) centerWidth, (int) centerWidth, (int) centerWidth);
            }
        }
    }
}
