package org.gallatix.hamstringsoloelite.dialog;

import android.app.DatePickerDialog;
import android.content.Context;

import java.util.Calendar;

/**
 * Date picker opened at date (millis) and limited to minDate..maxDate; a negative bound leaves
 * that side open.
 */
public class MyDatePickerDialog extends DatePickerDialog {

    public MyDatePickerDialog(Context context, long minDate, long maxDate, long date, OnDateSetListener listener) {
        super(context, listener, 1970, 0, 1);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        if (minDate >= 0) {
            getDatePicker().setMinDate(minDate);
        }
        if (maxDate >= 0) {
            getDatePicker().setMaxDate(maxDate);
        }
    }
}
