/*
 * Drives a grouped list of course content from one list of UnitCourseItem entries, where each
 * entry is a group and its stored type picks the row: plain units and the option row share the
 * unit layout, and class entries use the class layout. getGroupViewType maps each item's type to a
 * view type, the create methods inflate the matching holder, and the bind methods fill it from the
 * item at the same position. Only plain unit groups report children; these are taken from the
 * unit's child list and bound as option cells through the header methods. Mode, authority and the
 * count of plain units steer visibility and colours, and clicks go to the optional
 * UnitActionListener.
 */
package app.course.unit.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.core.base.util.DisplayUtils;
import app.widget.grouped.GroupedAdapter;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.R;
import com.elnoren.mobile.course.bean.CourseUnit;
import com.elnoren.mobile.course.bean.UnitCourseItem;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.mobile.fanya.model.HeaderItem;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

/**
 * 课程单元适配器
 */
public class CourseUnitAdapter extends GroupedAdapter<GroupedAdapter.GroupViewHolder> {
    /**
     * Item type codes compared against UnitCourseItem.getType(). The first three are also returned
     * directly as group view types, while TYPE_UNIT_CLAZZ_OPTION is the view type that every child
     * option cell reports.
     */
    public static final int TYPE_UNIT = 153;
    public static final int TYPE_UNIT_OPTION = 257;
    public static final int TYPE_UNIT_CLAZZ = 256;
    public static final int TYPE_UNIT_CLAZZ_OPTION = 258;

    public Context context;
    public List<UnitCourseItem> items;
    /**
     * Set through setMode. A value of 1 hides the add buttons on unit and option rows; any other
     * value shows them unless authority forbids it.
     */
    public int mode;
    public UnitActionListener listener;
    /**
     * When set and getCourseset() returns 0, add buttons stay hidden whatever the mode. When null,
     * mode alone decides.
     */
    public CourseAuthority authority;

