/*
 * First wizard slide, where the user picks image mode or text mode for the promotion. The chosen
 * icon turns pink and the other grey, both when the view is built from the activity's current
 * modalitaimmagine and on each tap. A tap writes the mode into the hosting
 * MessaggioPromozione_Activity and re-applies title, message and background through that mode's
 * setters. The fragment must be hosted by that activity, because every access casts getActivity()
 * to it.
 */
package com.lansatra.android.messaggioPromozione;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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

public  class MessaggioPromozione_Crea_0 extends Fragment {


    private ImageView imageviewSfondo;
    private ImageView img_scelta_immagine;
    private ImageView img_scelta_testo;
    private EditText obiettivo;
    private ImageView imageview1;
    private Spinner spnCelle;
    private int max_punti ;
    private Intent pictureActionIntent = null;
    /**
     * Same values as the request codes in MessaggioPromozione_Activity, where these results are
     * handled.
     */
    protected static final int CAMERA_REQUEST       = 0;
    protected static final int GALLERY_PICTURE      = 1;

    private String urlfoto = null;
    private String path_fotocamera;
    public Context context;
    private TextInputLayout input_titolo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.messaggiopromozione_crea_fragment_0, container, false);
        imageviewSfondo = (ImageView) view.findViewById(R.id.imgViewicon);

        img_scelta_immagine = (ImageView) view.findViewById(R.id.image_scelta);
        img_scelta_testo = (ImageView) view.findViewById(R.id.testo_scelta);

        // Holds the hosting activity; it is set again each time onCreateView runs.
        context = getActivity();

        // The icons follow the activity's current mode, so a rebuilt view shows the choice made
        // earlier.
        if(((MessaggioPromozione_Activity) getActivity()).modalitaimmagine ==true){
            img_scelta_immagine.setImageResource(R.drawable.picture3_pink);
            img_scelta_testo.setImageResource(R.drawable.picture_text_grey);

        }
        else
        {
            img_scelta_immagine.setImageResource(R.drawable.picture3_grey);
            img_scelta_testo.setImageResource(R.drawable.picture_text_pink);
        }

        // Order matters here. The mode flag is set before the setters run, and the old photo is
        // cleared with settafotoPromozione(null). The current message and title are then passed
        // back in so they are shown again in image mode. Background code -2 goes with image mode.
        img_scelta_immagine.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                    img_scelta_immagine.setImageResource(R.drawable.picture3_pink);
                    img_scelta_testo.setImageResource(R.drawable.picture_text_grey);
                    ((MessaggioPromozione_Activity) getActivity()).modalitaimmagine = true;
                    ((MessaggioPromozione_Activity) getActivity()).settafotoPromozione(null);
                    ((MessaggioPromozione_Activity) getActivity()).sifoto();
                    ((MessaggioPromozione_Activity) getActivity()).settamessaggioPromo(((MessaggioPromozione_Activity) getActivity()).messaggioPromo);
                    ((MessaggioPromozione_Activity) getActivity()).settatitoloPromo(((MessaggioPromozione_Activity) getActivity()).titoloPromo);
                    ((MessaggioPromozione_Activity) getActivity()).settacolorsfondo(-2);

            }
        });


        // Mirror of the image choice: text mode uses the noimmagine setters and background code
        // -1, and the photo is not cleared here.
        img_scelta_testo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                img_scelta_immagine.setImageResource(R.drawable.picture3_grey);
                img_scelta_testo.setImageResource(R.drawable.picture_text_pink);
                ((MessaggioPromozione_Activity) getActivity()).modalitaimmagine = false;
                ((MessaggioPromozione_Activity) getActivity()).nofoto();
                ((MessaggioPromozione_Activity) getActivity()).settamessaggioPromonoimmagine(((MessaggioPromozione_Activity) getActivity()).messaggioPromo);
                ((MessaggioPromozione_Activity) getActivity()).settatitoloPromonoimmagine(((MessaggioPromozione_Activity) getActivity()).titoloPromo);
                ((MessaggioPromozione_Activity) getActivity()).settacolorsfondo(-1);
            }
        });



        // Sets the title on the activity's toolbar, when it has one, each time this view is built.
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(getString(R.string.TitoloToolbar2));
        }
        return view;

    }

    private boolean isTitleValid(String title) {
        return title.length() > 5;
    }




    /**
     * Shows the same pink Snackbar for any errore value. getView() must be non-null, so this may
     * be called only after onCreateView.
     */
    public void settaerroretitolo(int errore){

        Snackbar snackbar = Snackbar.make(getView(), getString(R.string.titolo_non_corretto) + " \n", Snackbar.LENGTH_LONG);
        snackbar.getView().setBackgroundColor(Color.parseColor("#E91E63"));
        snackbar.show();
    }

}
