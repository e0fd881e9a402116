/*
 * Deprecated fragment version of the keyboard detection. onAttach sets the threshold to a fifth of
 * the screen height, and onActivityCreated registers the listener on the fragment's view.
 * onLayoutChange then updates keyboardVisible and keyboardHeight before calling the empty
 * onKeyboardShown or onKeyboardHidden hooks, which subclasses can override.
 */
package app.list;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import app.base.BaseFragment;

import app.common.util.tools.DensityUtil;

@Deprecated
public class KeyboardAwareFragment extends BaseFragment implements View.OnLayoutChangeListener {

	public int keyboardThreshold = 0;
	public boolean keyboardVisible = false;
	public FragmentActivity activity;
	public int keyboardHeight = 0;
	
	public int getKeyboardHeight() {
		return keyboardHeight;
	}

	public boolean isKeyboardVisible(){
		return keyboardVisible;
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(getView() != null) {
			getView().addOnLayoutChangeListener(this);
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		activity = getActivity();
		keyboardThreshold = DensityUtil.getScreenHeight(activity) / 5;
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyboardThreshold)) {
			keyboardVisible = true;
			// The height is how far the bottom dropped, e.g. 1800 to 1000 gives 800; it is not
			// reset when the keyboard hides.
			keyboardHeight = oldBottom - bottom;
			onKeyboardShown();
		} else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > keyboardThreshold)) {
			keyboardVisible = false;
			onKeyboardHidden();
		}
			
	}
	
	public void onKeyboardShown() {
		
	}

	public void onKeyboardHidden() {
		
	}
}
