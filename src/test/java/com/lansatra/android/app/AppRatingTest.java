/*
 * Drives the rating prompt through the launch count and first-launch date that the app keeps in
 * its prefs. used() plants those two values, prompts() starts a home and counts the plain dialogs
 * still showing, and button() picks one of the prompt's buttons by its position. The tests then
 * check the thresholds, the store link, and how later and never change the next start.
 */
package com.lansatra.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.Button;

import com.lansatra.android.TestSupport;
import com.lansatra.android.cliente.ActivityCliente;
import com.lansatra.android.negozio.ActivityNegozio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The app-rating prompt of both homes (J35). */
@RunWith(RobolectricTestRunner.class)
public class AppRatingTest {

    /**
     * One day in milliseconds, 86,400,000, used to backdate the first launch.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("your_prefs", Context.MODE_PRIVATE);

    /** launches already counted, the first of them days ago */
    private void used(long launches, long days) {
        // For example, used(30, 31) stores 30 launches and a first launch 31 days before now.
        prefs.edit().putLong("RatingLaunchCount", launches).putLong("RatingDateFirstLaunch", System.currentTimeMillis() - days * DAY).commit();
    }

    private Dialog prompt;

    /** Starts the home and counts the rating prompts it shows (plain Dialogs; play services' alerts aside). */
    private int prompts(Class<? extends Activity> home) {
        TestSupport.start(home, new Intent());
        int shown = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // getShownDialogs keeps every dialog shown during the test, so isShowing drops prompts
            // already closed, and the exact class check leaves out subclasses such as AlertDialog.
            if (d.getClass() == Dialog.class && d.isShowing()) {
                shown++;
                prompt = d;
            }
        }
        return shown;
    }

    /** The prompt's buttons: 0 never, 1 later, 2 rate. */
    private Button button(int i) {
        ViewGroup content = (ViewGroup) ((ViewGroup) prompt.findViewById(android.R.id.content)).getChildAt(0);
        // The layout's first child is passed over, so index i counts from its second child.
        return (Button) content.getChildAt(1 + i);
    }

    @Test
    public void theShopHomeOffersToRateInTheStore() {
        used(30, 31);
        assertEquals(1, prompts(ActivityNegozio.class));
        assertEquals("Vota Lansatra", button(2).getText().toString());
        button(2).performClick();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.lansatra.android", store.getDataString());
        assertFalse(prompt.isShowing());
        // Once the user has rated, the same home does not prompt on its next start.
        assertEquals(0, prompts(ActivityNegozio.class));
    }

    @Test
    public void onAPhoneWithoutAStoreAppRatingClosesThePrompt() {
        used(30, 31);
        assertEquals(1, prompts(ActivityCliente.class));
        // With checkActivities on, Robolectric throws ActivityNotFoundException when no activity
        // resolves a started intent, which stands for a phone without a store.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // nothing opens market: links
        button(2).performClick();
        assertFalse(prompt.isShowing());
    }

    @Test
    public void theCustomerHomeCountsLaunchesAndDaysThenLaterOrNever() {
        assertEquals(0, prompts(ActivityCliente.class));
        assertEquals(1, prefs.getLong("RatingLaunchCount", 0));
        assertTrue(prefs.getLong("RatingDateFirstLaunch", 0) > System.currentTimeMillis() - DAY);

        // Twenty-nine counted launches are too few even after 31 days, and 30 launches are too few
        // after only 29 days; 30 launches and 31 days together prompt.
        used(29, 31);
        assertEquals(0, prompts(ActivityCliente.class));
        used(30, 29);
        assertEquals(0, prompts(ActivityCliente.class));
        used(30, 31);
        assertEquals(1, prompts(ActivityCliente.class));
        // Later moves the first-launch date to now, so the next start does not prompt.
        button(1).performClick();
        assertEquals(0, prompts(ActivityCliente.class));
        assertTrue(prefs.getLong("RatingDateFirstLaunch", 0) > System.currentTimeMillis() - DAY);

        used(40, 31);
        assertEquals(1, prompts(ActivityCliente.class));
        button(0).performClick();
        // The two values are planted again, yet no prompt shows, so never is kept apart from them.
        used(40, 31);
        assertEquals(0, prompts(ActivityCliente.class));
    }
}
