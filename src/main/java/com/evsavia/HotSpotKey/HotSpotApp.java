/*
 * Holds the app-wide router connection settings and setup flags, loaded at startup from encrypted
 * preferences and mirrored in public fields. onCreate opens the encrypted store; if that fails, it
 * wipes the store's file and master key and retries once, then falls back to a plain private
 * preferences file. It then copies the stored values into the fields and starts the Mikrotik
 * connection service. Each save or setter method updates the fields first and then queues the
 * write with apply, and every one of them does nothing when no store is open.
 */
package com.evsavia.HotSpotKey;

import android.app.Application;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import com.evsavia.HotSpotKey.services.MikrotikConnectionService;

import java.io.File;
import java.security.KeyStore;

public class HotSpotApp extends Application {
    /**
     * Holds either an EncryptedSharedPreferences instance or, after two failures, the unencrypted
     * fallback; callers cannot tell which one it is.
     */
    public SharedPreferences encryptedPrefs;
    public String mikrotikIp;
    public int mikrotikPort;
    public String mikrotikUsername;
    /**
     * Stored exactly as the caller passes it; this class neither encrypts nor decrypts the value.
     */
    public String mikrotikPasswordEncrypted;
    public String hotspotServerName;
    public boolean hotspotSetupComplete = false;
    public boolean profileSetupComplete = false;
    public String licenseStatus = "unregistered"; // unregistered, trial, paid, expired

    /**
     * Deletes the encrypted preferences file and the master key so that a new store can be
     * created. Each step logs its errors instead of throwing, so callers always continue.
     */
    public final void clearSecureStorage() {
        try {
            // Eliminar el archivo de preferencias
            File prefFile = new File(getApplicationInfo().dataDir, "shared_prefs/app_secure_prefs.xml");
            if (prefFile.exists()) {
                boolean deleted = prefFile.delete();
                Log.w("HotSpotApp", "Archivo de preferencias eliminado: " + deleted);
            }
            // Intentar eliminar la clave maestra si es posible
            try {
                // Key store errors are caught separately, so a failure here does not undo or hide
                // the file deletion above.
                KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                keyStore.load(null);
                // getOrCreate creates the key if it is absent before returning its alias, so the
                // containsAlias check normally succeeds.
                String masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC);
                if (keyStore.containsAlias(masterKeyAlias)) {
                    keyStore.deleteEntry(masterKeyAlias);
                    Log.w("HotSpotApp", "Clave maestra eliminada del KeyStore.");
                }
            } catch (Exception e) {
                Log.e("HotSpotApp", "Error al limpiar KeyStore", e);
            }
        } catch (Exception e) {
            Log.e("HotSpotApp", "Error al limpiar preferencias", e);
        }
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        Log.d("HotSpotApp", "HotSpotApp: Iniciando aplicación.");

