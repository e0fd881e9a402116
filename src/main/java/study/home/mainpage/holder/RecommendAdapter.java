/*
 * Drives the home recommendation list: the data source decides each row's view type and item, and
 * this adapter maps each type to a holder layout and binds it. Holders derived from
 * BaseRecommendHolder get the shared listeners and exposure filter before bind. Banner holders
 * have their state saved when recycled and restored on the next bind of the same item id. Attach
 * and detach time how long each resource item stays on screen, filling the visible and viewed
 * lists.
 */
package study.home.mainpage.holder;

import android.content.Context;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.mainpage.RecommendType;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;

import app.base.mobile.study.home.mainpage.holder.listener.ColumnItemListener;
import app.base.mobile.study.home.mainpage.holder.listener.RecommendActionListener;
import app.base.mobile.study.home.mainpage.holder.listener.RecommendDataListener;
import app.base.mobile.study.home.mainpage.holder.item.AudioColumnHolder;
import app.base.mobile.study.home.mainpage.holder.item.BannerColumnHolder;
import app.base.mobile.study.home.mainpage.holder.item.BookColumnHolder;
import app.base.mobile.study.home.mainpage.holder.item.ClassicColumnHolder;
import app.base.mobile.study.home.mainpage.holder.item.GroupColumnHolder;
import app.base.mobile.study.home.mainpage.holder.item.JournalColumnHolder;
import app.base.mobile.study.home.mainpage.holder.item.SubjectColumnHolder;
import app.base.mobile.study.home.mainpage.holder.item.VideoColumnHolder;
import app.base.mobile.study.home.mainpage.holder.item.OtherRecommendHolder;
import app.base.mobile.study.home.mainpage.holder.item.BookRecommendHolder;
import app.base.mobile.study.home.mainpage.holder.item.LiveRecommendHolder;
import app.base.mobile.study.home.mainpage.holder.item.VideoRecommendHolder;
import app.base.mobile.study.home.mainpage.holder.item.RecommendHolder;
import app.base.mobile.study.home.mainpage.holder.item.WebPluginManager;
import app.home.recommend.RecommendDataSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页推荐列表
 *
 */
public class RecommendAdapter extends RecyclerView.Adapter {

    /**
     * Used to inflate every holder layout.
     */
    public Context context;
    public RecommendDataSource dataSource;

