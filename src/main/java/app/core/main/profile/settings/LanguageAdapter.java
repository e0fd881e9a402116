/*
 * Shows a list of languages in a RecyclerView and marks at most one row with a check drawable: the
 * row whose position equals selectedPosition. A tap on a row first reports its item to the
 * registered listener, then moves the mark to that row and redraws the whole list. The caller can
 * preset the marked row with setSelectedPosition before the list is shown. The adapter keeps the
 * list reference it was given.
 */
package app.core.main.profile.settings;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.main.branch.model.LanguageItem;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

public class LanguageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    public List<LanguageItem> languages;
    /**
     * Index of the marked row; a value outside 0 to getItemCount() - 1 marks no row.
     */
    public int selectedPosition;

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public LanguageSelectListener listener;

    public LanguageAdapter(Context context, List<LanguageItem> languages) {
        this.context = context;
        this.languages = languages;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so RecyclerView asks for no rows.
        return languages == null ? 0 : languages.size();
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_set_language, parent, false);
        return new LanguageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        LanguageViewHolder viewHolder = (LanguageViewHolder) holder;
        LanguageItem item = languages.get(position);
        viewHolder.nameView.setText(item.getName());
        // Both branches set the drawable because holders are reused; without the clearing branch,
        // a recycled row would keep the mark of the row it last showed.
        if (selectedPosition == position) {
            viewHolder.checkedView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.folder_selected, 0, 0, 0);
        } else {
            viewHolder.checkedView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                // The listener is optional, and the selection still moves when none is set.
                if (listener != null) {
                    listener.onLanguageSelected(item);
                }
                selectedPosition = position;
                // Rebinding every row clears the old mark and draws the new one in one pass.
                notifyDataSetChanged();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    public class LanguageViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView, checkedView;

        public LanguageViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tvName);
            checkedView = itemView.findViewById(R.id.tvChecked);
        }
    }

    public void setListener(LanguageSelectListener listener) {
        this.listener = listener;
    }

    public interface LanguageSelectListener {
        void onLanguageSelected(LanguageItem item);
    }

}
