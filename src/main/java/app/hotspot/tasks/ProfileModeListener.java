package app.hotspot.tasks;

import android.widget.RadioGroup;

import androidx.annotation.NonNull;

import com.evsavia.HotSpotKey.ProfileSetupActivity;
import com.evsavia.HotSpotKey.R;

public final class ProfileModeListener implements RadioGroup.OnCheckedChangeListener {
    @NonNull public final ProfileSetupActivity activity;

    public ProfileModeListener(@NonNull ProfileSetupActivity activity) {
        this.activity = activity;
    }

    @Override   // la duración solo se habilita en el modo con límite de tiempo (radio_unlimited)
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        boolean isLimitedMode = false;
        // Any checked id other than radio_unlimited, the timed radio that ProfileSetupClickListener
        // reads, including -1 when the group is cleared, counts as unlimited.
        if (checkedId == R.id.radio_unlimited) isLimitedMode = true;

        activity.durationSpinner.setEnabled(isLimitedMode);
        // Resets to the first entry, so leaving limited mode drops any chosen duration.
        if (!isLimitedMode) activity.durationSpinner.setSelection(0);
    }
}
