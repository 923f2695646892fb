package com.lansatra.android.app;

import com.lansatra.android.TestWorkManager;

/**
 * Lansatra as a phone starts it. There androidx.startup's provider (in the manifest) sets up
 * WorkManager before Application.onCreate; Robolectric creates providers only after onCreate,
 * so this does the provider's part first.
 */
public class TestLansatra extends Lansatra {
    @Override
    public void onCreate() {
        TestWorkManager.init(this);
        super.onCreate();
    }
}
