/*
 * Draws a 300-degree ring, open at the bottom, whose filled part shows the time left in the
 * current 30-second window, with a dot at the fill's end, a header, a six-digit code from
 * TOTPHelper and a footer counting the seconds left. Every constructor runs init, which builds the
 * paints and starts a Handler loop that, every 16 ms, updates progress, progressMillisecond and
 * totp and then invalidates; onDetachedFromWindow stops it. onDraw reads those fields and places
 * the dot and footer through getPointLocationNew, which relies on onMeasure keeping the view
 * square.
 */
package com.dorvetec.app;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import org.apache.commons.codec.binary.Base32;

public class TOTPView extends View {

    //indicates the current progress

    //圆环进度100，现在进度
    private double progress;

    //圆环的画笔
    private Paint arcPaint;

    //装载矩形坐标的对象
    private RectF rectF = new RectF();

    //文字的画笔
    private Paint headerPaint;
    private Paint totpPaint;
    private Paint footerPaint;
    private Rect circleBound;

    //粗细
    private final float strokeWidth = 10;
    //进度条的颜色
    private final int unfinishedColor = Color.parseColor("#f0f0f0");
    //完成点的颜色
    private final int finishedStrokeColor = Color.parseColor("#00A9FF");

    //弧形度数
    private float arcAngle = 300F;
    //起始位置
    private float start_angle = 90F;

    //点的画笔
    private Paint pointPaint;
    //白色点的外圈画笔
    private Paint strokePointPaint;

    int height;
    String mText;
    Rect textBounds = new Rect();
    int mTextHeight;
    private Paint graphPaint;
    private Handler viewHandler;
    private Runnable updateView;
    private long currentTime;
    private long progressMillisecond;

    private String totp = "";
    int width;
    private int measureHeight;
    private int measureWidth;
    private Context context;

    public TOTPView(Context context) {
        super(context);
        init(context);
    }

    public TOTPView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TOTPView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    //将dp转换为与之相等的px
    private int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        // Scales by physical horizontal dpi over 160, not by density, so at xdpi 320, 10 dp
        // becomes 20 px.
        return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    private void init(Context context) {

        // Get the screen's density scale
        this.context = context;
        final float density = context.getResources().getDisplayMetrics().density;

        final float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;



        /* paint for the test lines */
        graphPaint = new Paint();
        graphPaint.setColor(Color.GRAY);
        graphPaint.setAntiAlias(true);
        graphPaint.setStrokeWidth(1);


        /* header text initialization */
        headerPaint = new TextPaint();
        headerPaint.setColor(Color.GRAY);
        headerPaint.setTextAlign(Paint.Align.CENTER);
        headerPaint.setTextSize(25 * density);
        headerPaint.setAntiAlias(true);

        /* assign value to TOTP text */
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Thin.ttf");
        // The font file must exist in the app's assets, or createFromAsset fails and the view
        // cannot be built.
        totpPaint = new TextPaint();
        totpPaint.setColor(Color.GRAY);
        totpPaint.setTypeface(tf);
        totpPaint.setTextAlign(Paint.Align.CENTER);
        totpPaint.setTextSize(70 * density);
        totpPaint.setAntiAlias(true);


        footerPaint = new TextPaint();
        footerPaint.setColor(Color.GRAY);
        footerPaint.setTextAlign(Paint.Align.CENTER);
        footerPaint.setTextSize(16 * density);
        footerPaint.setAntiAlias(true);

        circleBound = new Rect();

        arcPaint = new Paint();
        arcPaint.setColor(unfinishedColor);
        arcPaint.setAntiAlias(true);//设置抗锯齿
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);

        //点的画笔(白点内的部分)
        pointPaint = new Paint();
        pointPaint.setColor(Color.WHITE);
        pointPaint.setAntiAlias(true);
        pointPaint.setStyle(Paint.Style.FILL);
        //白色点的外圈
        strokePointPaint = new Paint();
        strokePointPaint.setColor(Color.GRAY);
        strokePointPaint.setStyle(Paint.Style.STROKE);
        strokePointPaint.setAntiAlias(true);

        // The view's context must be an Activity; any other context makes the cast below throw
        // ClassCastException.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        // The absolute width of the available display size in pixels.
        width = displaymetrics.widthPixels;
        height = displaymetrics.heightPixels;

        viewHandler = new Handler();


