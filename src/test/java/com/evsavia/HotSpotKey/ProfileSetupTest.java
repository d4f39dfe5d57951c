/*
 * Tests profile creation on the router through ProfileSetupActivity: the duration radios and
 * spinner decide the session-timeout and the profile name, the speed box and fields the
 * rate-limit, and every profile is tied to the hs-pool address pool. It also checks the refusals
 * raised before anything is sent, the way on to PIN generation once a timed profile exists, and
 * how router errors from LicenseOrProfileTask become toasts, using a fake ApiConnection that fails
 * every change.
 */
package com.evsavia.HotSpotKey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import app.hotspot.tasks.LicenseOrProfileTask;

import java.util.List;
import java.util.Map;

import me.legrange.mikrotik.ApiConnection;
import me.legrange.mikrotik.MikrotikApiException;
import me.legrange.mikrotik.ResultListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileSetupTest extends RouterTest {

    /**
     * Logs in first, then adds hs-pool, so the pool exists before the screen is built and any save
     * checks for it.
     */
    private ProfileSetupActivity openWithPool() {
        connect();
        router.add("/ip/pool", "name=hs-pool", "ranges=192.168.88.2-192.168.88.254");
        return Robolectric.buildActivity(ProfileSetupActivity.class).setup().get();
    }

    /**
     * Unlike routerUser in PinGenerationTest, a missing profile gives null here rather than
     * failing.
     */
    private Map<String, String> profile(String name) {
        for (Map<String, String> row : router.rows("/ip/hotspot/user/profile")) {
            if (name.equals(row.get("name"))) {
                return row;
            }
        }
        return null;
    }

    /**
     * Waits until the expected toast is the latest and the progress dialog has closed, so the next
     * step never overlaps a save still running; a different toast makes it time out.
     */
    private static void saveAndWaitFor(ProfileSetupActivity screen, String toast) {
        screen.saveButton.performClick();
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()) && !screen.progressDialog.isShowing());
    }

    @Test
    public void createsTimedAndUnlimitedProfiles() {
        ProfileSetupActivity screen = openWithPool();
        // The spinner starts disabled; checking radio_unlimited enables it and radio_limit
        // disables it again.
        assertFalse(screen.durationSpinner.isEnabled());
        screen.durationGroup.check(R.id.radio_unlimited);
        assertTrue(screen.durationSpinner.isEnabled());
        // Spinner entry 1 gives session-timeout 1h and the name Temp_1Hora.
        screen.durationSpinner.setSelection(1);
        screen.limitCheckBox.setChecked(true);
        // nameInput and priceInput feed the two speeds: "5" and "10" become rate-limit 5M/10M.
        screen.nameInput.setText("5");
        screen.priceInput.setText("10");
        saveAndWaitFor(screen, "Perfil 'Temp_1Hora' creado exitosamente.");
        Map<String, String> timed = profile("Temp_1Hora");
        assertEquals("1h", timed.get("session-timeout"));
        assertEquals("5M/10M", timed.get("rate-limit"));
        assertEquals("hs-pool", timed.get("address-pool"));
        // Creating a timed profile also marks profile setup complete in the app.
        assertTrue(app().profileSetupComplete);

        // The other radio leaves the duration, and the unticked box the speeds, out of the command.
        screen.durationGroup.check(R.id.radio_limit);
        assertFalse(screen.durationSpinner.isEnabled());
        screen.limitCheckBox.setChecked(false);
        saveAndWaitFor(screen, "Perfil 'DefaultProfileApp' creado exitosamente.");
        Map<String, String> unlimited = profile("DefaultProfileApp");
        assertFalse(unlimited.containsKey("session-timeout"));
        assertFalse(unlimited.containsKey("rate-limit"));

        // A second save under the same name is refused; the table then holds the seeded profile
        // plus the two created, three rows.
        saveAndWaitFor(screen, "El perfil 'DefaultProfileApp' ya existe.");
        assertEquals(3, router.rows("/ip/hotspot/user/profile").size());
    }

    @Test
    public void goesOnToPinsOnceAProfileExists() {
        // The controller is built before connect() but only set up after it, so the screen's first
        // look at the router already has a connection.
        ActivityController<ProfileSetupActivity> controller =
                Robolectric.buildActivity(ProfileSetupActivity.class);
        connect();
        ProfileSetupActivity screen = controller.setup().get();
        // No custom profile yet, so leaving is refused and no screen opens.
        screen.cancelButton.performClick();
        assertEquals("Debe crear al menos un perfil de usuario personalizado para continuar.",
                ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app()).getNextStartedActivity());

        router.add("/ip/hotspot/user/profile", "name=Temp_2Horas", "session-timeout=2h");
        // Pausing and resuming lets the screen look at the router again; the wait ends once it has
        // found the new timed profile and set the app flag.
        controller.pause().resume();
        waitFor(() -> app().profileSetupComplete);
        screen.cancelButton.performClick();
        assertEquals(PinGenerationActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void invalidProfilesAreRefused() {
        connect();
        ProfileSetupActivity screen = Robolectric.buildActivity(ProfileSetupActivity.class).setup().get();
        // The spinner is enabled but left at its first entry, which does not count as a duration.
        screen.durationGroup.check(R.id.radio_unlimited);
        screen.saveButton.performClick();
        assertEquals("Seleccione una duración válida.", ShadowToast.getTextOfLatestToast());

        screen.durationSpinner.setSelection(2);
        screen.limitCheckBox.setChecked(true);
        // "0" is refused as not positive and "rápido" as not numeric; both checks run before the
        // progress dialog would show.
        screen.nameInput.setText("0");
        screen.priceInput.setText("10");
        screen.saveButton.performClick();
        assertEquals("Las velocidades deben ser valores positivos.", ShadowToast.getTextOfLatestToast());
        screen.nameInput.setText("rápido");
        screen.saveButton.performClick();
        assertEquals("Ingrese valores numéricos válidos para las velocidades.", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.progressDialog.isShowing());

        // This router has no hs-pool, which every profile is tied to.
        screen.limitCheckBox.setChecked(false);
        // Without the speeds the request reaches the router, which has no hs-pool, so only the
        // seeded profile remains.
        saveAndWaitFor(screen, "El grupo de direcciones 'hs-pool' no existe. Por favor, configure el Hotspot en MikroTik primero.");
        assertEquals(1, router.rows("/ip/hotspot/user/profile").size());
    }

    @Test
    public void profileCommandErrorsAreExplained() {
        ProfileSetupActivity screen = openWithPool();
        // The task runs on the test thread; a name with a double quote is refused before any
        // command and reported as an unexpected error.
        new LicenseOrProfileTask(screen, "Plan\"1", "1h", "").run();
        assertEquals("Error inesperado: Valor no permitido: Plan\"1", ShadowToast.getTextOfLatestToast());

        // Each pair is a router failure message and the start of the toast it must produce; a
        // prefix is enough because some toasts append more detail.
        String[][] cases = {
                {"no such command", "Error de comando MikroTik."},
                {"failure: already exists", "Error: El perfil ya existe."},
                {"invalid value for argument session-timeout", "Error: Valor inválido para un parámetro"},
                {"something else", "Error de API de MikroTik: something else"}};
        for (String[] c : cases) {
            // Each case swaps a fresh failing connection into the screen's connection service.
            screen.connectionService.connection = failingChanges(c[0]);
            new LicenseOrProfileTask(screen, "Plan1", "1h", "").run();
            // The actual toast is the assertion message, so a wrong mapping shows what was
            // produced.
            assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith(c[1]));
        }
    }

    /** A router that has hs-pool, lists nothing else and fails every change with that message. */
    private static ApiConnection failingChanges(String failure) {
        return new ApiConnection() {
            @Override
            public boolean isConnected() {
                return true;
            }

            @Override
            public void login(String username, String password) {
            }

            @Override
            public List<Map<String, String>> execute(String cmd) throws MikrotikApiException {
                // The pool print finds hs-pool so the pool check passes, any other print is empty
                // so the profile seems new, and every other command throws with the given message.
                if (cmd.startsWith("/ip/pool/print")) {
                    return List.of(Map.of("name", "hs-pool"));
                }
                if (cmd.contains("/print")) {
                    return List.of();
                }
                throw new MikrotikApiException(failure);
            }

            @Override
            public String execute(String cmd, ResultListener listener) {
                return null;
            }

            @Override
            public void cancel(String tag) {
            }

            @Override
            public void setTimeout(int timeout) {
            }

            @Override
            public void close() {
            }
        };
    }
}
