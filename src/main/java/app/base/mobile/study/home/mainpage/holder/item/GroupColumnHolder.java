package app.base.mobile.study.home.mainpage.holder.item;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.mainpage.bean.ColumnData;

/**
 * A column of recommended groups, side by side; each has a join button until joined (status 1).
 */
public class GroupColumnHolder extends ColumnHolder {

    public GroupColumnHolder(View itemView) {
        super(itemView, RecyclerView.HORIZONTAL);
    }

    @Override
    public String getActionText(ColumnData item) {
        return itemView.getContext().getString(item.getStatus() == 1
                ? R.string.home20_column_joined : R.string.home20_column_join);
    }

    @Override
    public void onActionClick(ColumnData item) {
        if (clickListener != null && item.getStatus() != 1) {
            clickListener.onJoinGroupClick(item);
        }
    }
}
