/*
 * Configures the reporting SDK once per process, before any activity starts. It turns reporting on
 * for any network with activity reports enabled, takes the report URL from resources, and then
 * tracks every activity's lifecycle.
 */
package com.neon.light.bottle.sparkling.theme;

import android.app.Application;

import com.cm.base.infoc.InfocConfig;
import com.cm.base.infoc.base.ActivityTracker;
import com.cm.base.infoc.model.Mode;
import com.cm.base.infoc.model.NetworkType;

/**
 * Sets the reporting SDK going: its settings, and ActivityTracker on every activity.
 */
public class ThemeApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        InfocConfig.setContext(this);
        InfocConfig.setMode(Mode.OPEN);
        InfocConfig.setNetworkType(NetworkType.All);
        InfocConfig.setActivityReportEnabled(true);
        InfocConfig.setReportUrl(getString(R.string.report_url));
        registerActivityLifecycleCallbacks(new ActivityTracker());
    }
}
