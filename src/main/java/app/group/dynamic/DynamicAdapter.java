/*
 * Feeds a RecyclerView from a DataSource2. dataSource.getEnd(position) gives each row's view type,
 * and onCreateViewHolder maps that type to a holder: 0 and 1 to ShareDynamicItemView cards, 2 to a
 * subject card, 3 to a chapter card, -2 to an inflated header, -3 to the footer view and anything
 * else to a blank view. onBindViewHolder picks its branch from the holder's class and hands the
 * DynamicDataInfo at the holder's adapter position to the card. Every row except header and footer
 * forwards clicks and long clicks to contentItemListener, which must be set before a card is
 * tapped.
 */
package app.group.dynamic;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.android.recyclerview.LoadMoreFooterView;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.note.widget.ShareDynamicChapterView;
import com.elnoren.mobile.note.widget.ShareDynamicItemView;
import com.elnoren.mobile.note.widget.ShareDynamicSubjectView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.cache.store.Logger2;
import app.mine.info.UnitDeptViewHolder;
import app.mine.info.WrapContentViewHolder;

import d.g.result.DataSource2;

import widget.loadmore.ViewHolderBinder;
import widget.loadmore.ViewHolderRecycler;

import java.util.ArrayList;
import java.util.List;

public class DynamicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public DynamicItemHandler contentItemListener;

    public ViewHolderBinder clickListener;

    public ViewHolderRecycler longClickListener;

    public ItemRemoveListener removeListener;

    public DataSource2 dataSource;

    /**
     * Hash codes of holders already logged, so each holder hash code is logged only on its first
     * bind; the list only grows, and contains() scans it linearly.
     */
    public List<Integer> seenHashes = new ArrayList<>();

    public interface ItemRemoveListener {
        void removeItem(int position);
    }


    public DynamicAdapter(DataSource2 dataSource) {
        this.dataSource = dataSource;
    }

    public ItemRemoveListener getRemoveListener() {
        return removeListener;
    }

    public LoadMoreFooterView getFooterView() {
        return footerView;
    }

    /**
     * The one footer instance used for every -3 row; it has to be set through setFooterView before
     * RecyclerView creates a holder for that type.
     */
    public LoadMoreFooterView footerView;

    public ViewHolderBinder getClickListener() {
        return clickListener;
    }

    @Override
    public int getItemCount() {
        return dataSource.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type is whatever dataSource.getEnd returns for the row. A value not handled in
        // onCreateViewHolder yields an empty view rather than a card.
        return dataSource.getEnd(position);
    }

    public ViewHolderRecycler getLongClickListener() {
        return longClickListener;
    }

    public DataSource2 getDataSource() {
        return dataSource;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // The holder's hash code identifies the instance, so the log shows which holders
        // RecyclerView creates for each view type as rows are recycled.
        int viewHashCode = holder.hashCode();
        if (!seenHashes.contains(viewHashCode)) {
            seenHashes.add(viewHashCode);
            Logger2.getLogger().d("holder hashCode: " + viewHashCode + " viewType: " + holder.getItemViewType());
        }
        // Dispatch is by holder class, not by the position argument, because the class was fixed
        // from the view type in onCreateViewHolder. A type-1 row reaches this branch and a type-0
        // row the next one, and the two bind the same way. Each branch casts the item at
        // getAdapterPosition() to DynamicDataInfo, so rows of types 0 to 3 must hold that class.
        if (holder instanceof RecommendItemHolder) {
            RecommendItemHolder itemHolder = (RecommendItemHolder) holder;
            DynamicDataInfo dynamicRecommendInfo = (DynamicDataInfo) dataSource.get(holder.getAdapterPosition());
            ShareDynamicItemView itemView = (ShareDynamicItemView) itemHolder.itemView;
            itemView.setDynamicDataInfo(dynamicRecommendInfo);
            itemView.setContentItemListener(contentItemListener);
            // Runs on every bind, so a recycled card is themed again along with its new data.
            itemView.applyTheme();
        } else if (holder instanceof DynamicItemHolder) {
            DynamicItemHolder itemHolder = (DynamicItemHolder) holder;
            DynamicDataInfo dynamicDataInfo = (DynamicDataInfo) dataSource.get(holder.getAdapterPosition());
            ShareDynamicItemView itemView = (ShareDynamicItemView) itemHolder.itemView;
            itemView.setDynamicDataInfo(dynamicDataInfo);
            itemView.setContentItemListener(contentItemListener);
            itemView.applyTheme();
        } else if (holder instanceof SubjectCardHolder) {
            SubjectCardHolder subjectCardHolder = (SubjectCardHolder) holder;
            DynamicDataInfo dynamicDataInfo = (DynamicDataInfo) dataSource.get(holder.getAdapterPosition());
            ShareDynamicSubjectView itemView = (ShareDynamicSubjectView) subjectCardHolder.itemView;
            itemView.setDynamicRecommendInfo(dynamicDataInfo);
        } else if (holder instanceof ChapterViewHolder) {
            ChapterViewHolder chapterViewHolder = (ChapterViewHolder) holder;
            DynamicDataInfo dynamicDataInfo = (DynamicDataInfo) dataSource.get(holder.getAdapterPosition());
            ShareDynamicChapterView itemView = (ShareDynamicChapterView) chapterViewHolder.itemView;
            itemView.setDynamicRecommendInfo(dynamicDataInfo);
        }

        // 头部和加载更多脚部不响应点击
        int viewType = getItemViewType(holder.getAdapterPosition());
        // Types other than -2 and -3 get both listeners, including the blank fallback view. Each
        // bind replaces the listeners left on the recycled view by its previous row.
        if (viewType != -2 && viewType != -3) {
            // Clicks report the holder's current adapter position, read when the click happens.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    int currentPosition = holder.getAdapterPosition();
                    // A holder whose row was removed or not yet laid out reports NO_POSITION. In
                    // that case the click is dropped instead of reaching the handler with -1.
                    if (currentPosition != RecyclerView.NO_POSITION) {
                        contentItemListener.onItemClick(v, currentPosition);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    NBSActionInstrumentation.onLongClickEventEnter(v, this);
                    int currentPosition = holder.getAdapterPosition();
                    // Short-circuits, so the handler is not called for NO_POSITION. It returns
                    // false in that case, so the long press is not consumed.
                    boolean result = currentPosition != RecyclerView.NO_POSITION
                            && contentItemListener.onItemLongClick(v, currentPosition);
                    NBSActionInstrumentation.onLongClickEventExit();
                    return result;
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Converts 5 dp to pixels for the screen density and truncates: at density 2.0 this is 10
        // px, and at 1.5 it is 7.5, which becomes 7. The same side padding goes on each card type
        // below.
        int leftAlignDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, parent.getContext().getResources().getDisplayMetrics());
        if (viewType == 1) {
            ShareDynamicItemView itemView = new ShareDynamicItemView(parent.getContext());
            itemView.setPaddingLeft(leftAlignDp);
            itemView.setPaddingRight(leftAlignDp);
            return new RecommendItemHolder(itemView);
        } else if (viewType == 0) {
            ShareDynamicItemView itemView = new ShareDynamicItemView(parent.getContext());
            itemView.setPaddingLeft(leftAlignDp);
            itemView.setPaddingRight(leftAlignDp);
            return new DynamicItemHolder(itemView);
        } else if (viewType == 2) {
            ShareDynamicSubjectView itemView = new ShareDynamicSubjectView(parent.getContext());
            itemView.setPaddingLeft(leftAlignDp);
            itemView.setPaddingRight(leftAlignDp);
            return new SubjectCardHolder(itemView);
        } else if (viewType == 3) {
            ShareDynamicChapterView itemView = new ShareDynamicChapterView(parent.getContext());
            itemView.setPaddingLeft(leftAlignDp);
            itemView.setPaddingRight(leftAlignDp);
            return new ChapterViewHolder(itemView);
        } else if (viewType == -2) {
            // Inflated with attachToRoot false, so the parent's layout params apply but
            // RecyclerView attaches the view itself.
            return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.personal_info_header_tab_note, parent, false));
        } else if (viewType == -3) {
            // Wraps the footerView instance set earlier instead of creating a new view.
            return new WrapContentViewHolder(footerView);
        } else {
            // Fallback for any unhandled type is an empty View, which still receives click
            // listeners in onBindViewHolder.
            return new UnitDeptViewHolder(new View(parent.getContext()));
        }
    }

    public void setFooterView(LoadMoreFooterView footerView) {
        this.footerView = footerView;
    }

    public void setContentItemListener(DynamicItemHandler contentItemListener) {
        this.contentItemListener = contentItemListener;
    }

    public void setClickListener(ViewHolderBinder clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * The handler gets the clicks and long clicks of the content cards.
     */
    public void setClickListener(DynamicItemHandler contentItemListener) {
        this.contentItemListener = contentItemListener;
    }

    public void setLongClickListener(ViewHolderRecycler longClickListener) {
        this.longClickListener = longClickListener;
    }

    public void setRemoveListener(ItemRemoveListener removeListener) {
        this.removeListener = removeListener;
    }

    /**
     * The card holder classes add nothing to ViewHolder; their class alone selects the binding
     * branch in onBindViewHolder.
     */
    public static class DynamicItemHolder extends RecyclerView.ViewHolder {
        public DynamicItemHolder(ShareDynamicItemView view) {
            super(view);
        }
    }

    public static class RecommendItemHolder extends RecyclerView.ViewHolder {
        public RecommendItemHolder(ShareDynamicItemView view) {
            super(view);
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class SubjectCardHolder extends RecyclerView.ViewHolder {
        public SubjectCardHolder(ShareDynamicSubjectView view) {
            super(view);
        }
    }

    public static class ChapterViewHolder extends RecyclerView.ViewHolder {
        public ChapterViewHolder(ShareDynamicChapterView view) {
            super(view);
        }
    }

}
