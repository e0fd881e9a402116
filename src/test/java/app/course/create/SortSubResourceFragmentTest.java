package app.course.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.database2.DbManager;
import course.resource.store.ResourceDao;

import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/**
 * A folder's rows dragged into another order on the sort screen are stored in that order once
 * the user is done.
 */
@RunWith(RobolectricTestRunner.class)
public class SortSubResourceFragmentTest {

    @Before
    public void setUp() {
        DbManager.instance = null;
        ResourceDao.instance = null;
        app.database2.DbRegistry.initAll(RuntimeEnvironment.getApplication());
        Account account = new Account();
        account.setUid("5");
        account.setPuid("5");
        AccountManager.create(RuntimeEnvironment.getApplication(), null).cachedAccount = account;
    }

    @After
    public void tearDown() {
        AccountManager.INSTANCE = null;
        DbManager.instance = null;
        ResourceDao.instance = null;
    }

    private static void row(String key, String name, int order) {
        Resource resource = new Resource();
        resource.setOwner("5");
        resource.setCataid("100000017");
        resource.setKey(key);
        resource.setCfid(30);
        resource.setOrder(order);
        resource.setContent("{\"cfid\":" + key + ",\"folderName\":\"" + name + "\"}");
        ResourceDao.getInstance(RuntimeEnvironment.getApplication()).save(resource);
    }

    private static void waitFor(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    private static int storedOrder(String key) {
        return ResourceDao.getInstance(RuntimeEnvironment.getApplication()).find("5", "100000017", key).getOrder();
    }

    @Test
    public void draggedRowsAreStoredInTheirNewOrder() throws Exception {
        row("31", "Poems", 1);
        row("32", "Essays", 2);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentContainerActivity.class);
        intent.putExtra("fragment", SortSubResourceFragment.class.getName());
        intent.putExtra("folderId", 30L);
        FragmentContainerActivity activity =
                Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();
        SortSubResourceFragment fragment = (SortSubResourceFragment) activity.fragment;
        waitFor(() -> fragment.adapter.getCount() == 2);
        String first = fragment.adapter.getItem(0).getKey();
        String second = fragment.adapter.getItem(1).getKey();
        int firstOrder = storedOrder(first);
        int secondOrder = storedOrder(second);

        fragment.dragListView.moveItem(0, 1);
        assertEquals(first, fragment.adapter.getItem(1).getKey());
        fragment.rightButton.performClick();
        waitFor(activity::isFinishing);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(firstOrder, storedOrder(second));
        assertEquals(secondOrder, storedOrder(first));
    }

    @Test
    public void leavingWhileTheOrderIsSavedStillStoresIt() throws Exception {
        row("31", "Poems", 1);
        row("32", "Essays", 2);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentContainerActivity.class);
        intent.putExtra("fragment", SortSubResourceFragment.class.getName());
        intent.putExtra("folderId", 30L);
        ActivityController<FragmentContainerActivity> controller =
                Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup();
        SortSubResourceFragment fragment = (SortSubResourceFragment) controller.get().fragment;
        waitFor(() -> fragment.adapter.getCount() == 2);
        String first = fragment.adapter.getItem(0).getKey();
        String second = fragment.adapter.getItem(1).getKey();
        int firstOrder = storedOrder(first);

        // Holds the save back until the user has backed out of the screen.
        CountDownLatch left = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                left.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        fragment.dragListView.moveItem(0, 1);
        fragment.rightButton.performClick();
        controller.pause().stop().destroy();
        left.countDown();
        waitFor(() -> storedOrder(second) == firstOrder);

        assertEquals(firstOrder, storedOrder(second));
    }
}
