/*
 * Draws a line chart by hand. The setters store a title, x labels and value strings; fresh parses
 * the values, picks a rounded y maximum and redraws. onDraw draws five gridlines with tick labels,
 * x labels under the points, a connecting path and dots, all placed through pointX and pointY
 * inside fixed margins. Releasing a touch selects the nearest point by x, enlarges its dot and
 * shows its label and value in a popup above it. The popup is dismissed on fresh and when the view
 * is detached.
 */
package com.belrimex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 折线图：x 轴为日期，y 轴为金额；点击某个点在 mPopWin 里显示它的值
 */
public class ChartView extends View {

    private static final int LINE_COLOR = 0xFF3FC3A2;
    private static final int AXIS_COLOR = 0xFFDDDDDD;
    private static final int TEXT_COLOR = 0xFF999999;

    /**
     * Created lazily on the first showDetails and reused after that.
     */
    public PopupWindow mPopWin;
    // 点中的点，-1 为没有
    public int clickIndex = -1;

    private String title = "";
    private String[] xLabel = new String[0];
    /**
     * Raw strings from setData; values change only when fresh is called, so setData on its own
     * redraws nothing.
     */
    private String[] data = new String[0];
    private float[] values = new float[0];
    /**
     * Top of the y axis; it starts at 1 and is replaced through niceMax in fresh.
     */
    private float yMax = 1;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final float density;

