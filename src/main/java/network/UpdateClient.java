/*
 * Asks a version server for the latest version on a background thread and delivers the answer on
 * the main thread. setServerUrl must come before checkVersion, since the request URL is built from
 * serverUrl when the check is queued. Each check becomes one task on a single worker thread, so
 * checks run one at a time in the order queued. Every outcome goes back to the main thread through
 * mainHandler. The volatile closed flag is read there at delivery time, so an answer that arrives
 * after close() is dropped.
 */
package network;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Asks the version server for the latest version: GET &lt;server&gt;version?current=&lt;version&gt;,
 * answered with {"result":"OK","version":"&lt;n&gt;"}. The request runs on a worker thread and the
 * answer is delivered on the main thread; after close() no callback is delivered.
 */
public class UpdateClient {

    public static final int TIMEOUT_MS = 10000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One daemon thread: queued checks run strictly in order, and a pending check does not keep
     * the process alive.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "UpdateClient");
        t.setDaemon(true);
        return t;
    });
    /**
     * Written by close() and read inside posted callbacks on the main thread, so the flag is
     * volatile.
     */
    private volatile boolean closed = false;
    private String serverUrl = "";

    public UpdateClient(Context context) {
    }

    public void setServerUrl(String url) {
        // Adds the trailing slash when it is missing, so "…/api" and "…/api/" both give
        // "…/api/version?current=…".
        serverUrl = url.endsWith("/") ? url : url + "/";
    }

    public void checkVersion(String version, ResponseListener listener) {
        final String url = serverUrl + "version?current=" + Uri.encode(version);
        executor.execute(() -> {
            // Stays -1 when the connection fails before a response code arrives, so onError(-1)
            // means no HTTP answer, while a body that is not valid JSON gives onError(200).
            int status = -1;
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(TIMEOUT_MS);
                conn.setReadTimeout(TIMEOUT_MS);
                try {
                    status = conn.getResponseCode();
                    if (status != HttpURLConnection.HTTP_OK) {
                        deliverError(listener, status);
                        return;
                    }
                    JSONObject json = new JSONObject(readAll(conn.getInputStream()));
                    final int code = status;
                    mainHandler.post(() -> {
                        // closed is checked when the callback runs, not when it is posted, so an
                        // answer already queued is still dropped after close().
                        if (!closed) listener.onResponse(json, code);
                    });
                } finally {
                    conn.disconnect();
                }
            } catch (IOException | JSONException e) {
                deliverError(listener, status);
            }
        });
    }

    public void close() {
        closed = true;
        // Interrupts a running check and discards queued ones; any callback already posted is
        // stopped by the closed flag.
        executor.shutdownNow();
    }

    private void deliverError(ResponseListener listener, int status) {
        mainHandler.post(() -> {
            if (!closed) listener.onError(status);
        });
    }

    static String readAll(InputStream in) throws IOException {
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = is.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toString("UTF-8");
        }
    }
}
