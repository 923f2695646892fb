package com.lansatra.android.negozio;

import static com.lansatra.android.TestSupport.idle;
import static com.lansatra.android.TestSupport.read;
import static com.lansatra.android.TestSupport.start;
import static com.lansatra.android.TestSupport.textOnScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lansatra.android.R;
import com.lansatra.android.ShowCaseVerticale;
import com.lansatra.android.TestSupport;
import com.lansatra.android.tesseraPunti.TesseraPunti_Activity2;
import com.lansatra.android.tipi.Promo;
import com.lansatra.android.tipi.TesseraPunti;
import com.lansatra.android.tipi.Utente;
import com.lansatra.android.tipi.VetrinaFirebase;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ShopCardTest {

    private static final long CREATED = 1700000000000L;
    private String owner;

    /** The owner's shop "v1" with card "c1", as the wizard saves it, one customer (with a promotion) and one collaborator. */
    private ActivityNegozio ownerWithShop() {
        owner = TestSupport.signIn("bar@example.com", "Mario");
        TesseraPunti card = new TesseraPunti();
        card.id_vetrina = "v1"; card.nome_vetrina = "Bar Roma"; card.obiettivo = "Un caffè gratis";
        card.indirizzo = "Via Roma 1"; card.telefono = "0123 456"; card.max_punti = 10; card.colore1 = 3; card.colore2 = 5;
        card.data_creazione = CREATED; card.data_scadenza = 1900000000000L;
        Map<String, Object> copy = card.toMap();
        copy.put("n_punti", 4);
        Promo promo = new Promo("-1", 2, "v1", "Bar Roma", "Sconto estivo", "Il 10% su tutto", null, CREATED, 3);
        Map<String, Object> db = new HashMap<>();
        db.put("vetrine/v1/anagrafica", new VetrinaFirebase("Bar Roma", "0123 456", "Via Roma 1", CREATED, owner).toMap());
        db.put("vetrine/v1/cards/c1", card.toMap());
        db.put("utenti/" + owner + "/vetrine_gestite/v1", "true");
        db.put("vetrine/v1/clienti/cl1", new Utente("Anna", "anna@example.com", CREATED, "password").toMap());
        db.put("utenti/cl1/tessere_personali/c1", copy);
        db.put("vetrine/v1/promo/p1", promo.toMap());
        db.put("utenti/cl1/promo/p1", promo.toMap());
        db.put("vetrine/v1/collaboratori/co1", new Utente("Luca", "luca@example.com", CREATED, "password").toMap());
        db.put("utenti/co1/collabora/v1", "true");
        TestSupport.write(db);
        return start(ActivityNegozio.class, new Intent().putExtra("userID", owner));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void homeWithoutShopShowsTheDemoAndItsStartOpensTheWizard() {
        String uid = TestSupport.signIn("bar@example.com", "Mario");
        ActivityNegozio home = start(ActivityNegozio.class, new Intent().putExtra("userID", uid));
        assertEquals(home.getString(R.string.demo_obiettivo), text(home, R.id.txtDescrizioneTessera));
        assertFalse(home.findViewById(R.id.es_icons).isShown());
        home.findViewById(R.id.btnStart).performClick();
        Intent wizard = shadowOf(home).getNextStartedActivity();
        assertEquals(TesseraPunti_Activity2.class.getName(), wizard.getComponent().getClassName());
        assertEquals(uid, wizard.getStringExtra("userID"));
        assertNull(wizard.getStringExtra("id_tessera"));
    }

    @Test
    public void ownerHomeShowsCountersCardFlipAndStampSelector() {
        ActivityNegozio home = ownerWithShop();
        assertEquals("1", text(home, R.id.txtClienti));
        assertEquals("1", text(home, R.id.txtNumCollaboratori));
        assertEquals("1", text(home, R.id.txtPromo));
        assertEquals("Un caffè gratis", text(home, R.id.txtDescrizioneTessera));
        assertTrue(home.findViewById(R.id.es_icons).isShown());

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
        TesseraPunti_Activity2 wizard = (TesseraPunti_Activity2) TestSupport.follow(home);
        assertEquals("Un caffè gratis", ((EditText) wizard.getSlides().get(1).getView().findViewById(R.id.obiettivo_tessera)).getText().toString());
        for (int i = 0; i < 6; i++) {
            if (i == 1) {
                ((EditText) wizard.getSlides().get(1).getView().findViewById(R.id.obiettivo_tessera)).setText("Una brioche gratis");
            }
            wizard.findViewById(R.id.nextSlideImageButton).performClick();
            idle();
        }
        wizard.findViewById(R.id.doneSlideButton).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        ((ProgressDialog) ShadowDialog.getLatestDialog()).getButton(ProgressDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(wizard.isFinishing());

        assertEquals("Una brioche gratis", read("vetrine/v1/cards/c1/obiettivo").getValue());
        assertEquals(CREATED, read("vetrine/v1/cards/c1/data_creazione").getValue());
        assertEquals(10L, read("vetrine/v1/cards/c1/max_punti").getValue());
        assertEquals("Una brioche gratis", read("utenti/cl1/tessere_personali/c1/obiettivo").getValue());
        assertEquals(CREATED, read("utenti/cl1/tessere_personali/c1/data_creazione").getValue());
        assertEquals(4L, read("utenti/cl1/tessere_personali/c1/n_punti").getValue());
        assertEquals("Una brioche gratis", text(home, R.id.txtDescrizioneTessera));
    }

    @Test
    public void ownerDeletesTheCardAndTheHomeGoesBackToTheDemo() {
        ActivityNegozio home = ownerWithShop();
        shadowOf(home).clickMenuItem(R.id.delete);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(read("vetrine/v1").getValue());
        assertNull(read("utenti/" + owner + "/vetrine_gestite").getValue());
        assertNull(read("utenti/cl1/tessere_personali/c1").getValue());
        assertNull(read("utenti/cl1/promo/p1").getValue());
        assertNull(read("utenti/co1/collabora/v1").getValue());
        assertEquals("Mario", read("utenti/" + owner + "/anagrafica/nome").getValue());
        assertEquals(home.getString(R.string.demo_obiettivo), text(home, R.id.txtDescrizioneTessera));
        assertTrue(home.findViewById(R.id.btnStart).isShown());
        assertFalse(home.findViewById(R.id.es_icons).isShown());
    }

    @Test
    public void howItWorksFromTheMenuAndTheTourOnTheFirstShopLoadOnly() {
        ActivityNegozio home = ownerWithShop();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        TextView tour = textOnScreen(home, home.getString(R.string.tutorial_tessera));
        assertNotNull(tour);
        for (int i = 0; i < 4; i++) {
            ((android.view.View) tour.getParent()).performClick();
        }
        idle();
        assertNull(textOnScreen(home, home.getString(R.string.tutorial_tessera)));

        shadowOf(home).clickMenuItem(R.id.come_funziona);
        ShowCaseVerticale intro = (ShowCaseVerticale) TestSupport.follow(home);
        assertNotNull(textOnScreen(intro, intro.getString(R.string.come_fuziona_1)));
        for (int i = 0; i < 4; i++) {
            textOnScreen(intro, intro.getString(R.string.come_fuziona_next)).performClick();
        }
        assertNotNull(textOnScreen(intro, intro.getString(R.string.come_fuziona_5)));
        textOnScreen(intro, intro.getString(R.string.come_fuziona_done)).performClick();
        assertTrue(intro.isFinishing());

        ActivityNegozio again = start(ActivityNegozio.class, new Intent().putExtra("userID", owner));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(textOnScreen(again, again.getString(R.string.tutorial_tessera)));
    }
}
