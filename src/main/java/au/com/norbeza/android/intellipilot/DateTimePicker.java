package au.com.norbeza.android.intellipilot;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * A date picker over a time picker, read back through one UTC calendar.
 *
 */
public class DateTimePicker extends LinearLayout {

    private final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    private final DatePicker datePicker;
    private final TimePicker timePicker;

    public DateTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        datePicker = new DatePicker(context);
        timePicker = new TimePicker(context);
        addView(datePicker);
        addView(timePicker);
        reset();
    }

    public void setIs24HourView(boolean is24HourView) {
        timePicker.setIs24HourView(is24HourView);
    }

    /**
     * @param month 0-based, as in Calendar
     */
    public void updateDate(int year, int month, int day) {
        datePicker.updateDate(year, month, day);
    }

    public void updateTime(int hourOfDay, int minute) {
        timePicker.setCurrentHour(hourOfDay);
        timePicker.setCurrentMinute(minute);
    }

    /**
     * Returns a Calendar field (YEAR, MONTH 0-based, DAY_OF_MONTH, HOUR_OF_DAY, MINUTE) of the
     * date and time the pickers show.
     */
    public int get(int field) {
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                timePicker.getCurrentHour(), timePicker.getCurrentMinute());
        return calendar.get(field);
    }

    /**
     * Sets both pickers to now, in UTC.
     */
    public void reset() {
        calendar.setTimeInMillis(System.currentTimeMillis());
        updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        updateTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
    }
}
