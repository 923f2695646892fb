/*
 * Runs a multi-slide wizard that creates a new points card, or edits an existing one when the
 * launching intent carries id_tessera, and saves it to Firebase. Intent extras and slide input
 * fill tesseraGlobal; onDonePressed then runs five checks in a fixed order, each jumping to the
 * slide that needs fixing, before asking for confirmation. carica_tessera uploads to Firebase
 * Storage any background or logo that is still a local path. A shared success listener swaps each
 * path for its download URL and calls crea_vetrina once every pending upload has resolved.
 * crea_vetrina writes the shop record, links it to the user and writes the card; in edit mode it
 * also rewrites the copy held by each customer that the clients listener collected, while a
 * non-cancelable progress dialog tracks the save and its close button ends the activity with
 * RESULT_OK.
 */
package com.lansatra.android.tesseraPunti;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;

import com.lansatra.android.R;
import com.lansatra.android.app.Lansatra;
import com.lansatra.android.helpers.ImageHelper;
import com.lansatra.android.tipi.TesseraPunti;
import com.lansatra.android.tipi.Vetrina;
import com.lansatra.android.tipi.VetrinaFirebase;
import com.lansatra.android.tipi.Volantino;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * tesseraGlobal, vetrinaGlobal, pagerAdapter, stato_sfondo, stato_switch_logo and the slide
 * methods are inherited from the superclass; this class adds the checks, the image-picker results
 * and the Firebase save.
 */
public class TesseraPunti_Activity2  extends AppTour_TesseraPunti2 implements TesseraDialogFragment.TesseraDialogListener {
    /**
     * Request codes for runtime permission requests; only PERMESSO_STORAGE and PERMESSO_CAMERA are
     * handled in onRequestPermissionsResult.
     */
    public static final int TUTORIAL_CARD = 1;
    public static final int PERMESSO_STORAGE = 3;
    public static final int PERMESSO_CAMERA = 4;

    private static String TAG = "TesseraPuntiAct2";
    /**
     * Root reference taken from the Lansatra application object in onCreate; every path written by
     * crea_vetrina is built from it or from a child of it.
     */
    private DatabaseReference mDatabase = null;                 // riferimento a firebase
    // Settato da Lansatra.java
    private DatabaseReference mVetrineUtente;                     // riferimento a lista punti vendita
    private ValueEventListener mVetrineUtenteListener;  // aggancia ad eventi modifiche db

    /**
     * Node "vetrine": crea_vetrina generates new shop keys under it and writes each shop's
     * anagrafica there.
     */
    private DatabaseReference mVetrine;
    /**
     * Assigned only in edit mode, to vetrine/<id_vetrina>/clienti/; it stays null otherwise, which
     * is why onStop checks it before detaching.
     */
    private DatabaseReference mClientiVetrina;
    private ValueEventListener mClientiListener;
    /**
     * Reassigned on each save to vetrine/<shop key>/cards/ and used only to generate the key of a
     * new card.
     */
    private DatabaseReference mTessereVetrina;

    // Costanti per caricare la foto della tessera
    protected static final int CAMERA_REQUEST = 0;
    /**
     * Activity request codes dispatched by onActivityResult: 0 and 1 are camera and gallery for
     * the card background, 9 and 10 camera and gallery for the logo, 2 the flyer screen.
     */
    protected static final int GALLERY_PICTURE = 1;
    protected static final int CREA_VOLANTINO = 2;
    /**
     * Set to 3 by visualizza_progress and used as the id of the progress notification.
     */
    private int idNotifica;
    protected static final int GALLERY_PICTURE_LOGO = 10;
    protected static final int CAMERA_REQUEST_LOGO = 9;


    /**
     * Used only by visualizza_progress to post the upload notification.
     */
    private NotificationManager mNotifyManager;
    NotificationCompat.Builder mBuilder;


    public String urlfotoVolantino_saved = "aaa"; //variabili di stato
    // Parametri resi globali all'interno dell'activity
    private String firebaseUserID = null;
    /**
     * Keys of the shop's customers, rebuilt by mClientiListener; crea_vetrina walks them in edit
     * mode to update each customer's copy of the card. Stays null in create mode, because the
     * listener is attached only when editing.
     */
    private String[] arrayClienti;
    /**
     * Set to true only by the edit confirmation dialog and reset by crea_vetrina, so it selects
     * the field-by-field update branch for exactly one save.
     */
    private boolean arrivo_da_modifica = false;
    /**
     * Non-null means edit mode: it decides the done text, which confirmation dialog appears, and
     * whether crea_vetrina reuses existing keys or generates new ones.
     */
    public String idTessera = null;
    private int IDvetrina = -1;
    public Volantino mVolantino;


