/*
 * Handles the reply to a markets request made for a trading-tools pager adapter. On status 200 it
 * parses four named markets into a new map on the adapter's fragment, then shows the market bars,
 * the timeline and the help layout. It redraws the market clock and registers the adapter's
 * time-tick receiver so the clock is refreshed as the system clock ticks. Any other status is only
 * printed, and the loading indicator is hidden in both cases.
 */
package app.review.ui;

import app.util.AppHelpers;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.obvetec.model.Market;

import app.network.ApiCall;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class MarketsLoadCallback implements ApiCall.ResultCallback {
    /**
     * Gives access to the fragment's views and market map, the clock update and the tick receiver.
     */
    public final TradingToolsFragment.TradingToolsPagerAdapter screen;

    public MarketsLoadCallback(TradingToolsFragment.TradingToolsPagerAdapter screen) {
        this.screen = screen;
    }

    @Override
    public void onResult(int status, String content) {
        if (status == 200) {
            Map<String, Object> jsonData = AppHelpers.parseMap(content);
            ObjectMapper mapper = new ObjectMapper();

            // The map is replaced, not cleared, so each successful reply starts from an empty set
            // of markets.
            screen.fragment.markets = new HashMap<>();

            // Each market's JSON value is turned back into text with toString and read into a
            // Market. If one read throws IOException, the markets put before it stay in the map
            // and the later ones are absent, but the views below are still shown.
            try {
                screen.fragment.markets.put(
                        "TOKYO", mapper.readValue(jsonData.get("TOKYO").toString(), Market.class));
                screen.fragment.markets.put(
                        "SYDNEY", mapper.readValue(jsonData.get("SYDNEY").toString(), Market.class));
                screen.fragment.markets.put(
                        "LONDON", mapper.readValue(jsonData.get("LONDON").toString(), Market.class));
                screen.fragment.markets.put(
                        "NEWYORK", mapper.readValue(jsonData.get("NEWYORK").toString(), Market.class));
            } catch (IOException e) {
                e.printStackTrace();
            }

            screen.fragment.sydneyBar.setVisibility(View.VISIBLE);
            screen.fragment.tokyoBar.setVisibility(View.VISIBLE);
            screen.fragment.londonBar.setVisibility(View.VISIBLE);
            screen.fragment.newYorkBar.setVisibility(View.VISIBLE);
            screen.fragment.timeLine.setVisibility(View.VISIBLE);
            screen.fragment.helpLayout.setVisibility(View.VISIBLE);
            screen.updateMarketClock();

            // refresh every minute
            screen.fragment.getActivity().registerReceiver(
                    screen.timeTickReceiver,
                    new IntentFilter(Intent.ACTION_TIME_TICK)
            );
            // Marks on the fragment that the time-tick receiver is now registered.
            screen.fragment.receiverRegistered = true;
        } else {
            System.out.println(status);
        }

        // Runs for success and failure alike, so the spinner never stays up after a reply.
        screen.fragment.loadingProgress.setVisibility(View.GONE);
    }
}
