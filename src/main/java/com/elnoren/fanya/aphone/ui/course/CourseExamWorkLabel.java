package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.CourseAuthority;

/**
 * The homework and exam entry above a course's task list. Its label names what the user may
 * open there (homework, exams or both); a red dot marks new items. A click goes to the listener.
 */
public class CourseExamWorkLabel extends FrameLayout {

    public View contentView;
    public ImageView ivLogo;
    public TextView tvLabel;
    public View redDot;
    public View divider;
    public OnLabelClickListener clickListener;

    public CourseExamWorkLabel(Context context) {
        this(context, null);
    }

    public CourseExamWorkLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_course_task_label, this, true);
        contentView = findViewById(R.id.ll_task_label);
        ivLogo = findViewById(R.id.iv_label_logo);
        tvLabel = findViewById(R.id.tv_label_name);
        redDot = findViewById(R.id.v_label_red_dot);
        divider = findViewById(R.id.v_label_divider);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick();
                }
            }
        });
    }

    public void setLogo(int resId) {
        ivLogo.setImageResource(resId);
    }

    public void setTvLabel(String label) {
        tvLabel.setText(label);
    }

    public void setShowDivider(boolean show) {
        divider.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setOnClickListener(OnLabelClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * The teacher's label: homework when the teacher may manage homework, exams when exams.
     */
    public void setCourseAuthority(CourseAuthority authority) {
        applyLabel(authority.getHomework() == 1, authority.getExamine() == 1);
    }

    /**
     * The student's label, from the phone permissions of the course.
     */
    public void setStudentCourseAuthority(CourseAuthority authority) {
        if (authority == null) {
            return;
        }
        applyLabel(authority.getPhoneWork() == 1, authority.getPhoneExam() == 1);
    }

    private void applyLabel(boolean work, boolean exam) {
        if (work && !exam) {
            tvLabel.setText(R.string.course_homework_label);
        } else if (exam && !work) {
            tvLabel.setText(R.string.course_exam_label);
        } else {
            tvLabel.setText(R.string.course_exam_test);
        }
    }

    public void showRedDot() {
        redDot.setVisibility(View.VISIBLE);
    }

    public void hideRedDot() {
        redDot.setVisibility(View.GONE);
    }

    public interface OnLabelClickListener {
        void onClick();
    }
}
