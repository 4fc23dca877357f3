/*
 * Shows a swipeable set of intro pages for one app section, chosen by the "section" extra, with a
 * row of dots, a skip button and a next/start button. onCreate fills in the titles, text-array ids
 * and images for that section, and IntroPagerAdapter builds each page from them. In right-to-left
 * mode the pager positions run backwards: the adapter maps pager position p to page length-1-p,
 * the pager opens on its last position, and next moves toward position 0. Skip, back, or next on
 * the last page all store true under the section key in the "PFPref" preferences; only the "intro"
 * section then opens another screen.
 */
package com.obvetec.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import androidx.appcompat.app.AppCompatActivity;

import app.util.AppHelpers;
import com.yariksoffice.lingver.Lingver;

import com.obvetec.R;
import com.obvetec.services.ApplicationLoader;

public class Introduction extends AppCompatActivity
{
    public static final int startIndex = 0;

    public ViewPager pager;
    public Button skipButton;
    public Button nextButton;
    public LinearLayout dotsLayout;
    /**
     * The colour arrays are indexed by pager position, so each resource array needs at least as
     * many entries as the section has pages, which is five for "intro".
     */
    public int[] activeDotColors;
    public int[] inactiveDotColors;
    public int[] backgroundColors;

    public String section;
    public String[] titles;
    public int[] pageImages;
    public int[] pageTextIds;
    public View root;
    public boolean rightToLeft;

    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener(){
        @Override
        public void onPageScrollStateChanged(int state) { }
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
        @Override
        public void onPageSelected(int position) {

            updateDots(position);

            // The last page (first one in right-to-left order) shows the start button
            if(position == (!rightToLeft ? (pageTextIds.length - 1) : 0))
            {
                nextButton.setText(getString(R.string.introStart));
                skipButton.setVisibility(View.GONE);
            }
            else
            {
                nextButton.setText(getString(R.string.introNext));
                skipButton.setVisibility(View.VISIBLE);
            }
        }
    };

    public final void updateDots(int position)
    {
        TextView[] dots = new TextView[pageTextIds.length];

        root.setBackgroundColor(backgroundColors[position]);

        // Drops the previous dots so that each call leaves exactly one dot per page.
        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(this);
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(35);
            // Every dot first takes the inactive colour for the current position; the dot at that
            // position is then switched to the matching active colour.
            dots[i].setTextColor(inactiveDotColors[position]);
            dotsLayout.addView(dots[i]);
        }

