/*
 * Creates one shared InterstitialAdController on first use; getInstance is synchronized, so
 * concurrent first calls still get a single instance.
 */
package com.seltavan.africaglam.applovin;

public class InterstitialAdController {
    private static InterstitialAdController sInstance;

    public static synchronized InterstitialAdController getInstance() {
        if(sInstance == null) {
            sInstance = new InterstitialAdController();
        }
        return sInstance;
    }
}
