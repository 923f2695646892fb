/*
 * Runs a four-slide wizard that builds a promotion for the vetrina whose id, name and user id
 * arrive as intent extras, then saves it to Firebase. While the activity is started, a database
 * listener keeps arrayClienti filled with the vetrina's client keys. On Done, four checks run in
 * turn and jump to the slide with the first error. If all pass, a Promo is built and carica_promo
 * shows a blocking progress dialog, uploads a local image to Firebase Storage when needed, and
 * then crea_promo writes the promo and a notification for every client in one update.
 */
package com.lansatra.android.messaggioPromozione;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;

import com.lansatra.android.R;
import com.lansatra.android.app.Lansatra;
import com.lansatra.android.helpers.ImageHelper;
import com.lansatra.android.tesseraPunti.TesseraPunti_Crea_5;
import com.lansatra.android.tipi.Notifica;
import com.lansatra.android.tipi.Promo;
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
 * Reads the wizard state it inherits from AppTour_MessaggioPromozione (titoloPromo,
 * messaggioPromo, immaginePromo, modalitaimmagine, scadenza, colore, pagerAdapter), which slides
 * such as MessaggioPromozione_Crea_0 change as the user edits.
 */
public class MessaggioPromozione_Activity extends AppTour_MessaggioPromozione {
    private static String TAG = "MessaggioPromoAct";

    /**
     * Request codes for results handled in onActivityResult. CAMERA_REQUEST and GALLERY_PICTURE
     * have the same values, 0 and 1, as the constants in MessaggioPromozione_Crea_0, and a
     * CREA_VOLANTINO result can close this activity.
     */
    protected static final int CAMERA_REQUEST       = 0;
    protected static final int GALLERY_PICTURE      = 1;
    protected static final int CREA_VOLANTINO      = 2;

    /**
     * Permission request codes matched in onRequestPermissionsResult.
     */
    public static final int PERMESSO_STORAGE = 3;
    public static final int PERMESSO_CAMERA = 4;
    protected static final int CAMERA_REQUEST_LOGO     = 9;
    protected static final int GALLERY_PICTURE_LOGO    = 10;

    /**
     * Client keys of the vetrina as last delivered by mClientiListener, in snapshot order. It is
     * null before the first delivery and when there are no clients, and crea_promo then writes
     * only the vetrina's copy of the promo.
     */
    private String[] arrayClienti;

    /**
     * Null until onDonePressed has passed every check; escicreazione looks at it to choose its
     * dialog text.
     */
    private Promo promo;

    public String titolo;
    public String descrizione;
    public int celle;
    private DatabaseReference mDatabase;
    private DatabaseReference mClienti;
    private ValueEventListener mClientiListener;
    /**
     * Stays at -1 in this class; only getIDvetrina reads it.
     */
    private int IDvetrina =-1;
    private String id_vetrina;
    private String nome_vetrina;
    /**
     * These fields are static, so they are shared by every instance of this activity rather than
     * held per screen.
     */
    private static StorageReference storageRef;
    private static UploadTask uploadTask,uploadTask2;
    /**
     * Grows by one for each successful upload; being static, the count carries over between
     * instances.
     */
    private static int foto_caricate;
    private static int foto_da_caricare;
    public int contatoreFoto;
    public boolean scadenza_cliccata = false;
    public String indirizzo_saved = null;
    public String titolo_saved = null;
    public String descrizione_short_saved = null;
    public String urlfotoVolantino_saved = "aaa";

    private ProgressDialog barProgressDialog;
    private NotificationManager mNotifyManager;
    NotificationCompat.Builder mBuilder;
    private int idNotifica;

    private String firebaseUserID = null;
    private OnFailureListener uploadFailureListner;
    private OnSuccessListener uploadSuccessListner;
    private StorageReference nuovoFile,nuovoFile2;
    private DatabaseReference mPromo;


