/*
 * Third step of composing a promotion: it chooses an expiry date and stores it in the hosting
 * MessaggioPromozione_Activity's scadenza field, where -1 means no date. On creation, a date
 * already set in the activity is shown. The switch toggles between no expiry and picking a date,
 * and both branches reset scadenza to -1 and call settascadenzanulla. Only scadenza_cliccata, the
 * label and the icon tell the two states apart. Tapping the calendar icon while the switch is off
 * opens a date picker seeded with today; its callback stores the chosen day in milliseconds and
 * calls settascadenza.
 */
package com.lansatra.android.messaggioPromozione;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lansatra.android.R;
import com.lansatra.android.tesseraPunti.DatePickerFragment;
import com.lansatra.android.tipi.Utility;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Calendar;

public class MessaggioPromozione_Crea_3 extends Fragment {
    private ImageView imageviewSfondo;
    private ImageView imageview1;

    protected static final int GALLERY_PICTURE = 1;
    protected static final int CAMERA_REQUEST = 0;


    private EditText descrizione;
    private EditText titolo;
    private TextInputLayout input_titolo;

    public Context context;
    private Spinner spnCelle;

    private int max_punti;
    private Intent pictureActionIntent = null;
    private String urlfoto = null;
    private String path_fotocamera;

    private TextView data;
    private ImageView calendar;
    private Switch switch_calendario;
    private RelativeLayout scadenza_piacker;
    private CheckBox no_scadenza;
    private String ultima_data = null;

    public MessaggioPromozione_Crea_3() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.messaggiopromozione_crea_fragment_3, container, false);
        imageviewSfondo = view.findViewById(R.id.imgViewicon);
        data = view.findViewById(R.id.showMyDate);
        calendar = view.findViewById(R.id.imgCalendar);
        switch_calendario = view.findViewById(R.id.switch_data);
        context = getActivity();

        // mostra la scadenza gia' impostata
        if (((MessaggioPromozione_Activity) getActivity()).scadenza != -1L) {
            // Utility.longToData formats the stored milliseconds for display. With the -1 sentinel
            // the label keeps its layout text.
            data.setText(Utility.longToData(getActivity(), ((MessaggioPromozione_Activity) getActivity()).scadenza));
        }

        switch_calendario.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (switch_calendario.isChecked()) {
                    // nessuna scadenza
                    data.setText(getString(R.string.nessuna_scadenza));
                    data.setTextColor(getResources().getColor(R.color.accentLight));
                    ((MessaggioPromozione_Activity) MessaggioPromozione_Crea_3.this.getActivity()).settascadenzanulla();
                    ((MessaggioPromozione_Activity) MessaggioPromozione_Crea_3.this.getActivity()).scadenza_cliccata = true;
                    ((MessaggioPromozione_Activity) MessaggioPromozione_Crea_3.this.getActivity()).scadenza = -1L;
                    calendar.setImageResource(R.drawable.calendar_grey);
                } else {
                    // Unchecking leaves no date chosen. The label is first filled from scadenza,
                    // then scadenza is reset to -1, and the label is cleared at the end. It stays
                    // empty until a new date is picked.
                    data.setText(Utility.longToData(MessaggioPromozione_Crea_3.this.getActivity(),
                            ((MessaggioPromozione_Activity) MessaggioPromozione_Crea_3.this.getActivity()).scadenza));
                    data.setTextColor(getResources().getColor(R.color.primary));
                    ((MessaggioPromozione_Activity) MessaggioPromozione_Crea_3.this.getActivity()).settascadenzanulla();
                    ((MessaggioPromozione_Activity) MessaggioPromozione_Crea_3.this.getActivity()).scadenza = -1L;
                    ((MessaggioPromozione_Activity) MessaggioPromozione_Crea_3.this.getActivity()).scadenza_cliccata = false;
                    calendar.setImageResource(R.drawable.calendar_pink);
                    data.setText(null);
                }
            }
        });

        calendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens only while no-expiry is off, so a date cannot be set while the
                // switch says there is none.
                if (!switch_calendario.isChecked()) {
                    showDatePicker();
                }
            }
        });

        /**
         * TOOLBAR
         */

        Toolbar toolBar = getActivity().findViewById(R.id.toolbar);
        if (toolBar != null) {
            toolBar.setTitle(getString(R.string.TitoloToolbar2));
        }
        return view;
    }

    /**
     * Passes today's year, zero-based month (January = 0, as Calendar.MONTH uses) and day as
     * arguments under the keys year, month and day. It then registers ondate as the callback
     * before showing the dialog through the activity's framework FragmentManager.
     */
    private void showDatePicker() {
        DatePickerFragment date = new DatePickerFragment();
        /**
         * Set Up Current Date Into dialog
         */
        Calendar calender = Calendar.getInstance();
        Bundle args = new Bundle();
        args.putInt("year", calender.get(Calendar.YEAR));
        args.putInt("month", calender.get(Calendar.MONTH));
        args.putInt("day", calender.get(Calendar.DAY_OF_MONTH));
        date.setArguments(args);
        /**
         * Set Call back to capture selected date
         */
        date.setCallBack(ondate);
        date.show(getActivity().getFragmentManager(), "Date Picker");
    }

    /**
     * Calendar.set(year, month, day) changes only the date fields, so the stored instant keeps the
     * current time of day in the device time zone. Picking month 11, day 31 at 15:20 stores 31
     * December at 15:20. scadenza is written before settascadenza runs, so that call sees the new
     * date.
     */
    DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            Calendar myCalendar = Calendar.getInstance();
            myCalendar.set(year, monthOfYear, dayOfMonth);
            ((MessaggioPromozione_Activity) MessaggioPromozione_Crea_3.this.getActivity()).scadenza = myCalendar.getTimeInMillis();
            data.setText(Utility.longToData(MessaggioPromozione_Crea_3.this.getActivity(), ((MessaggioPromozione_Activity) MessaggioPromozione_Crea_3.this.getActivity()).scadenza));
            ((MessaggioPromozione_Activity) MessaggioPromozione_Crea_3.this.getActivity()).settascadenza();
        }
    };

    /**
     * Shows a long snackbar with the expiry-error text over the fragment's view, which must exist
     * when this is called.
     */
    public void errorescadenza() {
        Snackbar snackbar = Snackbar
                .make(MessaggioPromozione_Crea_3.this.getView(), MessaggioPromozione_Crea_3.this.getString(R.string.scadenza_non_corretto) + " \n", Snackbar.LENGTH_LONG);
        snackbar.getView().setBackgroundColor(Color.parseColor("#E91E63"));
        snackbar.show();
    }
}
