/*
 * Base activity that finishes itself on a swipe-back gesture: onCreate inflates a SwipeBackLayout
 * and registers this activity as its listener, and each swipe runs the onBeforeFinish hook before
 * finishing.
 */
package group.topic.detail;

import android.os.Bundle;
import android.view.LayoutInflater;

import com.elnoren.mobile.R;
import com.gartetor.widget.SwipeBackLayout;

import app.swipeback.BaseActivity;

/**
 * 实现右滑关闭activity的基类activity
 */
public class BaseSwipeBackActivity extends BaseActivity implements SwipeBackLayout.OnSwipeBackListener {

    public SwipeBackLayout swipeLayout;

    /**
     * Call only after onCreate, because swipeLayout is null until onCreate inflates it.
     */
    public void setSlideForbidden(boolean slideForbidden) {
        swipeLayout.setForbidSlide(slideForbidden);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        swipeLayout= (SwipeBackLayout)LayoutInflater.from(this).inflate(R.layout.base_swipe_back_layout, null);
        swipeLayout.setOnSwipeBackListener(this);
    }

    /**
     * Empty hook that subclasses override to run work just before a swipe finishes the activity.
     */
    public void onBeforeFinish() {}

    @Override
    public void onSwipeBack() {
        onBeforeFinish();
        // Skips finish when the activity is already finishing, for example when a swipe arrives
        // during a close that has already begun.
        if (!isFinishing()){
            this.finish();
        }
    }
}
