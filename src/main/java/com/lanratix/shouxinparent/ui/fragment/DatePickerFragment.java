/*
 * Shows a birth-date picker that only accepts dates at least MIN_AGE years before now and reports
 * the chosen date to the listener passed in. The constructor parses the stored birth date into
 * mCalendar, which is kept across recreation as milliseconds. onCreateDialog builds the dialog and
 * uses reflection to attach a check to its inner DatePicker. onResume runs after it and moves the
 * picker to the stored date.
 */
package com.lanratix.shouxinparent.ui.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import com.lanratix.util.StrConstant;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DatePickerFragment extends DialogFragment {
    /**
     * Years subtracted from today to get the latest birth date that can be selected.
     */
    public static final int MIN_AGE = 18;
    DatePickerDialog.OnDateSetListener mListener;
    /**
     * Holds the parsed birth date, or the current time when nothing was parsed; saved and restored
     * under STATE_CALENDAR_MILLIS.
     */
    Calendar mCalendar;
    private static final String STATE_CALENDAR_MILLIS = "calendar_millis";

    /**
     * This form leaves mListener null, so a picked date is reported to no one.
     */
    public DatePickerFragment() {
        super();
        mCalendar = Calendar.getInstance();
    }

    public DatePickerFragment(DatePickerDialog.OnDateSetListener listener, String birth) {
        super();
        mListener = listener;
        mCalendar = Calendar.getInstance();

        // Text that fails to parse as year-month-day is printed and leaves mCalendar at the
        // current time.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date date;
        try {
            date = formatter.parse(birth);
            mCalendar.setTime(date);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_CALENDAR_MILLIS)) {
            mCalendar.setTimeInMillis(savedInstanceState.getLong(STATE_CALENDAR_MILLIS));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(STATE_CALENDAR_MILLIS, mCalendar.getTimeInMillis());
    }

    @Override
    public void onResume() {
        super.onResume();

        // DatePickerDialog shows the current date by default; reset it to the stored date
        DatePickerDialog dialog = (DatePickerDialog) getDialog();
        dialog.updateDate(mCalendar.get(Calendar.YEAR),
                mCalendar.get(Calendar.MONTH),
                mCalendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Starts the dialog MIN_AGE years before the stored date; with no stored date this is
        // exactly the latest allowed day. The reflective setup below and onResume then overwrite
        // this starting value.
        int year = mCalendar.get(Calendar.YEAR) - MIN_AGE;
        int month = mCalendar.get(Calendar.MONTH);
        int day = mCalendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), mListener,
                year, month, day);
        dialog.setTitle(StrConstant.SELECT_AGE_TITLE);

        setDatePickerForApiLevel7(dialog);
        return dialog;

    }

    /**
     * Reads the dialog's private mDatePicker field by reflection; if that field is missing or
     * unreadable, the exception is only printed and the picker has no date limit.
     */
    private void setDatePickerForApiLevel7(DatePickerDialog dialog) {
        try {
            Field mDatePickerField = dialog.getClass().getDeclaredField(
                    "mDatePicker");
            mDatePickerField.setAccessible(true);
            final DatePicker mDatePickerInstance = (DatePicker) mDatePickerField
                    .get(dialog);
            // c is now minus MIN_AGE years, keeping the current time of day; it is both the upper
            // bound and the date the picker returns to.
            final Calendar c = Calendar.getInstance();
            final int initYear = c.get(Calendar.YEAR) - MIN_AGE;
            c.set(Calendar.YEAR, initYear);
            final int initMonthOfYear = c.get(Calendar.MONTH);
            final int initDayOfMonth = c.get(Calendar.DAY_OF_MONTH);
            mDatePickerInstance.init(initYear, initMonthOfYear, initDayOfMonth,
                    new DatePicker.OnDateChangedListener() {

                        @Override
                        public void onDateChanged(DatePicker view, int year,
                                int monthOfYear, int dayOfMonth) {
                            Calendar selectedCalendar = Calendar.getInstance();
                            // The chosen day is taken at midnight, so the bound day itself passes
                            // (midnight comes before c's time of day) while the next day fails.
                            selectedCalendar.set(year, monthOfYear, dayOfMonth,
                                    0, 0, 0);
                            boolean defualtVlidable = selectedCalendar
                                    .before(c) && year > 1900;
                            // A date on or after the bound, or in year 1900 or earlier, is
                            // replaced with the bound date.
                            if (!defualtVlidable) {
                                view.updateDate(initYear, initMonthOfYear,
                                        initDayOfMonth);
                            }

                        }
                    });
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
