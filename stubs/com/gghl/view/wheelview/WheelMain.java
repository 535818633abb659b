/*
 * Stand-in for the gghl wheel library's com.gghl.view.wheelview.WheelMain: a date picker over the
 * timepicker layout's wheels (year, month, day; the hour and min wheels stay hidden). The day
 * wheel follows the chosen year and month; getTime() answers "yyyy-M-d".
 */
package com.gghl.view.wheelview;

import android.view.View;

import com.cynelia.rwb.R;

import java.util.Calendar;

public class WheelMain {

    private static final int START_YEAR = 1900;
    private static final int END_YEAR = 2100;

    private final View view;
    private WheelView wv_year;
    private WheelView wv_month;
    private WheelView wv_day;
    public int screenheight;

    public WheelMain(View view) {
        this.view = view;
    }

    /** month is 0-based, as Calendar.MONTH. */
    public void initDateTimePicker(int year, int month, int day) {
        wv_year = (WheelView) view.findViewById(R.id.year);
        wv_month = (WheelView) view.findViewById(R.id.month);
        wv_day = (WheelView) view.findViewById(R.id.day);
        view.findViewById(R.id.hour).setVisibility(View.GONE);
        view.findViewById(R.id.min).setVisibility(View.GONE);

        int textSize = screenheight / 100 * 3;
        if (textSize > 0) {
            wv_year.TEXT_SIZE = textSize;
            wv_month.TEXT_SIZE = textSize;
            wv_day.TEXT_SIZE = textSize;
        }
        wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));
        wv_year.setCurrentItem(year - START_YEAR);
        wv_month.setAdapter(new NumericWheelAdapter(1, 12));
        wv_month.setCurrentItem(month);
        updateDays();
        wv_day.setCurrentItem(day - 1);

        OnWheelChangedListener listener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDays();
            }
        };
        wv_year.addChangingListener(listener);
        wv_month.addChangingListener(listener);
    }

    /** Gives the day wheel as many days as the chosen month has, keeping the day where it can. */
    private void updateDays() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(wv_year.getCurrentItem() + START_YEAR, wv_month.getCurrentItem(), 1);
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        wv_day.setAdapter(new NumericWheelAdapter(1, days));
        if (wv_day.getCurrentItem() >= days) {
            wv_day.setCurrentItem(days - 1);
        }
    }

    public String getTime() {
        return (wv_year.getCurrentItem() + START_YEAR) + "-" + (wv_month.getCurrentItem() + 1) + "-"
                + (wv_day.getCurrentItem() + 1);
    }
}
