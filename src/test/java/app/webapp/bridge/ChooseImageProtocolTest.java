package app.webapp.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.gallery.AlbumResult;
import com.elnoren.gallery.AlbumSelector;
import com.elnoren.gallery.album.AlbumActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.gartetor.ui.WebClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import app.api.SdkInitializer;
import app.imaging.ImageUtils;
import d.g.w.filepicker.bridge.MediaPickerBridge;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;

/**
 * A page asks for a picture (CLIENT_CHOOSE_IMAGE) in the third-party mode; the user picks one in
 * the album and the page gets the picture's data in CLIENT_CHOOSE_IMAGE_RESULT as MediaPickerBridge
 * sends it (the protocol's own path is WebClientTest's album test).
 */
@RunWith(RobolectricTestRunner.class)
public class ChooseImageProtocolTest {

    private static final String PREFIX = "jsBridge.trigger('CLIENT_CHOOSE_IMAGE_RESULT', ";

    private ActivityController<WebAppViewerActivity> controller;
    private ShadowWebView web;
    private WebClient.JsInterfaceBridge bridge;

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
        web = shadowOf(controller.get().fragment.getWebClient().getWebView());
        bridge = (WebClient.JsInterfaceBridge) web.getJavascriptInterface(WebClient.BRIDGE_NAME);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        AccountManager.INSTANCE = null;
    }

    @Test
    public void pickedPictureReachesThePageThroughTheMediaPicker() throws Exception {
        assertPickedPictureReachesThePage("{\"camera\":4,\"thirdDataType\":1}");
    }

    @Test
    public void capturedVideoWithoutContentRowShowsTipInsteadOfCrashing() {
        // The resolver finds no row for this uri, so there is no video to upload.
        new MediaPickerBridge().uploadVideoChecked(controller.get(), null,
                Uri.parse("content://none.example/video/1"), 0, 0, null, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(controller.get().getString(R.string.video_no_tip), ShadowToast.getTextOfLatestToast());
    }

    private void assertPickedPictureReachesThePage(String request) throws Exception {
        bridge.postNotification("CLIENT_CHOOSE_IMAGE", request);
        shadowOf(Looper.getMainLooper()).idle();
        // The sheet's "pick" row opens the album.
        ViewGroup sheet = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        String pickText = RuntimeEnvironment.getApplication().getString(R.string.choose_pick);
        for (int i = 0; i < sheet.getChildCount(); i++) {
            if (sheet.getChildAt(i) instanceof TextView && pickText.equals(((TextView) sheet.getChildAt(i)).getText().toString())) {
                sheet.getChildAt(i).performClick();
            }
        }
        ShadowActivity.IntentForResult pick = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(AlbumActivity.class.getName(), pick.intent.getComponent().getClassName());

        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The page gets the compressed copy (quality 30, longest side at most MAX_IMAGE_SIZE), not
        // the original picture.
        File compressed = new File(ImageUtils.compressUriScaled(RuntimeEnvironment.getApplication(),
                Uri.fromFile(image), 30D, MediaPickerBridge.MAX_IMAGE_SIZE));
        String expected = Base64.encodeToString(Files.readAllBytes(compressed.toPath()), Base64.DEFAULT);
        compressed.delete();
        AlbumResult album = new AlbumResult();
        album.setSelectedList(Collections.singletonList(Uri.fromFile(image)));
        shadowOf(controller.get()).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra(AlbumSelector.RESULT_EXTRA_KEY, album));

        long end = System.currentTimeMillis() + 10000;
        while (!String.valueOf(web.getLastEvaluatedJavascript()).startsWith(PREFIX) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String js = web.getLastEvaluatedJavascript();
        assertTrue(js, js != null && js.startsWith(PREFIX));
        JSONObject file = new JSONObject(js.substring(PREFIX.length(), js.length() - 1)).getJSONArray("files").getJSONObject(0);
        assertTrue(file.toString(), file.getString("name").endsWith(".jpg"));
        assertEquals("image/jpeg", file.getString("type"));
        assertEquals(expected, file.getString("data"));
    }
}
