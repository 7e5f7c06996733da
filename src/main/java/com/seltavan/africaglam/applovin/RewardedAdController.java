/*
 * Creates one shared RewardedAdController on first use; getInstance is synchronized, so concurrent
 * first calls still get a single instance.
 */
package com.seltavan.africaglam.applovin;

public class RewardedAdController {
    private static RewardedAdController sInstance;

    public static synchronized RewardedAdController getInstance() {
        if(sInstance == null) {
            sInstance = new RewardedAdController();
        }
        return sInstance;
    }
}
