/*
 * Shows one education entry as an optional video pane plus a box with its title and content inside
 * the layRoot layout. onCreateView keeps the inflater and layout references, reads the entry from
 * the "education" argument and calls showEducation. EducationFragment also calls showEducation
 * directly to switch entries without building a new fragment, so it relies on onCreateView having
 * run first.
 */
package app.review.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.obvetec.R;
import com.obvetec.model.template.Education;

public class EducationDetailFragment extends Fragment {

    public View detailBox;
    public Education education;
    public VideoFragment videoFragment;
    public FrameLayout videoFrame;
    public LayoutInflater inflater;
    public LinearLayout contentLayout;

    public final void showEducation(Education education) {
        // video
        if (education.getVideo() != null) {
            // An entry without a video only hides frameVideo; an existing VideoFragment stays
            // attached and is reused by the next entry that has one.
            videoFrame.setVisibility(View.VISIBLE);
            // The video fragment is created once. Later entries are passed to it through
            // loadVideo.
            if (videoFragment == null) {
                Bundle fragmentArguments = new Bundle();
                fragmentArguments.putSerializable("video", education.getVideo());
                videoFragment = new VideoFragment();
                videoFragment.setArguments(fragmentArguments);
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.add(R.id.frameVideo, videoFragment, "data");
                transaction.commit();
            } else
                videoFragment.loadVideo(education.getVideo());
        } else
            videoFrame.setVisibility(View.GONE);
        // The box is inflated once per view and reused, so later calls only replace its texts.
        if (detailBox == null) {
            detailBox = inflater.inflate(R.layout.review_detail_box, contentLayout, false);
            contentLayout.addView(detailBox);
        }
        TextView icon = (TextView) detailBox.findViewById(R.id.txtIcon);
        TextView title = (TextView) detailBox.findViewById(R.id.txtTitle);
        TextView content = (TextView) detailBox.findViewById(R.id.txtText);
        // The icon text is always cleared; only the title and content come from the entry.
        icon.setText("");
        title.setText(education.getTitle());
        content.setText(education.getContent());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_education_detail, container, false);
        videoFrame = (FrameLayout) view.findViewById(R.id.frameVideo);
        // Kept for showEducation, which inflates the detail box with it later.
        this.inflater = inflater;
        view.findViewById(R.id.layLoading);
        view.findViewById(R.id.scrlContent);
        contentLayout = (LinearLayout) view.findViewById(R.id.layRoot);
        // A new view hierarchy starts without a box, so the first showEducation adds one to this
        // contentLayout instead of reusing a view from an earlier hierarchy.
        detailBox = null;
        // The "education" entry is put into the arguments by EducationFragment.openEducation.
        education = (Education) getArguments().getSerializable("education");
        showEducation(education);
        return view;
    }
}