        try {
            // Key names are encrypted with AES256-SIV, which is deterministic so lookups by name
            // still work, and values with AES256-GCM.
            encryptedPrefs = EncryptedSharedPreferences.create(
                    "app_secure_prefs",
                    MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC),
                    this,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            );
            Log.d("HotSpotApp", "EncryptedSharedPreferences creado exitosamente.");
        } catch (Exception e) {
            Log.e("HotSpotApp", "Error crítico con EncryptedSharedPreferences (Intento 1): " + e.getMessage(), e);
            try {
                Log.w("HotSpotApp", "Limpiando datos corruptos...");
                // Wiping the file and key drops every stored setting, and the retry below
                // generates a new master key.
                clearSecureStorage();
                encryptedPrefs = EncryptedSharedPreferences.create(
                        "app_secure_prefs",
                        MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC),
                        this,
                        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
                );
                Log.w("HotSpotApp", "EncryptedSharedPreferences recreado tras limpieza.");
            } catch (Exception e2) {
                Log.e("HotSpotApp", "Fallo total de EncryptedSharedPreferences. Usando fallback no cifrado.", e2);
                // A separate file name keeps plain values apart from the encrypted file; nothing
                // from the encrypted store is read here, so on a first fallback every field takes
                // its default.
                encryptedPrefs = getSharedPreferences("app_secure_prefs_fallback", MODE_PRIVATE); // Fallback no cifrado
            }
        }

        if (encryptedPrefs == null) {
            Log.e("HotSpotApp", "No se puede cargar el estado: encryptedPrefs es null.");
        } else {
            mikrotikIp = encryptedPrefs.getString("mikrotik_ip", "");
            mikrotikPort = encryptedPrefs.getInt("mikrotik_port", 8728); // Puerto por defecto 8728
            mikrotikUsername = encryptedPrefs.getString("mikrotik_username", "");
            mikrotikPasswordEncrypted = encryptedPrefs.getString("mikrotik_password_encrypted", "");
            hotspotServerName = encryptedPrefs.getString("mikrotik_hotspot_server_name", "");
            hotspotSetupComplete = encryptedPrefs.getBoolean("hotspot_setup_complete", false);
            profileSetupComplete = encryptedPrefs.getBoolean("profile_setup_complete", false);
            licenseStatus = encryptedPrefs.getString("license_status", "unregistered");

            Log.d("HotSpotApp", "Estado cargado: IP=" + mikrotikIp +
                    ", Puerto=" + mikrotikPort +
                    ", Usuario=" + mikrotikUsername +
                    ", HotspotCompleto=" + hotspotSetupComplete +
                    ", PerfilCompleto=" + profileSetupComplete +
                    ", Servidor=" + hotspotServerName +
                    ", Contraseña=" + (mikrotikPasswordEncrypted.isEmpty() ? "No" : "Sí") +
                    ", Licencia=" + licenseStatus);
        }

        try {
            // The returned instance is discarded; the call creates the service at startup, and any
            // failure is logged without stopping startup.
            MikrotikConnectionService.getInstance(this);
            Log.d("HotSpotApp", "MikrotikConnectionService inicializado.");
        } catch (Exception e) {
            Log.e("HotSpotApp", "Error al inicializar MikrotikConnectionService", e);
        }

        Log.d("HotSpotApp", "Estado inicial: Hotspot=" + hotspotSetupComplete + ", Perfil=" + profileSetupComplete + ", Servidor=" + hotspotServerName + ", Licencia=" + licenseStatus);
    }

    /**
     * Updates the four fields and persists all four values in one asynchronous apply; with no
     * store open, neither happens.
     */
    public final void saveCredentials(String ip, String username, int port, String passwordEncrypted) {
        if (encryptedPrefs == null) {
            Log.e("HotSpotApp", "No se pueden guardar credenciales: encryptedPrefs no disponible.");
            return;
        }
        this.mikrotikIp = ip;
        this.mikrotikPort = port;
        this.mikrotikUsername = username;
        this.mikrotikPasswordEncrypted = passwordEncrypted;
        encryptedPrefs.edit()
                .putString("mikrotik_ip", ip)
                .putInt("mikrotik_port", port)
                .putString("mikrotik_username", username)
                .putString("mikrotik_password_encrypted", passwordEncrypted)
                .apply();
        Log.d("HotSpotApp", "Credenciales guardadas: IP=" + ip + ", Usuario=" + username);
    }

    /**
     * The field and the stored flag change together; with no store open, the call is silently
     * ignored.
     */
    public final void setHotspotSetupComplete(boolean complete) {
        if (encryptedPrefs == null) return;
        this.hotspotSetupComplete = complete;
        encryptedPrefs.edit().putBoolean("hotspot_setup_complete", complete).apply();
        Log.d("HotSpotApp", "Estado HotspotSetup actualizado: " + complete);
    }

    public final void setLicenseStatus(String status) {
        if (encryptedPrefs == null) {
            Log.e("HotSpotApp", "No se puede guardar licencia: encryptedPrefs no disponible.");
            return;
        }
        // Any value outside the four known states, including null or a differently cased name such
        // as "Paid", is replaced by unregistered before saving, because equals is case-sensitive.
        if (status == null || !(status.equals("unregistered") || status.equals("trial") || status.equals("paid") || status.equals("expired"))) {
            Log.w("HotSpotApp", "Estado de licencia inválido: " + status);
            status = "unregistered"; // Por defecto
        }
        this.licenseStatus = status;
        encryptedPrefs.edit().putString("license_status", status).apply();
        Log.d("HotSpotApp", "Estado de licencia actualizado: " + status);
    }

    public final void setHotspotServerName(String serverName) {
        if (encryptedPrefs == null) return;
        // The name is saved as given, including null or empty, with no validation.
        this.hotspotServerName = serverName;
        encryptedPrefs.edit().putString("mikrotik_hotspot_server_name", serverName).apply();
        Log.d("HotSpotApp", "Nombre del servidor Hotspot actualizado: " + serverName);
    }

    public final void setProfileSetupComplete(boolean complete) {
        if (encryptedPrefs == null) return;
        // Same pattern as the hotspot flag: memory first, then an asynchronous write, with nothing
        // done when no store is open.
        this.profileSetupComplete = complete;
        encryptedPrefs.edit().putBoolean("profile_setup_complete", complete).apply();
        Log.d("HotSpotApp", "Estado ProfileSetup actualizado: " + complete);
    }
}
