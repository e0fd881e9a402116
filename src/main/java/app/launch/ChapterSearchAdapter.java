/*
 * Shows a list of Chapter rows in a RecyclerView, with each name's first keyword match tinted, and
 * passes row taps to an optional listener. The owner sets the keyword and listener, passes in a
 * list it later changes in place, and calls notifyDataSetChanged. getItemCount and
 * onBindViewHolder both read that same list instance, so the changes show up without a new
 * adapter.
 */
package app.launch;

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
import com.elnoren.mobile.resource.Chapter;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

public class ChapterSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public List<Chapter> chapters;
    public Context context;
    public String keyword;

    public ChapterSearchAdapter(Context context, List<Chapter> chapters) {
        this.context = context;
        this.chapters = chapters;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows instead of failing.
        return chapters == null ? 0 : chapters.size();
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        ChapterViewHolder chapterViewHolder = (ChapterViewHolder) holder;
        final Chapter chapter = chapters.get(position);
        String chapterName = chapter.getName();
        SpannableString spannableString = new SpannableString(chapterName);
        // Only the first occurrence is tinted. For example, the name "Unit 3 review" with keyword
        // "3" gives start 5 and end 6, so only that one character gets the colour.
        int start = chapterName.indexOf(keyword);
        int end = start + (keyword == null ? 0 : keyword.length());
        // highlight the matched keyword
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        chapterViewHolder.titleView.setText(spannableString);
        // The click listener is set again on every bind because holders are recycled. The captured
        // final chapter ties the tap to the item this row currently shows.
        chapterViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // The listener field is read when the click happens, so a listener set after
                // binding still receives taps.
                if (listener != null) {
                    listener.onChapterClick(chapter);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_subject_chapter_search, parent, false);
        return new ChapterViewHolder(view);
    }

    public static class ChapterViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;

        public ChapterViewHolder(@NonNull View itemView) {
            super(itemView);
            // The title view is looked up once per holder and reused for every later bind of that
            // holder.
            titleView = itemView.findViewById(com.elnoren.ocr.R.id.tvTitle);
        }
    }


    public void setKeyword(String keyword) {
        // Null is stored as the empty string. An empty keyword then gives start 0 and end 0, a
        // zero-length span, so no text is tinted.
        this.keyword = keyword == null ? "" : keyword;
    }

    public ChapterClickListener listener;

    public interface ChapterClickListener {
        void onChapterClick(Chapter chapter);
    }

    public void setListener(ChapterClickListener listener) {
        this.listener = listener;
    }
}
