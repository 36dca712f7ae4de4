/*
 * Fetches catalog JSON and files over HTTP on one worker thread, so requests are served strictly
 * in the order they were queued. requestCatalog and requestUpdate go through requestJson, which
 * reads the whole body before parsing it. downloadFile streams to a ".part" file and renames it
 * into place. Every result goes through deliver, which posts to the main looper and checks the
 * volatile cancelled flag there, so nothing reaches a listener after cancel, even work that had
 * already finished.
 */
package catalog;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Talks to the catalog server: &lt;base&gt;catalog.json and &lt;base&gt;update.json (with ?ver=), and the
 * files the update names (&lt;base&gt;&lt;path&gt;), stored in GameStore's folder. Requests run one at a
 * time on a worker thread; callbacks come on the main thread, and none after cancel().
 */
public class GameDownloader {

    public static final int OP_CATALOG = 0;
    public static final int OP_UPDATE = 1;
    public static final int OP_FILE = 2;
    public static final int TIMEOUT_MS = 10000;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One thread only: a file download queued behind a catalog request waits for that request to
     * finish.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "GameDownloader");
        t.setDaemon(true);
        return t;
    });
    private volatile boolean cancelled = false;
    private String baseUrl = "";

    public GameDownloader(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setBaseUrl(String url) {
        // The trailing slash is added so paths join by plain concatenation; for example, a base
        // ending in "games" becomes "games/" and "catalog.json" is appended directly.
        baseUrl = url.endsWith("/") ? url : url + "/";
    }

    public void requestCatalog(String version, CatalogListener listener) {
        // Uri.encode escapes the version so characters such as spaces or & can't break the query
        // string.
        requestJson("catalog.json?ver=" + Uri.encode(version), OP_CATALOG, listener);
    }

    public void requestUpdate(String version, CatalogListener listener) {
        requestJson("update.json?ver=" + Uri.encode(version), OP_UPDATE, listener);
    }

    public void downloadFile(String remotePath, String localName, CatalogListener listener) {
        // URLs are built on the calling thread when the call is made, so a later setBaseUrl does
        // not change requests already queued.
        final String from = baseUrl + remotePath;
        final File target = new File(GameStore.storeDir(context), localName);
        executor.execute(() -> {
            // Stays -1 when the failure came before any response code, for example a refused
            // connection or a timeout.
            int status = -1;
            try {
                HttpURLConnection conn = open(from);
                try {
                    status = conn.getResponseCode();
                    if (status != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + status);
                    // Writing to a side file and renaming only on success keeps a half-written
                    // file from ever appearing under the target name.
                    File part = new File(target.getPath() + ".part");
                    int total = 0;
                    try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                        byte[] buf = new byte[8192];
                        for (int n; (n = in.read(buf)) > 0; total += n) out.write(buf, 0, n);
                    }
                    if (!part.renameTo(target)) throw new IOException("cannot store " + target);
                    final int bytes = total;
                    deliver(() -> {
                        // onProgress is called once, with the total byte count, just before
                        // completion and not during the transfer.
                        listener.onProgress(bytes);
                        listener.onDownloadCompleted(from, target.getPath(), OP_FILE);
                    });
                } finally {
                    conn.disconnect();
                }
            } catch (IOException e) {
                final int code = status;
                // The failure carries the path that was to be written, together with -1 or the
                // HTTP status.
                deliver(() -> listener.onDownloadFailed(from, target.getPath(), code));
            }
        });
    }

    public void cancel() {
        cancelled = true;
        // shutdownNow interrupts the running task and drops queued ones, and the executor accepts
        // no new work afterwards, so a downloader can't be reused after cancel.
        executor.shutdownNow();
    }

    private void requestJson(String path, int opCode, CatalogListener listener) {
        final String url = baseUrl + path;
        executor.execute(() -> {
            int status = -1;
            try {
                HttpURLConnection conn = open(url);
                try {
                    status = conn.getResponseCode();
                    if (status != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + status);
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    try (InputStream in = conn.getInputStream()) {
                        byte[] buf = new byte[8192];
                        for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
                    }
                    // A body that isn't a JSON object throws JSONException and is reported through
                    // onRequestFailed like a network error, with status 200.
                    JSONObject json = new JSONObject(body.toString("UTF-8"));
                    deliver(() -> listener.onDataReceived(json, opCode));
                } finally {
                    conn.disconnect();
                }
            } catch (IOException | JSONException e) {
                final int code = status;
                deliver(() -> listener.onRequestFailed(code));
            }
        });
    }

    private HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Connect and read each time out after 10 s; a stalled read throws SocketTimeoutException,
        // an IOException, so it reaches the failure callback.
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        return conn;
    }

    private void deliver(Runnable callback) {
        mainHandler.post(() -> {
            // The flag is read on the main thread at delivery time, so results finished before
            // cancel but not yet delivered are dropped too.
            if (!cancelled) callback.run();
        });
    }
}
