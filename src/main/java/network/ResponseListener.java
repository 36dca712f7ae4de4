/*
 * Two outcomes of an UpdateClient request: parsed JSON with its status, or an error status.
 */
package network;

import org.json.JSONObject;

/** Answer of an UpdateClient request, delivered on the main thread. */
public interface ResponseListener {

    void onResponse(JSONObject json, int statusCode);

    void onError(int statusCode);
}
