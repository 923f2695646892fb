/*
 * Robolectric tests that drive the promotion wizard end to end and check what it writes to the
 * database. openPromos signs in an owner, seeds a shop and opens its promotions list from the shop
 * home. openWizard then taps the add button and keeps the promotions screen and the wizard's
 * controller in fields, so helpers that read promos or wizardController need it to run first. Each
 * test walks the wizard's pages through shown, type and the TestSupport step helpers, then
 * closeAndGetNewPromo checks the save. The last test instead rebuilds the promotions screen from
 * saved state.
 */
package com.lansatra.android.messaggioPromozione;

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
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.database.DataSnapshot;
import com.lansatra.android.R;
import com.lansatra.android.TestSupport;
import com.lansatra.android.negozio.ActivityNegozio;
import com.lansatra.android.negozio.ActivityPromozioni;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CreaPromoTest {

    /**
     * Set by openPromos; the expected upload path of a saved picture contains this user id.
     */
    private String owner;
    private ActivityPromozioni promos;
    /**
     * Kept so a test can rotate, pause or destroy the very wizard it is driving.
     */
    private ActivityController<MessaggioPromozione_Activity> wizardController;

    /** The owner's shop home and its promotions. */
    private Intent openPromos() {
        owner = TestSupport.signIn("bar@example.com", "Mario");
        // Later assertions read vetrine/v1, the promotion p1 and customer cl1, so they depend on
        // the data this call writes for the owner.
        TestSupport.shopOf(owner);
        ActivityNegozio home = TestSupport.start(ActivityNegozio.class, new Intent().putExtra("userID", owner));
        home.findViewById(R.id.layoutPromozioni).performClick();
        // Under Robolectric the click only records the intent; the caller has to start the
        // promotions activity from it.
        return shadowOf(home).getNextStartedActivity();
    }

    /** The owner's shop home, its promotions and the add button: the wizard. */
    private MessaggioPromozione_Activity openWizard() {
        promos = TestSupport.start(ActivityPromozioni.class, openPromos());
        promos.findViewById(R.id.FAB).performClick();
        // Built through a controller rather than TestSupport.start so a test can later send it a
        // configuration change or lifecycle steps.
        wizardController = Robolectric.buildActivity(MessaggioPromozione_Activity.class, shadowOf(promos).getNextStartedActivity()).setup();
        idle();
        return wizardController.get();
    }

    private static void pickPicture(MessaggioPromozione_Activity wizard) {
        TestSupport.pickFromGallery(wizard, () -> {
            // Tapping the picture icon opens a choice; this path answers it with the positive
            // button, while the camera test presses the negative one.
            shown(wizard, R.id.imgViewicon).performClick();
            press(AlertDialog.BUTTON_POSITIVE);
        });
    }

    /** A view of the wizard's current step, once its page has settled, shown whole on the screen as a user must see it to tap it. */
    private static View shown(Activity w, int id) {
        ViewPager pager = w.findViewById(R.id.introViewPager);
        // One second of main-looper time lets the pager's scroll animation and posted work run
        // before its current item is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        pager.computeScroll(); // the frame that ends the page's scroll
        // Looking the id up only in the page of the current item keeps a view on a neighbouring,
        // offscreen page from being used by mistake.
        View view = step(w, pager.getCurrentItem()).findViewById(id);
        Rect seen = new Rect();
        // The visible rectangle must match the view's full size, so a view on a partly scrolled
        // page or a hidden one fails here instead of taking a tap a user could not make.
        assertTrue(view.getGlobalVisibleRect(seen) && seen.width() == view.getWidth() && seen.height() == view.getHeight());
        return view;
    }

    private static void type(Activity w, int id, String text) {
        ((EditText) shown(w, id)).setText(text);
    }

    /** Closes the finished progress dialog and returns the promotion it saved under the shop. */
    private DataSnapshot closeAndGetNewPromo(MessaggioPromozione_Activity wizard) {
        // Progress 100 means the save finished; pressing the positive button must then finish the
        // wizard with RESULT_OK.
        assertEquals(100, ((ProgressDialog) ShadowDialog.getLatestDialog()).getProgress());
        press(ProgressDialog.BUTTON_POSITIVE);
        assertTrue(wizard.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(wizard).getResultCode());
        DataSnapshot shopPromos = read("vetrine/v1/promo");
        // Exactly two children are expected: the existing p1 and the one just saved, which the
        // loop returns as the only key other than p1.
        assertEquals(2, shopPromos.getChildrenCount());
        for (DataSnapshot p : shopPromos.getChildren()) {
            if (!p.getKey().equals("p1")) {
                return p;
            }
        }
        throw new AssertionError("no new promotion");
    }

    @Test
    public void ownerCreatesAPictureAndItReachesEveryCustomer() {
        MessaggioPromozione_Activity wizard = openWizard();
        // Choosing the picture type on step 0 is what makes the saved promotion's tipo 1 further
        // down.
        shown(wizard, R.id.image_scelta).performClick();
        goTo(wizard, 1);
        type(wizard, R.id.titolo_promo, "Sconto di maggio");
        type(wizard, R.id.obiettivo_tessera, "Il 20% su tutto");
        Configuration turned = new Configuration(wizard.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        wizardController.configurationChange(turned); // the phone is turned: the wizard and its steps stay
        // Same instance after the change: the wizard was not recreated, and the title typed on
        // step 1 still shows in txtTitoloPromo.
        assertEquals(wizard, wizardController.get());
        assertEquals("Sconto di maggio", ((TextView) wizard.findViewById(R.id.txtTitoloPromo)).getText().toString());
        goTo(wizard, 2);
        pickPicture(wizard);
        goTo(wizard, 3);
        ((Switch) shown(wizard, R.id.switch_data)).setChecked(true); // no expiry
        done(wizard);

        DataSnapshot promo = closeAndGetNewPromo(wizard);
        assertEquals(1L, promo.child("tipo").getValue());
        assertEquals("Sconto di maggio", promo.child("titolo").getValue());
        assertEquals("Il 20% su tutto", promo.child("testo").getValue());
        String foto = (String) promo.child("foto").getValue();
        // The picture must be a storage URL in the owner's upload folder, named promo, then
        // digits, then .jpg.
        assertTrue(foto, foto.matches(".*/lansatra-project.appspot.com/upload/" + owner + "/promo[0-9]+\\.jpg"));
        // Each customer gets an identical copy under the same key, plus a notice with modalita 2
        // whose text joins the title and the shop name with da:.
        assertEquals(promo.getValue(), read("utenti/cl1/promo/" + promo.getKey()).getValue());
        DataSnapshot notice = read("utenti/cl1/notifiche/" + promo.getKey());
        assertEquals(2L, notice.child("modalita").getValue());
        assertEquals("Sconto di maggio da:Bar Roma", notice.child("testo").getValue());
        assertEquals(foto, notice.child("foto").getValue());
        // The promotions list behind the wizard shows the new row without being reopened.
        assertEquals(2, ((RecyclerView) promos.findViewById(R.id.lstPromo)).getAdapter().getItemCount());
    }

    /**
     * Checks that done sent the wizard back to the given step and that the step's error text is on
     * screen.
     */
    private static void assertStoppedAt(MessaggioPromozione_Activity w, int step, int message) {
        assertEquals(step, w.getCurrentSlide());
        assertTrue(TestSupport.textOnScreen(w, w.getString(message)).isShown());
    }

    @Test
    public void doneChecksEachStepInTurnThenSavesTheCameraPictureWithItsExpiry() {
        MessaggioPromozione_Activity wizard = openWizard();
        // With nothing filled in, validation stops first at the title on step 1.
        done(wizard);
        assertStoppedAt(wizard, 1, R.string.titolo_non_corretto);
        type(wizard, R.id.titolo_promo, "Saldi");
        // Saldi, 5 characters, is still rejected; Saldi estivi, 12 characters, passes, and the
        // message is then checked the same way: Tutto fails and Tutto al 30% passes.
        done(wizard);
        assertStoppedAt(wizard, 1, R.string.titolo_non_corretto);
        type(wizard, R.id.titolo_promo, "Saldi estivi");
        type(wizard, R.id.obiettivo_tessera, "Tutto");
        done(wizard);
        assertStoppedAt(wizard, 1, R.string.messaggio_non_corretto);
        type(wizard, R.id.obiettivo_tessera, "Tutto al 30%");
        done(wizard);
        // The picture step blocks done until a picture is set; switching to the text type on step
        // 0 skips that check, so done next stops at the expiry on step 3.
        assertStoppedAt(wizard, 2, R.string.occorrefoto);
        goTo(wizard, 0);
        shown(wizard, R.id.testo_scelta).performClick(); // a text needs no picture
        done(wizard);
        assertStoppedAt(wizard, 3, R.string.scadenza_non_corretto);

        goTo(wizard, 0);
        shown(wizard, R.id.image_scelta).performClick();
        goTo(wizard, 2);
        // takePhoto answers the icon's choice with the negative button, the camera path.
        TestSupport.takePhoto(wizard, () -> {
            shown(wizard, R.id.imgViewicon).performClick();
            press(AlertDialog.BUTTON_NEGATIVE);
        });
        goTo(wizard, 3);
        shown(wizard, R.id.imgCalendar).performClick();
        idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 0 is January in DatePickerDialog, so this picks 15 January 2031 as the expiry.
        picker.updateDate(2031, 0, 15);
        press(DatePickerDialog.BUTTON_POSITIVE);
        // Only checks that a date is shown after the picker closes; its format is not pinned.
        assertTrue(((TextView) step(wizard, 3).findViewById(R.id.showMyDate)).getText().length() > 0);
        done(wizard);

        DataSnapshot promo = closeAndGetNewPromo(wizard);
        assertEquals(1L, promo.child("tipo").getValue());
        // The camera picture is uploaded to the same owner folder as a gallery one.
        assertTrue(((String) promo.child("foto").getValue()).contains("/upload/" + owner + "/promo"));
    }

    @Test
    public void aPictureNotOnThePhoneOrNotSentSavesNothingAndTheOwnerSendsATextInstead() {
        MessaggioPromozione_Activity wizard = openWizard();
        goTo(wizard, 1);
        type(wizard, R.id.titolo_promo, "Sconto di maggio");
        type(wizard, R.id.obiettivo_tessera, "Il 20% su tutto");
        goTo(wizard, 2);
        shown(wizard, R.id.imgViewicon).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        // The app that was picked from has nothing to answer for the item.
        shadowOf(wizard).receiveResult(shadowOf(wizard).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.example.photos/1")));
        // A content URI with nothing behind it is refused with a toast and no picture is kept.
        assertEquals(wizard.getString(R.string.impossibile_foto), ShadowToast.getTextOfLatestToast());

        pickPicture(wizard);
        // immaginePromo holds the local path of the picked picture; deleting it makes the upload
        // fail.
        assertTrue(new File(wizard.immaginePromo).delete()); // gone before it is sent, as when the phone frees space
        goTo(wizard, 3);
        ((Switch) shown(wizard, R.id.switch_data)).setChecked(true);
        done(wizard);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The failure is reported inside the progress dialog, whose negative button stays enabled
        // to close it.
        assertEquals(wizard.getString(R.string.upload_non_riuscito), shadowOf(progress).getMessage().toString());
        assertTrue(progress.getButton(ProgressDialog.BUTTON_NEGATIVE).isEnabled());
        press(ProgressDialog.BUTTON_NEGATIVE);
        assertFalse(progress.isShowing());
        // Only p1 is still there: the failed upload saved no promotion.
        assertEquals(1, read("vetrine/v1/promo").getChildrenCount());

        goTo(wizard, 0);
        shown(wizard, R.id.testo_scelta).performClick();
        done(wizard);
        DataSnapshot promo = closeAndGetNewPromo(wizard);
        // A text promotion is saved with tipo 2 and no foto child at all.
        assertEquals(2L, promo.child("tipo").getValue());
        assertNull(promo.child("foto").getValue());
    }

    @Test
    public void theOwnerLeavesRightAfterPickingAPicture() {
        MessaggioPromozione_Activity wizard = openWizard();
        goTo(wizard, 2);
        pickPicture(wizard);
        // Going back asks for confirmation; the positive button finishes the wizard.
        wizard.onBackPressed();
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(wizard.isFinishing());
        wizardController.pause().stop().destroy();
        // The test passes only if the delayed work still pending after the wizard is destroyed
        // runs without throwing.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS); // past the picture step's 2.5 s hint
    }

    @Test
    public void thePictureStepChecksItsTitleAndPictureThenHandsThemToTheWizard() {
        MessaggioPromozione_Activity wizard = openWizard();
        goTo(wizard, 2);
        // The wizard's slides list holds the step objects; controlloerrori_diretto validates this
        // step without going through done.
        MessaggioPromozione_Crea_2 pictureStep = (MessaggioPromozione_Crea_2) wizard.getSlides().get(2);
        assertFalse(pictureStep.controlloerrori_diretto());
        ((EditText) step(wizard, 2).findViewById(R.id.titolo)).setText("Sconto di maggio");
        // A title alone is not enough; the check passes only once a picture is set, and it then
        // copies the title into the wizard, with descrizione left empty.
        assertFalse(pictureStep.controlloerrori_diretto());
        pickPicture(wizard);
        assertTrue(pictureStep.controlloerrori_diretto());
        assertEquals("Sconto di maggio", wizard.titolo);
        assertEquals("", wizard.descrizione);
    }

    @Test
    public void aPromotionOpenWhenTheSystemEndedTheAppShowsAgainWhenTheOwnerComesBack() throws Exception {
        Intent list = openPromos();
        ActivityController<ActivityPromozioni> before = Robolectric.buildActivity(ActivityPromozioni.class, list).setup();
        idle();
        ((RecyclerView) before.get().findViewById(R.id.lstPromo)).findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.relativePromo).performClick();
        idle();
        Bundle state = new Bundle();
        // The bundle is filled the way the system does before ending the process, after pause and
        // stop.
        before.pause().stop().saveInstanceState(state);
        Field kept = PromoDialogFragment.class.getDeclaredField("mPromo"); // a new process has not got it
        kept.setAccessible(true);
        // mPromo is static, so it is set with a null instance; clearing it means the restored
        // dialog can only get its promotion from the saved bundle.
        kept.set(null, null);
        Robolectric.buildActivity(ActivityPromozioni.class, list).setup(state);
        idle();
        Dialog shown = ShadowDialog.getLatestDialog();
        // The reopened promotion dialog shows the seeded promotion's title again.
        assertEquals("Sconto estivo", ((TextView) shown.findViewById(R.id.txtTitoloPromo)).getText().toString());
    }
}
