/*
 * Feeds a paged list of broker reviews. Callers append pages with addReviews and call
 * showEndOfList when no pages remain, which switches the footer to its end message. Three methods
 * must agree on the row layout: getCount adds the ad rows and one footer, getItemViewType
 * classifies each position, and getItem maps a position back to a review index. getView inflates
 * by row type, requests ad banners through AppHelpers, and fills review rows with fields chosen by
 * mode. Taps on a review row are reported to clickListener.
 */
package app.adapter;

import app.util.AppHelpers;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvetec.R;
import com.obvetec.model.Ad;
import com.obvetec.model.enums.BannerPosition;
import com.obvetec.model.template.BrokerReview;
import com.obvetec.services.ApplicationLoader;

import app.session.AdModelListener;

import java.util.List;
import java.util.Random;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * Lists broker reviews with an ad row at every 16th position and a
 * load-more footer as the last row.
 */

public class BrokerReviewAdapter extends BaseAdapter {

    public LayoutInflater inflater;
    public Context context;
    // 2 selects the regulated-broker layout
    public int mode;

    /**
     * Updates the footer only if one is already bound, but always sets endReached. That way
     * getView also applies the end message to a footer that is inflated or recycled later.
     */
    public void showEndOfList() {
        if (footerView != null) {
            ((TextView) footerView.findViewById(R.id.txtMsg)).setText(context.getString(R.string.lblEnd));
            footerView.findViewById(R.id.progress).setVisibility(View.GONE);
        }
        endReached = true;
    }

    public boolean endReached = false;

    public View footerView;

    public BrokerClickListener clickListener;

    public List<BrokerReview> reviews;

    public BrokerReviewAdapter(Context context, List<BrokerReview> reviews){
        inflater = LayoutInflater.from(context);
        this.reviews = reviews;
        new Random();
        this.context = context;
    }

    /**
     * Appends to the list object passed to the constructor, which is held by reference, so the
     * caller's list grows too.
     */
    public void addReviews(List<BrokerReview> newReviews) {
        this.reviews.addAll(newReviews);
        notifyDataSetChanged();
    }

    public int getReviewCount() {
        return reviews.size();
    }

    @Override
    public int getCount() {
        if (reviews == null) {
            return 0;
        }
        int count = reviews.size();
        // ad rows, then the footer row
        int ads = ( reviews.size() - 1) / 15;
        count += ads;
        count++;
        return count;
    }

    /**
     * Position 16, just after the first ad, gives 16 - 17/16 = 15, the sixteenth review. Position
     * 14 gives 14 - 15/16 = 14. Ad and footer positions must not be passed here.
     */
    @Override
    public Object getItem(int position) {
        // skip the ad rows before this position
        return reviews.get(position - (position + 1) / 16);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer test runs first so it takes priority over the ad pattern. With 15 reviews the
        // count is 16 and the last position is 15, which would also match (15 + 1) % 16.
        if (position == getCount() - 1) {
            return 0;
        }
        else if ( (position + 1) % 16 == 0) {
            return 1;
        }
        else {
            return 2;
        }
    }

    @Override
    public int getViewTypeCount() {
        // This must equal the number of distinct values returned above (0 footer, 1 ad, 2 review).
        // Recycled views then only come back for rows of the same type.
        return 3;
    }


