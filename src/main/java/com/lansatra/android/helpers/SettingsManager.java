package com.lansatra.android.helpers;

import android.app.Activity;
import android.content.SharedPreferences;

import com.lansatra.android.app.Lansatra;

/**
 * Preferenze dell'app (file "your_prefs") per la richiesta di voto e il tutorial del negozio.
 * Usa il contesto di Lansatra, quindi va chiamato solo dopo Lansatra.onCreate.
 * Il contatore delle aperture qui è quello di AppRating, distinto da "LaunchCount" di Lansatra.
 */
public class SettingsManager {

    private static final String PREFS = "your_prefs";
    private static final String KEY_LAUNCH_COUNT = "RatingLaunchCount";
    private static final String KEY_DONT_SHOW_AGAIN = "RatingDontShowAgain";
    private static final String KEY_DATE_FIRST_LAUNCH = "RatingDateFirstLaunch";
    private static final String KEY_SHOP_TUTORIAL_DONE = "ShopTutorialDone";

    private static SharedPreferences prefs() {
        return Lansatra.getInstance().getSharedPreferences(PREFS, Activity.MODE_PRIVATE);
    }

    public static long getLaunchCount() {
        return prefs().getLong(KEY_LAUNCH_COUNT, 0);
    }

    public static void setLaunchCount(long count) {
        prefs().edit().putLong(KEY_LAUNCH_COUNT, count).apply();
    }

    public static boolean getDontShowAgain() {
        return prefs().getBoolean(KEY_DONT_SHOW_AGAIN, false);
    }

    public static void setDontShowAgain() {
        prefs().edit().putBoolean(KEY_DONT_SHOW_AGAIN, true).apply();
    }

    /** Momento (ms) da cui contare i giorni per la richiesta di voto; 0 se mai impostato. */
    public static long getDateFirstLaunch() {
        return prefs().getLong(KEY_DATE_FIRST_LAUNCH, 0);
    }

    public static void setDateFirstLaunch() {
        prefs().edit().putLong(KEY_DATE_FIRST_LAUNCH, System.currentTimeMillis()).apply();
    }

    public static boolean getShopTutorialDone() {
        return prefs().getBoolean(KEY_SHOP_TUTORIAL_DONE, false);
    }

    public static void setShopTutorialDone() {
        prefs().edit().putBoolean(KEY_SHOP_TUTORIAL_DONE, true).apply();
    }
}
