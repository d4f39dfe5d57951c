/*
 * Checks that the app's saved settings survive a process restart. A restart is imitated by
 * building a fresh HotSpotApp on the same base context and running onCreate, which makes it reload
 * from storage.
 */
package com.evsavia.HotSpotKey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    private static HotSpotApp restart(HotSpotApp app) {
        HotSpotApp restarted = new HotSpotApp();
        // attachBaseContext is protected in ContextWrapper, hence the reflective call. Sharing the
        // base context is what lets the new instance read the first one's stored settings.
        ReflectionHelpers.callInstanceMethod(ContextWrapper.class, restarted, "attachBaseContext",
                ClassParameter.from(Context.class, app.getBaseContext()));
        restarted.onCreate();
        return restarted;
    }

    @Test
    public void settingsComeBackAfterARestart() {
        HotSpotApp app = RouterTest.app();
        app.saveCredentials("10.0.0.1", "operador", 8729, "clave");
        app.setHotspotSetupComplete(true);
        app.setProfileSetupComplete(true);
        app.setHotspotServerName("hotspot-bridge");
        app.setLicenseStatus("trial");

        HotSpotApp restarted = restart(app);
        assertEquals("10.0.0.1", restarted.mikrotikIp);
        assertEquals(8729, restarted.mikrotikPort);
        assertEquals("operador", restarted.mikrotikUsername);
        assertEquals("clave", restarted.mikrotikPasswordEncrypted);
        assertTrue(restarted.hotspotSetupComplete && restarted.profileSetupComplete);
        assertEquals("hotspot-bridge", restarted.hotspotServerName);
        assertEquals("trial", restarted.licenseStatus);

        restarted.setLicenseStatus("lifetime");
        // The restart starts from app, not from restarted, but both share one base context, so
        // this reload sees what restarted stored. A status of lifetime is expected to come back as
        // unregistered.
        assertEquals("unregistered", restart(app).licenseStatus);
    }
}
