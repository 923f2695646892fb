/*
 * Drives the shop owner's stamping flows end to end under Robolectric against the database reached
 * through TestSupport. The helpers seed a shop, its owner and its customers, open the owner's
 * home, feed in a scanned code or tap a customer row, and answer the points dialog. Each test then
 * reads the customer's card, promotions, client record and notices back from the database. Seeding
 * must happen before ownerHome starts the activity, so that the home loads the shop. Every UI
 * action is followed by idle or waitFor so that the writes land before they are read.
 */
package com.lansatra.android.negozio;

import static com.lansatra.android.TestSupport.idle;
import static com.lansatra.android.TestSupport.read;
import static com.lansatra.android.TestSupport.scan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.lansatra.android.R;
import com.lansatra.android.TestSupport;
import com.lansatra.android.tipi.Promo;
import com.lansatra.android.tipi.TesseraPunti;
import com.lansatra.android.tipi.Utente;
import com.lansatra.android.tipi.VetrinaFirebase;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The owner stamps customers' cards by scanning their QR (J19, J20) and from the customers list (J21). */
@RunWith(RobolectricTestRunner.class)
public class StampingTest {

    /**
     * Stores only the user's profile, so a user seeded with this alone has no card and no client
     * record; the tests use that for a customer the shop has not enrolled yet.
     */
    static void user(String uid, String nome, String email) {
        Map<String, Object> w = new HashMap<>();
        w.put("utenti/" + uid + "/anagrafica", new Utente(nome, email, 1700000000000L, "password").toMap());
        TestSupport.write(w);
    }

    /** The owner's shop "Bar Sole" with a card of max points and one promotion, as the card wizard and J24 leave them. */
    static TesseraPunti shop(String owner, int max) {
        TesseraPunti card = new TesseraPunti();
        card.id = "card1"; card.id_vetrina = "shop1"; card.nome_vetrina = "Bar Sole"; card.obiettivo = "Un caffè";
        card.max_punti = max; card.colore1 = 2; card.colore2 = 3; card.data_creazione = 1700000000000L; card.data_scadenza = 0;
        Map<String, Object> w = new HashMap<>();
        w.put("vetrine/shop1/anagrafica", new VetrinaFirebase("Bar Sole", "0123", "Via Roma 1", 1700000000000L, owner).toMap());
        w.put("vetrine/shop1/cards/card1", card.toMap());
        // The single promotion p1 is what the plus-one test later expects to find copied under the
        // enrolled customer's own promo node.
        w.put("vetrine/shop1/promo/p1", new Promo("p1", 0, "shop1", "Bar Sole", "Sconto", "10%", null, 1700000000000L, 1).toMap());
        // Marks the shop as managed by the owner; the value is the string "true", not a boolean.
        w.put("utenti/" + owner + "/vetrine_gestite/shop1", "true");
        TestSupport.write(w);
        return card;
    }

    /** A customer of the shop with points on its card, as J19 leaves them. */
    static void customer(TesseraPunti card, String uid, String nome, String email, int points) {
        user(uid, nome, email);
        // This changes the card object the caller passed in, but n_punti is set before every
        // write, so the copy stored under the customer always carries this call's points.
        card.n_punti = points;
        Map<String, Object> w = new HashMap<>();
        w.put("utenti/" + uid + "/tessere_personali/card1", card.toMap());
        // Puts the customer in the shop's clients node as well, unlike a user seeded by user
        // alone.
        w.put("vetrine/shop1/clienti/" + uid, new Utente(nome, email, 1700000000000L, "password").toMap());
        TestSupport.write(w);
    }

    /**
     * Seeds the owner's profile and signs in as that uid before starting the home, so the activity
     * loads as a signed-in owner; shop must already have been called with the same owner uid.
     */
    static ActivityNegozio ownerHome() {
        user("owner", "Olga", "olga@example.com");
        TestSupport.signIn("owner");
        return TestSupport.start(ActivityNegozio.class, new Intent());
    }

    /** Opens the stamp selector and taps its item: 1 sets points, 2 is "+1". */
    static void stamp(ActivityNegozio home, int item, String scanned) {
        // Child 0 opens the selector and has to be clicked first; item is then the index of the
        // chosen action among the selector's children, and scan hands the text to the activity as
        // the QR content, which the tests use as a customer uid.
        ViewGroup selector = home.findViewById(R.id.es_icons);
        selector.getChildAt(0).performClick();
        selector.getChildAt(item).performClick();
        scan(home, scanned);
    }

