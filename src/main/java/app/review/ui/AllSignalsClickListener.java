/*
 * On a click, opens FilterActivity from the host fragment's activity, passing the AllSignal
 * navigation item as its "type" extra.
 */
package app.review.ui;

import android.content.Intent;
import android.view.View;

import com.obvetec.activity.FilterActivity;

import app.model2.NavigationItem;

/**
 * "Select categories" on a signal page: opens the filter screen for all signal categories.
 */
public class AllSignalsClickListener implements View.OnClickListener {
    public final SignalListFragment.SignalPagerAdapter holder;

    public AllSignalsClickListener(SignalListFragment.SignalPagerAdapter holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        // The fragment's current activity both builds and starts the intent, so the fragment must
        // be attached when the click arrives.
        Intent intent = new Intent(holder.fragment.getActivity(), FilterActivity.class);
        intent.putExtra("type", NavigationItem.AllSignal);
        holder.fragment.getActivity().startActivity(intent);
    }
}
