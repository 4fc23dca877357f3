/*
 * Shows one trading signal's detail screen: a chart page in a WebView, text fields for trend,
 * outlook and three right-table values, a quality gauge, content boxes and two ad banners.
 * onCreateView binds the views and wires the fullscreen, ad and collapse handlers, then either
 * calls loadSignal with the SignalModel passed under "signal" or posts a request by "signalId"
 * that SignalResponseHandler receives. loadSignal checks access, starts the chart page and fills
 * the text panels from cached JSON or a fetched response via showDetail. showDetail builds its
 * boxes with createBox, and each education row in a box calls openEducation. watchType must be set
 * before showDetail runs, because it selects which part of the detail is shown.
 */
package app.review.ui;

import app.util.AppHelpers;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.obvetec.R;
import com.obvetec.activity.EducationDetailActivity;
import com.obvetec.model.Ad;
import com.obvetec.model.SignalModel;
import com.obvetec.model.enums.BannerPosition;
import com.obvetec.model.template.BinarySignalDetail;
import com.obvetec.model.template.Education;
import com.obvetec.model.template.SignalDetail;
import com.obvetec.model.template.WatchType;
import com.obvetec.services.ApplicationLoader;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.yariksoffice.lingver.Lingver;

import app.database.DatabaseHelper;
import app.model2.ContentTab;
import app.network.ApiCall;
import app.network.ApiRequest;
import app.session.AdModelListener;
import common.text.StringUtils;
import app.util.TextIcons;

import java.io.IOException;
import java.util.List;

import pl.pawelkleczkowski.customgauge.CustomGauge;

/**
 * Signal detail page.
 */
public class SignalDetailFragment extends Fragment {

    /**
     * Key into SignalDetail's binaries map used by showDetail; onCreateView sets it from the
     * signal category only when a SignalModel argument is given.
     */
    public WatchType watchType;
    /**
     * chartContainer starts as child 0 of webLayout and is moved into fullscreenDialog while
     * fullscreen, then put back by exitFullscreen.
     */
    public RelativeLayout chartContainer, webLayout;
    /**
     * Kept from onCreateView so createBox can inflate boxes later.
     */
    public LayoutInflater inflater;
    public ImageView toggleImage, ad1Image, ad2Image;
    public View toggleLayout, loadingLayout, contentLayout, webLoadingView, accessDeniedLayout;
    public LinearLayout boxesLayout;
    public TextView titleText, symbolText, trendText, outlookText, qualityText, entryText, tfText,
            timeText, r1Text, r2Text, r3Text, fullscreenToggleText;
    public CustomGauge qualityGauge;
    /**
     * True while chartContainer sits inside fullscreenDialog; flipped by the fullscreen toggle's
     * click handler.
     */
    public boolean isFullscreen = false;
    /**
     * Created on the first fullscreen toggle and reused afterwards.
     */
    public Dialog fullscreenDialog;
    public WebView webView;
    /**
     * Two slots filled asynchronously, index 0 for ad1Image and index 1 for ad2Image; a slot stays
     * null until its ad arrives, and the click handlers check for that.
     */
    public Ad[] ads;

    /** Opens the given education, fetching the education list when it isn't stored locally. */
    public static void openEducation(SignalDetailFragment fragment, Education education) {
        Bundle args = new Bundle();
        // The code "ka" is replaced by "ge" for both the database lookup and the request URL; any
        // other language code is used as is.
        final String language = ApplicationLoader.language.equals("ka") ? "ge" : ApplicationLoader.language;
        // A null result means the education is not stored for this language, which sends control
        // to the network branch.
        Education info = DatabaseHelper.getInstance(fragment.getActivity()).getEducation(education.getId(), language);
        if (info != null) {
            args.putSerializable("education", info);
            Intent in = new Intent(fragment.getActivity(), EducationDetailActivity.class);
            in.putExtras(args);
            fragment.getActivity().startActivity(in);
        } else {
            // Asks for the whole education list in one page (page 1, size 500) and hands the
            // response, together with the requested education, to EducationFetchCallback.
            ApiRequest request = new ApiRequest();
            StringBuilder builder = new StringBuilder();
            builder.append(ApplicationLoader.signalApiUrl).append("education/");
            builder.append(language).append("/all");
            request.url = builder.toString();
            request.method = "GET";
            request.params.put("page", "1");
            request.params.put("size", "500");
            request.params.put("device", "android");
            new ApiCall(fragment.getActivity(), request, new EducationFetchCallback(fragment, education)).execute();
        }
    }

