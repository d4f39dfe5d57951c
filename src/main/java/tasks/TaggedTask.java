/*
 * A Runnable posted to show a connection success toast. Every kind runs the same branch, so target
 * must always be a MikrotikConnectionService, whose appContext supplies the toast's context.
 */
package tasks;

import android.widget.Toast;

import com.evsavia.HotSpotKey.services.MikrotikConnectionService;

/**
 * Kind 11 tells, on the UI thread, that a forced reconnection succeeded: the counterpart of the
 * error toasts of AppTask cases 15 and 16.
 */
public final class TaggedTask implements Runnable {
    public final int kind;
    public final Object target;

    public TaggedTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            default:
                MikrotikConnectionService service = (MikrotikConnectionService) this.target;
                Toast.makeText(service.appContext, "\u2705 Conectado a MikroTik.", Toast.LENGTH_SHORT).show();
                return;
        }
    }
}