    public ChartView(Context context) {
        this(context, null);
    }

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The cached density scales every margin, stroke, radius and offset below from dp to
        // pixels.
        density = getResources().getDisplayMetrics().density;
        linePaint.setColor(LINE_COLOR);
        linePaint.setStrokeWidth(2 * density);
        axisPaint.setColor(AXIS_COLOR);
        axisPaint.setStrokeWidth(1);
        textPaint.setColor(TEXT_COLOR);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
    }

    public void setTitle(String title) {
        this.title = title == null ? "" : title;
    }

    public void setxLabel(String[] xLabel) {
        this.xLabel = xLabel == null ? new String[0] : xLabel;
    }

    public void setData(String[] data) {
        this.data = data == null ? new String[0] : data;
    }

    /**
     * 按新的数据重画
     */
    public void fresh() {
        values = new float[data.length];
        float max = 0;
        for (int i = 0; i < data.length; i++) {
            try {
                // An entry that fails to parse, null included, counts as 0.
                values[i] = Float.parseFloat(data[i]);
            } catch (Exception e) {
                values[i] = 0;
            }
            max = Math.max(max, values[i]);
        }
        yMax = niceMax(max);
        // Clears the selection and hides any popup, since the old index may not match the new
        // data.
        clickIndex = -1;
        if (mPopWin != null) {
            mPopWin.dismiss();
        }
        invalidate();
    }

    // y 轴最大值取 4 等分后好读的整数
    private static float niceMax(float max) {
        // With no positive value, the axis falls back to the range 0 to 4.
        if (max <= 0) {
            return 4;
        }
        // Rounds a quarter of the maximum up to 1, 2, 2.5, 5 or 10 times a power of ten. For max
        // 37, step is 9.25 and base is 1, so n 10 gives yMax 40. For max 830, step is 207.5 and
        // base is 100, so n 2.5 gives 250 and yMax 1000.
        double step = max / 4;
        double base = Math.pow(10, Math.floor(Math.log10(step)));
        double[] nice = {1, 2, 2.5, 5, 10};
        for (double n : nice) {
            if (n * base >= step) {
                return (float) (n * base * 4);
            }
        }
        // Reached only if floating-point rounding leaves 10 times base below step; the result
        // equals the n = 10 case.
        return (float) (base * 40);
    }

    private float left() {
        return 40 * density;
    }

    private float right() {
        return getWidth() - 16 * density;
    }

    private float top() {
        // The extra top space leaves room for the title, which is drawn at 16dp.
        return (title.length() > 0 ? 32 : 16) * density;
    }

    private float bottom() {
        return getHeight() - 24 * density;
    }

    private float pointX(int i) {
        // A single point is centred horizontally rather than dividing by zero.
        if (values.length <= 1) {
            return (left() + right()) / 2;
        }
        // Spreads the points evenly from left to right; for example, with 7 points over a 600px
        // span, point 3 sits 300px right of left.
        return left() + (right() - left()) * i / (values.length - 1);
    }

    private float pointY(int i) {
        // Value 0 sits on the bottom line and yMax on the top; with yMax 40, a value of 10 sits a
        // quarter of the way up.
        return bottom() - (bottom() - top()) * values[i] / yMax;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (title.length() > 0) {
            textPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(title, left(), 16 * density, textPaint);
        }
        // 横线和 y 轴刻度
        textPaint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 0; i <= 4; i++) {
            // Five gridlines at 0, 1/4, 2/4, 3/4 and the full yMax, each labelled to the left of
            // the plot.
            float y = bottom() - (bottom() - top()) * i / 4;
            canvas.drawLine(left(), y, right(), y, axisPaint);
            // Shifting the baseline down by a third of the text size roughly centres the label on
            // its line.
            canvas.drawText(format(yMax * i / 4), left() - 4 * density, y + textPaint.getTextSize() / 3, textPaint);
        }
        if (values.length == 0) {
            return;
        }
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Labels are drawn only where both a value and a label exist, so any extra entries in the
        // longer array are skipped.
        for (int i = 0; i < values.length && i < xLabel.length; i++) {
            canvas.drawText(xLabel[i], pointX(i), bottom() + 16 * density, textPaint);
        }
        path.reset();
        for (int i = 0; i < values.length; i++) {
            if (i == 0) {
                path.moveTo(pointX(i), pointY(i));
            } else {
                path.lineTo(pointX(i), pointY(i));
            }
        }
        linePaint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(path, linePaint);
        linePaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < values.length; i++) {
            // The selected point gets a 5dp dot and the others 3dp.
            canvas.drawCircle(pointX(i), pointY(i), (i == clickIndex ? 5 : 3) * density, linePaint);
        }
    }

    private static String format(float v) {
        // Whole numbers drop the decimal; for example, 250.0 prints as 250 while 2.5 stays 2.5.
        return v == (long) v ? String.valueOf((long) v) : String.valueOf(v);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without points, touches go to the default handling.
        if (values.length == 0) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // 找离点击处最近的点
            int index = 0;
            for (int i = 1; i < values.length; i++) {
                // Nearest by horizontal distance only; on a tie the earlier index wins because the
                // comparison is strict.
                if (Math.abs(pointX(i) - event.getX()) < Math.abs(pointX(index) - event.getX())) {
                    index = i;
                }
            }
            clickIndex = index;
            invalidate();
            showDetails(index);
            // performClick keeps click listeners and accessibility informed of the tap.
            performClick();
        }
        // Returning true for every event, DOWN included, keeps the gesture coming so that the UP
        // reaches this view.
        return true;
    }

    /**
     * 在第 index 个点上方弹出它的日期和金额
     */
    public void showDetails(int index) {
        // Skips out-of-range indexes and any view that is not attached or not shown, because a
        // PopupWindow needs a window token to appear.
        if (index < 0 || index >= values.length || index >= data.length || getWindowToken() == null || !isShown()) {
            return;
        }
        if (mPopWin == null) {
            TextView tv = new TextView(getContext());
            tv.setTextColor(Color.WHITE);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tv.setGravity(Gravity.CENTER);
            int pad = (int) (6 * density);
            tv.setPadding(pad, pad / 2, pad, pad / 2);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(0xCC333333);
            bg.setCornerRadius(4 * density);
            tv.setBackground(bg);
            mPopWin = new PopupWindow(tv, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mPopWin.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        TextView tv = (TextView) mPopWin.getContentView();
        // Shows the x label on its own line when one exists, then the raw data string followed by
        // 元.
        tv.setText((index < xLabel.length ? xLabel[index] + "\n" : "") + data[index] + "元");
        // Measuring with UNSPECIFIED gives the popup's natural size before it is positioned.
        tv.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        int[] location = new int[2];
        getLocationInWindow(location);
        // Centres the popup horizontally over the point and puts its bottom 8dp above the point,
        // in window coordinates.
        int x = location[0] + (int) pointX(index) - tv.getMeasuredWidth() / 2;
        int y = location[1] + (int) (pointY(index) - 8 * density) - tv.getMeasuredHeight();
        // A popup that is already showing is moved rather than reopened; -1 keeps its current
        // size.
        if (mPopWin.isShowing()) {
            mPopWin.update(x, y, -1, -1);
        } else {
            mPopWin.showAtLocation(this, Gravity.NO_GRAVITY, x, y);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Dismisses the popup so it does not outlive the view's window.
        if (mPopWin != null) {
            mPopWin.dismiss();
        }
        super.onDetachedFromWindow();
    }
}
