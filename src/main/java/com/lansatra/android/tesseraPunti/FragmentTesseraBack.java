/*
 * Shows the back of a points card, filling its views from a TesseraPunti: a background colour, a
 * logo as an image or as text, the activity name, the expiry date, the address and the phone
 * number. The card, the tap listener and the has-photo flag are static fields that newInstance
 * sets, so every instance shares them and the latest call wins. onCreateView inflates the layout,
 * binds the views, then uses the small setters and the two colour switches to fill them. A tap on
 * the card is forwarded to clickInterface.cliccaBackTessera.
 */
package com.lansatra.android.tesseraPunti;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.lansatra.android.R;
import com.lansatra.android.tipi.TesseraPunti;
import com.lansatra.android.tipi.Utility;
import com.squareup.picasso.Picasso;

import java.io.File;

public class FragmentTesseraBack extends Fragment {

    public static final String FRAGMENT_TAG = "fragment_card_back";

    /**
     * Static, so shared by every instance: a later newInstance call changes the card that an
     * earlier instance shows the next time its view is created.
     */
    private static TesseraPunti tessera;
    /**
     * Bound to the same view id as tesseraBack; this reference only carries the click listener,
     * while tesseraBack is the one the colour switches paint.
     */
    private CardView card;
    private static clickInterface listener;
    private TextView txt_scadenza;
    private CardView tesseraBack;
    private TextView txt_indirizzo;
    private TextView txt_telefono;
    private TextView txt_attivita;
    private ImageView immagine_logo;
    private TextView testo_logo;
    /**
     * Chooses which colour index paints the back: colore2 when true, colore1 when false.
     */
    private static boolean ho_foto;


    public FragmentTesseraBack() {
    }

    /**
     * Stores its arguments in static fields rather than an arguments Bundle, so the returned
     * fragment itself holds no per-instance state.
     */
    public static FragmentTesseraBack newInstance(clickInterface clickListener, TesseraPunti nuovaTessera, boolean hoFoto) {
        FragmentTesseraBack fragment = new FragmentTesseraBack();
        listener = clickListener;
        tessera = nuovaTessera;
        ho_foto = hoFoto;
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.tesserapunti_back, container, false);
        tesseraBack = (CardView) v.findViewById(R.id.tesserapunti_back);
        immagine_logo=(ImageView)v.findViewById(R.id.imageLogo);
        testo_logo=(TextView)v.findViewById(R.id.txtlogotesera);
        txt_scadenza = (TextView) v.findViewById(R.id.txtScadenza);
        txt_indirizzo = (TextView) v.findViewById(R.id.txtIndirizzoTessera);
        txt_telefono = (TextView) v.findViewById(R.id.txtTelefonoTessera);
        txt_attivita = (TextView) v.findViewById(R.id.txtattivita);
        card = (CardView) v.findViewById(R.id.tesserapunti_back);

