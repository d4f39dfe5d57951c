/*
 * Login screen for the MikroTik router. onCreate sets up the views, the shared connection service
 * and the "MikrotikCredentials" preferences, and pre-fills the fields from them. onResume goes
 * straight to config verification when a connection is already up; otherwise it starts a silent
 * automatic connection if an IP, username and password are all saved. attemptConnection checks for
 * a Wi-Fi or cellular network, disables the connect button, and runs a ConnectionAttemptTask on a
 * new thread. verifyMikrotikConfigAndNavigate posts one ConfigVerifyTask to the UI thread and runs
 * another on a background thread.
 */
package com.evsavia.HotSpotKey;

import listeners.OnClickHandler;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evsavia.HotSpotKey.services.MikrotikConnectionService;

import app.hotspot.tasks.ConfigVerifyTask;
import app.hotspot.tasks.ConnectionAttemptTask;

import androidx.appcompat.app.AppCompatActivity;

public class LoginActivity extends AppCompatActivity {

    public static final int DEFAULT_INDEX = 0;

    public EditText ipEditText, portEditText, usernameEditText, passwordEditText;
    public Button connectButton;
    public ProgressDialog progressDialog;

    public MikrotikConnectionService connectionService;

    public HotSpotApp app;
    /**
     * Holds the keys ip, port, username and password; port falls back to 8728, the standard
     * RouterOS API port.
     */
    public SharedPreferences credentialsPrefs;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Log.d("LoginActivity", "onCreate: LoginActivity iniciado.");

        app = (HotSpotApp) getApplication();
        connectionService = MikrotikConnectionService.getInstance(this);
        credentialsPrefs = getSharedPreferences("MikrotikCredentials", MODE_PRIVATE);

        ipEditText = findViewById(R.id.ipEditText);
        portEditText = findViewById(R.id.portEditText);
        usernameEditText = findViewById(R.id.usernameEditText);
        passwordEditText = findViewById(R.id.passwordEditText);
        connectButton = findViewById(R.id.connectButton);

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Conectando a MikroTik...");

        connectButton.setOnClickListener(new OnClickHandler(6, this));

        loadSavedCredentials();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        Log.d("LoginActivity", "onDestroy: LoginActivity destruido.");
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        Log.d("LoginActivity", "onResume: LoginActivity reanudado.");

        // onResume runs on every return to the foreground, so the automatic attempt repeats each
        // time saved credentials exist and no connection is active.
        if (connectionService.hasActiveConnection()) {
            Log.d("LoginActivity", "onResume: Conexión a MikroTik ya establecida. Redirigiendo...");
            verifyMikrotikConfigAndNavigate();
        } else {
            String savedIp = credentialsPrefs.getString("ip", "");
            String savedUsername = credentialsPrefs.getString("username", "");
            String savedPassword = credentialsPrefs.getString("password", "");
            int savedPort = credentialsPrefs.getInt("port", 8728);

            // All three strings must be non-empty; the port is not checked and falls back to 8728.
            if (!TextUtils.isEmpty(savedIp) && !TextUtils.isEmpty(savedUsername) && !TextUtils.isEmpty(savedPassword)) {
                Log.d("LoginActivity", "onResume: Credenciales guardadas detectadas. Intentando conexión automática...");
                attemptConnection(savedIp, savedPort, savedUsername, savedPassword, true);
            }
        }
    }

    /**
     * hasInternet only means the active network has a Wi-Fi or cellular transport; it does not
     * prove the router is reachable. Without such a transport only a toast is shown and the button
     * stays enabled. An automatic attempt skips the progress dialog but still disables the button.
     */
    public final void attemptConnection(String ip, int port, String username, String password, boolean isAutoConnection) {
        Log.d("LoginActivity", "attemptConnection: Iniciando intento de conexión. Silent: " + isAutoConnection);
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean hasInternet = false;
        if (connectivityManager != null) {
            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
            if (capabilities != null && (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))) {
                hasInternet = true;
            }
        }

        if (hasInternet) {
            if (!isAutoConnection) {
                progressDialog.show();
            }
            // Disabled so that a second tap cannot start a parallel attempt while the thread runs.
            connectButton.setEnabled(false);
            Log.d("LoginActivity", "attemptConnection: Intentando conectar a MikroTik en " + ip + ":" + port);
            new Thread(new ConnectionAttemptTask(this, ip, port, username, password, isAutoConnection)).start();
        } else {
            Toast.makeText(this, "No hay conexión a internet. Verifique su red.", Toast.LENGTH_LONG).show();
            Log.e("LoginActivity", "attemptConnection: Red no disponible.");
        }
    }

    /**
     * The saved password is never put into the field; only the hint changes to show that one
     * exists. A stored port of 0 or less shows as 8728.
     */
    public final void loadSavedCredentials() {
        String savedIp = credentialsPrefs.getString("ip", "");
        int savedPort = credentialsPrefs.getInt("port", 8728);
        String savedUser = credentialsPrefs.getString("username", "");
        String savedPass = credentialsPrefs.getString("password", "");

        ipEditText.setText(savedIp);
        portEditText.setText(savedPort > 0 ? String.valueOf(savedPort) : "8728");
        usernameEditText.setText(savedUser);
        if (!TextUtils.isEmpty(savedPass)) {
            passwordEditText.setHint("Contraseña guardada");
        } else {
            passwordEditText.setText("");
            passwordEditText.setHint("Contraseña");
        }
    }

    public final void verifyMikrotikConfigAndNavigate() {
        Log.d("LoginActivity", "verifyMikrotikConfigAndNavigate: Iniciando verificación de configuración en MikroTik.");
        // When called on the main thread, as from onResume, runOnUiThread runs this task at once,
        // so it finishes before the background task starts.
        runOnUiThread(new ConfigVerifyTask(this, 0));
        new Thread(new ConfigVerifyTask(this, 1)).start();
    }
}
