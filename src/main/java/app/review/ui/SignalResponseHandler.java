/*
 * Handles the response for a single signal: on status 200 it parses the body, sets the fragment's
 * watch type from the signal's category, then passes the signal to loadSignal; all other status
 * codes are ignored.
 */
package app.review.ui;

import app.network.ApiCall;

import app.util.AppHelpers;

import com.obvetec.model.SignalModel;
import com.obvetec.model.template.WatchType;

public class SignalResponseHandler implements  ApiCall.ResultCallback
{
    public final SignalDetailFragment fragment;

    public SignalResponseHandler(SignalDetailFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onResult(int statusCode, String response)
    {
        if (statusCode == 200)
        {
            SignalModel result = AppHelpers.parseSignal(response);
            // WatchType.valueOf throws IllegalArgumentException if the category names no constant;
            // watchType is set before loadSignal, so the fragment already has it when the signal
            // loads.
            fragment.watchType = WatchType.valueOf(result.getCategory());
            fragment.loadSignal(result);
        }
    }
}
