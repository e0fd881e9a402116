package com.elnoren.mobile.study.home.education;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.education.bean.Education;
import com.elnoren.mobile.study.home.education.viewmodel.EducationManager;

import app.base2.util.StringUtils2;

/**
 * Header of the invite-code menu that shows the chosen education stage; a click opens the stage
 * picker.
 */
public class EducationHeader extends LinearLayout {

    private TextView educationText;

    public EducationHeader(Context context) {
        this(context, null);
    }

    public EducationHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_education_header, this, true);
        educationText = findViewById(R.id.tv_education_value);
        Education education = EducationManager.getInstance().getEducation();
        setEducation(education == null ? null : education.getEducationName());
    }

    /**
     * Shows the stage name; an empty one shows the prompt to choose.
     */
    public void setEducation(String key) {
        if (StringUtils2.isEmpty(key)) {
            educationText.setText(R.string.education_not_selected);
        } else {
            educationText.setText(key);
        }
    }
}
