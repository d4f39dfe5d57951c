/*
 * Tests PinGenerationActivity against the router: once a time-limited profile is chosen,
 * confirming the dialog creates a six-digit PIN as a hotspot user on the router, stores its batch
 * locally and refreshes the user counts. A dropped connection is re-established during generation,
 * and the tab, reset, print and save buttons and the refusals work without any router connection.
 * The helpers seed the router, select the profile and read results back from the result dialog and
 * the router's tables.
 */
package com.evsavia.HotSpotKey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.hotspot.tasks.BatchItem;
import app.hotspot.tasks.PinItem;
import app.hotspot.tasks.PinItemAdapter;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PinGenerationTest extends RouterTest {

    /**
     * Seeds one hotspot server, one profile with a one-hour session-timeout and one existing user,
     * logs in, then waits until the screen has loaded from the router: two spinner entries for the
     * single profile, and a user count in the title.
     */
    private PinGenerationActivity openWithTimedProfile() {
        router.add("/ip/hotspot", "name=hotspot-bridge", "interface=bridge");
        router.add("/ip/hotspot/user/profile", "name=Temp_1Hora", "session-timeout=1h", "address-pool=hs-pool");
        router.add("/ip/hotspot/user", "name=admin", "password=admin", "profile=default");
        connect();
        PinGenerationActivity screen = Robolectric.buildActivity(PinGenerationActivity.class).setup().get();
        waitFor(() -> screen.spinnerItems.size() == 2 && screen.titleText.getText().toString().startsWith("Usuarios"));
        // Index 1 is the entry that becomes Temp_1Hora; the selection takes effect through the
        // looper, hence the wait.
        screen.itemSpinner.setSelection(1);
        waitFor(() -> "Temp_1Hora".equals(screen.selectedProfile));
        return screen;
    }

    /** Confirms the generation and returns the PINs that the result dialog lists. */
    private static List<PinItem> generate(PinGenerationActivity screen) {
        screen.generateButton.performClick();
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The confirmation is an AlertDialog and the result a plain Dialog, so the wait ends once
        // the result is showing and the generate button is enabled again.
        waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof AlertDialog) && screen.generateButton.isEnabled());
        Dialog result = ShadowDialog.getLatestDialog();
        RecyclerView list = result.findViewById(R.id.generated_pins_list);
        // The list's adapter is read directly, so the PINs come from what the dialog shows rather
        // than from the router.
        return ((PinItemAdapter) list.getAdapter()).items;
    }

    /**
     * Reads a copy of the router's user table; a missing user fails the test with its name instead
     * of returning null.
     */
    private Map<String, String> routerUser(String name) {
        for (Map<String, String> user : router.rows("/ip/hotspot/user")) {
            if (name.equals(user.get("name"))) {
                return user;
            }
        }
        throw new AssertionError("no user " + name);
    }

    @Test
    public void generatesAPinOnTheRouterAndStoresItsBatch() {
        PinGenerationActivity screen = openWithTimedProfile();
        assertEquals("Conectado (127.0.0.1)", screen.hintText.getText().toString());
        assertEquals("Conectada", screen.validityText.getText().toString());
        assertTrue(screen.quantityText.getText().toString().startsWith("Última actualización: "));
        // The seeded admin user is the only one: one user, one available, none active.
        assertEquals("Usuarios: 1", screen.titleText.getText().toString());
        assertEquals("Disponibles: 1", screen.subtitleText.getText().toString());
        assertEquals("Activos: 0", screen.counterText.getText().toString());

        List<PinItem> pins = generate(screen);
        assertEquals(1, pins.size());
        String pin = pins.get(0).pin;
        // Six digits, for example 042917; the same string must be the router user's name and
        // password.
        assertTrue(pin.matches("\\d{6}"));
        assertEquals(pin, routerUser(pin).get("password"));
        assertEquals("Temp_1Hora", routerUser(pin).get("profile"));
        // The batch is stored with the profile's session-timeout as its validity, 1h here, and
        // lists exactly this PIN.
        BatchItem batch = screen.databaseHelper.getBatch(pins.get(0).batchId);
        assertEquals("1h", batch.validity);
        assertEquals("Temp_1Hora", batch.profileName);
        assertEquals(List.of(pin), screen.databaseHelper.getPinCodes(batch.number));
        // The title refreshes after generation: the seeded admin plus the new PIN make two users.
        waitFor(() -> screen.titleText.getText().toString().equals("Usuarios: 2"));
    }

    @Test
    public void generationReconnectsWhenTheConnectionIsGone() {
        PinGenerationActivity screen = openWithTimedProfile();
        // Generating with the connection gone must reconnect first, announce it with a toast, and
        // still create the user with the chosen profile.
        screen.connectionService.disconnect();
        List<PinItem> pins = generate(screen);
        assertTrue(ShadowToast.showedToast("\u2705 Reconexión exitosa."));
        assertTrue(screen.connectionService.hasActiveConnection());
        assertEquals("Temp_1Hora", routerUser(pins.get(0).pin).get("profile"));
    }

    @Test
    public void tabsButtonsAndRefusals() {
        // No connect() here, so the screen runs without a logged-in connection and generating is
        // refused for lack of a profile.
        PinGenerationActivity screen = Robolectric.buildActivity(PinGenerationActivity.class).setup().get();
        screen.generateButton.performClick();
        assertEquals("Seleccione un perfil para generar los PINs.", ShadowToast.getTextOfLatestToast());

        // Only the last tab clicked stays selected, and selectedTab takes its number, 6 for the
        // sixth.
        screen.thirdTabButton.performClick();
        screen.sixthTabButton.performClick();
        assertTrue(screen.sixthTabButton.isSelected());
        assertFalse(screen.thirdTabButton.isSelected() || screen.firstTabButton.isSelected());
        assertEquals(6, screen.selectedTab);
        // pinCount is forced to 5 so the reset button can be seen to return it to 1 along with the
        // first tab.
        screen.pinCount = 5;
        ((Button) screen.findViewById(R.id.reset)).performClick();
        assertTrue(screen.firstTabButton.isSelected());
        assertFalse(screen.sixthTabButton.isSelected());
        assertEquals(screen.firstTabButton, screen.selectedButton);
        assertEquals(1, screen.selectedTab);
        assertEquals(1, screen.pinCount);

        // Print and save both lead to BatchListActivity; each start is consumed by its check, so
        // the next one is read fresh.
        screen.printButton.performClick();
        assertEquals(BatchListActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        screen.saveButton.performClick();
        assertEquals(BatchListActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // The profile is set by hand to one the screen never loaded; after the confirmation is
        // dismissed with its negative button, the time-limit refusal must have appeared and the
        // button must be enabled again.
        screen.selectedProfile = "default";
        screen.generateButton.performClick();
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !question.isShowing());
        assertTrue(ShadowToast.showedToast("Seleccione un perfil con límite de tiempo"));
        assertTrue(screen.generateButton.isEnabled());
    }
}
