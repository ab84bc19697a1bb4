package com.belrimex.view;

/**
 * DatePickerPopWin 选定日期的回调，dateDesc 为 "yyyy-MM-dd"
 */
public interface OnTimeSetListener {
    void onTimeSet(String dateDesc);
}
