package app.common.base.course.test;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.player.course.model.TestOptionItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Option list of a quiz shown during a course video. A multiple-choice question ("多选题") keeps
 * every checked option; any other type keeps only the last checked one.
 */
public class StudyLauncher extends RecyclerView.Adapter<StudyLauncher.OptionViewHolder> {

    public static final String TYPE_MULTIPLE = "多选题";

    public interface OnOptionCheckListener {
        /**
         * multiple is true for a multiple-choice question, where earlier choices stay checked.
         */
        void onChecked(int position, boolean multiple, TestOptionItem item);

        void onUnchecked(int position, boolean multiple, TestOptionItem item);
    }

    private final Context context;
    private final List<TestOptionItem> options = new ArrayList<>();
    private final Set<Integer> checkedPositions = new HashSet<>();
    private boolean multiple;
    private OnOptionCheckListener listener;

    public StudyLauncher(Context context) {
        this.context = context;
    }

    public void setOnOptionCheckListener(OnOptionCheckListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the options and clears every check.
     */
    public void setData(List<TestOptionItem> items, String questionType) {
        options.clear();
        if (items != null) {
            options.addAll(items);
        }
        multiple = TYPE_MULTIPLE.equals(questionType);
        checkedPositions.clear();
        notifyDataSetChanged();
    }

    @Override
    public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_video_test_option, parent, false);
        return new OptionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final OptionViewHolder holder, int position) {
        TestOptionItem item = options.get(position);
        holder.nameText.setText(item.getName());
        holder.descriptionText.setText(item.getDescription());
        holder.checkBox.setChecked(checkedPositions.contains(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(holder.getAdapterPosition());
            }
        });
    }

    private void toggle(int position) {
        if (position < 0 || position >= options.size()) {
            return;
        }
        TestOptionItem item = options.get(position);
        if (checkedPositions.contains(position)) {
            checkedPositions.remove(position);
            if (listener != null) {
                listener.onUnchecked(position, multiple, item);
            }
        } else {
            if (!multiple) {
                checkedPositions.clear();
            }
            checkedPositions.add(position);
            if (listener != null) {
                listener.onChecked(position, multiple, item);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    public static class OptionViewHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;
        TextView nameText;
        TextView descriptionText;

        public OptionViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.cb_test_option);
            nameText = itemView.findViewById(R.id.tv_test_option_name);
            descriptionText = itemView.findViewById(R.id.tv_test_option_content);
        }
    }
}
