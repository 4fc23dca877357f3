/*
 * Binds binary-option reviews into a ListView, inserting an ad banner row after every 15 reviews
 * and ending with a load-more footer. A row position maps to a review index as position -
 * (position + 1) / 16, and getItem, getView and the row tags all use that mapping. The footer is
 * tracked in footerView and endReached, so showEndOfList marks the end whether it runs before or
 * after the footer is drawn. Review taps go to listener, which the owner must set before rows can
 * be tapped.
 */
package app.adapter;

import app.util.AppHelpers;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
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

public class BinaryOptionReviewAdapter extends BaseAdapter {
    public List<BinaryOptionReview> reviews;
    public LayoutInflater inflater;
    /**
     * Receives review taps. getView's click handler calls it without a null check, so it must be
     * assigned before any review row can be tapped.
     */
    public BinaryOptionReviewClickListener listener;
    public Context context;
    /**
     * The footer most recently bound by getView. It stays null until the footer row is first
     * shown.
     */
    public View footerView;
    /**
     * Kept so that a footer inflated or recycled after showEndOfList still shows the end message.
     */
    public boolean endReached = false;
    /**
     * When true, each review shows its rebate text; when false, its moving text.
     */
    public boolean showRebate;

    public BinaryOptionReviewAdapter(Context context, List<BinaryOptionReview> reviews, boolean showRebate) {
        this.context = context;
        this.reviews = reviews;
        inflater = LayoutInflater.from(context);
        this.showRebate = showRebate;
        new Random();
    }

    /**
     * Updates the footer at once if it exists, and records the flag either way so that getView
     * reapplies it when the footer is bound later.
     */
    public void showEndOfList() {
        if (footerView != null) {
            TextView txtMsg = (TextView) footerView.findViewById(R.id.txtMsg);
            txtMsg.setText(context.getString(R.string.lblEnd));
            footerView.findViewById(R.id.progress).setVisibility(View.GONE);
        }
        endReached = true;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the three values getItemViewType returns, so ListView only hands back a recycled
        // row of the same kind.
        return 3;
    }

    /**
     * With 16 reviews the count is 16 + 15 / 15 + 1 = 18 rows: the ad is at position 15 and the
     * footer at 17. With 0 reviews, (0 - 1) / 15 truncates to 0, which leaves only the footer.
     */
    @Override
    public int getCount() {
        // reviews, one ad row after every 15 reviews, and the footer
        return reviews == null ? 1 : reviews.size() + ((reviews.size() - 1) / 15) + 1;
    }

    @Override
    public Object getItem(int i) {
        // Skips the ad rows before position i. For example, position 16 gives 16 - 17 / 16 = 15,
        // the sixteenth review.
        return reviews.get(i - ((i + 1) / 16));
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer test comes first, so the last row is the footer even when position + 1 is a
        // multiple of 16. With 15 reviews, position 15 is both the last row and a would-be ad
        // slot.
        if (position == getCount() - 1)
            return 0;//Progress footer view
        else
            return (position + 1) % 16 == 0 ? 1 : 2;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // Fresh rows are inflated by type. A recycled row already has the matching layout, because
        // each view type has its own pool.
        if (view == null) {
            switch (getItemViewType(position)) {
                case 0:
                    view = inflater.inflate(R.layout.lay_load_more, viewGroup, false);
                    footerView = view;
                    if (endReached) {
                        showEndOfList();
                    }
                    break;
                case 1:
                    view = inflater.inflate(R.layout.lay_list_ads, viewGroup, false);
                    break;
                case 2:
                    view = inflater.inflate(R.layout.list_item_rebate, viewGroup, false);

                    break;
            }


        } else if (getItemViewType(position) == 0) {
            // A recycled footer may be a different View from the stored one, so both the reference
            // and the end state are refreshed.
            footerView = view;
            if (endReached) {
                showEndOfList();
            }
        }


        if (getItemViewType(position) == 0)
            return view;
        else if (getItemViewType(position) == 1 && view != null) {
            final ImageView adView = ((ImageView) view.findViewById(R.id.imgAd));
            // An ad is requested on every bind, recycled or not, and filled in asynchronously. A
            // null model leaves the banner as it was.
            AppHelpers.requestAd(new AdModelListener() {
                @Override
                public void onAdReceived(final Ad model) {
                    if (model == null) {
                        return;
                    }
                    // The click target is kept in the tag, so the click handler below opens the
                    // URL of the latest ad placed in this view.
                    adView.setTag(ApplicationLoader.adsAddress + model.getUrl());
                    RequestCreator request = Picasso.get().load(ApplicationLoader.adsAddress + model.getImageUrl());
                    request.fit();
                    request.into(adView, new Callback() {
                        @Override
                        public void onSuccess() {
                            // An impression is counted only once the image has loaded into the
                            // view.
                            AppHelpers.recordAdImpression(model, context);
                        }

                        @Override
                        public void onError(Exception e) {

                        }
                    });

                    adView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Opening the URL and recording the click share one try block. If
                            // startActivity throws, for example when no activity handles the URL,
                            // the exception is caught and the click is not recorded.
                            try {
                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse((String) view.getTag())));
                                AppHelpers.recordAdClick(model, context);
                            } catch (Exception ex) {
                                ex.toString();
                            }
                        }
                    });
                }
            }, BannerPosition.MIDDLE_LIST, context);

            return view;
        } else {
            final View txtVisit = view.findViewById(R.id.txtVisit);
            BinaryOptionReview obj = reviews.get(position - ((position + 1) / 16));
            // When useAltDomain is set, the fixed host text in the logo URL is replaced with
            // altDomain before loading. The loading drawable shows until Picasso finishes.
            RequestCreator request = Picasso.get().load(!ApplicationLoader.useAltDomain ? obj.getLogoUrl() : obj.getLogoUrl().replace("main-site.example", ApplicationLoader.altDomain));
            request.fit();
            request.placeholder(R.drawable.loading);
            // The text views below show the rate, the focus keyword, and the rebate or moving
            // text. The "\\r\\n" pattern is a regex that matches CR LF, so either branch turns
            // line breaks into <br> for Html.fromHtml.
            request.into((ImageView) view.findViewById(R.id.imgLogo), null);
            ((TextView) view.findViewById(R.id.txtScalping)).setText(String.valueOf(obj.getRate()));
            ((TextView) view.findViewById(R.id.txtName)).setText(obj.getFocusKeyWord());
            ((TextView) view.findViewById(R.id.txtText)).setText(Html.fromHtml(showRebate ? obj.getRebate().replaceAll("\\r\\n", "<br>") : obj.getMoving().replaceAll("\r\n", "<br>")));
            // Both the row and the visit button carry the review index, not the position, so the
            // shared listener can fetch the review directly.
            view.setTag(position - ((position + 1) / 16));
            txtVisit.setTag(position - ((position + 1) / 16));
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap on the visit button reports detailButton as false; a tap anywhere else
                    // on the row reports true.
                    if (view.getId() == R.id.txtVisit) {
                        listener.onReviewClick(reviews.get((int) view.getTag()), false);
                    } else {
                        listener.onReviewClick(reviews.get((int) view.getTag()), true);
                    }
                }
            };
            view.setOnClickListener(onClickListener);
            txtVisit.setOnClickListener(onClickListener);
            return view;
        }

    }

    /**
     * Callback for review taps. detailButton is true when the row itself was tapped and false when
     * its visit button was.
     */
    public static interface BinaryOptionReviewClickListener {
        void onReviewClick(BinaryOptionReview item, boolean detailButton);
    }
}