        updateView = new Runnable() {
            @Override
            public void run() {

                currentTime = System.currentTimeMillis();

                // Uses the same epoch-aligned 30-second window that TOTPHelper counts: 12000 ms
                // into a window gives 18000 and progress 0.6, and a boundary gives 30000 and
                // progress 1.0, so progress lies in (0, 1].
                progressMillisecond = 30000 - currentTime % 30000;
                progress = (double) progressMillisecond / 30000;
                // TOTPHelper pads the code to six digits, so the text is always six characters,
                // and it reads 000000 if the HMAC fails.
                totp = TOTPHelper.generate(new Base32().decode("K5KTIQKNIU2DOS2X"));

                invalidate();
                viewHandler.postDelayed(updateView, 16);
            }
        };
        viewHandler.post(updateView);

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the update loop so the handler no longer invalidates this view, or holds it, once
        // the view leaves the window.
        viewHandler.removeCallbacks(updateView);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Android angles run clockwise from 3 o'clock, so 90 is the bottom; adding half of the
        // 60-degree gap gives a start of 120 and an end of 420, which centers the gap at the
        // bottom.
        float unfinishedArcAngle = (360 - arcAngle) / 2;
        //圆环的起始位置
        float start_angle = this.start_angle + unfinishedArcAngle;
        final float density = getResources().getDisplayMetrics().density;
        final float space = density * 20;

        // Insets the ring 20 dp on every side; getPointLocationNew uses the same inset for its
        // radius, which keeps the dot on the arc.
        rectF.set(space, space,
                getWidth() - space, getHeight() - space);
        //绘制背景弧
        arcPaint.setStrokeWidth(getWidth() / 90);
        // The stroke width set above is the width divided by 90 in integer division, for example
        // 12 px on a 1080 px wide view.
        arcPaint.setColor(unfinishedColor);
        canvas.drawArc(rectF, start_angle, arcAngle, false, arcPaint);

        //绘制完成的部分圆环
        arcPaint.setColor(finishedStrokeColor);

        // The fill is the remaining fraction of the 300 degrees, for example 180 degrees at
        // progress 0.6, so it shrinks toward the start as time runs out.
        float finishedSweepAngle = (float) (arcAngle * progress);
        canvas.drawArc(rectF, start_angle, finishedSweepAngle, false, arcPaint);


        // In integer arithmetic, 1080 / 90 = 12, times 4 = 48, and / 3 gives a 16 px dot radius.
        float pointStrokeSize = getWidth() / 90 * 4 / 3;
        //获取到末端坐标
        CGPointMake cgPointMake = getPointLocationNew((float) progress * arcAngle);
        // The white fill is drawn before the gray outline so the outline stays visible on top.
        canvas.drawCircle((float) cgPointMake.getX(), (float) cgPointMake.getY(), pointStrokeSize, pointPaint);
        canvas.drawCircle((float) cgPointMake.getX(), (float) cgPointMake.getY(), pointStrokeSize, strokePointPaint);


        /* draw text  */
        mText = "Security Code";
        int xPos = canvas.getWidth() / 2;
        int yPos = canvas.getHeight() / 3;

        headerPaint.setTextSize(getWidth() / 20);
        canvas.drawText(mText, xPos, yPos, headerPaint);



        // Measures with the size totpPaint carries into this frame: 70 dp scaled on the first
        // draw, getWidth() / 5 after that.
        totpPaint.getTextBounds(totp, 0, totp.length(), textBounds);
        mTextHeight = textBounds.height();

        int xPos1 = canvas.getWidth() / 2;
        int yPos1 = canvas.getHeight() / 2 + mTextHeight / 2;

        totpPaint.setTextSize(getWidth() / 5);
        canvas.drawText(totp, xPos1, yPos1, totpPaint);


        // Sweep 0 is the ring's start at its lower-left end; its y anchors the footer.
        cgPointMake = getPointLocationNew(0);

