/*
 * Application class that fixes the UI language, loads server addresses and decides which push
 * channel the app uses. attachBaseContext picks the language before resources are used, and
 * onCreate passes it to Lingver. onCreate then checks Play Services before the final
 * isRegionRestricted call, because that check needs both the Play Services flag and the stored
 * location. Addresses come from SharedPreferences, with string resources as defaults, and are
 * copied into the alias fields other classes read. Activity start and stop callbacks keep a
 * running count of started activities.
 */
package com.obvetec.services;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.baidu.android.pushservice.PushManager;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;

import com.obvetec.R;
import com.yariksoffice.lingver.Lingver;

import java.util.HashSet;
import java.util.Locale;

public class ApplicationLoader extends MultiDexApplication implements Application.ActivityLifecycleCallbacks {

    /**
     * Volatile, so other threads see the instance once onCreate publishes it; it stays null until
     * then.
     */
    public static volatile ApplicationLoader instance;
    public static String language;
    public static String altDomain;
    public static String adsAddress, agreementAddress;
    public static String location;
    public static String oauthAddress;
    public static String economicCalendarAddress;
    public static String ccAddress;
    public static String membersApiUrl;
    public static String signalApiUrl;
    public static String apiUrl, authApiUrl, apiAddress, imageBaseUrl, economicCalendarUrl, currencyApiUrl, oauthApiUrl, adAppId;
    /**
     * True whenever the stored or default altDomain differs from "primary-domain.example".
     */
    public static boolean useAltDomain;
    public static boolean isTablet;
    public SharedPreferences prefs;
    public static boolean playServicesAvailable;
    /**
     * Incremented on each activity start and decremented on each stop, so a value above zero means
     * at least one activity is started.
     */
    public static int startedActivityCount = 0;

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
        prefs = base.getSharedPreferences("PFPref", Context.MODE_PRIVATE);
        // API 24 and later report a locale list, whose first entry is the user's preferred locale;
        // older releases expose a single locale.
        Locale langCode = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? base.getResources().getConfiguration().getLocales().get(0) : base.getResources().getConfiguration().locale;
        language = prefs.getString("lang", null);
        // A saved choice is reused. Otherwise the device language is kept only if it is one of the
        // six supported codes, so a device set to "fr" stores "fr" while one set to "de" stores
        // "en".
        if (language == null) {
            HashSet<String> availableLanguages = new HashSet<>(6);
            availableLanguages.add("en");
            availableLanguages.add("ar");
            availableLanguages.add("fr");
            availableLanguages.add("ru");
            availableLanguages.add("ka");
            availableLanguages.add("fa");
            language = langCode.getLanguage();
            if (availableLanguages.contains(language)) {
                language = langCode.getLanguage();
                prefs.edit().putString("lang", language).apply();
            } else {
                prefs.edit().putString("lang", "en").apply();
                language = "en";
            }
        }
    }

    @Override
    public void onCreate() {
        // Lingver receives the language chosen in attachBaseContext before super.onCreate, so the
        // locale applies from the start.
        Lingver.init(this, language);
        super.onCreate();
        registerActivityLifecycleCallbacks(this);
        updateSecurityProvider();
        // playServicesAvailable must be set here, before isRegionRestricted is called at the end
        // of onCreate.
        checkPlayServices();

        instance = this;
        Handler applicationHandler = new Handler(instance.getMainLooper());
        // Each address prefers a value saved in preferences under its key and falls back to the
        // bundled string resource.
        altDomain = prefs.getString("altDomain", getString(R.string.altDomain));
        useAltDomain = !altDomain.equals("primary-domain.example");
        adsAddress = prefs.getString("addrAds", getString(R.string.addrAds));
        agreementAddress = prefs.getString("addrAggreement", getString(R.string.addrAggreement));
        location = prefs.getString("location", "uk");
        oauthAddress = prefs.getString("addrOauth", getString(R.string.addrOauth));
        economicCalendarAddress = prefs.getString("addrEC", getString(R.string.addrEC));
        ccAddress = prefs.getString("addrCC", getString(R.string.addrCC));
        membersApiUrl = prefs.getString("membersApi", getString(R.string.addrMember) + "v2/");
        signalApiUrl = prefs.getString("signalApi", getString(R.string.signalApi));
        // Names other classes use for the addresses above; trading tools are served by the signal API.
        apiUrl = authApiUrl = signalApiUrl;
        apiAddress = membersApiUrl;
        imageBaseUrl = adsAddress;
        economicCalendarUrl = economicCalendarAddress;
        currencyApiUrl = ccAddress;
        oauthApiUrl = oauthAddress;
        adAppId = getString(R.string.adAppId);
        isTablet = getResources().getBoolean(R.bool.is_tablet);
        // Restricted devices start the Baidu push SDK; the others use Firebase messaging.
        if (isRegionRestricted()) {
            initPushService();
        }
    }

    public final void initPushService() {
        ApplicationInfo appInfo = null;
        try {
            appInfo = getPackageManager()
                    .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String api_key = "";
        if (appInfo != null) {
            // The key is read from the manifest meta-data entry named "api_key".
            api_key = appInfo.metaData.getString("api_key");
        }
        // 通过apikey初始化pushSDK
        PushManager.startWork(getApplicationContext(), 0, api_key);
    }

    public void checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        // 0 is ConnectionResult.SUCCESS; any other status counts as unavailable.
        playServicesAvailable = (result == 0);
    }

    public final void updateSecurityProvider() {
        try {
            // Installs or updates the platform security provider through Play Services. A
            // repairable failure shows the user a system notification, and a device without Play
            // Services is left unchanged.
            ProviderInstaller.installIfNeeded(this);
        } catch (GooglePlayServicesRepairableException e) {
            GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
            googleAPI.showErrorNotification(this, e.getConnectionStatusCode());
        } catch (GooglePlayServicesNotAvailableException e) {
        }
    }

    public boolean isRegionRestricted() {
        // A location of "cn" in any letter case, or the absence of Play Services, counts as
        // restricted; the default "uk" with Play Services present does not.
        return location.equalsIgnoreCase("cn") || !playServicesAvailable;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivityCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivityCount--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

}
