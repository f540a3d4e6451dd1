/*
 * Turns each reported record into one URL-encoded key=value line, appends it to a UTF-8 file in
 * the app's files directory, and posts the whole file to the configured URL as one newline-joined
 * body. The single manager sends report work and cache checks through one BackgroundQueue whose
 * consumer just runs each Runnable, so appends, reads and the rewrite after a successful post
 * happen one after another. CLOSED drops new records, any mode other than OPEN keeps them without
 * sending, and a network type other than All limits sending to Wi-Fi.
 */
package com.cm.base.infoc.base;

import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.cm.base.infoc.InfocConfig;
import com.cm.base.infoc.callback.UploadCallback;
import com.cm.base.infoc.model.DeviceInfo;
import com.cm.base.infoc.model.EventRecord;
import com.cm.base.infoc.model.Mode;
import com.cm.base.infoc.model.NetworkType;
import com.cm.base.infoc.model.Record;
import com.cm.base.infoc.util.Logger;
import com.cm.base.infoc.util.SessionIdUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Keeps reported records as lines of a local cache and uploads them as Mode and NetworkType allow.
 * Reports and tasks run in order on one BackgroundQueue.
 */
public final class ReportManager {
    private static final String CACHE_FILE = "infoc_cache";
    private static ReportManager instance;

    public long resumeTime;
    public long pauseTime;
    /**
     * Starts as a new random id when the single instance is created.
     */
    public String sessionId = SessionIdUtil.newSessionId();

    private final BackgroundQueue<Runnable> queue;
    private DeviceInfo deviceInfo;

    private ReportManager() {
        BackgroundQueue.Builder<Runnable> builder = new BackgroundQueue.Builder<Runnable>();
        // Each queued Runnable is run as it is taken, so the order of execute() calls is the order
        // in which they run.
        builder.listener = new BackgroundQueue.Consumer<Runnable>() {
            @Override
            public void onItem(Runnable task) {
                task.run();
            }
        };
        queue = new BackgroundQueue<Runnable>(builder);
    }

    /**
     * Synchronized so that concurrent first calls create only one manager, and so only one queue.
     */
    public static synchronized ReportManager getInstance() {
        if (instance == null) {
            instance = new ReportManager();
        }
        return instance;
    }

    public void execute(Runnable task) {
        queue.enqueue(task);
    }

    /**
     * Session id and timestamp are taken now; the entry is kept and sent in the background.
     */
    public void report(final Record record) {
        // DeviceInfo is built on the first report from the configured context, so
        // InfocConfig.setContext must have run before then.
        if (deviceInfo == null) {
            deviceInfo = new DeviceInfo(InfocConfig.getContext());
        }
        // Session and timestamp are read on the calling thread, so an entry keeps the values of
        // the moment it was reported, even when the queue runs it later.
        final String session = deviceInfo.getSessionId();
        final int timestamp = deviceInfo.getTimestamp();
        execute(new Runnable() {
            @Override
            public void run() {
                keep(record, session, timestamp);
            }
        });
    }

    /**
     * Runs on the queue. The line holds _prefix, _type, _session_id and _timestamp, then the
     * record's values, then the device values; for example prefix 86 and type 7 start it as
     * _prefix=86&_type=7&….
     */
    private void keep(Record record, String session, int timestamp) {
        if (InfocConfig.getMode() == Mode.CLOSED) {
            Logger.log("CLOSED: 丢弃 type " + record.type);
            return;
        }
        StringBuilder line = new StringBuilder();
        append(line, "_prefix", record.prefix);
        append(line, "_type", record.type);
        append(line, "_session_id", session);
        append(line, "_timestamp", timestamp);
        appendAll(line, record.values);
        appendAll(line, deviceInfo.toContentValues());
        // The entry is appended before any upload attempt, so it stays in the file when the send
        // is skipped or fails.
        writeCache(Collections.singletonList(line.toString()), true);
        uploadCache();
    }

    private static void appendAll(StringBuilder line, ContentValues values) {
        for (Map.Entry<String, Object> entry : values.valueSet()) {
            append(line, entry.getKey(), entry.getValue());
        }
    }

