/*
 * Callbacks of GameDownloader. JSON requests end in onDataReceived or onRequestFailed. File
 * downloads end in onProgress followed by onDownloadCompleted, or in onDownloadFailed.
 */
package catalog;

import org.json.JSONObject;

/** Events of a GameDownloader, delivered on the main thread. */
public interface CatalogListener {

    /**
     * statusCode is -1 when no HTTP status was received.
     */
    void onRequestFailed(int statusCode);

    void onProgress(int bytesRead);

    /** opCode GameDownloader.OP_CATALOG or OP_UPDATE. */
    void onDataReceived(JSONObject json, int opCode);

    void onDownloadCompleted(String from, String path, int opCode);

    void onDownloadFailed(String from, String path, int statusCode);
}
