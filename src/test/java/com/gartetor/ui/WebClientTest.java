package com.gartetor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.study.account.AccountManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import app.api.SdkInitializer;
import base.lib.calculator.CalculatorDialog;

/**
 * A page in the web viewer posts androidjsbridge.postNotification(name, value): the name is looked
 * up in ProtocolTable_Impl and the protocol acts on the screen or answers the page.
 */
@RunWith(RobolectricTestRunner.class)
public class WebClientTest {

    private ActivityController<WebAppViewerActivity> controller;
    private WebAppViewerFragment page;
    private WebClient.JsInterfaceBridge bridge;
    private ShadowWebView web;

    @Before
    public void setUp() {
        AccountManager.INSTANCE = null;
        SdkInitializer.init(RuntimeEnvironment.getApplication());
        // As WebViewLauncher opens a page.
        WebViewerParams params = new WebViewerParams();
        params.setUrl("https://page.example/app.html");
        params.setTitle("Old title");
        params.setUseClientTool(1);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), WebAppViewerActivity.class)
                .putExtra("webViewerParams", params);
        controller = Robolectric.buildActivity(WebAppViewerActivity.class, start).setup();
        shadowOf(Looper.getMainLooper()).idle();
        page = controller.get().fragment;
        WebView webView = page.getWebClient().getWebView();
        web = shadowOf(webView);
        bridge = (WebClient.JsInterfaceBridge) web.getJavascriptInterface(WebClient.BRIDGE_NAME);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        AccountManager.INSTANCE = null;
    }

    private void post(String name, String value) {
        bridge.postNotification(name, value);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void thePageSetsTheToolbarTitleAndAsksTheStatusBarHeight() throws Exception {
        assertEquals("Old title", page.topBar.getTitleView().getText().toString());
        post("CLIENT_TOOLBAR_TITLE", "{\"title\":\"Course list\"}");
        assertEquals("Course list", page.topBar.getTitleView().getText().toString());
        assertEquals("Course list", page.getParams().getTitle());

        post("CLIENT_STATUS_BAR_HEIGHT", "{}");
        String js = web.getLastEvaluatedJavascript();
        String prefix = "jsBridge.trigger('CLIENT_STATUS_BAR_HEIGHT', ";
        assertTrue(js, js.startsWith(prefix) && js.endsWith(")"));
        JSONObject answer = new JSONObject(js.substring(prefix.length(), js.length() - 1));
        assertTrue(answer.has("height"));
        assertTrue(answer.has("pxHeight"));
    }

    @Test
    public void anUnknownOrMissingNameIsIgnored() {
        String lastJs = web.getLastEvaluatedJavascript();
        int protocols = page.getWebClient().getProtocols().size();
        post("CLIENT_NO_SUCH_PROTOCOL", "{\"title\":\"x\"}");
        post(null, null);
        assertFalse(page.getWebClient().dispatch("CLIENT_NO_SUCH_PROTOCOL", "{}"));
        assertEquals(lastJs, web.getLastEvaluatedJavascript());
        assertEquals(protocols, page.getWebClient().getProtocols().size());
        assertEquals("Old title", page.topBar.getTitleView().getText().toString());
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void theCustomKeyboardOpensTheCalculatorAndSendsItsResult() throws Exception {
        post("CLIENT_SHOW_CUSTOM_KEYBOARD", "{\"value\":\"\",\"name\":\"price\",\"height\":\"300\"}");

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(dialog), dialog instanceof CalculatorDialog && dialog.isShowing());
        View keys = dialog.getWindow().getDecorView();
        for (String key : new String[]{"7", "×", "6", "="}) {
            keys.findViewWithTag(key).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("jsBridge.trigger('CLIENT_SHOW_CUSTOM_KEYBOARD', {\"value\":\"42\"})", web.getLastEvaluatedJavascript());
        dialog.dismiss();
    }
}
