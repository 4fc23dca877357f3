package app.review.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvetec.R;
import com.obvetec.model.pForexPackage;
import com.obvetec.services.ApplicationLoader;

import app.adapter.PackageAdapter;
import app.billing.BillingHelper;
import app.billing.BillingReceiver;
import app.database.DatabaseHelper;
import app.model2.MembershipPlan;
import app.network.ApiCall;
import app.network.ApiRequest;

import app.util.AppHelpers;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the membership packages (one per MembershipPlan) with the user's current plan ticked, and
 * shows a tapped package's detail in place of the list. Prices come from the store; the list is
 * rebuilt each time the store's inventory is queried through billingHelper and inventoryListener.
 * Buying goes through the store's purchase screen (PURCHASE_REQUEST). The plan itself always
 * comes from the members service (getPlan), asked after a paid purchase or when the store reports
 * a bought plan that is not the member's.
 */
public class PackagesFragment extends Fragment {

    /**
     * Row colours in MembershipPlan order: Free, TradingPro, OptionPro, VIP.
     */
    public static final int[] PACKAGE_COLORS = {0xFF9E9E9E, 0xFF2196F3, 0xFF009688, 0xFFFFC107};
    public static final int PURCHASE_REQUEST = 10001;

    public boolean showingDetail;
    public View detailView;
    public ListView listView;
    public View backView;
    public BillingHelper billingHelper;
    public BillingHelper.QueryInventoryFinishedListener inventoryListener;
    public BillingHelper.Inventory inventory;
    public BillingReceiver billingReceiver;
    public MembershipPlan detailPlan;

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
                detailPlan = MembershipPlan.values()[position];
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
                // The prices of the first query are kept for later ones, which ask for none.
                if (PackagesFragment.this.inventory != null && inventory.prices.isEmpty())
                    inventory.prices.putAll(PackagesFragment.this.inventory.prices);
                PackagesFragment.this.inventory = inventory;
                showPackages();
                // A member the store reports owning another plan asks the members service.
                if (ProfileFragment.currentUser != null && !ProfileFragment.currentUser.isGuest())
                    for (MembershipPlan plan : MembershipPlan.values())
                        if (plan != ProfileFragment.currentUser.getLevel() && inventory.hasPurchase(plan.name())) {
                            refreshPlan();
                            break;
                        }
            }
        };
        view.findViewById(R.id.txtBuy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                billingHelper.launchPurchaseFlow(getActivity(), detailPlan.name(), PURCHASE_REQUEST, new BillingHelper.OnPurchaseFinishedListener() {
                    @Override
                    public void onPurchaseFinished(boolean paid) {
                        if (getActivity() == null) return;
                        if (!paid)
                            Toast.makeText(getActivity(), getString(R.string.msgPurchaseNotCompleted), Toast.LENGTH_SHORT).show();
                        else if (!ProfileFragment.currentUser.isGuest())
                            refreshPlan();
                    }
                });
            }
        });
        // The store announces purchases made outside the app; the host activity re-queries.
        if (getActivity() instanceof BillingReceiver.ReceiverCallback) {
            billingReceiver = new BillingReceiver((BillingReceiver.ReceiverCallback) getActivity());
            getActivity().registerReceiver(billingReceiver, new IntentFilter(BillingReceiver.ACTION));
        }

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

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (billingReceiver != null)
            getActivity().unregisterReceiver(billingReceiver);
        billingReceiver = null;
    }

    /**
     * One row per plan, the user's current one ticked (guests and a missing user are on Free).
     */
    public void showPackages() {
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

    /**
     * Asks the members service for the member's plan; a changed plan is kept and stored, the list
     * ticks it and the host's result carries its label ("selected").
     */
    public void refreshPlan() {
        ApiRequest request = new ApiRequest();
        request.method = "POST";
        request.headers.put("Authorization", "Bearer " + ProfileFragment.currentUser.getToken());
        request.url = ApplicationLoader.membersApiUrl + "getPlan";
        new ApiCall(getActivity(), request, new ApiCall.ResultCallback() {
            @Override
            public void onResult(int result, String body) {
                if (getActivity() == null || result != 200 || !"0".equals(AppHelpers.serviceStatus(body))) return;
                try {
                    MembershipPlan plan = MembershipPlan.valueOf(new JSONObject(body).getString("plan"));
                    if (plan != ProfileFragment.currentUser.getLevel()) {
                        ProfileFragment.currentUser.setLevel(plan);
                        DatabaseHelper.getInstance(getActivity()).saveUser(ProfileFragment.currentUser);
                    }
                    getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("selected", plan.label));
                    showPackages();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).execute();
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
     * The store's purchase screen answers through the host's onActivityResult; other results are
     * not this pane's and false is returned.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return billingHelper != null && billingHelper.handleActivityResult(requestCode, resultCode, data);
    }
}
