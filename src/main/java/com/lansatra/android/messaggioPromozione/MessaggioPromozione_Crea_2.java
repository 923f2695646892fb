/*
 * Lets the user style a promotion by tapping one of sixteen colour swatches or by attaching a
 * photo, then checks the title and photo before copying them onto the host activity. Each swatch
 * tap sends an index to the activity through settacolorsfondo and moves a highlight frame. The
 * camera icon switches between opening a gallery/camera chooser and removing the attached image.
 * Gallery and camera intents are started from the activity, so their results land there, and the
 * public picassafoto takes in a returned image. The fields urlfoto, path_fotocamera and
 * rimuoviimmagine carry state between these steps, and a camera capture must pass through
 * createImageFile before picassafoto("camera") reads its path.
 */
package com.lansatra.android.messaggioPromozione;

import android.Manifest;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.lansatra.android.R;
import com.lansatra.android.helpers.ImageHelper;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Second step of building a promotional message. The user either picks one of 16 background
 * swatches or attaches a photo from the gallery or the camera. The title and image are validated
 * here before the values are handed to the host activity. The host is cast to
 * MessaggioPromozione_Activity in every handler, so this fragment only works inside that
 * activity.
 */
public class MessaggioPromozione_Crea_2 extends Fragment {

    /**
     * Tappable icon whose drawable and border show the photo state: camera, loading, delete, or a
     * red error border; imageviewSfondo is looked up from the same view id.
     */
    private ImageView imageviewIcon;
    private ImageView imageviewSfondo;
    /**
     * Title input checked by controlloerrori_testo; its error text is shown on the input_titolo
     * wrapper rather than on the EditText itself.
     */
    private EditText titolo;
    private EditText descrizione;
    /**
     * Image-attach panel, made visible by layout_immagine and hidden by layout_NOimmagine, always
     * the opposite of linearcolore.
     */
    private RelativeLayout relativeImmagine;
    /**
     * Tappable swatches, one per background index 0 to 15; each listener passes its own index to
     * settacolorsfondo.
     */
    private RelativeLayout color0;
    private RelativeLayout color1;
    private RelativeLayout color2;
    private RelativeLayout color3;
    private RelativeLayout color4;
    private RelativeLayout color5;
    private RelativeLayout color6;
    private RelativeLayout color7;
    private RelativeLayout color8;
    private RelativeLayout color9;
    private RelativeLayout color10;
    private RelativeLayout color11;
    private RelativeLayout color12;
    private RelativeLayout color13;
    private RelativeLayout color14;
    private RelativeLayout color15;
    /**
     * Frames around the swatches; the selected one gets the accentLight background and every other
     * gets 0, a fully transparent colour, so after any tap exactly one frame is lit.
     */
    private RelativeLayout rel_color_0;
    private RelativeLayout rel_color_1;
    private RelativeLayout rel_color_2;
    private RelativeLayout rel_color_3;
    private RelativeLayout rel_color_4;
    private RelativeLayout rel_color_5;
    private RelativeLayout rel_color_6;
    private RelativeLayout rel_color_7;
    private RelativeLayout rel_color_8;
    private RelativeLayout rel_color_9;
    private RelativeLayout rel_color_10;
    private RelativeLayout rel_color_11;
    private RelativeLayout rel_color_12;
    private RelativeLayout rel_color_13;
    private RelativeLayout rel_color_14;
    private RelativeLayout rel_color_15;
    /**
     * Panel holding the swatch grid, shown only in swatch mode by layout_NOimmagine.
     */
    private LinearLayout linearcolore;
    private TextInputLayout input_titolo;
    /**
     * Request codes passed to the activity's startActivityForResult, so it is the activity's
     * onActivityResult that receives 1 for a gallery pick and 0 for a camera capture and must tell
     * them apart by these values.
     */
    protected static final int GALLERY_PICTURE = 1;
    protected static final int CAMERA_REQUEST  = 0;
    /**
     * Absolute path of the temporary file the camera app writes into; set by createImageFile and
     * read, then deleted, by picassafoto when it is called with "camera".
     */
    private String path_fotocamera;
    /**
     * Null means no image is attached, and controlli_immagine rejects that state. It is set to the
     * compressed file path after a camera capture or a gallery pick.
     */
    private String urlfoto = null;
    /**
     * Holds the most recent gallery pick intent; it is rebuilt on every gallery tap.
     */
    private Intent pictureActionIntent = null;
    private TextView txtcamera;
    private TextView txttitolo;
    private TextView txtdesri;
    /**
     * Copied to the activity's celle field when controlloerrori_diretto succeeds.
     */
    private int max_punti;
    /**
     * Set from getActivity() in onCreateView; apri_camera and createImageFile use it for the
     * FileProvider authority and the files directory, so they need onCreateView to have run first.
     */
    public Context context;
    private Spinner spnCelle;
    /**
     * Becomes true 2500 ms after an image arrives (see immagine_caricata) and switches the icon
     * tap from opening the chooser to removing the image; the removal branch resets it to false.
     */
    private boolean rimuoviimmagine = false;

