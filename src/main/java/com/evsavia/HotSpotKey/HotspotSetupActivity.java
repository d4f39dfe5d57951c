/*
 * Prepares a MikroTik router as a hotspot over an API connection that is already open. onCreate
 * finds the views and attaches the listeners, then sends the user to LoginActivity when the shared
 * MikrotikConnectionService has no active connection. Otherwise it shows a progress dialog the
 * user cannot dismiss and starts a HotspotSetupRunnable on a new thread. configureHotspot runs a
 * fixed sequence of router steps; each step reads the current list first and adds only what is
 * missing, so a repeated run creates no duplicates, and progress and errors go back to the screen
 * through runOnUiThread. updatePoolForInterface derives a suggested .2–.254 pool range from
 * addressList for the chosen interface.
 */
package com.evsavia.HotSpotKey;

import listeners.OnClickHandler;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.hotspot.tasks.UiResultTask;

import com.evsavia.HotSpotKey.services.MikrotikConnectionService;

import app.hotspot.tasks.HotspotErrorRunnable;
import app.hotspot.tasks.HotspotGeneralErrorRunnable;
import app.hotspot.tasks.SpinnerItemListener;

import app.hotspot.tasks.HotspotSetupRunnable;

import androidx.appcompat.app.AppCompatActivity;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import me.legrange.mikrotik.ApiConnection;
import me.legrange.mikrotik.MikrotikApiException;

public class HotspotSetupActivity extends AppCompatActivity {

    /**
     * Singleton got in onCreate; configureHotspot takes its ApiConnection from here, so setup
     * works only while this service still holds a connection.
     */
    public MikrotikConnectionService connectionService;
    public Spinner interfaceSpinner;
    public TextView ipStatusText;
    public TextView poolStatusText;
    public TextView titleText;
    public Button saveButton;

    /**
     * Router rows keyed by API attribute names. updatePoolForInterface reads the "interface" and
     * "address" keys from addressList and treats a null or empty list as nothing loaded.
     */
    public List<Map<String, String>> interfaceList;
    public List<Map<String, String>> addressList;

    public CheckBox masqueradeCheckBox;
    public EditText nameEditText;

    public static final int DEFAULT_INDEX = 0;

    /**
     * Set non-cancelable in onCreate, so it stays up until code dismisses it; onDestroy dismisses
     * it if it is still showing, so its window does not outlive the activity.
     */
    public ProgressDialog progressDialog;

