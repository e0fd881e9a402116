package app.meeting.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.conferencesw.LessonOnlineManager;
import com.elnoren.mobile.conferencesw.PageViewData;
import com.elnoren.mobile.conferencesw.UserStatusData;
import com.elnoren.mobile.conferencesw.view.MeetGridView;
import com.elnoren.mobile.conferencesw.view.MeetMainView;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the lesson room: page 0 is the main view with the focused user (screen share or the
 * teacher), every later page is a grid of up to four members.
 */
public class MeetPagerAdapter extends PagerAdapter {
    /**
     * Delay of a scheduled refresh, so a burst of status changes redraws the pages once.
     */
    public static final int REFRESH_DELAY_MS = 500;

    public interface MeetPageListener {
        /**
         * Called after the pages were rebound to new data.
         */
        void onAdapterDataChanged(List<PageViewData> pages);

        /**
         * The page the pager shows now.
         */
        int getCurrentPosition();
    }

    public Context context;
    public MeetPageListener callback;
    public List<PageViewData> pages = new ArrayList<>();
    public MeetMainView mainView;
    public SparseArray<MeetGridView> gridViews = new SparseArray<>();
    public Handler handler = new Handler(Looper.getMainLooper());
    public Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            notifyDataSetChanged();
        }
    };

    public MeetPagerAdapter(Context context) {
        this.context = context;
    }

    public void setCallback(MeetPageListener callback) {
        this.callback = callback;
    }

    /**
     * The list is kept, not copied: the owner fills it and then calls notifyDataSetChanged or
     * scheduleRefresh.
     */
    public void setPendingPages(List<PageViewData> pages) {
        this.pages = pages == null ? new ArrayList<PageViewData>() : pages;
    }

    public MeetMainView getMainView() {
        return mainView;
    }

    @Override
    public int getCount() {
        return pages == null ? 0 : pages.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view;
        if (position == 0) {
            if (mainView == null) {
                mainView = new MeetMainView(context);
            }
            bindMainView();
            view = mainView;
        } else {
            MeetGridView gridView = gridViews.get(position);
            if (gridView == null) {
                gridView = new MeetGridView(context);
                gridViews.put(position, gridView);
            }
            bindGridView(position, gridView);
            view = gridView;
        }
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
        if (position != 0) {
            gridViews.remove(position);
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    /**
     * Pages still in range keep their view and are rebound in notifyDataSetChanged; pages past
     * the new count are dropped.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        if (object == mainView) {
            return getCount() > 0 ? POSITION_UNCHANGED : POSITION_NONE;
        }
        int index = gridViews.indexOfValue((MeetGridView) object);
        if (index >= 0 && gridViews.keyAt(index) < getCount()) {
            return POSITION_UNCHANGED;
        }
        return POSITION_NONE;
    }

    @Override
    public void notifyDataSetChanged() {
        handler.removeCallbacks(refreshTask);
        bindMainView();
        for (int i = 0; i < gridViews.size(); i++) {
            int position = gridViews.keyAt(i);
            if (position < getCount()) {
                bindGridView(position, gridViews.valueAt(i));
            }
        }
        super.notifyDataSetChanged();
        if (callback != null) {
            callback.onAdapterDataChanged(pages);
        }
    }

    /**
     * Redraws the page on screen at once and the others after REFRESH_DELAY_MS; a refresh
     * scheduled again before then replaces the pending one.
     */
    public void scheduleRefresh() {
        handler.removeCallbacks(refreshTask);
        if (callback != null) {
            int current = callback.getCurrentPosition();
            if (current == 0) {
                bindMainView();
            } else if (gridViews.get(current) != null && current < getCount()) {
                bindGridView(current, gridViews.get(current));
            }
        }
        handler.postDelayed(refreshTask, REFRESH_DELAY_MS);
    }

    private void bindMainView() {
        if (mainView == null) {
            return;
        }
        UserStatusData focused = null;
        if (getCount() > 0 && pages.get(0) != null && !pages.get(0).isEmpty()) {
            focused = pages.get(0).get(0);
        }
        mainView.setStatusData(focused);
    }

    private void bindGridView(int position, MeetGridView gridView) {
        PageViewData page = position < getCount() ? pages.get(position) : null;
        gridView.setData(page == null ? new ArrayList<UserStatusData>() : page, LessonOnlineManager.layoutMode);
    }
}
