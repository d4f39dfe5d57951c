/*
 * Writes three router user counts into the activity's title, subtitle and counter views. Values
 * are shown exactly as passed, so total 10, available 7 and active 3 display as Usuarios: 10,
 * Disponibles: 7, Activos: 3.
 */
package app.hotspot.tasks;

import com.evsavia.HotSpotKey.PinGenerationActivity;

/**
 * Shows the router's user figures on the UI thread.
 */
public final class PinSummaryTask implements Runnable {
    public final PinGenerationActivity activity;
    public final int total;
    public final int available;
    public final int active;

    public PinSummaryTask(PinGenerationActivity activity, int total, int available, int active) {
        this.activity = activity;
        this.total = total;
        this.available = available;
        this.active = active;
    }

    @Override
    public final void run() {
        this.activity.titleText.setText("Usuarios: " + this.total);
        this.activity.subtitleText.setText("Disponibles: " + this.available);
        this.activity.counterText.setText("Activos: " + this.active);
    }
}
