/*
 * Shows the signed-in member's profile, lets them edit it, and hosts the password change form.
 * loadProfile picks the guest, try-again or loading panel from the static currentUser and the
 * network state, and posts getProfile. On success it fills the text fields and the gender,
 * nationality and residence spinners from the JSON reply. It also wires the listeners that keep
 * one item of each spinner marked, that post updateProfile, and that hand password changes to
 * ChangePasswordClickListener. The static loginRedirected flag ties a trip to LoginActivity to a
 * reload in onResume, and onDestroy cancels a pending getProfile and hides the keyboard.
 */
package app.review.ui;

import app.util.AppHelpers;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.obvetec.R;
import com.obvetec.activity.LoginActivity;
import com.obvetec.model.User;
import com.obvetec.services.ApplicationLoader;

import app.adapter.SelectableSpinnerAdapter;
import app.adapter.SpinnerAdapter;
import app.model.SavedSettings;
import app.model.SessionInfo;
import app.model2.Gender;
import app.network.ApiCall;
import app.network.ApiRequest;
import app.network.NetworkChecker;
import app.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends Fragment {

    /**
     * Created in onCreate, before onCreateView calls loadProfile, which asks it whether a
     * connection exists.
     */
    public NetworkChecker networkChecker;
    /**
     * Static, so it is shared by every instance. It is set just before LoginActivity is opened,
     * makes onResume reload the profile exactly once, and stops a -4 result from opening login a second
     * time while one is already pending.
     */
    public static boolean loginRedirected = false;
    public static boolean isUpdateBrokerAccountList;
    /**
     * Swapped with passwordProgress: it is hidden while a change-password request is pending and
     * shown again by PasswordChangeListener.
     */
    public View changePasswordButton;
    public View passwordProgress;
    /**
     * Swapped with profileProgress in the same way while updateProfile is pending; the update
     * callback shows it again.
     */
    public View updateProfileButton;
    public View profileProgress;
    /**
     * Shared by every instance. loadProfile calls isGuest and getSocialProvider on it with no null
     * check, so it must be set before the view is created. It supplies the bearer token for every
     * request here, and the update button writes the form values into it.
     */
    public static User currentUser;
    /**
     * Always holds two entries, Male at index 0 and Female at index 1; the profile callback and
     * the update button both rely on that order.
     */
    public List<SessionInfo> genderItems;
    public SelectableSpinnerAdapter genderAdapter;
    /**
     * When the reply lists countries, its adapter list is replaced by the profile callback, with
     * index 0 as a placeholder whose id is -1.
     */
    public Spinner nationalitySpinner;
    public SpinnerAdapter nationalityAdapter;
    public Spinner residenceSpinner;
    public SpinnerAdapter residenceAdapter;
    /**
     * Holds the latest getProfile call so onDestroy can cancel its task; each loadProfile run
     * overwrites it.
     */
    public ApiCall profileRequest;
    /**
     * Inflated in onCreateView. loadProfile finds every view through it, so loadProfile must not
     * run before onCreateView.
     */
    public View rootView;
    public Spinner genderSpinner;

    /**
     * Kept public and without arguments because the framework recreates fragments through this
     * constructor.
     */
    public ProfileFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.networkChecker = new NetworkChecker(this.getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        this.rootView = inflater.inflate(R.layout.member_pager_item_profile, container, false);
        View collapse = this.rootView.findViewById(R.id.layDetail);
        // layDetail may be absent from this layout, hence the null check; when present, its
        // collapse icon is hidden, 8 being View.GONE.
        if (collapse != null) {
            View img = collapse.findViewById(R.id.imgCollapse);
            img.setVisibility(8);
        }
        this.rootView.findViewById(R.id.txtLogIn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before LoginActivity starts, so onResume reloads the profile
                // when this screen comes back.
                ProfileFragment.loginRedirected = true;
                ProfileFragment.this.getActivity().startActivity(new Intent(ProfileFragment.this.getActivity(), LoginActivity.class));
            }
        });
        // Besides sending the request, loadProfile wires the spinners and buttons, but only for a
        // non-guest user.
        this.loadProfile();
        return this.rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both references are checked because a guest never creates a request and the task
        // reference may be null; cancel(true) allows the running task to be interrupted.
        if (this.profileRequest != null && this.profileRequest.asyncTask != null) {
            this.profileRequest.asyncTask.cancel(true);
        }

        // getCurrentFocus is null when no view has focus, so the keyboard is hidden only for a
        // focused view; "input_method" is the value of Context.INPUT_METHOD_SERVICE.
        View focusView = this.getActivity().getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) this.getActivity().getSystemService("input_method");
        if (focusView != null) {
            imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only after a trip to LoginActivity set the flag. Clearing it afterwards stops
        // later resumes from reloading and lets a new -4 result open login again.
        if (loginRedirected) {
            this.loadProfile();
            loginRedirected = false;
        }

    }

    /**
     * Can run several times, from onCreateView, onResume and the try-again button. Each run sends
     * a new getProfile and builds new gender items, adapters and listeners that replace the
     * previous ones.
     */
    public final void loadProfile() {
        final View scrollUser = this.rootView.findViewById(R.id.scrollUser);
        final View layGuest = this.rootView.findViewById(R.id.layGuest);
        final View layLoading = this.rootView.findViewById(R.id.layLoading);
        final View layTryAgain = this.rootView.findViewById(R.id.layTryAgain);
        View txtTrayAgain = this.rootView.findViewById(R.id.txtTryAgain);
        // Retry starts loadProfile from the top, so the guest and network checks are made again.
        txtTrayAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadProfile();
            }
        });
        // Both panels are hidden first so a retry does not leave the previous one showing;
        // layLoading is not reset here and only the profile callback hides it.
        layGuest.setVisibility(View.GONE);
        layTryAgain.setVisibility(View.GONE);
        // A guest sees only the guest panel; no request is sent and none of the listeners below
        // are set.
        if (currentUser.isGuest()) {
            layGuest.setVisibility(View.VISIBLE);
            scrollUser.setVisibility(View.GONE);
        } else {
            // Without a connection the try-again panel shows at once, but the request below is
            // still sent.
            if (!this.networkChecker.isConnected()) {
                layTryAgain.setVisibility(View.VISIBLE);
            } else {
                layLoading.setVisibility(View.VISIBLE);
            }

            scrollUser.setVisibility(View.GONE);
            // Any provider other than "none" hides the password form and gives the section heading
            // the ProfileUserInf text.
            if (!currentUser.getSocialProvider().equals("none")) {
                //社交账号登录时不显示修改密码
                this.rootView.findViewById(R.id.layPassword).setVisibility(View.GONE);
                ((TextView)this.rootView.findViewById(R.id.txtPass)).setText(this.getString(R.string.ProfileUserInf));
            }

            //获取用户资料
            ApiRequest apiRequest = new ApiRequest();
            apiRequest.method = "POST";
            apiRequest.headers.put("Authorization", common.text.StringUtils.buildBearer(currentUser, common.text.StringUtils.newStringBuilder("Bearer ")));
            apiRequest.url = common.text.StringUtils.buildUrl(new StringBuilder(),
                    ApplicationLoader.membersApiUrl,"getProfile");
            // The callback uses genderItems, the adapters and the spinners that are created after
            // the request is started below, so it must not run before loadProfile returns.
            this.profileRequest = new ApiCall(this.getActivity(), apiRequest, new ApiCall.ResultCallback() {
                @Override
                public void onResult(int resultCode, String result) {
                    Gender male = Gender.Male;
                    Gender female = Gender.Female;
                    // A -2 result, or getActivity() returning null, leaves the screen untouched. Only -4
                    // goes to login, any other non-200 code shows try-again, and only 200
                    // proceeds.
                    if (resultCode != -2 && ProfileFragment.this.getActivity() != null) {
                        if (resultCode == -4) {
                            //-4 时跳转到登录界面
                            if (!ProfileFragment.loginRedirected) {
                                ProfileFragment.loginRedirected = true;
                                ProfileFragment.this.getActivity().startActivity(new Intent(ProfileFragment.this.getActivity(), LoginActivity.class));
                            }
                        } else if (resultCode != 200) {
                            // Only this branch and the 200 branch hide layLoading; after a -4
                            // result it stays visible.
                            layLoading.setVisibility(View.GONE);
                            layTryAgain.setVisibility(View.VISIBLE);
                        } else {
                            layLoading.setVisibility(View.GONE);
                            // A 200 reply with a null body or a status other than "0" is treated
                            // like a failure and ends in the try-again panel.
                            if (result != null && AppHelpers.serviceStatus(result).equals("0")) {
                                ArrayList nationalityItems = new ArrayList();
                                ArrayList residenceItems = new ArrayList();
                                // A fresh User that collects only the fields in the reply; loading
                                // the profile does not change currentUser.
                                User profile = new User();
                                //获得各项个人信息，及国籍，居住国
                                try {


                                    // Each field is copied only when its key exists, so an absent
                                    // key leaves the User's own value for it.
                                    JSONObject res = new JSONObject(result);
                                    if (res.has("firstName")) {
                                        profile.setFirstName(res.getString("firstName"));
                                    }

                                    if (res.has("lastName")) {
                                        profile.setLastName(res.getString("lastName"));
                                    }

                                    if (res.has("gender")) {
                                        // Any value other than exactly "Male", including "male",
                                        // becomes Female.
                                        profile.setGender(res.getString("gender").equals("Male") ? male : female);
                                    }

                                    if (res.has("city")) {
                                        profile.setCity(res.getString("city"));
                                    }

                                    if (res.has("line")) {
                                        profile.setLine(res.getString("line"));
                                    }

                                    if (res.has("mobile")) {
                                        profile.setMobile(res.getString("mobile"));
                                    }

                                    // The key contains a dot and is looked up as one flat name,
                                    // not as a field of a nested nationalityCountry object.
                                    if (res.has("nationalityCountry.id")) {
                                        profile.setNationality(res.getInt("nationalityCountry.id"));
                                    }

                                    if (res.has("resistanceCountry.id")) {
                                        profile.setResidence(res.getInt("resistanceCountry.id"));
                                    }

                                    if (res.has("telephone")) {
                                        profile.setTelephone(res.getString("telephone"));
                                    }

                                    if (res.has("linkedIn")) {
                                        profile.setLinkedIn(res.getString("linkedIn"));
                                    }

                                    if (res.has("viber")) {
                                        profile.setViber(res.getString("viber"));
                                    }

                                    if (res.has("skype")) {
                                        profile.setSkype(res.getString("skype"));
                                    }

                                    if (res.has("icq")) {
                                        profile.setICQ(res.getString("icq"));
                                    }

                                    if (res.has("yahooId")) {
                                        profile.setYahooID(res.getString("yahooId"));
                                    }

                                    if (res.has("whatsApp")) {
                                        profile.setWhatsApp(res.getString("whatsApp"));
                                    }

                                    // Only countries whose nationality flag is true are offered.
                                    // An item is marked enabled when its id equals the profile's
                                    // nationality, so this block depends on nationalityCountry.id
                                    // having been read above.
                                    if (res.has("nationalityCountries")) {

                                        JSONArray jsonArray;
                                        jsonArray = res.getJSONArray("nationalityCountries");
                                        ArrayList countryItems = new ArrayList(jsonArray.length());

                                        for (int i = 0; i < jsonArray.length(); ++i) {
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                                            jsonObject.getString("countryName");
                                            if (jsonObject.getBoolean("nationality")) {
                                                countryItems.add(new SavedSettings(jsonObject.getInt("id"), jsonObject.getString("countryCode"), jsonObject.getString("countryName"), jsonObject.getInt("id") == profile.getNationality()));
                                            }
                                        }
                                        // Index 0 is a placeholder with id -1 and empty texts. For
                                        // example, countries 5 and 9 with nationality 9 give [-1,
                                        // 5, 9], only 9 marked, and the spinner selects index 2.
                                        nationalityItems.add(new SavedSettings(-1,"","",false));
                                        nationalityItems.addAll(countryItems);

                                    }

                                    // Same as the nationality list, but filtered by the residence
                                    // flag and matched against resistanceCountry.id.
                                    if (res.has("resistanceCountries")) {
                                        JSONArray jsonArray = res.getJSONArray("resistanceCountries");
                                        ArrayList countryItems = new ArrayList(jsonArray.length());

                                        for(int i = 0; i < jsonArray.length(); ++i) {
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                                            jsonObject.getString("countryName");
                                            if (jsonObject.getBoolean("residence")) {
                                                countryItems.add(new SavedSettings(jsonObject.getInt("id"), jsonObject.getString("countryCode"), jsonObject.getString("countryName"), jsonObject.getInt("id") == profile.getResidence()));
                                            }
                                        }
                                        residenceItems.add(new SavedSettings(-1, "", "", false));
                                        residenceItems.addAll(countryItems);
                                    }


                                } catch (JSONException e) {
                                    // Parsing stops at the first JSONException, such as a
                                    // non-numeric id, but the screen is still filled below with
                                    // what was read; a list not yet built stays empty.
                                    e.printStackTrace();
                                }

                                // With no nationality in the profile the placeholder is marked, so
                                // the loop below selects index 0; the isEmpty check covers a reply
                                // without nationalityCountries.
                                if (profile.getNationality() == -1 && !nationalityItems.isEmpty()) {
                                    ((SavedSettings)nationalityItems.get(0)).enabled = true;
                                }

                                if (profile.getResidence() == -1 && !residenceItems.isEmpty()) {
                                    ((SavedSettings)residenceItems.get(0)).enabled = true;
                                }

                                // The list is replaced even when empty, so a reply without the
                                // countries key leaves this spinner with no items.
                                nationalityAdapter.items = nationalityItems;
                                nationalityAdapter.notifyDataSetChanged();

                                // Selects the first enabled item; if none is enabled the spinner
                                // keeps its current position.
                                for(int i = 0; i < nationalityItems.size(); ++i) {
                                    if (((SavedSettings)nationalityItems.get(i)).enabled) {
                                        ProfileFragment.this.nationalitySpinner.setSelection(i);
                                        break;
                                    }
                                }

                                ProfileFragment.this.residenceAdapter.items = residenceItems;
                                ProfileFragment.this.residenceAdapter.notifyDataSetChanged();

                                for(int i = 0; i < residenceItems.size(); ++i) {
                                    if (((SavedSettings)residenceItems.get(i)).enabled) {
                                        ProfileFragment.this.residenceSpinner.setSelection(i);
                                        break;
                                    }
                                }

                                // The two gender items are updated in place, relying on index 0
                                // being Male and index 1 Female.
                                genderItems.get(0).loggedIn=(profile.getGender() == male);
                                genderItems.get(1).loggedIn=(profile.getGender() == female);
                                ProfileFragment.this.genderAdapter.notifyDataSetChanged();
                                // Any gender other than Male selects index 1.
                                ProfileFragment.this.genderSpinner.setSelection(profile.getGender() == male ? 0 : 1);

                                // Only non-null values are written, so a field missing from the
                                // reply keeps whatever text its EditText already had.
                                if (profile.getFirstName() != null) {
                                    ((EditText) scrollUser.findViewById(R.id.etxtFirst)).setText(profile.getFirstName());
                                }

                                if (profile.getLastName() != null) {
                                    ((EditText) scrollUser.findViewById(R.id.etxtLast)).setText(profile.getLastName());
                                }

                                if (profile.getCity() != null) {
                                    ((EditText) scrollUser.findViewById(R.id.etxtCity)).setText(profile.getCity());
                                }

                                if (profile.getTelephone() != null) {
                                    ((EditText) scrollUser.findViewById(R.id.etxtPhone)).setText(profile.getTelephone());
                                }

                                if (profile.getMobile() != null) {
                                    ((EditText) scrollUser.findViewById(R.id.etxtMobile)).setText(profile.getMobile());
                                }

                                if (profile.getSkype() != null) {
                                    ((EditText) scrollUser.findViewById(R.id.etxtSkype)).setText(profile.getSkype());
                                }

                                if (profile.getViber() != null) {
                                    ((EditText) scrollUser.findViewById(R.id.etxtViber)).setText(profile.getViber());
                                }

                                if (profile.getICQ() != null) {
                                    ((EditText) scrollUser.findViewById(R.id.etxtICQ)).setText(profile.getICQ());
                                }

                                if (profile.getYahooID() != null) {
                                    ((EditText) scrollUser.findViewById(R.id.etxtYahoo)).setText(profile.getYahooID());
                                }

                                if (profile.getLinkedIn() != null) {
                                    ((EditText) scrollUser.findViewById(R.id.etxtLinkedin)).setText(profile.getLinkedIn());
                                }

                                if (profile.getLine() != null) {
                                    ((EditText) scrollUser.findViewById(R.id.etxtLine)).setText(profile.getLine());
                                }

                                if (profile.getWhatsApp() != null) {
                                    ((EditText) scrollUser.findViewById(R.id.etxtWhatsApp)).setText(profile.getWhatsApp());
                                }

                                // The form is shown only after every text field and spinner has
                                // been filled.
                                scrollUser.setVisibility(View.VISIBLE);
                            } else {
                                layTryAgain.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            });
            this.profileRequest.execute();

            //性别选择
            this.genderSpinner = (Spinner) this.rootView.findViewById(R.id.spinGenderr);
            // Rebuilt on each run with Male first and marked, Female second and unmarked; the
            // profile callback later sets the marks from the reply.
            this.genderItems = new ArrayList();
            this.genderItems.add(new SessionInfo(true, Gender.Male, this.getString(R.string.profileGenderMan)));
            this.genderItems.add(new SessionInfo(false, Gender.Female, this.getString(R.string.profileGenderWoman)));
            this.genderAdapter = new SelectableSpinnerAdapter(this.getActivity());
            this.genderAdapter.items = genderItems;
            this.genderSpinner.setAdapter(this.genderAdapter);
            this.genderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Clears every mark and then marks the chosen position, so exactly one item is
                    // marked whatever was marked before.
                    Iterator<SessionInfo> iterator = ProfileFragment.this.genderAdapter.items.iterator();

                    while(iterator.hasNext()) {
                        SessionInfo item = iterator.next();
                        item.loggedIn = false;
                    }

                    ((SessionInfo)ProfileFragment.this.genderAdapter.items.get(position)).loggedIn=true;
                    ProfileFragment.this.genderAdapter.notifyDataSetChanged();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // Both country spinners get their items only from the profile callback; until it runs
            // they show whatever SpinnerAdapter starts with.
            this.nationalitySpinner = (Spinner)this.rootView.findViewById(R.id.spinNationality);
            this.residenceSpinner = (Spinner)this.rootView.findViewById(R.id.spinResidence);
            final TextView code1Text = (TextView)this.rootView.findViewById(R.id.txtCode1);
            final TextView code2Text = (TextView)this.rootView.findViewById(R.id.txtCode2);
            this.nationalityAdapter = new SpinnerAdapter(this.getActivity(), android.R.layout.simple_spinner_item);
            this.nationalitySpinner.setAdapter(this.nationalityAdapter);
            this.nationalitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {
                    // Same single-mark rule as the gender spinner, applied to
                    // SavedSettings.enabled.
                    Iterator<SavedSettings> iterator = ProfileFragment.this.nationalityAdapter.items.iterator();

                    while(iterator.hasNext()) {
                        SavedSettings item = iterator.next();
                        item.enabled = false;
                    }

                    ((SavedSettings)ProfileFragment.this.nationalityAdapter.items.get(position)).enabled = true;
                    ProfileFragment.this.nationalityAdapter.notifyDataSetChanged();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            this.residenceAdapter = new SpinnerAdapter(this.getActivity(), android.R.layout.simple_spinner_item);
            this.residenceSpinner.setAdapter(this.residenceAdapter);
            this.residenceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {
                    // Same single-mark rule for the residence list; the chosen item's title also
                    // goes to both code labels below.
                    Iterator<SavedSettings> iterator = ProfileFragment.this.residenceAdapter.items.iterator();

                    while(iterator.hasNext()) {
                        SavedSettings item = iterator.next();
                        item.enabled = false;
                    }

                    ((SavedSettings)ProfileFragment.this.residenceAdapter.items.get(position)).enabled = true;
                    ProfileFragment.this.residenceAdapter.notifyDataSetChanged();
                    code1Text.setText(((SavedSettings)ProfileFragment.this.residenceAdapter.items.get(position)).title);
                    code2Text.setText(((SavedSettings)ProfileFragment.this.residenceAdapter.items.get(position)).title);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });


            //修改密码
            final EditText currentPassword = (EditText)this.rootView.findViewById(R.id.etxtPass);
            final EditText newPassword = (EditText)this.rootView.findViewById(R.id.etxtNewPass);
            final EditText confirmPassword = (EditText)this.rootView.findViewById(R.id.etxtNewPassConf);
            final TextView messageView = (TextView)this.rootView.findViewById(R.id.txtMessage);
            this.changePasswordButton = this.rootView.findViewById(R.id.txtChangePassword);
            this.passwordProgress = this.rootView.findViewById(R.id.progressPass);
            // The fragment itself is passed so that ChangePasswordClickListener and
            // PasswordChangeListener can swap changePasswordButton and passwordProgress, which
            // must be assigned just above.
            this.changePasswordButton.setOnClickListener(
                    new ChangePasswordClickListener(
                            this,newPassword,confirmPassword 	,messageView,currentPassword));


            this.updateProfileButton = this.rootView.findViewById(R.id.txtUpdateProfile);
            this.profileProgress = this.rootView.findViewById(R.id.progressProfile);
            this.updateProfileButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //将本地数据上传至服务器更改。
                    ApiRequest request = new ApiRequest();
                    request.url = common.text.StringUtils.buildUrl(new StringBuilder(),
                            ApplicationLoader.membersApiUrl,"updateProfile");
                    request.method = "POST";
                    request.headers.put("Authorization", common.text.StringUtils.buildBearer(ProfileFragment.currentUser, common.text.StringUtils.newStringBuilder("Bearer ")));
                    String gender;
                    // Position 0 is Male, by the order of genderItems; every other position is
                    // sent as Female.
                    if (ProfileFragment.this.genderSpinner.getSelectedItemPosition() == 0) {
                        gender = "Male";
                    } else {
                        gender = "Female";
                    }

                    request.params.put("gender",gender);
                    // count holds the selected item's country id. The placeholder's -1 leaves the
                    // key out, so no nationality is sent.
                    int value = ((SpinnerAdapter)ProfileFragment.this.nationalitySpinner.getAdapter()).items.get(ProfileFragment.this.nationalitySpinner.getSelectedItemPosition()).count;
                    if (value != -1) {
                        request.params.put("nationalityCountry.id", String.valueOf(value));
                    }

                    // Same rule for residence, sent under resistanceCountry.id.
                    int residenId = ((SpinnerAdapter)ProfileFragment.this.residenceSpinner.getAdapter()).items.get(ProfileFragment.this.residenceSpinner.getSelectedItemPosition()).count;
                    if (residenId != -1) {
                        request.params.put("resistanceCountry.id", String.valueOf(residenId));
                    }

                    // currentUser takes the form values before the request is sent. It keeps them
                    // whatever the result, but is saved to the database only on a 200 result whose
                    // message is "0".
                    ProfileFragment.currentUser.setFirstName(((EditText)ProfileFragment.this.rootView.findViewById(R.id.etxtFirst)).getText().toString());
                    ProfileFragment.currentUser.setLastName(((EditText)ProfileFragment.this.rootView.findViewById(R.id.etxtLast)).getText().toString());
                    ProfileFragment.currentUser.setCity(((EditText) ProfileFragment.this.rootView.findViewById(R.id.etxtCity)).getText().toString());
                    ProfileFragment.currentUser.setTelephone(((EditText) ProfileFragment.this.rootView.findViewById(R.id.etxtPhone)).getText().toString());
                    ProfileFragment.currentUser.setMobile(((EditText) ProfileFragment.this.rootView.findViewById(R.id.etxtMobile)).getText().toString());
                    ProfileFragment.currentUser.setSkype(((EditText) ProfileFragment.this.rootView.findViewById(R.id.etxtSkype)).getText().toString());
                    ProfileFragment.currentUser.setViber(((EditText) ProfileFragment.this.rootView.findViewById(R.id.etxtViber)).getText().toString());
                    ProfileFragment.currentUser.setICQ(((EditText) ProfileFragment.this.rootView.findViewById(R.id.etxtICQ)).getText().toString());
                    ProfileFragment.currentUser.setYahooID(((EditText) ProfileFragment.this.rootView.findViewById(R.id.etxtYahoo)).getText().toString());
                    ProfileFragment.currentUser.setLinkedIn(((EditText) ProfileFragment.this.rootView.findViewById(R.id.etxtLinkedin)).getText().toString());
                    ProfileFragment.currentUser.setLine(((EditText) ProfileFragment.this.rootView.findViewById(R.id.etxtLine)).getText().toString());
                    ProfileFragment.currentUser.setWhatsApp(((EditText) ProfileFragment.this.rootView.findViewById(R.id.etxtWhatsApp)).getText().toString());
                    // Empty text fields are left out of the request, not sent as empty strings, so
                    // blanking a field sends nothing for it.
                    if (!ProfileFragment.currentUser.getFirstName().isEmpty()) {
                        request.params.put("firstName", ProfileFragment.currentUser.getFirstName());
                    }

                    if (!ProfileFragment.currentUser.getLastName().isEmpty()) {
                        request.params.put("lastName", ProfileFragment.currentUser.getLastName());
                    }

                    if (!ProfileFragment.currentUser.getCity().isEmpty()) {
                        request.params.put("city", ProfileFragment.currentUser.getCity());
                    }

                    if (!ProfileFragment.currentUser.getTelephone().isEmpty()) {
                        request.params.put("telephone", ProfileFragment.currentUser.getTelephone());
                    }

                    if (!ProfileFragment.currentUser.getMobile().isEmpty()) {
                        request.params.put("mobile", ProfileFragment.currentUser.getMobile());
                    }

                    if (!ProfileFragment.currentUser.getSkype().isEmpty()) {
                        request.params.put("skype", ProfileFragment.currentUser.getSkype());
                    }

                    if (!ProfileFragment.currentUser.getViber().isEmpty()) {
                        request.params.put("viber", ProfileFragment.currentUser.getViber());
                    }

                    if (!ProfileFragment.currentUser.getICQ().isEmpty()) {
                        request.params.put("icq", ProfileFragment.currentUser.getICQ());
                    }

                    if (!ProfileFragment.currentUser.getYahooID().isEmpty()) {
                        request.params.put("yahooId", ProfileFragment.currentUser.getYahooID());
                    }

                    if (!ProfileFragment.currentUser.getLinkedIn().isEmpty()) {
                        request.params.put("linkedIn", ProfileFragment.currentUser.getLinkedIn());
                    }

                    if (!ProfileFragment.currentUser.getLine().isEmpty()) {
                        request.params.put("line", ProfileFragment.currentUser.getLine());
                    }

                    if (!ProfileFragment.currentUser.getWhatsApp().isEmpty()) {
                        request.params.put("whatsApp", ProfileFragment.currentUser.getWhatsApp());
                    }

                    // The button stays hidden until the callback runs, so a second update cannot
                    // be sent in the meantime.
                    ProfileFragment.this.updateProfileButton.setVisibility(View.GONE);
                    ProfileFragment.this.profileProgress.setVisibility(View.VISIBLE);
                    (new ApiCall(ProfileFragment.this.getActivity(), request, new ApiCall.ResultCallback() {
                        @Override
                        public void onResult(int resultCode, String result) {
                            // isAdded is false once the fragment is detached; returning then
                            // avoids touching its views or calling getString without a host.
                            if (!ProfileFragment.this.isAdded()) {
                                return;
                            }
                            ProfileFragment.this.profileProgress.setVisibility(View.GONE);
                            ProfileFragment.this.updateProfileButton.setVisibility(View.VISIBLE);
                            if (resultCode == 200) {
                                String message = AppHelpers.serviceStatus(result);
                                // A message other than "0" is shown, and then the user is not
                                // saved and no success toast follows.
                                if (!message.equals("0")) {
                                    Toast.makeText(ProfileFragment.this.getActivity(), message, Toast.LENGTH_LONG).show();
                                } else {
                                    // Only this branch saves currentUser to the database.
                                    DatabaseHelper.getInstance(ProfileFragment.this.getActivity()).saveUser(ProfileFragment.currentUser);
                                    Toast.makeText(ProfileFragment.this.getActivity(), ProfileFragment.this.getString(R.string.msgProfileUpdated), Toast.LENGTH_LONG).show();
                                }
                            } else if (resultCode == -1) {
                                Toast.makeText(ProfileFragment.this.getActivity(), ProfileFragment.this.getString(R.string.msgNoInternet), Toast.LENGTH_LONG).show();
                            }

                        }
                    })).execute();
                }
            });
        }
    }
}
