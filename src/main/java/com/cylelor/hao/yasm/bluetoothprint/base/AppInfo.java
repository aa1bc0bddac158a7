/*
 * Loads the saved printer's address and name from the "printer" preferences into static fields.
 */
package com.cylelor.hao.yasm.bluetoothprint.base;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The saved printer: its Bluetooth address and name.
 */
public class AppInfo {
    public static final String PREFS = "printer";

    public static String btAddress = "";
    public static String btName = "";

    /**
     * The keys must match the ones setPrinter writes. Missing keys give "", and the fields keep
     * their old values until init runs again.
     */
    public static void init(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        btAddress = sp.getString("btAddress", "");
        btName = sp.getString("btName", "");
    }
}
