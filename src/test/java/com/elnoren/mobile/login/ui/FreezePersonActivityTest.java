package com.elnoren.mobile.login.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.gallery.AlbumResult;
import com.elnoren.gallery.AlbumSelector;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.account.model.UnitConfigInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.api.SdkInitializer;
import app.net.ApiClient;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The freeze screen as a profile's menu opens it: the reasons are listed one under another and a
 * tap marks only the tapped reason; a report with a picture picked from the album is sent with the picture.
 */
@RunWith(RobolectricTestRunner.class)
public class FreezePersonActivityTest {

    @Before
    public void setUp() {
        SdkInitializer.init(RuntimeEnvironment.getApplication());
        Account account = new Account();
        account.setUid("1");
        account.setPuid("1");
        account.setUnitConfigInfo(new UnitConfigInfo());
        AccountManager.create(RuntimeEnvironment.getApplication(), null).cachedAccount = account;
    }

    @After
    public void tearDown() throws Exception {
        ApiClient.hostOverride = null;
        AccountManager.INSTANCE = null;
        if (server != null) {
            server.shutdown();
        }
    }

    private MockWebServer server;

    private static void waitFor(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void tappedReasonIsMarked() {
        Bundle bundle = new Bundle();
        bundle.putString("puid", "77");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FreezePersonActivity.class).putExtra("args", bundle);
        FreezePersonActivity activity = Robolectric.buildActivity(FreezePersonActivity.class, intent).setup().get();
        LinearLayout reasons = activity.findViewById(R.id.llReportType);
        assertEquals(LinearLayout.VERTICAL, reasons.getOrientation());
        assertEquals(4, reasons.getChildCount());
        View other = reasons.getChildAt(3);
        assertEquals("Other", ((TextView) other.findViewById(R.id.tvReport)).getText().toString());

        other.performClick();
        assertEquals(View.VISIBLE, other.findViewById(R.id.ivReport).getVisibility());
        assertEquals(View.GONE, reasons.getChildAt(1).findViewById(R.id.ivReport).getVisibility());
    }

    @Test
    public void reportWithAPickedPictureIsSentWithThePicture() throws Exception {
        server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"result\":1,\"msg\":\"ok\"}"));
        server.start();
        ApiClient.hostOverride = server.url("/").toString();
        Bundle bundle = new Bundle();
        bundle.putString("puid", "77");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FreezePersonActivity.class).putExtra("args", bundle);
        FreezePersonActivity activity = Robolectric.buildActivity(FreezePersonActivity.class, intent).setup().get();
        ((LinearLayout) activity.findViewById(R.id.llReportType)).getChildAt(0).performClick();

        // The "add" cell opens the photo options; "pick" opens the album.
        RecyclerView images = activity.findViewById(R.id.rvSelectedImage);
        images.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        images.layout(0, 0, 1080, 400);
        images.getChildAt(0).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.choose_pick).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FreezePersonActivity.REQUEST_ALBUM, pick.requestCode);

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
        CToolbar toolbar = activity.findViewById(R.id.viewTitleBar);
        waitFor(() -> toolbar.getRightAction().isEnabled());

        toolbar.getRightAction().performClick();
        waitFor(() -> activity.isFinishing());
        RecordedRequest sent = server.takeRequest();
        assertTrue(sent.getPath(), sent.getPath().endsWith("apis/report/freezeUser"));
        String body = sent.getBody().readUtf8();
        assertTrue(body.contains("name=\"fpuid\"") && body.contains("77"));
        assertTrue(body, body.contains("name=\"files\"; filename=\"") && body.contains(".jpg\""));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void cameraPhotoIsAddedAfterTheAlbumPicture() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("puid", "77");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FreezePersonActivity.class).putExtra("args", bundle);
        FreezePersonActivity activity = Robolectric.buildActivity(FreezePersonActivity.class, intent).setup().get();
        RecyclerView images = activity.findViewById(R.id.rvSelectedImage);
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.jpg");
        File shot = new File(RuntimeEnvironment.getApplication().getCacheDir(), "camera.jpg");
        assertTrue(picked.createNewFile() && shot.createNewFile());

        AlbumResult album = new AlbumResult();
        album.setSelectedList(Collections.singletonList(Uri.fromFile(picked)));
        activity.onActivityResult(FreezePersonActivity.REQUEST_ALBUM, Activity.RESULT_OK,
                new Intent().putExtra(AlbumSelector.RESULT_EXTRA_KEY, album));
        waitFor(() -> images.getAdapter().getItemCount() == 2);
        JCameraResult camera = new JCameraResult();
        camera.setOptMode(FreezePersonActivity.OPT_MODE_SINGLE);
        camera.setImageUris(Collections.singletonList(Uri.fromFile(shot)));
        activity.onActivityResult(FreezePersonActivity.REQUEST_CAMERA, Activity.RESULT_OK,
                new Intent().putExtra("data", camera));

        // Both pictures and the "add" cell.
        waitFor(() -> images.getAdapter().getItemCount() == 3);
    }
}
