/*
 * Shows a paged list of past uploads of one type (book or audio, taken from the "uploadType"
 * extra) and opens a scan popup to start new uploads. onCreate builds the views, starts
 * UploadService and fetches page 1 with LoadRecordsTask. Items stream into records through
 * onUpdateProgress, and the PageResult posted to the Handler sets currentPage, totalPages and
 * hasMore. onScroll loads the next page when the list end is visible. reloadRecords refetches page
 * 1 on an UPLOAD_UPDATE broadcast or a successful activity result. The shared loading flag stops a
 * scroll from starting a second load while one runs.
 */
package com.elnoren.mobile.upload;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.upload.entity.UploadFileInfo;
import com.elnoren.upload.service.UploadService;
import com.gartetor.widget.GestureRelativeLayout;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import app.bookimport.ScanResultPopup;
import app.api.ApiUrls2;
import app.core.api.upload.LoadRecordsTask;
import app.base.lifecycle.AppLifecycleManager;
import app.base2.util.StringUtils2;
import app.file.util.StorageDirs;
import app.swipeback.BaseActivity2;
import app.swipeback.PopupManager;
import app.util2.SwipeGestureListener;
import app.util2.ToastUtils2;
import broadcast.PermissionNames;
import core.app.upload.db.UploadRecordDao;
import app.core.page.model.PageResult;
import app.async.TaskCallback;
import com.elnoren.upload.service.UploadActions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 文件上传页面
 */
@NBSInstrumented
public class FileUploadActivity extends BaseActivity2 implements View.OnClickListener, AbsListView.OnScrollListener {
	private Context context;
	
	private LayoutInflater inflater;
	
	private TextView titleView = null;
	private ImageView backButton = null;
	private Button uploadButton, noContentUploadButton;
	private GestureRelativeLayout gestureLayout;
	private GestureDetector gestureDetector;
	private ScanResultPopup uploadPopup;
	private View topView;
	private LinearLayout uploadingLayout;
	private TextView tipView;
	private View noContentView;
	private View contentView;
	
	private ListView recordsListView;
	private UploadRecordAdapter recordAdapter;
	/**
	 * The same list instance is handed to the adapter, so changing it and then calling
	 * notifyDataSetChanged updates the screen.
	 */
	private List<UploadFileInfo> records;
	/**
	 * Buffer for reloadRecords, so the visible list stays intact until a refresh returns at least
	 * one item.
	 */
	private List<UploadFileInfo> pendingRecords;
	
	/**
	 * One-based page put into the history URL. loadNextPage raises it before an append, a failed
	 * append lowers it again, and the Handler resets it from each PageResult.
	 */
	private int currentPage = 1;
	private int totalCount;
	private int totalPages = 0;
	private int pageSize = 10;
	
	/**
	 * True from a task's onPreExecute until its onPostExecute; onScroll will not start a load
	 * while it is set.
	 */
	private boolean loading = false;
	private boolean hasMore = false;
	
	private Animation fadeInAnimation;
	private Animation fadeOutAnimation;
	
	private View footerView;
	private View loadingView;
	private RelativeLayout waitMoreLayout;
	
	/**
	 * A running load is cancelled before a new one replaces it, and again in finish.
	 */
	private LoadRecordsTask loadTask;
	
	/**
	 * Chooses the titles, the DAO query and the history URL. It defaults to bookType, and any
	 * other value gets the audio texts.
	 */
	private int uploadType;
	
	private UploadRecordDao uploadDao;
	private UploadStatusReceiver uploadReceiver;
	
	private final int defaultFlags = 0;

