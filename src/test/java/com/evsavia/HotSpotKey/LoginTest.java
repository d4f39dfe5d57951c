package com.evsavia.HotSpotKey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends RouterTest {

    /**
     * Builds a fresh, set-up LoginActivity, fills all four fields and clicks connect, returning at
     * once; callers wait for the outcome themselves, since a real login finishes later while field
     * checks answer straight away.
     */
    private static LoginActivity typeCredentials(String ip, String port, String user, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.ipEditText.setText(ip);
        login.portEditText.setText(port);
        login.usernameEditText.setText(user);
        login.passwordEditText.setText(password);
        login.connectButton.performClick();
        return login;
    }

    /**
     * Waits through nextStarted, so it fails after RouterTest's 30-second limit when no screen is
     * opened.
     */
    private static String nextScreen() {
        return nextStarted().getComponent().getClassName();
    }

    @Test
    public void connectSavesTheCredentialsAndOpensHotspotSetup() {
        // The active network is made to report Wi-Fi transport before every connection attempt in
        // this class.
        wifiNetwork();
        LoginActivity login = typeCredentials("127.0.0.1", String.valueOf(PORT), USER, PASSWORD);
        assertEquals(HotspotSetupActivity.class.getName(), nextScreen());
        assertTrue(login.isFinishing());
        assertTrue(login.connectionService.hasActiveConnection());
        SharedPreferences saved = login.credentialsPrefs;
        assertEquals("127.0.0.1", saved.getString("ip", ""));
        // The port is stored as an int, so the text typed from String.valueOf(PORT) comes back as
        // the number PORT.
        assertEquals(PORT, saved.getInt("port", 0));
        assertEquals(PASSWORD, saved.getString("password", ""));
        assertEquals("127.0.0.1", app().mikrotikIp);
        assertEquals(USER, app().mikrotikUsername);
    }

    @Test
    public void savedCredentialsConnectOnResumeToTheScreenTheRouterNeeds() {
        wifiNetwork();
        // commit() writes synchronously, so the saved credentials are in place before the activity
        // is built and resumed.
        app().getSharedPreferences("MikrotikCredentials", 0).edit().putString("ip", "127.0.0.1")
                .putInt("port", PORT).putString("username", USER).putString("password", PASSWORD).commit();
        // With a hotspot server on the router but no time-limited profile, the automatic login
        // goes on to profile setup and records the server's name.
        router.add("/ip/hotspot", "name=hotspot-bridge", "interface=bridge");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("Contraseña guardada", login.passwordEditText.getHint().toString());
        assertEquals(ProfileSetupActivity.class.getName(), nextScreen());
        assertTrue(app().hotspotSetupComplete);
        assertEquals("hotspot-bridge", app().hotspotServerName);

        router.add("/ip/hotspot/user/profile", "name=Temp_1Hora", "session-timeout=1h");
        // Dropping the connection makes the second LoginActivity log in again and look at the
        // router afresh, now with a profile that has a session-timeout, which leads on to PIN
        // generation.
        login.connectionService.disconnect();
        Robolectric.buildActivity(LoginActivity.class).setup();
        assertEquals(PinGenerationActivity.class.getName(), nextScreen());
        assertTrue(app().profileSetupComplete);
    }

    @Test
    public void refusedLoginsConnectNothing() {
        wifiNetwork();
        LoginActivity login = typeCredentials("127.0.0.1", String.valueOf(PORT), USER, "wrong");
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Fallo al conectar: "));
        // The router's own refusal text is passed through after the "Fallo al conectar: " prefix.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("invalid user name or password (6)"));
        assertEquals("", login.credentialsPrefs.getString("password", ""));
        assertEquals("", app().mikrotikPasswordEncrypted);
        // A failed attempt leaves nothing saved and the button enabled, so the user can retry.
        assertTrue(login.connectButton.isEnabled());

        // Each of these checks answers synchronously, so the toast is read without waiting; every
        // case leaves exactly one field wrong.
        typeCredentials("", String.valueOf(PORT), USER, PASSWORD);
        assertEquals("Ingrese la IP del MikroTik.", ShadowToast.getTextOfLatestToast());
        typeCredentials("127.0.0.1", String.valueOf(PORT), "", PASSWORD);
        assertEquals("Ingrese el usuario.", ShadowToast.getTextOfLatestToast());
        typeCredentials("127.0.0.1", String.valueOf(PORT), USER, "");
        assertEquals("Ingrese la contraseña.", ShadowToast.getTextOfLatestToast());
        typeCredentials("127.0.0.1", "api", USER, PASSWORD);
        assertEquals("El puerto debe ser un número.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app()).getNextStartedActivity());
        // No connection object is left behind by any of the refusals.
        assertEquals(null, login.connectionService.connection);
    }
}
