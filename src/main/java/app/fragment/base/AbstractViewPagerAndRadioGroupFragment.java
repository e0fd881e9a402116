/*
 * Base for a tabbed screen in which a RadioGroup and a ViewPager mirror each other. Checking a
 * radio button moves the pager to that button's index, and selecting a page checks the button at
 * that index through selectTab. onCreateView binds both views by id, and onActivityCreated
 * installs the subclass adapter and then selects the starting tab. The starting position comes
 * from the fragment arguments if present, otherwise from saved state, otherwise 0, and it is saved
 * again on every onSaveInstanceState.
 */
package app.fragment.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.elnoren.mobile.R;
import com.elnoren.mobile.widget.ForbidenScrollViewPager;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public abstract class AbstractViewPagerAndRadioGroupFragment extends Fragment implements
		ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {

	public static final String KEY_SELECTED_POSITION = "selectedItemPosition";

	public ForbidenScrollViewPager viewPager;
	public RadioGroup radioGroup;
	public FragmentTabAdapter<?> tabAdapter;
	public int selectedPosition;

	/**
	 * Last radio id accepted by onCheckedChanged; it is checked again when canSelectTab rejects a
	 * new id.
	 */
	public int checkedId;
	
	/**
	 * Pager adapter whose page count follows the RadioGroup, not items. items is extra per-page
	 * data, and changes to it are posted on the enclosing fragment's view, so that view must
	 * already exist.
	 */
	public abstract class FragmentTabAdapter<T> extends FragmentPagerAdapter {
		public List<T> items = new ArrayList<T>();
		public Fragment currentFragment;

		public FragmentTabAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// One page per radio child, so every child of the group must be a RadioButton that
			// stands for one page.
			return radioGroup.getChildCount();
		}

		/**
		 * With no call to super, FragmentPagerAdapter does not detach the page fragment, so every
		 * visited page stays attached.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// pages are never destroyed
		}
		
		@Override
		public void setPrimaryItem(ViewGroup container, int position,
				Object object) {
			super.setPrimaryItem(container, position, object);
			// Tracks the page the pager marks as primary; it is null until the pager first calls
			// this.
			this.currentFragment = (Fragment) object;
		}

		public Fragment getCurrentFragment() {
			return this.currentFragment;
		}

		public void addItem(final T item) {
			// The change and notifyDataSetChanged run later on the UI queue, so items is not yet
			// updated when this method returns.
			getView().post(new Runnable() {

				@Override
				public void run() {
					items.add(item);
					notifyDataSetChanged();
				}
			});
		}
		
		public void clearItems() {
			getView().post(new Runnable() {
				
				@Override
				public void run() {
					items.clear();
					notifyDataSetChanged();
				}
			});
		}
	}

	/**
	 * @return 返回的layout文件必须包含控件id为rgContainer的RadioGroup和控件id为myContentContainer的ViewPager
	 */
	public abstract int getLayoutId();

	public FragmentTabAdapter<?> getTabAdapter() {
		return tabAdapter;
	}
	
	public int getSelectedItemPosition() {
		return selectedPosition;
	}
	
	public void setSelectedItemPosition(int position) {
		selectedPosition = position;
	}

	public NBSTraceUnit _nbs_trace;

	/**
	 * 每个Fragment的对应的radiobutton text 的颜色
	 */
	public abstract int getSelectedTabColor();
	/**
	 * Like getSelectedTabColor, this returns a color resource id, and 0 picks the built-in
	 * defaults in getTabColor.
	 */
	public abstract int getUnselectedTabColor();

	//每个selectBar对应的Fragment
	public abstract FragmentTabAdapter createTabAdapter(Fragment parent);

	/**
	 * Veto hook: returning false makes onCheckedChanged check the previously accepted button
	 * again.
	 */
	public boolean canSelectTab(int tabId) {
		return true;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		NBSActionInstrumentation.onPageSelectedEnter(position, this);
		selectedPosition = position;
		// Checking the button fires onCheckedChanged, which calls setCurrentItem with the same
		// index the pager already shows.
		selectTab(position);
		NBSActionInstrumentation.onPageSelectedExit();
	}

	public void selectTab(int position) {
		// Positions at or beyond the child count are ignored.
		if (position < radioGroup.getChildCount()) {
			radioGroup.check(radioGroup.getChildAt(position).getId());
		}
	}

	public int getTabColor(int selectedTabColorId, boolean selected) {
		// For example, id 0 gives normal_blue when selected and open_course_gray otherwise. A
		// non-zero id is used as is, whichever state it is passed for.
		if (selectedTabColorId == 0) {
			return selected ? getResources().getColor(R.color.normal_blue)
					: getResources().getColor(R.color.open_course_gray);
		} else {
			return getResources().getColor(selectedTabColorId);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
		if (!canSelectTab(checkedId)) {
			// Checking the previous id again re-enters this method with that id before the return
			// below runs.
			radioGroup.check(this.checkedId);
			return;
		}
		this.checkedId = checkedId;
		// Every button's checked state and text color are set, and the pager moves to the index of
		// the button that matches checkedId.
		for (int i = 0; i < radioGroup.getChildCount(); i++) {
			RadioButton rb = (RadioButton) radioGroup.getChildAt(i);
			if (rb.getId() == checkedId) {
				rb.setChecked(true);
				rb.setTextColor(getTabColor(getSelectedTabColor(), true));
				viewPager.setCurrentItem(i);
			} else {
				rb.setChecked(false);
				rb.setTextColor(getTabColor(getUnselectedTabColor(), false));
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.fragment.abstractFragment.AbstractViewPagerAndRadioGroupFragment", container);
		View view = inflater.inflate(getLayoutId(), container, false);
		radioGroup = (RadioGroup) view.findViewById(R.id.rgContainer);
		radioGroup.setOnCheckedChangeListener(this);
		viewPager = (ForbidenScrollViewPager) view.findViewById(R.id.myContentContainer);
		NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.fragment.abstractFragment.AbstractViewPagerAndRadioGroupFragment");
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Created here rather than in onCreateView's caller, so radioGroup is already bound when
		// the pager first asks for getCount.
		tabAdapter = createTabAdapter(this);
		viewPager.setAdapter(tabAdapter);
		viewPager.setOnPageChangeListener(this);
		
		if (savedInstanceState != null) {
			// 选中项的位置
			selectedPosition = savedInstanceState.getInt(KEY_SELECTED_POSITION);
		} else {
			selectedPosition = 0;
		}
		// 从Arguments获选取项的位置
		Bundle args = getArguments();
		// Arguments take priority over saved state; arguments without the key give 0, which also
		// replaces a restored position.
		if (args != null) {
			selectedPosition = args.getInt(KEY_SELECTED_POSITION);
		}
		// Checking the button runs onCheckedChanged, which also moves the pager and sets the tab
		// colors.
		selectTab(selectedPosition);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		NBSFragmentSession.setUserVisibleHint(isVisibleToUser,getClass().getName());
		super.setUserVisibleHint(isVisibleToUser);
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_SELECTED_POSITION, selectedPosition);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracingInFragment(getClass().getName());
		super.onCreate(savedInstanceState);
		NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
	}

	@Override
	public void onStart() {
		NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.fragment.abstractFragment.AbstractViewPagerAndRadioGroupFragment", this);
		super.onStart();
		NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.fragment.abstractFragment.AbstractViewPagerAndRadioGroupFragment");
	}

	@Override
	public void onResume() {
		NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.fragment.abstractFragment.AbstractViewPagerAndRadioGroupFragment");
		super.onResume();
		NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.fragment.abstractFragment.AbstractViewPagerAndRadioGroupFragment");
	}

	@Override
	public void onPause() {
		NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(),this);
		super.onPause();
	}
}
