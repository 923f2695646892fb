package com.lansatra.android.negozio;

import static com.lansatra.android.LoginActivityTest.loginScreen;
import static com.lansatra.android.LoginActivityTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.firebase.auth.FirebaseAuth;
import com.lansatra.android.GmsTestReset;
import com.lansatra.android.LoginActivity;
import com.lansatra.android.LoginActivityTest;
import com.lansatra.android.R;
import com.lansatra.android.TestSupport;
import com.lansatra.android.appTour.WelcomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The shop home's menu: logout. */
@RunWith(RobolectricTestRunner.class)
public class ShopMenuTest {

    @After
    public void tearDown() throws Exception {
        GmsTestReset.reset();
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
        assertFalse(prefs().getBoolean("ImpostazioneNegozio", true));
        assertEquals(0, prefs().getInt("PrimoAvvioWelcome", 1));
        Activity welcome = TestSupport.follow(home);
        assertTrue(welcome instanceof WelcomeActivity);
        assertTrue(welcome.findViewById(R.id.bottone_expo).isShown());
    }
}
