package androidx.emoji2.text;

import android.widget.Toast;

import com.evsavia.HotSpotKey.HotspotSetupActivity;
import com.evsavia.HotSpotKey.PinGenerationActivity;

import java.util.List;

/**
 * UI-thread results. Kind 1 shows an interface's address and pool; kind 5 puts the loaded profile
 * names in the spinner and runs the follow-up; any other kind reports a failed profile load.
 */
public final class k_2 implements Runnable {
    public final int a;
    public final Object b;
    public final Object c;
    public final Object d;

    public k_2(Object obj, Object obj2, Object obj3, int i) {
        this.a = i;
        this.b = obj;
        this.c = obj2;
        this.d = obj3;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.a) {
            case 1: {
                HotspotSetupActivity activity = (HotspotSetupActivity) this.b;
                activity.ipStatusText.setText((String) this.c);
                activity.poolStatusText.setText((String) this.d);
                return;
            }
            case 5: {
                PinGenerationActivity activity = (PinGenerationActivity) this.b;
                activity.spinnerItems.clear();
                activity.spinnerItems.addAll((List) this.c);
                activity.spinnerAdapter.notifyDataSetChanged();
                activity.progressDialog.dismiss();
                activity.generating = false;
                ((Runnable) this.d).run();
                return;
            }
            default: {
                PinGenerationActivity activity = (PinGenerationActivity) this.b;
                activity.progressDialog.dismiss();
                activity.generating = false;
                Toast.makeText(activity, "Error al cargar perfiles: " + ((Exception) this.c).getMessage(), Toast.LENGTH_LONG).show();
                return;
            }
        }
    }
}
