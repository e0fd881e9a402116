/*
 * Shows the header for one curriculum entry, in either a teacher block or a student block. Both
 * blocks are inflated from one layout and stay hidden until bindCurriculum picks one.
 * bindCurriculum stores the Curriculum and the mode in public fields, then sets texts, trailing
 * arrows and visibility from that data. The shared clickListener reads the stored Curriculum again
 * at tap time to choose which OnOptionListener callback to fire, so clicks always reflect the most
 * recent bind. The constructors run initViews before anything else, which sets every view field
 * before binding or the clickable setters can use it.
 */
package com.elnoren.mobile.course.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.course.bean.Curriculum;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.base2.util.StringUtils2;

/**
 * The ConstraintLayout is the parent the header layout is inflated into; initViews looks up each
 * child view by id.
 */
public class CourseCurriculumHeader extends ConstraintLayout {
    /**
     * Inflating with this view as the parent returns the parent, so rootView is the header itself,
     * and rootView.findViewById searches the same tree as findViewById.
     */
    public View rootView;
    /**
     * May be null; each callback in clickListener checks it first, so taps before
     * setOnOptionListener do nothing.
     */
    public OnOptionListener optionListener;

    /**
     * Last bound data, or null before the first bind or after binding null; the row branches in
     * clickListener that test it do nothing while it is null.
     */
    public Curriculum curriculum;
    /**
     * Set on each bind; it decides which of the two header blocks is visible.
     */
    public boolean teacherMode;

    public View studentHeader;
    public TextView studentCourseText;
    public View studentTeacherLayout;
    public TextView studentTeacherText;
    public View studentTimeLayout;
    public TextView studentTimeText;
    public View studentLocationLayout;
    public TextView studentLocationText;
    public TextView studentOnlineLocationText;
    public View studentNoteLayout;
    public TextView studentNoteText;

    public View teacherHeader;
    public TextView teacherCourseText;
    public TextView punchButton;
    public TextView studentPunchButton;
    /**
     * Containers whose visibility follows the showZhiBoButton flag; the matching tv_zhibo_ text
     * views carry the label and receive the tap.
     */
    public View view_zhibo_tea;
    public View view_zhibo_stu;
    public TextView tv_zhibo_stu;
    public TextView tv_zhibo_tea;
    public View teacherClassLayout;
    public TextView teacherClassText;
    public View teachPlanLayout;
    public TextView teachPlanText;
    public TextView teacherLocationText;
    public TextView teacherOnlineLocationText;
    public TextView teacherNoteText;

    /**
     * Only the teacher branch of bindCurriculum changes its visibility.
     */
    public View attendView;

