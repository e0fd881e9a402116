package com.elnoren.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import app.files.FilesIntents;

/**
 * Browses local files the way an editor opens the picker: FilesIntents builds the intent, the
 * category page comes first, the path page lists the storage root, and checking a file returns
 * its uri.
 */
@RunWith(RobolectricTestRunner.class)
public class FilesActivityTest {

    private File root;

    @Before
    public void setUp() throws IOException {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // FileProvider keeps each authority's roots in a static cache; each test has its own storage folder.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        root = Environment.getExternalStorageDirectory();
        root.mkdirs();
        writeFile(new File(root, "notes.txt"), 12);
        writeFile(new File(root, "photo.jpg"), 20);
        writeFile(new File(root, ".hidden"), 5);
        new File(root, "Documents").mkdirs();
    }

    private static void writeFile(File file, int size) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
    }

    /** Runs the loaders' worker threads to the end and delivers their posts. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private ActivityController<FilesActivity> start(SelectOptions options) throws InterruptedException {
        Intent intent = FilesIntents.createIntent(RuntimeEnvironment.getApplication(), options);
        ActivityController<FilesActivity> controller = Robolectric.buildActivity(FilesActivity.class, intent).setup();
        settle();
        return controller;
    }

    private static RecyclerView findRecycler(View parent, int id) {
        RecyclerView list = parent.findViewById(id);
        assertNotNull(list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    @Test
    public void showsTheSixCategoriesFirst() throws InterruptedException {
        FilesActivity activity = start(new SelectOptions()).get();

        assertEquals(0, activity.viewFlipper.getDisplayedChild());
        assertEquals("本地文件", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        RecyclerView categories = findRecycler(activity.findViewById(R.id.fragment), R.id.rv_categories);
        assertEquals(6, categories.getAdapter().getItemCount());
        TextView first = categories.getChildAt(0).findViewById(R.id.tv_category);
        assertEquals("图片", first.getText().toString());
    }

    @Test
    public void pathPageListsFoldersFirstAndReturnsTheCheckedFile() throws InterruptedException {
        ActivityController<FilesActivity> controller = start(new SelectOptions());
        FilesActivity activity = controller.get();

        activity.displayListener.onPositionSelected(1);
        settle();
        assertEquals(1, activity.viewFlipper.getDisplayedChild());

        RecyclerView files = findRecycler(activity.findViewById(R.id.fragment1), R.id.rv_files);
        // Hidden files are left out; the folders (with the cache folder the app makes at start) sort before the files.
        assertEquals(4, files.getAdapter().getItemCount());
        assertEquals("Documents", ((TextView) files.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("notes.txt", ((TextView) files.getChildAt(2).findViewById(R.id.tv_name)).getText().toString());

        CheckBox check = files.getChildAt(2).findViewById(R.id.cb_selector);
        assertEquals(View.VISIBLE, check.getVisibility());
        check.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        TextView confirm = activity.findViewById(R.id.tv_right_action);
        assertEquals("确定(1)", confirm.getText().toString());
        confirm.performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Result result = shadowOf(activity).getResultIntent().getParcelableExtra(FilesIntents.EXTRA_RESULT);
        assertEquals(Arrays.asList(Uri.fromFile(new File(root, "notes.txt"))), result.getFileUriList());
    }

    @Test
    public void refusesFilesOverTheSizeLimit() throws InterruptedException {
        SelectOptions options = new SelectOptions();
        options.setMaxFileSize(15);
        FilesActivity activity = start(options).get();
        activity.displayListener.onPositionSelected(1);
        settle();

        RecyclerView files = findRecycler(activity.findViewById(R.id.fragment1), R.id.rv_files);
        // photo.jpg (20 bytes) is over the 15 byte limit: checking it leaves the selection empty.
        assertEquals("photo.jpg", ((TextView) files.getChildAt(3).findViewById(R.id.tv_name)).getText().toString());
        ((CheckBox) files.getChildAt(3).findViewById(R.id.cb_selector)).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, activity.getFilesViewModel().getLiveFiles().getValue().size());
        assertEquals("确定(0)", ((TextView) activity.findViewById(R.id.tv_right_action)).getText().toString());
    }

    @Test
    public void singleSelectHidesTheConfirmButton() throws InterruptedException {
        SelectOptions options = new SelectOptions();
        options.setMaxCount(1);
        FilesActivity activity = start(options).get();

        assertEquals(View.GONE, activity.findViewById(R.id.tv_right_action).getVisibility());
    }

    @Test
    public void backWithoutSelectionCancels() throws InterruptedException {
        FilesActivity activity = start(new SelectOptions()).get();
        activity.onBackPressed();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void resultSurvivesParcelling() {
        Result result = new Result();
        result.setFileUriList(new ArrayList<>(Arrays.asList(Uri.parse("file:///a.txt"), Uri.parse("content://x/1"))));
        Intent intent = new Intent().putExtra("result", result);
        android.os.Parcel parcel = android.os.Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        copy.setExtrasClassLoader(Result.class.getClassLoader());
        Result back = copy.getParcelableExtra("result");
        assertEquals(result.getFileUriList(), back.getFileUriList());
    }
}
