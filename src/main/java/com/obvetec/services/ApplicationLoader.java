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

import b.t.a_2;
import b.t.b_2;

import c.f.a.d.e.e_2;
import c.f.a.d.e.g_2;
import c.f.a.d.e.h_2;

import com.obvetec.R;

import java.util.HashSet;
import java.util.Locale;

/**
 * Application that loads app-wide static configuration from "PFPref" and counts started
 * activities.
 */
public class ApplicationLoader extends b_2 implements Application.ActivityLifecycleCallbacks {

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
    public static boolean useAltDomain;
    public static boolean isTablet;
    public SharedPreferences prefs;
    public static boolean playServicesAvailable;
    public static int startedActivityCount = 0;

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        a_2.e(this);
        prefs = base.getSharedPreferences("PFPref", Context.MODE_PRIVATE);
        // API 24 and later use the first entry of the locale list. Older versions read the single
        // locale field.
        Locale langCode = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? base.getResources().getConfiguration().getLocales().get(0) : base.getResources().getConfiguration().locale;
        language = prefs.getString("lang", null);
        // A stored "lang" always wins. On first run the device language is used if it is one of
        // the six supported codes, otherwise "en". The result is stored, so the choice is fixed
        // from then on.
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
        c.l.a.a_2.b(this, language);
        super.onCreate();
        registerActivityLifecycleCallbacks(this);
        updateSecurityProvider();
        checkPlayServices();

        // instance is assigned only after updateSecurityProvider and checkPlayServices, so those
        // two must not read ApplicationLoader.instance.
        instance = this;
        Handler applicationHandler = new Handler(instance.getMainLooper());
        // Each address prefers a value saved in prefs and falls back to the string resource.
        altDomain = prefs.getString("altDomain", getString(R.string.altDomain));
        useAltDomain = !altDomain.equals("primary-domain.example");
        adsAddress = prefs.getString("addrAds", getString(R.string.addrAds));
        agreementAddress = prefs.getString("addrAggreement", getString(R.string.addrAggreement));
        location = prefs.getString("location", "uk");
        oauthAddress = prefs.getString("addrOauth", getString(R.string.addrOauth));
        economicCalendarAddress = prefs.getString("addrEC", getString(R.string.addrEC));
        ccAddress = prefs.getString("addrCC", getString(R.string.addrCC));
        // The fallback members URL is the addrMember resource with "v2/" appended.
        membersApiUrl = prefs.getString("membersApi", getString(R.string.addrMember) + "v2/");
        signalApiUrl = prefs.getString("signalApi", getString(R.string.signalApi));
        isTablet = getResources().getBoolean(R.bool.is_tablet);
        // isRegionRestricted reads location and playServicesAvailable. Both are set above, so this
        // call must stay after them.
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
        // If the package info cannot be read, an empty key is passed on.
        String api_key = "";
        if (appInfo != null) {
            api_key = appInfo.metaData.getString("api_key");
        }
        // 通过apikey初始化pushSDK
        c.c.a.a.b_2.E(getApplicationContext(), 0, api_key);
    }

    public void checkPlayServices() {
        Object lock = e_2.c_4;
        e_2 googleAPI = e_2.d;
        int result = googleAPI.e(this);
        // Only a result of 0 counts as available.
        playServicesAvailable = (result == 0);
    }

    public final void updateSecurityProvider() {
        try {
            c.f.a.d.j.a_2.a(this);
        } catch (h_2 e) {
            Object lock = e_2.c_4;
            e_2 googleAPI = e_2.d;
            googleAPI.g(this, e.a());
        } catch (g_2 e) {
        }
    }

    /**
     * Restricted means location equals "cn" in any letter case, or Play services are unavailable.
     */
    public boolean isRegionRestricted() {
        return location.equalsIgnoreCase("cn") || !playServicesAvailable;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The count rises on start and falls on stop, so it is above zero while any activity is
        // started.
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
