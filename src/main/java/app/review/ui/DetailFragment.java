/*
 * Builds a review detail screen from a Review passed in the fragment arguments: a header with
 * title, logo, status badge, rate stars and rebate, then many text boxes, image boxes and tables.
 * onCreateView keeps the inflater and the views and reads the arguments, and onViewCreated calls
 * bindReview, which fills the header directly and fans out the rest. addTextBox and addTable each
 * inflate and fill on a new background thread, while addImageBox runs on the caller's thread.
 * Every finished box goes through placeView and every finished table through the tail of addTable,
 * which either appends it at once to topContentLayout (order -1) or stores it in boxViews or
 * tableViews by index. Two counters, pendingBoxes and pendingTables, are decremented under the
 * fragment's own monitor and decide when the last piece has arrived; only then are the stored
 * views added on the UI thread, in index order rather than arrival order.
 */
package app.review.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.TextIcons;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import com.squareup.picasso.Picasso;

import com.obvetec.R;
import com.obvetec.model.template.BinaryOptionReview;
import com.obvetec.model.template.BrokerReview;
import com.obvetec.model.template.Review;
import com.obvetec.model.template.ReviewBoxType;
import com.obvetec.model.template.ReviewTableItem;
import com.obvetec.model.template.ReviewTableType;
import com.obvetec.services.ApplicationLoader;

import java.util.ArrayList;

/**
 * Shows the details of a broker or binary option review.
 */
public class DetailFragment extends Fragment {
    /**
     * Chooses between the broker and binary-option variants of the tables and is read from the
     * "isBroker" argument. getTableRows casts the review to BrokerReview when this is true and to
     * BinaryOptionReview when it is false, so it must agree with the review's runtime type.
     */
    public boolean isBroker;
    /**
     * Read from the "review" argument in onCreateView and bound in onViewCreated, once the views
     * exist.
     */
    public Review review;

    /**
     * Kept from onCreateView because the threads started by addTextBox and addTable inflate their
     * views later and have no other inflater.
     */
    public LayoutInflater inflater;
    public LinearLayout topContentLayout, boxesLayout, tablesLayout;
    public TextView descView, specView, titleView, rebateTitleView, rebateValueView;
    public TextView star1View, star2View, star3View, star4View, star5View, rateView;
    public ImageView logoView, statusView;
    /**
     * Filled by index from placeView and addTable. bindReview replaces them with fresh arrays of
     * 12 and 5 slots before each round, and their contents reach the screen only when the matching
     * counter reaches zero.
     */
    public View[] boxViews, tableViews;
    /**
     * The box and the table whose order is -1 are kept here instead of in the arrays, and are
     * appended straight to topContentLayout.
     */
    public View topView, topTableView;
    public FrameLayout videoFrame;
    /**
     * Created on the first review that has a video and reused afterwards through loadVideo.
     */
    public VideoFragment videoFragment;

    // Number of boxes and tables still to be built before they are shown
    public int pendingBoxes = 13,pendingTables = 6;

    /**
     * Empty public constructor; all input arrives through the arguments Bundle, which onCreateView
     * reads.
     */
    public DetailFragment() {
    }

