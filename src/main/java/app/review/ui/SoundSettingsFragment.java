package app.review.ui;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.obvetec.R;

/**
 * Notification sound settings: one switch for the custom signal sound, stored as
 * "SignalCustomOnOff" (default on), and one for the new signal tone (raw/signal instead of
 * raw/def), stored as "SignalCustom" (default off); SignalNotifier reads both when it posts a signal.
 */
public class SoundSettingsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sound_settings, container, false);
        SharedPreferences prefs = getActivity().getSharedPreferences("PFPref", Context.MODE_PRIVATE);
        bindSwitch((CompoundButton) view.findViewById(R.id.swSignalSound), prefs, "SignalCustomOnOff", true);
        bindSwitch((CompoundButton) view.findViewById(R.id.swSignalCustom), prefs, "SignalCustom", false);
        return view;
    }

    /** Shows the stored flag on the switch and stores each change. */
    private static void bindSwitch(CompoundButton button, final SharedPreferences prefs, final String key, boolean byDefault) {
        button.setChecked(prefs.getBoolean(key, byDefault));
        button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                prefs.edit().putBoolean(key, checked).apply();
            }
        });
    }
}
