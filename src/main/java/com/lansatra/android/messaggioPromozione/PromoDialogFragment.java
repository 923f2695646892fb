/*
 * Shows one promotion in a dialog, either as a photo with title and text or as a text-only card on
 * a coloured background. newInstance puts the promo's bundle into the fragment arguments.
 * onCreateDialog rebuilds the Promo from those arguments, chooses the layout by its tipo, fills
 * the views and wires the back arrow to dismiss. The static instance and mPromo fields are
 * overwritten by each newInstance call and each dialog creation, so they refer to the latest one.
 * Tapping the photo opens a fullscreen viewer activity with the image URL and title.
 */
package com.lansatra.android.messaggioPromozione;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.lansatra.android.R;
import com.lansatra.android.VisualizzaImmaginiFullscreen3;
import com.lansatra.android.tipi.Promo;
import com.squareup.picasso.Picasso;

public class PromoDialogFragment extends DialogFragment {

    public static String TAG = "promoDialog";
    /**
     * Static: each dialog sets it from its own arguments when it builds its view, so it holds the
     * promo of the dialog built last.
     */
    private static Promo mPromo;

    /**
     * Set to the dialog returned by the latest newInstance call.
     */
    private static PromoDialogFragment instance = null;

    private TextView txtTestoPromo;
    private TextView txtTitoloPromo;
    private ImageView imgPromo;
    private ImageView backArrow;
    private ScrollView sfondo;

    /**
     * Create only through this factory. The promo reaches the dialog through fragment arguments,
     * which the system keeps when it restores the dialog in a new process.
     */
    public static PromoDialogFragment newInstance(Promo promo) {

        instance = new PromoDialogFragment();
        instance.setArguments(promo.getBundle());
        return instance;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Rebuilt from the arguments each time the dialog is created, including when the system
        // recreates it, so the views are filled from this fragment's own promo.
        mPromo = new Promo(getArguments());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = null;

        // tipo must be 1 or 2. Any other value leaves layout null, and the back-arrow lookup below
        // then throws NullPointerException.
        switch (mPromo.tipo) {
            case 1: {
                // carica layout per visualizzare la promo con foto
                layout = inflater.inflate(R.layout.dialog_volantini_visualizzazione, null);
                txtTestoPromo = layout.findViewById(R.id.txtTestoPromo);
                txtTestoPromo.setText(mPromo.testo);
                txtTitoloPromo = layout.findViewById(R.id.txtTitoloPromo);
                txtTitoloPromo.setText(mPromo.titolo);
                imgPromo = layout.findViewById(R.id.imgPromo);
                // Picasso loads the photo URL asynchronously. fit() waits for the ImageView's
                // measured size and centerCrop() fills it, with the placeholder shown until the
                // image arrives.
                Picasso.with(getContext()).load(mPromo.foto).centerCrop().fit().placeholder(R.drawable.ic_camera_placeholder).into(imgPromo);

                imgPromo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reads the static mPromo at tap time, so it opens the promo of the dialog
                        // built last; with a single dialog open, that is this one. The extras
                        // urlimmagine and titolo carry the URL and the title.
                        Intent VisualizzaImmagine = new Intent(getContext(), VisualizzaImmaginiFullscreen3.class);
                        Bundle fullscreen3 = new Bundle();
                        fullscreen3.putString("urlimmagine", mPromo.foto);
                        fullscreen3.putString("titolo", mPromo.titolo);
                        VisualizzaImmagine.putExtras(fullscreen3);
                        getContext().startActivity(VisualizzaImmagine);
                    }
                });
                break;
            }
            case 2: {
                // carica layout per visualizzare solo la promo testuale
                layout = inflater.inflate(R.layout.dialog_volantini_visualizzazione_testo, null);

                txtTestoPromo = layout.findViewById(R.id.txtTestoPromo);
                txtTestoPromo.setText(mPromo.testo);
                txtTitoloPromo = layout.findViewById(R.id.txtTitoloPromo);
                txtTitoloPromo.setText(mPromo.titolo);

                sfondo = layout.findViewById(R.id.scrollColore);
                // Maps colore to a card colour: -1 and 0 both give color_tessera_0, and 1 to 15
                // give the matching resource (7 gives color_tessera_7). Any other value sets no
                // colour, leaving the layout's own background.
                switch (mPromo.colore) {
                    case -1:
                        sfondo.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_tessera_0));
                        break;
                    case 0:
                        sfondo.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_tessera_0));
                        break;
                    case 1:
                        sfondo.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_tessera_1));
                        break;
                    case 2:
                        sfondo.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_tessera_2));
                        break;
                    case 3:
                        sfondo.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_tessera_3));
                        break;
                    case 4:
                        sfondo.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_tessera_4));
                        break;
                    case 5:
                        sfondo.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_tessera_5));
                        break;
                    case 6:
                        sfondo.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_tessera_6));
                        break;
                    case 7:
                        sfondo.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_tessera_7));
                        break;
                    case 8:
                        sfondo.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_tessera_8));
                        break;
                    case 9:
                        sfondo.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_tessera_9));
                        break;
                    case 10:
                        sfondo.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_tessera_10));
                        break;
                    case 11:
                        sfondo.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_tessera_11));
                        break;
                    case 12:
                        sfondo.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_tessera_12));
                        break;
                    case 13:
                        sfondo.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_tessera_13));
                        break;
                    case 14:
                        sfondo.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_tessera_14));
                        break;
                    case 15:
                        sfondo.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_tessera_15));
                        break;
                }
                break;
            }
        }

        // chiudi il dialog se si preme la back arrow
        backArrow = layout.findViewById(R.id.backarrow);
        // Both layouts must contain a view with id backarrow. dismiss() closes the dialog and
        // removes this fragment.
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PromoDialogFragment.this.dismiss();
            }
        });

        builder.setView(layout);
        builder.setCancelable(true);

        // The DialogFragment shows and manages the returned AlertDialog. getActivity() above must
        // be non-null, as it is while onCreateDialog runs.
        return builder.create();
    }
}
