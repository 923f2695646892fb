/*
 * Robolectric tests of the customer home's options menu, each reaching a home by sign-up or
 * Facebook login, clicking a menu item and following the activity it starts. Logout must clear the
 * Firebase user, the Facebook token and the stored login keys before the role choice shows. The
 * shop-area items swap between ActivityCliente and ActivityNegozio. Settings store shop mode and
 * open the info pages, and help builds a mail chooser, while login helpers come from
 * LoginActivityTest.
 */
package com.lansatra.android.cliente;

import static com.lansatra.android.LoginActivityTest.loginScreen;
import static com.lansatra.android.LoginActivityTest.page;
import static com.lansatra.android.LoginActivityTest.prefs;
import static com.lansatra.android.LoginActivityTest.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.facebook.AccessToken;
import com.google.firebase.auth.FirebaseAuth;
import com.lansatra.android.GmsTestReset;
import com.lansatra.android.LoginActivity;
import com.lansatra.android.LoginActivityTest;
import com.lansatra.android.R;
import com.lansatra.android.TestSupport;
import com.lansatra.android.appTour.WelcomeActivity;
import com.lansatra.android.negozio.ActivityNegozio;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The customer home's menu: logout, switching to the shop area, settings, help. */
@RunWith(RobolectricTestRunner.class)
public class CustomerMenuTest {

    @After
    public void tearDown() throws Exception {
        GmsTestReset.reset();
    }

    @Test
    public void logoutSignsOutResetsTheLoginAndShowsTheRoleChoice() throws Exception {
        LoginActivity login = loginScreen(R.id.bottone_cliente);
        // Logs in through Facebook so that logout has both a Firebase user and a Facebook token to
        // clear.
        LoginActivityTest.facebookSignIn(login);
        Activity home = TestSupport.follow(login);

        shadowOf(home).clickMenuItem(R.id.action_logout);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(AccessToken.getCurrentAccessToken());
        assertNull(prefs().getString("userID", null));
        assertNull(prefs().getString("provider", null));
        // PrimoAvvioWelcome must read 0, and the default of 1 makes a missing key fail too.
        assertEquals(0, prefs().getInt("PrimoAvvioWelcome", 1));
        Activity welcome = TestSupport.follow(home);
        assertTrue(welcome instanceof WelcomeActivity);
        // The role choice counts as shown when the customer button is visible.
        assertTrue(welcome.findViewById(R.id.bottone_cliente).isShown());
    }

    @Test
    public void theMenusSwitchBetweenTheCustomerAndTheShopArea() {
        Activity home = signUp(R.id.bottone_cliente, "Ida", "ida@example.com");
        shadowOf(home).clickMenuItem(R.id.action_crea_tessera);
        // Each switch finishes the current home instead of leaving it under the new one.
        assertTrue(home.isFinishing());
        Activity shop = TestSupport.follow(home);
        assertTrue(shop instanceof ActivityNegozio);
        assertTrue(shop.findViewById(R.id.btnStart).isShown());

        shadowOf(shop).clickMenuItem(R.id.action_tessere_personali);
        assertTrue(shop.isFinishing());
        assertTrue(TestSupport.follow(shop) instanceof ActivityCliente);
        // Coming back to the customer area stores ImpostazioneNegozio as false, and the true
        // default makes a missing key fail.
        assertFalse(prefs().getBoolean("ImpostazioneNegozio", true));
    }

    @Test
    public void settingsStoreTheShopModeForTheNextStartAndOpenTheInfoPages() {
        Activity home = signUp(R.id.bottone_cliente, "Luca", "luca@example.com");
        shadowOf(home).clickMenuItem(R.id.action_settings);
        Activity settings = TestSupport.follow(home);
        SwitchCompat shopMode = settings.findViewById(R.id.switch_expo);
        assertFalse(shopMode.isChecked());
        // Turning the switch on stores the flag for the next start, and the snackbar expected is
        // snack_expo_off.
        shopMode.performClick();
        TestSupport.idle();
        assertTrue(prefs().getBoolean("ImpostazioneNegozio", false));
        assertEquals(settings.getString(R.string.snack_expo_off), LoginActivityTest.snackbar(settings));

        // page opens each info row and returns its text, which is compared with the matching
        // string resource.
        assertEquals(home.getString(R.string.testo_termini), page(settings, R.id.relative_legal1));
        assertEquals(home.getString(R.string.testo_privacy), page(settings, R.id.relative_legal2));
        assertEquals(home.getString(R.string.testo_note_legali), page(settings, R.id.relative_legal3));
        assertEquals(home.getString(R.string.testo_informazioni), page(settings, R.id.relative_about));

        // A fresh launch with the flag stored goes from the login screen straight to the shop
        // home.
        Activity login = TestSupport.follow(LoginActivityTest.launch());
        assertTrue(TestSupport.follow(login) instanceof ActivityNegozio);
    }

    @Test
    public void helpOpensAMailToTheAppsAddressFromBothHomes() {
        Activity home = signUp(R.id.bottone_cliente, "Mara", "mara@example.com");
        // The same check runs in the customer home and then in the shop home reached from its
        // menu.
        assertHelpMail(home);
        shadowOf(home).clickMenuItem(R.id.action_crea_tessera);
        assertHelpMail(TestSupport.follow(home));
    }

    private static void assertHelpMail(Activity home) {
        shadowOf(home).clickMenuItem(R.id.action_help);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.aiuto_messaggio), LoginActivityTest.message(ask));
        ((AlertDialog) ask).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        // The positive button starts a chooser whose EXTRA_INTENT is the mail intent itself.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        // The address is the scheme-specific part of the mailto URI and must equal the email
        // string resource.
        assertEquals(home.getString(R.string.email), mail.getData().getSchemeSpecificPart());
        assertEquals(home.getString(R.string.oggetto_help), mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
