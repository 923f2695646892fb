/*
 * Robolectric tests of the customer home's loyalty-card features, driven through the app's real
 * activities with data seeded by TestSupport.write in the shape the shops' apps write it. The
 * helpers build cards as TesseraPunti from a Bundle and sign up a customer. They write that
 * customer's cards and list the customer as a client under each card's shop. The tests then click
 * grid cells, long-press a card, or hand a Dynamic Links short link to the package manager to
 * reach the app's link handler. Assertions read the database back through read and inspect the
 * views and dialogs now showing, and tearDown calls GmsTestReset.reset after each test.
 */
package com.lansatra.android.cliente;

import static com.lansatra.android.LoginActivityTest.prefs;
import static com.lansatra.android.LoginActivityTest.signUp;
import static com.lansatra.android.TestSupport.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.lansatra.android.GmsTestReset;
import com.lansatra.android.R;
import com.lansatra.android.TestSupport;
import com.lansatra.android.appTour.WelcomeActivity;
import com.lansatra.android.tesseraPunti.ActivityTessera;
import com.lansatra.android.tipi.Promo;
import com.lansatra.android.tipi.TesseraPunti;
import com.lansatra.android.tipi.Utente;
import com.lansatra.android.tipi.VetrinaFirebase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The customer home's cards: the grid, a card opened front and back, a card removed, a shop's card link opened. */
@RunWith(RobolectricTestRunner.class)
public class CustomerCardsTest {

    @After
    public void tearDown() throws Exception {
        // Being under @After, this runs after every test here, including one whose assertions
        // failed.
        GmsTestReset.reset();
    }

    /** A card of shop {@code shop} as the shop's app copies it to its customers. */
    public static TesseraPunti card(String shop, String name, int points, int max) {
        // Every card built here has the same address and colore1 value; the card-back check in the
        // first test relies on that address.
        Bundle card = new Bundle();
        card.putString("id_vetrina", shop);
        card.putString("nome_vetrina", name);
        card.putString("indirizzo", "Via Roma 1");
        card.putInt("n_punti", points);
        card.putInt("max_punti", max);
        card.putInt("colore1", 3);
        return new TesseraPunti(card);
    }

    /** Signs up a new customer whose cards the shops' apps then write; returns the customer home. */
    private static Activity homeWithCards(TesseraPunti... cards) {
        // signUp is expected to leave the new customer's id under userID in prefs(), and that id
        // keys every path written below.
        Activity home = signUp(R.id.bottone_cliente, "Nina", "nina@example.com");
        String me = prefs().getString("userID", null);
        Map<String, Object> writes = new HashMap<>();
        // Card i goes under key card0, card1 and so on, and its shop gets the customer as a
        // client, so a removal can later be checked on both sides.
        for (int i = 0; i < cards.length; i++) {
            writes.put("utenti/" + me + "/tessere_personali/card" + i, cards[i].toMap());
            writes.put("vetrine/" + cards[i].id_vetrina + "/clienti/" + me, new Utente("Nina", "nina@example.com", 1, "password").toMap());
        }
        // Every path goes in one write after the home is already showing, so the grid has to pick
        // the cards up from a change rather than at start-up.
        TestSupport.write(writes);
        return home;
    }

    /**
     * getChildAt indexes the cells laid out on screen, not adapter positions, so this matches the
     * item position only while the grid is unscrolled.
     */
    private static View cell(Activity home, int position) {
        return ((GridView) home.findViewById(R.id.gridcards)).getChildAt(position);
    }

