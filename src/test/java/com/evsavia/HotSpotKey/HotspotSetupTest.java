/*
 * Tests the hotspot setup screen against the router that RouterTest provides, which is expected to
 * list four interfaces. The tests cover loading the interfaces and the address and pool of the
 * chosen one, saving the full hotspot configuration, saving twice without duplicate rows, refusing
 * saves that cannot work, and how the pool text follows the interface address. openWithInterface
 * waits for each asynchronous load before the test reads the views.
 */
package com.evsavia.HotSpotKey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.InetAddress;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class HotspotSetupTest extends RouterTest {

    private static HotspotSetupActivity openWithInterface(int position) {
        HotspotSetupActivity setup = Robolectric.buildActivity(HotspotSetupActivity.class).setup().get();
        // Selection happens only after the four interfaces have loaded and the progress dialog is
        // closed. The address text is filled after the selection, hence the second wait.
        waitFor(() -> setup.interfaceSpinner.getCount() == 4 && !setup.progressDialog.isShowing());
        setup.interfaceSpinner.setSelection(position);
        waitFor(() -> setup.ipStatusText.getText().length() > 0);
        return setup;
    }

    private static void save(HotspotSetupActivity setup, String dnsName) {
        setup.nameEditText.setText(dnsName);
        setup.masqueradeCheckBox.setChecked(true);
        setup.saveButton.performClick();
        // A successful save moves on to the profile setup screen.
        assertEquals(ProfileSetupActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    private int count(String path) {
        return router.rows(path).size();
    }

    @Test
    public void loadAndSaveConfiguresTheHotspot() throws Exception {
        connect();
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // Gives the device a Wi-Fi address before the screen opens; the bypass binding checked
        // below is expected for this device.
        shadowOf(wifi).setInetAddress(InetAddress.getByName("192.168.88.10"));
        shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);

        HotspotSetupActivity setup = openWithInterface(2);
        assertEquals("ether1", setup.interfaceSpinner.getItemAtPosition(0));
        assertEquals("bridge", setup.interfaceSpinner.getSelectedItem());
        assertEquals("192.168.88.1/24", setup.ipStatusText.getText().toString());
        // For bridge, the pool covers hosts 2 to 254 of the interface's /24 network, leaving out
        // the router's own .1.
        assertEquals("192.168.88.2-192.168.88.254", setup.poolStatusText.getText().toString());
        save(setup, "wifi.local");

        // A single save fills all these router tables: a bypassed binding, the hs-pool pool with
        // that range, the hotspot-bridge server on the interface using the pool, the DNS name on
        // the profile, a masquerade rule, one mangle rule, and an admin hotspot user.
        assertEquals("bypassed", router.rows("/ip/hotspot/ip-binding").get(0).get("type"));
        assertEquals("02:00:00:AA:BB:CC", router.rows("/ip/hotspot/ip-binding").get(0).get("mac-address"));
        Map<String, String> pool = router.rows("/ip/pool").get(0);
        assertEquals("hs-pool", pool.get("name"));
        assertEquals("192.168.88.2-192.168.88.254", pool.get("ranges"));
        Map<String, String> server = router.rows("/ip/hotspot").get(0);
        assertEquals("hotspot-bridge", server.get("name"));
        assertEquals("bridge", server.get("interface"));
        assertEquals("hs-pool", server.get("address-pool"));
        assertEquals("wifi.local", router.rows("/ip/hotspot/profile").get(0).get("dns-name"));
        assertEquals("masquerade", router.rows("/ip/firewall/nat").get(0).get("action"));
        assertEquals(1, count("/ip/firewall/mangle"));
        assertEquals("admin", router.rows("/ip/hotspot/user").get(0).get("name"));
        // The admin user's password is only checked to differ from the user name.
        assertNotEquals("admin", router.rows("/ip/hotspot/user").get(0).get("password"));
        assertTrue(app().hotspotSetupComplete);
    }

    @Test
    public void aSecondSaveAddsNothingTwice() throws Exception {
        connect();
        save(openWithInterface(2), "wifi.local");
        // The server is disabled between saves, so the second save must also turn it back on.
        connect().connection.execute("/ip/hotspot/set numbers=*1 disabled=true");

        // Only the DNS name changes. Each table must still hold exactly one row, and the profile
        // takes the new name.
        save(openWithInterface(2), "otro.local");
        for (String path : new String[]{"/ip/address", "/ip/pool", "/ip/firewall/nat", "/ip/hotspot/profile",
                "/ip/hotspot", "/ip/firewall/mangle", "/ip/hotspot/user"}) {
            assertEquals(path, 1, count(path));
        }
        assertEquals("otro.local", router.rows("/ip/hotspot/profile").get(0).get("dns-name"));
        assertEquals("no", router.rows("/ip/hotspot").get(0).get("disabled"));
    }

    @Test
    public void savesThatCannotWorkAreRefused() {
        connect();
        HotspotSetupActivity setup = openWithInterface(2);
        // The interface has an address but the name is empty, so the DNS name check is the one
        // that fails.
        setup.saveButton.performClick();
        assertEquals("Ingrese el nombre DNS del hotspot.", ShadowToast.getTextOfLatestToast());

        // Position 0 has no address. The save is refused before the button is disabled, and
        // nothing reaches the router.
        setup.interfaceSpinner.setSelection(0);
        waitFor(() -> setup.ipStatusText.getText().toString().equals("No encontrada"));
        setup.nameEditText.setText("wifi.local");
        setup.saveButton.performClick();
        assertEquals("La interfaz seleccionada no tiene dirección IP.", ShadowToast.getTextOfLatestToast());
        assertTrue(setup.saveButton.isEnabled());
        assertEquals(0, count("/ip/hotspot"));
        assertEquals(0, count("/ip/pool"));
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void poolFollowsTheInterfaceAddress() {
        connect();
        HotspotSetupActivity setup = openWithInterface(2);
        // The screen's own address list is edited directly, so odd data reaches
        // updatePoolForInterface without going through the router.
        List<Map<String, String>> addresses = setup.addressList;
        // An address with only two parts is shown as it is, but no pool can be derived from it.
        addresses.get(0).put("address", "10.5/8");
        setup.updatePoolForInterface("bridge");
        waitFor(() -> setup.poolStatusText.getText().toString().equals("Formato IP inválido"));
        assertEquals("10.5/8", setup.ipStatusText.getText().toString());

        // An interface with no address gives No encontrada and No disponible.
        setup.updatePoolForInterface("wlan1");
        waitFor(() -> setup.poolStatusText.getText().toString().equals("No disponible"));
        assertEquals("No encontrada", setup.ipStatusText.getText().toString());

        addresses.clear();
        // With the list empty, both texts are checked without waiting, so this path sets them
        // before updatePoolForInterface returns.
        setup.updatePoolForInterface("bridge");
        assertEquals("No hay IPs cargadas.", setup.ipStatusText.getText().toString());
        assertEquals("No hay pools disponibles.", setup.poolStatusText.getText().toString());
    }
}
