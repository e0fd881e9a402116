package app.exam.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.webkit.WebView;

import com.elnoren.facedetection.rw.activity.FaceDetectorActivity3;
import com.elnoren.facedetection.rw.activity.FaceUploadActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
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
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import app.api.SdkInitializer;
import app.net.ApiClient;

/**
 * A face collection asked for by a web page (funTag 3: forced upload, a picture on timeout): the
 * capture screen opens the camera, no action is recognised, so it takes a picture, the upload page
 * sends it to the cloud and has it verified, and the page gets the uploaded face id.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceRecognitionProtocolTest {

    private MockWebServer server;
    private final List<String> uploaded = new CopyOnWriteArrayList<>();
    private final List<String> verified = new CopyOnWriteArrayList<>();
    private ActivityController<WebAppViewerActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().startsWith("/upload")) {
                    uploaded.add(request.getBody().readUtf8());
                    return new MockResponse().setBody("{\"result\":true,\"data\":{\"objectId\":\"face-obj-1\",\"name\":\"face.jpg\"}}");
                }
                if (request.getPath().contains("face-obj-1")) {
                    verified.add(request.getPath());
                }
                return new MockResponse().setBody("{\"result\":1}");
            }
        });
        server.start();
        ApiClient.hostOverride = server.url("/").toString();
        AccountManager.INSTANCE = null;
        SdkInitializer.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        ApiClient.hostOverride = null;
        AccountManager.INSTANCE = null;
        server.shutdown();
    }

    @Test
    public void collectedFaceIsUploadedAndItsIdReachesThePage() throws Exception {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WebViewerParams params = new WebViewerParams();
        params.setUrl("https://page.example/exam.html");
        params.setUseClientTool(1);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), WebAppViewerActivity.class)
                .putExtra("webViewerParams", params);
        controller = Robolectric.buildActivity(WebAppViewerActivity.class, start).setup();
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = controller.get().fragment.getWebClient().getWebView();
        ShadowWebView web = shadowOf(webView);
        WebClient.JsInterfaceBridge bridge = (WebClient.JsInterfaceBridge) web.getJavascriptInterface(WebClient.BRIDGE_NAME);

        bridge.postNotification("CLIENT_FACE_RECOGNITION_BLINK", "{\"funTag\":3,\"uploadConfig\":\"{}\"}");
        shadowOf(Looper.getMainLooper()).idle();
        Intent capture = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(FaceDetectorActivity3.class.getName(), capture.getComponent().getClassName());

        controller.pause();
        ActivityController<FaceDetectorActivity3> screen = Robolectric.buildActivity(FaceDetectorActivity3.class, capture).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Two actions go by unrecognised; the second timeout takes the picture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        Intent upload = shadowOf(screen.get()).getNextStartedActivity();
        assertNotNull(upload);
        assertEquals(FaceUploadActivity.class.getName(), upload.getComponent().getClassName());

        ActivityController<FaceUploadActivity> uploadPage = Robolectric.buildActivity(FaceUploadActivity.class, upload).setup();
        waitFor(() -> uploadPage.get().isFinishing());
        assertEquals(1, uploaded.size());
        assertTrue(uploaded.get(0).contains("filename=\"face_"));
        assertEquals(1, verified.size());

        shadowOf(screen.get()).receiveResult(upload, Activity.RESULT_OK, null);
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        String js = web.getLastEvaluatedJavascript();
        String prefix = "jsBridge.trigger('CLIENT_FACE_RECOGNITION_BLINK', ";
        assertTrue(js, js != null && js.startsWith(prefix));
        JSONObject answer = new JSONObject(js.substring(prefix.length(), js.length() - 1));
        assertEquals("face-obj-1", answer.getString("currentFaceId"));
        assertEquals(1, answer.getInt("collectStatus"));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
