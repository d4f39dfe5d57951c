/*
 * Connects to a MikroTik router's API and logs in, then stores the logged-in connection on the
 * service and reports the result through ConnectCallback. A plain TCP socket probe with a 5-second
 * timeout runs first, so an unreachable host gives a clear network error before the API connect is
 * tried on the same port. service.connection is assigned only after login succeeds. The finally
 * block closes any connection that was opened but never stored.
 */
package app.mikrotik;

import android.util.Log;

import com.evsavia.HotSpotKey.services.MikrotikConnectionService;

import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.SocketFactory;

import me.legrange.mikrotik.ApiConnection;
import me.legrange.mikrotik.MikrotikApiException;

public final class MikrotikConnectTask implements Runnable {

    public final MikrotikConnectionService service;
    public final String host;
    public final int port;
    public final ConnectCallback callback;
    public final String username;
    public final String password;

    public MikrotikConnectTask(MikrotikConnectionService service, String host, int port,
            ConnectCallback callback, String username, String password) {
        this.service = service;
        this.host = host;
        this.port = port;
        this.callback = callback;
        this.username = username;
        this.password = password;
    }

    @Override
    public final void run() {
        // Declared outside the try so the finally block can close a connection that opened but
        // then failed to log in.
        ApiConnection connection = null;
        try {
            Log.d("MikrotikConnService", "Intentando conexión socket a " + host + ":" + port);

            // Comprobamos primero que el host sea accesible por socket
            try (Socket socket = new Socket()) {
                // The probe socket only checks reachability; try-with-resources closes it before
                // the API connection is opened.
                socket.connect(new InetSocketAddress(host, port), 5000); // 5 segundos de timeout
                Log.d("MikrotikConnService", "Conexión socket exitosa.");
            } catch (Exception e) {
                Log.e("MikrotikConnService", "Fallo conexión socket: " + e.getMessage(), e);
                callback.onError("Error de red: " + e.getMessage() + ". ¿MikroTik accesible en el puerto " + port + "?");
                // Returning here leaves connection null, so the finally block has nothing to
                // close.
                return;
            }

            Log.d("MikrotikConnService", "Intentando conexión API a " + host);
            // Creamos la conexión en el puerto configurado
            connection = ApiConnection.connect(SocketFactory.getDefault(), host, port,
                    ApiConnection.DEFAULT_CONNECTION_TIMEOUT);

            Log.d("MikrotikConnService", "Intentando login con usuario: " + username);
            connection.login(username, password);
            // Publishing the connection only after login means other users of service.connection,
            // such as IdentityCallable, never see a connection that is not logged in.
            service.connection = connection;
            Log.d("MikrotikConnService", "Conexión MikroTik exitosa.");
            callback.onSuccess();
        } catch (MikrotikApiException e) {
            // Covers API failures from both connect and login, turning them into user-facing text.
            String msg = MikrotikConnectionService.toFriendlyMessage(e);
            Log.e("MikrotikConnService", msg, e);
            callback.onError(msg);
        } catch (Exception e) {
            String msg = "Error inesperado: " + e.getMessage();
            Log.e("MikrotikConnService", msg, e);
            callback.onError(msg);
        } finally {
            // Si hubo un error y la conexión está abierta pero no se estableció como conexión exitosa, cerramos
            if (connection != null && connection != service.connection && connection.isConnected()) {
                try {
                    connection.close();
                } catch (MikrotikApiException e) {
                    Log.e("MikrotikConnService", "Error cerrando conexión temporal: " + e.getMessage(), e);
                }
            }
        }
    }
}
