package com.neon.light.bottle.sparkling.theme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.cm.base.infoc.base.ReportManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The host's part of a start, for the README's start command; not part of the test run. Opens the
 * launcher activity from the manifest's launcher intent, runs the main looper through the loading,
 * pauses the activity and prints what happened.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        System.out.println("started " + launch.getComponent().getShortClassName());
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        System.out.println("agreement dialog shown: " + (ShadowDialog.getLatestDialog() != null));
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LoadingActivity")) {
            System.out.println("callback: " + item.msg);
        }
        System.out.println("activity finished: " + controller.get().isFinishing());
        controller.pause();
        // The reporting SDK uploads on its own queue: the process stays until that has run.
        CountDownLatch done = new CountDownLatch(1);
        ReportManager.getInstance().execute(done::countDown);
        done.await(30, TimeUnit.SECONDS);
    }
}
