/*
 * Drives a layered settings screen for notification filters, where panels slide in and out over a
 * fixed header list. A tap on the header list picks a panel: symbol categories, time frames,
 * pattern groups, advanced range and session options, or economic-calendar importance and
 * reminders. slideIn animates that panel over the header list, and navState records which panel is
 * showing. handleBack reads navState to run the reverse transitionViews animation one level at a
 * time. Economic-calendar edits are written into SettingsManager arrays and mark the static
 * settingsChanged flag, and settings are saved only when back is pressed at the top level. On
 * creation a loading view stays up until time frames are available, either cached in the database
 * or fetched through SettingsManager, after which a preselected section may be opened through
 * applyType.
 */
package app.review.ui;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import com.edmodo.rangebar.RangeBar;
import com.obvetec.R;
import com.obvetec.activity.LoginActivity;
import com.obvetec.model.Configurable;
import com.obvetec.model.PatternGroup;
import com.obvetec.model.Symbol;
import com.obvetec.model.SymbolCat;
import com.obvetec.model.User;
import com.obvetec.model.economicCalendar.CountryType;
import com.obvetec.model.enums.PatternCategory;

import app.filter.ConfigurableAdapter;
import app.filter.PatternGroupAdapter;
import app.filter.SettingHeaderAdapter;
import app.filter.SymbolCatAdapter;
import app.database.DatabaseHelper;
import app.model2.NavigationItem;
import app.session.SettingsManager;

import java.util.ArrayList;
import java.util.List;

public class NotificationFilterFragment extends Fragment {

    /**
     * Shared by every instance: accepted importance and reminder edits set it to true, and
     * handleBack clears it once the settings have been saved at the top level.
     */
    public static boolean settingsChanged = false;
    public RangeBar pipRangeBar;
    public RangeBar qualityRangeBar;
    public TextView qualityText;
    public TextView pipText;
    /**
     * Bound only the first time the advanced panel (header position 4) opens, so these stay null
     * until then.
     */
    public CheckBox tokyoCheck, londonCheck, newYorkCheck, sydneyCheck;
    public CheckBox smallCheck, mediumCheck, longCheck;

    /**
     * headList is the top level that is always present; the other lists and layouts are panels
     * slid over it, and tmList and countryList are overlays slid in on top of a panel.
     */
    public ListView headList;
    public ListView rootList;
    public ListView tmList;
    public ListView countryList;
    public ListView contentList;
    public ScrollView advancedScroll;
    public View contentLayout;
    public View ecLayout;
    public View tryAgainView;
    public View loadingView;

    public View rootView;

    /**
     * When true, new panels come in from the left and hidden panels drift right, mirroring the
     * default directions.
     */
    public boolean rightToLeft;

    public SettingsManager settings;
    public PatternGroupAdapter patternAdapter;
    /**
     * Backs contentList and is refilled with symbols, patterns or time frames depending on the
     * route taken.
     */
    public ConfigurableAdapter symbolAdapter;
    /**
     * Backs tmList and is rebuilt whenever the time frames are reloaded.
     */
    public ConfigurableAdapter tmAdapter;
    public DatabaseHelper databaseHelper;
    public LinearLayout alphaFirstLayout;
    public LinearLayout alphaSecondLayout;
    /**
     * Kept animators for the two layAlpha layouts: slideIn raises their alpha to 1 and
     * transitionViews drops it to 0, chosen by navState.
     */
    public ViewPropertyAnimator alphaAnimatorFirst;
    public ViewPropertyAnimator alphaAnimatorSecond;
    public Switch reminderSwitch;
    /**
     * Section requested through the fragment arguments.
     */
    public NavigationItem type;
    //==============================================================================================
    public int navState = 0;
    public String title;
    /**
     * Label of the last chosen row; handleBack restores it as the title when an overlay closes.
     */
    public String selectedFilter;
    public List<CountryType> countries;
    /**
     * Time frames read from the database, shown both in tmList and under header position 1.
     */
    public List<Configurable> configItems;
    public TitleListener titleListener;
    public EditText searchText;
    /**
     * Built once in onCreateView and reused; handlers show it only when it is not already showing,
     * so repeated taps do not stack dialogs.
     */
    public AlertDialog guestDialog;

