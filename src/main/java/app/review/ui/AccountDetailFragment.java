/*
 * Displays the items list in the lstItems ListView of fragment_account_detail through a
 * ListDetailAdapter. The items field is read only when onCreateView builds the adapter, so callers
 * assign it before the view is created.
 */
package app.review.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obvetec.R;
import com.obvetec.model.ListItemDetail;

import app.adapter.ListDetailAdapter;

import java.util.ArrayList;

public class AccountDetailFragment extends Fragment {

    public ArrayList<ListItemDetail> items;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account_detail, container, false);
        ListDetailAdapter adapter = new ListDetailAdapter(getActivity(), items);
        ListView list = (ListView) view.findViewById(R.id.lstItems);
        list.setAdapter(adapter);
        return view;
    }

}
