/*
 * Browses audio by category. It fetches the category list with CataListTask, fills SelectCateMenu
 * with it and loads the first category into the AudioContentFragment found in the layout. Choosing
 * a category from the menu sets it on the fragment and reloads from page 1. Toolbar buttons finish
 * the activity, open the search screen, or open the upload screen for users who are not guests.
 */
package com.elnoren.mobile.contentcenter.audio.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.contentcenter.ui.ContentSearchActivity;
import com.elnoren.mobile.rss.RssCataInfo;
import com.elnoren.mobile.upload.FileUploadActivity;
import com.elnoren.mobile.widget.SelectCateMenu;
import com.elnoren.study.account.AccountManager;
import com.elnoren.upload.entity.UploadFileInfo;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.async.TaskCallback;
import app.api.ApiUrls;
import app.main.core.channel.task.CataListTask;
import app.swipeback.BaseActivity2;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class ContentCenterAudioActivity extends BaseActivity2 implements SelectCateMenu.CateSelectListener, View.OnClickListener {
	public TextView titleTxtView;
	public ImageView backImgView;
	public ImageView uploadImgView;
	public ImageView searchImgView;
	public SelectCateMenu cateMenu;
	/**
	 * Filled one entry at a time by the catalog task and cleared when the task starts.
	 */
	public List<RssCataInfo> cataList;
	public AudioContentFragment contentFragment;
	public NBSTraceUnit _nbs_trace;

	/**
	 * Replaces the list made in onCreate, and onPreExecute also removes the menu's views, so
	 * running it again does not duplicate entries.
	 */
	private void initCatalogs() {
		cataList = new ArrayList<RssCataInfo>();
		CataListTask task = new CataListTask(this);
		task.setCallback(new TaskCallback() {
			@Override
			public void onPreExecute() {
				cataList.clear();
				cateMenu.getContainer().removeAllViews();
			}

			@Override
			public void onUpdateProgress(Object result) {
				cataList.add((RssCataInfo) result);
			}

			@Override
			public void onPostExecute(Object result) {
				// The first category is loaded before the menu entries are added; with three
				// categories the fragment loads cataList[0] and the menu then gets all three.
				if (cataList.size() > 0) {
					onCateSelected(cataList.get(0).getCataId());
					for (int i = 0; i < cataList.size(); i++) {
						cateMenu.addCate(cataList.get(i));
					}
				} else {
					// With no categories nothing will load, so the fragment's spinner is hidden.
					if (contentFragment != null)
						contentFragment.hideProgressBar();
				}
			}
		});
		task.execute(new String[] { ApiUrls.scribeCatasUrl(4) });
	}

	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v, this);
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		 // Opens the shared search screen with a "channel" extra of 10.
		 case R.id.btnSearch:
			 Intent intent = new Intent(this, ContentSearchActivity.class);
			 intent.putExtra("channel", 10);
			 startActivity(intent);
		 break;
		case R.id.btnaudioUpload:
			// For a guest the tap does nothing and shows no message.
			if (!AccountManager.getInstance().isGuest()) {
				Intent infoIntent = new Intent(ContentCenterAudioActivity.this, FileUploadActivity.class);
				infoIntent.putExtra("uploadType", UploadFileInfo.audioType);
				startActivity(infoIntent);
			}
			break;
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(ContentCenterAudioActivity.class.getName());		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_center_add_audio);
		titleTxtView = (TextView) findViewById(R.id.title);
		backImgView = (ImageView) findViewById(R.id.btnBack);
		uploadImgView = (ImageView) findViewById(R.id.btnaudioUpload);
		searchImgView = (ImageView) findViewById(R.id.btnSearch);
		searchImgView.setVisibility(View.VISIBLE);
		uploadImgView.setVisibility(View.VISIBLE);
		searchImgView.setOnClickListener(this);
		uploadImgView.setOnClickListener(this);
		cateMenu = (SelectCateMenu) findViewById(R.id.llcateView);
		cateMenu.setmCallback(this);
		titleTxtView.setText("有声读物");
		backImgView.setOnClickListener(this);
		cataList = new ArrayList<RssCataInfo>();

		FragmentManager fm = getSupportFragmentManager();
		// Null if the layout has no content_fragment; onCateSelected and the empty-category case
		// both check for this.
		contentFragment = (AudioContentFragment) fm.findFragmentById(R.id.content_fragment);
		// Catalogs load after the fragment lookup because onPostExecute uses contentFragment.
		initCatalogs();
		NBSAppInstrumentation.activityCreateEndIns();
	}

	@Override
	public void onCateSelected(String cateId) {
		// Called by the menu and by the first catalog load; the reload with false resets paging
		// and cancels any load in flight.
		if (contentFragment != null) {
			contentFragment.setCategory(cateId);
			contentFragment.loadData(false);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only passes the key event to the superclass.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(ContentCenterAudioActivity.class.getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(ContentCenterAudioActivity.class.getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(ContentCenterAudioActivity.class.getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(ContentCenterAudioActivity.class.getName());
		super.onStop();
	}
}
