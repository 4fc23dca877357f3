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
 * "SignalCustomOnOff" (default on), which SignalNotifier reads when it posts a signal.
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
        return view;
    }
}
