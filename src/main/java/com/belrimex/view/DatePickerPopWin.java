/*
 * Builds a bottom popup with a cancel/confirm bar and year, month and day NumberPickers; the day
 * column stays hidden until setDayView is called. Every value change runs updateRange, which
 * narrows the month and day columns around today according to mode and clamps their values.
 * Confirm formats the chosen values as a date string, dismisses the popup and then passes the
 * string to the listener, if one is set.
 */
package com.belrimex.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

/**
 * 底部弹出的日期选择（年、月，调用 setDayView 后有日），确定后回调 "yyyy-MM-dd"
 * mode 0：只能选今天及以前（查账单）；mode 1：只能选今天及以后（截止日期）
 */
public class DatePickerPopWin extends PopupWindow {

    private final int mode;
    /**
     * Today is captured once at construction, with the month made 1-based; every range limit
     * compares against these values.
     */
    private final int curYear, curMonth, curDay;
    private final NumberPicker np_year, np_month, np_day;
    private OnTimeSetListener onTimeSetListener;

    public DatePickerPopWin(Context context, int mode) {
        super(context);
        this.mode = mode;
        Calendar today = Calendar.getInstance();
        curYear = today.get(Calendar.YEAR);
        curMonth = today.get(Calendar.MONTH) + 1;
        curDay = today.get(Calendar.DAY_OF_MONTH);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);

        LinearLayout ll_top = new LinearLayout(context);
        ll_top.setBackgroundColor(0xFFF5F5F5);
        TextView tv_cancel = button(context, "取消", 0xFF666666);
        TextView tv_confirm = button(context, "确定", 0xFF3FC3A2);
        ll_top.addView(tv_cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ll_top.addView(new View(context), new LinearLayout.LayoutParams(0, 1, 1));
        ll_top.addView(tv_confirm, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(ll_top, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout ll_pickers = new LinearLayout(context);
        ll_pickers.setGravity(Gravity.CENTER_HORIZONTAL);
        // Mode 0 allows the ten years up to this one, and any other mode allows this year and the
        // next ten.
        np_year = picker(context, ll_pickers, mode == 0 ? curYear - 10 : curYear, mode == 0 ? curYear : curYear + 10, curYear);
        np_month = picker(context, ll_pickers, 1, 12, curMonth);
        np_day = picker(context, ll_pickers, 1, 31, curDay);
        // GONE gives the day column no width, so year and month share the row between them.
        np_day.setVisibility(View.GONE);
        root.addView(ll_pickers, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Runs once after all three pickers exist, because it reads and narrows np_day; the value
        // listeners fire only on later user scrolls.
        updateRange();

        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A hidden day column reports day 1, so month 3 with no day column ends in -03-01.
                String date = String.format(Locale.CHINA, "%04d-%02d-%02d", np_year.getValue(), np_month.getValue(),
                        np_day.getVisibility() == View.VISIBLE ? np_day.getValue() : 1);
                dismiss();
                if (onTimeSetListener != null) {
                    onTimeSetListener.onTimeSet(date);
                }
            }
        });
    }

    private TextView button(Context context, String text, int color) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextColor(color);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Padding is 12dp vertically and 16dp (12 * 4 / 3) horizontally; at density 2 that is 24
        // and 32 pixels.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        tv.setPadding(pad * 4 / 3, pad, pad * 4 / 3, pad);
        return tv;
    }

    private NumberPicker picker(Context context, LinearLayout parent, int min, int max, int value) {
        NumberPicker np = new NumberPicker(context);
        np.setMinValue(min);
        np.setMaxValue(max);
        np.setValue(value);
        // Keeps the picker's inner text field from taking focus, so values change only by
        // scrolling.
        np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        np.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateRange();
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        parent.addView(np, params);
        return np;
    }

    // 按所选年月和 mode 限定月、日的范围
    private void updateRange() {
        int year = np_year.getValue();
        // In the current year, mode 1 starts the months at the current month and mode 0 ends them
        // there; other years get 1 to 12.
        setRange(np_month, mode == 1 && year == curYear ? curMonth : 1, mode == 0 && year == curYear ? curMonth : 12);
        // Read after the month range is applied, so a clamped month is the one used for days.
        int month = np_month.getValue();
        Calendar c = Calendar.getInstance();
        // clear() drops the time fields so only the year, the month and day 1 are set;
        // getActualMaximum then gives 28 to 31, for example 30 for month 4.
        c.clear();
        c.set(year, month - 1, 1);
        int minDay = 1, maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        // The day range is cut at today only in the current year and month: mode 0 ends there, and
        // other modes start there.
        if (year == curYear && month == curMonth) {
            if (mode == 0) {
                maxDay = curDay;
            } else {
                minDay = curDay;
            }
        }
        setRange(np_day, minDay, maxDay);
    }

    private void setRange(NumberPicker np, int min, int max) {
        // The kept value is computed against the new bounds and set last; for example, day 31
        // becomes 30 when the range shrinks to 1..30.
        int value = Math.min(Math.max(np.getValue(), min), max);
        np.setMinValue(min);
        np.setMaxValue(max);
        np.setValue(value);
    }

    /**
     * 显示“日”一列
     */
    public void setDayView() {
        np_day.setVisibility(View.VISIBLE);
    }

    public void setOnTimeSetListener(OnTimeSetListener onTimeSetListener) {
        this.onTimeSetListener = onTimeSetListener;
    }
}
