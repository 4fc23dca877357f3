/*
 * Shows the education list from the local database and, on layouts that contain layDetail, a
 * detail pane beside it; on layouts without it a selection starts EducationDetailActivity instead.
 * loadEducations reads rows for the current language, and when none are stored it either shows the
 * try-again view while offline or downloads the list, stores it and runs itself again to read the
 * new rows. openEducation fetches the full record by id and hands it to the activity or to one
 * reused child EducationDetailFragment. setCollapsed slides the list pane out and widens the
 * detail pane, and onConfigurationChanged resets the pane weights.
 */
package app.review.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obvetec.R;
import com.obvetec.activity.EducationDetailActivity;
import com.obvetec.model.template.Education;
import com.obvetec.model.template.Language;
import com.obvetec.model.template.Video;
import com.obvetec.services.ApplicationLoader;

import app.adapter.EducationAdapter;
import app.database.DatabaseHelper;
import app.network.ApiCall;
import app.network.ApiRequest;
import app.network.NetworkChecker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

public class EducationFragment extends Fragment {

    public static final int DEFAULT_INDEX = 0;
    /**
     * True while the list pane is slid out; setCollapsed compares against it first and updates it
     * last.
     */
    public boolean isCollapsed = false;
    /**
     * isLtr is the negation of R.bool.is_right_to_left and picks the branch in setCollapsed;
     * isTutorial comes from the arguments and picks the query in loadEducations.
     */
    public boolean isLtr, isTutorial = false;
    public int[] educationColors;
    // -1 until the master pane has been measured
    public int masterWidth = -1;
    public ImageView collapseImage;
    public ObjectMapper jsonMapper;
    public String[] educationTitles;
    public CollapseCallback collapseCallback;
    public NetworkChecker connectionChecker;
    /**
     * A null detailLayout means the inflated layout has no layDetail: openEducation then starts an
     * activity, and onCreateView skips the animators and collapse button.
     */
    public View masterLayout, detailLayout, tryAgainLayout, loadingLayout;
    public ViewPropertyAnimator masterAnimator, detailAnimator;
    public StickyListHeadersListView educationList;
    /**
     * Created on the first selection in a two-pane layout and reused for later ones.
     */
    public EducationDetailFragment detailFragment;

    /**
     * Has no members, but onConfigurationChanged casts the assigned value to
     * MainFragment.CollapseListener, so only that type may be stored in collapseCallback.
     */
    public interface CollapseCallback {}

