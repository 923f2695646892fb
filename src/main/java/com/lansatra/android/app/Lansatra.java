/*
 * Application subclass that sets up process-wide services once and exposes them through a static
 * instance. onCreate runs in a fixed order: folders, auth manager, a single database reference,
 * periodic data checks, the launch counter, the Play services check and notification channels.
 * Most accessors read or write the private "your_prefs" SharedPreferences file. Its keys
 * (LaunchCount, userID, provider, PrimoAvvioWelcome, ImpostazioneNegozio,
 * PrimoAvvioVetrinaDashboard) are shared with screens such as WelcomeActivity. The class also
 * holds the current points card and showcase objects in memory and caches Analytics trackers.
 */
package com.lansatra.android.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.multidex.MultiDex;

import com.lansatra.android.helpers.FileThread;
import com.lansatra.android.notifications.Notifications;
import com.lansatra.android.services.FirebaseAuthManager;
import com.lansatra.android.services.FirebaseDBListener;
import com.lansatra.android.tipi.TesseraPunti;
import com.lansatra.android.tipi.VetrinaFirebase;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;

public class Lansatra extends Application {

    /** Singleton instance */
    private static Lansatra instance ;
    /**
     * The flag is static, so it lives per process rather than per instance; setMainCreated writes
     * it through an instance method. It starts as true.
     */
    private static boolean mainCreated = true ;
    private static boolean DEBUG_MODE ;

