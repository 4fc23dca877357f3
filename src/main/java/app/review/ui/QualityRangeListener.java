/*
 * Handles moves of the quality range bar, where only the lower thumb is stored. For a guest, the
 * saved minimum is restored with the upper thumb at the last index, and the guest dialog is shown.
 * For other users, the label and the stored minimum quality index are updated.
 */
package app.review.ui;

import com.edmodo.rangebar.RangeBar;
import com.obvetec.R;

import app.session.SettingsManager;

public class QualityRangeListener implements RangeBar.OnRangeBarChangeListener {

	public final NotificationFilterFragment owner;

	public QualityRangeListener(NotificationFilterFragment owner) {
		this.owner = owner;
	}

	@Override
    public void onIndexChangeListener(RangeBar rangeBar, int startPinValue, int endPinValue) {
		// Guests may not change filters: restore the saved range and show the prompt
		if(ProfileFragment.currentUser.isGuest()) {
			// Detaching the listener keeps setThumbIndices from calling back into this method.
			owner.qualityRangeBar.setOnRangeBarChangeListener(null);
			owner.qualityRangeBar.setThumbIndices(owner.settings.minQualityIndex, SettingsManager.qualityValues.length - 1);
			owner.qualityRangeBar.setOnRangeBarChangeListener(this);
			if (!owner.guestDialog.isShowing()) {
				owner.guestDialog.show();
			}
			return;
		}
		NotificationFilterFragment.settingsChanged = true;
		owner.qualityText.setText(owner.getString(R.string.advSettingQuality, SettingsManager.qualityValues[startPinValue]));
		owner.settings.minQualityIndex = startPinValue;
		// The upper end is always pinned to the last value
		if (endPinValue < SettingsManager.qualityValues.length - 1) {
			owner.qualityRangeBar.setThumbIndices(endPinValue, SettingsManager.qualityValues.length - 1);
		}
	}
}
