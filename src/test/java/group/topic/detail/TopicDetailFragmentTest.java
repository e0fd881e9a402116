package group.topic.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.ui.TopicBodyActivity;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import app.api.SdkInitializer;
import com.elnoren.mobile.group.bean.TopicArgsBean;
import app.group.listing.TopicNavigator;
import app.net.ApiClient;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * A rich-text topic opens in the detail page: its content is loaded into the web view, put into
 * the page body by script once the page is ready, and the page's images are matched to the
 * topic's images before the content is shown again.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicDetailFragmentTest {

    private static final String RTF = "<p>Hello <b>group</b></p><p>It's on</p><img src=\"https://p.imghost.example/800_600c/a.jpg\">";

    private MockWebServer server;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private ActivityController<TopicBodyActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request.getPath() + " " + request.getBody().readUtf8());
                if (request.getPath().contains("getTopic")) {
                    return new MockResponse().setBody("{\"result\":1,\"data\":{\"id\":42,\"title\":\"Field trip\","
                            + "\"isRtf\":1,\"rtf_content\":\"" + RTF.replace("\"", "\\\"") + "\","
                            + "\"img_data\":[{\"imgUrl\":\"https://p.imghost.example/origin/a.jpg\"}]}}");
                }
                return new MockResponse().setBody("{\"result\":0}");
            }
        });
        server.start();
        ApiClient.hostOverride = server.url("/").toString();
        app.database2.DbRegistry.initAll(RuntimeEnvironment.getApplication());
        SdkInitializer.init(RuntimeEnvironment.getApplication());
        Account account = new Account();
        account.setUid("1");
        account.setPuid("1");
        account.setUnitConfigInfo(new UnitConfigInfo());
        AccountManager.create(RuntimeEnvironment.getApplication(), null).cachedAccount = account;
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
            ShadowLooper.idleMainLooper();
        }
        app.popup2.CacheManager.getInstance().remove("topic");
        app.popup2.CacheManager.getInstance().remove("topicBody");
        ApiClient.hostOverride = null;
        AccountManager.INSTANCE = null;
        server.shutdown();
    }

    @Test
    public void richTopicContentIsPutIntoThePage() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Group group = new Group();
        group.setId("7");
        Topic topic = new Topic();
        topic.setId(42);
        // Opened the way the group's topic list opens a topic.
        TopicNavigator.getInstance().openTopic(app, new TopicArgsBean(group, topic, 0));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        controller = Robolectric.buildActivity(TopicBodyActivity.class, intent).setup();
        TopicBodyActivity activity = controller.get();

        long end = System.currentTimeMillis() + 5000;
        while (activity.fragment == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        shadowOf(Looper.getMainLooper()).idle();
        TopicDetailFragment fragment = (TopicDetailFragment) activity.fragment;
        assertTrue(requests.get(0), requests.get(0).contains("getTopic") && requests.get(0).contains("topicId=42"));
        WebView page = fragment.contentWebView;
        ShadowWebView shadowPage = shadowOf(page);
        assertTrue(shadowPage.getLastLoadDataWithBaseURL().data.contains("Hello <b>group</b>"));

        // The page is ready: the body goes into it by script.
        shadowPage.getWebViewClient().onPageFinished(page, "about:blank");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(shadowPage.getLastEvaluatedJavascript(),
                shadowPage.getLastEvaluatedJavascript().contains("document.body.innerHTML='<style>img{max-width:100%;height:auto;}</style><p>Hello <b>group</b></p>"));
        // An apostrophe would end the script's string; it goes in as an entity.
        assertTrue(shadowPage.getLastEvaluatedJavascript().contains("<p>It&apos;s on</p>"));
        shadowPage.getLastEvaluatedJavascriptCallback().onReceiveValue("\"<p>Hello <b>group</b></p>\"");
        assertEquals("<p>Hello <b>group</b></p>", fragment.getPresenter().contentHtml);
        assertEquals("Field trip", fragment.contentTitleView.getText().toString());

        // The page lists its images; the topic image behind the shown size gets the page's object id.
        shadowPage.getLastEvaluatedJavascriptCallback().onReceiveValue(
                "\"[{\\\"objectid\\\":\\\"obj1\\\",\\\"src\\\":\\\"https://p.imghost.example/800_600c/a.jpg\\\"}]\"");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("obj1", fragment.topicBody.getImg_data().get(0).getCode());
        assertTrue(shadowPage.getLastLoadDataWithBaseURL().data.startsWith("<style>img{max-width:100%;height:auto;}</style><p>Hello"));
    }
}
