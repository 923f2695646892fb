/*
 * Lets the user set the card's expiry date or mark it as having none, and keeps the result in the
 * host activity's shared tesseraGlobal.data_scadenza, where -1 means no expiry. The host must be a
 * TesseraPunti_Activity2, since every access casts getActivity() to it. onCreateView first mirrors
 * the stored value into the label, switch and calendar icon, and only then attaches the listeners.
 * The switch toggles the no-expiry state, the calendar icon opens a date picker whose ondate
 * callback writes the chosen date, and errorescadenza lets the host report an invalid expiry.
 */
package com.lansatra.android.tesseraPunti;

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
import com.lansatra.android.tipi.Utility;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Calendar;

public class TesseraPunti_Crea_6 extends Fragment {

    /**
     * Set to the host activity in onCreateView and null before that.
     */
    public Context context;
    private String urlfoto = null;
    private Intent pictureActionIntent = null;
    private RelativeLayout scadenza_piacker;
    private EditText titolo;
    private EditText descrizione;
    private TextInputLayout input_titolo;
    private ImageView imageview1;
    private ImageView imageviewSfondo;
    private TextView data;
    private ImageView calendar;
    private Switch switch_calendario;
    protected static final int CAMERA_REQUEST = 0;
    protected static final int GALLERY_PICTURE = 1;
    private Spinner spnCelle;
    private String path_fotocamera;
    private int max_punti;
    private CheckBox no_scadenza;
    private String ultima_data=null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.tesserapunti_crea_fragment6, container, false);

        imageviewSfondo= (ImageView) view.findViewById(R.id.imgViewicon);
        data=(TextView) view.findViewById(R.id.showMyDate);
        calendar=(ImageView) view.findViewById(R.id.imgCalendar);
        switch_calendario=(Switch) view.findViewById(R.id.switch_data);
        context=getActivity();

        // Any stored date other than the -1 sentinel is shown formatted, whether the card is being
        // created or edited.
        if(((TesseraPunti_Activity2) getActivity()).tesseraGlobal.data_scadenza!=-1){
            data.setText(Utility.longToData(getActivity(),((TesseraPunti_Activity2) getActivity()).tesseraGlobal.data_scadenza));
        }

        // The switch, label colour, icon and the activity's scadenza flags are restored from the
        // stored value only when an existing card is being edited (idTessera set). This runs
        // before the switch listener is attached, so setChecked(true) here does not trigger it.
        if(((TesseraPunti_Activity2) getActivity()).idTessera!=null){
            if (((TesseraPunti_Activity2) getActivity()).tesseraGlobal.data_scadenza==-1){
                switch_calendario.setChecked(true);
                data.setText(getString(R.string.nessuna_scadenza));
                data.setTextColor(getResources().getColor(R.color.accentLight));
                ((TesseraPunti_Activity2) getActivity()).settascadenzanulla();
                ((TesseraPunti_Activity2) getActivity()).scadenza_cliccata = true;
                calendar.setImageResource(R.drawable.calendar_grey);

            }else{
                data.setText(Utility.longToData(getActivity(),((TesseraPunti_Activity2) getActivity()).tesseraGlobal.data_scadenza));
                data.setTextColor(getResources().getColor(R.color.primary));
                ((TesseraPunti_Activity2) getActivity()).settascadenza();
                ((TesseraPunti_Activity2) getActivity()).scadenza_cliccata = false;
                calendar.setImageResource(R.drawable.calendar_pink);
            }
        }

        // Checking the switch forces the no-expiry state and greys the icon. Unchecking also
        // resets data_scadenza to -1 and ends with an empty label, so a date exists again only
        // after the user picks one through the calendar icon.
        switch_calendario.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (switch_calendario.isChecked()){
                    data.setText(getString(R.string.nessuna_scadenza));
                    data.setTextColor(getResources().getColor(R.color.accentLight));
                    ((TesseraPunti_Activity2) getActivity()).settascadenzanulla();
                    ((TesseraPunti_Activity2) getActivity()).scadenza_cliccata = true;
                    ((TesseraPunti_Activity2) getActivity()).tesseraGlobal.data_scadenza = -1;
                    calendar.setImageResource(R.drawable.calendar_grey);

                    } else {
                    data.setText(Utility.longToData(getActivity(),((TesseraPunti_Activity2) getActivity()).tesseraGlobal.data_scadenza));
                    data.setTextColor(getResources().getColor(R.color.primary));
                    ((TesseraPunti_Activity2) getActivity()).settascadenzanulla();
                    ((TesseraPunti_Activity2) getActivity()).tesseraGlobal.data_scadenza = -1 ;
                    ((TesseraPunti_Activity2) getActivity()).scadenza_cliccata = false;
                    calendar.setImageResource(R.drawable.calendar_pink);
                    data.setText(null);

                    }
                }
        });



        calendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker is blocked while no-expiry is on, so a date cannot be set on top of
                // the -1 state.
                if(!switch_calendario.isChecked()){
                    showDatePicker();

                }



            }
        });


        // The toolbar belongs to the activity layout and may be absent. Its title tells creating
        // (idTessera null) apart from editing.
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        if(toolbar!=null) {
            if(((TesseraPunti_Activity2) getActivity()).idTessera==null) {
                toolbar.setTitle(getString(R.string.TitoloToolbar));
            }else {
                toolbar.setTitle(getString(R.string.TitoloToolbar_modifica));
            }
        }
        return view;
    }

    /**
     * Seeds DatePickerFragment with today's date. The month is Calendar's zero-based value, for
     * example 0 for January, which is the same convention onDateSet receives back.
     */
    private void showDatePicker(){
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
        date.setCallBack(ondate);
        // The dialog is shown through the activity's fragment manager, so the fragment must still
        // be attached when the icon is clicked.
        date.show(getActivity().getFragmentManager(), "Date Picker");
    }

    /**
     * Stores the picked date as epoch millis in the local time zone. Calendar.set(year, month,
     * day) keeps the current time of day, so picking 10 March at 15:42 stores 10 March 15:42, not
     * midnight. The label colour, icon and scadenza_cliccata are left as they were.
     */
    DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(year, monthOfYear, dayOfMonth);
            ((TesseraPunti_Activity2) getActivity()).tesseraGlobal.data_scadenza= calendar.getTimeInMillis();
            data.setText(Utility.longToData(getActivity(),((TesseraPunti_Activity2) getActivity()).tesseraGlobal.data_scadenza));
            ((TesseraPunti_Activity2) getActivity()).settascadenza();
        }
    };

    /**
     * The host calls this to flag an invalid expiry. It needs getView(), so it works only after
     * onCreateView has returned a view. The long snackbar gets a fixed background colour.
     */
    public void errorescadenza(){
        Snackbar snackbar = Snackbar.make(getView(),
                getString(R.string.scadenza_non_corretto) + " \n", Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(Color.parseColor("#E91E63"));
        snackbar.show();
    }

}
