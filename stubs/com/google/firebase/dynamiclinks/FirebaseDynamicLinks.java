// Stand-in for Firebase Dynamic Links (the service behind its client was shut down on 2025-08-25):
// short links are made and resolved in process, and are remembered for the life of the process.
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class FirebaseDynamicLinks {

    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();
    private static final String CODE_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Map<String, Uri> longLinks = new HashMap<>(); // by short link

    private FirebaseDynamicLinks() {
    }

    public static FirebaseDynamicLinks getInstance() {
        return INSTANCE;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder(this);
    }

    /** Resolves the intent's data URI, as {@link #getDynamicLink(Uri)} does. */
    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        return getDynamicLink(intent == null ? null : intent.getData());
    }

    /**
     * A short link made here, or a long link with a "link" query parameter, gives that parameter as
     * the deep link; any other link, or none, gives null data. Never fails.
     */
    public synchronized Task<PendingDynamicLinkData> getDynamicLink(Uri dynamicLink) {
        if (dynamicLink == null) return Tasks.forResult(null);
        Uri longLink = longLinks.get(dynamicLink.toString().replaceAll("[?#].*", "").replaceAll("/+$", ""));
        if (longLink == null) longLink = dynamicLink;
        String deepLink = longLink.isHierarchical() ? longLink.getQueryParameter("link") : null;
        return Tasks.forResult(deepLink == null ? null : new PendingDynamicLinkData(Uri.parse(deepLink)));
    }

    synchronized Uri shorten(String domainUriPrefix, Uri longLink) {
        StringBuilder shortLink = new StringBuilder();
        while (shortLink.length() == 0 || longLinks.containsKey(shortLink.toString())) {
            shortLink.setLength(0);
            shortLink.append(domainUriPrefix).append('/');
            for (int i = 0; i < 6; i++) shortLink.append(CODE_CHARS.charAt(RANDOM.nextInt(CODE_CHARS.length())));
        }
        longLinks.put(shortLink.toString(), longLink);
        return Uri.parse(shortLink.toString());
    }
}
