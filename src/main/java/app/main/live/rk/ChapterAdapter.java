package app.main.live.rk;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.rklive.RkChapterEntity;

import java.util.List;

/**
 * The downloaded live chapters of a course: chapter name, teacher and file size. It shows the list
 * instance it is given, so the owner changes that list in place and notifies.
 */
public class ChapterAdapter extends RecyclerView.Adapter<ChapterAdapter.ChapterHolder> {

    private final List<RkChapterEntity> chapters;

    public ChapterAdapter(List<RkChapterEntity> chapters) {
        this.chapters = chapters;
    }

    @NonNull
    @Override
    public ChapterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rk_download_chapter, parent, false);
        return new ChapterHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ChapterHolder holder, int position) {
        RkChapterEntity chapter = chapters.get(position);
        holder.nameView.setText(chapter.getChapterName());
        holder.teacherView.setText(chapter.getTeacher());
        holder.sizeView.setText(Formatter.formatFileSize(holder.itemView.getContext(), chapter.getTotalSize()));
    }

    @Override
    public int getItemCount() {
        return chapters == null ? 0 : chapters.size();
    }

    public static class ChapterHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView teacherView;
        public TextView sizeView;

        public ChapterHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_chapter_name);
            teacherView = itemView.findViewById(R.id.tv_chapter_teacher);
            sizeView = itemView.findViewById(R.id.tv_chapter_size);
        }
    }
}
