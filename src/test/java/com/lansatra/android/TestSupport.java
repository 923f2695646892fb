package com.lansatra.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lansatra.android.app.Lansatra;
import com.lansatra.android.tesseraPunti.PagerAdapterV13;
import com.lansatra.android.tipi.Promo;
import com.lansatra.android.tipi.TesseraPunti;
import com.lansatra.android.tipi.Utente;
import com.lansatra.android.tipi.VetrinaFirebase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** What the tests do as the phone and the server would: run the main looper, start activities, read and write data. */
public final class TestSupport {
    private TestSupport() { }

    /** Runs what is due on the main thread, as the phone's looper would. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Reads a path of the database once, through the app's own reference. */
    public static DataSnapshot read(String path) {
        DataSnapshot[] got = new DataSnapshot[1];
        Lansatra.getInstance().getDBreference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override public void onDataChange(DataSnapshot s) { got[0] = s; }
            @Override public void onCancelled(DatabaseError e) { }
        });
        idle();
        return got[0];
    }

    /** Writes paths of the database, as other users' devices would. */
    public static void write(Map<String, Object> updates) {
        Lansatra.getInstance().getDBreference().updateChildren(updates);
        idle();
    }

    /** Starts an activity as the phone does with this intent, and lets the main looper run. */
    public static <T extends Activity> T start(Class<T> activity, Intent intent) {
        T started = Robolectric.buildActivity(activity, intent).setup().get();
        idle();
        return started;
    }

    /** Starts the activity that {@code from} asked for last, or returns null when it asked for none. */
    public static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        try {
            return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Signs a new user in (Auth stand-in), with the prefs getUserCredentials writes and a profile like the login's; returns the uid. */
    public static String signIn(String email, String nome) {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "segreta1");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        RuntimeEnvironment.getApplication().getSharedPreferences("your_prefs", Context.MODE_PRIVATE).edit()
                .putString("userID", uid).putString("provider", "password").commit();
        write(Collections.singletonMap("utenti/" + uid + "/anagrafica", new Utente(nome, email, 1700000000000L, "password").toMap()));
        return uid;
    }

    /**
     * The owner's shop "v1" as the wizards save it: card "c1" (goal "Un caffè gratis", created at 1700000000000),
     * customer "cl1" with a copy at 4 points, text promotion "p1" ("Sconto estivo") for both, collaborator "co1".
     */
    public static void shopOf(String owner) {
        long created = 1700000000000L;
        TesseraPunti card = new TesseraPunti();
        card.id_vetrina = "v1"; card.nome_vetrina = "Bar Roma"; card.obiettivo = "Un caffè gratis";
        card.indirizzo = "Via Roma 1"; card.telefono = "0123 456"; card.max_punti = 10; card.colore1 = 3; card.colore2 = 5;
        card.data_creazione = created; card.data_scadenza = 1900000000000L;
        Map<String, Object> copy = card.toMap();
        copy.put("n_punti", 4);
        Promo promo = new Promo("-1", 2, "v1", "Bar Roma", "Sconto estivo", "Il 10% su tutto", null, created, 3);
        Map<String, Object> db = new HashMap<>();
        db.put("vetrine/v1/anagrafica", new VetrinaFirebase("Bar Roma", "0123 456", "Via Roma 1", created, owner).toMap());
        db.put("vetrine/v1/cards/c1", card.toMap());
        db.put("utenti/" + owner + "/vetrine_gestite/v1", "true");
        db.put("vetrine/v1/clienti/cl1", new Utente("Anna", "anna@example.com", created, "password").toMap());
        db.put("utenti/cl1/tessere_personali/c1", copy);
        db.put("vetrine/v1/promo/p1", promo.toMap());
        db.put("utenti/cl1/promo/p1", promo.toMap());
        db.put("vetrine/v1/collaboratori/co1", new Utente("Luca", "luca@example.com", created, "password").toMap());
        db.put("utenti/co1/collabora/v1", "true");
        write(db);
    }

    /** The phone's gallery holding one small JPEG: {@code open} makes the app ask for a picture, and the user picks it. */
    public static void pickFromGallery(Activity activity, Runnable open) {
        File picture = picture("gallery.jpg");
        Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
        ShadowContentResolver.registerProviderInternal(uri.getAuthority(), new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
                MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
                c.addRow(new Object[]{picture.getAbsolutePath()});
                return c;
            }
            @Override public String getType(Uri u) { return "image/jpeg"; }
            @Override public Uri insert(Uri u, ContentValues v) { return null; }
            @Override public int delete(Uri u, String s, String[] a) { return 0; }
            @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(picture);
            } catch (FileNotFoundException e) {
                throw new UncheckedIOException(e);
            }
        });
        runAllowing(activity, open);
        Intent pick = startedForResult(activity, Intent.ACTION_PICK);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
    }

    /** The phone's camera: {@code open} makes the app start it; it saves a small JPEG at EXTRA_OUTPUT and returns RESULT_OK. */
    public static void takePhoto(Activity activity, Runnable open) {
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(camera, filter);
        runAllowing(activity, open);
        Intent capture = startedForResult(activity, MediaStore.ACTION_IMAGE_CAPTURE);
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The app's FileProvider maps "images" to files/Images.
        File target = new File(new File(activity.getFilesDir(), "Images"), output.getLastPathSegment());
        if (!target.exists()) {
            throw new IllegalStateException("the app did not give the camera a file: " + output);
        }
        picture("camera.jpg").renameTo(target);
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        idle();
    }

    /** Runs {@code open}; when it makes the app ask for a permission, the user allows it, as in the phone's dialog. */
    private static void runAllowing(Activity activity, Runnable open) {
        ShadowActivity.PermissionsRequest before = shadowOf(activity).getLastRequestedPermission();
        open.run();
        idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        if (asked != null && asked != before) {
            shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
            activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                    new int[asked.requestedPermissions.length]); // all PERMISSION_GRANTED
            idle();
        }
    }

    private static Intent startedForResult(Activity activity, String action) {
        // The started-for-result queue is shared by all activities: earlier entries are passed over.
        for (ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult(); next != null;
                next = shadowOf(activity).getNextStartedActivityForResult()) {
            if (action.equals(next.intent.getAction())) {
                return next.intent;
            }
        }
        throw new IllegalStateException("the app did not ask for " + action);
    }

    /** Step i's view in a card or promotion wizard (its ViewPager of slides). */
    public static View step(Activity wizard, int i) {
        return ((PagerAdapterV13) ((ViewPager) wizard.findViewById(R.id.introViewPager)).getAdapter()).getItem(i).getView();
    }

    /** Goes to that step of a wizard with its next and previous buttons. */
    public static void goTo(Activity wizard, int step) {
        for (ViewPager pager = wizard.findViewById(R.id.introViewPager); pager.getCurrentItem() != step; idle()) {
            wizard.findViewById(pager.getCurrentItem() < step ? R.id.nextSlideImageButton : R.id.previousSlideImageButton).performClick();
        }
    }

    /**
     * Goes on to a wizard's last step, as the user must to see Done, and presses it; the snackbar of
     * an earlier check has gone first, and that of this one has time to show.
     */
    public static void done(Activity wizard) {
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        goTo(wizard, ((ViewPager) wizard.findViewById(R.id.introViewPager)).getAdapter().getCount() - 1);
        wizard.findViewById(R.id.doneSlideButton).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    /** Presses a button (DialogInterface.BUTTON_*) of the dialog shown last. */
    public static void press(int button) {
        Dialog shown = ShadowDialog.getLatestDialog();
        (shown instanceof AlertDialog ? ((AlertDialog) shown).getButton(button)
                : ((androidx.appcompat.app.AlertDialog) shown).getButton(button)).performClick();
        idle();
    }

    /** A small JPEG written now in the app's cache dir. */
    public static File picture(String name) {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return file;
    }

    /** The view on the activity's screen (its window, overlays included) whose text holds this text, or null. */
    public static TextView textOnScreen(Activity activity, String text) {
        return findText(activity.getWindow().getDecorView(), text);
    }

    private static TextView findText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Signs uid in as FirebaseAuthManager.getUserCredentials leaves it: prefs userID and provider. */
    public static void signIn(String uid) {
        RuntimeEnvironment.getApplication().getSharedPreferences("your_prefs", Context.MODE_PRIVATE).edit()
                .putString("userID", uid).putString("provider", "password").commit();
    }

    /** Lets time pass on the main looper, while other threads work, until done holds (at most 10 s). */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("not done in 10 s");
        }
    }

    /** Answers the QR scan that from started last, as zxing's capture activity does with text. */
    public static void scan(Activity from, String text) {
        ShadowActivity.IntentForResult scan = shadowOf(from).getNextStartedActivityForResult();
        shadowOf(from).getNextStartedActivity();
        if (!QR_Scan_verticale.class.getName().equals(scan.intent.getComponent().getClassName())) {
            throw new AssertionError("no scan started: " + scan.intent);
        }
        shadowOf(from).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", text));
        idle();
    }

    /** The text of the QR code in the picture, as a scanner reads it. */
    public static String readQr(Bitmap picture) throws Exception {
        int w = picture.getWidth(), h = picture.getHeight();
        int[] pixels = new int[w * h];
        picture.getPixels(pixels, 0, w, 0, 0, w, h);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
    }
}
