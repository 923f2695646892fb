// Stand-in for Firebase Dynamic Links' link builder (the service behind its client was shut down on
// 2025-08-25): builds the long link from the parameters set and has FirebaseDynamicLinks shorten it.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Unlike the library, which builds the short link through a network request to the Dynamic Links
 * service, this stub completes the task at once with a link shortened in this process, so the link
 * can be resolved only here.
 */
public final class DynamicLink {

    private DynamicLink() {
    }

    public static final class Builder {

        private final FirebaseDynamicLinks links;
        private final Map<String, String> parameters = new LinkedHashMap<>(); // of the long link
        private Uri link;
        private String domainUriPrefix;

        Builder(FirebaseDynamicLinks links) {
            this.links = links;
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters androidParameters) {
            parameters.putAll(androidParameters.parameters);
            return this;
        }

        public Builder setIosParameters(IosParameters iosParameters) {
            parameters.putAll(iosParameters.parameters);
            return this;
        }

        public Builder setSocialMetaTagParameters(SocialMetaTagParameters socialMetaTagParameters) {
            parameters.putAll(socialMetaTagParameters.parameters);
            return this;
        }

        /** Gives "&lt;domain URI prefix&gt;/&lt;short code&gt;"; fails without a link or an http(s) prefix. */
        public Task<ShortDynamicLink> buildShortDynamicLink() {
            if (link == null) return Tasks.forException(new FirebaseException("No link was set."));
            if (domainUriPrefix == null || !domainUriPrefix.matches("https?://[^/?#]+(/[^?#]*)?")) {
                return Tasks.forException(new FirebaseException("Not an http(s) domain URI prefix: " + domainUriPrefix));
            }
            String prefix = domainUriPrefix.replaceAll("/+$", "");
            Uri.Builder longLink = Uri.parse(prefix + "/").buildUpon().appendQueryParameter("link", link.toString());
            for (Map.Entry<String, String> parameter : parameters.entrySet()) {
                longLink.appendQueryParameter(parameter.getKey(), parameter.getValue());
            }
            return Tasks.forResult(new ShortDynamicLink(links.shorten(prefix, longLink.build())));
        }
    }

    public static final class AndroidParameters {

        final Map<String, String> parameters;

        AndroidParameters(Map<String, String> parameters) {
            this.parameters = parameters;
        }

        /** No parameter: the package name would need a Context. */
        public static final class Builder {

            /**
             * This stub's link gets no Android parameter at all. The library's no-argument builder
             * puts the current app's package name ("apn") into the link.
             */
            public AndroidParameters build() {
                return new AndroidParameters(new LinkedHashMap<>());
            }
        }
    }

    public static final class IosParameters {

        final Map<String, String> parameters;

        IosParameters(Map<String, String> parameters) {
            this.parameters = parameters;
        }

        public static final class Builder {

            private final Map<String, String> parameters = new LinkedHashMap<>();

            public Builder(String bundleId) {
                parameters.put("ibi", bundleId);
            }

            public Builder setMinimumVersion(String minimumVersion) {
                parameters.put("imv", minimumVersion);
                return this;
            }

            public Builder setAppStoreId(String appStoreId) {
                parameters.put("isi", appStoreId);
                return this;
            }

            public IosParameters build() {
                return new IosParameters(new LinkedHashMap<>(parameters));
            }
        }
    }

    public static final class SocialMetaTagParameters {

        final Map<String, String> parameters;

        SocialMetaTagParameters(Map<String, String> parameters) {
            this.parameters = parameters;
        }

        public static final class Builder {

            private final Map<String, String> parameters = new LinkedHashMap<>();

            public Builder setTitle(String title) {
                parameters.put("st", title);
                return this;
            }

            public Builder setDescription(String description) {
                parameters.put("sd", description);
                return this;
            }

            public Builder setImageUrl(Uri imageUrl) {
                parameters.put("si", imageUrl.toString());
                return this;
            }

            public SocialMetaTagParameters build() {
                return new SocialMetaTagParameters(new LinkedHashMap<>(parameters));
            }
        }
    }
}
