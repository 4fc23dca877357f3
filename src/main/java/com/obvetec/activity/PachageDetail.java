/*
 * Shows the package-detail layout. Its only other step applies the app's chosen locale before
 * super.onCreate, so the layout inflates in that language.
 */
package com.obvetec.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.util.AppHelpers;
import com.yariksoffice.lingver.Lingver;

import com.obvetec.R;
import com.obvetec.services.ApplicationLoader;

public class PachageDetail extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Lingver.getInstance().setLocale(this, ApplicationLoader.language, AppHelpers.localeCountry());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pachage_detail);
    }
}
