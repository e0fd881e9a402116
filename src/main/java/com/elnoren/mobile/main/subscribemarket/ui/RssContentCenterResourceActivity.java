/*
 * Shows a paged list of subscribable resources fetched from a URL passed in the launching Intent,
 * falling back to a default catalog URL. loadData starts an AsyncResourceLoader whose progress
 * callbacks add items to the adapter one by one and whose final result decides whether another
 * page exists. onScroll requests the next page when the list bottom is reached, using canLoadMore
 * as a guard so only one load runs at a time. Channel rows open a detail screen for result, and
 * its reply updates the matching row's add state. Subscribe and unsubscribe actions from the
 * adapter go to a bound ResourceCloudService and to ResourceSubscribeManager.
 */
package com.elnoren.mobile.main.subscribemarket.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.IResourceInfo;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.resource.ResourceCloudService;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.rss.ui.RssChannelContentActivity;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.gartetor.widget.GestureRelativeLayout;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.swipeback.BaseActivity;
import app.base2.util.StringUtils2;
import app.mobile.main.channel.ChannelListResult;
import app.main.core.rss.data.ResourceDataManager;
import d.g.w.resource.ResourceSubscribeManager;
import app.mobile.main.loader.AsyncResourceLoader;
import app.mobile.main.loader.adapter.ResourceAdapter2;
import app.api.ApiUrls;
import common.imageloader.ImageLoader2;
import common.imageloader.ImageLoadingListener2;
import app.common.file.PathUtils;
import app.async.TaskCallback;
import app.util2.ActivityUtils;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class RssContentCenterResourceActivity extends BaseActivity
		implements View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener,
		ServiceConnection, ResourceAdapter2.ResourceAdapterListener {

	public Context context;

	public GestureRelativeLayout contentLayout;

	public ImageView doneView;

	public TextView titleView;

	public ListView contentList;

	public ResourceAdapter2 adapter;
	public View contentCenterLayout;
	public View progressView;
	public Button backButton;

	public AsyncResourceLoader loadTask;
	public ArrayList<View> headerViews;

	public ResourceDataManager dataManager;
	public ImageLoader2 imageLoader = ImageLoader2.getInstance();

	/**
	 * Stays null until onServiceConnected runs, so addResource and removeResource skip the service
	 * calls while it is null.
	 */
	public ResourceCloudService.CloudServiceBinder cloudService;

	/**
	 * Backing list handed to the adapter in onCreate; items are added through the adapter as the
	 * loader reports progress.
	 */
	public List<IResourceInfo> resources;
	public View footerView;
	/**
	 * Guards paging: it is set true only after a result shows more pages and is cleared in
	 * onScroll before a load starts, so repeated scroll callbacks start at most one load.
	 */
	public boolean canLoadMore = false;
	public final int startPage = 0;
	
	/**
	 * Number of the next page to request; it starts at 1, so the first load matches startPage + 1
	 * and shows the full-screen progress view.
	 */
	public int page = 1;
	/**
	 * Holds the page count from the latest result.
	 */
	public int maxPage;

	public String sourceUrl;
	
	public int resType;
	public int cataFlag;

	public NBSTraceUnit _nbs_trace;

	private void injectViews() {
		contentLayout = (GestureRelativeLayout) findViewById(R.id.subscriptionContentConter);
		contentCenterLayout = findViewById(R.id.llContentCenter);

		titleView = (TextView) findViewById(R.id.tvTitle);

		contentList = (ListView) findViewById(R.id.lvContent);

		doneView = (ImageView) findViewById(R.id.btnDone);

		progressView = findViewById(R.id.pbContentWait);

		backButton = (Button) findViewById(R.id.btnBack);
		
		backButton.setVisibility(View.VISIBLE);

		doneView.setVisibility(View.GONE);

		// The footer starts hidden and becomes visible when onScroll starts a follow-up page load;
		// it is removed once the last page has arrived.
		footerView = LayoutInflater.from(this).inflate(
				R.layout.listview_footer_more, null);

		footerView.setVisibility(View.GONE);
		
		// The footer is added here, before onCreate sets the adapter, which older ListView
		// versions require.
		contentList.addFooterView(footerView);
		contentList.setFooterDividersEnabled(true);
		contentList.setOnScrollListener(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * A new loader is built for each page, and its callbacks read and update the shared page,
	 * canLoadMore and footer state.
	 */
	private void loadData() {
		AsyncResourceLoader loader = new AsyncResourceLoader(context);
		loader.setDataManager(dataManager);
		loader.setCallback(new TaskCallback() {
			@Override
			public void onPreExecute() {

				// Only the first page shows the progress view; later pages rely on the list footer
				// instead.
				if (page == startPage + 1) {
					progressView.setVisibility(View.VISIBLE);
				} else {
					progressView.setVisibility(View.GONE);
				}
			}

			@Override
			public void onPostExecute(Object resultData) {

				adapter.notifyDataSetChanged();
				ChannelListResult resultInfo = (ChannelListResult) resultData;
				if (resultInfo != null) {
					if (progressView != null) {
						progressView.setVisibility(View.GONE);
					}

					// A page count of -1 marks a failed fetch and brings up a toast whose text
					// depends on the network check.
					if (resultInfo.getPageCount() == -1) {
						if (StringUtils2.isNetworkAvailable(context)) {
							ToastUtils2.showNoNetwork(context);
						} else {
							ToastUtils2.showMessage(context,
									R.string.exception_data_get_error);
						}
					}

					// With a page count of 3: after page 1, page becomes 2 and loading stays
					// enabled; after page 3, 3 > 3 is false, so the footer is removed and paging
					// stops.
					if (resultInfo.getPageCount() > page) {
						canLoadMore = true;
						page++;
					} else {
						contentList.removeFooterView(footerView);
						canLoadMore = false;
					}

					maxPage = resultInfo.getPageCount();
				}

			}

			@Override
			public void onUpdateProgress(Object progress) {
				// Each progress object is one resource, so rows appear as they arrive rather than
				// after the whole page finishes.
				bindChannelItem(progress);
			}
		});
		loader.load(fillPageUrl(sourceUrl, page), resType + "", cataFlag + "");
	}

	/**
	 * Every occurrence of the token "p_a_g_e" is replaced by the page number, so "...?p=p_a_g_e"
	 * with page 2 becomes "...?p=2"; a URL without the token yields the same URL for every page.
	 */
	private String fillPageUrl(String url,int currentPage) {
		String normalUrl = url.replace("p_a_g_e", currentPage + "");
		return normalUrl;
	}

	/**
	 * Every progress item is added; only RssChannelInfo items go on to the logo lookup, and other
	 * items are only added.
	 */
	private void bindChannelItem(Object progress) {

		final IResourceInfo channel = (IResourceInfo) progress;
		adapter.add(channel);
		if (channel instanceof RssChannelInfo
				&& !StringUtils3.isBlank(((RssChannelInfo) channel).getLogoUrl())
				&& !StringUtils3.isBlank(((RssChannelInfo) channel).getUuid())) {
			// The logo is downloaded only when its cache file is missing, so an already cached
			// logo causes no network request.
			final String logoPath = PathUtils.getCachePath(((RssChannelInfo) channel).getLogoUrl());
			if (!StringUtils3.isBlank(logoPath)) {
				if (!new File(logoPath).exists()) {
					imageLoader.loadImage(((RssChannelInfo) channel).getLogoUrl(),
							new ImageLoadingListener2() {

								@Override
								public void onStarted(String imageUri, View view) {

								}

								@Override
								public void onFailed(String imageUri,
										View view, FailReason failCause) {

								}

								@Override
								public void onComplete(String imageUri,
										View view, Bitmap loadedImage) {
									// The bitmap is written to the cache path, and the list is
									// then redrawn.
									if (loadedImage != null) {
										CommonUtils2.saveBitmapAsPng(loadedImage, logoPath);
										adapter.notifyDataSetChanged();
									}

								}

								@Override
								public void onCancelled(String imageUri,
										View view) {

								}
							});
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Request code 0 is the one used in openChannelContent.
		if (requestCode == 0 && data != null) {
			boolean isAdded = data.getBooleanExtra("isAdded", false);
			
			int position = data.getIntExtra("position", -1); // 从内容界面的返回带的头列表中的位置
			
			RssChannelInfo channelInfo = data.getParcelableExtra("channelInfo");
			
			if (isAdded) { // 当用户在内容界面中订阅了该条目，则需要在适配器中进行修改“添加”按钮状态
				
				List<IResourceInfo> items = adapter.getItems();
				
				// A valid position updates that row directly; otherwise the row is found by
				// matching UUID, and only the first match is changed.
				if (position > -1) {
					((RssChannelInfo) items.get(position)).setAddState(2);
				} else {
					if (channelInfo != null) {
						String uuid = channelInfo.getUuid();
						for (IResourceInfo obj : items) {
							if (obj instanceof RssChannelInfo) {
								RssChannelInfo item = (RssChannelInfo) obj;
								if (item.getUuid().equals(uuid)) {
									item.setAddState(2);
									break;
								}
							}
						}

					} 
				}
				
				// Refresh runs only when isAdded is true, because nothing else changes the rows.
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onClick(View view) {
		NBSActionInstrumentation.onClickEventEnter(view, this);
		switch (view.getId()) {
		// The done and back buttons behave the same way.
		case R.id.btnDone:
		case R.id.btnBack:
			onBackPressed();
			break;
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(RssContentCenterResourceActivity.class.getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_center_main);
		context = this;
		injectViews();
		
		dataManager = ResourceDataManager.getInstance(getApplicationContext());

		doneView.setOnClickListener(this);
		backButton.setOnClickListener(this);

		headerViews = new ArrayList<View>();
		headerViews.add(contentCenterLayout);

		resources = new ArrayList<IResourceInfo>();
		adapter = new ResourceAdapter2(this, resources);
		adapter.setDataManager(dataManager);
		adapter.setListener(this);

		contentList.setAdapter(adapter);
		contentList.setOnItemClickListener(this);
		
		sourceUrl = getIntent().getStringExtra("url");
		String title = getIntent().getStringExtra("title");
		// A missing URL falls back to the default catalog URL, and a missing title falls back to a
		// fixed default title.
		if (StringUtils3.isEmpty(sourceUrl)) {
			sourceUrl = ApiUrls.resourceCatasUrl(context);
		}
		if (StringUtils3.isEmpty(title)) {
			titleView.setText("域市场");
		} else {
			titleView.setText(title);
		}
		
		// Missing extras give resType -1 and cataFlag 1; both are sent to the loader as strings.
		resType = getIntent().getIntExtra("resType", -1);
		cataFlag = getIntent().getIntExtra("isCata", 1);

		loadData();

		// Flag 0 omits BIND_AUTO_CREATE, so the connection is made only while the service is
		// running by other means.
		bindService(new Intent(this, ResourceCloudService.class), this, 0);
		NBSAppInstrumentation.activityCreateEndIns();
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		// Pairs with the bindService call made in onCreate.
		unbindService(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		NBSActionInstrumentation.onItemClickEnter(view, position, this);
		// The instrumentation exit call is made before the early return so the enter and exit
		// calls stay paired.
		if (isNetworkUnavailable()) {
			NBSActionInstrumentation.onItemClickExit();
			return;
		}
		
		IResourceInfo item = adapter.getItem(position);
		
		if (item instanceof RssChannelInfo) {
			openChannelContent(position, item);
		} else if(item instanceof AppInfo){
			AppInfo appInfo = (AppInfo) item;
			appInfo.getAvailable();
		}
		NBSActionInstrumentation.onItemClickExit();
	}

	/**
	 * Request code 0 and the row position are sent so onActivityResult can find the row to update.
	 */
	private void openChannelContent(int position, IResourceInfo item) {

		RssChannelInfo mChannelInfo = (RssChannelInfo) item;
		Intent channelContent = new Intent(context,	RssChannelContentActivity.class);
		channelContent.putExtra("channelInfo", mChannelInfo);
		channelContent.putExtra("from", "contentCenter");
		channelContent.putExtra("position", position);
		channelContent.putExtra("cataId", mChannelInfo.getCataId());
		startActivityForResult(channelContent, 0);
		overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
	}

	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(RssContentCenterResourceActivity.class.getName());
		super.onResume();
		ActivityUtils.onResume(context);
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	public void onPause() {
		super.onPause();
		ActivityUtils.onPause(context);
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
        cloudService = (ResourceCloudService.CloudServiceBinder) service;
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {

	}

	/**
	 * The cloud service call is skipped while the service is unbound, but the change is still
	 * broadcast through ResourceSubscribeManager.
	 */
	@Override
	public void addResource(String url, IResourceInfo resource,
			long time) {
		
		if(cloudService != null){
			cloudService.addResource(resource, time);
		}
		ResourceSubscribeManager.getInstance().notifyChanged(resource);
		
		ActivityUtils.onSubscribe(context);
	}

	@Override
	public void removeResource(String url, IResourceInfo resource) {
		// The image path is set only when the service call ran, so the cached image is deleted
		// only in that case.
		String imagePath = null;
		if (resource instanceof RssChannelInfo) {
			RssChannelInfo channel = (RssChannelInfo) resource;
			if(cloudService != null && channel != null)
			{
				cloudService.removeResource(resource);
				imagePath = PathUtils.getFilePath(channel.getImgUrl());
			}
		} else {
			if (resource instanceof AppInfo) {
				AppInfo app = (AppInfo) resource;
				if(cloudService != null && app != null)
				{
					cloudService.removeResource(resource);
					imagePath = PathUtils.getFilePath(app.getLogoUrl());
				}
			}
		}
		
		// Listeners are notified whether or not the service was bound.
		ResourceSubscribeManager.getInstance().notifyChanged(resource);
		
		if (!StringUtils3.isEmpty(imagePath)) {
			File imageFile = new File(imagePath);
			if (imageFile.exists()) {
				imageFile.delete();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		if (totalItemCount > 0) {
			// This fires when the last row, including the footer, is fully in view; for example
			// first 10 plus 5 visible equals a total of 15.
			if ((firstVisibleItem + visibleItemCount == totalItemCount)
					&& canLoadMore) {
				canLoadMore = false;
				footerView.setVisibility(View.VISIBLE);
				loadData();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	/**
	 * Shows the no-network toast as a side effect and returns true when there is no network.
	 */
	public boolean isNetworkUnavailable() {

		boolean isNetworkAvailable = StringUtils2.isNetworkAvailable(context);
		if (!isNetworkAvailable) {
			ToastUtils2.showNoNetwork(context);
		}

		return !isNetworkAvailable;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(RssContentCenterResourceActivity.class.getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(RssContentCenterResourceActivity.class.getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(RssContentCenterResourceActivity.class.getName());
		super.onStop();
	}

}
