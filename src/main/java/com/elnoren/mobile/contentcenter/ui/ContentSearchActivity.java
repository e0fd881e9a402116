/*
 * Drives a keyword search screen for three content channels: newspaper, OPDS library and audio.
 * The channel comes from the launching intent in onCreate and then steers both the hint text and
 * doSearch, which URL-encodes the query and hands it to the channel's result screen through
 * startSearchActivity. Two paths skip the result screens and instead finish with a result for the
 * caller. The first is an "isSearchOut" launch. The second is an OPDS library that has no search
 * channels. The lifecycle overrides wrap each super call in NBS tracing calls.
 */
package com.elnoren.mobile.contentcenter.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.elnoren.mobile.R;
import com.elnoren.mobile.contentcenter.audio.ui.AudioSearchResultActivity;
import com.elnoren.mobile.contentcenter.newspaper.ui.NPCommonListFragmentActivity;
import com.gartetor.bookstore.document.OpdsLibraryInfo;
import com.gartetor.bookstore.ui.SearchOpdsResultActivity;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.api.ApiUrls2;
import shared.library.bookstore.util.LibraryUtils;
import app.list.BaseSearchActivity;
import app.util2.StringUtils3;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

@NBSInstrumented
public class ContentSearchActivity extends BaseSearchActivity {
	/**
	 * Trace unit slot required by the NBS instrumentation.
	 */
	public NBSTraceUnit nbsTraceUnit;
	// The results open in their own screens, so the result area stays empty.
	public Fragment resultFragment = new Fragment();

	@Override
	public void doSearch(String queryStr) {
		if (StringUtils3.isEmpty(queryStr)) {
			return;
		}
		
		// When the caller only wants the keyword back, no result screen is opened. The activity
		// returns the keyword with RESULT_OK and closes.
		if (getIntent().getBooleanExtra("isSearchOut", false)) {
			finishWithSearchOut(true);
			return;
		}
		String keyword = null;
		try {
			// If encoding throws, keyword stays null and is still passed to the channel handler.
			keyword = URLEncoder.encode(queryStr, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// 9: newspaper, 8: OPDS library, 10: audio
		if (searchType == 9) {
			startNewspaperSearch(keyword, ApiUrls2.npSearchUrl);
		} else if (searchType == 8) {
			startOpdsSearch(keyword);
		} else if (searchType == 10) {
			startAudioSearch(keyword);
		}
	}
	
	@Override
	public void onCreate(Bundle paramBundle) {
		// Tracing starts before super.onCreate so the whole creation is covered, and
		// activityCreateEndIns closes it as the last step.
		NBSTraceEngine.startTracing(ContentSearchActivity.class.getName());
		// A missing "channel" extra gives 0, which matches no case in doSearch, so a search opens
		// nothing. getSearchHint then falls back to the book keyword text.
		searchType = getIntent().getIntExtra("channel", 0);
		super.onCreate(paramBundle);
		setAutoSearch(false);
		keywordEdit.setHint(getSearchHint());
		NBSAppInstrumentation.activityCreateEndIns();
	}

	@Override
	public Fragment createResultFragment() {
		// Returns the same empty fragment each time.
		return resultFragment;
	}

	/**
	 * The searched flag chooses RESULT_OK or RESULT_CANCELED. The only call passes true.
	 */
	private void finishWithSearchOut(boolean searched) {
		Intent data = new Intent();
		data.putExtra(EXTRA_KEYWORD, getKeyword());
		setResult(searched ? RESULT_OK : RESULT_CANCELED, data);
		finish();
	}

	/**
	 * Every result screen receives its endpoint under the "url" extra. This activity is not
	 * finished, so it stays behind the result screen.
	 */
	private void startSearchActivity(Intent intent, String url) {
		intent.putExtra("url", url);
		startActivity(intent);
	}

	public String getSearchHint() {
		// A caller-supplied hint takes precedence over the per-channel defaults below.
		String hint = getIntent().getStringExtra("hint");
		if (hint != null) {
			return hint;
		}
		
		int strId = R.string.please_input_book_keyword;
		if (searchType == 9) {
			strId = R.string.please_input_rss_newspaper_name;
		} else if (searchType == 10) {
			strId = R.string.please_input_audio_keywords;
		}  else if (searchType == 8) {
			strId = R.string.opds_search_hint;
		} 
		
		return getString(strId);
	}

	private void startNewspaperSearch(String keyword, String url) {
		Intent intent = new Intent(this, NPCommonListFragmentActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("keyWord", keyword);
		bundle.putBoolean("isSearch", true);
		intent.putExtra("bundle", bundle);
		startSearchActivity(intent, url);
	}

	private void startOpdsSearch(String keyword) {
		OpdsLibraryInfo lib = (OpdsLibraryInfo) getIntent().getParcelableExtra("lib");
		// For the fallback branch, this URL is used as a String.format pattern with the encoded
		// keyword as its argument.
		String url = lib.getSearchUrl();
		int channelNum = LibraryUtils.countSearchChannels(lib);
		if (channelNum > 0) {
			// With at least one search channel, the result screen gets the channel, the library
			// and the keyword, plus the library's search URL.
			Intent intent = new Intent(this, SearchOpdsResultActivity.class);
			intent.putExtra("channel", searchType);
			intent.putExtra("lib", lib);
			intent.putExtra("keyWord", keyword);
			startSearchActivity(intent, url);
		} else {
			// no search channels: hand the formatted search path back to the caller
			String searchUrl = String.format(url, keyword);
			Intent intent = new Intent();
			intent.putExtra("searchPath", searchUrl);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
	
	private void startAudioSearch(String keyword) {
		Intent intent = new Intent(this, AudioSearchResultActivity.class);
		
		intent.putExtra("keyWord", keyword);
		startSearchActivity(intent, ApiUrls2.searchAudiosUrl);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	};
	
	@Override
	public void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(ContentSearchActivity.class.getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}
	
	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(ContentSearchActivity.class.getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}
	
	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(ContentSearchActivity.class.getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}
	
	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(ContentSearchActivity.class.getName());
		super.onStop();
	}
	
}
