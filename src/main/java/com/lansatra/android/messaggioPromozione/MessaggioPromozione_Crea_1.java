/*
 * First step of composing a promotion: it inflates the form, binds the title and message fields
 * and copies every edit into the hosting MessaggioPromozione_Activity. getActivity() is cast to
 * that activity throughout, so attaching the fragment anywhere else throws ClassCastException. On
 * creation, a missing or empty message in the activity is replaced by a default text. Each watcher
 * calls the image or no-image setter according to the activity's modalitaimmagine flag, then
 * stores the raw text in the activity's field. Public methods show error snackbars over the
 * fragment's view.
 */
package com.lansatra.android.messaggioPromozione;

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

public class MessaggioPromozione_Crea_1 extends Fragment {
    private ImageView imageviewSfondo;
    private ImageView imageview1;

    protected static final int GALLERY_PICTURE = 1;
    protected static final int CAMERA_REQUEST = 0;


    private EditText messaggio;
    private EditText titolo;
    private TextInputLayout input_titolo;

    public Context context;
    private Spinner spnCelle;

    private int max_punti;
    private Intent pictureActionIntent = null;
    private String urlfoto = null;
    private String path_fotocamera;

    public MessaggioPromozione_Crea_1() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.messaggiopromozione_crea_fragment_1, container, false);
        imageviewSfondo = view.findViewById(R.id.imgViewicon);
        messaggio = view.findViewById(R.id.obiettivo_tessera);
        titolo = view.findViewById(R.id.titolo_promo);
        // Assigned only here, so it stays null until the view has been created.
        context = getActivity();

        // se non c'e' ancora un messaggio mostra quello di base
        if (((MessaggioPromozione_Activity) getActivity()).messaggioPromo == null
                || ((MessaggioPromozione_Activity) getActivity()).messaggioPromo.equals("")) {
            ((MessaggioPromozione_Activity) getActivity())
                    .settamessaggioPromonoimmagine(getString(R.string.messaggio_promo_base));
        }

        // Fires on every change, programmatic setText included. The activity is looked up again at
        // each call rather than cached.
        messaggio.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The setter runs before messaggioPromo is updated, so during that call the field
                // still holds the previous text. Typing "Ciao" after "Cia" calls the setter with
                // "Ciao" while messaggioPromo is still "Cia".
                if (!((MessaggioPromozione_Activity) MessaggioPromozione_Crea_1.this.getActivity()).modalitaimmagine) {
                    ((MessaggioPromozione_Activity) MessaggioPromozione_Crea_1.this.getActivity())
                            .settamessaggioPromonoimmagine(s.toString());
                } else {
                    ((MessaggioPromozione_Activity) MessaggioPromozione_Crea_1.this.getActivity())
                            .settamessaggioPromo(s.toString());
                }
                ((MessaggioPromozione_Activity) MessaggioPromozione_Crea_1.this.getActivity()).messaggioPromo = s.toString();
            }

            // Left empty: all the work happens in onTextChanged.
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });
        // Same pattern as the message field, routed to the title setters and to titoloPromo.
        titolo.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!((MessaggioPromozione_Activity) MessaggioPromozione_Crea_1.this.getActivity()).modalitaimmagine) {
                    ((MessaggioPromozione_Activity) MessaggioPromozione_Crea_1.this.getActivity())
                            .settatitoloPromonoimmagine(s.toString());
                } else {
                    ((MessaggioPromozione_Activity) MessaggioPromozione_Crea_1.this.getActivity())
                            .settatitoloPromo(s.toString());
                }
                ((MessaggioPromozione_Activity) MessaggioPromozione_Crea_1.this.getActivity()).titoloPromo = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });
        /**
         * TOOLBAR
         */

        Toolbar toolBar = getActivity().findViewById(R.id.toolbar);
        // The toolbar belongs to the activity's layout, and the null check lets the fragment run
        // in a host layout without one.
        if (toolBar != null) {
            toolBar.setTitle(getString(R.string.TitoloToolbar2));
        }
        return view;
    }

    /**
     * True only for six or more characters: "Saldi" (5) gives false and "Saldi!" (6) gives true. A
     * null title throws NullPointerException.
     */
    private boolean isTitleValid(String title) {
        boolean titolovalido;
        if (title.length() > 5) {
            titolovalido = true;
        } else {
            titolovalido = false;
        }
        return titolovalido;
    }

    /**
     * Shows a long snackbar with the fixed message-error text. getView() must be non-null, so call
     * it only while the fragment's view exists.
     */
    public void settaerroremessaggio(int errore_messaggio) {
        Snackbar snackbar = Snackbar
                .make(MessaggioPromozione_Crea_1.this.getView(), MessaggioPromozione_Crea_1.this.getString(R.string.messaggio_non_corretto) + " \n", Snackbar.LENGTH_LONG);
        // Colours the snackbar's own view, not the fragment's.
        snackbar.getView().setBackgroundColor(Color.parseColor("#E91E63"));
        snackbar.show();
    }

    /**
     * Title counterpart of settaerroremessaggio, with the same requirement that the view exists.
     */
    public void settaerroretitolo(int errore_titolo) {
        Snackbar snackbar = Snackbar
                .make(MessaggioPromozione_Crea_1.this.getView(), MessaggioPromozione_Crea_1.this.getString(R.string.titolo_non_corretto) + " \n", Snackbar.LENGTH_LONG);
        snackbar.getView().setBackgroundColor(Color.parseColor("#E91E63"));
        snackbar.show();
    }
}
