/*
 * Checks the app's entry point: the MAIN/LAUNCHER intent in the app's own package resolves to
 * WelcomeActivity, and that activity, once created and resumed, shows both role buttons and stays
 * open without finishing or starting another activity.
 */
package com.lansatra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.lansatra.android.appTour.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartShowsTheRoleChoice() {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Only the first match is read, so the assertion below holds only when that match is
        // WelcomeActivity.
        ActivityInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo;
        assertEquals(WelcomeActivity.class.getName(), launcher.name);

        // setClassName makes the launch intent name its component, as a launcher's does, and
        // setup() runs create, start and resume.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, main.setClassName(app, launcher.name)).setup().get();
        assertTrue(welcome.findViewById(R.id.bottone_cliente).isShown());
        assertTrue(welcome.findViewById(R.id.bottone_expo).isShown());
        assertFalse(welcome.isFinishing());
        // Null means the welcome screen sent the user nowhere by itself.
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }
}