    public CourseUnitAdapter(Context context, List<UnitCourseItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public GroupViewHolder onCreateGroupViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view type here comes from getGroupViewType. Class items get the class layout, and
        // both unit kinds share the unit layout; bindUnit later tells the two apart by the item
        // type.
        if (viewType == TYPE_UNIT_CLAZZ) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.teacher_course_clazz_item, parent, false);
            return new ClazzHolder(itemView,this);
        } else if (viewType == TYPE_UNIT || viewType == TYPE_UNIT_OPTION) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.teacher_course_unit_item, parent, false);
            return new UnitHolder(itemView,this);
        }
        return null;
    }

    @Override
    public void onBindGroupViewHolder(@NonNull GroupViewHolder holder, int position) {
        // The group position indexes items directly. The holder class, fixed when the view was
        // created, picks which binder runs.
        UnitCourseItem item = items.get(position);
        if (holder instanceof UnitHolder) {
            bindUnit((UnitHolder) holder, item, position);
        } else if (holder instanceof ClazzHolder) {
            bindClazz((ClazzHolder) holder, item);
        }
    }

    @Override
    public GroupViewHolder onCreateHeaderViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_UNIT_CLAZZ_OPTION) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_course_unit_options, parent, false);
            return new HeaderHolder(itemView,this);
        }
        return null;
    }

    @Override
    public void onBindHeaderViewHolder(@NonNull GroupViewHolder holder, int groupPosition, int childPosition) {
        // The item is looked up by group position, and bindHeader then picks the child at
        // childPosition from that unit's child list.
        UnitCourseItem item = items.get(groupPosition);
        if (holder instanceof HeaderHolder) {
            bindHeader((HeaderHolder) holder, item, groupPosition, childPosition);
        }
    }

    /**
     * Row used for both plain units and the option row. partIndex shows the unit number, and the
     * two dividers are switched per row kind and fold state.
     */
    public class UnitHolder extends GroupViewHolder {
        public TextView partIndex;
        public TextView label;
        public TextView addButton;
        public View divider;
        public View secondDivider;
        public View labelRow;

        public UnitHolder(View itemView, GroupedAdapter adapter) {
            super(itemView,adapter);
            partIndex = itemView.findViewById(R.id.tv_part_index);
            label = itemView.findViewById(R.id.tv_label);
            addButton = itemView.findViewById(R.id.tv_add);
            divider = itemView.findViewById(com.gartetor.R.id.divider);
            secondDivider = itemView.findViewById(R.id.divider2);
            labelRow = itemView.findViewById(R.id.rl_label);
        }
    }

    /**
     * Cell for one child option of a unit. bindHeader switches its top and bottom separators and
     * tints root.
     */
    public class HeaderHolder extends GroupViewHolder {
        public TextView title;
        public View top;
        public View bottom;
        public View root;

        public HeaderHolder(View itemView, GroupedAdapter adapter) {
            super(itemView,adapter);
            title = itemView.findViewById(R.id.item);
            top = itemView.findViewById(com.gartetor.R.id.top);
            bottom = itemView.findViewById(com.gartetor.R.id.bottom);
            root = itemView.findViewById(R.id.rootView);
        }
    }

    public class ClazzHolder extends GroupViewHolder {
        public TextView name;
        public TextView memberCount;
        public TextView inviteCode;

        public ClazzHolder(View itemView, GroupedAdapter adapter) {
            super(itemView,adapter);
            name = itemView.findViewById(R.id.tv_name);
            memberCount = itemView.findViewById(R.id.tv_member_count);
            inviteCode = itemView.findViewById(R.id.invite_code);
        }
    }

    @Override
    public int getGroupCount() {
        // A null list yields zero groups instead of throwing.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getGroupViewType(int position) {
        // Returns the item's own type when it is one of the three group codes, and 0 for anything
        // else.
        UnitCourseItem item = items.get(position);
        if (item.getType() == TYPE_UNIT)
            return TYPE_UNIT;
        else if (item.getType() == TYPE_UNIT_OPTION)
            return TYPE_UNIT_OPTION;
        else if (item.getType() == TYPE_UNIT_CLAZZ)
            return TYPE_UNIT_CLAZZ;
        return 0;
    }

    @Override
    public int getHeaderViewType(int groupPosition, int childPosition) {
        // Every child cell shares one view type, so each one is created as a HeaderHolder.
        return TYPE_UNIT_CLAZZ_OPTION;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    private void bindUnit(UnitHolder holder, UnitCourseItem item, int position) {
        CourseUnit unit = item.getUnit();
        // The background is reset to white first because a recycled holder may still carry the
        // tinted background set by applyUnitFoldState.
        holder.labelRow.setBackgroundColor(ContextCompat.getColor(context, com.elnoren.ocr.R.color.white));
        if (item.getType() == TYPE_UNIT_OPTION) {
            // Option rows use 10dp bottom padding where unit rows use 14dp. They also hide the
            // index badge and send add clicks to onAddSectionClick instead of onUnitAddClick.
            holder.labelRow.setPadding(DisplayUtils.dpToPx(context, 15f), DisplayUtils.dpToPx(context, 14f),
                    DisplayUtils.dpToPx(context, 8f), DisplayUtils.dpToPx(context, 10f));
            holder.partIndex.setVisibility(View.GONE);
            holder.label.setText(unit.getUnitName());
            holder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    if (getListener() != null) {
                        getListener().onAddSectionClick();
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            holder.divider.setVisibility(View.VISIBLE);
            // Add button rule: course-set permission 0 hides it, otherwise mode 1 hides it,
            // otherwise it shows. applyUnitFoldState repeats the same rule for unfolded units.
            if (authority != null && authority.getCourseset() == 0) {
                holder.addButton.setVisibility(View.GONE);
            } else if (mode != 1) {
                holder.addButton.setVisibility(View.VISIBLE);
            } else {
                holder.addButton.setVisibility(View.GONE);
            }
            holder.secondDivider.setVisibility(View.GONE);
        } else {
            holder.labelRow.setPadding(DisplayUtils.dpToPx(context, 15f), DisplayUtils.dpToPx(context, 14f),
                    DisplayUtils.dpToPx(context, 8f), DisplayUtils.dpToPx(context, 14f));
            holder.label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    // The callback fires only while the unit is folded. It passes the negated fold
                    // flag, so a folded unit reports false together with its group position.
                    if (getListener() != null && item.getUnit().isFold()) {
                        getListener().onUnitFoldChange(unit, !unit.isFold(), position);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            holder.label.setText(unit.getUnitName());
            // The index badge appears only when more than one plain unit exists. It shows the
            // 0-based group position plus one, so group 2 shows "3".
            if (hasMultipleUnits()) {
                holder.partIndex.setVisibility(View.VISIBLE);
                holder.partIndex.setText(position + 1 + "");
            } else holder.partIndex.setVisibility(View.GONE);
            holder.divider.setVisibility(View.GONE);
            applyUnitFoldState(holder, item);
        }
    }

    @Override
    public int getChildCount(int groupPosition) {
        // A group position past the end of the list returns no children instead of failing on get.
        if (groupPosition > items.size() - 1) return 0;
        // Only plain units expose children; option and class groups report zero.
        if (items.get(groupPosition).getType() == TYPE_UNIT) {
            return items.get(groupPosition).getUnit().getChildList().size();
        } else {
            return 0;
        }
    }

    /**
     * Styles a unit row by fold state. Folded units get grey text and badge, a visible second
     * divider and no add button. Unfolded units get the add button according to mode and
     * authority, and a colour scheme chosen by whether several units exist.
     */
    private void applyUnitFoldState(UnitHolder holder, UnitCourseItem item) {
        CourseUnit unit = item.getUnit();
        if (unit.isFold()) {
            holder.secondDivider.setVisibility(View.VISIBLE);
            holder.addButton.setVisibility(View.GONE);
            holder.label.setTextColor(ContextCompat.getColor(context, R.color.color_34455e));
            holder.partIndex.setBackgroundResource(R.drawable.ic_course_unit_label_gray);
            holder.partIndex.setTextColor(ContextCompat.getColor(context, R.color.color_34455e));
            holder.labelRow.setBackgroundColor(ContextCompat.getColor(context, com.elnoren.ocr.R.color.white));
        } else {
            // With several units, an unfolded unit is shown in blue with a blue badge on a pale
            // background. A lone unit keeps grey text on white.
            if (hasMultipleUnits()) {
                holder.label.setTextColor(ContextCompat.getColor(context, R.color.elnoren_blue));
                holder.labelRow.setBackgroundColor(ContextCompat.getColor(context, R.color.color_f9fafc));
                holder.partIndex.setBackgroundResource(R.drawable.ic_course_unit_label_blue);
                holder.partIndex.setTextColor(ContextCompat.getColor(context, R.color.color_33adff));
            } else {
                holder.label.setTextColor(ContextCompat.getColor(context, R.color.color_ff8a9099));
                holder.partIndex.setTextColor(ContextCompat.getColor(context, R.color.color_ff8a9099));
                holder.labelRow.setBackgroundColor(ContextCompat.getColor(context, com.elnoren.ocr.R.color.white));
            }
            if (authority != null && authority.getCourseset() == 0) {
                holder.addButton.setVisibility(View.GONE);
            } else if (mode != 1) {
                holder.addButton.setVisibility(View.VISIBLE);
            } else {
                holder.addButton.setVisibility(View.GONE);
            }
            // The click passes the bound unit, so the listener knows which unit the add applies
            // to.
            holder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    if (getListener() != null) {
                        getListener().onUnitAddClick(unit);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });

            holder.secondDivider.setVisibility(View.GONE);
        }
    }

    private void bindClazz(ClazzHolder holder, UnitCourseItem item) {
        Clazz clazz = item.getClazz();
        String title = clazz.name;
        // The member text is the tag string followed directly by the student count; for example, a
        // count of 30 is appended as "30".
        holder.memberCount.setText(context.getResources().getString(R.string.course_teacher_tag_student) + clazz.studentcount);
        holder.memberCount.setVisibility(View.VISIBLE);
        holder.name.setText(title);
        // Only the invite code view is clickable, and it hands the whole Clazz to the listener.
        holder.inviteCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (getListener() != null) {
                    getListener().onClazzClick(clazz);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    private void bindHeader(HeaderHolder holder, UnitCourseItem item, int groupPosition, int childPosition) {
        // Each child is cast to HeaderItem, so any other child type in a plain unit's list throws
        // ClassCastException here.
        HeaderItem model = (HeaderItem) item.getUnit().getChildList().get(childPosition);
        holder.title.setText(model.getTitle());
        // The icon resource is drawn above the title text.
        holder.title.setCompoundDrawablesWithIntrinsicBounds(0, model.getIcon(), 0, 0);
        // The row click is wired only if a listener was set before binding. At click time the
        // listener is checked again, and it receives the unit and the option title as the action.
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    if (getListener() != null) {
                        getListener().onHeaderClick(item.getUnit(), model.getTitle());
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
        if (hasMultipleUnits()) {
            holder.root.setBackgroundColor(ContextCompat.getColor(context, R.color.color_f9fafc));
            // With several units and more than four options, the first four cells (childPosition 0
            // to 3) hide both separators and the fifth cell onward shows the bottom one. With four
            // or fewer options, every cell shows its bottom separator.
            if (item.getUnit().getChildList().size() > 4) {
                if (childPosition < 4) {
                    holder.top.setVisibility(View.GONE);
                    holder.bottom.setVisibility(View.GONE);
                } else if (childPosition >= 4) {
                    holder.top.setVisibility(View.GONE);
                    holder.bottom.setVisibility(View.VISIBLE);
                }
            } else {
                holder.top.setVisibility(View.GONE);
                holder.bottom.setVisibility(View.VISIBLE);
            }
        } else {
            // With one unit or none, the cells sit on white with no top separator.
            holder.top.setVisibility(View.GONE);
            holder.root.setBackgroundColor(ContextCompat.getColor(context, com.elnoren.ocr.R.color.white));
        }
    }

    /**
     * 判断是否存在多个单元
     * @return true:存在多个单元 false: 只有1个或0个单元
     */
    private boolean hasMultipleUnits() {
        // Counts only TYPE_UNIT items, so option and class rows never count toward the total. For
        // example, one unit plus an option row gives 1, which returns false.
        int unitCount = 0;
        for (UnitCourseItem item : items) {
            if (item.getType() == TYPE_UNIT) unitCount++;
        }
        return unitCount > 1;
    }

    public void setListener(UnitActionListener listener) {
        this.listener = listener;
    }

    private UnitActionListener getListener() {
        return listener;
    }

    public void setAuthority(CourseAuthority authority) {
        this.authority = authority;
    }

    /**
     * Receives every click from the list. Each method is called only when a listener is set at the
     * moment of the click.
     */
    public interface UnitActionListener {
        void onHeaderClick(CourseUnit unit, String action);
        void onUnitAddClick(CourseUnit unit);
        void onAddSectionClick();
        void onUnitFoldChange(CourseUnit unit, boolean isFold, int position);
        void onClazzClick(Clazz clazz);
    }
}
