/*
 * Shows a history list of video items in a RecyclerView. Each row has a cover image, an optional
 * duration badge, the title, a fixed caption and the last-play time. setItems either replaces or
 * appends to the adapter's own list and then redraws every row, and getItem and getItemsAfter read
 * from that same list. onCreateViewHolder inflates HistoryHolder rows and onBindViewHolder fills
 * them. Each holder builds its badge background once, when it is created.
 */
package app.mainpage.video.label.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.image3.TimeFormatter2;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.study.home.mainpage2.video.bean.VideoItem;

import app.core.base.util.DisplayUtils;
import app.media.image.ImageLoader2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;

    public List<VideoItem> items = new ArrayList<>();
    /**
     * The pattern gives month-day and 24-hour time, so a play time of March 5 at 14:07 shows as
     * 03-05 14:07. The one formatter is shared by every bind.
     */
    @SuppressLint("SimpleDateFormat")
    public final SimpleDateFormat dfmt = new SimpleDateFormat("MM-dd HH:mm");

    public HistoryAdapter(Context context) {
        this.context = context;
    }

    /**
     * With refresh false the list is cleared first, so the call replaces the contents. With
     * refresh true the new items are appended after the existing ones. A null list still clears
     * when refresh is false, and it still triggers a full redraw.
     */
    public void setItems(List<VideoItem> items,boolean refresh) {
        if(!refresh) {
            this.items.clear();
        }
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    /**
     * Collects the items after position, skipping any whose isBanner flag is non-zero. The last
     * index and any out-of-range position give an empty list. For example, with 5 items and
     * position 2, only indexes 3 and 4 are checked.
     */
    public List<VideoItem> getItemsAfter(int position){
        List<VideoItem> res = new ArrayList<>();
        if(position<0||position>=items.size()-1){
            return res;
        }
        for(int i = position+1;i<items.size();i++){
            VideoItem item = items.get(i);
            if(item.getIsBanner()==0) {
                res.add(item);
            }
        }
        return res;
    }

    /**
     * Returns null instead of throwing for an index outside 0..size-1.
     */
    public VideoItem getItem(int position){
        if(position<0||position>=items.size()){
            return null;
        }
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HistoryHolder) {
            HistoryHolder h = (HistoryHolder) holder;
            VideoItem item = items.get(position);
            ImageLoader2.load(context, item.getCoverUrl(), h.coverView, R.drawable.ic_default_image_bg);
            AttVideo video = item.getAttVideoInfo();
            if (video != null) {
                // The length is scaled by 1000 in long arithmetic before formatting, so a large
                // length cannot overflow int.
                String duration = TimeFormatter2.format(video.getVideoLength() * 1000L, TimeFormatter2.Format.TT, 2);
                h.durationView.setText(duration);
                h.durationView.setVisibility(View.VISIBLE);
            } else {
                // The badge is hidden explicitly because a recycled holder may still show the
                // duration from an earlier row.
                h.durationView.setVisibility(View.GONE);
            }
            h.titleView.setText(item.getTitle());
            h.seeTagView.setText("浏览时间");
            // The Date constructor treats getLastPlayTime as epoch milliseconds.
            h.seeTimeView.setText(dfmt.format(new Date(item.getLastPlayTime())));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new HistoryHolder(LayoutInflater.from(context).inflate(R.layout.item_main_video_history, parent, false));
    }


    /**
     * Looks up the row views once per inflated layout, so each bind only sets values.
     */
    public static class HistoryHolder extends RecyclerView.ViewHolder {

        public ImageView coverView;
        public TextView durationView;
        public TextView titleView;
        public TextView seeTagView, seeTimeView;

        public HistoryHolder(@NonNull View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.iv_video);
            durationView = itemView.findViewById(R.id.tv_video_time);
            titleView = itemView.findViewById(R.id.tv_video_title);
            seeTagView = itemView.findViewById(R.id.tv_see_tag);
            seeTimeView = itemView.findViewById(R.id.tv_see_time);
            durationView.setBackground(createBackground());
        }

        /**
         * Semi-transparent dark fill with 2dp corners, converted to pixels through the holder's
         * context; it sits behind the duration text.
         */
        private GradientDrawable createBackground() {
            GradientDrawable gd = new GradientDrawable();
            gd.setColor(Color.parseColor("#80000000"));
            gd.setCornerRadius(DisplayUtils.dp2px(itemView.getContext(), 2.0F));
            gd.setShape(GradientDrawable.RECTANGLE);
            return gd;
        }
    }
}
