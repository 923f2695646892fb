/*
 * Robolectric tests of the owner's shop home. ownerWithShop signs in an owner, seeds a shop
 * through TestSupport.shopOf and builds the home through a controller kept in homeController, so
 * tests can later pause, stop and resume it. The tests check the home's counters and card flip, a
 * card edit copied to the customers' cards, a delete that removes the shop's data everywhere, the
 * tour shown on the first load only, and the promotions list with its dialog and delete.
 */
package com.lansatra.android.negozio;

import static com.lansatra.android.TestSupport.done;
import static com.lansatra.android.TestSupport.goTo;
import static com.lansatra.android.TestSupport.idle;
import static com.lansatra.android.TestSupport.press;
import static com.lansatra.android.TestSupport.read;
import static com.lansatra.android.TestSupport.start;
import static com.lansatra.android.TestSupport.step;
import static com.lansatra.android.TestSupport.textOnScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.lansatra.android.R;
import com.lansatra.android.ShowCaseVerticale;
import com.lansatra.android.TestSupport;
import com.lansatra.android.tesseraPunti.TesseraPunti_Activity2;
import com.lansatra.android.tipi.Promo;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NegozioTest {

    private static final long CREATED = 1700000000000L; // the card's creation in TestSupport.shopOf
    private String owner;
    private ActivityController<ActivityNegozio> homeController;

    private ActivityNegozio ownerWithShop() {
        owner = TestSupport.signIn("bar@example.com", "Mario");
        TestSupport.shopOf(owner);
        // The same controller is reused by tests that send the home into the background and back.
        homeController = Robolectric.buildActivity(ActivityNegozio.class, new Intent().putExtra("userID", owner)).setup();
        idle();
        return homeController.get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void ownerHomeShowsCountersCardFlipAndStampSelector() {
        ActivityNegozio home = ownerWithShop();
        // Each counter reads 1, matching the one customer, collaborator and promotion in the
        // seeded shop data.
        assertEquals("1", text(home, R.id.txtClienti));
        assertEquals("1", text(home, R.id.txtNumCollaboratori));
        assertEquals("1", text(home, R.id.txtPromo));
        assertEquals("Un caffè gratis", text(home, R.id.txtDescrizioneTessera));
        assertTrue(home.findViewById(R.id.es_icons).isShown());

        // Tapping the preview flips it to the back, showing name, address and phone; tapping the
        // back flips it to the front again.
        home.findViewById(R.id.tesseraanteprima).performClick();
        idle();
        assertEquals("Bar Roma", text(home, R.id.txtlogotesera));
        assertEquals("Via Roma 1", text(home, R.id.txtIndirizzoTessera));
        assertEquals("0123 456", text(home, R.id.txtTelefonoTessera));
        home.findViewById(R.id.tesserapunti_back).performClick();
        idle();
        assertEquals("Un caffè gratis", text(home, R.id.txtDescrizioneTessera));
    }

    @Test
    public void ownerEditsTheCardAndCustomersCopiesFollow() {
        ActivityNegozio home = ownerWithShop();
        shadowOf(home).clickMenuItem(R.id.edit);
        // follow returns the activity the home started from the edit menu item.
        TesseraPunti_Activity2 wizard = (TesseraPunti_Activity2) TestSupport.follow(home);
        goTo(wizard, 1);
        EditText goal = step(wizard, 1).findViewById(R.id.obiettivo_tessera);
        assertEquals("Un caffè gratis", goal.getText().toString());
        goal.setText("Una brioche gratis");
        done(wizard);
        // done asks for confirmation, then a progress dialog closes with its positive button,
        // finishing the wizard.
        press(AlertDialog.BUTTON_POSITIVE);
        press(ProgressDialog.BUTTON_POSITIVE);
        assertTrue(wizard.isFinishing());

        assertEquals("Una brioche gratis", read("vetrine/v1/cards/c1/obiettivo").getValue());
        // The edit changes the goal but keeps the creation time, and the customer's copy keeps its
        // 4 points.
        assertEquals(CREATED, read("vetrine/v1/cards/c1/data_creazione").getValue());
        assertEquals("Una brioche gratis", read("utenti/cl1/tessere_personali/c1/obiettivo").getValue());
        assertEquals(CREATED, read("utenti/cl1/tessere_personali/c1/data_creazione").getValue());
        assertEquals(4L, read("utenti/cl1/tessere_personali/c1/n_punti").getValue());
        assertEquals("Una brioche gratis", text(home, R.id.txtDescrizioneTessera));
    }

    @Test
    public void ownerDeletesTheCardAndTheHomeGoesBackToTheDemo() {
        ActivityNegozio home = ownerWithShop();
        shadowOf(home).clickMenuItem(R.id.delete);
        press(AlertDialog.BUTTON_POSITIVE);
        // Deleting removes the shop node and every link to it: the owner's managed shops, the
        // customer's card and promotion, the collaborator's entry.
        assertNull(read("vetrine/v1").getValue());
        assertNull(read("utenti/" + owner + "/vetrine_gestite").getValue());
        assertNull(read("utenti/cl1/tessere_personali/c1").getValue());
        assertNull(read("utenti/cl1/promo/p1").getValue());
        assertNull(read("utenti/co1/collabora/v1").getValue());
        // With no shop the home falls back to the demo card and the start button, without the
        // stamping icons.
        assertEquals(home.getString(R.string.demo_obiettivo), text(home, R.id.txtDescrizioneTessera));
        assertTrue(home.findViewById(R.id.btnStart).isShown());
        assertFalse(home.findViewById(R.id.es_icons).isShown());

        // the user's node changes while the home is in the background: back, it shows the demo again
        homeController.pause().stop();
        TestSupport.write(Collections.singletonMap("utenti/" + owner + "/anagrafica/nome", "Mario R"));
        // Back in front after the change, the home must still show the demo and not the deleted
        // shop.
        homeController.restart().resume();
        idle();
        assertEquals(home.getString(R.string.demo_obiettivo), text(home, R.id.txtDescrizioneTessera));
        assertTrue(home.findViewById(R.id.btnStart).isShown());
    }

    @Test
    public void howItWorksFromTheMenuAndTheTourOnTheFirstShopLoadOnly() {
        ActivityNegozio home = ownerWithShop();
        // Two seconds lets the tour appear on the first load.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        TextView tour = textOnScreen(home, home.getString(R.string.tutorial_tessera));
        assertNotNull(tour);
        // Four taps on the tour text's parent walk it to its end, after which its text is gone.
        for (int i = 0; i < 4; i++) {
            ((View) tour.getParent()).performClick();
        }
        idle();
        assertNull(textOnScreen(home, home.getString(R.string.tutorial_tessera)));

        shadowOf(home).clickMenuItem(R.id.come_funziona);
        ShowCaseVerticale intro = (ShowCaseVerticale) TestSupport.follow(home);
        assertNotNull(textOnScreen(intro, intro.getString(R.string.come_fuziona_1)));
        // Four taps on next go from the first page of the intro to the fifth; done then finishes
        // it.
        for (int i = 0; i < 4; i++) {
            textOnScreen(intro, intro.getString(R.string.come_fuziona_next)).performClick();
        }
        assertNotNull(textOnScreen(intro, intro.getString(R.string.come_fuziona_5)));
        textOnScreen(intro, intro.getString(R.string.come_fuziona_done)).performClick();
        assertTrue(intro.isFinishing());

        // A second home for the same owner shows no tour.
        ActivityNegozio again = start(ActivityNegozio.class, new Intent().putExtra("userID", owner));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(textOnScreen(again, again.getString(R.string.tutorial_tessera)));
    }

    @Test
    public void ownerOpensAPromotionAndDeletesIt() {
        ActivityNegozio home = ownerWithShop();
        home.findViewById(R.id.layoutPromozioni).performClick();
        ActivityController<ActivityPromozioni> screen =
                Robolectric.buildActivity(ActivityPromozioni.class, shadowOf(home).getNextStartedActivity()).setup();
        idle();
        ActivityPromozioni promos = screen.get();
        RecyclerView list = promos.findViewById(R.id.lstPromo);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Sconto estivo", ((TextView) row.findViewById(R.id.txtTitolo)).getText().toString());
        assertEquals("Il 10% su tutto", ((TextView) row.findViewById(R.id.txtTesto)).getText().toString());
        // another list of promotions leaves this one its own rows
        new PromoNegozioAdapter(new Promo[0], promos, promos);
        // Building another adapter must leave this list's own single row in place.
        assertEquals(1, list.getAdapter().getItemCount());

        row.findViewById(R.id.relativePromo).performClick();
        idle();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertEquals("Sconto estivo", ((TextView) shown.findViewById(R.id.txtTitoloPromo)).getText().toString());
        // The dialog opened from the row closes from its back arrow.
        shown.findViewById(R.id.backarrow).performClick();
        idle();
        assertFalse(shown.isShowing());

        row.findViewById(R.id.imgElimina).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        assertNull(read("vetrine/v1/promo/p1").getValue());
        // Deleting the only promotion hides the list and shows the empty-state layout.
        assertTrue(promos.findViewById(R.id.relative_no_collaboratori).isShown());
        assertFalse(list.isShown());

        // once the screen is closed, new promotions no longer reach it
        screen.pause().stop().destroy();
        TestSupport.write(Collections.singletonMap("vetrine/v1/promo/p2",
                new Promo("p2", 0, "v1", "Bar Roma", "Happy hour", "2x1", null, CREATED, 1).toMap()));
        // getVisibility reads the flag directly; the destroyed screen ignores the new promotion
        // p2.
        assertEquals(View.VISIBLE, promos.findViewById(R.id.relative_no_collaboratori).getVisibility());
    }
}