    static long points(String uid) {
        // The cast expects Firebase to return the number as Long; if the customer has no card, the
        // value is null and unboxing it into long throws a NullPointerException.
        return (Long) read("utenti/" + uid + "/tessere_personali/card1/n_punti").getValue();
    }

    static DataSnapshot lastNotice(String uid) {
        // Walks every child and keeps the last one seen, so the result is the last notice in the
        // snapshot's iteration order, or null when the user has none.
        DataSnapshot last = null;
        for (DataSnapshot n : read("utenti/" + uid + "/notifiche").getChildren()) last = n;
        return last;
    }

    static long notices(String uid) {
        return read("utenti/" + uid + "/notifiche").getChildrenCount();
    }

    static AlertDialog dialog() {
        // Fails the test if the newest dialog is no longer showing, so calling this right after an
        // action checks that the action opened a dialog.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return (AlertDialog) d;
    }

    static String title(Dialog d) {
        return ((TextView) d.findViewById(R.id.alertTitle)).getText().toString();
    }

    /** Taps cell i (0-based) of the points grid in the open dialog, then one of its buttons. */
    static void choose(int cell, int button) {
        AlertDialog d = dialog();
        // A negative cell skips the grid, as the reset does to press only the neutral button;
        // otherwise the cell is clicked with a null view and id 0, and only the position matters.
        if (cell >= 0) {
            GridView grid = d.findViewById(R.id.gridview);
            grid.performItemClick(null, cell, 0);
        }
        d.getButton(button).performClick();
        // Lets the writes started by the button finish before the caller reads points or notices.
        idle();
    }

    @Test
    public void plusOneEnrolsANewCustomerThenAddsAPoint() {
        // The customer starts with no card; the first plus-one both enrols them (card copy, the
        // shop's promotion, client record) and adds the point, and it sends one notice of mode 6
        // with the same text as the toast.
        shop("owner", 10);
        user("cli1", "Carlo", "carlo@example.com");
        ActivityNegozio home = ownerHome();

        stamp(home, 2, "cli1");
        assertEquals("Aggiunti 1 punti", ShadowToast.getTextOfLatestToast());
        assertEquals(1L, points("cli1"));
        assertEquals("Bar Sole", read("utenti/cli1/tessere_personali/card1/nome_vetrina").getValue());
        assertEquals("Sconto", read("utenti/cli1/promo/p1/titolo").getValue());
        assertEquals("carlo@example.com", read("vetrine/shop1/clienti/cli1/email").getValue());
        assertEquals(6L, lastNotice("cli1").child("modalita").getValue());
        assertEquals("Aggiunti 1 punti", lastNotice("cli1").child("testo").getValue());

        // The second scan finds the existing card: points go from 1 to 2, and exactly one more
        // notice is added, making two.
        stamp(home, 2, "cli1");
        assertEquals(2L, points("cli1"));
        assertEquals(2, notices("cli1"));
    }

    @Test
    public void setPointsChoosesTheNumberOnTheCard() {
        TesseraPunti card = shop("owner", 10);
        customer(card, "cli1", "Carlo", "carlo@example.com", 3);
        ActivityNegozio home = ownerHome();

        stamp(home, 1, "cli1");
        assertEquals("Modifica punti", title(dialog()));
        // The customer starts at 3; cell 6 is the seventh cell, so the card becomes 7 and the
        // message reports the difference, 7 - 3 = 4 points added.
        choose(6, AlertDialog.BUTTON_POSITIVE);
        assertEquals(7L, points("cli1"));
        assertEquals("Aggiunti 4 punti", ShadowToast.getTextOfLatestToast());
        assertEquals("Aggiunti 4 punti", lastNotice("cli1").child("testo").getValue());
    }

