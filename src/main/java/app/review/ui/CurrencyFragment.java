/*
 * A fragment that converts an amount between two currencies and lists cross rates from one base
 * currency to a set of chosen currencies. onCreateView binds the views, sends a POST to the rates
 * endpoint whose response is handed to a RateResponseHandler built around this fragment, and wires
 * every listener. The listeners share the fields: showConversion and updateRatesList read rates,
 * fromCurrency and selectedCurrencies without null checks, so those must be set before the
 * spinners, amount box or switches fire. selectionTarget decides where a pick from the currency
 * list lands, and pendingFromIndex and pendingToIndex carry spinner positions across a category
 * change.
 */
package app.review.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.adapter.CurrencyAdapter;
import app.adapter.RateAdapter;
import app.network.ApiCall;
import app.network.ApiRequest;
import app.util.NumberFormatter;

import com.obvetec.R;
import com.obvetec.activity.CCHistoryActivity;
import com.obvetec.model.currencyConverter.Currency;
import com.obvetec.model.currencyConverter.CurrencyType;
import com.obvetec.model.currencyConverter.Rate;
import com.obvetec.services.ApplicationLoader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CurrencyFragment extends Fragment {
    /**
     * Passed as the SharedPreferences mode; 0 is Context.MODE_PRIVATE.
     */
    public static final int DEFAULT_MODE = 0;
    
    public TextView fromCodeText;
    public TextView fromNameText;
    public TextView rateText;
    public TextView convertTab;
    public TextView ratesTab;
    public TextView convertFromLabel;
    public TextView convertedAmountText;
    public TextView oneFromRateText;
    public TextView oneToRateText;
    public ImageView flagImage;
    public LinearLayout advancedLayout;
    public LinearLayout loadingLayout;
    public LinearLayout failureView;
    public LinearLayout convertLayout;
    public LinearLayout ratesLayout;
    public LinearLayout detailLayout;
    public ListView currencyList;
    public ListView ratesList;
    public EditText amountInput;
    public Spinner fromSpinner;
    public Spinner toSpinner;
    public Spinner fromCategorySpinner;
    public Spinner toCategorySpinner;
    public Switch inverseSwitch;
    public TextView fromLabel;
    public SharedPreferences prefs;
    public RateAdapter ratesAdapter;
    /**
     * Looked up with CurrencyType.valueOf on a category spinner's selected String, so each
     * category item must be an exact enum constant name or valueOf throws
     * IllegalArgumentException.
     */
    public Map<CurrencyType, List<Currency>> currenciesByType;
    public Currency fromCurrency;
    /**
     * Slot 0 never gets a rates row, because updateRatesList starts at 1, so rates-list row p
     * shows slot p + 1. hideCurrencyList writes indices 0 to 5, so the array needs at least six
     * entries.
     */
    public Currency[] selectedCurrencies;
    /**
     * Keyed by currency code. Two currencies are compared by dividing their values, so every value
     * must be against one common unit.
     */
    public Map<String, Rate> rates;
    /**
     * -1 means nothing is pending. The swap handler sets both fields when the two categories
     * differ, and they are cleared to -1 once applied to the spinner.
     */
    public int pendingToIndex = -1;
    public int pendingFromIndex = -1;
    /**
     * -1 sends the next pick from the currency list to the base currency; 0 or more names the
     * rates-list row whose slot (row + 1) it replaces.
     */
    public int selectionTarget = 0;

    /**
     * Static helper that refreshes the conversion panel from the amount box and both spinners. An
     * empty amount hides the panel with INVISIBLE (4), which keeps its space in the layout.
     */
    public static void showConversion(CurrencyFragment currencyFragment) {
        if (currencyFragment.amountInput.getText().toString().isEmpty()) {
            currencyFragment.detailLayout.setVisibility(4);
            return;
        }
        // Both rates are looked up by the selected currencies' codes, so rates must hold an entry
        // for each code a spinner can show.
        double value = currencyFragment.rates.get(((Currency) currencyFragment.fromSpinner.getSelectedItem()).getCurrency()).getValue();
        double value2 = currencyFragment.rates.get(((Currency) currencyFragment.toSpinner.getSelectedItem()).getCurrency()).getValue();
        StringBuilder amountText = new StringBuilder();
        amountText.append(currencyFragment.amountInput.getText());
        amountText.append(" ");
        amountText.append(((Currency) currencyFragment.fromSpinner.getSelectedItem()).getCurrency());
        amountText.append(" =");
        // The "amount CODE =" label is written before parsing, so an unparsable amount still
        // updates the label while the panel is hidden.
        currencyFragment.convertFromLabel.setText(amountText.toString());
        double amount;
        try {
            // Text such as "-" or "." throws NumberFormatException, which hides the panel instead
            // of showing a value.
            amount = Double.parseDouble(currencyFragment.amountInput.getText().toString());
        } catch (NumberFormatException e) {
            currencyFragment.detailLayout.setVisibility(4);
            return;
        }
        // Converted amount is amount * from / to. With amount 10, a from-rate of 2 and a to-rate
        // of 4, the result is 10 * 2 / 4 = 5.
        currencyFragment.convertedAmountText.setText(NumberFormatter.format(Double.valueOf((amount * value) / value2)));
        StringBuilder fromRateText = new StringBuilder();
        fromRateText.append("1 ");
        fromRateText.append(((Currency) currencyFragment.fromSpinner.getSelectedItem()).getCurrency());
        fromRateText.append(" = ");
        // With the same rates this reads "1 FROM = 0.5 TO", and the reverse line below gives 4 / 2
        // = 2.
        fromRateText.append(NumberFormatter.format(Double.valueOf(value / value2)));
        fromRateText.append(" ");
        fromRateText.append(((Currency) currencyFragment.toSpinner.getSelectedItem()).getCurrency());
        currencyFragment.oneFromRateText.setText(fromRateText.toString());
        StringBuilder toRateText = new StringBuilder();
        toRateText.append("1 ");
        toRateText.append(((Currency) currencyFragment.toSpinner.getSelectedItem()).getCurrency());
        toRateText.append(" = ");
        toRateText.append(NumberFormatter.format(Double.valueOf(value2 / value)));
        toRateText.append(" ");
        toRateText.append(((Currency) currencyFragment.fromSpinner.getSelectedItem()).getCurrency());
        currencyFragment.oneToRateText.setText(toRateText.toString());
        // 0 is View.VISIBLE; it is reached only after a successful parse.
        currencyFragment.detailLayout.setVisibility(0);
    }

    /**
     * Linear search that returns the position of the first item equal to obj, or -1 when none
     * matches or the iterable is empty.
     */
    public static int indexOf(CurrencyFragment currencyFragment, Object obj, Iterable iterable) {
        int index = 0;
        for (Object item : iterable) {
            if (item.equals(obj)) {
                return index;
            }
            index++;
        }
        return -1;
    }

    /**
     * Returns false and leaves the preferences untouched when the list is not VISIBLE (0).
     * Otherwise it hides the list with GONE (8), so it takes no space, saves the selection and
     * returns true.
     */
    public boolean hideCurrencyList() {
        if (this.currencyList.getVisibility() != 0) {
            return false;
        }
        this.currencyList.setVisibility(8);
        // Persists the first six selected currencies as a comma-separated list
        String joined = "";
        // Each slot is appended in its string form followed by a comma, so six slots give six
        // commas including a trailing one. An empty slot is written as "null".
        for (int i = 0; i < 6; i++) {
            StringBuilder builder = new StringBuilder();
            builder.append(joined);
            builder.append(this.selectedCurrencies[i]);
            builder.append(",");
            joined = builder.toString();
        }
        this.prefs.edit().putString("selectedCurrencies", joined).apply();
        return true;
    }

    /**
     * Rebuilds one Rate per slot from index 1 onward, each from fromCurrency to that slot. The
     * ratio is from / slot normally and slot / from when the inverse switch is on, rounded to five
     * decimals. With values 2 and 4 it gives 0.5, or 2 inverted. Rounding 0.1234567 goes through
     * Math.round(12345.67) = 12346 to 0.12346.
     */
    public final void updateRatesList() {
        ArrayList<Rate> e = new ArrayList<>();
        Rate rate;
        Rate other1;
        Rate rate3;
        for (int intValue = 1; intValue < this.selectedCurrencies.length; intValue++) {
            Currency value = this.selectedCurrencies[intValue];
            rate = this.rates.get(this.fromCurrency.getCurrency());
            other1 = this.rates.get(value.getCurrency());
            rate3 = new Rate();
            rate3.setFrom(this.fromCurrency);
            rate3.setTo(value);
            if (!this.inverseSwitch.isChecked()) {
                rate3.setValue((((double) Math.round((rate.getValue() / other1.getValue()) * 100000.0d)) / 100000.0d));
            } else {
                rate3.setValue((((double) Math.round((other1.getValue() / rate.getValue()) * 100000.0d)) / 100000.0d));
            }
            e.add(rate3);
        }
        RateAdapter rateAdapter;
        // The first call creates the adapter, installs the flag-click listener and attaches it to
        // the list, then returns. Later calls reuse the adapter: they replace its rates, copy the
        // inverse switch into reversed and notify it.
        if (this.ratesAdapter == null) {
            rateAdapter = new RateAdapter(getActivity(), e);
            this.ratesAdapter = rateAdapter;
            this.ratesAdapter.listener = new RateAdapter.RateFlagClickListener() {
                // A row's flag opens the currency list; the pick then replaces that row's slot.
                @Override
                public void onFlagClick(int position) {
                    // Setting this before showing the list makes the currency-list handler write
                    // the pick into slot position + 1.
                    CurrencyFragment.this.selectionTarget = position;
                    CurrencyFragment.this.currencyList.setVisibility(View.VISIBLE);
                }
            };
            this.ratesList.setAdapter(this.ratesAdapter);
            return;
        }
        this.ratesAdapter.reversed = this.inverseSwitch.isChecked();
        this.ratesAdapter.rates = e;
        this.ratesAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The same preferences file receives the saved selection in hideCurrencyList.
        this.prefs = getActivity().getSharedPreferences("PFPref", DEFAULT_MODE);
        // attachToRoot is false because the fragment framework adds the returned view to its
        // container itself.
        View rootView = layoutInflater.inflate(R.layout.fragment_currency_converter, viewGroup, false);
        this.ratesList = rootView.findViewById(R.id.lstRates);
        this.fromSpinner = rootView.findViewById(R.id.spinFrom);
        this.toSpinner = rootView.findViewById(R.id.spinTo);
        this.fromCategorySpinner = rootView.findViewById(R.id.spinFromCat);
        this.toCategorySpinner = rootView.findViewById(R.id.spinToCat);
        this.fromCodeText = rootView.findViewById(R.id.txtCurrency);
        this.fromNameText = rootView.findViewById(R.id.txtCurName);
        this.rateText = rootView.findViewById(R.id.txtRate);
        this.fromLabel = rootView.findViewById(R.id.lblFrom);
        this.flagImage = rootView.findViewById(R.id.imgFlag);
        this.advancedLayout = rootView.findViewById(R.id.layAdvanced);
        this.loadingLayout = rootView.findViewById(R.id.layLoading);
        this.failureView = rootView.findViewById(R.id.layTryAgain);
        this.convertLayout = rootView.findViewById(R.id.layConvert);
        this.ratesLayout = rootView.findViewById(R.id.layRates);
        this.convertTab = rootView.findViewById(R.id.txtConvert);
        this.ratesTab = rootView.findViewById(R.id.txtRates);
        this.detailLayout = rootView.findViewById(R.id.layDetail);
        this.amountInput = rootView.findViewById(R.id.etxtAmount);
        this.inverseSwitch = rootView.findViewById(R.id.swInverse);
        this.currencyList = rootView.findViewById(R.id.lstCurrencies);
        this.convertFromLabel = rootView.findViewById(R.id.txtConvertFrom);
        this.convertedAmountText = rootView.findViewById(R.id.txtConvertRate);
        this.oneFromRateText = rootView.findViewById(R.id.txtConvertOne);
        this.oneToRateText = rootView.findViewById(R.id.txtConvertOneRev);
        // The tabs toggle two layouts with INVISIBLE rather than GONE, so the hidden one keeps its
        // space. The bold typeface marks the active tab.
        this.convertTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                CurrencyFragment.this.convertLayout.setVisibility(View.VISIBLE);
                CurrencyFragment.this.ratesLayout.setVisibility(View.INVISIBLE);
                CurrencyFragment.this.convertTab.setTypeface(Typeface.DEFAULT_BOLD);
                CurrencyFragment.this.ratesTab.setTypeface(Typeface.DEFAULT);
            }
        });
        this.ratesTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                CurrencyFragment.this.ratesLayout.setVisibility(View.VISIBLE);
                CurrencyFragment.this.convertLayout.setVisibility(View.INVISIBLE);
                CurrencyFragment.this.ratesTab.setTypeface(Typeface.DEFAULT_BOLD);
                CurrencyFragment.this.convertTab.setTypeface(Typeface.DEFAULT);
            }
        });
        // The endpoint is ApplicationLoader.ccAddress with "rates" appended, sent as POST. The
        // call starts before any of the listeners below are attached.
        ApiRequest request = new ApiRequest();
        StringBuilder address = new StringBuilder();
        address.append(ApplicationLoader.ccAddress);
        address.append("rates");
        request.url = address.toString();
        request.method = "POST";
        new ApiCall(getActivity(), request, 100, new RateResponseHandler(this)).execute();
        // Opens CCHistoryActivity for the pair in the two spinners. Passing a Currency through
        // putExtra requires it to be Serializable or Parcelable.
        rootView.findViewById(R.id.imgConvertChart).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(CurrencyFragment.this.getActivity(), CCHistoryActivity.class);
                intent.putExtra("fromCurrency", (Currency) CurrencyFragment.this.fromSpinner.getSelectedItem());
                intent.putExtra("toCurrency", (Currency) CurrencyFragment.this.toSpinner.getSelectedItem());
                CurrencyFragment.this.getActivity().startActivity(intent);
            }
        });
        this.currencyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long j) {
                // The item comes from the list's own adapter, so the position maps to whatever
                // list that adapter currently holds.
                Currency selected = (Currency) CurrencyFragment.this.currencyList.getAdapter().getItem(position);
                // A target of -1, set by tapping the flag, replaces the base currency and its
                // flag, code and name. Any other target replaces slot target + 1.
                if (CurrencyFragment.this.selectionTarget == -1) {
                    CurrencyFragment.this.fromCurrency = selected;
                    // Flags are read from app assets under currency_flags, named by currency code
                    // with a .png extension. The placeholder drawable is shown while the image
                    // loads.
                    RequestCreator flagRequest = Picasso.get().load("file:///android_asset/currency_flags/" + CurrencyFragment.this.fromCurrency.getCurrency() + ".png");
                    flagRequest.placeholder(R.drawable.flag);
                    flagRequest.into(CurrencyFragment.this.flagImage, null);
                    CurrencyFragment.this.fromCodeText.setText(CurrencyFragment.this.fromCurrency.getCurrency());
                    CurrencyFragment.this.fromNameText.setText(CurrencyFragment.this.fromCurrency.getName());
                } else {
                    CurrencyFragment.this.selectedCurrencies[CurrencyFragment.this.selectionTarget + 1] = selected;
                }
                // Hiding comes first so the saved selection already includes this pick, then the
                // rates list is rebuilt from it.
                CurrencyFragment.this.hideCurrencyList();
                CurrencyFragment.this.updateRatesList();
            }
        });
        this.flagImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // -1 routes the next currency-list pick to the base currency instead of a rates
                // row.
                CurrencyFragment.this.selectionTarget = -1;
                CurrencyFragment.this.currencyList.setVisibility(View.VISIBLE);
            }
        });
        rootView.findViewById(R.id.imgSwap).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // In the same category the spinners share the same currency list, so swapping
                // their two positions is enough.
                if (CurrencyFragment.this.fromCategorySpinner.getSelectedItemPosition() == CurrencyFragment.this.toCategorySpinner.getSelectedItemPosition()) {
                    int fromPosition = CurrencyFragment.this.fromSpinner.getSelectedItemPosition();
                    CurrencyFragment.this.fromSpinner.setSelection(CurrencyFragment.this.toSpinner.getSelectedItemPosition());
                    CurrencyFragment.this.toSpinner.setSelection(fromPosition);
                    return;
                }
                // With different categories the positions are crossed into the pending fields
                // before the categories are swapped. From category 0 at position 3 and to category
                // 1 at position 5 give pendingToIndex 3, pendingFromIndex 5, and categories 1 and
                // 0.
                CurrencyFragment.this.pendingToIndex = CurrencyFragment.this.fromSpinner.getSelectedItemPosition();
                CurrencyFragment.this.pendingFromIndex = CurrencyFragment.this.toSpinner.getSelectedItemPosition();
                int fromCategoryPosition = CurrencyFragment.this.fromCategorySpinner.getSelectedItemPosition();
                CurrencyFragment.this.fromCategorySpinner.setSelection(CurrencyFragment.this.toCategorySpinner.getSelectedItemPosition());
                CurrencyFragment.this.toCategorySpinner.setSelection(fromCategoryPosition);
                // While the advanced layout is not VISIBLE (0), both currency adapters are
                // reloaded and the pending positions are applied here. If the category listeners
                // run later, they find the fields already reset to -1 and keep the current
                // selection.
                if (CurrencyFragment.this.advancedLayout.getVisibility() != 0) {
                    CurrencyAdapter adapter = (CurrencyAdapter) CurrencyFragment.this.fromSpinner.getAdapter();
                    adapter.currencies = CurrencyFragment.this.currenciesByType.get(CurrencyType.valueOf((String) CurrencyFragment.this.fromCategorySpinner.getSelectedItem()));
                    adapter.notifyDataSetChanged();
                    if (CurrencyFragment.this.pendingFromIndex != -1) {
                        CurrencyFragment.this.fromSpinner.setSelection(CurrencyFragment.this.pendingFromIndex);
                        CurrencyFragment.this.pendingFromIndex = -1;
                    }
                    adapter = (CurrencyAdapter) CurrencyFragment.this.toSpinner.getAdapter();
                    adapter.currencies = CurrencyFragment.this.currenciesByType.get(CurrencyType.valueOf((String) CurrencyFragment.this.toCategorySpinner.getSelectedItem()));
                    adapter.notifyDataSetChanged();
                    if (CurrencyFragment.this.pendingToIndex != -1) {
                        CurrencyFragment.this.toSpinner.setSelection(CurrencyFragment.this.pendingToIndex);
                        CurrencyFragment.this.pendingToIndex = -1;
                    }
                }
            }
        });
        // Each edit of the amount reruns the conversion, so the panel hides or updates as the text
        // changes.
        this.amountInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            public void afterTextChanged(Editable editable) {
                CurrencyFragment.showConversion(CurrencyFragment.this);
            }
        });
        // A category change replaces the from spinner's currency list with that category's
        // currencies. It then applies and clears any position left by a swap.
        this.fromCategorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long j) {
                CurrencyAdapter adapter = (CurrencyAdapter) CurrencyFragment.this.fromSpinner.getAdapter();
                adapter.currencies = CurrencyFragment.this.currenciesByType.get(CurrencyType.valueOf((String) CurrencyFragment.this.fromCategorySpinner.getSelectedItem()));
                adapter.notifyDataSetChanged();
                if (CurrencyFragment.this.pendingFromIndex != -1) {
                    CurrencyFragment.this.fromSpinner.setSelection(CurrencyFragment.this.pendingFromIndex);
                    CurrencyFragment.this.pendingFromIndex = -1;
                }
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Does the same for the to spinner, using pendingToIndex.
        this.toCategorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long j) {
                CurrencyAdapter adapter = (CurrencyAdapter) CurrencyFragment.this.toSpinner.getAdapter();
                adapter.currencies = CurrencyFragment.this.currenciesByType.get(CurrencyType.valueOf((String) CurrencyFragment.this.toCategorySpinner.getSelectedItem()));
                adapter.notifyDataSetChanged();
                if (CurrencyFragment.this.pendingToIndex != -1) {
                    CurrencyFragment.this.toSpinner.setSelection(CurrencyFragment.this.pendingToIndex);
                    CurrencyFragment.this.pendingToIndex = -1;
                }
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Picking a different currency on either side recalculates the conversion panel.
        this.fromSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
                CurrencyFragment.showConversion(CurrencyFragment.this);
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        this.toSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
                CurrencyFragment.showConversion(CurrencyFragment.this);
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        ((Switch) rootView.findViewById(R.id.swAdvanced)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
                // GONE (8) removes the advanced controls from the layout instead of only hiding
                // them.
                CurrencyFragment.this.advancedLayout.setVisibility(z ? View.VISIBLE : 8);
            }
        });
        // Turning on inverse rebuilds the rates list with the inverted ratios. It also relabels
        // the base as the target and replaces the "1.0" rate text with the inverse string.
        this.inverseSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
                CurrencyFragment.this.updateRatesList();
                CurrencyFragment.this.fromLabel.setText(CurrencyFragment.this.getResources().getString(z ? R.string.cc_to : R.string.cc_from));
                TextView rateLabel = CurrencyFragment.this.rateText;
                String str = "1.0";
                if (z) {
                    str = CurrencyFragment.this.getResources().getString(R.string.cc_inverse);
                }
                rateLabel.setText(str);
            }
        });
        // Row position maps to slot position + 1, matching the offset used when the rates list was
        // built.
        this.ratesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long j) {
                Intent intent = new Intent(CurrencyFragment.this.getActivity(), CCHistoryActivity.class);
                intent.putExtra("fromCurrency", CurrencyFragment.this.fromCurrency);
                intent.putExtra("toCurrency", CurrencyFragment.this.selectedCurrencies[position + 1]);
                CurrencyFragment.this.getActivity().startActivity(intent);
            }
        });
        return rootView;
    }

    /**
     * Left empty because all view setup happens in onCreateView.
     */
    @Override
    public void onViewCreated(View view, Bundle bundle) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
