/*
 * Feeds a list with broker review rows, placing a banner ad row after every fifteen items and
 * ending with a load-more footer. getCount, getItemViewType and getItem share one position scheme.
 * A position p where p+1 is divisible by 16 is an ad, the last position is the footer, and every
 * other position maps back to an item index by subtracting the ads before it. getView inflates or
 * reuses a view for each of the three types, fills item rows according to displayMode and reports
 * clicks through ItemClickListener. showEndOfList switches the footer to its end message.
 */
package app.adapter;

import app.util.AppHelpers;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.session.AdModelListener;

import com.obvetec.R;
import com.obvetec.model.Ad;
import com.obvetec.model.enums.BannerPosition;
import com.obvetec.model.template.BinaryOptionReview;
import com.obvetec.services.ApplicationLoader;

import java.util.List;
import java.util.Random;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class BrokerAdapter extends BaseAdapter {
    /**
     * Chooses the two columns shown for each item. 1 shows minimum deposit and minimum trade, 2
     * shows regulator and minimum deposit, and any other value shows minimum deposit and maximum
     * return.
     */
    public int displayMode;
    public LayoutInflater inflater;
    public Context context;
    public List<BinaryOptionReview> items;
    /**
     * Holds the most recently bound footer view so showEndOfList can change its text later. It is
     * null until getView has shown the footer.
     */
    public View loadMoreView;
    public ItemClickListener itemListener;
    /**
     * Once showEndOfList sets this it stays true, and getView applies the end message again each
     * time the footer is bound.
     */
    public boolean endReached;

    public BrokerAdapter(Context context, List<BinaryOptionReview> items) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.items = items;
        Random rand = new Random();
    }

    /**
     * Appends to the list passed to the constructor, so that list must be non-null and modifiable.
     * The refresh recomputes the ad and footer positions.
     */
    public void addItems(List<BinaryOptionReview> newItems) {
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    public int getDataSize() {
        return items.size();
    }

    public void showEndOfList() {
        // If no footer is bound yet, only the flag is set, and getView applies the message later.
        if (loadMoreView != null) {
            ((TextView) loadMoreView.findViewById(R.id.txtMsg)).setText(context.getString(R.string.lblEnd));
            loadMoreView.findViewById(R.id.progress).setVisibility(View.GONE);
        }
        endReached = true;
    }

    @Override
    public int getCount() {
        if (items == null)
            return 0;
        // Adds one ad slot for each full block of fifteen items beyond the first, plus the footer.
        // 15 items give 15 + 14/15 + 1 = 16 rows and 16 items give 16 + 1 + 1 = 18. For 0 items,
        // integer division gives 0 + 0 + 1 = 1, which is the footer alone.
        return items.size() + ((items.size() - 1)/15) + 1; // to consider load more
    }

    @Override
    public Object getItem(int position) {
        // Subtracts the ad rows at or before this position: position 16 gives (16+1)/16 = 1, so it
        // maps to item 15, and position 14 maps to item 14. The result is only meaningful for item
        // rows.
        return items.get(position - (position + 1)/16);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }


    @Override
    public int getItemViewType(int position) {
        // The footer check runs first, so a last position that also falls on a multiple of 16
        // becomes the footer, not an ad. With 15 items, position 15 is the footer.
        if (position == getCount() - 1) {
            return 0; // last item is load more
        }
        if ((position + 1) % 16 == 0) {
            return 1;
        }
        return 2;
    }

    @Override
    public View getView(final int position, View row, ViewGroup parent) {

        View view = row;
        // Because of getViewTypeCount and getItemViewType, the list only passes back a view of the
        // same type, so a reused view already has the right layout.
        if (view == null) {
            switch (getItemViewType(position)) {
                case 0:
                    view = inflater.inflate(R.layout.lay_load_more, parent, false);
                    loadMoreView = view;
                    if (endReached)
                        showEndOfList();
                    break;
                case 1:
                    view = inflater.inflate(R.layout.lay_list_ads, parent, false);
                    break;
                case 2:
                    view = inflater.inflate(R.layout.list_item_broker_binary, parent, false);
                    break;
            }
        } else {
            // A reused footer view must still be recorded and given the end message, since
            // showEndOfList only updates the view stored in loadMoreView.
            if (getItemViewType(position) == 0) {
                loadMoreView = view;
                if (endReached)
                    showEndOfList();
            }
        }
        if (getItemViewType(position) == 0)
            return view;

        // Each bind of an ad row requests a fresh middle-list ad. The row is returned at once and
        // filled when the ad arrives.
        if (getItemViewType(position) == 1 && view != null) {
            final ImageView adImage = (ImageView) view.findViewById(R.id.imgAd);
            AppHelpers.requestAd(new AdModelListener() {
                @Override
                public void onAdReceived(final Ad ad) {
                    if (ad == null)
                        return;
                    // The full click URL is kept in the image tag, and the click handler reads it
                    // from there.
                    adImage.setTag(ApplicationLoader.adsAddress + ad.getUrl());
                    RequestCreator request = Picasso.get().load(ApplicationLoader.adsAddress + ad.getImageUrl());
                    request.fit();
                    request.into(adImage, new Callback() {
                        @Override
                        public void onSuccess() {
                            // An impression is recorded only after the image loads; a failed load
                            // records nothing.
                            AppHelpers.recordAdImpression(ad, context);
                        }

                        @Override
                        public void onError(Exception e) {

                        }
                    });
                    adImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The click is recorded only after the viewer starts. An exception
                            // from either step is caught and ends the click.
                            try {
                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse((String) v.getTag())));
                                AppHelpers.recordAdClick(ad, context);
                            } catch (Exception e) {
                                e.toString();
                            }
                        }
                    });
                }
            }, BannerPosition.MIDDLE_LIST, context);

            return view;
        }

        // Only item rows reach this point, so getItem maps the position to a real item index.
        BinaryOptionReview item = (BinaryOptionReview) getItem(position);
        if (displayMode == 1) {
            // A zero value is shown as N.A. instead of 0.
            if (item.getMinDeposit() != 0)
                ((TextView) view.findViewById(R.id.txtMinDep)).setText(String.valueOf(item.getMinDeposit()));
            else
                ((TextView) view.findViewById(R.id.txtMinDep)).setText("N.A.");
            if (item.getMinTrade() != 0)
                ((TextView) view.findViewById(R.id.txtMaxLev)).setText(String.valueOf(item.getMinTrade()));
            else
                ((TextView) view.findViewById(R.id.txtMaxLev)).setText("N.A.");
        } else if (displayMode == 2) {
            // The regulator arrives as text, and the literal string "null" counts as missing.
            if (!item.getRegulatedBy().equals("null"))
                ((TextView) view.findViewById(R.id.txtMinDep)).setText(item.getRegulatedBy());
            else
                ((TextView) view.findViewById(R.id.txtMinDep)).setText("N.A.");
            if (item.getMinDeposit() != 0)
                ((TextView) view.findViewById(R.id.txtMaxLev)).setText(String.valueOf(item.getMinDeposit()));
            else
                ((TextView) view.findViewById(R.id.txtMaxLev)).setText("N.A.");
        } else {
            if (item.getMinDeposit() != 0)
                ((TextView) view.findViewById(R.id.txtMinDep)).setText(String.valueOf(item.getMinDeposit()));
            else
                ((TextView) view.findViewById(R.id.txtMinDep)).setText("N.A.");
            if (item.getMaxReturned() != 0)
                ((TextView) view.findViewById(R.id.txtMaxLev)).setText(String.valueOf(item.getMaxReturned()));
            else
                ((TextView) view.findViewById(R.id.txtMaxLev)).setText("N.A.");
        }


        // With the alternate domain on, each occurrence of site.example in the logo URL is
        // replaced with altDomain. The placeholder shows while the image loads.
        RequestCreator request = Picasso.get().load(!ApplicationLoader.useAltDomain ? item.getLogoUrl() : item.getLogoUrl().replace("site.example", ApplicationLoader.altDomain));
        request.fit();
        request.placeholder(R.drawable.loading);
        request.into((ImageView) view.findViewById(R.id.imgLogo), null);
        ((TextView) view.findViewById(R.id.txtAddr)).setText(item.getFocusKeyWord());

        // The position stored in the tag lets the handler resolve the item at click time.
        // itemListener must be set before any click, because it is called without a null check.
        view.setTag(position);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // true asks for the overview; the visit button below passes false for the same
                // item.
                itemListener.onItemClick((BinaryOptionReview) getItem((Integer) v.getTag()), true, (Integer) v.getTag());
            }
        });

        if (item.getVisitUrl() != null) {
            TextView btnVisit = (TextView) view.findViewById(R.id.btnVisit);
            btnVisit.setTag(position);
            btnVisit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemListener.onItemClick((BinaryOptionReview) getItem((Integer) v.getTag()), false, (Integer) v.getTag());
                }
            });
        } else {
            // Without a visit URL, the button loses any tag and handler that a reused view carried
            // from an earlier item.
            TextView btnVisit = (TextView) view.findViewById(R.id.btnVisit);
            btnVisit.setTag(null);
            btnVisit.setOnClickListener(null);
        }

        return view;
    }

    public interface ItemClickListener {
        void onItemClick(BinaryOptionReview item, boolean showOverview, int position);
    }

}
