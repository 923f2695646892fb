package com.lansatra.android.tesseraPunti;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import java.util.Calendar;

/**
 * Dialog per scegliere una data. La data iniziale arriva negli argomenti "year", "month" (da 0)
 * e "day"; la data scelta va al listener impostato con setCallBack.
 */
public class DatePickerFragment extends DialogFragment {

    private DatePickerDialog.OnDateSetListener ondateSet;

    public DatePickerFragment() {
    }

    public void setCallBack(DatePickerDialog.OnDateSetListener ondate) {
        ondateSet = ondate;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Senza argomenti si parte da oggi
        Calendar oggi = Calendar.getInstance();
        Bundle args = getArguments();
        int year = oggi.get(Calendar.YEAR);
        int month = oggi.get(Calendar.MONTH);
        int day = oggi.get(Calendar.DAY_OF_MONTH);
        if (args != null) {
            year = args.getInt("year", year);
            month = args.getInt("month", month);
            day = args.getInt("day", day);
        }
        return new DatePickerDialog(getActivity(), ondateSet, year, month, day);
    }
}
