package app.search.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;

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
import app.search.history.db.SearchHistoryDao;

/**
 * The search screen with its history on: a keyword sent from the keyboard is kept in the history.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    private ActivityController<SearchActivity> controller;

    @Before
    public void setUp() {
        DbManager.instance = null;
        SearchHistoryDao.instance = null;
        app.database2.DbRegistry.initAll(RuntimeEnvironment.getApplication());
        Account account = new Account();
        account.setUid("3");
        account.setPuid("3");
        AccountManager.create(RuntimeEnvironment.getApplication(), null).cachedAccount = account;
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        AccountManager.INSTANCE = null;
        DbManager.instance = null;
        SearchHistoryDao.instance = null;
    }

    @Test
    public void keyboardSearchCountsANewKeywordOnce() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
        controller = Robolectric.buildActivity(SearchActivity.class, intent).setup();
        SearchActivity activity = controller.get();
        ShadowLooper.idleMainLooper();

        activity.keywordInput.setText("algebra");
        activity.keywordInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ShadowLooper.idleMainLooper();

        assertEquals(1, SearchHistoryDao.getInstance(activity).queryItem(0, "algebra").getCount());
        assertEquals(1, activity.historyList.get(0).getCount());
    }
}
