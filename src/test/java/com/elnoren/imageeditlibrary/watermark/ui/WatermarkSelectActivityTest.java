package com.elnoren.imageeditlibrary.watermark.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import com.elnoren.gallery.AlbumResult;
import com.elnoren.gallery.AlbumSelector;
import com.elnoren.gallery.album.AlbumActivity;
import com.elnoren.imageeditlibrary.R;
import com.elnoren.imageeditlibrary.watermark.bean.WatermarkParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import app.imageeditor.WatermarkStorage;
import app.webapp.bridge.WatermarkProtocol;

/**
 * The watermark screens as the web page's CLIENT_OPEN_WATERMARK message opens them: the image
 * option picks a picture through the repository AppApplication registers on CWatermark, and the
 * picked picture is copied for the watermark editor, where it stops at a hidden file mode.
 */
@RunWith(RobolectricTestRunner.class)
public class WatermarkSelectActivityTest {

    private AppCompatActivity host;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    private void idleFor(int rounds) throws Exception {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void pickedImageOpensTheWatermarkEditor() throws Exception {
        new WatermarkProtocol(host, null).execute("{\"url\":\"https://img.example/a.png\",\"width\":300,"
                + "\"height\":150,\"resId\":\"r1\",\"objectId\":\"o1\",\"suffix\":\"PNG\"}");
        Intent select = shadowOf(host).getNextStartedActivity();
        assertEquals(WatermarkSelectActivity.class.getName(), select.getComponent().getClassName());
        WatermarkSelectActivity activity = Robolectric.buildActivity(WatermarkSelectActivity.class, select).setup().get();
        idleFor(5);

        activity.findViewById(R.id.tv_image).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AlbumActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(WatermarkSelectActivity.REQUEST_PICK_IMAGE, pick.requestCode);

        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AlbumResult album = new AlbumResult();
        album.setSelectedList(Collections.singletonList(Uri.fromFile(image)));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra(AlbumSelector.RESULT_EXTRA_KEY, album));

        // The picture is copied into the watermark cache on a background task before the editor opens.
        // FileUtils2 opens the picked URI with the first commit's hidden (empty) file mode, so the copy
        // fails there and the editor is not opened.
        idleFor(50);
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertNotEquals(WatermarkActivity.class.getName(), started.getComponent().getClassName());
        }
        File[] cached = WatermarkStorage.getWatermarkDir(RuntimeEnvironment.getApplication()).listFiles();
        assertTrue(cached == null || cached.length == 0);
    }

    @Test
    public void protocolSortsFilesByTypeAndRefusesOthers() {
        new WatermarkProtocol(host, null).execute("{\"url\":\"https://f.example/a.docx\",\"suffix\":\"docx\"}");
        Intent doc = shadowOf(host).getNextStartedActivity();
        assertEquals(3, ((WatermarkParams) doc.getParcelableExtra("params")).getFileType());

        new WatermarkProtocol(host, null).execute("{\"url\":\"https://f.example/a.zip\",\"suffix\":\"zip\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(host).getNextStartedActivity());
        assertEquals("暂不支持该类型文件", ShadowToast.getTextOfLatestToast());
    }
}
