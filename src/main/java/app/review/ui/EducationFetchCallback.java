package app.review.ui;

import android.view.View;

import app.database.DatabaseHelper;
import app.network.ApiCall;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.obvetec.model.template.Education;

import java.io.IOException;
import java.util.List;

public class EducationFetchCallback implements ApiCall.ResultCallback {

    public final Education education;
    public final SignalDetailFragment fragment;

    public EducationFetchCallback(SignalDetailFragment fragment, Education education) {
        this.fragment = fragment;
        this.education = education;
    }

    @Override
    public void onResult(int httpCode, String jsonResult) {
        if (httpCode == 200) {
            try {
                List<Education> list = new ObjectMapper().readValue(jsonResult, new TypeReference<List<Education>>() {
                });
                // A null or empty list hides loadingLayout and returns early.
                if (list == null || list.size() == 0) {
                    this.fragment.loadingLayout.setVisibility(View.GONE);
                    return;
                }
                // Educations are stored before the activity check, so they persist even when the result
                // is not shown.
                DatabaseHelper.getInstance(this.fragment.getActivity()).insertEducations(list);
                if (this.fragment.getActivity() == null) {
                    return;
                }
                SignalDetailFragment.openEducation(this.fragment, this.education);
            } catch (IOException e) {
                e.printStackTrace();
                this.fragment.loadingLayout.setVisibility(View.GONE);
            }
        } else {
            // A non-200 response hides the loading layout. A parse error is logged and also hides it.
            this.fragment.loadingLayout.setVisibility(View.GONE);
        }
    }
}
