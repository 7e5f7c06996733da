/*
 * Saves a push registration id under registration_id in the FCMHelper preferences; apply queues
 * the disk write and returns at once.
 */
package com.seltavan.africaglam;

import org.cocos2dx.lib.Cocos2dxActivity;

public class FCMHelper {
    public static final String PREFS_NAME = "FCMHelper";
    public static final String PROPERTY_REG_ID = "registration_id";

    public static void storeRegistrationId(String registrationId) {
        Cocos2dxActivity.getContext().getSharedPreferences(PREFS_NAME, 0).edit().putString(PROPERTY_REG_ID, registrationId).apply();
    }
}
