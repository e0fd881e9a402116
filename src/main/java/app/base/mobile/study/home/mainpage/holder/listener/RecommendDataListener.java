package app.base.mobile.study.home.mainpage.holder.listener;

import android.view.View;

import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;

/**
 * Actions on a recommended note/topic card: follow, open, praise, more menu, source. Hosts
 * override the callbacks their screen offers; the rest are ignored.
 */
public interface RecommendDataListener {

    default void onFollowClick(RecommendData recommendData, int status) {
    }

    default void onValidateFriend(RecommendData data, int position) {
    }

    default void onNoteClick(RecommendData recommendData) {
    }

    default void onAttachmentClick(RecommendData recommendData) {
    }

    default void onPraiseClick(RecommendData recommendData) {
    }

    default void onRecommendPraise(RecommendData recommendData) {
    }

    default void onMoreClick(View view, RecommendData recommendData) {
    }

    default void onPopupClick(View anchor, RecommendData data) {
    }

    default void onSourceClick(RecommendData recommendData) {
    }

    default void onPageClick(String pageText) {
    }

    default void onUserClick(String userName) {
    }
}
