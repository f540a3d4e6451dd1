package com.neon.light.bottle.sparkling.theme;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.telbenex.launcher.theme.LoadingController;
import com.telbenex.launcher.theme.LoadingView;
import com.telbenex.launcher.theme.base.view.AgreementDialog;
import com.telbenex.launcher.theme.consent.ConsentManager;

/**
 * The theme's start screen: shows the loading view and its consent stage, then finishes.
 */
public class LoadingActivity extends Activity {
    private static final String TAG = "LoadingActivity";
    /**
     * The theme has no content of its own to load: the consent check starts once the loading
     * view's intro (500 ms) has brought the progress to 70 %, where the finish resumes.
     */
    private static final long CONTENT_LOAD_MS = 500;

    private LoadingController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isFirstLaunch = !getSharedPreferences("isFirstLauncher", Context.MODE_PRIVATE)
                .getBoolean("isAgreeEuropeUnionProtocol", false);
        controller = new LoadingController(this, isFirstLaunch, TAG);
        controller.setCallback(new ConsentManager.ConsentCallback() {
            @Override
            public void onSkip() {
                Log.i(TAG, "onSkip: no consent needed, loading done");
                finish();
            }

            @Override
            public void onComplete() {
                Log.i(TAG, "onComplete: consent given, loading done");
                finish();
            }
        });
        LoadingView loadingView = controller.getLoadingView();
        loadingView.setAgreeListener(new AgreementDialog.AgreementListener() {
            @Override
            public void onAgree() {
                controller.setAgreed(true);
            }

            @Override
            public void onDismiss() {
            }
        });
        setContentView(loadingView);
        loadingView.postDelayed(new Runnable() {
            @Override
            public void run() {
                controller.checkConsent(true);
            }
        }, CONTENT_LOAD_MS);
    }

    @Override
    public void onBackPressed() {
        if (controller.handleBackPress()) {
            super.onBackPressed();
        }
    }
}
