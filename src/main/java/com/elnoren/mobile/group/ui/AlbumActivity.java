/*
 * Shows the album screen by placing an AlbumFragment, built from the intent extras, into the
 * container layout. When AppConfig.realnameForAlbumAndCamera is set, RealNameAuthHelper first asks
 * for real-name verification with a message about uploading images or video; confirming shows the
 * album and cancelling finishes the activity. Otherwise the fragment is shown straight away.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.util2.AppConfig;
import app.base.lifecycle.BaseActivity;
import app.account.RealNameAuthHelper;
import group.topic.detail.AlbumFragment;

@NBSInstrumented
public class AlbumActivity extends BaseActivity {
    public NBSTraceUnit traceUnit;

    /**
     * Static entry used by the confirm listener to show the album for the given activity.
     */
    public static void showAlbumAfterVerify(AlbumActivity activity) {
	    activity.showAlbumFragment();
    }

    private void showAlbumFragment() {
        FragmentManager mFragmentManager = getSupportFragmentManager();
        AlbumFragment mAlbumFragment = (AlbumFragment) AlbumFragment.newInstance();
        mAlbumFragment.setArguments(this.getIntent().getExtras());

        // Uses replace rather than add, with no saved-state check, so each creation puts a fresh
        // fragment in place of any restored one.
        mFragmentManager.beginTransaction().replace(R.id.container,mAlbumFragment).commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(AlbumActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.album_main);

	    // The flag is read on every creation, so the verification prompt runs again after the
	    // activity is recreated.
	    if (AppConfig.realnameForAlbumAndCamera) {
		    RealNameAuthHelper.requireCertifyWithMessage(this,  "根据国家相关法律法规，需【实名认证】才能上传图片/视频", new RealNameAuthHelper.ConfirmListener() {
			    @Override
			    public void onConfirm() {
				    showAlbumAfterVerify(AlbumActivity.this);
			    }
		    }, new RealNameAuthHelper.CancelListener() {
			    @Override
			    public void onCancel() {
				    // Cancelling the prompt closes the activity without showing the album.
				    AlbumActivity.this.finish();
			    }
		    });
	    } else {
		    showAlbumFragment();
	    }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(AlbumActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(AlbumActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(AlbumActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(AlbumActivity.class.getName());
        super.onStop();
    }

}
