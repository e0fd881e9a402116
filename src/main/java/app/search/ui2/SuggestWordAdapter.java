/*
 * Lists suggestion strings, one TextView each, and colours the first occurrence of the current
 * keyword inside each word. setItems copies the given list and rebinds every row. The keyword is
 * set separately beforehand, so the rebind sees it. A tap reports the bound word to
 * SuggestSelectListener.
 */
package app.search.ui2;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

public class SuggestWordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Never null, since setItems only clears it and copies into it.
     */
    public List<String> items = new ArrayList<>();
    public String keyword;
    public Context context;
    public SuggestSelectListener listener;

    public SuggestWordAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        SuggestViewHolder holder = (SuggestViewHolder) viewHolder;
        String word = items.get(position);
        // keyword must be non-null here. Example: the word "java tutorial" with keyword "java"
        // gives start 0 and a span from 0 to 4. An empty keyword gives start 0 and an empty span,
        // and no match gives -1 and no span.
        int start = word.indexOf(keyword);
        SpannableString spannableString = new SpannableString(word);
        if (start >= 0) {
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF999999")),
                    start,
                    start + keyword.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        holder.wordView.setText(spannableString);
        // Each bind creates a new listener that captures this word, so a recycled view reports the
        // word it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                if (listener != null) {
                    listener.onSuggestSelected(word);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int position) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_source_search_word_tip, viewGroup, false);
        SuggestViewHolder viewHolder = new SuggestViewHolder(itemView);
        return viewHolder;
    }

    public class SuggestViewHolder extends RecyclerView.ViewHolder {
        public TextView wordView;

        public SuggestViewHolder(View itemView) {
            super(itemView);
            wordView = itemView.findViewById(R.id.tvWord);
        }
    }

    /**
     * Copies the items rather than keeping the caller's list; null or empty input leaves the list
     * empty.
     */
    public void setItems(List<String> items) {
        this.items.clear();
        if (items != null && !items.isEmpty()) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setListener(SuggestSelectListener listener) {
        this.listener = listener;
    }

    public interface SuggestSelectListener {
        public void onSuggestSelected(String keyword);
    }
}
