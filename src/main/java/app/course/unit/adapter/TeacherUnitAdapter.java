package app.course.unit.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.R;
import com.elnoren.mobile.course.bean.CourseUnit;
import com.elnoren.mobile.course.bean.UnitCourseItem;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.mobile.fanya.model.HeaderItem;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

/**
 * The teacher unit page's rows, one row per item of the list: a unit (153) with its action tiles
 * shown while it is unfolded, the class entry row (257) and the classes (256).
 */
public class TeacherUnitAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_UNIT = 153;
    public static final int TYPE_UNIT_CLAZZ = 256;
    public static final int TYPE_CLAZZ_ENTRY = 257;

    public Context context;
    public List<UnitCourseItem> items;
    /**
     * 1 when the page is embedded: the unit menu is hidden there.
     */
    public int from;
    public CourseAuthority authority;
    public UnitActionListener listener;

    public TeacherUnitAdapter(Context context, List<UnitCourseItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public void setCourseAuthority(CourseAuthority authority) {
        this.authority = authority;
    }

    public void setUnitActionListener(UnitActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_UNIT) {
            return new UnitHolder(inflater.inflate(R.layout.item_teacher_unit, parent, false));
        } else if (viewType == TYPE_UNIT_CLAZZ) {
            return new ClazzHolder(inflater.inflate(R.layout.teacher_course_clazz_item, parent, false));
        }
        return new EntryHolder(inflater.inflate(R.layout.item_teacher_unit_clazz_entry, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        UnitCourseItem item = items.get(position);
        if (holder instanceof UnitHolder) {
            bindUnit((UnitHolder) holder, item.getUnit(), position);
        } else if (holder instanceof ClazzHolder) {
            bindClazz((ClazzHolder) holder, item.getClazz());
        } else {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    if (listener != null) {
                        listener.onClazzEntryClick();
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
    }

    /**
     * A tap on the title toggles the fold; the tiles show only while the unit is unfolded. The
     * menu is hidden when embedded or when the authority forbids course settings.
     */
    private void bindUnit(UnitHolder holder, final CourseUnit unit, final int position) {
        holder.label.setText(unit.getUnitName());
        holder.partIndex.setText(String.valueOf(unitNumber(position)));
        holder.label.setTextColor(ContextCompat.getColor(context, unit.isFold() ? R.color.color_34455e : R.color.elnoren_blue));
        holder.label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onUnitFoldChanged(unit, !unit.isFold(), position);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        boolean canEdit = from != 1 && (authority == null || authority.getCourseset() != 0);
        holder.more.setVisibility(canEdit ? View.VISIBLE : View.GONE);
        holder.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onUnitMoreClick(unit);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        holder.actions.removeAllViews();
        holder.actions.setVisibility(unit.isFold() ? View.GONE : View.VISIBLE);
        if (unit.isFold()) {
            return;
        }
        int tileWidth = context.getResources().getDisplayMetrics().widthPixels / 4;
        for (Object child : unit.getChildList()) {
            final HeaderItem action = (HeaderItem) child;
            TextView tile = new TextView(context);
            tile.setGravity(Gravity.CENTER);
            tile.setPadding(0, 24, 0, 24);
            tile.setText(action.getTitle());
            tile.setCompoundDrawablesWithIntrinsicBounds(0, action.getIcon(), 0, 0);
            tile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    if (listener != null) {
                        listener.onUnitItemClick(unit, action.getTitle());
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = tileWidth;
            holder.actions.addView(tile, params);
        }
    }

    private void bindClazz(ClazzHolder holder, final Clazz clazz) {
        holder.name.setText(clazz.name);
        holder.memberCount.setText(context.getResources().getString(R.string.course_teacher_tag_student) + clazz.studentcount);
        holder.inviteCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onClazzClick(clazz);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * The unit's 1-based number among the unit rows up to position.
     */
    private int unitNumber(int position) {
        int number = 0;
        for (int i = 0; i <= position; i++) {
            if (items.get(i).getType() == TYPE_UNIT) number++;
        }
        return number;
    }

    public class UnitHolder extends RecyclerView.ViewHolder {
        public TextView partIndex;
        public TextView label;
        public ImageView more;
        public GridLayout actions;

        public UnitHolder(View itemView) {
            super(itemView);
            partIndex = itemView.findViewById(R.id.tv_part_index);
            label = itemView.findViewById(R.id.tv_label);
            more = itemView.findViewById(R.id.iv_unit_more);
            actions = itemView.findViewById(R.id.gl_unit_actions);
        }
    }

    public class ClazzHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView memberCount;
        public TextView inviteCode;

        public ClazzHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_name);
            memberCount = itemView.findViewById(R.id.tv_member_count);
            inviteCode = itemView.findViewById(R.id.invite_code);
        }
    }

    public class EntryHolder extends RecyclerView.ViewHolder {
        public EntryHolder(View itemView) {
            super(itemView);
        }
    }

    public interface UnitActionListener {
        void onClazzClick(Clazz clazz);
        void onUnitMoreClick(CourseUnit unit);
        void onClazzEntryClick();
        void onUnitItemClick(CourseUnit unit, String content);
        void onUnitFoldChanged(CourseUnit unit, boolean isFold, int unitPosition);
    }
}