    /**
     * Expects the extras id_vetrina, nome_vetrina and userID, and getExtras is read without a
     * check, so the launching intent must carry them. The clients query is attached only at the
     * end, after id_vetrina is known.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDatabase = ((Lansatra) getApplication()).getDBreference();
        Bundle extras = getIntent().getExtras();
        id_vetrina = extras.getString("id_vetrina");
        nome_vetrina = extras.getString("nome_vetrina");
        firebaseUserID = extras.getString("userID");




        // Serves both the Storage upload and the download-URL lookup below, so either failure
        // leaves the dialog in the same state. It writes to barProgressDialog, which carica_promo
        // creates through launchBarDialog before any upload starts.
        uploadFailureListner = new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                // The promo is not saved: the dialog says so, and its cancel button leads back to
                // the wizard.
                barProgressDialog.setMessage(getString(R.string.upload_non_riuscito));
                barProgressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(true);
            }
        };

        // After the file is stored, its download URL is fetched through the uploaded file's own
        // reference. promo.foto is replaced by that URL, and crea_promo is run, only once the URL
        // arrives, so the records written point at the Storage copy and not at the device path.
        // Progress sits at 50 in between.
        uploadSuccessListner = new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(@NonNull UploadTask.TaskSnapshot taskSnapshot) {

                foto_caricate++;
                barProgressDialog.setMessage(getString(R.string.tessera_creata_2));
                barProgressDialog.setProgress(50);
                taskSnapshot.getMetadata().getReference().getDownloadUrl().addOnCompleteListener(new OnCompleteListener<Uri>() {
                    @Override
                    public void onComplete(@NonNull Task<Uri> task) {
                        // A failed URL lookup is handled like a failed upload, and the early
                        // return keeps crea_promo from running.
                        if (!task.isSuccessful()) {
                            uploadFailureListner.onFailure(task.getException());
                            return;
                        }
                        promo.foto = task.getResult().toString();
                        crea_promo();


                    }
                });
            }
        };



        // Each change replaces arrayClienti as a whole instead of adding to it. For example,
        // clients u1 and u2 give the two-slot array {u1, u2}, and if both are then removed the
        // array becomes null. A cancelled query leaves the last array in place.
        mClientiListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                int j = 0;
                if ((dataSnapshot.getChildrenCount() > 0)) {



                    // The child count sizes the array, so after the loop j equals its length.
                    arrayClienti = new String[(int) dataSnapshot.getChildrenCount()];
                    for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                        arrayClienti[j] = postSnapshot.getKey();
                        j++;
                    }
                }else
                {
                    arrayClienti = null;
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        };


        mClienti = mDatabase.child("vetrine/" + id_vetrina + "/clienti/");
        // Keeps arrayClienti current while the activity runs. The listener is removed in onStop
        // and added again in onRestart.
        mClienti.addValueEventListener(mClientiListener);
    }


    /**
     * Slides are added in this order, so the indexes 1, 2 and 3 used by the checks and by
     * onActivityResult refer to Crea_1, Crea_2 and Crea_3.
     */
    @Override
    public void init(Bundle savedInstanceState) {

        int color = Color.parseColor("#FFFFFF");

        addSlide(new MessaggioPromozione_Crea_0(), color);
        addSlide(new MessaggioPromozione_Crea_1(), color);
        addSlide(new MessaggioPromozione_Crea_2(), color);
        addSlide(new MessaggioPromozione_Crea_3(), color);

        setSkipButtonTextColor(Color.WHITE);
        setNextButtonColorToWhite();
        setDoneButtonTextColor(Color.WHITE);
        setDoneText(getString(R.string.Crea_promo));
        hideSkip();
        // The action bar is set up only when the layout has a view with the id toolbar.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }


    /**
     * Stops updates while the activity is not visible. onRestart adds the listener back, so it is
     * registered at most once at a time.
     */
    public void onStop() {
        super.onStop();
        if (mClienti != null) {
            mClienti.removeEventListener(mClientiListener);
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        mClienti.addValueEventListener(mClientiListener);
    }

    @Override
    public void onSkipPressed() {
    }

    /**
     * The checks are joined with &&, so they run in order and stop at the first failure. With an
     * empty title and a three-letter message, only the title error shows, on slide 1. The promo is
     * built and the save started only when every check passes.
     */
    @Override
    public void onDonePressed() {


        if (controlli_titolo()&& controlli_messaggio()&& controlli_immagine_sfondo_davanti() && controlli_scadenza()){


                if (modalitaimmagine && immaginePromo != null) // con immagine
                {
                    // Type 1 when an image is set in image mode, 2 otherwise. The creation time is
                    // taken now, before any upload.
                    promo = new Promo("-1", 1 ,id_vetrina,nome_vetrina,titoloPromo,messaggioPromo,immaginePromo, System.currentTimeMillis(),colore);
                }else
                {
                    promo = new Promo("-1", 2 ,id_vetrina,nome_vetrina,titoloPromo,messaggioPromo,null, System.currentTimeMillis(),colore);
                }
                // Starts the upload-then-save chain; the outcome is shown in the dialog and is not
                // returned here.
                carica_promo();
            }


    }




    /**
     * Error code 0 means empty (null also counts as empty), and 1 means too short under
     * isTitleValid. In both cases slide 1 is shown before the fragment is told.
     */
    private boolean controlli_messaggio() {
        boolean valido = false;
        if (TextUtils.isEmpty(messaggioPromo)) {
            setCurrentSlide(1);
            ((MessaggioPromozione_Crea_1) pagerAdapter.getItem(1)).settaerroremessaggio(0);
            valido = false;
        } else if (!isTitleValid(messaggioPromo)) {
            setCurrentSlide(1);
            ((MessaggioPromozione_Crea_1) pagerAdapter.getItem(1)).settaerroremessaggio(1);
            valido = false;
        } else {
            valido = true;
        }

        return valido;

    }

    /**
     * Same rule and codes as controlli_messaggio, applied to titoloPromo.
     */
    private boolean controlli_titolo() {
        boolean valido = false;

        if (TextUtils.isEmpty(titoloPromo)) {
            setCurrentSlide(1);
            ((MessaggioPromozione_Crea_1) pagerAdapter.getItem(1)).settaerroretitolo(0);
            valido = false;
        } else if (!isTitleValid(titoloPromo)) {
            setCurrentSlide(1);
            ((MessaggioPromozione_Crea_1) pagerAdapter.getItem(1)).settaerroretitolo(1);
            valido = false;
        } else {
            valido = true;
        }

        return valido;

    }



    /**
     * A missing image fails only in image mode; in text mode a null or empty immaginePromo passes.
     */
    private boolean controlli_immagine_sfondo_davanti() {
        boolean valido = true;

        // in modalità immagine serve una foto
        if (immaginePromo == null || immaginePromo.equals("")) {

            if (modalitaimmagine) {
                setCurrentSlide(2);
                ((MessaggioPromozione_Crea_2) pagerAdapter.getItem(2)).errorefoto1();
                valido = false;
            }
        }
        return valido;

    }

    /**
     * Fails only when scadenza is still -1 and the user never tapped the expiry choice; either one
     * on its own is enough to pass.
     */
    private boolean controlli_scadenza() {
        boolean valido = true;

        // la scadenza va scelta almeno una volta
        if (scadenza == -1) {

            if (!scadenza_cliccata) {
                setCurrentSlide(3);
                ((MessaggioPromozione_Crea_3) pagerAdapter.getItem(3)).errorescadenza();
                valido = false;
            }
        }
        return valido;

    }



    /**
     * Needs more than five characters: "Sconto" (6) passes and "Promo" (5) fails. A null argument
     * would throw, which is why callers check for empty input first.
     */
    private boolean isTitleValid(String title) {
        return title.length() > 5;
    }

    /**
     * Dispatches on the request code. Camera results hand the fragment only the marker "camera",
     * while gallery results resolve a real file path and compress it first. Request codes with no
     * matching case are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        String logoPath=null;
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CAMERA_REQUEST:  //CAMERA_REQUEST FOTO 1
                // Result codes other than OK and CANCELED do nothing.
                if (resultCode == Activity.RESULT_OK) {
                    ((MessaggioPromozione_Crea_2) pagerAdapter.getItem(2)).picassafoto("camera");
                }else if (resultCode == Activity.RESULT_CANCELED){
                    Toast.makeText(getApplicationContext(), getString(R.string.annullato),Toast.LENGTH_SHORT).show();
                }
                break;
            case GALLERY_PICTURE: //GALLERY_PICTURE FOTO 1
                if (resultCode == Activity.RESULT_OK) {
                    // An OK result that carries no data is reported as cancelled.
                    if (data != null) {
                        Uri imageUri = data.getData();
                        // The file path is read from the MediaStore DATA column of the picked
                        // item. No item or column, a null path, or one containing "http" means
                        // there is no local file, so the pick is rejected.
                        String[] filePath = {MediaStore.Images.Media.DATA};
                        Cursor imageCursor = getContentResolver().query(imageUri, filePath, null, null, null);
                        String imagePath = null;
                        if (imageCursor != null) {
                            if (imageCursor.moveToFirst() && imageCursor.getColumnIndex(filePath[0]) >= 0) {
                                imagePath = imageCursor.getString(imageCursor.getColumnIndex(filePath[0]));
                            }
                            imageCursor.close();
                        }


                        if(imagePath == null)
                        {
                            Toast.makeText(getApplicationContext(), getString(R.string.impossibile_foto),Toast.LENGTH_LONG).show();

                        }else{

                            if (imagePath.toLowerCase().contains("http")) {
                                Toast.makeText(getApplicationContext(), getString(R.string.impossibile_foto),Toast.LENGTH_LONG).show();


                            } else {
                                // The JPEG copy made by ImageHelper, not the picked file, is what
                                // the slide shows and what is passed to settafotoPromozione.
                                MessaggioPromozione_Crea_2 fragment2 = (MessaggioPromozione_Crea_2) pagerAdapter.getItem(2);
                                String path = ImageHelper.compressImageToJpeg(imageUri, MessaggioPromozione_Activity.this);
                                fragment2.picassafoto(path);
                                settafotoPromozione(path);
                            }
                        }
                    } else {

                        Toast.makeText(getApplicationContext(), getString(R.string.annullato),Toast.LENGTH_SHORT).show();
                    }
                }
                break;


            case CAMERA_REQUEST_LOGO:  //CAMERA_REQUEST FOTO 1
                if (resultCode == Activity.RESULT_OK) {
                    ((TesseraPunti_Crea_5) pagerAdapter.getItem(4)).picassafoto("camera");
                }else if (resultCode == Activity.RESULT_CANCELED){
                    Toast.makeText(getApplicationContext(), getString(R.string.annullato),Toast.LENGTH_SHORT).show();
                }
                break;
            case GALLERY_PICTURE_LOGO: //GALLERY_PICTURE FOTO 1
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        Uri imageUri = data.getData();
                        String[] filePath = {MediaStore.Images.Media.DATA};
                        Cursor imageCursor = getContentResolver().query(imageUri, filePath, null, null, null);
                        String imagePath = null;
                        if (imageCursor != null) {
                            if (imageCursor.moveToFirst() && imageCursor.getColumnIndex(filePath[0]) >= 0) {
                                imagePath = imageCursor.getString(imageCursor.getColumnIndex(filePath[0]));
                            }
                            imageCursor.close();
                        }

                        if(imagePath==null)
                        {
                            Toast.makeText(getApplicationContext(), getString(R.string.impossibile_foto),Toast.LENGTH_LONG).show();

                        }else{

                            if(imagePath.toLowerCase().contains("htt"))
                            {
                                Toast.makeText(getApplicationContext(), getString(R.string.impossibile_foto),Toast.LENGTH_LONG).show();


                            }else {
                                // success
                                logoPath = ImageHelper.compressImageToJpeg(imageUri, MessaggioPromozione_Activity.this);
                                // The logo path is only handed to the fragment; unlike the promo
                                // photo, it is not stored in this activity.
                                TesseraPunti_Crea_5 fragment5 = (TesseraPunti_Crea_5) pagerAdapter.getItem(4);
                                fragment5.picassafoto(logoPath);
                            }
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.annullato),Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            case CREA_VOLANTINO:
                // Only an OK result passes RESULT_OK on to this activity's caller and closes it;
                // any other result keeps the wizard open.
                if (resultCode == Activity.RESULT_OK) {
                    setResult(RESULT_OK, new Intent());
                    finish();
                }
                break;

        }

    }


    public int getIDvetrina() {
        return IDvetrina;
    }


    /**
     * Only the first grant result is read. On a grant, the action that needed the permission is
     * run again on slide 2, and a denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMESSO_STORAGE :
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ((MessaggioPromozione_Crea_2)getSlides().get(2)).startDialog();

                }
                return;

            case PERMESSO_CAMERA :
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ((MessaggioPromozione_Crea_2)getSlides().get(2)).apri_camera();

                }
                return;
        }
    }




            /**
             * Three paths end in crea_promo. With no photo (text promo) it saves at once, and a
             * photo value that already contains "http" is kept as it is and also saved at once.
             * Any other value is taken as a local file, uploaded, and saved from
             * uploadSuccessListner. The dialog must exist first because both listeners write to
             * it.
             */
            public void carica_promo() {
                 Boolean update = false;
                // The dialog is shown before any upload starts and keeps both buttons disabled
                // until crea_promo finishes or the upload fails.
                launchBarDialog();

                storageRef = FirebaseStorage.getInstance().getReferenceFromUrl("gs://lansatra-project.appspot.com");
                // Reset on each call; it is set again only on the upload path.
                uploadTask = null;
            if (promo.foto!=null) {
                if (!promo.foto.contains("http"))  //Caricare solo se l'immagine non proviene da Firebase
                {
                    String fileName = "";
                    // The extension is taken from the last dot onward and prefixed with the
                    // current time. For example, "/sdcard/photo.jpg" at time 1700000000000 gives
                    // "1700000000000.jpg", stored as "/upload/<userID>/promo1700000000000.jpg".
                    int index = promo.foto.lastIndexOf(".");
                    String estensione = promo.foto.substring(index);
                    fileName = String.valueOf(System.currentTimeMillis()) + estensione;

                    nuovoFile = storageRef.child("/upload/" + firebaseUserID + "/promo" + fileName);
                    // The stored path is read as a file on the device, and that file is what gets
                    // uploaded.
                    Uri file = Uri.fromFile(new File(promo.foto));
                    uploadTask = nuovoFile.putFile(file);


                    uploadTask.addOnSuccessListener(uploadSuccessListner);
                    uploadTask.addOnFailureListener(uploadFailureListner);
                } else {
                    crea_promo();

                }
            } else {
                crea_promo();
            }
        }


    /**
     * Posts a notification with the id idNotifica on the channel "CARDS", showing a determinate
     * bar at 0 of 100. Posting again with the same id would replace it instead of adding a second
     * notification.
     */
    private void visualizza_progress() {
        idNotifica = 3;
        mNotifyManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Set the text in the notification

        mBuilder = new NotificationCompat.Builder(this, "CARDS");
        mBuilder.setContentTitle(getString(R.string.Salvo_tessera_punti))
                .setContentText(getString(R.string.upload_immagini))
                .setSmallIcon(R.drawable.ic_upload);
        mBuilder.setProgress(100, 0, false);

        // Issues the notification
        mNotifyManager.notify(idNotifica, mBuilder.build());
    }


    /**
     * Builds the blocking dialog that reports the save. setCancelable(false) stops back presses
     * and outside taps from closing it, so only its buttons can.
     */
    public void launchBarDialog (){
        //prima costruisco la progress dialog
        barProgressDialog = new ProgressDialog(this);
        barProgressDialog.setTitle(getString(R.string.Salvo_messaggio_promo));
        barProgressDialog.setMessage(getString(R.string.upload_immagini));
        barProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL); //STILE sulla stessa linea della titolazione
        barProgressDialog.setProgressNumberFormat(null); //no %
        barProgressDialog.setCancelable(false);

        //poi costruisco i pulsanti

        barProgressDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.CHIUDI), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // Closing after a save reports RESULT_OK to the caller and ends the activity.
                Intent intent = new Intent();
                MessaggioPromozione_Activity.this.setResult(RESULT_OK,intent);
                MessaggioPromozione_Activity.this.finish();
            }
        });
        barProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        barProgressDialog.show();
        // getButton returns the buttons only after the dialog has been shown, so they are disabled
        // after show() and not before.
        barProgressDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        barProgressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);

    }

    /**
     * The confirm button calls carica_promo, which reads promo, so promo must already have been
     * built.
     */
    public void caricaTesseraDialog(){

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(getString(R.string.Crea_tessera_title));
        dialogBuilder.setMessage(getString(R.string.Crea_tessera_message));
        dialogBuilder.setPositiveButton(getString(R.string.Crea_tessera), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                carica_promo();
            }
        });
        dialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }


    /**
     * Gets a new key from push() under the vetrina's promo list and uses that same key in every
     * path, so the vetrina copy, each client's copy and each notification share one id. With two
     * clients the map holds five entries: one for the vetrina and two per client. updateChildren
     * writes them all in one multi-path update.
     */
    private void crea_promo() {
        mPromo = mDatabase.child("vetrine/" + id_vetrina + "/promo/");
        String key = mPromo.push().getKey();
        Map<String, Object> postValues = promo.toMap();
        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put("vetrine/" + id_vetrina + "/promo/" + key, postValues);

        // Notification type 2. Its text is the title, then " da:", then the vetrina name: the
        // title "Sconto 20%" and the name "Centro" give "Sconto 20% da:Centro". promo.foto goes in
        // as its image.
        Notifica notifica = new Notifica(id_vetrina,nome_vetrina,"Nuova promozione",promo.titolo+" da:"+ promo.nome_vetrina,promo.foto,2);
        Map<String, Object> postValuesNotifica = notifica.toMap();

        if (arrayClienti!=null)
        {
        for(int i=0;i<arrayClienti.length;i++) {
                childUpdates.put("utenti/" + arrayClienti[i] + "/promo/" + key, postValues); //Inserisco la promo
                childUpdates.put("utenti/" + arrayClienti[i] + "/notifiche/" + key, postValuesNotifica); //Inserisco la notifica
        }
        }

        // The result of the call is not waited on; the dialog switches to its done state right
        // after it is issued.
        mDatabase.updateChildren(childUpdates);

        // The close button becomes usable only here. Until then the dialog can be neither
        // cancelled nor closed, unless the upload fails.
        barProgressDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
        barProgressDialog.setMessage(MessaggioPromozione_Activity.this.getString(R.string.promo_creata));
        barProgressDialog.setProgress(100);

    }


    /**
     * Back never closes the wizard directly; it always asks first through escicreazione.
     */
    public void onBackPressed() {
        escicreazione();
    }

    /**
     * The title and message are set only while promo is null, so after Done has built a promo the
     * dialog shows just its two buttons. Confirming finishes the activity without setting a
     * result.
     */
    public void escicreazione(){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        if (promo==null){
            dialogBuilder.setTitle(getString(R.string.Cancella_creazione_promo_title));
            dialogBuilder.setMessage(getString(R.string.Cancella_creazione_promo_message));
        }
        dialogBuilder.setPositiveButton(getString(R.string.Cancella_creazione_tessera), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                MessaggioPromozione_Activity.this.finish();
            }
        });
        dialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }


}
