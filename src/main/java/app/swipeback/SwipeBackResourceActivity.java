/*
 * Activity built on BaseActivity2 that inflates a SwipeBackLayout in onCreate and, after calling
 * onBeforeFinish, finishes itself when the layout reports a swipe back. setSlideMode switches
 * between no swiping, swiping without the edge limit and edge-only swiping. The steps that
 * BaseActivity adds on top of BaseActivity2 are not part of this chain.
 */
package app.swipeback;

import android.os.Bundle;
import android.view.LayoutInflater;

import com.gartetor.widget.SwipeBackLayout;
import com.gartetor.R;

/**
 * 持有SwipeBackLayout,滑动返回时关闭当前Activity.
 * 该功能只针对Activity形容器,基于Activity类开发的功能模块.
 * 
 */
public class SwipeBackResourceActivity extends BaseActivity2 implements SwipeBackLayout.OnSwipeBackListener {
	
	public SwipeBackLayout swipeBackLayout;


	public static final int MODE_FORBID_SLIDE = 0;
	public static final int MODE_FREE_SLIDE = 1;
	public static final int MODE_EDGE_SLIDE = 2;
	
	/**
	 * 设置滑动模式{@link SwipeBackChildFragment#MODE_EDGE_SLIDE},,,,
	 * @param mode
	 */
	public void setSlideMode(int mode) {
		// Before onCreate the layout is null and the call does nothing; values other than the
		// three constants are ignored.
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
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		swipeBackLayout = (SwipeBackLayout) (LayoutInflater.from(this)
				.inflate(R.layout.swipe_back_layout, null));
		swipeBackLayout.setSwipeBackListener(this);
	}

	//滑动返回时关闭页面,关闭前先回调onBeforeFinish.
	@Override
	public void onSwipeBack() {
		onBeforeFinish();
		// Skipping finish while already finishing avoids a second finish, though onBeforeFinish
		// still runs on each swipe.
		if (!isFinishing()) {
			finish();
		}
	}

}