        if (dots.length > 0)
            dots[position].setTextColor(activeDotColors[position]);
    }

    public final void finishIntro()
    {
        SharedPreferences preferences = getSharedPreferences("PFPref", 0);
        // apply() updates the in-memory preferences at once and writes them to disk in the
        // background, before any next screen starts.
        preferences.edit().putBoolean(section, true).apply();
        if(section.equals("intro"))
        {
            // For en, fa, ar and ka the intro leads to pforexTutorial with launchMain set; any
            // other language goes to MainActivity with a catID extra.
            Intent intent = ((ApplicationLoader.language.equals("en") || ApplicationLoader.language.equals("fa") || ApplicationLoader.language.equals("ar") || ApplicationLoader.language.equals("ka")) ? new Intent(Introduction.this, pforexTutorial.class) : new Intent(Introduction.this, MainActivity.class));

            if(ApplicationLoader.language.equals("en") || ApplicationLoader.language.equals("fa") || ApplicationLoader.language.equals("ar") || ApplicationLoader.language.equals("ka"))
            {
                intent.putExtra("launchMain", true);
            }
            else
            {
                intent.putExtra("catID", "1004");
            }

            startActivity(intent);
        }

        // Every section closes here; only "intro" opens a new screen first.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back counts as finishing, so it also saves the section's flag.
        finishIntro();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Lingver.getInstance().setLocale(this, ApplicationLoader.language, AppHelpers.localeCountry());

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_introduction);

        root = findViewById(R.id.layRoot);
        // The extra must match one of the cases below: switching on a null String throws
        // NullPointerException, and an unmatched value leaves the arrays null for the code that
        // follows.
        section = getIntent().getStringExtra("section");
        switch (section)
        {
            case "intro":
                titles = getResources().getStringArray(R.array.introTitles);
                pageTextIds = new int[]{R.array.introEdu, R.array.introRebate, R.array.introSetting, R.array.introBrokers, R.array.introAdvSetting};
                pageImages = new int[]{R.drawable.intro_edu, R.drawable.intro_rebate, R.drawable.intro_setting_signal, R.drawable.intro_broker, R.drawable.intro_settings};
                break;

            case "member":
                titles = getResources().getStringArray(R.array.memberTitles);
                pageTextIds = new int[]{R.array.memberMember, R.array.memberCapabilities};
                pageImages = new int[]{R.drawable.ic_members, R.drawable.ic_members};
                break;

            case "trading":
                titles = getResources().getStringArray(R.array.tradingTitles);
                pageTextIds = new int[]{R.array.tradingTrading, R.array.tradingCustomize, R.array.tradingSchool};
                pageImages = new int[]{R.drawable.ic_signals, R.drawable.ic_signals, R.drawable.ic_signals};
                break;

            case "binary":
                titles = getResources().getStringArray(R.array.binaryTitles);
                pageTextIds = new int[]{R.array.binaryBinary, R.array.binaryCustomize, R.array.binarySchool};
                pageImages = new int[]{R.drawable.ic_binary_option_signals, R.drawable.ic_binary_option_signals, R.drawable.ic_binary_option_signals};
                break;

            case "technical":
                titles = getResources().getStringArray(R.array.technicalTitles);
                pageTextIds = new int[]{R.array.technicalTechnical, R.array.technicalCustomize, R.array.technicalSchool};
                pageImages = new int[]{R.drawable.ic_technical_analysis, R.drawable.ic_technical_analysis, R.drawable.ic_technical_analysis};
                break;

            case "reviewBroker":
                titles = getResources().getStringArray(R.array.reviewFxTitles);
                pageTextIds = new int[]{R.array.reviewFxBrokers, R.array.reviewFxSuitabe};
                pageImages = new int[]{R.drawable.ic_broker, R.drawable.ic_broker};
                break;

            case "reviewBinary":
                titles = getResources().getStringArray(R.array.reviewBOTitles);
                pageTextIds = new int[]{R.array.reviewBOBrokers, R.array.reviewBOSuitabe};
                pageImages = new int[]{R.drawable.ic_broker, R.drawable.ic_binary_options};
                break;
        }

        activeDotColors = getResources().getIntArray(R.array.array_dot_active);
        inactiveDotColors = getResources().getIntArray(R.array.array_dot_inactive);
        backgroundColors = getResources().getIntArray(R.array.bg_colors);

        // This resource flag, not the layout direction, decides the page order used throughout the
        // activity.
        rightToLeft = getResources().getBoolean(R.bool.is_right_to_left);

        pager = (ViewPager) findViewById(R.id.introPager);
        dotsLayout = (LinearLayout) findViewById(R.id.layDots);
        skipButton = (Button) findViewById(R.id.btn_skip);
        nextButton = (Button) findViewById(R.id.btn_next);

        // Dots are drawn for the starting position before the pager has an adapter; in RTL with
        // three pages, that position is 2.
        updateDots(rightToLeft ? (pageTextIds.length - 1) : startIndex);

        IntroPagerAdapter adapter = new IntroPagerAdapter();
        pager.setAdapter(adapter);
        // getCount() returns the page count, so this opens on the last position, matching the dots drawn
        // above.
        if(rightToLeft)
            pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        // Added after the opening setCurrentItem, so that starting position is not reported to
        // onPageSelected; only updateDots above has handled it.
        pager.addOnPageChangeListener(pageChangeListener);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishIntro();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Next steps one position toward the end of the reading order, or gives -1 when
                // already there. For example, "member" in RTL opens on position 1; next gives 0,
                // and next again gives -1, which finishes the intro.
                int index = rightToLeft ? ((pager.getCurrentItem() - 1) >= 0 ? (pager.getCurrentItem() - 1) : -1) :
                        ((pager.getCurrentItem() + 1) < pager.getAdapter().getCount() ? (pager.getCurrentItem() + 1) : -1);

                if(index != -1)
                    pager.setCurrentItem(index);
                else
                    finishIntro();
            }
        });
    }

    /**
     * Builds one page per entry of pageTextIds, reading the activity's arrays and its direction
     * flag.
     */
    public class IntroPagerAdapter extends PagerAdapter
    {
        public IntroPagerAdapter()
        {
            inflater = (LayoutInflater) Introduction.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public LayoutInflater inflater;

        @Override
        public int getCount() {

            return pageTextIds.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {

            // Each page is keyed by its own view, which instantiateItem() returns.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Converts the pager position to the page index; with five pages in RTL, position 0
            // shows page 4 and position 4 shows page 0.
            position = !rightToLeft ? position : (pageTextIds.length - 1 - position);

            // Each page's lines come from the string-array resource whose id is stored for that
            // page.
            String[] texts = getResources().getStringArray(pageTextIds[position]);

            View pageView = inflater.inflate(R.layout.introduction_pager_item, container, false);
            ((TextView) pageView.findViewById(R.id.txtTitle)).setText(titles[position]);
            ((ImageView) pageView.findViewById(R.id.imgImage)).setImageResource(pageImages[position]);
            LinearLayout layTexts = ((LinearLayout) pageView.findViewById(R.id.layIntroTexts));

            for (String text : texts) {
                // Each item is inflated without attaching, so it gets layTexts' layout params and
                // is added only once below. The cast assumes the item layout's root is a TextView.
                // Joining the fromHtml result with strings turns it into plain text.
                View itemView = inflater.inflate(R.layout.txt_intro_item, layTexts, false);
                ((TextView) itemView).setText(Html.fromHtml("&#8226;") + " " + text);
                layTexts.addView(itemView);
            }

            // The adapter must add the page to the container itself; destroyItem later removes
            // this same view.
            container.addView(pageView);

            return pageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            // Removes the view that instantiateItem() added for this position.
            container.removeView((View) view);
        }
    }

}