        /* display time left until the code expires. */
        mText = "CODE EXPIRES IN " + String.format("%02d", (progressMillisecond - 1) / 1000 + 1);
        // The seconds built above round up: 18000 ms gives 17999 / 1000 + 1 = 18, 17001 ms also
        // gives 18, and 30000 gives 30; since progressMillisecond is at least 1, the count never
        // shows 00.
        footerPaint.getTextBounds(mText, 0, mText.length(), textBounds);
        mTextHeight = textBounds.height();
        footerPaint.setTextSize(getWidth() / 25);
        canvas.drawText(mText, getWidth() / 2, (float) (cgPointMake.getY() + mTextHeight / 2 + mTextHeight / 4), footerPaint);

    }

    //进度条测试线
    private void drawTestLine(Canvas canvas, float progressEndAngle, CGPointMake cgPointMake) {
        //y轴的线
        canvas.drawLine(getWidth() / 2, 0, getWidth() / 2, getHeight(), graphPaint);
        //x轴的线
        canvas.drawLine(0, getHeight() / 2, getWidth(), getHeight() / 2, graphPaint);
        //x轴的线
        canvas.drawLine(0, (float) cgPointMake.getY(), getWidth(), (float) cgPointMake.getY(), graphPaint);

        /*底部打开的弧线两边的边界*/
        float bottomLeftEdge = progressEndAngle - start_angle;
        float radius = getWidth() / 2 - getPaddingLeft();
        // This is the chord of the circle across the given angle, 2·r·sin(angle); the two vertical
        // lines below sit half of it to each side of center.
        double width = radius * Math.sin(Math.toRadians(bottomLeftEdge)) * 2;

        float x = getWidth() / 2 - (float) (width / 2);
        canvas.drawLine(x, 0, x, getHeight(), graphPaint);
        x = getWidth() / 2 + (float) (width / 2);
        canvas.drawLine(x, 0, x, getHeight(), graphPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //设置的宽度
        measureWidth = MeasureSpec.getSize(widthMeasureSpec);
        measureHeight = MeasureSpec.getSize(heightMeasureSpec);
        Log.d("width", measureWidth + "");
        Log.d("pixel width", width + "");
        // The measured height is the width, so the view is square; getPointLocationNew uses
        // getWidth() / 2 as the center for both x and y.
        setMeasuredDimension(measureWidth, measureWidth);
    }

    //当前坐标计算
    private CGPointMake getPointLocationNew(double sweepAngle) {
        // Finds the dot for an angle swept from the ring's start by picking the 90-degree quadrant
        // of its angle from the bottom; sweeps of 0 to 300 from onDraw give location 0 to 3, and
        // other values fall through to (0, 0).
        double cx = 0;
        double cy = 0;

        final float density = getResources().getDisplayMetrics().density;
        final float space = density * 20;

        float radius = getWidth() / 2 - space;
        double tempAngle = 0;
        float unfinishedArcAngle = (360 - arcAngle) / 2;
        // The angle from the bottom, clockwise, is 30 + sweep; the 90 * (start_angle / 90 - 1)
        // term in each case is 0 while start_angle is 90.
        int location = (int) ((unfinishedArcAngle + sweepAngle) / 90);

        switch (location) {
            case 0:
                //以x轴为分界线
                tempAngle = unfinishedArcAngle + sweepAngle - 0 + 90 * (start_angle / 90 - 1);
                // Case 0, lower-left: sweep 0 gives tempAngle 30, so the dot is at (c - 0.5r, c +
                // 0.866r), the arc's start at 120 degrees.
                cx = getWidth() / 2 - radius * Math.sin(Math.toRadians(tempAngle));
                cy = getWidth() / 2 + radius * Math.cos(Math.toRadians(tempAngle));
                break;

            case 1:
                //以y轴为分界线
                tempAngle = unfinishedArcAngle + sweepAngle - 90 + 90 * (start_angle / 90 - 1);
                // Case 1, upper-left: sweep 100 gives 130 / 90 = 1 and tempAngle 40, so the dot is
                // at (c - 0.766r, c - 0.643r), matching 220 degrees.
                cx = getWidth() / 2 - radius * Math.cos(Math.toRadians(tempAngle));
                cy = getWidth() / 2 - radius * Math.sin(Math.toRadians(tempAngle));
                break;
            case 2:
                //以x轴为分界线
                tempAngle = unfinishedArcAngle + sweepAngle - 180 + 90 * (start_angle / 90 - 1);
                cx = getWidth() / 2 + radius * Math.sin(Math.toRadians(tempAngle));
                cy = getWidth() / 2 - radius * Math.cos(Math.toRadians(tempAngle));
                break;

            case 3:
                //以y轴为分界线
                tempAngle = unfinishedArcAngle + sweepAngle - 270 + 90 * (start_angle / 90 - 1);
                // Case 3, lower-right: sweep 300 gives 330 / 90 = 3 and tempAngle 60, so the dot
                // is at (c + 0.5r, c + 0.866r), the arc's end at 60 degrees.
                cx = getWidth() / 2 + radius * Math.cos(Math.toRadians(tempAngle));
                cy = getWidth() / 2 + radius * Math.sin(Math.toRadians(tempAngle));
                break;

        }


        return new CGPointMake(cx, cy);
    }


    private static class CGPointMake {
        private double x;
        private double y;

        CGPointMake(double x, double y) {
            this.x = x;
            this.y = y;
        }

        double getX() {
            return x;
        }

        double getY() {
            return y;
        }
    }


}
