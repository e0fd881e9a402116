package note.detail;

import android.os.Parcelable;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.DynamicRecommendList;
import com.elnoren.mobile.note.widget.ShareDynamicRecommendItemView;

/**
 * The row of recommendations (people and groups) in the notes feed.
 */
public class DynamicItemHelper extends BaseItemProvider<Parcelable, BaseViewHolder> {

    public interface ItemActionListener {
        /**
         * The recommend row asks for another batch: the feed starts again from its first page.
         */
        void onRecommendChangeClick();
    }

    public boolean shareVisible = true;
    public ShareDynamicRecommendItemView.ShareRecommendListener recommendListener;
    public ItemActionListener itemActionListener;

    @Override
    public int viewType() {
        return DynamicRecyclerAdapter.typeRecommend;
    }

    @Override
    public int layout() {
        return R.layout.item_dynamic_recommend_list;
    }

    @Override
    public void convert(BaseViewHolder helper, Parcelable data, int position) {
        if (!(data instanceof DynamicRecommendList)) {
            return;
        }
        ShareDynamicRecommendItemView itemView = (ShareDynamicRecommendItemView) helper.itemView;
        itemView.setRecommendListener(recommendListener);
        itemView.setActionVisible(shareVisible);
        itemView.setOnChangeListener(itemActionListener == null ? null : new Runnable() {
            @Override
            public void run() {
                if (itemActionListener != null) {
                    itemActionListener.onRecommendChangeClick();
                }
            }
        });
        itemView.setRecommendList((DynamicRecommendList) data);
    }

    public void setShareVisible(boolean shareVisible) {
        this.shareVisible = shareVisible;
    }

    public void setRecommendListener(ShareDynamicRecommendItemView.ShareRecommendListener listener) {
        this.recommendListener = listener;
    }

    public void setItemActionListener(ItemActionListener listener) {
        this.itemActionListener = listener;
    }
}
