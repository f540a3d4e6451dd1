/*
 * Draws a theme's loading screen: a filled circle, a white progress arc starting at the top, the
 * launcher icon centered in it, a percentage below and a step text below that. When attached, an
 * intro animation moves progress from 0 to 0.7. If consent is still needed, an agreement dialog
 * then appears, and agreeing or dismissing it starts the finish animation from 0.7 to 1.0.
 * Otherwise requestComplete starts the finish, and the stored CompleteListener runs when the
 * finish ends. Consent state is read once from shared preferences at construction.
 */
package com.telbenex.launcher.theme;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.telbenex.launcher.theme.base.R;
import com.telbenex.launcher.theme.base.view.AgreementDialog;
import com.telbenex.launcher.consent.util.ConsentUtils;

/**
 * Loading screen of a launcher theme showing a progress circle and step texts.
 * It also shows the agreement dialog when consent is still required.
 */
public class LoadingView extends RelativeLayout {
    /**
     * Field initializers run after the RelativeLayout constructor and before initialize, so
     * resources are already available here.
     */
    private final String stepOneText = getResources().getString(R.string.loading_step1);
    private final String stepTwoText = getResources().getString(R.string.loading_step2);
    private final String stepThreeText = getResources().getString(R.string.loading_step3);

    private RectF circleBounds;
    private Paint progressArcPaint;
    private Paint innerCirclePaint;
    private Paint percentPaint;
    private Paint loadingTextPaint;

    private CompleteListener completeListener;
    private AgreementDialog.AgreementListener agreeListener;
    private AgreementDialog agreementDialog;
    // loading progress (from 0 to 1)
    private float progress = 0;
    private Bitmap logoBitmap;
    private String currentStepText;
    private boolean needsAgreement = true;
    private boolean agreed = false;

    /**
     * Both durations are in milliseconds, as ValueAnimator.setDuration expects. The 5000 ms finish
     * is used only when the user has agreed.
     */
    private static final int PROGRESS_INTRO_DURATION = 500;
    private static final int PROGRESS_FINISH_DURATION = 5000;
    private ValueAnimator introAnimator;
    private ValueAnimator finishAnimator;
    private boolean finishStarted = false;