    /**
     * Walks the whole view tree and counts each view with id relativeStella whose own visibility
     * is VISIBLE. A card with 3 of 10 points is expected to give 3.
     */
    private static int stamps(View view) {
        int n = view.getId() == R.id.relativeStella && view.getVisibility() == View.VISIBLE ? 1 : 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) n += stamps(((ViewGroup) view).getChildAt(i));
        }
        return n;
    }

    @Test
    public void theGridShowsTheCardsWithTheGoalBadgeAndOpensACardFrontAndBack() {
        // The first card has 10 of 10 points and so reaches its goal, while the second has 3 of
        // 10, so only cell 0 shows the goal badge.
        Activity home = homeWithCards(card("shopA", "Bar Sole", 10, 10), card("shopB", "Forno Luna", 3, 10));
        GridView grid = home.findViewById(R.id.gridcards);
        assertTrue(grid.isShown());
        assertEquals(2, grid.getCount());
        assertEquals("Bar Sole", ((TextView) cell(home, 0).findViewById(R.id.txtattivita)).getText().toString());
        assertTrue(cell(home, 0).findViewById(R.id.imageObiettivoOK).isShown());
        assertFalse(cell(home, 1).findViewById(R.id.imageObiettivoOK).isShown());

        // Clicks position 1, the second card, and follow returns the activity that the click
        // started.
        grid.performItemClick(cell(home, 1), 1, 0);
        Activity opened = TestSupport.follow(home);
        assertTrue(opened instanceof ActivityTessera);
        assertEquals("Forno Luna", ((ActivityTessera) opened).getSupportActionBar().getTitle());
        assertEquals(3, stamps(opened.findViewById(R.id.gridview)));
        // Tapping the front swaps in the back, which carries the shop address. Tapping the back
        // brings the front again, so the address view is gone and the preview is found once more.
        opened.findViewById(R.id.tesseraanteprima).performClick();
        TestSupport.idle();
        assertEquals("Via Roma 1", ((TextView) opened.findViewById(R.id.txtIndirizzoTessera)).getText().toString());
        opened.findViewById(R.id.tesserapunti_back).performClick();
        TestSupport.idle();
        assertNull(opened.findViewById(R.id.txtIndirizzoTessera));
        assertNotNull(opened.findViewById(R.id.tesseraanteprima));
    }

    @Test
    public void aPromoNodeThatArrivesEmptyLeavesTheCardsShownAndThePromoTabEmpty() {
        Activity home = homeWithCards(card("shopA", "Bar Sole", 4, 10));
        // The promo node arrives as an empty string instead of a map of promotions, and the card
        // grid must stay shown.
        TestSupport.write(Collections.singletonMap("utenti/" + prefs().getString("userID", null) + "/promo", ""));
        assertTrue(home.findViewById(R.id.gridcards).isShown());
        assertEquals(View.VISIBLE, home.findViewById(R.id.relative_no_promo).getVisibility());

        // In the second case the empty node already exists before the home is built, so it is met
        // at start-up rather than as a change.
        TestSupport.signIn("cli1");
        TestSupport.write(Collections.singletonMap("utenti/cli1/promo", ""));
        Activity opened = Robolectric.buildActivity(ActivityCliente.class, new Intent()).setup().get();
        TestSupport.idle();
        assertEquals(View.VISIBLE, opened.findViewById(R.id.relative_no_promo).getVisibility());
    }

    @Test
    public void aClosedHomeNoLongerFollowsTheCustomersCards() {
        TestSupport.signIn("cli1");
        ActivityController<ActivityCliente> shown = Robolectric.buildActivity(ActivityCliente.class, new Intent()).setup();
        // Once the home is destroyed, a card written for this customer must not reach it, so
        // getElencoTessere stays null.
        shown.pause().stop().destroy();
        TestSupport.write(Collections.singletonMap("utenti/cli1/tessere_personali/card0", card("shopA", "Bar Sole", 4, 10).toMap()));
        assertNull(shown.get().getElencoTessere());
    }

    @Test
    public void aLongPressRemovesTheCardFromTheCustomerAndTheShopAfterConfirmation() {
        Activity home = homeWithCards(card("shopA", "Bar Sole", 4, 10));
        String me = prefs().getString("userID", null);
        GridView grid = home.findViewById(R.id.gridcards);

        // Calls the long-click listener directly instead of simulating a long touch.
        grid.getOnItemLongClickListener().onItemLongClick(grid, cell(home, 0), 0, 0);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The question is the resource text followed by a space, the shop name and " ?".
        assertEquals(home.getString(R.string.elimina_tessera3) + " Bar Sole ?", shadowOf(ask).getMessage());
        // Answering no must leave the card in place.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        assertNotNull(read("utenti/" + me + "/tessere_personali/card0").getValue());

        grid.getOnItemLongClickListener().onItemLongClick(grid, cell(home, 0), 0, 0);
        // Answering yes removes the customer's only card, so the whole tessere_personali node
        // reads null. The shop's client entry goes too, and the no-cards view shows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertNull(read("utenti/" + me + "/tessere_personali").getValue());
        assertNull(read("vetrine/shopA/clienti/" + me).getValue());
        assertTrue(home.findViewById(R.id.relative_no_tessere).isShown());
    }

    /** What the owner's card wizard and promotions write: shop "shopA" with card "cardA" and promotion "promoA". */
    public static void writeShop(String owner) {
        // Public so other tests can set up the same shop. The card is saved with 0 of 10 points,
        // and the owner's vetrine_gestite entry holds the string "true".
        Map<String, Object> writes = new HashMap<>();
        writes.put("vetrine/shopA/anagrafica", new VetrinaFirebase("Bar Sole", "0123 456", "Via Roma 1", 1700000000000L, owner).toMap());
        writes.put("vetrine/shopA/cards/cardA", card("shopA", "Bar Sole", 0, 10).toMap());
        writes.put("vetrine/shopA/promo/promoA", new Promo("promoA", 2, "shopA", "Bar Sole", "Sconto", "10% il lunedì", null, 1700000000000L, 4).toMap());
        writes.put("utenti/" + owner + "/vetrine_gestite/shopA", "true");
        TestSupport.write(writes);
    }

    /** The short link Dynamic Links makes for a deep link, as on the owner's phone. */
    private static String shortLink(String deepLink) {
        // getResult is read without waiting, so this expects the Dynamic Links task to be complete
        // already.
        return FirebaseDynamicLinks.getInstance().createDynamicLink().setLink(Uri.parse(deepLink))
                .setDomainUriPrefix("https://lansatra.page.link").buildShortDynamicLink().getResult().getShortLink().toString();
    }

    /** The phone hands the tapped link to the app that claims it; returns the screen the app ends on. */
    private static Activity open(String link) {
        Application app = RuntimeEnvironment.getApplication();
        // ACTION_VIEW with CATEGORY_BROWSABLE, limited to this app's package, mimics a link tapped
        // in a browser.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE).setPackage(app.getPackageName());
        // The first activity that claims the link must be WelcomeActivity, so the manifest's link
        // filter is checked as well as the flow.
        String target = app.getPackageManager().queryIntentActivities(view, 0).get(0).activityInfo.name;
        assertEquals(WelcomeActivity.class.getName(), target);
        Activity welcome = TestSupport.start(WelcomeActivity.class, view.setClassName(app, target));
        // The welcome screen hands off twice before the final screen, so follow is applied twice.
        return TestSupport.follow(TestSupport.follow(welcome));
    }

    /** The texts of the dialogs showing now (besides the app's, the host's lack of Play services shows one). */
    private static List<String> shown() {
        List<String> texts = new ArrayList<>();
        // getShownDialogs can also list dialogs already dismissed, hence the isShowing check.
        // Dialogs without the standard message view are skipped.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView text = dialog.findViewById(android.R.id.message);
            if (dialog.isShowing() && text != null) texts.add(text.getText().toString());
        }
        return texts;
    }

    @Test
    public void theLinkMakesTheCustomerTellsTheOwnerAndAgainSaysAlreadyACustomer() {
        // The deep link names card cardA, shop shopA and owner owner1, in that order after add.
        writeShop("owner1");
        signUp(R.id.bottone_cliente, "Paola", "paola@example.com");
        String me = prefs().getString("userID", null);
        String link = shortLink("https://lansatra.com/add/cardA/shopA/owner1");

        // On the first open the customer joins. The congratulations dialog shows, and the card,
        // the promotion and the client record are all copied.
        Activity home = open(link);
        assertTrue(shown().contains(home.getString(R.string.complimenti_testo)));
        assertEquals(1, ((GridView) home.findViewById(R.id.gridcards)).getCount());
        assertEquals("Bar Sole", read("utenti/" + me + "/tessere_personali/cardA/nome_vetrina").getValue());
        assertEquals("Sconto", read("utenti/" + me + "/promo/promoA/titolo").getValue());
        assertEquals("Paola", read("vetrine/shopA/clienti/" + me + "/nome").getValue());
        // The owner gets exactly one notification, with modalita 4 and the new customer as sender.
        DataSnapshot told = read("utenti/owner1/notifiche");
        assertEquals(1, told.getChildrenCount());
        DataSnapshot notice = told.getChildren().iterator().next();
        assertEquals(4L, notice.child("modalita").getValue());
        assertEquals(me, notice.child("id_mittente").getValue());

        // A second open of the same link shows the already-a-customer warning and writes no
        // further notification.
        Activity again = open(link);
        assertTrue(shown().contains(again.getString(R.string.attenzione_testo)));
        assertEquals(1, read("utenti/owner1/notifiche").getChildrenCount());
    }

    @Test
    public void brokenLinksOnlyLogInWhileTheOldLinkFormStillJoins() {
        writeShop("owner1");
        signUp(R.id.bottone_cliente, "Rita", "rita@example.com");
        String me = prefs().getString("userID", null);
        // A link cut short, one with a character a key can't have, one that leads to no card, one Dynamic Links doesn't know.
        String[] broken = {"https://lansatra.com/add/cardA/shopA", "https://lansatra.com/add/cardA/shop.A/owner1", "https://lansatra.com/", null};
        // Each broken link must still end on the customer home without joining. The null entry is
        // opened as an unknown short link instead of being built.
        for (String deepLink : broken) {
            Activity home = open(deepLink == null ? "https://lansatra.page.link/nessuno" : shortLink(deepLink));
            assertTrue(deepLink, home instanceof ActivityCliente);
            assertFalse(deepLink, shown().contains(home.getString(R.string.complimenti_testo)));
        }
        // None of the four wrote a card for the customer or a notification for the owner.
        assertFalse(read("utenti/" + me + "/tessere_personali").exists());
        assertFalse(read("utenti/owner1/notifiche").exists());

        // In the older form the parts are joined by hash signs after addcardA, and it still joins
        // the customer.
        Activity home = open(shortLink("https://lansatra.com/addcardA#shopA#owner1"));
        assertTrue(shown().contains(home.getString(R.string.complimenti_testo)));
        assertTrue(read("utenti/" + me + "/tessere_personali/cardA").exists());
    }
}
