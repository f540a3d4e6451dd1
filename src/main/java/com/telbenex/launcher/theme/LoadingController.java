/*
 * Connects the shared ConsentManager singleton to a LoadingView. The constructor builds the view,
 * initializes the manager and registers this object as its host, so the manager's onSkipped and
 * onCompleted calls reach the view. Both paths ask the view to complete. Once the view reports
 * done, they call the optional callback and then updateAgreed(false). Only the completed path also
 * calls finish. The callback is read only when the view reports done, so setCallback may be called
 * any time before that.
 */
package com.telbenex.launcher.theme;

import android.content.Context;

import com.telbenex.launcher.theme.consent.ConsentManager;

public class LoadingController implements ConsentManager.ConsentHost {
    private LoadingView loadingView;
    private ConsentManager.ConsentCallback callback;
    public LoadingController(Context context, boolean isFirstLaunch, String platform) {
        // The view exists before the manager is initialized and given this host, so host calls
        // arriving from the manager always find loadingView set.
        createLoadingView(context);
        ConsentManager.INSTANCE.init(context, isFirstLaunch, platform);
        ConsentManager.INSTANCE.setHost(this);
    }
    public void setCallback(ConsentManager.ConsentCallback callback) {
        this.callback = callback;
    }

    private void createLoadingView(Context context) {
        loadingView = new LoadingView(context);
    }
    public LoadingView getLoadingView() {
        return loadingView;
    }
    public void setAgreed(boolean agreed) {
        ConsentManager.INSTANCE.setAgreed(agreed);
    }
    public boolean checkConsent(boolean strict) {
        return ConsentManager.INSTANCE.checkConsent(strict);
    }
    private void onStageSkipped() {
        if (loadingView != null) {
            loadingView.requestComplete(new LoadingView.CompleteListener() {
                @Override public void onComplete() {
                    if (callback != null)
                        callback.onSkip();
                    // Runs after the callback, so the callback still sees the consent state from
                    // before this reset.
                    ConsentManager.INSTANCE.updateAgreed(false);
                }
            });
        }
    }
    public void onStageCompleted() {
        if (loadingView != null) {
            loadingView.requestComplete(new LoadingView.CompleteListener() {
                @Override public void onComplete() {
                    if (callback != null)
                        callback.onComplete();
                    ConsentManager.INSTANCE.updateAgreed(false);
                    ConsentManager.INSTANCE.finish();
                }
            });
        }
    }

    @Override public boolean isAgreed() {
        return ConsentManager.INSTANCE.isAgreed();
    }

    @Override public void onSkipped() {
        onStageSkipped();
    }

    @Override public void onCompleted() {
        onStageCompleted();
    }
    /**
     * With no view, true is returned, meaning the back press was not consumed here.
     */
    public boolean handleBackPress() {
        if (loadingView != null)
            return loadingView.handleBackPress();
        return true;
    }
}
