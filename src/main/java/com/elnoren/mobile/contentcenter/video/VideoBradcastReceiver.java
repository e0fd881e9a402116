/*
 * Turns content broadcasts into calls on MirrorCoverHelper, which opens video and audio screens.
 * Each call passes a URL query string that HttpUtils2.buildQuery builds from the intent's extras.
 * Three actions are handled, and each has its own set of extras.
 */
package com.elnoren.mobile.contentcenter.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.util2.HttpUtils2;
import shared.library.util.MirrorCoverHelper;
import shared.mobile.content.action.ContentActions;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class VideoBradcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(ContentActions.ACTION_VIDEO_OPERATE)) {
			// A missing "module" extra yields -1, which matches no branch, so nothing opens.
			int type = intent.getIntExtra("module", -1);
			String _videoId = intent.getStringExtra("videoId");
			String seriesId = intent.getStringExtra("seriesId");
			// videoId and seriesId go into every operate query. Module 1 adds the two names,
			// giving four pairs, while modules 3, 4 and 6 send just these two.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("videoId", _videoId));
			params.add(new BasicNameValuePair("seriesId", seriesId));
			if (type == 1) {
				String _videoName = intent.getStringExtra("videoName");
				String seriesName = intent.getStringExtra("seriesName");
				params.add(new BasicNameValuePair("videoName", _videoName));
				params.add(new BasicNameValuePair("seriesName", seriesName));
				MirrorCoverHelper.openVideoDetail(context, HttpUtils2.buildQuery(params));
			} else if (type == 3) {
				MirrorCoverHelper.openVideoLive(context, HttpUtils2.buildQuery(params));
			}
			else if (type == 4) {
				MirrorCoverHelper.openVideoCourse(context, HttpUtils2.buildQuery(params));
			} else if (type == 6) {
				MirrorCoverHelper.openVideoSeries(context, HttpUtils2.buildQuery(params));
			}
		} else if (intent.getAction().equals(ContentActions.ACTION_VIDEO_PLAY)) {
			int type = intent.getIntExtra("module", -1);
			// Only module 1 is handled for playback, and only when a videoId was supplied.
			if (type == 1) {
				String _videoId = intent.getStringExtra("videoId");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("videoId", _videoId));
				if (_videoId != null) {
					MirrorCoverHelper.openVideoPlay(context, HttpUtils2.buildQuery(params));
				}
			}
		} else if (intent.getAction().equals(ContentActions.ACTION_AUDIO_SERIES)) {
			// The audio series query always carries both seriesId and audioId, whatever the module
			// extra holds.
			String seriesId = intent.getStringExtra("seriesId");
			String audioId = intent.getStringExtra("audioId");
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("seriesId", seriesId));
			params.add(new BasicNameValuePair("audioId", audioId));
			MirrorCoverHelper.openAudioSeries(context, HttpUtils2.buildQuery(params));
		}
	}
}
