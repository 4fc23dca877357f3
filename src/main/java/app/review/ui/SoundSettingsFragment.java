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
        final SharedPreferences prefs = getActivity().getSharedPreferences("PFPref", Context.MODE_PRIVATE);
        CompoundButton customSound = (CompoundButton) view.findViewById(R.id.swSignalSound);
        customSound.setChecked(prefs.getBoolean("SignalCustomOnOff", true));
        customSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                prefs.edit().putBoolean("SignalCustomOnOff", checked).apply();
            }
        });
        CompoundButton newTone = (CompoundButton) view.findViewById(R.id.swSignalCustom);
        newTone.setChecked(prefs.getBoolean("SignalCustom", false));
        newTone.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                prefs.edit().putBoolean("SignalCustom", checked).apply();
            }
        });
        return view;
    }
}
