/*
 * Drives MikrotikConnectionService against the router that RouterTest provides, at the loopback
 * address and RouterTest's port. It covers login failure and success, deleting hotspot users by
 * name, dropping a connection that stops answering, a connect that times out, and the mapping of
 * API exceptions to readable messages. connectOutcome turns the asynchronous callback into a value
 * the tests can compare.
 */
package com.evsavia.HotSpotKey;

import static com.evsavia.HotSpotKey.services.MikrotikConnectionService.toFriendlyMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import app.mikrotik.ConnectCallback;

import com.evsavia.HotSpotKey.services.MikrotikConnectionService;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import me.legrange.mikrotik.MikrotikApiException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConnectionServiceTest extends RouterTest {

    /** Connects the app's service and returns the first outcome it reports. */
    private static String connectOutcome(MikrotikConnectionService service, String password) throws Exception {
        // connectAsync reports through callbacks, possibly from another thread, so outcomes go
        // through a blocking queue.
        BlockingQueue<String> outcomes = new LinkedBlockingQueue<>();
        service.connectAsync("127.0.0.1", PORT, USER, password, new ConnectCallback() {
            @Override
            public void onSuccess() {
                outcomes.add("ok");
            }

            @Override
            public void onError(String errorMessage) {
                outcomes.add(errorMessage);
            }
        });
        // poll waits up to 40 seconds and returns null if neither callback fires in that time.
        return outcomes.poll(40, TimeUnit.SECONDS);
    }

    private List<String> userNames() {
        return router.rows("/ip/hotspot/user").stream().map(user -> user.get("name")).toList();
    }

    @Test
    public void connectsAndDeletesARouterUser() throws Exception {
        MikrotikConnectionService service = MikrotikConnectionService.getInstance(app());
        // A wrong password yields the router's own error text, and no connection is kept.
        assertEquals("API error: invalid user name or password (6)", connectOutcome(service, "wrong"));
        assertNull(service.connection);

        router.add("/ip/hotspot/user", "name=123456", "password=123456", "profile=default");
        router.add("/ip/hotspot/user", "name=654321", "password=654321", "profile=default");
        assertEquals("ok", connectOutcome(service, PASSWORD));
        // Only the user named 123456 is removed.
        service.deleteUserByName("123456");
        assertEquals(List.of("654321"), userNames());
    }

    @Test
    public void deleteUserByNameRules() throws Exception {
        MikrotikConnectionService service = MikrotikConnectionService.getInstance(app());
        // Deleting before any connection throws IllegalStateException instead of reporting an
        // error.
        assertThrows(IllegalStateException.class, () -> service.deleteUserByName("123456"));

        // Two users share one name, to show how many rows one delete removes.
        router.add("/ip/hotspot/user", "name=123456", "profile=a");
        router.add("/ip/hotspot/user", "name=123456", "profile=b");
        connectOutcome(service, PASSWORD);
        // An unknown name deletes nothing and throws nothing.
        service.deleteUserByName("999999");
        assertEquals(2, userNames().size());
        // Of the duplicate names, only the first row (profile a) is removed.
        service.deleteUserByName("123456");
        assertEquals("b", router.rows("/ip/hotspot/user").get(0).get("profile"));
        assertEquals(1, userNames().size());
    }

    @Test
    public void aRouterThatStopsAnsweringIsDropped() throws Exception {
        MikrotikConnectionService service = MikrotikConnectionService.getInstance(app());
        assertFalse(service.isConnectionValid());
        connectOutcome(service, PASSWORD);
        // Once silent, the router stops replying, and the validity check fails and also clears
        // connection.
        router.silent = true;
        assertFalse(service.isConnectionValid());
        assertNull(service.connection);
    }

    @Test
    public void aConnectionThatNeverAnswersTimesOut() throws Exception {
        // The router is silent from the start, so the login never gets an answer and connectAsync
        // reports its timeout message.
        router.silent = true;
        MikrotikConnectionService service = MikrotikConnectionService.getInstance(app());
        assertEquals("La conexión ha tardado demasiado. Intente de nuevo.", connectOutcome(service, PASSWORD));
        assertNull(service.connection);
    }

    @Test
    public void friendlyMessagesTakeTheFirstMatch() {
        // Patterns are tried in order and the first match wins: timeout is checked before login
        // failed, and login failed before connection refused.
        assertEquals("Timeout: Check IP and port", toFriendlyMessage(new MikrotikApiException("Login failed: timeout")));
        // Upper case still matches login failed, so the case of the message is ignored for this
        // pattern.
        assertEquals("Incorrect username or password", toFriendlyMessage(new MikrotikApiException("LOGIN FAILED, connection refused")));
        assertEquals("Connection refused: Is API enabled?", toFriendlyMessage(new MikrotikApiException("Connection refused")));
        assertEquals("Could not connect to the Router", toFriendlyMessage(new MikrotikApiException("Failed to connect")));
        assertEquals("API error: no such command", toFriendlyMessage(new MikrotikApiException("no such command")));
        // An unmatched message is prefixed with API error:, and a null message gives the word
        // null.
        assertEquals("API error: null", toFriendlyMessage(new MikrotikApiException((String) null)));
    }
}