    public LoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(Context context) {
        this(context, null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The view can be attached again after a detach; the null check keeps the intro from
        // restarting and pushing progress back to 0.
        if (introAnimator == null) {
            startIntroAnimation();
        }
    }

    private void initialize() {
        SharedPreferences preferences = getContext().
                getSharedPreferences("isFirstLauncher", Context.MODE_PRIVATE);

        // needsAgreement is true only when consent is required and the stored flag is unset, while
        // agreed mirrors that flag, so the two never start out both true.
        needsAgreement = ConsentUtils.requiresConsent(getContext()) &&
                !preferences.getBoolean("isAgreeEuropeUnionProtocol", false);
        agreed = preferences.getBoolean("isAgreeEuropeUnionProtocol", false);
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;

        // The circle is centered horizontally using the rounded diameter, with integer division.
        // For example, a width of 1080 and a diameter of 300.4 give (int)300.9 = 300, so left is
        // 540 - 150 = 390 and right is 690.
        int circleLeft = (screenWidth / 2) - (int) (getResources().getDimension(
                com.neon.light.bottle.sparkling.theme.R.dimen.circle_diameter) + 0.5f) / 2;
        // The dialog exists only in this case; later uses check needsAgreement or null before
        // touching it.
        if (needsAgreement) {
            createAgreementDialog();
        }
        // The whole stack is centered vertically, not just the circle: the circle, the percentage
        // line and the step line together. A height of 1920 and a summed stack of 500 give a top
        // of 960 - 250 = 710.
        final int circleTop = (screenHeight / 2) -
                (
                        (int) (getResources().getDimension(com.neon.light.bottle.sparkling.theme.R.dimen.circle_diameter) +
                                getResources().getDimension(com.neon.light.bottle.sparkling.theme.R.dimen.progress_text_margin_top) +
                                getResources().getDimension(com.neon.light.bottle.sparkling.theme.R.dimen.progress_text_height) +
                                getResources().getDimension(com.neon.light.bottle.sparkling.theme.R.dimen.loading_text_margin_top) +
                                getResources().getDimension(com.neon.light.bottle.sparkling.theme.R.dimen.loading_text_height) +
                                0.5f
                        )
                ) / 2;
        final int circleRight = (screenWidth / 2) + (int) (getResources().getDimension(
                com.neon.light.bottle.sparkling.theme.R.dimen.circle_diameter) + 0.5f) / 2;
        // bottom is top plus the rounded diameter. For an odd diameter, the width is one pixel
        // less than the height because of the halving above.
        final int circleBottom = (int) (getResources().getDimension(com.neon.light.bottle.sparkling.theme.R.dimen.circle_diameter) + 0.5f)
                + circleTop;

        circleBounds = new RectF(circleLeft, circleTop, circleRight, circleBottom);
        setBackgroundResource(com.neon.light.bottle.sparkling.theme.R.drawable.blur_wallpaper);

        progressArcPaint = new Paint();
        progressArcPaint.setAntiAlias(true);
        progressArcPaint.setStrokeWidth(getResources().getDimension(com.neon.light.bottle.sparkling.theme.R.dimen.stroke_width));
        progressArcPaint.setStyle(Paint.Style.STROKE);
        progressArcPaint.setColor(getResources().getColor(com.neon.light.bottle.sparkling.theme.R.color.full_white));

        innerCirclePaint = new Paint();
        innerCirclePaint.setAntiAlias(true);
        innerCirclePaint.setStyle(Paint.Style.FILL);
        innerCirclePaint.setColor(getResources().getColor(com.neon.light.bottle.sparkling.theme.R.color.inner_circle_bg));

        logoBitmap = BitmapFactory.decodeResource(getResources(), com.neon.light.bottle.sparkling.theme.R.drawable.ic_launcher);

        currentStepText = stepOneText;

        percentPaint = new Paint();
        percentPaint.setTypeface(Typeface.DEFAULT_BOLD);
        percentPaint.setAntiAlias(true);
        percentPaint.setTextSize(getResources().getDimension(com.neon.light.bottle.sparkling.theme.R.dimen.progress_text_size));
        percentPaint.setColor(getResources().getColor(com.neon.light.bottle.sparkling.theme.R.color.full_white));

        loadingTextPaint = new Paint();
        loadingTextPaint.setAntiAlias(true);
        loadingTextPaint.setTextSize(getResources().getDimension(com.neon.light.bottle.sparkling.theme.R.dimen.loading_text_size));
        loadingTextPaint.setColor(getResources().getColor(com.neon.light.bottle.sparkling.theme.R.color.full_white));
    }

    private void createAgreementDialog(){
        agreementDialog = new AgreementDialog(getContext());
        agreementDialog.setLogoAndTitle(
                com.neon.light.bottle.sparkling.theme.R.drawable.ic_launcher,
                getContext().getString(com.neon.light.bottle.sparkling.theme.R.string.app_name));
        agreementDialog.setAgreementListener(new AgreementDialog.AgreementListener() {
            @Override
            public void onAgree() {
                if (agreeListener != null) {
                    agreeListener.onAgree();
                }

                agreed = true;
                startFinishAnimation();
            }

            @Override
            public void onDismiss() {
                startFinishAnimation();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A full 360-degree sweep with the fill paint paints the whole inner disc under the
        // progress arc.
        canvas.drawArc(circleBounds, 0, 360, false, innerCirclePaint);
        drawProgress(canvas);
    }

    private void drawProgress(Canvas canvas) {
        // The sweep starts at -90 degrees, the top of the circle, and runs clockwise. Progress 0.7
        // gives 252 degrees.
        float angle = progress * 360;

        canvas.drawArc(circleBounds, -90, angle, false, progressArcPaint);

        // The logo is centered inside the circle bounds by splitting the leftover space equally on
        // each side.
        int left = (int)(circleBounds.left +
                (circleBounds.right - circleBounds.left - logoBitmap.getWidth()) / 2f);
        int top = (int)(circleBounds.top + (circleBounds.bottom - circleBounds.top -
                logoBitmap.getHeight()) / 2f);

        canvas.drawBitmap(logoBitmap, left, top, null);

        // The cast truncates, so 0.999 shows as 99% and only exactly 1.0 shows 100%.
        String percentageText = ((int)(progress * 100)) + "%";
        float textWidth = percentPaint.measureText(percentageText);

        // The text is centered on the view's width, not the screen's. Its baseline sits one
        // diameter plus the margin and text height below the circle top, matching the stack summed
        // for circleTop.
        canvas.drawText(percentageText, (getWidth() - textWidth) / 2f,
                circleBounds.top + getResources().getDimension(com.neon.light.bottle.sparkling.theme.R.dimen.circle_diameter) +
                        getResources().getDimension(com.neon.light.bottle.sparkling.theme.R.dimen.progress_text_margin_top) +
                        getResources().getDimension(com.neon.light.bottle.sparkling.theme.R.dimen.progress_text_height),
                percentPaint);

        // The step text's baseline is pushed further down by its own margin and height, which
        // completes the same stack.
        float loadingTextTop =
                circleBounds.top + getResources().getDimension(com.neon.light.bottle.sparkling.theme.R.dimen.circle_diameter) +
                        getResources().getDimension(com.neon.light.bottle.sparkling.theme.R.dimen.progress_text_margin_top) +
                        getResources().getDimension(com.neon.light.bottle.sparkling.theme.R.dimen.progress_text_height) +
                        getResources().getDimension(com.neon.light.bottle.sparkling.theme.R.dimen.loading_text_margin_top) +
                        getResources().getDimension(com.neon.light.bottle.sparkling.theme.R.dimen.loading_text_height);
        float loadingTextWidth = loadingTextPaint.measureText(currentStepText);
        float loadingTextLeft = (getWidth() - loadingTextWidth) / 2f;
        canvas.drawText(currentStepText, loadingTextLeft, loadingTextTop, loadingTextPaint);
    }

    private void startIntroAnimation() {
        introAnimator = ValueAnimator.ofFloat(0.0f, 0.7f);
        introAnimator.setDuration(PROGRESS_INTRO_DURATION);
        introAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (needsAgreement) {
                    // The dialog is made dismissible, and dismissing it also starts the finish
                    // through onDismiss.
                    agreementDialog.setDismissible(true);
                    agreementDialog.show();
                }
            }
        });
        introAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                currentStepText = stepOneText;
                invalidate();
            }
        });

        introAnimator.start();
    }

    /**
     * Call this when the content of the theme is done loading.
     * Without a pending agreement the progress is finished; if the user has
     * already agreed, a running finish animation is fast-forwarded.
     *
     * @param listener A listener to run when loading is complete.
     */
    public void requestComplete(CompleteListener listener) {
        // There are three cases. With no agreement pending, the listener is stored and runs when
        // the finish ends. If the user has agreed, the listener runs at once. If agreement is
        // pending and not yet given, the listener is neither stored nor called.
        if (!needsAgreement) {
            completeListener = listener;

            startFinishAnimation();
        } else if (agreed) {
            if (finishAnimator != null && finishAnimator.isRunning()) {
                // Setting the play time to the full duration moves the finish straight to its
                // final value, 1.0.
                finishAnimator.setCurrentPlayTime(PROGRESS_FINISH_DURATION);
            }

            if (listener != null) {
                listener.onComplete();
            }
        }
    }

    private void startFinishAnimation() {
        // onAgree, onDismiss and requestComplete can each reach this method; the flag lets only
        // the first call build and start a finish animator.
        if (!finishStarted) {
            finishStarted = true;

            // A running intro is ended at 0.7, so only the finish writes progress from here.
            if (introAnimator != null && introAnimator.isRunning()) {
                introAnimator.end();
            }
            // The finish always starts at 0.7, the value where a completed or ended intro stops.
            finishAnimator = ValueAnimator.ofFloat(0.7f, 1.0f);
            // agreed is already true when coming from onAgree, so that path gets the long finish;
            // a dismissal or a no-consent finish takes 300 ms.
            if (agreed) {
                finishAnimator.setDuration(PROGRESS_FINISH_DURATION);
            } else {
                finishAnimator.setDuration(300);
            }
            finishAnimator.start();
            finishAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    progress = (Float) animation.getAnimatedValue();
                    // Step two shows when consent is required but was not given, for example after
                    // a dismissal; otherwise step three shows.
                    if (!agreed && ConsentUtils.requiresConsent(getContext())) {
                        currentStepText = stepTwoText;
                    } else {
                        currentStepText = stepThreeText;
                    }
                    invalidate();
                }
            });
            finishAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The listener may come from requestComplete or setOnCompleteListener; if
                    // neither set one, the finish ends silently.
                    if (completeListener != null) {
                        completeListener.onComplete();
                    }
                }
            });
        }
    }

    /**
     * Tells whether the backpress event was intercepted by the agreement window or not
     *
     * @return false if the agreement window was showing and the backpress was caught, or true if the backpress event should continue to be used
     */
    public boolean handleBackPress() {
        if (!needsAgreement) {
            return true;
        }

        // Only a showing dialog consumes the press: it is forwarded to the dialog and false is
        // returned. In every other case, true lets the caller handle it.
        if (agreementDialog != null && agreementDialog.isShowing()) {
            agreementDialog.onBackPressed();
        } else {
            return true;
        }

        return false;
    }

    /**
     * This listener gets only onAgree, and it is called before agreed is set; dismissals are not
     * forwarded to it.
     */
    public void setAgreeListener(AgreementDialog.AgreementListener listener) {
        agreeListener = listener;
    }

    /**
     * Interface definition for a callback to be invoked when the LoadingView completes its job
     */
    public interface CompleteListener {
        /**
         * Called when the LoadingView completes its job
         */
        void onComplete();
    }

    /**
     * Sets a callback to be invoked when the LoadingView completes its job
     * @param listener The callback to be invoked
     */
    public void setOnCompleteListener(CompleteListener listener){
        // requestComplete replaces this listener when no agreement is pending.
        completeListener = listener;
    }
}