    /**
     * isHorizontal true moves the panes at once with setX; false animates them through
     * masterAnimator and detailAnimator, which exist only in two-pane layouts. Asking for the
     * current state does nothing.
     */
    public final void setCollapsed(boolean isCollapsed, boolean isHorizontal) {
        if (this.isCollapsed == isCollapsed) return;
        // Weights restored by a left-to-right expand: 3 to 4 in portrait, 1 to 2 otherwise.
        int masterWeight = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) ? 3 : 1;
        int detailWeight = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) ? 4 : 2;
        if (!isLtr) {
            if (isCollapsed) {
                // The width is measured on each right-to-left collapse, and the expand
                // branch reuses it. The detail pane is widened by masterWidth and moved left by
                // it, then both panes move right by it. With a master of 300, the detail ends at
                // its old x but 300 wider.
                masterWidth = masterLayout.getWidth();
                detailLayout.setX(detailLayout.getX() - masterWidth);
                detailLayout.setLayoutParams(new LinearLayout.LayoutParams(detailLayout.getWidth() + masterWidth, MATCH_PARENT));
                if (isHorizontal) {
                    masterLayout.setX(masterLayout.getX() + masterWidth);
                    detailLayout.setX(detailLayout.getX() + masterWidth);
                } else {
                    masterAnimator.xBy(masterWidth);
                    detailAnimator.xBy(masterWidth);
                }
                collapseImage.setImageResource(R.drawable.left);
            } else {
                // Undoes the right-to-left collapse with the stored masterWidth: the detail is
                // narrowed by it, the master gets that fixed pixel width, and the detail is
                // shifted right before both move back left. The panes keep fixed widths here
                // rather than weights.
                detailLayout.setLayoutParams(new LinearLayout.LayoutParams(detailLayout.getWidth() - masterWidth, MATCH_PARENT));
                masterLayout.setLayoutParams(new LinearLayout.LayoutParams(masterWidth, MATCH_PARENT));
                detailLayout.setX(detailLayout.getX() + masterWidth);
                if (isHorizontal) {
                    masterLayout.setX(masterLayout.getX() - masterWidth);
                    detailLayout.setX(detailLayout.getX() - masterWidth);
                } else {
                    masterAnimator.xBy(0 - masterWidth);
                    detailAnimator.xBy(0 - masterWidth);
                }
                collapseImage.setImageResource(R.drawable.expand);
            }
        } else {
            if (isCollapsed) {
                // Freezes the master at its pixel width and makes the detail as wide as both, then
                // moves the master left by its width and the detail to x 0. With a master of 300
                // and a detail of 500, the detail becomes 800 wide at x 0 and the master sits at
                // -300.
                masterLayout.setLayoutParams(new LinearLayout.LayoutParams(masterLayout.getWidth(), MATCH_PARENT));
                detailLayout.setLayoutParams(new LinearLayout.LayoutParams(masterLayout.getWidth() + detailLayout.getWidth(), MATCH_PARENT));
                if (isHorizontal) {
                    masterLayout.setX(masterLayout.getX() - masterLayout.getWidth());
                    detailLayout.setX(0);
                } else {
                    masterAnimator.xBy(0 - masterLayout.getWidth());
                    detailAnimator.x(0);
                }
                collapseImage.setImageResource(R.drawable.left);
            } else {
                // Narrows the detail by the master's width and shifts both panes right by it, then
                // hands both back to zero-width weighted params so LinearLayout divides the row
                // again.
                detailLayout.setLayoutParams(new LinearLayout.LayoutParams(detailLayout.getWidth() - masterLayout.getWidth(), MATCH_PARENT));
                if (isHorizontal) {
                    masterLayout.setX(masterLayout.getX() + masterLayout.getWidth());
                    detailLayout.setX(detailLayout.getX() + masterLayout.getWidth());
                    masterLayout.setLayoutParams(new LinearLayout.LayoutParams(0, MATCH_PARENT, masterWeight));
                    detailLayout.setLayoutParams(new LinearLayout.LayoutParams(0, MATCH_PARENT, detailWeight));
                } else {
                    // The end actions are attached before xBy starts the slide, so the weights
                    // return only once each pane has finished moving instead of resizing the panes
                    // while they are still sliding.
                    masterAnimator.withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            masterLayout.setLayoutParams(new LinearLayout.LayoutParams(0, MATCH_PARENT, masterWeight));
                        }
                    });
                    detailAnimator.withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            detailLayout.setLayoutParams(new LinearLayout.LayoutParams(0, MATCH_PARENT, detailWeight));
                        }
                    });
                    masterAnimator.xBy(masterLayout.getWidth());
                    detailAnimator.xBy(masterLayout.getWidth());
                }
                collapseImage.setImageResource(R.drawable.expand);
            }
        }
        // Recorded only after the panes have moved; the check at the top of the method relies on
        // it to ignore repeated requests.
        this.isCollapsed = isCollapsed;
    }

    /**
     * Only the id of the passed entry is used: the full record is read again from DatabaseHelper,
     * since the list rows built by loadEducations have no content set.
     */
    public final void openEducation(Education education) {
        // The code "ka" becomes "ge" for database and API lookups, the same mapping loadEducations
        // uses.
        String language = ApplicationLoader.language.equals("ka") ? "ge" : ApplicationLoader.language;
        Bundle extras = new Bundle();
        extras.putSerializable("education", DatabaseHelper.getInstance(getActivity()).getEducation( education.getId(), language));
        // Three cases: single-pane starts EducationDetailActivity with the record as an extra, the
        // first two-pane call puts a new EducationDetailFragment into frameContent, and later
        // calls pass the record to that fragment's showEducation.
        if (detailLayout == null) {
            Intent intent = new Intent(getActivity(), EducationDetailActivity.class);
            intent.putExtras(extras);
            getActivity().startActivity(intent);
        } else if (detailFragment == null) {
            detailFragment = new EducationDetailFragment();
            detailFragment.setArguments(extras);
            try {
                FragmentManager fragmentManager = getChildFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.frameContent, detailFragment);
                transaction.commit();
            } catch (IllegalStateException e) {
                detailFragment = null;
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        } else
            detailFragment.showEducation(DatabaseHelper.getInstance(getActivity()).getEducation(education.getId(), language));
    }

    /**
     * Fills the list from the educations table for the current language, falling back to a network
     * download when the table holds no matching rows.
     */
    public final void loadEducations() {
        String language = ApplicationLoader.language.equals("ka") ? "ge" : ApplicationLoader.language;
        List<Education> educations;
        // Tutorial mode takes only categories 6 and 8, highest category first; the normal list
        // takes every category except 7 in ascending order. Both filter by language.
        if (isTutorial) {
            DatabaseHelper dbHelper = DatabaseHelper.getInstance(getActivity());
            educations = new ArrayList<>();
            Cursor cursor = dbHelper.database.query("educations",
                    new String[]{"educationId", "educationTitle", "educationCat", "educationLang", "educationPoster",
                    "educationSession", "educationDuration", "educationThumb", "educationVideo"},
                    "(educationCat=6 OR educationCat=8) AND educationLang=?", new String[]{language}, null, null,
                    "educationCat DESC");
            // Each row becomes an Education whose Video is built from the duration, thumbnail, url
            // and poster columns. Language.valueOf throws IllegalArgumentException when the stored
            // code names no Language constant.
            while (cursor.moveToNext()) {
                Education education = new Education();
                education.setId(cursor.getLong(cursor.getColumnIndex("educationId")));
                education.setCategory(cursor.getInt(cursor.getColumnIndex("educationCat")));
                education.setSessionNumber(cursor.getInt(cursor.getColumnIndex("educationSession")));
                education.setTitle(cursor.getString(cursor.getColumnIndex("educationTitle")));
                education.setLanguage(Language.valueOf(cursor.getString(cursor.getColumnIndex("educationLang"))));
                Video video = new Video();
                video.setDuration(cursor.getString(cursor.getColumnIndex("educationDuration")));
                video.setThumbnail(cursor.getString(cursor.getColumnIndex("educationThumb")));
                video.setUrl(cursor.getString(cursor.getColumnIndex("educationVideo")));
                video.setPoster(cursor.getString(cursor.getColumnIndex("educationPoster")));
                education.setVideo(video);
                educations.add(education);
            }
            cursor.close();
        } else {
            DatabaseHelper dbHelper = DatabaseHelper.getInstance(getActivity());
            educations = new ArrayList<>();
            Cursor cursor = dbHelper.database.query("educations",
                    new String[]{"educationId", "educationTitle", "educationCat", "educationLang", "educationPoster",
                    "educationSession", "educationDuration", "educationThumb", "educationVideo"},
                    "educationLang=? and educationCat!=7", new String[]{language}, null, null, "educationCat");
            while (cursor.moveToNext()) {
                Education education = new Education();
                education.setId(cursor.getLong(cursor.getColumnIndex("educationId")));
                education.setCategory(cursor.getInt(cursor.getColumnIndex("educationCat")));
                education.setSessionNumber(cursor.getInt(cursor.getColumnIndex("educationSession")));
                education.setTitle(cursor.getString(cursor.getColumnIndex("educationTitle")));
                education.setLanguage(Language.valueOf(cursor.getString(cursor.getColumnIndex("educationLang"))));
                Video video = new Video();
                video.setDuration(cursor.getString(cursor.getColumnIndex("educationDuration")));
                video.setThumbnail(cursor.getString(cursor.getColumnIndex("educationThumb")));
                video.setUrl(cursor.getString(cursor.getColumnIndex("educationVideo")));
                video.setPoster(cursor.getString(cursor.getColumnIndex("educationPoster")));
                education.setVideo(video);
                educations.add(education);
            }
            cursor.close();
        }
        // Selections made in the adapter are routed to openEducation.
        if (educations.size() > 0) {
            EducationAdapter adapter = new EducationAdapter(getActivity(), educations, educationTitles, educationColors);
            adapter.listener = new EducationAdapter.SelectionListener() {
                @Override
                public void onSelect(Education education) {
                    openEducation(education);
                }
            };
            educationList.setAdapter(adapter);
            if (detailLayout != null) {
                // In two-pane layouts the detail opens at once with adapter position 1
                // (DEFAULT_INDEX + 1), and row 1 of the wrapped list is marked checked to match
                // it.
                openEducation((Education) educationList.getAdapter().getItem(DEFAULT_INDEX + 1));
                educationList.getWrappedList().setItemChecked(1, true);
            }
        } else if (!connectionChecker.isConnected()) {
            // The try-again view's txtTryAgain click hides it and calls loadEducations again.
            tryAgainLayout.setVisibility(View.VISIBLE);
            Toast.makeText(getActivity(), getString(R.string.msgNoInternet), Toast.LENGTH_SHORT).show();
        } else {
            loadingLayout.setVisibility(View.VISIBLE);
            ApiRequest request = new ApiRequest();
            // The request is signalApiUrl + "education/" + language + "/all" with page 1 and size
            // 500, so a single call asks for up to 500 entries.
            request.url = new StringBuilder().append(ApplicationLoader.signalApiUrl).append("education/").append(language).append("/all").toString();
            request.method = "GET";
            request.params.put("page", "1");
            request.params.put("size", "500");
            request.params.put("device", "android");
            new ApiCall(getActivity(), request, new ApiCall.ResultCallback() {
                @Override
                public void onResult(int code, String response) {
                    // Success needs status 200 and a non-null, non-empty parsed list; any other
                    // code, an empty result or a JSON parse failure hides the loader and shows the
                    // try-again view.
                    if (code == 200) {
                        try {
                            List<Education> educations = jsonMapper.readValue(response, new TypeReference<List<Education>>() {});
                            if (educations != null && educations.size() != 0) {
                                DatabaseHelper.getInstance(getActivity()).insertEducations(educations);
                                loadingLayout.setVisibility(View.GONE);
                                // Stops before reloading when the fragment is no longer attached;
                                // otherwise loadEducations runs again and reads the rows just
                                // inserted.
                                if (getActivity() == null) return;
                                loadEducations();
                            } else {
                                loadingLayout.setVisibility(View.GONE);
                                tryAgainLayout.setVisibility(View.VISIBLE);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            loadingLayout.setVisibility(View.GONE);
                            tryAgainLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        loadingLayout.setVisibility(View.GONE);
                        tryAgainLayout.setVisibility(View.VISIBLE);
                    }
                }
            }).execute();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (detailLayout != null) {
            if (isCollapsed)
                setCollapsed(false, true);
            masterLayout.setLayoutParams(new LinearLayout.LayoutParams(0, MATCH_PARENT, newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? 1 : 2));
            detailLayout.setLayoutParams(new LinearLayout.LayoutParams(0, MATCH_PARENT, newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? 2 : 3));
        } else if (collapseCallback != null) {
            MainFragment.CollapseListener listener = (MainFragment.CollapseListener) collapseCallback;
            // Any running top-bar animation is cancelled first so it cannot overwrite the position
            // set below.
            if (listener.fragment.topAnimator != null) listener.fragment.topAnimator.cancel();
            // While MainFragment.topHeight is still -1 the top view's current height is stored;
            // otherwise the view is placed at -1 - topHeight, so a height of 120 puts it at y
            // -121, just above the top edge.
            if (MainFragment.topHeight == -1)
                MainFragment.topHeight = listener.fragment.topView.getHeight();
            else {
                listener.fragment.topView.setY(-1 - MainFragment.topHeight);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_education_new, container, false);
        jsonMapper = new ObjectMapper();
        FirebaseAnalytics.getInstance(getActivity());
        // Defaults to false when there are no arguments or no "isTutorial" entry.
        isTutorial = getArguments() != null && getArguments().getBoolean("isTutorial", false);
        detailLayout = view.findViewById(R.id.layDetail);
        masterLayout = view.findViewById(R.id.layMaster);
        connectionChecker = new NetworkChecker(getActivity());
        loadingLayout = view.findViewById(R.id.layLoading);
        tryAgainLayout = view.findViewById(R.id.layTryAgain);
        educationList = (StickyListHeadersListView) view.findViewById(R.id.lstEducation);
        view.findViewById(R.id.frameContent);
        if (isTutorial) {
            // Tutorial mode drops the padding of the list and the loading view.
            educationList.setPadding(0, 0, 0, 0);
            loadingLayout.setPadding(0, 0, 0, 0);
        }
        educationTitles = getResources().getStringArray(R.array.edu_titles);
        educationColors = getResources().getIntArray(R.array.education_colors);
        isLtr = !getResources().getBoolean(R.bool.is_right_to_left);
        view.findViewById(R.id.txtTryAgain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tryAgainLayout.setVisibility(View.GONE);
                loadEducations();
            }
        });
        loadEducations();
        if (detailLayout == null) return view;
        masterAnimator = masterLayout.animate();
        detailAnimator = detailLayout.animate();
        collapseImage = (ImageView) view.findViewById(R.id.imgCollapse);
        collapseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks toggle the collapse with animation, because isHorizontal is false.
                setCollapsed(!isCollapsed, false);
            }
        });
        return view;
    }

}
