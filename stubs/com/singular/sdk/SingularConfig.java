// Stand-in for the Singular SDK's configuration.
package com.singular.sdk;

import android.net.Uri;

/**
 * Stores the key, secret and open URI as given.
 */
public class SingularConfig {
    final String apiKey;
    final String secret;
    Uri openUri;

    public SingularConfig(String apiKey, String secret) {
        this.apiKey = apiKey;
        this.secret = secret;
    }

    public SingularConfig withOpenURI(Uri openUri) {
        this.openUri = openUri;
        return this;
    }
}
