package app.webapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.gartetor.ui.WebClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import app.download.storage.CacheDirs;

/**
 * A downloaded package opened from the download center is shown by the downloaded-resource page,
 * which loads the package's index page and leaves the screen on back; when the page asks to remove
 * the package, it is deleted once the user confirms and its id goes back to the download center.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadResFragmentTest {

    private File index;

    private WebAppViewerActivity openPackage() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File dir = CacheDirs.getUnzipDir(app).createDirectory("t1").getDirectory();
        index = new File(dir, "index.html");
        try (FileOutputStream out = new FileOutputStream(index)) {
            out.write("<html><body>topic</body></html>".getBytes("UTF-8"));
        }
        // The intent DownloadCenterFragment.openWebViewer sends.
        WebViewerParams params = new WebViewerParams();
        params.setTitle("Topic");
        params.setUrl("file://" + index.getAbsolutePath());
        params.setUseClientTool(1);
        params.setIsOffline(1);
        Intent intent = new Intent(app, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        intent.putExtra("isLocal", true);
        WebAppViewerActivity activity = Robolectric.buildActivity(WebAppViewerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private DownloadResFragment page(WebAppViewerActivity activity) {
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(String.valueOf(shown), shown instanceof DownloadResFragment);
        return (DownloadResFragment) shown;
    }

    @Test
    public void localPackageIsShownAndBackLeaves() throws Exception {
        WebAppViewerActivity activity = openPackage();
        assertEquals("file://" + index.getAbsolutePath(), shadowOf(page(activity).getWebViewer()).getLastLoadedUrl());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageRemovesItsPackageOnceConfirmed() throws Exception {
        WebAppViewerActivity activity = openPackage();
        WebClient.JsInterfaceBridge bridge = (WebClient.JsInterfaceBridge)
                shadowOf(page(activity).getWebViewer()).getJavascriptInterface(WebClient.BRIDGE_NAME);
        bridge.postNotification("CLIENT_REMOVE_RES", "{}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(index.exists());
        ((CustomerDialog) ShadowDialog.getLatestDialog()).okButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(index.getParentFile().exists());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("t1", shadowOf(activity).getResultIntent().getStringExtra("taskId"));
        assertTrue(activity.isFinishing());
    }
}
