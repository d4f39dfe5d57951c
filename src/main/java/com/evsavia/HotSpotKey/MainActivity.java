/*
 * Entry activity with no layout of its own. onCreate checks for a connected network; with one,
 * checkLicense sends a "check_status" LicenseOrProfileTask on a new thread with a ResultCallback
 * for the reply, and without one, or on any exception, it opens LicenseActivity. routeToNextScreen
 * and startTrial are static and take the activity as an argument, so callback objects can call
 * them. Every navigation path finishes this activity.
 */
package com.evsavia.HotSpotKey;

import callbacks.ActivationCallback;

import callbacks.ResultCallback;

import app.view.DeviceIds;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import com.evsavia.HotSpotKey.services.MikrotikConnectionService;

import app.hotspot.tasks.LicenseOrProfileTask;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {

    public static final int DEFAULT_INDEX = 0;

    public MikrotikConnectionService connectionService;
    public HotSpotApp app;

    // --- NAVEGACIÓN ---
    public static void routeToNextScreen(MainActivity activity) {
        if (activity.app.hotspotSetupComplete && activity.connectionService.hasActiveConnection()) {
            Log.d("MainActivity", "Conectado y configurado. Redirigiendo a UserManagementActivity");
            Intent intent = new Intent(activity, UserManagementActivity.class);
            activity.startActivity(intent);
            activity.finish();
            return;
        }

        if (!activity.app.hotspotSetupComplete) {
            Log.d("MainActivity", "Configuración incompleta. Redirigiendo a HotspotSetupActivity");
            Intent intent = new Intent(activity, HotspotSetupActivity.class);
            activity.startActivity(intent);
            activity.finish();
            return;
        }

        Log.d("MainActivity", "No conectado a MikroTik. Redirigiendo a LoginActivity");
        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }

    // --- LICENCIA ---
    public static void startTrial(MainActivity activity, String deviceId) {
        Log.d("MainActivity", "startTrial: Iniciando prueba para: " + deviceId);
        ActivationCallback finishTrialActivation = new ActivationCallback(20, activity);
        // The trial request runs on a new thread because it is network work; the
        // ActivationCallback receives the result.
        new Thread(new LicenseOrProfileTask("start_trial", deviceId, null, finishTrialActivation)).start();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("MainActivity", "onCreate: Iniciando MainActivity (Router Invisible)");

        try {
            app = (HotSpotApp) getApplication();
            connectionService = MikrotikConnectionService.getInstance(this);

            // 1. Verificar conexión real
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm != null ? cm.getActiveNetworkInfo() : null;
            // This needs only a connected active network; it does not check that the license
            // service can be reached.
            boolean hasInternet = networkInfo != null && networkInfo.isConnected();

            if (hasInternet) {
                // 2. Hay internet -> Verificar licencia
                Log.d("MainActivity", "onCreate: Llamando a checkLicense()");
                checkLicense();
            } else {
                // 3. Sin internet -> Mostrar LicenseActivity
                Log.e("MainActivity", "Sin conexión a internet");
                showLicenseScreen();
            }

        } catch (Exception e) {
            // Any failure while getting the app, the service or the connectivity state falls back
            // to the license screen, so startup never stops on this activity.
            Log.e("MainActivity", "Error crítico en onCreate", e);
            showLicenseScreen(); // Fallback
        }
    }

    // --- FUNCIÓN PRINCIPAL (El Portero) ---
    public final void checkLicense() {
        Log.d("MainActivity", "checkLicense: Iniciando verificación...");

        // 1. Pedimos el ID UNA SOLA VEZ aquí.
        final String deviceId = DeviceIds.getDeviceId(this);
        Log.d("MainActivity", "checkLicense: Device ID = " + deviceId);

        // 2. Le pasamos ese 'deviceId' al Callback.
        ResultCallback handleLicenseStatusResponse = new ResultCallback(15, this, deviceId, false);

        // The same deviceId goes into both the request and the callback, so the reply is handled
        // for the ID that was actually sent.
        new Thread(new LicenseOrProfileTask("check_status", deviceId, null, handleLicenseStatusResponse)).start();
    }

    public final void showLicenseScreen() {
        Log.d("MainActivity", "showLicenseScreen: Redirigiendo a LicenseActivity");
        Intent intent = new Intent(this, LicenseActivity.class);
        startActivity(intent);
        // finish removes this activity from the back stack, so Back from LicenseActivity does not
        // come back here.
        finish();
    }
}
