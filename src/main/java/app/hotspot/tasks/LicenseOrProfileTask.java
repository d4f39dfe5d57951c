/*
 * Runs one of two blocking jobs, chosen by which constructor built it, so it must run off the UI
 * thread. Type 0 sends a GET request with the action, device id and optional license key, parses
 * the body as JSON and hands it to a LicenseCallback; a non-200 code or any exception goes to
 * onError instead. Type 1 creates a hotspot user profile: it requires the pool hs-pool, refuses a
 * name that already exists, builds the add command with quoted values, and posts the outcome to
 * the activity's UI thread. The three string fields mean different things in each mode.
 */
package app.hotspot.tasks;

import android.util.Log;

import com.evsavia.HotSpotKey.ProfileSetupActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import me.legrange.mikrotik.ApiConnection;
import me.legrange.mikrotik.MikrotikApiException;

import org.json.JSONObject;

// ─── Para realizar la verificacion de licencia o la creacion de perfiles de hotspot ───
public final class LicenseOrProfileTask implements Runnable {
    // 0: solicitud de licencia, 1: creacion de perfil
    public final int type;
    /**
     * Holds the LicenseCallback in type 0 and the ProfileSetupActivity in type 1, and run casts it
     * to match.
     */
    public final Object target;
    public final String actionOrProfileName;
    public final String deviceIdOrSessionTimeout;
    public final String licenseKeyOrRateLimit;

    /**
     * Builds a type 0 request. licenseKey may be null to leave it out of the URL. A null action or
     * device id makes URLEncoder throw, which ends in onError.
     */
    public LicenseOrProfileTask(String action, String deviceId, String licenseKey, LicenseCallback licenseCallback) {
        this.type = 0;
        this.actionOrProfileName = action;
        this.deviceIdOrSessionTimeout = deviceId;
        this.licenseKeyOrRateLimit = licenseKey;
        this.target = licenseCallback;
    }

