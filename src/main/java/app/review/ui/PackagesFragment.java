package app.review.ui;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvetec.R;
import com.obvetec.model.pForexPackage;

import app.adapter.PackageAdapter;
import app.billing.BillingHelper;
import app.model2.MembershipPlan;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the membership packages (one per MembershipPlan) with the user's current plan ticked, and
 * shows a tapped package's detail in place of the list. Prices come from the store; the list is
 * rebuilt each time the store's inventory is queried through billingHelper and inventoryListener.
 */
public class PackagesFragment extends Fragment {

    /**
     * Row colours in MembershipPlan order: Free, TradingPro, OptionPro, VIP.
     */
    public static final int[] PACKAGE_COLORS = {0xFF9E9E9E, 0xFF2196F3, 0xFF009688, 0xFFFFC107};

    public boolean showingDetail;
    public View detailView;
    public ListView listView;
    public View backView;
    public BillingHelper billingHelper;
    public BillingHelper.QueryInventoryFinishedListener inventoryListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_packages, container, false);
        listView = (ListView) view.findViewById(R.id.lstPackages);
        detailView = view.findViewById(R.id.layDetail);
        backView = view.findViewById(R.id.txtBack);
        final TextView titleText = (TextView) view.findViewById(R.id.txtTitle);
        final TextView priceText = (TextView) view.findViewById(R.id.txtPrice);
        // Only the two-pane host asks for this pane's own back control; the activity host has Up.
        final boolean showBack = getArguments() != null && getArguments().getBoolean("showBack", false);

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDetail(detailView, listView);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
                pForexPackage item = (pForexPackage) adapterView.getItemAtPosition(position);
                titleText.setText(item.getTitle());
                priceText.setText(item.getPrice());
                listView.setVisibility(View.GONE);
                detailView.setVisibility(View.VISIBLE);
                if (showBack)
                    backView.setVisibility(View.VISIBLE);
                showingDetail = true;
            }
        });

        inventoryListener = new BillingHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(BillingHelper.Inventory inventory) {
                // A late answer after the pane has left its activity is dropped.
                if (getActivity() == null) return;
                // Guests and a missing user are on the Free plan.
                MembershipPlan current = ProfileFragment.currentUser == null || ProfileFragment.currentUser.isGuest()
                        ? MembershipPlan.Free : ProfileFragment.currentUser.getLevel();
                List<pForexPackage> packages = new ArrayList<>();
                for (MembershipPlan plan : MembershipPlan.values()) {
                    // The plan name is its store sku; without a store price the price text is empty.
                    String price = inventory.prices.get(plan.name());
                    packages.add(new pForexPackage(plan.label, PACKAGE_COLORS[plan.ordinal()],
                            price == null ? "" : price, plan == current));
                }
                listView.setAdapter(new PackageAdapter(getActivity(), packages));
            }
        };

        billingHelper = new BillingHelper(getActivity());
        List<String> skus = new ArrayList<>();
        for (MembershipPlan plan : MembershipPlan.values())
            skus.add(plan.name());
        try {
            billingHelper.queryInventoryAsync(true, null, skus, inventoryListener);
        } catch (BillingHelper.BillingException e) {
            Log.e("mhm", "Error querying inventory. Another async operation in progress.");
        }
        return view;
    }

    /**
     * Hides the detail, shows the list again and hides the back control.
     */
    public void closeDetail(View detail, View list) {
        detail.setVisibility(View.GONE);
        list.setVisibility(View.VISIBLE);
        backView.setVisibility(View.GONE);
        showingDetail = false;
    }

    /**
     * This pane starts no activity for a result, so no result is its own and false is returned.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
