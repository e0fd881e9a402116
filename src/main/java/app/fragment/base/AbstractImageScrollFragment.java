/*
 * Shows a pager of fragments, one per loaded item, with a title line, page indicators and an
 * automatic page advance every six seconds. Once the view exists, onActivityCreated builds the
 * pager and a load-state child and then calls the subclass's loadData. The task that loadData
 * starts reports back through three callbacks. onPreExecute clears the pages, onUpdateProgress
 * adds one item per result on the UI thread, and onPostExecute selects page 0, reports success or
 * failure and starts autoplay. The running flag is set in onCreateView and cleared in
 * onDestroyView; it is shared by the autoplay thread and its handler and is what stops both.
 */
package app.fragment.base;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.fragment.LoadSateCallback;
import com.elnoren.mobile.widget.MyPagerIndicators;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.image3.LoadedListener;
import app.viewer.LoadStateFragment;
import app.util2.ToastUtils2;
import app.util2.CommonUtils2;
import app.util2.Logger2;
import app.util2.StringUtils3;
import app.model.PageResult;
import app.imageloader.ImageLoader2;
import app.imageloader.ImageLoadListener;
import app.common.file.PathUtils;
import app.task.AsyncCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片滚动控件
 */
@NBSInstrumented
public abstract class AbstractImageScrollFragment<T> extends Fragment implements AsyncCallback, ViewPager.OnPageChangeListener, View.OnTouchListener,LoadStateFragment.ReloadListener {

    public final static String TAG = AbstractImageScrollFragment.class.getSimpleName();

    /**
     * Set in onActivityCreated from the load-state child placed in R.id.loadStateContainer.
     * onPostExecute and onReload call it, so they depend on onActivityCreated having run first.
     */
    public LoadSateCallback loadStateCallback;

    public ViewPager viewPager;
    public ImagePagerAdapter adapter;
    public TextView titleView;
    public MyPagerIndicators indicators;
    public PagerTouchListener touchListener;
    public LoadedListener loadedListener;
    public NBSTraceUnit traceUnit;
    /**
     * Number of indicators added so far. onUpdateProgress passes the current value and then
     * increments it. onPreExecute does not reset it when it clears the pages.
     */
    public int currentIndex = 0;
    /**
     * Read by the autoplay thread and by autoPlayHandler. When false, the thread's loop ends and
     * the handler ignores any messages still queued.
     */
    public boolean running = true;
    public ImageLoader2 imageLoader = ImageLoader2.getInstance();

    /**
     * Implemented by the host activity to learn when a finger goes down on the pager (true) and
     * when it lifts or the gesture is cancelled (false). It is picked up in onAttach.
     */
    public interface PagerTouchListener {
        void onTouchStateChanged(boolean state);
    }

    /**
     * Called on first creation and from onReload. Results must come back through this fragment's
     * AsyncCallback methods.
     */
    public abstract void loadData();

    public abstract String getTitle(T t);

    /**
     * Gives the URL used to cache each item's image locally as the item arrives.
     */
    public abstract String getImageUrl(T t);

    /**
     * The layout must contain the view ids looked up in onCreateView.
     */
    public abstract int getLayoutId();

    /**
     * Builds the page for one item; index is the item's position in the adapter.
     */
    public abstract Fragment createFragment(T t,int index);

