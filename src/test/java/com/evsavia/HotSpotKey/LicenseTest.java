/*
 * Checks the licence gate end to end in Robolectric: a failing startup check sends MainActivity to
 * LicenseActivity, and activation attempts, blank keys, the buy link and refusal replies fed
 * straight into ActivationCallback and ResultCallback each leave the user on the licence screen,
 * with the licence status unchanged or set to expired.
 */
package com.evsavia.HotSpotKey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import callbacks.ActivationCallback;
import callbacks.ResultCallback;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LicenseTest extends RouterTest {

    @Test
    public void startEndsOnLicenseScreenWhenTheCheckFails() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // nextStarted idles the main looper until a start is recorded, so the check may finish
        // after setup() has returned.
        Intent next = nextStarted();
        assertEquals(LicenseActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        LicenseActivity license = open(next);
        // The expiry text is read from the whole window through screenText, so it may come from a
        // label or from an empty field's hint.
        assertTrue(screenText(license.getWindow().getDecorView()).contains("Tu prueba ha expirado."));
    }

    @Test
    public void activationReportsTheUnreachableServer() {
        LicenseActivity license = Robolectric.buildActivity(LicenseActivity.class).setup().get();
        license.licenseKeyEditText.setText("ABCD-1234");
        license.activateButton.performClick();
        // The toast is awaited rather than read at once because the activation attempt completes
        // later; the status must still be unregistered afterwards.
        waitFor(() -> "No se pudo conectar al servidor.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("unregistered", app().licenseStatus);
    }

    @Test
    public void refusalsKeepTheLicenceScreen() throws Exception {
        LicenseActivity license = Robolectric.buildActivity(LicenseActivity.class).setup().get();
        license.licenseKeyEditText.setText("   ");
        license.activateButton.performClick();
        assertEquals("Ingresa tu clave de licencia.", ShadowToast.getTextOfLatestToast());
        // A count of one proves the whitespace-only key raised that single toast and nothing else,
        // so it was refused before any request.
        assertEquals(1, ShadowToast.shownToastCount());

        license.buyButton.performClick();
        Intent buy = shadowOf(license).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, buy.getAction());
        assertEquals(Uri.parse("https://vendor.example"), buy.getData());

        // The callback is handed a refusal object directly, with no server involved; its message
        // field becomes the toast text.
        new ActivationCallback(19, license).onResult(new JSONObject("{\"success\":false,\"message\":\"Clave inválida\"}"));
        waitFor(() -> "Clave inválida".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("unregistered", app().licenseStatus);

        // A refused trial, and an expired licence, both end on the licence screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).get();
        // Built without setup(), so onCreate and its own check never run; the app field is set by
        // hand for the callbacks to use.
        main.app = app();
        new ActivationCallback(20, main).onResult(new JSONObject("{\"success\":false,\"message\":\"already_used_trial\"}"));
        assertEquals(LicenseActivity.class.getName(), nextStarted().getComponent().getClassName());
        new ResultCallback(15, main, "device", false).onResult(new JSONObject("{\"success\":false,\"status\":\"expired\"}"));
        assertEquals(LicenseActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("expired", app().licenseStatus);
        // Each start was consumed by nextStarted, so an empty queue here means the two refusals
        // started exactly two screens.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
