/*
 * sync reads the id from openudid_prefs or, on the first run, makes and stores one; getOpenUDID
 * returns null until sync has run.
 */
package com.seltavan.africaglam;

import android.content.SharedPreferences;

import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * A device id made once and kept in SharedPreferences.
 */
public class OpenUDID_manager {
    private static final String PREFS_NAME = "openudid_prefs";
    private static final String PREF_KEY = "openudid";
    private static String sOpenUDID;

    public static void sync() {
        SharedPreferences prefs = Cocos2dxActivity.getContext().getSharedPreferences(PREFS_NAME, 0);
        String id = prefs.getString(PREF_KEY, null);
        if (id == null) {
            // A random UUID has 36 characters with four hyphens, so the id is 32 lowercase hex
            // characters.
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(PREF_KEY, id).apply();
        }
        sOpenUDID = id;
    }

    public static String getOpenUDID() {
        return sOpenUDID;
    }
}