    /**
     * Holds the items in arrival order. Every add or clear calls notifyDataSetChanged so the
     * pager's page count matches the list. Page fragments are built on demand through
     * createFragment.
     */
    public class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public List<T> items;

        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);
            items = new ArrayList<T>();
        }

        public void addItem(T t) {
            items.add(t);
            notifyDataSetChanged();
        }

        public void clearItems() {
            items.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Fragment getItem(int position) {
            return createFragment(items.get(position),position);
        }

        public T getData(int position) {
            return items.get(position);
        }

    }

    /**
     * Created on the thread that constructs the fragment, so the background autoplay thread
     * changes pages through it. Message 1 advances one page and wraps around: with 4 pages and
     * page 3 current, next is 4, which equals the count, so page 0 is shown.
     */
    public Handler autoPlayHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (!running) {
                return;
            }
            if (msg.what == 1) {
                int next = viewPager.getCurrentItem() + 1;
                int index = 0;
                if (next == adapter.getCount()) {
                    index = 0;
                } else {
                    index = next;
                }
                viewPager.setCurrentItem(index, true);
            }
        }
    };


    /**
     * Needs onCreateView to have already set viewPager and indicators. The adapter uses the
     * child fragment manager.
     */
    private void setupPager() {

        adapter = new ImagePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        // onPageSelected in this class keeps the title and the selected indicator in step with the
        // current page.
        viewPager.setOnPageChangeListener(this);

        // The listener's count and selection callbacks do nothing. Indicators are added one per
        // item in onUpdateProgress and are selected from onPageSelected and onPostExecute.
        indicators.setPagerIndicatorsListener(new MyPagerIndicators.PagerIndicatorsListener() {

            @Override
            public void onIndicatorCountChanged(int count) {
            }

            @Override
            public int getIndicatorCount() {
                return 4;
            }

            @Override
            public void onIndicatorSelected(int index) {
            }

        });
        // onTouch returns false, so the pager still receives every event and swiping keeps
        // working.
        viewPager.setOnTouchListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The tracing calls bracket the call to super so the recorded span covers it.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Must run before loadData so the adapter already exists when the task's callbacks start
        // clearing and adding items.
        setupPager();

        loadStateCallback = (LoadSateCallback) LoadStateFragment.show(this, getChildFragmentManager(),R.id.loadStateContainer);
        loadData();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Both listeners are optional; the activity receives only the callbacks for the interfaces
        // it implements.
        if (activity instanceof PagerTouchListener) {
            touchListener = (PagerTouchListener) activity;
        }

        if (activity instanceof LoadedListener) {
            loadedListener = (LoadedListener) activity;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.fragment.abstractFragment.AbstractImageScrollFragment", container);
        // Set again here so that a recreated view can restart autoplay after onDestroyView cleared
        // the flag.
        running = true;
        View v = inflater.inflate(getLayoutId(), container, false);
        viewPager = (ViewPager) v.findViewById(R.id.vpImages);
        titleView = (TextView) v.findViewById(R.id.tvPictureNewsTitle);

        indicators = (MyPagerIndicators) v.findViewById(R.id.pagerIndicators);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.fragment.abstractFragment.AbstractImageScrollFragment");
        return v;
    }

    @Override
    public void onDestroyView() {
        // Stops the autoplay thread at its next wake-up and makes queued handler messages do
        // nothing. The activity listeners are dropped so no callbacks reach them after the view is
        // gone.
        running = false;
        touchListener = null;
        loadedListener = null;
        super.onDestroyView();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        NBSActionInstrumentation.onPageSelectedEnter(position, this);
        T t = adapter.getData(position);
        titleView.setText(getTitle(t));
        indicators.setSelectedIndicator(position);
        NBSActionInstrumentation.onPageSelectedExit();
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.fragment.abstractFragment.AbstractImageScrollFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.fragment.abstractFragment.AbstractImageScrollFragment");
    }

    @Override
    public void onPostExecute(Object result) {
        PageResult pageResult = (PageResult)result;
        // A null result, or one with a page count below 1, counts as failure. A result that has
        // pages but a total count of 0 is shown as a retryable failure with the no-data toast.
        boolean success = (result != null && pageResult.getPageCount() >= 1);
        if (success) {
            Logger2.d(TAG, "onPostExecute success");
            if (pageResult.getTotalCount() == 0) {
                ToastUtils2.showToast(getActivity(), R.string.message_no_data);
                loadStateCallback.loadFailed("获取数据为空，点击重试",0);
            } else {
                loadStateCallback.loadSuccess(getChildFragmentManager());
                if(loadedListener!=null){
                    loadedListener.onLoaded();
                }

                // The pager does not report selection of its initial page, so the title and first
                // indicator are set here directly when there are items.
                if (adapter.getCount() > 0) {
                    T t = adapter.getData(0);
                    titleView.setText(getTitle(t));
                    indicators.setSelectedIndicator(0);
                }
                loadStateCallback.loadSuccess(getChildFragmentManager());
                // Starts a new autoplay thread for each successful load.
                startAutoPlay();
            }
        }else{
            loadStateCallback.loadFailed(null,0);
        }
    }

    @Override
    public void onPreExecute() {
        // Clearing notifies the adapter, so the pager drops the old pages at once.
        adapter.clearItems();
    }

    /**
     * Touch start point, and whether the finger has since moved more than 50 on either axis. All
     * three are reset on each ACTION_DOWN.
     */
    public float downX = 0, downY = 0;
    public boolean moved;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Logger2.d(TAG, "ACTION_DOWN x:" + x + ", y:" + y);
                if (touchListener != null) {
                    touchListener.onTouchStateChanged(true);
                }
                downX = x;
                downY = y;
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float movedX = Math.abs(x - downX);
                float movedY = Math.abs(y - downY);
                Logger2.d(TAG, "ACTION_MOVE movedX:" + movedX + ", movedY:" + movedY);
                // Example: down at (100,100), then a move to (140,170) gives movedX 40 and movedY
                // 70. Because 70 is over 50, moved becomes true.
                if (movedX > 50 || movedY > 50) {
                    moved = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (touchListener != null) {
                    touchListener.onTouchStateChanged(false);
                }
                Logger2.d(TAG, "ACTION_MOVE x:" + x + ", y:" + y);
                if (!moved) {

                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (touchListener != null) {
                    touchListener.onTouchStateChanged(false);
                }
                break;
        }
        return false;
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.fragment.abstractFragment.AbstractImageScrollFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.fragment.abstractFragment.AbstractImageScrollFragment");
    }

    // 每 6 秒切换到下一页，直到视图销毁
    private void startAutoPlay() {
        // Only the sleep runs off the UI thread; the actual page change is done by
        // autoPlayHandler. An interrupt just prints the stack trace, and the message may then be
        // sent early.
        new Thread() {
            @Override
            public void run() {
                while (running) {
                    try {
                        sleep(6000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Checked again after the sleep so that no page change is requested if
                    // onDestroyView cleared the flag during the wait.
                    if (running) {
                        autoPlayHandler.sendEmptyMessage(1);
                    }
                }
            }
        }.start();
    }



    @Override
    public void onUpdateProgress(final Object data) {
        // Progress may be reported off the UI thread, so adapter and indicator changes are posted
        // to it. The fragment must still be attached, because getActivity is called directly.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                adapter.addItem((T) data);
                indicators.addIndicator(currentIndex++);

                final String normalPath = getImageUrl((T) data);
                final String localPath = PathUtils.getLocalPath(normalPath);
                // The image is fetched only when a local path exists and no file is there yet. It
                // is then saved as a PNG, and the adapter is notified again so the pages are
                // re-evaluated once the file exists.
                if (!StringUtils3.isEmpty(localPath) && !new File(localPath).exists()) {
                    imageLoader.loadImage(normalPath, new ImageLoadListener() {
                        @Override
                        public void onComplete(String imageUri, View view, Bitmap loadedImage) {
                            if (loadedImage != null) {
                                CommonUtils2.saveBitmapAsPng(loadedImage,localPath);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });


                }

            }

        });
    }


    @Override
    public void onReload() {
        // Shows the loading state again before restarting; the new task's onPreExecute then clears
        // the old pages.
        loadStateCallback.loading(null,0);
        loadData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);

    }
}
