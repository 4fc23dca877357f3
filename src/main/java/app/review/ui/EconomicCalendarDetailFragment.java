/*
 * Shows the detail screen for one economic calendar row passed in the fragment arguments.
 * onCreateView binds the views, requests two banner ads into two image slots, then POSTs the row
 * id and a numeric language code to the calendar "detail" endpoint. On a 200 response with a body,
 * the callback fills up to three technical-analysis and three trading-signal thumbnails, the
 * latest release figures, impact flames, flag, date and texts. When history has at least two
 * entries, it also builds a bar chart through buildHistoryChart and a history table. The loading
 * view is swapped for the content only in that success path, so it stays up for other response
 * codes.
 */
package app.review.ui;

import app.util.AppHelpers;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.anychart.AnyChart;
import com.anychart.AnyChartView;
import com.anychart.chart.common.dataentry.DataEntry;
import com.anychart.chart.common.dataentry.ValueDataEntry;
import com.anychart.charts.Cartesian;
import com.anychart.core.cartesian.series.Bar;
import com.anychart.core.ui.MarkersFactory;
import com.anychart.core.ui.Tooltip;
import com.anychart.data.Mapping;
import com.anychart.data.Set;
import com.anychart.enums.Anchor;
import com.anychart.enums.MarkerType;
import com.anychart.enums.TooltipPositionMode;
import com.obvetec.R;
import com.obvetec.activity.SignalDetailActivity;
import com.obvetec.model.Ad;
import com.obvetec.model.economicCalendar.Row;
import com.obvetec.model.enums.BannerPosition;
import com.obvetec.services.ApplicationLoader;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import app.network.ApiCall;
import app.network.ApiRequest;
import app.session.AdModelListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EconomicCalendarDetailFragment extends Fragment {
    public static final int DEFAULT_INDEX = 0;
    public AnyChartView chartView;
    /**
     * Chart state shared with buildHistoryChart: dataSet and barChart stay null until the first
     * build creates them, and later builds only replace the data held in dataSet.
     */
    public Set dataSet;
	public Cartesian barChart;
	
	public View loadingView, contentView;
    /**
     * Slot 0 backs adImageView1 and slot 1 backs adImageView2; each slot stays null until its
     * request returns a non-null ad, which the click handlers check before acting.
     */
    public Ad[] ads;
    public ImageView adImageView1, adImageView2;
    public TableLayout historyTable;

    public EconomicCalendarDetailFragment() { }
	
	/**
	 * Turns history entries into bar points labelled by release month-day. Each entry must hold a
	 * String "actual" and a Long "releaseDate" in epoch milliseconds. Entries whose actual text is
	 * empty, before or after stripping, are skipped. fragment.chartView must already be bound,
	 * because the first call attaches the new chart to it.
	 */
	public static void buildHistoryChart(EconomicCalendarDetailFragment fragment, List items, String name) {
	    // US locale keeps the month-day labels in ASCII digits whatever the device language; the
	    // device's default time zone applies.
	    SimpleDateFormat datePattern = new SimpleDateFormat("MM-dd", Locale.US);
	    List<DataEntry> data = new ArrayList<>();
	    Map<String, Object> analyticsData;
	    
	    for (Object obj : items) {
            analyticsData = (Map<String, Object>) obj;
            String value = (String) analyticsData.get("actual");
            if(value.isEmpty())
                continue;

            // Removes thousands separators, percent signs and the scale letters B, T, M and K, so
            // "1,250.5K" becomes "1250.5" and "-0.3%" becomes "-0.3"; the scale is dropped, not
            // applied. Any other text left over makes Float.valueOf throw.
            value = value.replaceAll("[,%BTMK]", "");
            if(value.isEmpty())
                continue;

            data.add(new ValueDataEntry(datePattern.format(new Date((Long) analyticsData.get("releaseDate"))), Float.valueOf(value)));
        }
        // On later calls only the data is swapped, so the title given as name takes effect only on
        // the first build.
        if(fragment.dataSet != null)
            fragment.dataSet.data(data);
        else {
            fragment.dataSet = Set.instantiate();
            fragment.dataSet.data(data);
            
            // map the dataSet
            Mapping series1Mapping = fragment.dataSet.mapAs("{ x: 'x', value: 'value' }");

            fragment.barChart = AnyChart.bar();

            // Padding is given as top, right, bottom, left.
            fragment.barChart.animation(true);
            fragment.barChart.padding(10.0, 20.0, 5.0, 20.0);
            fragment.barChart.crosshair().enabled(false);

            // POINT mode anchors each tooltip to its hovered bar rather than following the
            // pointer.
            fragment.barChart.tooltip().positionMode(TooltipPositionMode.POINT);

            fragment.barChart.title(name);
            fragment.barChart.yAxis(0).title("Value");

            fragment.barChart.xAxis(0).labels().padding(5d,5d,5d,5d);

            // bar series over the mapping, named and styled through JS calls
            Bar series1 = fragment.barChart.bar(series1Mapping);
            series1.name("Brandy");
            series1.hovered().markers().enabled(true);
            MarkersFactory series1Labels = series1.hovered().markers();
            series1Labels.type(MarkerType.CIRCLE);
            series1Labels.size(4d);
            Tooltip series1Tooltip = series1.tooltip();
            series1Tooltip.position("right");
            series1Tooltip.anchor(Anchor.LEFT_CENTER);
            series1Tooltip.offsetX(5d);
            series1Tooltip.offsetY(5d);

            // The chart is attached only once; later updates reach it through the shared dataSet.
            fragment.chartView.setChart(fragment.barChart);
        }
    }
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached to the container, since the fragment hands the view back to be added by the
        // framework.
        View rootView = inflater.inflate(R.layout.fragment_ec_detail, container, false);

        loadingView = rootView.findViewById(R.id.layLoading);
        contentView = rootView.findViewById(R.id.scrlContent);
        
        adImageView1 = rootView.findViewById(R.id.imgAds1);
        adImageView2 = rootView.findViewById(R.id.imgAds2);

        historyTable = rootView.findViewById(R.id.layHistory);
        chartView = rootView.findViewById(R.id.chartHistory);

        // The caller must supply the row as a Serializable under "row"; only its id is used, for
        // the detail request.
        final Row row = (Row) getArguments().getSerializable("row");

        // Sized before either request so each callback can write its own slot whenever it returns.
        ads = new Ad[2];
        // Both requests ask for a MIDDLE_CONTENT banner. The impression is recorded only after
        // Picasso has loaded the image; load errors are ignored, leaving the slot stored but not
        // counted.
        AppHelpers.requestAd(new AdModelListener() {
            @Override
            public void onAdReceived(Ad ad) {
                if(ad == null)
                    return;

                ads[0] = ad;
                
                Picasso.get().load(ApplicationLoader.adsAddress + ad.getImageUrl()).into(adImageView1, new Callback() {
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
        // Same flow as the first request, filling slot 1 and the second image view.
        AppHelpers.requestAd(new AdModelListener() {
            @Override
            public void onAdReceived(Ad ad) {
                if(ad == null)
                    return;

                ads[1] = ad;
                
                Picasso.get().load(ApplicationLoader.adsAddress + ad.getImageUrl()).into(adImageView2, new Callback() {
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
        // Taps before the ad arrives do nothing. Otherwise the ad URL is opened with ACTION_VIEW
        // and then the click is recorded.
        adImageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(ads[0] == null)
                    return;
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ads[0].getUrl())));
               AppHelpers.recordAdClick(ads[0], getActivity());
            }
        });

        adImageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ads[1] == null)
                    return;
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ads[1].getUrl())));
                AppHelpers.recordAdClick(ads[1], getActivity());
            }
        });

        String lang;
        // Maps the app language to the code the endpoint expects: fa 2, ru 3, ka 4, fr 5, ar 6;
        // any other language, for example "en", sends 1.
        switch (ApplicationLoader.language) {
            case "fa":
                lang = "2";
                break;
            case "ru":
                lang = "3";
                break;
            case "ka":
                lang = "4";
                break;
            case "fr":
                lang = "5";
                break;
            case "ar":
                lang = "6";
                break;
            default:
                lang = "1";
        }
        
        // POST with two form parameters, the row id as text and the language code.
        ApiRequest request = new ApiRequest();
        request.method = "POST";
        request.url = ApplicationLoader.economicCalendarAddress + "detail";
        
        request.params.put("id", String.valueOf(row.getId()));
        request.params.put("language", lang);
        
        ApiCall call = new ApiCall(getActivity(), request, 20, new ApiCall.ResultCallback() {
        	@SuppressWarnings("ConstantConditions")
			@Override
            public void onResult(int code, String res) {
				// The fragment may be detached by the time the response arrives; the code below
				// needs the activity for views, resources and intents.
				if(getActivity() == null)
					return;

                // A non-200 code or an empty body does nothing, so the loading view stays visible.
                if(code == 200 && !res.isEmpty()) {
                    try {
                        JSONObject response = new JSONObject(res);

                        // Both arrays are required; a missing key throws JSONException, caught
                        // below, after which the content is still shown with whatever was filled
                        // up to then.
                        List<Map<String, Object>> techs = AppHelpers.toMapList(response.getJSONArray("TechnicalAnalysis"));
                        List<Map<String, Object>> signals = AppHelpers.toMapList(response.getJSONArray("TradingSignals"));

                        // Each filled slot loads its image from an asset URL built from altDomain,
                        // the timeframe name and the item id. It stores the id as the view's tag
                        // for the shared click handler and captions the slot "subType name (symbol
                        // title)". Slots past the list size keep their layout defaults.
                        if(techs.size() > 0) {
                            String type = ((JSONObject) techs.get(0).get("timeframe")).getString("name");

							Picasso.get().load("https://asset." + ApplicationLoader.altDomain + "/signal/" + type + "/" + techs.get(0).get("id") + "?client=desktop").into((ImageView) rootView.findViewById(R.id.imgTech1));
                            rootView.findViewById(R.id.imgTech1).setTag(techs.get(0).get("id"));

                            ((TextView) rootView.findViewById(R.id.txtTech1)).setText(String.format("%s (%s)", ((JSONObject) techs.get(0).get("subType")).getString("name"), ((JSONObject) techs.get(0).get("symbol")).getString("title")));
                        }

                        // Second slot, same steps as the first.
                        if(techs.size() > 1) {
                            String type = ((JSONObject) techs.get(1).get("timeframe")).getString("name");
							
							Picasso.get().load("https://asset." + ApplicationLoader.altDomain + "/signal/" + type + "/" + techs.get(1).get("id") + "?client=desktop").into((ImageView) rootView.findViewById(R.id.imgTech2));
							rootView.findViewById(R.id.imgTech2).setTag(techs.get(1).get("id"));

                            ((TextView) rootView.findViewById(R.id.txtTech2)).setText(((JSONObject) techs.get(1).get("subType")).getString("name") + " (" + ((JSONObject) techs.get(1).get("symbol")).getString("title") + ")");
                        }

                        // Third slot, same steps as the first.
                        if(techs.size() > 2) {
                            String type = ((JSONObject) techs.get(2).get("timeframe")).getString("name");

							Picasso.get().load("https://asset." + ApplicationLoader.altDomain + "/signal/" + type + "/" + techs.get(2).get("id") + "?client=desktop").into((ImageView) rootView.findViewById(R.id.imgTech3));
							rootView.findViewById(R.id.imgTech3).setTag(techs.get(2).get("id"));

                            ((TextView) rootView.findViewById(R.id.txtTech3)).setText(((JSONObject) techs.get(2).get("subType")).getString("name") + " (" + ((JSONObject) techs.get(2).get("symbol")).getString("title") + ")");
                        }
                        
                        // Trading-signal slots follow the same steps as the technical ones above.
                        if(signals.size() > 0) {
                            String type = ((JSONObject) signals.get(0).get("timeframe")).getString("name");

							Picasso.get().load("https://asset." + ApplicationLoader.altDomain + "/signal/" + type + "/" + signals.get(0).get("id") + "?client=desktop").into((ImageView) rootView.findViewById(R.id.imgSig1));
							rootView.findViewById(R.id.imgSig1).setTag(signals.get(0).get("id"));

                            ((TextView) rootView.findViewById(R.id.txtSig1)).setText(((JSONObject) signals.get(0).get("subType")).getString("name") + " (" + ((JSONObject) signals.get(0).get("symbol")).getString("title") + ")");
                        }

                        if(signals.size() > 1) {
                            String type = ((JSONObject) signals.get(1).get("timeframe")).getString("name");

							Picasso.get().load("https://asset." + ApplicationLoader.altDomain + "/signal/" + type + "/" + signals.get(1).get("id") + "?client=desktop").into((ImageView) rootView.findViewById(R.id.imgSig2));
							rootView.findViewById(R.id.imgSig2).setTag(signals.get(1).get("id"));

                            ((TextView) rootView.findViewById(R.id.txtSig2)).setText(((JSONObject) signals.get(1).get("subType")).getString("name") + " (" + ((JSONObject) signals.get(1).get("symbol")).getString("title") + ")");
                        }

                        if(signals.size() > 2) {
                            String type = ((JSONObject) signals.get(2).get("timeframe")).getString("name");

							Picasso.get().load("https://asset." + ApplicationLoader.altDomain + "/signal/" + type + "/" + signals.get(2).get("id") + "?client=desktop").into((ImageView) rootView.findViewById(R.id.imgSig3));
							rootView.findViewById(R.id.imgSig3).setTag(signals.get(2).get("id"));

                            ((TextView) rootView.findViewById(R.id.txtSig3)).setText(((JSONObject) signals.get(2).get("subType")).getString("name") + " (" + ((JSONObject) signals.get(2).get("symbol")).getString("title") + ")");
                        }
						
						// Opens the signal detail screen with the tag set above as "signalId"; the
						// cast expects the id to be a String.
						View.OnClickListener onSignalClick = new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								Bundle bundle = new Bundle();
								bundle.putSerializable("signalId", (String) view.getTag());

								Intent intent = new Intent(getActivity(), SignalDetailActivity.class);
								intent.putExtras(bundle);

								startActivity(intent);
							}
						};
						
						// All six thumbnails share the one listener, which tells them apart by
						// tag.
						rootView.findViewById(R.id.imgTech1).setOnClickListener(onSignalClick);
						rootView.findViewById(R.id.imgTech2).setOnClickListener(onSignalClick);
						rootView.findViewById(R.id.imgTech3).setOnClickListener(onSignalClick);
						rootView.findViewById(R.id.imgSig1).setOnClickListener(onSignalClick);
						rootView.findViewById(R.id.imgSig2).setOnClickListener(onSignalClick);
						rootView.findViewById(R.id.imgSig3).setOnClickListener(onSignalClick);
						
                        // "main" describes the event itself, and "history" lists its releases.
                        Map<String, Object> main = AppHelpers.toMap(response.getJSONObject("main"));
                        List<Map<String, Object>> items = AppHelpers.toMapList(response.getJSONArray("history"));

                        Map<String, Object> item1 = null;
                        
                        // The first history entry is treated as the latest release and fills the
                        // headline actual, forecast and previous values.
                        if (!items.isEmpty()) {
                        item1 = items.get(0);
                        ((TextView) rootView.findViewById(R.id.txtActual)).setText((String) item1.get("actual"));

                        // actualRevise decides the colour: "Better" turns green, "Worse" turns
                        // red, anything else keeps the default colour.
                        if(item1.get("actualRevise").equals("Better"))
                            ((TextView) rootView.findViewById(R.id.txtActual)).setTextColor(0xFF00B16A);

                        else if(item1.get("actualRevise").equals("Worse"))
                            ((TextView) rootView.findViewById(R.id.txtActual)).setTextColor(0xFFFF0000);
						
						((TextView) rootView.findViewById(R.id.txtForecast)).setText((String) item1.get("forecast"));
                        ((TextView) rootView.findViewById(R.id.txtPrev)).setText((String) item1.get("previous"));
                        }
                        
                        // Impact 3 keeps all three flames lit, impact 2 turns off the third, and
                        // impact 1 or lower turns off the second and third.
                        if ((Integer) main.get("impact") < 3)
                            ((ImageView) rootView.findViewById(R.id.imgImp3)).setImageResource(R.drawable.flame_off);

                        if ((Integer) main.get("impact") < 2)
                            ((ImageView) rootView.findViewById(R.id.imgImp2)).setImageResource(R.drawable.flame_off);

						((TextView) rootView.findViewById(R.id.txtCurrency)).setText((String) main.get("currency"));

                        // The flag asset name comes from the flag text with spaces turned into
                        // hyphens, so "United States" loads flags/United-States.png.
                        Picasso.get().load("file:///android_asset/flags/" + ((String) main.get("flag")).replaceAll(" ", "-") + ".png").into((ImageView) rootView.findViewById(R.id.imgFlag));
						
						SimpleDateFormat datePattern = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
						// A 24-hour clock, as the week list shows it. Both formats use the
						// device's default time zone.
						SimpleDateFormat timePattern = new SimpleDateFormat("HH:mm", Locale.US);
						
						// The if guards only the date line; description and effect are always set
						// and show "-" when the JSON value is null.
						if (item1 != null)
						((TextView) rootView.findViewById(R.id.txtDate)).setText(datePattern.format(new Date((Long) item1.get("releaseDate"))));
						((TextView) rootView.findViewById(R.id.txtDesc)).setText(main.get("description") != JSONObject.NULL ? (String) main.get("description") : "-");
						((TextView) rootView.findViewById(R.id.txtEffect)).setText(main.get("effect") != JSONObject.NULL ? (String) main.get("effect") : "-");
						
						// History
						if (items.size() < 2) {
							// With fewer than two entries the history label, table and chart are
							// hidden. The content is revealed here, because the return skips the
							// shared reveal at the end of the callback.
							rootView.findViewById(R.id.txtHistoryLabel).setVisibility(View.GONE);
							historyTable.setVisibility(View.GONE);
							chartView.setVisibility(View.GONE);

							loadingView.setVisibility(View.GONE);
							contentView.setVisibility(View.VISIBLE);
							return;
						}

						// The chart uses the same history list as the table and the event title
						// from main.
						buildHistoryChart(EconomicCalendarDetailFragment.this, items, (String) main.get("title"));

						// The release date column gets weight 3 and the other four columns weight
						// 2 each, giving the date 3 of 11 parts of the row width.
						TableRow.LayoutParams lp1 = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT);
						lp1.weight = 2;

						TableRow.LayoutParams lp2 = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT);
						lp2.weight = 3;

						// Header row; this local TableRow shadows the calendar Row from
						// onCreateView inside the callback.
						TableRow row = new TableRow(getActivity());
						row.setPadding(0,0,0,5);
						row.setGravity(Gravity.CENTER_VERTICAL);

						TextView col1 = new TextView(getActivity());
						col1.setText(getActivity().getResources().getString(R.string.ECReleaseDate));
						col1.setLayoutParams(lp2);
						col1.setGravity(Gravity.CENTER_HORIZONTAL);
						row.addView(col1);

						col1 = new TextView(getActivity());
						col1.setText(getActivity().getResources().getString(R.string.ECTime));
						col1.setLayoutParams(lp1);
						col1.setGravity(Gravity.CENTER_HORIZONTAL);
						row.addView(col1);

						col1 = new TextView(getActivity());
						col1.setText(getActivity().getResources().getString(R.string.ECActual));
						col1.setLayoutParams(lp1);
						col1.setGravity(Gravity.CENTER_HORIZONTAL);
						row.addView(col1);

						col1 = new TextView(getActivity());
						col1.setText(getActivity().getResources().getString(R.string.ECForecast));
						col1.setLayoutParams(lp1);
						col1.setGravity(Gravity.CENTER_HORIZONTAL);
						row.addView(col1);

						col1 = new TextView(getActivity());
						col1.setText(getActivity().getResources().getString(R.string.ECPrevious));
						col1.setLayoutParams(lp1);
						col1.setGravity(Gravity.CENTER_HORIZONTAL);
						row.addView(col1);

						historyTable.addView(row);

						// One table row per history entry in response order, including the first
						// entry already shown in the headline fields.
						for (Object obj : items) {
							Map<String, Object> analyticsData = (Map<String, Object>) obj;

							row = new TableRow(getActivity());
							row.setPadding(0, 5, 0, 5);

							col1 = new TextView(getActivity());
							col1.setText(datePattern.format(new Date((Long) analyticsData.get("releaseDate"))));
							if (col1.getText().equals(""))
								col1.setText("-");

							col1.setLayoutParams(lp2);
							col1.setGravity(Gravity.CENTER_HORIZONTAL);
							row.addView(col1);

							col1 = new TextView(getActivity());
							// Time of day from the same releaseDate, in the 24-hour format set
							// above.
							col1.setText(timePattern.format(new Date((Long) analyticsData.get("releaseDate"))));
							if (col1.getText().equals(""))
								col1.setText("-");
							col1.setLayoutParams(lp1);
							col1.setGravity(Gravity.CENTER_HORIZONTAL);
							row.addView(col1);

							col1 = new TextView(getActivity());
							col1.setText((String) analyticsData.get("actual"));
							// An empty actual value is shown as "-".
							if (col1.getText().equals(""))
								col1.setText("-");

							// Same colour rule as the headline actual value.
							if(analyticsData.get("actualRevise").equals("Better"))
								col1.setTextColor(0xFF00B16A);

							else if(analyticsData.get("actualRevise").equals("Worse"))
								col1.setTextColor(0xFFFF0000);
							col1.setLayoutParams(lp1);
							col1.setGravity(Gravity.CENTER_HORIZONTAL);
							row.addView(col1);

							col1 = new TextView(getActivity());
							col1.setText((String) analyticsData.get("forecast"));
							if (col1.getText().equals(""))
								col1.setText("-");
							col1.setLayoutParams(lp1);
							col1.setGravity(Gravity.CENTER_HORIZONTAL);
							row.addView(col1);

							col1 = new TextView(getActivity());
							col1.setText((String) analyticsData.get("previous"));
							if (col1.getText().equals(""))
								col1.setText("-");
							col1.setLayoutParams(lp1);
							col1.setGravity(Gravity.CENTER_HORIZONTAL);
							row.addView(col1);

							historyTable.addView(row);
						}
					} catch (JSONException e) {
						// Parse errors are only logged; control falls through to reveal the
						// content.
						e.printStackTrace();
					}

                    // Reached after a full parse or after a caught JSONException, but not on the
                    // early return for short history.
                    loadingView.setVisibility(View.GONE);
                    contentView.setVisibility(View.VISIBLE);
                }
            }
        });
        // onCreateView returns before the response arrives, so the callback fills rootView's views
        // later.
        call.execute();

        return rootView;
    }
}
