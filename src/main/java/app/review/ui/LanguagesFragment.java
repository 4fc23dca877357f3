/*
 * Lists the languages read from the languages.pfl asset, marks the one saved under "lang" in the
 * "PFPref" preferences, and applies another one when it is picked. A pick stores the code and its
 * label, updates ApplicationLoader.language, empties the "ec" table, sets the JSON column of every
 * "Signal" row to an empty string, and switches the app locale through Lingver. It then finishes
 * the host activity with result code 8888 and a "langChanged" extra; the host must be a
 * LanguagesActivity or a Preferences, since the else branch casts to the latter.
 */
package app.review.ui;

import app.util.AppHelpers;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obvetec.R;
import com.obvetec.activity.LanguagesActivity;
import com.obvetec.activity.Preferences;
import com.obvetec.services.ApplicationLoader;
import com.yariksoffice.lingver.Lingver;

import app.adapter.LanguageAdapter;
import app.database.DatabaseHelper;
import app.model.UserRecord;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class LanguagesFragment extends Fragment {

    public List<UserRecord> languages;
    public String selectedLanguage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_languages, container, false);

        view.findViewById(R.id.layChanging);
        final SharedPreferences prefs = getActivity()
                .getSharedPreferences("PFPref", 0);
        this.languages = new ArrayList<>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(getActivity().getAssets().open("languages.pfl")));
            // each entry takes three lines: the id followed by two text lines
            while (true) {
                String str = reader.readLine();
                if (str == null) {
                    break;
                }
                // Integer.valueOf throws NumberFormatException on an id line that is not a number,
                // and the IOException handler below does not catch it. If the file ends partway
                // through an entry, readLine gives null for the missing text lines.
                int id = Integer.valueOf(str).intValue();
                this.languages.add(new UserRecord(id, null, reader.readLine(), reader.readLine(), false));
            }
        } catch (IOException e) {
            e.toString();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e2) {
                    e2.toString();
                }
            }
        }
        // Without a saved value the selection defaults to "en-US".
        this.selectedLanguage = prefs.getString("lang", "en-US");
        for (UserRecord language : this.languages) {
            // The saved code is compared with each record's email field, and the record that
            // matches is flagged through remember, which the click handler reads as the current
            // language.
            if (this.selectedLanguage.equals(language.email)) {
                language.remember = true;
            }
        }
        ListView list = (ListView) view.findViewById(R.id.language_list);
        LanguageAdapter adapter = new LanguageAdapter(getActivity(), this.languages);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Tapping the language already in use returns at once and leaves the preferences,
                // database and locale untouched.
                if (languages.get(i).remember)
                    return;

                selectedLanguage = languages.get(i).email;
                // The code and the label are written in two separate apply calls.
                prefs.edit().putString("lang", selectedLanguage).apply();
                prefs.edit().putString("langWord", languages.get(i).name).apply();
                ApplicationLoader.language = selectedLanguage;
                DatabaseHelper dbHelper = DatabaseHelper.getInstance(getActivity());
                // Passing null as the where clause removes every row of "ec"; the update below
                // likewise reaches every "Signal" row.
                dbHelper.database.delete("ec", null, null);
                DatabaseHelper dbHelper2 = DatabaseHelper.getInstance(getActivity());
                ContentValues contentValues = new ContentValues();
                contentValues.put("JSON", "");
                dbHelper2.database.update("Signal", contentValues, null, null);
                // The country part of the locale comes from AppHelpers.localeCountry.
                Lingver.getInstance().setLocale(getActivity(), selectedLanguage, AppHelpers.localeCountry());
                if (getActivity() instanceof LanguagesActivity) {
                    LanguagesActivity activity = (LanguagesActivity) getActivity();
                    Intent intent = new Intent();
                    intent.putExtra("langChanged", true);
                    // Both branches return the same result code and extra, so the caller sees the
                    // change the same way from either host.
                    activity.setResult(8888, intent);
                    activity.finish();
                } else {
                    Preferences activity = (Preferences) getActivity();
                    Intent intent = new Intent();
                    intent.putExtra("langChanged", true);
                    activity.setResult(8888, intent);
                    activity.finish();
                }
            }
        });
        return view;
    }
}
