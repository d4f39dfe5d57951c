/*
 * Runs one small job chosen by kind, casting target and payload to the types that branch expects.
 * The jobs are licence and trial server replies, login errors, a MikroTik reconnection, profile
 * loading, the generated-batch dialog and error toasts. Other code builds an AppTask and hands it
 * to runOnUiThread, a main-looper Handler or a Thread. The branches that touch views need the main
 * thread, while kinds 8, 10 and 14 block on the network or a Future and must run elsewhere. Kind 8
 * posts kinds 15 and 16 back to the main looper, and kind 10 passes its result to UiResultTask.
 */
package app.hotspot.tasks;

import callbacks.ActivationCallback;

import callbacks.ResultCallback;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.motion.widget.ViewTransition;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.mikrotik.ConnectCallback;

import app.ui.SequentialExecutor;

import com.evsavia.HotSpotKey.HotSpotApp;
import com.evsavia.HotSpotKey.LicenseActivity;
import com.evsavia.HotSpotKey.LoginActivity;
import com.evsavia.HotSpotKey.MainActivity;
import com.evsavia.HotSpotKey.PinGenerationActivity;
import com.evsavia.HotSpotKey.R;
import com.evsavia.HotSpotKey.services.MikrotikConnectionService;

import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.net.SocketFactory;

import listeners.OnClickHandler;

import me.legrange.mikrotik.ApiConnection;
import me.legrange.mikrotik.MikrotikApiException;

import org.json.JSONObject;

import tasks.TaggedTask;

import text.Strings;

public final class AppTask implements Runnable {
    /**
     * Picks the branch in run. Values 0 to 16 have their own case, and every other value falls to
     * the font-callback default.
     */
    public final int kind;
    /**
     * Cast inside each branch to the type that kind expects, for example ActivationCallback for
     * kind 1 or PinGenerationActivity for kinds 8 to 12. A wrong type throws ClassCastException
     * when run executes, not when the task is built.
     */
    public final Object target;
    /**
     * Second input, also cast per branch. Depending on kind it is a JSONObject, an exception, an
     * error string, a Runnable, a list, a time string or a Typeface.
     */
    public final Object payload;