    /**
     * Receives one finished box, on a background thread for text boxes or on the caller's thread
     * for image boxes. Order -1 means the box is appended to topContentLayout right away; any
     * other order is an index into boxViews. Either way the call counts down pendingBoxes, and
     * bindReview makes 13 calls here per round, matching the counter's reset to 13.
     */
    public final void placeView(final View v, int order) {
        final FragmentActivity activity = getActivity();
        if(order == -1){
            topView = v;
            // View changes must run on the main thread. If the fragment is detached, getActivity
            // returns null and the box is never added.
            if (activity != null) activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    topContentLayout.addView(topView);
                }
            });
        }else {
            // The index is the box type's order; the array has 12 slots, so stored orders must
            // fall between 0 and 11.
            boxViews[order] = v;
        }
        final int left;
        // Several builder threads can decrement at once. The lock on this fragment, which addTable
        // also takes, keeps each decrement atomic, and copying the result into left means only the
        // caller that takes the count to zero goes on to publish.
        synchronized (this) {
            left = --pendingBoxes;
        }
        // Only the last arrival publishes, so the whole column appears at once in boxViews index
        // order instead of growing piece by piece. For example, if the box for index 3 finishes
        // last, the others wait in the array until it arrives, and then slots 0 through 11 are
        // added in sequence.
        if (left == 0 && activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (View box : boxViews) {
                        boxesLayout.addView(box);
                    }
                    // Visibility is set only after every stored box has been added.
                    boxesLayout.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Fills the header directly and starts building the boxes and tables. Besides the call from
     * onViewCreated it can run again on the same views, and in that case it first clears what the
     * previous round published.
     */
    public final void bindReview(Review review){
        // A review without a video hides the frame but keeps any existing VideoFragment, which a
        // later review with a video reuses.
        if(review.getVideo() != null){
            videoFrame.setVisibility(View.VISIBLE);
            if(videoFragment == null){
                // The video goes in as a Serializable argument, and the child fragment manager
                // places the new fragment in frameVideo under the tag "data".
                Bundle arguments = new Bundle();
                arguments.putSerializable("video", review.getVideo());
                videoFragment = new VideoFragment();
                videoFragment.setArguments(arguments);
                FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                fragmentTransaction.add(R.id.frameVideo, videoFragment, "data");
                fragmentTransaction.commit();
            }
            else {
                // On a later bind the existing child fragment is told to load the new video
                // instead of being replaced.
                videoFragment.loadVideo(review.getVideo());
            }
        }else {
            videoFrame.setVisibility(View.GONE);
        }
        // A non-empty boxesLayout means an earlier round finished publishing its boxes. Its boxes
        // and tables are cleared, and two children of topContentLayout are removed by position:
        // first the one at index 2, then the last, whose index is read after the first removal.
        // Each round appends its order -1 box and table to that layout.
        if (boxesLayout.getChildCount() > 0) {
            boxesLayout.removeAllViews();
            tablesLayout.removeAllViews();
            topContentLayout.removeViewAt(2);
            topContentLayout.removeViewAt(topContentLayout.getChildCount()-1);
        }
        // Status 1 hides statusView. Statuses 2, 3 and 4 each set their own image. Any
        // other status makes the view visible without changing its image.
        if (review.getCompanyStatus() != 1) {
            statusView.setVisibility(View.VISIBLE);
            if (review.getCompanyStatus() == 4) {
                statusView.setImageResource(R.drawable.inactive);
            }else if (review.getCompanyStatus() == 2) {
                statusView.setImageResource(R.drawable.merged);
            }else if (review.getCompanyStatus() == 3) {
                statusView.setImageResource(R.drawable.suspected);
            }
        } else {
            statusView.setVisibility(View.GONE);
        }
        titleView.setText(review.getPostTitle());
        // Every occurrence of "reviewsite.example" in the logo URL is replaced by
        // ApplicationLoader.altDomain before Picasso loads it into logoView.
        Picasso.get().load(review.getLogoUrl().replace("reviewsite.example", ApplicationLoader.altDomain)).into(logoView, null);
        // The raw rate drives the five star icons; only the displayed number is scaled down.
        float rate = review.getPforexRate();
        // The text shows the review's rate divided by ten, so a rate of 85 shows "8.5".
        rateView.setText(String.valueOf(((float)review.getPforexRate())/10.0d));

        // Star k, for k from 1 to 5, gets the first glyph when rate > 20k-10, the second when rate
        // > 20k-20, and the third otherwise. Rate 85 gives the first glyph to stars 1 to 4 (it
        // exceeds 10, 30, 50 and 70) and the second to star 5 (above 80 but not above 90). A rate
        // of exactly 90 also gives star 5 the second glyph, and rate 0 gives every star the third.
        if (rate > 90) {
            TextIcons.setIconText(getActivity(), star5View,"\ue829", 0xFF2987C9, 20, "fo");
        }else if (rate > 80) {
            TextIcons.setIconText(getActivity(), star5View,"\ue82c", 0xFF2987C9, 20, "fo");
        } else {
            TextIcons.setIconText(getActivity(), star5View,"\ue82a", 0xFF2987C9, 20, "fo");
        }

        if (rate > 70) {
            TextIcons.setIconText(getActivity(), star4View,"\ue829", 0xFF2987C9, 20, "fo");
        } else if (rate > 60) {
            TextIcons.setIconText(getActivity(), star4View,"\ue82c", 0xFF2987C9, 20, "fo");
        } else {
            TextIcons.setIconText(getActivity(), star4View,"\ue82a", 0xFF2987C9, 20, "fo");
        }

        if (rate > 50) {
            TextIcons.setIconText(getActivity(), star3View,"\ue829", 0xFF2987C9, 20, "fo");
        } else if (rate > 40) {
            TextIcons.setIconText(getActivity(), star3View,"\ue82c", 0xFF2987C9, 20, "fo");
        } else {
            TextIcons.setIconText(getActivity(), star3View,"\ue82a", 0xFF2987C9, 20, "fo");
        }

        if (rate > 30) {
            TextIcons.setIconText(getActivity(), star2View,"\ue829", 0xFF2987C9, 20, "fo");
        } else if (rate > 20) {
            TextIcons.setIconText(getActivity(), star2View,"\ue82c", 0xFF2987C9, 20, "fo");
        } else {
            TextIcons.setIconText(getActivity(), star2View,"\ue82a", 0xFF2987C9, 20, "fo");
        }

        if (rate > 10) {
            TextIcons.setIconText(getActivity(), star1View,"\ue829", 0xFF2987C9, 20, "fo");
        } else if (rate > 0) {
            TextIcons.setIconText(getActivity(), star1View,"\ue82c", 0xFF2987C9, 20, "fo");
        } else {
            TextIcons.setIconText(getActivity(), star1View,"\ue82a", 0xFF2987C9, 20, "fo");
        }
        // The rebate title formats the focus keyword into a string resource; the rebate value is
        // shown as given.
        rebateTitleView.setText(getString(R.string.RebateCashBack, review.getFocusKeyWord()));
        rebateValueView.setText(review.getRebate());

        // The fresh arrays and counters must be in place before any builder thread starts, because
        // those threads write into the arrays and decrement the counters. Boxes: 13 placeView
        // calls follow, one more than the 12 slots. Tables: topTable and spec plus four broker
        // tables make 6, or plus three binary tables make 5, while tableViews always has 5 slots.
        boxViews = new View[12];
        tableViews = new View[5];
        pendingBoxes = 13; pendingTables = isBroker ? 6 : 5;
        // The moving box is inflated against topContentLayout's layout params. Where each piece
        // finally lands still depends on its type's order.
        addTextBox(ReviewBoxType.moving, review,topContentLayout);
        addTable(ReviewTableType.topTable, review);
        // Tapping the description only swaps its text for the loading message; nothing else is
        // triggered here.
        descView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                descView.setText(getString(R.string.msgLoading));
            }
        });
        // Text and image boxes alternate for each topic, but language and contact have only a text
        // box. Text boxes finish later on their own threads, while each addImageBox call completes
        // its placeView before it returns.
        addTextBox(ReviewBoxType.info, review, boxesLayout);
        addImageBox(ReviewBoxType.info, review, boxesLayout);
        addTextBox(ReviewBoxType.platform, review, boxesLayout);
        addImageBox(ReviewBoxType.platform, review, boxesLayout);
        addTextBox(ReviewBoxType.accountType, review, boxesLayout);
        addImageBox(ReviewBoxType.accountType, review, boxesLayout);
        addTextBox(ReviewBoxType.language, review, boxesLayout);
        addTextBox(ReviewBoxType.payment, review, boxesLayout);
        addImageBox(ReviewBoxType.payment, review, boxesLayout);
        addTextBox(ReviewBoxType.contact, review, boxesLayout);
        addTextBox(ReviewBoxType.advantage, review, boxesLayout);
        addImageBox(ReviewBoxType.advantage, review, boxesLayout);
        // Same as for descView: a tap only shows the loading message.
        specView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                specView.setText(getString(R.string.msgLoading));
            }
        });
        // The call order here only sets when threads start; each table's final position comes from
        // its type's order.
        addTable(ReviewTableType.spec, review);
        // Only brokers get a platform table, which is why pendingTables is 6 for brokers and 5
        // otherwise.
        if (isBroker) {
            addTable(ReviewTableType.accountType, review);
            addTable(ReviewTableType.tradingType, review);
            addTable(ReviewTableType.platform, review);
            addTable(ReviewTableType.payment, review);
        } else {
            addTable(ReviewTableType.tradingType, review);
            addTable(ReviewTableType.payment, review);
            addTable(ReviewTableType.accountType, review);
        }
    }

    /**
     * Builds one text box on a new thread and hands it to placeView. The icon comes from the box
     * type, the title from a string resource (mostly formatted with the focus keyword), and the
     * body from the matching review field. A type with no case here keeps the title and body as
     * inflated but is still placed.
     */
    public final void addTextBox(final ReviewBoxType boxType, final Review review, final ViewGroup parent){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Inflating against parent without attaching gives the view that parent's layout
                // params. It is attached later, on the UI thread, by placeView.
                View v = inflater.inflate(R.layout.review_detail_box, parent, false);
                TextView icon = (TextView)v.findViewById(R.id.txtIcon);
                TextIcons.setIconText(getActivity(), icon, boxType.getIcon(), 0xFFE0E0E0, 20, "fo");
                TextView title = (TextView)v.findViewById(R.id.txtTitle);
                TextView text = (TextView)v.findViewById(R.id.txtText);
                switch (boxType) {
                    case advantage:
                        title.setText(getString(R.string.Advantagesof, review.getFocusKeyWord()));
                        text.setText(review.getAdvantage());
                        break;
                    case info:
                        // Regulated companies get a different title resource for the same section.
                        title.setText(getString(review.isRegulated()? R.string.RegulationandCompanyInformation : R.string.CompanyInformation, review.getFocusKeyWord()));
                        text.setText(review.getCompanyInfo());
                        break;
                    case accountType:
                        title.setText(getString(R.string.AccountTypes, review.getFocusKeyWord()));
                        text.setText(review.getAccounts());
                        break;
                    case contact:
                        title.setText(getString(R.string.ContactInformation, review.getFocusKeyWord()));
                        text.setText(review.getContact());
                        break;
                    case language:
                        title.setText(getString(R.string.SupportedLanguages, review.getFocusKeyWord()));
                        text.setText(review.getLanguages());
                        break;
                    case moving:
                        title.setText(getString(R.string.JoinPForex));
                        // Html.fromHtml treats line breaks as plain whitespace, so each CRLF pair
                        // is turned into <br> first to keep the breaks. A bare LF does not match
                        // this pattern and is folded into a space.
                        text.setText(Html.fromHtml(review.getMoving().replaceAll("\r\n", "<br>")));
                        break;
                    case payment:
                        title.setText(getString(R.string.DepositWithdrawalMethods, review.getFocusKeyWord()));
                        text.setText(review.getWithdraw());
                        break;
                    case platform:
                        title.setText(getString(R.string.Platforms, review.getFocusKeyWord()));
                        text.setText(review.getPlatform());
                        break;
                }
                // Every box reaches placeView whatever its type, so each call here counts down
                // pendingBoxes once.
                placeView(v, boxType.getOrder());
            }
        }).start();
    }

    public final void addImageBox(ReviewBoxType boxType, Review review, ViewGroup parent){
        View v = inflater.inflate(R.layout.review_detail_image_box, parent, false);
        switch (boxType) {
            case advantage:
                Picasso.get().load("https://brokermedia." + ApplicationLoader.altDomain +"/website/" + review.getAdvantageImages()).into((ImageView) v.findViewById(R.id.imgImage), null);
                break;
            case info:
                Picasso.get().load("https://brokermedia." + ApplicationLoader.altDomain +"/website/" + review.getCompanyImages()).into((ImageView) v.findViewById(R.id.imgImage), null);
                break;
            case accountType:
                Picasso.get().load("https://brokermedia." + ApplicationLoader.altDomain +"/website/" + review.getAccountsImages()).into((ImageView) v.findViewById(R.id.imgImage), null);
                break;
            case payment:
                Picasso.get().load("https://brokermedia." + ApplicationLoader.altDomain +"/website/" + review.getWithdrawImages()).into((ImageView) v.findViewById(R.id.imgImage), null);
                break;
            case platform:
                Picasso.get().load("https://brokermedia." + ApplicationLoader.altDomain +"/website/" + review.getPlatformsImages()).into((ImageView) v.findViewById(R.id.imgImage), null);
                break;
        }
        placeView(v, boxType.getImgOrder());
    }

    /**
     * Builds one table on a new thread: it inflates the table layout, appends rows from
     * getTableRows and then places the table. The top table hides its title; every other table
     * shows its enum constant's name as the title text.
     */
    public final void addTable(final ReviewTableType tableType, final Review review){
        new Thread(new Runnable() {
            @Override
            public void run(){
                final LinearLayout parent = (LinearLayout)inflater.inflate(R.layout.review_detail_table, tablesLayout, false);

                if(tableType != ReviewTableType.topTable) {
                    TextView title = (TextView) parent.findViewById(R.id.txtTitle);
                    title.setText(tableType.name());
                } else{
                    parent.findViewById(R.id.txtTitle).setVisibility(View.GONE);
                }
                ArrayList<ReviewTableItem> rows = getTableRows(tableType, review);
                for (ReviewTableItem item : rows) {
                    // addTableRow calls equals on the value, so a missing value becomes an empty
                    // string and shows as blank text.
                    if (item.getValue() == null) {
                        item.setValue("");
                    }
                    addTableRow(tableType, item.getIcon(), item.getLabel(), item.getValue(), parent);
                }
                // Placement follows placeView: order -1 goes to topContentLayout at once, and any
                // other order is an index into tableViews, from 0 to 4.
                int order = tableType.getOrder();

                final FragmentActivity activity = getActivity();
                if(order == -1) {
                    topTableView = parent;
                    if (activity != null) activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            topContentLayout.addView(topTableView);
                        }
                    });
                } else {
                    tableViews[order] = parent;
                }
                final int left;
                // Takes the same monitor as placeView, the fragment itself, so one lock guards
                // both counters.
                synchronized (DetailFragment.this) {
                    left = --pendingTables;
                }
                // The last table to finish publishes them all in tableViews index order. Null
                // slots are skipped, so an index that no table filled in this round leaves neither
                // a gap nor an error.
                if(left == 0 && activity != null){
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            for(View table : tableViews) {
                                if (table != null) tablesLayout.addView(table);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    // Binary option reviews and broker reviews list different details
    private ArrayList<ReviewTableItem> getTableRows(ReviewTableType tableType, Review review){
        // Each row is an icon glyph, a label and a value. Most values are one of two glyphs, the
        // first when getDetailsTax() contains the given key; only the presence of the key counts,
        // not its mapped value. A table type not listed for the current kind of review returns an
        // empty list, which gives a table with a title and no rows.
        ArrayList<ReviewTableItem> rows = new ArrayList<ReviewTableItem>();
        if(!isBroker) {
            switch (tableType) {
                case topTable:
                    // The website row puts the site in the label and leaves the value empty.
                    rows.add(new ReviewTableItem("\ue819", review.getWebsite(), ""));
                    rows.add(new ReviewTableItem("\uea2e", getString(R.string.FoundationDate), review.getFoundationTime()));
                    rows.add(new ReviewTableItem("\ue988", getString(R.string.Headquarter), review.getHeadquarter()));
                    rows.add(new ReviewTableItem("\uea2f", getString(R.string.MinimumDeposit), String.valueOf(review.getMinDeposit())));
                    // These casts need a BinaryOptionReview whenever isBroker is false; any other
                    // runtime type throws ClassCastException on the builder thread.
                    rows.add(new ReviewTableItem("\uea38", getString(R.string.MinimumTrade), String.valueOf(((BinaryOptionReview) review).getMinTrade())));
                    rows.add(new ReviewTableItem("\uea37", getString(R.string.NoofAssets), String.valueOf(((BinaryOptionReview) review).getAssets())));
                    rows.add(new ReviewTableItem("\uea39", getString(R.string.MaximumReturn), String.valueOf(((BinaryOptionReview) review).getMaxReturned())));
                    // Regulation is shown as one of a separate pair of glyphs, which addTableRow
                    // also draws as an icon rather than as text.
                    rows.add(new ReviewTableItem("\ue80b", getString(R.string.Regulated), review.isRegulated()? "\ue93e" : "\ue93f"));
                    break;
                case spec:
                    rows.add(new ReviewTableItem("\uea2e", getString(R.string.FoundationDate), review.getFoundationTime()));
                    rows.add(new ReviewTableItem("\uea38", getString(R.string.MinimumTrade), String.valueOf(((BinaryOptionReview) review).getMinTrade())));
                    rows.add(new ReviewTableItem("\uea2f", getString(R.string.MinimumDeposit), String.valueOf(review.getMinDeposit())));
                    rows.add(new ReviewTableItem("\uea37", getString(R.string.NoofAssets), String.valueOf(((BinaryOptionReview) review).getAssets())));
                    rows.add(new ReviewTableItem("\ue988", getString(R.string.Headquarter), review.getHeadquarter()));
                    rows.add(new ReviewTableItem("\uea39", getString(R.string.MaximumReturn), String.valueOf(((BinaryOptionReview) review).getMaxReturned())));
                    // The regulator row exists only for regulated companies, so this table has 6
                    // or 7 rows.
                    if(review.isRegulated())
                        rows.add(new ReviewTableItem("\ue80b", getString(R.string.RegulatedBy), review.getRegulatedBy()));
                    break;
                case tradingType:
                    // Each flag is looked up by its exact key string; a key spelled any other way
                    // in the data shows as absent.
                    rows.add(new ReviewTableItem("\ue802", getString(R.string.ReturnRefund), review.getDetailsTax().containsKey("Return_Refund_Binary_Option")? "\uf00c" : "\uf00d"));
                    rows.add(new ReviewTableItem("\ue811", getString(R.string.RangeBinary), review.getDetailsTax().containsKey("Range_Binary_Option")? "\uf00c" : "\uf00d"));
                    rows.add(new ReviewTableItem("\ue821", getString(R.string.LongTerm), review.getDetailsTax().containsKey("Long_Term_Binary_Option")? "\uf00c" : "\uf00d"));
                    rows.add(new ReviewTableItem("\ue803", getString(R.string.ShortTerm), review.getDetailsTax().containsKey("Short_Term_Binary_Option")? "\uf00c" : "\uf00d"));
                    rows.add(new ReviewTableItem("\ue820", getString(R.string.HigherLower), review.getDetailsTax().containsKey("Higher_Lower_Binary_Option")? "\uf00c" : "\uf00d"));
                    rows.add(new ReviewTableItem("\ue81f", getString(R.string.CallPut), review.getDetailsTax().containsKey("Wired2") ? "\uf00c" : "\uf00d"));
                    rows.add(new ReviewTableItem("\ue813", getString(R.string.OneTouch), review.getDetailsTax().containsKey("One_Touch_Binary_Option")? "\uf00c" : "\uf00d"));
                    rows.add(new ReviewTableItem("\ue815", getString(R.string.BoundaryBinary), review.getDetailsTax().containsKey("Boundary_Binary_Option")? "\uf00c" : "\uf00d"));
                    break;
                case payment:
                    rows.add(new ReviewTableItem("\ue817", getString(R.string.Wired), review.getDetailsTax().containsKey("Wired") ? "\uf00c" : "\uf00d"));
                    rows.add(new ReviewTableItem("\ue9f7", getString(R.string.Paypal), review.getDetailsTax().containsKey("Paypal") ? "\uf00c" : "\uf00d"));
                    rows.add(new ReviewTableItem("\uea32", getString(R.string.WebMoeny), review.getDetailsTax().containsKey("WebMoeny") ? "\uf00c" : "\uf00d"));
                    rows.add(new ReviewTableItem("\ue807", getString(R.string.Skrill), review.getDetailsTax().containsKey("Skrill") ? "\uf00c" : "\uf00d"));
                    rows.add(new ReviewTableItem("\ue816", getString(R.string.Neteller), review.getDetailsTax().containsKey("Neteller") ? "\uf00c" : "\uf00d"));
                    break;
                // The binary-option account table has only two rows.
                case accountType:
                    rows.add(new ReviewTableItem("\ue80d", getString(R.string.USaccepted), review.getDetailsTax().containsKey("US_accepted") ? "\uf00c" : "\uf00d"));
                    rows.add(new ReviewTableItem("\ue81e", getString(R.string.Demo), review.getDetailsTax().containsKey("Demo_Binary_Option") ? "\uf00c" : "\uf00d"));
                    break;
            }
        } else {
            // Broker tables use the same top and spec rows but show maximum leverage in place of
            // the binary-option fields, and add a platform table that binary reviews do not have.
            switch (tableType) {
                case topTable:
                    rows.add(new ReviewTableItem("\ue819", review.getWebsite(), ""));
                    rows.add(new ReviewTableItem("\uea2e", getString(R.string.FoundationDate), review.getFoundationTime()));
                    rows.add(new ReviewTableItem("\ue988", getString(R.string.Headquarter), review.getHeadquarter()));
                    rows.add(new ReviewTableItem("\uea2f", getString(R.string.MinimumDeposit), String.valueOf(review.getMinDeposit())));
                    // These casts need a BrokerReview whenever isBroker is true.
                    rows.add(new ReviewTableItem("\ue800", getString(R.string.MaximumLeverage), String.valueOf(((BrokerReview) review).getMaxLeverage())));
                    rows.add(new ReviewTableItem("\ue80b", getString(R.string.Regulated), review.isRegulated()? "\ue93e" : "\ue93f"));
                    break;
                case spec:
                    rows.add(new ReviewTableItem("\uea2e", getString(R.string.FoundationDate), review.getFoundationTime()));
                    rows.add(new ReviewTableItem("\ue988", getString(R.string.Headquarter), review.getHeadquarter()));
                    rows.add(new ReviewTableItem("\uea2f", getString(R.string.MinimumDeposit), String.valueOf(review.getMinDeposit())));
                    rows.add(new ReviewTableItem("\uea38", getString(R.string.MaximumLeverage), String.valueOf(((BrokerReview) review).getMaxLeverage())));
                    // The spec table has 4 rows, or 5 for a regulated company.
                    if(review.isRegulated())
                    rows.add(new ReviewTableItem("\ue80b", getString(R.string.RegulatedBy), review.getRegulatedBy()));
                    break;
                case accountType:
                    rows.add(new ReviewTableItem("\ue82d", getString(R.string.ForexMiniAccount), review.getDetailsTax().containsKey("Forex_Mini_Account") ? "\uf00c" : "\uf00d"));
                    rows.add(new ReviewTableItem("\ue809", getString(R.string.ForexIslamicAccount), review.getDetailsTax().containsKey("Forex_Islamic_Account") ? "\uf00c" : "\uf00d"));
                    rows.add(new ReviewTableItem("\ue80a", getString(R.string.ForexPAMMManagedAccount), review.getDetailsTax().containsKey("Forex_PAMM_Managed_Account") ? "\uf00c" : "\uf00d"));
                    rows.add(new ReviewTableItem("\ue80d", getString(R.string.USaccepted), review.getDetailsTax().containsKey("US_accepted") ? "\uf00c" : "\uf00d"));
                    rows.add(new ReviewTableItem("\ue818", getString(R.string.FixSpread), review.getDetailsTax().containsKey("Fix_Spread") ? "\uf00c" : "\uf00d"));
                    break;
                case tradingType:
                    rows.add(new ReviewTableItem("\ue801", getString(R.string.Gold), review.getDetailsTax().containsKey("Gold") ? "\uf00c" : "\uf00d"));
                    rows.add(new ReviewTableItem("\ue805", getString(R.string.BinaryOption), review.getDetailsTax().containsKey("Binary_Option") ? "\uf00c" : "\uf00d"));
                    rows.add(new ReviewTableItem("\ue808", getString(R.string.Scalping), review.getDetailsTax().containsKey("Scalping") ? "\uf00c" : "\uf00d"));
                    rows.add(new ReviewTableItem("\ue80e", getString(R.string.Hedging), review.getDetailsTax().containsKey("Hedging") ? "\uf00c" : "\uf00d"));
                    rows.add(new ReviewTableItem("\ue810", getString(R.string.ECNNDDSTP), review.getDetailsTax().containsKey("ECN_NDD_STP") ? "\uf00c" : "\uf00d"));
                    rows.add(new ReviewTableItem("\ue812", getString(R.string.MarketMaker), review.getDetailsTax().containsKey("Market_Maker") ? "\uf00c" : "\uf00d"));
                    rows.add(new ReviewTableItem("\ue80f", getString(R.string.CFD), review.getDetailsTax().containsKey("CFD_Broker") ? "\uf00c" : "\uf00d"));
                    break;
                case payment:
                    rows.add(new ReviewTableItem("\ue817", getString(R.string.Wired), review.getDetailsTax().containsKey("Wired") ? "\uf00c" : "\uf00d"));
                    rows.add(new ReviewTableItem("\ue9f7", getString(R.string.Paypal), review.getDetailsTax().containsKey("Paypal") ? "\uf00c" : "\uf00d"));
                    rows.add(new ReviewTableItem("\uea32", getString(R.string.WebMoeny), review.getDetailsTax().containsKey("WebMoeny") ? "\uf00c" : "\uf00d"));
                    rows.add(new ReviewTableItem("\ue807", getString(R.string.Skrill), review.getDetailsTax().containsKey("Skrill") ? "\uf00c" : "\uf00d"));
                    rows.add(new ReviewTableItem("\ue96e", getString(R.string.Bitcoin), review.getDetailsTax().containsKey("Bitcoin") ? "\uf00c" : "\uf00d"));
                    rows.add(new ReviewTableItem("\ue816", getString(R.string.Neteller), review.getDetailsTax().containsKey("Neteller") ? "\uf00c" : "\uf00d"));
                    rows.add(new ReviewTableItem("\uea34", getString(R.string.CashU), review.getDetailsTax().containsKey("CashU") ? "\uf00c" : "\uf00d"));
                    break;
                // Only the broker branch builds platform rows.
                case platform:
                    rows.add(new ReviewTableItem("\ue81b", getString(R.string.MetaTrader4), review.getDetailsTax().containsKey("MetaTrader_4") ? "\uf00c" : "\uf00d"));
                    rows.add(new ReviewTableItem("\ue81a", getString(R.string.MetaTrader5), review.getDetailsTax().containsKey("MetaTrader_5") ? "\uf00c" : "\uf00d"));
                    rows.add(new ReviewTableItem("\ue81d", getString(R.string.WebBased), review.getDetailsTax().containsKey("Web_Based") ? "\uf00c" : "\uf00d"));
                    rows.add(new ReviewTableItem("\uea35", getString(R.string.Currenex), review.getDetailsTax().containsKey("Currenex") ? "\uf00c" : "\uf00d"));
                    rows.add(new ReviewTableItem("\uea29", getString(R.string.Mobile), review.getDetailsTax().containsKey("Mobile_Trading") ? "\uf00c" : "\uf00d"));
                    break;
            }
        }
        return rows;
    }

    /**
     * Inflates one row, fills it and appends it to table. It runs on addTable's builder thread,
     * before the table itself is attached to the screen.
     */
    private void addTableRow(ReviewTableType tableType, String icon, String itemText, String itemValue, LinearLayout table){
        LinearLayout row = (LinearLayout)inflater.inflate(R.layout.review_detail_table_row, table, false);
        TextView txtIcon = (TextView) row.findViewById(R.id.txtIcon);
        TextView itemTextView = (TextView) row.findViewById(R.id.txtText);
        TextView valueTextView = (TextView) row.findViewById(R.id.txtValue);

        // The icon colour depends only on whether this is the top table.
        TextIcons.setIconText(getActivity(), txtIcon, icon, tableType == ReviewTableType.topTable ? 0xFFF0F0F0 : 0xFF444444, 20, "fo");
        itemTextView.setText(itemText);
        // The four glyph values are drawn through TextIcons, while anything else, including an
        // empty string, is set as plain text. Outside the top table, glyphs use the "fa" font, and
        // the glyph for a present flag gets one colour while every other glyph gets another. In
        // the top table, all glyphs share the light colour and the "fo" font.
        if(!itemValue.equals("\uf00c") && !itemValue.equals("\uf00d") && !itemValue.equals("\ue93e") && !itemValue.equals("\ue93f")) {
            valueTextView.setText(itemValue);
        } else{
            TextIcons.setIconText(
                    getActivity(),
                    valueTextView,
                    itemValue,
                    tableType == ReviewTableType.topTable ? 0xFFF0F0F0 : itemValue.equals("\uf00c") ? 0xFF26A65B : 0xFFD91E18,
                    20,
                    tableType == ReviewTableType.topTable ? "fo" : "fa");
        }
        // All tables share one row layout, so top-table rows are restyled here after inflation:
        // transparent background, visible separator, 2 pixels of top padding and light text.
        if (tableType == ReviewTableType.topTable) {
            row.setBackgroundColor(Color.TRANSPARENT);
            row.findViewById(R.id.laySep).setVisibility(View.VISIBLE);
            row.setPadding(0,2,0,0);
            itemTextView.setTextColor(0xFFF0F0F0);
            valueTextView.setTextColor(0xFFF0F0F0);
        }
        table.addView(row);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the layout, keeps the inflater and every view bindReview needs, and reads the
     * arguments. getArguments must be non-null and hold a Serializable Review under "review", or
     * this throws; a missing "isBroker" reads as false.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_review_detail, container, false);
        this.inflater = inflater;
        topContentLayout = (LinearLayout)rootView.findViewById(R.id.layTopContent);
        boxesLayout = (LinearLayout)rootView.findViewById(R.id.layBoxes);
        tablesLayout = (LinearLayout)rootView.findViewById(R.id.layTables);
        descView = (TextView) rootView.findViewById(R.id.txtDesc);
        specView = (TextView) rootView.findViewById(R.id.txtSpec);
        videoFrame = (FrameLayout)rootView.findViewById(R.id.frameVideo);
        View loadingLayout = rootView.findViewById(R.id.layLoading);
        View contentLayout = rootView.findViewById(R.id.scrlContent);
        titleView = (TextView) rootView.findViewById(R.id.txtTitle);
        logoView = (ImageView) rootView.findViewById(R.id.imgLogo);
        statusView = (ImageView) rootView.findViewById(R.id.imgStatus);

        rebateTitleView = (TextView) rootView.findViewById(R.id.txtRebateTitle);
        rebateValueView = (TextView) rootView.findViewById(R.id.txtRebateValue);

        star1View = (TextView) rootView.findViewById(R.id.txtStar1);
        star2View = (TextView) rootView.findViewById(R.id.txtStar2);
        star3View = (TextView) rootView.findViewById(R.id.txtStar3);
        star4View = (TextView) rootView.findViewById(R.id.txtStar4);
        star5View = (TextView) rootView.findViewById(R.id.txtStar5);
        rateView = (TextView) rootView.findViewById(R.id.txtRate);
        Bundle arguments = getArguments();
        isBroker = arguments.getBoolean("isBroker");
        review = (Review) arguments.getSerializable("review");
        return rootView;
    }

    /**
     * Binding waits until onCreateView has returned, because bindReview uses every view found
     * there and adds the video fragment into frameVideo.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        bindReview(review);
    }
}
