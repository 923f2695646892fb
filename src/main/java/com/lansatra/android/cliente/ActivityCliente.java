/*
 * Main client screen: it hosts a main fragment holding the card and promo pages, and can overlay a
 * scan fragment in the same container. onCreate attaches one value listener to the signed-in
 * user's node in Firebase. Each snapshot's "tessere_personali" and "promo" children are rebuilt
 * into arrays, which the child fragments read back through getters. While the activity is hidden,
 * or a child page does not exist yet, refresh flags are set instead, and onResume replays them.
 * Showing the scan raises the window to full brightness; hiding it, or any user-node update while
 * it is shown, restores the saved value.
 */
package com.lansatra.android.cliente;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.login.LoginManager;
import com.lansatra.android.LoginActivity;
import com.lansatra.android.R;
import com.lansatra.android.app.AppRating;
import com.lansatra.android.app.Lansatra;
import com.lansatra.android.appTour.WelcomeActivity;
import com.lansatra.android.messaggioPromozione.PromoDialogFragment;
import com.lansatra.android.tipi.Promo;
import com.lansatra.android.tipi.TesseraPunti;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class ActivityCliente extends AppCompatActivity {

    private static String TAG = "ActCliente";
    public static final int PERMESSO_STORAGE = 1;

    private Toolbar toolbar;
    private TextView logo;
    /**
     * Counts back presses inside the exit window. A delayed runnable in onBackPressed resets it to
     * 0 after 3000 ms, and reaching 2 finishes the activity.
     */
    public int counterexit = 0;
    private BroadcastReceiver mReceiver = null;
    private ProgressDialog progressDialog;
    private DatabaseReference mDatabase;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Null when the user node has no "tessere_personali" child or that child is empty; otherwise
     * holds one entry per child, in snapshot order. Fragments read it through getElencoTessere, so
     * they must accept null.
     */
    private TesseraPunti[] elencoTessere = null;
    private Promo[] elencoPromo = null;

    private FragmentMainCliente fragCliente;
    private FragmentScanCliente fragScan;
    /**
     * Atomic so that getAndSet and compareAndSet can test and clear the flag in one step.
     * show_fragment_scan sets it to true; hide_fragment_scan, onPause, back presses and a
     * user-node update clear it, and each of these then restores the brightness at most once.
     */
    private AtomicBoolean fragScanVisible = new AtomicBoolean(false) ;

    private String firebaseUserID = null;
    private DatabaseReference mCliente = null;
    private DatabaseReference mTessereCliente = null;
    private DatabaseReference mPromoCliente = null;
    private ValueEventListener mTessereClienteListener = null;
    /**
     * Built by prepara_DB_listener, which onCreate calls before attaching it to mCliente. The same
     * instance is removed in onDestroy, so it must not be replaced in between.
     */
    private ValueEventListener mUtenteListener ;
    /**
     * Set when a fresh list could not be pushed to its page. onResume consumes both flags, and the
     * public getters and setters let fragments read or clear them.
     */
    private Boolean REFRESH_LISTA_CARDS = false;
    private Boolean REFRESH_LISTA_PROMO = false;

    private GoogleApiClient mGoogleApiClient;

    private WindowManager.LayoutParams layoutParams;
    /**
     * Window brightness saved by show_fragment_scan before it is forced to 1f; hide_fragment_scan
     * and the user listener write it back.
     */
    private float luminosita_precedente;

    private boolean ACTIVITY_VISIBLE = false;  // se è false non permetto l'aggiornamento degli elenchi quando arrivano dal db

    private int arrivo_da_notifica_promo = 0; // segnala se ho aperto attraverso una notifica promo
    private boolean REFRESH_LAYOUT = false;

    private boolean SHOW_SCAN = false; // indica se al resume devo mostrare la videata di scan


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Configure Google Sign In
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, null /* OnConnectionFailedListener */)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        // Root reference taken from the application object; the paths in onCreate and
        // elimina_tesseraDB are relative to it.
        mDatabase = ((Lansatra)this.getApplication()).getDBreference();
        setContentView(R.layout.activity_main_cliente);

        bind_widgets();

        // fragCliente is created before any database listener is attached, since every callback
        // uses it. The transaction commits asynchronously, so its child fragments may not exist
        // yet; that is why callers check for null and fall back to the refresh flags.
        show_fragment_cliente();

        firebaseUserID = ((Lansatra) getApplication()).getFirebaseUserID();
        prepara_DB_listener();

        // Without a user id no listener is attached, so both lists stay null and the pages show
        // whatever they do for null.
        if (firebaseUserID != null) {
            mCliente = mDatabase.child("utenti/" + firebaseUserID);
            // keepSynced keeps this node in Firebase's local cache, so the listener can deliver it
            // again without a fresh fetch.
            mCliente.keepSynced(true);
            mCliente.addValueEventListener(mUtenteListener);
        }


        Bundle bd = getIntent().getExtras();
        if (bd != null) {
            // An int extra "promo" equal to 1 opens the promo tab below; a missing key reads as 0
            // and leaves the default tab.
            arrivo_da_notifica_promo = bd.getInt("promo", 0);

            String arrivoDeepLink = bd.getString("ARRIVODEEPLINK", null);
            if (arrivoDeepLink!= null) {
                show_dialog(arrivoDeepLink);
            }
        }

        if (arrivo_da_notifica_promo == 1) {
            show_tab_promo();
        }


        //Abilita rating APP
        AppRating.app_launched(this);
    }

    
    /**
     * Title and message are chosen by exact match against two fixed keys; any other string gives a
     * dialog with only the OK button. The button's listener is empty because a dialog button
     * already dismisses the dialog.
     */
    public void show_dialog(String arrivoDeepLink) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (arrivoDeepLink.equals("giacliente")) {
            builder.setTitle(getString(R.string.attenzione_titolo));
            builder.setMessage(getString(R.string.attenzione_testo));
        }

        if (arrivoDeepLink.equals("nuovocliente")) {
            builder.setTitle(getString(R.string.complimenti_titolo));
            builder.setMessage(getString(R.string.complimenti_testo));
        }

        builder.setNegativeButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
            }
        });
        builder.show();
    }

    private void show_tab_promo() {

        fragCliente.setTab2();
    }

    private void prepara_DB_listener() {
        mUtenteListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Boolean gettato_tessere = false;
                Boolean gettato_promo = false;
                if (dataSnapshot.getChildrenCount()>0) {
                    for (DataSnapshot data_dei_figli : dataSnapshot.getChildren()) {
                        switch (data_dei_figli.getKey()) {
                            case "promo" :
                                gettato_promo = true;
                                get_promo(data_dei_figli);
                                break;

                            case "tessere_personali" :
                                gettato_tessere = true;
                                get_tessere(data_dei_figli);
                                break;

                            case "anagrafica" :
                                break;
                        } // switch
                    } // for
                }

                // The same push-or-defer rule as get_tessere, applied after clearing the list.
                if (!gettato_tessere) {
                    elencoTessere = null;
                    if (ACTIVITY_VISIBLE) {
                        FragmentCardCliente fragmentCardCliente = (FragmentCardCliente) fragCliente.getFragmentCards();
                        if (fragmentCardCliente != null) {
                            fragmentCardCliente.aggiorna_lista();
                        }
                        else REFRESH_LISTA_CARDS = true;
                    }
                    else REFRESH_LISTA_CARDS = true;
                }

                if (!gettato_promo) {
                    elencoPromo = null;
                    if (ACTIVITY_VISIBLE) {
                        FragmentPromoCliente fragmentPromoCliente = (FragmentPromoCliente) fragCliente.getFragmentPromo();
                        if (fragmentPromoCliente != null) {
                            fragmentPromoCliente.aggiorna_lista();
                        }
                        else REFRESH_LISTA_PROMO = true;
                    }
                    else REFRESH_LISTA_PROMO = true;
                }

                // Any user-node change while the scan is shown ends the scan state: getAndSet
                // clears the flag first, so a second update does not call punti_assegnati again.
                // The brightness saved when the scan opened is then restored.
                if (fragScanVisible.getAndSet(false))
                    if (fragScan != null) {
                        fragScan.punti_assegnati();
                        layoutParams.screenBrightness = luminosita_precedente;
                        getWindow().setAttributes(layoutParams);
                    }


            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };

    }

    /**
     * Sizes the array from getChildrenCount and fills it in iteration order. Example: three card
     * children give a length-3 array filled at indices 0, 1 and 2; an empty node sets the list to
     * null instead of a zero-length array.
     */
    private void get_tessere(DataSnapshot dataSnapshot) {
        if (dataSnapshot.getChildrenCount() > 0) {
            elencoTessere = new TesseraPunti[(int) dataSnapshot.getChildrenCount()];

            int i = 0;
            for (DataSnapshot snapshot_tessera : dataSnapshot.getChildren()) {


                TesseraPunti tesseraPunti = new TesseraPunti(snapshot_tessera);
                elencoTessere[i] = tesseraPunti;
                i = i + 1;
            }
        } else elencoTessere = null;


        // Pages are updated directly only while ACTIVITY_VISIBLE is true (from onResume to onStop)
        // and the card page exists; otherwise the flag makes onResume do it later.
        if (ACTIVITY_VISIBLE) {
            FragmentCardCliente fragmentCardCliente = (FragmentCardCliente) fragCliente.getFragmentCards();
            if (fragmentCardCliente != null) {
                fragmentCardCliente.aggiorna_lista();
            }
            else REFRESH_LISTA_CARDS = true;
        }
        else REFRESH_LISTA_CARDS = true;
    }


    /**
     * Mirrors get_tessere for promotions: one Promo per child, in snapshot order, with null for an
     * empty node.
     */
    private void get_promo(DataSnapshot dataSnapshot) {
        if (dataSnapshot.getChildrenCount() > 0) {
            elencoPromo = new Promo[(int) dataSnapshot.getChildrenCount()];

            int i = 0;
            for (DataSnapshot snapshot_promo : dataSnapshot.getChildren()) {
                Promo promo = new Promo(snapshot_promo);
                elencoPromo[i] = promo;
                i = i + 1;
            }

            if (ACTIVITY_VISIBLE) {
                FragmentPromoCliente fragmentPromoCliente = (FragmentPromoCliente) fragCliente.getFragmentPromo();
                if (fragmentPromoCliente != null) {
                    fragmentPromoCliente.aggiorna_lista();
                }
                else REFRESH_LISTA_PROMO = true;
            }
            else REFRESH_LISTA_PROMO = true;


        }
        else {
            // An empty promo node clears the list, with the same defer rule: the page may not exist yet.
            elencoPromo = null;
            FragmentPromoCliente fragmentPromoCliente = ACTIVITY_VISIBLE ? (FragmentPromoCliente) this.fragCliente.getFragmentPromo() : null;
            if (fragmentPromoCliente != null) fragmentPromoCliente.aggiorna_lista();
            else REFRESH_LISTA_PROMO = true;
        }

    }


    /**
     * Makes the toolbar the action bar and draws the app name in the logo view with a font loaded
     * from the app's assets.
     */
    private void bind_widgets() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        logo = findViewById(R.id.textViewLogo);
        logo.setText(getString(R.string.app_name));
        Typeface custom_font = Typeface.createFromAsset(getAssets(), "HarlowSolidItalic.ttf");
        logo.setTypeface(custom_font);
    }



    @Override
    protected void onPause() {
        super.onPause();

        // compareAndSet hides the scan only if it is currently shown, so leaving the screen always
        // puts the window brightness back; a pause without a scan does nothing.
        if (fragScanVisible.compareAndSet(true,false))
            hide_fragment_scan();
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Set before the deferred refreshes are replayed, so database callbacks from this point
        // update the pages directly.
        ACTIVITY_VISIBLE = true;


        if (SHOW_SCAN) {
            show_fragment_scan();
            SHOW_SCAN = false;
        }

        // Replays each deferred list refresh once and clears its flag.
        if (this.fragCliente != null) {
            if (REFRESH_LISTA_PROMO) {
                ((FragmentPromoCliente) this.fragCliente.getFragmentPromo()).aggiorna_lista();
                REFRESH_LISTA_PROMO=false;
            }
            if (REFRESH_LISTA_CARDS) {
                ((FragmentCardCliente) this.fragCliente.getFragmentCards()).aggiorna_lista();
                REFRESH_LISTA_CARDS=false;
            }
        }
    }


    @Override
    public void onStop() {
        super.onStop();

        // From here until the next onResume, database callbacks only set the refresh flags.
        ACTIVITY_VISIBLE = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The user node is followed from onCreate until the activity goes.
        if (mCliente != null)
            mCliente.removeEventListener(mUtenteListener);
    }

    /**
     * Adds a new main fragment under a fixed tag and commits; the commit is asynchronous, so its
     * child pages appear later. Also clears the scan-visible flag.
     */
    public void show_fragment_cliente() {

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();


        this.fragCliente = FragmentMainCliente.newInstance(2);
        transaction.add(R.id.fragment, this.fragCliente, "fragment_main_cliente");
        transaction.commit();
        fragScanVisible.set(false);
    }

    /**
     * Creates a new scan fragment on every call and adds it over the main fragment in the same
     * container. The current brightness is read before being overwritten with 1f, so the restore
     * in hide_fragment_scan gets the original value.
     */
    public void show_fragment_scan()  {
        fragScan=FragmentScanCliente.newInstance();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.slideup, R.anim.fadeout);
        transaction.add(R.id.fragment, fragScan, FragmentScanCliente.TAG);
        transaction.commit();
        fragScanVisible.set(true);
        // cambiamo la luminosità dello schermo ed in hide_fragment_scan la ripristiniamo
        layoutParams = this.getWindow().getAttributes();
        luminosita_precedente = layoutParams.screenBrightness;
        Log.d("luminosita_precedente", String.valueOf(luminosita_precedente));
        layoutParams.screenBrightness = 1f;
        this.getWindow().setAttributes(layoutParams);
    }


    /**
     * Relies on fragScan and layoutParams having been set by show_fragment_scan; callers check
     * fragScanVisible first, so this runs only after a show.
     */
    public void hide_fragment_scan() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.fadeout , R.anim.slidedown);
        transaction.remove(fragScan);
        transaction.commit();
        fragScanVisible.set(false);
        layoutParams.screenBrightness = luminosita_precedente;
        this.getWindow().setAttributes(layoutParams);
    }

    @Override
    public void onBackPressed() {

        // Back first closes an open scan. Otherwise it needs two presses: the first shows the
        // snackbar and starts the reset timer, and the second finishes the activity. Example:
        // presses at 0 s and 2 s take the counter to 2 and exit; a second press at 4 s finds the
        // counter already reset, so it counts as a first press again.
        if (fragScanVisible.getAndSet(false))
            hide_fragment_scan();
        else {
            counterexit++;
            if (counterexit == 1) {
                Snackbar snackbar = Snackbar.make(toolbar, getString(R.string.premi_uscire) + "\n", Snackbar.LENGTH_SHORT);
                View view = snackbar.getView();
                view.setBackgroundColor(Color.parseColor("#E91E63"));
                snackbar.show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        counterexit = 0;
                    }
                }, 3000);
            } else if (counterexit == 2) finish();

        }
    }


    /**
     * Asks for confirmation first; the positive button builds a mailto ACTION_SENDTO intent with
     * address, subject and body from resources, and wraps it in a chooser.
     */
    public void manda_mail_aiuto() {
        // creo un alertdialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.aiuto_titolo));
        builder.setMessage(getString(R.string.aiuto_messaggio));
        builder.setPositiveButton(getString(R.string.scrivici), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // mando una mail di richiesta aiuto
                Intent intent = new Intent(Intent.ACTION_SENDTO,
                        Uri.fromParts("mailto", getString(R.string.email), null));
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.oggetto_help));
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.testo_help));
                startActivity(Intent.createChooser(intent, getString(R.string.invia_mail)));
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
            }
        });
        builder.show();
    }




    private void show_activity_login() {
        Intent i = new Intent(this, LoginActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * Returns null when no user was signed in at onCreate.
     */
    public String getFirebaseUserID() { return this.firebaseUserID; }

    /**
     * Changes only the flag: no fragment is added or removed and the brightness is left as it is.
     */
    public void setFragScanVisible(Boolean value) {
        this.fragScanVisible.set(value);
    }

    /**
     * The FAB calls below just forward to the main fragment created in onCreate.
     */
    public void nascondi_FAB() {
        this.fragCliente.nascondi_FAB();
    }

    public void mostra_FAB() {
        this.fragCliente.mostra_FAB();
    }

    public void gestione_FAB(boolean mostra) {
        this.fragCliente.gestione_FAB(mostra);
    }

    public TesseraPunti[] getElencoTessere() { return this.elencoTessere ;}

    public Promo[] getElencoPromo() { return this.elencoPromo;}

    public Boolean getREFRESH_LISTA_CARDS() { return this.REFRESH_LISTA_CARDS; }

    public Boolean getREFRESH_LISTA_PROMO() { return this.REFRESH_LISTA_PROMO; }

    public void setREFRESH_LISTA_CARDS(Boolean value) { this.REFRESH_LISTA_CARDS = value; }

    public void setREFRESH_LISTA_PROMO(Boolean value) { this.REFRESH_LISTA_PROMO = value; }

    /**
     * Shows a dialog fragment built from the given promo on the activity's fragment manager.
     */
    public void showDialogPromo(Promo promo) {
        FragmentManager fm = getSupportFragmentManager();
        PromoDialogFragment promoDialogFragment = PromoDialogFragment.newInstance(promo);
        promoDialogFragment.show(fm, PromoDialogFragment.TAG);
    }




    /**
     * Signs out of Firebase first, then of the provider recorded at login: Google through
     * mGoogleApiClient, Facebook through its LoginManager. compareTo(...) == 0 is exact string
     * equality, so any other provider skips both steps. Finally it resets the app's login state,
     * opens the welcome screen and finishes this activity.
     */
    public void logout() {
        FirebaseAuth.getInstance().signOut();
        String provider = ((Lansatra) getApplication()).getLoginProvider();

        // Google
        if (provider.compareTo("google.com") == 0) {
            revokeGplusAccess();
        }

        // Facebook
        if (provider.compareTo("facebook.com") == 0) {
            LoginManager.getInstance().logOut();
        }

        ((Lansatra) getApplication()).resetLogin();
        startActivity(new Intent(this, WelcomeActivity.class));
        finish();
    }


    private void revokeGplusAccess() {
        // Sign-out completes asynchronously, and logout goes on to the welcome screen without
        // waiting for the result.
        Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                    }
                });
    }

    /**
     * Deletes both links of one card in a single updateChildren call, with each path mapped to
     * null: the shop's client entry under vetrine and the user's entry under tessere_personali.
     * Firebase applies a multi-path update atomically, so neither link is left on its own.
     * Removing the user entry triggers mUtenteListener, which rebuilds elencoTessere.
     */
    public void elimina_tesseraDB(TesseraPunti tesseraPunti) {
        Map<String, Object> addressUpdates = new HashMap<>();
        // cancello il riferimento della tessera presente nel database vetrine (per la gestione vetrina)
        addressUpdates.put("vetrine/" + tesseraPunti.id_vetrina + "/clienti/" + this.firebaseUserID, null);

        // cancello il riferimento alla tessera presente nel database utenti
        addressUpdates.put("utenti/" + this.firebaseUserID + "/tessere_personali/" + tesseraPunti.id, null);

        mDatabase.updateChildren(addressUpdates);

    }

    public void ricevi_punti() {
    }

}