    @Override
    public int getItemViewType(int position) {
        // View types are ordinals of RecommendType.AdapterType, matched one by one in
        // onCreateViewHolder.
        return dataSource.getItemType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The chain compares against enum ordinals, and several types share a layout; for example,
        // book, journal and group columns all use the horizontal column layout.
        if (viewType == RecommendType.AdapterType.ITEM_TYPE_RECOMMEND.ordinal()) {
            return new RecommendHolder(LayoutInflater.from(context).inflate(R.layout.item_home_page_recommend, null));
        } else if (viewType == RecommendType.AdapterType.ITEM_TYPE_RECOMMEND_VIDEO.ordinal()) {
            return new VideoRecommendHolder(LayoutInflater.from(context).inflate(R.layout.item_home_page_recommend_video, null));
        } else if (viewType == RecommendType.AdapterType.ITEM_TYPE_RECOMMEND_LIVE.ordinal()) {
            return new LiveRecommendHolder(LayoutInflater.from(context).inflate(R.layout.item_home_recommend_live, null));
        } else if (viewType == RecommendType.AdapterType.ITEM_TYPE_COLUMN_VIDEO.ordinal()) {
            return new VideoColumnHolder(LayoutInflater.from(context).inflate(R.layout.home_video_view, null));
        } else if (viewType == RecommendType.AdapterType.ITEM_TYPE_COLUMN_BOOK.ordinal()) {
            return new BookColumnHolder(LayoutInflater.from(context).inflate(R.layout.item_home_recommend_column_horizontal, null));
        } else if (viewType == RecommendType.AdapterType.ITEM_TYPE_COLUMN_JOURNAL.ordinal()) {
            return new JournalColumnHolder(LayoutInflater.from(context).inflate(R.layout.item_home_recommend_column_horizontal, null));
        } else if (viewType == RecommendType.AdapterType.ITEM_TYPE_COLUMN_GROUP.ordinal()) {
            return new GroupColumnHolder(LayoutInflater.from(context).inflate(R.layout.item_home_recommend_column_horizontal, null));
        } else if (viewType == RecommendType.AdapterType.ITEM_TYPE_COLUMN_AUDIO.ordinal()) {
            return new AudioColumnHolder(LayoutInflater.from(context).inflate(R.layout.home_common_root_view, null));
        } else if (viewType == RecommendType.AdapterType.ITEM_TYPE_COLUMN_CLASSIC.ordinal()) {
            return new ClassicColumnHolder(LayoutInflater.from(context).inflate(R.layout.home_common_root_view, null));
        } else if (viewType == RecommendType.AdapterType.ITEM_TYPE_COLUMN_SUBJECT.ordinal()) {
            return new SubjectColumnHolder(LayoutInflater.from(context).inflate(R.layout.home_common_root_view, null));
        } else if (viewType == RecommendType.AdapterType.ITEM_TYPE_COLUMN_BANNER.ordinal()) {
            return new BannerColumnHolder(LayoutInflater.from(context).inflate(R.layout.item_home_recommend_column_banner, null));
        } else if (viewType == RecommendType.AdapterType.ITEM_TYPE_RECOMMEND_WEB.ordinal()
                || viewType == RecommendType.AdapterType.ITEM_TYPE_COLUMN_WEB.ordinal()) {
            // 推荐网页
            return new WebPluginManager(LayoutInflater.from(context).inflate(R.layout.item_home_page_web, null), webListener);
        } else if (viewType == RecommendType.AdapterType.ITEM_TYPE_RECOMMEND_BOOK.ordinal()) {
            return new BookRecommendHolder(LayoutInflater.from(context).inflate(R.layout.item_home_recommend_book, null));
        } else {
            // Fallback for any view type not matched above.
            return new OtherRecommendHolder(LayoutInflater.from(context).inflate(R.layout.item_home_other, null));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Holders not derived from BaseRecommendHolder are left unbound here.
        if (holder instanceof BaseRecommendHolder) {
            Object object = dataSource.getItem(position);

            BaseRecommendHolder baseHolder = (BaseRecommendHolder) holder;
            // Collaborators are set before bind so that bind can use them.
            baseHolder.setClickListener(clickListener);
            baseHolder.setDataListener(dataListener);
            baseHolder.setExposureFilter(exposureFilter);
            if (holder instanceof BannerColumnHolder) {
                if (object instanceof RecommendData) {
                    // Restores before bind, using the key that onViewRecycled writes: for item id
                    // 42 the key is column_banner_42. A missing entry passes null to restoreState.
                    baseHolder.restoreState(bannerStates.get("column_banner_" + ((RecommendData) object).getId()));
                }
            }
            baseHolder.bind((RecommendData) object);
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        // A negative position means the holder no longer maps to an item, so there is nothing to
        // track.
        int position = holder.getAdapterPosition();
        if (position < 0) {
            return;
        }
        if (holder instanceof BaseRecommendHolder) {
            RecommendData data = (RecommendData) dataSource.getItem(position);
            // Only items whose data type is RESOURCE are timed, and the attach time is stored on
            // the item itself.
            if (data != null && "RESOURCE".equals(data.getDataType())) {
                // 假定达到这里就已经是可见的了
                data.setTimeTag(System.currentTimeMillis());
                visibleResources.add(data);
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        int position = holder.getAdapterPosition();
        if (position < 0) {
            return;
        }
        if (holder instanceof BaseRecommendHolder) {
            RecommendData data = (RecommendData) dataSource.getItem(position);
            if (data != null && "RESOURCE".equals(data.getDataType())) {
                long now = System.currentTimeMillis();
                // Example: attached at 10000 ms and detached at 11200 ms gives 1200 ms, so the
                // item joins viewedResources; detached at 10800 ms, it does not. A time tag of 0
                // means no recorded attach, and the item is skipped.
                if (data.getTimeTag() > 0) {
                    if (now - data.getTimeTag() >= 1000) {
                        // 可见时间超过1s认为资源被阅读，进行处理
                        viewedResources.add(data);
                    }
                }
                // Resetting the tag makes each attach start a fresh timing, so an item shown again
                // can be added to viewedResources once more.
                data.setTimeTag(0);
                visibleResources.remove(data);
            }
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        // Only banner holders keep state. It is stored under the item id so that a later bind of
        // the same item, in any banner holder, restores it.
        if (holder instanceof BannerColumnHolder) {
            Parcelable state = ((BannerColumnHolder) holder).saveState();
            int position = holder.getAdapterPosition();
            if (position >= 0) {
                Object o = dataSource.getItem(holder.getAdapterPosition());
                if (o instanceof RecommendData) {
                    bannerStates.put("column_banner_" + ((RecommendData) o).getId(), state);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // The row count comes straight from the data source, the same source that getItemViewType
        // and the bind paths read.
        return dataSource.getCount();
    }

    public RecommendAdapter(Context context, RecommendDataSource dataSource) {
        this.context = context;
        this.dataSource = dataSource;
    }

    public RecommendActionListener columnListener;
    public ColumnItemListener clickListener;
    public RecommendDataListener dataListener;
    public WebPluginManager.WebPluginProvider webListener;

    public void setColumnListener(RecommendActionListener columnListener) {
        this.columnListener = columnListener;
    }

    public void setClickListener(ColumnItemListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setDataListener(RecommendDataListener dataListener) {
        this.dataListener = dataListener;
    }

    public void setWebListener(WebPluginManager.WebPluginProvider webListener) {
        this.webListener = webListener;
    }

    // banner资源的位置
    public Map<String, Parcelable> bannerStates = new HashMap<>();

    /**
     * Drops all saved banner states, so later binds start banners afresh.
     */
    public void clearBannerStates() {
        if (bannerStates != null) {
            bannerStates.clear();
        }
    }

    public interface ExposureFilter {
        boolean shouldExpose(RecommendData recommendData);
    }

    /**
     * The default filter delegates to the data source, and every bound holder receives this
     * instance.
     */
    public ExposureFilter exposureFilter = new ExposureFilter() {
        @Override
        public boolean shouldExpose(RecommendData recommendData) {
            return dataSource.canExpose(recommendData);
        }
    };

    /**
     * Items currently attached: added on attach and removed on detach, with removal matched
     * through RecommendData equality.
     */
    public List<RecommendData> visibleResources = new ArrayList<>();
    /**
     * Items that stayed attached for at least 1000 ms; this adapter only appends to it.
     */
    public List<RecommendData> viewedResources = new ArrayList<>();

    /**
     * Returns the live list, not a copy.
     */
    public List<RecommendData> getViewedResources() {
        return viewedResources;
    }

    public List<RecommendData> getVisibleResources() {
        return visibleResources;
    }
}
