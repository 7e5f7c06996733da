/*
 * Starts Singular with the key and secret constants, passing the launch intent's data URI as the
 * opening link, and sets a referrer code as a global property.
 */
package com.seltavan.africaglam;

import android.content.Context;
import android.content.Intent;

import com.singular.sdk.Singular;
import com.singular.sdk.SingularConfig;

/**
 * Starts Singular attribution with the launch link and passes referral codes to it.
 */
public class SingularController {
    public static final String SINGULAR_API_KEY = "YOUR_SINGULAR_API_KEY";
    public static final String SINGULAR_SECRET = "YOUR_SINGULAR_SECRET";

    public static void init(Context context, Intent intent) {
        // getData is null when the app was launched without a link.
        Singular.init(context, new SingularConfig(SINGULAR_API_KEY, SINGULAR_SECRET).withOpenURI(intent.getData()));
    }

    public static void sSetReferrerCode(String referrerCode) {
        Singular.setGlobalProperty("referrer_code", referrerCode, true);
    }
}
