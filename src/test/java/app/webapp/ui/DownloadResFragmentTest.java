package app.webapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import app.download.storage.CacheDirs;

/**
 * A downloaded package opened from the download center is shown by the downloaded-resource page,
 * which loads the package's index page and leaves the screen on back.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadResFragmentTest {

    @Test
    public void localPackageIsShownAndBackLeaves() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File dir = CacheDirs.getUnzipDir(app).createDirectory("t1").getDirectory();
        File index = new File(dir, "index.html");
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

        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(String.valueOf(shown), shown instanceof DownloadResFragment);
        assertEquals("file://" + index.getAbsolutePath(),
                shadowOf(((DownloadResFragment) shown).getWebViewer()).getLastLoadedUrl());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
