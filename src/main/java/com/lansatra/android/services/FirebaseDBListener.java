/*
 * Runs as periodic background work that reads the signed-in user's pending notices from the
 * Firebase Realtime Database, shows each as a system notification and deletes it from the database
 * once it is posted. setupPeriodicCheck schedules the job. Each doWork run attaches a value
 * listener on utenti/<uid>/notifiche/ and blocks on a CountDownLatch until the listener reports a
 * notice, the read is cancelled, or TOTAL_UPDATE_TIME passes. mostra_notifica picks the target
 * activity, channel, sound and score broadcast from the notice's modalita, and elimina_notificaDB
 * removes the entry. A promo notice with a photo is posted only after the photo downloads from
 * Firebase Storage.
 */
package com.lansatra.android.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.lansatra.android.R;
import com.lansatra.android.app.Lansatra;
import com.lansatra.android.cliente.ActivityCliente;
import com.lansatra.android.negozio.ActivityNegozio;
import com.lansatra.android.notifications.Notifications;
import com.lansatra.android.tipi.Notifica;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * WorkManager builds a new instance for each run, so these fields hold one run's state, though
 * download callbacks may still use them after doWork has returned.
 */
public class FirebaseDBListener extends Worker {

    /**
     * Created with a count of 1 in each doWork; the listener counts it down, which wakes the
     * waiting worker thread.
     */
    CountDownLatch latch;
    private static final String DB_WORKER_TAG = "DBlistener";
    /**
     * Requested period passed to setupPeriodicCheck: 120000 ms, two minutes.
     */
    private static final long MIN_NOTIFICATION_INTERVAL = 120000L;  // millisecondi
    private static final long TOTAL_UPDATE_TIME = 2; // minuti: entro quanto tempo ci si aspetta di aver aggiornato Firebase (se ci sono notifiche da mostrare)

    private DatabaseReference mDatabase, mNotifiche;
    private String firebaseUserID;
    private ValueEventListener mNotificheListener;
    private NotificationCompat.Builder notificationBuilder;
    private PendingIntent pendingIntent;
    private Uri defaultSoundUri;
    private Bundle bundle;
    private static StorageReference storageRef;
    private Bitmap immagine_promo;
    private Notification notification_image;
    private Uri suono0;
    private Uri suono100;
    /**
     * Action of the implicit broadcast sent when a mode 1, 5 or 6 notice is shown.
     */
    public static final String SCORE = "score";