        // A tap goes to the static listener set through newInstance; a fragment the system
        // recreated without it taps through to its host activity.
        if (listener == null) listener = (clickInterface) getActivity();
        card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.cliccaBackTessera();
            }
        });
        // With no card, every view keeps the defaults from the layout and only the tap handler is
        // set.
        if (tessera != null) {
            Log.d("ho foto", ho_foto+"");
            Log.d("imagine logo",  tessera.logo+"");
            Log.d("testo logo",  tessera.nome_vetrina+"");
            Log.d("indirizo",  tessera.indirizzo+"");
            Log.d("telefono",  tessera.telefono+"");

            if (ho_foto) {
                // -1 is rewritten to 0 in the shared card object itself, so the switch picks
                // color_tessera_0. For example, colore2 = -1 becomes 0 and the back turns
                // color_tessera_0; a value outside 0..15 matches no case and leaves the layout
                // colour.
                if (tessera.colore2==-1) {
                    tessera.colore2=0;
                }
                set_card_color(tessera);
            } else {
                if (tessera.colore1==-1) {
                    tessera.colore1=0;
                }
                set_card_color_uguale_sfondo(tessera);
            }
                // With a logo, the image is shown and the shop name goes into the activity line;
                // without one, the text logo carries the shop name, the activity line is cleared
                // with null, and any earlier image is removed.
                if (tessera.logo!=null) {
                    visualizzalogoimmagine();
                    set_immagine_logo(tessera.logo);
                    settaattivita(tessera.nome_vetrina);
                } else {
                    visualizzalogotestuale();
                    unset_immagine_logo();
                    settatestologo(tessera.nome_vetrina);
                    settaattivita(null);
                }

                // -1 marks a card with no expiry, and its text is cleared; any other value is
                // formatted by Utility.longToData using the activity as context.
                if (tessera.data_scadenza == -1)
                    settadatascadenza(null);
                else {
                    String data = Utility.longToData(getActivity(), tessera.data_scadenza);
                    settadatascadenza(data);
                }

            // Address and phone are always set, so a null field clears the text left by the
            // layout.
            settaindirizzo(tessera.indirizzo);
            settatelefono(tessera.telefono);

        }
        return v;
    }

    /**
     * Receives taps on the back. When the host activity is used as the fallback, the cast in
     * onCreateView throws ClassCastException if that activity does not implement this interface.
     */
    public interface clickInterface {
        void cliccaBackTessera();
    }

    /**
     * The string picks the source: exactly "demo" loads a bundled drawable, any string containing
     * "http" is loaded as a URL, and anything else is read as a local file path. Picasso loads it
     * asynchronously into immagine_logo. A null value does nothing, so any earlier image stays.
     */
    public void set_immagine_logo(String v) {
        if (v!=null) {
            if (v.equals("demo")) {
                Picasso.with(getActivity())
                        .load(R.drawable.cupcake)
                        .into(immagine_logo);
            } else if (v.contains("http")) {
                Picasso.with(getActivity())
                        .load(v)
                        .into(immagine_logo);
            } else {
                Picasso.with(getActivity())
                        .load(new File(v))
                        .into(immagine_logo);
            }
        }
    }

    public void unset_immagine_logo() {
        // Resource id 0 clears the current drawable.
        immagine_logo.setImageResource(0);
    }

    public void visualizzalogotestuale(){
        testo_logo.setVisibility(View.VISIBLE);
        // GONE rather than INVISIBLE, so the hidden logo takes no space in the layout.
        immagine_logo.setVisibility(View.GONE);
    }

    public void visualizzalogoimmagine(){
        testo_logo.setVisibility(View.GONE);
        immagine_logo.setVisibility(View.VISIBLE);
    }

    public void settatestologo(String v) {
        testo_logo.setText(v);
    }

    public void settadatascadenza(String v) {
            // Passing null clears the expiry text.
            txt_scadenza.setText(v);
    }
    public void settaindirizzo(String v) {
         txt_indirizzo.setText(v);
    }
    public void settatelefono(String v) {
        txt_telefono.setText(v);
    }
    public void settaattivita(String v) {
        txt_attivita.setText(v);
    }

    /**
     * Maps colore2 from 0 to 15 onto color_tessera_0 … color_tessera_15. Any other value matches
     * no case and leaves the background as it was.
     */
    public void set_card_color(TesseraPunti tessera) {
        switch (tessera.colore2) {
            case 0:
                tesseraBack.setCardBackgroundColor(getResources().getColor(R.color.color_tessera_0));
                break;

            case 1:
                tesseraBack.setCardBackgroundColor(getResources().getColor(R.color.color_tessera_1));
                break;
            case 2:
                tesseraBack.setCardBackgroundColor(getResources().getColor(R.color.color_tessera_2));
                break;
            case 3:
                tesseraBack.setCardBackgroundColor(getResources().getColor(R.color.color_tessera_3));
                break;
            case 4:
                tesseraBack.setCardBackgroundColor(getResources().getColor(R.color.color_tessera_4));
                break;
            case 5:
                tesseraBack.setCardBackgroundColor(getResources().getColor(R.color.color_tessera_5));
                break;
            case 6:
                tesseraBack.setCardBackgroundColor(getResources().getColor(R.color.color_tessera_6));
                break;
            case 7:
                tesseraBack.setCardBackgroundColor(getResources().getColor(R.color.color_tessera_7));
                break;
            case 8:
                tesseraBack.setCardBackgroundColor(getResources().getColor(R.color.color_tessera_8));
                break;
            case 9:
                tesseraBack.setCardBackgroundColor(getResources().getColor(R.color.color_tessera_9));
                break;
            case 10:
                tesseraBack.setCardBackgroundColor(getResources().getColor(R.color.color_tessera_10));
                break;
            case 11:
                tesseraBack.setCardBackgroundColor(getResources().getColor(R.color.color_tessera_11));
                break;
            case 12:
                tesseraBack.setCardBackgroundColor(getResources().getColor(R.color.color_tessera_12));
                break;
            case 13:
                tesseraBack.setCardBackgroundColor(getResources().getColor(R.color.color_tessera_13));
                break;
            case 14:
                tesseraBack.setCardBackgroundColor(getResources().getColor(R.color.color_tessera_14));
                break;
            case 15:
                tesseraBack.setCardBackgroundColor(getResources().getColor(R.color.color_tessera_15));
                break;
        }
    }

    /**
     * Same mapping for colore1, with -1 handled explicitly as color_tessera_0. This case only
     * matters for callers other than onCreateView, which has already turned -1 into 0.
     */
    public void set_card_color_uguale_sfondo(TesseraPunti tessera) {
        switch (tessera.colore1) {
            case -1:
                tesseraBack.setCardBackgroundColor(getResources().getColor(R.color.color_tessera_0));
                break;
            case 0:
                tesseraBack.setCardBackgroundColor(getResources().getColor(R.color.color_tessera_0));
                break;
            case 1:
                tesseraBack.setCardBackgroundColor(getResources().getColor(R.color.color_tessera_1));
                break;
            case 2:
                tesseraBack.setCardBackgroundColor(getResources().getColor(R.color.color_tessera_2));
                break;
            case 3:
                tesseraBack.setCardBackgroundColor(getResources().getColor(R.color.color_tessera_3));
                break;
            case 4:
                tesseraBack.setCardBackgroundColor(getResources().getColor(R.color.color_tessera_4));
                break;
            case 5:
                tesseraBack.setCardBackgroundColor(getResources().getColor(R.color.color_tessera_5));
                break;
            case 6:
                tesseraBack.setCardBackgroundColor(getResources().getColor(R.color.color_tessera_6));
                break;
            case 7:
                tesseraBack.setCardBackgroundColor(getResources().getColor(R.color.color_tessera_7));
                break;
            case 8:
                tesseraBack.setCardBackgroundColor(getResources().getColor(R.color.color_tessera_8));
                break;
            case 9:
                tesseraBack.setCardBackgroundColor(getResources().getColor(R.color.color_tessera_9));
                break;
            case 10:
                tesseraBack.setCardBackgroundColor(getResources().getColor(R.color.color_tessera_10));
                break;
            case 11:
                tesseraBack.setCardBackgroundColor(getResources().getColor(R.color.color_tessera_11));
                break;
            case 12:
                tesseraBack.setCardBackgroundColor(getResources().getColor(R.color.color_tessera_12));
                break;
            case 13:
                tesseraBack.setCardBackgroundColor(getResources().getColor(R.color.color_tessera_13));
                break;
            case 14:
                tesseraBack.setCardBackgroundColor(getResources().getColor(R.color.color_tessera_14));
                break;
            case 15:
                tesseraBack.setCardBackgroundColor(getResources().getColor(R.color.color_tessera_15));
                break;
        }
    }

}
