/*
 * Base for the app's Robolectric tests: before each test it clears the shared
 * MikrotikConnectionService and starts a router on PORT that accepts only USER and PASSWORD, and
 * after each it closes that router. Its helpers let tests wait for background work by idling the
 * main looper, catch the next activity the app starts and open it, log the shared service in, make
 * the network Wi-Fi and dump a screen's visible text.
 */
package com.evsavia.HotSpotKey;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import app.mikrotik.ConnectCallback;

import com.evsavia.HotSpotKey.services.MikrotikConnectionService;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import stubs.RouterOsStandIn;

/**
 * Runs each test against a fresh router stand-in on 127.0.0.1:PORT, a port other than the API's
 * default 8728, so each job shows that it connects on the port the user gave.
 */
public abstract class RouterTest {
    public static final int PORT = 18728;
    public static final String USER = "admin";
    public static final String PASSWORD = "s3cret";
    protected RouterOsStandIn router;

    @Before
    public void startRouter() throws Exception {
        // Clearing the static instance keeps a service, and its connection to the previous test's
        // closed router, from carrying over.
        MikrotikConnectionService.instance = null;
        router = new RouterOsStandIn(PORT, USER, PASSWORD);
    }

    @After
    public void stopRouter() throws Exception {
        // Closing the router also closes every client socket it still holds, so any connection
        // left open ends here.
        router.close();
        MikrotikConnectionService.instance = null;
    }

    protected static HotSpotApp app() {
        return (HotSpotApp) RuntimeEnvironment.getApplication();
    }

    /** Idles the main looper until the condition holds, while background threads work. */
    public static void waitFor(BooleanSupplier condition) {
        // Each round runs 20 ms of main-looper time, delivering what background threads posted,
        // then sleeps 10 ms of real time so those threads progress; after 30 s of real time the
        // test fails.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the next activity that the app starts. */
    public static Intent nextStarted() {
        // A one-element array carries the found intent out of the lambda; getNextStartedActivity
        // removes what it returns, so the value must be kept from the call that found it.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return next[0];
    }

    public static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        // The class is loaded from the intent's component name and built with that intent; the
        // cast is unchecked, so a wrong T fails only where the result is used.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Logs the app's connection service in, as a successful login leaves it. */
    protected static MikrotikConnectionService connect() {
        // The app gets the same credentials a login would save before the service connects.
        app().saveCredentials("127.0.0.1", USER, PORT, PASSWORD);
        MikrotikConnectionService service = MikrotikConnectionService.getInstance(app());
        // The callback ignores both outcomes; success is detected by polling instead, so a refused
        // login ends in waitFor's timeout.
        service.connectAsync("127.0.0.1", PORT, USER, PASSWORD, new ConnectCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(String errorMessage) {
            }
        });
        waitFor(service::hasActiveConnection);
        return service;
    }

    public static void wifiNetwork() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A fresh capabilities object with only Wi-Fi transport is attached to whatever network is
        // active.
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
    }

    /** The visible texts of a screen, one a line: a text field shows its hint while empty. */
    public static String screenText(View view) {
        // A view that is invisible or gone is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // An empty field prints its hint, for example "Contraseña guardada" for a blank
            // password field with that hint; a view with neither text nor hint adds nothing.
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) {
                out.append(text).append('\n');
            }
        }
        // Children are visited in order, depth first, so the output follows the layout tree.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(screenText(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