    private static void append(StringBuilder line, String key, Object value) {
        // The '&' goes only between pairs, so the first pair has none.
        if (line.length() > 0) {
            line.append('&');
        }
        // A null value is written as an empty value ("key="), so every pair has an '='. For
        // example, key "a b" with value "x&y" gives a+b=x%26y.
        line.append(encode(key)).append('=').append(value == null ? "" : encode(value.toString()));
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every JVM must support UTF-8, so this branch is not reached in practice.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Sends every cached entry when the mode is OPEN and the network type allows it. Success removes
     * the sent entries; failure keeps them for the next check.
     */
    void uploadCache() {
        // Checked first, so no file read or network call happens while sending is not allowed.
        if (InfocConfig.getMode() != Mode.OPEN || !networkAllowed()) {
            return;
        }
        final EventRecord batch = new EventRecord();
        batch.lines = readCache();
        // The count is taken now; on success exactly this many lines are removed from the head of
        // the file.
        batch.count = batch.lines.size();
        if (batch.count == 0) {
            return;
        }
        batch.content = TextUtils.join("\n", batch.lines);
        post(batch.content, new UploadCallback() {
            @Override
            public void onFailure() {
                // Nothing is removed, so the same lines go out with the next check.
                Logger.log("上传失败，保留 " + batch.count + " 条");
            }

            @Override
            public void onSuccess(byte[] content) {
                // The file is read again and only the first batch.count lines are dropped, so
                // lines added after this batch was read stay. For example, with 3 sent and 4 now
                // in the file, the rewrite leaves the 4th.
                List<String> lines = readCache();
                // append false truncates the file before writing the rest; an empty rest leaves an
                // empty file.
                writeCache(lines.subList(batch.count, lines.size()), false);
            }
        });
    }

    private static boolean networkAllowed() {
        ConnectivityManager connectivity = (ConnectivityManager) InfocConfig.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Without an active, connected network nothing is sent.
        if (network == null || !network.isConnected()) {
            return false;
        }
        // All accepts any connected network; otherwise only a Wi-Fi connection does.
        return InfocConfig.getNetworkType() == NetworkType.All
                || network.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static void post(String content, UploadCallback callback) {
        try {
            HttpURLConnection connection =
                    (HttpURLConnection) new URL(InfocConfig.getReportUrl()).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(content.getBytes("UTF-8"));
            out.close();
            // Any status other than 200 counts as failure, other 2xx codes included, and the
            // response body is then not read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                callback.onFailure();
                return;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream received = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                received.write(buffer, 0, n);
            }
            in.close();
            callback.onSuccess(received.toByteArray());
        } catch (IOException e) {
            Logger.log("上传异常: " + e);
            callback.onFailure();
        }
    }

    private static File cacheFile() {
        return new File(InfocConfig.getContext().getFilesDir(), CACHE_FILE);
    }

    private static List<String> readCache() {
        List<String> lines = new ArrayList<String>();
        File file = cacheFile();
        // No file yet gives an empty list, which makes uploadCache return without posting.
        if (!file.exists()) {
            return lines;
        }
        try {
            BufferedReader reader =
                    new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            for (String line; (line = reader.readLine()) != null; ) {
                lines.add(line);
            }
            reader.close();
        } catch (IOException e) {
            Logger.log("缓存读取失败: " + e);
        }
        return lines;
    }

    /**
     * append true adds to the end and false replaces the file. Each line gets a trailing newline,
     * which readLine strips again.
     */
    private static void writeCache(List<String> lines, boolean append) {
        try {
            Writer writer =
                    new OutputStreamWriter(new FileOutputStream(cacheFile(), append), "UTF-8");
            for (String line : lines) {
                writer.write(line + "\n");
            }
            writer.close();
        } catch (IOException e) {
            Logger.log("缓存写入失败: " + e);
        }
    }

    /**
     * Run on every activity pause: sends what the cache still holds.
     */
    public static final class CacheCheckTask implements Runnable {
        private final ReportManager manager;

        public CacheCheckTask(ReportManager manager) {
            this.manager = manager;
        }

        /**
         * Sends whatever is cached without adding an entry; passed to execute(), it waits behind
         * earlier reports.
         */
        @Override
        public void run() {
            manager.uploadCache();
        }
    }
}
