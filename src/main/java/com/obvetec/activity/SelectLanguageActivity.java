/*
 * Shows one tappable entry for each language listed in the asset file languages.pfl and handles
 * the language choice. Each entry carries its language code as the view tag and its display word
 * as its text. Tapping an entry that differs from the current ApplicationLoader.language stores
 * the choice in the "PFPref" preferences and switches the locale. Either way the tap marks
 * "selectLang" as done, moves on to the Introduction screen and closes this one.
 */
package com.obvetec.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import common.text.StringUtils;
import app.util.AppHelpers;
import com.yariksoffice.lingver.Lingver;

import com.obvetec.R;
import com.obvetec.services.ApplicationLoader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class SelectLanguageActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Lingver.getInstance().setLocale(this, ApplicationLoader.language, AppHelpers.localeCountry());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_language);

        final LinearLayout layLanguages = (LinearLayout) findViewById(R.id.layLanguages);

        View.OnClickListener onLangClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences shPref = getSharedPreferences("PFPref",
                        MODE_PRIVATE);

                // The tag is the language code read from the second line of this entry's group in
                // the asset file.
                String lang = (String) v.getTag();
                // Picking the language already in use skips the save and the locale switch, but
                // still sets "selectLang" and continues.
                if (!lang.equals(ApplicationLoader.language)) {
                    ApplicationLoader.language = lang;
                    shPref.edit()
                            .putString(
                                    "lang",
                                    ApplicationLoader.language)
                            .apply();

                    // The clicked view is the TextView built below, so its text is the display
                    // word, which is stored next to the code under "langWord".
                    TextView tvLang = (TextView) v;
                    shPref.edit()
                            .putString(
                                    "langWord",
                                    tvLang.getText().toString()).apply();

                    // switch to the chosen language
                    Lingver.getInstance().setLocale(SelectLanguageActivity.this, lang, AppHelpers.localeCountry());

                    getSharedPreferences("PFPref", MODE_PRIVATE).edit()
                            .putBoolean("selectLang", true).apply();
                    openIntroduction(SelectLanguageActivity.this);

                    finish();
                } else {
                    StringUtils.putPreference(shPref, "selectLang",
                            true);
                    openIntroduction(SelectLanguageActivity.this);
                    finish();
                }

            }
        };

        BufferedReader reader = null;
        try {
            AssetManager assets = getAssets();

            reader = new BufferedReader(new InputStreamReader(
                    assets.open("languages.pfl")));

            // Each entry takes three lines: an integer, the language code and the word shown. The
            // first line must parse as an int, since Integer.parseInt throws otherwise.
            String line;
            while ((line = reader.readLine()) != null) {
                int ordinal = Integer.parseInt(line);

                String lang = reader.readLine();

                String word = reader.readLine();

                TextView txtLang = (TextView) getLayoutInflater().inflate(
                        R.layout.language_textview, layLanguages, false);
                txtLang.setTag(lang);
                txtLang.setText(word);
                txtLang.setOnClickListener(onLangClick);

                layLanguages.addView(txtLang);
            }
        } catch (IOException e) {
            e.toString();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.toString();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Starts Introduction with section "intro" from the application context; both callers here
     * finish this activity right afterwards.
     */
    public static void openIntroduction(SelectLanguageActivity selectLanguageActivity) {
        Intent intent = new Intent(selectLanguageActivity.getApplicationContext(), Introduction.class);
        intent.putExtra("section", "intro");
        selectLanguageActivity.startActivity(intent);
    }
}
