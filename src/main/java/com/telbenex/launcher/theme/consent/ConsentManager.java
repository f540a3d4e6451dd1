package com.telbenex.launcher.theme.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.telbenex.launcher.consent.util.ConsentUtils;

/**
 * Runs the consent stage of one start and tells its host how it ended: skipped where no consent
 * is needed, completed once the user has agreed, now or on an earlier start.
 */
public enum ConsentManager {
    INSTANCE;

    private static final String TAG = "ConsentManager";
    private static final String PREFERENCES = "isFirstLauncher";
    private static final String KEY_AGREED = "isAgreeEuropeUnionProtocol";

    private Context context;
    private ConsentHost host;
    private boolean agreed;

    /**
     * @param isFirstLaunch true while no agreement is stored, so the run starts not agreed
     * @param platform      the caller's name, for the log
     */
    public void init(Context context, boolean isFirstLaunch, String platform) {
        this.context = context.getApplicationContext();
        agreed = !isFirstLaunch;
        Log.i(TAG, "consent stage for " + platform + ", first launch: " + isFirstLaunch);
    }

    public void setHost(ConsentHost host) {
        this.host = host;
    }

    /**
     * Ends the stage as skipped or completed, or leaves it open until setAgreed(true).
     *
     * @param strict true to count only a given agreement, false to count a stage that needs none too
     * @return whether the user may go on
     */
    public boolean checkConsent(boolean strict) {
        boolean required = ConsentUtils.requiresConsent(context);
        if (!required) {
            host.onSkipped();
        } else if (agreed) {
            host.onCompleted();
        }
        return agreed || (!strict && !required);
    }

    /**
     * Stores the user's answer where LoadingView reads it. An agreement completes the stage once the
     * Agree click has been handled, so the view is already finishing when the host is told.
     */
    public void setAgreed(boolean agreed) {
        this.agreed = agreed;
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_AGREED, agreed).apply();
        if (agreed) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (host != null) {
                        host.onCompleted();
                    }
                }
            });
        }
    }

    /**
     * Sets this run's state only; the stored agreement stays.
     */
    public void updateAgreed(boolean agreed) {
        this.agreed = agreed;
    }

    public boolean isAgreed() {
        return agreed;
    }

    /**
     * Ends the run: the host is told nothing more.
     */
    public void finish() {
        host = null;
    }

    public interface ConsentHost {
        boolean isAgreed();

        void onSkipped();

        void onCompleted();
    }

    /**
     * How the app learns the end of the loading screen's consent stage.
     */
    public interface ConsentCallback {
        void onSkip();

        void onComplete();
    }
}
