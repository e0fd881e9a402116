/*
 * Shows Knowledge entries as checkable rows in a RecyclerView. Check state is not kept in the
 * adapter: each bind asks CheckListener for it, and user toggles are reported back to the same
 * listener. Entries with layer 1 are drawn as headings (no divider, 17sp text, theme color); all
 * others get a divider, 16sp text and a fixed color literal. setItems replaces the whole list, and
 * setCheckListener must be called before any row is bound, because bindItem calls the listener
 * directly.
 */
package app.classtask;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.mobile.R;

import java.util.ArrayList;
import java.util.List;

public class KnowledgeAdapter extends RecyclerView.Adapter {

    public Context context;
    public LayoutInflater inflater;
    /**
     * The adapter's own list; setItems clears and refills it, so later changes to the caller's
     * list do not reach the rows.
     */
    public ArrayList<Knowledge> items = new ArrayList<>();
    public CheckListener checkListener;

    public KnowledgeAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Returns Object, so onBindViewHolder casts it back to Knowledge; a position outside items
     * throws IndexOutOfBoundsException.
     */
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Knowledge item = (Knowledge) getItem(position);
        bindItem((ViewHolder) holder, item);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without a parent; RecyclerView attaches the returned holder's view itself.
        View view = inflater.inflate(R.layout.course_chapter_item, null);
        RecyclerView.ViewHolder holder = new KnowledgeAdapter.ViewHolder(view);
        return holder;
    }

    /**
     * Replaces every item and redraws all rows, since notifyDataSetChanged carries no per-item
     * diff.
     */
    public void setItems(List<Knowledge> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    private void bindItem(ViewHolder holder, Knowledge knowledge) {
        // Holders are recycled, so the old listener is removed first; otherwise the setChecked
        // below would report a change for the item this row showed before.
        holder.checkBox.setOnCheckedChangeListener(null);
        if (knowledge.layer == 1) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.divider.setVisibility(View.GONE);
            // Selection lives in the listener, so a recycled row always shows the state for the
            // item now bound rather than what the CheckBox last held.
            final boolean checked = checkListener.isChecked(knowledge);
            holder.checkBox.setChecked(checked);
            holder.checkBox.setButtonDrawable(com.gartetor.R.drawable.checkbox_group_member);
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // The captured knowledge is the item bound at creation; each rebind replaces
                    // this listener so the reported item stays current.
                    checkListener.onCheckChanged(b, knowledge);
                }
            });


            holder.indexText.setText(knowledge.label);
            holder.indexText.setTextColor(context.getResources().getColor(com.gartetor.R.color.normal_title_color));
            holder.titleText.setText(knowledge.name);
            holder.titleText.setTextSize(17);
            holder.titleText.setTextColor(context.getResources().getColor(com.gartetor.R.color.normal_title_color));
        } else {
            // Non-heading rows show the divider and use smaller text, but the check handling
            // matches the heading branch.
            holder.divider.setVisibility(View.VISIBLE);
            holder.checkBox.setVisibility(View.VISIBLE);
            final boolean checked = checkListener.isChecked(knowledge);
            holder.checkBox.setChecked(checked);
            holder.checkBox.setButtonDrawable(com.gartetor.R.drawable.checkbox_group_member);
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    checkListener.onCheckChanged(b, knowledge);
                }
            });

            holder.indexText.setText(knowledge.label);
            holder.indexText.setTextColor(Color.parseColor("#808080"));
            holder.titleText.setText(knowledge.name);
            holder.titleText.setTextSize(16);
            holder.titleText.setTextColor(Color.parseColor("#808080"));
        }
    }

    public void setCheckListener(CheckListener listener) {
        checkListener = listener;
    }

    /**
     * Implemented by the owner of the selection: isChecked answers per item during binding, and
     * onCheckChanged receives each user toggle.
     */
    public interface CheckListener {
        boolean isChecked(Knowledge knowledge);
        void onCheckChanged(boolean checked, Knowledge knowledge);
    }

    /**
     * Looks up the row's views once per inflated layout; the CheckBox id comes from a different R
     * class than the other three.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public CheckBox checkBox;
        public TextView indexText;
        public TextView titleText;
        public View divider;

        public ViewHolder(View view) {
            super(view);
            checkBox = (CheckBox) view.findViewById(com.gartetor.R.id.cbSelector);
            indexText = (TextView) view.findViewById(R.id.tv_part_index);
            titleText = (TextView) view.findViewById(R.id.tv_part_title);
            divider = view.findViewById(R.id.item_divider);
        }
    }
}
