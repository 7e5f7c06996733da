/*
 * Installs the Helpshift SDK for the whole application, with the platform id and domain constants
 * and an empty options map.
 */
package com.seltavan.africaglam;

import android.app.Application;

import com.helpshift.Helpshift;

import java.util.HashMap;

public class HelpshiftController {
    public static final String HELPSHIFT_PLATFORM_ID = "YOUR_HELPSHIFT_PLATFORM_ID";
    public static final String HELPSHIFT_DOMAIN = "YOUR_HELPSHIFT_DOMAIN";

    public static void install(Application application) {
        Helpshift.install(application, HELPSHIFT_PLATFORM_ID, HELPSHIFT_DOMAIN, new HashMap<>());
    }
}
