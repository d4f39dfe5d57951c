package app.hotspot.tasks;

import org.json.JSONObject;

// ─── Callback para el resultado de las solicitudes de licencia ───────────────
public interface LicenseCallback {
    /**
     * Receives the parsed JSON of an HTTP 200 reply, while failures arrive in onError.
     */
    void onResult(JSONObject jsonObject);
    void onError(String errorMessage);
}