    /**
     * One listener shared by every clickable child; it branches on the tapped view's id, and ids
     * with no branch fall through and do nothing.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The enter and exit instrumentation calls bracket the whole handler. New branches
            // belong between them, because returning early would skip the exit call.
            NBSActionInstrumentation.onClickEventEnter(view, this);
            int id = view.getId();
            if (id == R.id.teacher_tv_course) {
                // The course row forwards only when a course id is present; otherwise the tap is
                // ignored.
                if (curriculum != null && !StringUtils2.isEmpty(curriculum.getCourseId())) {
                    if (optionListener != null) {
                        optionListener.onCourseView();
                    }
                }
            } else if (id == R.id.teacher_tv_class) {
                // The class row forwards only when a class id is present.
                if (curriculum != null && !StringUtils2.isEmpty(curriculum.getClassId())) {
                    if (optionListener != null) {
                        optionListener.onClassView();
                    }
                }
            } else if (id == R.id.teacher_tv_teach_plan) {
                // A teach plan counts as present when either the PPT or the plan id is non-empty.
                // This is the exact negation of the arrow test in bindCurriculum, so a row with an
                // arrow leads to upload and a row without one leads to view.
                if (curriculum != null) {
                    //上传过教案
                    if (!StringUtils2.isEmpty(curriculum.getTeachPlanPPT()) || !StringUtils2.isEmpty(curriculum.getTeachPlanId())) {
                        if (optionListener != null) {
                            optionListener.onTeachPlanView();
                        }
                    } else {
                        //未上传教案
                        if (optionListener != null) {
                            optionListener.onTeachPlanUpload();
                        }
                    }
                }
            } else if (id == R.id.teacher_tv_location_room) {
                // Forwards only when location, online location and online url are all empty, the
                // same case in which bindCurriculum shows the arrow. Once any of the three is set,
                // a tap here does nothing.
                if (curriculum != null && StringUtils2.isEmpty(curriculum.getLocation()) && StringUtils2.isEmpty(curriculum.getOnlineLocation()) && StringUtils2.isEmpty(curriculum.getOnlineLocationUrl())) {
                    if (optionListener != null) {
                        optionListener.onLocationClick();
                    }
                }
            } else if (id == R.id.teacher_tv_location_room_online) {
                // Requires non-empty online location text. An entry with only an online url shows
                // the fallback label but does not forward on the teacher side.
                if (curriculum != null && !StringUtils2.isEmpty(curriculum.getOnlineLocation())) {
                    if (optionListener != null) {
                        optionListener.onOnlineLocationClick();
                    }
                }
            } else if (id == R.id.teacher_tv_teacher_note) {
                if (curriculum != null) {
                    // An empty note cid selects the create callback, matching the blank text and
                    // arrow that bindCurriculum sets in that case; otherwise the note is opened.
                    if (StringUtils2.isEmpty(curriculum.getCourseNoteCid())) {
                        if (optionListener != null) {
                            optionListener.onTeacherNoteCreate();
                        }
                    } else {
                        if (optionListener != null) {
                            optionListener.onNoteOpen();
                        }
                    }
                }
            } else if (id == R.id.student_tv_location_room) {
                // Same all-empty rule as the teacher location row.
                if (curriculum != null && StringUtils2.isEmpty(curriculum.getLocation()) && StringUtils2.isEmpty(curriculum.getOnlineLocation()) && StringUtils2.isEmpty(curriculum.getOnlineLocationUrl())) {
                    if (optionListener != null) {
                        optionListener.onLocationClick();
                    }
                }
            } else if (id == R.id.student_tv_location_room_online) {
                // Unlike the teacher row, this fires whenever any curriculum is bound, including
                // when only the online url is set.
                if (curriculum != null) {
                    if (optionListener != null) {
                        optionListener.onOnlineLocationClick();
                    }
                }
            } else if (id == R.id.student_tv_study_note) {
                if (curriculum != null) {
                    // Students get their own create callback, but both modes share onNoteOpen.
                    if (StringUtils2.isEmpty(curriculum.getCourseNoteCid())) {
                        if (optionListener != null) {
                            optionListener.onStudentNoteCreate();
                        }
                    } else {
                        if (optionListener != null) {
                            optionListener.onNoteOpen();
                        }
                    }
                }
            } else if (id == R.id.attend_view) {
                // The attend, punch and tv_zhibo branches never consult curriculum, so they fire
                // even before any bind.
                if (optionListener != null) {
                    optionListener.onAttendClick();
                }
            } else if (id == R.id.button_punch || id == R.id.button_punch_stu) {
                if (optionListener != null) {
                    optionListener.onPunchClick();
                }
            } else if (id == R.id.student_tv_zhibo || id == R.id.teacher_tv_zhibo) {
                if (optionListener != null) {
                    optionListener.onZhiBoClick();
                }
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * Each constructor chains to the three-argument one, so initViews runs exactly once per
     * instance.
     */
    public CourseCurriculumHeader(Context context) {
        this(context, null);
    }