    /** Loads detail of signal. */
    public void loadSignal(final SignalModel signal) {
        // The user key is "Free" when there is no user or the user is a guest, otherwise the name
        // of the user's level; the signal is eligible when its access level contains that key. For
        // example, a guest viewing a signal whose access level contains "Free" is eligible.
        boolean isEligible = signal.getAccessLevel().contains(ProfileFragment.currentUser == null || ProfileFragment.currentUser.isGuest() ? "Free" : ProfileFragment.currentUser.getLevel().name());
        // Signals with a final status are shown even to users who are not eligible; otherwise only
        // the access-denied layout is shown and the loading layout stays visible.
        if (isEligible || signal.getStatus().isFinal()) {
            accessDeniedLayout.setVisibility(View.GONE);
        } else {
            accessDeniedLayout.setVisibility(View.VISIBLE);
            return;
        }
        // Chart and fullscreen toggle stay hidden until onPageFinished reveals them; while
        // webLoadingView is visible the collapse toggle ignores taps.
        webView.setVisibility(View.INVISIBLE);
        webLoadingView.setVisibility(View.VISIBLE);
        fullscreenToggleText.setVisibility(View.INVISIBLE);
        StringBuilder url = new StringBuilder("https://apis.");
        url.append(ApplicationLoader.altDomain).append("/signal/").append(signal.getId()).append("?watchType=");
        url.append(signal.getCategory());
        webView.loadUrl(url.toString());

        // show the cached detail JSON if present, else fetch it
        final ObjectMapper mapper = new ObjectMapper();
        // Cached JSON is tried first; if parsing throws, control falls through to the network
        // request below.
        if (signal.getRowJSON() != null) {
            try {
                showDetail(mapper.readValue(signal.getRowJSON(), SignalDetail.class));
                loadingLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                webLayout.setVisibility(View.VISIBLE);
                toggleLayout.setVisibility(View.VISIBLE);
                return;  // no need to fetch since the cached JSON was parsed
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        ApiRequest request = new ApiRequest();
        // The detail request puts the app language in the path and the signal id in a query
        // parameter.
        request.url = ApplicationLoader.signalApiUrl + "signal/detail/" + ApplicationLoader.language;
        request.method = "GET";
        request.params.put("signalId", String.valueOf(signal.getId()));
        // Only signed-in, non-guest users send an Authorization header; the builder is passed in
        // already holding "Bearer " for StringUtils.buildBearer to complete.
        if (ProfileFragment.currentUser != null && !ProfileFragment.currentUser.isGuest()) {
            final StringBuilder builder = new StringBuilder();
            builder.append("Bearer ");
            request.headers.put("Authorization", StringUtils.buildBearer(ProfileFragment.currentUser, builder));
        }
        new ApiCall(getActivity(), request, new ApiCall.ResultCallback() {
            @Override
            public void onResult(int code, String response) {
                // Skips all UI work when the fragment is no longer attached to an activity.
                if (getActivity() == null) return;
                // Any other status code leaves the loading layout visible and the content hidden.
                if (code == 200) {  // only a successful response is parsed
                    try {
                        showDetail(mapper.readValue(response, SignalDetail.class));
                        loadingLayout.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);
                        webLayout.setVisibility(View.VISIBLE);
                        toggleLayout.setVisibility(View.VISIBLE);
                        // The raw response is stored on the model and in the database only after
                        // it parsed, so the next loadSignal for this signal takes the cached
                        // branch.
                        signal.setRowJSON(response); // saving JSON to avoid more calls later
                        DatabaseHelper.getInstance(getActivity()).updateSignalJson(signal);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // On a parse failure the spinner is hidden but the content stays hidden.
                        loadingLayout.setVisibility(View.GONE);
                    }
                }
            }
        }).execute();
    }

    /**
     * Undoes the fullscreen toggle: sets sensor portrait orientation, moves chartContainer back to
     * index 0 of webLayout so it keeps its first-child position, and dismisses the dialog. The
     * container must be removed from its current parent first, because Android refuses to add a
     * view that already has a parent.
     */
    public final void exitFullscreen() {
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        ((ViewGroup) chartContainer.getParent()).removeView(chartContainer);
        webLayout.addView(chartContainer, 0);
        fullscreenDialog.dismiss();
    }

    /** Shows detail of signal in UI. */
    public final void showDetail(SignalDetail d) {
        // Only the binary detail for the current watchType is shown; if the map has none, the
        // screen is left unchanged.
        BinarySignalDetail detail = (BinarySignalDetail) d.getBinaries().get(watchType);
        if (detail == null) return;
        titleText.setText(detail.getTitle());
        symbolText.setText(detail.getLeftTable().get("Symbol"));

        // Any Trend value other than "Bullish" shows the bearish string; Outlook below follows the
        // same rule.
        String v = detail.getLeftTable().get("Trend").equals("Bullish") ? getResources().getString(R.string.notifbulish) : getResources().getString(R.string.notifBearish);
        trendText.setText(v);
        v = detail.getLeftTable().get("Outlook").equals("Bullish") ? getResources().getString(R.string.notifbulish) : getResources().getString(R.string.notifBearish);
        outlookText.setText(v);
        // The first three right-table keys, in the map's iteration order, become the labels r1 to
        // r3 and pick the values for entry, time-frame and time.
        String[] keys = detail.getRightTable().keySet().toArray(new String[3]);
        // A label is looked up as a string resource named after the key with spaces removed, so
        // "Take Profit" looks for "TakeProfit"; when getIdentifier returns 0 the raw key is shown.
        int r = getResources().getIdentifier(keys[0].replaceAll(" ", ""), "string", "com.obvetec");
        r1Text.setText(r != 0 ? getResources().getString(r) : keys[0]);
        r = getResources().getIdentifier(keys[1].replaceAll(" ", ""), "string", "com.obvetec");
        r2Text.setText(r != 0 ? getResources().getString(r) : keys[1]);
        r = getResources().getIdentifier(keys[2].replaceAll(" ", ""), "string", "com.obvetec");
        r3Text.setText(r != 0 ? getResources().getString(r) : keys[2]);
        entryText.setText(detail.getRightTable().get(keys[0]));
        tfText.setText(detail.getRightTable().get(keys[1]));
        timeText.setText(detail.getRightTable().get(keys[2]));
        // Quality is shown as its number followed by "%", for example 75 gives "75%".
        qualityText.setText(d.getQuality() + "%");

        // "Bullish" gets one color and every other value a second color.
        trendText.setTextColor(detail.getLeftTable().get("Trend").equals("Bullish") ? 0xFF58B6DB : 0xFFFF6981);
        outlookText.setTextColor(detail.getLeftTable().get("Outlook").equals("Bullish") ? 0xFF58B6DB : 0xFFFF6981);
        // Each value's color depends on its label key: "Take Profit" and "Time-frame" share one
        // color, "Stop Loss" and "Time" share another, and any other key gets a third.
        entryText.setTextColor(keys[0].equals("Take Profit") || keys[0].equals("Time-frame") ? 0xFF58D26F : (keys[0].equals("Stop Loss") || keys[0].equals("Time") ? 0xFFFF6981 : 0xFF58B6DB));
        tfText.setTextColor(keys[1].equals("Take Profit") || keys[1].equals("Time-frame") ? 0xFF58D26F : (keys[1].equals("Stop Loss") || keys[1].equals("Time") ? 0xFFFF6981 : 0xFF58B6DB));
        timeText.setTextColor(keys[2].equals("Take Profit") || keys[2].equals("Time-frame") ? 0xFF58D26F : (keys[2].equals("Stop Loss") || keys[2].equals("Time") ? 0xFFFF6981 : 0xFF58B6DB));

        qualityGauge.setValue(d.getQuality());
        // Old boxes are cleared so that calling showDetail again does not stack duplicate boxes.
        boxesLayout.removeAllViews();

        // Boxes are appended in a fixed order: education, description, key points, notes,
        // specification. A null list adds no box, while an empty list still adds a box showing
        // only its title.
        if (detail.getEducations() != null) {
            View educationBox = createBox(ContentTab.education, detail.getEducations());
            boxesLayout.addView(educationBox);
        }
        if (detail.getDescription() != null) {
            View educationBox = createBox(ContentTab.description, detail.getDescription());
            boxesLayout.addView(educationBox);
        }
        if (detail.getKeyPoints() != null) {
            View educationBox = createBox(ContentTab.keypoint, detail.getKeyPoints());
            boxesLayout.addView(educationBox);
        }
        if (detail.getNotes() != null) {
            View educationBox = createBox(ContentTab.notes, detail.getNotes());
            boxesLayout.addView(educationBox);
        }
        if (detail.getTableOfSpec() != null) {
            View educationBox = createBox(ContentTab.spec, detail.getTableOfSpec());
            boxesLayout.addView(educationBox);
        }
    }

    /**
     * Creates box view for given tab
     *
     * @param tab         The tab type
     * @param description The text lines, or the educations for the education tab
     * @return The view of box
     */
    public final View createBox(ContentTab tab, List description) {
        // The raw list is read as Education objects for the education tab and as strings for every
        // other tab, so the caller must pass the matching element type.
        List<String> texts = tab == ContentTab.education ? null : description;
        List<Education> eds = tab == ContentTab.education ? description : null;
        // Inflated against boxesLayout for its layout params but not attached; showDetail adds the
        // returned box.
        View box = inflater.inflate(R.layout.signal_detail_box, boxesLayout, false);
        final TextView titleView = (TextView) box.findViewById(R.id.txtTitle);
        titleView.setText(tab.titleRes);
        View sepView = box.findViewById(R.id.laySep);
        sepView.setBackgroundColor(tab.backgroundColor);

        final TextView icon = (TextView) box.findViewById(R.id.txtIcon);
        TextIcons.setIconText(getActivity(), icon, tab.iconCode, 0xFF444444, 20f, "fo");
        icon.setPadding(0, 0, 0, 15);
        LinearLayout contentLayout = (LinearLayout) box.findViewById(R.id.layContent);
        if (texts != null) {
            for (String s : texts) {
                // create detail view
                TextView descView = new TextView(getActivity());
                descView.setText(s);
                descView.setLineSpacing(0, 1.3f);
                descView.setPadding(2, 2, 2, 5);
                // Tabs with a second icon code get a row with a bullet icon and extra left
                // padding; other tabs add the plain text view.
                if (tab.secondIconCode != null) {
                    descView.setPadding(10, 2, 2, 5);
                    // create row view
                    LinearLayout rowView = new LinearLayout(getActivity());
                    rowView.setPadding(0, 0, 0, 8);
                    final TextView bullet = new TextView(getActivity());
                    TextIcons.setIconText(getActivity(), bullet, tab.secondIconCode, 0xFFFF6A82, 14f, "fo");
                    // add bullet and add to parent
                    rowView.addView(bullet);
                    rowView.addView(descView);
                    contentLayout.addView(rowView);
                } else {
                    contentLayout.addView(descView);
                }
                // The specification tab adds a one-pixel divider after each entry.
                if (tab == ContentTab.spec) {
                    LinearLayout lineView = new LinearLayout(getActivity());
                    LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                    lineView.setLayoutParams(p);
                    lineView.setBackgroundColor(0xFFC0C0C0);
                    contentLayout.addView(lineView);
                }
            }
        } else if (eds != null) {
            // Education rows always use the tab's second icon as bullet and are shown in a
            // link-like color.
            for (Education e : eds) {
                // create detail view
                TextView descView = new TextView(getActivity());
                descView.setText(e.getTitle());
                descView.setLineSpacing(0, 1.3f);
                descView.setTextColor(0xFF337AB7);
                descView.setPadding(10, 2, 2, 5);

                // create row view
                LinearLayout rowView = new LinearLayout(getActivity());
                rowView.setPadding(0, 0, 0, 8);
                final TextView bullet = new TextView(getActivity());
                TextIcons.setIconText(getActivity(), bullet, tab.secondIconCode, 0xFF337AB7, 14f, "fo");
                // add bullet and add to parent
                rowView.addView(bullet);
                rowView.addView(descView);
                contentLayout.addView(rowView);

                // The Education is stored as the row's tag so the shared click logic reads it from
                // the clicked view.
                rowView.setTag(e);

                rowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SignalDetailFragment.openEducation(SignalDetailFragment.this, (Education) v.getTag());
                    }
                });
            }
        }

        // set background and add to box
        box.setBackgroundResource(R.drawable.sig_detail_back);

        // The top margin comes from the detailSpace dimension, rounded to whole pixels, which
        // spaces consecutive boxes apart.
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        float space = getResources().getDimension(R.dimen.detailSpace);
        p.setMargins(0, Math.round(space), 0, 0);
        box.setLayoutParams(p);
        return box;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Looks up every view this fragment uses from the inflated layout into the fields.
        final View v = inflater.inflate(R.layout.fragment_signal_detail, container, false);
        loadingLayout = v.findViewById(R.id.layLoading);
        boxesLayout = (LinearLayout) v.findViewById(R.id.layBoxes);
        contentLayout = v.findViewById(R.id.scrlContent);
        accessDeniedLayout = v.findViewById(R.id.layAccessDenied);
        webLayout = (RelativeLayout) v.findViewById(R.id.layWV);
        chartContainer = (RelativeLayout) v.findViewById(R.id.layChartContainer);
        toggleLayout = v.findViewById(R.id.layToggle);
        toggleImage = (ImageView) v.findViewById(R.id.imgToggle);
        webView = (WebView) v.findViewById(R.id.wvSignal);
        ad1Image = (ImageView) v.findViewById(R.id.imgAds1);
        ad2Image = (ImageView) v.findViewById(R.id.imgAds2);
        webLoadingView = v.findViewById(R.id.loadingWV);
        fullscreenToggleText = (TextView) v.findViewById(R.id.txtFull);
        titleText = (TextView) v.findViewById(R.id.txtTitle);
        symbolText = (TextView) v.findViewById(R.id.txtSymbol);
        trendText = (TextView) v.findViewById(R.id.txtTrend);
        outlookText = (TextView) v.findViewById(R.id.txtOutlook);
        entryText = (TextView) v.findViewById(R.id.txtEntry);
        tfText = (TextView) v.findViewById(R.id.txtTF);
        timeText = (TextView) v.findViewById(R.id.txtTime);
        qualityText = (TextView) v.findViewById(R.id.txtQuality);
        qualityGauge = (CustomGauge) v.findViewById(R.id.gaugeQuality);
        r1Text = (TextView) v.findViewById(R.id.txtR1);
        r2Text = (TextView) v.findViewById(R.id.txtR2);
        r3Text = (TextView) v.findViewById(R.id.txtR3);
        this.inflater = inflater;

        // make web view interactive with js and force the zoom scale to 100%
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setInitialScale(100);

        // Lingver sets the locale from the app language and AppHelpers.localeCountry before any
        // text below is read from resources.
        Lingver.getInstance().setLocale(getActivity(), ApplicationLoader.language, AppHelpers.localeCountry());
        TextIcons.setIconText(getActivity(), fullscreenToggleText, "\ue8b9", 0xFFFFFFFF, 22f, "fo");
        fullscreenToggleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the flag and compares it with the old value before acting on it.
                boolean og = isFullscreen;
                isFullscreen = !isFullscreen;
                if (isFullscreen == og) return;
                // The dialog uses a black, title-less fullscreen theme and receives this fragment.
                if (fullscreenDialog == null)
                    fullscreenDialog = new BackAwareDialog(SignalDetailFragment.this, getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                // Entering fullscreen swaps the toggle icon, requests sensor landscape and moves
                // chartContainer out of webLayout into the dialog, where it fills the whole
                // window.
                if (isFullscreen) {
                    TextIcons.setIconText(getActivity(), fullscreenToggleText, "\ue8bb", 0xFFFFFFFF, 22f, "fo");
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    webLayout.removeView(chartContainer);
                    fullscreenDialog.addContentView(chartContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    fullscreenDialog.show();
                } else {
                    TextIcons.setIconText(getActivity(), fullscreenToggleText, "\ue8b9", 0xFFFFFFFF, 22f, "fo");
                    exitFullscreen();
                }
            }
        });
        // onPageFinished reveals the chart and the fullscreen toggle. onReceivedError only hides
        // the spinner, so the chart and toggle stay hidden unless a page later finishes loading.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                webView.setVisibility(View.VISIBLE);
                webLoadingView.setVisibility(View.GONE);
                fullscreenToggleText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                webLoadingView.setVisibility(View.GONE);
            }
        });
        // Two ads are requested for the same banner position; each listener fills its own slot and
        // image. An impression is recorded only once Picasso has loaded the image, and load errors
        // are ignored.
        ads = new Ad[2];
        AppHelpers.requestAd(new AdModelListener() {
            @Override
            public void onAdReceived(Ad ad) {
                if (ad == null) return;
                ads[0] = ad;
                Picasso.get().load(ApplicationLoader.adsAddress + ad.getImageUrl()).into(ad1Image, new Callback() {
                    @Override
                    public void onSuccess() {
                        AppHelpers.recordAdImpression(ads[0], getActivity());
                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });
            }
        }, BannerPosition.MIDDLE_CONTENT, getActivity());
        AppHelpers.requestAd(new AdModelListener() {
            @Override
            public void onAdReceived(Ad ad) {
                if (ad == null) return;
                ads[1] = ad;
                Picasso.get().load(ApplicationLoader.adsAddress + ad.getImageUrl()).into(ad2Image, new Callback() {
                    @Override
                    public void onSuccess() {
                        AppHelpers.recordAdImpression(ads[1], getActivity());
                    }

                    @Override
                    public void onError(Exception e) {
                    }
                });
            }
        }, BannerPosition.MIDDLE_CONTENT, getActivity());

        // A tap opens the ad's URL with ACTION_VIEW and then records the click; taps before the ad
        // arrives do nothing.
        ad1Image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ads[0] == null) return;
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ads[0].getUrl())));
                AppHelpers.recordAdClick(ads[0], getActivity());
            }
        });

        ad2Image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ads[1] == null) return;
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ads[1].getUrl())));
                AppHelpers.recordAdClick(ads[1], getActivity());
            }
        });
        // Collapses or expands the chart and swaps the arrow image; ignored while the chart page
        // is still loading.
        toggleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webLoadingView.getVisibility() == View.VISIBLE) return;
                if (webLayout.getVisibility() == View.VISIBLE) {
                    webLayout.setVisibility(View.GONE);
                    toggleImage.setImageResource(R.drawable.wlist_down);
                } else {
                    webLayout.setVisibility(View.VISIBLE);
                    toggleImage.setImageResource(R.drawable.wlist_up);
                }
            }
        });

        // Starts in the loading state; the content, chart and toggle appear only after loadSignal
        // parses a detail.
        Bundle arguments = getArguments();
        SignalModel information = (SignalModel) arguments.getSerializable("signal");
        loadingLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        webLayout.setVisibility(View.GONE);
        toggleLayout.setVisibility(View.GONE);
        // WatchType.valueOf needs the category to match an enum constant name exactly, or it
        // throws IllegalArgumentException.
        if (information != null) {
            this.watchType = WatchType.valueOf(information.getCategory());
            loadSignal(information);
        } else {
            // Without a SignalModel, the signal is requested by id with a POST to
            // signal/<signalId>, and SignalResponseHandler receives this fragment to handle the
            // result.
            String signalId = arguments.getString("signalId");
            ApiRequest request = new ApiRequest();
            request.method = "POST";
            StringBuilder builder = new StringBuilder();
            builder.append(ApplicationLoader.signalApiUrl).append("signal/").append(signalId);
            request.url = builder.toString();
            new ApiCall(getActivity(), request, new SignalResponseHandler(this)).execute();
        }
        return v;
    }
}
