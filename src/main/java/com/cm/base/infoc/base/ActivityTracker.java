/*
 * Ties activity lifecycle events to the shared reporting state on the ReportManager singleton. On
 * resume it stamps resumeTime and starts a new session ID after a long enough gap since the last
 * pause. On pause it stamps pauseTime, optionally reports a record carrying both times and the
 * activity name, then queues a cache check task. Resume relies on the pauseTime written by the
 * previous pause, so the two callbacks must alternate for the gap check to mean anything.
 */
package com.cm.base.infoc.base;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.os.Bundle;

import com.cm.base.infoc.InfocConfig;
import com.cm.base.infoc.model.Record;
import com.cm.base.infoc.util.Logger;
import com.cm.base.infoc.util.SessionIdUtil;

public final class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    private long lastPauseTime;

    @Override
    public final void onActivityResumed(Activity activity) {
        Logger.log(" onActivityResumed name:" + activity.getLocalClassName());
        ReportManager reportManager = ReportManager.getInstance();
        Logger.log("======== onResume name:" + activity.getLocalClassName());
        // Example: a pause stamped at 100000 ms and a resume at 131000 ms gives a gap of 31000,
        // which exceeds 30000, so a new session ID is made; a gap of exactly 30000 keeps the old
        // one.
        reportManager.resumeTime = System.currentTimeMillis();
        // 离开超过30秒后重新生成会话ID
        if (reportManager.resumeTime - reportManager.pauseTime > 30000L) {
            reportManager.sessionId = SessionIdUtil.newSessionId();
            Logger.log("setSessionid:" + reportManager.sessionId);
        }
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        Logger.log(" onActivityPaused name:" + activity.getLocalClassName());
        lastPauseTime = System.currentTimeMillis();
        ReportManager reportManager = ReportManager.getInstance();
        String localClassName = activity.getLocalClassName();
        Logger.log("======== onPause name:" + localClassName);
        // pauseTime is set before the record is built, so the record pairs this pause with the
        // resumeTime left by the most recent resume.
        reportManager.pauseTime = System.currentTimeMillis();
        if (InfocConfig.isActivityReportEnabled()) {
            ContentValues values = new ContentValues();
            values.put("resume_time", reportManager.resumeTime);
            values.put("pause_time", reportManager.pauseTime);
            values.put("activity_name", localClassName);
            Record record = new Record();
            // The type and prefix values are passed to ReportManager as they stand; their handling
            // happens inside report.
            record.type = 7;
            record.values = values;
            record.prefix = "86";
            reportManager.report(record);
        }
        Logger.log("onPause 事件尝试检查缓存数据:" + localClassName);
        // The cache check is queued on every pause, whether or not activity reporting is enabled.
        reportManager.execute(new ReportManager.CacheCheckTask(reportManager));
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public final void onActivityStarted(Activity activity) {
    }

    @Override
    public final void onActivityStopped(Activity activity) {
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
    }
}
