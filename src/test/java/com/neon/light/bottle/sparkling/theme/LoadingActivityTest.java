/*
 * Exercises the start screen under Robolectric by starting LoadingActivity, advancing the main
 * looper and reading what the loading view draws. Outside the EU the loading runs to 100% and
 * finishes without a dialog. With the de-rDE qualifiers the test expects the agreement dialog at
 * 70%, then either an Agree that stores the answer and finishes, or a back press that closes the
 * dialog and leaves the screen open. The last test drives a LoadingView directly to check its
 * completion listener.
 */
package com.neon.light.bottle.sparkling.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbenex.launcher.theme.LoadingView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The start screen as a user sees it, from the launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

    /** The texts that the loading view draws: the percent, then the step. */
    static List<String> screen(Activity activity) {
        final List<String> texts = new ArrayList<String>();
        ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).draw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }

    static void idle(long ms) {
        // Runs the main-looper tasks due within the given time, such as the consent check that is
        // delayed by 500 ms.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    @Test
    public void outsideTheEuTheLoadingRunsToTheEndAndSkips() {
        Activity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        assertNotNull(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).getBackground());
        // 1000 ms is well past the 500 ms at which the consent check starts.
        idle(1000);
        assertEquals(Arrays.asList("100%", activity.getString(R.string.loading_step3)), screen(activity));
        assertTrue(activity.isFinishing());
        // No consent is required here, so no dialog was ever shown.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void inTheEuAgreeIsStoredAndCompletesAndTheNextStartAsksNoMore() {
        Activity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        idle(1000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // While the dialog waits, the view stays at 70% on the first step.
        assertEquals(Arrays.asList("70%", activity.getString(R.string.loading_step1)), screen(activity));
        assertEquals(activity.getString(R.string.app_name),
                ((TextView) dialog.findViewById(R.id.agreement_title)).getText().toString());
        assertNotNull(((ImageView) dialog.findViewById(R.id.agreement_logo)).getDrawable());

        dialog.findViewById(R.id.agreement_agree).performClick();
        // ConsentManager.setAgreed posts the completion to the main looper, so the looper has to
        // run before it shows.
        idle(100);
        assertFalse(dialog.isShowing());
        assertTrue(activity.getSharedPreferences("isFirstLauncher", Context.MODE_PRIVATE)
                .getBoolean("isAgreeEuropeUnionProtocol", false));
        assertEquals(Arrays.asList("100%", activity.getString(R.string.loading_step3)), screen(activity));
        assertTrue(activity.isFinishing());

        Activity next = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        idle(6000);
        // Shown dialogs add up over the test, so a count that is still 1 means the second start,
        // with the agreement stored, asked nothing.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(Arrays.asList("100%", activity.getString(R.string.loading_step3)), screen(next));
        assertTrue(next.isFinishing());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void inTheEuBackClosesTheDialogWithoutCallbackAndTheNextBackLeaves() {
        Activity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        idle(1000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        activity.onBackPressed();
        idle(1000);
        assertFalse(dialog.isShowing());
        // After the back press the loading still reaches 100%, but on the second step and without
        // finishing.
        assertEquals(Arrays.asList("100%", activity.getString(R.string.loading_step2)), screen(activity));
        assertFalse(activity.isFinishing());
        // A back press stores no answer at all, not even false.
        assertFalse(activity.getSharedPreferences("isFirstLauncher", Context.MODE_PRIVATE)
                .contains("isAgreeEuropeUnionProtocol"));

        activity.onBackPressed();
        // With the dialog gone, the next back press lets the activity finish.
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void inTheEuContentLoadedAfterTheAgreedFinishStillCompletes() {
        // A plain Activity hosts the view, so neither LoadingActivity nor its controller takes
        // part here.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoadingView view = new LoadingView(activity);
        activity.setContentView(view);
        idle(1000);
        ShadowDialog.getLatestDialog().findViewById(R.id.agreement_agree).performClick();
        idle(6000);
        final boolean[] completed = {false};
        view.requestComplete(new LoadingView.CompleteListener() {
            @Override
            public void onComplete() {
                completed[0] = true;
            }
        });
        // Checked without running the looper: the listener must be called at once when the finish
        // has already happened.
        assertTrue(completed[0]);
    }
}