    public FirebaseDBListener(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {

        Log.e("Updater","Start updater!");

        // The listener must exist before addValueEventListener below, which would otherwise
        // receive null.
        setup_listener();

        // Both come from the application object; firebaseUserID is also read by elimina_notificaDB
        // to build the delete path.
        firebaseUserID = ((Lansatra)getApplicationContext()).getFirebaseUserID();
        mDatabase = ((Lansatra)getApplicationContext()).getDBreference();

        if(firebaseUserID != null) {

            mNotifiche = mDatabase.child("utenti/" + firebaseUserID + "/notifiche/");

            latch = new CountDownLatch(1);

            // The listener fires once with the node's current contents and again on each change
            // while attached; an empty node counts nothing down, so the worker waits the full
            // window and still catches notices written during it.
            mNotifiche.addValueEventListener(mNotificheListener);

            try {
                Log.e("Updater","Waiting for updates...");
                // await returns false on timeout, but that value is not checked, so a run that
                // found nothing also ends in success.
                latch.await(TOTAL_UPDATE_TIME, TimeUnit.MINUTES);
                Log.e("Updater","Update completed!");
                return ListenableWorker.Result.success();

            } catch (InterruptedException e) {
                Log.e("Updater","Thread interrupted!");
                // Interruption asks WorkManager to run the work again later.
                return ListenableWorker.Result.retry();

            } finally {
                // No listener outlives its run.
                mNotifiche.removeEventListener(mNotificheListener);
            }
        }
        else{
            // No signed-in user: WorkManager reruns the work after its backoff delay instead of
            // counting it as done.
            return ListenableWorker.Result.retry();
        }


    }

    private void setup_listener(){

        mNotificheListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (dataSnapshot.getChildrenCount() > 0) {
                    Log.e("Updater","Trovate notifiche!");
                    // Each notice is posted once: the deletions below must not call this again.
                    mNotifiche.removeEventListener(this);

                    // Each child is one notice; its key becomes the id that elimina_notificaDB
                    // deletes.
                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                        Notifica nuova_notifica = new Notifica(ds);
                        mostra_notifica(nuova_notifica);

                    // The count starts at 1, so the first notice releases the worker and later
                    // calls change nothing; the loop keeps going on the callback thread while
                    // doWork returns.
                    latch.countDown();

                    }
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled read, such as one refused by database rules, also releases the
                // worker so it stops waiting.
                latch.countDown();
            }
        };
    }



    private void elimina_notificaDB(Notifica notificaDaEliminare){

        Map<String, Object> childUpdates = new HashMap<>();

        // Setting a path to null in updateChildren deletes it; a path from the root, such as
        // utenti/<uid>/notifiche/<id>, removes just that notice.
        childUpdates.put("utenti/" + firebaseUserID + "/notifiche/" + notificaDaEliminare.id, null);

        // The write is not awaited; if it fails, the notice stays and the next run shows it again.
        mDatabase.updateChildren(childUpdates);
    }

    private void mostra_notifica(Notifica notifica){

        // Set when posting is handed to the photo download, so the common posting at the end is
        // skipped.
        boolean notificaConImmagine = false;
        // Modes 3 and 7 open ActivityNegozio; modes 1, 2, 4, 5 and 6 open ActivityCliente.
        Intent notificationIntent_negozio = new Intent(getApplicationContext(), ActivityNegozio.class);
        Intent notificationIntent_cliente = new Intent(getApplicationContext(), ActivityCliente.class);

        // putExtras copies the bundle's entries at call time, so the shop intent gets them before
        // the promo key is added below and never carries it.
        bundle = notifica.getBundle();

        notificationIntent_negozio.putExtras(bundle);
        // CLEAR_TOP makes an instance already in the task receive the intent, closing the
        // activities above it.
        notificationIntent_negozio.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Only mode 2 sends promo 1; every other mode sends 0.
        if(notifica.modalita==2) {
            bundle.putInt("promo", 1); //serve per aprire la promo list
            notificationIntent_cliente.putExtras(bundle);
            notificationIntent_cliente.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        else{
            bundle.putInt("promo", 0); //serve per aprire la promo list
            notificationIntent_cliente.putExtras(bundle);
            notificationIntent_cliente.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


        /* Modalità:
        1 = nuova e-card ottenuta
        2 = nuova promo di uno store
        3 = notifica per POS (mostra info promo, non update del cliente)
        4 = notifica qualsiasi che richieda di mostrare la scheda del cliente (es: cancellato ad evento)
        5 = nuovo ruolo stella ottenuto
        6 = ruolo qualsiasi ma non stella ottenuto
        7 = notifica info: mostra info store, non cliente
        */

        switch (notifica.modalita) {
            case 1: // nuova e-card ottenuta
                // in questo caso invio alla scheda del cliente, con il contatore delle stelle aggiornato
                Log.d("notifica","1");
                // Each PendingIntent's request code is the mode, so notifications of different modes
                // keep their own extras; a later notice of the same mode replaces the shown one, and
                // FLAG_UPDATE_CURRENT gives it that notice's extras. FLAG_ONE_SHOT lets each be
                // fired only once.
                pendingIntent = PendingIntent.getActivity(getApplicationContext(), notifica.modalita,
                        notificationIntent_cliente, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
                notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), Notifications.CARDS_CHANNEL_ID)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setSmallIcon(R.drawable.star_notification)
                        .setContentTitle(notifica.titolo)
                        .setContentText(notifica.testo)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);


                // An implicit broadcast with just the SCORE action and no extras; receivers
                // registered for that action get it.
                Intent scoreIntentCard = new Intent();

                scoreIntentCard.setAction(SCORE);
                getApplicationContext().sendBroadcast(scoreIntentCard);

                break;

            case 2: // nuova promo di uno store

                Log.d("notifica","2");
                pendingIntent = PendingIntent.getActivity(getApplicationContext(), notifica.modalita,
                        notificationIntent_cliente, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
                // A null or empty photo falls through to a plain text notice.
                if(notifica.foto != null && !notifica.foto.equals("")){

                    // la notifica con immagine viene mostrata al termine del download
                    notificaConImmagine = true;
                    // Later notices of this run set the field again before the download ends.
                    final PendingIntent pendingIntentPromo = pendingIntent;


                    final FirebaseStorage storage = FirebaseStorage.getInstance();
                    storageRef = storage.getReferenceFromUrl("gs://lansatra-project.appspot.com");
                    StorageReference fotoStorageRef = storage.getReferenceFromUrl(notifica.foto);
                    // 5 * 1024 * 1024 = 5,242,880 bytes; a larger file makes getBytes fail, which
                    // ends in the failure listener.
                    int maxDownloadSize = 5 * 1024 * 1024;
                    // These listeners run after mostra_notifica returns, and may run after doWork
                    // has returned and removed its database listener.
                    fotoStorageRef.getBytes(maxDownloadSize).addOnSuccessListener(new OnSuccessListener<byte[]>() {
                        @Override
                        public void onSuccess(byte[] bytes) {

                            immagine_promo = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

                            // Below API 16 this path neither posts nor deletes the notice.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                                notification_image = new NotificationCompat.Builder(getApplicationContext(), Notifications.PROMO_CHANNEL_ID)
                                        .setPriority(Notification.PRIORITY_HIGH)
                                        .setContentTitle(notifica.titolo)
                                        .setContentText(notifica.testo)
                                        .setAutoCancel(true)
                                        .setOnlyAlertOnce(true)
                                        .setSmallIcon(R.drawable.star_notification)
                                        .setSound(defaultSoundUri)
                                        .setStyle(new NotificationCompat.BigPictureStyle()
                                                .bigPicture(immagine_promo))
                                        .setContentIntent(pendingIntentPromo)
                                        .build();

                                NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                                // ID 2, the same ID a plain promo notice uses.
                                notificationManager.notify(notifica.modalita, notification_image);

                                // The entry is removed only once the picture notice is posted.
                                elimina_notificaDB(notifica);

                            }

                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        // On failure the notice is neither shown nor deleted, so the next run
                        // reads it again.
                        @Override
                        public void onFailure(@NonNull Exception e) {

                        }
                    });

                }else{

                    // Plain promo notices use the PROMO channel; all other modes use CARDS.
                    notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), Notifications.PROMO_CHANNEL_ID)
                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                            .setSmallIcon(R.drawable.star_notification)
                            .setContentTitle(notifica.titolo)
                            .setContentText(notifica.testo)
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .setContentIntent(pendingIntent);

                }

                break;

            case 3: // notifica per POS (mostra info promo, non update del cliente)
                Log.d("notifica","3");
                pendingIntent = PendingIntent.getActivity(getApplicationContext(), notifica.modalita,
                        notificationIntent_negozio, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
                notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), Notifications.CARDS_CHANNEL_ID)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setSmallIcon(R.drawable.star_notification)
                        .setContentTitle(notifica.titolo)
                        .setContentText(notifica.testo)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

                break;

            case 4: // notifica qualsiasi che richieda di mostrare la scheda del cliente (es: cancellato ad evento)
                Log.d("notifica","4");
                pendingIntent = PendingIntent.getActivity(getApplicationContext(), notifica.modalita,
                        notificationIntent_cliente, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
                notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), Notifications.CARDS_CHANNEL_ID)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setSmallIcon(R.drawable.star_notification)
                        .setContentTitle(notifica.titolo)
                        .setContentText(notifica.testo)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

                break;

            case 5: // nuovo ruolo stella ottenuto
                Log.d("notifica","5");
                suono100= Uri.parse("android.resource://"+ getApplicationContext().getPackageName() +"/" + R.raw.score100);
                pendingIntent = PendingIntent.getActivity(getApplicationContext(), notifica.modalita,
                        notificationIntent_cliente, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
                notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), Notifications.CARDS_CHANNEL_ID)
                        .setSound(suono100)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setSmallIcon(R.drawable.star_notification)
                        .setContentTitle(notifica.titolo)
                        .setContentText(notifica.testo)
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent);


                Intent scoreIntentStella = new Intent();

                scoreIntentStella.setAction(SCORE);
                getApplicationContext().sendBroadcast(scoreIntentStella);

                break;
            case 6: // ruolo qualsiasi ma non stella ottenuto
                Log.d("notifica","6");
                suono0= Uri.parse("android.resource://"+ getApplicationContext().getPackageName() +"/" + R.raw.score);
                pendingIntent = PendingIntent.getActivity(getApplicationContext(), notifica.modalita,
                        notificationIntent_cliente, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
                notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), Notifications.CARDS_CHANNEL_ID)
                        .setSound(suono0)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setSmallIcon(R.drawable.star_notification)
                        .setContentTitle(notifica.titolo)
                        .setContentText(notifica.testo)
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent);


                Intent scoreIntentRuolo = new Intent();

                scoreIntentRuolo.setAction(SCORE);
                getApplicationContext().sendBroadcast(scoreIntentRuolo);


                break;
            case 7: // mostra info store, non cliente
                Log.d("notifica","7");
                pendingIntent = PendingIntent.getActivity(getApplicationContext(), notifica.modalita,
                        notificationIntent_negozio, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
                notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), Notifications.CARDS_CHANNEL_ID)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setSmallIcon(R.drawable.star_notification)
                        .setContentTitle(notifica.titolo)
                        .setContentText(notifica.testo)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

                break;
        }

        // The switch has no default branch, so only modes 1 to 7 set notificationBuilder and
        // pendingIntent for this notice.
        if (!notificaConImmagine){

            // Gets an instance of the NotificationManager service
            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // Posted with modalita as its ID, then deleted from the database straight away.
            notificationManager.notify(notifica.modalita, notificationBuilder.build());

            elimina_notificaDB(notifica);
        }
    }

    /**
     * With KEEP, calling this again while the job is scheduled leaves the existing job and its
     * timing unchanged.
     */
    public static void setupPeriodicCheck() {
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        PeriodicWorkRequest periodicWorkRequest =
                new PeriodicWorkRequest.Builder(FirebaseDBListener.class,
                        Math.min(MIN_NOTIFICATION_INTERVAL,PeriodicWorkRequest.MIN_PERIODIC_INTERVAL_MILLIS), TimeUnit.MILLISECONDS)
                        .setConstraints(constraints)
                        .addTag(DB_WORKER_TAG)
                        .build();

        // The unique name DB_WORKER_TAG means at most one such periodic job exists.
        WorkManager.getInstance().enqueueUniquePeriodicWork(DB_WORKER_TAG, ExistingPeriodicWorkPolicy.KEEP, periodicWorkRequest);
    }
}
