/*
 * On click, opens the filter screen for the adapter's fragment, passing the fragment's signal type
 * as the type extra, then logs a Navigate analytics event whose to value is Preferences.
 */
package app.review.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obvetec.activity.FilterActivity;

import java.util.Objects;

public final class FilterClickListener implements View.OnClickListener {
    public final SignalListFragment.SignalPagerAdapter holder;

    public FilterClickListener(SignalListFragment.SignalPagerAdapter holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        SignalListFragment.SignalPagerAdapter holder = this.holder;
        // A listener built with a null adapter fails here with NullPointerException before any
        // activity is started.
        Objects.requireNonNull(holder);
        Intent intent = new Intent(holder.fragment.getActivity(), FilterActivity.class);
        intent.putExtra("type", holder.fragment.signalType);
        holder.fragment.getActivity().startActivity(intent);
        Bundle bundle = new Bundle();
        bundle.putString("to", "Preferences");
        holder.fragment.analytics.logEvent("Navigate", bundle);
    }
}
