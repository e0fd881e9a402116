/*
 * Shows a paged list of channel entries that ChannelLoadTask fetches, from either a category URL
 * or a keyword search URL, and opens the audio player when a row is tapped. loadData(false)
 * restarts at page 1 and clears the rows, while scrolling to the bottom calls loadData(true) for
 * the next page; the task callback writes page and totalPages back from each result. onCreateView
 * only finds the views, and onActivityCreated then wires the adapter, footer and listeners and
 * binds to ResourceCloudService so that row download and remove actions can be passed to its
 * binder. In category mode the host must call setCategory before loadData, while search mode
 * starts itself from the "isSearch" and "keyWord" arguments.
 */
package com.elnoren.mobile.contentcenter.audio.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.ResourceCloudService;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.video.document.AudioChannelInfo;
import com.elnoren.video.player.AudioPlayerActivity3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.async.TaskCallback;
import app.util2.ActivityUtils;
import app.util2.ToastUtils2;
import app.api.ApiUrls;
import app.mobile.main.channel.ChannelListResult;
import app.main.core.rss.data.ResourceDataManager;
import app.core.content.rss.adapter.RssChannelAdapter;
import app.core.content.rss.task.ChannelLoadTask;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class AudioContentFragment extends Fragment implements AbsListView.OnScrollListener, ServiceConnection, RssChannelAdapter.OnItemActionListener, AdapterView.OnItemClickListener {
	public View rootView = null;
	public ListView listView;
	public View progressBar;
	/**
	 * Category id passed to the category URL; it stays null until setCategory is called.
	 */
	public String category;
	/**
	 * Current 1-based page; onScroll bumps it before an append request, then onPostExecute
	 * overwrites it with the page the result reports.
	 */
	public int page = 1;
	/**
	 * Page count from the last result; since it starts at 1, onScroll cannot page until a first
	 * load has reported more pages.
	 */
	public int totalPages = 1;
	public View footerView;
	public RelativeLayout footerMore;
	public RssChannelAdapter adapter;
	/**
	 * Backing list handed to the adapter; onItemClick looks up the tapped row here by position.
	 */
	public List<RssChannelInfo> channelList;
	/**
	 * True from onPreExecute until onPostExecute, so onScroll cannot start a second page request
	 * while one is running.
	 */
	public boolean loading = false;
	public ChannelLoadTask loadTask;
	/**
	 * Chooses the search URL over the category URL and enables the empty-result toast.
	 */
	public boolean searching;
	public String keyWord;
	/**
	 * Null until onServiceConnected; row download and remove are skipped while it is null.
	 */
	public ResourceCloudService.CloudServiceBinder service;
	public NBSTraceUnit _nbs_trace;

	public AudioContentFragment() {
	}

	public void setCategory(String category) {
		this.category = category;
	}

	/**
	 * Called by the host when there is nothing to load; it needs onCreateView to have run first,
	 * or progressBar is null.
	 */
	public void hideProgressBar() {
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		channelList = new ArrayList<RssChannelInfo>();
		adapter = new RssChannelAdapter(getActivity(), channelList, R.layout.rss_channel_list_item);
		adapter.setViewType(4);
		adapter.setDataManager(ResourceDataManager.getInstance(getActivity()));
		adapter.setListener(this);
		listView.setAdapter(adapter);
		listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
		listView.setFooterDividersEnabled(false);
		// The footer's rlWaitMore child starts hidden and is shown only while an appended page is
		// loading.
		footerView = LayoutInflater.from(getActivity()).inflate(R.layout.listview_footer_more, null);
		footerMore = (RelativeLayout) footerView.findViewById(R.id.rlWaitMore);
		footerMore.setVisibility(View.GONE);
		listView.addFooterView(footerView);
		// With flags 0 this bind does not start the service, so service stays null until
		// ResourceCloudService is running and delivers its binder.
		Intent service = new Intent(getActivity(), ResourceCloudService.class);
		getActivity().bindService(service, this, 0);

		// Search mode loads at once if a keyword was given; category mode waits for the host to
		// call setCategory and loadData.
		if (getArguments() != null) {
			searching = getArguments().getBoolean("isSearch", false);
			keyWord = getArguments().getString("keyWord");
			if (searching && keyWord != null) {
				loadData(false);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		NBSFragmentSession.fragmentOnCreateViewBegin(AudioContentFragment.class.getName(), "com.elnoren.mobile.contentcenter.audio.ui.AudioContentFragment", container);
		// Only finds the views here; all wiring waits for onActivityCreated.
		rootView = inflater.inflate(R.layout.fragment_audio_content, null);
		listView = (ListView) rootView.findViewById(R.id.contentLv);
		progressBar = rootView.findViewById(R.id.waitPressBar);
		
		NBSFragmentSession.fragmentOnCreateViewEnd(AudioContentFragment.class.getName(), "com.elnoren.mobile.contentcenter.audio.ui.AudioContentFragment");
		return rootView;
	}

	@Override
	public void onDestroy() {
		// Cancels a load still in flight before the fragment goes away.
		if (loadTask != null && !loadTask.isCancelled())
			loadTask.cancel(true);
		// Pairs with the bindService call in onActivityCreated.
		getActivity().unbindService(this);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		NBSActionInstrumentation.onItemClickEnter(view, position, this);
		// The footer sits after the channel rows, so with 10 channels a tap on the footer has
		// position 10 and is ignored; the exit hook still runs to match the enter hook.
		if (position >= channelList.size()) {
			NBSActionInstrumentation.onItemClickExit();
			return;
		}

		RssChannelInfo channel = channelList.get(position);
		// Only the uuid and channel name are copied into the object passed to the player under
		// "audioInfo".
		AudioChannelInfo audioChannel = new AudioChannelInfo();
		audioChannel.setDxid(channel.getUuid());
		audioChannel.setName(channel.getChannel());
		Intent intent = new Intent(getActivity(), AudioPlayerActivity3.class);
		intent.putExtra("audioInfo", audioChannel);
		startActivity(intent);
		NBSActionInstrumentation.onItemClickExit();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// load the next page once the last item becomes visible
		if (totalItemCount == firstVisibleItem + visibleItemCount && totalItemCount > 2 && !loading && page < totalPages) {
			// Example: 10 rows plus the footer give totalItemCount 11, so with first visible 3 and
			// 8 visible, 3+8 = 11 and page goes 1 to 2 if totalPages > 1; page is bumped first
			// because loadData reads it for the URL.
			page++;
			loadData(true);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		// The cast expects the service to return a CloudServiceBinder.
		service = (ResourceCloudService.CloudServiceBinder) binder;
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}

	/**
	 * A false append restarts at page 1 and clears the rows in onPreExecute; a true append fetches
	 * the page onScroll already set and adds rows below.
	 */
	public void loadData(final boolean append) {
		if (!append) {
			page = 1;
			totalPages = 1;
		}
		// An older request is stopped before a new one starts, for example when a category switch
		// happens during a page load.
		if (loadTask != null && !loadTask.isCancelled())
			loadTask.cancel(true);
		loadTask = new ChannelLoadTask(getActivity());
		loadTask.setCallback(new TaskCallback() {
			@Override
			public void onPreExecute() {
				// A full reload shows the central spinner and empties the list; an append shows
				// only the footer spinner.
				if (!append) {
					listView.setFooterDividersEnabled(false);
					progressBar.setVisibility(View.VISIBLE);
					footerMore.setVisibility(View.GONE);
					adapter.clear();
				} else {
					listView.setFooterDividersEnabled(true);
					footerMore.setVisibility(View.VISIBLE);
				}
				loading = true;
			}

			@Override
			public void onUpdateProgress(Object result) {
				// Rows arrive one at a time as progress updates and are added as they come.
				adapter.add((RssChannelInfo) result);
			}

			@Override
			public void onPostExecute(Object result) {
				// Both indicators are cleared in either mode.
				progressBar.setVisibility(View.GONE);
				listView.setFooterDividersEnabled(true);
				footerMore.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				loading = false;
				ChannelListResult listResult = (ChannelListResult) result;
				// The result's numbers override the local bump; after page 2 of 3, one more scroll
				// requests page 3, then page equals totalPages and paging stops.
				page = listResult.getPage();
				totalPages = listResult.getTotalPages();
				// Toasts only when a fresh search returned no rows, not when an appended page is
				// empty.
				if (searching && !append && adapter.getCount() == 0)
					ToastUtils2.show(getActivity(), R.string.no_search_result_try_other_keyword);
			}

		});
		loadTask.setDataManager(ResourceDataManager.getInstance(getActivity()));
		// The page value is read here, so it must already be set for the request.
		if (searching)
			loadTask.execute(new String[] { ApiUrls.scribeAudioSearchUrl(keyWord, page) });
		else
			loadTask.execute(new String[] { ApiUrls.getScribeCataResUrl(category, 4, page) });
	}

	@Override
	public void onItemDownload(RssChannelInfo channel, long audioSize) {
		// If the service is not bound yet the download is dropped, but the tip is still shown.
		if (service != null)
			service.download(channel, audioSize);
		ActivityUtils.showDownloadTip(getActivity()); // 提示
	}

	@Override
	public void onItemRemove(RssChannelInfo channel) {
		// Removal is likewise dropped while the service is unbound.
		if (service != null)
			service.remove(channel);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The lifecycle overrides from here on only wrap the superclass calls in tracing hooks,
		// with begin hooks before super and end hooks after it.
		NBSTraceEngine.startTracingInFragment(AudioContentFragment.class.getName());		super.onCreate(savedInstanceState);
		NBSFragmentSession.fragmentOnCreateEnd(AudioContentFragment.class.getName());
	}
	
	@Override
	public void onPause() {
		NBSFragmentSession.getInstance().fragmentSessionPause(AudioContentFragment.class.getName(), this);
		super.onPause();
	}

	@Override
	public void onResume() {
		NBSFragmentSession.fragmentSessionResumeBegin(AudioContentFragment.class.getName(), "com.elnoren.mobile.contentcenter.audio.ui.AudioContentFragment");
		super.onResume();
		NBSFragmentSession.fragmentSessionResumeEnd(AudioContentFragment.class.getName(), "com.elnoren.mobile.contentcenter.audio.ui.AudioContentFragment");
	}

	@Override
	public void onStart() {
		NBSFragmentSession.getInstance().fragmentSessionStarted(AudioContentFragment.class.getName(), "com.elnoren.mobile.contentcenter.audio.ui.AudioContentFragment", this);
		super.onStart();
		NBSFragmentSession.fragmentStartEnd(AudioContentFragment.class.getName(), "com.elnoren.mobile.contentcenter.audio.ui.AudioContentFragment");
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		NBSFragmentSession.setUserVisibleHint(isVisibleToUser, AudioContentFragment.class.getName());
		super.setUserVisibleHint(isVisibleToUser);
	}

}
