package app.mine.info;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import com.elnoren.gallery.AlbumResult;
import com.elnoren.gallery.AlbumSelector;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.mine.MyInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.api.SdkInitializer;
import app.net.ApiClient;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Once a new home background picked from the album is uploaded, the header can be tapped again to
 * change it once more.
 */
@RunWith(RobolectricTestRunner.class)
public class MyInfoFragmentTest {

    private MockWebServer server;
    private volatile boolean uploaded;

    @Before
    public void setUp() throws Exception {
        SdkInitializer.init(RuntimeEnvironment.getApplication());
        Account account = new Account();
        account.setUid("5");
        account.setPuid("5");
        account.setPhone("13800000000");
        AccountManager.create(RuntimeEnvironment.getApplication(), null).cachedAccount = account;
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().startsWith("/banner/uploadApi.do")) {
                    uploaded = true;
                    return new MockResponse().setBody("{\"status\":true,\"msg\":\"ok\",\"url\":\"http://p.example/bg.jpg\"}");
                }
                return new MockResponse().setBody("{}");
            }
        });
        server.start();
        ApiClient.hostOverride = server.url("/").toString();
    }

    @After
    public void tearDown() throws Exception {
        ApiClient.hostOverride = null;
        AccountManager.INSTANCE = null;
        server.shutdown();
    }

    private static void waitFor(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void headerTakesTapsAgainAfterTheBackgroundIsUploaded() throws Exception {
        MyInfoActivity activity = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        MyInfoFragment fragment = (MyInfoFragment) activity.getSupportFragmentManager().getFragments().get(0);
        assertTrue(fragment.headerView.isClickable());

        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "background.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AlbumResult album = new AlbumResult();
        album.setSelectedList(Collections.singletonList(Uri.fromFile(image)));
        fragment.onActivityResult(MyInfoFragment.REQUEST_CHOOSE_IMAGE, Activity.RESULT_OK,
                new Intent().putExtra(AlbumSelector.RESULT_EXTRA_KEY, album));
        waitFor(() -> uploaded && fragment.headerView.isClickable());

        assertTrue(uploaded);
        assertTrue(fragment.headerView.isClickable());
    }
}
