/*
 * Walks the loyalty-card creation wizard that an owner without a shop opens from the shop home,
 * through steps 0 to 6: cell count, goal, front picture or colour, colour, logo, back details and
 * expiry. openWizard signs in, starts the home, presses start and builds the wizard from the
 * intent the home fired, leaving the home stopped so a test can restart it later. done checks the
 * steps in order and stops at the first bad one. Only accepting the confirmation and completing
 * the save writes the shop, the card and the uploads. The wizard's static tesseraGlobal holds the
 * card being built, and the tests read it directly.
 */
package com.lansatra.android.tesseraPunti;

import static com.lansatra.android.TestSupport.done;
import static com.lansatra.android.TestSupport.goTo;
import static com.lansatra.android.TestSupport.idle;
import static com.lansatra.android.TestSupport.press;
import static com.lansatra.android.TestSupport.read;
import static com.lansatra.android.TestSupport.step;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;

import com.google.firebase.database.DataSnapshot;
import com.google.android.material.textfield.TextInputLayout;
import com.lansatra.android.R;
import com.lansatra.android.TestSupport;
import com.lansatra.android.negozio.ActivityNegozio;

import java.io.File;
import java.net.URL;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CreaTesseraTest {

    /**
     * Set by openWizard; the edit case reuses it as the userID extra.
     */
    private String uid;
    /**
     * Kept so tests can stop the home while the wizard is in front, then restart and resume it
     * afterwards.
     */
    private ActivityController<ActivityNegozio> shown;
    private ActivityNegozio home;
    /**
     * Kept so a test can drive configuration changes and lifecycle on the wizard.
     */
    private ActivityController<TesseraPunti_Activity2> wizardShown;

    /** The signed-in owner without a shop sees the demo card and presses start; the wizard covers the shop home. */
    private TesseraPunti_Activity2 openWizard() {
        // The returned uid is both the userID extra and the key under utenti that the tests read
        // back.
        uid = TestSupport.signIn("bar@example.com", "Mario");
        shown = Robolectric.buildActivity(ActivityNegozio.class, new Intent().putExtra("userID", uid)).setup();
        home = shown.get();
        idle();
        // With no shop yet, the home shows the demo goal and hides the stamp selector; in that
        // state the start button leads to the wizard.
        assertEquals(home.getString(R.string.demo_obiettivo), ((TextView) home.findViewById(R.id.txtDescrizioneTessera)).getText().toString());
        assertFalse(home.findViewById(R.id.es_icons).isShown());
        home.findViewById(R.id.btnStart).performClick();
        // The home only records the intent under Robolectric, so the wizard is built here from
        // getNextStartedActivity.
        wizardShown = Robolectric.buildActivity(TesseraPunti_Activity2.class, shadowOf(home).getNextStartedActivity()).setup();
        idle();
        // Pausing and stopping the home mimics the wizard covering it; the creation test later
        // restarts and resumes it to see the new card.
        shown.pause().stop();
        return wizardShown.get();
    }

    /**
     * Looks the field up inside the given step, so steps that reuse an id can each be addressed.
     */
    private static void type(Activity w, int step, int id, String text) {
        ((EditText) step(w, step).findViewById(id)).setText(text);
    }

    @Test
    public void ownerCreatesTheCardFromTheShopHome() throws Exception {
        TesseraPunti_Activity2 wizard = openWizard();
        step(wizard, 0).findViewById(R.id.celle_plus).performClick(); // 10 -> 12 cells
        goTo(wizard, 1);
        type(wizard, 1, R.id.obiettivo_tessera, "Un caffè gratis");
        // The wizard is turned to landscape; the controller returns the same instance afterwards,
        // and the goal typed before the turn is still in the preview.
        Configuration turned = new Configuration(wizard.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        wizardShown.configurationChange(turned); // the phone is turned: the wizard and its card stay
        assertEquals(wizard, wizardShown.get());
        assertEquals("Un caffè gratis", ((TextView) wizard.findViewById(R.id.txtDescrizioneTessera)).getText().toString());
        goTo(wizard, 2);
        // The positive button of the source dialog picks from the gallery, and the negative one at
        // the logo step takes a photo.
        TestSupport.pickFromGallery(wizard, () -> { // the front's picture
            step(wizard, 2).findViewById(R.id.imgViewicon).performClick();
            press(AlertDialog.BUTTON_POSITIVE);
        });
        goTo(wizard, 3);
        // Colour button 5 ends up as colore2 = 5 on the saved card.
        step(wizard, 3).findViewById(R.id.colore5).performClick();
        goTo(wizard, 4);
        TestSupport.takePhoto(wizard, () -> { // the logo
            step(wizard, 4).findViewById(R.id.imgViewicon).performClick();
            press(AlertDialog.BUTTON_NEGATIVE);
        });
        goTo(wizard, 5);
        type(wizard, 5, R.id.attvita_retro_tessera, "Bar Roma");
        type(wizard, 5, R.id.indirizzo_retro_tessera, "Via Roma 1");
        type(wizard, 5, R.id.telefono_retro_tessera, "0123 456");
        assertEquals("Via Roma 1", ((TextView) wizard.findViewById(R.id.txtIndirizzoTessera)).getText().toString()); // the back's preview
        goTo(wizard, 6);
        ((Switch) step(wizard, 6).findViewById(R.id.switch_data)).setChecked(true); // no expiry
        // done opens the confirmation; its positive button starts the save, whose progress dialog
        // reaches 100 once the uploads finish and whose positive button closes the wizard with
        // RESULT_OK.
        done(wizard);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(100, ((ProgressDialog) ShadowDialog.getLatestDialog()).getProgress());
        press(ProgressDialog.BUTTON_POSITIVE);
        assertTrue(wizard.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(wizard).getResultCode());
        // Restarting the stopped home makes it reload and show the new card.
        shown.restart().resume();
        idle();

        DataSnapshot shops = read("utenti/" + uid + "/vetrine_gestite");
        // This fresh owner has exactly one shop, so the first key is the new shop's id; the
        // owner's list stores the string "true" for it.
        String vid = shops.getChildren().iterator().next().getKey();
        assertEquals("true", shops.child(vid).getValue());
        DataSnapshot shop = read("vetrine/" + vid);
        assertEquals("Bar Roma", shop.child("anagrafica/nome").getValue());
        assertEquals(uid, shop.child("anagrafica/proprietario").getValue());
        DataSnapshot card = shop.child("cards").getChildren().iterator().next();
        assertEquals("Un caffè gratis", card.child("obiettivo").getValue());
        // max_punti is the cell count chosen in step 0, and data_scadenza -1 comes from the
        // no-expiry switch.
        assertEquals(12L, card.child("max_punti").getValue());
        assertEquals(5L, card.child("colore2").getValue());
        assertEquals(-1L, card.child("data_scadenza").getValue());
        assertEquals("0123 456", card.child("telefono").getValue());
        String foto = (String) card.child("foto").getValue();
        String logo = (String) card.child("logo").getValue();
        // The front picture is uploaded under the owner's folder with a name containing sfondo,
        // and the logo goes under the same folder without it.
        assertTrue(foto, foto.contains("/lansatra-project.appspot.com/upload/" + uid + "/sfondo"));
        assertTrue(logo, logo.contains("/lansatra-project.appspot.com/upload/" + uid + "/"));
        assertFalse(logo.contains("sfondo"));
        // Opening the download URL must give a non-empty body, so the front picture was really
        // stored.
        assertTrue(new URL(foto).openConnection().getContentLength() > 0);

        // The home shows the new card and its dashboard, then the guided tour.
        assertEquals("Un caffè gratis", ((TextView) home.findViewById(R.id.txtDescrizioneTessera)).getText().toString());
        assertTrue(home.findViewById(R.id.txtClienti).isShown());
        assertTrue(home.findViewById(R.id.es_icons).isShown());
        // The guided tour appears after a delay, so the main looper is advanced two seconds before
        // its text is looked for.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(TestSupport.textOnScreen(home, home.getString(R.string.tutorial_tessera)).isShown());
    }

    private static void assertStoppedAt(TesseraPunti_Activity2 w, int step, int message) {
        // Checks both the slide the wizard moved to and that the step's error text is visible on
        // screen.
        assertEquals(step, w.getCurrentSlide());
        assertTrue(TestSupport.textOnScreen(w, w.getString(message)).isShown());
    }

    @Test
    public void doneChecksEachStepInTurnAndTheExpiryComesFromTheDatePicker() {
        TesseraPunti_Activity2 wizard = openWizard();
        // With nothing filled in, done passes step 0 and stops at the goal step.
        done(wizard);
        assertStoppedAt(wizard, 1, R.string.obiettivo_non_corretto);
        type(wizard, 1, R.id.obiettivo_tessera, "Caffè");
        done(wizard);
        assertStoppedAt(wizard, 1, R.string.obiettivo_non_corretto);
        type(wizard, 1, R.id.obiettivo_tessera, "Un caffè");
        done(wizard);
        // Step 2 with the picture option needs a picture; switching switch_sfondo chooses a colour
        // instead, and step 3 then passes, so the next stop is step 4.
        assertStoppedAt(wizard, 2, R.string.occorrefoto); // picture front without a picture
        ((Switch) step(wizard, 2).findViewById(R.id.switch_sfondo)).setChecked(true);
        done(wizard);
        assertStoppedAt(wizard, 4, R.string.occorrefoto); // picture logo without a picture
        ((Switch) step(wizard, 4).findViewById(R.id.switch_sfondo)).setChecked(true);
        done(wizard);
        // With its switch set, the logo step needs the logo text instead; once that is typed, step
        // 5 passes and done stops at the expiry.
        assertStoppedAt(wizard, 4, R.string.attivita_non_corretto);
        type(wizard, 4, R.id.logotxt, "Bar Roma");
        done(wizard);
        assertStoppedAt(wizard, 6, R.string.scadenza_non_corretto);

        step(wizard, 6).findViewById(R.id.imgCalendar).performClick();
        idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 0 is January, since DatePicker months count from 0; pressing OK fills
        // tesseraGlobal.data_scadenza, which is checked by year and day.
        picker.updateDate(2031, 0, 15);
        press(DatePickerDialog.BUTTON_POSITIVE);
        Calendar expiry = Calendar.getInstance();
        expiry.setTimeInMillis(TesseraPunti_Activity2.tesseraGlobal.data_scadenza);
        assertEquals(2031, expiry.get(Calendar.YEAR));
        assertEquals(15, expiry.get(Calendar.DAY_OF_MONTH));
        done(wizard);
        // Once every step passes, done only shows the confirmation; nothing is written before it
        // is accepted.
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog); // the confirmation
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(read("vetrine").getValue());
    }

    private static String fieldError(Activity w, int step) {
        // Every step used with this helper keeps its title error in a TextInputLayout with the
        // same id, so only the step changes.
        return ((TextInputLayout) step(w, step).findViewById(R.id.input_titolo)).getError().toString();
    }

    @Test
    public void stepsShowTheirErrorsAndTheBackgroundStepKeepsItsChoice() {
        TesseraPunti_Activity2 wizard = openWizard();
        step(wizard, 0).findViewById(R.id.celle_plus).performClick(); // 10 -> 12 cells
        ((TesseraPunti_Crea_1_new) wizard.getSlides().get(0)).settaerroretitolo(0);
        ((TesseraPunti_Crea_1_new) wizard.getSlides().get(0)).errorefoto1();
        // settaerroretitolo(0) on the first slide shows ErrorTitolo1, and the following
        // errorefoto1 call does not replace it.
        assertEquals(wizard.getString(R.string.ErrorTitolo1), fieldError(wizard, 0));
        goTo(wizard, 2);
        TesseraPunti_Crea_3 background = (TesseraPunti_Crea_3) wizard.getSlides().get(2);
        type(wizard, 2, R.id.titolo, "Caffè");
        // "Caffè" fails the background step's direct check, which sets ErrorTitolo2 on its field.
        assertFalse(background.controlloerrori_diretto());
        assertEquals(wizard.getString(R.string.ErrorTitolo2), fieldError(wizard, 2));
        type(wizard, 2, R.id.titolo, "Un caffè");
        ((Switch) step(wizard, 2).findViewById(R.id.switch_sfondo)).setChecked(true); // a colour, no picture
        assertTrue(background.controlloerrori_diretto());
        // The cell count chosen in step 0 is still 12 after moving through the later steps.
        assertEquals(12, wizard.celle);
        goTo(wizard, 3);
        ((TesseraPunti_Crea_4) wizard.getSlides().get(3)).settaerroretitolo(1);
        assertFalse(((TesseraPunti_Crea_4) wizard.getSlides().get(3)).controlloerrori_diretto());
        // On this slide index 1 shows ErrorTitolo1, while on slide 5 the same index shows
        // ErrorTitolo2, so what an index shows depends on the slide.
        assertEquals(wizard.getString(R.string.ErrorTitolo1), fieldError(wizard, 3));
        goTo(wizard, 4);
        ((TesseraPunti_Crea_5) wizard.getSlides().get(4)).settaerroretitolo(0);
        assertEquals(wizard.getString(R.string.ErrorTitolo1), fieldError(wizard, 4));
        goTo(wizard, 5);
        ((TesseraPunti_Crea_7) wizard.getSlides().get(5)).settaerroretitolo(1);
        ((TesseraPunti_Crea_7) wizard.getSlides().get(5)).errorefoto1();
        // errorefoto1 after settaerroretitolo(1) leaves ErrorTitolo2 shown on step 5.
        assertEquals(wizard.getString(R.string.ErrorTitolo2), fieldError(wizard, 5));

        // The logo is taken and the user leaves before it shows as chosen.
        goTo(wizard, 4);
        TestSupport.takePhoto(wizard, () -> {
            step(wizard, 4).findViewById(R.id.imgViewicon).performClick();
            press(AlertDialog.BUTTON_NEGATIVE);
        });
        // The wizard is destroyed while the photo result may still be pending; idling the looper
        // three more seconds runs any delayed callbacks, and the test passes only if they do not
        // fail against the destroyed activity.
        wizardShown.pause().stop().destroy();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

        // Editing a card with a picture: the background step keeps it.
        String foto = TestSupport.picture("sfondo.jpg").getAbsolutePath();
        TesseraPunti_Activity2 edit = TestSupport.start(TesseraPunti_Activity2.class, new Intent()
                .putExtra("userID", uid).putExtra("id_tessera", "c1").putExtra("id_vetrina", "v1")
                .putExtra("nome_vetrina", "Bar Roma").putExtra("obiettivo", "Un caffè gratis").putExtra("foto", foto)
                .putExtra("max_punti", 10).putExtra("colore1", -1).putExtra("colore2", 5));
        goTo(edit, 2);
        type(edit, 2, R.id.titolo, "Un caffè");
        // With a goal that passes, the background step's check keeps the existing picture:
        // tesseraGlobal.foto still holds the path from the intent.
        assertTrue(((TesseraPunti_Crea_3) edit.getSlides().get(2)).controlloerrori_diretto());
        assertEquals(foto, TesseraPunti_Activity2.tesseraGlobal.foto);
    }

    @Test
    public void aPictureThatCannotBeReadOrUploadedIsReportedAndTheWizardStaysOpen() {
        TesseraPunti_Activity2 wizard = openWizard();
        // The provider answers with a cursor that has a DATA column but no rows, so the picked
        // image yields no file path.
        ShadowContentResolver.registerProviderInternal("com.example.empty", new ContentProvider() { // a gallery with no row for it
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
                return new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            }
            @Override public String getType(Uri u) { return "image/jpeg"; }
            @Override public Uri insert(Uri u, ContentValues v) { return null; }
            @Override public int delete(Uri u, String s, String[] a) { return 0; }
            @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
        // Calls onActivityResult directly, as if the gallery had returned that URI; the unreadable
        // picture only produces a toast.
        wizard.onActivityResult(TesseraPunti_Activity2.GALLERY_PICTURE, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.example.empty/1")));
        assertEquals(wizard.getString(R.string.impossibile_foto), ShadowToast.getTextOfLatestToast());

        goTo(wizard, 1);
        type(wizard, 1, R.id.obiettivo_tessera, "Un caffè gratis");
        goTo(wizard, 2);
        TestSupport.pickFromGallery(wizard, () -> {
            step(wizard, 2).findViewById(R.id.imgViewicon).performClick();
            press(AlertDialog.BUTTON_POSITIVE);
        });
        goTo(wizard, 4);
        ((Switch) step(wizard, 4).findViewById(R.id.switch_sfondo)).setChecked(true);
        type(wizard, 4, R.id.logotxt, "Bar Roma");
        goTo(wizard, 6);
        ((Switch) step(wizard, 6).findViewById(R.id.switch_data)).setChecked(true);
        // Deleting the picked file makes the upload fail after the confirmation is accepted.
        assertTrue(new File(TesseraPunti_Activity2.tesseraGlobal.foto).delete()); // gone before the save
        done(wizard);
        press(AlertDialog.BUTTON_POSITIVE);
        ProgressDialog saving = (ProgressDialog) ShadowDialog.getLatestDialog();
        // After the failure, the progress dialog offers only cancel; cancelling closes it, keeps
        // the wizard open and leaves no shop in the database.
        assertFalse(saving.getButton(ProgressDialog.BUTTON_POSITIVE).isEnabled());
        assertTrue(saving.getButton(ProgressDialog.BUTTON_NEGATIVE).isEnabled());
        press(ProgressDialog.BUTTON_NEGATIVE);
        assertFalse(saving.isShowing());
        assertFalse(wizard.isFinishing());
        assertNull(read("vetrine").getValue());
    }

    @Test
    public void aCardWhoseLastRowIsShortSpacesAllItsRows() {
        TesseraPuntiView card = new TesseraPuntiView(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        card.inizializza(13, 0, null, "Un caffè gratis", 0, 0); // rows of 5, 5 and 3 cells of 48dp in 200dp
        float density = card.getResources().getDisplayMetrics().density;
        // Thirteen cells make three rows, leaving 200 - 3 × 48 = 56dp, split into four equal gaps
        // of 14dp (top, two between rows, bottom); padding top is that gap in pixels, truncated to
        // int.
        assertEquals((int) (density * (200 - 48 * 3) / 4), card.findViewById(R.id.gridview).getPaddingTop());
    }
}
