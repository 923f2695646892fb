/*
 * Lets the user pick the logo of a points card being created or edited: either a text logo with a
 * colour row, or an image taken from the gallery or the camera. The hosting activity must be
 * TesseraPunti_Activity2, because every handler casts getActivity() to it and writes the shared
 * state there (tesseraGlobal, vetrinaGlobal, stato_switch_logo) or calls its setters. A switch
 * flips between the two modes, and the image icon either removes the current image or opens a
 * picker dialog. Picker and camera intents are started on the activity, so their results reach the
 * activity's onActivityResult rather than this fragment. After an image is received, picassafoto
 * moves the icon into remove mode.
 */
package com.lansatra.android.tesseraPunti;

import android.Manifest;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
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

public class TesseraPunti_Crea_5 extends Fragment {
    private EditText logotxt;
    private TextInputLayout input_titolo;
    private Spinner spnCelle;
    protected static final int CAMERA_REQUEST = 0;
    /**
     * Request codes for the activity's result handler: the camera path in apri_camera uses
     * CAMERA_REQUEST_LOGO (9) and the gallery path in startDialog uses GALLERY_PICTURE_LOGO (10),
     * so that handler must tell them apart.
     */
    protected static final int CAMERA_REQUEST_LOGO = 9;
    protected static final int GALLERY_PICTURE = 1;
    protected static final int GALLERY_PICTURE_LOGO = 10;

    /**
     * Absolute path of the temporary camera file, set by createImageFile just before the camera
     * starts and read by picassafoto, which compresses the file and then deletes it.
     */
    private String path_fotocamera;
    public Context context;

    private TextView txtlogo;
    private TextView txtdesri;

    /**
     * Result of compressing a camera photo; null means this fragment holds no image, which is what
     * controlli_immagine tests. In this class it gets a value only in picassafoto's camera branch
     * and is cleared by a remove tap.
     */
    private String urlfoto = null;
    private Intent pictureActionIntent = null;
    /**
     * When true, a tap on the icon deletes the current image instead of opening the picker. It is
     * set by the existing-logo check in onCreateView and by the delayed step in immagine_caricata,
     * and cleared by removal or by switching to image mode.
     */
    private boolean rimuoviimmagine = false;

    private ImageView imageviewIcon;
    private ImageView imageviewSfondo;
    private Switch switch_logo;
    private RelativeLayout relativeImmagine;

    private LinearLayout linearcolore;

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