    private static final String TAG = "HotspotSetupActivity";
    /**
     * These names are used both to find existing router entries and to create new ones. If one is
     * changed, the next run will not find entries made under the old name and will add new ones
     * beside them.
     */
    private static final String HOTSPOT_POOL_NAME = "hs-pool";
    private static final String HOTSPOT_PROFILE_NAME = "default";
    private static final String HOTSPOT_ADMIN_USER_NAME = "admin";
    // Random for each run of the app, so no router gets a password that the app holds.
    private static final String HOTSPOT_ADMIN_PASSWORD = new BigInteger(64, new SecureRandom()).toString(36);
    /**
     * The comment text is also the lookup key for the mangle rule. If it changes, an existing rule
     * is no longer found and a second copy is added.
     */
    private static final String MANGLE_RULE_COMMENT = "Bloquear compartir internet por bluetooth/wifi direct";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotspot_setup);

        connectionService = MikrotikConnectionService.getInstance(this);

        interfaceSpinner = findViewById(R.id.interfaceSpinner);
        ipStatusText = findViewById(R.id.ipStatusText);
        poolStatusText = findViewById(R.id.poolStatusText);
        titleText = findViewById(R.id.titleText);
        masqueradeCheckBox = findViewById(R.id.masqueradeCheckBox);
        nameEditText = findViewById(R.id.nameEditText);
        saveButton = findViewById(R.id.saveButton);

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);

        // Listeners are attached before the connection check, so they are in place even on the
        // redirect path, which returns early.
        saveButton.setOnClickListener(new OnClickHandler(5, this));

        interfaceSpinner.setOnItemSelectedListener(new SpinnerItemListener(0, this));

        // Without a live connection the activity finishes after starting LoginActivity. The return
        // keeps the loader thread from starting.
        if (!connectionService.hasActiveConnection()) {
            Toast.makeText(this, "Conexión a MikroTik no disponible. Redirigiendo a Login.", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(HotspotSetupActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        // The dialog is shown before the thread starts so that it covers the whole load.
        progressDialog.setMessage("Cargando interfaces y direcciones IP...");
        progressDialog.show();

        // Loading runs on its own thread because router calls are network I/O, which Android does
        // not allow on the main thread.
        new Thread(new HotspotSetupRunnable(this, 0)).start();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (saveButton != null) {
            saveButton.setEnabled(true);
        }
    }

    /**
     * Finds this phone's own MAC on the router from its current Wi-Fi IP, then adds a bypassed
     * hotspot IP binding for it. This lets the device that manages the router skip the hotspot
     * login. Each failure along the way throws a plain Exception, which configureHotspot catches
     * on its own.
     */
    public final void bypassDevice(ApiConnection connection) throws Exception {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        String ip = null;
        int addr = 0;
        if (wifiManager != null) {
            addr = wifiManager.getConnectionInfo().getIpAddress();
            ip = String.format("%d.%d.%d.%d",
                    (addr & 0xff),
                    (addr >> 8 & 0xff),
                    (addr >> 16 & 0xff),
                    (addr >> 24 & 0xff));
        }
        // addr stays 0 when there is no Wi-Fi IP, and ip stays null when WifiManager is
        // unavailable. Either case aborts before any router call.
        if (ip == null || addr == 0) {
            throw new Exception("No se pudo obtener la dirección IP local");
        }

        // Obtener MAC real por IP
        List<Map<String, String>> leases = connection.execute("/ip/dhcp-server/lease/print where address=" + ip);
        // The lookup uses only the first matching lease; if there is no lease the method throws,
        // so nothing is added.
        if (leases.isEmpty()) {
            throw new Exception("No se encontró concesión DHCP para la IP: " + ip);
        }
        String mac = leases.get(0).get("mac-address");
        if (mac == null) {
            throw new Exception("No se encontró MAC en la concesión DHCP");
        }

        // Verificar si ya está agregada
        List<Map<String, String>> existingBypass = connection.execute("/ip/hotspot/ip-binding/print where mac-address=" + mac + " and type=bypassed");
        // The early return skips the add when a bypassed binding for this MAC already exists, so
        // running setup again creates no duplicate.
        if (!existingBypass.isEmpty()) {
            Log.d(TAG, "MAC ya existe en bypass: " + mac);
            return;
        }

        // Agregar bypass
        connection.execute("/ip/hotspot/ip-binding/add mac-address=" + mac + " type=bypassed comment=\"HotSpotKey-App-Device\"");
        Log.d(TAG, "MAC agregada al bypass: " + mac);
    }

    /**
     * Every UI update is posted with runOnUiThread and every router call blocks, so this method
     * runs off the main thread. Steps in order: bypass, interface IP, pool, optional NAT
     * masquerade, hotspot profile, hotspot server, TTL mangle rule, hotspot user, then the
     * completion flag. Any exception outside the bypass step skips all later steps. A
     * MikrotikApiException goes to HotspotErrorRunnable; anything else goes to
     * HotspotGeneralErrorRunnable.
     */
    public final void configureHotspot(String ipAddress, String interfaceName, String hotspotPoolRange, boolean addMasquerade, String dnsName) {
        try {
            ApiConnection connection = connectionService.getConnection();
            // A missing connection is thrown as a MikrotikApiException so that it takes the same
            // error path as a failed router command.
            if (connection == null) {
                throw new MikrotikApiException("No se pudo obtener la conexión a MikroTik. Vuelva a intentar iniciar sesión.");
            }

            // --- AGREGAR DISPOSITIVO A BYPASS IP BINDING ---
            try {
                bypassDevice(connection);
                Log.d(TAG, "Dispositivo agregado al bypass IP binding");
            } catch (Exception e) {
                Log.e(TAG, "Error al agregar dispositivo al bypass: " + e.getMessage());
                runOnUiThread(new HotspotGeneralErrorRunnable(HotspotSetupActivity.this, e, 2));
            }

            runOnUiThread(new HotspotSetupRunnable(this, 2));
            List<Map<String, String>> existingIps = connection.execute("/ip/address/print");
            boolean ipExists = false;
            for (Map<String, String> addr : existingIps) {
                // The match is exact string equality on both fields. The same address written
                // differently, for example with or without a prefix, counts as absent and is added
                // again.
                if (ipAddress.equals(addr.get("address")) && interfaceName.equals(addr.get("interface"))) {
                    ipExists = true;
                    break;
                }
            }
            if (!ipExists) {
                String addIpCommand = "/ip/address/add address=" + ipAddress + " interface=" + interfaceName;
                Log.d(TAG, "Adding IP address: " + addIpCommand);
                connection.execute(addIpCommand);
            } else {
                Log.d(TAG, "IP address " + ipAddress + " already exists on interface " + interfaceName + ".");
            }

            List<Map<String, String>> existingPools = connection.execute("/ip/pool/print");
            boolean poolExists = false;
            for (Map<String, String> pool : existingPools) {
                // Pools are matched by name only, so an existing hs-pool keeps its old ranges even
                // when hotspotPoolRange is different.
                if (HOTSPOT_POOL_NAME.equals(pool.get("name"))) {
                    poolExists = true;
                    break;
                }
            }
            if (!poolExists) {
                String addPoolCommand = "/ip/pool/add name=" + HOTSPOT_POOL_NAME + " ranges=" + hotspotPoolRange;
                Log.d(TAG, "Adding IP pool: " + addPoolCommand);
                connection.execute(addPoolCommand);
            } else {
                Log.d(TAG, "IP pool " + HOTSPOT_POOL_NAME + " already exists.");
            }

            if (addMasquerade) {
                List<Map<String, String>> existingNatRules = connection.execute("/ip/firewall/nat/print");
                boolean natRuleExists = false;
                for (Map<String, String> rule : existingNatRules) {
                    // The rule is checked and added with out-interface fixed to "bridge", whatever
                    // interfaceName is.
                    if ("srcnat".equals(rule.get("chain")) &&
                            "masquerade".equals(rule.get("action")) &&
                            "bridge".equals(rule.get("out-interface"))) {
                        natRuleExists = true;
                        break;
                    }
                }
                if (!natRuleExists) {
                    String addNatRuleCommand = "/ip/firewall/nat/add chain=srcnat action=masquerade out-interface=" + "bridge";
                    Log.d(TAG, "Adding NAT rule: " + addNatRuleCommand);
                    connection.execute(addNatRuleCommand);
                } else {
                    Log.d(TAG, "NAT masquerade rule for " + "bridge" + " already exists.");
                }
            }

            List<Map<String, String>> existingProfiles = connection.execute("/ip/hotspot/profile/print");
            String existingProfileId = null;
            boolean dnsMatches = false;

            for (Map<String, String> profile : existingProfiles) {
                // Only the first profile named "default" counts. Its .id is kept so a mismatched
                // dns-name can be set on that same entry.
                if (HOTSPOT_PROFILE_NAME.equals(profile.get("name"))) {
                    existingProfileId = profile.get(".id");
                    if (dnsName.equals(profile.get("dns-name"))) {
                        dnsMatches = true;
                    }
                    break;
                }
            }

            // Three cases: no profile, so one is added with shared-users=1; a profile whose
            // dns-name differs, so only dns-name is changed; a matching profile, so nothing is
            // sent.
            if (existingProfileId == null) {
                String addProfileCommand = "/ip/hotspot/profile/add name=" + HOTSPOT_PROFILE_NAME + " shared-users=1 dns-name=" + dnsName;
                Log.d(TAG, "Adding default hotspot user profile: " + addProfileCommand);
                connection.execute(addProfileCommand);
            } else if (!dnsMatches) {
                String setProfileCommand = "/ip/hotspot/profile/set numbers=" + existingProfileId + " dns-name=" + dnsName;
                Log.d(TAG, "Updating default hotspot user profile DNS name: " + setProfileCommand);
                connection.execute(setProfileCommand);
            } else {
                Log.d(TAG, "Default hotspot user profile already exists with correct DNS name.");
            }

            // Spaces in the interface name become hyphens, so an interface named "wlan 1" gives a
            // server named "hotspot-wlan-1".
            String hotspotServerName = "hotspot-" + interfaceName.replace(" ", "-");
            List<Map<String, String>> existingHotspots = connection.execute("/ip/hotspot/print");
            boolean hotspotExists = false;
            String existingHotspotId = null;
            boolean isDisabled = false;

            for (Map<String, String> hotspot : existingHotspots) {
                if (hotspotServerName.equals(hotspot.get("name"))) {
                    hotspotExists = true;
                    existingHotspotId = hotspot.get(".id");
                    // The router reports disabled as the string "true"; any other value counts as
                    // enabled.
                    if ("true".equals(hotspot.get("disabled"))) {
                        isDisabled = true;
                    }
                    break;
                }
            }

            if (!hotspotExists) {
                String addHotspotCommand = "/ip/hotspot/add interface=" + interfaceName + " name=" + hotspotServerName +
                        " address-pool=" + HOTSPOT_POOL_NAME + " profile=" + HOTSPOT_PROFILE_NAME + " disabled=no";
                Log.d(TAG, "Adding Hotspot: " + addHotspotCommand);
                connection.execute(addHotspotCommand);
            } else {
                Log.d(TAG, "Hotspot " + hotspotServerName + " already exists.");
                // An existing server is only re-enabled. Its interface, pool and profile are never
                // changed, even if they differ from this run's values.
                if (isDisabled && existingHotspotId != null) {
                    String enableHotspotCommand = "/ip/hotspot/set numbers=" + existingHotspotId + " disabled=no";
                    Log.d(TAG, "Enabling existing hotspot: " + enableHotspotCommand);
                    connection.execute(enableHotspotCommand);
                }
            }

            runOnUiThread(new HotspotSetupRunnable(this, 3));
            String mangleRuleCheckCommand = "/ip/firewall/mangle/print where comment=\"" + MANGLE_RULE_COMMENT + "\"";
            List<Map<String, String>> existingMangleRules = connection.execute(mangleRuleCheckCommand);
            // The rule sets the TTL of packets leaving the bridge to 1. A client that forwards
            // such a packet again drops its TTL to zero and the packet is dropped, which stops
            // re-sharing.
            if (existingMangleRules.isEmpty()) {
                String addMangleCommand = "/ip/firewall/mangle/add action=change-ttl chain=postrouting new-ttl=set:1 out-interface=bridge" +
                        " comment=\"" + MANGLE_RULE_COMMENT + "\"";
                Log.d(TAG, "Adding Mangle rule: " + addMangleCommand);
                connection.execute(addMangleCommand);
                Log.d(TAG, "Regla de Mangle para evitar tethering agregada.");
            } else {
                Log.d(TAG, "Regla de Mangle para evitar tethering ya existe.");
            }

            List<Map<String, String>> existingUsers = connection.execute("/ip/hotspot/user/print");
            boolean adminUserExists = false;
            for (Map<String, String> user : existingUsers) {
                // The user is matched by name only. When it exists its password is left alone, so
                // HOTSPOT_ADMIN_PASSWORD applies only to a user created in this run.
                if (HOTSPOT_ADMIN_USER_NAME.equals(user.get("name"))) {
                    adminUserExists = true;
                    break;
                }
            }

            if (!adminUserExists) {
                String addUserCommand = "/ip/hotspot/user/add name=" + HOTSPOT_ADMIN_USER_NAME + " password=" + HOTSPOT_ADMIN_PASSWORD + " profile=" + HOTSPOT_PROFILE_NAME;
                Log.d(TAG, "Adding hotspot admin user: " + HOTSPOT_ADMIN_USER_NAME);
                connection.execute(addUserCommand);
            } else {
                Log.d(TAG, "Hotspot admin user " + HOTSPOT_ADMIN_USER_NAME + " already exists.");
            }

            ((HotSpotApp) getApplication()).setHotspotSetupComplete(true);
            // This line is reached only if no step above threw (a bypass failure is the one
            // failure allowed), so the flag means the whole sequence ran.
            Log.d(TAG, "Hotspot setup complete status set to true.");

            runOnUiThread(new HotspotSetupRunnable(this, 4));

        } catch (MikrotikApiException e) {
            Log.e(TAG, "Error de MikroTik al configurar Hotspot: " + e.getMessage(), e);
            runOnUiThread(new HotspotErrorRunnable(this, e, 0));
        } catch (Exception e) {
            Log.e(TAG, "Error general al configurar Hotspot: " + e.getMessage(), e);
            runOnUiThread(new HotspotGeneralErrorRunnable(this, e, 0));
        }
    }

    public final void updatePoolForInterface(String selectedInterfaceName) {
        if (addressList == null || addressList.isEmpty()) {
            ipStatusText.setText("No hay IPs cargadas.");
            poolStatusText.setText("No hay pools disponibles.");
            return;
        }

        String foundIpAddress = "No encontrada";
        String calculatedPool = "No disponible";

        for (Map<String, String> address : addressList) {
            String iface = address.get("interface");
            String ip = address.get("address");

            if (selectedInterfaceName.equals(iface) && address.containsKey("address")) {
                foundIpAddress = ip;

                try {
                    String ipOnly = ip.split("/")[0];
                    String[] ipParts = ipOnly.split("\\.");

                    // An address with fewer than three dot-separated parts gives a format message
                    // instead of a range.
                    if (ipParts.length >= 3) {
                        String baseIp = ipParts[0] + "." + ipParts[1] + "." + ipParts[2];
                        calculatedPool = baseIp + ".2-" + baseIp + ".254";
                    } else {
                        calculatedPool = "Formato IP inválido";
                        Log.w(TAG, "IP address format not as expected: " + ip);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error al parsear la dirección IP para el pool: " + e.getMessage(), e);
                    calculatedPool = "Error al calcular pool.";
                }
                break;
            }
        }

        // Both values are posted even when no row matched, showing "No encontrada" and "No
        // disponible". Posting through runOnUiThread lets this method be called from any thread.
        runOnUiThread(new UiResultTask(this, foundIpAddress, calculatedPool, 1));
    }
}