    /**
     * Upload counters are static, so they are shared by every instance of this activity;
     * carica_tessera resets both to zero before starting uploads.
     */
    private static int foto_da_caricare, foto_caricate;
    private static UploadTask uploadTask,uploadTask2;
    private static StorageReference storageRef;
    /**
     * Storage references of the background (nuovoFile) and logo (nuovoFile2) uploads, set only
     * when that image is uploaded.
     */
    private StorageReference nuovoFile, nuovoFile2;
    /**
     * Built once in onCreate and attached to both upload tasks, so they must tell the two images
     * apart by the download URL.
     */
    private OnSuccessListener uploadSuccessListner;
    private OnFailureListener uploadFailureListner;

    /**
     * Created by launchBarDialog before any upload starts; both upload listeners and crea_vetrina
     * update it, so it must exist before they run.
     */
    private ProgressDialog barProgressDialog;
    private SharedPreferences sp;
    public String indirizzo_saved = null;
    public String titolo_saved = null;
    public String descrizione_short_saved = null;

    public String descrizione;
    public int celle;
    public String titolo;
    public int contatoreFoto;
    /**
     * Read by controlli_scadenza: once true, a card whose data_scadenza is still -1 passes the
     * expiry check.
     */
    public boolean scadenza_cliccata = false;


    /**
     * Order matters: prepara_DB_listener must build mClientiListener before the edit branch
     * attaches it, and mDatabase must be fetched before any child reference is built. The edit
     * branch writes into tesseraGlobal, which must already exist when super.onCreate returns.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prepara_DB_listener();
        mDatabase = ((Lansatra)getApplication()).getDBreference();

        // Prleva valori oggetti passati con intent
        Bundle extras = getIntent().getExtras();
        // The user id goes into the storage upload paths and into utenti/<id>/vetrine_gestite.
        firebaseUserID = extras.getString("userID");
        idTessera = extras.getString("id_tessera",null);
        Log.d("id_tessera",""+idTessera);
        // Edit mode: change the done button text, copy every card field from the extras and start
        // listening to the shop's customers so that crea_vetrina can update their copies.
        if (idTessera != null){

            this.setDoneText(getString(R.string.Modifica_tessera));

            tesseraGlobal.id = extras.getString("id_tessera",null);
            tesseraGlobal.id_vetrina = extras.getString("id_vetrina",null);
            tesseraGlobal.nome_vetrina = extras.getString("nome_vetrina",null);
            tesseraGlobal.indirizzo = extras.getString("indirizzo",null);
            tesseraGlobal.telefono = extras.getString("telefono",null);
            tesseraGlobal.max_punti = extras.getInt("max_punti");
            // The -1 defaults match the colors init sets for a new card, and a -1 expiry is what
            // controlli_scadenza treats as no date chosen.
            tesseraGlobal.colore1 = extras.getInt("colore1",-1);
            tesseraGlobal.colore2 = extras.getInt("colore2",-1);
            tesseraGlobal.data_scadenza = extras.getLong("scadenza",-1);
            // Kept exactly as passed, so an edit writes the original creation time back unchanged.
            tesseraGlobal.data_creazione = extras.getLong("data_creazione");
            tesseraGlobal.obiettivo = extras.getString("obiettivo",null);
            // A foto or logo value containing "http" is not uploaded again by carica_tessera, so
            // images kept from the existing card are reused as they are.
            tesseraGlobal.foto = extras.getString("foto",null);
            tesseraGlobal.logo = extras.getString("logo",null);

            mClientiVetrina = mDatabase.child("/vetrine/" + tesseraGlobal.id_vetrina + "/clienti/");
            // A Firebase value listener fires once with the current data as soon as it is
            // attached, so arrayClienti is usually filled before the user reaches the save.
            mClientiVetrina.addValueEventListener(mClientiListener);

        }

        mVetrineUtenteListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Utente contiene vetrine gestite
                if ( dataSnapshot.getChildrenCount() > 0) {
                    for (DataSnapshot vetrineSnapshot : dataSnapshot.getChildren()) {
                    }
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
        //listener  per collegamento Vetrina-Utente
        mVetrineUtente = mDatabase.child("utenti/" + firebaseUserID + "/vetrine_gestite");
        // Besides this listener, crea_vetrina writes each saved shop key under this same
        // utenti/<uid>/vetrine_gestite node.
        mVetrineUtente.addValueEventListener(mVetrineUtenteListener);
        mVetrine = mDatabase.child("vetrine");

        // Listener per farsi restituire l'URL dell'immagine inviata
        // A failed upload or download URL saves nothing: the dialog says so and its cancel button
        // closes it, so the user can try again.
        uploadFailureListner = new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                barProgressDialog.setMessage(getString(R.string.upload_non_riuscito));
                barProgressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(true);
            }
        };
        // Runs for each finished upload, then asks Storage for that file's download URL; only when
        // the URL arrives is the image counted and stored in tesseraGlobal.
        uploadSuccessListner = new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                // The progress step depends on how many URLs were already resolved when this
                // upload finished. With two uploads, if the first URL comes back before the second
                // upload ends, the second success sees foto_caricate == 1 and sets 25.
                if(foto_caricate == 1){
                    barProgressDialog.setProgress(25);
                }else if(foto_caricate == 2){
                    barProgressDialog.setMessage(getString(R.string.tessera_creata_2));
                    barProgressDialog.setProgress(50);
                }
                // getDownloadUrl is a second asynchronous step; its failure goes to the same
                // failure listener as a failed upload.
                taskSnapshot.getMetadata().getReference().getDownloadUrl().addOnCompleteListener(new OnCompleteListener<Uri>() { // Verifico quale immagine ha finito l'upload
                    @Override
                    public void onComplete(Task<Uri> task) {
                        // On failure the counter is not advanced, so crea_vetrina is never reached
                        // and nothing is written to the database.
                        if (!task.isSuccessful()) {
                            uploadFailureListner.onFailure(task.getException());
                            return;
                        }
                        Uri uri = task.getResult();
                        // Only the background is uploaded with "sfondo" in its file name (see
                        // carica_tessera), so the URL tells which field to overwrite; any other
                        // URL is taken as the logo.
                        if(uri.toString().contains("sfondo")){
                            tesseraGlobal.foto = uri.toString();
                        }else{
                            tesseraGlobal.logo = uri.toString();
                        }
                        // crea_vetrina runs once, when the last pending URL arrives; e.g. with
                        // foto_da_caricare = 2 the first URL brings the count to 1 and the second
                        // to 2, which triggers the save.
                        foto_caricate++;
                        if(foto_caricate==foto_da_caricare){
                            crea_vetrina(); // Caricate tutte le immagini chiama il metodo per crare la nuova vetrina
                        }
                    }
                });
            }
        };
    }

    private void prepara_DB_listener() {
        // Each change rebuilds arrayClienti from the child keys of vetrine/<id>/clienti/; a
        // snapshot with no children leaves the previous array untouched.
        mClientiListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot.getChildrenCount()>0){

                    // The child count is a long and is cast to int to size the array, one slot per
                    // customer key.
                    arrayClienti = new String[(int) dataSnapshot.getChildrenCount()];
                    int i = 0;
                    for(DataSnapshot clientiSnapshot: dataSnapshot.getChildren()){
                        String uidCliente = clientiSnapshot.getKey();
                        arrayClienti[i] = uidCliente;
                        i++;
                    }
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
    }


    /*
  Creazione Activity
 */

