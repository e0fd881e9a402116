package app.image3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.elnoren.mobile.note.NoteImage;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.dalnetia.api.TokenManager;
import app.net.ApiClient;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.LinkedBlockingQueue;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * An editor image the cloud already holds (same crc) is registered by its metadata, and the
 * preview address of the stored file comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageUploadUtilTest {

    private MockWebServer server;
    private final LinkedBlockingQueue<String> uploadChecks = new LinkedBlockingQueue<>();
    private String previewUrl = "https://img.example/obj-1.jpg";

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                if (path.contains("token/uservalid")) {
                    return new MockResponse().setBody("{\"result\":true,\"_token\":\"tok-1\"}");
                } else if (path.contains("crc-check")) {
                    return new MockResponse().setBody("{\"exist\":true}");
                } else if (path.contains("upload-check")) {
                    uploadChecks.add(request.getBody().readUtf8());
                    return new MockResponse().setBody("{\"result\":true,\"data\":"
                            + "{\"objectId\":\"obj-1\",\"previewUrl\":\"" + previewUrl + "\"}}");
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        ApiClient.hostOverride = server.url("/").toString();
        Account account = new Account();
        account.setUid("1");
        account.setPuid("10");
        account.setFid("100");
        AccountManager.create(RuntimeEnvironment.getApplication(), null).cachedAccount = account;
    }

    @After
    public void tearDown() throws Exception {
        ApiClient.hostOverride = null;
        AccountManager.INSTANCE = null;
        TokenManager.instance = null;
        TokenManager.tokenCache.clear();
        server.shutdown();
    }

    @Test
    public void knownImageIsRegisteredAndItsPreviewUrlReturned() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getCacheDir(), "editor.jpg");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // As AlbumUploader hands a picked image over.
        NoteImage image = new NoteImage();
        image.setLocalPath(file.getAbsolutePath());
        image.setWidth(40);
        image.setHeight(30);

        String url = ImageUploadUtil.uploadEditorImage(context, image, null);

        String form = uploadChecks.poll();
        assertNotNull(form);
        assertTrue(form, form.contains("fnorigin=editor.jpg") && form.contains("_token=tok-1"));
        assertNotNull(url);
        assertTrue(url, url.startsWith("https://img.example/obj-1.jpg?rw=40&rh=30"));
        assertEquals(url, image.getImgUrl());
    }

    @Test
    public void previewUrlWithPercentEncodingIsKept() throws Exception {
        previewUrl = "https://img.example/%E5%9B%BE.jpg";
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getCacheDir(), "editor.jpg");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        NoteImage image = new NoteImage();
        image.setLocalPath(file.getAbsolutePath());
        image.setWidth(40);
        image.setHeight(30);

        String url = ImageUploadUtil.uploadEditorImage(context, image, null);

        assertEquals("https://img.example/%E5%9B%BE.jpg?rw=40&rh=30&_fileSize=" + file.length() + "&_orientation=1", url);
    }
}
