package app.course.unit.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.mobile.R;

import java.util.List;

/**
 * Chapters of a course for the teacher: units (layer 1) as type 0, the chapters below them as
 * type 1. With bullet format "Number" each row shows its label, otherwise a dot.
 */
public class ChapterAdapter extends RecyclerView.Adapter<ChapterAdapter.ChapterHolder> {

    public static final int TYPE_UNIT = 0;
    public static final int TYPE_CHAPTER = 1;

    public Context context;
    public List<Knowledge> chapters;
    public boolean editable;
    public String bulletFormat;
    public ChapterActionListener listener;

    public ChapterAdapter(Context context, List<Knowledge> chapters) {
        this.context = context;
        this.chapters = chapters;
    }

    @Override
    public int getItemCount() {
        return chapters.size();
    }

    public Knowledge getItem(int position) {
        return chapters.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).layer <= 1 ? TYPE_UNIT : TYPE_CHAPTER;
    }

    @Override
    public ChapterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_course_chapter, parent, false);
        return new ChapterHolder(view);
    }

    @Override
    public void onBindViewHolder(ChapterHolder holder, int position) {
        final Knowledge knowledge = getItem(position);
        int viewType = getItemViewType(position);
        if ("Number".equals(bulletFormat)) {
            holder.labelView.setText(knowledge.label);
        } else {
            holder.labelView.setText(viewType == TYPE_UNIT ? "" : "•");
        }
        holder.nameView.setText(knowledge.name);
        // Sub-chapters are indented by their depth below the unit.
        int indent = (int) (16 * context.getResources().getDisplayMetrics().density);
        holder.itemView.setPadding(Math.max(knowledge.layer - 1, 0) * indent, 0, 0, 0);
        if (editable && viewType == TYPE_UNIT) {
            holder.addView.setVisibility(View.VISIBLE);
            holder.addView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAddClick(knowledge);
                    }
                }
            });
        } else {
            holder.addView.setVisibility(View.GONE);
            holder.addView.setOnClickListener(null);
        }
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setBulletFormat(String bulletFormat) {
        this.bulletFormat = bulletFormat;
    }

    public void setChapterActionListener(ChapterActionListener listener) {
        this.listener = listener;
    }

    public interface ChapterActionListener {

        void onAddClick(Knowledge knowledge);

        void onStartDrag(RecyclerView.ViewHolder holder);
    }

    public static class ChapterHolder extends RecyclerView.ViewHolder {
        public TextView labelView;
        public TextView nameView;
        public View addView;

        public ChapterHolder(View itemView) {
            super(itemView);
            labelView = (TextView) itemView.findViewById(R.id.tv_label);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            addView = itemView.findViewById(R.id.iv_add);
        }
    }
}
