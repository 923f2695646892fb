/*
 * Shows a points card in an AlertDialog that holds a TesseraPuntiView. The card, the mode and an
 * optional email travel in the fragment arguments, which onCreateDialog reads back. VISUALIZZA
 * builds a cancellable, read-only view. Every other mode builds a non-cancellable editor whose OK
 * and reset buttons report the points to the host activity through TesseraDialogListener. onAttach
 * checks that the host activity implements that interface.
 */
package com.lansatra.android.tesseraPunti;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.lansatra.android.R;
import com.lansatra.android.tipi.TesseraPunti;

public class TesseraDialogFragment extends DialogFragment {
    /**
     * Only VISUALIZZA is tested in onCreateDialog; MODIFICA and CREA get the same editing dialog.
     */
    public enum CardMode {
        VISUALIZZA,
        MODIFICA,
        CREA
    }

    public static String TAG="tesseraDialog";
    /**
     * Bundle keys shared by newInstance and onCreateDialog; they must stay identical in both
     * places.
     */
    private static final String KEY_CARD = "card";
    private static final String KEY_MODE = "mode";
    private static final String KEY_EMAIL = "email";


    /**
     * Set in onCreateDialog; the button lambdas read it when they are clicked.
     */
    private TesseraPuntiView tesseraView = null;

    /**
     * Passes a null email, so the editing dialog falls back to the modifica_punti title.
     */
    public static TesseraDialogFragment newInstance(TesseraPunti newCard, CardMode mode) {
        return newInstance(newCard, mode, null);
    }

    public static TesseraDialogFragment newInstance(TesseraPunti newCard, CardMode mode, String email) {
        TesseraDialogFragment newFragment = new TesseraDialogFragment();

        Bundle args = new Bundle();
        args.putParcelable(KEY_CARD, newCard);
        // The mode is stored by name and restored with CardMode.valueOf. A null mode fails here
        // with a NullPointerException.
        args.putString(KEY_MODE, mode.name());
        args.putString(KEY_EMAIL, email);
        newFragment.setArguments(args);

        return newFragment;
    }

    /* The activity that creates an instance of this dialog fragment must
     * implement this interface in order to receive event callbacks.
     */
    public interface TesseraDialogListener {
        /**
         * The first argument gets getNumPunti(); the second gets getNewPunti(), or 0 when the
         * reset button is pressed.
         */
        void onDialogPositiveClick( int iniziali, int n_punti);
    }

    // Put the Listener into a local variable
    TesseraDialogListener mListener;

    // Override the Fragment.onAttach() method to instantiate the TesseraDialogListener
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the TesseraDialogListener so we can send events to the host
            mListener = (TesseraDialogListener) getActivity();
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(getActivity().toString()
                    + " must implement TesseraDialogListener");
        }
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder;

        // The arguments are only set by newInstance; an instance created any other way has none,
        // and reading from them fails.
        Bundle arguments = getArguments();
        TesseraPunti card = arguments.getParcelable(KEY_CARD);
        CardMode mode = CardMode.valueOf(arguments.getString(KEY_MODE));
        String email = arguments.getString(KEY_EMAIL);

        if (mode == CardMode.VISUALIZZA) {
            builder = new AlertDialog.Builder(getActivity(),R.style.TemaDialogProgressElencoTessere);
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View layout = inflater.inflate(R.layout.tesserapunti_layout,null);
            tesseraView = (TesseraPuntiView) layout.findViewById(R.id.tesserapunti);
            // Initialised with an empty objective and no photo; the description and the photo are
            // then set through their own setters.
            tesseraView.inizializza(card.max_punti, card.n_punti, null, "", card.colore1, card.colore2);
            tesseraView.setTitolo(card.titolo);
            tesseraView.setDescrizione(card.obiettivo);
            tesseraView.setFoto(card.foto);
            // Uses the same mode value that FragmentTesseraFront sets in its demo mode.
            tesseraView.setModalita(1);
            builder.setView(layout);
            builder.setCancelable(true);
        } else {
            builder = new AlertDialog.Builder(getActivity());
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View layout = inflater.inflate(R.layout.tesserapunti_layout,null);
            tesseraView = (TesseraPuntiView) layout.findViewById(R.id.tesserapunti);
            tesseraView.inizializza(card.max_punti, card.n_punti, null, card.obiettivo, card.colore1, card.colore2);
            tesseraView.setTitolo(card.titolo);
            tesseraView.setDescrizione(card.obiettivo);
            tesseraView.setFoto(card.foto);

            builder.setView(layout);

            // A supplied email replaces the default title.
            builder.setTitle(email == null ? getString(R.string.modifica_punti) : email);
            // Not cancellable, so only the buttons close the dialog; the fragment's own flag is the
            // one a DialogFragment applies to its dialog.
            builder.setCancelable(false);
            setCancelable(false);

            // Add action buttons
            builder.setPositiveButton(getString(R.string.OK), (d, whichButton) -> {
                // AlertDialog closes itself after a button click, so this only reports the two
                // values to the host.
                mListener.onDialogPositiveClick(tesseraView.getNumPunti(), tesseraView.getNewPunti());
            });
            builder.setNegativeButton(getString(R.string.cancel), (d, whichButton) -> {
                // Cancel closes the dialog without calling the listener.
                d.dismiss();
            });
            builder.setNeutralButton(getString(R.string.Resetta), (d, whichButton) -> {
                // Reset uses the same callback with 0 as the second value, so the host tells it
                // apart only by that value.
                mListener.onDialogPositiveClick( tesseraView.getNumPunti() , 0);
            });
        }

        return builder.create();
    }

}
