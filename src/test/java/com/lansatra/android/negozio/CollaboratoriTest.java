/*
 * Robolectric tests of a shop's collaborators, seeded through StampingTest's helpers for shop1,
 * its owner and users. The first test works the owner's collaborators screen: adding by scanning a
 * user id, removing with confirmation, the refused cases, and no updates after the screen is
 * destroyed. The second shows a user's QR code on their own home and checks that the owner
 * scanning it turns that home into a collaborator's one. The third signs in an existing
 * collaborator who stamps a customer's card, shares the owner's card link and disconnects.
 */
package com.lansatra.android.negozio;

import static com.lansatra.android.TestSupport.idle;
import static com.lansatra.android.TestSupport.read;
import static com.lansatra.android.negozio.StampingTest.dialog;
import static com.lansatra.android.negozio.StampingTest.lastNotice;
import static com.lansatra.android.negozio.StampingTest.ownerHome;
import static com.lansatra.android.negozio.StampingTest.points;
import static com.lansatra.android.negozio.StampingTest.shop;
import static com.lansatra.android.negozio.StampingTest.stamp;
import static com.lansatra.android.negozio.StampingTest.title;
import static com.lansatra.android.negozio.StampingTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.lansatra.android.R;
import com.lansatra.android.TestSupport;
import com.lansatra.android.appTour.WelcomeActivity;
import com.lansatra.android.tipi.TesseraPunti;
import com.lansatra.android.tipi.Utente;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The owner's collaborators (J25), becoming one (J26) and working as one (J27). */
@RunWith(RobolectricTestRunner.class)
public class CollaboratoriTest {

    @Test
    public void ownerAddsACollaboratorByQrAndRemovesThem() {
        // Seeds shop1 owned by the user owner; the returned card is unused in this test.
        shop("owner", 10);
        user("col1", "Cora", "cora@example.com");
        ActivityNegozio home = ownerHome();
        home.findViewById(R.id.layoutCollaboratori).performClick();
        ActivityController<ActivityCollaboratori> screen =
                Robolectric.buildActivity(ActivityCollaboratori.class, shadowOf(home).getNextStartedActivity()).setup();
        idle();
        ActivityCollaboratori page = screen.get();
        // Before any collaborator the empty-state layout is the one shown.
        assertTrue(page.findViewById(R.id.relative_no_collaboratori).isShown());

        page.findViewById(R.id.btnAggiungi).performClick();
        // scan hands the id to the screen as the scanned QR content; the link is written on both
        // sides, as the string true under the user and with the name under the shop, and col1 gets
        // a notice with modalita 3.
        TestSupport.scan(page, "col1");
        assertEquals("true", read("utenti/col1/collabora/shop1").getValue());
        assertEquals("Cora", read("vetrine/shop1/collaboratori/col1/nome").getValue());
        assertEquals(3L, lastNotice("col1").child("modalita").getValue());
        RecyclerView rows = page.findViewById(R.id.lstCollaboratori);
        assertTrue(rows.isShown());
        View row = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Cora", ((TextView) row.findViewById(R.id.txtNomeCollaboratore)).getText().toString());

        row.findViewById(R.id.imgElimina).performClick();
        // Confirming the removal deletes both sides, leaving the shop's collaborators node and the
        // user's collabora node empty.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(read("vetrine/shop1/collaboratori").getValue());
        assertNull(read("utenti/col1/collabora").getValue());
        assertTrue(page.findViewById(R.id.relative_no_collaboratori).isShown());

        // someone who runs a shop already is refused
        user("other", "Otto", "otto@example.com");
        // Being listed as managing shop2 is what gets other refused with a dialog titled
        // Impossibile aggiungere.
        TestSupport.write(Map.of("utenti/other/vetrine_gestite/shop2", "true"));
        page.findViewById(R.id.btnAggiungi).performClick();
        TestSupport.scan(page, "other");
        assertEquals("Impossibile aggiungere", title(dialog()));
        assertNull(read("vetrine/shop1/collaboratori").getValue());
        // someone with no profile is not added
        TestSupport.write(Map.of("utenti/ghost/tessere_personali/card1/n_punti", 1));
        page.findViewById(R.id.btnAggiungi).performClick();
        TestSupport.scan(page, "ghost");
        assertNull(read("vetrine/shop1/collaboratori").getValue());

        // once the screen is closed, new collaborators no longer reach it
        screen.pause().stop().destroy();
        TestSupport.write(Map.of("vetrine/shop1/collaboratori/col1", new Utente("Cora", "cora@example.com", 1700000000000L, "password").toMap()));
        // getVisibility reads the flag itself, unchanged by the write since the destroyed screen
        // no longer listens.
        assertEquals(View.VISIBLE, page.findViewById(R.id.relative_no_collaboratori).getVisibility());
    }