	/**
	 * The no-argument Handler binds to the Looper of the thread that creates it. sendToTarget only
	 * queues a message, so the page fields change after onPostExecute has returned.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only what 0 is handled. obj is the PageResult, or null when a load produced none,
			// and then nothing changes.
			if (msg.what == 0) {
				PageResult result = (PageResult) msg.obj;
				if (result != null) {
					currentPage = result.getPage();
					totalCount = result.getTotalCount();
					// Ceiling division. totalCount 25 with pageSize 10 leaves remainder 5, giving
					// 25/10 + 1 = 3 pages; totalCount 20 gives exactly 2.
					if (totalCount % pageSize == 0) {
						totalPages = totalCount / pageSize;
					} else {
						totalPages = totalCount / pageSize + 1;
					}
					
					// hasMore is recomputed on each result, so it turns off once the last page
					// has loaded.
					hasMore = currentPage < totalPages;
				}
				
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(FileUploadActivity.class.getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_upload);
		
		context = this;
		// initViews must run first: initRecordList uses recordsListView, uploadingLayout and
		// uploadType, which initViews sets.
		initViews();
		initRecordList();
		
		//开启上传服务
		Intent intent = new Intent(this, UploadService.class);
        // The service is also registered with AppLifecycleManager.
        startService(intent);
        AppLifecycleManager.getInstance().addService(UploadService.class);
        
        initAnimations();
        
        // currentPage is still 1 here, so this is a full load of the first page.
        loadPage(false);
        
        uploadReceiver = new UploadStatusReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(UploadActions.UPLOAD_UPDATE);
        // Only broadcasters holding the permission built by PermissionNames can reach this
        // receiver. It is unregistered in onDestroy.
        registerReceiver(uploadReceiver, filter, PermissionNames.buildBroadcastPermission(this), null);
        NBSAppInstrumentation.activityCreateEndIns();
	}
	
	@Override  
    public void onDestroy() {
		unregisterReceiver(uploadReceiver);
		super.onDestroy();
	}  
	
	private void initViews() {
		contentView = findViewById(R.id.llcontent);
		// The content and empty views both stay hidden until the first load finishes; loadingView
		// shows in the meantime.
		contentView.setVisibility(View.GONE);
		topView = findViewById(R.id.topView);
		loadingView = findViewById(R.id.pbContentWait);
		noContentView = findViewById(R.id.view_no_content);
		noContentView.setVisibility(View.GONE);
		
		recordsListView = (ListView) findViewById(R.id.lvUploadRecords);
		backButton = (ImageView) findViewById(R.id.btnBack);
		tipView = (TextView)findViewById(R.id.tvTip);
		uploadButton = (Button) findViewById(R.id.btn_Upload);
		uploadingLayout = (LinearLayout)findViewById(R.id.btnUploading);
		
		noContentUploadButton = (Button) findViewById(R.id.btnNocontentUpload);
		noContentUploadButton.setVisibility(View.VISIBLE);
		
		titleView = (TextView) findViewById(R.id.title);
		
		uploadType = this.getIntent().getIntExtra("uploadType", UploadFileInfo.bookType);
		
		if (uploadType == UploadFileInfo.bookType) {
			titleView.setText(R.string.book_upload);
			tipView.setText(R.string.upload_book_tip);
		}
		else {
			titleView.setText(R.string.audio_upload);
			tipView.setText(R.string.upload_audio_tip);
		}
		
		backButton.setOnClickListener(this);
		noContentUploadButton.setOnClickListener(this);
		uploadButton.setOnClickListener(this);
		uploadingLayout.setOnClickListener(this);
		
		gestureLayout = (GestureRelativeLayout) findViewById(R.id.libContentConter);
    	// A right swipe leaves the screen with the same transition as the back button.
    	gestureDetector = new GestureDetector(this, new SwipeGestureListener(this) {
			@Override
			public void onSwipeRight() {
				finish();
				overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
			}
		});
    	gestureLayout.setGestureDetector(gestureDetector);
	}
	
	private void initRecordList() {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The footer is inflated once. Its "wait more" row stays hidden except during an append
		// load.
		footerView = inflater.inflate(R.layout.listview_footer_more, null);
		waitMoreLayout = (RelativeLayout) footerView.findViewById(R.id.rlWaitMore);
		waitMoreLayout.setVisibility(View.GONE);
		recordsListView.addFooterView(footerView);
		recordsListView.setFooterDividersEnabled(false);
		
		records = new ArrayList<UploadFileInfo>();
		pendingRecords = new ArrayList<UploadFileInfo>();
		recordAdapter = new UploadRecordAdapter(context, records);
		recordsListView.setAdapter(recordAdapter);
		recordsListView.setOnScrollListener(this);
		
		uploadDao = UploadRecordDao.getInstance(context);
		// Hides the in-progress entry when the DAO holds no upload files of this type. onResume
		// checks this again each time.
		if (uploadDao.getUploadFiles(uploadType).size() == 0) {
			uploadingLayout.setVisibility(View.GONE);
		}
	}
	
	private void loadPage(final boolean append) {
		if (loadTask != null && !loadTask.isCancelled()) {
			loadTask.cancel(true);
        }
    	loadTask = new LoadRecordsTask(new TaskCallback() {
			@Override
			public void onPreExecute() {
				// A full load clears records and shows the central spinner, while an append keeps
				// the rows and shows the footer spinner.
				if (!append) {
					recordsListView.setFooterDividersEnabled(false);
					loadingView.setVisibility(View.VISIBLE);
					records.clear();
				}
				else {
					recordsListView.setFooterDividersEnabled(true);
					waitMoreLayout.setVisibility(View.VISIBLE);
				}
				
				loading = true;
			}

			@Override
			public void onUpdateProgress(Object item) {
				records.add((UploadFileInfo) item);
				recordAdapter.notifyDataSetChanged();
			}

			@Override
			public void onPostExecute(Object result) {
				handler.obtainMessage(0, result).sendToTarget();
				// A failed append undoes loadNextPage's increment so the next scroll asks for the
				// same page: page 2 goes to 3, returns null, and drops back to 2.
				if (result == null && append) {
					currentPage--;
				}
				loadingView.setVisibility(View.GONE);
				waitMoreLayout.setVisibility(View.GONE);
				recordsListView.setFooterDividersEnabled(false);
				
				// The empty state is chosen from records after the load, whether or not it
				// succeeded.
				if (records.size() == 0) {
					noContentView.setVisibility(View.VISIBLE);
					contentView.setVisibility(View.GONE);
				}
				else {
					contentView.setVisibility(View.VISIBLE);
					noContentView.setVisibility(View.GONE);
				}
				
				loading = false;
				recordAdapter.notifyDataSetChanged();
			}
		});
    	
    	// The URL is built from uploadType and currentPage, so currentPage must be set before this
    	// call.
    	loadTask.execute(new String[]{String.format(ApiUrls2.uploadHistoryUrl, uploadType, currentPage)});
	}
	
	private void loadNextPage() {
		// Raised before loadPage so the URL asks for the following page.
		currentPage++;
    	loadPage(true);
	}
	
	private void reloadRecords() {
		if (loadTask != null && !loadTask.isCancelled()) {
			loadTask.cancel(true);
        }
		loadTask = new LoadRecordsTask(new TaskCallback() {
			@Override
			public void onPreExecute() {

				// Items go into pendingRecords, not records, so the current rows stay on screen
				// while the refresh runs.
				pendingRecords.clear();
				
				loading = true;
			}

			@Override
			public void onUpdateProgress(Object item) {
				pendingRecords.add((UploadFileInfo) item);
			}

			@Override
			public void onPostExecute(Object result) {
				handler.obtainMessage(0, result).sendToTarget();
				
				loadingView.setVisibility(View.GONE);
				waitMoreLayout.setVisibility(View.GONE);
				recordsListView.setFooterDividersEnabled(false);
				
				// An empty or failed refresh leaves the previous rows in place. The empty and
				// content views are not touched here.
				if (pendingRecords.size() > 0) {
					records.clear();
					records.addAll(pendingRecords);
					recordAdapter.notifyDataSetChanged();
				}
				
				loading = false;
			}
		});
    	// Set before execute so the URL requests page 1. The Handler later resets it from the
    	// result.
    	currentPage = 1;
    	loadTask.execute(new String[]{String.format(ApiUrls2.uploadHistoryUrl, uploadType, currentPage)});
	}
	
	private void initAnimations() {
		// Both animations only switch topView's visibility, at the start of the fade-in and at the
		// start of the fade-out.
		fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in);
		fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				topView.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {

			}
		});
		
		fadeOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_out);
		fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				topView.setVisibility(View.GONE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {

			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void finish() {
		// Stops any popup scan and the running load before the activity closes.
		if (uploadPopup != null) {
			uploadPopup.cancelScan();
		}
		
		if (loadTask != null && !loadTask.isCancelled()) {
			loadTask.cancel(true);
        }
		
		super.finish();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);

		// For request code 65281 with RESULT_OK, the list is refreshed from page 1.
		if (requestCode == 65281) {
			if (resultCode == RESULT_OK) {
				reloadRecords();
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
	}
	
	
	/**
	 * Stops the scan and fades topView out, undoing the fade-in started in onClick.
	 */
	public class UploadPopupDismissListener implements PopupWindow.OnDismissListener {
		@Override
		public void onDismiss() {
			if (uploadPopup != null) {
				uploadPopup.cancelScan();
			}
			
			topView.startAnimation(fadeOutAnimation);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Every path out of onClick must call onClickEventExit; the early returns make that call
		// themselves.
		NBSActionInstrumentation.onClickEventEnter(v, this);// 统计点击
		switch (v.getId()) {
			case R.id.btnBack:
				finish();
				overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
				break;
			case R.id.btnNocontentUpload:
				// Without a network connection it shows a toast and returns without opening the
				// popup.
				if (!StringUtils2.isNetworkConnected(context)) {
					ToastUtils2.show(context, R.string.no_network);
					NBSActionInstrumentation.onClickEventExit();
					return;
				}
				
				topView.setVisibility(View.VISIBLE);
				topView.startAnimation(fadeInAnimation);
				
				// The popup scans the app's external files directory for files of uploadType and
				// is registered with PopupManager.
				uploadPopup = new ScanResultPopup(context, StorageDirs.externalFilesDirectory(this).getDirectory().getAbsolutePath(), uploadType);
				uploadPopup.setOnDismissListener(new UploadPopupDismissListener());
				uploadPopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
				
				PopupManager.getInstance().addPopup(uploadPopup);
				break;
			case R.id.btn_Upload:
				if (!StringUtils2.isNetworkConnected(context)) {
					ToastUtils2.show(context, R.string.no_network);
					NBSActionInstrumentation.onClickEventExit();
					return;
				}
				
				topView.setVisibility(View.VISIBLE);
				topView.startAnimation(fadeInAnimation);
				
				// Same steps as btnNocontentUpload, reached from the button shown when the list
				// has records.
				uploadPopup = new ScanResultPopup(context, StorageDirs.externalFilesDirectory(this).getDirectory().getAbsolutePath(), uploadType);
				uploadPopup.setOnDismissListener(new UploadPopupDismissListener());
				uploadPopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
				
				PopupManager.getInstance().addPopup(uploadPopup);
				break;
			case R.id.btnUploading:
				// Opens the detail screen for uploads in progress.
				this.startActivity(new Intent(context, FileUploadDetailActivity.class));
				overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
				break;
		}
		NBSActionInstrumentation.onClickEventExit();
		
	}

