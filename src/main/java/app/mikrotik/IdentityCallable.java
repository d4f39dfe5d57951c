/*
 * Runs the router's identity print command on the service's shared connection, which
 * MikrotikConnectTask sets only after a successful login.
 */
package app.mikrotik;

import com.evsavia.HotSpotKey.services.MikrotikConnectionService;

import java.util.concurrent.Callable;

import me.legrange.mikrotik.MikrotikApiException;

public final class IdentityCallable implements Callable {

    public final MikrotikConnectionService service;

    public IdentityCallable(MikrotikConnectionService service) {
        this.service = service;
    }

    @Override
    public final Object call() throws MikrotikApiException {
        // Throws MikrotikApiException if the command fails on the router side.
        return service.connection.execute("/system/identity/print");
    }
}
