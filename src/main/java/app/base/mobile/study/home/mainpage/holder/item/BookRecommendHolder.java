package app.base.mobile.study.home.mainpage.holder.item;

import android.view.View;

/**
 * A recommended book: the row layout with a book cover.
 */
public class BookRecommendHolder extends RecommendHolder {

    public BookRecommendHolder(View itemView) {
        super(itemView);
    }
}
