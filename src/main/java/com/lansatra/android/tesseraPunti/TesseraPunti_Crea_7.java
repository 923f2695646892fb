/*
 * Collects the address, phone and business name for the card and pushes every edit into the host
 * TesseraPunti_Activity2, both through its setter methods and directly into the shared
 * tesseraGlobal. onCreateView prefills the fields from tesseraGlobal before attaching the text
 * watchers, so the prefill is not echoed back. The business-name field reaches the model only
 * while the activity's stato_switch_logo is false, and the host hides or shows that field with
 * nascondiViewattivita and visualizzaViewattivita. The remaining public methods let the host show
 * field errors and snackbars once the view exists.
 */
package com.lansatra.android.tesseraPunti;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;

import com.lansatra.android.R;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;

public class TesseraPunti_Crea_7 extends Fragment {

    public Context context;
    private String urlfoto = null;
    private Intent pictureActionIntent = null;

    private EditText attivita;
    private EditText indirizzo;
    private EditText telefono;

    private TextInputLayout input_titolo;           //Gestire errore TITOLO
    private ImageView imageview1;
    private ImageView imageviewSfondo;
    protected static final int CAMERA_REQUEST = 0;
    protected static final int GALLERY_PICTURE = 1;
    private Spinner spnCelle;
    private String path_fotocamera;
    private int max_punti;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.tesserapunti_crea_fragment7, container, false);

        // Both fields are bound to the same view id, so imageview1 and imageviewSfondo refer to
        // one ImageView.
        imageviewSfondo= (ImageView) view.findViewById(R.id.imgViewicon);
        imageview1= (ImageView) view.findViewById(R.id.imgViewicon);
        input_titolo = (TextInputLayout) view.findViewById(R.id.input_titolo);
        indirizzo=(EditText) view.findViewById(R.id.indirizzo_retro_tessera);
        telefono =(EditText) view.findViewById(R.id.telefono_retro_tessera);
        attivita = (EditText) view.findViewById(R.id.attvita_retro_tessera);
        context=getActivity();

        // A null address or phone leaves its input empty. A non-null value is shown as stored.
        if(((TesseraPunti_Activity2) getActivity()).tesseraGlobal.indirizzo!=null){
            indirizzo.setText((((TesseraPunti_Activity2) getActivity()).tesseraGlobal.indirizzo));
        }

        if(((TesseraPunti_Activity2) getActivity()).tesseraGlobal.telefono!=null){
            telefono .setText(((TesseraPunti_Activity2) getActivity()).tesseraGlobal.telefono);
        }
        // The business name is prefilled from nome_vetrina unless the logo is textual, which then
        // holds the name while this field is hidden.
        if(!((TesseraPunti_Activity2) getActivity()).stato_switch_logo && ((TesseraPunti_Activity2) getActivity()).tesseraGlobal.nome_vetrina!=null){
            attivita.setText(((TesseraPunti_Activity2) getActivity()).tesseraGlobal.nome_vetrina);
        }

        indirizzo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Each change sends the whole current text, so settaindirizzo and
            // tesseraGlobal.indirizzo hold the latest value after every keystroke. Clearing the
            // field stores an empty string.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ((TesseraPunti_Activity2) getActivity()).settaindirizzo(s.toString());
                ((TesseraPunti_Activity2) getActivity()).tesseraGlobal.indirizzo = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        telefono.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // The phone is mirrored the same way, with the full text going to settatelefono and
            // tesseraGlobal.telefono on every change.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ((TesseraPunti_Activity2) getActivity()).settatelefono(s.toString());
                ((TesseraPunti_Activity2) getActivity()).tesseraGlobal.telefono = s.toString();

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        attivita.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // While stato_switch_logo is true, typing here changes neither settaattivita nor
                // nome_vetrina.
                if (!((TesseraPunti_Activity2) getActivity()).stato_switch_logo) {
                    ((TesseraPunti_Activity2) getActivity()).settaattivita(s.toString());
                    ((TesseraPunti_Activity2) getActivity()).tesseraGlobal.nome_vetrina = s.toString();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The title reflects creating (idTessera null) versus editing, and it is skipped when the
        // activity has no toolbar.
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
     * Returns false and shows the photo error when urlfoto is null. Otherwise it restores the
     * normal border on imageview1 and returns true.
     */
    private boolean controlli_immagine(){

        if (urlfoto==null){
            errorefoto1();
            return false;
        }else{
            imageview1.setBackgroundResource(R.drawable.bordoimageview);
            return true;
        }
    }


    /**
     * Returns true only for more than five characters, so "abcde" gives false and "abcdef" gives
     * true. title must be non-null.
     */
    private boolean isTitleValid(String title) {
        if (title.length() > 5) {
            return true;
        }else {
            return false;
        }
    }

    /**
     * tipoErrore 0 and 1 choose the field error text. Any other value only shows the snackbar.
     */
    public void settaerroretitolo(int tipoErrore){

        // The error text stays on input_titolo after this returns, because nothing in this method
        // disables it again.
        if (tipoErrore==0){
            input_titolo.setErrorEnabled(true);
            input_titolo.setError(getString(R.string.ErrorTitolo1));
        }

        if (tipoErrore==1){
            input_titolo.setErrorEnabled(true);
            input_titolo.setError(getString(R.string.ErrorTitolo2));
        }

        Snackbar snackbar = Snackbar.make(getView(),
                getString(R.string.campi_non_corretti)+ " \n", Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(Color.parseColor("#E91E63"));
        snackbar.show();

    }

    /**
     * Marks imageview1 with the red border and shows a long snackbar. Like the other helpers, it
     * needs the fragment's view to exist.
     */
    public void errorefoto1(){
        imageview1.setBackgroundResource(R.drawable.bordoimageview_red);
        Snackbar snackbar = Snackbar.make(getView(),
                getString(R.string.occorrefoto)+ "\n", Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(Color.parseColor("#E91E63"));
        snackbar.show();
    }


    /**
     * setText(null) empties the field and fires the watcher with an empty string. If
     * stato_switch_logo is still false at that moment, nome_vetrina becomes empty. If it is
     * already true, the model is untouched.
     */
    public void nascondiViewattivita(){
        attivita.setVisibility(View.GONE);
        attivita.setText(null);
    }
    /**
     * This only restores visibility. Text removed by nascondiViewattivita is not refilled.
     */
    public void visualizzaViewattivita(){
        attivita.setVisibility(View.VISIBLE);
    }
    /**
     * Shows a snackbar for an invalid business name, styled like errorefoto1 and
     * settaerroretitolo.
     */
    public void errorelogo(){
        Snackbar snackbar = Snackbar.make(getView(),
                getString(R.string.attivita_non_corretto) + " \n", Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(Color.parseColor("#E91E63"));
        snackbar.show();
    }

}