    @Override
    public final void run() {
        switch (this.type) {
            default: {
                ProfileSetupActivity activity = (ProfileSetupActivity) this.target;
                String profileName = this.actionOrProfileName;
                String sessionTimeout = this.deviceIdOrSessionTimeout;
                String rateLimit = this.licenseKeyOrRateLimit;
                try {
                    ApiConnection apiConnection = activity.connectionService.connection;
                    if (apiConnection == null) {
                        // Thrown so that it reaches the generic catch below and is shown through
                        // ErrorToastTask type 0.
                        throw new Exception("Conexión API nula. Vuelva a intentar.");
                    }

                    // Verificar si el pool existe
                    List<Map<String, String>> pools = apiConnection.execute("/ip/pool/print where name=hs-pool");
                    // Without hs-pool nothing is created; the activity is told through
                    // ProfileCheckTask type 1.
                    if (pools.isEmpty()) {
                        activity.runOnUiThread(new ProfileCheckTask(activity, 1));
                        return;
                    }

                    // Verificar si el perfil ya existe
                    List<Map<String, String>> existingProfiles = apiConnection.execute("/ip/hotspot/user/profile/print where name=" + quoteValue(profileName));
                    // The name is quoted the same way for this lookup as for the add. A match is
                    // reported with ProfileResultTask code 2, and add is not run.
                    if (!existingProfiles.isEmpty()) {
                        activity.runOnUiThread(new ProfileResultTask(activity, profileName, 2));
                        return;
                    }

                    // Construir el comando para crear el perfil, incluyendo el pool "hs-pool"
                    StringBuilder command = new StringBuilder();
                    command.append("/ip/hotspot/user/profile/add");
                    command.append(" name=").append(quoteValue(profileName));
                    command.append(" address-pool=hs-pool");
                    // A timeout of exactly "0" leaves session-timeout out, and an empty rate limit
                    // leaves rate-limit out. For example, name "1h", timeout "1h" and rate "" give
                    // /ip/hotspot/user/profile/add name="1h" address-pool=hs-pool
                    // session-timeout="1h".
                    if (!sessionTimeout.equals("0")) {
                        command.append(" session-timeout=").append(quoteValue(sessionTimeout));
                    }
                    if (!rateLimit.isEmpty()) {
                        command.append(" rate-limit=").append(quoteValue(rateLimit));
                    }

                    String fullCommand = command.toString();
                    Log.d("ProfileSetupActivity", "Ejecutando comando para crear perfil: " + fullCommand);

                    apiConnection.execute(fullCommand);
                    activity.runOnUiThread(new ProfileResultTask(activity, profileName, 0));
                } catch (MikrotikApiException e) {
                    String errorMessage = "Error de API de MikroTik: " + e.getMessage();
                    // Known message fragments get more specific texts. A null message keeps the
                    // generic prefix, followed by "null".
                    if (e.getMessage() != null && e.getMessage().contains("no such command")) {
                        errorMessage = "Error de comando MikroTik. Verifique la versión de RouterOS o si el servicio Hotspot está activo. Mensaje: " + e.getMessage();
                    } else if (e.getMessage() != null && e.getMessage().contains("already exists")) {
                        errorMessage = "Error: El perfil ya existe. Mensaje: " + e.getMessage();
                    } else if (e.getMessage() != null && e.getMessage().contains("invalid value for argument")) {
                        errorMessage = "Error: Valor inválido para un parámetro (ej. session-timeout o rate-limit). Mensaje: " + e.getMessage();
                    }
                    Log.e("ProfileSetupActivity", "MikrotikApiException en createHotspotProfile", e);
                    activity.runOnUiThread(new ProfileResultTask(activity, errorMessage, 1));
                } catch (Exception e) {
                    Log.e("ProfileSetupActivity", "Error inesperado en createHotspotProfile: " + e.getMessage(), e);
                    // An IllegalArgumentException from quoteValue also ends here, because it is
                    // not a MikrotikApiException.
                    activity.runOnUiThread(new ErrorToastTask(activity, e, 0));
                }
                break;
            }

            // The callback is invoked on this worker thread, so an implementation that touches
            // views must post to the UI thread itself.
            case 0: {
                LicenseCallback callback = (LicenseCallback) this.target;
                HttpURLConnection urlConnection = null;
                try {
                    // Construir URL según la acción
                    String urlString = "https://admin.licensing.example/api.php?action=" +
                            URLEncoder.encode(this.actionOrProfileName, "UTF-8") +
                            "&device_id=" +
                            URLEncoder.encode(this.deviceIdOrSessionTimeout, "UTF-8");
                    if (this.licenseKeyOrRateLimit != null) {
                        urlString += "&license_key=" + URLEncoder.encode(this.licenseKeyOrRateLimit, "UTF-8");
                    }

                    urlConnection = (HttpURLConnection) new URL(urlString).openConnection();
                    urlConnection.setRequestMethod("GET");
                    // Connecting and reading each time out after 15000 ms, which leads to onError.
                    urlConnection.setConnectTimeout(15000);
                    urlConnection.setReadTimeout(15000);

                    int responseCode = urlConnection.getResponseCode();
                    Log.d("LicenseManager", "Código de respuesta HTTP: " + responseCode);

                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                        StringBuilder response = new StringBuilder();
                        String inputLine;
                        while ((inputLine = in.readLine()) != null) {
                            response.append(inputLine);
                        }
                        in.close();

                        String jsonString = response.toString();
                        Log.d("LicenseManager", "Respuesta del servidor: " + jsonString);
                        // A body that is not a JSON object throws JSONException, which the catch
                        // below turns into onError. An exception thrown inside onResult reaches
                        // the same catch, so onError can follow onResult.
                        callback.onResult(new JSONObject(jsonString));
                    } else {
                        callback.onError("Error HTTP: Código " + responseCode);
                    }
                } catch (Exception e) {
                    Log.e("LicenseManager", "Error en la solicitud", e);
                    callback.onError("Error de conexión: " + e.getMessage());
                } finally {
                    // disconnect runs on every path, including after an exception.
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
                break;
            }
        }
    }

    // Encierra un valor entre comillas para que se trate como un único argumento del comando
    static String quoteValue(String value) {
        // A double quote or backslash is rejected, not escaped, so a value cannot close the quoted
        // argument early. For example, abc becomes "abc", while ab"c throws.
        if (value.indexOf('"') >= 0 || value.indexOf('\\') >= 0) {
            throw new IllegalArgumentException("Valor no permitido: " + value);
        }
        return "\"" + value + "\"";
    }

    /**
     * Builds a type 1 job. sessionTimeout "0" means no timeout parameter and an empty rateLimit
     * means no rate limit; neither may be null.
     */
    public LicenseOrProfileTask(ProfileSetupActivity activity, String profileName, String sessionTimeout, String rateLimit) {
        this.type = 1;
        this.target = activity;
        this.actionOrProfileName = profileName;
        this.deviceIdOrSessionTimeout = sessionTimeout;
        this.licenseKeyOrRateLimit = rateLimit;
    }
}