    public CourseCurriculumHeader(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initViews must run here so that every view field is non-null before bindCurriculum or the
     * clickable setters touch it.
     */
    public CourseCurriculumHeader(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Passing this as the parent attaches the inflated children, which lets the findViewById
        // calls below find them.
        rootView = ViewGroup.inflate(getContext(), R.layout.course_curriculum_header, this);
        studentHeader = findViewById(R.id.student_header);
        // Both blocks start hidden; nothing shows until bindCurriculum picks a mode.
        studentHeader.setVisibility(GONE);
        studentCourseText = findViewById(R.id.student_tv_course);
        studentTeacherLayout = findViewById(R.id.student_teacher);
        studentTeacherText = findViewById(R.id.student_tv_teacher);
        studentTimeLayout = findViewById(R.id.student_time);
        studentTimeText = findViewById(R.id.student_tv_time);
        studentLocationLayout = findViewById(R.id.student_location_room);
        studentLocationText = findViewById(R.id.student_tv_location_room);
        // Listeners go on the text views rather than their row layouts, so taps arrive with the
        // text view ids that clickListener matches.
        studentLocationText.setOnClickListener(clickListener);
        studentOnlineLocationText = findViewById(R.id.student_tv_location_room_online);
        studentOnlineLocationText.setOnClickListener(clickListener);
        studentNoteLayout = findViewById(R.id.student_study_note);
        studentNoteText = findViewById(R.id.student_tv_study_note);
        studentNoteText.setOnClickListener(clickListener);

        teacherHeader = findViewById(R.id.teacher_header);
        teacherHeader.setVisibility(GONE);
        teacherCourseText = findViewById(R.id.teacher_tv_course);
        teacherCourseText.setOnClickListener(clickListener);
        punchButton = findViewById(R.id.button_punch);
        punchButton.setOnClickListener(clickListener);
        studentPunchButton = findViewById(R.id.button_punch_stu);
        studentPunchButton.setOnClickListener(clickListener);
        teacherClassLayout = findViewById(R.id.teacher_class);
        teacherClassText = findViewById(R.id.teacher_tv_class);
        teacherClassText.setOnClickListener(clickListener);
        teachPlanLayout = findViewById(R.id.teacher_teach_plan);
        teachPlanText = findViewById(R.id.teacher_tv_teach_plan);
        teachPlanText.setOnClickListener(clickListener);
        teacherLocationText = findViewById(R.id.teacher_tv_location_room);
        teacherLocationText.setOnClickListener(clickListener);
        teacherOnlineLocationText = findViewById(R.id.teacher_tv_location_room_online);
        teacherOnlineLocationText.setOnClickListener(clickListener);
        teacherNoteText = findViewById(R.id.teacher_tv_teacher_note);
        teacherNoteText.setOnClickListener(clickListener);
        view_zhibo_stu = findViewById(R.id.student_view_zhibo);
        view_zhibo_tea = findViewById(R.id.teacher_view_zhibo);
        tv_zhibo_stu = findViewById(R.id.student_tv_zhibo);
        tv_zhibo_tea = findViewById(R.id.teacher_tv_zhibo);
        tv_zhibo_stu.setOnClickListener(clickListener);
        tv_zhibo_tea.setOnClickListener(clickListener);
        // Looked up through rootView, which is the same tree as findViewById.
        attendView = rootView.findViewById(R.id.attend_view);
        attendView.setOnClickListener(clickListener);
    }

    /**
     * Stores the data and mode, makes exactly one block visible, then fills that block. When
     * curriculum is null it returns after toggling visibility, so texts from any earlier bind stay
     * on screen while clickListener sees null.
     */
    public void bindCurriculum(Curriculum curriculum, boolean teacherMode) {
        // keep the previous edit url when the new data has none
        if (curriculum != null && StringUtils2.isEmpty(curriculum.getEditUrl())) {
            // Carries the edit url over by mutating the incoming object. For example, if the old
            // entry had url A and the new one has an empty url, the new object receives A. With no
            // earlier bind, the empty value stays.
            if (this.curriculum != null) {
                curriculum.setEditUrl(this.curriculum.getEditUrl());
            }
        }
        this.curriculum = curriculum;
        this.teacherMode = teacherMode;
        // The two blocks are always set to opposite visibility.
        studentHeader.setVisibility(teacherMode? GONE : VISIBLE);
        teacherHeader.setVisibility(teacherMode? VISIBLE : GONE);

        if (curriculum == null) {
            return;
        }
        if (teacherMode) {
            teacherCourseText.setText(curriculum.getCourseName());
            teacherClassText.setText(curriculum.getClassName());
            // The arrow appears only when the class id is empty.
            if (StringUtils2.isEmpty(curriculum.getClassId())) {
                teacherClassText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.ic_right_arrow, 0);
            } else {
                teacherClassText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        0, 0);
            }
            teachPlanText.setText(curriculum.getTeachPlanName());
            // The arrow appears only when both the PPT and the plan id are empty, the same test
            // clickListener uses to choose upload.
            if (StringUtils2.isEmpty(curriculum.getTeachPlanPPT())
                    && StringUtils2.isEmpty(curriculum.getTeachPlanId())) {
                teachPlanText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.ic_right_arrow, 0);
            } else {
                teachPlanText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        0, 0);
            }


            teacherLocationText.setText(curriculum.getLocation());
            // Priority order: online location text first, then a fixed resource label when only a
            // url exists, otherwise the text is cleared.
            if (!StringUtils2.isEmpty(curriculum.getOnlineLocation())) {
                teacherOnlineLocationText.setText(curriculum.getOnlineLocation());
            } else if (!StringUtils2.isEmpty(curriculum.getOnlineLocationUrl())) {
                teacherOnlineLocationText.setText(R.string.curriculum_online_teach);
            } else {
                teacherOnlineLocationText.setText(null);
            }
            // With all three empty, the location row stays visible as an arrowed placeholder and
            // the online row is hidden.
            if (StringUtils2.isEmpty(curriculum.getLocation())
                    && StringUtils2.isEmpty(curriculum.getOnlineLocation())
                    && StringUtils2.isEmpty(curriculum.getOnlineLocationUrl())) {
                teacherLocationText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.ic_right_arrow, 0);
                teacherLocationText.setVisibility(VISIBLE);
                teacherOnlineLocationText.setVisibility(View.GONE);
            } else {
                // Otherwise each row is shown only if it has data, and the online row gets a
                // leading logo. For example, an empty location with a url set hides the location
                // row and shows the online row with the fallback label and logo.
                teacherLocationText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        0, 0);
                if (StringUtils2.isEmpty(curriculum.getLocation())) {
                    teacherLocationText.setVisibility(View.GONE);
                } else {
                    teacherLocationText.setVisibility(View.VISIBLE);
                }
                if (StringUtils2.isEmpty(curriculum.getOnlineLocation())
                        && StringUtils2.isEmpty(curriculum.getOnlineLocationUrl())) {
                    teacherOnlineLocationText.setVisibility(View.GONE);
                    teacherOnlineLocationText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                } else {
                    teacherOnlineLocationText.setVisibility(View.VISIBLE);
                    teacherOnlineLocationText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_class_room_logo, 0, 0, 0);
                }
            }
            // No note cid gives blank text with an arrow; otherwise the row shows the note title
            // without an arrow.
            if (StringUtils2.isEmpty(curriculum.getCourseNoteCid())) {
                teacherNoteText.setText(null);
                teacherNoteText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.ic_right_arrow, 0);
            } else {
                teacherNoteText.setText(curriculum.getCourseNoteTitle());
                teacherNoteText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        0, 0);
            }
            // Shown only when an attendance url is set. The student branch never touches it, so it
            // keeps whatever state the last teacher bind left.
            if (StringUtils2.isNotEmpty(curriculum.getAttendanceUrl())) {
                attendView.setVisibility(VISIBLE);
            } else {
                attendView.setVisibility(GONE);
            }
            // Only a flag value of exactly 1 shows the button; any other value hides it. The label
            // falls back to an empty string when no punch button object exists.
            if (curriculum.getShowPunchButton() == 1) {
                punchButton.setVisibility(View.VISIBLE);
                punchButton.setText(curriculum.getPunchButton() != null ? curriculum.getPunchButton().getText() : "");
            } else {
                punchButton.setVisibility(View.GONE);
            }
            setTeaZhiBo(curriculum);
        } else {
            // The student branch mirrors the teacher rules for location, notes and punch, using
            // the student views.
            studentCourseText.setText(curriculum.getCourseName());
            studentTeacherText.setText(curriculum.getTeacherName());
            studentTimeText.setText(curriculum.getWeeks());
            if (StringUtils2.isEmpty(curriculum.getWeeks())) {
                studentTimeLayout.setVisibility(View.GONE);
            } else {
                studentTimeLayout.setVisibility(View.VISIBLE);
            }
            studentTimeLayout.setVisibility(View.GONE);

            studentLocationText.setText(curriculum.getLocation());
            // Same priority order as the teacher branch, with a different fallback resource label.
            if (!StringUtils2.isEmpty(curriculum.getOnlineLocation())) {
                studentOnlineLocationText.setText(curriculum.getOnlineLocation());
            } else if (!StringUtils2.isEmpty(curriculum.getOnlineLocationUrl())) {
                studentOnlineLocationText.setText(R.string.curriculum_online_study);
            } else {
                studentOnlineLocationText.setText(null);
            }
            // Reads this.curriculum, which is the same object as curriculum once the assignment
            // above has run.
            if (StringUtils2.isEmpty(curriculum.getLocation())
                    && StringUtils2.isEmpty(curriculum.getOnlineLocation())
                    && StringUtils2.isEmpty(this.curriculum.getOnlineLocationUrl())) {
                studentLocationText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.ic_right_arrow, 0);
                studentLocationText.setVisibility(View.VISIBLE);
                studentOnlineLocationText.setVisibility(View.GONE);
            } else {
                studentLocationText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        0, 0);
                if (StringUtils2.isEmpty(curriculum.getLocation())) {
                    studentLocationText.setVisibility(View.GONE);
                } else {
                    studentLocationText.setVisibility(View.VISIBLE);
                }
                if (StringUtils2.isEmpty(curriculum.getOnlineLocation())
                        && StringUtils2.isEmpty(curriculum.getOnlineLocationUrl())) {
                    studentOnlineLocationText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    studentOnlineLocationText.setVisibility(View.GONE);
                } else {
                    studentOnlineLocationText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_class_room_logo, 0, 0, 0);
                    studentOnlineLocationText.setVisibility(View.VISIBLE);
                }
            }
            // Same note rule as in teacher mode.
            if (StringUtils2.isEmpty(curriculum.getCourseNoteCid())) {
                studentNoteText.setText(null);
                studentNoteText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.ic_right_arrow, 0);
            } else {
                studentNoteText.setText(curriculum.getCourseNoteTitle());
                studentNoteText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        0, 0);
            }
            // Same flag test as the teacher punch button, applied to the student button.
            if (curriculum.getShowPunchButton() == 1) {
                studentPunchButton.setVisibility(View.VISIBLE);
                studentPunchButton.setText(curriculum.getPunchButton() != null ? curriculum.getPunchButton().getText() : "");
            } else {
                studentPunchButton.setVisibility(View.GONE);
            }
            // Updates only the student container; the teacher one keeps its earlier state.
            setStuZhiBo(curriculum);
        }
    }

    /**
     * 判断直播按钮显示
     *
     * @param curriculum
     */
    private void setStuZhiBo(Curriculum curriculum) {
        // The container shows only when the flag is 1. If the flag is 1 but ZhiBoButton is null,
        // the label keeps the text and color from the previous bind.
        if (curriculum.getShowZhiBoButton() == 1) {
            view_zhibo_stu.setVisibility(View.VISIBLE);
            if (curriculum.getZhiBoButton()!=null){
                // Codes 3 and 1 get the blue color; 0, -1 and every other code get grey. Any code
                // not listed clears the text.
                switch (curriculum.getZhiBoButton().getCode()){
                    case 3:
                        tv_zhibo_stu.setText("观看回看");
                        tv_zhibo_stu.setTextColor(ContextCompat.getColor(getContext(), R.color.elnoren_blue));
                        break;
                    case 1:
                        tv_zhibo_stu.setText("观看直播");
                        tv_zhibo_stu.setTextColor(ContextCompat.getColor(getContext(), R.color.elnoren_blue));
                        break;
                    case 0:
                        tv_zhibo_stu.setText("未开始");
                        tv_zhibo_stu.setTextColor(ContextCompat.getColor(getContext(), R.color.color_cccccc));
                        break;
                    case -1:
                        tv_zhibo_stu.setText("无回放");
                        tv_zhibo_stu.setTextColor(ContextCompat.getColor(getContext(), R.color.color_cccccc));
                        break;
                    default:
                        tv_zhibo_stu.setText("");
                        tv_zhibo_stu.setTextColor(ContextCompat.getColor(getContext(), R.color.color_cccccc));
                        break;
                }
            }
        } else {
            view_zhibo_stu.setVisibility(View.GONE);
        }
    }

    /**
     * 判断直播按钮显示
     *
     * @param curriculum
     */
    private void setTeaZhiBo(Curriculum curriculum) {
        // Same code-to-label mapping as setStuZhiBo, applied to the teacher views, so a change to
        // one method needs the same change in the other.
        if (curriculum.getShowZhiBoButton() == 1) {
            view_zhibo_tea.setVisibility(View.VISIBLE);
            if (curriculum.getZhiBoButton()!=null){
                switch (curriculum.getZhiBoButton().getCode()){
                    case 3:
                        tv_zhibo_tea.setText("观看回看");
                        tv_zhibo_tea.setTextColor(ContextCompat.getColor(getContext(), R.color.elnoren_blue));
                        break;
                    case 1:
                        tv_zhibo_tea.setText("观看直播");
                        tv_zhibo_tea.setTextColor(ContextCompat.getColor(getContext(), R.color.elnoren_blue));
                        break;
                    case 0:
                        tv_zhibo_tea.setText("未开始");
                        tv_zhibo_tea.setTextColor(ContextCompat.getColor(getContext(), R.color.color_cccccc));
                        break;
                    case -1:
                        tv_zhibo_tea.setText("无回放");
                        tv_zhibo_tea.setTextColor(ContextCompat.getColor(getContext(), R.color.color_cccccc));
                        break;
                    default:
                        tv_zhibo_tea.setText("");
                        tv_zhibo_tea.setTextColor(ContextCompat.getColor(getContext(), R.color.color_cccccc));
                        break;
                }
            }
        } else {
            view_zhibo_tea.setVisibility(View.GONE);
        }
    }

    /**
     * Works after construction because setOnClickListener earlier made the view clickable. Passing
     * false stops taps from reaching clickListener, and bindCurriculum does not reset the setting.
     */
    public void setNoteTitleClickable(boolean clickable){
        teacherNoteText.setClickable(clickable);
    }

    /**
     * Affects only the teacher plan row; the setting persists across binds.
     */
    public void setTeachPlanClickable(boolean clickable){
        teachPlanText.setClickable(clickable);
    }

    public Curriculum getCurriculum() {
        return curriculum;
    }

    /**
     * Returns the mode from the last bind, false before any bind.
     */
    public boolean isTeacherMode() {
        return teacherMode;
    }

    public void setOnOptionListener(OnOptionListener optionListener) {
        this.optionListener = optionListener;
    }

    /**
     * The callbacks take no arguments, so receivers read getCurriculum and isTeacherMode to get
     * context.
     */
    public interface OnOptionListener {
        void onCourseView();

        void onClassView();

        void onTeachPlanView();

        void onTeachPlanUpload();

        void onLocationClick();

        void onOnlineLocationClick();

        void onTeacherNoteCreate();

        void onStudentNoteCreate();

        void onNoteOpen();

        void onAttendClick();

        void onPunchClick();

        void onZhiBoClick();

        void onEditCurriculum();

        void onLessonListView();
    }
}
