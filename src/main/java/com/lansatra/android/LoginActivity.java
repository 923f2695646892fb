/*
 * Runs the sign-in step at startup and sends the user on to either the shop screen or the customer
 * screen. onCreate shows a spinner and either resolves a dynamic link first or goes straight to
 * operazioni_login. That calls verifyUser, which shows the login screen, sends a verification
 * mail, or watches the user's database node through mUtenteListener. startLansatra may first copy
 * a shop's cards and promos to the user, then login_modalita_start opens the next activity and
 * finishes this one. Each successful Facebook, Google or email sign-in feeds back into verifyUser,
 * and the fields utenteGlobal, arrivo_deeplink, the parsed ids, messaggio and progressDialog carry
 * state between these asynchronous callbacks.
 */
package com.lansatra.android;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.lansatra.android.app.Lansatra;
import com.lansatra.android.appTour.WelcomeActivity;
import com.lansatra.android.cliente.ActivityCliente;
import com.lansatra.android.negozio.ActivityNegozio;
import com.lansatra.android.tipi.Notifica;
import com.lansatra.android.tipi.Promo;
import com.lansatra.android.tipi.TesseraPunti;
import com.lansatra.android.tipi.Utente;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends AppCompatActivity implements LoginDialogFragment.LoginDialogListener, RegisterDialogFragment.RegisterDialogListener, ChangePasswordFragment.ChangePasswordDialogListener {
    private static final String TAG = "LoginActivity";
    private static final String DIALOG_ERROR = "dialog_error";
    /**
     * Request code for the Google sign-in intent, checked in onActivityResult to tell it apart
     * from the Facebook login result.
     */
    private static final int RC_SIGN_IN = 0;
    private static final int REQUEST_RESOLVE_ERROR = 1001;
    public static final int PERMESSO_ACCOUNT = 1;
    public static final int PERMESSO_STORAGE = 3;
    /**
     * Same value as the platform's Activity.RESULT_OK, redeclared here as a public constant.
     */
    public static final int RESULT_OK = -1;
    private boolean DEBUG = true;
    private FirebaseAuth.AuthStateListener mAuthListener;
    private FirebaseAuth mAuth;
    private String firebaseUserID;
    /**
     * Built in verifyUser from the credentials bundle; it becomes the new database record when the
     * user has no "anagrafica" yet.
     */
    private Utente firebaseUser = null;
    /**
     * Passed to the next activity as "ARRIVODEEPLINK": "giacliente" when the user already holds
     * the linked card, "nuovocliente" when it was just added, otherwise null. It is reset after
     * each start.
     */
    private String messaggio = null;
    /**
     * Stays null until mUtenteListener reads an "anagrafica" node. While it is null,
     * operazioni_login goes through verifyUser rather than straight to startLansatra.
     */
    private Utente utenteGlobal = null;
    /**
     * Name typed in the registration dialog. It replaces the provider's name when the first
     * database record is written for this account.
     */
    private String nomeUtenteProvvisorio = null;
    private CallbackManager callbackManager;

    public LoginButton facebookButton;
    private CheckBox TeC;
    private CheckBox Privacy;
    private TextView Privacylink;
    private TextView TeClink;
    private FloatingActionButton buttonmail;

    private boolean mResolvingError = false;
    private Activity act = null;

    private SharedPreferences sp;
    /**
     * Read from shared preferences in operazioni_login; true sends the user to ActivityNegozio,
     * false to ActivityCliente.
     */
    private boolean impostazione_negozio;
    private String IDcliente;

    /**
     * True only when a link containing "add" parsed into three ids that pass isChiaveValida;
     * startLansatra then runs the card-joining path.
     */
    private boolean arrivo_deeplink = false;
    private String link, link2, id_vetrina, id_negoziante, id_tessera;
    /**
     * Value of the "target_url" query parameter of the launching intent, when it has one;
     * checkDeepLink resolves it in place of the intent itself.
     */
    private String dynamiclinkFB = null;
    int trova_add;

    private DatabaseReference mDatabase = null;
    /**
     * Reference to utenti/<uid>, kept so the continuous mUtenteListener can be removed from the
     * same node later.
     */
    private DatabaseReference mUtente = null;
    private ImageView imgProfilePic;
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Spinner opened in onCreate before any async work; it is dismissed when the login screen is
     * shown or the next activity starts.
     */
    private ProgressDialog progressDialog = null;
    private Dialog dialog_circle;
    private ConnectionResult mConnectionResult;


    /**
     * Routes on the credentials bundle. A userID of "null" shows the login screen, an unverified
     * "password" account gets a verification mail, and any other account starts the database
     * lookup. A null bundle does nothing, so the spinner stays up.
     */
    private void verifyUser(Bundle user) {


        if(user!=null) {
            String userID = user.getString("userID");
            String nome = user.getString("nome");
            String email = user.getString("email");
            String provider = user.getString("provider");
            Boolean verificato = user.getBoolean("verified");

            firebaseUser = new Utente(nome, email, 0, provider);

            firebaseUser.setUid(userID);


            // The check compares against the literal string "null", not a null reference, so the
            // bundle must carry that text when no user is signed in.
            if (0 == userID.compareTo("null")) {
                if (progressDialog != null) progressDialog.dismiss();
                show_activity_login();

            } else if (0 == provider.compareTo("password") && !verificato) {
                // At the start the login screen is not set yet: it goes under the mail dialog.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    show_activity_login();
                }

                // A new verification mail is sent each time an unverified email account reaches
                // here, including at startup. The confirmation dialog appears only if sending
                // succeeds.
                mAuth.getCurrentUser().sendEmailVerification()
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (task.isSuccessful()) {
                                    show_dialog_mail_inviata();
                                }
                            }
                        });


            } else {
                // The database reference is fetched here because check_utente_lansatra and the
                // later writes all use mDatabase.
                mDatabase = ((Lansatra) getApplication()).getDBreference();
                check_utente_lansatra(firebaseUser.uid);
            }
        }

    }

    /**
     * Tells the user a verification mail was sent. The OK button has no action beyond closing the
     * dialog.
     */
    public  void show_dialog_mail_inviata() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LoginActivity.this);
        alertDialogBuilder.setTitle(getString(R.string.mail_inviata));
        alertDialogBuilder.setMessage(getString(R.string.mail_verifica_inviata));

        alertDialogBuilder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });


        alertDialogBuilder.show();
    }

    private void check_utente_lansatra(String firebaseUserID) {
        // This is a continuous listener, not a single read. For a new user it fires once with no
        // "anagrafica", the record is written, and the write fires it again so startLansatra runs.
        // It is removed in login_modalita_start and onStop.
        mUtente = mDatabase.child("utenti/").child(firebaseUserID);
        mUtente.addValueEventListener(mUtenteListener);
    }

    /**
     * Stamps the registration time in epoch milliseconds and writes the user under
     * utenti/<uid>/anagrafica. That write makes mUtenteListener fire again, this time with the
     * record present.
     */
    private void salva_utente_lansatra(Utente utenteGlobal) {
        utenteGlobal.data_registrazione = System.currentTimeMillis();
        String uid = utenteGlobal.uid;
        // The uid is taken out before the write so it is stored only as the node key, not inside
        // "anagrafica". As a side effect the passed object loses its uid.
        utenteGlobal.uid = null;
        mDatabase.child("utenti").child(uid).child("anagrafica").setValue(utenteGlobal);

    }

    /**
     * Decides between creating the record and starting the app. The first snapshot without
     * "anagrafica" leads to a save, and the snapshot caused by that save leads to startLansatra.
     */
    private ValueEventListener mUtenteListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // utenteGlobal is only ever set here, from the node's key and its "anagrafica" child;
            // without that child it keeps its old value.
            if(dataSnapshot.hasChild("anagrafica")) {
                utenteGlobal = new Utente(dataSnapshot.child("anagrafica"), dataSnapshot.getKey());
                utenteGlobal.uid = dataSnapshot.getKey();
            }

                // The provisional name from registration is applied only when the record is being
                // created, so later logins keep the stored name.
                if (utenteGlobal == null) {
                    if(nomeUtenteProvvisorio!=null) {firebaseUser.nome=nomeUtenteProvvisorio; }
                    salva_utente_lansatra(firebaseUser);
                } else {
                    startLansatra(utenteGlobal);
                }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            Log.d(TAG, "Errore: utente non trovato");
        }
    };

    /**
     * Parses the resolved link, then always continues with operazioni_login. With no link data, or
     * a link without "add", arrivo_deeplink stays false and the login goes on as usual.
     */
    private OnSuccessListener linkSuccessListener = new OnSuccessListener<PendingDynamicLinkData>() {
        @Override
        public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {

            if (pendingDynamicLinkData != null) {
                Uri deepLink = pendingDynamicLinkData.getLink();
                if (deepLink != null) {
                    // Only links containing "add" are parsed here; any other link logs in as usual.
                    if (deepLink.toString().contains("add")) {
                        estraiInfoDeepLink(deepLink.toString());

                        arrivo_deeplink = isChiaveValida(id_tessera)
                                && isChiaveValida(id_vetrina)
                                && isChiaveValida(id_negoziante);

                    }
                }
                // Called after parsing whatever the link contained, so an unusable link still
                // reaches the normal login.
                operazioni_login();

            } else {
                arrivo_deeplink=false;

                operazioni_login();
            }
        }
    };

    /**
     * A failed link lookup is reported with a toast and treated as no link, so startup is not
     * blocked.
     */
    private OnFailureListener linkFailureListener = new OnFailureListener() {
        @Override
        public void onFailure(@NonNull Exception e) {
            // Handle any errors
            arrivo_deeplink=false;
            Toast.makeText(act, getString(R.string.error_dynamic_link), Toast.LENGTH_SHORT).show();
            operazioni_login();
        }
    };


    /**
     * With a valid link, reads the user's "tessere_personali" once to see whether the linked card
     * is already held. The outcome sets messaggio, and either path ends in login_modalita_start,
     * directly or through aggiungi_cliente_vetrina_tessera.
     */
    private void startLansatra(final Utente utenteGlobal) {

        if (arrivo_deeplink) {
            IDcliente = ((Lansatra)getApplication()).getFirebaseUserID();

            mDatabase = ((Lansatra)getApplication()).getDBreference();
            // The path uses the id returned by the application object, not the uid on
            // utenteGlobal; the card-adding writes later use utenteGlobal.uid.
            mDatabase.child("utenti").child(IDcliente).child("tessere_personali").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    // Only the presence of the card key is checked, not its contents. For example,
                    // id_tessera "T1" with a child "T1" gives "giacliente".
                    if (dataSnapshot.hasChild(id_tessera)) {
                        messaggio = "giacliente";
                        login_modalita_start(utenteGlobal);
                    } else {

                        messaggio = "nuovocliente";
                        aggiungi_cliente_vetrina_tessera();

                    }
                }

                @Override

                public void onCancelled(DatabaseError databaseError) {
                }
            });
        }
        else {
            login_modalita_start(utenteGlobal);
        }
    }

    /**
     * Dismisses the spinner and opens ActivityNegozio or ActivityCliente with the user's uid and
     * messaggio as extras. It then finishes this activity so Back does not return to the login.
     */
    public void login_modalita_start(Utente utenteGlobal){
            if(progressDialog!=null) progressDialog.dismiss();

            // The node listener is continuous, so it must be removed before any later write under
            // utenti/<uid>, such as the card copy, re-runs startLansatra and starts a second
            // activity.
            if (mUtente != null) mUtente.removeEventListener(mUtenteListener);

            // The two branches build identical bundles and differ only in the target activity
            // class.
            if(impostazione_negozio) {
                Intent activity = new Intent(this, ActivityNegozio.class);
                Bundle bundle = new Bundle();
                bundle.putString("userID",utenteGlobal.uid);
                bundle.putString("ARRIVODEEPLINK", messaggio);
                activity.putExtras(bundle);
                startActivity(activity);
                // Cleared after the intent is built so a later start through this instance does
                // not repeat the link message.
                messaggio=null;
                finish();
            }

            else {
                Intent activity = new Intent(this, ActivityCliente.class);
                Bundle bundle = new Bundle();
                bundle.putString("userID", utenteGlobal.uid);
                bundle.putString("ARRIVODEEPLINK", messaggio);
                activity.putExtras(bundle);
                startActivity(activity);

                messaggio=null;
                finish();
            }
    }

    /**
     * Inflates the login layout and wires its controls: Facebook and Google sign-in, the email
     * dialog, the terms and privacy pages, and the exit back to the welcome tour. The three
     * sign-in buttons act only when both the terms and privacy boxes are ticked; otherwise they
     * show the terms snackbar.
     */
    private void show_activity_login() {
        setContentView(R.layout.activity_login);

        //per facebook
        FacebookSdk.setAutoLogAppEventsEnabled(false);
        FacebookSdk.setAdvertiserIDCollectionEnabled(false);
        // Register the Facebook login callback
        callbackManager = CallbackManager.Factory.create();
        // The callback runs when onActivityResult forwards the Facebook request code to
        // callbackManager; a success turns the token into a Firebase credential.
        LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK).registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                handleFacebookAccessToken(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
                Toast.makeText(LoginActivity.this, error.getLocalizedMessage(), Toast.LENGTH_LONG).show();

            }
        });

        facebookButton = (LoginButton) findViewById(R.id.authButton);
        buttonmail = (FloatingActionButton) findViewById(R.id.mail_login);

        FloatingActionButton facebook = (FloatingActionButton) findViewById(R.id.imageFB);
        facebook.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // TeC and Privacy are assigned further down in this method, which still works
                // because the fields are read only when a button is clicked.
                if (TeC.isChecked() && Privacy.isChecked()) {
                    LoginManager.getInstance().logInWithReadPermissions(LoginActivity.this, Arrays.asList("email", "public_profile"));
                } else {
                    if (TeC.isChecked()) {
                        Snackbar snackbar = Snackbar
                                .make(TeC, getString(R.string.termini_servizio)+"\n", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(Color.parseColor("#E91E63"));
                        snackbar.show();

                    } else {
                        Snackbar snackbar = Snackbar
                                .make(TeC, getString(R.string.termini_servizio)+"\n", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(Color.parseColor("#E91E63"));
                        snackbar.show();

                    }
                }
            }
        });

        FloatingActionButton google = (FloatingActionButton) findViewById(R.id.imageGoogle);
        google.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (TeC.isChecked() && Privacy.isChecked()) {
                    signInWithGplus();
                } else {
                    if (TeC.isChecked()) {

                        Snackbar snackbar = Snackbar
                                .make(TeC, getString(R.string.termini_servizio)+"\n", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(Color.parseColor("#E91E63"));
                        snackbar.show();

                    } else {
                        Snackbar snackbar = Snackbar
                                .make(TeC, getString(R.string.termini_servizio)+"\n", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(Color.parseColor("#E91E63"));
                        snackbar.show();

                    }
                }
            }
        });

        facebookButton.setPermissions(Arrays.asList("public_profile, email"));
        // These fields must be set before this method returns, as the click handlers above
        // dereference them.
        TeC = (CheckBox) findViewById(R.id.checkboxTeC);
        Privacy = (CheckBox) findViewById(R.id.checkBoxProvacy);

        TextView exit = (TextView) findViewById(R.id.txtexit);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Resetting "PrimoAvvioWelcome" to 0 makes the welcome tour run again. commit
                // writes synchronously, before the welcome screen starts.
                SharedPreferences.Editor edit_sp = sp.edit();
                edit_sp.putInt("PrimoAvvioWelcome", 0);
                edit_sp.commit();

              Intent activity = new Intent(LoginActivity.this, WelcomeActivity.class);
              startActivity(activity);
              finish();


            }
        });

        TextView titolo2 = (TextView) findViewById(R.id.titolo2);
        titolo2.setText(getString(R.string.app_name));
        // The title font is loaded from the app's assets; the file must exist there or
        // createFromAsset throws.
        Typeface custom_font = Typeface.createFromAsset(getAssets(),  "HarlowSolidItalic.ttf");
        titolo2.setTypeface(custom_font);
        TeClink = findViewById(R.id.TeClink);
        Privacylink = findViewById(R.id.privacy);
        Privacylink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent activity = new Intent(LoginActivity.this, PrivacyConditions.class);
                startActivity(activity);
            }
        });
        TeClink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent activity = new Intent(LoginActivity.this, TermsConditions.class);
                startActivity(activity);
            }
        });

        // Opens the email login dialog as non-cancelable; its positive button calls back into
        // onLoginPositiveClick.
        buttonmail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (TeC.isChecked() && Privacy.isChecked()) {
                    FragmentManager fm = getSupportFragmentManager();
                    LoginDialogFragment dialog = LoginDialogFragment.newInstance();
                    dialog.setCancelable(false);
                    dialog.show(fm, LoginDialogFragment.TAG);
                } else {
                    if (TeC.isChecked()) {

                        Snackbar snackbar = Snackbar
                                .make(TeC, getString(R.string.termini_servizio)+"\n", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(Color.parseColor("#E91E63"));
                        snackbar.show();

                    } else {
                        Snackbar snackbar = Snackbar
                                .make(TeC, getString(R.string.termini_servizio)+"\n", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(Color.parseColor("#E91E63"));
                        snackbar.show();

                    }
                }
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Logs an app activation event with the Facebook SDK each time the activity resumes.
        AppEventsLogger.activateApp(getApplication());
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

      act=this;

          // The ID token requested here is what firebaseAuthWithGoogle turns into a Firebase
          // credential; without requestIdToken getIdToken would have nothing to return.
          GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(getString(R.string.default_web_client_id))
                    .requestEmail()
                    .build();

          mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        // Intent data is present when the activity was opened from a link; its "target_url"
        // parameter may hold the dynamic link to resolve.
        Intent intent = getIntent();
        Uri ilink = intent.getData();

        if (ilink!=null) {
            dynamiclinkFB = ilink.getQueryParameter("target_url");
        }

        // Shown before any branching, so every path below must end by dismissing it, either in
        // show_activity_login's callers or in login_modalita_start.
        showProgressdialog();

        // With link data the login is deferred until the link resolves; without it the login
        // starts at once.
        if(ilink != null)
            checkDeepLink(dynamiclinkFB);
        else
            operazioni_login();


    }


    /**
     * Resolves the dynamic link from "target_url" when present, else from the intent itself. The
     * listeners are scoped to this activity, so they are dropped if it stops before the lookup
     * completes.
     */
    private void checkDeepLink(String url) {

        if (url != null) {
            FirebaseDynamicLinks.getInstance().getDynamicLink(Uri.parse(url))
                    .addOnSuccessListener(this, linkSuccessListener)
                    .addOnFailureListener(this, linkFailureListener);
        } else {

            FirebaseDynamicLinks.getInstance()
                    .getDynamicLink(getIntent())
                    .addOnSuccessListener(this, linkSuccessListener)
                    .addOnFailureListener(this, linkFailureListener);
        }

    }


    /**
     * Splits a link after its first "add" into card, shop and owner ids, and leaves all three null
     * when the link does not have two separators after that point. For example, ".../add/T1/V1/N1"
     * gives id_tessera "T1", id_vetrina "V1" and id_negoziante "N1".
     */
    private void estraiInfoDeepLink(String deepLink) {
        id_tessera = null;
        id_vetrina = null;
        id_negoziante = null;
        boolean formatoVecchio = isOldFormat(deepLink);
        // A link containing "#" anywhere is read in the old format: "#" separates the ids and the
        // ids start right after "add", as in "addT1#V1#N1". Otherwise "/" is used and one extra
        // character after "add" is skipped.
        String separatore = formatoVecchio ? "#" : "/";
        trova_add = deepLink.indexOf("add");
        int inizio = trova_add + (formatoVecchio ? 3 : 4);
        // Guards the substring: no "add" gives -1, and a new-format link ending exactly in "add"
        // would start past the end.
        if (trova_add < 0 || inizio > deepLink.length()) return;
        link = deepLink.substring(inizio);
        int fine_tessera = link.indexOf(separatore);
        if (fine_tessera < 0) return;
        link2 = link.substring(fine_tessera + 1);
        int fine_vetrina = link2.indexOf(separatore);
        if (fine_vetrina < 0) return;
        // The ids are assigned only after both separators are found, so a partial link never
        // leaves one id set and the others null.
        id_tessera = link.substring(0, fine_tessera);
        id_vetrina = link2.substring(0, fine_vetrina);
        id_negoziante = link2.substring(fine_vetrina + 1);
    }

    /**
     * Rejects null, empty, and any key containing '.', '#', '$', '[', ']' or '/', the characters
     * Firebase Realtime Database forbids in keys. The ids are later used as path segments.
     */
    private boolean isChiaveValida(String chiave) {
        return chiave != null && !chiave.isEmpty() && !chiave.matches("(?s).*[.#$\\[\\]/].*");
    }

    /**
     * The presence of any "#" is the only test for the old link format.
     */
    private boolean isOldFormat(String deepLink) {
        return deepLink.contains("#");
    }

    @Override
    public void onStop() {
        super.onStop();

        // Also detaches the node listener when the activity stops, so no database change starts an
        // activity from a stopped login screen.
        if (mUtente != null)
            mUtente.removeEventListener(mUtenteListener);

    }


    /**
     * Reads the shop's node once and copies every child of its "cards" and "promo" into the user's
     * nodes. The same batch adds a notification for the owner and lists the user under the shop's
     * clients. The next activity starts right away, without waiting for the read or the write.
     */
    public void aggiungi_cliente_vetrina_tessera() {
        mDatabase.child("vetrine").child(id_vetrina).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Map<String, Object> aggiorna_utente = new HashMap<>();

                // A shop node with no children writes nothing: no cards, no notification and no
                // client entry.
                if (dataSnapshot.getChildrenCount() > 0) {
                    // per ogni fidelity card o promo
                    for (DataSnapshot opzioni : dataSnapshot.getChildren()) {
                        // Only the "cards" and "promo" children are copied; any other key under
                        // the shop is ignored.
                        switch (opzioni.getKey()) {
                            case "cards":
                                DataSnapshot tutte_tessere_punti = opzioni;
                                for (DataSnapshot ogni_tessera : tutte_tessere_punti.getChildren()) {
                                    Map<String, Object> tessera = preparaCarta(ogni_tessera);
                                    aggiorna_utente.put("utenti/" + utenteGlobal.uid + "/tessere_personali/"+ogni_tessera.getKey(), tessera);

                                }
                                break;
                            case "promo":
                                DataSnapshot tutte_promozioni = opzioni;
                                for (DataSnapshot ogni_promo : tutte_promozioni.getChildren()) {
                                    Map<String, Object> promo = preparaPromo(ogni_promo);
                                    aggiorna_utente.put("utenti/" + utenteGlobal.uid +  "/promo/" + ogni_promo.getKey(), promo);

                                }
                                break;

                        }
                    }

                    // The notification names the user who joined and is addressed to the shop
                    // owner's node, not the user's own.
                    Notifica notifica1 = new Notifica(String.valueOf(utenteGlobal.uid), utenteGlobal.nome, getString(R.string.Notifica7b), getString(R.string.Notifica7a)+" "+utenteGlobal.nome, null, 4);
                    // qui prendiamo una chiave dal nodo notifiche del negoziante
                    String key_notifica = mDatabase.child("utenti/" + id_negoziante + "/notifiche/").push().getKey();
                    Map<String, Object> notifica_da_inviare = notifica1.toMap();
                    aggiorna_utente.put("utenti/" + id_negoziante + "/notifiche/" + key_notifica, notifica_da_inviare);
                    aggiorna_utente.put("utenti/" + id_negoziante + "/notifiche/" + key_notifica, notifica_da_inviare);
                    // The user's full map is stored under vetrine/<id_vetrina>/clienti/<uid>, so
                    // the shop side sees the new client.
                    aggiorna_utente.put("vetrine/" + id_vetrina + "/clienti/" + utenteGlobal.uid, utenteGlobal.toMap());

                    // A single multi-path updateChildren applies the cards, promos, notification
                    // and client entry atomically: all of them are written or none.
                    mDatabase.updateChildren(aggiorna_utente);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // Runs right after the read is registered, before its callback; the earlier listener
        // removal keeps the later write from triggering another start.
        login_modalita_start(utenteGlobal);
    }


    /**
     * Round-trips a card snapshot through TesseraPunti so the copy has that type's map layout.
     */
    private Map<String, Object> preparaCarta(DataSnapshot carta) {
        TesseraPunti tessera_da_mettere = new TesseraPunti(carta);
        return tessera_da_mettere.toMap();
    }


    /**
     * Same round-trip for promotions through Promo.
     */
    private Map<String, Object> preparaPromo(DataSnapshot promo) {
        Promo promo_da_mettere = new Promo(promo);
        return promo_da_mettere.toMap();
    }

    /**
     * Common entry after link handling. It sets up mAuth and the preferences that every later step
     * depends on, so the sign-in callbacks can assume mAuth is set.
     */
    public void operazioni_login() {
        mAuth = FirebaseAuth.getInstance();
        sp = getSharedPreferences("your_prefs", Activity.MODE_PRIVATE);
        impostazione_negozio = sp.getBoolean("ImpostazioneNegozio", false);
        // A user already loaded by mUtenteListener skips the credential check and goes straight to
        // startLansatra.
        if(utenteGlobal==null)
            verifyUser(((Lansatra) getApplication()).getAuthManager().getUserCredentials());
        else
            startLansatra(utenteGlobal);
    }

    /**
     * Starts the Google account picker; the answer comes back in onActivityResult under
     * RC_SIGN_IN.
     */
    private void signInWithGplus() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);

    }


    /**
     * Email login from the dialog. A failure shows a toast and leaves the login screen as is; a
     * success re-runs verifyUser, which also catches unverified addresses.
     */
    @Override
    public void onLoginPositiveClick(String email, String password) {
        mAuth.signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "signInWithEmail:failed", task.getException());
                            Toast.makeText(LoginActivity.this, getString(R.string.errore_login),
                                    Toast.LENGTH_LONG).show();
                        } else {

                            verifyUser(((Lansatra) getApplication()).getAuthManager().getUserCredentials());
                        }

                    }
                });

    }

    /**
     * Creates the account only when email and password are non-empty, then sends a verification
     * mail. Nothing else runs here, so the user must verify and log in afterwards.
     */
    @Override
    public void onRegisterPositiveClick(String email, String password, String nome) {
        if (!email.equals("") && !password.equals("")) {
            // Stored before the account is created because the database record is written later,
            // in mUtenteListener, on the next successful login.
            nomeUtenteProvvisorio = nome;
            mAuth.createUserWithEmailAndPassword(email, password)
                    .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {

                            if (!task.isSuccessful()) {
                                Log.w(TAG, "signInWithCredential", task.getException());
                                Toast.makeText(LoginActivity.this, getString(R.string.errore_login), Toast.LENGTH_LONG).show();
                            } else {
                              FirebaseAuth.getInstance().getCurrentUser().sendEmailVerification()
                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                                if (task.isSuccessful()) {
                                                    show_dialog_mail_inviata();
                                                }
                                            }
                                        });
                            }
                        }
                    });
        } else {

            Snackbar snackbar = Snackbar
                    .make(buttonmail, getString(R.string.registrati_fail)+"\n", Snackbar.LENGTH_SHORT);
            snackbar.getView().setBackgroundColor(Color.parseColor("#E91E63"));
            snackbar.show();
        }


    }

    @Override
    public void onChangePasswordClick(String email) {
        // Only an address that is non-empty and contains "@" triggers the reset mail. Failures and
        // invalid input show nothing.
        if (!email.equals("") && email.contains("@")) {
            mAuth.sendPasswordResetEmail(email)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful()) {
                                Toast.makeText(LoginActivity.this, getString(R.string.mail_inviata),
                                        Toast.LENGTH_LONG).show();
                            }

                        }
                    });
        }


    }

    /**
     * Asks for the accounts permission again, using PERMESSO_ACCOUNT as the request code.
     */
    public void chiediancora() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.GET_ACCOUNTS}, PERMESSO_ACCOUNT);
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode,
                                 Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);

        // Routes results by request code: RC_SIGN_IN goes to Google handling, and the Facebook
        // SDK's login code goes to callbackManager. That manager exists only after
        // show_activity_login has run.
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
            // An unsuccessful or cancelled Google sign-in is dropped without a message, leaving
            // the login screen as it was.
            if (result.isSuccess()) {
                GoogleSignInAccount account = result.getSignInAccount();
                firebaseAuthWithGoogle(account);
            }


        } else if (requestCode == CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode()) {
            // facebook
            callbackManager.onActivityResult(requestCode, responseCode, intent);
        }

    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        // Only the ID token from the account is used; the access token argument is null.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "signInWithCredential", task.getException());
                            Toast.makeText(LoginActivity.this, getString(R.string.errore_login), Toast.LENGTH_LONG).show();
                        } else {

                            verifyUser(((Lansatra) getApplication()).getAuthManager().getUserCredentials());
                        }
                    }
                });
    }

    /**
     * Exchanges the Facebook access token for a Firebase credential. Success re-runs verifyUser,
     * failure logs and shows a toast.
     */
    private void handleFacebookAccessToken(AccessToken token) {
        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "signInWithCredential", task.getException());
                            Toast.makeText(LoginActivity.this, getString(R.string.errore_login), Toast.LENGTH_LONG).show();
                        } else {

                            verifyUser(((Lansatra) getApplication()).getAuthManager().getUserCredentials());
                        }
                    }
                });
        }

    /**
     * Creates a new non-cancelable spinner each call and keeps only the latest in progressDialog,
     * which is the one later code dismisses.
     */
    public void showProgressdialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.caricamento));
        progressDialog.setMessage(getString(R.string.wait));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

}