    @Override
    public void init(Bundle savedInstanceState) {
        // Starts from an empty card and shop; colors are set to -1, the same default onCreate uses
        // for missing color extras.
        tesseraGlobal = new TesseraPunti();
        vetrinaGlobal = new Vetrina();

        tesseraGlobal.colore1 =  -1;
        tesseraGlobal.colore2 =  -1;

        int color = Color.parseColor("#FFFFFF");
        // Slide positions come from this order: the checks and onActivityResult cast
        // pagerAdapter.getItem at positions 1, 2, 4, 5 and 6 to Crea_2, Crea_3, Crea_5, Crea_7 and
        // Crea_6, and onRequestPermissionsResult uses positions 2 and 4, so moving a slide breaks
        // those casts.
        addSlide(new TesseraPunti_Crea_1_new(), color); // 0 Presentazione
        addSlide(new TesseraPunti_Crea_2(), color); // 1 Titolo
        addSlide(new TesseraPunti_Crea_3(), color); // 2 Immagine
        addSlide(new TesseraPunti_Crea_4(), color);
        addSlide(new TesseraPunti_Crea_5(), color); // 4 Logo
        addSlide(new TesseraPunti_Crea_7(), color); // 5 Anagrafica vetrina
        addSlide(new TesseraPunti_Crea_6(), color); // 6 Scadenza


        setSkipButtonTextColor(Color.WHITE);
        setNextButtonColorToWhite();
        setDoneButtonTextColor(Color.WHITE);
        this.setDoneText(getString(R.string.Crea_tessera));

        // The skip button is hidden, which is why onSkipPressed does nothing.
        hideSkip();
        // Prepara Toolbar
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);

