/*
 * Robolectric tests of the shop home's sharing and logout, built on LoginActivityTest's sign-up
 * and login helpers and a shop written by CustomerCardsTest.writeShop. started polls until the
 * home has started an activity, because the share intents appear only after background work. The
 * sharing test checks the share sheet's text, short link and picture, the Facebook feed's link,
 * and the error when no link can be made. The logout test checks the sign-out, the stored
 * preferences and the welcome screen. tearDown calls GmsTestReset.reset after every test.
 */
package com.lansatra.android.negozio;

import static com.lansatra.android.LoginActivityTest.loginScreen;
import static com.lansatra.android.LoginActivityTest.prefs;
import static com.lansatra.android.LoginActivityTest.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.FacebookActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.lansatra.android.GmsTestReset;
import com.lansatra.android.LoginActivity;
import com.lansatra.android.LoginActivityTest;
import com.lansatra.android.R;
import com.lansatra.android.TestSupport;
import com.lansatra.android.appTour.WelcomeActivity;
import com.lansatra.android.cliente.CustomerCardsTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The shop home: the owner shares the card link (share sheet with the card's picture, and Facebook); logout. */
@RunWith(RobolectricTestRunner.class)
public class ShopHomeTest {

    @After
    public void tearDown() throws Exception {
        GmsTestReset.reset();
    }

    /** Waits for the picture FileThread saves on its own thread, then returns what the activity started. */
    private static Intent started(Activity activity) throws InterruptedException {
        Intent next = null;
        // Up to 1000 tries of 10 ms each, about ten seconds, idling the looper each time; returns
        // null if nothing was started.
        for (int i = 0; i < 1000 && next == null; i++) {
            Thread.sleep(10);
            TestSupport.idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    private static String resolve(String shortLink) {
        return FirebaseDynamicLinks.getInstance().getDynamicLink(Uri.parse(shortLink)).getResult().getLink().toString();
    }

    @Test
    public void theOwnerSharesTheShortCardLinkWithTheCardsPictureAndOnFacebook() throws Exception {
        Activity home = signUp(R.id.bottone_expo, "Olga", "olga@example.com");
        // The signed-up owner's id is read back from the app's preferences.
        String owner = prefs().getString("userID", null);
        CustomerCardsTest.writeShop(owner);

        home.findViewById(R.id.share).performClick();
        Intent send = started(home).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String social = home.getString(R.string.social_text);
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text is the social text, then the link prefix, a slash and the short link;
        // removing the social text leaves the short link, which resolves to the card's full link.
        assertTrue(text, text.startsWith(social + home.getString(R.string.dynamic_link_prefix) + "/"));
        String cardLink = "https://lansatra.com/add/cardA/shopA/" + owner;
        assertEquals(cardLink, resolve(text.substring(social.length())));
        Uri picture = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The picture is shared through the app's file provider and must decode as an image.
        assertEquals("com.lansatra.android.provider", picture.getAuthority());
        assertNotNull(BitmapFactory.decodeStream(home.getContentResolver().openInputStream(picture)));

        // INTERNET is a normal permission: the phone grants it at install.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        home.findViewById(R.id.imageFacebook).performClick();
        Intent facebook = started(home);
        assertEquals(FacebookActivity.class.getName(), facebook.getComponent().getClassName());
        Bundle feed = facebook.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS").getBundle("params");
        // The Facebook feed carries the same short link in its params bundle.
        assertEquals(cardLink, resolve(feed.getString("link")));

        // a link that cannot be made is told, and nothing is shared
        ((ActivityNegozio) home).buildDynamicLink(null);
        TestSupport.idle();
        // A null link shows the error toast and starts nothing.
        assertEquals(home.getString(R.string.error_dynamic_link), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void logoutSignsOutResetsTheLoginAndShowsTheRoleChoice() throws Exception {
        LoginActivity login = loginScreen(R.id.bottone_expo);
        LoginActivityTest.googleSignIn(login);
        Activity home = TestSupport.follow(login);
        assertTrue(home instanceof ActivityNegozio);

        shadowOf(home).clickMenuItem(R.id.action_logout);
        TestSupport.idle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(prefs().getString("userID", null));
        // Defaults opposite to the expected values prove they were written: false against a
        // default of true, 0 against 1.
        assertFalse(prefs().getBoolean("ImpostazioneNegozio", true));
        assertEquals(0, prefs().getInt("PrimoAvvioWelcome", 1));
        Activity welcome = TestSupport.follow(home);
        assertTrue(welcome instanceof WelcomeActivity);
        // The welcome screen is the role choice, with the shop button shown.
        assertTrue(welcome.findViewById(R.id.bottone_expo).isShown());
    }
}