    @Test
    public void pointsStopAtTheGoalResetStartsAgainAndBadCodesAreRefused() {
        TesseraPunti card = shop("owner", 10);
        // Starting at 9 with a goal of 10, a single plus-one reaches max_punti exactly.
        customer(card, "cli1", "Carlo", "carlo@example.com", 9);
        user("cli2", "Anna", "anna@example.com");
        ActivityNegozio home = ownerHome();

        // the last point fills the card: the customer is told of the goal
        stamp(home, 2, "cli1");
        assertEquals(10L, points("cli1"));
        // Reaching the goal sends a mode 5 notice that carries the card's obiettivo instead of a
        // points message; it is the customer's only notice, because customer seeds none.
        assertEquals(5L, lastNotice("cli1").child("modalita").getValue());
        assertEquals("Un caffè", lastNotice("cli1").child("testo").getValue());
        // a full card takes no more
        stamp(home, 2, "cli1");
        // The full-card dialog takes the place of the stamp: points stay at 10 and the notice
        // count stays at 1.
        assertEquals("Tessera completa", title(dialog()));
        assertEquals(10L, points("cli1"));
        assertEquals(1, notices("cli1"));
        // reset
        stamp(home, 1, "cli1");
        // The neutral button of the set-points dialog resets the card to 0 and sends a notice with
        // the toast text.
        choose(-1, AlertDialog.BUTTON_NEUTRAL);
        assertEquals(0L, points("cli1"));
        assertEquals("Tessera azzerata", ShadowToast.getTextOfLatestToast());
        assertEquals("Tessera azzerata", lastNotice("cli1").child("testo").getValue());

        // a new customer through "set points": enrolled, then given the chosen points
        stamp(home, 1, "cli2");
        // Cell 2 is the third cell, so the new customer gets 3 points on the card created when
        // they are enrolled.
        choose(2, AlertDialog.BUTTON_POSITIVE);
        assertEquals(3L, points("cli2"));
        assertEquals("Anna", read("vetrine/shop1/clienti/cli2/nome").getValue());

        // a code that is no key, and a user who does not exist
        for (String bad : new String[] {"a/b", "nobody"}) {
            stamp(home, 2, bad);
            assertEquals("Il codice QR letto non è valido. Riprova la scansione.",
                    ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
            dialog().dismiss();
        }
        // Neither bad scan creates a user or a client record as a side effect.
        assertNull(read("utenti/nobody").getValue());
        assertNull(read("vetrine/shop1/clienti/nobody").getValue());
    }

    @Test
    public void customersListFiltersAndChangesPoints() throws Exception {
        TesseraPunti card = shop("owner", 10);
        customer(card, "cli1", "Carlo Rossi", "carlo@example.com", 3);
        customer(card, "cli2", "Anna Bianchi", "anna@example.com", 1);
        ActivityNegozio home = ownerHome();

        home.findViewById(R.id.layoutClienti).performClick();
        ActivityController<ActivityCustomers> screen =
                Robolectric.buildActivity(ActivityCustomers.class, shadowOf(home).getNextStartedActivity()).setup();
        idle();
        ActivityCustomers list = screen.get();
        RecyclerView rows = list.findViewById(R.id.lstCustomers);
        // Both seeded customers are listed, and cli2's row comes first although it was seeded
        // second, so the rows are not in insertion order.
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("anna@example.com", rowText(rows, 0));
        assertEquals("carlo@example.com", rowText(rows, 1));

        SearchView search = (SearchView) ((Toolbar) list.findViewById(R.id.toolbar)).getMenu().findItem(R.id.app_bar_search).getActionView();
        // The query is lowercase while the stored name is capitalised and neither email contains
        // it, so the filter matches names regardless of case; the count is polled until the filter
        // has applied.
        search.setQuery("rossi", false);
        TestSupport.waitFor(() -> rows.getAdapter().getItemCount() == 1);
        assertEquals("carlo@example.com", rowText(rows, 0));

        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        assertEquals("carlo@example.com", title(dialog()));
        // The dialog opened from the row is titled with the customer's email; from 3 points, cell
        // 4 sets 5, reported as 2 points added.
        choose(4, AlertDialog.BUTTON_POSITIVE);
        assertEquals(5L, points("cli1"));
        assertEquals("Aggiunti 2 punti", ShadowToast.getTextOfLatestToast());

        // the owner leaves the app with the card open, comes back and confirms it
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        // The dialog opened before the lifecycle round trip can still be confirmed afterwards:
        // cell 5 takes the card from 5 to 6.
        screen.pause().stop().restart().resume();
        idle();
        choose(5, AlertDialog.BUTTON_POSITIVE);
        assertEquals(6L, points("cli1"));
    }

    private static String rowText(RecyclerView rows, int i) {
        // Measures and lays out the list at a fixed 480 by 800 so that view holders for the
        // visible positions are bound; findViewHolderForAdapterPosition returns null for unbound
        // positions.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        return ((TextView) rows.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.txtCustomerEmail)).getText().toString();
    }
}
