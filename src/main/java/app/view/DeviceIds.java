/*
 * Reads the device's ANDROID_ID from system settings.
 */
package app.view;

import android.content.Context;
import android.provider.Settings;

public abstract class DeviceIds {
    /** The device's ANDROID_ID, the id the licence server knows it by. */
    public static String getDeviceId(Context context) {
        // Settings.Secure.getString returns null when the setting is absent.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
