// Stand-in for Firebase Dynamic Links' resolved link (the service behind its client was shut down on
// 2025-08-25).
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public final class PendingDynamicLinkData {

    private final Uri link;

    PendingDynamicLinkData(Uri link) {
        this.link = link;
    }

    /** The deep link (the long link's "link" parameter). */
    public Uri getLink() {
        return link;
    }
}
