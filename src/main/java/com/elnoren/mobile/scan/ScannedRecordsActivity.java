/*
 * Shows a list of scanned-book records and lets the user open, select or delete them. One list,
 * `records`, is shared with ScannedRecordsAdapter. The loader thread, the delete worker and the
 * image-loader callbacks do not change that list themselves. Instead they post messages to
 * RecordsHandler, which changes `records` and the views on the main thread. Tapping a row opens
 * CaptureISBNLoading for the row's ISBN. Long-pressing a row turns on edit mode, where taps toggle
 * selection and the adapter's delete callback sends removals through deleteRecordAsync.
 */
package com.elnoren.mobile.scan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.gartetor.document.SearchResultInfo;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.swipeback.BaseActivity;
import app.ui.api.scan.ScannedRecordsAdapter;
import common.imageloader.ImageLoader2;
import common.imageloader.ImageLoadingListener2;
import app.util2.ToastUtils2;
import app.util2.Logger2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@NBSInstrumented
public class ScannedRecordsActivity extends BaseActivity
                                    implements AdapterView.OnItemClickListener,
                                               View.OnClickListener,
                                               AdapterView.OnItemLongClickListener {

	public NBSTraceUnit _nbsTraceUnit;
	public static final String TAG = ScannedRecordsActivity.class.getSimpleName();

	public TextView titleView;
	public ImageView doneButton;
	public Button leftButton;
	public Button rightButton;
	public ListView listView;
	public View waitView;
	public TextView countView;
	public RelativeLayout countLayout;
	public View footerView;
	public RelativeLayout loadingLayout;

	/**
	 * Backs the adapter for the activity's lifetime. It is created once in onCreate, and within
	 * this class it is changed only inside RecordsHandler (clear, addAll, remove), so the
	 * adapter's reference always matches what is shown.
	 */
	public ArrayList<Map<String, Object>> records;

	public RecordsHandler handler;
	public GestureDetector gestureDetector;
	public LoadThread loadThread;
	public ScannedRecordsAdapter adapter;

	/**
	 * One-based page counter checked against total. For example, with total 3 each MSG_LOAD_MORE
	 * raises page from 1 to 2 to 3, the append at page 3 drops the footer, and any later
	 * MSG_LOAD_MORE is ignored.
	 */
	public int page = 1;
	public int total;

	/**
	 * The done icon starts hidden and is only shown once setSelectMode(false) runs, which swaps it
	 * with the edit-mode buttons.
	 */
	private void initViews() {
		titleView = (TextView) findViewById(R.id.tvTitle);
		titleView.setText("扫描历史");
		doneButton = (ImageView) findViewById(R.id.btnDone);
		doneButton.setVisibility(View.GONE);
		leftButton = (Button) findViewById(R.id.btnLeft);
		leftButton.setText("完成");
		rightButton = (Button) findViewById(R.id.btnRight2);
		rightButton.setText("删除");
		listView = (ListView) findViewById(R.id.lvContent);
		waitView = findViewById(R.id.pbWait);
		countView = (TextView) findViewById(R.id.tvCount);
		countLayout = (RelativeLayout) findViewById(R.id.rlCount);
		countLayout.setVisibility(View.GONE);
	}

	/**
	 * Fills the shared empty-state layout with the scan-specific icon and texts each time it is
	 * shown, so it can be reached both from an empty load and from deleting the last record.
	 */
	private void showNoContent() {
		View noContentView = findViewById(R.id.view_no_content);
		((ImageView)noContentView.findViewById(R.id.iv_item)).setImageResource(R.drawable.iv_no_scan);
		((TextView)noContentView.findViewById(R.id.tvText)).setText(R.string.no_scan_history);
		((TextView)noContentView.findViewById(R.id.tvTips)).setText(R.string.no_scan_tips);
		noContentView.setVisibility(View.VISIBLE);
	}


	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// When the detector consumes an event, returning true keeps it from reaching the list and
		// its rows. The null check lets touches pass through normally while no detector is set.
		if (gestureDetector != null && gestureDetector.onTouchEvent(event)) {
			return true;
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	public void onBackPressed() {
		// Back first leaves edit mode and only closes the screen when the list is not being
		// edited.
		if (adapter.isEditMode()) {
			setSelectMode(false);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v, this);

		Logger2.d(TAG, "v.getId():" + v.getId());

		switch (v.getId()) {
		case R.id.btnDone:
			// Calls the superclass directly to skip the edit-mode check in onBackPressed, so this
			// button always closes the screen.
			super.onBackPressed();
			break;
		case R.id.btnLeft:
			setSelectMode(false);
			break;
		case R.id.btnRight2:
			deleteSelected();
			break;
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(ScannedRecordsActivity.class.getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scanned_records);
		initViews();

		// The list must exist before the adapter is given it, and the handler must exist before
		// loadRecords, because the loader thread posts to it straight away.
		records = new ArrayList<Map<String, Object>>();
		handler = new RecordsHandler();
		adapter = new ScannedRecordsAdapter(this,
											records,
											R.layout.scanned_records_list_item);
		adapter.setOnDeleteListener(deleteListener);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		doneButton.setOnClickListener(this);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		loadRecords(false);
		NBSAppInstrumentation.activityCreateEndIns();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		NBSActionInstrumentation.onItemClickEnter(view, position, this);
		// Positions at or beyond records.size() have no record behind them. With 5 records, a
		// click at position 5 returns early.
		if (position >= records.size()) {
			NBSActionInstrumentation.onItemClickExit();
			return;
		}
		if (adapter.isEditMode()) {
			// In edit mode a tap only changes the selection and never opens a detail screen.
			adapter.toggleSelection(position);
			NBSActionInstrumentation.onItemClickExit();
			return;
		}
		SearchResultInfo resultInfo = (SearchResultInfo) records.get(position)
				.get("resultInfo");
		Intent intent = new Intent(this, CaptureISBNLoading.class);
		// 过滤isbn中的特殊字符
		intent.putExtra("CaptureIsbn", resultInfo.getIsbn().replaceAll("·", "").replaceAll("-", ""));
		startActivity(intent);
		NBSActionInstrumentation.onItemClickExit();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Switches to edit mode and selects the pressed row in one gesture. Returning true
		// consumes the long press so onItemClick does not also run for it.
		setSelectMode(true);
		adapter.toggleSelection(position);
		return true;
	}

	/**
	 * The adapter reports a row position here, and the removal is then handled off the click path
	 * by deleteRecordAsync.
	 */
	public ScannedRecordsAdapter.OnDeleteListener deleteListener = new ScannedRecordsAdapter.OnDeleteListener() {

		@Override
		public void onDelete(int position) {
			deleteRecordAsync(position);

		}
	};

	// 切换列表的编辑(删除)模式
	private void setSelectMode(boolean flag) {
		// The two edit buttons and the done icon are always shown in opposite states, so exactly
		// one set is visible.
		leftButton.setVisibility(flag ? View.VISIBLE : View.GONE);
		rightButton.setVisibility(flag ? View.VISIBLE : View.GONE);
		doneButton.setVisibility(flag ? View.GONE : View.VISIBLE);
		adapter.setEditMode(flag);
		// Redraws every row so the selection state appears or disappears with the mode.
		adapter.notifyDataSetChanged();
	}

	private void deleteSelected() {
		adapter.deleteSelected();
	}

	/**
	 * Requests each record's cover image. A null list does nothing.
	 */
	private void loadCovers(List<Map<String, Object>> records) {
		if (records == null) {
			return;
		}
		for (Map<String, Object> record : records) {
			SearchResultInfo searchResult = (SearchResultInfo) record
					.get("resultInfo");
			String coverUrl = searchResult.getCoverUrl();
			// Every completed image posts MSG_NOTIFY instead of touching the adapter, so the list
			// redraws on the handler's thread once per loaded cover.
			ImageLoader2.getInstance().loadImage(coverUrl,
												new ImageLoadingListener2() {
													@Override
													public void onStarted(
															String uri,
															View view) {
													}

													@Override
													public void onFailed(
															String uri,
															View view,
															FailReason e) {
													}

													@Override
													public void onComplete(
															String uri,
															View view,
															Bitmap bitmap) {
														handler.obtainMessage(
																RecordsHandler.MSG_NOTIFY)
																.sendToTarget();
													}

													@Override
													public void onCancelled(
															String uri,
															View view) {
													}
												});
		}
	}

	public void loadRecords(boolean append) {
		// Only a flag is set on the previous thread. It is not interrupted or joined, and
		// loadThread is replaced at once.
		if (loadThread != null) {
			loadThread.setStopped(true);
		}
		loadThread = new LoadThread(append);
		loadThread.start();
	}

	public class LoadThread extends Thread {

		/**
		 * When false, run posts MSG_CLEAR first, which empties the list and shows the spinner
		 * before new data arrives.
		 */
		public boolean append = false;
		public boolean stopped = false;

		public LoadThread(boolean append) {
			super();
			this.append = append;
		}

		public boolean isStopped() {
			return stopped;
		}

		public void setStopped(boolean stopped) {
			this.stopped = stopped;
		}

		public void run() {
			// 非追加加载时先清空列表
			if (!append) {
				handler.obtainMessage(RecordsHandler.MSG_CLEAR).sendToTarget();
			}
		}
	}

	/**
	 * Created in onCreate on the main thread, so handleMessage runs there and may touch views and
	 * records. Each constant picks one case below.
	 */
	public class RecordsHandler extends Handler {

		public static final int MSG_REFRESH = 0;
		public static final int MSG_NOTIFY = 1;
		public static final int MSG_CLEAR = 2;
		public static final int MSG_LOAD_MORE = 3;
		public static final int MSG_APPEND = 4;
		public static final int MSG_REMOVE = 5;
		public static final int MSG_EMPTY = 6;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REFRESH:
				waitView.setVisibility(View.GONE);
				// arg1 carries the count to display, and obj carries the list of records for this
				// page.
				showCount(msg.arg1);
				countLayout.setVisibility(View.VISIBLE);
				appendRecords((ArrayList<Map<String, Object>>) msg.obj);
				adapter.notifyDataSetChanged();
				break;
			case MSG_NOTIFY:
				adapter.notifyDataSetChanged();
				break;
			case MSG_CLEAR:
				waitView.setVisibility(View.VISIBLE);
				records.clear();
				adapter.notifyDataSetChanged();
				break;
			case MSG_LOAD_MORE:
				// Requests the next page only while one remains. loadRecords(true) skips the
				// clear, so rows accumulate.
				if (page < total) {
					page++;
					loadRecords(true);
				}
				break;
			case MSG_APPEND:
				loadingLayout.setVisibility(View.GONE);
				appendRecords((ArrayList<Map<String, Object>>) msg.obj);
				// Once the last page is appended there is nothing more to load, so the footer row
				// is taken away.
				if (page == total) {
					listView.removeFooterView(footerView);
				}
				adapter.notifyDataSetChanged();
				break;
			case MSG_REMOVE:
				// The record is carried in obj. It is removed here on the UI thread, not in the
				// worker thread, wherever earlier removals have moved it.
				if (!records.remove(msg.obj)) {
					break;
				}
				adapter.notifyDataSetChanged();
				showCount(records.size());
				// Removing the last record leaves edit mode, shows the empty state and hides the
				// count bar.
				if (records.size() == 0) {
					setSelectMode(false);
					showNoContent();
					countLayout.setVisibility(View.GONE);
					listView.setFooterDividersEnabled(false);
				}
				break;
			case MSG_EMPTY:
				waitView.setVisibility(View.GONE);
				showNoContent();
				ToastUtils2.showToast(ScannedRecordsActivity.this, "暂无扫描记录");
				break;
			}
		}

		/**
		 * Copies the page into records and then empties the incoming list, so the sender's list is
		 * left empty. A null page adds nothing.
		 */
		private void appendRecords(ArrayList<Map<String, Object>> data) {
			if (data != null) {
				records.addAll(data);
				data.clear();
				listView.setFooterDividersEnabled(true);
			}
		}

		private void showCount(int count) {
			// For example, a count of 12 is shown as 共12条扫描记录.
			countView.setText(String.format("共%d条扫描记录", count));
		}

	}

	/**
	 * position must be a valid index into records at call time, because records.get runs here on
	 * the calling thread.
	 */
	private void deleteRecordAsync(final int position) {
		// The record at position is read on the UI thread before the worker starts. The removal
		// itself is posted with position as arg1 and the record as obj.
		final Map<String, Object> record = records.get(position);
		new Thread() {
			@Override
			public void run() {
				SearchResultInfo resultInfo = (SearchResultInfo) record.get("resultInfo");
				handler.obtainMessage(RecordsHandler.MSG_REMOVE, position, 0, record)
						.sendToTarget();
			}
		}.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key handling is left entirely to the superclass.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(ScannedRecordsActivity.class.getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(ScannedRecordsActivity.class.getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}


	@Override
	public void onStart() {
		// The monitor is told about start and stop before the superclass runs its own handling.
		NBSApplicationStateMonitor.getInstance().activityStarted(ScannedRecordsActivity.class.getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public void onStop() {
	    NBSApplicationStateMonitor.getInstance().activityStopped(ScannedRecordsActivity.class.getName());
		super.onStop();
	}

}
