package app.base.mobile.study.home.mainpage.holder.item;

import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.mainpage.bean.ColumnData;

/**
 * A column of subscribable resources: each entry with a source has a subscribe button, showing
 * "subscribed" once its status is 1.
 */
public class SubscribeColumnHolder extends ColumnHolder {

    public SubscribeColumnHolder(View itemView, int orientation) {
        super(itemView, orientation);
    }

    @Override
    public String getActionText(ColumnData item) {
        if (item.getSourceData() == null || item.getSourceData().isEmpty()) {
            return null;
        }
        return itemView.getContext().getString(item.getStatus() == 1
                ? R.string.home20_column_subscribed : R.string.home20_column_subscribe);
    }

    @Override
    public void onActionClick(ColumnData item) {
        if (clickListener != null) {
            clickListener.onSubscribeClick(item);
        }
    }
}
