package app.office.attendance;

import static org.junit.Assert.assertEquals;

import android.arch.lifecycle.Observer;

import com.elnoren.mobile.office.apiresponse.WiFiReminder;
import com.elnoren.mobile.office.bean.RemindInfo;
import com.elnoren.mobile.office.datarepository.WiFiDataBase;
import com.elnoren.mobile.office.viewmodel.RemindModel;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.net.Resource2;

/**
 * A finished reminder load leaves the loader's task list, as the reminder screen's model runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class WiFiReminderLoaderTest {

    @Before
    public void setUp() {
        Account account = new Account();
        account.setUid("5");
        account.setPuid("5");
        AccountManager.create(RuntimeEnvironment.getApplication(), null).cachedAccount = account;
    }

    @After
    public void tearDown() {
        AccountManager.INSTANCE = null;
        RemindRepository.instance = null;
        WiFiDataBase.INSTANCE = null;
    }

    @Test
    public void finishedLoadLeavesTheTaskList() throws Exception {
        RemindInfo remind = new RemindInfo();
        remind.setPuid("5");
        remind.setTitle("Punch in");
        RemindRepository.getInstance(RuntimeEnvironment.getApplication()).addRemindInfo(remind);
        RemindModel model = new RemindModel(RuntimeEnvironment.getApplication());
        final Object[] answer = new Object[1];
        model.getReminders().observeForever(new Observer<Resource2<WiFiReminder>>() {
            @Override
            public void onChanged(Resource2<WiFiReminder> value) {
                if (value != null && !value.isLoading()) {
                    answer[0] = value;
                }
            }
        });

        model.refresh();
        long end = System.currentTimeMillis() + 5000;
        while (answer[0] == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper();

        Resource2<WiFiReminder> result = (Resource2<WiFiReminder>) answer[0];
        assertEquals("Punch in", result.data.getRemindInfoList().get(0).getTitle());
        assertEquals(0, model.reminderRepository.taskCount());
    }
}
