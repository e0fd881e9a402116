package app.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.SwipeBackFragmentContainerActivity;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import course.resource.store.ResourceLogDao;

import java.util.List;

/**
 * The recently used resources, opened in the fragment container, list the user's stored records
 * (common ones first, temporary ones purged); a record deleted from its row leaves the list and
 * the store.
 */
@RunWith(RobolectricTestRunner.class)
public class UseRecordFragmentTest {

    private ResourceLogDao dao;

    @Before
    public void setUp() {
        app.database2.DbRegistry.initAll(RuntimeEnvironment.getApplication());
        Account account = new Account();
        account.setUid("1");
        account.setPuid("1");
        AccountManager.create(RuntimeEnvironment.getApplication(), null).cachedAccount = account;
        dao = ResourceLogDao.getInstance(RuntimeEnvironment.getApplication());
        // The store outlives a test: start from none of the user's records.
        dao.deleteByUser("1");
        dao.insert(record("100000015", "plain", 0));
        dao.insert(record("100000015", "common", 1));
        dao.insert(record("100000024", "temporary", 0));
    }

    @After
    public void tearDown() {
        AccountManager.INSTANCE = null;
    }

    private static ResourceLog record(String cataid, String key, int topSign) {
        ResourceLog log = new ResourceLog();
        log.setUserId("1");
        log.setCataid(cataid);
        log.setKey(key);
        log.setTopSign(topSign);
        log.setResourceJson("{\"cataid\":\"" + cataid + "\",\"key\":\"" + key
                + "\",\"content\":\"{\\\"title\\\":\\\"" + key + "\\\"}\"}");
        return log;
    }

    private List<ResourceLog> stored() {
        return dao.queryRecentByUser("1");
    }

    private UseRecordFragment open() throws Exception {
        Intent intent = new Intent();
        intent.putExtra("fragment", UseRecordFragment.class.getName());
        SwipeBackFragmentContainerActivity activity =
                Robolectric.buildActivity(SwipeBackFragmentContainerActivity.class, intent).setup().get();
        UseRecordFragment fragment = (UseRecordFragment) activity.fragment;
        waitFor(fragment, 2);
        return fragment;
    }

    private static void waitFor(UseRecordFragment fragment, int count) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (fragment.records.size() != count && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void theStoredRecordsAreListedCommonFirst() throws Exception {
        UseRecordFragment fragment = open();

        assertEquals(2, fragment.records.size());
        assertEquals("common", fragment.records.get(0).getKey());
        assertEquals("plain", fragment.records.get(1).getKey());
        assertEquals(2, stored().size());
        View row = fragment.adapter.getView(0, null, fragment.listView);
        assertEquals(fragment.getString(R.string.hb_record_cancel_common),
                ((TextView) row.findViewById(R.id.tv_action_top)).getText().toString());
    }

    @Test
    public void aRecordDeletedFromItsRowLeavesTheListAndTheStore() throws Exception {
        UseRecordFragment fragment = open();

        View row = fragment.adapter.getView(1, null, fragment.listView);
        row.findViewById(R.id.tv_action_delete).performClick();
        CustomerDialog dialog = (CustomerDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.okButton.performClick();
        waitFor(fragment, 1);

        assertEquals(1, fragment.records.size());
        assertEquals("common", fragment.records.get(0).getKey());
        assertEquals(1, stored().size());
    }

    @Test
    public void tappingTheFooterRowLeavesTheList() throws Exception {
        UseRecordFragment fragment = open();
        int footer = fragment.listView.getCount() - 1;

        fragment.listView.performItemClick(fragment.footerView, footer, footer);

        assertEquals(2, fragment.records.size());
    }
}
