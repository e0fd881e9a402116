/*
 * Shows the user's audio channels in a grid and drives playback through AudioPlayerService.
 * onCreate starts the service, onStart binds to it and onStop unbinds. The connection stores
 * playerBinder and registers playerListener, whose events update the adapter's playing marker
 * through updatePlayState. onChannelSelected starts or pauses a channel in place, while
 * onResourceSelected opens AudioPlayerActivity3, and its result writes the returned episode into
 * channelStore and the list. On destroy the service is stopped only if nothing is playing.
 */
package com.elnoren.mobile.main.home.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.LayoutInflater;

import com.elnoren.bookshelf.GridView;
import com.elnoren.core.widget.GLViewSwitcher;
import com.elnoren.mobile.IResourceInfo;
import com.elnoren.mobile.R;
import com.elnoren.mobile.contentcenter.audio.ui.ContentCenterAudioActivity;
import com.elnoren.mobile.rss.RssCataInfo;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.video.document.AudioChannelInfo;
import com.elnoren.video.player.AudioPlayerActivity3;
import com.elnoren.video.player.AudioPlayerService;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.core.audio.ui.StudyLauncher;
import app.base.lifecycle.AppLifecycleManager;
import app.core.client.channel.ChannelListTask;
import app.core.client.home.view.grid.AudioGridAdapter;
import app.core.client.home.view.grid.BaseResourceGridActivity;
import app.util2.ActivityUtils;
import app.util2.TextUtil;

import java.util.List;

@NBSInstrumented
public class MyAudios extends BaseResourceGridActivity {
	public String channelUuid; // 频道id
	public AudioPlayerService.PlayerBinder playerBinder;
	public AudioChannelInfo channelInfo;
	public NBSTraceUnit traceUnit;
	/**
	 * This is the request code for the player opened in onResourceSelected. onActivityResult
	 * compares against this field, because its own requestCode parameter shadows it.
	 */
	public int requestCode = 1;

	public final int STATE_PLAYING = 0;
	public final int STATE_PAUSED = 1;
	public final int STATE_STOPPED = 2;

	public AudioServiceConnection serviceConnection;

	/**
	 * Maps a state to the adapter marker: stopped clears the playing uuid and flag, paused marks
	 * the binder's current series without the flag, and playing marks it with the flag. Any other
	 * value changes nothing but still refreshes the grid.
	 */
	private void updatePlayState(int state) {
		if (state == STATE_STOPPED) {
			((AudioGridAdapter) adapter).setPlayingUuid(null);
			((AudioGridAdapter) adapter).setPlaying(false);
		} else if (state == STATE_PAUSED) {
			((AudioGridAdapter) adapter).setPlayingUuid(playerBinder
					.getSeriesId());
			((AudioGridAdapter) adapter).setPlaying(false);
		} else if (state == STATE_PLAYING) {
			((AudioGridAdapter) adapter).setPlayingUuid(playerBinder
					.getSeriesId());
			((AudioGridAdapter) adapter).setPlaying(true);
		}
		adapter.notifyDataSetChanged();
	}

	private void startPlayback() {
		StudyLauncher request = new StudyLauncher(channelUuid);
		// If the binder already holds a series, that series is paused before the binder is pointed
		// at the new channel.
		if (!TextUtil.isEmpty(playerBinder.getSeriesId())) {
			playerBinder.pause();
		}
		playerBinder.setAudioRequest(request);
		playerBinder.setSeriesId(channelUuid);
		playerBinder.setAudioInfo(channelInfo);
		playerBinder.startPlayback();
		// The grid shows the channel as current but not playing until playerListener reports ready
		// or resumed and switches it to playing.
		updatePlayState(STATE_PAUSED);
	}

