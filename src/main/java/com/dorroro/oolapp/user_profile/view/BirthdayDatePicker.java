/*
 * Shows a date-picker dialog for a birthdate. It opens on a preset calendar or on now, and hands
 * the chosen date to a listener with the month shifted to 1-12. Two helpers test a year, month and
 * day against the current time: one for an age above 13 and one for a date already past. Both
 * build a GregorianCalendar, so their month is 0-based, unlike the listener's.
 */
package com.dorroro.oolapp.user_profile.view;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class BirthdayDatePicker extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    /**
     * Null until setCalendar runs, in which case onCreateDialog falls back to the current date.
     */
    private Calendar calendar;
    private OnBirthdateSetListener onBirthdateSetListener;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        if (calendar == null)
            calendar = Calendar.getInstance();

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    public void setOnBirthdateSetListener(OnBirthdateSetListener onBirthdateSetListener) {
        this.onBirthdateSetListener = onBirthdateSetListener;
    }

    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        if (onBirthdateSetListener != null) {
                // DatePicker months are 0-based, so +1 gives the listener 1-12. March arrives as 2
                // and leaves as 3.
                onBirthdateSetListener.onBirthdateSet(year, month+1, dayOfMonth);
        }
    }

    /**
     * Counts whole years using 3.156E10 ms per year, about 365.25 days. Only more than 13 passes:
     * 14.5 years floors to 14 and gives true, while 13.9 floors to 13 and gives false.
     */
    boolean checkAge(int year, int month, int day) {
        Date today = new Date();
        Date birthdate = new GregorianCalendar(year, month, day).getTime();
        double milli_birthdate = birthdate.getTime();
        double milli_today = today.getTime();
        double diffTime_milliseconds = milli_today - milli_birthdate;
        double diffTime_years = diffTime_milliseconds / 3.156E10;
        int diffInt = (int) Math.floor(diffTime_years);
        if (diffInt > 13) {
            return true;
        }
        return false;
    }

    /**
     * Returns true when the date's local midnight lies before now, so today's date already counts
     * as past.
     */
    boolean checkFuture(int year, int month, int day) {
        Date today = new Date();
        Date birthdate = new GregorianCalendar(year, month, day).getTime();
        double milli_birthdate = birthdate.getTime();
        double milli_today = today.getTime();
        double diffTime_milliseconds = milli_today - milli_birthdate;
        if (diffTime_milliseconds > 0) {
            return true;
        }
        return false;
    }

     /**
      * month arrives 1-based, as shifted in onDateSet.
      */
     interface OnBirthdateSetListener {
         void onBirthdateSet(int year, int month, int day);
    }
}
