package com.gartetor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import com.elnoren.gallery.album.AlbumActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import app.api.SdkInitializer;
import app.imaging.ImageUtils;
import app.options.ActionSheet;
import app.webapp.bridge.ChooseImageProtocol;
import base.lib.calculator.CalculatorDialog;

/**
 * A page in the web viewer posts androidjsbridge.postNotification(name, value): the name is looked
 * up in ProtocolTable_Impl and the protocol acts on the screen or answers the page.
 */
@RunWith(RobolectricTestRunner.class)
public class WebClientTest {

    /**
     * MediaStore as AlbumLoader queries it: one picture, in the camera bucket.
     */
    public static class OnePictureProvider extends ContentProvider {
        static File picture;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (!MediaStore.Images.Media.EXTERNAL_CONTENT_URI.equals(uri)) {
                return cursor;
            }
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                switch (projection[i]) {
                    case MediaStore.MediaColumns._ID: row[i] = 1L; break;
                    case MediaStore.MediaColumns.MIME_TYPE: row[i] = "image/png"; break;
                    case MediaStore.MediaColumns.DATA: row[i] = picture.getPath(); break;
                    case MediaStore.MediaColumns.SIZE: row[i] = picture.length(); break;
                    case MediaStore.MediaColumns.DISPLAY_NAME: row[i] = picture.getName(); break;
                    case MediaStore.Images.Media.BUCKET_ID: row[i] = "7"; break;
                    case MediaStore.Images.Media.BUCKET_DISPLAY_NAME: row[i] = "Camera"; break;
                    default: row[i] = 40;
                }
            }
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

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

    @Test
    public void aPicturePickedInTheAlbumReachesThePage() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        OnePictureProvider.picture = picture;
        Robolectric.setupContentProvider(OnePictureProvider.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // The page asks for a picture; the sheet's album row opens the album.
        post("CLIENT_CHOOSE_IMAGE", "{}");
        ChooseImageProtocol protocol = null;
        for (Object p : page.getWebClient().getProtocols()) {
            if (p instanceof ChooseImageProtocol) {
                protocol = (ChooseImageProtocol) p;
            }
        }
        java.lang.reflect.Field sheetField = ChooseImageProtocol.class.getDeclaredField("choicePopup");
        sheetField.setAccessible(true);
        ViewGroup sheet = (ViewGroup) ((ActionSheet) sheetField.get(protocol)).popupWindow.getContentView();
        String pick = RuntimeEnvironment.getApplication().getString(com.elnoren.mobile.R.string.choose_pick);
        for (int i = 0; i < sheet.getChildCount(); i++) {
            View row = sheet.getChildAt(i);
            if (row instanceof TextView && pick.contentEquals(((TextView) row).getText())) {
                row.performClick();
            }
        }
        ShadowActivity.IntentForResult open = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(AlbumActivity.class.getName(), open.intent.getComponent().getClassName());

        // The album lists the picture after the camera cell; its check box selects it and OK returns it.
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, open.intent).setup().get();
        long end = System.currentTimeMillis() + 5000;
        while ((album.adapter == null || album.adapter.getItemCount() < 2) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View root = album.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        RecyclerView grid = album.findViewById(com.elnoren.gallery.R.id.rv_album);
        assertTrue(grid.getHeight() > 0);
        View cell = grid.findViewHolderForAdapterPosition(1).itemView;
        assertTrue(cell.getHeight() > 0);
        cell.findViewById(com.elnoren.gallery.R.id.rl_select_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        album.findViewById(com.elnoren.gallery.R.id.bt_ok).performClick();
        assertTrue(album.isFinishing());

        // The page gets the picture's data as the compressed copy (a request without values: quality
        // 30, longest side at most DEFAULT_MAX_SIDE_WIDTH), not the original picture.
        File compressed = new File(ImageUtils.compressUriScaled(RuntimeEnvironment.getApplication(),
                Uri.fromFile(picture), -1, ChooseImageProtocol.DEFAULT_MAX_SIDE_WIDTH));
        String expected = Base64.encodeToString(Files.readAllBytes(compressed.toPath()), Base64.NO_WRAP);
        compressed.delete();
        shadowOf(controller.get()).receiveResult(open.intent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        end = System.currentTimeMillis() + 5000;
        String js = web.getLastEvaluatedJavascript();
        while ((js == null || !js.contains("CLIENT_CHOOSE_IMAGE_RESULT")) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            js = web.getLastEvaluatedJavascript();
        }
        assertTrue(js, js != null && js.startsWith("jsBridge.trigger('CLIENT_CHOOSE_IMAGE_RESULT', "));
        JSONObject file = new JSONObject(js.substring(js.indexOf(", ") + 2, js.length() - 1)).getJSONArray("files").getJSONObject(0);
        assertEquals(expected, file.getString("data").replace("\n", ""));
    }
}
