/*
 * Base screen that wires per-activity services into the lifecycle: onCreate runs member injection,
 * then the superclass, then fetches the shared AppBackgroundMonitor. onStart and onStop report to
 * that monitor, and onResume and onPause report to the analytics agent. The view helpers look up
 * or inflate views, and the get*Id methods turn resource names into ids through ResourceUtils.
 * startFragment opens a Fragment by routing the intent to FragmentContainerActivity. onCreate must
 * run before onStart, create or any monitor call, because the inflater and the monitor are only
 * set there.
 */
package app.swipeback;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.elnoren.mobile.app.FragmentContainerActivity;
import com.google.inject.Inject;
import com.umeng.analytics.MobclickAgent;

import roboguice.RoboGuice;

import app.swipeback.core.util.AppBackgroundMonitor;
import app.swipeback.core.util.BrightnessController;
import app.swipeback.core.util.ScreenBrightnessReader;
import app.swipeback.view.ViewUtils;

@Deprecated
public class BaseActivity extends BaseActivity2 {

	@Inject
	public LayoutInflater layoutInflater;
	/**
	 * Set in onCreate, not injected, and null until then, so onStart and onStop rely on onCreate
	 * having run first.
	 */
	public AppBackgroundMonitor appRunningInBackground;
	
	@SuppressWarnings("unchecked")
	@Override
	public <T extends View> T view(int id) {
		return ViewUtils.findView(this, id);
	}
	
	@Override
	public <T extends View> T create(int layoutId) {
		// Inflates with no parent and attachToRoot false, so the view comes back unattached and
		// without parent layout params, and the caller must add it.
		return (T) layoutInflater.inflate(layoutId, null, false);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public <T extends View> T view(View v, int id) {
		return ViewUtils.findChildView(v, id);
	}
	
	@Override
	public void startFragment(Intent intent) {
		// The component names the Fragment class. For example, (pkg, x.DetailFragment) becomes
		// (pkg, FragmentContainerActivity) with the extra fragment set to x.DetailFragment.
		ComponentName component = intent.getComponent();
		if (component == null) {
			throw new IllegalArgumentException(
					"intent must has a ComponentName with class is instance of Fragment");
		}
		intent.setClassName(component.getPackageName(),
				FragmentContainerActivity.class.getName());
		intent.putExtra("fragment", component.getClassName());
		startActivity(intent);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The DI container fills the @Inject fields, this class's and the screen's own.
		RoboGuice.getInjector(this).injectMembersWithoutViews(this);
		super.onCreate(savedInstanceState);
		appRunningInBackground = AppBackgroundMonitor.getInstance(getApplicationContext());
		appRunningInBackground.onActivityCreated();
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public int getId(String id) {
		return ResourceUtils.getId(this, id);
	}
	
	@Override
	public int getStringId(String id) {
		return ResourceUtils.getStringId(this, id);
	}
	
	@Override
	public int getColorId(String id) {
		return ResourceUtils.getColorId(this, id);
	}
	
	@Override
	public int getLayoutId(String id) {
		return ResourceUtils.getLayoutId(this, id);
	}
	
	@Override
	public int getDimenId(String id) {
		return ResourceUtils.getDimenId(this, id);
	}
	
	@Override
	public int getDrawableId(String id) {
		return ResourceUtils.getDrawableId(this, id);
	}
	
	@Override
	public int getAnimId(String id) {
		return ResourceUtils.getAnimId(this, id);
	}

	@Override
	public void onStart() {
		super.onStart();
		appRunningInBackground.onActivityStarted();
		//读取屏幕亮度设置,非负时应用到当前页面
		float value = ScreenBrightnessReader.getBrightness(this);
		if (value >= 0) {
			BrightnessController.setBrightness(this, value);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		appRunningInBackground.onActivityStopped();
	}
}