    public AppTask(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // Kind 0 passes the views to ViewTransition.a, whose body is empty.
                ViewTransition.a((ViewTransition) this.target, (View[]) this.payload);
                return;
            case 1:
                ActivationCallback activationCallback = (ActivationCallback) this.target;
                JSONObject jSONObject = (JSONObject) this.payload;
                LicenseActivity licenseActivity = (LicenseActivity) activationCallback.owner;
                try {
                    // getBoolean throws JSONException when success is missing or not a boolean.
                    // The catch below then logs it and shows the short server-response toast.
                    if (jSONObject.getBoolean("success")) {
                        ((HotSpotApp) licenseActivity.getApplication()).setLicenseStatus("paid");
                        // 1 is Toast.LENGTH_LONG; the 0 in the catch below is Toast.LENGTH_SHORT.
                        Toast.makeText(licenseActivity, "\u00a1Licencia activada con \u00e9xito!", 1).show();
                        Intent intent = new Intent(licenseActivity, (Class<?>) MainActivity.class);
                        licenseActivity.startActivity(intent);
                        licenseActivity.finish();
                    } else {
                        // Shows the server's own message. If message is absent, getString throws
                        // and the catch shows the generic error instead.
                        Toast.makeText(licenseActivity, jSONObject.getString("message"), 1).show();
                    }
                    return;
                } catch (Exception e) {
                    Log.e("LicenseActivity", "Error procesando respuesta", e);
                    Toast.makeText(licenseActivity, "Error en la respuesta del servidor.", 0).show();
                    return;
                }
            case 2:
                ((ActivationCallback) this.target).getClass();
                Log.e("LicenseActivity", "Error de conexi\u00f3n: " + ((String) this.payload));
                Toast.makeText((LicenseActivity) ((ActivationCallback) this.target).owner, "No se pudo conectar al servidor.", 1).show();
                return;
            case 3:
                LoginActivity loginActivity = (LoginActivity) this.target;
                MikrotikApiException mikrotikApiException2 = (MikrotikApiException) this.payload;
                // The dialog is dismissed only if it is showing, then the connect button is
                // re-enabled so the user can retry. Kinds 3 and 4 differ only in the exception
                // type and the toast text.
                if (loginActivity.progressDialog.isShowing()) {
                    loginActivity.progressDialog.dismiss();
                }
                loginActivity.connectButton.setEnabled(true);
                Toast.makeText(loginActivity, "Error al verificar configuraci\u00f3n de MikroTik: " + mikrotikApiException2.getMessage(), Toast.LENGTH_LONG).show();
                return;
            case 4:
                LoginActivity loginActivity2 = (LoginActivity) this.target;
                Exception exc = (Exception) this.payload;
                if (loginActivity2.progressDialog.isShowing()) {
                    loginActivity2.progressDialog.dismiss();
                }
                loginActivity2.connectButton.setEnabled(true);
                Toast.makeText(loginActivity2, "Error inesperado al verificar configuraci\u00f3n: " + exc.getMessage(), Toast.LENGTH_LONG).show();
                return;
            case 5:
                ((ResultCallback) this.target).getClass();
                Log.e("MainActivity", "Error de conexi\u00f3n: " + ((String) this.payload));
                MainActivity mainActivity = (MainActivity) ((ResultCallback) this.target).owner;
                int i6 = MainActivity.DEFAULT_INDEX;
                // A connection failure on this MainActivity path shows the licence screen and
                // leaves the stored licence status unchanged.
                mainActivity.showLicenseScreen();
                return;
            case 6:
                ActivationCallback activationCallback2 = (ActivationCallback) this.target;
                JSONObject jSONObject2 = (JSONObject) this.payload;
                MainActivity mainActivity2 = (MainActivity) activationCallback2.owner;
                try {
                    Log.d("MainActivity", "startTrial: Respuesta = " + jSONObject2.toString());
                    // Success sets trial status and moves on to the next screen; a failure or a
                    // parse error shows the licence screen. Example: success false with message
                    // already_used_trial stores that status first, while any other message leaves
                    // the status as it was.
                    if (jSONObject2.getBoolean("success")) {
                        mainActivity2.app.setLicenseStatus("trial");
                        MainActivity.routeToNextScreen(mainActivity2);
                    } else {
                        String string = jSONObject2.getString("message");
                        Log.e("MainActivity", "Error al iniciar trial: " + string);
                        // Either marker text counts as an already-used trial, so the server
                        // message matches in both its Spanish wording and its code form.
                        if (string.contains("ya utiliz\u00f3") || string.contains("already_used_trial")) {
                            mainActivity2.app.setLicenseStatus("already_used_trial");
                        }
                        int i7 = MainActivity.DEFAULT_INDEX;
                        mainActivity2.showLicenseScreen();
                    }
                    return;
                } catch (Exception e2) {
                    Log.e("MainActivity", "Error en startTrial.onResult", e2);
                    int i8 = MainActivity.DEFAULT_INDEX;
                    mainActivity2.showLicenseScreen();
                    return;
                }
            case 7:
                ((ActivationCallback) this.target).getClass();
                Log.e("MainActivity", "startTrial: Error de red: " + ((String) this.payload));
                MainActivity mainActivity3 = (MainActivity) ((ActivationCallback) this.target).owner;
                int i9 = MainActivity.DEFAULT_INDEX;
                mainActivity3.showLicenseScreen();
                return;
            case 8:
                PinGenerationActivity pinGenerationActivity = (PinGenerationActivity) this.target;
                Runnable onReconnected = (Runnable) this.payload;
                MikrotikConnectionService mikrotikConnectionService = pinGenerationActivity.connectionService;
                // Kind 8 reconnects with the service's stored host, user and password, then
                // reports through ConnectionResultTask. Connect and login block on the network, so
                // this kind runs off the main thread and sends its UI work back to the main
                // looper.
                Log.d("MikrotikConnService", "reconnect: Intentando reconexi\u00f3n forzada...");
                mikrotikConnectionService.disconnect();
                // Set to true only after a completed login. It stays false when credentials are
                // missing or when connect or login fails.
                boolean reconnected = false;
                String savedUser;
                String savedHost = mikrotikConnectionService.host;
                // Host and user must both be non-null and non-empty. The password is not checked
                // here and goes to login exactly as stored.
                if (savedHost == null || savedHost.isEmpty() || (savedUser = mikrotikConnectionService.user) == null || savedUser.isEmpty()) {
                    Log.e("MikrotikConnService", "reconnect: Faltan credenciales. IP o usuario vac\u00edo.");
                } else {
                    String host = mikrotikConnectionService.host;
                    String user = mikrotikConnectionService.user;
                    String password = mikrotikConnectionService.password;
                    if (host != null && !host.isEmpty() && user != null && !user.isEmpty()) {
                        try {
                            mikrotikConnectionService.disconnect();
                            // The port comes from the application object's mikrotikPort, not from
                            // the service.
                            int port = ((HotSpotApp) pinGenerationActivity.getApplication()).mikrotikPort;
                            Log.d("MikrotikConnService", "connectToMikrotik: Intentando conexi\u00f3n a " + host + ":" + port);
                            // connection is assigned only after login succeeds, and both catches
                            // set it to null, so the service never keeps a connection whose login
                            // failed.
                            ApiConnection connect = ApiConnection.connect(SocketFactory.getDefault(), host, port, ApiConnection.DEFAULT_CONNECTION_TIMEOUT);
                            connect.login(user, password);
                            mikrotikConnectionService.connection = connect;
                            Log.d("MikrotikConnService", "Conexi\u00f3n MikroTik exitosa.");
                            // Posted to the main looper only after the new connection is stored.
                            new Handler(Looper.getMainLooper()).post(new TaggedTask(11, mikrotikConnectionService));
                            reconnected = true;
                        } catch (MikrotikApiException e3) {
                            Log.e("MikrotikConnService", Strings.appendTriple("Error de conexi\u00f3n con MikroTik en ", host, ": ").append(e3.getMessage()).toString(), e3);
                            // Clearing connection makes later readers of
                            // connectionService.connection find null rather than an old object.
                            // Kind 15 is then posted so the toast is shown on the main thread.
                            mikrotikConnectionService.connection = null;
                            new Handler(Looper.getMainLooper()).post(new AppTask(15, mikrotikConnectionService, e3));
                        } catch (Exception e4) {
                            // Any other exception is handled the same way: the connection is
                            // cleared and kind 16 is posted.
                            Log.e("MikrotikConnService", Strings.appendTriple("Error inesperado de conexi\u00f3n con MikroTik en ", host, ": ").append(e4.getMessage()).toString(), e4);
                            mikrotikConnectionService.connection = null;
                            new Handler(Looper.getMainLooper()).post(new AppTask(16, mikrotikConnectionService, e4));
                        }
                    } else {
                        Log.e("MikrotikConnService", "connectToMikrotik: Faltan detalles de conexi\u00f3n. IP o usuario nulo/vac\u00edo.");
                    }
                }
                // Reached in every outcome, so ConnectionResultTask always receives onReconnected
                // and the final flag on the UI thread.
                pinGenerationActivity.runOnUiThread(new ConnectionResultTask(1, pinGenerationActivity, onReconnected, reconnected));
                return;
            case 9:
                PinGenerationActivity pinGenerationActivity2 = (PinGenerationActivity) this.target;
                Exception exc2 = (Exception) this.payload;
                // BatchStarter posts kind 9 for database failures. It closes the progress dialog
                // and re-enables the generate button so another batch can be tried.
                pinGenerationActivity2.progressDialog.dismiss();
                pinGenerationActivity2.generateButton.setEnabled(true);
                Toast.makeText(pinGenerationActivity2, "Error en base de datos: " + exc2.getMessage(), Toast.LENGTH_LONG).show();
                return;
            case 10:
                PinGenerationActivity pinGenerationActivity3 = (PinGenerationActivity) this.target;
                PinScreenUpdateTask pinScreenUpdateTask = (PinScreenUpdateTask) this.payload;
                // Kind 10 queries the router, so it runs off the main thread. Without a valid
                // connection it posts PinScreenUpdateTask and skips the query.
                if (!pinGenerationActivity3.connectionService.isConnectionValid()) {
                    Log.w("PinGenerationActivity", "loadProfilesFromMikroTik: Conexi\u00f3n MikroTik no v\u00e1lida.");
                    pinGenerationActivity3.runOnUiThread(new PinScreenUpdateTask(pinGenerationActivity3, 11));
                    return;
                } else {
                    ApiConnection apiConnection = pinGenerationActivity3.connectionService.connection;
                    try {
                        // Each map returned is one profile, and entries whose name is null or
                        // empty are skipped. Example: names default, an empty name and 1h give the
                        // list default, 1h.
                        List<Map<String, String>> profiles = apiConnection.execute("/ip/hotspot/user/profile/print");
                        ArrayList profileNames = new ArrayList();
                        for (Map<String, String> profile : profiles) {
                            String name = profile.get("name");
                            if (name != null && !name.isEmpty()) {
                                profileNames.add(name);
                                Log.d("PinGenerationActivity", "Perfil encontrado: " + name);
                            }
                        }
                        // UiResultTask kind 5 fills the spinner and then runs pinScreenUpdateTask.
                        // Kind 6, in the catch, takes UiResultTask's default branch, which shows
                        // the error toast.
                        pinGenerationActivity3.runOnUiThread(new UiResultTask(pinGenerationActivity3, profileNames, pinScreenUpdateTask, 5));
                        return;
                    } catch (Exception e5) {
                        Log.e("PinGenerationActivity", "Error al cargar perfiles: " + e5.getMessage(), e5);
                        pinGenerationActivity3.runOnUiThread(new UiResultTask(pinGenerationActivity3, e5, pinScreenUpdateTask, 6));
                        return;
                    }
                }
            case 11:
                PinGenerationActivity pinGenerationActivity4 = (PinGenerationActivity) this.target;
                ArrayList pins = (ArrayList) this.payload;
                // BatchStarter posts kind 11 with the generated PinItem list through
                // runOnUiThread; it builds a dialog, so it must run on the UI thread.
                pinGenerationActivity4.progressDialog.dismiss();
                pinGenerationActivity4.generateButton.setEnabled(true);
                Toast.makeText(pinGenerationActivity4, "\u2705 Lote generado exitosamente.", Toast.LENGTH_LONG).show();
                Dialog dialog = new Dialog(pinGenerationActivity4);
                dialog.setContentView(R.layout.dialog_generated_pins);
                // Back presses and touches outside the dialog do not dismiss it.
                dialog.setCancelable(false);
                // The width fills the screen and the height wraps the list.
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                RecyclerView recyclerView = dialog.findViewById(R.id.generated_pins_list);
                Button button = dialog.findViewById(R.id.close_pins_button);
                PinItemAdapter pinItemAdapter = new PinItemAdapter(pins);
                recyclerView.setLayoutManager(new LinearLayoutManager(pinGenerationActivity4));
                recyclerView.setAdapter(pinItemAdapter);
                button.setOnClickListener(new OnClickHandler(7, dialog));
                dialog.show();
                // PinScreenUpdateTask kind 9 runs on a new thread, not on the UI thread.
                new Thread(new PinScreenUpdateTask(pinGenerationActivity4, 9)).start();
                // Resets the tab selection the same way ButtonClickListener.selectTab does for the
                // first tab: the old selection is cleared, firstTabButton is selected and
                // selectedTab becomes 1.
                View view = pinGenerationActivity4.selectedButton;
                if (view != null) {
                    view.setSelected(false);
                }
                pinGenerationActivity4.firstTabButton.setSelected(true);
                pinGenerationActivity4.selectedButton = pinGenerationActivity4.firstTabButton;
                pinGenerationActivity4.selectedTab = 1;
                pinGenerationActivity4.updateClock();
                return;
            case 12:
                PinGenerationActivity pinGenerationActivity5 = (PinGenerationActivity) this.target;
                String currentTime = (String) this.payload;
                TextView textView = pinGenerationActivity5.quantityText;
                // When quantityText is null, the time string is dropped.
                if (textView != null) {
                    textView.setText("\u00daltima actualizaci\u00f3n: " + currentTime);
                    return;
                }
                return;
            case 13:
                // Kind 13 runs the wrapped task on the calling thread. finally calls scheduleNext
                // whether the task returns or throws, and any exception still leaves run.
                SequentialExecutor sequentialExecutor = (SequentialExecutor) this.target;
                Runnable runnable2 = (Runnable) this.payload;
                try {
                    runnable2.run();
                    return;
                } finally {
                    sequentialExecutor.scheduleNext();
                }
            case 14:
                Future future = (Future) this.target;
                ConnectCallback connectCallback = (ConnectCallback) this.payload;
                try {
                    // Blocks the calling thread for up to 20 seconds. A result in time returns
                    // without calling the callback.
                    future.get(20L, TimeUnit.SECONDS);
                    return;
                } catch (TimeoutException e6) {
                    Log.e("MikrotikConnService", "Intento de conexi\u00f3n expirado.", e6);
                    // cancel(true) interrupts the running attempt, and the callback then gets a
                    // fixed retry message.
                    future.cancel(true);
                    connectCallback.onError("La conexi\u00f3n ha tardado demasiado. Intente de nuevo.");
                    return;
                } catch (Exception e7) {
                    // Execution failures, interruption and cancellation are only logged;
                    // connectCallback is not called for them.
                    Log.e("MikrotikConnService", "Error en future de conexi\u00f3n", e7);
                    return;
                }
            case 15:
                MikrotikConnectionService mikrotikConnectionService3 = (MikrotikConnectionService) this.target;
                MikrotikApiException mikrotikApiException3 = (MikrotikApiException) this.payload;
                // Kind 8 posts kinds 15 and 16 to the main looper. They toast through the
                // service's appContext, so they need no activity.
                Toast.makeText(mikrotikConnectionService3.appContext, "\u274c Error: " + mikrotikApiException3.getMessage(), Toast.LENGTH_LONG).show();
                return;
            case 16:
                MikrotikConnectionService mikrotikConnectionService4 = (MikrotikConnectionService) this.target;
                Exception exc3 = (Exception) this.payload;
                Toast.makeText(mikrotikConnectionService4.appContext, "\u274c Error: " + exc3.getMessage(), Toast.LENGTH_LONG).show();
                return;
            default:
                ((ResourcesCompat.FontCallback) this.target).onFontRetrieved((Typeface) this.payload);
                return;
        }
    }
}
