package app.contacts.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.CommonReceiver;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.study.contacts.widget.DeptItemView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Map;

import app.api.SdkInitializer;
import app.net.ApiClient;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Picking receivers from all sources: the user's units come from the server, a unit ticked in the
 * list is returned to the caller as a common receiver, and a unit tapped opens with its departments.
 */
@RunWith(RobolectricTestRunner.class)
public class ChooseAllContactPersonnelFragmentTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().contains("getUserUnitList")) {
                    return new MockResponse().setBody(
                            "{\"result\":1,\"data\":[{\"fid\":\"300\",\"name\":\"North School\",\"serviceId\":\"s1\"}]}");
                }
                if (request.getPath().contains("getChildDepts4Client")) {
                    return new MockResponse().setBody(
                            "{\"result\":1,\"data\":{\"lastPage\":1,\"list\":[{\"id\":\"7\",\"name\":\"Math Department\"}]}}");
                }
                return new MockResponse().setBody("{\"result\":0}");
            }
        });
        server.start();
        ApiClient.hostOverride = server.url("/").toString();
        app.database2.DbRegistry.initAll(RuntimeEnvironment.getApplication());
        SdkInitializer.init(RuntimeEnvironment.getApplication());
        // Taps are timed against the last one on a clock that starts again with every test, so the
        // taps of other tests are forgotten.
        Field lastClicks = CommonUtils.class.getDeclaredField("LAST_CLICK_TIMES");
        lastClicks.setAccessible(true);
        ((Map<?, ?>) lastClicks.get(null)).clear();
    }

    @After
    public void tearDown() throws Exception {
        ApiClient.hostOverride = null;
        AccountManager.INSTANCE = null;
        server.shutdown();
    }

    @Test
    public void aTickedUnitIsReturnedAsReceiver() throws Exception {
        Intent intent = new Intent();
        intent.putExtra("fragment", ChooseAllContactPersonnelFragment.class.getName());
        intent.putExtra("choiceModel", true);
        intent.putExtra("isChooseOrganization", true);
        intent.putExtra("fromNotice", 1);
        FragmentContainerActivity activity =
                Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();
        assertTrue(activity.fragment instanceof ChooseAllContactPersonnelFragment);
        ChooseAllContactPersonnelFragment fragment = (ChooseAllContactPersonnelFragment) activity.fragment;
        long end = System.currentTimeMillis() + 5000;
        while (fragment.headerView == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, fragment.deptList2.size());
        assertEquals("North School", fragment.deptList2.get(0).getName());

        // The header holds the search view first, then one row per unit.
        ViewGroup header = (ViewGroup) fragment.headerView;
        View row = header.getChildAt(1);
        assertTrue(row instanceof DeptItemView);
        ((DeptItemView) row).checkBox.setChecked(true);
        assertEquals(1, fragment.selectedDepts2.size());

        fragment.addButton.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        SelPersonInfo result = shadowOf(activity).getResultIntent().getParcelableExtra("selPersonInfo");
        assertNotNull(result);
        assertEquals(1, result.list_common.size());
        CommonReceiver receiver = result.list_common.get(0);
        assertEquals("300", receiver.getId());
        assertEquals("s1", receiver.getExt());
        assertEquals(15, receiver.getType());
    }

    @Test
    public void aTappedUnitListsItsDepartments() throws Exception {
        Intent intent = new Intent();
        intent.putExtra("fragment", ChooseAllContactPersonnelFragment.class.getName());
        intent.putExtra("choiceModel", true);
        intent.putExtra("isChooseOrganization", true);
        intent.putExtra("fromNotice", 1);
        FragmentContainerActivity activity =
                Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();
        ChooseAllContactPersonnelFragment fragment = (ChooseAllContactPersonnelFragment) activity.fragment;
        long end = System.currentTimeMillis() + 5000;
        while (fragment.headerView == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        ((ViewGroup) fragment.headerView).getChildAt(1).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("300", opened.getStringExtra("fid_mu"));

        FragmentContainerActivity unit = Robolectric.buildActivity(FragmentContainerActivity.class, opened).setup().get();
        ChooseAllContactPersonnelFragment unitFragment = (ChooseAllContactPersonnelFragment) unit.fragment;
        end = System.currentTimeMillis() + 5000;
        while (unitFragment.deptList.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper();
        View root = unit.getWindow().getDecorView();
        root.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        assertTrue(unitFragment.personList.getHeight() > 0);
        DeptItemView row = null;
        for (int i = 0; i < unitFragment.personList.getChildCount(); i++) {
            if (unitFragment.personList.getChildAt(i) instanceof DeptItemView) {
                row = (DeptItemView) unitFragment.personList.getChildAt(i);
            }
        }
        assertTrue(row != null && row.getHeight() > 0);
        assertEquals("Math Department", row.nameView.getText().toString());
    }
}
