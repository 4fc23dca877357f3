/*
 * Lists trading signals read from the local database, placing an ad row after each full block of
 * fifteen signals and a load-more footer at the end. getView binds each row and wires the watch
 * toggle: a click posts a like or dislike request, and the SettingsManager listener built in the
 * constructor handles the answer by updating watchedIds, the stored interests and the row. The
 * footer pages older signals from the database and, when fewer than ten are found there, from the
 * server through SignalLoadCallback. A signal is open to the user when its access level contains
 * the user's level name.
 */
package app.adapter;

import app.util.AppHelpers;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.review.ui.ProfileFragment;

import app.session.AdModelListener;
import app.session.SettingsManager;
import app.session.SignalFetcher;
import app.session.SignalStatCallback;

import app.network.ApiCall;
import app.network.ApiRequest;
import app.database.DatabaseHelper;

import com.obvetec.R;
import com.obvetec.activity.LoginActivity;
import com.obvetec.customView.CheckableRelativeLayout;
import com.obvetec.model.Ad;
import com.obvetec.model.SignalModel;
import com.obvetec.model.enums.BannerPosition;
import com.obvetec.model.enums.SignalStatus;
import com.obvetec.model.enums.SignalStatusL;
import com.obvetec.services.ApplicationLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class SignalAdapter extends BaseAdapter {
   public final LayoutInflater inflater;
    public Ad bannerAd;
    /**
     * Set by setLoadMoreState even while no footer view exists, so getView can show the spinner
     * again when the footer is bound later.
     */
    public boolean loadingMore = false;
    /**
     * The footer view last handed out by getView; null until the footer has been bound once.
     */
    public View loadMoreView;
    public final SharedPreferences prefs2;
    public final SettingsManager requester;
    /**
     * Raw offset plus DST savings of the default zone, in milliseconds; getView adds it and
     * subtracts it again, so it cancels out of a row's age.
     */
    public final int timeZoneOffset;
    /**
     * Ids of the signals the user watches, loaded from the stored interests and kept in step with
     * them by the requester listener.
     */
    public List<String> watchedIds;
    public final String category, type;
    public final List<String> symbols;
    public final Context context2;
    /**
     * Background colours for the timeframe label, indexed by timeframe id minus one, so ids 1 to 9
     * are covered.
     */
    public final int[] timeframeColors = new int[]{
            0xfff44336, 0xffe91e63, 0xff2f6e91, 0xff3f51b5, 0xff2196f3, 0xff009688, 0xffffc107,
            0xffff5722, 0xff607d8b,
    };

    public List<SignalModel> signals;
    public OnSignalClickListener clickListener;

    /**
     * onSignalClick receives taps on a signal the user's level cannot open while it is not final,
     * with notifForbidden true from the status icon and false from the row; onSignalSelected
     * receives every other row tap.
     */
    public interface OnSignalClickListener {
        void onSignalClick(SignalModel signalModel, int number, boolean notifForbidden);

        void onSignalSelected(SignalModel signalModel, int number);
    }

    public SignalAdapter(final Context context, List<SignalModel> signalsList,
                         String category, String type, List<String> symbols) {
        prefs2 = context.getSharedPreferences("PFPref", Context.MODE_PRIVATE);
        this.symbols = symbols;
        this.category = category;
        this.type = type;
        context2 = context;
        signals = signalsList;
        inflater = LayoutInflater.from(context);
        watchedIds = DatabaseHelper.getInstance(context).getStatInterests();

        TimeZone tz = TimeZone.getDefault();
        timeZoneOffset = tz.getRawOffset() + tz.getDSTSavings();

        requester = new SettingsManager(context);
        // Handles finished like or dislike requests; pos is the adapter position stored on the
        // status icon when it was clicked.
        requester.listener = new SettingsManager.SettingsListener() {
            // The server accepted the toggle: a watched signal stops being watched and any other
            // signal starts being watched, in the list, the row and the stored interests.
            @Override
            public void onStatRemoved(String id, int pos, View statusView, View progressView) {
                SignalModel signal = (SignalModel) getItem(pos);
                DatabaseHelper helper = DatabaseHelper.getInstance(context);
                // List.remove both tests and removes, so one call decides the direction: a hit
                // means the signal was watched and is now dropped.
                if (watchedIds.remove(id)) {
                    helper.clearStatInterests(id);
                    signal.setStatChangeInterest(false);
                } else {
                    watchedIds.add(id);
                    ContentValues cv = new ContentValues();
                    cv.put("sig_id", id);
                    // The new interest is written straight into the STAT_INTEREST table so that
                    // getStatInterests returns it when an adapter is next built.
                    helper.database.insert("STAT_INTEREST", null, cv);
                    signal.setStatChangeInterest(true);
                }
                // The flag is cleared before notifyDataSetChanged so the rebind shows the status
                // icon rather than the spinner.
                signal.setChangingStat(false);
                statusView.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.GONE);
                notifyDataSetChanged();
            }

            @Override
            public void onResult(String id, int pos, int errorCode, View statusView, View progressView) {
                // On failure the row goes back to its icon first, then errorCode picks the
                // reaction: 0 a no-connection message, 2 a failed-alert message, any other code
                // the login prompt.
                statusView.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.GONE);
                ((SignalModel) getItem(pos)).setChangingStat(false);
                if (errorCode == 0) {
                    Toast.makeText(context, context.getString(R.string.msgNoInternet), Toast.LENGTH_SHORT).show();
                } else if (errorCode == 2) {
                    Toast.makeText(context, context.getString(R.string.errAddAlertFailed), Toast.LENGTH_SHORT).show();
                } else {
                    new AlertDialog.Builder(context)
                            .setTitle(context.getString(R.string.alertLoginTitle))
                            .setMessage(context.getString(R.string.alertChangeForbiden))
                            .setCancelable(true)
                            .setPositiveButton(R.string.alertLoginOK,
                                    new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            context.startActivity(new Intent(context, LoginActivity.class));
                                            dialog.dismiss();
                                        }
                                    }
                            )

                            .setNegativeButton(R.string.alertLoginCancel,
                                    new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            dialog.cancel();
                                        }
                                    }
                            )
                            .setIcon(R.drawable.ic_members)
                            .show();
                }
            }
        };
    }

    /**
     * Number of signals held, 0 when the list is null; ad and footer rows are not counted.
     */
    public int loadAccessLevels() {
        if (signals == null) {
            return 0;
        } else {
            return signals.size();
        }
    }

    /**
     * Smallest signal time in the list, or Long.MAX_VALUE when the list is empty; the footer uses
     * it as the upper bound for the next older page.
     */
    public long getOldestSignalTime() {
        long oldestTime = Long.MAX_VALUE;
        for (SignalModel signal : signals) {
            if (signal.getSignalTime() < oldestTime) {
                oldestTime = signal.getSignalTime();
            }
        }
        return oldestTime;
    }

    /**
     * loading shows the spinner and hides the label, show without loading shows the label, and
     * neither hides the footer. INVISIBLE keeps the hidden child's space so the footer's height
     * stays the same.
     */
    public void setLoadMoreState(boolean loading, boolean show) {
        loadingMore = loading;
        if (loadMoreView == null) return;
        loadMoreView.setVisibility(show || loading ? View.VISIBLE : View.GONE);
        loadMoreView.findViewById(R.id.progLoadMore).setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
        loadMoreView.findViewById(R.id.txtLoadMore).setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
    }

    public void reloadSignals() {
        // Reloads at least 30 signals, or as many as are held when paging has gone past 30, so a
        // reload keeps the pages already loaded; 0 and Long.MAX_VALUE are passed as the time
        // bounds.
        signals = DatabaseHelper.getInstance(context2).getSignals(category, type, symbols, Math.max(loadAccessLevels(), 30), 0, Long.MAX_VALUE);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Rows are the signals, one ad after each full block of 15 signals except the last block,
        // and the footer: 30 signals give 30 + 29 / 15 + 1 = 32 rows, with the ad at 15 and the
        // footer at 31, while 15 signals give 16 rows and no ad.
        if (signals == null || signals.isEmpty()) {
            return 0;
        }
        // include ads in list
        return signals.size() + (signals.size() - 1) / 15 + 1; //1 for load more button
    }

    @Override
    public Object getItem(int position) {
        // Maps a signal row's position to a list index by subtracting the ads before it: position
        // 16 gives 16 - 17 / 16 = 15. Only meaningful for signal rows.
        return signals.get(position - (position + 1) / 16);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Three types let the list view recycle ad, signal and footer rows separately, so a
        // recycled view carries the holder for its own type.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer test comes first: with 15 signals, position 15 is both the last row and an ad
        // slot, and it has to be the footer.
        if (position == getCount() - 1) {
            return 2; //load more button
        } else if ((position + 1) % 16 == 0) {
            return 0; //ad item
        } else {
            return 1; //regular signal item
        }
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        SignalViewHolder holder = null;
        AdViewHolder holderAd = null;
        // A new view gets a holder stored under tagHolder; a recycled view is of the same type, so
        // its holder is read back.
        if (view == null) {
            if (getItemViewType(position) == 2) {
                view = inflater.inflate(R.layout.list_item_load_more, parent, false);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Pages ten signals older than the oldest one held.
                        long oldestTimeSynced = getOldestSignalTime();
                        // For type ALL the lower bound is the time this category's last server
                        // page reached, stored by SignalLoadCallback; other types pass -1, which
                        // also tells the callback to store nothing.
                        long oldestTime = type.equals("ALL") 
							? prefs2.getLong(category + "_oldestTime", 0) : -1;
                        List<SignalModel> signalsList = DatabaseHelper.getInstance(context2)
							.getSignals(category, type, symbols, 10, oldestTime, oldestTimeSynced);
                        // Fewer than ten local rows sends the request to the server for ten
                        // signals older than the oldest held, with the spinner shown; the local
                        // rows go to the callback rather than into the list.
                        if (signalsList.size() < 10) {
                            setLoadMoreState(true, true);
                            new SignalFetcher(context2).fetchSignals(category, type, oldestTimeSynced, 10, new SignalLoadCallback(SignalAdapter.this, signalsList, oldestTime));
                        } else {
                            // A full local page is appended at once with no server call.
                            signals.addAll(signalsList);
                            notifyDataSetChanged();
                        }
                    }
                });
            } else if (getItemViewType(position) != 0) {
                view = inflater.inflate(R.layout.signal_adapter, parent, false);
                holder = new SignalViewHolder();
                holder.picture = view.findViewById(R.id.imgPic);
                holder.statusView = view.findViewById(R.id.imgStatus);
                holder.trendView = view.findViewById(R.id.imgTrend);
                holder.signalView = view.findViewById(R.id.imgSignal);
                holder.nameView = view.findViewById(R.id.txtSigName);
                holder.dateView = view.findViewById(R.id.txtDateTime);
                holder.timeframeView = view.findViewById(R.id.txtTimeFrame);
                holder.qualityView = view.findViewById(R.id.txtQuality);
                holder.statView = view.findViewById(R.id.txtStat);
                holder.rootLayout = view.findViewById(R.id.layRoot);
                holder.backLayout = view.findViewById(R.id.back);
                holder.lockView = view.findViewById(R.id.imgLock);
                holder.progressView = view.findViewById(R.id.progressAlert);
                view.setTag(R.id.tagHolder, holder);
            } else {
                view = inflater.inflate(R.layout.lay_list_ads, parent, false);
                holderAd = new AdViewHolder();
                holderAd.image = view.findViewById(R.id.imgAd);
                view.setTag(R.id.tagHolder, holderAd);
            }
        } else {
            if (getItemViewType(position) == 0) {
                holderAd = (AdViewHolder) view.getTag(R.id.tagHolder);
            } else if (getItemViewType(position) != 2) {
                holder = (SignalViewHolder) view.getTag(R.id.tagHolder);
            }
        }
        // The footer is remembered so setLoadMoreState can change it later, and a load still
        // running when the footer is rebound shows its spinner again.
        if (getItemViewType(position) == 2) {
            loadMoreView = view;
            if (loadingMore) {
                setLoadMoreState(true, true);
            }
            return view;
        } else if (getItemViewType(position) == 0 && holderAd != null) {
            // An ad is requested only when none is cached; with one cached the ad row is returned
            // as it stands.
            if (bannerAd == null) {
                final AdViewHolder finalHolder = holderAd;
                AppHelpers.requestAd(new AdModelListener() {
                    @Override
                    public void onAdReceived(Ad ad) {
                        bannerAd = ad;
                        // The interval is longer than the 50 second span, so the work is in
                        // onFinish, which clears the cached ad so a later bind of an ad row
                        // requests a new one.
                        new CountDownTimer(50000, 51000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                            }

                            @Override
                            public void onFinish() {
                                bannerAd = null;
                            }
                        }.start();

                        if (bannerAd == null) return;
                        // The ad's target URL is kept on the image view, and the click handler
                        // reads it back from there.
                        finalHolder.image.setTag(bannerAd.getUrl());
                        RequestCreator adRequest = Picasso.get().load(ApplicationLoader.adsAddress + bannerAd.getImageUrl());
                        adRequest.fit();
                        adRequest.into(finalHolder.image, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        // An impression is recorded only once the image has
                                        // loaded.
                                        AppHelpers.recordAdImpression(bannerAd, context2);
                                    }

                                    @Override
                                    public void onError(Exception e) {
                                    }
                                });
                        finalHolder.image.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // A failure to open the link, such as no app for the URL, is
                                // caught, and then no click is recorded.
                                try {
                                    context2.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse((String) view.getTag())));
                                    AppHelpers.recordAdClick(bannerAd, context2);
                                } catch (Exception e) {
                                    e.toString();
                                }
                            }
                        });
                    }
                }, BannerPosition.MIDDLE_LIST, context2);
            }
            return view;
        }
        // From here on the row is a signal row, so holder is set.
        final SignalModel signal = (SignalModel) getItem(position);
        RequestCreator thumbRequest = Picasso.get().load(
				signal.getThumbUrl().replace("signals.example", ApplicationLoader.altDomain));
        thumbRequest.fit();
        thumbRequest.placeholder(R.drawable.loading);
        thumbRequest.into(holder.picture, null);

        holder.signalView.setImageResource(signal.isBullish() ? R.drawable.up_sig : R.drawable.down_sig);
        holder.trendView.setImageResource(signal.isWasBullish() ? R.drawable.up_sig : R.drawable.down_sig);
        final String signalGid = signal.getId();
        // Position and progress view are stored on the status icon at every bind because the click
        // handler reads them from the view and a recycled row changes position.
        holder.statusView.setTag(R.id.tagPos, position);
        holder.statusView.setTag(R.id.progressView, holder.progressView);
        // Only pending signals carry the watch toggle; any other status shows a text label from
        // the SignalStatusL constant with the same name.
        if (signal.getStatus() == SignalStatus.PENDING) {
            holder.statusView.setImageResource(R.drawable.stat_off);
            // The icon starts as off and turns on when the id is watched, setting the model's
            // interest flag on the way.
            for (String id : watchedIds) {
                if (id.equals(signalGid)) {
                    holder.statusView.setImageResource(R.drawable.stat_on);
                    ((SignalModel) getItem(position)).setStatChangeInterest(true);
                    break;
                }
            }
            holder.statusView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Guests and signed-out users get the login prompt and nothing is sent.
                    if (ProfileFragment.currentUser == null || ProfileFragment.currentUser.isGuest()) {
                        new AlertDialog.Builder(context2)
                                .setTitle(context2.getString(R.string.alertLoginTitle))
                                .setMessage(context2.getString(R.string.alertChangeForbiden))
                                .setPositiveButton(R.string.alertLoginOK,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                context2.startActivity(new Intent(context2, LoginActivity.class));
                                                dialog.dismiss();
                                            }
                                        }
                                )
                                .setNegativeButton(R.string.alertLoginCancel,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.cancel();
                                            }
                                        }
                                )
                                .setIcon(R.drawable.ic_members)
                                .setCancelable(true)
                                .show();
                        return;
                    } else if (!signal.getAccessLevel().contains(ProfileFragment.currentUser == null || ProfileFragment.currentUser.isGuest() ?
                            "Free" : ProfileFragment.currentUser.getLevel().name()) && !signal.getStatus().isFinal()) {
                        SignalModel item = (SignalModel) getItem((int) view.findViewById(R.id.imgStatus).getTag(R.id.tagPos));
                        clickListener.onSignalClick(item,
								(int) view.findViewById(R.id.imgStatus).getTag(R.id.tagPos), true);
                    } else {
                        // Otherwise the watch state is toggled: the model is marked as changing
                        // and the icon gives way to the spinner until the request answers.
                        int pos = (int) view.getTag(R.id.tagPos);
                        final String id = ((SignalModel) getItem(pos)).getId();
                        ((SignalModel) getItem(pos)).setChangingStat(true);
                        view.setVisibility(View.GONE);
                        ((View) view.getTag(R.id.progressView)).setVisibility(View.VISIBLE);
                        // A watched id leads to dislikeSignal and any other to likeSignal; both
                        // post gid and category with the user's bearer token and report to a
                        // SignalStatCallback given the requester, id, position and both views.
                        for (String watchedId : watchedIds) {
                            if (watchedId.equals(id)) {
                                View progressView = (View) view.getTag(R.id.progressView);
                                if (ProfileFragment.currentUser != null) {
                                    ApiRequest request = new ApiRequest();
                                    request.method = "POST";
                                    request.headers.put("Authorization", "Bearer " + ProfileFragment.currentUser.getToken());
                                    request.url = ApplicationLoader.apiAddress + "dislikeSignal";
                                    request.params.put("gid", id);
                                    request.params.put("category", category);
                                    new ApiCall(requester.context, request,
                                            new SignalStatCallback(requester, id, pos, view, progressView)).execute();
                                }
                                return;
                            }
                        }
                        View progressView = (View) view.getTag(R.id.progressView);
                        ApiRequest request = new ApiRequest();
                        request.method = "POST";
                        request.headers.put("Authorization", "Bearer " + ProfileFragment.currentUser.getToken());
                        request.url = ApplicationLoader.apiAddress + "likeSignal";
                        request.params.put("gid", id);
                        request.params.put("category", category);
                        new ApiCall(requester.context, request,
                                new SignalStatCallback(requester, id, pos, view, progressView)).execute();
                    }
                }
            });
            // Both views are restored from isChangingStat so a row whose request is still running
            // keeps its spinner after being scrolled away and back.
            holder.progressView.setVisibility(signal.isChangingStat() ?View.VISIBLE : View.GONE);
            holder.statusView.setVisibility(signal.isChangingStat() ? View.GONE : View.VISIBLE);
            holder.statView.setVisibility(View.GONE);
        } else {
            holder.statView.setText(context2.getResources().getString(SignalStatusL.valueOf(signal.getStatus().name()).getTitleRes()));
            holder.statView.setBackgroundColor(SignalStatusL.valueOf(signal.getStatus().name()).getColor());
            holder.statusView.setVisibility(View.GONE);
            holder.progressView.setVisibility(View.GONE);
            holder.statView.setVisibility(View.VISIBLE);
        }
        holder.nameView.setText(signal.getTitle());
        long millis = System.currentTimeMillis() + timeZoneOffset;
        // The pattern time is formatted in the default time zone, with a fixed US locale so digits
        // and layout do not vary with the device.
        holder.dateView.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(signal.getPatternTime())));
        holder.timeframeView.setBackgroundColor(timeframeColors[signal.getTimeframeId() - 1]);
        holder.timeframeView.setText(signal.getTimeframName());
        holder.qualityView.setText(context2.getString(R.string.quality, signal.getQuality()));
        // The offset cancels, so age is now minus the signal's db time: at 10,000 ms now and 8,500
        // ms db time it is 1,500 ms.
        final long age = millis - timeZoneOffset - signal.getDbTime();
        // Rows stored under three seconds ago are highlighted: a pending one fades a background
        // from alpha (3000 - age) / 3000 to 0 over the time left, so at age 1,500 it starts at 0.5
        // and fades for 1,500 ms; a settled one younger than a second flips its status label in
        // from edge-on over 300 ms.
        if (age > 0 && age < 3000) {
            if (signal.getStatus() == SignalStatus.PENDING) {
                holder.backLayout.setBackgroundColor(0xffffcc00);
                holder.backLayout.setAlpha((3000 - age) / 3000f);
                holder.backLayout.animate().setDuration(3000 - age).alpha(0);
            } else if (age < 1000) {
                holder.statView.setRotationY(-90);
                holder.statView.animate()
                        .setInterpolator(new AccelerateInterpolator(3))
                        .setDuration(300)
                        .rotationY(0);
            }
        }
        holder.rootLayout.setRead(signal.isRead());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Row taps use the same access test as the status icon; locked signals go to
                // onSignalClick with notifForbidden false.
                if (!signal.getAccessLevel().contains(ProfileFragment.currentUser == null || ProfileFragment.currentUser.isGuest() ?
                        "Free" : ProfileFragment.currentUser.getLevel().name()) && !signal.getStatus().isFinal()) {
                    clickListener.onSignalClick((SignalModel) getItem((int)v.findViewById(R.id.imgStatus).
                            getTag(R.id.tagPos)), (int)v.findViewById(R.id.imgStatus).getTag(R.id.tagPos), false);
                } else {
                    SignalModel item = (SignalModel) getItem((int) v.findViewById(R.id.imgStatus).getTag(R.id.tagPos));
                    int pos = (int) v.findViewById(R.id.imgStatus).getTag(R.id.tagPos);
                    // The page's listener checks the row and opens the signal (in the detail
                    // pane when there is one).
                    clickListener.onSignalSelected(item, pos);

                    // The signal is marked read in the model and on the row at once, so the row
                    // shows as read without waiting for a rebind.
                    signal.setRead(true);
                    CheckableRelativeLayout readIndicator = v.findViewById(R.id.layRoot);
                    readIndicator.setRead(true);
                }
            }
        });
        // The lock shows for exactly the signals whose taps go to onSignalClick, neither open to
        // the user's level nor final, and carries the access level string as its tag.
        if (signal.getAccessLevel().contains(ProfileFragment.currentUser == null ||
				ProfileFragment.currentUser.isGuest() ? "Free" : ProfileFragment.currentUser.getLevel()
                .name()) || signal.getStatus().isFinal()) {
            holder.lockView.setVisibility(View.GONE);
        } else {
            holder.lockView.setVisibility(View.VISIBLE);
            holder.lockView.setTag(signal.getAccessLevel());
        }

        return view;
    }

    /**
     * Views of one signal row, looked up once when the row is inflated.
     */
    public static class SignalViewHolder {
        public ImageView picture;
        public ImageView statusView;
        public ImageView trendView;
        public ImageView signalView;
        public ImageView lockView;
        public TextView nameView;
        public TextView dateView;
        public TextView timeframeView;
        public TextView qualityView;
        public TextView statView;
        public CheckableRelativeLayout rootLayout;
        public LinearLayout backLayout;
        public View progressView;
    }

    public static class AdViewHolder {
        public ImageView image;
    }
}
