/*
 * Activity that inflates a SwipeBackLayout in onCreate and finishes itself, after calling
 * onBeforeFinish, when that layout reports a swipe back.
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
public class SwipeBackActivity  extends BaseActivity implements SwipeBackLayout.OnSwipeBackListener {
	
	public SwipeBackLayout swipeBackLayout;
	
	/**
	 * 是否禁止滑动
	 * @param forbid
	 */
	public void setSlideForbidden(boolean forbid) {
		// Needs onCreate to have run; before that swipeBackLayout is null.
		swipeBackLayout.setForbidSlide(forbid);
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
		// onBeforeFinish runs even if the activity is already finishing, but finish is skipped in
		// that case so it is not called twice.
		if (!isFinishing()) {
			finish();
		}
	}

}
