package com.elnoren.mobile.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppWebViewer;
import com.elnoren.study.account.AccountManager;
import com.gartetor.ui.SpeechActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The learning portfolio page, opened from its manifest entry with the page's params: it loads
 * the page under its title, and answers what the page posts on its bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class LearningPortfolioTest {

    private LearningPortfolio activity;

    @Before
    public void setUp() {
        AccountManager.create(RuntimeEnvironment.getApplication(), null);
        Context app = RuntimeEnvironment.getApplication();
        WebViewerParams params = new WebViewerParams();
        params.setUrl("https://portfolio.example/index.html");
        params.setTitle("Portfolio");
        Intent intent = new Intent(app, LearningPortfolio.class).putExtra("webViewerParams", params);
        activity = Robolectric.buildActivity(LearningPortfolio.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        AccountManager.INSTANCE = null;
    }

    private WebView webView(Activity screen) {
        return (WebView) screen.findViewById(R.id.webView);
    }

    private void post(String name, String value) {
        WebAppWebViewer.JsInterfaceBridge bridge = (WebAppWebViewer.JsInterfaceBridge)
                shadowOf(webView(activity)).getJavascriptInterface(WebAppWebViewer.BRIDGE_NAME);
        bridge.postNotification(name, value);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pageOpensALinkInANewPortfolioPage() {
        assertEquals("Portfolio", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("https://portfolio.example/index.html", shadowOf(webView(activity)).getLastLoadedUrl());
        assertEquals(View.GONE, activity.findViewById(R.id.btnDone).getVisibility());

        post(WebAppWebViewer.OPEN_URL_ACTION, "{\"url\":\"https://portfolio.example/record.html\",\"title\":\"Record\",\"loadType\":1}");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LearningPortfolio.class.getName(), next.getComponent().getClassName());
        LearningPortfolio page = Robolectric.buildActivity(LearningPortfolio.class, next).setup().get();
        assertEquals("Record", ((TextView) page.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("https://portfolio.example/record.html", shadowOf(webView(page)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, page.findViewById(R.id.clientTool).getVisibility());
    }

    @Test
    public void linkToAnOutsideSiteOpensInTheBrowserNotInThePage() {
        WebView view = webView(activity);
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://other.example/page.html"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("https://other.example/page.html", next.getDataString());
        assertEquals("https://portfolio.example/index.html", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void speechResultIsHandedToThePage() {
        post(WebAppWebViewer.SPEECH_RECOGNIZER_ACTION, "");
        Intent speech = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SpeechActivity.class.getName(), speech.getComponent().getClassName());
        shadowOf(activity).receiveResult(speech, Activity.RESULT_OK, new Intent().putExtra("result", "hello"));
        assertEquals("jsBridge.trigger('CLIENT_SPEECH_RECOGNIZER', {\"message\":\"hello\"})",
                shadowOf(webView(activity)).getLastEvaluatedJavascript());
    }

    @Test
    public void guestIsAskedToLogInBeforeAPageThatNeedsIt() {
        post(WebAppWebViewer.OPEN_URL_ACTION, "{\"url\":\"https://portfolio.example/mine.html\",\"checkLogin\":1}");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("https://portfolio.example/index.html", shadowOf(webView(activity)).getLastLoadedUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
