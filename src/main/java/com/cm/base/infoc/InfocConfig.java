/*
 * Holds the reporting SDK's settings in static fields that last for the process. The app assigns
 * them at start, and the reporting code reads them each time it keeps or sends an entry, so a
 * later change takes effect on the next report. Until they are set, the mode is OPEN, the network
 * type is All, activity reports are off, and the context and report URL are null.
 */
package com.cm.base.infoc;

import android.content.Context;

import com.cm.base.infoc.model.Mode;
import com.cm.base.infoc.model.NetworkType;

/**
 * Settings of the reporting SDK. The app sets them at its start; the SDK reads them on each use.
 */
public final class InfocConfig {
    private static final String SDK_VERSION = "1.0";

    private static Context context;
    private static boolean activityReportEnabled;
    private static Mode mode = Mode.OPEN;
    private static NetworkType networkType = NetworkType.All;
    private static String reportUrl;

    private InfocConfig() {
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Stores the application context rather than the one passed, so a stored Activity is not held
     * for the whole process; a null argument throws NullPointerException.
     */
    public static void setContext(Context context) {
        InfocConfig.context = context.getApplicationContext();
    }

    public static boolean isActivityReportEnabled() {
        return activityReportEnabled;
    }

    public static void setActivityReportEnabled(boolean enabled) {
        activityReportEnabled = enabled;
    }

    public static Mode getMode() {
        return mode;
    }

    public static void setMode(Mode mode) {
        InfocConfig.mode = mode;
    }

    public static NetworkType getNetworkType() {
        return networkType;
    }

    public static void setNetworkType(NetworkType networkType) {
        InfocConfig.networkType = networkType;
    }

    public static String getReportUrl() {
        return reportUrl;
    }

    public static void setReportUrl(String reportUrl) {
        InfocConfig.reportUrl = reportUrl;
    }
}
