/*
 * Shows the expressions of the first pack from ExpressionManager as pages of ten in a ViewPager
 * with a circle page indicator, and forwards a tapped expression to a ChatInputListener.
 * onCreateView finds the views and loads the expressions. onActivityCreated takes the host
 * activity as listener when it implements ChatInputListener, then builds all pages at once. The
 * pages are kept in pageViews and handed to SmilePagerAdapter, which only adds and removes those
 * same views. The NBS calls around the lifecycle methods report this fragment's creation, start,
 * resume and pause to that tracing library.
 */
package chat.conversation.ui;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.bean.ExpressionInfo;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.viewpagerindicator.CirclePageIndicator;

import app.attachment.videoupload.ExpressionManager;
import app.base.BaseFragment;
import app.swipeback.view.ViewUtils;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class SmileFragment extends BaseFragment {

    public CirclePageIndicator indicator;
    public ViewPager viewPager;
    /**
     * All page views, built once in setupPages and reused by the pager adapter.
     */
    public List<View> pageViews;

    public ExpressionManager expressionHelper;
    public List<ExpressionInfo> expressions;
    public NBSTraceUnit _nbs_trace;

    /**
     * Pages are prebuilt views, so each view is its own page key. instantiateItem adds and returns
     * it, isViewFromObject compares identity, and destroyItem only detaches it.
     */
    public class SmilePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = pageViews.get(position);
            container.addView(page);
            return page;
        }
    }

    /**
     * Receives selected expressions. A host activity that implements ChatInputListener replaces
     * any value set earlier through setCallback.
     */
    public ChatInputListener callback;

    public void setCallback(ChatInputListener callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(SmileFragment.class.getName());

        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(SmileFragment.class.getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(SmileFragment.class.getName(), "com.elnoren.mobile.chat.ui.ElnoRenSmileFragment", container);

        View view = inflater.inflate(R.layout.fra_elnoren_smile, null);
        viewPager = ViewUtils.findView(view, com.gartetor.R.id.viewPager);
        indicator = ViewUtils.findView(view, com.gartetor.R.id.vIndicator);
        expressionHelper = ExpressionManager.getInstance(getActivity());
        // Reads the first pack, so ExpressionManager must offer at least one.
        expressions = expressionHelper.getPacks().get(0).getExpressions();
        NBSFragmentSession.fragmentOnCreateViewEnd(SmileFragment.class.getName(), "com.elnoren.mobile.chat.ui.ElnoRenSmileFragment");
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() instanceof ChatInputListener) {
            // The click listeners read callback at tap time, so a later setCallback call also
            // takes effect.
            callback = (ChatInputListener) getActivity();
        }
        setupPages();
    }

    public void setCurrentItem(int index){
        // indicator is null until onCreateView has run, so earlier calls are ignored.
        if (indicator != null){
            indicator.setCurrentItem(index);
        }
    }

    private void setupPages() {
        pageViews = new ArrayList<View>();
        int pageSize = 10;
        // Ceiling division: 23 expressions give 22 / 10 + 1 = 3 pages holding 10, 10 and 3 items.
        // 0 expressions give one empty page, because Java truncates -1 / 10 to 0.
        int pageCount = ((expressions.size() - 1) / pageSize + 1);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (int i = 0; i < pageCount; i++) {
            View pageView = inflater.inflate(R.layout.fra_elnoren_smile_sub, null);
            GridView gv_smile = ViewUtils.findView(pageView, R.id.gv_smile);
            gv_smile.setAdapter(new ExpressionAdapter(getActivity(), 1,
                    expressions.subList(pageSize * i, Math.min(expressions.size(),pageSize * (i+1)))));
            gv_smile.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    NBSActionInstrumentation.onItemClickEnter(view, position, this);
                    // The item comes from this page's own adapter, so position counts from the
                    // start of the page.
                    ExpressionInfo expression = (ExpressionInfo) parent.getItemAtPosition(position);
                    if (expression != null && callback != null) {
                        callback.onExpressionSelected(expression);
                    }
                    NBSActionInstrumentation.onItemClickExit();
                }
            });
            pageViews.add(pageView);
        }
        SmilePagerAdapter pagerAdapter = new SmilePagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        indicator.setViewPager(viewPager);
        // With a single page the indicator is hidden but keeps its space.
        if (pageCount == 1) {
            indicator.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Each lifecycle override wraps its super call in NBS session calls. onPause reports before
     * super and has no end call.
     */
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(SmileFragment.class.getName(), "com.elnoren.mobile.chat.ui.ElnoRenSmileFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(SmileFragment.class.getName(), "com.elnoren.mobile.chat.ui.ElnoRenSmileFragment");
    }

    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(SmileFragment.class.getName(), "com.elnoren.mobile.chat.ui.ElnoRenSmileFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(SmileFragment.class.getName(), "com.elnoren.mobile.chat.ui.ElnoRenSmileFragment");
    }

    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(SmileFragment.class.getName(), this);
        super.onPause();
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, SmileFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
