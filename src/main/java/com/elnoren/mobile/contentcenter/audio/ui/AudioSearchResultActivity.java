/*
 * Shows audio search results by putting an AudioContentFragment in search mode into the fg_audio
 * container, with the keyword taken from the launching intent. The fragment starts its own load
 * from these arguments, so this activity only handles the back button and the tracing hooks.
 */
package com.elnoren.mobile.contentcenter.audio.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.swipeback.BaseActivity2;

@NBSInstrumented
public class AudioSearchResultActivity extends BaseActivity2 implements View.OnClickListener{
	public ImageView backImgView;
	public TextView titleTxtView;

	public AudioContentFragment contentFragment;
	public NBSTraceUnit _nbs_trace;

	/**
	 * Reuses a fragment the FragmentManager already holds for fg_audio, so arguments are set only
	 * on a newly made one. A missing "keyWord" extra gives a search-mode fragment that never
	 * loads, because the fragment needs a non-null keyword.
	 */
	private void initFragment() {
		Intent i = getIntent();
		String keyWord = i.getStringExtra("keyWord");
		contentFragment = (AudioContentFragment) getSupportFragmentManager().findFragmentById(R.id.fg_audio);
		if (contentFragment != null) {
			return;
		}
		contentFragment = new AudioContentFragment();

		Bundle data = new Bundle();
		data.putString("keyWord", keyWord);
		data.putBoolean("isSearch", true);
		contentFragment.setArguments(data);

		// The fragment is added only when none was restored into the container.
		getSupportFragmentManager().beginTransaction().add(R.id.fg_audio, contentFragment).commit();
	}
	
	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v, this);
		// Only the back button is handled, and other ids go straight to the exit hook.
		switch (v.getId()) {
			case R.id.btnBack:
				finish();
				break;
		}
		NBSActionInstrumentation.onClickEventExit();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(AudioSearchResultActivity.class.getName());		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_search_result);
		backImgView = (ImageView) findViewById(R.id.btnBack);
		titleTxtView = (TextView) findViewById(R.id.title);
		titleTxtView.setText("搜索结果");
		backImgView.setOnClickListener(this);
		// Runs after setContentView, because initFragment looks up the fg_audio container.
		initFragment();
		NBSAppInstrumentation.activityCreateEndIns();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only passes the key event to the superclass.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(AudioSearchResultActivity.class.getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(AudioSearchResultActivity.class.getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(AudioSearchResultActivity.class.getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(AudioSearchResultActivity.class.getName());
		super.onStop();
	}
}
