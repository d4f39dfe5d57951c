/*
 * One class serves two uses, chosen by kind and by the constructor that built it. One is a router
 * connect callback that releases a waiting thread through a latch. The other is a licence check
 * callback that decides, on the UI thread, which screen MainActivity shows next. The latch
 * constructor leaves owner and deviceId null, and the MainActivity constructor leaves latch and
 * result null, so each instance must only receive the callbacks of its own use.
 */
package callbacks;

import android.util.Log;

import app.hotspot.tasks.AppTask;

import app.hotspot.tasks.LicenseCallback;
import app.mikrotik.ConnectCallback;

import com.evsavia.HotSpotKey.MainActivity;

import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

/**
 * Kind 14 is the router connection that BatchDeleteTask waits on: it counts the latch down, with
 * the error message in result[0] when there is one. Kind 15 is MainActivity's check_status reply.
 */
public final class ResultCallback implements ConnectCallback, LicenseCallback {
    public final int kind;
    public final Object owner;
    public final String deviceId;
    public final CountDownLatch latch;
    public final String[] result;

    public ResultCallback(int kind, CountDownLatch latch, String[] result) {
        this.kind = kind;
        this.owner = null;
        this.deviceId = null;
        this.latch = latch;
        this.result = result;
    }

    public ResultCallback(int kind, MainActivity owner, String deviceId, boolean flag) {
        this.kind = kind;
        this.owner = owner;
        this.deviceId = deviceId;
        this.latch = null;
        this.result = null;
    }

    @Override
    public final void onSuccess() {
        // Success leaves result[0] as it was; only onError writes it.
        this.latch.countDown();
    }

    @Override
    public final void onError(String errorMessage) {
        switch (this.kind) {
            case 14:
                // The message is stored before countDown, so the thread woken from await sees it;
                // countDown happens-before the return from await.
                this.result[0] = errorMessage;
                this.latch.countDown();
                return;
            default:
                ((MainActivity) this.owner).runOnUiThread(new AppTask(5, this, errorMessage));
                return;
        }
    }

    @Override
    public final void onResult(JSONObject jsonObject) {
        MainActivity activity = (MainActivity) this.owner;
        activity.runOnUiThread(() -> {
            Log.d("MainActivity", "checkLicense: Respuesta = " + jsonObject);
            String status = jsonObject.optString("status");
            // A success flag alone is not enough: the status must also be paid or trial. For
            // example, success true with status expired falls to the last branch.
            if (jsonObject.optBoolean("success") && (status.equals("paid") || status.equals("trial"))) {
                activity.app.setLicenseStatus(status);
                MainActivity.routeToNextScreen(activity);
            } else if (status.equals("unregistered")) {
                // Este dispositivo aún no tiene licencia: se inicia la prueba.
                MainActivity.startTrial(activity, this.deviceId);
            } else {
                // Only expired is stored. Any other status, such as the empty string optString
                // gives when status is absent, shows the licence screen and leaves the stored
                // status unchanged.
                if (status.equals("expired")) {
                    activity.app.setLicenseStatus("expired");
                }
                activity.showLicenseScreen();
            }
        });
    }
}
