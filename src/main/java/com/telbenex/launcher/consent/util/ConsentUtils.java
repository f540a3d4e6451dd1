package com.telbenex.launcher.consent.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Tells whether the user must agree to the European Union data protocol before the theme goes on.
 */
public final class ConsentUtils {
    private static final Set<String> EU_COUNTRIES = new HashSet<String>(Arrays.asList(
            "at", "be", "bg", "hr", "cy", "cz", "dk", "ee", "fi", "fr", "de", "gr", "hu", "ie",
            "it", "lv", "lt", "lu", "mt", "nl", "pl", "pt", "ro", "sk", "si", "es", "se"));

    private ConsentUtils() {
    }

    /**
     * True for a device in an EU country: the SIM's country, else the network's, else the locale's.
     */
    public static boolean requiresConsent(Context context) {
        TelephonyManager telephony =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = telephony == null ? null : telephony.getSimCountryIso();
        if (TextUtils.isEmpty(country) && telephony != null) {
            country = telephony.getNetworkCountryIso();
        }
        if (TextUtils.isEmpty(country)) {
            country = context.getResources().getConfiguration().locale.getCountry();
        }
        return EU_COUNTRIES.contains(country.toLowerCase(Locale.US));
    }
}
