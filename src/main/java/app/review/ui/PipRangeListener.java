/*
 * Handles moves of the pip range bar. For a guest, the saved thumbs are restored and the guest
 * dialog is shown. For other users, the label is updated and the chosen indices are stored as the
 * minimum and maximum pip indices.
 */
package app.review.ui;

import com.edmodo.rangebar.RangeBar;
import com.obvetec.R;

import app.session.SettingsManager;

public class PipRangeListener implements RangeBar.OnRangeBarChangeListener {

	public final NotificationFilterFragment owner;

	public PipRangeListener(NotificationFilterFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onIndexChangeListener(RangeBar rangeBar, int startPinValue, int endPinValue) {
		// Guests may not change filters: restore the saved range and show the prompt
		if(ProfileFragment.currentUser.isGuest()) {
			// Detaching the listener keeps setThumbIndices from calling back into this method.
			owner.pipRangeBar.setOnRangeBarChangeListener(null);
			owner.pipRangeBar.setThumbIndices(owner.settings.minPipIndex, owner.settings.maxPipIndex);
			owner.pipRangeBar.setOnRangeBarChangeListener(this);
			if (!owner.guestDialog.isShowing()) {
				owner.guestDialog.show();
			}
			return;
		}
		NotificationFilterFragment.settingsChanged = true;
		// An end thumb on the last index means an open range, so only the start value is shown.
		// The start reads 200 if it also sits on the last index; otherwise both ends come from
		// pipValues.
		if(endPinValue == SettingsManager.pipValues.length - 1) {
			owner.pipText.setText(owner.getString(R.string.advSettingPip, startPinValue == SettingsManager.pipValues.length - 1 ? 200 : SettingsManager.pipValues[startPinValue]));
		} else {
			owner.pipText.setText(owner.getString(R.string.advSettingPipRange, SettingsManager.pipValues[startPinValue], SettingsManager.pipValues[endPinValue]));
		}
		owner.settings.maxPipIndex = endPinValue;
		owner.settings.minPipIndex = startPinValue;
	}
}
