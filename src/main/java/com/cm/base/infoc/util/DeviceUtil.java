/*
 * Reads device and app values from the Android framework: system settings, the SIM operator, the
 * package manager, the current configuration and the Build constants. Each method reads its value
 * afresh on every call and stores nothing.
 */
package com.cm.base.infoc.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Reads the device values that DeviceInfo describes.
 */
public final class DeviceUtil {
    private DeviceUtil() {
    }

    /**
     * The advertising id service is not available here: ANDROID_ID identifies the device instead.
     */
    public static String getXaid(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The first three digits of the SIM operator, 0 without a SIM.
     */
    public static short getMcc(Context context) {
        String operator = getSimOperator(context);
        // A value shorter than five characters, which includes no SIM and no telephony service,
        // gives 0; otherwise the first three digits are used, so "26203" gives 262.
        return operator.length() < 5 ? 0 : Short.parseShort(operator.substring(0, 3));
    }

    /**
     * The digits after the MCC, 0 without a SIM.
     */
    public static short getMnc(Context context) {
        String operator = getSimOperator(context);
        // Uses everything after the first three characters: "26203" gives "03" and so 3, and
        // "310260" gives 260.
        return operator.length() < 5 ? 0 : Short.parseShort(operator.substring(3));
    }

    private static String getSimOperator(Context context) {
        TelephonyManager telephony =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telephony == null ? null : telephony.getSimOperator();
        // Null becomes the empty string, so the length checks above need no null test.
        return operator == null ? "" : operator;
    }

    public static int getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // If the app's own package cannot be found, the version reported is 0.
            return 0;
        }
    }

    public static String getLanguage(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int getApiLevel() {
        return Build.VERSION.SDK_INT;
    }
}