	public class AudioServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			playerBinder = (AudioPlayerService.PlayerBinder) service;
			try {
				// On connect the marker is synced to what the service is already doing, so
				// playback still running in the service shows as playing.
				if (playerBinder != null && playerBinder.isPlaying()) {
					updatePlayState(STATE_PLAYING);
				} else {
					updatePlayState(STATE_STOPPED);
				}
				playerBinder.setPlayerListener(playerListener);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			if (playerBinder != null) {
				playerBinder.setPlayerListener(null);
			}
		}
	}

	/**
	 * Turns service events into play states: reset shows stopped, ready and resumed show playing,
	 * and buffering shows paused. Every other callback does nothing.
	 */
	public AudioPlayerService.PlayerListener playerListener = new AudioPlayerService.PlayerListener() {
		@Override
		public void onPlaybackReset() {
			updatePlayState(STATE_STOPPED);
		}

		@Override
		public void onPlaybackEnded() {
		}

		@Override
		public void onPlaybackReady() {
			updatePlayState(STATE_PLAYING);
		}

		@Override
		public void onPlaybackResumed() {
			updatePlayState(STATE_PLAYING);
		}

		@Override
		public void onBufferingStart() {
			updatePlayState(STATE_PAUSED);
		}

		@Override
		public void onProgress(int progress) {
		}

		@Override
		public void onDurationReady(int duration) {
		}

		@Override
		public void onEpisodeReady() {
		}

		@Override
		public void onEpisodeAdvanced() {
		}

		@Override
		public void onEpisodesRefreshed() {

		}

		@Override
		public void broadcastEpisodeChange(int episode) {

		}
	};

	@Override
	public void addResource() {
		Intent intent = new Intent(this, ContentCenterAudioActivity.class);
		// The catalog sent to the content centre has resource type 4, the same value
		// getResourceType returns and loadData passes to ChannelListTask.
		RssCataInfo cata = new RssCataInfo();
		cata.setCataName("有声读物");
		cata.setResourceType(4);
		cata.setCataId("-4");
		intent.putExtra("cata", cata);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right,
				R.anim.scale_out_left);
		ActivityUtils.afterStartActivity(this);
	}

	@Override
	public void createAdapter() {
		adapter = new AudioGridAdapter(this, listView);
	}

	@Override
	public void loadData() {
		// A running load is cancelled before a new ChannelListTask starts, so one load task is
		// active at a time.
		if (loadTask != null && !loadTask.isCancelled() && !loadTask.isFinished()) {
			loadTask.cancel(true);
		}
		loadTask = new ChannelListTask(this);
		loadTask.setListener(new ResourceProgressListener());
		loadTask.setDataSource(channelStore);
		Integer[] params = new Integer[] { 4 };
		loadTask.execute(params);
	}

	@Override
	public int[] getGridCounts() {
		return null;
	}

	@Override
	public boolean isPagingEnabled() {
		return false;
	}

	@Override
	public int getResourceType() {
		return 4;
	}

	@Override
	public void injectViews() {
		super.injectViews();
		LayoutInflater inflater = LayoutInflater.from(this);
		imageGrid = inflater.inflate(R.layout.my_audio_grid, null);
		gridView = (GridView) imageGrid.findViewById(R.id.gvAudio);
		viewSwitcher = (GLViewSwitcher) findViewById(R.id.bookSwitcher);
		titleView.setText(R.string.my_audio);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results from the player started in onResourceSelected, returning RESULT_OK, are
		// handled.
		if (requestCode == this.requestCode
				&& resultCode == Activity.RESULT_OK) {
			// For example, a result with uuid X and episode 3 updates channelStore and the first
			// list item whose uuid is X, then refreshes the grid. A missing episode defaults to 0
			// and, like any value below 1, changes nothing.
			String uuid = data.getStringExtra("uuid");
			int episode = data.getIntExtra("episode", 0);
			if (episode > 0) {
				channelStore.updateEpisode(episode, uuid);
				List<IResourceInfo> list = this.listView;
				if (list != null && list.size() > 0) {
					for (IResourceInfo info : list) {
						RssChannelInfo rci = (RssChannelInfo) info;
						if (rci.getUuid().equals(uuid)) {
							rci.setEpisode(episode);
							adapter.notifyDataSetChanged();
							break;
						}
					}
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(MyAudios.class.getName());
		super.onCreate(savedInstanceState);
		// The service is started explicitly because onStart binds with flags 0, without
		// BIND_AUTO_CREATE, and such a bind connects only to a service that is already running.
		Intent intent = new Intent(this, AudioPlayerService.class);
		this.startService(intent);
		AppLifecycleManager.getInstance().addService(AudioPlayerService.class);
		serviceConnection = new AudioServiceConnection();
		NBSAppInstrumentation.activityCreateEndIns();
	}

	@Override
	public void onDestroy() {
		// Release and stop happen only when a binder is connected and not playing, so playback
		// that is running outlives this screen.
		if (playerBinder != null && !playerBinder.isPlaying()) {
			playerBinder.release();
			Intent intent = new Intent(this, AudioPlayerService.class);
			this.stopService(intent);
		}
		super.onDestroy();
	}

	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(MyAudios.class.getName());
		super.onStart();

		Intent intent = new Intent(this, AudioPlayerService.class);
		bindService(intent, serviceConnection, 0);
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(MyAudios.class.getName());
		// Each stop unbinds, matching the bind in onStart. The service keeps running because it
		// was started in onCreate.
		unbindService(serviceConnection);
		super.onStop();
	}

	@Override
	public void onChannelSelected(RssChannelInfo info) {
		// channelUuid and channelInfo are updated even when no binder is connected, and in that
		// case nothing plays.
		channelUuid = info.getUuid();
		if (channelInfo == null) {
			channelInfo = new AudioChannelInfo();
		}
		channelInfo.setName(info.getChannel());
		channelInfo.setDxid(channelUuid);
		if (playerBinder != null && !TextUtil.isEmpty(channelUuid)) {
			// If this is the same channel and it is playing, it is paused and shown as stopped. If
			// it is the same channel but not playing, or a different channel, startPlayback hands
			// it to the binder again.
			if (!TextUtil.isEmpty(playerBinder.getSeriesId())
					&& playerBinder.getSeriesId().equals(channelUuid)) {
				if (playerBinder.isPlaying()) {
					playerBinder.pause();
					updatePlayState(STATE_STOPPED);
				} else {
					startPlayback();
				}
			} else {
				startPlayback();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(MyAudios.class.getName());
		super.onRestart();

		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(MyAudios.class.getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	public void onResourceSelected(IResourceInfo resource) {
		if (resource instanceof RssChannelInfo) {
			RssChannelInfo info = (RssChannelInfo) resource;
			if (channelInfo == null) {
				channelInfo = new AudioChannelInfo();
			}
			channelInfo.setDxid(info.getUuid());
			channelInfo.setName(info.getChannel());

			Intent intent = new Intent(this, AudioPlayerActivity3.class);
			intent.putExtra("audioInfo", channelInfo);
			// The player is started for a result with requestCode, so the episode it returns is
			// handled in onActivityResult.
			this.startActivityForResult(intent, requestCode);
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.scale_out_left);
		}
	}
}
