package com.elnoren.mobile.dalnetia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Batch editing of the cloud disk, opened with the list as CloudFragment hands it over: a tap on a
 * row selects its file and shows the edit bar.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudBatchEditActivityTest {

    @Test
    public void tappingARowSelectsItsFile() {
        Application app = RuntimeEnvironment.getApplication();
        List<DalneTiaFile1> files = new ArrayList<>();
        files.add(file("r1", "notes.pdf"));
        files.add(file("r2", "slides.ppt"));
        CloudBatchEditActivity.Params params = new CloudBatchEditActivity.Params()
                .setList(new ArrayList<>(files)).setFolder(null).setYunPanType(0)
                .setFid("100").setMirrorConfig(null);
        Intent intent = new Intent(app, CloudBatchEditActivity.class);
        intent.putExtra(CloudBatchEditActivity.EXTRA_PARAMS, params);
        CloudBatchEditActivity activity = Robolectric.buildActivity(CloudBatchEditActivity.class, intent)
                .setup().get();
        activity.recyclerView.measure(0, 0);
        activity.recyclerView.layout(0, 0, 1080, 1920);
        assertEquals(View.GONE, activity.editToolbar.getVisibility());

        View row = activity.recyclerView.findViewHolderForAdapterPosition(0).itemView;
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.recyclerView.layout(0, 0, 1080, 1920);

        DalneTiaFile1 first = activity.viewModel.loadFiles().get(0);
        assertTrue(activity.viewModel.isSelected(first));
        assertFalse(activity.viewModel.isSelected(activity.viewModel.loadFiles().get(1)));
        CheckBox box = activity.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cb_selector);
        assertTrue(box.isChecked());
        assertEquals(View.VISIBLE, activity.editToolbar.getVisibility());
    }

    @Test
    public void anUnpinnedFileDraggedAmongPinnedOnesStaysInTheList() {
        Application app = RuntimeEnvironment.getApplication();
        List<DalneTiaFile1> files = new ArrayList<>();
        files.add(file("r1", "notes.pdf"));
        files.add(file("r2", "slides.ppt"));
        files.add(file("r3", "plan.doc"));
        files.get(0).setTopsort(2);
        files.get(1).setTopsort(2);
        CloudBatchEditActivity.Params params = new CloudBatchEditActivity.Params()
                .setList(new ArrayList<>(files)).setFolder(null).setYunPanType(0)
                .setFid("100").setMirrorConfig(null);
        Intent intent = new Intent(app, CloudBatchEditActivity.class);
        intent.putExtra(CloudBatchEditActivity.EXTRA_PARAMS, params);
        CloudBatchEditActivity activity = Robolectric.buildActivity(CloudBatchEditActivity.class, intent)
                .setup().get();

        // The drag swaps the unpinned file up between the pinned ones and is released there.
        activity.viewModel.swapFiles(2, 1);
        activity.viewModel.moveFile(2, 1);

        assertEquals(3, activity.viewModel.files.size());
        assertEquals("r3", activity.viewModel.files.get(2).getResid());
    }

    private static DalneTiaFile1 file(String resid, String name) {
        DalneTiaFile1 file = new DalneTiaFile1();
        file.setResid(resid);
        file.setName(name);
        file.setIsfile(true);
        return file;
    }
}
