package app.group.note.select;

import android.content.Context;
import android.view.View;

/**
 * Header of a pull-to-refresh list: the list creates its view once and moves it through the pull,
 * release and loading states as the user drags.
 */
public abstract class BaseRefreshHeader {

    public Context context;
    public View headerView;
    /** Whether the header is placed in front of the list's first row. */
    public boolean isAddFronter;
    /** Background resources of the header view, -1 for none. */
    public int headerBackground = -1;
    public int headerBackgroundAlt = -1;

    public BaseRefreshHeader(Context context, boolean isAddFronter) {
        this.context = context;
        this.isAddFronter = isAddFronter;
    }

    public abstract View createView();

    public abstract void reset();

    public abstract void showLoading();

    public abstract void showPullTip();

    public abstract void showReleaseTip();

    public abstract void hideArrow();

    public abstract void onPull(float offsetY, int moveModel);
}