	public class UploadRecordAdapter extends BaseAdapter {	
		
		private List<UploadFileInfo> records;
		
		public UploadRecordAdapter(Context context, List<UploadFileInfo> records) {
			this.records = records;
		}

		/**
		 * 在最后一项之前插入一条记录
		 */
		public void addRecord(UploadFileInfo record) {

			// Inserts at size() - 1: with three records the new one becomes index 2, ahead of the
			// old last. On an empty list the index is -1 and List.add throws
			// IndexOutOfBoundsException.
			records.add(records.size() - 1, record);

			notifyDataSetChanged();
		}
		
		public void removeRecord(UploadFileInfo record) {
			// Removes the first element equal to record. No notifyDataSetChanged happens here, so
			// the caller must call it for the change to show.
			records.remove(record);
		}

		@Override
		public int getCount() {
			return records.size();
		}

		@Override
		public Object getItem(int position) {
			return records.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, so they change whenever rows are inserted or removed.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A recycled row keeps its ViewHolder in its tag, which avoids findViewById on every
			// bind.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.book_upload_record_item, null);

				viewHolder.titleView = (TextView)convertView.findViewById(R.id.tvBookTitle);
				viewHolder.authorView = (TextView)convertView.findViewById(R.id.tvAutor);
				viewHolder.dateView = (TextView)convertView.findViewById(R.id.tvUploadDate);
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder)convertView.getTag();		
			}
			
