/*
 * Base support fragment that adds resource and view lookup helpers, intent-based fragment
 * launching and soft-keyboard tracking. onAttach stores the host activity and sets the keyboard
 * threshold, and onViewCreated makes the root view consume touches. onActivityCreated hooks layout
 * changes so that onLayoutChange can set keyboardShown and call onKeyboardShown or
 * onKeyboardHidden. hideKeyboard and showKeyboard use the stored activity, so they need the
 * fragment to be attached first.
 */
package app.swipeback;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.elnoren.mobile.app.FragmentContainerActivity;

import java.lang.reflect.Field;

import roboguice.fragment.RoboFragment;

import app.util2.DensityUtils;
import app.swipeback.view.ViewUtils;

@Deprecated
public class BaseFragment extends RoboFragment implements View.OnTouchListener,View.OnLayoutChangeListener {

	/**
	 * Set in onAttach; the keyboard helpers read the window and input service through it.
	 */
	public FragmentActivity activity;
	
	public int getId(String id) {
		return ResourceUtils.getId(getActivity(), id);
	}
	
	public int getStringId(String id) {
		return ResourceUtils.getStringId(getActivity(), id);
	}
	
	public int getColorId(String id) {
		return ResourceUtils.getColorId(getActivity(), id);
	}
	
	public int getLayoutId(String id) {
		return ResourceUtils.getLayoutId(getActivity(), id);
	}
	
	public int getDimenId(String id) {
		return ResourceUtils.getDimenId(getActivity(), id);
	}
	
	public int getDrawableId(String id) {
		return ResourceUtils.getDrawableId(getActivity(), id);
	}
	
	public int getAnimId(String id) {
		return ResourceUtils.getAnimId(getActivity(), id);
	}
	
	public <T extends View> T findView(int id) {
		return findViewFromActivity(id);
	}
	
	@SuppressWarnings("unchecked")
	public <T extends View> T findViewIn(View view, int id) {
		return ViewUtils.findChildView(view, id);
	}
	
	@SuppressWarnings("unchecked")
	public <T extends View> T findViewFromActivity(int id) {
		return ViewUtils.findView(getActivity(), id);
	}
	
	/**
	 * 通过FragmentContainerActivity打开intent中指定的Fragment
	 * 
	 * @param intent
	 */
	public void startFragment(Intent intent) {
		startFragmentForResult(intent, REQUEST_NONE);
	}
	
	/**
	 * Rewrites the intent to target FragmentContainerActivity, with the Fragment class name in the
	 * fragment extra; a null component throws. A requestCode of REQUEST_NONE (0) starts without a
	 * result, so 0 cannot be used to ask for one.
	 */
	public void startFragmentForResult(Intent intent, int requestCode) {
		ComponentName component = intent.getComponent();
		if (component == null) {
			throw new IllegalArgumentException(
					"intent must has a ComponentName with class is instance of Fragment");
		}
		intent.setClassName(component.getPackageName(),
				FragmentContainerActivity.class.getName());
		intent.putExtra("fragment", component.getClassName());
		// The intent has already been rewritten at this point; a detached fragment returns without
		// starting anything.
		if (getActivity() == null) {
			return;
		}
		if (requestCode != REQUEST_NONE) {
			getActivity().startActivityForResult(intent, requestCode);
		} else {
			getActivity().startActivity(intent);
		}
	}
	
	@Override
	public void startActivity(Intent intent) {
		super.startActivityForResult(intent, REQUEST_NONE);
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getView() != null) {
			getView().addOnLayoutChangeListener(this);
		}
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.setOnTouchListener(this);
	}

	public void onBackPressed() {
		
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true consumes every touch on the root view, so touches do not pass through to
		// views beneath this fragment.
		return true;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = getActivity();
		// Example: a screen height of 1920 gives 384, so only a bottom shift larger than 384
		// counts as the keyboard moving.
		keyboardThreshold = DensityUtils.getScreenHeight(activity) / 5;
	}
	
	public int keyboardThreshold = 0;
	public boolean keyboardShown = false;
	
	public boolean isKeyboardShown() {
		return keyboardShown;
	}
	
	public void onKeyboardShown() {
	
	}
	
	public void onKeyboardHidden() {
	
	}
	public boolean shouldIgnoreKeyboard() {
		return false;
	}
	
	// 根据布局底部的变化幅度判断软键盘弹起或收起
	@Override
	public void onLayoutChange(View v, int left, int top, int right,
			int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// Zero bottoms, as on a first layout, are ignored. Example with threshold 384: a bottom
		// going from 1800 to 1000 drops by 800, so the keyboard counts as shown; going from 1000
		// back to 1800 rises by 800, so it counts as hidden; a change of 200 keeps the current
		// state.
		if (oldBottom != 0 && bottom != 0
				&& (oldBottom - bottom > keyboardThreshold)) {
			keyboardShown = true;
			onKeyboardShown();
		} else if (oldBottom != 0 && bottom != 0
				&& (bottom - oldBottom > keyboardThreshold)) {
			keyboardShown = false;
			onKeyboardHidden();
		}
	}
	
	/**
	 * Marks plain starts in startFragmentForResult and startActivity.
	 */
	private static final int REQUEST_NONE = 0;
	
	@Override
	public void onDetach() {
		super.onDetach();
		// 清除子FragmentManager的引用
	 try
	    {
	        // Reflection on the support Fragment's private field; if the library lacks that field,
	        // the exception is printed and detaching continues.
	        Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
	        childFragmentManager.setAccessible(true);
	        childFragmentManager.set(this, null);

	    } catch (NoSuchFieldException e)
	    {
	        e.printStackTrace();
	    } catch (IllegalAccessException e)
	    {
	        e.printStackTrace();
	    }
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * 隐藏输入法
	 *
	 */
	public void hideKeyboard(){
		// With no focused view nothing is hidden.
		if (activity.getCurrentFocus()!=null) {
			((InputMethodManager) activity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
		}
	}
	
	/**
	 * 显示输入法
	 *
	 * @param focusedView
	 */
	public void showKeyboard(View focusedView) {
		if (focusedView == null) {
			return;
		}
		((InputMethodManager) activity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE))
			.showSoftInput(focusedView, InputMethodManager.SHOW_FORCED);
	}
	
	public boolean isDetachedOrFinishing() {
		// True if any of these holds: there is no host, the host is finishing, the fragment is
		// detached, or it is not added. Callers use it to skip work that needs a live host.
		return getActivity() == null || getActivity().isFinishing() || isDetached() || !isAdded();
	}
}
