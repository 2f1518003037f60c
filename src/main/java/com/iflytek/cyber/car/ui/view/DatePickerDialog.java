/*
 * Wraps the platform date picker in a support DialogFragment. It opens at the year, month and day
 * given in the fragment arguments, passes the chosen date to the listener set beforehand, and
 * blocks any date after the moment the dialog is created.
 */
package com.iflytek.cyber.car.ui.view;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.Date;

public class DatePickerDialog extends DialogFragment {
    private android.app.DatePickerDialog.OnDateSetListener onDateSetListener;

    public void setOnDateSetListener(android.app.DatePickerDialog.OnDateSetListener onDateSetListener) {
        this.onDateSetListener = onDateSetListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without arguments, the picker is asked to open at year 0, month 0, day 0. The month is
        // zero-based, as the platform dialog expects.
        int year = 0;
        int month = 0;
        int day = 0;
        if (getArguments() != null) {
            year = getArguments().getInt("year");
            month = getArguments().getInt("month");
            day = getArguments().getInt("day");
        }

        android.app.DatePickerDialog dialog = new android.app.DatePickerDialog(getActivity(),
                onDateSetListener,
                year, month, day);
        Date now = new Date();
        dialog.getDatePicker().setMaxDate(now.getTime());
        return dialog;
    }
}
