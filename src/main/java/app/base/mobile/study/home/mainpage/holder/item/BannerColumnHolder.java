package app.base.mobile.study.home.mainpage.holder.item;

import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elnoren.mobile.study.home.mainpage.bean.ColumnData;

/**
 * A banner column: its entries page sideways one at a time. The adapter saves and restores the
 * page shown while the row is recycled.
 */
public class BannerColumnHolder extends ColumnHolder {

    public BannerColumnHolder(View itemView) {
        super(itemView, RecyclerView.HORIZONTAL);
        new PagerSnapHelper().attachToRecyclerView(listView);
    }

    @Override
    public String getActionText(ColumnData item) {
        return null;
    }

    @Override
    public void onActionClick(ColumnData item) {
        if (clickListener != null) {
            clickListener.onResourceClick(item);
        }
    }
}
