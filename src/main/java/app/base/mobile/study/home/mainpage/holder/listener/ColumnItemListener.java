package app.base.mobile.study.home.mainpage.holder.listener;

import com.elnoren.mobile.study.home.mainpage.bean.ColumnData;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;

/**
 * Clicks on a recommended column card and its resources. Hosts override the callbacks their
 * screen offers; the rest are ignored.
 */
public interface ColumnItemListener {

    default void onMoreClick(RecommendData item) {
    }

    default void onResourceClick(ColumnData data) {
    }

    default void onSubscribeClick(ColumnData data) {
    }

    default void onJoinGroupClick(ColumnData data) {
    }

    default void onColumnClick(ColumnData data) {
    }

    default void onColumnCollapse(ColumnData data) {
    }

    default void onColumnExpand(ColumnData data) {
    }

    default void onColumnJoin(ColumnData data) {
    }
}
