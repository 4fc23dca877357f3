/*
 * Turns the rate service's JSON reply into the currency fragment's state and widgets. onResult
 * parses an array of CRate entries into two maps written straight into the fragment's public
 * fields: USD-based Rate objects keyed by currency code, and Currency lists grouped by
 * CurrencyType. From these it picks six selected currencies using a comma-separated preference,
 * sets the list, spinner and category adapters, fills the "from" tile and flag, and asks the
 * fragment to refresh its rate list. The fragment's prefs and views must already be set when a
 * result arrives.
 */
package app.review.ui;

import android.view.View;
import android.widget.ArrayAdapter;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.obvetec.R;
import com.obvetec.model.currencyConverter.CRate;
import com.obvetec.model.currencyConverter.Currency;
import com.obvetec.model.currencyConverter.CurrencyType;
import com.obvetec.model.currencyConverter.Rate;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.adapter.CurrencyAdapter;
import app.network.ApiCall;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Passed to ApiCall as the result callback; it reads and writes only the fragment held here.
 */
public class RateResponseHandler implements ApiCall.ResultCallback {
    public final CurrencyFragment fragment;

    public RateResponseHandler(CurrencyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(int status, String result) {
        // Returns without changing anything when the fragment has no Context, because every
        // adapter built below needs one.
        if (fragment.getContext() == null) return;
        if (status == HttpURLConnection.HTTP_OK) {
            ObjectMapper mapper = new ObjectMapper();
            try {
                // Convert JSON response to objects
                CRate[] cRates = mapper.readValue(result, CRate[].class);
                // New maps are created only after parsing succeeds, and they are rebuilt from this
                // response alone.
                fragment.rates = new HashMap<>();
                fragment.currenciesByType = new HashMap<>();
                for (CRate cRate : cRates) {
                    // Each rate runs from USD to the entry's own code and carries the entry's rate
                    // value unchanged.
                    Rate rate = new Rate();
                    rate.setFrom(new Currency());
                    rate.getFrom().setCurrency("USD");
                    rate.setTo(new Currency());
                    rate.getTo().setCurrency(cRate.getCurrency());
                    rate.setValue(cRate.getRate());
                    // Looks up display names for both ends among the currencies already grouped.
                    // Because the groups fill during this same loop, only entries earlier in the
                    // response can supply a name. The labelled break stops the scan once both
                    // names are set.
                    outer: for (List<Currency> currencies : fragment.currenciesByType.values()) {
                        for (Currency currency : currencies) {
                            if (currency.getCurrency().equals(rate.getFrom().getCurrency())) {
                                rate.getFrom().setName(currency.getName());
                                if (rate.getTo().getName() != null) break outer;
                            } else if (currency.getCurrency().equals(rate.getTo().getCurrency())) {
                                rate.getTo().setName(currency.getName());
                                if (rate.getFrom().getName() != null) break outer;
                            }
                        }
                    }
                    // Keyed by the target code, so a duplicate code overwrites the earlier rate,
                    // while the currency list below still gains a second entry.
                    fragment.rates.put(cRate.getCurrency(), rate);
                    // A type's list is created the first time that type appears, so only types
                    // present in the response become keys.
                    List<Currency> currencies = fragment.currenciesByType.get(cRate.getCurrencyType());
                    if (currencies == null) {
                        currencies = new ArrayList<>();
                        fragment.currenciesByType.put(cRate.getCurrencyType(), currencies);
                    }
                    currencies.add(new Currency(cRate.getCurrency(), cRate.getCurrencyName(), cRate.getCurrencyType()));
                }
                if (fragment.currenciesByType != null) {
                    // The slots are filled in two passes over the preference codes: FOREX matches
                    // first, then CRYPTO matches, each in preference order, with every match
                    // advancing i.
                    fragment.selectedCurrencies = new Currency[6];
                    // If nothing is stored, six forex codes are used. For example, a stored
                    // "USD,BTC" with both present gives slot 0 USD and slot 1 BTC.
                    String selectedCurrencyCodes = fragment.prefs.getString("selectedCurrencies", "USD,EUR,GBP,JPY,CNY,RUB");
                    int i = 0;
                    // push selected forex in selected list
                    for (String favoriteCurrency : selectedCurrencyCodes.split(",")) {
                        // A code missing from the FOREX list matches nothing here and can still
                        // match in the crypto pass.
                        for (Currency currency : fragment.currenciesByType.get(CurrencyType.FOREX)) {
                            if (currency.getCurrency().equals(favoriteCurrency)) {
                                fragment.selectedCurrencies[i++] = currency;
                            }
                        }
                    }
                    // push crypto in selected list
                    for (String selectedCurrency : selectedCurrencyCodes.split(",")) {
                        for (Currency currency : fragment.currenciesByType.get(CurrencyType.CRYPTO)) {
                            if (currency.getCurrency().equals(selectedCurrency)) {
                                fragment.selectedCurrencies[i++] = currency;
                            }
                        }
                    }
                    // fill the rest of selectedCurrencies with a default forex currency
                    for (int j = i; j < 6; j++) {
                        fragment.selectedCurrencies[j] = fragment.currenciesByType.get(CurrencyType.FOREX).get(i);
                    }

                    // Set forex list adapter
                    fragment.currencyList.setAdapter(new CurrencyAdapter(fragment.getContext(), fragment.currenciesByType.get(CurrencyType.FOREX)));

                    // First selected currency becomes the current one
                    fragment.fromCurrency = fragment.selectedCurrencies[0];
                    // Collect currency type names
                    List<String> types = new ArrayList<>();
                    // Types follow HashMap key order, which is unspecified, so the category order
                    // and the indexes below depend on it rather than on enum order.
                    for (CurrencyType cType : fragment.currenciesByType.keySet()) {
                        types.add(cType.name());
                    }
                    // Each index is used twice: to choose the currency list for its spinner and,
                    // further down, to select the matching category.
                    int typeFromIndex = CurrencyFragment.indexOf(fragment, fragment.selectedCurrencies[0].getType().name(), types);
                    int typeToIndex = CurrencyFragment.indexOf(fragment, fragment.selectedCurrencies[1].getType().name(), types);
                    fragment.fromSpinner.setAdapter(new CurrencyAdapter(fragment.getContext(), fragment.currenciesByType.get(CurrencyType.valueOf(types.get(typeFromIndex)))));
                    fragment.toSpinner.setAdapter(new CurrencyAdapter(fragment.getContext(), fragment.currenciesByType.get(CurrencyType.valueOf(types.get(typeToIndex)))));

                    // Set category spinner adapter
                    ArrayAdapter<String> categoryAdapter = new ArrayAdapter<>(fragment.getContext(), R.layout.spin_currency_cat, types);
                    fragment.fromCategorySpinner.setAdapter(categoryAdapter);
                    fragment.toCategorySpinner.setAdapter(categoryAdapter);

                    // Set tiles currency code and name
                    fragment.fromCodeText.setText(fragment.selectedCurrencies[0].getCurrency());
                    fragment.fromNameText.setText(fragment.selectedCurrencies[0].getName());

                    // Set flag
                    RequestCreator request = Picasso.get().load("file:///android_asset/currency_flags/" + fragment.selectedCurrencies[0].getCurrency() + ".png");
                    request.placeholder(R.drawable.flag);
                    request.into(fragment.flagImage, null);

                    // Set type spinner to first selected currency type
                    fragment.fromCategorySpinner.setSelection(typeFromIndex);
                    fragment.toCategorySpinner.setSelection(typeToIndex);

                    // Set currency spinners to the first two selected currencies
                    fragment.fromSpinner.setSelection(CurrencyFragment.indexOf(fragment, fragment.selectedCurrencies[0], fragment.currenciesByType.get(fragment.selectedCurrencies[0].getType())));
                    fragment.toSpinner.setSelection(CurrencyFragment.indexOf(fragment, fragment.selectedCurrencies[1], fragment.currenciesByType.get(fragment.selectedCurrencies[1].getType())));
                }
                // With the maps and widgets rebuilt, the fragment refreshes its rate list before
                // the loading view is hidden.
                fragment.updateRatesList();
                fragment.loadingLayout.setVisibility(View.GONE);
            } catch (IOException e) {
                // readValue throws before the maps are replaced, so a malformed body leaves the
                // previous rates and lists in place and shows the failure view.
                e.printStackTrace();
                fragment.loadingLayout.setVisibility(View.GONE);
                fragment.failureView.setVisibility(View.VISIBLE);
            }
        } else {
            fragment.loadingLayout.setVisibility(View.GONE);
            // A non-OK status hides the loading view and shows the failure view.
            fragment.failureView.setVisibility(View.VISIBLE);
        }
    }
}
