/*
 * Reacts to the notification filter checkboxes for trading sessions and candle sizes. For a guest,
 * the toggle is reverted and the guest dialog is shown. For other users, the change is written to
 * the owner's settings, unless it would leave its group with nothing checked; then the box goes
 * back through toggleQuietly and a toast explains why. Every non-guest change marks the settings
 * as changed, including a refused one or an unmatched id.
 */
package app.review.ui;

import android.widget.CompoundButton;
import android.widget.Toast;

import com.obvetec.R;

public class MarketCheckListener implements CompoundButton.OnCheckedChangeListener {

	public final NotificationFilterFragment owner;

	public MarketCheckListener(NotificationFilterFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onCheckedChanged(CompoundButton checkBox, boolean state) {
		// Guests may not change filters: undo the toggle and show the prompt
		if(ProfileFragment.currentUser.isGuest()) {
			// The listener is detached while reverting, so setChecked does not call this method
			// again, and it is reattached right after.
			checkBox.setOnCheckedChangeListener(null);
			checkBox.setChecked(!state);
			checkBox.setOnCheckedChangeListener(this);
			// The dialog is shown only when it is not already open.
			if(!owner.guestDialog.isShowing()){
				owner.guestDialog.show();
			}
			return;
		}
		// Session boxes map to indices 1 Tokyo, 2 London, 3 New York and 4 Sydney; size boxes map
		// to 2 small, 3 medium and 4 long.
		switch(checkBox.getId()) {
			case R.id.chkTokyo:
				// The count is taken after this uncheck, so zero means this was the last checked
				// session; the box is then passed to toggleQuietly and the setting is left
				// unchanged.
				if(!state && NotificationFilterFragment.countCheckedMarkets(owner) == 0) {
					NotificationFilterFragment.toggleQuietly(owner,owner.tokyoCheck, this);
					Toast.makeText(owner.getActivity(), "At least one item must be selected", Toast.LENGTH_SHORT).show();
				} else {
					owner.settings.setSessionEnabled(1, state);
				}
				break;
			case R.id.chkS:
				// Size boxes follow the same rule, checked against the count of checked sizes.
				if(!state && NotificationFilterFragment.countCheckedSizes(owner) == 0) {
					NotificationFilterFragment.toggleQuietly(owner,owner.smallCheck, this);
					Toast.makeText(owner.getActivity(), "At least one item must be selected", Toast.LENGTH_SHORT).show();
				} else {
					owner.settings.setCandleSizeEnabled(2, state);
				}
				break;
			case R.id.chkL:
				if(!state && NotificationFilterFragment.countCheckedSizes(owner) == 0) {
					NotificationFilterFragment.toggleQuietly(owner,owner.longCheck, this);
					Toast.makeText(owner.getActivity(), "At least one item must be selected", Toast.LENGTH_SHORT).show();
				} else {
					owner.settings.setCandleSizeEnabled(4, state);
				}
				break;
			case R.id.chkM:
				if(!state && NotificationFilterFragment.countCheckedSizes(owner) == 0) {
					NotificationFilterFragment.toggleQuietly(owner,owner.mediumCheck, this);
					Toast.makeText(owner.getActivity(), "At least one item must be selected", Toast.LENGTH_SHORT).show();
				} else {
					owner.settings.setCandleSizeEnabled(3, state);
				}
				break;
			case R.id.chkLondon:
				if(!state && NotificationFilterFragment.countCheckedMarkets(owner) == 0) {
					NotificationFilterFragment.toggleQuietly(owner,owner.londonCheck, this);
					Toast.makeText(owner.getActivity(), "At least one item must be selected", Toast.LENGTH_SHORT).show();
				} else {
					owner.settings.setSessionEnabled(2, state);
				}
				break;
			case R.id.chkNewYork:
				if(!state && NotificationFilterFragment.countCheckedMarkets(owner) == 0) {
					NotificationFilterFragment.toggleQuietly(owner,owner.newYorkCheck, this);
					Toast.makeText(owner.getActivity(), "At least one item must be selected", Toast.LENGTH_SHORT).show();
				} else {
					owner.settings.setSessionEnabled(3, state);
				}
				break;
			case R.id.chkSydney:
				if(!state && NotificationFilterFragment.countCheckedMarkets(owner) == 0) {
					NotificationFilterFragment.toggleQuietly(owner,owner.sydneyCheck, this);
					Toast.makeText(owner.getActivity(), "At least one item must be selected", Toast.LENGTH_SHORT).show();
				} else {
					owner.settings.setSessionEnabled(4, state);
				}
				break;
		}
		NotificationFilterFragment.settingsChanged = true;
	}
}
