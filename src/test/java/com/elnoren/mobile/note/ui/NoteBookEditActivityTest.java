package com.elnoren.mobile.note.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.elnoren.mobile.note.NoteBook;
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

import java.util.List;

import app.note.draft.NoteBookDao;

/**
 * A new notebook named on the edit screen is stored, so the note list finds it among the root books.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteBookEditActivityTest {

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
        NoteBookDao.instance = null;
    }

    @Test
    public void newNotebookIsStoredAndListed() throws Exception {
        // As NoteListFragment starts it for a new folder at the root: Params without a notebook.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoteBookEditActivity.class);
        intent.putExtra("params", new NoteBookEditFragment.Params());
        ActivityController<NoteBookEditActivity> controller =
                Robolectric.buildActivity(NoteBookEditActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        NoteBookEditFragment fragment = (NoteBookEditFragment) controller.get().getSupportFragmentManager()
                .findFragmentById(com.elnoren.mobile.R.id.fl_container);

        fragment.nameEdit.setText("Trips");
        fragment.rightButton.performClick();
        long end = System.currentTimeMillis() + 5000;
        while (!controller.get().isFinishing() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        assertTrue(controller.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
        List<NoteBook> books = NoteBookDao.getInstance(RuntimeEnvironment.getApplication()).listRootBooks();
        assertEquals(1, books.size());
        assertEquals("Trips", books.get(0).getName());
    }
}
