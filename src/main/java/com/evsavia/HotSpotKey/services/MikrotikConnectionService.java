package com.evsavia.HotSpotKey.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import app.hotspot.tasks.AppTask;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import me.legrange.mikrotik.ApiConnection;
import me.legrange.mikrotik.MikrotikApiException;
import app.mikrotik.ConnectCallback;
import app.mikrotik.IdentityCallable;
import app.mikrotik.MikrotikConnectTask;

/**
 * Keeps one MikroTik API connection and a single-thread executor that runs all work on it. It can
 * run as an Android service or as the shared object from getInstance. These are two separate
 * objects with separate fields.
 */
public class MikrotikConnectionService extends Service {

    private static final String TAG = "MikrotikConnService";
    public MikrotikConnectionService() {
        executor = Executors.newSingleThreadExecutor();
    }

    // Constructor usado por getInstance; el executor se asigna allí
    public MikrotikConnectionService(int unused) {
    }
    public static MikrotikConnectionService instance;

    /**
     * Synchronized so concurrent first calls build only one instance. Only the application context
     * is stored, so the static field holds no activity.
     */
    public static synchronized MikrotikConnectionService getInstance(Context context) {
        if (instance == null) {
            Context appContext = context.getApplicationContext();
            // An object built with new never gets onCreate from the system, so appContext and
            // executor must be set here.
            MikrotikConnectionService newInstance = new MikrotikConnectionService(0);
            newInstance.appContext = appContext.getApplicationContext();
            newInstance.executor = Executors.newSingleThreadExecutor();
            instance = newInstance;
        }
        return instance;
    }

    public ApiConnection connection;
    public Context appContext;
    public ExecutorService executor;

    public String host, user, password;

    // ---- Servicio estándar ----
    @Override
    public final void onCreate() {
        super.onCreate();
        // An executor that is still running is kept. Only a missing or shut-down one is replaced.
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        if (appContext == null) {
            appContext = getApplicationContext();
        }
        Log.d(TAG, "MikrotikConnectionService creado.");
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to recreate the service after it is killed. The intent is ignored, so a
        // null redelivered intent does no harm.
        return START_STICKY;
    }

    @Override
    public final IBinder onBind(Intent intent) { return null; }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The connection is closed before shutdownNow interrupts any task still using it.
        disconnect();
        if (executor != null) executor.shutdownNow();
        Log.d(TAG, "Servicio destruido, conexión cerrada.");
    }

    // ---- Conexión API Mikrotik ----
    public final void connectAsync(final String host, final int port,
                                   final String user, final String password,
                                   final ConnectCallback cb) {
        // 1) Guarda credenciales
        this.host = host;
        this.user = user;
        this.password = password;

        // 2) Detiene el executor anterior y crea uno nuevo
        if (executor != null && !executor.isShutdown()) {
            // shutdownNow interrupts whatever the old executor is running, such as an earlier
            // connect or a validity test. A task that ignores interruption may still finish later.
            executor.shutdownNow();
        }
        // With one worker thread, anything submitted after this, including the test in
        // isConnectionValid, waits until the connect task ends.
        executor = Executors.newSingleThreadExecutor();

        // 3) Lanza la conexión en el executor:
        final MikrotikConnectTask task = new MikrotikConnectTask(
                this,host, port, cb,user,password);
        Future<?> future = executor.submit(task);

        // 4) Hilo aparte que vigila la tarea lanzada
        new Thread(new AppTask(14, future, cb)).start();
    }

    // --- Función para obtener la Conexión activa a Mikrotik ---
    public final ApiConnection getConnection() {
        return connection;
    }

    // --- Función para cerrar conexión activa al hotspot de Mikrotik ---
    public final void disconnect() {
        // The field is cleared only when the connection was still connected. A present but closed
        // object is left in place, and hasActiveConnection already reports false for it.
        if (connection != null && connection.isConnected()) {
            try {
                connection.close();
                Log.d(TAG, "MikroTik connection closed.");
            } catch (MikrotikApiException e) {
                Log.e(TAG, "Error closing connection: " + e.getMessage(), e);
            } finally {
                connection = null;
            }
        }
    }

    // Helper para saber si la conexión está abierta
// ¿Hay al menos un objeto ApiConnection?
    public final boolean hasActiveConnection() {
        return connection != null && connection.isConnected();
    }

    // --- Verifica si la conexión actual es válida con una llamada sencilla ---
