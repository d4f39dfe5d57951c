/*
 * Turns licence server callbacks, which may arrive off the UI thread, into AppTask runnables
 * posted to the owning activity's UI thread. The task case is picked from kind, and AppTask
 * receives this callback together with the reply or the error message.
 */
package callbacks;

import android.app.Activity;

import app.hotspot.tasks.AppTask;

import app.hotspot.tasks.LicenseCallback;

import org.json.JSONObject;

/**
 * Hands a licence server reply to its owner's UI thread. Kind 19 is LicenseActivity's activation
 * (AppTask cases 1 and 2); any other kind is MainActivity's trial start (AppTask cases 6 and 7).
 */
public final class ActivationCallback implements LicenseCallback {
    public final int kind;
    public final Activity owner;

    public ActivationCallback(int kind, Activity owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onResult(JSONObject jsonObject) {
        switch (this.kind) {
            case 19:
                this.owner.runOnUiThread(new AppTask(1, this, jsonObject));
                return;
            // Every kind other than 19 falls here, so a kind added without its own case is routed
            // as a trial start.
            default:
                this.owner.runOnUiThread(new AppTask(6, this, jsonObject));
                return;
        }
    }

    @Override
    public final void onError(String errorMessage) {
        switch (this.kind) {
            case 19:
                this.owner.runOnUiThread(new AppTask(2, this, errorMessage));
                return;
            default:
                this.owner.runOnUiThread(new AppTask(7, this, errorMessage));
                return;
        }
    }
}