			final UploadFileInfo info = records.get(position);
			
			viewHolder.titleView.setText(info.getTitle());
			// The author text is shown after a fixed "作者：" label.
			viewHolder.authorView.setText("作者：" + info.getAutor());

			viewHolder.dateView.setText(formatDate(info.getUploadTime()));

			return convertView;
		}
		
		@SuppressLint("SimpleDateFormat") 
		private String formatDate(long time) {
			 // Formats epoch milliseconds as yyyy-MM-dd in the default time zone, with a new
			 // formatter on each call.
			 SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			 String dateString = formatter.format(new Date(time)).toString();

			 return dateString;
		}
		private class ViewHolder {
			
			private TextView titleView;
			private TextView authorView;
			private TextView dateView;
			
		}
	}
	
	public class UploadStatusReceiver extends BroadcastReceiver {  
		   
	    @Override  
	    public void onReceive(Context context, Intent intent) {  
	        // Refreshes the list and hides the in-progress entry once the DAO is empty. Showing it
	        // again is left to onResume.
	        if (intent.getAction().equals(UploadActions.UPLOAD_UPDATE)) {
	        	reloadRecords();
	        	if (uploadDao.getUploadFiles(uploadType).size() == 0) {
					uploadingLayout.setVisibility(View.GONE);
				}
	        }  
	    }  
	} 

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Fires when the last row, counting the footer, is visible: first 5 plus visible 6 equals
		// total 11. A total of 2 or less never triggers a load.
		if (visibleItemCount + firstVisibleItem == totalItemCount && totalItemCount > 2) {
			if (hasMore && !loading 
					&& StringUtils2.isNetworkConnected(context)) {
				loadNextPage();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	
	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(FileUploadActivity.class.getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}
	
	@Override
	public void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(FileUploadActivity.class.getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}
	
	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(FileUploadActivity.class.getName());
		// Syncs the in-progress entry with the DAO each time the screen returns to the foreground.
		if (uploadDao.getUploadFiles(uploadType).size() == 0) {
			uploadingLayout.setVisibility(View.GONE);
		}
		else {
			uploadingLayout.setVisibility(View.VISIBLE);
		}
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}
	
	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(FileUploadActivity.class.getName());
		super.onStop();
	}
}
