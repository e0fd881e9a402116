/*
 * Fragment base for stacked navigation that shares one FragmentCallback down the chain.
 * notifyFragmentAdded reports a new fragment to the callback and, if that fragment is also a
 * NavigationFragment, hands it the same callback. Back presses pop the host manager's back stack
 * and tell every NavigationFragment in the manager through onBackStackPopped.
 */
package app.swipeback;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import java.util.List;

/**
 * 继承于BaseFragment,增加设置回调接口,用于通知Fragment的添加
 */
public class NavigationFragment extends BaseFragment implements View.OnTouchListener{
	
	public interface FragmentCallback {
		public void onFragmentAdded(Fragment fragment);

		public void onFragmentAddedWithFlag(Fragment fragment, boolean flag);
	}
	
	public FragmentCallback callback;
	
	/**
	 * 设置回调接口
	 * @param callback
	 */
	public void setCallback(FragmentCallback callback) {
		this.callback = callback;
	}

	/**
	 * Pops one entry only when the stack is non-empty; a missing manager or any exception just
	 * returns.
	 */
	public void popBackStackSafely() {
		try {
			FragmentManager fragmentManager = getFragmentManager();
			if (fragmentManager == null) {
				return;
			}
			if (fragmentManager.getBackStackEntryCount()> 0) {
				fragmentManager.popBackStack();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public FragmentCallback getCallback() {
		return callback;
	}
	
	public void onReturnFromBackStack() {
		
	}
	
	public boolean isSlideEnabled() {
		return true;
	}
	
	/**
	 * 回退Fragment栈,并通知栈中的NavigationFragment;没有FragmentManager时关闭Activity
	 */
	@Override
	public void onBackPressed() {
		
		try {
			FragmentManager fragmentManager = getFragmentManager();
			if (fragmentManager != null) {
				// With a manager but an empty back stack nothing happens; only a missing manager
				// closes the activity.
				if (fragmentManager.getBackStackEntryCount() > 0) {
					fragmentManager.popBackStack();
					// popBackStack only enqueues the pop, so this list still holds the fragment
					// being removed, and that fragment also gets onBackStackPopped.
					List<Fragment> list = fragmentManager.getFragments();
					if (list != null) {
						for (Fragment fragment : list) {
							if (fragment instanceof NavigationFragment) {
								NavigationFragment navigationFragment = (NavigationFragment) fragment;
								navigationFragment.onBackStackPopped();
							}
					}
				}
				}
			}else{
				activity.finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onBackStackPopped() {
		
	}
	
	/**
	 * With no callback set, nothing is reported and no callback is passed on.
	 */
	public void notifyFragmentAdded(Fragment fragment,boolean flag){
		if (callback != null) {
			callback.onFragmentAddedWithFlag(fragment,flag);
			if (fragment instanceof NavigationFragment) {
				NavigationFragment navigationFragment = (NavigationFragment) fragment;
				navigationFragment.setCallback(callback);
			}
		}
	}
	
	public void notifyFragmentAdded(Fragment fragment){
		if (callback != null) {
			callback.onFragmentAdded(fragment);
			if (fragment instanceof NavigationFragment) {
				NavigationFragment navigationFragment = (NavigationFragment) fragment;
				navigationFragment.setCallback(callback);
			}
		}
	}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
