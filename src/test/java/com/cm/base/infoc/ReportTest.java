/*
 * Drives the launcher activity under Robolectric and checks what the reporting SDK posts to an
 * HTTP server running in the test JVM. Each visit builds, resumes and pauses the activity, then
 * waits for a marker task on the SDK's queue. Because the queue runs tasks in order, the marker
 * proves that every earlier report and cache check has finished.
 */
package com.cm.base.infoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.cm.base.infoc.base.ReportManager;
import com.cm.base.infoc.model.DeviceInfo;
import com.cm.base.infoc.model.Mode;
import com.cm.base.infoc.model.NetworkType;
import com.neon.light.bottle.sparkling.theme.LoadingActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Visits of the app's activity, reported through ActivityTracker and ReportManager to a local server. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    private final BlockingQueue<String> received = new LinkedBlockingQueue<String>();
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and the report URL is built from the port
        // actually bound, so a restarted server gets a fresh URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/report", exchange -> {
            received.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A 200 status with length -1 sends no body, which the SDK counts as success.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        InfocConfig.setReportUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/report");
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Opens and pauses the launcher activity, then waits until the SDK's queue is done. */
    private void visit() throws InterruptedException {
        Robolectric.buildActivity(LoadingActivity.class).setup().pause();
        CountDownLatch done = new CountDownLatch(1);
        // execute() queues the marker behind the reports from this visit, so done counts down only
        // after they have run.
        ReportManager.getInstance().execute(done::countDown);
        assertTrue(done.await(20, TimeUnit.SECONDS));
    }

    private static Map<String, String> fields(String line) {
        Map<String, String> fields = new HashMap<String, String>();
        for (String pair : line.split("&")) {
            // The limit of 2 keeps any '=' inside a value, and each part is decoded the way the
            // SDK encoded it, so "a+b" becomes "a b".
            String[] kv = pair.split("=", 2);
            fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        return fields;
    }

    @Test
    public void aPauseSendsOneVisitEntry() throws Exception {
        visit();
        // Expects one request holding one line: the entry from this pause, sent at once because
        // the mode is OPEN.
        String[] lines = received.poll().split("\n");
        assertNull(received.poll());
        assertEquals(1, lines.length);
        Map<String, String> entry = fields(lines[0]);
        assertEquals("LoadingActivity", entry.get("activity_name"));
        // 86 and 7 are the prefix and type this test expects for a visit entry.
        assertEquals("86", entry.get("_prefix"));
        assertEquals("7", entry.get("_type"));
        assertTrue(Long.parseLong(entry.get("resume_time")) > 0);
        assertTrue(Long.parseLong(entry.get("pause_time")) >= Long.parseLong(entry.get("resume_time")));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), entry.get("_package"));
        assertEquals(Build.MODEL, entry.get("_model"));
        assertEquals(ReportManager.getInstance().sessionId, entry.get("_session_id"));
    }

    @Test
    public void aResumeAfterMoreThan30SecondsStartsANewSession() {
        ReportManager manager = ReportManager.getInstance();
        ActivityController<LoadingActivity> activity = Robolectric.buildActivity(LoadingActivity.class).setup();
        String session = manager.sessionId;
        activity.pause();
        // Backdating pauseTime stands for time spent away: 29 s must keep the session and 31 s
        // must renew it, either side of the 30-second limit in the test name.
        manager.pauseTime = System.currentTimeMillis() - 29_000;
        activity.resume();
        assertEquals(session, manager.sessionId);
        activity.pause();
        manager.pauseTime = System.currentTimeMillis() - 31_000;
        activity.resume();
        assertNotEquals(session, manager.sessionId);
    }

    @Test
    public void saveOnlyKeepsTheEntryUntilOpenSendsIt() throws Exception {
        InfocConfig.setMode(Mode.SAVE_ONLY);
        visit();
        // SAVE_ONLY keeps the first entry in the cache without posting it.
        assertNull(received.poll());
        InfocConfig.setMode(Mode.OPEN);
        visit();
        // The OPEN visit posts the kept entry and the new one in one body, so there are 2 lines.
        assertEquals(2, received.poll().split("\n").length);
    }

    @Test
    public void closedDropsTheEntry() throws Exception {
        InfocConfig.setMode(Mode.CLOSED);
        visit();
        InfocConfig.setMode(Mode.OPEN);
        // With activity reports off the second visit adds no entry, so receiving no request at all
        // shows the CLOSED entry was never cached.
        InfocConfig.setActivityReportEnabled(false);
        visit();
        assertNull(received.poll());
    }

    @Test
    public void aFailedUploadKeepsTheEntryForTheNextPausesCacheCheck() throws Exception {
        // With the server down the post fails, and the entry stays cached.
        server.stop(0);
        visit();
        // Starts a new server on a new port and points the report URL at it.
        startServer();
        InfocConfig.setActivityReportEnabled(false);
        // No new entry is made; the pause's cache check alone sends the kept one.
        visit();
        String[] lines = received.poll().split("\n");
        assertEquals(1, lines.length);
        assertEquals("LoadingActivity", fields(lines[0]).get("activity_name"));
        visit();
        // Nothing more arrives, because the successful post removed the entry from the cache.
        assertNull(received.poll());
    }

    @Test
    public void onlyWifiWaitsForWifi() throws Exception {
        InfocConfig.setNetworkType(NetworkType.ONLY_WIFI);
        // The test expects the default active network not to be Wi-Fi, so the entry waits in the
        // cache.
        visit();
        assertNull(received.poll());
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Switching the shadow to a connected Wi-Fi network lets the next visit send both entries.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        visit();
        assertEquals(2, received.poll().split("\n").length);
    }

    @Test
    public void deviceValuesAreCachedUntilClearValues() {
        Context context = RuntimeEnvironment.getApplication();
        // The SIM operator "26203" splits into MCC 262 and MNC "03", which reads as 3.
        shadowOf(context.getSystemService(TelephonyManager.class)).setSimOperator("26203");
        DeviceInfo info = new DeviceInfo(context);
        ContentValues values = info.toContentValues();
        assertEquals(262, (int) values.getAsInteger("_mcc"));
        assertEquals(3, (int) values.getAsInteger("_mnc"));
        assertEquals(Build.VERSION.SDK_INT, (int) values.getAsInteger("_api_level"));
        // Device values are expected to stay as first read until clearValues(), so a channel set
        // now appears only after that call.
        info.setChannel("store");
        assertNull(info.toContentValues().get("_channel"));
        info.clearValues();
        assertEquals("store", info.toContentValues().get("_channel"));
    }
}
