/*
 * Handles a network reply by parsing the body into a list of strings and passing it, together with
 * a fixed USD and EUR pair, to the trading tools listener.
 */
package app.review.ui;

import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.obvetec.R;

import java.util.List;

import app.network.ApiCall;
import app.util.AppHelpers;

public class CurrencySpinnerCallback implements ApiCall.ResultCallback {

	public final TradingToolsFragment.TradingToolsListener tabHolder;

	public CurrencySpinnerCallback(TradingToolsFragment owner, TradingToolsFragment.TradingToolsListener tabHolder) {
		this.tabHolder = tabHolder;
	}

	@Override
	public void onResult(int code, String body) {
		// Only status 200 counts as success; every other code, including other 2xx codes, calls
		// onFailed.
		if(code == 200) {
			List<String> list = AppHelpers.parseList(body);
			tabHolder.onListReceived(list, new String[]{"USD", "EUR"});
		} else {
			tabHolder.onFailed();
		}
	}
}
