/*
 * Shows a list of Farsi brokers. The list is parsed from a JSON string cached under "brokerFa"
 * when one is stored; otherwise it is fetched from the members API. On a 200 response the body is
 * written to a new file in the app cache directory, and a row pointing at that file is inserted
 * into the cache table. The parsed brokers are then appended to the same list object the adapter
 * holds, and the adapter is notified. The callback reads the list view's adapter, so it depends on
 * the adapter set at the end of onCreateView being in place when the result arrives.
 */
package app.review.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.adapter.FarsiBrokerAdapter;
import app.database.DatabaseHelper;
import app.network.ApiCall;
import app.network.ApiRequest;
import app.util.CacheStore;

import androidx.fragment.app.Fragment;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.obvetec.R;
import com.obvetec.model.CacheItem;
import com.obvetec.model.FarsiBroker;
import com.obvetec.services.ApplicationLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BrokerFarsiFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_broker_farsi, container, false);
        ListView listView = view.findViewById(R.id.lstContent);
        List<FarsiBroker> brokerList = new ArrayList<>();
        // A non-null string means the list is already cached, so no request is made.
        String json = new CacheStore(getActivity()).load("brokerFa");
        if (json == null) {
            ApiRequest request = new ApiRequest();
            request.url = ApplicationLoader.membersApiUrl + "getFarsiBrokerList";
            request.method = "GET";
            new ApiCall(getActivity(), request, new ApiCall.ResultCallback() {
                @Override
                public void onResult(int httpCode, String jsonResult) {
                    // A result that arrives after getActivity() has become null is dropped, so nothing is
                    // cached or shown.
                    if (getActivity() == null) return;
                    try {
                        if (httpCode == 200) {
                            // The cache row stores the file name; the response body is written to that file
                            Context context = getActivity();
                            CacheItem item = new CacheItem("brokerFa", jsonResult, "brokerFa", "1");
                            // content is read before setContent replaces it with the file name, so
                            // the file receives the JSON body and not the name.
                            String content = item.getContent();
                            // Each successful fetch writes a new file and a new cache row.
                            String fileName = CacheStore.newFileName();
                            item.setContent(fileName);
                            DatabaseHelper helper = DatabaseHelper.getInstance(context);
                            ContentValues values = new ContentValues();
                            values.put("ckey", item.getKey());
                            values.put("subject", item.getSubject());
                            values.put("content", item.getContent());
                            values.put("label", item.getLabel());
                            // The row goes into the "cache" table with columns ckey, subject,
                            // content and label, where content holds the file name.
                            helper.database.insert("cache", null, values);
                            File file = new File(context.getCacheDir(), fileName);
                            try {
                                FileOutputStream fileOutputStream = new FileOutputStream(file);
                                // getBytes with no argument encodes with the platform default
                                // charset.
                                fileOutputStream.write(content.getBytes());
                                fileOutputStream.close();
                            } catch (Exception e) {
                                // A failed write is only printed; the cache row inserted above
                                // remains and parsing still goes on.
                                e.printStackTrace();
                            }
                            // Filling brokerList in place makes the rows appear once notified. A
                            // parse IOException skips the notify and is printed by the outer
                            // catch.
                            brokerList.addAll(new ObjectMapper().readValue(jsonResult, new TypeReference<List<FarsiBroker>>() {
                            }));
                            ((FarsiBrokerAdapter) listView.getAdapter()).notifyDataSetChanged();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).execute();
        } else {
            try {
                // On the cached path parsing runs before the adapter is built, so the adapter
                // starts with the full list; a parse failure leaves it empty.
                brokerList.addAll(new ObjectMapper().readValue(json, new TypeReference<List<FarsiBroker>>() {
                }));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // setPadding takes pixels, so layouts where is_large is true get 15 px at the top.
        if (getResources().getBoolean(R.bool.is_large)) {
            view.findViewById(R.id.lstContent).setPadding(0, 15, 0, 0);
        }
        FarsiBrokerAdapter adapter = new FarsiBrokerAdapter(getActivity(), brokerList);
        // The listener looks up the fragment's activity on each call rather than keeping the one
        // passed to the constructor.
        adapter.listener = new FarsiBrokerAdapter.FarsiBrokerListener() {
            @Override
            public Activity getActivity() {
                return BrokerFarsiFragment.this.getActivity();
            }
        };
        listView.setAdapter(adapter);
        return view;
    }
}
