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
import android.content.Intent;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.database.DataSnapshot;
import com.lansatra.android.R;
import com.lansatra.android.TestSupport;
import com.lansatra.android.negozio.ActivityNegozio;

import java.net.URL;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CreaTesseraTest {

    private String uid;
    private ActivityController<ActivityNegozio> shown;
    private ActivityNegozio home;

    /** The signed-in owner without a shop sees the demo card and presses start; the wizard covers the shop home. */
    private TesseraPunti_Activity2 openWizard() {
        uid = TestSupport.signIn("bar@example.com", "Mario");
        shown = Robolectric.buildActivity(ActivityNegozio.class, new Intent().putExtra("userID", uid)).setup();
        home = shown.get();
        idle();
        assertEquals(home.getString(R.string.demo_obiettivo), ((TextView) home.findViewById(R.id.txtDescrizioneTessera)).getText().toString());
        assertFalse(home.findViewById(R.id.es_icons).isShown());
        home.findViewById(R.id.btnStart).performClick();
        TesseraPunti_Activity2 wizard = (TesseraPunti_Activity2) TestSupport.follow(home);
        shown.pause().stop();
        return wizard;
    }

    private static void type(Activity w, int step, int id, String text) {
        ((EditText) step(w, step).findViewById(id)).setText(text);
    }

    @Test
    public void ownerCreatesTheCardFromTheShopHome() throws Exception {
        TesseraPunti_Activity2 wizard = openWizard();
        step(wizard, 0).findViewById(R.id.celle_plus).performClick(); // 10 -> 12 cells
        goTo(wizard, 1);
        type(wizard, 1, R.id.obiettivo_tessera, "Un caffè gratis");
        assertEquals("Un caffè gratis", ((TextView) wizard.findViewById(R.id.txtDescrizioneTessera)).getText().toString());
        goTo(wizard, 2);
        TestSupport.pickFromGallery(wizard, () -> { // the front's picture
            step(wizard, 2).findViewById(R.id.imgViewicon).performClick();
            press(AlertDialog.BUTTON_POSITIVE);
        });
        goTo(wizard, 3);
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
        done(wizard);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(100, ((ProgressDialog) ShadowDialog.getLatestDialog()).getProgress());
        press(ProgressDialog.BUTTON_POSITIVE);
        assertTrue(wizard.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(wizard).getResultCode());
        shown.restart().resume();
        idle();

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
        assertEquals("0123 456", card.child("telefono").getValue());
        String foto = (String) card.child("foto").getValue();
        String logo = (String) card.child("logo").getValue();
        assertTrue(foto, foto.contains("/lansatra-project.appspot.com/upload/" + uid + "/sfondo"));
        assertTrue(logo, logo.contains("/lansatra-project.appspot.com/upload/" + uid + "/"));
        assertFalse(logo.contains("sfondo"));
        assertTrue(new URL(foto).openConnection().getContentLength() > 0);

        // The home shows the new card and its dashboard, then the guided tour.
        assertEquals("Un caffè gratis", ((TextView) home.findViewById(R.id.txtDescrizioneTessera)).getText().toString());
        assertTrue(home.findViewById(R.id.txtClienti).isShown());
        assertTrue(home.findViewById(R.id.es_icons).isShown());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(TestSupport.textOnScreen(home, home.getString(R.string.tutorial_tessera)).isShown());
    }

    private static void assertStoppedAt(TesseraPunti_Activity2 w, int step, int message) {
        assertEquals(step, w.getCurrentSlide());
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
        ((Switch) step(wizard, 2).findViewById(R.id.switch_sfondo)).setChecked(true);
        done(wizard);
        assertStoppedAt(wizard, 4, R.string.occorrefoto); // picture logo without a picture
        ((Switch) step(wizard, 4).findViewById(R.id.switch_sfondo)).setChecked(true);
        done(wizard);
        assertStoppedAt(wizard, 4, R.string.attivita_non_corretto);
        type(wizard, 4, R.id.logotxt, "Bar Roma");
        done(wizard);
        assertStoppedAt(wizard, 6, R.string.scadenza_non_corretto);

        step(wizard, 6).findViewById(R.id.imgCalendar).performClick();
        idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2031, 0, 15);
        press(DatePickerDialog.BUTTON_POSITIVE);
        Calendar expiry = Calendar.getInstance();
        expiry.setTimeInMillis(TesseraPunti_Activity2.tesseraGlobal.data_scadenza);
        assertEquals(2031, expiry.get(Calendar.YEAR));
        assertEquals(15, expiry.get(Calendar.DAY_OF_MONTH));
        done(wizard);
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog); // the confirmation
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(read("vetrine").getValue());
    }
}