    @SuppressLint({"InflateParams", "ViewHolder"})
    @Override
    public View getView(final int position, View v, ViewGroup parent) {

        // Only a fresh view is inflated by type. A recycled view already has the layout for its
        // type because views are pooled per type.
        if (v == null) {
            int t = getItemViewType(position);
            switch (t) {
                case 0:
                    v = inflater.inflate(R.layout.lay_load_more, parent, false);
                    footerView = v;
                    if (endReached)
                        showEndOfList();
                    break;
                case 1:
                    v = inflater.inflate(R.layout.lay_list_ads, parent, false);
                    break;
                case 2:
                    if (mode == 2)
                        v = inflater.inflate(R.layout.list_item_broker_binary_regulated, parent, false);
                    else
                        v = inflater.inflate(R.layout.list_item_broker_binary, parent, false);
                    break;
            }
        } else if (getItemViewType(position) == 0) {
            footerView = v;
            if (endReached)
                showEndOfList();
        }
        if (getItemViewType(position) == 0) {
            return v;
        }
        if (getItemViewType(position) == 1 && v != null) {
            final ImageView adImage = (ImageView) v.findViewById(R.id.imgAd);
            // Every bind of an ad row sends a new ad request. The callback fills the ImageView
            // that belonged to this row when the request was made, and it returns early when no ad
            // arrives.
            AppHelpers.requestAd( new AdModelListener() {
                @Override
                public void onAdReceived(final Ad ad) {
                    if (ad == null) return;
                    // The click target is built from adsAddress plus the ad's URL and stored in
                    // the tag, where onClick reads it back.
                    adImage.setTag(ApplicationLoader.adsAddress + ad.getUrl());
                    RequestCreator imageRequest = Picasso.get().load(ApplicationLoader.adsAddress + ad.getImageUrl());
                    imageRequest.fit();
                    imageRequest.into(adImage, new Callback() {
                        @Override
                        public void onSuccess() {

                            // track that we have loaded the ad
                            AppHelpers.recordAdImpression(ad, context);
                        }

                        @Override
                        public void onError(Exception e) {

                        }
                    });

                        adImage.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Any exception from starting the browser or recording the
                                    // click is caught, so a tap on a malformed URL does not end
                                    // the app.
                                    try {
                                        // go to page
                                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse((String) v.getTag())));
                                        // track the click.
                                        AppHelpers.recordAdClick(ad, context);
                                    } catch (Exception e) {
                                        e.toString();
                                    }
                                }
                            }
                    );

                }
            }, BannerPosition.MIDDLE_LIST, context);

            return v;
        }


        BrokerReview review = (BrokerReview) getItem(position);

        if (mode == 2) {
            // A regulator equal to the text "null" is shown as N.A.
            if (!review.getRegulatedBy().equals("null")) {
                ((TextView) v.findViewById(R.id.txtRegulatedBy)).setText(String.valueOf(review.getRegulatedBy()));
            } else {
                ((TextView) v.findViewById(R.id.txtRegulatedBy)).setText("N.A.");
            }
        } else {
            // A zero minimum deposit stands for no value and shows N.A. Maximum leverage below
            // follows the same rule.
            if (review.getMinDeposit() != 0) {
                ((TextView) v.findViewById(R.id.txtMinDep)).setText(String.valueOf(review.getMinDeposit()));
            } else {
                ((TextView) v.findViewById(R.id.txtMinDep)).setText("N.A.");
            }

            if (review.getMaxLeverage() != 0) {
                ((TextView) v.findViewById(R.id.txtMaxLev)).setText(String.valueOf(review.getMaxLeverage()));
            } else {
                ((TextView) v.findViewById(R.id.txtMaxLev)).setText("N.A.");
            }
        }

        // The fixed host in the logo URL is replaced with ApplicationLoader.altDomain before
        // loading, and the loading drawable is shown until the image arrives.
        RequestCreator logoRequest = Picasso.get().load(review.getLogoUrl().replace("brokersite.example", ApplicationLoader.altDomain));
        logoRequest.fit();
        logoRequest.placeholder(R.drawable.loading);
        logoRequest.into((ImageView) v.findViewById(R.id.imgLogo), null);


        ((TextView) v.findViewById(R.id.txtAddr)).setText(review.getFocusKeyWord());

		// The row position is stored in the tag, and the click listener maps it back to a review
		// through getItem.
		v.setTag(position);

        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // true marks a tap on the whole row, and the visit button passes false.
                // clickListener must be set before any row is tapped.
                clickListener.onBrokerAction((BrokerReview) getItem((Integer) v.getTag()),true, (Integer) v.getTag());
            }
        });
        if (review.getVisitUrl() != null) {
            TextView visit = (TextView) v.findViewById(R.id.btnVisit);
            visit.setTag(position);

            visit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    clickListener.onBrokerAction((BrokerReview) getItem((int) v.getTag()), false, (int) v.getTag());
                }
            });
        } else {
            // Clearing the listener keeps a recycled row from holding a visit handler left by a
            // broker that had a visit URL.
            v.findViewById(R.id.btnVisit).setOnClickListener(null);
        }
        return v;
    }

    public interface BrokerClickListener {
        void onBrokerAction(BrokerReview r, boolean view, int position);
    }

}
