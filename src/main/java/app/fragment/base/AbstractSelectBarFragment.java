/*
 * Keeps a GeneralSelectBar indicator in step with the ViewPager managed by the parent class.
 * onPageScrolled moves it by page and fraction during scrolling, and onActivityCreated places it
 * at the starting tab. onPageSelected moves it directly only when the last reported scroll state
 * is idle and the page differs from the stored selection. selectBar is looked up by id in
 * onViewCreated, so it is set before onActivityCreated uses it.
 */
package app.fragment.base;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.widget.GeneralSelectBar;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public abstract class AbstractSelectBarFragment extends AbstractViewPagerAndRadioGroupFragment {
	public static final String TAG5 = AbstractSelectBarFragment.class.getSimpleName() ;
	public GeneralSelectBar selectBar;
	/**
	 * Last state from onPageScrollStateChanged; onPageSelected reads it.
	 */
	public int scrollState;

	public void scrollSelectBar(int position, float positionOffset) {
        selectBar.scrollIndicator(position, positionOffset,0);
    }

	@Override
	public void onPageScrollStateChanged(int state) {
		super.onPageScrollStateChanged(state);
		this.scrollState = state;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		int position = getSelectedItemPosition();
		scrollSelectBar(position, 0);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
		super.onPageScrolled(position, positionOffset, positionOffsetPixels);
		scrollSelectBar(position, positionOffset);
	}

	@Override
	public void onPageSelected(int position) {
		NBSActionInstrumentation.onPageSelectedEnter(position, this);
		// Checked before super.onPageSelected, so that getSelectedItemPosition still returns the
		// previous page.
		if (scrollState == ViewPager.SCROLL_STATE_IDLE && getSelectedItemPosition() != position) {
			scrollSelectBar(position, 0);
		}
		super.onPageSelected(position);
		NBSActionInstrumentation.onPageSelectedExit();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		selectBar = (GeneralSelectBar) view.findViewById(R.id.selectBar);
	}

}
