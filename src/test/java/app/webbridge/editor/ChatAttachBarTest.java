package app.webbridge.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.elnoren.files.FilesActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.gartetor.ui.WebClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.api.SdkInitializer;

/**
 * A page opens the attachment panel (CLIENT_SELECT_OPTION_BAR) and the user taps its file tool.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatAttachBarTest {

    private ActivityController<WebAppViewerActivity> controller;

    @Before
    public void setUp() {
        AccountManager.INSTANCE = null;
        SdkInitializer.init(RuntimeEnvironment.getApplication());
        WebViewerParams params = new WebViewerParams();
        params.setUrl("https://page.example/app.html");
        params.setUseClientTool(1);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), WebAppViewerActivity.class)
                .putExtra("webViewerParams", params);
        controller = Robolectric.buildActivity(WebAppViewerActivity.class, start).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        AccountManager.INSTANCE = null;
    }

    @Test
    public void fileToolLetsTheUserPickALocalFile() {
        WebClient.JsInterfaceBridge bridge = (WebClient.JsInterfaceBridge) shadowOf(
                controller.get().fragment.getWebClient().getWebView()).getJavascriptInterface(WebClient.BRIDGE_NAME);
        bridge.postNotification("CLIENT_SELECT_OPTION_BAR", "{\"show\":1}");
        shadowOf(Looper.getMainLooper()).idle();

        // The default panel's second tool is the file tool.
        View panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        GridView grid = panel.findViewById(com.elnoren.mobile.R.id.gv_tool_panel);
        grid.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();

        // The sheet of file sources shows; its local-file row opens the file picker.
        ViewGroup sheet = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        String local = RuntimeEnvironment.getApplication().getString(com.gartetor.R.string.pupop_window_local_file);
        for (int i = 0; i < sheet.getChildCount(); i++) {
            if (sheet.getChildAt(i) instanceof TextView && local.equals(((TextView) sheet.getChildAt(i)).getText().toString())) {
                sheet.getChildAt(i).performClick();
            }
        }
        Intent picker = shadowOf(controller.get()).getNextStartedActivity();
        assertNotNull(picker);
        assertEquals(FilesActivity.class.getName(), picker.getComponent().getClassName());
    }
}
