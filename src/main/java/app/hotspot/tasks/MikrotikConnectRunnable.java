/*
 * Starts the router connection for BatchDeleteTask on the UI thread. It takes the service and the
 * saved port from the task. It also hands the task's latch and one-slot result array to a
 * ResultCallback: the same objects doInBackground waits on and then reads.
 */
package app.hotspot.tasks;

import callbacks.ResultCallback;

import com.evsavia.HotSpotKey.services.MikrotikConnectionService;

import java.util.concurrent.CountDownLatch;

public final class MikrotikConnectRunnable implements Runnable {

    public final BatchDeleteTask task;
    public final String host;
    public final String username;
    public final String password;
    public final CountDownLatch latch;
    public final String[] result;

    public MikrotikConnectRunnable(BatchDeleteTask task, 
                                   String host, String username, String password, 
                                   CountDownLatch latch, String [] result) {
        this.task = task;
        this.host = host;
        this.username = username;
        this.password = password;
        this.latch = latch;
        this.result = result;
    }

    @Override
    public final void run() {
        MikrotikConnectionService service = this.task.service;

        // Wraps the shared latch and result array; the numeric first argument is passed as given.
        ResultCallback callback = new ResultCallback(14, latch, result);
        // The port is the one saved at login.
        service.connectAsync(host, task.settings.mikrotikPort, username, password, callback);
    }
}
