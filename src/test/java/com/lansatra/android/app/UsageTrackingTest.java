/*
 * Checks usage tracking with Robolectric. A shadow of GoogleApiAvailability stands for a phone
 * with Play services, screens() reads back the hits the app's tracker recorded, and the tests
 * compare those hits with and without that shadow. A last test walks from the welcome screen to
 * login and checks that Facebook's lifecycle tracker is running.
 */
package com.lansatra.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.Lifecycle;

import com.facebook.appevents.internal.ActivityLifecycleTracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.lansatra.android.LoginActivity;
import com.lansatra.android.TestSupport;
import com.lansatra.android.appTour.WelcomeActivity;
import com.lansatra.android.cliente.ActivityCliente;
import com.lansatra.android.negozio.ActivityNegozio;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Usage tracking (J36): screen views to the analytics tracker, Facebook's app events. */
@RunWith(RobolectricTestRunner.class)
public class UsageTrackingTest {

    /** A phone with Google Play services. */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServicesThere {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            // Returning SUCCESS makes getPlayServicesStatus report true, as the first test
            // asserts.
            return ConnectionResult.SUCCESS;
        }
    }

    private static List<String> screens() {
        List<String> screens = new ArrayList<>();
        for (Map<String, String> hit : Lansatra.getInstance().getTracker(Lansatra.TrackerName.APP_TRACKER).getHits()) {
            // Each hit becomes its &t value, the hit type, and its &cd value, the screen name, for
            // example "screenview Cards Tutorial".
            screens.add(hit.get("&t") + " " + hit.get("&cd"));
        }
        return screens;
    }

    @Test
    @Config(shadows = PlayServicesThere.class)
    public void screenViewsGoToTheTrackerWithPlayServices() {
        assertTrue(Lansatra.getInstance().getPlayServicesStatus());
        // The shop home is started with a signed-in user, who is set through the prefs.
        TestSupport.signIn("owner");
        TestSupport.start(ActivityNegozio.class, new Intent());
        assertEquals(List.of("screenview Cards Tutorial"), screens());
        TestSupport.start(ActivityCliente.class, new Intent());
        // Hits add up over the test in order: the customer home adds its two fragments' screens
        // after the shop home's one.
        assertEquals(List.of("screenview Cards Tutorial", "screenview Fragment Preferiti", "screenview Fragment Promo"), screens());
    }

    @Test
    public void withoutPlayServicesNoScreenIsSent() {
        assertFalse(Lansatra.getInstance().getPlayServicesStatus());
        TestSupport.start(ActivityCliente.class, new Intent());
        assertEquals(List.of(), screens());
    }

    @Test
    public void facebookAppEventsAreActivated() {
        // With PrimoAvvioWelcome set to 1, the welcome screen starts LoginActivity, which follow()
        // builds; the cast fails on any other activity.
        RuntimeEnvironment.getApplication().getSharedPreferences("your_prefs", Context.MODE_PRIVATE).edit().putInt("PrimoAvvioWelcome", 1).commit();
        WelcomeActivity welcome = TestSupport.start(WelcomeActivity.class, new Intent());
        LoginActivity login = (LoginActivity) TestSupport.follow(welcome);
        assertEquals(Lifecycle.State.RESUMED, login.getLifecycle().getCurrentState());
        // isTracking shows that Facebook's app events follow the activity lifecycle once the
        // resumed login screen is reached.
        assertTrue(ActivityLifecycleTracker.isTracking());
    }
}