// --- Verifica si la conexión actual es válida con timeout de 2 s y cierra si falla ---
    public final boolean isConnectionValid() {
        // 1) Si no hay objeto o no está conectado en TCP, devolvemos false
        if (connection == null || !connection.isConnected()) {
            return false;
        }

        // 2) Preparamos una llamada sencilla para probar la conexión:
        IdentityCallable testCmd = new IdentityCallable(this);

        // 3) Enviamos esa tarea al mismo executor que ya existe en tu servicio
        Future<?> future = executor.submit(testCmd);

        // Blocks the caller for up to 2 s. If it is called from a task on this same executor, the
        // test queues behind the caller, always times out, and the connection is dropped.
        try {
            // 4) Esperamos como máximo 2 segundos a que se complete
            future.get(2, TimeUnit.SECONDS);
            // Si “get” termina antes de 2 s y no lanza excepción, la conexión sigue viva:
            return true;
        } catch (TimeoutException te) {
            // 5) Si vence el tiempo, lo registramos, cancelamos la tarea y cerramos la conexión
            Log.e(TAG, "isConnectionValid: Timeout al verificar conexión.", te);
            // Interrupts the test so the single worker can move on to later tasks once it reacts.
            future.cancel(true); // Aborta el hilo que estaba ejecutando la prueba
            disconnect();        // Marcamos el socket como inválido y de paso limpiamos recursos
            return false;
        } catch (Exception e) {
            // 6) Si hubo cualquier otro error (socket roto, Exception de Mikrotik, etc.), lo tratamos como inválida:
            Log.e(TAG, "isConnectionValid: Conexión inválida: " + e.getMessage(), e);
            disconnect();
            return false;
        }
    }


    // --- Función para eliminar un USUARIO del hotspot de Mikrotik por nombre ---

    public final void deleteUserByName(String userName) throws MikrotikApiException {
        Log.d(TAG, "Eliminando usuario por nombre: " + userName);
        // Thrown before the try block, so it reaches the caller as IllegalStateException, not
        // wrapped.
        if (connection == null || !connection.isConnected()) {
            throw new IllegalStateException("No hay conexión disponible para eliminar");
        }
        try {
            // Buscar usuario por nombre
            List<Map<String, String>> result = connection.execute(
                    "/ip/hotspot/user/print where name=\"" + userName + "\""
            );
            Log.d(TAG, "Usuarios encontrados para " + userName + ": " + result.size());
            // A missing user is not an error. The method returns with nothing removed.
            if (result.isEmpty()) {
                Log.w(TAG, "Usuario no existe en MikroTik: " + userName);
                return;
            }
            // Obtener el ID del usuario
            String id = result.get(0).get(".id");
            // Only the first match is removed. Further entries with the same name stay.
            if (id == null) {
                throw new MikrotikApiException("ID de usuario no encontrado para: " + userName);
            }
            // Eliminar el usuario
            connection.execute("/ip/hotspot/user/remove .id=\"" + id + "\"");
            Log.i(TAG, "Usuario eliminado: " + userName + " (ID: " + id + ")");
        } catch (MikrotikApiException e) {
            Log.e(TAG, "Error API eliminando " + userName + ": " + e.getMessage(), e);
            throw e;
        } catch (Exception e) {
            // Any other failure is rethrown as MikrotikApiException carrying only the message. The
            // original exception is logged but not attached as cause.
            String msg = "Error inesperado eliminando " + userName + ": " + e.getMessage();
            Log.e(TAG, msg, e);
            throw new MikrotikApiException(msg);
        }
    }

    /**
     * Checks run in order, match case-insensitively, and the first hit wins. Example: "Login
     * failed" becomes "Incorrect username or password". A null message or no hit keeps "API error:
     * " plus the raw message.
     */
    public static String toFriendlyMessage(MikrotikApiException e) {
        String msg = "API error: " + e.getMessage();
        if (e.getMessage() != null) {
            String lower = e.getMessage().toLowerCase();
            if (lower.contains("timeout"))
                msg = "Timeout: Check IP and port";
            else if (lower.contains("login failed"))
                msg = "Incorrect username or password";
            else if (lower.contains("connection refused"))
                msg = "Connection refused: Is API enabled?";
            else if (lower.contains("unable to connect")
                    || lower.contains("failed to connect"))
                msg = "Could not connect to the Router";
        }
        return msg;
    }
}