    @Test
    public void myQrMakesMeACollaboratorWhenTheOwnerScansIt() throws Exception {
        // The card's bundle is what later opens the owner's collaborators screen for this shop.
        TesseraPunti card = shop("owner", 10);
        user("col1", "Cora", "cora@example.com");
        TestSupport.signIn("col1");
        ActivityController<ActivityNegozio> screen = Robolectric.buildActivity(ActivityNegozio.class, new Intent()).setup();
        idle();
        ActivityNegozio home = screen.get();
        // the panel shows points given, and the user closes it before it closes itself
        shadowOf(home).clickMenuItem(R.id.action_collabora);
        idle();
        ((FragmentScanCollaboratore) home.getSupportFragmentManager().findFragmentById(R.id.fragment_grosso)).punti_assegnati();
        // Closing the panel before its own timer fires; idling two seconds then runs that timer,
        // and the test passes only if nothing throws.
        shadowOf(home).clickMenuItem(R.id.close);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        shadowOf(home).clickMenuItem(R.id.action_collabora);
        idle();
        ImageView qr = home.findViewById(R.id.imgViewQR);
        // The QR bitmap appears later, so waitFor polls for it before readQr decodes the code,
        // which holds just the user id.
        TestSupport.waitFor(() -> qr.getDrawable() != null);
        String shown = TestSupport.readQr(((BitmapDrawable) qr.getDrawable()).getBitmap());
        assertEquals("col1", shown);

        // the owner's phone scans it (J25)
        ActivityCollaboratori owners = TestSupport.start(ActivityCollaboratori.class, new Intent().putExtras(card.getBundle()));
        owners.findViewById(R.id.btnAggiungi).performClick();
        TestSupport.scan(owners, shown);
        // Once col1 becomes a collaborator the QR panel is gone and the home shows the shop's name
        // and the stamping icons.
        assertNull(home.findViewById(R.id.imgViewQR));
        assertEquals("Collaboratore di Bar Sole", ((TextView) home.findViewById(R.id.txtCollaboratore)).getText().toString());
        assertTrue(home.findViewById(R.id.es_icons).isShown());

        // later changes of my node reach the home in the background without closing the panel again
        screen.pause().stop();
        TestSupport.write(Map.of("utenti/col1/anagrafica/nome", "Cora B"));
        // After restart and resume the home still shows the collaborator's icons, the change to
        // the user's node having been handled in the background.
        screen.restart().resume();
        idle();
        assertTrue(home.findViewById(R.id.es_icons).isShown());
    }

    @Test
    public void collaboratorStampsForTheShopAndDisconnects() throws Exception {
        // cli1 is a customer of the seeded card; the link to shop1 for col1 is then written on
        // both sides as the add flow would.
        StampingTest.customer(shop("owner", 10), "cli1", "Carlo", "carlo@example.com", 2);
        user("col1", "Cora", "cora@example.com");
        Map<String, Object> w = new HashMap<>();
        w.put("vetrine/shop1/collaboratori/col1", new Utente("Cora", "cora@example.com", 1700000000000L, "password").toMap());
        w.put("utenti/col1/collabora/shop1", "true");
        TestSupport.write(w);
        TestSupport.signIn("col1");
        ActivityNegozio home = TestSupport.start(ActivityNegozio.class, new Intent());
        assertEquals("Collaboratore di Bar Sole", ((TextView) home.findViewById(R.id.txtCollaboratore)).getText().toString());

        stamp(home, 2, "cli1");
        assertEquals(3L, points("cli1"));
        // cli1's points read 3 afterwards and the toast reports one point added.
        assertEquals("Aggiunti 1 punti", ShadowToast.getTextOfLatestToast());

        home.findViewById(R.id.share).performClick();
        // The share link is made later, so the test polls until an activity is started; it is a
        // chooser wrapping the send intent in EXTRA_INTENT.
        TestSupport.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // The text ends with the short link; resolving it gives a path with card1, shop1 and the
        // owner's id, not the collaborator's.
        Uri link = FirebaseDynamicLinks.getInstance().getDynamicLink(Uri.parse(text.substring(text.indexOf("https://")))).getResult().getLink();
        assertEquals("/add/card1/shop1/owner", link.getPath());

        shadowOf(home).clickMenuItem(R.id.disconnect);
        // Confirming the disconnect clears both sides of the link and opens the welcome screen.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(read("utenti/col1/collabora").getValue());
        assertNull(read("vetrine/shop1/collaboratori").getValue());
        assertEquals(WelcomeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
