/*
 * Receives the outcome of the asynchronous connect and moves it to the UI thread. Success becomes
 * a ConnectionSuccessTask holding the stored login values, and failure becomes a
 * ConnectionResultTask of type 0 holding the error text. Neither method touches views itself; both
 * post to the activity.
 */
package app.hotspot.tasks;

import android.util.Log;

import app.mikrotik.ConnectCallback;

import com.evsavia.HotSpotKey.LoginActivity;

public final class ConnectionCallback implements ConnectCallback {
    public final boolean isAutoLoginAttempt;
    public final String ipCloud;
    public final String username;
    public final String password;

    public final LoginActivity activity;

    public ConnectionCallback(LoginActivity activity, boolean isAutoLoginAttempt, String ipCloud, String username, String password) {
        this.activity = activity;
        this.isAutoLoginAttempt = isAutoLoginAttempt;
        this.ipCloud = ipCloud;
        this.username = username;
        this.password = password;
    }

    @Override
    public final void onSuccess() {
        Log.d("LoginActivity", "ConnectionCallback: onConnectionSuccess llamado.");
        ConnectionSuccessTask task = new ConnectionSuccessTask(this, this.isAutoLoginAttempt, this.ipCloud, this.username, this.password);
        this.activity.runOnUiThread(task);
    }

    @Override
    public final void onError(String errorMessage) {
            Log.e("LoginActivity", "ConnectionCallback: onConnectionFailure llamado. Error: " + errorMessage);
            // Type 0 selects the login-failure branch. The callback itself is passed as the target
            // so that branch can reach the activity through it.
            ConnectionResultTask task = new ConnectionResultTask(0, this, errorMessage, this.isAutoLoginAttempt);
            this.activity.runOnUiThread(task);
    }
}
