package com.elnoren.mobile.fanya.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import app.classtask.SelClazzReceiverFragment;
import app.net.ApiClient;

/**
 * Picking receivers by class: the course chosen in the course list is loaded from the server, the
 * classes nested in it are drawn, and a class ticked and confirmed is the screen's result.
 */
@RunWith(RobolectricTestRunner.class)
public class SelClazzReceiverActivityTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().contains("gas/course")) {
                    return new MockResponse().setBody("{\"data\":[{\"id\":\"c1\",\"name\":\"Biology\","
                            + "\"clazz\":{\"data\":[{\"id\":\"z1\",\"name\":\"Class 1\"},"
                            + "{\"id\":\"z2\",\"name\":\"Class 2\"}]}}]}");
                }
                return new MockResponse().setBody("{\"result\":0}");
            }
        });
        server.start();
        ApiClient.hostOverride = server.url("/").toString();
        Account account = new Account();
        account.setUid("5");
        account.setPuid("5");
        AccountManager.create(RuntimeEnvironment.getApplication(), null).cachedAccount = account;
    }

    @After
    public void tearDown() throws Exception {
        ApiClient.hostOverride = null;
        AccountManager.INSTANCE = null;
        server.shutdown();
    }

    @Test
    public void aTickedClassIsReturned() throws Exception {
        // As SelMyCoursesFragment.startClazzSelect starts it for a tapped course.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelClazzReceiverActivity.class);
        intent.putExtra("courseId", "c1");
        intent.putParcelableArrayListExtra("selectedItems", new ArrayList<>());
        intent.putExtra("selectedClazzItems", new ArrayList<>());
        intent.putExtra("showCheckAll", 1);
        intent.putExtra("choiceMode", true);
        intent.putExtra("choosePersonisShow", false);
        SelClazzReceiverActivity activity =
                Robolectric.buildActivity(SelClazzReceiverActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SelClazzReceiverFragment fragment = (SelClazzReceiverFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.ll_parent);

        long end = System.currentTimeMillis() + 10000;
        while (fragment.clazzList == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        assertTrue(fragment.listView.getHeight() > 0);
        View row = null;
        for (int i = 0; i < fragment.listView.getChildCount(); i++) {
            TextView name = fragment.listView.getChildAt(i).findViewById(R.id.tvName);
            if (name != null && "Class 2".equals(name.getText().toString())) {
                row = fragment.listView.getChildAt(i);
            }
        }
        assertTrue(row != null && row.getHeight() > 0);

        // The row's left area ticks the class; the toolbar's OK returns it.
        View leftArea = row.findViewById(R.id.v_left_area);
        assertTrue(leftArea.getHeight() > 0);
        leftArea.performClick();
        assertTrue(fragment.toolbar.getRightAction().isEnabled());
        fragment.toolbar.getRightAction().performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List<Clazz> chosen = (List<Clazz>) shadowOf(activity).getResultIntent()
                .getSerializableExtra("selectedClazzItems");
        assertEquals(1, chosen.size());
        assertEquals("z2", chosen.get(0).id);
        assertEquals("Biology", chosen.get(0).course.name);
    }

    @Test
    public void selectAllWhileTheCourseIsLoadingKeepsTheScreen() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE);
            }
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelClazzReceiverActivity.class);
        intent.putExtra("courseId", "c1");
        intent.putExtra("choiceMode", true);
        SelClazzReceiverActivity activity =
                Robolectric.buildActivity(SelClazzReceiverActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SelClazzReceiverFragment fragment = (SelClazzReceiverFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.ll_parent);

        fragment.toolbar.getLeftAction2().performClick();

        assertTrue(fragment.selectedClazzes.isEmpty());
        assertFalse(activity.isFinishing());
    }
}
