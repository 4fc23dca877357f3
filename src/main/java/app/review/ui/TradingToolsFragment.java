/*
 * Hosts six trading calculator pages in a ViewPager with a sliding tab strip: pip value, position
 * size, margin, pivot points, a market-session clock and symbol correlations. Each calculator page
 * reads its inputs, checks them locally, posts them to a server endpoint through ApiCall and
 * writes the returned numbers into its labels. The inner pager adapter builds every page on demand
 * and wires listener classes that hold that page's views. The pages share fragment state: the
 * cached symbolNames list, the markets map, the clock views and the time-tick receiver flag.
 * onCreateView must run before any page is built, because the adapter uses the inflater and the
 * symbol list it sets up.
 */
package app.review.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.obvetec.R;
import com.obvetec.model.Market;
import com.obvetec.model.TradingToolsCorrelation;
import com.obvetec.services.ApplicationLoader;
import com.obvetec.tabView.SlidingTabLayout;

import app.ads.sdk.AdManager;
import common.text.StringUtils;
import app.util.AppHelpers;
import app.adapter.CorrelationAdapter;
import app.network.ApiCall;
import app.network.ApiRequest;
import app.util.NumberFormatter;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields below are shared between the fragment and its pager adapter, and the adapter writes
 * most of them while it builds pages.
 */
public class TradingToolsFragment extends Fragment {
    public SlidingTabLayout tabLayout;
    public ViewPager viewPager;

    /**
     * The value -1 means no page has been selected yet. The first page listener writes the
     * selected index here and onResume reads it back.
     */
    public int selectedTab = -1;
    /**
     * Symbol cache filled once by the first successful currencies request and reused by every
     * calculator spinner. onCreateView replaces it with an empty list, so a recreated view fetches
     * the symbols again.
     */
    public List<String> symbolNames;
    public List<String> tabTitles;
    /**
     * Kept from onCreateView because instantiateItem inflates page layouts long after that call
     * returns.
     */
    public android.view.LayoutInflater inflater;
    /**
     * Read from a boolean resource in onViewCreated. When true, the tab titles are reversed and
     * the page positions are mirrored in instantiateItem and destroyItem, so titles and pages stay
     * paired.
     */
    public boolean rightToLeft;
    /**
     * Fragment-wide overlays. setupSymbolSpinner hides loadingView once the symbols are shown, and
     * shows tryAgainLayout when the symbol request fails.
     */
    public View loadingView, tryAgainLayout;
    public TextView tryAgainText;


    /*
     *   Market variables
     * */
    public TextView clockText, sydneyBar, tokyoBar, londonBar, newYorkBar, sydneyHourLabel, tokyoHourLabel, londonHourLabel, newYorkHourLabel;
    public View timeLine;
    /**
     * Pixel width of one hour on the 24-hour session chart. For a 1080 px container it is 1080 /
     * 24 = 45, and every bar offset and the clock line are multiples of it.
     */
    public int hourWidth;
    /**
     * Null until the market sessions are loaded. Case 4 uses this to choose between sending the
     * markets request and starting the clock straight away.
     */
    public Map<String, Market> markets;
    /**
     * Set only when case 4 registers timeTickReceiver, so onDestroy tries to unregister only in
     * that case.
     */
    public boolean receiverRegistered;
    public ProgressBar loadingProgress;
    public LinearLayout helpLayout;

