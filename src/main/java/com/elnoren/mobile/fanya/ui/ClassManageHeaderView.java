/*
 * Header for a class management screen: it shows the class name, invite code and shortcut rows,
 * and forwards row taps to one listener. initViews sets the starting visibility; setClassInfo and
 * setCourseAuthority each rerun updatePermissions, which decides row visibility and the class-name
 * tap target from the manage flag. The listener is read at click time and whenever
 * updatePermissions runs, so it should be set before either setter for shouldHideTopContainer to
 * be consulted.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.mobile.fanya.model.ClassManageInfo;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class ClassManageHeaderView extends FrameLayout {

    public Context context;
    public View settingView;
    public View groupManageView;
    public View addMemberView;
    public View deliverView;
    public View topContainer;
    public View classNameRow;
    public View chatView;
    public TextView topClassNameView;
    public TextView qrcodeView;
    public TextView classNameView;
    public OnTeacherClassManagerHeadViewListener listener;
    public CourseAuthority courseAuthority;
    public ClassManageInfo classInfo;

    /**
     * shouldHideTopContainer is queried during updatePermissions; the other callbacks fire on
     * taps.
     */
    public interface OnTeacherClassManagerHeadViewListener {
        boolean shouldHideTopContainer();
        void onGroupManageClick();
        void onSettingClick();
        void onAddMemberClick();
        void onChatClick();
        void onTopContainerClick();
        void onClassNameClick();
    }

    public ClassManageHeaderView(@NonNull Context context) {
        this(context, null);
    }

    public ClassManageHeaderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClassManageHeaderView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // Inflated without a parent, so the layout root's own layout attributes are not applied,
        // then added as this FrameLayout's child with default parameters.
        View root = LayoutInflater.from(context).inflate(R.layout.headerview_class_manage, null);
        settingView = root.findViewById(R.id.rlSetting);
        groupManageView = root.findViewById(R.id.rlGroupManage);
        addMemberView = root.findViewById(R.id.rlAddMember);
        classNameRow = root.findViewById(R.id.rl_class_name);
        deliverView = root.findViewById(R.id.ivDeliver);
        topContainer = root.findViewById(R.id.rlTopContainer);
        chatView = root.findViewById(R.id.rlChat);
        // The chat row is hidden here, and nothing in this view shows it again.
        chatView.setVisibility(View.GONE);
        topClassNameView = root.findViewById(R.id.tvTopClassName);
        qrcodeView = root.findViewById(R.id.tvClassQrcode);
        classNameView = root.findViewById(R.id.tv_class_name);

        settingView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Each click handler does nothing while no listener is set.
                if (listener != null) {
                    listener.onSettingClick();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        groupManageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onGroupManageClick();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        addMemberView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onAddMemberClick();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        chatView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onChatClick();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // Add-member and group-manage rows stay hidden until class info or permissions reveal
        // them.
        addMemberView.setVisibility(GONE);
        groupManageView.setVisibility(GONE);
        addView(root);
    }


    public void setClassInfo(ClassManageInfo classInfo) {
        this.classInfo = classInfo;
        // The top label is set on every call, even when classInfo is null, in which case the other
        // views keep their earlier content.
        topClassNameView.setText(R.string.class_qr_code);
        if (classInfo != null) {
            // Example: 0 students shows deliverView and hides group manage; 3 students does the
            // reverse.
            if (this.classInfo.getStudentCount() == 0) {
                groupManageView.setVisibility(View.GONE);
                deliverView.setVisibility(View.VISIBLE);
            } else {
                deliverView.setVisibility(View.GONE);
                groupManageView.setVisibility(View.VISIBLE);
            }
            qrcodeView.setText(this.classInfo.getClsInviteCode());
            classNameView.setText(this.classInfo.getClazzName());
        }
        // Rerun so the add-member row reflects the new class info's add-student flag.
        updatePermissions();
    }

    public void setCourseAuthority(CourseAuthority courseAuthority) {
        this.courseAuthority = courseAuthority;
        updatePermissions();
    }

    public void updatePermissions() {
        // Nothing changes until an authority is set, so class info alone only updates the texts
        // and the group and deliver rows.
        if (courseAuthority == null) {
            return;
        }
        // Manage flag 1 makes the name row tappable with an arrow and shows settings; add-member
        // also needs class info whose add-student flag is 1. Any other value removes the arrow,
        // the tap handler, settings and add-member.
        if (courseAuthority.getClazzManage() == 1) {
            classNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_right_arrow, 0);
            classNameRow.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    if (listener != null) {
                        listener.onClassNameClick();
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            settingView.setVisibility(VISIBLE);
            if (classInfo != null && classInfo.getAddStudentBycouseSet() == 1) {
                addMemberView.setVisibility(VISIBLE);
            } else {
                addMemberView.setVisibility(GONE);
            }
        } else {
            classNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            classNameRow.setOnClickListener(null);
            settingView.setVisibility(GONE);
            addMemberView.setVisibility(GONE);
        }

        // With no listener the top container is always shown.
        if (listener != null) {
            if (listener.shouldHideTopContainer()) {
                topContainer.setVisibility(GONE);
            } else {
                topContainer.setVisibility(VISIBLE);
            }
        } else {
            topContainer.setVisibility(VISIBLE);
        }

        // A new click handler replaces the previous one on each run.
        topContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onTopContainerClick();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Only stores the listener; visibility already computed is not redone until a setter calls
     * updatePermissions again.
     */
    public void setOnTeacherClassManagerHeadViewListener(OnTeacherClassManagerHeadViewListener listener) {
        this.listener = listener;
    }
}
