/*
 * Renders one flat list for class management: every group row comes first, then every student row,
 * and a position below groups.size() indexes groups while larger positions index students at an
 * offset. An entry of type 1 in either list is drawn as a section header instead of a row. The
 * view type of a student row depends on the current mode and the student's role. Binding asks the
 * listener for class info to show the student count, allow group swiping and offer sorting, and
 * row clicks are passed back to the same listener. setMode and setSelectedGroup only store values,
 * so the caller must rebind rows for a change to show.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.downloadcenter.ui.SwipeLeftDeleteItem;
import com.elnoren.mobile.fanya.model.ClassManageGroup;
import com.elnoren.mobile.fanya.model.ClassManageInfo;
import com.elnoren.mobile.fanya.model.ClassManageStudent;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.makeramen.roundedimageview.RoundedImageView;

import app.util2.CommonUtils2;
import app.util2.StringUtils3;

import java.util.ArrayList;
import java.util.List;

public class TeacherClassManageAdapter extends RecyclerView.Adapter {

    /**
     * Modes that choose which swipe variant student rows get in getItemViewType; MODE_DELETE is
     * the default.
     */
    public static final int MODE_DELETE = 0;
    public static final int MODE_MOVE = 1;
    // 设置
    public static final int MODE_SETTING = 2;
    // 布局类型
    public enum ITEM_TYPE {
        TYPE_GROUP_SAPAR,
        TYPE_GROUP,
        TYPE_STUDENT_SAPAR,
        ITEM_TYPE_STUDENT_NO_SLIDE,
        ITEM_TYPE_STUDENT_SLIDE_MOVE,
        ITEM_TYPE_STUDENT_SLIDE_SETTING_DELETE,
        ITEM_TYPE_STUDENT_SLIDE_CANCEL_DELETE,
        ITEM_TYPE_STUDENT_SLIDE_DELETE
    }

    private final Context context;
    private final LayoutInflater inflater;
    private int mode = MODE_DELETE;
    /**
     * Never null after construction: a null list passed in is replaced by an empty one, so size()
     * calls need no null checks.
     */
    private List<ClassManageGroup> groups;
    private List<ClassManageStudent> students;
    private ClassManageListener listener;

    // 当前选中的组
    private ClassManageGroup selectedGroup;

    public TeacherClassManageAdapter(Context context, List<ClassManageGroup> groups,
                                     List<ClassManageStudent> students) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.groups = groups;
        this.students = students;
        if (this.groups == null) {
            this.groups = new ArrayList<>();
        }
        if (this.students == null) {
            this.students = new ArrayList<>();
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * With 3 groups, position 4 gives students.get(1). When there are no students, any position
     * past the groups gives null instead of an out-of-range error.
     */
    public Object getItem(int position) {
        if (position < groups.size()) {
            return groups.get(position);
        } else {
            return students.isEmpty() ? null : students.get(position - groups.size());
        }
    }

    @Override
    public int getItemCount() {
        // Separator entries sit inside the two lists, so they are counted here like ordinary rows.
        return groups.size() + students.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Groups are checked first because they occupy the leading positions.
        if (position < groups.size()) {
            if (groups.get(position).getType() == 1) {
                return ITEM_TYPE.TYPE_GROUP_SAPAR.ordinal();
            }
            return ITEM_TYPE.TYPE_GROUP.ordinal();
        } else {
            ClassManageStudent student = students.get(position - groups.size());
            if (student.getType() == 1)
                return ITEM_TYPE.TYPE_STUDENT_SAPAR.ordinal();
            // A student with type 1 has already become a header, so only real students reach the
            // mode checks.
            if (mode == MODE_DELETE) {
                return ITEM_TYPE.ITEM_TYPE_STUDENT_SLIDE_DELETE.ordinal();
            } else if (mode == MODE_MOVE) {
                return ITEM_TYPE.ITEM_TYPE_STUDENT_SLIDE_MOVE.ordinal();
            } else if (mode == MODE_SETTING) {
                // 设置
                if (student.getRole() == 3) {
                    return ITEM_TYPE.ITEM_TYPE_STUDENT_SLIDE_CANCEL_DELETE.ordinal();
                } else if (student.getRole() == 4) {
                    return ITEM_TYPE.ITEM_TYPE_STUDENT_SLIDE_SETTING_DELETE.ordinal();
                } else if (student.getRole() == 1) {
                    return ITEM_TYPE.ITEM_TYPE_STUDENT_SLIDE_DELETE.ordinal();
                }
            }
            return ITEM_TYPE.ITEM_TYPE_STUDENT_NO_SLIDE.ordinal();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // The view type is recomputed for each comparison, so binding always follows the current
        // mode and list contents.
        if (getItemViewType(position) == ITEM_TYPE.TYPE_GROUP_SAPAR.ordinal()) {
            // The group header has no right-hand tag; the empty string makes bindSeparator hide
            // it.
            bindSeparator(viewHolder, context.getString(R.string.class_manager_class_group), "");
        } else if (getItemViewType(position) == ITEM_TYPE.TYPE_GROUP.ordinal()) {
            bindGroup(viewHolder, groups.get(position));
        } else if (getItemViewType(position) == ITEM_TYPE.TYPE_STUDENT_SAPAR.ordinal()) {
            // Class info comes from the listener and may be absent; with a student count of 42 the
            // title reads "all students(42)", and without info the count is left out.
            ClassManageInfo classInfo = null;
            if (listener != null) {
                classInfo = listener.getClassInfo();
            }
            if (classInfo != null) {
                bindSeparator(viewHolder, context.getString(R.string.class_manager_all_student) + "(" + classInfo.getStudentCount() + ")",
                        context.getString(R.string.class_manager_class_bonus));
            } else {
                bindSeparator(viewHolder, context.getString(R.string.class_manager_all_student),
                        context.getString(R.string.class_manager_class_bonus));
            }
        } else if (getItemViewType(position) == ITEM_TYPE.ITEM_TYPE_STUDENT_NO_SLIDE.ordinal()
                || getItemViewType(position) == ITEM_TYPE.ITEM_TYPE_STUDENT_SLIDE_DELETE.ordinal()
                || getItemViewType(position) == ITEM_TYPE.ITEM_TYPE_STUDENT_SLIDE_MOVE.ordinal()
                || getItemViewType(position) == ITEM_TYPE.ITEM_TYPE_STUDENT_SLIDE_SETTING_DELETE.ordinal()
                || getItemViewType(position) == ITEM_TYPE.ITEM_TYPE_STUDENT_SLIDE_CANCEL_DELETE.ordinal()) {
            // All five student variants share one binder, so they look the same in the bound
            // content and differ only in view type.
            bindStudent(viewHolder, students.get(position - groups.size()));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
        // Both header types share one separator layout, and every other type, including all the
        // student variants, gets the student layout.
        if (type == ITEM_TYPE.TYPE_GROUP.ordinal()) {
            View groupView = inflater.inflate(R.layout.item_class_manage_group, null);
            return new GroupViewHolder(groupView);
        } else if (type == ITEM_TYPE.TYPE_GROUP_SAPAR.ordinal() || type == ITEM_TYPE.TYPE_STUDENT_SAPAR.ordinal()) {
            View separatorView = inflater.inflate(R.layout.item_class_manager_group_sapar, null);
            return new SeparatorViewHolder(separatorView);
        } else {
            View studentView = inflater.inflate(R.layout.item_class_manage_student, null);
            return new StudentViewHolder(studentView);
        }
    }

    public void setSelectedGroup(ClassManageGroup selectedGroup) {
        this.selectedGroup = selectedGroup;
    }

    /**
     * 绑定学生列表项数据
     */
    private void bindStudent(final RecyclerView.ViewHolder holder, final ClassManageStudent student) {
        // A holder of the wrong class or a null student is skipped without binding anything.
        if (holder != null && holder instanceof StudentViewHolder && student != null) {
            final StudentViewHolder studentViewHolder = (StudentViewHolder) holder;
            CommonUtils2.loadImage(context, student.getImg(), studentViewHolder.avatarView);
            studentViewHolder.nameView.setText(student.getName());
            String loginName = student.getLoginName();
            if (!StringUtils3.isEmpty(loginName)) {
                studentViewHolder.loginNameView.setText(loginName);
                studentViewHolder.loginNameView.setVisibility(View.VISIBLE);
            } else {
                studentViewHolder.loginNameView.setVisibility(View.GONE);
            }

            // The first tag marks role 3, the same role that gets the cancel-delete variant in
            // setting mode.
            if (student.getRole() == 3) {
                studentViewHolder.tagView.setVisibility(View.VISIBLE);
            } else {
                studentViewHolder.tagView.setVisibility(View.GONE);
            }

            if (selectedGroup != null && selectedGroup.getGroupId() > 0 && student.isGroupLeader()) {
                studentViewHolder.secondTagView.setVisibility(View.VISIBLE);
            } else {
                studentViewHolder.secondTagView.setVisibility(View.GONE);
            }

            // An integral of 85 is shown as "85分".
            String integral = student.getIntegral() + "分";
            studentViewHolder.integralView.setText(integral);
            // The defaults first reset a recycled row to grey text, no icon and no click handler.
            studentViewHolder.integralView.setTextColor(Color.parseColor("#999999"));
            studentViewHolder.integralView.setVisibility(View.VISIBLE);
            setDrawableRes(studentViewHolder.integralView, 0);
            studentViewHolder.integralView.setOnClickListener(null);
            // With a listener attached, the score becomes blue with a down arrow and opens the
            // score action for this student.
            if (listener != null) {
                listener.getClassInfo();
                setDrawableRes(studentViewHolder.integralView, R.drawable.blue_ic_down);
                studentViewHolder.integralView.setTextColor(Color.parseColor("#0099FF"));
                studentViewHolder.integralView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onStudentScoreClick(student);
                        }
                    }
                });
            }
            // A tap on the whole row is reported as onStudentRemove, while a tap on the avatar is
            // reported as onStudentClick.
            studentViewHolder.rowContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onStudentRemove(student);
                    }
                }
            });
            studentViewHolder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onStudentClick(student);
                    }
                }
            });
            // The selection checkbox is hidden in every mode, and its listener is cleared so a
            // recycled row cannot fire a stale callback.
            studentViewHolder.selectCheckBox.setVisibility(View.GONE);
            studentViewHolder.selectCheckBox.setOnCheckedChangeListener(null);
        }
    }

    /**
     * An id of 0 removes all compound drawables. Any other id is placed at the end of the text.
     */
    private void setDrawableRes(TextView textView, int id) {
        if (id == 0) {
            textView.setCompoundDrawables(null, null, null, null);
            return;
        }
        Drawable drawable = context.getResources().getDrawable(id);
        if (drawable == null) return;
        // setCompoundDrawables draws nothing unless bounds are set, so the bounds come from the
        // drawable's minimum size.
        drawable.setBounds(0, 0,
                drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        textView.setCompoundDrawables(null, null, drawable, null);
    }

    private void highlightText(TextView textView, String text, int integral) {
        int startPos = text.indexOf("" + integral);
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#0099ff")), startPos, text.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
    }

    /**
     * 绑定群组列表项数据
     */
    private void bindGroup(RecyclerView.ViewHolder holder, final ClassManageGroup group) {
        if (holder != null && holder instanceof GroupViewHolder && group != null) {
            final GroupViewHolder groupViewHolder = (GroupViewHolder) holder;
            // The delete icon is always hidden; edit and dismiss are reached only by swiping.
            groupViewHolder.deleteGroupView.setVisibility(View.GONE);

            groupViewHolder.groupNameView.setText(group.getGroupName());
            groupViewHolder.studentCountView.setText("" + group.getGroupStudentCount());
            groupViewHolder.slideItem.setCanSlide(true);
            // A group with id 0 can never be swiped, and neither can any group when class info
            // reports a group power of 0. Swiping stays allowed when there is no listener or no
            // class info.
            if (group.getGroupId() == 0) {
                groupViewHolder.slideItem.setCanSlide(false);
            }

            if (listener != null) {
                ClassManageInfo classInfo = listener.getClassInfo();
                if (classInfo != null) {
                    if (classInfo.getGroupPower() == 0) {
                        groupViewHolder.slideItem.setCanSlide(false);
                    }
                }
            }

            groupViewHolder.rowContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each action first closes the swiped row (the true argument asks for it to be
                    // animated) so it does not stay open after the callback.
                    groupViewHolder.slideItem.close(true);
                    if (listener != null) {
                        listener.onGroupClick(group);
                    }
                }
            });
            groupViewHolder.editView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    groupViewHolder.slideItem.close(true);
                    if (listener != null) {
                        listener.onGroupEdit(group);
                    }
                }
            });

            groupViewHolder.dismissView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    groupViewHolder.slideItem.close(true);
                    if (listener != null) {
                        listener.onGroupDismiss(group);
                    }
                }
            });
        }
    }

    /**
     * 绑定分割栏数据
     */
    private void bindSeparator(RecyclerView.ViewHolder holder, String title, String rightTag) {
        if (holder != null && holder instanceof SeparatorViewHolder) {
            SeparatorViewHolder separatorViewHolder = (SeparatorViewHolder) holder;
            separatorViewHolder.titleView.setText(title);
            ClassManageInfo classInfo = null;
            if (listener != null) {
                classInfo = listener.getClassInfo();
            }
            if (StringUtils3.isEmpty(rightTag)) {
                separatorViewHolder.rightTagView.setVisibility(View.GONE);
            } else {
                separatorViewHolder.rightTagView.setVisibility(View.VISIBLE);
                separatorViewHolder.rightTagView.setText(rightTag);
            }
            // The sort icon and click are offered only below 500 students: 499 shows them and 500
            // does not.
            if (classInfo != null && classInfo.getStudentCount() < 500) {
                separatorViewHolder.rightTagView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_class_student_sort, 0, 0, 0);
                separatorViewHolder.rightTagView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onSortClick();
                        }
                    }
                });
            } else {
                // Passing 0 for every side removes the sort icon from a recycled header.
                separatorViewHolder.rightTagView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }
    }

    /**
     * Holds the title and right-hand tag of both header kinds.
     */
    class SeparatorViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView rightTagView;

        public SeparatorViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tvName);
            rightTagView = (TextView) itemView.findViewById(R.id.tvRightTag);
        }
    }

    /**
     * The swipe container is the root view of the group layout, and the edit and dismiss buttons
     * are the actions it reveals.
     */
    class GroupViewHolder extends RecyclerView.ViewHolder {
        View rowContainer;
        TextView groupNameView;
        TextView studentCountView;
        SwipeLeftDeleteItem slideItem;
        View spaceView;
        TextView editView;
        TextView dismissView;
        private View deleteGroupView;

        public GroupViewHolder(View itemView) {
            super(itemView);
            editView = (TextView) itemView.findViewById(R.id.tvEdit);
            dismissView = (TextView) itemView.findViewById(R.id.tvDismiss);
            groupNameView = (TextView) itemView.findViewById(R.id.tvGroupName);
            studentCountView = (TextView) itemView.findViewById(R.id.tvStudentCount);
            spaceView = itemView.findViewById(R.id.viewSp);
            rowContainer = itemView.findViewById(R.id.rlContainer);
            slideItem = (SwipeLeftDeleteItem) itemView.findViewById(R.id.rootView);
            deleteGroupView = itemView.findViewById(R.id.ivDelteGroup);

        }
    }

    /**
     * Views of one student row, looked up once per holder so that binding does no lookups.
     */
    class StudentViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView avatarView;
        TextView nameView;
        TextView loginNameView;
        TextView integralView;
        View deliverView;
        View rowContainer;
        CheckBox selectCheckBox;
        StatisUserDataView flowerView;
        TextView tagView;
        TextView secondTagView;


        public StudentViewHolder(View itemView) {
            super(itemView);

            avatarView = (RoundedImageView) itemView.findViewById(R.id.ivLogo);
            nameView = (TextView) itemView.findViewById(R.id.tvName);
            loginNameView = (TextView) itemView.findViewById(R.id.tvNum);
            integralView = (TextView) itemView.findViewById(R.id.tvIntegralNum);
            deliverView = itemView.findViewById(R.id.view_deliver);
            rowContainer = itemView.findViewById(R.id.rlContainer);
            selectCheckBox = (CheckBox) itemView.findViewById(R.id.cb_selector);
            flowerView = (StatisUserDataView) itemView.findViewById(R.id.flower);
            tagView = (TextView) itemView.findViewById(R.id.tv_tag);
            secondTagView = (TextView) itemView.findViewById(R.id.tv_tag_1);
        }

    }

    /**
     * Receives every click from the list and supplies class info. getClassInfo may return null and
     * is called on almost every bind, so it should be cheap.
     */
    public interface ClassManageListener {
        void onGroupClick(ClassManageGroup group);

        void onGroupEdit(ClassManageGroup group);

        void onGroupDismiss(ClassManageGroup group);

        void onStudentClick(ClassManageStudent student);

        void onStudentScoreClick(ClassManageStudent student);

        void onStudentRemove(ClassManageStudent student);

        ClassManageInfo getClassInfo();

        UserFlower getFlower(ClassManageStudent student);

        void onSortClick();
    }

    /**
     * Binding reads this field when it runs, so rows bound before the call keep their missing
     * click handlers until they are bound again.
     */
    public void setListener(ClassManageListener listener) {
        this.listener = listener;
    }
}
