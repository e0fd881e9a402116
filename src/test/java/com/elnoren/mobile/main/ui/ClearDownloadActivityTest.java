package com.elnoren.mobile.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.main.Model.ClearCacheData;
import com.elnoren.mobile.main.Model.ClearCacheItem;
import com.elnoren.mobile.settings.ClearCacheService;
import com.elnoren.study.account.AccountManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.api.SdkInitializer;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Cleaning downloads: the listed course file is checked, the deletion confirmed, and the bound
 * ClearCacheService deletes the file; the row leaves the list and the screen reports the change.
 */
@RunWith(RobolectricTestRunner.class)
public class ClearDownloadActivityTest {

    @Before
    public void setUp() {
        AccountManager.INSTANCE = null;
        SdkInitializer.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        AccountManager.INSTANCE = null;
    }

    @Test
    public void confirmingDeletesTheCheckedDownload() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getFilesDir(), "lesson.pdf");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[1024]);
        }
        IBinder binder = Robolectric.buildService(ClearCacheService.class).create().get().onBind(null);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ClearCacheService.class), binder);

        ClearCacheItem item = new ClearCacheItem();
        item.setItemId("f1");
        item.setItemName("lesson.pdf");
        item.setItemPath(file.getAbsolutePath());
        item.setItemType(40960);
        ClearCacheItem course = new ClearCacheItem();
        course.getChildItem().add(item);
        ClearCacheData data = new ClearCacheData();
        data.setCourseCache(course);
        Bundle args = new Bundle();
        args.putParcelable("cacheData", data);
        Intent intent = new Intent(app, ClearDownloadActivity.class).putExtra("args", args);
        ClearDownloadActivity activity = Robolectric.buildActivity(ClearDownloadActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = activity.findViewById(R.id.lvClean);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        View row = list.getChildAt(0);
        ((CheckBox) row.findViewById(R.id.cbCache)).setChecked(true);
        activity.toolbar.getRightAction().performClick();
        CustomerDialog dialog = (CustomerDialog) ShadowDialog.getLatestDialog();
        dialog.okButton.performClick();

        long end = System.currentTimeMillis() + 5000;
        while ((file.exists() || !activity.items.isEmpty()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(file.exists());
        assertTrue(activity.items.isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvNoDataTip).getVisibility());
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