    /** Disponibilità dei servizi di Google Play */
    private Boolean PLAY_SERVICES_ENABLED = false ;
    GoogleApiAvailability googleAPI = null;

    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }
    private String appId = "UA-86133399-2";
    /**
     * Filled lazily by getTracker, with at most one entry per TrackerName.
     */
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
    GoogleAnalytics analyticsInstance ;


    private Intent DBService = null ;
    private Intent authService = null ;

    private FirebaseAuthManager authManager ;

    /** Tessera globale dell'utente */
    private TesseraPunti tesseraGlobal;

    /** Vetrina globale */
    private VetrinaFirebase vetrinaGlobal;

    /** Riferimento al database - creato una sola volta e riutilizzato ovunque */
    private DatabaseReference  mDatabase = null ;

    /**
     * Returns null until onCreate has run, because instance is assigned there.
     */
    public static Lansatra getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so the helpers called below can already reach getInstance().
        instance = this;

        // Crea la struttura di cartelle in memoria interna
        FileThread.createLansatraFolder(getApplicationContext());

        // Si connette al servizio di autenticazione
        initializeFirebaseAuth();

        // Connessione con il database
        collegaFirebaseDB();

        // Avvio dei controlli periodici sui dati
        FirebaseDBListener.setupPeriodicCheck() ;

        // Conteggio numero di aperture dell'app
        incrementaLaunchCount() ;

        // Controllo disponibilità su servizi google
        googleAPI = GoogleApiAvailability.getInstance();
        // Any result other than SUCCESS leaves the flag false, for example when the service is
        // missing, disabled or needs an update.
        int result = googleAPI.isGooglePlayServicesAvailable(getApplicationContext());
        PLAY_SERVICES_ENABLED = result == ConnectionResult.SUCCESS ;

        Notifications.getInstance(this).createNotificationChannels();

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so classes in secondary dex files can be loaded
        // by the time onCreate starts.
        MultiDex.install(this);
    }

    /**
     * Connessione a Firebase
     * -> crea una sola connessione e usa i riferimenti per gli altri path
     */
    private void collegaFirebaseDB(){
        // Firebase requires setPersistenceEnabled to be called before any other use of the
        // database instance, and the null guard keeps it to one call per process.
        if(mDatabase==null){
            FirebaseDatabase database = FirebaseDatabase.getInstance();
            database.setPersistenceEnabled(false);

            mDatabase = database.getReference() ;
        }
    }

    /**
     * Null until onCreate has called collegaFirebaseDB.
     */
    public DatabaseReference getDBreference(){
        return mDatabase ;
    }

    public boolean isMainCreated() {
        return mainCreated;
    }

    public boolean isDebugMode(){
        return DEBUG_MODE ;
    }

    public void setMainCreated(boolean mainCreated) {
        Lansatra.mainCreated = mainCreated;
    }

    public long getLaunchCount(){
        SharedPreferences sp = getApplicationContext().getSharedPreferences("your_prefs", Activity.MODE_PRIVATE);
        return sp.getLong("LaunchCount",0) ;
    }

    /**
     * Defaults to true when the key has never been written, so a first visit is reported until
     * setFalsePrimaVoltaDashboard runs.
     */
    public Boolean primaVoltaDashboard(){
        SharedPreferences sp = getApplicationContext().getSharedPreferences("your_prefs", Activity.MODE_PRIVATE);
        return sp.getBoolean("PrimoAvvioVetrinaDashboard", true);
    }

    public void setFalsePrimaVoltaDashboard(){
        SharedPreferences sp= getApplicationContext().getSharedPreferences("your_prefs", Activity.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        spe.putBoolean("PrimoAvvioVetrinaDashboard", false);
        spe.apply();
    }

    /**
     * Read, then write with apply(). For example, a stored 4 becomes 5. apply() updates the
     * in-memory value at once and writes to disk asynchronously.
     */
    public void incrementaLaunchCount(){
        SharedPreferences sp = getApplicationContext().getSharedPreferences("your_prefs", Activity.MODE_PRIVATE);
        long conteggio = sp.getLong("LaunchCount",0) ;

        SharedPreferences.Editor spe = sp.edit();
        spe.putLong("LaunchCount", conteggio+1);
        spe.apply();
    }

    /**
     * "null" is the default for a missing key. Both that default and a stored literal "null"
     * become a real null, so callers only need to test for null.
     */
    public String getFirebaseUserID(){
        SharedPreferences sp = getApplicationContext().getSharedPreferences("your_prefs", Activity.MODE_PRIVATE);
        String userID = sp.getString("userID", "null") ;

        if(userID.compareTo("null") == 0){
            userID = null ;
        }
        return userID ;
    }

    public String getLoginProvider(){
        SharedPreferences sp = getApplicationContext().getSharedPreferences("your_prefs", Activity.MODE_PRIVATE);
        return sp.getString("provider", null) ;
    }

    public void resetLogin(){
        SharedPreferences sp = getApplicationContext().getSharedPreferences("your_prefs", Activity.MODE_PRIVATE);

        SharedPreferences.Editor spe = sp.edit();
        // SharedPreferences treats putString with null as remove, so getFirebaseUserID then falls
        // back to its default and returns null. Setting PrimoAvvioWelcome to 0 makes
        // WelcomeActivity show its mode choice again.
        spe.putString("userID", null);
        spe.putString("provider", null);
        spe.putInt("PrimoAvvioWelcome", 0);
        spe.putBoolean("ImpostazioneNegozio",false);
        spe.apply();
    }

    public boolean getPlayServicesStatus(){
        return PLAY_SERVICES_ENABLED ;
    }

    /**
     * Synchronized so that two threads cannot create separate trackers for the same key. Each
     * TrackerName gets its own Tracker, but all of them are built with the same appId.
     */
    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {

            Tracker t = null;
            t = GoogleAnalytics.getInstance(this).newTracker(appId);

            mTrackers.put(trackerId, t);

        }
        return mTrackers.get(trackerId);
    }

    void initializeFirebaseAuth() {
        authManager = FirebaseAuthManager.getInstance(getApplicationContext());
    }

    public FirebaseAuthManager getAuthManager() {
        return authManager;
    }

    public VetrinaFirebase getVetrinaGlobal() {
        return vetrinaGlobal;
    }

    public void setVetrinaGlobal(VetrinaFirebase vetrinaGlobal) {
        this.vetrinaGlobal = vetrinaGlobal;
    }

    public TesseraPunti getTesseraGlobal() {
        // Hands out a new TesseraPunti constructed from the stored one, not the stored reference
        // itself; returns null when none has been set.
        if(tesseraGlobal!=null){
            return new TesseraPunti(tesseraGlobal);
        }else{
            return null ;
        }

    }

    /**
     * Stores the given reference as it is.
     */
    public void setTesseraGlobal(TesseraPunti tesseraGlobal) {
        this.tesseraGlobal = tesseraGlobal;
    }
}
