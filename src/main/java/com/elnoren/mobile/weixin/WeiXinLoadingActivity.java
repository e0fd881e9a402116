/*
 * Opens a book detail screen after fetching it in the background, with the work chosen by an
 * integer type in the launch intent. For the dxNumber type, handleIntent builds the detail URL
 * from intent extras, and loadBookDetail parses it on a worker thread, filling the searchResult,
 * jsonString and detailUrl fields. The worker reports through MessageHandler. On success the
 * handler forwards those fields to the detail activity and finishes; otherwise it shows a timeout
 * or network toast.
 */
package com.elnoren.mobile.weixin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.elnoren.mobile.R;
import com.gartetor.document.BookDetailUrlInfo;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.scholarship.ui.BookDetailActivity;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.library.api.ApiUrls;
import app.library.api.parser.BookDetailParser;
import app.util2.ToastUtils2;
import app.mobile.ui.BaseLoadingActivity;
import reader.common.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class WeiXinLoadingActivity extends BaseLoadingActivity {
    public static final String loadTypeExtraKey = "_key_WeiXinLoading_type";
    public static final int typeDxNumber = 0x01;
    public static final int typeSecond = 0x02;
    public static final int typeThird = 0x03;
    /**
     * Static, so every instance shares it. onCreate overwrites it from the intent, defaulting to 0
     * when the extra is absent, and the handler reads it again when a result arrives.
     */
    public static int loadType = 0;

    /**
     * Written before the success message is posted and read by openDetail when that message is
     * handled.
     */
    public String detailUrl;
    public SearchResultInfo searchResult = null;
    public String jsonString = null;
    public NBSTraceUnit _nbs_trace;

    /**
     * Created in onCreate on the activity's thread, so messages posted by the worker are handled
     * on that thread, where toasts are shown and activities started. Success opens the detail only
     * while loadType is still the dxNumber type.
     */
    public class MessageHandler extends Handler {
        public static final int msgSuccess = 0x01;
        public static final int msgIdle = 0x02;
        public static final int msgTimeout = 0x03;
        public static final int msgNetworkError = 0x04;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case msgSuccess:
                    if (loadType == typeDxNumber) {
                        openDetail((BookDetailUrlInfo) msg.obj);
                    }
                    break;
                case msgTimeout:
                    showToast(R.string.network_timeout);
                    break;
                case msgNetworkError:
                    showToast(R.string.network_exception);
                    break;
                default:
                    break;
            }
        }
    }

    public MessageHandler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(WeiXinLoadingActivity.class.getName());
        super.onCreate(savedInstanceState);
        handler = new MessageHandler();
        loadType = getIntent().getIntExtra(loadTypeExtraKey, 0);
        startLoad();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Acts only for the dxNumber type and always returns 0. It reads the activity's own getIntent
     * rather than the passed intent. With tag true, the default, the URL is the base plus a query
     * tail: dxNumber "123" and d "abc" give BOOK_DETAIL_URL followed by "dxNumber=123&d=abc". With
     * tag false, the two values fill the format string in that order.
     */
    @Override
    public int handleIntent(Intent intent) {
        if (loadType == typeDxNumber) {
            String d = getIntent().getStringExtra(BookDetailActivity.EXTRA_D);
            String dxNumber = getIntent().getStringExtra(BookDetailActivity.EXTRA_DX_NUMBER);
            boolean tag = getIntent().getBooleanExtra(BookDetailActivity.EXTRA_TAG, true);
            String sd = "dxNumber=" + dxNumber;
            String sdx = "&d=" + d;
            if (tag) {
                detailUrl = ApiUrls.BOOK_DETAIL_URL + sd + sdx;
            } else {
                detailUrl = String.format(ApiUrls.BOOK_DETAIL_URL_FORMAT, dxNumber, d);
            }
            loadBookDetail(detailUrl);
        }
        return 0;
    }

    /**
     * Starts a new thread on each call. A non-empty parse result posts success with the first
     * entry. An empty one posts a network error when offline and a timeout otherwise. An exception
     * is only printed, so no message is sent and no toast appears.
     */
    private void loadBookDetail(final String url) {
        new Thread() {
            public void run() {
                try {
                    // Each call assigns a fresh result object, which the parser fills along with
                    // detailList.
                    searchResult = new SearchResultInfo();
                    List<BookDetailUrlInfo> detailList = new ArrayList<BookDetailUrlInfo>();
                    jsonString = BookDetailParser.parseDetail(url, detailList, searchResult);
                    if (detailList.size() > 0) {
                        handler.obtainMessage(MessageHandler.msgSuccess, detailList.get(0)).sendToTarget();
                    } else {
                        if (!NetworkUtil.isConnected(WeiXinLoadingActivity.this)) {
                            handler.obtainMessage(MessageHandler.msgNetworkError).sendToTarget();
                        } else {
                            handler.obtainMessage(MessageHandler.msgTimeout).sendToTarget();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private void showToast(String msg) {
        ToastUtils2.showMessage(this, msg);
    }

    private void showToast(int msgId) {
        ToastUtils2.showMessageRes(this, msgId);
    }

    /**
     * Hands over the first detail entry together with the parsed result, raw JSON and URL from the
     * load. It marks the result OK for the caller, then finishes so this loading screen leaves the
     * back stack.
     */
    private void openDetail(BookDetailUrlInfo detailInfo) {
        Intent intent = new Intent(this, BookDetailActivity.class);
        intent.putExtra("type", 5);
        intent.putExtra("bookDetailUrlInfo", detailInfo);
        intent.putExtra("searchResultInfo", searchResult);
        intent.putExtra("jsonString", jsonString);
        intent.putExtra("detailUrl", detailUrl);
        this.setResult(Activity.RESULT_OK);
        startActivity(intent);
        this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each lifecycle override only wraps the superclass call with performance instrumentation
     * calls.
     */
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(WeiXinLoadingActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(WeiXinLoadingActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(WeiXinLoadingActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(WeiXinLoadingActivity.class.getName());
        super.onStop();
    }
}