    /**
     * Shows or hides the soft keyboard for whichever view currently holds focus in the activity.
     * When nothing has focus, neither call is made.
     */
    public void toggleKeyboard(boolean show) {
        View view = getActivity().getCurrentFocus();
        android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null) {
            if (show)
                imm.showSoftInput(view, 0);
            else
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Result of the account-currency request made in setupSymbolSpinner. onListReceived gets the
     * currencies plus default names, which are tried in order to pick the initial entry.
     */
    public interface TradingToolsListener {
        void onListReceived(List<String> list, String[] defaults);

        void onFailed();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Only inflates the shell and keeps references to it. The tabs and the pager are wired later,
     * in onViewCreated.
     */
    @Override
    public View onCreateView(android.view.LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.fragment_trading_tools, container, false);
        loadingView = view.findViewById(R.id.layLoading);
        tryAgainLayout = view.findViewById(R.id.layTryAgain);
        tryAgainText = view.findViewById(R.id.txtTryAgain);
        // A fresh empty list here makes the first page built after this view creation request the
        // symbols from the server.
        symbolNames = new ArrayList<>();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        toggleKeyboard(false);
        // The adapter cast assumes onViewCreated has installed a TradingToolsPagerAdapter. The
        // receiver to remove belongs to that adapter instance.
        TradingToolsPagerAdapter adapter = ((TradingToolsPagerAdapter) viewPager.getAdapter());
        // Any exception from unregistering is caught, so a receiver already removed by destroyItem
        // does not stop onDestroy.
        if (receiverRegistered) {
            try {
                getActivity().unregisterReceiver(adapter.timeTickReceiver);
                receiverRegistered = false;
            } catch (Exception e) {
                e.toString();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returns to the page the user last selected, as recorded by the first page-change
        // listener.
        if (selectedTab != -1)
            viewPager.setCurrentItem(selectedTab);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        tabLayout = view.findViewById(R.id.slideRange);
        viewPager = view.findViewById(R.id.pagerTT);

        // Stores the selected page index so onResume can restore that page.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                selectedTab = i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // The list order must match switch cases 0 to 5 in instantiateItem, because getPageTitle
        // indexes this list with the same position.
        tabTitles = new ArrayList<>();
        tabTitles.add(getString(R.string.TTPipValue));
        tabTitles.add(getString(R.string.TTPositionSize));
        tabTitles.add(getString(R.string.TTMargin));
        tabTitles.add(getString(R.string.TTPivot));
        tabTitles.add(getString(R.string.TTMarkets));
        tabTitles.add(getString(R.string.TTCorrelation));

        rightToLeft = getResources().getBoolean(R.bool.is_right_to_left);
        // Reversing the titles matches the mirrored mapping in instantiateItem, where position p
        // builds case size - 1 - p. With six tabs, position 0 then shows the correlation page
        // under the correlation title.
        if (rightToLeft)
            Collections.reverse(tabTitles);
        // Installed after the title list is complete, because getCount and getPageTitle read
        // tabTitles directly.
        viewPager.setAdapter(new TradingToolsPagerAdapter());

        // Hides the soft keyboard whenever a new page is selected, so a keyboard opened on one
        // calculator does not cover the next one.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                toggleKeyboard(false);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // In right-to-left mode the last position maps to case 0, so the pager opens on the pip
        // value page just as the left-to-right layout does.
        if (rightToLeft)
            viewPager.setCurrentItem(tabTitles.size() - 1);

        // Styling and the tab view ids are set before setViewPager, which links the strip to this
        // pager and its titles.
        tabLayout.setDividerColors(Color.TRANSPARENT);
        tabLayout.setIndColor(0xFFA0A0A0);
        tabLayout.setBackColor(0xFFEFEFF4);
        tabLayout.tabViewLayoutId = R.layout.sliding_tab_view;
        tabLayout.tabViewTextViewId = R.id.txtTitle;

        tabLayout.setViewPager(viewPager);

    }

    /**
     * Builds each calculator page when the pager asks for it and holds the helpers the pages
     * share: symbol and currency loading, the market clock and the time-tick receiver.
     */
    public class TradingToolsPagerAdapter extends PagerAdapter {
        public final TradingToolsFragment fragment = TradingToolsFragment.this;

        /**
         * Passes the page's ScrollView to ScrollTimer with 700 and 800 millisecond arguments. The
         * result callbacks call this after a successful response so the results come into view.
         */
        public void scrollToBottomDelayed(final ScrollView sv) {
            new ScrollTimer(this, 700L, 800L, sv).start();
        }

        @SuppressLint({"SetJavaScriptEnabled", "SetTextI18n"})
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View rootView;
            // Mirrors the position in right-to-left mode. With six titles, position 1 becomes 6 -
            // 1 - 1 = 4, the markets page.
            if (rightToLeft)
                position = tabTitles.size() - position - 1;

            switch (position) {
                case 0:
                    // Pip value page: a symbol, an account currency and a trade size go to the
                    // pipValue endpoint.
                    rootView = inflater.inflate(R.layout.trading_tools_pip, container, false);

                    final Spinner spinSymbols = (Spinner) rootView.findViewById(R.id.spinCPair);
                    final Spinner spinCurrencies = (Spinner) rootView.findViewById(R.id.spinAccCurrency);
                    final EditText tradeSize = (EditText) rootView.findViewById(R.id.etxtSize);
                    final TextView lblPipValue = (TextView) rootView.findViewById(R.id.txtPipValue);
                    final TextView lblErr = (TextView) rootView.findViewById(R.id.txtErr);
                    final TextView lblResult = (TextView) rootView.findViewById(R.id.txtResultLable);

                    // The key "pipValue" is sent as tradingTool with the currency request, so the
                    // server can return currencies for this calculator.
                    setupSymbolSpinner(rootView, "pipValue", false);

                    // Typing in the size field hides any earlier error. Only afterTextChanged does
                    // any work.
                    tradeSize.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            lblErr.setVisibility(View.GONE);
                        }
                    });

                    Button btnCalculatePipValue = (Button) rootView.findViewById(R.id.btnCalculate);
                    // The listener receives all the views it needs, because it lives outside this
                    // method and reads them again on each click.
                    btnCalculatePipValue.setOnClickListener(new PipValueClickListener(tradeSize, lblErr, lblResult, spinCurrencies, btnCalculatePipValue, lblPipValue, spinSymbols, rootView));
                    break;
                case 1:
                    // Position size page: account balance, risk percent and stop loss give an
                    // amount at risk and lot sizes.
                    rootView = inflater.inflate(R.layout.trading_tools_position_size, container, false);

                    final Spinner spinnerSymbolsPosSize = (Spinner) rootView.findViewById(R.id.spinCPair);
                    final Spinner spinnerCurrenciesPosSize = (Spinner) rootView.findViewById(R.id.spinAccCurrency);
                    final EditText tradeSizePosSize = (EditText) rootView.findViewById(R.id.etxtSize);
                    final EditText riskPercentage = (EditText) rootView.findViewById(R.id.etxtRisk);
                    final EditText stopLoss = (EditText) rootView.findViewById(R.id.etxtSL);
                    final TextView lblAmountRisk = (TextView) rootView.findViewById(R.id.txtAmountAtRisk);
                    final TextView lblPosSize = (TextView) rootView.findViewById(R.id.txtPosSize);
                    final TextView lblStdLots = (TextView) rootView.findViewById(R.id.txtStdLots);
                    final TextView lblMiniLots = (TextView) rootView.findViewById(R.id.txtMiniLots);
                    final TextView lblMicroLots = (TextView) rootView.findViewById(R.id.txtMicroLots);
                    final TextView lblErrPosSize = (TextView) rootView.findViewById(R.id.txtErr);

                    // Uses the same symbol and currency loading as the other calculators, with
                    // "posSize" as the tool key.
                    setupSymbolSpinner(rootView, "posSize", false);

                    Button btnCalculatePosSize = (Button) rootView.findViewById(R.id.btnCalculate);
                    btnCalculatePosSize.setOnClickListener(new PositionSizeClickListener(tradeSizePosSize, lblErrPosSize, riskPercentage, stopLoss,
                            btnCalculatePosSize, lblAmountRisk, lblPosSize, lblStdLots, lblMiniLots, lblMicroLots,
                            spinnerSymbolsPosSize, spinnerCurrenciesPosSize, rootView));

                    break;

                case 2:
                    // Margin page: a symbol, an account currency, a trade size and a leverage
                    // choice go to the margin endpoint.
                    rootView = inflater.inflate(R.layout.trading_tools_margin, container, false);

                    final Spinner spinSymbolsMargin = (Spinner) rootView.findViewById(R.id.spinCPair);
                    final Spinner spinCurrenciesMargin = (Spinner) rootView.findViewById(R.id.spinAccCurrency);
                    final EditText tradeSizeMargin = (EditText) rootView.findViewById(R.id.etxtSize);
                    final Spinner spinnerLeverage = (Spinner) rootView.findViewById(R.id.spinLeverage);
                    final TextView lblErrMargin = (TextView) rootView.findViewById(R.id.txtErr);
                    final TextView lblResultMargin = (TextView) rootView.findViewById(R.id.txtResultLable);
                    final TextView lblRequiredMargin = (TextView) rootView.findViewById(R.id.txtRequiredMargin);

                    // Leverage ratios, also handed to MarginClickListener. The listener maps the
                    // spinner position back into this array, so the array order must match the
                    // displayed list.
                    String[] leverageArr = new String[]{"1", "2", "3", "5", "10", "15", "20", "25", "30",
                            "33", "50", "66", "75", "100", "125", "150", "175", "200", "300", "400", "500"};
                    List<String> leverageList = new ArrayList<>();
                    // Builds labels such as "1:100". The bound 21 equals the array length, so
                    // every ratio gets exactly one label.
                    for (int q = 0; q < 21; q++)
                        leverageList.add("1:" + leverageArr[q]);
                    ArrayAdapter<String> leverageAdapter = new ArrayAdapter<>(TradingToolsFragment.this.getActivity(), R.layout.spinner_white_text, leverageList);
                    leverageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerLeverage.setAdapter(leverageAdapter);

                    // The tool key "margin" selects the currency list for this calculator.
                    setupSymbolSpinner(rootView, "margin", false);

                    Button btnCalculateMargin = (Button) rootView.findViewById(R.id.btnCalculate);
                    btnCalculateMargin.setOnClickListener(new MarginClickListener(tradeSizeMargin, lblErrMargin, lblResultMargin, spinCurrenciesMargin,
                            btnCalculateMargin, lblRequiredMargin, spinSymbolsMargin, leverageArr, spinnerLeverage, rootView));

                    break;

                case 3:
                    // Pivot page: it works either from a server symbol and timeframe (auto) or
                    // from typed high, low, open and close values (manual).
                    rootView = inflater.inflate(R.layout.trading_tools_pivot, container, false);

                    final Spinner spinnerSymbolsPivot = (Spinner) rootView.findViewById(R.id.spinCPair);
                    final Spinner spinnerTypePivot = (Spinner) rootView.findViewById(R.id.spinType);
                    Spinner spinnerTFPivot = (Spinner) rootView.findViewById(R.id.spinTF);

                    final TextView r1Pivot = (TextView) rootView.findViewById(R.id.txtR1);
                    final TextView r2Pivot = (TextView) rootView.findViewById(R.id.txtR2);
                    final TextView r3Pivot = (TextView) rootView.findViewById(R.id.txtR3);
                    final TextView r4Pivot = (TextView) rootView.findViewById(R.id.txtR4);
                    final TextView ppPivot = (TextView) rootView.findViewById(R.id.txtPP);
                    final TextView s1Pivot = (TextView) rootView.findViewById(R.id.txtS1);
                    final TextView s2Pivot = (TextView) rootView.findViewById(R.id.txtS2);
                    final TextView s3Pivot = (TextView) rootView.findViewById(R.id.txtS3);
                    final TextView s4Pivot = (TextView) rootView.findViewById(R.id.txtS4);
                    final TextView errPivot = (TextView) rootView.findViewById(R.id.txtErr);

                    final View layManualPivot = rootView.findViewById(R.id.layManual);
                    final View layAutoPivot = rootView.findViewById(R.id.layAuto);

                    final EditText highPivot = (EditText) rootView.findViewById(R.id.etxtHigh);
                    final EditText lowPivot = (EditText) rootView.findViewById(R.id.etxtLow);
                    final EditText openPivot = (EditText) rootView.findViewById(R.id.etxtOpen);
                    final EditText closePivot = (EditText) rootView.findViewById(R.id.etxtClose);

                    final SwitchCompat swManualPivot = (SwitchCompat) rootView.findViewById(R.id.swManual);

                    // One watcher is shared by all four price fields, so editing any of them hides
                    // the pivot error.
                    TextWatcher tw = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            errPivot.setVisibility(View.GONE);
                        }
                    };
                    highPivot.addTextChangedListener(tw);
                    lowPivot.addTextChangedListener(tw);
                    openPivot.addTextChangedListener(tw);
                    closePivot.addTextChangedListener(tw);
                    // This listener is replaced by the one set after the timeframe adapter, which
                    // also hides the error and additionally swaps the manual and auto layouts.
                    swManualPivot.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            errPivot.setVisibility(View.GONE);
                        }
                    });

                    // Timeframe codes are sent unchanged as the "tf" parameter. Selection 0 makes
                    // the first code the default.
                    String[] timeFramesArr = new String[]{"M1", "M5", "M15", "M30", "H1", "H4", "D1", "W1", "MN"};
                    ArrayAdapter<String> aaTFPivot = new ArrayAdapter<String>(TradingToolsFragment.this.getActivity(), R.layout.spinner_white_text, timeFramesArr);
                    aaTFPivot.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerTFPivot.setAdapter(aaTFPivot);
                    spinnerTFPivot.setSelection(0);
                    // A checked switch shows the manual price fields and hides the auto symbol and
                    // timeframe fields. Unchecked does the opposite.
                    swManualPivot.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean state) {
                            errPivot.setVisibility(View.GONE);
                            layManualPivot.setVisibility(state ? View.VISIBLE : View.GONE);
                            layAutoPivot.setVisibility(state ? View.GONE : View.VISIBLE);
                        }
                    });

                    setupSymbolSpinner(rootView, "pivot", false);

                    // Filled by the pivots response and read by the type spinner listener. It
                    // lives as long as the page, and entries are overwritten by name rather than
                    // cleared between calculations.
                    final Map<String, Object> pivots = new HashMap<String, Object>();
                    final Button btnCalculatePivot = (Button) rootView.findViewById(R.id.btnCalculate);
                    btnCalculatePivot.setOnClickListener(new PivotsClickListener(swManualPivot, spinnerSymbolsPivot, spinnerTFPivot,
                            highPivot, lowPivot, openPivot, closePivot, errPivot, btnCalculatePivot,
                            r1Pivot, r2Pivot, r3Pivot, r4Pivot, ppPivot, s1Pivot, s2Pivot, s3Pivot, s4Pivot,
                            pivots, spinnerTypePivot, rootView));
                    break;

                case 4:

                    // Markets page: four session bars on a 24-hour axis, hour labels adjusted to
                    // the device time zone, and a clock line refreshed once a minute.
                    rootView = inflater.inflate(R.layout.trading_tools_markets, container, false);
                    sydneyBar = (TextView) rootView.findViewById(R.id.txtSydney);
                    tokyoBar = (TextView) rootView.findViewById(R.id.txtTokyo);
                    londonBar = (TextView) rootView.findViewById(R.id.txtLondon);
                    newYorkBar = (TextView) rootView.findViewById(R.id.txtNewYork);

                    sydneyHourLabel = (TextView) rootView.findViewById(R.id.txtSydneyH);
                    tokyoHourLabel = (TextView) rootView.findViewById(R.id.txtTokyoH);
                    londonHourLabel = (TextView) rootView.findViewById(R.id.txtLondonH);
                    newYorkHourLabel = (TextView) rootView.findViewById(R.id.txtNewYorkH);

                    loadingProgress = (ProgressBar) rootView.findViewById(R.id.loadingMarketHours);
                    helpLayout = (LinearLayout) rootView.findViewById(R.id.layHelp);

                    final View layTimes = rootView.findViewById(R.id.layTimes);
                    final View layTicks = rootView.findViewById(R.id.layTicks);

                    final TextView[] times = new TextView[6];
                    times[0] = (TextView) rootView.findViewById(R.id.txt0);
                    times[1] = (TextView) rootView.findViewById(R.id.txt1);
                    times[2] = (TextView) rootView.findViewById(R.id.txt2);
                    times[3] = (TextView) rootView.findViewById(R.id.txt3);
                    times[4] = (TextView) rootView.findViewById(R.id.txt4);
                    times[5] = (TextView) rootView.findViewById(R.id.txt5);

                    timeLine = rootView.findViewById(R.id.timeLine);
                    clockText = (TextView) rootView.findViewById(R.id.txtClock);

                    // Depends on the container already having a measured width. If the width is
                    // still 0, hourWidth is 0 and every bar and margin below collapses to zero.
                    hourWidth = container.getWidth() / 24;

                    // Each session bar spans 9 hours. Sydney starts at hour 0 of the chart, Tokyo
                    // at 2, London at 10 and New York at 15. With hourWidth 45 that puts Tokyo at
                    // 90 px, London at 450 px and New York at 675 px, each 405 px wide.
                    RelativeLayout.LayoutParams sydneyLP = (RelativeLayout.LayoutParams) sydneyBar.getLayoutParams();
                    sydneyLP.width = hourWidth * 9;
                    sydneyLP.leftMargin = 0;
                    sydneyBar.setLayoutParams(sydneyLP);

                    RelativeLayout.LayoutParams tokyoLP = (RelativeLayout.LayoutParams) tokyoBar.getLayoutParams();
                    tokyoLP.width = hourWidth * 9;
                    tokyoLP.leftMargin = hourWidth * 2;
                    tokyoBar.setLayoutParams(tokyoLP);

                    RelativeLayout.LayoutParams londonLP = (RelativeLayout.LayoutParams) londonBar.getLayoutParams();
                    londonLP.width = hourWidth * 9;
                    londonLP.leftMargin = hourWidth * 10;
                    londonBar.setLayoutParams(londonLP);

                    RelativeLayout.LayoutParams newyorkLP = (RelativeLayout.LayoutParams) newYorkBar.getLayoutParams();
                    newyorkLP.width = hourWidth * 9;
                    newyorkLP.leftMargin = hourWidth * 15;
                    newYorkBar.setLayoutParams(newyorkLP);

                    // The hour labels use the same 9-hour width and the same offsets as their
                    // bars, except Tokyo's label, which starts at hour 3 instead of 2.
                    RelativeLayout.LayoutParams sydneyHourLP = (RelativeLayout.LayoutParams) sydneyHourLabel.getLayoutParams();
                    sydneyHourLP.width = hourWidth * 9;
                    sydneyHourLP.leftMargin = 0;
                    sydneyHourLabel.setLayoutParams(sydneyHourLP);

                    RelativeLayout.LayoutParams tokyoHourLP = (RelativeLayout.LayoutParams) tokyoHourLabel.getLayoutParams();
                    tokyoHourLP.width = hourWidth * 9;
                    tokyoHourLP.leftMargin = hourWidth * 3;
                    tokyoHourLabel.setLayoutParams(tokyoHourLP);

                    RelativeLayout.LayoutParams londonHourLP = (RelativeLayout.LayoutParams) londonHourLabel.getLayoutParams();
                    londonHourLP.width = hourWidth * 9;
                    londonHourLP.leftMargin = hourWidth * 10;
                    londonHourLabel.setLayoutParams(londonHourLP);

                    RelativeLayout.LayoutParams newyorkHourLP = (RelativeLayout.LayoutParams) newYorkHourLabel.getLayoutParams();
                    newyorkHourLP.width = hourWidth * 9;
                    newyorkHourLP.leftMargin = hourWidth * 15;
                    newYorkHourLabel.setLayoutParams(newyorkHourLP);

                    // Computes the device's current offset from UTC, including daylight saving
                    // when it is in effect for the present instant.
                    Date d = new Date();
                    Calendar c = Calendar.getInstance();
                    c.setTime(d);
                    int offsetMillis = c.getTimeZone().getRawOffset() + (c.getTimeZone().inDaylightTime(d) ? c.getTimeZone().getDSTSavings() : 0);
                    // Integer division truncates toward zero. An offset of +5:30 gives 19800000
                    // ms, so timeZoneOffset is 5 and notExact is true.
                    int timeZoneOffset = offsetMillis / (60 * 60 * 1000);
                    boolean notExact = offsetMillis % (60 * 60 * 1000) != 0;

                    // For offsets that are not whole hours, the time labels and tick marks are
                    // shifted half an hour to the left.
                    if (notExact) {
                        layTimes.setX(0 - (float) hourWidth / 2);
                        layTicks.setX(0 - (float) hourWidth / 2);
                    }

                    // The six labels are 4 hours apart, starting at the local hour that
                    // corresponds to chart hour 0. For an offset of +2 they read 2am, 6am, 10am,
                    // 2pm, 6pm and 10pm. For -5 the first is 19, shown as 7pm.
                    for (int q = 0; q < 6; q++) {
                        int text = 24 + timeZoneOffset + (q * 4);
                        // Adding 24 first keeps the value positive for offsets down to -24, and
                        // the modulo then folds it back into 0 to 23.
                        if (text < 0)
                            text += 24;
                        text %= 24;
                        String tmp;
                        if (text < 12)
                            tmp = text + "am";
                        else if (text == 12)
                            tmp = "12pm";
                        else
                            tmp = (text - 12) + "pm";

                        times[q].setText(tmp);
                    }

                    // Before the sessions are loaded, the bars, the clock line and the help area
                    // are hidden behind a progress bar. MarketsLoadCallback takes over when the
                    // response arrives.
                    if (markets == null) {
                        londonBar.setVisibility(View.INVISIBLE);
                        sydneyBar.setVisibility(View.INVISIBLE);
                        tokyoBar.setVisibility(View.INVISIBLE);
                        newYorkBar.setVisibility(View.INVISIBLE);
                        timeLine.setVisibility(View.INVISIBLE);
                        helpLayout.setVisibility(View.INVISIBLE);
                        loadingProgress.setVisibility(View.VISIBLE);


                        // The Authorization header is added only for a signed-in user who is not a
                        // guest. Guests send the request without it.
                        ApiRequest sessions2 = new ApiRequest();
                        if (ProfileFragment.currentUser != null && !ProfileFragment.currentUser.isGuest())
                            sessions2.headers.put("Authorization", StringUtils.buildBearer(ProfileFragment.currentUser, StringUtils.newStringBuilder("Bearer ")));
                        sessions2.method = "POST";
                        // This request goes to authApiUrl, while every calculator request goes to
                        // apiUrl.
                        sessions2.url = StringUtils.buildUrl(new StringBuilder(), ApplicationLoader.authApiUrl, "tradingTools/markets");

                        //handle response
                        final ApiCall.ResultCallback sessions2Callback = new MarketsLoadCallback(this);
                        ApiCall sessions2Call = new ApiCall(TradingToolsFragment.this.getActivity(), sessions2, sessions2Callback);
                        sessions2Call.execute();

                    } else {
                        // Posting to the decor view runs the update after the pending layout pass,
                        // when clockText has a measured width for the centering in
                        // updateMarketClock.
                        TradingToolsFragment.this.getActivity().getWindow().getDecorView().post(new Runnable() {
                            @Override
                            public void run() {
                                //update the clock visually and display the event if currently the market is closed
                                updateMarketClock();
                            }
                        });
                        // refresh the clock every minute
                        TradingToolsFragment.this.getActivity().registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
                        // This flag lets onDestroy() unregister only when this page registered.
                        // unregisterReceiver throws for a receiver that is not registered.
                        receiverRegistered = true;
                    }
                    break;

                // Correlation page: a list of correlated symbols with optional candle charts in
                // the list footer, one chart per ticked symbol.
                case 5:
                    // activeViews maps a symbol to its chart view currently shown in layWv.
                    // pendingViews is a pool of detached chart views kept for reuse, so a chart
                    // view is in at most one of them at a time.
                    final Map<String, View> activeViews = new HashMap<>();
                    final List<TradingToolsCorrelation> correlations = new ArrayList<>();
                    final List<View> pendingViews = new LinkedList<View>();

                    rootView = inflater.inflate(R.layout.trading_tools_correlations, container, false);
                    // The header and footer are inflated without a parent and handed to
                    // CorrelationAdapter. The header holds the controls and the footer holds the
                    // chart container.
                    final View headView = inflater.inflate(R.layout.trading_tools_correlations_head, null, false);
                    final View footView = inflater.inflate(R.layout.trading_tools_correlations_foot, null, false);

                    final LinearLayout layWv = (LinearLayout) footView.findViewById(R.id.layWv);

                    // One client serves every chart WebView. It finds each view's loading overlay
                    // through the view tag, which is set before each load.
                    WebViewClient wvClient = new WebViewClient() {
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            ((View) view.getTag()).setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                            System.out.println("webview error loading " + failingUrl + ": " + errorCode + " desc: " + description);
                        }

                        @TargetApi(android.os.Build.VERSION_CODES.M)
                        @Override
                        public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                            // Forward to the older callback
                            onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
                        }
                    };

                    Spinner spinnerSymbolsCorr = (Spinner) headView.findViewById(R.id.spinCPair);
                    Spinner spinnerTF = (Spinner) headView.findViewById(R.id.spinTF);
                    Spinner spinnerCount = (Spinner) headView.findViewById(R.id.spinCount);
                    ListView lv = (ListView) rootView.findViewById(R.id.lstCorrelations);
                    // Changing the symbol only redraws the existing rows. New correlations are
                    // fetched only when Calculate is pressed.
                    spinnerSymbolsCorr.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            ((CorrelationAdapter) lv.getAdapter()).notifyDataSetChanged();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });

                    // Candle counts are sent as the "count" parameter and appended to each chart
                    // URL.
                    String[] countArr = new String[]{"10", "25", "50", "100", "200", "300"};
                    ArrayAdapter<String> aa = new ArrayAdapter<>(TradingToolsFragment.this.getActivity(), R.layout.spinner_white_text, countArr);

                    aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerCount.setAdapter(aa);
                    String[] tfArr = new String[]{"M1", "M5", "M15", "M30", "H1", "H4", "D1", "W1", "MN"};
                    aa = new ArrayAdapter<>(TradingToolsFragment.this.getActivity(), R.layout.spinner_white_text, tfArr);

                    aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerTF.setAdapter(aa);
                    // Index 3 makes M30 the default timeframe.
                    spinnerTF.setSelection(3);


                    // The header holds the symbol spinner. Without an account-currency spinner,
                    // setupSymbolSpinner only loads the symbol list for it.
                    setupSymbolSpinner(headView, "correlation", false);
                    final CorrelationAdapter correlationAdapter = new CorrelationAdapter(TradingToolsFragment.this.getActivity(), correlations, headView, footView, new CorrelationAdapter.CorrelationListener() {
                        // A ticked row adds that symbol's candle chart below the table; unticking
                        // moves the chart back to the reuse pool.
                        @Override
                        public boolean correlationChartClick(String symbol, boolean enabled) {
                            if (enabled) {
                                // Takes the oldest pooled view first, since remove(0) on the
                                // LinkedList is first-in first-out. A new view is inflated only
                                // when the pool is empty.
                                View corrChartView = pendingViews.isEmpty() ? inflater.inflate(R.layout.correlation_item, null, false) : pendingViews.remove(0);
                                corrChartView.findViewById(R.id.layLoading).setVisibility(View.VISIBLE);
                                ((TextView) corrChartView.findViewById(R.id.txtSymbol)).setText(symbol);
                                WebView wvChart = (WebView) corrChartView.findViewById(R.id.wvChart);
                                // Stores the loading overlay on the WebView so the shared
                                // onPageFinished can hide it.
                                wvChart.setTag(corrChartView.findViewById(R.id.layLoading));
                                wvChart.getSettings().setJavaScriptEnabled(true);
                                wvChart.setWebViewClient(wvClient);
                                // The chart URL uses the timeframe and count selected at the
                                // moment of the tick, not those of the last calculation.
                                wvChart.loadUrl(ApplicationLoader.apiUrl + "/candle/chart/" + symbol + "/" + spinnerTF.getSelectedItem()
                                        + "?count=" + spinnerCount.getSelectedItem());
                                activeViews.put(symbol, corrChartView);
                                layWv.addView(corrChartView);
                            } else {
                                // Unticking a symbol with no chart leaves the layout untouched.
                                // Otherwise the view moves from the layout back to the pool.
                                View corrChartView = activeViews.remove(symbol);
                                if (corrChartView != null) {
                                    layWv.removeView(corrChartView);
                                    pendingViews.add(corrChartView);
                                }
                            }
                            return true;
                        }
                    });
                    lv.setAdapter(correlationAdapter);

                    Button btnCalculateCorr = (Button) headView.findViewById(R.id.btnCalculate);
                    final Button finalBtnCalculateCorr = btnCalculateCorr;
                    // The click listener gets every piece of shared correlation state, because it
                    // clears and rebuilds the list and the charts.
                    btnCalculateCorr.setOnClickListener(new CorrelationsClickListener(finalBtnCalculateCorr, correlations, correlationAdapter, pendingViews, activeViews, layWv, spinnerSymbolsCorr, spinnerTF, spinnerCount, wvClient, lv, headView));
                    break;
                // Only positions 0 to 5 exist. Anything else yields a null page, which addView
                // cannot accept.
                default:
                    rootView = null;
                    break;
            }

            container.addView(rootView);
            return rootView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            // The exception from unregistering a receiver that is not registered is swallowed. The
            // receiverRegistered flag is left unchanged here.
            if ((rightToLeft ? tabTitles.size() - position - 1 : position) == 4)
                try {
                    TradingToolsFragment.this.getActivity().unregisterReceiver(timeTickReceiver);
                } catch (Exception e) {
                    e.toString();
                }

        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return object == view;
        }

        @Override
        public int getCount() {
            return tabTitles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles.get(position);
        }

        /**
         * Places the clock line and clock text on the 24-hour axis and recolors each session bar,
         * using the current GMT hour. It needs the markets map and the views from case 4.
         */
        public void updateMarketClock() {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
            // minutes since midnight, shifted two hours ahead of GMT
            int time = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
            // Example: 23:30 GMT is 1410 minutes, plus 120 gives 1530, which wraps to 90.
            time += 120;
            if (time >= 1440)
                time -= 1440;

            // Position the clock
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) timeLine.getLayoutParams();
            // Minutes are converted to pixels, so 90 minutes with hourWidth 45 gives 90 * 45 / 60
            // = 67 px, truncated by integer division.
            lp.leftMargin = time * hourWidth / 60;
            timeLine.setLayoutParams(lp);

            // set the clock text
            String timeString = new SimpleDateFormat("HH:mm", Locale.US).format(calendar.getTime());
            clockText.setText(timeString);

            // position the clock text
            lp = (RelativeLayout.LayoutParams) clockText.getLayoutParams();
            // Centers the text on the line, then clamps it inside the 24-hour width. With
            // hourWidth 45 (1080 px) and a text 100 px wide, a line at 1057 px gives 1007, which
            // is clamped to 980.
            int margin = time * hourWidth / 60 - clockText.getWidth() / 2;
            if (margin < 0)
                margin = 0;
            else if (margin > hourWidth * 24 - clockText.getWidth())
                margin = hourWidth * 24 - clockText.getWidth();

            lp.leftMargin = margin;
            clockText.setLayoutParams(lp);
            clockText.setVisibility(View.VISIBLE);

            // The hour passed to isMarketOpen and showMarketEvent is the GMT hour, unshifted.
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            // Each of the four sessions is read by a fixed key. A closed session also updates its
            // hour label through showMarketEvent.
            Market sydney = markets.get("SYDNEY");
            boolean active = isMarketOpen(sydney, hour);
            if (!active)
                showMarketEvent(sydney, hour, sydneyHourLabel);
            setSessionHighlight(sydneyBar, active);

            Market tokyo = markets.get("TOKYO");
            active = isMarketOpen(tokyo, hour);
            if (!active)
                showMarketEvent(tokyo, hour, tokyoHourLabel);
            setSessionHighlight(tokyoBar, active);

            Market london = markets.get("LONDON");
            active = isMarketOpen(london, hour);
            if (!active)
                showMarketEvent(london, hour, londonHourLabel);
            setSessionHighlight(londonBar, active);


            Market newYork = markets.get("NEWYORK");
            active = isMarketOpen(newYork, hour);
            if (!active)
                showMarketEvent(newYork, hour, newYorkHourLabel);
            setSessionHighlight(newYorkBar, active);
        }

        /**
         * Shows the market's current event if it has one. Otherwise it shows tomorrow's event, but
         * only once the hour is past the close. With close 16 and hour 17, tomorrow's event
         * appears, while at hour 16 the label is hidden.
         */
        public final void showMarketEvent(Market market, int localHour, TextView label) {
            if (market.getEvent() != null || (market.getTomorrowEvent() != null && localHour > market.getClose())) {
                label.setText(market.getEvent() != null ? market.getEvent() : market.getTomorrowEvent());
                label.setVisibility(View.VISIBLE);
            } else
                label.setVisibility(View.INVISIBLE);
        }

        /**
         * Paints a session bar in the open colors with white text, or in the closed colors with
         * black text.
         */
        public final void setSessionHighlight(TextView session, boolean isActive) {
            if (isActive) {
                session.setBackgroundColor(0xFF87D687);
                session.setTextColor(Color.WHITE);
            } else {
                session.setBackgroundColor(0xFFD5D9E2);
                session.setTextColor(Color.BLACK);
            }
        }

        /**
         * Sets up the symbol spinner of one calculator page. Selecting a symbol loads its account
         * currencies, and the shared symbol list is fetched once or reused. With skipLoad set,
         * only the selection listener is attached.
         */
        public final void setupSymbolSpinner(final View rootView, final String tradingTool, boolean skipLoad) {
            final Spinner spinnerCurrencies = (Spinner) rootView.findViewById(R.id.spinAccCurrency);
            final Spinner spinnerSymbol = (Spinner) rootView.findViewById(R.id.spinCPair);
            final View progLoading = rootView.findViewById(R.id.progLoading);
            final View btnCalculate = rootView.findViewById(R.id.btnCalculate);
            final View tryAgain = rootView.findViewById(R.id.txtTryAgain);

            // Pages without an account-currency spinner get no selection listener, so picking a
            // symbol there starts no request.
            if (spinnerCurrencies != null)
                spinnerSymbol.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // Calculate stays disabled and the currency spinner hidden until the
                        // currency list arrives, so a calculation cannot use a stale currency.
                        btnCalculate.setEnabled(false);
                        progLoading.setVisibility(View.VISIBLE);
                        spinnerCurrencies.setVisibility(View.GONE);

                        String symbolId = (String) spinnerSymbol.getSelectedItem();
                        TradingToolsListener listener = new TradingToolsListener() {
                            @Override
                            public void onListReceived(List<String> list, String[] defaults) {
                                ArrayAdapter<String> aa = new ArrayAdapter<>(TradingToolsFragment.this.getActivity(), R.layout.spinner_white_text, list);
                                aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                spinnerCurrencies.setAdapter(aa);
                                // Picks the first default that appears in the returned list, or
                                // index 0 if none does.
                                spinnerCurrencies.setSelection(indexOfFirstMatch(list, defaults));
                                progLoading.setVisibility(View.GONE);
                                spinnerCurrencies.setVisibility(View.VISIBLE);
                                btnCalculate.setEnabled(true);
                            }

                            // The try-again link repeats the currency request for the selected
                            // symbol.
                            @Override
                            public void onFailed() {
                                progLoading.setVisibility(View.GONE);
                                tryAgain.setVisibility(View.VISIBLE);
                                tryAgain.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        tryAgain.setVisibility(View.GONE);
                                        // Retrying replays the same selection event, which
                                        // disables Calculate again and sends a new request.
                                        onItemSelected(adapterView, view, i, l);
                                    }
                                });
                            }
                        };
                        // Each selection sends the symbol plus the page's tool key, and
                        // CurrencySpinnerCallback reports back through the listener above.
                        ApiRequest currenciesRequest = new ApiRequest();
                        currenciesRequest.method = "POST";
                        currenciesRequest.url = StringUtils.buildUrl(new StringBuilder(), ApplicationLoader.apiUrl, "tradingTools/accountCurrencies");
                        currenciesRequest.params.put("symbolId", symbolId);
                        currenciesRequest.params.put("tradingTool", tradingTool);
                        ApiCall currenciesCall = new ApiCall(TradingToolsFragment.this.getActivity(), currenciesRequest, new CurrencySpinnerCallback(TradingToolsFragment.this, listener));
                        currenciesCall.execute();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });

            // Returns after the listener is attached.
            if (skipLoad) return;

            // An empty cache means no page has received the symbols yet. Otherwise the cached list
            // is used without a request.
            if (symbolNames.size() == 0) {
                ApiRequest symbolsRequest = new ApiRequest();
                symbolsRequest.method = "POST";
                symbolsRequest.url = StringUtils.buildUrl(new StringBuilder(), ApplicationLoader.apiUrl, "tradingTools/currencies");

                final ApiCall.ResultCallback symbolsRequestCallback = new ApiCall.ResultCallback() {
                    @Override
                    public void onResult(int httpResponseCode, String response) {
                        // The response can arrive late; when getActivity() returns null, no view is touched.
                        if (TradingToolsFragment.this.getActivity() == null) return;
                        if (httpResponseCode == 200) {
                            List<?> result = AppHelpers.parseJsonArray(response);
                            // Checked again when the response arrives, because two pages built
                            // close together can both send the request. The later response then
                            // finds the list filled and does not append duplicates.
                            if (symbolNames.size() == 0) {
                                for (Object symbol : (ArrayList<?>) result) {
                                    HashMap<String, Object> symbolMap = (HashMap<String, Object>) AppHelpers.toMap((JSONObject) symbol);
                                    symbolNames.add((String) symbolMap.get("symbolName"));
                                }
                            }

                            ArrayAdapter<String> aa = new ArrayAdapter<>(TradingToolsFragment.this.getActivity(), R.layout.spinner_white_text, symbolNames);
                            aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spinnerSymbol.setAdapter(aa);

                            // EURUSD is selected if present, otherwise the first symbol. This
                            // selection reaches the listener above, which loads that symbol's
                            // currencies.
                            spinnerSymbol.setSelection(indexOfFirstMatch(symbolNames, new String[]{"EURUSD"}));
                            loadingView.setVisibility(View.GONE);

                        } else {
                            // On a failed request, the try-again link installs a new pager
                            // adapter, which rebuilds every page and so repeats the symbol
                            // request.
                            tryAgainLayout.setVisibility(View.VISIBLE);
                            tryAgainText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    tryAgainLayout.setVisibility(View.GONE);
                                    viewPager.setAdapter(new TradingToolsPagerAdapter());
                                }
                            });
                        }
                    }
                };
                ApiCall symbolsCall = new ApiCall(TradingToolsFragment.this.getActivity(), symbolsRequest, symbolsRequestCallback);
                symbolsCall.execute();
            } else {
                loadingView.setVisibility(View.GONE);
                ArrayAdapter<String> aa = new ArrayAdapter<>(TradingToolsFragment.this.getActivity(), R.layout.spinner_white_text, symbolNames);
                aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerSymbol.setAdapter(aa);

                spinnerSymbol.setSelection(indexOfFirstMatch(symbolNames, new String[]{"EURUSD"}));
            }
        }

        /**
         * Tries each name in order and returns the index of its first occurrence. For the list
         * [GBPUSD, EURUSD] and names {"USD", "EURUSD"}, the result is 1. If no name is found, or
         * the list is empty, the result is 0.
         */
        public final int indexOfFirstMatch(List<String> list, String[] names) {
            for (String name : names) {
                for (int i = 0; i < list.size(); i++) {
                    String thisName = list.get(i);
                    if (thisName.equals(name)) return i;
                }
            }
            return 0;
        }

        /**
         * Open when the hour falls inside the session, the day is not a weekend day and no event
         * is set. For open 8, close 16, hour 15 is inside and 16 is not. For open 22, close 7,
         * both 23 and 3 are inside. When open equals close, the result is false.
         */
        public final boolean isMarketOpen(Market market, int hour) {
            return ((market.getOpen() < market.getClose() && hour >= market.getOpen() && hour < market.getClose()) ||
                    (market.getOpen() > market.getClose() && (hour >= market.getOpen() || hour < market.getClose())))
                    && !market.getWeekend().contains(String.valueOf(market.getDayOfWeek()))
                    && market.getEvent() == null;
        }

        /**
         * Receives the system minute tick while the markets page has it registered, and redraws
         * the clock each minute.
         */
        public BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the time-tick action triggers a redraw, even though the receiver could be
                // registered for other actions.
                if (intent.getAction().compareTo(Intent.ACTION_TIME_TICK) == 0)
                    updateMarketClock();
            }
        };

        /**
         * Calculate handler for the pivot page. It holds the page's views, builds a manual or auto
         * request, and fills the pivot type spinner from the response.
         */
        private class PivotsClickListener implements View.OnClickListener {

            public PivotsClickListener(SwitchCompat swManualPivot, Spinner spinnerSymbolsPivot, Spinner spinnerTFPivot, EditText highPivot, EditText lowPivot, EditText openPivot,
                                       EditText closePivot, TextView errPivot, Button btnCalculatePivot, TextView r1Pivot, TextView r2Pivot,
                                       TextView r3Pivot, TextView r4Pivot, TextView ppPivot, TextView s1Pivot, TextView s2Pivot, TextView s3Pivot, TextView s4Pivot,
                                       Map<String, Object> pivots, Spinner spinnerTypePivot, View rootView) {
                this.swManualPivot = swManualPivot;
                this.spinnerSymbolsPivot = spinnerSymbolsPivot;
                this.spinnerTFPivot = spinnerTFPivot;
                this.highPivot = highPivot;
                this.lowPivot = lowPivot;
                this.openPivot = openPivot;
                this.closePivot = closePivot;
                this.errPivot = errPivot;
                this.btnCalculatePivot = btnCalculatePivot;
                this.r1Pivot = r1Pivot;
                this.r2Pivot = r2Pivot;
                this.r3Pivot = r3Pivot;
                this.r4Pivot = r4Pivot;
                this.ppPivot = ppPivot;
                this.s1Pivot = s1Pivot;
                this.s2Pivot = s2Pivot;
                this.s3Pivot = s3Pivot;
                this.s4Pivot = s4Pivot;
                this.pivots = pivots;
                this.spinnerTypePivot = spinnerTypePivot;
                this.rootView = rootView;
            }

            private final SwitchCompat swManualPivot;
            private final Spinner spinnerSymbolsPivot;
            private final Spinner spinnerTFPivot;
            private final EditText highPivot;
            private final EditText lowPivot;
            private final EditText openPivot;
            private final EditText closePivot;
            private final TextView errPivot;
            private final Button btnCalculatePivot;
            private final TextView r1Pivot;
            private final TextView r2Pivot;
            private final TextView r3Pivot;
            private final TextView r4Pivot;
            private final TextView ppPivot;
            private final TextView s1Pivot;
            private final TextView s2Pivot;
            private final TextView s3Pivot;
            private final TextView s4Pivot;
            private final Map<String, Object> pivots;
            private final Spinner spinnerTypePivot;
            private final View rootView;

            @Override
            public void onClick(View view) {
                float high, low, open, close;
                ApiRequest pivotsRequest = new ApiRequest();
                pivotsRequest.method = "POST";


                // Manual mode sends the four typed prices. Auto mode sends the selected symbol and
                // timeframe.
                if (swManualPivot.isChecked()) {

                    // If any price field is empty, the click does nothing and shows no error.
                    if (StringUtils.isEmpty(highPivot) || StringUtils.isEmpty(lowPivot) || StringUtils.isEmpty(openPivot) || StringUtils.isEmpty(closePivot))
                        return;
                    try {
                        high = Float.valueOf(highPivot.getText().toString());
                        low = Float.valueOf(lowPivot.getText().toString());
                        open = Float.valueOf(openPivot.getText().toString());
                        close = Float.valueOf(closePivot.getText().toString());
                    } catch (NumberFormatException e) {
                        errPivot.setText("Please enter valid value");
                        errPivot.setVisibility(View.VISIBLE);
                        return;
                    }

                    // High must be at least low, open and close, and low at most open and close.
                    // For example, high 1.2 with close 1.25 fails.
                    if (high < low || high < open || high < close ||
                            low > open || low > close) {
                        errPivot.setText("Please enter valid value");
                        errPivot.setVisibility(View.VISIBLE);
                        return;
                    } else {
                        errPivot.setVisibility(View.GONE);
                    }

                    // Each validator call sits on the left of the OR, so all four fields are
                    // checked even after one has already failed.
                    boolean hasErr = !AppHelpers.isValidDecimal(highPivot, errPivot, TradingToolsFragment.this.getActivity());

                    hasErr = !AppHelpers.isValidDecimal(lowPivot, errPivot, TradingToolsFragment.this.getActivity()) || hasErr;

                    hasErr = !AppHelpers.isValidDecimal(openPivot, errPivot, TradingToolsFragment.this.getActivity()) || hasErr;

                    hasErr = !AppHelpers.isValidDecimal(closePivot, errPivot, TradingToolsFragment.this.getActivity()) || hasErr;

                    if (hasErr) {
                        errPivot.setVisibility(View.VISIBLE);
                        return;
                    }

                    // Manual values are sent as typed text, not as the parsed floats.
                    pivotsRequest.url = StringUtils.buildUrl(new StringBuilder(), ApplicationLoader.apiUrl, "tradingTools/pivotsManual");

                    String tmp = highPivot.getText().toString();
                    pivotsRequest.params.put("high", tmp);
                    tmp = lowPivot.getText().toString();
                    pivotsRequest.params.put("low", tmp);
                    tmp = openPivot.getText().toString();
                    pivotsRequest.params.put("open", tmp);
                    tmp = closePivot.getText().toString();
                    pivotsRequest.params.put("close", tmp);
                } else {

                    // Auto mode needs the symbol spinner to hold a loaded list, because the
                    // selected item is sent as the symbol.
                    pivotsRequest.url = StringUtils.buildUrl(new StringBuilder(), ApplicationLoader.apiUrl, "tradingTools/pivots");

                    String tmp = (String) spinnerSymbolsPivot.getSelectedItem();
                    pivotsRequest.params.put("symbolId", tmp);

                    tmp = (String) spinnerTFPivot.getSelectedItem();
                    pivotsRequest.params.put("tf", tmp);
                }

                btnCalculatePivot.setEnabled(false);
                r1Pivot.setText("--");
                r2Pivot.setText("--");
                r3Pivot.setText("--");
                r4Pivot.setText("--");
                ppPivot.setText("--");
                s1Pivot.setText("--");
                s2Pivot.setText("--");
                s3Pivot.setText("--");
                s4Pivot.setText("--");


                final ApiCall.ResultCallback pivotsRequestCallback = new ApiCall.ResultCallback() {
                    @Override
                    public void onResult(int httpResponseCode, String response) {
                        // A status other than "success" shows the server's message in a toast. A
                        // non-200 code only re-enables the button.
                        if (httpResponseCode == 200) {
                            HashMap<String, Object> result = (HashMap<String, Object>) AppHelpers.parseMap(response);
                            if (result.get("status").equals("success")) {
                                final List<String> pivotNames = new ArrayList<>();
                                // Each entry of the "pivots" object is one pivot type, mapped to
                                // its r1 to r4, pivot and s1 to s4 values.
                                HashMap<String, Object> tmpPivot = (HashMap<String, Object>) AppHelpers.toMap((JSONObject) result.get("pivots"));

                                for (final String pivot : tmpPivot.keySet()) {
                                    pivotNames.add(pivot);
                                    JSONObject pivotJson = (JSONObject) tmpPivot.get(pivot);
                                    HashMap<String, Object> pivotValues = new HashMap<>();
                                    try {
                                        Iterator<String> keys = pivotJson.keys();
                                        while (keys.hasNext()) {
                                            String key = keys.next();
                                            pivotValues.put(key, pivotJson.get(key));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // Overwrites any earlier values stored under the same type
                                    // name, so the spinner always reads the latest calculation.
                                    pivots.put(pivot, pivotValues);
                                }


                                // The type spinner stays hidden until the first successful
                                // response, and then remains visible.
                                spinnerTypePivot.setVisibility(View.VISIBLE);
                                spinnerTypePivot.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                        String selected = (String) spinnerTypePivot.getSelectedItem();
                                        // A value of exactly 0 is shown as "--", the same as
                                        // before any calculation.
                                        double tmp = (Double) ((Map<String, Object>) pivots.get(selected)).get("r1");
                                        r1Pivot.setText(tmp != 0 ? NumberFormatter.format(tmp) : "--");
                                        tmp = (Double) ((Map<String, Object>) pivots.get(selected)).get("r2");
                                        r2Pivot.setText(tmp != 0 ? NumberFormatter.format(tmp) : "--");
                                        tmp = (Double) ((Map<String, Object>) pivots.get(selected)).get("r3");
                                        r3Pivot.setText(tmp != 0 ? NumberFormatter.format(tmp) : "--");
                                        tmp = (Double) ((Map<String, Object>) pivots.get(selected)).get("r4");
                                        r4Pivot.setText(tmp != 0 ? NumberFormatter.format(tmp) : "--");

                                        tmp = (Double) ((Map<String, Object>) pivots.get(selected)).get("pivot");
                                        ppPivot.setText(tmp != 0 ? NumberFormatter.format(tmp) : "--");

                                        tmp = (Double) ((Map<String, Object>) pivots.get(selected)).get("s1");
                                        s1Pivot.setText(tmp != 0 ? NumberFormatter.format(tmp) : "--");
                                        tmp = (Double) ((Map<String, Object>) pivots.get(selected)).get("s2");
                                        s2Pivot.setText(tmp != 0 ? NumberFormatter.format(tmp) : "--");
                                        tmp = (Double) ((Map<String, Object>) pivots.get(selected)).get("s3");
                                        s3Pivot.setText(tmp != 0 ? NumberFormatter.format(tmp) : "--");
                                        tmp = (Double) ((Map<String, Object>) pivots.get(selected)).get("s4");
                                        s4Pivot.setText(tmp != 0 ? NumberFormatter.format(tmp) : "--");
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> adapterView) {

                                    }
                                });
                                // The adapter is set after the listener, so the selection made for
                                // the new list fills the labels through that listener.
                                ArrayAdapter<String> aa = new ArrayAdapter<String>(TradingToolsFragment.this.getActivity(), R.layout.spinner_white_text, pivotNames);
                                aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                spinnerTypePivot.setAdapter(aa);
                            } else
                                Toast.makeText(TradingToolsFragment.this.getActivity(), (String) result.get("msg"), Toast.LENGTH_SHORT).show();
                            // After a 200 response, the keyboard is closed and the page scrolled,
                            // whether or not the status was success.
                            toggleKeyboard(false);
                            scrollToBottomDelayed((ScrollView) rootView);
                        }
                        btnCalculatePivot.setEnabled(true);
                    }
                };

                ApiCall pivotsCall = new ApiCall(TradingToolsFragment.this.getActivity(), pivotsRequest, pivotsRequestCallback);
                pivotsCall.execute();
            }

        }

        /**
         * Calculate handler for the correlation page. It clears the old rows and charts, requests
         * new correlations, and then adds a chart for the selected symbol.
         */
        private class CorrelationsClickListener implements View.OnClickListener {

            public CorrelationsClickListener(Button finalBtnCalculateCorr, List<TradingToolsCorrelation> correlations, CorrelationAdapter correlationAdapter, List<View> pendingViews,
                                             Map<String, View> activeViews, LinearLayout layWv, Spinner spinnerSymbolsCorr, Spinner spinnerTF, Spinner spinnerCount,
                                             WebViewClient wvClient, ListView lv, View headView) {
                this.finalBtnCalculateCorr = finalBtnCalculateCorr;
                this.correlations = correlations;
                this.correlationAdapter = correlationAdapter;
                this.pendingViews = pendingViews;
                this.activeViews = activeViews;
                this.layWv = layWv;
                this.spinnerSymbolsCorr = spinnerSymbolsCorr;
                this.spinnerTF = spinnerTF;
                this.spinnerCount = spinnerCount;
                this.wvClient = wvClient;
                this.lv = lv;
                this.headView = headView;
            }

            private final Button finalBtnCalculateCorr;
            private final List<TradingToolsCorrelation> correlations;
            private final CorrelationAdapter correlationAdapter;
            private final List<View> pendingViews;
            private final Map<String, View> activeViews;
            private final LinearLayout layWv;
            private final Spinner spinnerSymbolsCorr;
            private final Spinner spinnerTF;
            private final Spinner spinnerCount;
            private final WebViewClient wvClient;
            private final ListView lv;
            private final View headView;


            @Override
            public void onClick(View view) {
                // Calculate stays disabled until the response callback runs, which enables it
                // first thing.
                finalBtnCalculateCorr.setEnabled(false);

                correlations.clear();
                correlationAdapter.notifyDataSetChanged();

                // Every chart on screen goes back into the reuse pool before the footer is
                // emptied, keeping the rule that a view is either in the layout or in the pool.
                pendingViews.addAll(activeViews.values());
                activeViews.clear();
                layWv.removeAllViews();
                layWv.removeAllViews();

                ApiRequest corrDetailsRequest = new ApiRequest();
                corrDetailsRequest.method = "POST";

                // The request carries the symbol, timeframe and count selected at the time of the
                // click.
                corrDetailsRequest.url = StringUtils.buildUrl(new StringBuilder(), ApplicationLoader.apiUrl, "tradingTools/getCorelations");

                String tmp = (String) spinnerSymbolsCorr.getSelectedItem();
                corrDetailsRequest.params.put("symbolId", tmp);

                tmp = (String) spinnerTF.getSelectedItem();
                corrDetailsRequest.params.put("tf", tmp);

                tmp = (String) spinnerCount.getSelectedItem();
                corrDetailsRequest.params.put("count", tmp);

                final ApiCall.ResultCallback corrDetailsRequestCallback = new ApiCall.ResultCallback() {
                    @Override
                    public void onResult(int httpResponseCode, String response) {
                        correlations.clear();
                        // Every response re-enables Calculate.
                        finalBtnCalculateCorr.setEnabled(true);
                        if (httpResponseCode == 200) {
                            ObjectMapper mapper = new ObjectMapper();
                            Map<String, Object> result;
                            Map<String, Double> tmpCor;
                            try {
                                // The reply is parsed with Jackson rather than AppHelpers. Its
                                // "status" must be "OK", not "success" as on the other pages.
                                result = mapper.readValue(response, new TypeReference<Map<String, Object>>() {
                                });
                                if (result.get("status").equals("OK")) {
                                    // Jackson builds JSON objects as LinkedHashMap, so the rows
                                    // keep the order the server sent. Each becomes an unticked row
                                    // pairing the selected symbol with the other symbol and its
                                    // value.
                                    tmpCor = (LinkedHashMap<String, Double>) result.get("correlations");
                                    for (String s : tmpCor.keySet()) {
                                        TradingToolsCorrelation tmp = new TradingToolsCorrelation(false,
                                                (String) spinnerSymbolsCorr.getSelectedItem(), s, tmpCor.get(s));

                                        correlations.add(tmp);
                                    }



                                    /*
                                     * creating the webview
                                     * */
                                    View corrChartView = pendingViews.isEmpty() ? inflater.inflate(R.layout.correlation_item, null, false) : pendingViews.remove(0);
                                    // The selected symbol's own chart takes a view from the pool
                                    // when one is free, exactly like a ticked row.
                                    final View loadingView = corrChartView.findViewById(R.id.layLoading);
                                    loadingView.setVisibility(View.VISIBLE);
                                    final TextView txtCorrSymbol = (TextView) corrChartView.findViewById(R.id.txtSymbol);
                                    txtCorrSymbol.setText((String) spinnerSymbolsCorr.getSelectedItem());
                                    final WebView wvChart = (WebView) corrChartView.findViewById(R.id.wvChart);

                                    // The ad manager is initialized with the app id and options
                                    // each time a correlation result arrives.
                                    AdManager.getInstance().init(TradingToolsFragment.this.getActivity(), ApplicationLoader.adAppId, AppHelpers.getAdOptions());

                                    // The loading overlay is stored as the tag, so the shared
                                    // WebViewClient hides it when the page finishes.
                                    wvChart.setTag(corrChartView.findViewById(R.id.layLoading));
                                    wvChart.getSettings().setJavaScriptEnabled(true);

                                    wvChart.setWebViewClient(wvClient);

                                    wvChart.loadUrl(ApplicationLoader.apiUrl + "/candle/chart/"
                                            + (String) spinnerSymbolsCorr.getSelectedItem() + "/" + spinnerTF.getSelectedItem()
                                            + "?count=" + spinnerCount.getSelectedItem());

                                    /*
                                     * adding the webview to the correlations layout
                                     * */

                                    activeViews.put((String) spinnerSymbolsCorr.getSelectedItem(), corrChartView);
                                    // The chart is registered in activeViews under the selected
                                    // symbol, so unticking that symbol's row, or the next
                                    // Calculate, returns it to the pool.
                                    layWv.addView(corrChartView);
                                    // Half a second later the list scrolls down past the header.
                                    new ScrollDownTimer(500, 1000).start();
                                } else {
                                    // If the status is not OK, a toast is shown and the method
                                    // returns before notifyDataSetChanged.
                                    Toast.makeText(TradingToolsFragment.this.getActivity(), "Not Available", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            } catch (IOException e) {
                                // If the JSON cannot be parsed, the error is printed and the
                                // method returns without updating the adapter.
                                e.printStackTrace();
                                return;
                            }

                        }
                        // Reached after a successful parse or a non-200 code, so the adapter
                        // redraws either the new rows or the cleared list.
                        correlationAdapter.notifyDataSetChanged();
                    }

                    // A CountDownTimer used only for its onFinish delay. The onTick body is empty.
                    class ScrollDownTimer extends CountDownTimer {

                        public ScrollDownTimer(long millisInFuture, long countDownInterval) {
                            super(millisInFuture, countDownInterval);
                        }

                        @Override
                        public void onTick(long l) {
                        }

                        @Override
                        public void onFinish() {
                            // Scrolls by the header height minus the tab strip height, so the rows
                            // move up under the controls.
                            lv.smoothScrollBy(headView.getHeight() - tabLayout.getHeight(), 500);
                        }
                    }
                };
                ApiCall corrDetailsCall = new ApiCall(TradingToolsFragment.this.getActivity(), corrDetailsRequest, corrDetailsRequestCallback);
                corrDetailsCall.execute();
            }
        }

        /**
         * Calculate handler for the margin page. It validates the trade size, sends symbol,
         * currency, size and leverage, and shows the required margin.
         */
        private class MarginClickListener implements View.OnClickListener {

            public MarginClickListener(EditText tradeSizeMargin, TextView lblErrMargin, TextView lblResultMargin, Spinner spinCurrenciesMargin, Button btnCalculateMargin, TextView lblRequiredMargin, Spinner spinSymbolsMargin, String[] leverageArr, Spinner spinnerLeverage, View rootView) {
                this.tradeSizeMargin = tradeSizeMargin;
                this.lblErrMargin = lblErrMargin;
                this.lblResultMargin = lblResultMargin;
                this.spinCurrenciesMargin = spinCurrenciesMargin;
                this.btnCalculateMargin = btnCalculateMargin;
                this.lblRequiredMargin = lblRequiredMargin;
                this.spinSymbolsMargin = spinSymbolsMargin;
                this.leverageArr = leverageArr;
                this.spinnerLeverage = spinnerLeverage;
                this.rootView = rootView;
            }

            private final EditText tradeSizeMargin;
            private final TextView lblErrMargin;
            private final TextView lblResultMargin;
            private final Spinner spinCurrenciesMargin;
            private final Button btnCalculateMargin;
            private final TextView lblRequiredMargin;
            private final Spinner spinSymbolsMargin;
            private final String[] leverageArr;
            private final Spinner spinnerLeverage;
            private final View rootView;

            @Override
            public void onClick(View view) {
                // Calculation continues only when isValidDecimal returns true for the size field.
                // Otherwise the click returns and sends nothing.
                boolean err = AppHelpers.isValidDecimal(tradeSizeMargin, lblErrMargin, TradingToolsFragment.this.getActivity());
                if (!err) return;

                // The result title names the account currency selected at the time of the click.
                lblResultMargin.setText(TradingToolsFragment.this.getString(R.string.TTRequiredMargin) + " (" + spinCurrenciesMargin.getSelectedItem() + ")");
                btnCalculateMargin.setEnabled(false);
                lblRequiredMargin.setText("--");

                ApiRequest pipValueRequest = new ApiRequest();

                pipValueRequest.method = "POST";
                pipValueRequest.url = StringUtils.buildUrl(new StringBuilder(), ApplicationLoader.apiUrl, "tradingTools/margin");

                String symbolId = (String) spinSymbolsMargin.getSelectedItem();
                pipValueRequest.params.put("symbolId", symbolId);

                symbolId = (String) spinCurrenciesMargin.getSelectedItem();
                pipValueRequest.params.put("accountCurrency", symbolId);

                symbolId = tradeSizeMargin.getText().toString();
                pipValueRequest.params.put("tradeSize", symbolId);

                // The leverage is sent as the bare number for the selected position. Position 13,
                // labeled "1:100", sends "100".
                symbolId = leverageArr[spinnerLeverage.getSelectedItemPosition()];
                pipValueRequest.params.put("leverageTo", symbolId);


                final ApiCall.ResultCallback pipValueRequestCallback = new ApiCall.ResultCallback() {
                    @Override
                    public void onResult(int httpResponseCode, String response) {
                        // On success the margin replaces "--". Otherwise the label stays at "--",
                        // and the keyboard still closes on any 200 response.
                        if (httpResponseCode == 200) {
                            HashMap<String, Object> result = (HashMap<String, Object>) AppHelpers.parseMap(response);
                            if (result.get("status").equals("success")) {
                                lblRequiredMargin.setText(NumberFormatter.format((Double) result.get("margin")));
                            }
                            toggleKeyboard(false);
                            scrollToBottomDelayed((ScrollView) rootView);
                        }
                        // The button is enabled again for every response code, so a failed request
                        // does not lock the page.
                        btnCalculateMargin.setEnabled(true);
                    }
                };
                ApiCall symbolsCall = new ApiCall(TradingToolsFragment.this.getActivity(), pipValueRequest, pipValueRequestCallback);
                symbolsCall.execute();
            }
        }

        /**
         * Calculate handler for the position size page. It validates balance, risk and stop loss,
         * then shows the amount at risk and the lot breakdown from the server.
         */
        private class PositionSizeClickListener implements View.OnClickListener {

            public PositionSizeClickListener(EditText tradeSizePosSize, TextView lblErrPosSize, EditText riskPercentage, EditText stopLoss, Button btnCalculatePosSize, TextView lblAmountRisk, TextView lblPosSize, TextView lblStdLots, TextView lblMiniLots, TextView lblMicroLots, Spinner spinnerSymbolsPosSize, Spinner spinnerCurrenciesPosSize, View rootView) {
                this.tradeSizePosSize = tradeSizePosSize;
                this.lblErrPosSize = lblErrPosSize;
                this.riskPercentage = riskPercentage;
                this.stopLoss = stopLoss;
                this.btnCalculatePosSize = btnCalculatePosSize;
                this.lblAmountRisk = lblAmountRisk;
                this.lblPosSize = lblPosSize;
                this.lblStdLots = lblStdLots;
                this.lblMiniLots = lblMiniLots;
                this.lblMicroLots = lblMicroLots;
                this.spinnerSymbolsPosSize = spinnerSymbolsPosSize;
                this.spinnerCurrenciesPosSize = spinnerCurrenciesPosSize;
                this.rootView = rootView;
            }

            private final EditText tradeSizePosSize;
            private final TextView lblErrPosSize;
            private final EditText riskPercentage;
            private final EditText stopLoss;
            private final Button btnCalculatePosSize;
            private final TextView lblAmountRisk;
            private final TextView lblPosSize;
            private final TextView lblStdLots;
            private final TextView lblMiniLots;
            private final TextView lblMicroLots;
            private final Spinner spinnerSymbolsPosSize;
            private final Spinner spinnerCurrenciesPosSize;
            private final View rootView;

            @Override
            public void onClick(View view) {
                // The size field is sent as "accountBalance" further down. Here it only has to
                // pass the decimal check.
                boolean err = !AppHelpers.isValidDecimal(tradeSizePosSize, lblErrPosSize, TradingToolsFragment.this.getActivity());

                boolean riskValid;
                // Risk must be an integer no greater than 100. A value of 150 clears the field and
                // shows the over-100 message.
                if (AppHelpers.isValidInteger(riskPercentage, lblErrPosSize, TradingToolsFragment.this.getActivity())) {
                    int perc = Integer.valueOf(riskPercentage.getText().toString());
                    if (perc > 100) {
                        riskPercentage.setText("");
                        lblErrPosSize.setText(TradingToolsFragment.this.getActivity().getResources().getString(R.string.TTErr100));
                        lblErrPosSize.setVisibility(View.VISIBLE);
                        riskValid = false;
                    } else {
                        // Hiding the error here can be undone by the stop-loss check below, which
                        // writes to the same label.
                        lblErrPosSize.setVisibility(View.GONE);
                        riskValid = true;
                    }
                } else {
                    riskValid = false;
                }
                err = !riskValid || err;

                // The validator is called before the OR, so the stop loss is checked even when an
                // earlier field failed.
                err = !AppHelpers.isValidInteger(stopLoss, lblErrPosSize, TradingToolsFragment.this.getActivity()) || err;
                if (err) {
                    lblErrPosSize.setVisibility(View.VISIBLE);
                    return;
                }


                // From here until the callback, Calculate is disabled and all five results read
                // "--".
                btnCalculatePosSize.setEnabled(false);
                lblAmountRisk.setText("--");
                lblPosSize.setText("--");
                lblStdLots.setText("--");
                lblMiniLots.setText("--");
                lblMicroLots.setText("--");

                ApiRequest pipValueRequest = new ApiRequest();

                pipValueRequest.method = "POST";
                pipValueRequest.url = StringUtils.buildUrl(new StringBuilder(), ApplicationLoader.apiUrl, "tradingTools/positionSize");

                String symbolId = (String) spinnerSymbolsPosSize.getSelectedItem();
                pipValueRequest.params.put("symbolId", symbolId);

                symbolId = (String) spinnerCurrenciesPosSize.getSelectedItem();
                pipValueRequest.params.put("accountCurrency", symbolId);

                symbolId = tradeSizePosSize.getText().toString();
                pipValueRequest.params.put("accountBalance", symbolId);

                symbolId = riskPercentage.getText().toString();
                pipValueRequest.params.put("riskPercentage", symbolId);

                symbolId = stopLoss.getText().toString();
                pipValueRequest.params.put("stopLoss", symbolId);


                ApiCall.ResultCallback pipValueRequestCallback = new ApiCall.ResultCallback() {
                    @Override
                    public void onResult(int httpResponseCode, String response) {
                        if (httpResponseCode == 200) {
                            HashMap<String, Object> result = (HashMap<String, Object>) AppHelpers.parseMap(response);
                            // Each result field is cast to Double. On success all five labels are
                            // written, and on other statuses they stay at "--".
                            if (result.get("status").equals("success")) {
                                lblAmountRisk.setText(NumberFormatter.format((Double) result.get("amountAtRisk")));
                                lblPosSize.setText(NumberFormatter.format((Double) result.get("positionSize")));
                                lblStdLots.setText(NumberFormatter.format((Double) result.get("standardLots")));
                                lblMiniLots.setText(NumberFormatter.format((Double) result.get("miniLots")));
                                lblMicroLots.setText(NumberFormatter.format((Double) result.get("microLots")));
                            }
                            toggleKeyboard(false);
                            scrollToBottomDelayed((ScrollView) rootView);
                        }
                        // The button is enabled again for every response code.
                        btnCalculatePosSize.setEnabled(true);
                    }
                };
                ApiCall symbolsCall = new ApiCall(TradingToolsFragment.this.getActivity(), pipValueRequest, pipValueRequestCallback);
                symbolsCall.execute();
            }
        }

        /**
         * Calculate handler for the pip value page. It checks the trade size range, sends symbol,
         * currency and size, and shows the pip value or "Not Available!".
         */
        private class PipValueClickListener implements View.OnClickListener {

            public PipValueClickListener(EditText tradeSize, TextView lblErr, TextView lblResult, Spinner spinCurrencies, Button btnCalculatePipValue, TextView lblPipValue, Spinner spinSymbols, View rootView) {
                this.tradeSize = tradeSize;
                this.lblErr = lblErr;
                this.lblResult = lblResult;
                this.spinCurrencies = spinCurrencies;
                this.btnCalculatePipValue = btnCalculatePipValue;
                this.lblPipValue = lblPipValue;
                this.spinSymbols = spinSymbols;
                this.rootView = rootView;
            }

            private final EditText tradeSize;
            private final TextView lblErr;
            private final TextView lblResult;
            private final Spinner spinCurrencies;
            private final Button btnCalculatePipValue;
            private final TextView lblPipValue;



            private final Spinner spinSymbols;
            private final View rootView;

            @Override
            public void onClick(View view) {
                // An empty size field ends the click without any message.
                if (StringUtils.isEmpty(tradeSize)) return;
                float size;
                try {
                    size = Float.valueOf(tradeSize.getText().toString());
                } catch (NumberFormatException e) {
                    AppHelpers.isValidDecimal(tradeSize, lblErr, TradingToolsFragment.this.getActivity());
                    lblErr.setVisibility(View.VISIBLE);
                    return;
                }
                // Accepts sizes from 0.1 to 100000000. 0.05 fails and shows the range message,
                // while 0.1 passes.
                if (size < 0.10 || size > 100000000) {
                    lblErr.setText("Trade size must be between " + "0.1" + " and " + "100000000");
                    lblErr.setVisibility(View.VISIBLE);
                    return;
                }

                // The decimal check runs last, after the range test, and must return true for the
                // request to be sent.
                boolean err = AppHelpers.isValidDecimal(tradeSize, lblErr, TradingToolsFragment.this.getActivity());

                if (!err) return;

                // The label names the account currency selected when Calculate was pressed.
                lblResult.setText(TradingToolsFragment.this.getString(R.string.TTPipValueLbl) + " (" + spinCurrencies.getSelectedItem() + ")");
                btnCalculatePipValue.setEnabled(false);
                lblPipValue.setText("--");

                ApiRequest pipValueRequest = new ApiRequest();
                pipValueRequest.method = "POST";
                pipValueRequest.url = StringUtils.buildUrl(new StringBuilder(), ApplicationLoader.apiUrl, "tradingTools/pipValue");

                String tmp = (String) spinSymbols.getSelectedItem();
                pipValueRequest.params.put("symbolId", tmp);
                tmp = (String) spinCurrencies.getSelectedItem();
                pipValueRequest.params.put("accountCurrency", tmp);
                tmp = tradeSize.getText().toString();
                pipValueRequest.params.put("tradeSize", tmp);

                final ApiCall.ResultCallback pipValueRequestCallback = new ApiCall.ResultCallback() {
                    @Override
                    public void onResult(int httpResponseCode, String response) {
                        if (httpResponseCode == 200) {
                            HashMap<String, Object> result = (HashMap<String, Object>) AppHelpers.parseMap(response);
                            if (result.get("status").equals("success")) {
                                lblPipValue.setText(NumberFormatter.format((Double) result.get("pipValue")));
                            } else {
                                // The server answered but gave no value for this pair, so a
                                // message replaces the number.
                                lblPipValue.setText("Not Available!");
                            }
                            toggleKeyboard(false);
                            scrollToBottomDelayed((ScrollView) rootView);
                        }
                        // Runs for every response code, so Calculate becomes usable again even
                        // after a failed request.
                        btnCalculatePipValue.setEnabled(true);
                    }
                };
                ApiCall symbolsCall = new ApiCall(TradingToolsFragment.this.getActivity(), pipValueRequest, pipValueRequestCallback);
                symbolsCall.execute();
            }
        }
    }

    public static final int DEFAULT_INDEX = 0;
}
