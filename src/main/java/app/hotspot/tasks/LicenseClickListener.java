/*
 * Handles the two buttons of the license screen. Action 0 takes the trimmed key that was typed,
 * pairs it with the device id, and runs an "activate_full" LicenseOrProfileTask on a new thread,
 * given an ActivationCallback bound to the activity. Any other action opens a web page through the
 * system.
 */
package app.hotspot.tasks;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import callbacks.ActivationCallback;
import app.view.DeviceIds;

import com.evsavia.HotSpotKey.LicenseActivity;

public final class LicenseClickListener implements View.OnClickListener {

    public final int action;
    public final LicenseActivity activity;

    public LicenseClickListener(LicenseActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                String str = this.activity.licenseKeyEditText.getText().toString().trim();
                // A blank or whitespace-only key stops here with a short toast and no network
                // work.
                if (str.isEmpty()) {
                    Toast.makeText(this.activity, "Ingresa tu clave de licencia.", 0).show();
                    return;
                }

                String str2 = DeviceIds.getDeviceId(this.activity);
                ActivationCallback callback = new ActivationCallback(19, 
                                                        this.activity);
                // Activation runs off the UI thread, so this click returns immediately.
                new Thread(new LicenseOrProfileTask("activate_full", str2, str, callback)).start();
                return;
            default:
                int i = LicenseActivity.DEFAULT_INDEX;
                // ACTION_VIEW with a web URI lets the system choose an app that can open it.
                this.activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://vendor.example")));
                return;
        }
    }
}
