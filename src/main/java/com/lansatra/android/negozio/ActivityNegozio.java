/*
 * Runs the shop-side main screen. It builds a Google sign-in client that is used only by logout,
 * then watches the signed-in user's node under "utenti/<uid>". From that node's "vetrine_gestite"
 * or "collabora" children it picks owner or collaborator mode, and it attaches a second listener
 * to each "vetrine/<id>" node; that node's cards, staff, details, promos and customers fill the
 * arrays and the app-wide card and shop globals. With no shop it shows a demo card and a tutorial
 * fragment instead. A scanned customer QR code leads to a card lookup, a new-customer registration
 * when no card exists, and a points write whose callbacks show a toast and reset the scan state.
 * Fragment swaps asked for while the activity is stopped wait in REFRESH_LAYOUT until onResume.
 */
package com.lansatra.android.negozio;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.login.LoginManager;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.lansatra.android.AlertDialoNoConnection;
import com.lansatra.android.AlertDialogUpgrade;
import com.lansatra.android.LoginActivity;
import com.lansatra.android.QR_Scan_verticale;
import com.lansatra.android.R;
import com.lansatra.android.app.AppRating;
import com.lansatra.android.app.Lansatra;
import com.lansatra.android.appTour.WelcomeActivity;
import com.lansatra.android.cliente.ActivityCliente;
import com.lansatra.android.cliente.FragmentScanCliente;
import com.lansatra.android.firebase.DatabaseHelper;
import com.lansatra.android.helpers.FileThread;
import com.lansatra.android.helpers.SettingsManager;
import com.lansatra.android.helpers.TutorialHelper;
import com.lansatra.android.tesseraPunti.FragmentTesseraBack;
import com.lansatra.android.tesseraPunti.FragmentTesseraFront;
import com.lansatra.android.tesseraPunti.TesseraDialogFragment;
import com.lansatra.android.tipi.Promo;
import com.lansatra.android.tipi.TesseraPunti;
import com.lansatra.android.tipi.Utente;
import com.lansatra.android.tipi.Utility;
import com.lansatra.android.tipi.VetrinaFirebase;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.google.zxing.integration.android.IntentIntegrator;
import com.karumi.expandableselector.ExpandableItem;
import com.karumi.expandableselector.ExpandableSelector;
import com.karumi.expandableselector.ExpandableSelectorListener;
import com.karumi.expandableselector.OnExpandableItemClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives the callbacks of the card front and back fragments, the offline and upgrade dialogs,
 * the points dialog, promo views, the background file save and the tutorial helper, so every one
 * of those components reports back to this activity.
 */
