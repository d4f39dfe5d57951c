/*
 * Runs on the UI thread after the configuration check. It closes the dialog, re-enables the
 * connect button, opens exactly one of three screens and finishes the login activity, so back does
 * not return to it. The order of the tests sets the priority: a missing hotspot server leads to
 * hotspot setup even when profiles are also missing. The PIN screen is reached only when both
 * flags are true.
 */
package app.hotspot.tasks;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.evsavia.HotSpotKey.LoginActivity;

// ─── Clase para la navegación a través de las diferentes pantallas ────────
public final class NavigationTask implements Runnable {
    /**
     * Both values come from ConfigVerifyTask, which also stored them on the application object.
     */
    public final boolean isHotspotSetupComplete;
    public final boolean isProfileSetupComplete;

    public final LoginActivity activity;

    public NavigationTask(LoginActivity activity, boolean isHotspotSetupComplete, boolean isProfileSetupComplete) {
        this.activity = activity;
        this.isHotspotSetupComplete = isHotspotSetupComplete;
        this.isProfileSetupComplete = isProfileSetupComplete;
    }

    @Override
    public final void run() {
        Log.d("LoginActivity", "verifyMikrotikConfigAndNavigate: Redirección condicional - runOnUiThread.");
        if (this.activity.progressDialog.isShowing()) {
            this.activity.progressDialog.dismiss();
        }
        this.activity.connectButton.setEnabled(true);
        Log.d("LoginActivity", "verifyMikrotikConfigAndNavigate: Banderas de HotSpotApp actualizadas: isHotspotSetupComplete=" + this.isHotspotSetupComplete + ", isProfileSetupComplete=" + this.isProfileSetupComplete);

        // With (false, false) this first branch wins. ConfigVerifyTask only sets the profile flag
        // when a hotspot exists, so (false, true) does not come from it.
        if (!this.isHotspotSetupComplete) {
            Toast.makeText(this.activity, "Hotspot no configurado. Redirigiendo a configuración.", Toast.LENGTH_LONG).show();
            Log.d("LoginActivity", "verifyMikrotikConfigAndNavigate: Redirigiendo a HotspotSetupActivity.");
            this.activity.startActivity(new Intent(this.activity, com.evsavia.HotSpotKey.HotspotSetupActivity.class));
            this.activity.finish();
        } else if (!this.isProfileSetupComplete) {
            Toast.makeText(this.activity, "Perfiles de usuario no configurados. Redirigiendo a configuración.", Toast.LENGTH_LONG).show();
            Log.d("LoginActivity", "verifyMikrotikConfigAndNavigate: Redirigiendo a ProfileSetupActivity.");
            this.activity.startActivity(new Intent(this.activity, com.evsavia.HotSpotKey.ProfileSetupActivity.class));
            this.activity.finish();
        } else {
            Toast.makeText(this.activity, "Configuración completa. ¡Bienvenido!", Toast.LENGTH_SHORT).show();
            Log.d("LoginActivity", "verifyMikrotikConfigAndNavigate: Redirigiendo a PinGenerationActivity.");
            this.activity.startActivity(new Intent(this.activity, com.evsavia.HotSpotKey.PinGenerationActivity.class));
            this.activity.finish();
        }
    }
}
