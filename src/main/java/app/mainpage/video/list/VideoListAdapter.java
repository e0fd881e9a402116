/*
 * RecyclerView adapter over a list of video items with two row kinds: banners, where isBanner is
 * 1, and video rows for every other value. Video holders receive the action listener on each bind
 * and release their player when recycled. updateItems either replaces or appends data with the
 * matching notification, and the lookup helpers find items by uuid, by object or by position for
 * callers outside the adapter.
 */
package app.mainpage.video.list;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.mainpage2.video.bean.VideoItem;

import app.base2.util.StringUtils2;
import app.mainpage.video.list.holder.BannerViewHolder;
import app.mainpage.video.list.holder.VideoViewHolder;

import java.util.ArrayList;
import java.util.List;

public class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Public and mutable; changes made directly, rather than through updateItems, send no
     * notification to the RecyclerView.
     */
    public List<VideoItem> items = new ArrayList<>();
    public Context context;
    public VideoActionListener listener;

    public VideoListAdapter(Context context) {
        this.context = context;
    }

    public VideoItem findItemByUuid(String uuid) {
        // When StringUtils2.isNotEmpty rejects the uuid, null is returned without scanning;
        // otherwise the first item with an equal uuid wins.
        if (StringUtils2.isNotEmpty(uuid)) {
            for (VideoItem item : items) {
                if (uuid.equals(item.getUuid())) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * 返回某个item之后的item（非banner）集合
     */
    public List<VideoItem> getNonBannerItemsAfter(int afterItem) {
        List<VideoItem> data = new ArrayList<>();
        // Requires at least one item after afterItem; with 5 items, afterItem 4 or -1 yields an
        // empty list, while afterItem 1 scans indices 2 to 4.
        if (afterItem >= 0 && afterItem < items.size() - 1) {
            for (int i = afterItem + 1; i < items.size(); i++) {
                VideoItem item = items.get(i);
                // Only isBanner 0 counts here, whereas getItemViewType treats any value other than
                // 1 as a video row.
                if (item.getIsBanner() == 0) {
                    data.add(item);
                }
            }
        }
        return data;
    }

    public VideoItem getItem(int position) {
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // View type 1 is a banner and 0 is a video row; onCreateViewHolder maps these back to
        // layouts.
        return items.get(position).getIsBanner() == 1 ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
        VideoItem item = items.get(i);
        if (holder instanceof BannerViewHolder) {
            BannerViewHolder bannerViewHolder = (BannerViewHolder) holder;
            bannerViewHolder.bind(item, i);
        } else if (holder instanceof VideoViewHolder) {
            VideoViewHolder videoHolder = (VideoViewHolder) holder;
            // Set on every bind so a recycled holder always carries the adapter's current
            // listener.
            videoHolder.setListener(listener);
            videoHolder.bind(item, i);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Any type other than 1 inflates the video row layout.
        if (i == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_main_page_video_banner, viewGroup, false);
            return new BannerViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_main_page_video_list, viewGroup, false);
            return new VideoViewHolder(view);
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        // Only video rows hold a player to release; banners need no cleanup.
        if (holder instanceof VideoViewHolder) {
            VideoViewHolder videoHolder = (VideoViewHolder) holder;
            videoHolder.onRecycled();
        }
    }

    public int indexOfItem(VideoItem videoItem) {
        // indexOf matches by equals; null is answered with -1 without searching.
        return videoItem != null ? items.indexOf(videoItem) : -1;
    }

    /**
     * When append is false the list is cleared even if data is null, and the change is notified
     * in that case too.
     */
    public void updateItems(List<VideoItem> data, boolean append) {
        if (!append) {
            items.clear();
        }
        if (data != null) {
            // Captured before addAll so the inserted range starts at the old end; for example, 10
            // items plus 5 appended gives notifyItemRangeInserted(10, 5).
            int nextPosition = items.size();
            items.addAll(data);
            if (!append) {
                notifyDataSetChanged();
            } else {
                notifyItemRangeInserted(nextPosition, data.size());
            }
        } else if (!append) {
            notifyDataSetChanged();
        }
    }

    /**
     * Holders bound before this call keep the old listener until they are bound again.
     */
    public void setVideoActionListener(VideoActionListener listener) {
        this.listener = listener;
    }

    /**
     * 视频item上的行为监听器
     */
    public interface VideoActionListener {

        /**
         * 当点击更多
         *
         * @param item 当前视频
         */
        void onMoreClick(VideoItem item);

        /**
         * 查看创作者详情
         *
         * @param item 当前的视频
         */
        void onCreatorClick(VideoItem item);

        /**
         * 查看视频详情
         *
         * @param item 当前的视频
         */
        void onVideoClick(VideoItem item);
    }
}
