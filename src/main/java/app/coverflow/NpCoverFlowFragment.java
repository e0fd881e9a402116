/*
 * Shows RSS channel covers in the auto-scrolling cover flow. onActivityCreated creates an empty
 * channel list, binds an RSS-type CoverFlowImageAdapter to it, and starts a ChannelLoadTask. The
 * task clears the list, appends each channel as progress while starting a download of any cover
 * not yet on disk, and refreshes the adapter when done. A finished download is saved to the same
 * path the adapter reads, then the adapter is refreshed so the cover appears. Auto-scroll ticks
 * step one item right, and clicks map the endless position back to a channel for the activity's
 * listener.
 */
package app.coverflow;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.elnoren.mobile.rss.RssChannelInfo;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.api.ApiUrls;
import common.imageloader.ImageLoadingListener2;
import common.imageloader.ImageLoader2;
import app.common.file.PathUtils;
import app.async.TaskCallback;
import app.core.content.rss.task.ChannelLoadTask;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment used to house the cover flow widget.
 */

@NBSInstrumented
public class NpCoverFlowFragment extends BaseCoverFlowFragment {

	public CoverFlowImageAdapter<RssChannelInfo> adapter;
	public ChannelLoadTask loadTask;
	public List<RssChannelInfo> channels;
	public NBSTraceUnit channelTraceUnit;
	
	public ImageLoader2 imageLoader = ImageLoader2.getInstance();

	/**
	 * Creates a new {@link NpCoverFlowFragment} with an arguments bundle.
	 * 
	 * @return the fragment
	 */
	public static NpCoverFlowFragment newInstance() {
		NpCoverFlowFragment fragment = new NpCoverFlowFragment();
		// A freshly constructed fragment has no arguments, so this always attaches an empty
		// Bundle.
		Bundle arguments = fragment.getArguments();
		if (arguments == null) {
			arguments = new Bundle();
		}
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public void scrollToNext() {
		// An empty list skips the step. The move is made by sending the widget the D-pad right key
		// code with a null event.
		if (channels.size() > 0) {
			coverFlow.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
		}
	}

	/**
	 * Loads the RSS channels shown in the cover flow.
	 */
	public void loadChannels() {
		// Each call builds a new task and replaces the reference to any earlier one.
		loadTask = new ChannelLoadTask(getActivity());
		loadTask.setCallback(new TaskCallback() {

			@Override
			public void onPreExecute() {
				// This is the same list the adapter holds, so clearing it empties the adapter's
				// data too.
				channels.clear();
			}

			@Override
			public void onUpdateProgress(Object obj) {
				RssChannelInfo channelInfo = (RssChannelInfo)obj;
				// The adapter is not notified here; new channels show after onPostExecute or after
				// a cover download completes.
				channels.add(channelInfo);
				downloadCover(channelInfo);
			}

			@Override
			public void onPostExecute(Object result) {
				adapter.notifyDataSetChanged();
				// Selects position 1 only when there are more than 2 channels; with 3 channels the
				// second one is centred.
				if (channels.size() > 2) {
					coverFlow.setSelection(1, true);
				}
			}});
		loadTask.execute(new String[]{ApiUrls.getCoverFlowUrl()});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The list and adapter are created after super has configured the widget and scheduled the
		// first tick 5000 ms away.
		channels = new ArrayList<RssChannelInfo>();
		adapter = new CoverFlowImageAdapter<RssChannelInfo>(getActivity(), channels, CoverFlowImageAdapter.TYPE_RSS);
		coverFlow.setAdapter(adapter);
		loadChannels();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		NBSFragmentSession.fragmentOnCreateViewBegin(NpCoverFlowFragment.class.getName(),
				"com.elnoren.mobile.coverFlow.NpCoverFlowFragment", container);
		// The base class inflates the layout and sets coverFlow.
		View view = super.onCreateView(inflater, container, savedInstanceState);
		NBSFragmentSession.fragmentOnCreateViewEnd(NpCoverFlowFragment.class.getName(),
				"com.elnoren.mobile.coverFlow.NpCoverFlowFragment");
		return view;
	}

	@Override
	public void onDestroy() {
		if (loadTask != null && !loadTask.isCancelled()) {
			// Stops a channel load still in progress before the fragment is destroyed.
			loadTask.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		NBSActionInstrumentation.onItemClickEnter(view, position, this);
		if (channels.size() > 0) {
			// Folds the endless position into the list: with 5 channels, position 12 gives index
			// 2.
			int index = position%channels.size();
			if (index < channels.size()) {
				RssChannelInfo channel = channels.get(index);
				if (channel != null) {
					// listener is set in the base onAttach from the hosting activity.
					if(listener != null) {
						listener.onItemClicked(channel);
					}
				}
			}
		}
		NBSActionInstrumentation.onItemClickExit();
	}

	private void downloadCover(RssChannelInfo channelInfo) {
		// Same path the adapter reads for TYPE_RSS covers, so a saved file is what it later loads.
		final String path = PathUtils.getImagePath(channelInfo.getImgUrl());
		
		// Downloads only when the path is non-empty and no file exists there, so a cover already
		// on disk is not fetched again.
		if (!StringUtils3.isEmpty(path) && !new File(path).exists()) {
			imageLoader.loadImage(channelInfo.getImgUrl(), new ImageLoadingListener2() {

				@Override
				public void onStarted(String imageUri, View view) {
				}

				@Override
				public void onComplete(String imageUri, View view, Bitmap loadedImage) {
					if (loadedImage != null) {
						// Saves the image first, then triggers a new layout and rebinding, so
						// visible items reread the new file from disk.
						CommonUtils2.saveBitmapAsPng(loadedImage, path);
						coverFlow.requestLayout();
						adapter.notifyDataSetChanged();
					}
				}

				@Override
				public void onCancelled(String imageUri, View view) {
				}

				@Override
				public void onFailed(String imageUri, View view, FailReason e) {
				}
			});
		}
	}

	/**
	 * This and the remaining lifecycle overrides only add tracing session calls keyed by this
	 * class's name around the superclass call.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracingInFragment(NpCoverFlowFragment.class.getName());
		super.onCreate(savedInstanceState);
		NBSFragmentSession.fragmentOnCreateEnd(NpCoverFlowFragment.class.getName());
	}

	@Override
	public void onPause() {
		NBSFragmentSession.getInstance().fragmentSessionPause(NpCoverFlowFragment.class.getName(), this);
		super.onPause();
	}

	@Override
	public void onResume() {
		NBSFragmentSession.fragmentSessionResumeBegin(NpCoverFlowFragment.class.getName(),
				"com.elnoren.mobile.coverFlow.NpCoverFlowFragment");
		super.onResume();
		NBSFragmentSession.fragmentSessionResumeEnd(NpCoverFlowFragment.class.getName(),
				"com.elnoren.mobile.coverFlow.NpCoverFlowFragment");
	}

	@Override
	public void onStart() {
		NBSFragmentSession.getInstance()
				.fragmentSessionStarted(NpCoverFlowFragment.class.getName(), "com.elnoren.mobile.coverFlow.NpCoverFlowFragment", this);
		super.onStart();
		NBSFragmentSession.fragmentStartEnd(NpCoverFlowFragment.class.getName(), "com.elnoren.mobile.coverFlow.NpCoverFlowFragment");
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		NBSFragmentSession.setUserVisibleHint(isVisibleToUser, NpCoverFlowFragment.class.getName());
		super.setUserVisibleHint(isVisibleToUser);
	}
}
