/*
 * Shows the front of a points card through a TesseraPuntiView and forwards taps on it to
 * clickInterface.cliccaTessera. The card and the listener are static fields that newInstance sets,
 * shared by all instances. onCreateView inflates the view, optionally switches on demo mode, and
 * initialises it from the card. The public setters then push single card fields or the whole card
 * into that view, so they only work after onCreateView has run.
 */
package com.lansatra.android.tesseraPunti;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lansatra.android.R;
import com.lansatra.android.tipi.TesseraPunti;

public class FragmentTesseraFront extends Fragment {

    public static final String FRAGMENT_TAG = "fragment_card_front";
    /**
     * Static and shared by every instance; each newInstance call replaces it.
     */
    private static TesseraPunti tessera;
    private static clickInterface clickListener;
    /**
     * Stays null until onCreateView runs; every public setter dereferences it.
     */
    private TesseraPuntiView tesseraAnteprima = null;
    // modalita 1: visualizzazione demo con frecce lampeggianti
    private int modalita=0;

    public FragmentTesseraFront () {
    }

    /**
     * Sets the static fields instead of fragment arguments and returns an instance with no state
     * of its own.
     */
    public static FragmentTesseraFront newInstance(clickInterface listener, TesseraPunti nuovaTessera) {
        FragmentTesseraFront fragment = new FragmentTesseraFront();
        clickListener = listener;
        tessera=nuovaTessera;
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.tessera_front_fragment, container, false);

        tesseraAnteprima = (TesseraPuntiView) v.findViewById(R.id.tesseraanteprima);

        // modalita is only read here, so settamodlita_visulizzazione has to be called before the
        // view is created to have any effect.
        if (modalita==1) {
            tesseraAnteprima.setModalita(1);
            visulizza_arrow_demo();
            blink_arrow_demo();
        }
        // Recreated by the system without newInstance, the card taps through to its host activity.
        if (clickListener == null) clickListener = (clickInterface) getActivity();
        tesseraAnteprima.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.cliccaTessera();
            }
        });

        // Without a card, the view is left uninitialised.
        if (tessera != null) {
            inizializza(tessera);
        }
        return v;
    }

    public interface clickInterface {
        void cliccaTessera();
    }

    /**
     * Passes the card to the view in a fixed order: max_punti, n_punti, foto, obiettivo, colore1,
     * colore2.
     */
    public void inizializza(TesseraPunti tessera) {
        tesseraAnteprima.inizializza(tessera.max_punti,
                tessera.n_punti, tessera.foto, tessera.obiettivo, tessera.colore1, tessera.colore2);
    }

    /**
     * Renders the view as it currently looks into an ARGB_8888 bitmap, at 4 bytes per pixel (for
     * example, 600×400 takes 960,000 bytes). Before layout the width and height are 0, and
     * createBitmap throws for a zero size.
     */
    public Bitmap viewToBitmap() {
        final int width = tesseraAnteprima.getWidth();
        final int height = tesseraAnteprima.getHeight();

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        tesseraAnteprima.draw(canvas);
        return bitmap;
    }

    /**
     * Re-initialises the whole view with the current points count, passing null as the photo when
     * the card has none.
     */
    public void settapuntitessera(TesseraPunti tessera){
        if (tessera.foto==null) {
            tesseraAnteprima.inizializza(tessera.max_punti,
                    tessera.n_punti, null, tessera.obiettivo, tessera.colore1, tessera.colore2);
        } else {
            tesseraAnteprima.inizializza(tessera.max_punti,
                    tessera.n_punti, tessera.foto, tessera.obiettivo, tessera.colore1, tessera.colore2);
        }
    }

    public void settafototessera(TesseraPunti tessera){
        tesseraAnteprima.inizializza(tessera.max_punti,
                tessera.n_punti, tessera.foto, tessera.obiettivo, tessera.colore1, tessera.colore2);
    }

    /**
     * Updates only the title, without re-initialising the view.
     */
    public void settatitolotessera(TesseraPunti tessera) {
        tesseraAnteprima.setTitolo(tessera.titolo);
    }

    public void settadescrizionetessera(TesseraPunti tessera) {
        tesseraAnteprima.setDescrizione(tessera.obiettivo);
    }

    public void visulizza_arrow_demo() {
        tesseraAnteprima.visulizza_arrow_demo();
    }

    public void blink_arrow_demo() { tesseraAnteprima.blink_arrow_demo(); }

    public void settacolorehintobiettivo_rosa() {
        tesseraAnteprima.setColoreDescrizioneRosa();
    }

    public void settacolorehintobiettivo_grigio() {
        tesseraAnteprima.setColoreDescrizioneGrigio();
    }

    /**
     * Applies colore2 and colore1 through the view's own setters, then re-initialises the view
     * with the whole card using the same colours.
     */
    public void settacoloretessera(TesseraPunti tessera) {

        tesseraAnteprima.setColore(tessera.colore2);
        tesseraAnteprima.setColoreSfondo(tessera.colore1);
        tesseraAnteprima.inizializza(tessera.max_punti,
                tessera.n_punti, tessera.foto, tessera.obiettivo, tessera.colore1, tessera.colore2);
    }

    /**
     * Only takes effect if called before onCreateView, because the mode is read only there.
     */
    public void settamodlita_visulizzazione(int v) {
        modalita=v;
    }

}