    private int max_punti;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tesserapunti_crea_fragment5, container, false);

        imageviewIcon = v.findViewById(R.id.imgViewicon);
        // Looked up by the same id as imageviewIcon, so both fields refer to one view.
        imageviewSfondo = v.findViewById(R.id.imgViewicon);
        switch_logo = v.findViewById(R.id.switch_sfondo);
        relativeImmagine = v.findViewById(R.id.relative_immagine);
        linearcolore = v.findViewById(R.id.linearcolori);

        logotxt = v.findViewById(R.id.logotxt);
        input_titolo = v.findViewById(R.id.input_titolo);

        // Kept for createImageFile and the FileProvider call in apri_camera, so both need
        // onCreateView to have run first.
        context = this.getActivity();

        txtlogo = v.findViewById(R.id.txtLogo);
        txtdesri = v.findViewById(R.id.txtImmagine);

        // Throws ClassCastException if the fragment is hosted by any other activity.
        TesseraPunti_Activity2 activity = (TesseraPunti_Activity2) this.getActivity();
        Log.d("testo_logo","" + activity.tesseraGlobal.nome_vetrina);

        Log.d("idTEssera","" +((TesseraPunti_Activity2)this.getActivity()).idTessera);

        Log.d("logo","" +activity.tesseraGlobal.logo);

        //se sono in modifica
        if (((TesseraPunti_Activity2)this.getActivity()).idTessera != null){

            // A null logo while editing means the card has a text logo, so the UI is put into text
            // mode. The listener is only attached further down, so setChecked(true) fires no
            // callback here and does not clear tesseraGlobal.logo or vetrinaGlobal.nome the way a
            // user toggle would.
            if (((TesseraPunti_Activity2)this.getActivity()).tesseraGlobal.logo == null){
                //il logo è testuale
                switch_logo.setChecked(true);
                txtlogo.setText(null);
                linearcolore.setVisibility(View.VISIBLE);
                relativeImmagine.setVisibility(View.GONE);
                imageviewIcon.setBackgroundResource(0);
                // Prefills the field with the stored text. The TextWatcher is added later, so this
                // does not call settalogotestuale.
                logotxt.setText(((TesseraPunti_Activity2)this.getActivity()).tesseraGlobal.nome_vetrina);
                txtdesri.setText(getString(R.string.Logo_2));
                ((TesseraPunti_Activity2)this.getActivity()).stato_switch_logo = true;
            }
            else
            {
                //il logo è immagine
                switch_logo.setChecked(false);
            }
        }






        // Checked means text logo: the image logo is cleared on the activity and the text preview
        // is refreshed from nome_vetrina. Unchecked means image logo: the stored text is dropped
        // and the icon is reset to the picker state. Both branches call settaattivita(null).
        switch_logo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Reads the switch itself rather than the b parameter; both hold the new state.
                if (switch_logo.isChecked()){
                    txtlogo.setText(null);
                    linearcolore.setVisibility(View.VISIBLE);
                    relativeImmagine.setVisibility(View.GONE);
                    //setto la foto logo a false
                    ((TesseraPunti_Activity2)getActivity()).settafotologo_nulla();
                    //setto la visualizzazione logo testuale
                    ((TesseraPunti_Activity2)getActivity()).visualizzalogotestuale();

                    ((TesseraPunti_Activity2)getActivity()).tesseraGlobal.logo = null;
                    ((TesseraPunti_Activity2)getActivity()).vetrinaGlobal.nome = null;



                    //Se c'è un testo per il logo
                    if(((TesseraPunti_Activity2)getActivity()).tesseraGlobal.nome_vetrina != null){
                        ((TesseraPunti_Activity2)getActivity()).settalogotestuale(((TesseraPunti_Activity2)getActivity()).tesseraGlobal.nome_vetrina);
                    }

                    ((TesseraPunti_Activity2)getActivity()).stato_switch_logo = true;
                    ((TesseraPunti_Activity2)getActivity()).settaattivita(null);
                    // Resource id 0 removes the background, dropping the red or normal border left
                    // by errorefoto1 or controlli_immagine.
                    imageviewIcon.setBackgroundResource(0);


                    txtdesri.setText(getString(R.string.Logo_2));

                }
                else
                {
                    // Image mode. rimuoviimmagine is reset below, so the next icon tap opens the
                    // picker even if an image was shown before.
                    linearcolore.setVisibility(View.GONE);
                    relativeImmagine.setVisibility(View.VISIBLE);
                    ((TesseraPunti_Activity2)getActivity()).visualizzalogoimmagine();
                    ((TesseraPunti_Activity2)getActivity()).tesseraGlobal.nome_vetrina = null;
                    ((TesseraPunti_Activity2)getActivity()).stato_switch_logo = false;
                    ((TesseraPunti_Activity2)getActivity()).settaattivita(null);
                    txtlogo.setText(null);
                    imageviewIcon.setImageResource(R.drawable.camera);
                    rimuoviimmagine = false;
                    txtdesri.setText(getString(R.string.Logo_1));

                }
            }
        });

        // This must run after the edit-mode block. An existing image logo puts the icon into
        // "remove" mode, so the first tap deletes it rather than opening the picker.
        //se esiste un immagine
        if(activity.tesseraGlobal.logo != null){
            txtlogo.setText(getString(R.string.Logo_rimuovi));
            txtlogo.setTextColor(getResources().getColor(R.color.accentLight));
            imageviewIcon.setImageResource(R.drawable.delete_image);
            rimuoviimmagine = true;
        }
        else{
            // With no image, the icon is left in picker mode and rimuoviimmagine keeps its default
            // of false.
            txtlogo.setText(null);
            imageviewIcon.setImageResource(R.drawable.camera);
        }

        logotxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Keystrokes are passed on only in text mode; text typed while the switch is off
                // changes neither the preview nor nome_vetrina. Each change pushes the whole
                // current string.
                if (switch_logo.isChecked()){
                    ((TesseraPunti_Activity2)getActivity()).settalogotestuale(charSequence.toString());
                    ((TesseraPunti_Activity2)getActivity()).tesseraGlobal.nome_vetrina = charSequence.toString();
                    Log.d("TESTO LOGO","" +activity.tesseraGlobal.nome_vetrina);
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });




        //Setto il titolo alla toolbar
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        // The activity layout may have no toolbar. A null idTessera means a new card gets the
        // create title, otherwise the edit title is used.
        if (toolbar != null) {
            if(((TesseraPunti_Activity2)this.getActivity()).idTessera == null) {
                toolbar.setTitle(getString(R.string.TitoloToolbar));
            }
            else{
                toolbar.setTitle(getString(R.string.TitoloToolbar_modifica));
            }

        }

        imageviewIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
           // Remove mode clears the local urlfoto and the activity's photo, then returns the icon
           // to the camera image so the next tap opens the picker.
           if (rimuoviimmagine){
               imageviewSfondo.setVisibility(View.VISIBLE);
               urlfoto = null;
               //pulisce la foto in tutte le activitiy
               // traccia che la foto deve essere tolta
               ((TesseraPunti_Activity2)getActivity()).settafotologo_nulla();
               imageviewIcon.setImageResource(R.drawable.camera);
               txtlogo.setText(null);
               txtlogo.setTextColor(getResources().getColor(R.color.primary));
               rimuoviimmagine = false;

           }
           else
           {
               // The dialog returns at once; the chosen image arrives later through the activity.
               // The border is cleared now, so a red error border from errorefoto1 does not stay
               // while picking.
               startDialog();

               imageviewIcon.setBackgroundResource(0);
               txtlogo.setTextColor(getResources().getColor(R.color.color_tessera_11));
           }


            }
        });
        return v;
    }

    /**
     * PERMESSO_STORAGE and PERMESSO_CAMERA are permission request codes. The outcome arrives in
     * the activity's onRequestPermissionsResult. Any other code does nothing.
     */
    private void gestisciPermessi(int requestCode) {
        switch (requestCode) {
            case TesseraPunti_Activity2.PERMESSO_STORAGE:
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, TesseraPunti_Activity2.PERMESSO_STORAGE);


                } else {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, TesseraPunti_Activity2.PERMESSO_STORAGE);
                }
                break;

            case TesseraPunti_Activity2.PERMESSO_CAMERA:
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {

                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, TesseraPunti_Activity2.PERMESSO_CAMERA);


                } else {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, TesseraPunti_Activity2.PERMESSO_CAMERA);
                }
                break;

        }
    }


    /**
     * Positive button opens the gallery without any permission check. Negative button opens the
     * camera only if CAMERA is already granted; otherwise it asks for it and stops, and anything
     * that happens after a grant is up to the activity's onRequestPermissionsResult.
     */
    public void startDialog() {
        AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(getActivity());
        myAlertDialog.setTitle(getString(R.string.camera_title));
        myAlertDialog.setMessage(getString(R.string.camera_descri));
        myAlertDialog.setPositiveButton(getString(R.string.gallery_button),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        // ACTION_PICK on the shared image collection. The selection comes back to
                        // the activity under GALLERY_PICTURE_LOGO.
                        pictureActionIntent = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        getActivity().startActivityForResult(pictureActionIntent, GALLERY_PICTURE_LOGO);
                    }
                }).create();
        myAlertDialog.setNegativeButton(getString(R.string.camera_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {

                if (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    apri_camera();
                } else {
                    gestisciPermessi(TesseraPunti_Activity2.PERMESSO_CAMERA);
                }
            }
        });

        // Cancel does nothing beyond the default dismissal of the dialog.
        myAlertDialog.setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
            }

        });

        myAlertDialog.show();
    }


    /**
     * Starts the camera only if some app can handle ACTION_IMAGE_CAPTURE and the target file was
     * created; if either fails, the tap does nothing visible.
     */
    public void apri_camera() {

        Intent camera_intent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);


        // Without this check, startActivityForResult would throw ActivityNotFoundException on
        // devices with no camera app.
        if (camera_intent.resolveActivity(getActivity().getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;

            try {
                photoFile = createImageFile();
            } catch (IOException ex) {

            }
            // Continue only if the File was successfully created
            if (photoFile != null) {


                // The camera app writes the full-size photo to this content URI. The authority is
                // the package name plus ".provider" (for package a.b it is a.b.provider), and it
                // must match a FileProvider declared in the manifest that covers the files/Images
                // directory.
                camera_intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        FileProvider.getUriForFile(context,
                                context.getApplicationContext().getPackageName() + ".provider", photoFile));



                getActivity().startActivityForResult(camera_intent, CAMERA_REQUEST_LOGO);
            }

        }


    }


    /**
     * Builds a file named JPEG_, then the time as yyyyMMdd_HHmmss, an underscore, a random part
     * added by createTempFile, and .jpg, so two shots in the same second still get different
     * names. The Images directory under getFilesDir() must already exist, otherwise createTempFile
     * throws IOException, which apri_camera swallows.
     */
    private File createImageFile() throws IOException {


        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";


        File storageDir = new File(context.getFilesDir().getPath() + "/Images");
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );


        // Save a file: path for use with ACTION_VIEW intents
        path_fotocamera = image.getAbsolutePath();
        return image;

    }


    /**
     * Always switches the icon to the loaded state first. The camera branch then turns the
     * temporary full-size photo into a compressed JPEG through ImageHelper, records it locally and
     * on the activity, and removes the temporary file.
     */
    public void picassafoto(String foto) {
        immagine_caricata();
        if (foto == "camera") {

            //scrivo l'end point
            urlfoto = ImageHelper.compressImageToJpeg(path_fotocamera, context);
            ((TesseraPunti_Activity2)getActivity()).settafotologo(urlfoto);


            //Elimina il file temporaneo della fotocamera
            File fdelete = new File(path_fotocamera);
            // Deleting here relies on compressImageToJpeg having fully read path_fotocamera before
            // returning; afterwards only the compressed copy stays.
            if (fdelete.exists()) {
                fdelete.delete();
            }


        }
    }


    /**
     * Returns false and marks the icon red when no image is held; otherwise it restores the normal
     * border and returns true.
     */
    private boolean controlli_immagine() {
        boolean corretto = true;

        if (urlfoto == null) {
            errorefoto1();
            corretto = false;
        } else {
            imageviewIcon.setBackgroundResource(R.drawable.bordoimageview);
        }
        return corretto;
    }

    /**
     * Strictly more than five characters: "abcde" (5) fails and "abcdef" (6) passes. A null
     * argument throws NullPointerException.
     */
    private boolean isTitleValid(String nome) {
        return (nome.length() > 5);
    }


    /**
     * tipo 0 shows the empty-title error and tipo 1 the too-short error on the title field. Any
     * other value sets no field error, but the snackbar below is still shown in every case.
     */
    public void settaerroretitolo(int tipo) {
        //titolo vuoto
        if (tipo == 0) {
            //Editing da false a true

            input_titolo.setErrorEnabled(true);
            input_titolo.setError(getString(R.string.ErrorTitolo1));


        }
        //meno di 5 caratteri
        if (tipo == 1) {
            //Editing da false a true

            input_titolo.setErrorEnabled(true);
            input_titolo.setError(getString(R.string.ErrorTitolo2));


        }


        // getView() must be non-null, so this and the other error methods work only while the
        // fragment's view exists.
        final Snackbar snackBar = Snackbar.make(getView(), getString(R.string.campi_non_corretti) + " \n", Snackbar.LENGTH_LONG);
        // Get the Snackbar's layout view
        View snackBarView = snackBar.getView();
        // Change snackbar background color
        snackBarView.setBackgroundColor(Color.parseColor("#E91E63"));

        snackBar.show();

    }


    /**
     * Marks the icon with the red border that the next picker tap or a successful
     * controlli_immagine clears, and explains why with a snackbar.
     */
    public void errorefoto1() {


        imageviewIcon.setBackgroundResource(R.drawable.bordoimageview_red);

        final Snackbar snackBar = Snackbar.make(getView(), getString(R.string.occorrefoto) + "\n", Snackbar.LENGTH_LONG);
        // Get the Snackbar's layout view
        View snackBarView = snackBar.getView();
        // Change snackbar background color
        snackBarView.setBackgroundColor(Color.parseColor("#E91E63"));

        snackBar.show();

    }

    /**
     * Only shows a snackbar; unlike errorefoto1, no field is marked.
     */
    public void errorelogo() {

        final Snackbar snackBar = Snackbar.make(getView(), getString(R.string.attivita_non_corretto) + " \n", Snackbar.LENGTH_LONG);
        // Get the Snackbar's layout view
        View snackBarView = snackBar.getView();
        // Change snackbar background color
        snackBarView.setBackgroundColor(Color.parseColor("#E91E63"));

        snackBar.show();

    }
    /**
     * Shows an interim selected state, then after 2500 ms switches to remove mode. During those
     * 2.5 s rimuoviimmagine is still false, so a tap opens the picker again instead of removing.
     * new Handler() binds to the calling thread's Looper, so this must run on the UI thread.
     */
    private void immagine_caricata() {
        txtlogo.setText(getString(R.string.Logo_selezionat0));
        imageviewIcon.setImageResource(R.drawable.carica_immagine);

        new Handler().postDelayed(new Runnable() {
            public void run() {
                // Gone from its activity meanwhile: its next view starts from the stored logo.
                if (!isAdded()) return;
                txtlogo.setText(getString(R.string.Logo_rimuovi));
                txtlogo.setTextColor(getResources().getColor(R.color.accentLight));
                imageviewIcon.setImageResource(R.drawable.delete_image);
                rimuoviimmagine = true;


            }
        }, 2500);

    }



}
