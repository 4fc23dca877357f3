/*
 * Hosts a NewsFragment for one kind of news and offers a filter popup for the subcategories of the
 * category the fragment reports as selected. The intent's "type" extra picks the title and is
 * passed on to the fragment. The fragment calls back through OnCategorySelectedListener, which
 * stores categoryId and subCategoryId and invalidates the options menu. onCreateOptionsMenu then
 * reloads newsCategories from DatabaseHelper and shows the filter item only for a real category
 * that has entries. Ticking a box in the popup writes isinterested to the newscats table and
 * updates the cached item.
 */
package com.obvetec.activity;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.database.DatabaseHelper;
import app.review.ui.NewsFragment;

import app.util.AppHelpers;
import com.yariksoffice.lingver.Lingver;

import com.obvetec.R;
import com.obvetec.model.newsCat;
import com.obvetec.services.ApplicationLoader;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class News extends AppCompatActivity {

    /**
     * categoryId stays "all" until the fragment picks a category. "all" means no filter and keeps
     * the filter item hidden. Once set, both ids are parsed with Integer.valueOf in the menu code,
     * so they must hold decimal numbers.
     */
    public String categoryId = "all", subCategoryId;

    /**
     * Reloaded on each menu rebuild for a specific category. Positions in this list are the
     * checkbox tags the popup uses.
     */
    public List<newsCat> newsCategories;
    public NewsFragment newsFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Lingver.getInstance().setLocale(this, ApplicationLoader.language, AppHelpers.localeCountry());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);

        Set<String> ids = new HashSet<>();

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        setTitle(getString(R.string.title_activity_news));

        String type = getIntent().getStringExtra("type");

        // For any type other than these three cases, the generic news title set above stays.
        switch (type) {
            case "binary":
                setTitle(getString(R.string.Binary_news));

                break;
            case "market":
                setTitle(getString(R.string.Market_News));
                break;
            case "broker":
                setTitle(getString(R.string.Broker_News));
                break;
        }

        newsFragment = new NewsFragment();

        newsFragment.categoryListener = new NewsFragment.OnCategorySelectedListener() {
            @Override
            public void onCategorySelected(String categoryId, String subCategoryId) {
                // A null category from the fragment is mapped back to "all", so the menu code can
                // always call equals on categoryId.
                if(categoryId == null)
                    News.this.categoryId = "all";
                else
                    News.this.categoryId = categoryId;

                News.this.subCategoryId = subCategoryId;
                // Makes onCreateOptionsMenu run again so the filter item's visibility follows the
                // new selection.
                invalidateOptionsMenu();
            }
        };

        // The fragment gets the same type extra, so the fragment's content and the title agree on
        // which kind of news is shown.
        Bundle arg = new Bundle();
        arg.putString("type", getIntent().getStringExtra("type"));
        newsFragment.setArguments(arg);


        getFragmentManager().beginTransaction().replace(R.id.frameMain, newsFragment).commit();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.news, menu);
        // With "all", newsCategories keeps whatever it last held. The && below short-circuits, so
        // the item is hidden without reading the list.
        if (!categoryId.equals("all")) {
            newsCategories = DatabaseHelper.getInstance(News.this).getNewsCats(Integer.valueOf(categoryId), Integer.valueOf(subCategoryId));
        }
        menu.findItem(R.id.action_news_filter).setVisible(!categoryId.equals("all") && newsCategories.size() > 0);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        if (item.getItemId() == R.id.action_news_filter) {
            View anchor = findViewById(R.id.action_news_filter);
            PopupWindow popup = new PopupWindow(this);
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            final View layout = layoutInflater.inflate(R.layout.popup_news, null);

            ViewGroup layContainer = (ViewGroup) layout.findViewById(R.id.layContainer);

            CheckBox modelCheckBox;

            CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The tag is the list index set when the box was built, which maps the box
                    // back to its newsCat.
                    int position = (int) buttonView.getTag();
                    DatabaseHelper db = DatabaseHelper.getInstance(News.this);

                    int newsCatId = Integer.valueOf(newsCategories.get(position).getId());
                    int newsCatRootId = Integer.valueOf(newsCategories.get(position).getRootId());

                    ContentValues values = new ContentValues();
                    values.put("isinterested", isChecked ? 1 : 0);
                    // The row is matched on both id and root. The in-memory flag is then set too,
                    // so reopening the popup shows the new state without reading the database
                    // again.
                    db.database.update("newscats", values, "id=" + newsCatId + " AND root=" + newsCatRootId, null);

                    newsCategories.get(position).setInterested(isChecked);
                }
            };

            // One checkbox is built per category, in list order, and the tag i ties each box to
            // its entry.
            for (int i = 0; i < newsCategories.size(); i++) {
                modelCheckBox = (CheckBox) layoutInflater.inflate(R.layout.check_box, null);
                modelCheckBox.setText(newsCategories.get(i).getTitle());
                modelCheckBox.setTag(i);
                // setChecked runs before the listener is attached, so ticking the stored state
                // here causes no database writes.
                modelCheckBox.setChecked(newsCategories.get(i).isInterested());
                modelCheckBox.setOnCheckedChangeListener(listener);
                layContainer.addView(modelCheckBox);
            }

            popup.setContentView(layout);

            popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // A focusable popup takes input focus, so keys such as back go to it while it is
            // shown.
            popup.setFocusable(true);
            // Set a drawable impl background
            popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.popup_shadow));
            // Anchored under the action-bar view of the filter item, found by its menu id.
            popup.showAsDropDown(anchor);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
