/*
 * Common base for home recommendation row holders. RecommendAdapter injects the click, data and
 * exposure collaborators before calling bind with the row's data. saveState and restoreState carry
 * nothing by default; a subclass overrides them to keep view state across recycling, which the
 * adapter does only for banner holders.
 */
package study.home.mainpage.holder;

import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;

import app.base.mobile.study.home.mainpage.holder.listener.ColumnItemListener;
import app.base.mobile.study.home.mainpage.holder.listener.RecommendDataListener;

public abstract class BaseRecommendHolder extends RecyclerView.ViewHolder {
    public ColumnItemListener clickListener;
    public RecommendDataListener dataListener;
    public RecommendAdapter.ExposureFilter exposureFilter;

    public BaseRecommendHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(RecommendData data);

    public void setClickListener(ColumnItemListener listener) {
        this.clickListener = listener;
    }

    public void setDataListener(RecommendDataListener dataListener) {
        this.dataListener = dataListener;
    }

    public void setExposureFilter(RecommendAdapter.ExposureFilter exposureFilter) {
        this.exposureFilter = exposureFilter;
    }

    public Parcelable saveState() {
        return null;
    }

    public void restoreState(Parcelable state) {
        // ignore by default
    }
}