    /**
     * Binds the views, restores the swatch highlight from the activity's current colore, wires the
     * sixteen swatch listeners and the icon listener, and retitles the activity toolbar. The views
     * are rebuilt each time this runs, so the highlight is derived again from the activity's value
     * instead of being kept in this fragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.messaggiopromozione_crea_fragment_2, container, false);
        Log.d("oncreate","oncreate_crea2");
        imageviewIcon = (ImageView) rootView.findViewById(R.id.imgViewicon);
        imageviewSfondo =(ImageView) rootView.findViewById(R.id.imgViewicon);
        titolo = (EditText) rootView.findViewById(R.id.titolo);
        input_titolo = (TextInputLayout) rootView.findViewById(R.id.input_titolo);
        descrizione = (EditText) rootView.findViewById(R.id.descrizione);
        relativeImmagine = (RelativeLayout) rootView.findViewById(R.id.relative_immagine);
        txtcamera = (TextView) rootView.findViewById(R.id.txtCamera);
        txtdesri = (TextView) rootView.findViewById(R.id.txtImmagine);
        txttitolo = (TextView) rootView.findViewById(R.id.txtImmagine2);
        linearcolore = (LinearLayout) rootView.findViewById(R.id.linearcolori);
        // Kept as a field because the camera code runs later from dialog callbacks; it refers to
        // the host activity.
        context = getActivity();

        // ****  COLORI /////
        color0 = (RelativeLayout) rootView.findViewById(R.id.colore0);
        color1 = (RelativeLayout) rootView.findViewById(R.id.colore1);
        color2 = (RelativeLayout) rootView.findViewById(R.id.colore2);
        color3 = (RelativeLayout) rootView.findViewById(R.id.colore3);
        color4 = (RelativeLayout) rootView.findViewById(R.id.colore4);
        color5 = (RelativeLayout) rootView.findViewById(R.id.colore5);
        color6 = (RelativeLayout) rootView.findViewById(R.id.colore6);
        color7 = (RelativeLayout) rootView.findViewById(R.id.colore7);
        color8 = (RelativeLayout) rootView.findViewById(R.id.colore8);
        color9 = (RelativeLayout) rootView.findViewById(R.id.colore9);
        color10 = (RelativeLayout) rootView.findViewById(R.id.colore10);
        color11 = (RelativeLayout) rootView.findViewById(R.id.colore11);
        color12 = (RelativeLayout) rootView.findViewById(R.id.colore12);
        color13 = (RelativeLayout) rootView.findViewById(R.id.colore13);
        color14 = (RelativeLayout) rootView.findViewById(R.id.colore14);
        color15 = (RelativeLayout) rootView.findViewById(R.id.colore15);

        rel_color_0 = (RelativeLayout) rootView.findViewById(R.id.rel_colore0);
        rel_color_1 = (RelativeLayout) rootView.findViewById(R.id.rel_colore1);
        rel_color_2 = (RelativeLayout) rootView.findViewById(R.id.rel_colore2);
        rel_color_3 = (RelativeLayout) rootView.findViewById(R.id.rel_colore3);
        rel_color_4 = (RelativeLayout) rootView.findViewById(R.id.rel_colore4);
        rel_color_5 = (RelativeLayout) rootView.findViewById(R.id.rel_colore5);
        rel_color_6 = (RelativeLayout) rootView.findViewById(R.id.rel_colore6);
        rel_color_7 = (RelativeLayout) rootView.findViewById(R.id.rel_colore7);
        rel_color_8 = (RelativeLayout) rootView.findViewById(R.id.rel_colore8);
        rel_color_9 = (RelativeLayout) rootView.findViewById(R.id.rel_colore9);
        rel_color_10 = (RelativeLayout) rootView.findViewById(R.id.rel_colore10);
        rel_color_11 = (RelativeLayout) rootView.findViewById(R.id.rel_colore11);
        rel_color_12 = (RelativeLayout) rootView.findViewById(R.id.rel_colore12);
        rel_color_13 = (RelativeLayout) rootView.findViewById(R.id.rel_colore13);
        rel_color_14 = (RelativeLayout) rootView.findViewById(R.id.rel_colore14);
        rel_color_15 = (RelativeLayout) rootView.findViewById(R.id.rel_colore15);

        // Highlights the frame of the colour already stored on the activity, so returning to this
        // step shows the earlier choice. Both -1 and 0 light frame 0, so -1 looks the same as the
        // first colour. Any value outside -1 to 15 matches no case and leaves every frame as the
        // layout drew it.
        switch (((MessaggioPromozione_Activity)getActivity()).colore) {
            case -1: {rel_color_0.setBackgroundColor(getResources().getColor(R.color.accentLight));} break;
            case 0: {rel_color_0.setBackgroundColor(getResources().getColor(R.color.accentLight));} break;
            case 1: {rel_color_1.setBackgroundColor(getResources().getColor(R.color.accentLight));} break;
            case 2: {rel_color_2.setBackgroundColor(getResources().getColor(R.color.accentLight));} break;
            case 3: {rel_color_3.setBackgroundColor(getResources().getColor(R.color.accentLight));} break;
            case 4: {rel_color_4.setBackgroundColor(getResources().getColor(R.color.accentLight));} break;
            case 5: {rel_color_5.setBackgroundColor(getResources().getColor(R.color.accentLight));} break;
            case 6: {rel_color_6.setBackgroundColor(getResources().getColor(R.color.accentLight));} break;
            case 7: {rel_color_7.setBackgroundColor(getResources().getColor(R.color.accentLight));} break;
            case 8: {rel_color_8.setBackgroundColor(getResources().getColor(R.color.accentLight));} break;
            case 9: {rel_color_9.setBackgroundColor(getResources().getColor(R.color.accentLight));} break;
            case 10: {rel_color_10.setBackgroundColor(getResources().getColor(R.color.accentLight));} break;
            case 11: {rel_color_11.setBackgroundColor(getResources().getColor(R.color.accentLight));} break;
            case 12: {rel_color_12.setBackgroundColor(getResources().getColor(R.color.accentLight));} break;
            case 13: {rel_color_13.setBackgroundColor(getResources().getColor(R.color.accentLight));} break;
            case 14: {rel_color_14.setBackgroundColor(getResources().getColor(R.color.accentLight));} break;
            case 15: {rel_color_15.setBackgroundColor(getResources().getColor(R.color.accentLight));} break;

        }

        // Each swatch listener first tells the activity its index, then paints its own frame
        // accentLight and clears the other fifteen. The sixteen blocks differ only in the index
        // and the lit frame, so any change to the highlight scheme has to be repeated in all of
        // them.
        color0.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((MessaggioPromozione_Activity)getActivity()).settacolorsfondo(0);
                rel_color_0.setBackgroundColor(getResources().getColor(R.color.accentLight));
                rel_color_1.setBackgroundColor(0);
                rel_color_2.setBackgroundColor(0);
                rel_color_3.setBackgroundColor(0);
                rel_color_4.setBackgroundColor(0);
                rel_color_5.setBackgroundColor(0);
                rel_color_6.setBackgroundColor(0);
                rel_color_7.setBackgroundColor(0);
                rel_color_8.setBackgroundColor(0);
                rel_color_9.setBackgroundColor(0);
                rel_color_10.setBackgroundColor(0);
                rel_color_11.setBackgroundColor(0);
                rel_color_12.setBackgroundColor(0);
                rel_color_13.setBackgroundColor(0);
                rel_color_14.setBackgroundColor(0);
                rel_color_15.setBackgroundColor(0);
            }
        });

        color1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((MessaggioPromozione_Activity)getActivity()).settacolorsfondo(1);
                rel_color_0.setBackgroundColor(0);
                rel_color_1.setBackgroundColor(getResources().getColor(R.color.accentLight));
                rel_color_2.setBackgroundColor(0);
                rel_color_3.setBackgroundColor(0);
                rel_color_4.setBackgroundColor(0);
                rel_color_5.setBackgroundColor(0);
                rel_color_6.setBackgroundColor(0);
                rel_color_7.setBackgroundColor(0);
                rel_color_8.setBackgroundColor(0);
                rel_color_9.setBackgroundColor(0);
                rel_color_10.setBackgroundColor(0);
                rel_color_11.setBackgroundColor(0);
                rel_color_12.setBackgroundColor(0);
                rel_color_13.setBackgroundColor(0);
                rel_color_14.setBackgroundColor(0);
                rel_color_15.setBackgroundColor(0);
            }
        });

        color2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((MessaggioPromozione_Activity)getActivity()).settacolorsfondo(2);
                rel_color_0.setBackgroundColor(0);
                rel_color_1.setBackgroundColor(0);
                rel_color_2.setBackgroundColor(getResources().getColor(R.color.accentLight));
                rel_color_3.setBackgroundColor(0);
                rel_color_4.setBackgroundColor(0);
                rel_color_5.setBackgroundColor(0);
                rel_color_6.setBackgroundColor(0);
                rel_color_7.setBackgroundColor(0);
                rel_color_8.setBackgroundColor(0);
                rel_color_9.setBackgroundColor(0);
                rel_color_10.setBackgroundColor(0);
                rel_color_11.setBackgroundColor(0);
                rel_color_12.setBackgroundColor(0);
                rel_color_13.setBackgroundColor(0);
                rel_color_14.setBackgroundColor(0);
                rel_color_15.setBackgroundColor(0);
            }
        });

        // Same pattern with index 3; for example, after tapping swatch 1 and then swatch 3, this
        // listener clears frame 1 and only frame 3 stays lit, while the activity now holds 3.
        color3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((MessaggioPromozione_Activity)getActivity()).settacolorsfondo(3);
                rel_color_0.setBackgroundColor(0);
                rel_color_1.setBackgroundColor(0);
                rel_color_2.setBackgroundColor(0);
                rel_color_3.setBackgroundColor(getResources().getColor(R.color.accentLight));
                rel_color_4.setBackgroundColor(0);
                rel_color_5.setBackgroundColor(0);
                rel_color_6.setBackgroundColor(0);
                rel_color_7.setBackgroundColor(0);
                rel_color_8.setBackgroundColor(0);
                rel_color_9.setBackgroundColor(0);
                rel_color_10.setBackgroundColor(0);
                rel_color_11.setBackgroundColor(0);
                rel_color_12.setBackgroundColor(0);
                rel_color_13.setBackgroundColor(0);
                rel_color_14.setBackgroundColor(0);
                rel_color_15.setBackgroundColor(0);
            }
        });

        color4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((MessaggioPromozione_Activity)getActivity()).settacolorsfondo(4);
                rel_color_0.setBackgroundColor(0);
                rel_color_1.setBackgroundColor(0);
                rel_color_2.setBackgroundColor(0);
                rel_color_3.setBackgroundColor(0);
                rel_color_4.setBackgroundColor(getResources().getColor(R.color.accentLight));
                rel_color_5.setBackgroundColor(0);
                rel_color_6.setBackgroundColor(0);
                rel_color_7.setBackgroundColor(0);
                rel_color_8.setBackgroundColor(0);
                rel_color_9.setBackgroundColor(0);
                rel_color_10.setBackgroundColor(0);
                rel_color_11.setBackgroundColor(0);
                rel_color_12.setBackgroundColor(0);
                rel_color_13.setBackgroundColor(0);
                rel_color_14.setBackgroundColor(0);
                rel_color_15.setBackgroundColor(0);
            }
        });

        color5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((MessaggioPromozione_Activity)getActivity()).settacolorsfondo(5);
                rel_color_0.setBackgroundColor(0);
                rel_color_1.setBackgroundColor(0);
                rel_color_2.setBackgroundColor(0);
                rel_color_3.setBackgroundColor(0);
                rel_color_4.setBackgroundColor(0);
                rel_color_5.setBackgroundColor(getResources().getColor(R.color.accentLight));
                rel_color_6.setBackgroundColor(0);
                rel_color_7.setBackgroundColor(0);
                rel_color_8.setBackgroundColor(0);
                rel_color_9.setBackgroundColor(0);
                rel_color_10.setBackgroundColor(0);
                rel_color_11.setBackgroundColor(0);
                rel_color_12.setBackgroundColor(0);
                rel_color_13.setBackgroundColor(0);
                rel_color_14.setBackgroundColor(0);
                rel_color_15.setBackgroundColor(0);
            }
        });

        color6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((MessaggioPromozione_Activity)getActivity()).settacolorsfondo(6);
                rel_color_0.setBackgroundColor(0);
                rel_color_1.setBackgroundColor(0);
                rel_color_2.setBackgroundColor(0);
                rel_color_3.setBackgroundColor(0);
                rel_color_4.setBackgroundColor(0);
                rel_color_5.setBackgroundColor(0);
                rel_color_6.setBackgroundColor(getResources().getColor(R.color.accentLight));
                rel_color_7.setBackgroundColor(0);
                rel_color_8.setBackgroundColor(0);
                rel_color_9.setBackgroundColor(0);
                rel_color_10.setBackgroundColor(0);
                rel_color_11.setBackgroundColor(0);
                rel_color_12.setBackgroundColor(0);
                rel_color_13.setBackgroundColor(0);
                rel_color_14.setBackgroundColor(0);
                rel_color_15.setBackgroundColor(0);
            }
        });

        color7.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((MessaggioPromozione_Activity)getActivity()).settacolorsfondo(7);
                rel_color_0.setBackgroundColor(0);
                rel_color_1.setBackgroundColor(0);
                rel_color_2.setBackgroundColor(0);
                rel_color_3.setBackgroundColor(0);
                rel_color_4.setBackgroundColor(0);
                rel_color_5.setBackgroundColor(0);
                rel_color_6.setBackgroundColor(0);
                rel_color_7.setBackgroundColor(getResources().getColor(R.color.accentLight));
                rel_color_8.setBackgroundColor(0);
                rel_color_9.setBackgroundColor(0);
                rel_color_10.setBackgroundColor(0);
                rel_color_11.setBackgroundColor(0);
                rel_color_12.setBackgroundColor(0);
                rel_color_13.setBackgroundColor(0);
                rel_color_14.setBackgroundColor(0);
                rel_color_15.setBackgroundColor(0);
            }
        });
        color8.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((MessaggioPromozione_Activity)getActivity()).settacolorsfondo(8);
                rel_color_0.setBackgroundColor(0);
                rel_color_1.setBackgroundColor(0);
                rel_color_2.setBackgroundColor(0);
                rel_color_3.setBackgroundColor(0);
                rel_color_4.setBackgroundColor(0);
                rel_color_5.setBackgroundColor(0);
                rel_color_6.setBackgroundColor(0);
                rel_color_7.setBackgroundColor(0);
                rel_color_8.setBackgroundColor(getResources().getColor(R.color.accentLight));
                rel_color_9.setBackgroundColor(0);
                rel_color_10.setBackgroundColor(0);
                rel_color_11.setBackgroundColor(0);
                rel_color_12.setBackgroundColor(0);
                rel_color_13.setBackgroundColor(0);
                rel_color_14.setBackgroundColor(0);
                rel_color_15.setBackgroundColor(0);
            }
        });
        color9.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((MessaggioPromozione_Activity)getActivity()).settacolorsfondo(9);
                rel_color_0.setBackgroundColor(0);
                rel_color_1.setBackgroundColor(0);
                rel_color_2.setBackgroundColor(0);
                rel_color_3.setBackgroundColor(0);
                rel_color_4.setBackgroundColor(0);
                rel_color_5.setBackgroundColor(0);
                rel_color_6.setBackgroundColor(0);
                rel_color_7.setBackgroundColor(0);
                rel_color_8.setBackgroundColor(0);
                rel_color_9.setBackgroundColor(getResources().getColor(R.color.accentLight));
                rel_color_10.setBackgroundColor(0);
                rel_color_11.setBackgroundColor(0);
                rel_color_12.setBackgroundColor(0);
                rel_color_13.setBackgroundColor(0);
                rel_color_14.setBackgroundColor(0);
                rel_color_15.setBackgroundColor(0);
            }
        });
        color10.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((MessaggioPromozione_Activity)getActivity()).settacolorsfondo(10);
                rel_color_0.setBackgroundColor(0);
                rel_color_1.setBackgroundColor(0);
                rel_color_2.setBackgroundColor(0);
                rel_color_3.setBackgroundColor(0);
                rel_color_4.setBackgroundColor(0);
                rel_color_5.setBackgroundColor(0);
                rel_color_6.setBackgroundColor(0);
                rel_color_7.setBackgroundColor(0);
                rel_color_8.setBackgroundColor(0);
                rel_color_9.setBackgroundColor(0);
                rel_color_10.setBackgroundColor(getResources().getColor(R.color.accentLight));
                rel_color_11.setBackgroundColor(0);
                rel_color_12.setBackgroundColor(0);
                rel_color_13.setBackgroundColor(0);
                rel_color_14.setBackgroundColor(0);
                rel_color_15.setBackgroundColor(0);
            }
        });
        color11.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((MessaggioPromozione_Activity)getActivity()).settacolorsfondo(11);
                rel_color_0.setBackgroundColor(0);
                rel_color_1.setBackgroundColor(0);
                rel_color_2.setBackgroundColor(0);
                rel_color_3.setBackgroundColor(0);
                rel_color_4.setBackgroundColor(0);
                rel_color_5.setBackgroundColor(0);
                rel_color_6.setBackgroundColor(0);
                rel_color_7.setBackgroundColor(0);
                rel_color_8.setBackgroundColor(0);
                rel_color_9.setBackgroundColor(0);
                rel_color_10.setBackgroundColor(0);
                rel_color_11.setBackgroundColor(getResources().getColor(R.color.accentLight));
                rel_color_12.setBackgroundColor(0);
                rel_color_13.setBackgroundColor(0);
                rel_color_14.setBackgroundColor(0);
                rel_color_15.setBackgroundColor(0);
            }
        });
        color12.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((MessaggioPromozione_Activity)getActivity()).settacolorsfondo(12);
                rel_color_0.setBackgroundColor(0);
                rel_color_1.setBackgroundColor(0);
                rel_color_2.setBackgroundColor(0);
                rel_color_3.setBackgroundColor(0);
                rel_color_4.setBackgroundColor(0);
                rel_color_5.setBackgroundColor(0);
                rel_color_6.setBackgroundColor(0);
                rel_color_7.setBackgroundColor(0);
                rel_color_8.setBackgroundColor(0);
                rel_color_9.setBackgroundColor(0);
                rel_color_10.setBackgroundColor(0);
                rel_color_11.setBackgroundColor(0);
                rel_color_12.setBackgroundColor(getResources().getColor(R.color.accentLight));
                rel_color_13.setBackgroundColor(0);
                rel_color_14.setBackgroundColor(0);
                rel_color_15.setBackgroundColor(0);
            }
        });

        color13.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((MessaggioPromozione_Activity)getActivity()).settacolorsfondo(13);
                rel_color_0.setBackgroundColor(0);
                rel_color_1.setBackgroundColor(0);
                rel_color_2.setBackgroundColor(0);
                rel_color_3.setBackgroundColor(0);
                rel_color_4.setBackgroundColor(0);
                rel_color_5.setBackgroundColor(0);
                rel_color_6.setBackgroundColor(0);
                rel_color_7.setBackgroundColor(0);
                rel_color_8.setBackgroundColor(0);
                rel_color_9.setBackgroundColor(0);
                rel_color_10.setBackgroundColor(0);
                rel_color_11.setBackgroundColor(0);
                rel_color_12.setBackgroundColor(0);
                rel_color_13.setBackgroundColor(getResources().getColor(R.color.accentLight));
                rel_color_14.setBackgroundColor(0);
                rel_color_15.setBackgroundColor(0);
            }
        });

        color14.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((MessaggioPromozione_Activity)getActivity()).settacolorsfondo(14);
                rel_color_0.setBackgroundColor(0);
                rel_color_1.setBackgroundColor(0);
                rel_color_2.setBackgroundColor(0);
                rel_color_3.setBackgroundColor(0);
                rel_color_4.setBackgroundColor(0);
                rel_color_5.setBackgroundColor(0);
                rel_color_6.setBackgroundColor(0);
                rel_color_7.setBackgroundColor(0);
                rel_color_8.setBackgroundColor(0);
                rel_color_9.setBackgroundColor(0);
                rel_color_10.setBackgroundColor(0);
                rel_color_11.setBackgroundColor(0);
                rel_color_12.setBackgroundColor(0);
                rel_color_13.setBackgroundColor(0);
                rel_color_14.setBackgroundColor(getResources().getColor(R.color.accentLight));
                rel_color_15.setBackgroundColor(0);
            }
        });

        color15.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((MessaggioPromozione_Activity)getActivity()).settacolorsfondo(15);
                rel_color_0.setBackgroundColor(0);
                rel_color_1.setBackgroundColor(0);
                rel_color_2.setBackgroundColor(0);
                rel_color_3.setBackgroundColor(0);
                rel_color_4.setBackgroundColor(0);
                rel_color_5.setBackgroundColor(0);
                rel_color_6.setBackgroundColor(0);
                rel_color_7.setBackgroundColor(0);
                rel_color_8.setBackgroundColor(0);
                rel_color_9.setBackgroundColor(0);
                rel_color_10.setBackgroundColor(0);
                rel_color_11.setBackgroundColor(0);
                rel_color_12.setBackgroundColor(0);
                rel_color_13.setBackgroundColor(0);
                rel_color_14.setBackgroundColor(0);
                rel_color_15.setBackgroundColor(getResources().getColor(R.color.accentLight));
            }
        });



        // The toolbar belongs to the activity layout, not to this fragment's, so it is looked up
        // there; when that layout has none, the title is simply not set.
        Toolbar toolbar =(Toolbar)getActivity().findViewById(R.id.toolbar);
        if (toolbar != null) {toolbar.setTitle(getString(R.string.TitoloToolbar2));}
        // The tap depends on rimuoviimmagine. In the remove state it clears urlfoto both here and
        // on the activity, restores the camera icon and blanks the caption, so controlli_immagine
        // rejects the step until a new image arrives. Otherwise it opens the chooser.
        imageviewIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (rimuoviimmagine){
                    imageviewSfondo.setVisibility(View.VISIBLE);
                    urlfoto = null;
                        ((MessaggioPromozione_Activity)getActivity()).settafotoPromozione(null);
                    imageviewIcon.setImageResource(R.drawable.camera);
                    txtcamera.setText(null);
                    txtcamera.setTextColor(getResources().getColor(R.color.primary));
                    rimuoviimmagine = false;
                }else{
                    startDialog();
                    // Background resource 0 removes whichever border controlli_immagine or
                    // errorefoto1 set last, so a red error border disappears once the user goes to
                    // attach a photo.
                    imageviewIcon.setBackgroundResource(0);
                    // This runs while the dialog is still open, so the caption colour stays
                    // changed even if the user then cancels.
                    txtcamera.setTextColor(getResources().getColor(R.color.color_tessera_11));
                }
            }
        });


        return rootView;

    }


    /**
     * Requests the runtime permission that matches tipo and uses tipo itself as the request code.
     * The request goes through the activity, so the grant or denial reaches the activity's
     * onRequestPermissionsResult, not this fragment. In both cases the two rationale branches
     * issue the same request, so no explanation is shown first. Any other tipo does nothing.
     */
    private void gestisciPermessi(int tipo) {
        switch (tipo){
            case MessaggioPromozione_Activity.PERMESSO_STORAGE:
                // 3 = SALVA IMMAGINE
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{(Manifest.permission.WRITE_EXTERNAL_STORAGE)}, tipo);
                } else {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{(Manifest.permission.WRITE_EXTERNAL_STORAGE)}, tipo);
                }
                break;
            case MessaggioPromozione_Activity.PERMESSO_CAMERA:
                // 4 = APRI FOTOCAMERA
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),Manifest.permission.CAMERA)) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{(Manifest.permission.CAMERA)}, tipo);
                } else {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{(Manifest.permission.CAMERA)}, tipo);
                }
                break;
        }
    }

    /**
     * Offers three buttons: positive picks from the gallery, negative takes a photo, and neutral
     * closes without action. The gallery path does no permission check here. The camera path
     * checks CAMERA first and, when it is missing, only asks for it without opening the camera on
     * that tap.
     */
    public void startDialog() {
        AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(getActivity());
        myAlertDialog.setTitle(getString(R.string.camera_title));
        myAlertDialog.setMessage(getString(R.string.camera_descri));
        myAlertDialog.setPositiveButton(getString(R.string.gallery_button),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        // ACTION_PICK on the external images content URI asks a gallery app for
                        // one image; the result returns to the activity under GALLERY_PICTURE.
                        pictureActionIntent = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        getActivity().startActivityForResult(pictureActionIntent, GALLERY_PICTURE);
                    }
                });
        myAlertDialog.create();
        myAlertDialog.setNegativeButton(getString(R.string.camera_button),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {

                        // With the permission already granted the camera opens at once; otherwise
                        // only the request is made and this callback ends there.
                        if (ContextCompat.checkSelfPermission(getActivity(),
                                Manifest.permission.CAMERA)
                                == PackageManager.PERMISSION_GRANTED) {
                            apri_camera();
                        } else {
                            // Permission is not granted
                            gestisciPermessi(MessaggioPromozione_Activity.PERMESSO_CAMERA);
                        }

                    }
                });
        // Empty listener: tapping it only dismisses the dialog and leaves urlfoto and
        // rimuoviimmagine unchanged, apart from the border the icon listener already removed.
        myAlertDialog.setNeutralButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {

                    }
                });
        // show() builds the dialog from the builder as it stands now, so it includes the camera
        // and cancel buttons added after the earlier create() call.
        myAlertDialog.show();
    }



    /**
     * Starts a full-size capture into a file this app owns. resolveActivity returns null when no
     * app handles ACTION_IMAGE_CAPTURE, and then nothing happens and no message is shown. The same
     * holds when createImageFile fails: its IOException is swallowed and photoFile stays null.
     */
    public void apri_camera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
            }
            if (photoFile != null) {
                // FileProvider gives the camera app a content URI instead of a raw path. The
                // authority is the package name plus ".provider" and must match a provider
                // declared for this app whose paths cover filesDir/Images, otherwise getUriForFile
                // throws IllegalArgumentException.
                Uri photoURI = FileProvider.getUriForFile(context,
                        context.getApplicationContext().getPackageName() + ".provider",
                        photoFile);
                // EXTRA_OUTPUT makes the camera app write the full image into photoFile instead of
                // returning a thumbnail, which is why picassafoto reads path_fotocamera rather
                // than intent data.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                Log.d("photofile",""+photoFile);
                // Started from the activity with CAMERA_REQUEST, so the result returns to the
                // activity; path_fotocamera already holds the file path by this point.
                getActivity().startActivityForResult(takePictureIntent, CAMERA_REQUEST);
            }
        }
    }

    /**
     * Creates an empty, uniquely named file in the app's private files directory and records its
     * path. The prefix has the form JPEG_yyyyMMdd_HHmmss_, and createTempFile adds random digits
     * before ".jpg", so two captures in the same second still get different names. The Images
     * directory must already exist, because createTempFile does not create it and throws
     * IOException otherwise.
     */
    private File createImageFile() throws IOException {
        // CREA UN FILE TEMPORANEO IN "/Images"
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // getFilesDir is app-private internal storage, so writing here needs no storage
        // permission.
        File storageDir = new File(context.getFilesDir().getPath()+"/Images");
        File image = File.createTempFile(imageFileName, /* prefix */
                ".jpg", /* suffix */
                storageDir /* directory */
        );
        // Stored before returning so picassafoto can find the capture after the camera app
        // finishes; a later call overwrites it, so only the most recent capture is tracked.
        path_fotocamera = image.getAbsolutePath();
        return image;
    }

    /**
     * Runs once an image has been returned. The "camera" argument compresses the captured file and
     * stores the result in urlfoto and on the activity. Any other value is the path of a picture
     * the activity has already compressed and stored, and is kept in urlfoto.
     */
    public void picassafoto(String foto) {
        // Starts the loaded feedback and the 2500 ms timer first, for either source and before
        // urlfoto is set.
        immagine_caricata();
            // Immagine dalla fotocamera
            if ("camera".equals(foto)) {
                // Compresses the file recorded by createImageFile; urlfoto takes whatever path
                // ImageHelper returns, and the activity receives that same value just below.
                urlfoto = ImageHelper.compressImageToJpeg(path_fotocamera, context);
                // CANCELLA IMMAGINE IN CACHE
                File file = new File(path_fotocamera);
                // The raw capture is deleted after compression so only the compressed copy
                // remains; the exists() check skips deletion when the camera app left no file.
                if (file.exists()) {
                    file.delete();
                }
                ((MessaggioPromozione_Activity)getActivity()).settafotoPromozione(urlfoto);

            } else {
                // Because the literal comes first in equals, a null foto reaches this branch
                // without an exception and leaves urlfoto null, so controlli_immagine still
                // rejects the step even though the loaded feedback ran.
                urlfoto = foto;
            }
        }



    /**
     * Runs the title check and, only if it passes, the image check, because && stops at the first
     * false, so a bad title hides the image error for that attempt. On success it copies the image
     * path, title, description and max_punti to the activity and returns true. On failure nothing
     * is copied. The description is copied as typed, even when empty, since no check covers it.
     */
    public boolean controlloerrori_diretto() {

        if (controlloerrori_testo() && controlli_immagine()){
            ((MessaggioPromozione_Activity)getActivity()).immaginePromo = urlfoto;
            ((MessaggioPromozione_Activity)getActivity()).titolo = (titolo.getText().toString());
            ((MessaggioPromozione_Activity)getActivity()).descrizione = (descrizione.getText().toString());
            ((MessaggioPromozione_Activity)getActivity()).celle = max_punti;
            return true;
        }else {
            return false;
        }

    }


    /**
     * An empty title gets error 0, and a non-empty one must pass isTitleValid or gets error 1. On
     * success the TextInputLayout error is switched off, which clears any message left by an
     * earlier failed attempt.
     */
    private boolean controlloerrori_testo() {
        if (TextUtils.isEmpty(titolo.getText().toString())) {
            settaerroretitolo(0);
            return false;
        }else {
            if (isTitleValid(titolo.getText().toString())) {
                input_titolo.setErrorEnabled(false);
                return true;
            } else {
                settaerroretitolo(1);
                return false;
            }
        }
        }
        /**
         * Only tests whether urlfoto is set, not whether the file exists. A pass restores the
         * normal border, replacing the red one errorefoto1 draws on a failure.
         */
        private boolean controlli_immagine(){
            if (urlfoto==null) {
                errorefoto1();
                return false;
            }else {
                imageviewIcon.setBackgroundResource(R.drawable.bordoimageview);
                return true;
            }
    }
    /**
     * Needs more than five characters, so at least six: "Promo" (5) fails and "Promo!" (6) passes.
     * Spaces count toward the length, and TextUtils.isEmpty only catches zero length, so six
     * spaces pass both checks.
     */
    private boolean isTitleValid(String title){
        return title.length() > 5;}

    /**
     * errore 0 shows ErrorTitolo1 and errore 1 shows ErrorTitolo2 under the field; any other value
     * sets no field error but still shows the snackbar. Snackbar.make needs a non-null getView(),
     * so call this only while the fragment's view exists.
     */
    public void settaerroretitolo(int errore){
        if (errore==0){
            input_titolo.setErrorEnabled(true);
            input_titolo.setError(getString(R.string.ErrorTitolo1));
        }
        if (errore==1){
            input_titolo.setErrorEnabled(true);
            input_titolo.setError(getString(R.string.ErrorTitolo2));
        }
        Snackbar mySnackbar = Snackbar.make(getView(),(getString(R.string.campi_non_corretti)+" \n"), Snackbar.LENGTH_LONG);
        // The snackbar's own view is recoloured with a hard-coded colour, the same one errorefoto1
        // uses.
        mySnackbar.getView().setBackgroundColor(Color.parseColor("#E91E63"));
        mySnackbar.show();
    }

    /**
     * Marks the icon with the red border and shows the missing-photo snackbar; the border stays
     * until the icon is tapped or controlli_immagine passes. It has the same non-null getView()
     * requirement as settaerroretitolo.
     */
    public void errorefoto1(){
        imageviewIcon.setBackgroundResource(R.drawable.bordoimageview_red);
        Snackbar mySnackbar = Snackbar.make(getView(),(getString(R.string.occorrefoto)+"\n"), Snackbar.LENGTH_LONG);
        mySnackbar.getView().setBackgroundColor(Color.parseColor("#E91E63"));
        mySnackbar.show();

    }

    /**
     * Shows the selected caption and a loading icon at once, then switches to the remove state
     * after 2500 ms (2.5 s). Until the timer fires rimuoviimmagine is still false, so a tap in
     * that window opens the chooser again instead of removing the image.
     */
    private void immagine_caricata(){
        txtcamera.setText(getString(R.string.Immagine_selezionata));
        imageviewIcon.setImageResource(R.drawable.carica_immagine);
        // Handler() binds to the looper of the calling thread, so the delayed run() executes on
        // that same thread and can touch views when it is the main thread.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // Once the screen is left, the fragment has no resources and its views are gone;
                // layout_immagine redraws the remove state when the step is shown again.
                if (isAdded()) {
                    txtcamera.setText(getString(R.string.Immagine_rimuovi));
                    txtcamera.setTextColor(getResources().getColor(R.color.accentLight));
                    imageviewIcon.setImageResource(R.drawable.delete_image);
                }
                // Set outside the isAdded check so the remove state is recorded even when the
                // fragment is detached, and layout_immagine can draw it later.
                rimuoviimmagine = true;
            }
        }, 2500);

    }

    /**
     * Switches this step to photo mode: hides the swatches, shows the image panel and resets the
     * caption. If an image is already attached, it redraws the caption and icon in the remove
     * state, which the delayed runnable may have skipped while the fragment was detached. urlfoto
     * is left untouched.
     */
    public void layout_immagine(){
        txtdesri.setText(getString(R.string.Inserisci_immagine));
        txttitolo.setText(getString(R.string.Immagine));
        linearcolore.setVisibility(View.GONE);
        relativeImmagine.setVisibility(View.VISIBLE);
        // Cleared first so that without an image the caption is blank, matching what the remove
        // branch of the icon listener leaves.
        txtcamera.setText(null);
        if (rimuoviimmagine){
            txtcamera.setText(getString(R.string.Immagine_rimuovi));
        txtcamera.setTextColor(getResources().getColor(R.color.accentLight));
        imageviewIcon.setImageResource(R.drawable.delete_image);
        }
    }

    /**
     * Switches to swatch mode by showing the colour grid and hiding the image panel. urlfoto,
     * rimuoviimmagine and the activity's photo are not reset, so an image attached earlier is
     * still there after switching back with layout_immagine.
     */
    public void layout_NOimmagine(){
        txttitolo.setText(getString(R.string.Sfondo));
        txtdesri.setText(getString(R.string.Inserisci_immagine2));
        linearcolore.setVisibility(View.VISIBLE);
        relativeImmagine.setVisibility(View.GONE);
    }



}
