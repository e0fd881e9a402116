/*
 * Navigation fragment whose view is a SwipeBackLayout wrapping the result of the subclass's
 * createContentView; a swipe back pops the host fragment manager's back stack. The layout is built
 * on the first onCreateView and cached in swipeBackLayout, so later view creations reuse it and
 * createContentView runs once per instance. setSlideMode changes the cached layout. The lifecycle
 * overrides wrap each super call in begin and end tracing calls keyed by this base class name.
 */
package app.swipeback;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartetor.widget.SwipeBackLayout;
import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

/**
 * 有Swipe功能的Fragment
 * 
 * 子类通过实现createContentView方法提供自己的布局内容
 *
 */
@NBSInstrumented
public abstract class SwipeBackChildFragment extends NavigationFragment implements SwipeBackLayout.OnSwipeBackListener {
	
	public SwipeBackLayout swipeBackLayout;
	public NBSTraceUnit traceUnit;
	/**
	 * Slide modes for setSlideMode: 0 disables swiping, 1 allows it without the screen-edge limit,
	 * and 2 allows it only with that limit.
	 */
	public static final int MODE_FORBID_SLIDE = 0;
	public static final int MODE_FREE_SLIDE = 1;
	public static final int MODE_EDGE_SLIDE = 2;
	
	@Override
	public View onCreateView(LayoutInflater rewriteInflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		NBSFragmentSession.fragmentOnCreateViewBegin(SwipeBackChildFragment.class.getName(),
				"com.elnoren.core.BaseSwipeBackChildFragment", container);
		// Only the first call inflates; when the view is destroyed and recreated, for example on
		// return from the back stack, the same layout is returned without a new createContentView.
		if (swipeBackLayout == null) {
			swipeBackLayout = (SwipeBackLayout) (rewriteInflater
					.inflate(R.layout.swipe_back_layout, null));
			swipeBackLayout.setCallBackListener(this);
			View contentView = createContentView(rewriteInflater,container,savedInstanceState);
			swipeBackLayout.addView(contentView);
		}
		SwipeBackLayout layout = swipeBackLayout;
		NBSFragmentSession.fragmentOnCreateViewEnd(SwipeBackChildFragment.class.getName(),
				"com.elnoren.core.BaseSwipeBackChildFragment");
		return layout;
	}
	
	/**
	 * 创建内容视图
	 * @return
	 */
	public abstract View createContentView(LayoutInflater rewriteInflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);
	
	
	/**
	 * 设置滑动模式{@link SwipeBackChildFragment#MODE_EDGE_SLIDE},,,,
	 * @param mode
	 */
	public void setSlideMode(int mode) {
		// Called before the first onCreateView this silently does nothing, and any mode other than
		// the three constants is ignored.
		if (null == swipeBackLayout) {
			return ;
		}
		if (mode == MODE_FORBID_SLIDE) {
			swipeBackLayout.setForbidSlide(true);
		}else if(mode == MODE_FREE_SLIDE){
			swipeBackLayout.setScreenEdge(false);
			swipeBackLayout.setForbidSlide(false);
		}else if (mode == MODE_EDGE_SLIDE) {
			swipeBackLayout.setForbidSlide(false);
			swipeBackLayout.setScreenEdge(true);
		}
	}
	
	public void onBeforeFinish() {
	}
	
	@Override
	public void onSwipeBack() {
		try {
			// onBeforeFinish runs even when the fragment then turns out to be detached or its host
			// finishing, in which case nothing is popped.
			onBeforeFinish();
			
			if (isDetachedOrFinishing()) {
				return;
			}
			
			FragmentManager fragmentManager = getFragmentManager();
			if (fragmentManager != null) {
				// popBackStack is asynchronous, so the fragment is removed on the manager's next
				// pass; exceptions are printed and swallowed.
				fragmentManager.popBackStack();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Tracing starts before super.onCreate so that the whole creation falls inside the trace.
		NBSTraceEngine.startTracingInFragment(SwipeBackChildFragment.class.getName());
		super.onCreate(savedInstanceState);
		NBSFragmentSession.fragmentOnCreateEnd(SwipeBackChildFragment.class.getName());
	}

	@Override
	public void onPause() {
		NBSFragmentSession.getInstance().fragmentSessionPause(SwipeBackChildFragment.class.getName(), this);
		super.onPause();
	}

	@Override
	public void onResume() {
		NBSFragmentSession.fragmentSessionResumeBegin(SwipeBackChildFragment.class.getName(),
				"com.elnoren.core.BaseSwipeBackChildFragment");
		super.onResume();
		NBSFragmentSession.fragmentSessionResumeEnd(SwipeBackChildFragment.class.getName(),
				"com.elnoren.core.BaseSwipeBackChildFragment");
	}

	@Override
	public void onStart() {
		NBSFragmentSession.getInstance().fragmentSessionStarted(SwipeBackChildFragment.class.getName(),
				"com.elnoren.core.BaseSwipeBackChildFragment", this);
		super.onStart();
		NBSFragmentSession.fragmentStartEnd(SwipeBackChildFragment.class.getName(),
				"com.elnoren.core.BaseSwipeBackChildFragment");
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		NBSFragmentSession.setUserVisibleHint(isVisibleToUser, SwipeBackChildFragment.class.getName());
		super.setUserVisibleHint(isVisibleToUser);
	}
	
}
