/*
 * Stacks a DatePicker over a TimePicker and turns their fields into one Calendar with seconds and
 * milliseconds zeroed. getDateUnixTime and getDisplayDateTime both build on getCalender, so the
 * stored seconds value and the shown text always come from the same minute.
 */
package com.nordano.flipnote;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * A date picker above a time picker, read back as one moment to the minute.
 */
public class DateTimePicker extends LinearLayout {
    private final DatePicker datePicker;
    private final TimePicker timePicker;

    public DateTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Vertical orientation, with the date picker added first, puts the date above the time.
        setOrientation(VERTICAL);
        datePicker = new DatePicker(context);
        timePicker = new TimePicker(context);
        addView(datePicker);
        addView(timePicker);
    }

    public void setIs24HourView(boolean is24HourView) {
        timePicker.setIs24HourView(is24HourView);
    }

    public void updateDate(int year, int month, int dayOfMonth) {
        datePicker.updateDate(year, month, dayOfMonth);
    }

    /** The hour is 0-23 in either view. */
    public void updateTime(int hourOfDay, int minute) {
        timePicker.setCurrentHour(hourOfDay);
        timePicker.setCurrentMinute(minute);
    }

    public Calendar getCalender() {
        Calendar calendar = Calendar.getInstance();
        // Every field down to the second is overwritten here, so without the next line only the
        // current millisecond would remain; with it, two reads of the same picker settings give
        // equal times.
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /** In seconds, as MyNote.DateReminder holds it. */
    public int getDateUnixTime() {
        return (int) (getCalender().getTimeInMillis() / 1000);
    }

    public String getDisplayDateTime() {
        return Helper.getDateTime(getDateUnixTime());
    }
}