        // The layout may lack a toolbar; the action bar is set up only when one is found.
        if (myToolbar != null) {
            setSupportActionBar(myToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

    }



    /**
     * Both listeners are attached only in onCreate, so once detached here they stay off even if
     * the activity is shown again.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mVetrineUtente != null){
            mVetrineUtente.removeEventListener(mVetrineUtenteListener);
        }
        if (mClientiVetrina != null){  // Listener va staccato solo se effettivamente inizializzato (altrimenti crash)
            mClientiVetrina.removeEventListener(mClientiListener);
        }
    }


    /**
     * Nothing to do: the skip button is hidden in init.
     */
    @Override
    public void onSkipPressed() {
    }

    /**
     * Checks run in a fixed order and the first failure stops the chain after moving to its slide,
     * so the user sees one error at a time: goal text, background, logo, shop name, expiry.
     */
    @Override
    public void onDonePressed() {

        if (controlli_testo_obiettivo()){
            if ( controlli_immagine_sfondo_davanti()  ){
                if ( controllo_immagine_logo()){
                    if (controllo_nome_attivita()){
                        if ( controlli_scadenza()){
                            // A new card asks for creation confirmation; an existing one asks for
                            // edit confirmation, which also marks the save as an edit.
                            if (idTessera == null){
                                caricaTesseraDialog();
                            }else{
                                caricaTesseraDialog_modifica();
                            }
                        }
                    }
                }
            }

        }

    }

    /*
    Controlli tessera da creare
     */


    // Obiettivo obbligatorio e lungo almeno 6 caratteri: errore 0 = vuoto, 1 = troppo corto
    private boolean controlli_testo_obiettivo(){
        // TextUtils.isEmpty also treats null as empty, so isTitleValid below never receives null.
        if (TextUtils.isEmpty(tesseraGlobal.obiettivo)) {
            setCurrentSlide(1);
            TesseraPunti_Crea_2 crea_2 = (TesseraPunti_Crea_2) pagerAdapter.getItem(1);
            SHOW_CARD_FRONT = true;
            flippa_tessera();
            crea_2.settaerroretitolo(0);
            return false;
        }else if ( !isTitleValid(tesseraGlobal.obiettivo) )
        {
            setCurrentSlide(1);
            TesseraPunti_Crea_2 crea_2 = (TesseraPunti_Crea_2) pagerAdapter.getItem(1);
            SHOW_CARD_FRONT = true;
            flippa_tessera();
            // Example: "Caffè" (5 characters) reaches this branch with error code 1, while
            // "Caffè!" (6 characters) passes.
            crea_2.settaerroretitolo(1);
            return false;
        }else return true;
    }

    // Serve un'immagine di sfondo, salvo che sia scelto uno sfondo diverso
    private boolean controlli_immagine_sfondo_davanti(){
        // Fails only when there is no photo and stato_sfondo is 0; any other stato_sfondo lets a
        // card without a photo through.
        if (tesseraGlobal.foto == null && stato_sfondo == 0){
            setCurrentSlide(2);
            TesseraPunti_Crea_3 crea_3 = (TesseraPunti_Crea_3) pagerAdapter.getItem(2);
            SHOW_CARD_FRONT = true;
            flippa_tessera();
            crea_3.errorefoto1();
            return false;
        }else return true;
    }

    private boolean controllo_immagine_logo(){
        // A missing logo is accepted only when stato_switch_logo is true; otherwise the logo slide
        // (position 4) shows its photo error.
        if (tesseraGlobal.logo == null && ! stato_switch_logo){
            setCurrentSlide(4);
            TesseraPunti_Crea_5 crea_5 = (TesseraPunti_Crea_5) pagerAdapter.getItem(4);
            crea_5.errorefoto1();
            return false;
        }else return true;
    }

    // Scadenza è selezionata non obbligatoria
    private boolean controlli_scadenza(){
        // Passes when a date was set (not -1) or when scadenza_cliccata is true; otherwise the
        // expiry slide at position 6 shows its error.
        if (tesseraGlobal.data_scadenza == -1 && ! scadenza_cliccata){
            setCurrentSlide(6);
            TesseraPunti_Crea_6 crea_6 = (TesseraPunti_Crea_6) pagerAdapter.getItem(6);
            crea_6.errorescadenza();
            return false;
        }else return true;
    }

    // Nome attività obbligatorio
    private boolean controllo_nome_attivita(){
        Log.d("testo_logo",""+tesseraGlobal.nome_vetrina);
        Log.d("nome",""+vetrinaGlobal.nome);
        // Null and empty names both fail. Which slide shows the error depends on
        // stato_switch_logo: true sends the user to the logo slide (position 4), false to the shop
        // details slide (position 5).
        if (tesseraGlobal.nome_vetrina == null  || tesseraGlobal.nome_vetrina.equals("") ){
            if ( stato_switch_logo){
                setCurrentSlide(4);
                TesseraPunti_Crea_5 crea_5 = (TesseraPunti_Crea_5) pagerAdapter.getItem(4);
                crea_5.errorelogo();
                return false;
            }else{
                setCurrentSlide(5);
                TesseraPunti_Crea_7 crea_7 = (TesseraPunti_Crea_7) pagerAdapter.getItem(5);
                crea_7.errorelogo();
                return false;
            }
        }else return true;
    }


    private boolean isTitleValid(String title) {
        // Requires at least 6 characters; the caller has already ruled out null and empty.
        return title.length() > 5;

    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results of pickers started by the slides; each branch hands the image to the slide at
        // the position fixed in init.
        switch(requestCode) {

            case CAMERA_REQUEST:
                if (resultCode == Activity.RESULT_OK){
                    TesseraPunti_Crea_3 crea_3 = (TesseraPunti_Crea_3) pagerAdapter.getItem(2);
                    // For camera results the slide receives the marker "camera" instead of a path,
                    // and tesseraGlobal is not touched here, unlike the gallery branches.
                    crea_3.picassafoto("camera");

                }else if (resultCode == Activity.RESULT_CANCELED) {
                    // Only an explicit cancel shows a toast; any other non-OK result is ignored.
                    Toast.makeText(getApplicationContext(),getString(R.string.annullato),Toast.LENGTH_SHORT).show();
                }
                break;

            case CAMERA_REQUEST_LOGO:
                if (resultCode == Activity.RESULT_OK){
                    TesseraPunti_Crea_5 crea_5 = (TesseraPunti_Crea_5) pagerAdapter.getItem(4);
                    crea_5.picassafoto("camera");
                }else if (resultCode == Activity.RESULT_CANCELED) {
                    Toast.makeText(getApplicationContext(),getString(R.string.annullato),Toast.LENGTH_SHORT).show();
                }
                break;


            case GALLERY_PICTURE:
                if (resultCode == Activity.RESULT_OK) {
                    Uri selectedImage;
                    if (data != null) {
                        selectedImage = data.getData();
                        // The file path is read from the MediaStore DATA column of the returned
                        // content URI.
                        String[] filePath = { MediaStore.Images.Media.DATA };
                        Cursor cursor = getContentResolver().query(selectedImage, filePath, null, null, null);
                        String picturePath = null;
                        if (cursor != null) {
                            int columnIndex = cursor.getColumnIndex(filePath[0]);
                            // A missing column (index -1) or an empty cursor leaves picturePath
                            // null, which ends in the "impossibile_foto" toast below.
                            if (columnIndex >= 0 && cursor.moveToFirst()) picturePath = cursor.getString(columnIndex);
                            cursor.close();
                        }
                        if (picturePath!=null){
                            // A path containing "htt" in any letter case is treated as a remote
                            // image and refused.
                            if ( picturePath.toLowerCase().contains("htt")){
                                Toast.makeText(getApplicationContext(),getString(R.string.impossibile_foto),Toast.LENGTH_LONG).show();
                            }else{
                                TesseraPunti_Crea_3 crea_3 = (TesseraPunti_Crea_3) pagerAdapter.getItem(2);
                                // The background is recompressed to JPEG; the logo branch below
                                // uses PNG. The compressed file's path, not the original, goes
                                // both to the slide and into tesseraGlobal through
                                // settafototessera.
                                String path_compresso = ImageHelper.compressImageToJpeg(selectedImage,this);
                                crea_3.picassafoto(path_compresso);
                                settafototessera(path_compresso);
                            }
                        }else{
                            Toast errorPhotoToast = Toast.makeText(getApplicationContext(),getString(R.string.impossibile_foto), Toast.LENGTH_LONG);
                            errorPhotoToast.show();
                        }
                    } else {
                        // RESULT_OK without data is reported as a cancel; a gallery
                        // RESULT_CANCELED shows nothing.
                        Toast.makeText(getApplicationContext(),getString(R.string.annullato),Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case GALLERY_PICTURE_LOGO:
                if (resultCode == Activity.RESULT_OK) {
                    Uri selectedImage;
                    if (data != null) {
                        selectedImage = data.getData();
                        String[] filePath = { MediaStore.Images.Media.DATA };
                        Cursor cursor = getContentResolver().query(selectedImage, filePath, null, null, null);
                        String picturePath = null;
                        if (cursor != null) {
                            int columnIndex = cursor.getColumnIndex(filePath[0]);
                            if (columnIndex >= 0 && cursor.moveToFirst()) picturePath = cursor.getString(columnIndex);
                            cursor.close();
                        }
                        if (picturePath!=null){
                            if ( picturePath.toLowerCase().contains("htt")){
                                Toast.makeText(getApplicationContext(),getString(R.string.impossibile_foto),Toast.LENGTH_LONG).show();
                            }else{
                                TesseraPunti_Crea_5 crea_5 = (TesseraPunti_Crea_5) pagerAdapter.getItem(4);
                                // Logo twin of the background branch: compressed to PNG, shown by
                                // the logo slide and stored through settafotologo.
                                String path_compresso = ImageHelper.compressImageToPng(selectedImage,this);
                                crea_5.picassafoto(path_compresso);
                                settafotologo(path_compresso);
                            }
                        }else{
                            Toast errorPhotoToast = Toast.makeText(getApplicationContext(),getString(R.string.impossibile_foto), Toast.LENGTH_LONG);
                            errorPhotoToast.show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(),getString(R.string.annullato),Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            case CREA_VOLANTINO:
                if (resultCode == Activity.RESULT_OK) {
                    // The flyer screen's success is passed on to this activity's caller, and this
                    // activity closes; execution then falls into the default break.
                    setResult(Activity.RESULT_OK, new Intent());
                    finish();
                }

            default:
                break;
        }
    }

    public int getIDvetrina(){
        return this.IDvetrina;
    }




    /*
        Caricamento Dati
         */

    /**
     * Callback per le richieste di permessi a runtime:
     * con il permesso storage apre la galleria, con il permesso camera apre la fotocamera.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // A grant reopens the picker of the slide that asked: the gallery of the background
            // slide (index 2), or the camera of that slide or of the logo slide (index 4); only
            // the first grant result is checked.
            case PERMESSO_STORAGE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ((TesseraPunti_Crea_3) getSlides().get(2)).apri_gallery();
                }
                return;
            }
            case PERMESSO_CAMERA: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The slide on screen when the grant arrives decides which camera opens.
                    if (getCurrentSlide() == 4) {
                        ((TesseraPunti_Crea_5) getSlides().get(4)).apri_camera();
                    } else {
                        ((TesseraPunti_Crea_3) getSlides().get(2)).apri_camera();
                    }
                }
                return;
            }
            default:
                break;
        }
    }

    @Override
    public void onDialogPositiveClick(int iniziali, int n_punti) {
        // Starts the save regardless of iniziali and n_punti.
        carica_tessera();
    }

    /**
     * Marks the shop as configured in preferences, shows the progress dialog, then starts one
     * upload per local image. Each upload ends in crea_vetrina via the success listener, or
     * crea_vetrina is called directly when there is nothing to upload.
     */
    public void carica_tessera() {
        Boolean uploadComplete = false;
        // Sets ImpostazioneNegozio to true with commit, which writes synchronously before the
        // uploads begin.
        sp = getSharedPreferences("your_prefs", Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean("ImpostazioneNegozio", true);
        edit.commit();

        // The dialog must exist before any upload starts, because both upload listeners update it.
        launchBarDialog();
        // Prepara storage

        storageRef = FirebaseStorage.getInstance().getReferenceFromUrl("gs://lansatra-project.appspot.com");
        // Counters are reset on each save so that a retry after a failed upload counts from zero
        // again.
        uploadTask = null;
        foto_da_caricare = 0;
        foto_caricate = 0;
        // A value without "http" is a local file still to upload. Example: editing a card whose
        // foto is an https URL and whose logo was just picked from the gallery gives
        // foto_da_caricare = 1, so only the logo is uploaded.
        if(tesseraGlobal.foto != null && !tesseraGlobal.foto.contains("http") )foto_da_caricare ++;
        if(tesseraGlobal.logo != null && !tesseraGlobal.logo.contains("http") )foto_da_caricare ++;

        if(tesseraGlobal.foto != null && !tesseraGlobal.foto.contains("http")){
            // The extension is taken from the first "." in the path, so the path must contain a
            // dot; e.g. /x/img.jpg gives ".jpg", and the remote name becomes the current time in
            // milliseconds followed by ".jpg".
            int index = tesseraGlobal.foto.indexOf(".");
            String ext = tesseraGlobal.foto.substring(index);
            String fileName = String.valueOf(System.currentTimeMillis()) + ext;
            // The "sfondo" prefix in the remote name is what lets the success listener recognize
            // the background URL.
            nuovoFile = storageRef.child("/upload/" + firebaseUserID + "/" + "sfondo" + fileName);
            Uri file = Uri.fromFile(new File(tesseraGlobal.foto));
            // putFile starts the transfer at once; listeners added right after it still receive
            // its outcome.
            uploadTask = nuovoFile.putFile(file);

            uploadTask.addOnSuccessListener(uploadSuccessListner);
            uploadTask.addOnFailureListener(uploadFailureListner);  // Errori upload foto al server
        }

        if(tesseraGlobal.logo != null && !tesseraGlobal.logo.contains("http")){
            int index = tesseraGlobal.logo.indexOf(".");
            String ext = tesseraGlobal.logo.substring(index);
            String fileName = String.valueOf(System.currentTimeMillis()) + ext;
            // The logo goes to the same folder without the "sfondo" prefix, so its URL falls into
            // the logo branch of the success listener.
            nuovoFile2 = storageRef.child("/upload/" + firebaseUserID + "/" + fileName);
            Uri file = Uri.fromFile(new File(tesseraGlobal.logo));
            uploadTask2 = nuovoFile2.putFile(file);

            uploadTask2.addOnSuccessListener(uploadSuccessListner);
            uploadTask2.addOnFailureListener(uploadFailureListner);  // Errori upload foto al server
        }

        // Nothing to upload, e.g. both images already remote URLs in edit mode: save straight
        // away.
        if ( foto_da_caricare == 0){
            Log.d("Non foto","da caricare");
            crea_vetrina();
        }
    }

    /**
     * Posts a notification with id 3 on channel "CARDS", showing upload progress at 0 of 100.
     */
    private void visualizza_progress() {
        // display notification
        idNotifica = 3;
        mNotifyManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(this,"CARDS");
        mBuilder.setContentTitle(getString(R.string.Salvo_tessera_punti))
                .setContentText(getString(R.string.upload_immagini))
                .setSmallIcon(R.drawable.ic_upload);
        // Issue the initial notification with zero progress
        int PROGRESS_MAX = 100;
        int PROGRESS_CURRENT = 0;
        // false makes the bar determinate, with progress measured against PROGRESS_MAX.
        mBuilder.setProgress(PROGRESS_MAX, PROGRESS_CURRENT, false);
        mNotifyManager.notify(idNotifica, mBuilder.build());
    }

    public void launchBarDialog() {
        // Not cancelable, and both buttons are disabled after show(), so the dialog stays up until
        // crea_vetrina enables the positive button, or a failed upload the negative one.
        barProgressDialog = new ProgressDialog(this);
        barProgressDialog.setTitle(getString(R.string.Salvo_tessera_punti));
        barProgressDialog.setMessage(getString(R.string.upload_immagini));

        barProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // A null format hides the "current/max" numbers under the bar, leaving only the
        // percentage.
        barProgressDialog.setProgressNumberFormat(null);

        barProgressDialog.setCancelable(false);
        // The positive button closes the dialog, returns RESULT_OK to the caller and finishes the
        // activity.
        barProgressDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.CHIUDI), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent();
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        barProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // AlertDialog buttons exist only after show(), so they can be disabled only after this
        // call.
        barProgressDialog.show();
        Button positiveButton = barProgressDialog.getButton(ProgressDialog.BUTTON_POSITIVE);
        positiveButton.setEnabled(false);  // Inibisce il tasto che non deve apparire nel caso
        Button negativeButton = barProgressDialog.getButton(ProgressDialog.BUTTON_NEGATIVE);
        negativeButton.setEnabled(false);
    }

    // Conferma creazione tessera
    public void caricaTesseraDialog(){
        // Confirmation for a new card; only the positive button starts carica_tessera.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.Crea_tessera_title));
        builder.setMessage(getString(R.string.Crea_tessera_message));
        builder.setPositiveButton(getString(R.string.Crea_tessera), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                carica_tessera();
            }
        });
        // The empty listener just lets the button close the dialog without saving.
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.show();
    }

    // Avviso in modalità modifica
    public void caricaTesseraDialog_modifica(){
        // Confirmation for changes to an existing card; saving from here switches crea_vetrina to
        // the update path.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.Modifica_tessera_title));
        builder.setMessage(getString(R.string.Modifica_tessera_message));
        builder.setPositiveButton(getString(R.string.Modifica), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Must be set before carica_tessera, because crea_vetrina reads it to choose
                // between a full write and the field-by-field update.
                arrivo_da_modifica = true;
                carica_tessera();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.show();
    }
    private void crea_vetrina(){
        // Shop details come from the card fields, with the current time and the user id.
        VetrinaFirebase item = new VetrinaFirebase(tesseraGlobal.nome_vetrina, tesseraGlobal.telefono, tesseraGlobal.indirizzo, System.currentTimeMillis(), firebaseUserID);
        // Prendi chiave e salva la vetrina
        String id_key;
        // A new card gets a new shop key from push(), stored in tesseraGlobal.id_vetrina so the
        // card paths below use it; in edit mode the existing shop key is reused.
        if (idTessera == null){
            DatabaseReference mvetrine = mVetrine.push();
            id_key = mvetrine.getKey();
            tesseraGlobal.id_vetrina = id_key;
        }else{
            id_key = tesseraGlobal.id_vetrina;
        }
        // Salva parametri in sede firebase
        Map<String, Object> postValues = item.toMap();
        Map<String, Object> childUpdates = new HashMap<>();
        // Writes the shop details under vetrine/<key>/anagrafica/ through updateChildren, which
        // replaces only that child.
        childUpdates.put(id_key + "/anagrafica/", postValues);  // Step 1 Imposta anagrafica vetrina
        mVetrine.updateChildren(childUpdates);
        // The link is stored as the string "true", not as a boolean.
        mVetrineUtente.child(id_key).setValue("true");      // Step 2 Collego vetrina-utente
        mTessereVetrina = mDatabase.child("/vetrine/" + id_key + "/cards/");
        String cards_key;
        // push() on its own only generates a unique key on the client; nothing is written until
        // the card is saved below.
        if (idTessera == null) {
            DatabaseReference mcards = mTessereVetrina.push();
            cards_key = mcards.getKey();
        }else{
            cards_key = tesseraGlobal.id;
        }
        //  salva tutti i parametri nella vetrina appena creata (se nuova tessera, altrimenti aggiorno il valore )
        Map<String, Object> des = new HashMap<String, Object>();
        // A new card is written whole from tesseraGlobal.toMap(); an edit instead writes eleven
        // named fields, so any other child of the card node stays as it is.
        if (!arrivo_da_modifica){
            // Creo nuova tessera
            tesseraGlobal.data_creazione = System.currentTimeMillis();
            Map<String, Object> childTessera = tesseraGlobal.toMap();
            des.put("vetrine/" + tesseraGlobal.id_vetrina + "/cards/" + cards_key, childTessera);
            mDatabase.updateChildren(des);
        }else {
            // Modifica tessera esistente
            des.put("vetrine/" + tesseraGlobal.id_vetrina + "/cards/" +  cards_key + "/colore1/", tesseraGlobal.colore1);
            des.put("vetrine/" + tesseraGlobal.id_vetrina + "/cards/" + cards_key + "/colore2/", tesseraGlobal.colore2);
            des.put("vetrine/" + tesseraGlobal.id_vetrina + "/cards/" + cards_key + "/data_creazione/", tesseraGlobal.data_creazione);
            des.put("vetrine/" + tesseraGlobal.id_vetrina + "/cards/" + cards_key + "/data_scadenza/", tesseraGlobal.data_scadenza);
            des.put("vetrine/" + tesseraGlobal.id_vetrina + "/cards/" + cards_key + "/foto/", tesseraGlobal.foto);
            des.put("vetrine/" + tesseraGlobal.id_vetrina + "/cards/" + cards_key + "/id_vetrina/", tesseraGlobal.id_vetrina);
            des.put("vetrine/" + tesseraGlobal.id_vetrina + "/cards/" + cards_key + "/indirizzo/", tesseraGlobal.indirizzo);
            des.put("vetrine/" + tesseraGlobal.id_vetrina + "/cards/" + cards_key + "/logo/", tesseraGlobal.logo);
            des.put("vetrine/" + tesseraGlobal.id_vetrina + "/cards/" + cards_key + "/nome_vetrina/", tesseraGlobal.nome_vetrina);
            des.put("vetrine/" + tesseraGlobal.id_vetrina + "/cards/" + cards_key + "/obiettivo/", tesseraGlobal.obiettivo);
            des.put("vetrine/" + tesseraGlobal.id_vetrina + "/cards/" + cards_key + "/telefono/", tesseraGlobal.telefono);
            // Imposto il caricamento della tessera a tutti i clienti registrati finora
            mDatabase.updateChildren(des);
            // With arrayClienti null (customers not yet delivered, or none ever found) only the
            // shop's card is updated.
            if ( arrayClienti != null){
                for (int j=0;j < arrayClienti.length;j++){
                    // Aggiorna la copia della tessera di ogni cliente
                    des.put("utenti/" +  arrayClienti[j] + "/tessere_personali/"  + cards_key + "/colore1/", tesseraGlobal.colore1);
                    des.put("utenti/" +  arrayClienti[j] +  "/tessere_personali/"  + cards_key + "/colore2/", tesseraGlobal.colore2);
                    des.put("utenti/" +  arrayClienti[j] + "/tessere_personali/"  + cards_key + "/data_creazione/", tesseraGlobal.data_creazione);
                    des.put("utenti/" +  arrayClienti[j] + "/tessere_personali/"  + cards_key + "/data_scadenza/", tesseraGlobal.data_scadenza);
                    des.put("utenti/" +  arrayClienti[j] + "/tessere_personali/"  + cards_key + "/foto/", tesseraGlobal.foto);
                    des.put("utenti/" +  arrayClienti[j] + "/tessere_personali/"  + cards_key + "/id_vetrina/", tesseraGlobal.id_vetrina);
                    des.put("utenti/" +  arrayClienti[j] + "/tessere_personali/"  + cards_key + "/indirizzo/", tesseraGlobal.indirizzo);
                    des.put("utenti/" +  arrayClienti[j] + "/tessere_personali/"  + cards_key + "/logo/", tesseraGlobal.logo);
                    des.put("utenti/" +  arrayClienti[j] + "/tessere_personali/"  + cards_key + "/nome_vetrina/", tesseraGlobal.nome_vetrina);
                    des.put("utenti/" +  arrayClienti[j] + "/tessere_personali/"  + cards_key + "/obiettivo/", tesseraGlobal.obiettivo);
                    des.put("utenti/" +  arrayClienti[j] + "/tessere_personali/"  + cards_key + "/telefono/", tesseraGlobal.telefono);
                }
            }
            // Salva nelle tessere `personali` di ogni utente
            mDatabase.updateChildren(des);
            // Reset so that a later save in the same activity is treated as a new card unless the
            // edit dialog sets the flag again.
            arrivo_da_modifica = false;
        }
        // abilita bottone chiusura progress bar
        barProgressDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
        // The positive button is enabled just above; choosing it returns RESULT_OK and closes the
        // activity.
        barProgressDialog.setMessage(getString(R.string.tessera_creata));
        // Reached only after all uploads resolved or none were needed, so at this point the dialog
        // shows completion.
        barProgressDialog.setProgress(100);
    }

    @Override
    public void onBackPressed() {
        // Back always asks for confirmation instead of closing the wizard at once.
        escicreazione();
    }

    /**
     * Leave-without-saving confirmation, worded for editing or creating depending on idTessera.
     */
    public void escicreazione(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (idTessera != null){
            builder.setTitle(getString(R.string.Cancella_modifica_tessera_title));
            builder.setMessage(getString(R.string.Cancella_modifica_tessera_message));
        }else{
            builder.setTitle(getString(R.string.Cancella_creazione_tessera_title));
            builder.setMessage(getString(R.string.Cancella_creazione_tessera_message));
        }
        builder.setPositiveButton(getString(R.string.Cancella_creazione_tessera), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // finish without setResult, so the caller receives the default RESULT_CANCELED.
                finish();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.show();
    }



}