    /**
     * Flips the box without notifying: the listener is detached across setChecked and then
     * reattached, so the caller's handler does not run for this programmatic change.
     */
    public static void toggleQuietly(NotificationFilterFragment fragment, CheckBox checkBox,
                                     CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(!checkBox.isChecked());
        checkBox.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    /**
     * Returns false only at navState 0, after saving settings if any changed and raising
     * MainFragment.refreshPending, so the host handles back. Otherwise it consumes the press and
     * undoes exactly one layer: an open time-frame overlay first, then an open country overlay,
     * then the current panel according to navState.
     */
    public boolean handleBack() {
        if (this.navState == 0) {
            if (settingsChanged) {
                settings.saveUserSettings();
                MainFragment.refreshPending = true;
                settingsChanged = false;
            }
            return false;
        }
        // An overlay counts as open only when it is visible and resting at x 0; one that is parked
        // off-screen falls through and is reset.
        if (this.tmList.getX() == 0.0f && this.tmList.getVisibility() == View.VISIBLE) {
            titleListener.onTitleChanged(selectedFilter);
            ((ConfigurableAdapter) contentList.getAdapter()).notifyDataSetChanged();
            toggleTms(false);
        } else {
            // 4 is View.INVISIBLE: the overlay is hidden and its x is reset to 0.
            this.tmList.setVisibility(4);
            this.tmList.setX(0.0f);
            if (this.countryList.getX() == 0.0f && this.countryList.getVisibility() == View.VISIBLE) {
                titleListener.onTitleChanged(selectedFilter);
                toggleCountries(false);
            } else {
                this.countryList.setVisibility(4);
                this.countryList.setX(0.0f);
                // Each panel change below restores the generic filter title, except case 2, which
                // sets the parent panel's title again.
                titleListener.onTitleChanged(getString(R.string.title_activity_filter));
                // transitionViews reads navState, so it runs before navState is updated. For
                // example, from state 2 it still sees 2 and fades the second alpha layout out, and
                // then navState drops to 1.
                switch (this.navState) {
                    case 0x14:
                        transitionViews(this.headList, this.ecLayout);
                        this.navState = 0;
                        break;
                    case 0xa:
                        transitionViews(this.headList, this.advancedScroll);
                        this.navState = 0;
                        break;
                    case 1:
                        transitionViews(this.headList, this.rootList);
                        this.navState = 0;
                        break;
                    // Content reached from the root list returns to the root list rather than the
                    // header, so one more back press is needed to reach level 0.
                    case 2:
                        titleListener.onTitleChanged(this.title);
                        transitionViews(this.rootList, this.contentLayout);
                        this.navState = 1;
                        break;
                    case 3:
                        transitionViews(this.headList, this.contentLayout);
                        this.navState = 0;
                        break;
                }
            }
        }
        return true;
    }
    //==============================================================================================

    public final void transitionViews(View v, View v2) {
        // v is the panel coming back, which slideIn left a third of its width aside; v2 is the
        // panel leaving. If v already sits at x 0, the first alpha layout is shown again.
        if (v.getX() == 0.0f) {
            this.alphaAnimatorFirst.alpha(1.0f);
        }
        // In left-to-right, a 1080-wide v2 is snapped to 0 and moved by its full width to 1080
        // over 600 ms, while v jumps to -360 and glides to 0 in 400 ms. The widths use integer
        // division by 3.
        v2.setX(0.0f);
        if (this.rightToLeft) {
            v.setX(v.getWidth() / 3);
            v2.animate().setDuration((long) 600).setInterpolator(new DecelerateInterpolator(2.0f)).xBy(0 - v2.getWidth());
        } else {
            v.setX((float) (0 - (v.getWidth() / 3)));
            v2.animate().setDuration((long) 600).setInterpolator(new DecelerateInterpolator(2.0f)).xBy((float) v2.getWidth());
        }
        v.animate().setDuration((long) 400).x(0.0f);
        // navState here is still the state being left, because handleBack updates it only after
        // this call.
        switch (this.navState) {
            case 1:
                this.alphaAnimatorFirst.alpha(0.0f);
                return;
            case 2:
            case 3:
                this.alphaAnimatorSecond.alpha(0.0f);
                return;
            default:
                return;
        }
    }

    /**
     * Binds the economic-calendar panel: three importance boxes, three reminder boxes and a
     * reminder switch. All of them are loaded from settings before listeners are attached, so
     * loading fires no handler. For guests, every change is reverted and the login dialog is shown
     * instead.
     */
    public final void setupFilterControls() {
        CheckBox chkImp1 = rootView.findViewById(R.id.chkImp1);
        CheckBox chkImp2 = rootView.findViewById(R.id.chkImp2);
        CheckBox chkImp3 = rootView.findViewById(R.id.chkImp3);
        final CheckBox chkRem1 = rootView.findViewById(R.id.chkRem1);
        final CheckBox chkRem2 = rootView.findViewById(R.id.chkRem2);
        final CheckBox chkRem3 = rootView.findViewById(R.id.chkRem3);
        reminderSwitch = rootView.findViewById(R.id.swReminder);
        TextView txtSelectCountries = rootView.findViewById(R.id.txtSelectCountries);
        txtSelectCountries.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleCountries(true);
            }
        });
        chkImp1.setChecked(settings.isImportanceEnabled(1));
        chkImp2.setChecked(settings.isImportanceEnabled(2));
        chkImp3.setChecked(settings.isImportanceEnabled(3));
        chkRem1.setChecked(settings.isReminderEnabled(1));
        chkRem2.setChecked(settings.isReminderEnabled(2));
        chkRem3.setChecked(settings.isReminderEnabled(3));
        // The switch starts on when any reminder is on; while it is off, the reminder boxes are
        // disabled.
        reminderSwitch.setChecked(chkRem1.isChecked() || chkRem2.isChecked() || chkRem3.isChecked());
        if (!reminderSwitch.isChecked()) {
            chkRem1.setEnabled(false);
            chkRem2.setEnabled(false);
            chkRem3.setEnabled(false);
        }
        final CheckBox finalChkImp = chkImp1;
        final CheckBox finalChkImp2 = chkImp2;
        final CheckBox finalChkImp3 = chkImp3;

        CompoundButton.OnCheckedChangeListener checkChanged = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (ProfileFragment.currentUser.isGuest()) {
                    // Detaching around the revert keeps the revert from re-entering this handler.
                    compoundButton.setOnCheckedChangeListener(null);
                    compoundButton.setChecked(!b);
                    compoundButton.setOnCheckedChangeListener(this);

                    if (!guestDialog.isShowing())
                        guestDialog.show();
                    return;
                }

                // At least one importance level must stay on, tested after the toggle. Unchecking
                // the last one lands in the else branch: the alert shows, and setChecked(true)
                // re-enters this listener with b true, which then stores true and sets
                // settingsChanged.
                if (finalChkImp.isChecked() || finalChkImp2.isChecked() || finalChkImp3.isChecked()) {
                    // Maps the box id to array index 0, 1 or 2; any id other than the first two
                    // maps to index 2.
                    settings.importanceEnabled[(compoundButton.getId() == R.id.chkImp1 ? 1 : compoundButton.getId() == R.id.chkImp2 ? 2 : 3) - 1] = b;
                    settingsChanged = true;
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                            .setTitle(getActivity().getString(R.string.alertSelectOneTitle))
                            .setMessage(getActivity().getString(R.string.alertSelectOneText))
                            .setCancelable(true)
                            .setNegativeButton(R.string.alertLimitCancel,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    })
                            .setIcon(R.drawable.ic_members);
                    builder.show();

                    compoundButton.setChecked(true);
                }
            }
        };
        chkImp1.setOnCheckedChangeListener(checkChanged);
        chkImp2.setOnCheckedChangeListener(checkChanged);
        chkImp3.setOnCheckedChangeListener(checkChanged);

        CompoundButton.OnCheckedChangeListener chRem = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Same guest revert as for the importance boxes.
                if (ProfileFragment.currentUser.isGuest()) {
                    compoundButton.setOnCheckedChangeListener(null);
                    compoundButton.setChecked(!b);
                    compoundButton.setOnCheckedChangeListener(this);
                    if (!guestDialog.isShowing())
                        guestDialog.show();
                    return;
                }
                // Turning off the last reminder switches the master off if it was on. Its listener
                // runs synchronously and disables the boxes before this handler stores false
                // below.
                if (!(chkRem1.isChecked() || chkRem2.isChecked() || chkRem3.isChecked())) {
                    reminderSwitch.setChecked(false);
                }
                settings.reminderEnabled[(compoundButton.getId() == R.id.chkRem1 ? 1 : compoundButton.getId() == R.id.chkRem2 ? 2 : 3) - 1] = b;
                settingsChanged = true;
            }
        };
        chkRem1.setOnCheckedChangeListener(chRem);
        chkRem2.setOnCheckedChangeListener(chRem);
        chkRem3.setOnCheckedChangeListener(chRem);
        reminderSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (ProfileFragment.currentUser.isGuest()) {
                    reminderSwitch.setOnCheckedChangeListener(null);
                    reminderSwitch.setChecked(!b);
                    reminderSwitch.setOnCheckedChangeListener(this);
                    if (!guestDialog.isShowing())
                        guestDialog.show();
                    return;
                }
                // Reminders can be switched on only while at least one country is marked for
                // notification. Otherwise the alert shows and the switch goes back off quietly.
                if (b) {
                    if (databaseHelper.countNotifiedCountries() == 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                                .setTitle(getActivity().getString(R.string.alertSelectOneCountryTitle))
                                .setMessage(getActivity().getString(R.string.alertSelectOneCountryText))
                                .setCancelable(true)
                                .setNegativeButton(R.string.alertLimitCancel,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        })
                                .setIcon(R.drawable.ic_members);
                        builder.show();
                        // Turned back off with the listener detached, so this handler does not run
                        // a second time.
                        reminderSwitch.setOnCheckedChangeListener(null);
                        reminderSwitch.setChecked(false);
                        reminderSwitch.setOnCheckedChangeListener(this);
                        return;
                    }
                } else {
                    // Switching off unchecks all three boxes; each change runs chRem, which stores
                    // false and sets settingsChanged.
                    chkRem1.setChecked(false);
                    chkRem2.setChecked(false);
                    chkRem3.setChecked(false);
                }
                // The reminder boxes are enabled only while the switch is on.
                chkRem1.setEnabled(b);
                chkRem2.setEnabled(b);
                chkRem3.setEnabled(b);
            }
        });
        // The country overlay is refilled every time the panel is set up.
        loadCountries();
    }

    /**
     * Fills the country overlay from the database. When no countries are stored, it asks
     * SettingsManager to load them and calls itself again on success; a failed load leaves the
     * list without an adapter.
     */
    public final void loadCountries() {
        countries = databaseHelper.getCountries(false);
        if (countries.size() != 0) {
            ConfigurableAdapter adapter = new ConfigurableAdapter(getActivity(), new ArrayList<Configurable>());
            adapter.setItems(countries);
            countryList.setAdapter(adapter);
            return;
        }
        settings.loadCountries(new SettingsManager.ResultCallback() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    loadCountries();
                }
            }
        });
    }

    /**
     * Pushes showing over hiding. In left-to-right with width 1080, hiding drifts from 0 to -360
     * while showing starts at 1080 and decelerates to 0 over 600 ms. The header and root click
     * handlers set navState first, so the switch sees the new level: 1 raises the first alpha
     * layout, and 2 or 3 raise the second.
     */
    public final void slideIn(View hiding, View showing) {
        hiding.setX(0.0f);
        if (this.rightToLeft) {
            hiding.animate().setDuration((long) 600).xBy((float) (hiding.getWidth() / 3));
            showing.setX((float) (0 - showing.getWidth()));
        } else {
            hiding.animate().setDuration((long) 600).xBy((float) (0 - (hiding.getWidth() / 3)));
            showing.setX((float) showing.getWidth());
        }
        showing.setVisibility(View.VISIBLE);
        showing.animate().setDuration((long) 600).setInterpolator(new DecelerateInterpolator(2.0f)).x(0.0f);
        switch (this.navState) {
            case 1:
                this.alphaAnimatorFirst.alpha(1.0f);
                return;
            case 2:
            case 3:
                this.alphaAnimatorSecond.alpha(1.0f);
                return;
            default:
                return;
        }
    }

    /**
     * Shows or hides the country overlay, always sliding from or to the right edge whatever
     * rightToLeft says. Hiding also turns the reminder switch off when no country remains marked,
     * which runs the switch's listener.
     */
    public final void toggleCountries(boolean show) {
        if (show) {
            this.countryList.setX((float) this.countryList.getWidth());
            this.countryList.setVisibility(View.VISIBLE);
            this.countryList.setX((float) this.countryList.getWidth());
            this.countryList.animate().setDuration((long) 600).setInterpolator(new DecelerateInterpolator(2.0f)).x(0.0f);
            return;
        }
        this.countryList.setX(0.0f);
        this.countryList.animate().setDuration((long) 600).setInterpolator(new DecelerateInterpolator(2.0f)).xBy((float) this.countryList.getWidth());
        if (databaseHelper.countNotifiedCountries() == 0) {
            reminderSwitch.setChecked(false);
        }
    }

    /**
     * Same slide for the time-frame overlay, which also nudges contentLayout a third of its width
     * left while the overlay covers it and brings it back to 0 on hide.
     */
    public final void toggleTms(boolean show) {
        if (show) {
            this.tmList.setX((float) this.tmList.getWidth());
            this.tmList.setVisibility(View.VISIBLE);
            this.tmList.setX((float) this.tmList.getWidth());
            this.tmList.animate().setDuration((long) 600).setInterpolator(new DecelerateInterpolator(2.0f)).x(0.0f);
            this.contentLayout.setX(0.0f);
            this.contentLayout.animate().xBy((float) (0 - (this.contentLayout.getWidth() / 3)));
            return;
        }
        this.tmList.setX(0.0f);
        this.tmList.animate().setDuration((long) 600).setInterpolator(new DecelerateInterpolator(2.0f)).xBy((float) this.tmList.getWidth());
        this.contentLayout.animate().x(0.0f);
    }

    /**
     * Counts the checked session boxes, 0 to 4; the boxes exist only after the advanced panel has
     * been opened once.
     */
    public static int countCheckedMarkets(NotificationFilterFragment fr) {
        int checked = 0;
        if (fr.londonCheck.isChecked()) {
            checked = 1;
        }
        if (fr.sydneyCheck.isChecked()) {
            checked++;
        }
        if (fr.newYorkCheck.isChecked()) {
            checked++;
        }
        if (fr.tokyoCheck.isChecked()) {
            checked++;
        }
        return checked;
    }

    /**
     * Counts the checked candle-size boxes, 0 to 3; for example, small and long checked give 1 and
     * then 2.
     */
    public static int countCheckedSizes(NotificationFilterFragment fr) {
        int checked = 0;
        if (fr.smallCheck.isChecked()) {
            checked = 0 + 1;
        }
        if (fr.mediumCheck.isChecked()) {
            checked++;
        }
        if (fr.longCheck.isChecked()) {
            return checked + 1;
        }
        return checked;
    }

    // Opens the section that matches the navigation item's position (technical, trading, economic calendar).
    public static void applyType(NotificationFilterFragment fr, NavigationItem type) {
        // Dispatches on the ordinal, so reordering the enum changes which branch runs. Ordinals 1
        // and 2 load pattern groups into rootList and set navState 1 without a slide; ordinal 5
        // sets up the economic-calendar panel and slides to it. Other ordinals change nothing here
        // but still notify the title and show rootList.
        switch (type.ordinal()) {
            case 1:
                fr.title = fr.getString(R.string.pkgTA);
                fr.patternAdapter.groups = fr.databaseHelper.getPatternGroups(PatternCategory.TECHNICAL);
                fr.rootList.setAdapter(fr.patternAdapter);
                fr.navState = 1;
                break;
            case 2:
                fr.title = fr.getString(R.string.pkgTS);
                fr.patternAdapter.groups = fr.databaseHelper.getPatternGroups(PatternCategory.TRADING);
                fr.rootList.setAdapter(fr.patternAdapter);
                fr.navState = 1;
                break;
            case 5:
                fr.title = fr.getString(R.string.SettingHeadEC);
                fr.setupFilterControls();
                fr.slideIn(fr.headList, fr.ecLayout);
                // 20 marks the economic-calendar panel, so handleBack slides back from ecLayout to
                // the header.
                fr.navState = 20;
                break;
            default:
                break;
        }
        if (fr.titleListener != null) {
            fr.titleListener.onTitleChanged(fr.title);
        }
        // rootList is made visible for every type, including types that do not load it.
        fr.rootList.setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The header list stays hidden behind loadingView until time frames are known to be
        // present.
        rootView = inflater.inflate(R.layout.fragment_notification_filter, container, false);

        this.headList = (ListView) rootView.findViewById(R.id.lstHead);
        this.rootList = (ListView) rootView.findViewById(R.id.lstRoot);
        this.tmList = (ListView) rootView.findViewById(R.id.lstTMs);
        this.countryList = (ListView) rootView.findViewById(R.id.lstCountries);
        this.contentList = (ListView) rootView.findViewById(R.id.lstContent);
        this.contentLayout = rootView.findViewById(R.id.layContent);
        this.advancedScroll = (ScrollView) rootView.findViewById(R.id.scrlAdv);
        this.ecLayout = rootView.findViewById(R.id.layEC);
        this.loadingView = rootView.findViewById(R.id.layLoading);

        searchText = (EditText) rootView.findViewById(R.id.etxtSearch);
        settings = new SettingsManager(getActivity());
        getActivity().getSharedPreferences("PFPref", 0);
        databaseHelper = DatabaseHelper.getInstance(getActivity());

        loadingView.setVisibility(View.VISIBLE);
        headList.setVisibility(View.GONE);
        this.headList.setAdapter(new SettingHeaderAdapter(getActivity()));
        this.patternAdapter = new PatternGroupAdapter(getActivity());
        this.rootList.setAdapter(this.patternAdapter);
        this.symbolAdapter = new ConfigurableAdapter(getActivity(), new ArrayList<Configurable>());
        this.contentList.setAdapter(this.symbolAdapter);

        // COUNT(*) yields one row, read from column 0; when the accesslevel table is empty, access
        // levels are requested now.
        Cursor fw = settings.database.database.rawQuery("SELECT COUNT(*) FROM accesslevel", null);
        boolean darhad = false;
        if (fw.moveToFirst()) {
            darhad = fw.getInt(0) > 0;
        }
        fw.close();
        if (!darhad) {
            settings.loadAccessLevels();
        }

        // Its login button opens LoginActivity only while the fragment is still attached, since
        // getActivity() returns null after detach.
        AlertDialog.Builder guestDialogBuilder = new AlertDialog.Builder(getActivity())
                .setTitle(getActivity().getString(R.string.alertLoginTitle))
                .setMessage(getActivity().getString(R.string.alertChangeForbiden))
                .setCancelable(true)
                .setPositiveButton(R.string.alertLoginOK,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                if (getActivity() != null) {
                                    final Intent intent = new Intent(getActivity(), LoginActivity.class);
                                    getActivity().startActivity(intent);
                                }
                            }
                        })
                .setNegativeButton(R.string.alertLoginCancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                .setIcon(R.drawable.ic_members);
        guestDialog = guestDialogBuilder.create();

        // Read from a boolean resource; it flips the direction of every slide.
        rightToLeft = getResources().getBoolean(R.bool.is_right_to_left);
        getActivity();
        getActivity();

        // The caller passes the requested NavigationItem under "type"; AllSignal means that no
        // section is preselected.
        Bundle bundle = getArguments();
        type = (NavigationItem) bundle.get("type");

        // Registering a listener makes each panel clickable, so taps on its empty area are
        // consumed there instead of reaching the views underneath.
        this.advancedScroll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        this.ecLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        this.alphaFirstLayout = (LinearLayout) rootView.findViewById(R.id.layAlpha1);
        this.alphaSecondLayout = (LinearLayout) rootView.findViewById(R.id.layAlpha2);
        // View.animate() returns each view's own animator, kept here so slideIn and
        // transitionViews can retarget its alpha.
        this.alphaAnimatorFirst = this.alphaFirstLayout.animate();
        this.alphaAnimatorSecond = this.alphaSecondLayout.animate();
        // Runs when private settings finish loading and returns early once the fragment is
        // detached. On success, a signed-in user's settings are synced and the time frames are
        // rebuilt in the sync callback, while guests or a missing user get the time frames at
        // once. applyType runs here right after the sync starts, not from the sync callback. On
        // failure, the try-again view replaces the spinner.
        final SettingsManager.ResultCallback loadCallback = new SettingsManager.ResultCallback() {
            @Override
            public void onResult(boolean success) {
                if (getActivity() == null) return;
                if (success) {
                    User user = ProfileFragment.currentUser;
                    if (user != null && !user.isGuest()) {
                        new SettingsManager(getActivity()).syncUserSettings(new SettingsManager.SyncCallback() {
                            @Override
                            public void onSyncResult(boolean success, boolean user) {
                                // A SettingsManager created after the sync replaces the field, so
                                // later reads go through that instance.
                                settings = new SettingsManager(getActivity());
                                configItems = databaseHelper.getTimeframes();
                                tmAdapter = new ConfigurableAdapter(getActivity(), new ArrayList<Configurable>());
                                tmAdapter.setItems(configItems);
                                tmList.setAdapter(tmAdapter);
                                loadingView.setVisibility(View.GONE);
                                headList.setVisibility(View.VISIBLE);
                            }
                        });
                    } else {
                        configItems = databaseHelper.getTimeframes();
                        tmAdapter = new ConfigurableAdapter(getActivity(), new ArrayList<Configurable>());
                        tmAdapter.setItems(configItems);
                        tmList.setAdapter(tmAdapter);
                        loadingView.setVisibility(View.GONE);
                        headList.setVisibility(View.VISIBLE);
                    }

                    if (type != NavigationItem.AllSignal) {
                        applyType(NotificationFilterFragment.this, type);
                    }
                } else {
                    loadingView.setVisibility(View.GONE);
                    tryAgainView.setVisibility(View.VISIBLE);
                }
            }
        };
        // Looked up before loadPrivateSettings is first called below, so loadCallback always finds
        // it set.
        this.tryAgainView = rootView.findViewById(R.id.layTryAgain);
        View txtTry = this.tryAgainView.findViewById(R.id.txtTryAgain);
        txtTry.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tryAgainView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                // A retry reruns the same load with the same callback.
                settings.loadPrivateSettings(loadCallback);
            }
        });
        // With no cached time frames, private settings and access levels are loaded, and
        // loadCallback later reveals the UI. Otherwise the cached time frames are shown
        // immediately.
        Cursor cur = settings.database.database.rawQuery("SELECT COUNT(*) FROM timeframes", null);
        boolean res = false;
        if (cur.moveToFirst()) {
            res = cur.getInt(0) > 0;
        }
        cur.close();
        if (!res) {
            settings.loadPrivateSettings(loadCallback);
            settings.loadAccessLevels();
        } else {
            this.configItems = databaseHelper.getTimeframes();
            this.tmAdapter = new ConfigurableAdapter(getActivity(), new ArrayList<Configurable>());
            this.tmAdapter.setItems(this.configItems);
            this.tmList.setAdapter(this.tmAdapter);
            User currentUser = ProfileFragment.currentUser;
            if (currentUser != null && !currentUser.isGuest()) {
                // For a signed-in user, the loading view stays up until the sync callback rebuilds
                // settings and time frames and applies the preselected type.
                new SettingsManager(getActivity()).syncUserSettings(new SettingsManager.SyncCallback() {
                    @Override
                    public void onSyncResult(boolean success, boolean user) {
                        settings = new SettingsManager(getActivity());
                        configItems = databaseHelper.getTimeframes();
                        tmAdapter = new ConfigurableAdapter(getActivity(), new ArrayList<Configurable>());
                        tmAdapter.setItems(configItems);
                        tmList.setAdapter(tmAdapter);
                        loadingView.setVisibility(View.GONE);
                        headList.setVisibility(View.VISIBLE);

                        if (type != NavigationItem.AllSignal) {
                            applyType(NotificationFilterFragment.this, type);
                        }
                    }
                });
            } else {
                // On this branch the preselected type is applied at once, without a sync.
                headList.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                if (type != NavigationItem.AllSignal) {
                    applyType(NotificationFilterFragment.this, type);
                }
            }

        }
        List<PatternGroup> groups = new ArrayList<>();
        List<Symbol> symbols = new ArrayList<>();
        // Header positions map to panels: 0 symbol categories, 1 time frames, 2 technical and 3
        // trading pattern groups, 4 advanced options, 5 economic calendar. Each branch sets
        // navState before slideIn, so the matching alpha layout fades in.
        this.headList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String selected = ((TextView) view.findViewById(R.id.filter_text)).getText().toString();

                if (titleListener != null) {
                    titleListener.onTitleChanged(selected);
                }

                if (position == 0) {
                    // One row per category, grouped by catid and ordered by seq; the array is
                    // sized from the cursor count, so each grouped row fills exactly one slot.
                    Cursor symCur = databaseHelper.database.query("SYMBOLS", new String[]{"cat", "catid", "seq"}, null, null, "catid", null, "seq");
                    int i = 0;
                    SymbolCat[] cats = new SymbolCat[symCur.getCount()];
                    while (symCur.moveToNext()) {
                        String catId = symCur.getString(symCur.getColumnIndex("catid"));
                        String catName = symCur.getString(symCur.getColumnIndex("cat"));
                        cats[i] = new SymbolCat(catId, catName);
                        i++;
                    }
                    symCur.close();
                    SymbolCatAdapter catAdapter = new SymbolCatAdapter(getActivity(), cats);
                    rootList.setAdapter(catAdapter);
                    navState = 1;
                    slideIn(headList, rootList);
                    return;
                }

                if (position == 1) {
                    // Time frames reuse the shared content adapter, and the search box is hidden
                    // for this list.
                    symbolAdapter.setItems(configItems);
                    symbolAdapter.notifyDataSetChanged();
                    navState = 3;
                    searchText.setVisibility(View.GONE);
                    slideIn(headList, contentLayout);
                    return;
                }

                if (position == 2 || position == 3) {
                    // Position 2 picks technical groups and position 3 picks trading groups.
                    List<PatternGroup> patternGroups = databaseHelper.getPatternGroups(position == 2 ? PatternCategory.TECHNICAL : PatternCategory.TRADING);
                    patternAdapter.groups = patternGroups;
                    rootList.setAdapter(patternAdapter);
                    navState = 1;
                    slideIn(headList, rootList);
                    return;
                }

                if (position == 4) {
                    navState = 10;
                    // The advanced controls are bound and configured only on the first visit;
                    // later visits just slide in the prepared panel, so the controls keep their
                    // on-screen state.
                    if (pipRangeBar == null) {
                        pipRangeBar = rootView.findViewById(R.id.rangePip);
                        qualityRangeBar = rootView.findViewById(R.id.rangeQuality);
                        qualityText = rootView.findViewById(R.id.txtQuality);
                        pipText = rootView.findViewById(R.id.txtPip);
                        tokyoCheck = rootView.findViewById(R.id.chkTokyo);
                        londonCheck = rootView.findViewById(R.id.chkLondon);
                        newYorkCheck = rootView.findViewById(R.id.chkNewYork);
                        sydneyCheck = rootView.findViewById(R.id.chkSydney);
                        smallCheck = rootView.findViewById(R.id.chkS);
                        mediumCheck = rootView.findViewById(R.id.chkM);
                        longCheck = rootView.findViewById(R.id.chkL);

                        // Both texts start at the first value; the quality text is then
                        // overwritten with the stored minimum below.
                        qualityText.setText(getString(R.string.advSettingQuality, SettingsManager.qualityValues[0]));
                        pipText.setText(getString(R.string.advSettingPip, SettingsManager.pipValues[0]));
                        // Tick counts match the value arrays, so a thumb index is an index into
                        // SettingsManager.pipValues or qualityValues.
                        pipRangeBar.setTickCount(SettingsManager.pipValues.length);
                        pipRangeBar.setTickHeight(10f);
                        pipRangeBar.setBarColor(0xFF484848);
                        pipRangeBar.setConnectingLineColor(getResources().getColor(R.color.colorAccent));
                        pipRangeBar.setConnectingLineWeight(3f);
                        pipRangeBar.setThumbColorNormal(getResources().getColor(R.color.colorAccent));
                        pipRangeBar.setThumbColorPressed(getResources().getColor(R.color.colorAccent));
                        pipRangeBar.setThumbRadius(6f);

                        qualityRangeBar.setTickCount(SettingsManager.qualityValues.length);
                        qualityRangeBar.setTickHeight(10f);
                        qualityRangeBar.setBarColor(0xFF484848);
                        qualityRangeBar.setConnectingLineColor(getResources().getColor(R.color.colorAccent));
                        qualityRangeBar.setConnectingLineWeight(3f);
                        qualityRangeBar.setThumbColorNormal(getResources().getColor(R.color.colorAccent));
                        qualityRangeBar.setThumbColorPressed(getResources().getColor(R.color.colorAccent));
                        qualityRangeBar.setThumbRadius(6f);
                        // The upper quality thumb is pinned to the last index: with 5 values and a
                        // stored minimum index of 2, the thumbs sit at 2 and 4 and the text shows
                        // qualityValues[2].
                        qualityRangeBar.setThumbIndices(settings.minQualityIndex, SettingsManager.qualityValues.length-1);
                        qualityText.setText(getString(R.string.advSettingQuality, SettingsManager.qualityValues[settings.minQualityIndex]));
                        pipRangeBar.setThumbIndices(settings.minPipIndex, settings.maxPipIndex);

                        // Sessions use keys 1 to 4 and candle sizes keys 2 to 4. All boxes are set
                        // before the listeners below are attached, so restoring them fires no
                        // handler.
                        tokyoCheck.setChecked(settings.isSessionEnabled(1));
                        londonCheck.setChecked(settings.isSessionEnabled(2));
                        newYorkCheck.setChecked(settings.isSessionEnabled(3));
                        sydneyCheck.setChecked(settings.isSessionEnabled(4));
                        smallCheck.setChecked(settings.isCandleSizeEnabled(2));
                        mediumCheck.setChecked(settings.isCandleSizeEnabled(3));
                        longCheck.setChecked(settings.isCandleSizeEnabled(4));

                        // One listener instance serves all seven boxes.
                        MarketCheckListener onCheckedChangeListener = new MarketCheckListener(NotificationFilterFragment.this);
                        tokyoCheck.setOnCheckedChangeListener(onCheckedChangeListener);
                        londonCheck.setOnCheckedChangeListener(onCheckedChangeListener);
                        newYorkCheck.setOnCheckedChangeListener(onCheckedChangeListener);
                        sydneyCheck.setOnCheckedChangeListener(onCheckedChangeListener);

                        smallCheck.setOnCheckedChangeListener(onCheckedChangeListener);
                        mediumCheck.setOnCheckedChangeListener(onCheckedChangeListener);
                        longCheck.setOnCheckedChangeListener(onCheckedChangeListener);

                        qualityRangeBar.setOnRangeBarChangeListener(new QualityRangeListener(NotificationFilterFragment.this));
                        pipRangeBar.setOnRangeBarChangeListener(new PipRangeListener(NotificationFilterFragment.this));
                    }
                    slideIn(headList, advancedScroll);
                    return;
                }

                if (position == 5) {
                    navState = 20;
                    setupFilterControls();
                    // Kept so that handleBack can restore this title when the country overlay
                    // closes.
                    selectedFilter = selected;
                    slideIn(headList, ecLayout);
                }

            }
        });
        // Taps in rootList open the content panel for a symbol category or a pattern group.
        this.rootList.setOnItemClickListener(new RootItemClickListener(this));
        this.searchText.addTextChangedListener(new TextWatcher() {

            // Each edit refilters whatever adapter contentList currently holds, which must be a
            // ConfigurableAdapter.
            public void afterTextChanged(Editable s) {
                ((ConfigurableAdapter) contentList.getAdapter()).filter.filter(s.toString());
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

        });
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Host hook that receives the title of each panel the user moves to.
     */
    public interface TitleListener {
        void onTitleChanged(String title);
    }
}