public class ActivityNegozio extends AppCompatActivity implements
        FragmentTesseraFront.clickInterface,
        FragmentTesseraBack.clickInterface,
        AlertDialoNoConnection.pressioneok,
        AlertDialogUpgrade.pressioneCancel,
        TesseraDialogFragment.TesseraDialogListener,
        PromoView.PromoInterface,
        FileThread.OnTaskCompleted,
        TutorialHelper.TutorialCallbacks {

    /**
     * Counts back presses inside the current three-second window: the first press warns, the
     * second finishes the activity.
     */
    public int counterexit = 0;
    private static String TAG = "ActNegozio";
    /**
     * Request code that onActivityResult matches to read a QR scan result.
     */
    public static final int SCANSIONE = 49374;
    private static final int REQUEST_INVITE = 1;
    private GoogleSignInClient mGoogleApiClient;
    public static final int CREA_UPDATE = 1;
    /**
     * Request code matched in onRequestPermissionsResult to retry sharing the card once storage
     * access is granted.
     */
    public static final int PERMESSO_STORAGE = 3;
    private int IDutente = -1;
    private String firebaseUserID = null;
    private DatabaseReference mUtente;
    private DatabaseReference mVetrina;
    /**
     * Stays null until the first scan, which is why onDestroy checks it before removing the
     * listener.
     */
    private DatabaseReference mTesseraCliente = null;
    private DatabaseReference mCliente;
    private ValueEventListener mUtenteListener;
    private ValueEventListener mVetrinaListener;
    /**
     * Tells the asynchronous listeners which action a scan belongs to. The selector buttons set
     * PIU_N or PIU_UNO, and the collaborator scan panel sets DIVENTA_COLLABORATORE; resetState and
     * hide_fragment_scan set it back to NO_OP.
     */
    public enum Operazione {
        NO_OP,PIU_UNO,PIU_N,ADD_COLLABORATORE,DIVENTA_COLLABORATORE
    }
    public Operazione operazione;

    /**
     * Recomputed on every change of the user node: PROPRIETARIO when "vetrine_gestite" exists,
     * COLLABORATORE when "collabora" exists, otherwise NO_VETRINE. If both keys exist, the child
     * handled last wins, and snapshot children arrive in key order, so owner mode takes
     * precedence.
     */
    public enum Modalita {
        NO_VETRINE,PROPRIETARIO,COLLABORATORE
    }
    private Modalita modalita;
    private ActivityNegozio thisActivity;
    private FrameLayout frameTessera;
    private FragmentTesseraFront tesseraFragmentFront;
    private FragmentTesseraBack tesseraFragmentBack;
    /**
     * Tracks which face of the card is shown; the two flip callbacks set it.
     */
    private boolean SHOW_CARD_FRONT = true;
    private TesseraPunti tesseraDemo;
    /**
     * True when the points dialog sets a card back to zero, so the success toast reports a reset
     * instead of added points.
     */
    private boolean cardReset;
    /**
     * Points added by the current write, shown in the success toast. For example, going from 3 to
     * 7 points stores 4.
     */
    private int deltaPoints;

    /**
     * These arrays are filled by the shop listener and stay null until the first non-empty
     * snapshot. cancellaTesseraDB uses them to find every linked user node to delete.
     */
    public Utente[] arrayClienti;
    public Utente[] arrayCollaboratori;
    public Promo[] arrayPromo;
    /**
     * True while the demo card stands in for a missing shop; the card flip callbacks use it to
     * pick the demo card over the global one.
     */
    private boolean sono_in_tutoria = false;

    private WindowManager.LayoutParams layoutParams;
    /**
     * Screen brightness saved before the collaborator scan panel forces full brightness, so
     * hide_fragment_scan can restore it.
     */
    private float luminosita_precedente;
    private boolean fragScanVisible = false;
    private FragmentScanCollaboratore fragScan;
    /**
     * Id of the last scanned customer. The asynchronous card and customer listeners read it after
     * the scan returns, and resetState clears it.
     */
    private String IDcliente = null;
    private RelativeLayout relativeassegna;
    /**
     * REFRESH_LAYOUT marks a redraw that was skipped while the activity was not visible;
     * ACTIVITY_VISIBLE is true between onResume and onStop.
     */
    private boolean REFRESH_LAYOUT = false;
    private boolean ACTIVITY_VISIBLE = false;
    /**
     * Read from the "promo" intent extra, 0 when absent.
     */
    private int arrivo_da_notifica_promo = 0;
    /**
     * Cleared on each selector click. The two deletion methods build their own local maps under
     * the same name.
     */
    private Map<String,Object> childUpdates = new HashMap<>();
    private Boolean nuovoCliente = false;
    private TextView logo;
    /**
     * Remembers whether the share target is Facebook across the permission request and the
     * background file save, which both return through callbacks.
     */
    private boolean shareFacebook = false;

    /**
     * Returns 0 rather than failing while arrayClienti is still null before the shop data arrives;
     * the two counters below behave the same way.
     */
    public int getNumClienti() {
        if(arrayClienti!=null) {
            return arrayClienti.length;
        } else {
            return 0;
        }
    }

    public int getNumCollaboratori() {
        if(arrayCollaboratori!=null) {
            return arrayCollaboratori.length;
        }
        return 0;
    }

    public int getNumPromo() {
        if(arrayPromo!=null) {
            return arrayPromo.length;
        }
        return 0;
    }

    /**
     * Runs when FileThread has saved the card image. The file path becomes a content URI through
     * the app's FileProvider authority so other apps can read it. The deep link is built as
     * /add/<card id>/<shop id>/<owner> on the dynamic link host, so the global card and shop must
     * already be set.
     */
    @Override
    public void onTaskCompleted(int requestCode, Object result, FileThread.OperazioneFile op, String path) {
        Log.d("Hello","Operazione compiuta!: "+path);
        imageFB = FileProvider.getUriForFile(this, "com.lansatra.android.provider",new File(path));
        VetrinaFirebase vetrina = Lansatra.getInstance().getVetrinaGlobal();
        String proprietario = vetrina.proprietario;
        Uri deepLink = Uri.parse("https://"+getString(R.string.dynamic_link_host)+"/add/"+Lansatra.getInstance().getTesseraGlobal().id+"/"+Lansatra.getInstance().getTesseraGlobal().id_vetrina+"/"+proprietario);
        buildDynamicLink(deepLink);
    }

    /**
     * Replays a redraw that a listener deferred while the activity was stopped, choosing the demo
     * layout or the real card layout.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ACTIVITY_VISIBLE = true;
        if(REFRESH_LAYOUT) {
            // Without a shop the demo card and the tutorial are redrawn, as the user listener
            // draws them while visible.
            if(sono_in_tutoria) {
                show_fragment_tessera_demo(tesseraDemo);
                show_fragment_tutorial();
            } else {
                show_fragment_controlli(Lansatra.getInstance().getTesseraGlobal());
                show_fragment_tessera(Lansatra.getInstance().getTesseraGlobal());
            }
            // Cleared only after drawing, so each deferred change is applied once.
            REFRESH_LAYOUT = false;
        }
    }



    /**
     * Finishes this activity so that back from the login screen does not return here.
     */
    private void show_activity_login() {

        Intent loginintent = new Intent(this,LoginActivity.class);
        startActivity(loginintent);
        finish();
    }


    @Override
    public void upgradeCancel() {
        finish();
    }


    /**
     * The back key first closes the collaborator scan panel if it is open. Otherwise it asks for a
     * second press: pressing at 0 s and again at 2 s exits, but pressing at 0 s and at 4 s only
     * warns twice, because the timer set counterexit back to 0 after 3 s.
     */
    @Override
    public void onBackPressed() {

        if(fragScanVisible) {
            hide_fragment_scan();
        } else {

            counterexit++;
            if (counterexit == 1) {
                Snackbar snackbar = Snackbar
                        .make(toolbar, getString(R.string.premi_uscire) + "\n", Snackbar.LENGTH_SHORT);

                snackbar.getView().setBackgroundColor(Color.parseColor("#E91E63"));
                snackbar.show();

                // A Handler built without arguments uses the current thread's looper, here the
                // main thread's, so the reset runs on the UI thread.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        counterexit = 0;
                    }
                }, 3000);
            } else if (counterexit == 2) {
                finish();
            }
        }
    }


    /**
     * Detaches the card, shop and user listeners so that no Firebase callback touches this
     * destroyed activity, and tells the Application object that the main screen is gone.
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();
        ((Lansatra)getApplication()).setMainCreated(false);

        if (mTesseraCliente != null) {
            mTesseraCliente.removeEventListener(tesseraClienteListener);
        }

        if (mVetrina != null) {
            mVetrina.removeEventListener(mVetrinaListener);
        }
        if (mUtente != null) {
            mUtente.removeEventListener(mUtenteListener);
        }
    }



    /**
     * The layout and bind_widgets must run before the user listener is attached, because that
     * listener shows and hides relativeassegna and the selector. Both listeners are created before
     * the user node is watched, because get_vetrina attaches mVetrinaListener from inside
     * mUtenteListener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        GoogleSignInOptions mGoogleSignInOptions = new GoogleSignInOptions.Builder(
                GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        mGoogleApiClient = GoogleSignIn.getClient(this,mGoogleSignInOptions);

        thisActivity = this;
        modalita = Modalita.NO_VETRINE;
        setContentView(R.layout.activity_main_negozio);
        bind_widgets();

        // When no Firebase user id is available, no listener is attached and the screen keeps its
        // hidden controls.
        firebaseUserID = ((Lansatra)getApplication()).getFirebaseUserID();

        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            arrivo_da_notifica_promo = extras.getInt("promo",0);
            String daDeepLink = extras.getString("ARRIVODEEPLINK", null);
            // A deep-link origin string in the extras opens the matching welcome dialog straight
            // away.
            if (daDeepLink != null) {

                show_dialog(daDeepLink);
            }
        }
        // Fires once with cached or server data and again on every change of the user node, so the
        // mode and the controls follow the database live.
        mUtenteListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                boolean siSonoStatoInserito = false;
                if(dataSnapshot.getChildrenCount()>0) {
                    for(DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        switch (snapshot.getKey()) {
                            case "vetrine_gestite":
                                get_vetrina(snapshot);
                                modalita = Modalita.PROPRIETARIO;
                                siSonoStatoInserito=true;
                                break;
                            case "collabora":
                                // While the user is joining a shop as collaborator, the scan panel
                                // closes as soon as the "collabora" entry appears.
                                if(operazione==Operazione.DIVENTA_COLLABORATORE) {
                                    hide_fragment_scan();
                                }
                                get_vetrina(snapshot);
                                modalita = Modalita.COLLABORATORE;
                                siSonoStatoInserito=true;
                                break;
                            case "tessere_personali":
                                break;
                            case "anagrafica":
                                break;
                        }
                    }
                }

                // No owned or collaborated shop: hides the stamp controls, falls back to
                // NO_VETRINE and stops listening to any shop node that was being watched.
                if(!siSonoStatoInserito) {
                    relativeassegna.setVisibility(View.GONE);
                    iconsExpandableSelector.setVisibility(View.GONE);
                    modalita = Modalita.NO_VETRINE;
                    if (mVetrina != null) {
                        mVetrina.removeEventListener(mVetrinaListener);
                        mVetrina = null;
                    }
                } else {

                    relativeassegna.setVisibility(View.VISIBLE);
                    iconsExpandableSelector.setVisibility(View.VISIBLE);

                    // The shop tutorial runs once, when the first shop link is seen, because
                    // SettingsManager records it before starting.
                    if(!SettingsManager.getShopTutorialDone()) {

                        SettingsManager.setShopTutorialDone();
                        startTutorial();
                    }
                }
                // Builds a fixed demo card (12-point goal, white first colour, "demo" logo and
                // photo, no expiry) for users without a shop, and draws it now or defers it until
                // onResume.
                if(modalita==Modalita.NO_VETRINE) {

                    sono_in_tutoria = true;
                    tesseraDemo = new TesseraPunti();
                    tesseraDemo.obiettivo = getString(R.string.demo_obiettivo);
                    tesseraDemo.colore1 = Color.WHITE;
                    tesseraDemo.colore2 = 14;
                    tesseraDemo.max_punti = 12;
                    tesseraDemo.nome_vetrina = null;
                    tesseraDemo.indirizzo = getString(R.string.demo_via);
                    tesseraDemo.telefono = getString(R.string.demo_telefono);
                    tesseraDemo.nome_vetrina= getString(R.string.demo_logo_testo);
                    tesseraDemo.data_scadenza = 0;
                    tesseraDemo.logo = "demo";
                    tesseraDemo.foto = "demo";
                    if(ACTIVITY_VISIBLE) {
                        show_fragment_tessera_demo(tesseraDemo);
                        show_fragment_tutorial();
                    } else {
                        REFRESH_LAYOUT = true;
                    }
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };

        // Routes each child of a shop node to its parser by key; keys other than the five listed
        // are ignored.
        mVetrinaListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot.getChildrenCount()>0) {
                    for(DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        switch (snapshot.getKey()) {
                            case "cards":
                                getCards(snapshot);
                                break;
                            case "collaboratori":
                                getCollaboratori(snapshot);
                                break;
                            case "anagrafica":
                                getAnagrafica(snapshot);
                                break;
                            case "promo":
                                getPromo(snapshot);
                                break;
                            case "clienti":
                                getClienti(snapshot);
                                break;
                        }
                    }
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };

        if(firebaseUserID!=null) {
            // keepSynced keeps this node cached and fresh on the device, so the listener also has
            // data to show offline.
            mUtente = Lansatra.getInstance().getDBreference().child("utenti/" + firebaseUserID);
            mUtente.keepSynced(true);
            mUtente.addValueEventListener(mUtenteListener);
        }

        AppRating.app_launched(this);

    }

    private TutorialHelper tutorialHelper;

    /**
     * Waits 2 s on the main looper, then reads modalita at that moment: owners get the card
     * tutorial, collaborators their own tutorial, and any other mode gets none.
     */
    private void startTutorial() {
        tutorialHelper = new TutorialHelper(this);
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (modalita == Modalita.PROPRIETARIO) {
                tutorialHelper.tutorialTessera();
            } else if (modalita == Modalita.COLLABORATORE) {
                tutorialHelper.tutorialCollaboratore();
            }
        }, 2000);
    }

    /**
     * Expands the stamp selector and collapses it 1 s later, showing the user where the actions
     * are.
     */
    @Override
    public void onTutorialCompleted() {
        iconsExpandableSelector.expand();
        new Handler(Looper.getMainLooper()).postDelayed(() -> iconsExpandableSelector.collapse(), 1000);
    }

    /**
     * Rebuilds the customer array with one entry per child, so three children give a length-3
     * array. An empty node leaves the previous array as it was.
     */
    private void getClienti(DataSnapshot dataSnapshot) {
        if(dataSnapshot.getChildrenCount()>0) {
            arrayClienti = new Utente[(int) dataSnapshot.getChildrenCount()];
            int i = 0;
            for(DataSnapshot snapshot : dataSnapshot.getChildren()) {
                arrayClienti[i] = new Utente(snapshot, null);
                i++;
            }
        }
    }

    /**
     * Also sets REFRESH_LAYOUT, so the next onResume redraws the controls even if nothing else
     * changed.
     */
    private void getPromo(DataSnapshot dataSnapshot) {
        if(dataSnapshot.getChildrenCount()>0) {
            REFRESH_LAYOUT = true;
            arrayPromo = new Promo[(int) dataSnapshot.getChildrenCount()];
            int i = 0;
            for(DataSnapshot snapshot : dataSnapshot.getChildren()) {
                arrayPromo[i] = new Promo(snapshot);
                i++;
            }
        }
    }

    /**
     * Each card child becomes the global card and leaves the tutorial state; with several children
     * the last one stays global. Drawing is immediate when visible, otherwise deferred.
     */
    private void getCards(DataSnapshot dataSnapshot) {
        if(dataSnapshot.getChildrenCount()>0) {
            for(DataSnapshot snapshot : dataSnapshot.getChildren()) {
                sono_in_tutoria = false;
                TesseraPunti card = new TesseraPunti(snapshot);
                Lansatra.getInstance().setTesseraGlobal(card);

                if(ACTIVITY_VISIBLE) {
                    show_fragment_controlli(card);
                    show_fragment_tessera(card);
                } else {
                    REFRESH_LAYOUT = true;
                }
            }
        }
    }

    /**
     * Fills the global shop object that get_vetrina set before attaching this listener.
     */
    private void getAnagrafica(DataSnapshot dataSnapshot) {
        VetrinaFirebase vetrina = Lansatra.getInstance().getVetrinaGlobal();
        vetrina.getAnagrafica(dataSnapshot);
    }

    /**
     * Unlike the customer and promo parsers, a node with no children replaces the array with an
     * empty one.
     */
    private void getCollaboratori(DataSnapshot dataSnapshot) {
        arrayCollaboratori = new Utente[(int) dataSnapshot.getChildrenCount()];
        int i = 0;
        for(DataSnapshot snapshot : dataSnapshot.getChildren()) {
            arrayCollaboratori[i] = new Utente(snapshot,null);
            i++;
        }
    }

    /**
     * Each child key is a shop id. The method creates a global shop object with that id and starts
     * a synced listener on "vetrine/<id>"; with several children, mVetrina and the global end up
     * pointing at the last one.
     */
    private void get_vetrina(DataSnapshot dataSnapshot) {
        for(DataSnapshot snapshot : dataSnapshot.getChildren()) {
            VetrinaFirebase vetrina = new VetrinaFirebase();
            vetrina.id = snapshot.getKey();
            Lansatra.getInstance().setVetrinaGlobal(vetrina);
            mVetrina = Lansatra.getInstance().getDBreference().child("vetrine/" + vetrina.id);
            mVetrina.keepSynced(true);
            mVetrina.addValueEventListener(mVetrinaListener);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        ACTIVITY_VISIBLE = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // A fixed key and value are stored in the state bundle before the framework saves the
        // rest.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    private Toolbar toolbar;
    private ExpandableSelector iconsExpandableSelector;

    /**
     * Looks up the views and gives the logo text its asset font. The shop controls stay hidden
     * until the user listener finds a shop. The selector gets three items: position 0 is the stamp
     * toggle, position 1 the card icon for a custom-points scan (PIU_N), and position 2 the "+1"
     * text for a one-point scan (PIU_UNO).
     */
    private void bind_widgets() {

        frameTessera = (FrameLayout)
                findViewById(R.id.frametessera);


        logo = (TextView) findViewById(R.id.textViewLogo);
        logo.setText(getString(R.string.app_name));
        Typeface font = Typeface.createFromAsset(getAssets(), "HarlowSolidItalic.ttf");
        logo.setTypeface(font);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        relativeassegna = (RelativeLayout) findViewById(R.id.relativeassegna);
        relativeassegna.setVisibility(View.GONE);
        iconsExpandableSelector = findViewById(R.id.es_icons);
        iconsExpandableSelector.setVisibility(View.GONE);
        List<ExpandableItem> items = new ArrayList<>();
        ExpandableItem item1 = new ExpandableItem();
        item1.setResourceId(R.drawable.ic_stamp);
        items.add(item1);
        ExpandableItem item2 = new ExpandableItem();
        item2.setResourceId(R.drawable.ic_card_utente);
        items.add(item2);
        ExpandableItem item3 = new ExpandableItem("+1");
        items.add(item3);
        iconsExpandableSelector.showExpandableItems(items);
        iconsExpandableSelector.setOnExpandableItemClickListener(new OnExpandableItemClickListener() {
            @Override
            public void onExpandableItemClickListener(int position, View view) {

                // Drops any pending updates left from a previous action before starting a new one.
                if(childUpdates!=null) {
                    childUpdates.clear();
                }

                // The first item only closes an expanded selector here.
                if(position == 0){
                    if(iconsExpandableSelector.isExpanded()){
                        iconsExpandableSelector.collapse();
                    }
                }
                if(position==1) {
                    operazione = Operazione.PIU_N;
                    // Starts a QR-only scan with the portrait-locked capture activity, the back
                    // camera, a beep and a saved barcode image; the result comes back through
                    // onActivityResult.
                    IntentIntegrator   scanIntegrator = new IntentIntegrator(thisActivity);
                    scanIntegrator.setCaptureActivity(QR_Scan_verticale.class);
                    scanIntegrator.setPrompt(getString(R.string.testo_scansione));
                    scanIntegrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES);
                    scanIntegrator.setCameraId(0);
                    scanIntegrator.setBeepEnabled(true);
                    scanIntegrator.setBarcodeImageEnabled(true);
                    scanIntegrator.setOrientationLocked(true);
                    scanIntegrator.initiateScan();
                }
                if(position==2) {

                    operazione = Operazione.PIU_UNO;
                    IntentIntegrator   scanIntegrator = new IntentIntegrator(thisActivity);
                    scanIntegrator.setCaptureActivity(QR_Scan_verticale.class);
                    scanIntegrator.setPrompt(getString(R.string.testo_scansione));
                    scanIntegrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES);
                    scanIntegrator.setCameraId(0);
                    scanIntegrator.setBeepEnabled(true);
                    scanIntegrator.setBarcodeImageEnabled(true);
                    scanIntegrator.setOrientationLocked(true);
                    scanIntegrator.initiateScan();
                }
            }
        });
        iconsExpandableSelector.setExpandableSelectorListener(new ExpandableSelectorListener() {
            @Override
            public void onExpand() {
                // The first button shows a down arrow while expanded and goes back to the stamp
                // icon once collapsed.
                updateIconsFirstButtonResource(R.drawable.ic_arrow_down);
            }

            @Override
            public void onCollapse() {

            }

            @Override
            public void onCollapsed() {
                updateIconsFirstButtonResource(R.drawable.ic_stamp);
            }

            @Override
            public void onExpanded() {
            }
        });

    }

    /**
     * Replaces item 0 with a new item carrying only the given icon, which is how the toggle image
     * is swapped.
     */
    private void updateIconsFirstButtonResource(int resourceId) {
        ExpandableItem updatedItem = new ExpandableItem();
        updatedItem.setResourceId(resourceId);
        iconsExpandableSelector.updateExpandableItem(0, updatedItem);
    }

    /**
     * Signs out of the provider that the app recorded ("google.com" or "facebook.com"), then out
     * of Firebase, clears the app's login state and returns to the welcome screen, finishing this
     * one.
     */
    public void logout() {

        String mLoginProvider = ((Lansatra)getApplication()).getLoginProvider();
        if(mLoginProvider.equals("google.com")) {
            mGoogleApiClient.signOut();
        }
        if(mLoginProvider.equals("facebook.com")) {
            LoginManager.getInstance().logOut();
        }
        FirebaseAuth.getInstance().signOut();
        ((Lansatra)getApplication()).resetLogin();
        Intent intent = new Intent(this, WelcomeActivity.class);
        startActivity(intent);
        finish();
    }



    /**
     * Puts the owner's or the collaborator's control fragment into the main container. Both use
     * FragmentCardsNegozio.TAG, so later lookups by tag find either variant.
     */
    public void show_fragment_controlli(TesseraPunti card) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (modalita == Modalita.PROPRIETARIO) {
            fragmentTransaction.replace(
                    R.id.fragment, FragmentCardsNegozio.newInstance(card), FragmentCardsNegozio.TAG);
        } else {
            fragmentTransaction.replace(
                    R.id.fragment,FragmentCardsNegozio_Collaboratore.newInstance(card),FragmentCardsNegozio.TAG);
        }
        fragmentTransaction.commit();
    }


    /**
     * Uses the framework fragment manager, unlike the control fragments.
     * executePendingTransactions runs the commit at once, so the front fragment is attached before
     * inizializza fills it; display mode 1 is set before the commit.
     */
    public void show_fragment_tessera(TesseraPunti card) {


        android.app.FragmentManager fragmentManager = getFragmentManager();
        android.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        tesseraFragmentFront = FragmentTesseraFront.newInstance(this,card);
        tesseraFragmentFront.settamodlita_visulizzazione(1);
        fragmentTransaction.replace(R.id.frametessera,tesseraFragmentFront,"fragment_card_front");
        fragmentTransaction.commit();
        fragmentManager.executePendingTransactions();
        tesseraFragmentFront.inizializza(card);
    }

    /**
     * Same sequence as show_fragment_tessera without the display mode, followed by the blinking
     * demo arrow that invites a tap on the card.
     */
    public void show_fragment_tessera_demo(TesseraPunti card) {

        android.app.FragmentManager fragmentManager = getFragmentManager();
        android.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        tesseraFragmentFront = FragmentTesseraFront.newInstance(this,card);
        fragmentTransaction.replace(R.id.frametessera,tesseraFragmentFront,"fragment_card_front");
        fragmentTransaction.commit();
        fragmentManager.executePendingTransactions();
        tesseraFragmentFront.inizializza(card);
        tesseraFragmentFront.visulizza_arrow_demo();
        tesseraFragmentFront.blink_arrow_demo();
    }

    /**
     * Renders the current front fragment to a bitmap, so the card front must be on screen when
     * sharing starts.
     */
    public Bitmap creapngtessera() {

        return tesseraFragmentFront.viewToBitmap();
    }

    /**
     * Replaces the control fragment in the same container, so the tutorial and the owner controls
     * never show together.
     */
    public void show_fragment_tutorial() {

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment,FragmentCardTutorial.newInstance(), FragmentCardTutorial.TAG);
        fragmentTransaction.commit();
    }

    /**
     * Only scan results with RESULT_OK are handled; a cancelled scan does nothing. The scanned
     * text is rejected when it contains any of / . # $ [ ], which Firebase Realtime Database keys
     * cannot contain; for example "ab/cd" shows the warning, while "abcd" goes on to the card
     * lookup.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {

        super.onActivityResult(requestCode, resultCode, intent);

        switch(requestCode) {
            case SCANSIONE:

                if (resultCode == RESULT_OK) {

                    IDcliente = intent.getStringExtra("SCAN_RESULT");
                    if(IDcliente.contains("/")||IDcliente.contains(".")||IDcliente.contains("#")||IDcliente.contains("$")||IDcliente.contains("[")||IDcliente.contains("]"))
                    {
                        AlertDialog.Builder alertdialog = new AlertDialog.Builder(this);
                        alertdialog.setTitle(getString(R.string.attenzione_titolo));
                        alertdialog.setMessage(getString(R.string.attenzione_qr));
                        alertdialog.setNegativeButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        alertdialog.show();
                    } else {
                        recupera_card_cliente(IDcliente);
                    }

                }
                break;
        }
    }

   /**
    * Shows the same warning as an invalid QR code; used when the scanned id has no user details in
    * the database.
    */
   public void manda_notifica_fail() {
        AlertDialog.Builder alertdialog = new AlertDialog.Builder(this);
        alertdialog.setTitle(getString(R.string.attenzione_titolo));
        alertdialog.setMessage(getString(R.string.attenzione_qr));
        alertdialog.setNegativeButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertdialog.show();
    }

    /**
     * Reads the customer's card once at the path that DatabaseHelper builds. The reference is kept
     * in a field so onDestroy can remove the listener.
     */
    private void recupera_card_cliente(String IDcliente) {
        mTesseraCliente = Lansatra.getInstance().getDBreference().child(DatabaseHelper.getPathToCustomerCard(IDcliente));
        mTesseraCliente.addListenerForSingleValueEvent(tesseraClienteListener);
    }

    /**
     * An existing card with PIU_UNO writes one more point unless the card is full: 11 of 12 writes
     * 11→12, while 12 of 12 shows the maximum-points alert. PIU_N opens the edit dialog, whose
     * positive click lands in onDialogPositiveClick. A missing card marks a new customer and loads
     * their details.
     */
    private final ValueEventListener tesseraClienteListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            if (dataSnapshot.getValue() != null) {

                nuovoCliente = false;
                TesseraPunti punti = new TesseraPunti(dataSnapshot);
                if (operazione == Operazione.PIU_UNO) {

                    if (punti.n_punti >= punti.max_punti) {
                        alertPunteggioMassimo();
                    } else {
                        deltaPoints = 1;
                        DatabaseHelper.updateCustomerPoints(getApplicationContext(),
                                IDcliente, punti.n_punti,
                                punti.n_punti + 1, onPointsAssigned, onPointsError);
                    }
                }
                if (operazione == Operazione.PIU_N) {
                    FragmentManager fragmentManagerDialog = getSupportFragmentManager();
                    TesseraDialogFragment.newInstance(punti,TesseraDialogFragment.CardMode.MODIFICA)
                            .show(fragmentManagerDialog, TesseraDialogFragment.TAG);
                }
            } else {
                nuovoCliente = true;
                get_cliente(IDcliente);
            }
        }

        @Override
        public void onCancelled(DatabaseError error) {
        }};

    /**
     * Reads the scanned user's "anagrafica" node once, to register them as a new customer of this
     * shop.
     */
    private void get_cliente(String IDcliente) {
        mCliente = Lansatra.getInstance().getDBreference().child("utenti/" + IDcliente + "/anagrafica/");
        mCliente.addListenerForSingleValueEvent(mCustomerListener);
    }

   /**
    * Builds the customer with the scanned id; without details, the scan is reported as invalid.
    */
   private final ValueEventListener mCustomerListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            if(dataSnapshot!=null && dataSnapshot.getValue()!=null) {
                Utente user = new Utente(dataSnapshot,IDcliente);
                aggiungi_cliente(user);
            } else {
                manda_notifica_fail();
            }
        }
        @Override
        public void onCancelled(DatabaseError error) {}
    };

    /**
     * Registers the customer and the current promos through DatabaseHelper. A one-point scan then
     * writes 0→1. Any other operation opens the edit dialog on the shop's global card, because the
     * customer has no card data yet.
     */
    private void aggiungi_cliente(Utente user) {

        DatabaseHelper.addCustomerToShop(this, user, arrayPromo);
        if(operazione == Operazione.PIU_UNO) {

            deltaPoints = 1;
            DatabaseHelper.updateCustomerPoints(this,
                    user.uid,
                    0,
                    1,
                    onPointsAssigned,
                    onPointsError);
        } else {
            FragmentManager fragmentManagerDialog = getSupportFragmentManager();
            TesseraDialogFragment.newInstance(Lansatra.getInstance().getTesseraGlobal(),TesseraDialogFragment.CardMode.MODIFICA)
                    .show(fragmentManagerDialog, TesseraDialogFragment.TAG);
        }
    }

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Returns true only when Play services are available. A user-resolvable error shows the fix
     * dialog; any other error finishes the activity. Both failure cases return false.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            else {
                finish();
            }
            return false;
        }
        return true;
    }

    public int getUserID() {
        return IDutente;
    }

    /**
     * Content URI of the saved card image, set by onTaskCompleted and attached to the non-Facebook
     * share intent.
     */
    private Uri imageFB;

    /**
     * Both alerts get this activity as their callback; cancelling the upgrade alert finishes it
     * through upgradeCancel.
     */
    public void setOffline() {
        AlertDialoNoConnection.showNetworkAlert(this,this);
    }

    public void dialogUpgrade() {
        AlertDialogUpgrade.showUpgradeAlert(this,this);
    }

    /**
     * Asks for confirmation before cancellaTesseraDB deletes the shop and every link to it.
     */
    public void cancellaTessera() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(getString(R.string.Cancella_tessera_title));
        alertDialog.setMessage(getString(R.string.Cancella_tessera_message));
        alertDialog.setPositiveButton(getString(R.string.Cancella_tessera), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                cancellaTesseraDB();
            }
        });
        alertDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();
    }

    public void alertPunteggioMassimo() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(getString(R.string.titolo_alert_maxpunti));
        alertDialog.setMessage(getString(R.string.testo_alert_maxpunti));
        alertDialog.setNegativeButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();
    }

    /**
     * On confirmation removes both sides of the collaborator link, then leaves for the welcome
     * screen and finishes.
     */
    public void disconnettiCollaboratore() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(getString(R.string.Disconnetti_collaboratore_title));
        alertDialog.setMessage(getString(R.string.Disconnetti_collaboratore_message));
        alertDialog.setPositiveButton(getString(R.string.Disconnetti), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                cancellaCollaboratore();
                Intent intent = new Intent(ActivityNegozio.this, WelcomeActivity.class);
                startActivity(intent);
                finish();
            }
        });
        alertDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();
    }

    /**
     * Writing null values in one multi-path update deletes the shop's staff entry and the user's
     * "collabora" entry together. The shop id comes from the global card.
     */
    private void cancellaCollaboratore() {
        Map<String,Object> childUpdates = new HashMap<>();
        childUpdates.put("vetrine/" + Lansatra.getInstance().getTesseraGlobal().id_vetrina + "/collaboratori/" + firebaseUserID,null);
        childUpdates.put("utenti/" + firebaseUserID + "/collabora/" + Lansatra.getInstance().getTesseraGlobal().id_vetrina,null);
        DatabaseHelper.writeUpdates(childUpdates);
        modalita = Modalita.NO_VETRINE;
    }

    /**
     * Collects null writes for the shop node, the owner's "vetrine_gestite", each collaborator's
     * "collabora" entry, each customer's card, and every customer-promo pair, and sends them as
     * one update. For example, 3 customers and 2 promos give 2 + 3 + 6 paths with no
     * collaborators. Ids are read from the globals before these are cleared, and mVetrina must be
     * set, as it is in owner mode after get_vetrina.
     */
    private void cancellaTesseraDB() {

        Map<String,Object> childUpdates = new HashMap<>();
        childUpdates.put("vetrine/" + Lansatra.getInstance().getTesseraGlobal().id_vetrina,null);
        childUpdates.put("utenti/" + firebaseUserID + "/vetrine_gestite/",null);
        if(arrayCollaboratori!=null) {
            for(int i=0;i<arrayCollaboratori.length;i++) {
                childUpdates.put("utenti/" + arrayCollaboratori[i].uid + "/collabora/" + Lansatra.getInstance().getTesseraGlobal().id_vetrina,null);
            }
        }
        if(arrayClienti!=null) {
            for (int i = 0; i < arrayClienti.length; i++) {
                childUpdates.put("utenti/" + arrayClienti[i].uid + "/tessere_personali/" + Lansatra.getInstance().getTesseraGlobal().id, null);
            }
        }
        if((arrayPromo!=null) && (arrayClienti!=null)) {
            for(int i=0;i<arrayPromo.length;i++) {
                for (int j = 0; j < arrayClienti.length; j++) {
                    childUpdates.put("utenti/" + arrayClienti[j].uid + "/promo/" + arrayPromo[i].id,null);
                }
            }
        }
        DatabaseHelper.writeUpdates(childUpdates);
        modalita = Modalita.NO_VETRINE;
        arrayClienti = null;
        arrayPromo = null;
        arrayCollaboratori = null;
        mVetrina.removeEventListener(mVetrinaListener);
        mVetrina = null;
        Lansatra.getInstance().setTesseraGlobal(null);
        Lansatra.getInstance().setVetrinaGlobal(null);
    }

    /**
     * Flips to the back of the card with the flip animations, using the demo card in tutorial
     * state. The last argument tells the back fragment whether the card has a photo. The back
     * keeps the "fragment_card_front" tag.
     */
    @Override
    public void cliccaTessera() {

        android.app.FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(
                R.animator.card_flip_right_in, R.animator.card_flip_right_out,
                R.animator.card_flip_left_in, R.animator.card_flip_left_out);
        SHOW_CARD_FRONT = false;

        if(!sono_in_tutoria) {
            Log.d("tessera.foto","+"+Lansatra.getInstance().getTesseraGlobal().foto);
            if(Lansatra.getInstance().getTesseraGlobal().foto==null) {
                tesseraFragmentBack = FragmentTesseraBack.newInstance(this,Lansatra.getInstance().getTesseraGlobal(),false);
            } else {
                tesseraFragmentBack = FragmentTesseraBack.newInstance(this,Lansatra.getInstance().getTesseraGlobal(),true);
            }
        } else {
            Log.d("tesseraDemo.foto",""+tesseraDemo.foto);
            if(tesseraDemo.foto==null) {
                tesseraFragmentBack = FragmentTesseraBack.newInstance(this,tesseraDemo,false);
            } else {
                tesseraFragmentBack = FragmentTesseraBack.newInstance(this,tesseraDemo,true);
            }
        }

        fragmentTransaction.replace(R.id.frametessera,tesseraFragmentBack,"fragment_card_front");
        fragmentTransaction.commit();
    }

    /**
     * Flips back to a freshly created front fragment of the real or demo card, reusing the same
     * tag.
     */
    @Override
    public void cliccaBackTessera() {
        android.app.FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(
                R.animator.card_flip_right_in, R.animator.card_flip_right_out,
                R.animator.card_flip_left_in, R.animator.card_flip_left_out);
        if(!sono_in_tutoria) {
            tesseraFragmentFront = FragmentTesseraFront.newInstance(this,Lansatra.getInstance().getTesseraGlobal());

        } else {
            tesseraFragmentFront = FragmentTesseraFront.newInstance(this,tesseraDemo);
        }
        fragmentTransaction.replace(R.id.frametessera,tesseraFragmentFront,"fragment_card_front");
        fragmentTransaction.commit();
        SHOW_CARD_FRONT = true;
    }

    /**
     * These setters forward to the back fragment, so the card must have been flipped at least once
     * to create it. The expiry arrives as a long and is formatted by Utility.longToData.
     */
    public void settascadenza(long data) {
        tesseraFragmentBack.settadatascadenza(Utility.longToData(this,data));
    }

    public void settascadenzanulla() {
        tesseraFragmentBack.settadatascadenza(null);
    }

    public void settaindirizzo(String indirizzo) {
        tesseraFragmentBack.settaindirizzo(indirizzo);
    }

    public void settatelefono(String telefono) {
        tesseraFragmentBack.settatelefono(telefono);
    }

    public void settaattivita(String attivita) {
        tesseraFragmentBack.settaattivita(attivita);
    }


    /**
     * Switches the back to the image logo before setting the picture.
     */
    public void settafotologo(String foto) {
        visualizzalogoimmagine();
        tesseraFragmentBack.set_immagine_logo(foto);
    }

    public void visualizzalogoimmagine() {
        tesseraFragmentBack.visualizzalogoimmagine();
    }

    public void visualizzalogotestuale() {
        tesseraFragmentBack.visualizzalogotestuale();
    }

    /**
     * A null text leaves the current text logo unchanged.
     */
    public void settalogotestuale(String testo) {
        if(testo!=null) {
            tesseraFragmentBack.settatestologo(testo);
        }

    }

    public String getFirebaseUserID() {
        return firebaseUserID;
    }


    /**
     * After confirmation opens a chooser for a mailto intent to the help address, with a preset
     * subject and body.
     */
    public void manda_mail_aiuto() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(getString(R.string.aiuto_titolo));
        alertDialog.setMessage(getString(R.string.aiuto_messaggio));
        alertDialog.setPositiveButton(getString(R.string.scrivici), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                Intent Email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", getString(R.string.email), null));
                Email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.oggetto_help));
                Email.putExtra(Intent.EXTRA_TEXT, getString(R.string.testo_help));
                startActivity(Intent.createChooser(Email, getString(R.string.invia_mail)));
            }
        });
        alertDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();
    }

    private void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Returns to the idle state after a points write finishes or fails: collapses the selector and
     * clears the scanned id, the new-customer flag, the operation and the reset flag.
     */
    private void resetState() {

        iconsExpandableSelector.collapse();
        IDcliente = null;
        nuovoCliente = false;
        operazione = Operazione.NO_OP;
        cardReset = false;
    }

    /**
     * On success reports either the added points, for example 4, or a reset message when cardReset
     * is set, then resets the state.
     */
    private final OnCompleteListener onPointsAssigned = new OnCompleteListener() {
        @Override
        public void onComplete(@NonNull Task task) {
            // A failed write is reported, and the state reset, by onPointsError.
            if (!task.isSuccessful()) {
                return;
            }
            if (!cardReset) {
                showToast(getString(R.string.Punti_aggiunti_0) + " " + deltaPoints + " " + getString(R.string.Punti_aggiunti_2));
            } else {
                showToast(getString(R.string.Notifica3a));
            }
            resetState();
        }
    };
    /**
     * Shows the error message inside the points-error string and resets the state, so the next
     * scan starts clean.
     */
    private final OnFailureListener onPointsError = new OnFailureListener() {
        @Override
        public void onFailure(@NonNull Exception e) {
            showToast(getString(R.string.error_points, e.getMessage()));
            resetState();
        }
    };


    /**
     * Takes the change from the dialog's old and new values: 3→8 gives 5, and 5→0 gives -5 with
     * cardReset true, so the reset toast is used. Both values are passed so DatabaseHelper can
     * write against the old count.
     */
    @Override
    public void onDialogPositiveClick(int oldPoints, int newPoints) {

        deltaPoints = newPoints-oldPoints;
        cardReset = (newPoints == 0);
        DatabaseHelper.updateCustomerPoints(this, IDcliente, oldPoints, newPoints, onPointsAssigned, onPointsError);

    }

    /**
     * Slides the collaborator scan panel over the large container and sets DIVENTA_COLLABORATORE,
     * so the user listener closes it once the link appears. The current brightness is saved and
     * then set to full (1) while the panel is shown.
     */
    public void show_fragment_scan_collaboratore() {

        fragScan = FragmentScanCollaboratore.newInstance();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(
                R.anim.slideup, R.anim.fadeout);
        fragmentTransaction.add(R.id.fragment_grosso,fragScan, FragmentScanCliente.TAG);
        fragmentTransaction.commit();
        operazione = Operazione.DIVENTA_COLLABORATORE;

        fragScanVisible = true;

        layoutParams = getWindow().getAttributes();
        luminosita_precedente = layoutParams.screenBrightness;
        Log.d("luminosita_precedente",String.valueOf(luminosita_precedente));
        layoutParams.screenBrightness = 1;
        getWindow().setAttributes(layoutParams);
    }

    /**
     * commitNow removes the panel synchronously, so the visibility flag and the operation change
     * only after it is gone. This needs a prior show, which sets fragScan and layoutParams, to
     * restore the saved brightness.
     */
    public void hide_fragment_scan() {

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(
                R.anim.slidedown, R.anim.fadeout);
        fragmentTransaction.remove(fragScan);
        fragmentTransaction.commitNow();
        fragScanVisible = false;
        // The panel's operation ends with it, so later user-node updates do not hide it again.
        operazione = Operazione.NO_OP;

        layoutParams.screenBrightness = luminosita_precedente;
        getWindow().setAttributes(layoutParams);

    }

    /**
     * Lets the scan fragment update the flag that onBackPressed checks.
     */
    public void setFragScanVisible(Boolean scan) {
        fragScanVisible = scan;
    }

    /**
     * "giacliente" and "nuovocliente" choose the text; other origins give a dialog with no title
     * or message. The OK button, set as the negative one, opens the customer screen, and the
     * cancel button only closes.
     */
    public void show_dialog(String origine) {

        AlertDialog.Builder alertdialog = new AlertDialog.Builder(this);
        if(origine.equals("giacliente")) {

            alertdialog.setTitle(getString(R.string.attenzione_titolo));
            alertdialog.setMessage(getString(R.string.attenzione_testo_negozio));
        }
        if(origine.equals("nuovocliente")) {

            alertdialog.setTitle(getString(R.string.complimenti_titolo));
            alertdialog.setMessage(getString(R.string.complimenti_testo_negozio));
        }
        alertdialog.setNegativeButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(ActivityNegozio.this, ActivityCliente.class);
                startActivity(intent);
            }
        });
        alertdialog.setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertdialog.show();
    }

    /**
     * Promo taps need no action on this screen.
     */
    @Override
    public void cliccaPromo(PromoView promov, View view) {

    }

    @Override
    public void postclick() {

    }

    /**
     * On a grant, sharing is retried with the stored Facebook choice; a denial or an empty result
     * does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMESSO_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    condivisione_tessera_punti(shareFacebook);
                }
                break;
        }
    }

    /**
     * Starts the share chain: the card bitmap is saved as Card.png on a FileThread, then
     * onTaskCompleted makes the URI and link, and buildDynamicLink opens the share target.
     */
    public void condivisione_tessera_punti(boolean fb) {

        shareFacebook = fb;
        Bitmap bitmap =  creapngtessera();
        FileThread fileThread = new FileThread(this,this,"Card.png",FileThread.OperazioneFile.SALVA_QR,bitmap);
        fileThread.execute();
    }

    /**
     * Builds a short dynamic link with Android, iOS and social preview parameters. The link
     * arrives asynchronously in the listener, so this method always returns null.
     */
    public Uri buildDynamicLink(Uri deepLink) {

        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(deepLink)
                .setDomainUriPrefix(getString(R.string.dynamic_link_prefix))
                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder().build())
                .setIosParameters(new DynamicLink.IosParameters.Builder(getString(R.string.appstore_app)).setMinimumVersion("2.6.1").setAppStoreId(getString(R.string.appstore_id)).build())
                .setSocialMetaTagParameters(new DynamicLink.SocialMetaTagParameters.Builder()
                        .setImageUrl(Uri.parse(getString(R.string.dynamic_link_image)))
                        .setDescription(getString(R.string.social_text))
                        .setTitle(getString(R.string.social_subject))
                        .build())
                .buildShortDynamicLink().addOnCompleteListener(new OnCompleteListener<ShortDynamicLink> () {
            @Override
            public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                // A failed link has no result; the failure listener below tells the user.
                if (!task.isSuccessful()) {
                    return;
                }
                final ShortDynamicLink result = task.getResult();

                String link_condivisione;
                // The share text is the social text with the short link appended directly.
                link_condivisione = getString(R.string.social_text)+result.getShortLink().toString();

                if(!shareFacebook) {

                    // Ensures the chooser starts on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_SEND);
                            intent.putExtra(Intent.EXTRA_TEXT, link_condivisione);
                            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.social_subject));
                            intent.putExtra(Intent.EXTRA_STREAM, imageFB);
                            intent.setType("image/png");
                            // Grants the receiving app read access to the image's content URI.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            thisActivity.startActivity(Intent.createChooser(intent, getString(R.string.share)));
                        }
                    });
                } else {
                    // Facebook gets only the link, without the image.
                    shareFB(result.getShortLink().toString());
                }
            }
        }).addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Toast.makeText(thisActivity,getString(R.string.error_dynamic_link),Toast.LENGTH_LONG).show();
            }
        });
        return null;
    }

    /**
     * Opens the Facebook share dialog with the link as content.
     */
    public void shareFB(String link) {
        ShareLinkContent linkContent = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(link))
                .build();
        ShareDialog.show(this, linkContent);
    }


}
