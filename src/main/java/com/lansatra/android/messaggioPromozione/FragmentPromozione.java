/*
 * Holds the promotion preview shown above the editor slides. onCreateView inflates the layout and
 * caches its views; the public setters, called by the hosting activity, then write text, image,
 * expiry, background and hint colours into those cached views. The layout has a container with an
 * image and one without, and sifoto/nofoto switch between them. Each setter uses the cached views,
 * so none may run before onCreateView.
 */
package com.lansatra.android.messaggioPromozione;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lansatra.android.R;
import com.squareup.picasso.Picasso;

import java.io.File;

public class FragmentPromozione extends Fragment {
    /**
     * The activity uses this tag to find an instance the system restored, instead of adding a new
     * one.
     */
    public static final String FRAGMENT_TAG = "fragment_promozione";


    private TextView txtPromozione;
    private TextView txtPromozionenoImmagine;
    private TextView txtPromozioneTitolo;
    private TextView txtScadenza;
    private TextView txtPromozioneTitolo2;
    private ImageView imgPromozione;
    private RelativeLayout sifoto;
    private RelativeLayout nofoto;
    private RelativeLayout sfondo;


    /**
     * A public no-argument constructor lets the system recreate the fragment after the activity is
     * rebuilt.
     */
    public FragmentPromozione() {
    }

    public static FragmentPromozione newInstance() {
        return new FragmentPromozione();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.promo_fragment, container, false);
        txtPromozione = (TextView) view.findViewById(R.id.txtPromozione);
        txtPromozioneTitolo = (TextView) view.findViewById(R.id.txtTitoloPromo);
        txtPromozionenoImmagine = (TextView) view.findViewById(R.id.txtNoImmagine);
        imgPromozione = (ImageView) view.findViewById(R.id.imgPromozione);
        txtScadenza = (TextView) view.findViewById(R.id.txtScadenza);
        // Looks up framePromozione inside this fragment's own layout; this is the view whose
        // background settasfondoPromo changes.
        sfondo = (RelativeLayout) view.findViewById(R.id.framePromozione);
        sifoto = (RelativeLayout) view.findViewById(R.id.relativeconfoto);
        nofoto = (RelativeLayout) view.findViewById(R.id.relativesenzafoto);
        txtPromozioneTitolo2 = (TextView) view.findViewById(R.id.txtNoImmagineTitolo);

        return view;
    }

    public void settatestoTitoloNoImmagine(String testo) {
        txtPromozioneTitolo2.setText(testo);
    }

    public void settatestoPromoNoImmagine(String testo) {
        txtPromozionenoImmagine.setText(testo);
    }

    public void settatestoPromo(String testo) {
        txtPromozione.setText(testo);
    }

    public void settatestotitoloPromo(String testo){txtPromozioneTitolo.setText(testo);}

    public void settascadenzaPromo(String testo) {
        txtScadenza.setText(testo);
    }

    public void settaimmaginePromo(String percorso){
        // Picasso loads the file asynchronously; fit() waits until the ImageView is measured and
        // scales to its size, and centerCrop fills it, trimming the overflow. A null path falls
        // back to the placeholder drawable.
        if(percorso!=null){
            Picasso.with(getActivity()).load(new File(percorso)).fit().centerCrop().into(imgPromozione);
        }else {
            imgPromozione.setImageResource(R.drawable.picture);
        }
    }

    public void settasfondoPromo(int colore) {
        // Indexes 0 to 15 pick a palette colour, -1 is treated like 0, and -2 makes the background
        // transparent. Any other value matches no case and leaves the previous background as it
        // was, e.g. 16 changes nothing.
        switch (colore) {
            case 0:
                sfondo.setBackgroundColor(getResources().getColor(R.color.color_tessera_0));
                break;
            case 1:
                sfondo.setBackgroundColor(getResources().getColor(R.color.color_tessera_1));
                break;
            case 2:
                sfondo.setBackgroundColor(getResources().getColor(R.color.color_tessera_2));
                break;
            case 3:
                sfondo.setBackgroundColor(getResources().getColor(R.color.color_tessera_3));
                break;
            case 4:
                sfondo.setBackgroundColor(getResources().getColor(R.color.color_tessera_4));
                break;
            case 5:
                sfondo.setBackgroundColor(getResources().getColor(R.color.color_tessera_5));
                break;
            case 6:
                sfondo.setBackgroundColor(getResources().getColor(R.color.color_tessera_6));
                break;
            case 7:
                sfondo.setBackgroundColor(getResources().getColor(R.color.color_tessera_7));
                break;
            case 8:
                sfondo.setBackgroundColor(getResources().getColor(R.color.color_tessera_8));
                break;
            case 9:
                sfondo.setBackgroundColor(getResources().getColor(R.color.color_tessera_9));
                break;
            case 10:
                sfondo.setBackgroundColor(getResources().getColor(R.color.color_tessera_10));
                break;
            case 11:
                sfondo.setBackgroundColor(getResources().getColor(R.color.color_tessera_11));
                break;
            case 12:
                sfondo.setBackgroundColor(getResources().getColor(R.color.color_tessera_12));
                break;
            case 13:
                sfondo.setBackgroundColor(getResources().getColor(R.color.color_tessera_13));
                break;
            case 14:
                sfondo.setBackgroundColor(getResources().getColor(R.color.color_tessera_14));
                break;
            case 15:
                sfondo.setBackgroundColor(getResources().getColor(R.color.color_tessera_15));
                break;
            case -2:
                sfondo.setBackgroundColor(Color.TRANSPARENT);
                break;
            case -1:
                sfondo.setBackgroundColor(getResources().getColor(R.color.color_tessera_0));
                break;
        }



    }

    /**
     * GONE rather than INVISIBLE, so the hidden container takes no space and the visible one can
     * use its place.
     */
    public void nofoto(){
        nofoto.setVisibility(View.VISIBLE);
        sifoto.setVisibility(View.GONE);
    }

    public void sifoto(){
        nofoto.setVisibility(View.GONE);
        sifoto.setVisibility(View.VISIBLE);
    }


    /**
     * Only the hint colour changes, so the effect is visible only while these fields are empty;
     * the activity calls this on slide 1 and the grey version on slides 0 and 2.
     */
    public void settacolorehint_rosa(){
        txtPromozione.setHintTextColor(getResources().getColor(R.color.accentLight));
        txtPromozioneTitolo.setHintTextColor(getResources().getColor(R.color.accentLight));
    }

    public void settacolorehint_grigio(){
        txtPromozione.setHintTextColor(getResources().getColor(R.color.sfondoseparatorexx));
        txtPromozioneTitolo.setHintTextColor(getResources().getColor(R.color.sfondoseparatorexx));
    }




    //*************************INTERFACCIE******************************
    public interface clickInterface {

        void cliccaTessera();
    }

}
