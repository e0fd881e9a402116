/*
 * Base activity group that gives the same view and resource-id helpers as the other base screens
 * and passes back presses to the child activity currently shown. A child's finish reaches the
 * group only when canFinishFromChild allows it, and each start reapplies the stored screen
 * brightness when that value is non-negative.
 */
package app.swipeback;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.view.View;

import roboguice.activity.RoboActivityGroup;

import app.swipeback.core.util.BrightnessController;
import app.swipeback.core.util.ScreenBrightnessReader;
import app.swipeback.view.ViewUtils;

public class BaseActivityGroup extends RoboActivityGroup {

	@SuppressWarnings("unchecked")
	public <T extends View> T findView(int id) {
		return ViewUtils.findView(this, id);
	}
	
	public int getId(String id) {
		return ResourceUtils.getId(this, id);
	}
	
	public int getStringId(String id) {
		return ResourceUtils.getStringId(this, id);
	}
	
	public int getColorId(String id) {
		return ResourceUtils.getColorId(this, id);
	}
	
	public int getLayoutId(String id) {
		return ResourceUtils.getLayoutId(this, id);
	}
	
	public int getDimenId(String id) {
		return ResourceUtils.getDimenId(this, id);
	}
	
	public int getDrawableId(String id) {
		return ResourceUtils.getDrawableId(this, id);
	}
	
	public int getAnimId(String id) {
		return ResourceUtils.getAnimId(this, id);
	}
	
	/**
	 * 只有canFinishFromChild返回true时,子Activity才能结束本ActivityGroup.
	 */
	@Override
	public void finishFromChild(Activity child) {
		if (canFinishFromChild()) {
			super.finishFromChild(child);
		}
	}

	/**
	 * Subclasses return false to keep the group open when a child finishes; the child's finish
	 * request is then dropped.
	 */
	public boolean canFinishFromChild() {
		return true;
	}
	
	@Override
	public void onBackPressed() {
		// With no current child the press is swallowed, so the back key never closes the group
		// itself.
		LocalActivityManager manager = getLocalActivityManager();
		Activity activity = manager.getCurrentActivity();
		if (activity != null) {
			activity.onBackPressed();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		float value = ScreenBrightnessReader.getBrightness(this);
		if (value >= 0) {
			BrightnessController.setBrightness(this, value);
		}
	}
}
