package com.lansatra.android.tesseraPunti;

import static com.lansatra.android.TestSupport.idle;
import static com.lansatra.android.TestSupport.read;
import static com.lansatra.android.TestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.database.DataSnapshot;
import com.lansatra.android.R;
import com.lansatra.android.TestSupport;
import com.lansatra.android.negozio.ActivityNegozio;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CreaTesseraTest {

    private static View slide(TesseraPunti_Activity2 w, int i) {
        return w.getSlides().get(i).getView();
    }

    private static void next(TesseraPunti_Activity2 w) {
        w.findViewById(R.id.nextSlideImageButton).performClick();
        idle();
    }

    private static void type(TesseraPunti_Activity2 w, int slide, int id, String text) {
        ((EditText) slide(w, slide).findViewById(id)).setText(text);
    }

    private static void clickDialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    private static TesseraPunti_Activity2 openWizard() {
        String uid = TestSupport.signIn("bar@example.com", "Mario");
        ActivityNegozio home = start(ActivityNegozio.class, new Intent().putExtra("userID", uid));
        home.findViewById(R.id.btnStart).performClick();
        return (TesseraPunti_Activity2) TestSupport.follow(home);
    }

    @Test
    public void ownerCreatesTheCardFromTheShopHome() throws Exception {
        String uid = TestSupport.signIn("bar@example.com", "Mario");
        ActivityNegozio home = start(ActivityNegozio.class, new Intent().putExtra("userID", uid));
        home.findViewById(R.id.btnStart).performClick();
        TesseraPunti_Activity2 wizard = (TesseraPunti_Activity2) TestSupport.follow(home);
        TextView preview = wizard.findViewById(R.id.txtDescrizioneTessera);

        slide(wizard, 0).findViewById(R.id.celle_plus).performClick(); // 10 -> 12 cells
        next(wizard);
        type(wizard, 1, R.id.obiettivo_tessera, "Un caffè gratis");
        assertEquals("Un caffè gratis", preview.getText().toString());
        next(wizard);

        // The front's picture comes from the gallery.
        TestSupport.pickFromGallery(wizard, () -> {
            slide(wizard, 2).findViewById(R.id.imgViewicon).performClick();
            clickDialog(AlertDialog.BUTTON_POSITIVE);
        });
        next(wizard);
        slide(wizard, 3).findViewById(R.id.colore5).performClick();
        next(wizard);

        // The logo is a photo from the camera.
        TestSupport.takePhoto(wizard, () -> {
            slide(wizard, 4).findViewById(R.id.imgViewicon).performClick();
            clickDialog(AlertDialog.BUTTON_NEGATIVE);
        });
        next(wizard);
        type(wizard, 5, R.id.attvita_retro_tessera, "Bar Roma");
        type(wizard, 5, R.id.indirizzo_retro_tessera, "Via Roma 1");
        type(wizard, 5, R.id.telefono_retro_tessera, "0123 456");
        next(wizard);
        ((Switch) slide(wizard, 6).findViewById(R.id.switch_data)).setChecked(true); // no expiry

        wizard.findViewById(R.id.doneSlideButton).performClick();
        idle();
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(100, progress.getProgress());
        assertTrue(progress.getButton(ProgressDialog.BUTTON_POSITIVE).isEnabled());
        progress.getButton(ProgressDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(wizard.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(wizard).getResultCode());

        DataSnapshot shops = read("utenti/" + uid + "/vetrine_gestite");
        String vid = shops.getChildren().iterator().next().getKey();
        assertEquals("true", shops.child(vid).getValue());
        DataSnapshot shop = read("vetrine/" + vid);
        assertEquals("Bar Roma", shop.child("anagrafica/nome").getValue());
        assertEquals(uid, shop.child("anagrafica/proprietario").getValue());
        DataSnapshot card = shop.child("cards").getChildren().iterator().next();
        assertEquals("Un caffè gratis", card.child("obiettivo").getValue());
        assertEquals(12L, card.child("max_punti").getValue());
        assertEquals(5L, card.child("colore2").getValue());
        assertEquals(-1L, card.child("data_scadenza").getValue());
        assertEquals("Via Roma 1", card.child("indirizzo").getValue());
        assertEquals("0123 456", card.child("telefono").getValue());
        String foto = (String) card.child("foto").getValue();
        String logo = (String) card.child("logo").getValue();
        assertTrue(foto, foto.contains("/lansatra-project.appspot.com/upload/" + uid + "/sfondo"));
        assertTrue(logo, logo.contains("/lansatra-project.appspot.com/upload/" + uid + "/"));
        assertFalse(logo.contains("sfondo"));
        assertTrue(new java.net.URL(foto).openConnection().getContentLength() > 0);

        // Home shows the new card and its dashboard, then the guided tour.
        assertEquals("Un caffè gratis", ((TextView) home.findViewById(R.id.frametessera)
                .findViewById(R.id.txtDescrizioneTessera)).getText().toString());
        assertTrue(home.findViewById(R.id.txtClienti).isShown());
        assertTrue(home.findViewById(R.id.es_icons).isShown());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        View veil = TestSupport.textOnScreen(home, home.getString(R.string.tutorial_tessera));
        assertTrue(veil.isShown());
    }

    /** Goes on to the last step, as the user must to see Done, and presses it. */
    private static void done(TesseraPunti_Activity2 w) {
        while (w.getCurrentSlide() < 6) {
            next(w);
        }
        w.findViewById(R.id.doneSlideButton).performClick();
        idle();
    }

    private static void assertStoppedAt(TesseraPunti_Activity2 w, int slide, int message) {
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS); // the snackbar before it goes
        assertEquals(slide, w.getCurrentSlide());
        assertTrue(TestSupport.textOnScreen(w, w.getString(message)).isShown());
    }

    @Test
    public void doneChecksEachStepInTurnAndTheExpiryComesFromTheDatePicker() {
        TesseraPunti_Activity2 wizard = openWizard();
        done(wizard);
        assertStoppedAt(wizard, 1, R.string.obiettivo_non_corretto);
        type(wizard, 1, R.id.obiettivo_tessera, "Caffè");
        done(wizard);
        assertStoppedAt(wizard, 1, R.string.obiettivo_non_corretto);
        type(wizard, 1, R.id.obiettivo_tessera, "Un caffè");
        done(wizard);
        assertStoppedAt(wizard, 2, R.string.occorrefoto); // picture front without a picture
        ((Switch) slide(wizard, 2).findViewById(R.id.switch_sfondo)).setChecked(true);
        done(wizard);
        assertStoppedAt(wizard, 4, R.string.occorrefoto); // picture logo without a picture
        ((Switch) slide(wizard, 4).findViewById(R.id.switch_sfondo)).setChecked(true);
        done(wizard);
        assertStoppedAt(wizard, 4, R.string.attivita_non_corretto);
        type(wizard, 4, R.id.logotxt, "Bar Roma");
        done(wizard);
        assertStoppedAt(wizard, 6, R.string.scadenza_non_corretto);

        slide(wizard, 6).findViewById(R.id.imgCalendar).performClick();
        idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2031, 0, 15);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
        Calendar expiry = Calendar.getInstance();
        expiry.setTimeInMillis(TesseraPunti_Activity2.tesseraGlobal.data_scadenza);
        assertEquals(2031, expiry.get(Calendar.YEAR));
        assertEquals(15, expiry.get(Calendar.DAY_OF_MONTH));
        done(wizard);
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(read("vetrine").getValue());
    }
}
