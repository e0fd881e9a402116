package com.elnoren.mobile.rklive;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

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

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import account.AccountPrefs;
import app.api.SdkInitializer;
import app.course.ChapterDbHelper;
import app.course.CourseDbHelper;
import app.json.GsonFactory;
import app.webapp.bridge2.DownloadClassicalCourseProtocol;

/**
 * The offline list the web page's CLIENT_DOWNLOAD_CLASSICAL_COURSE message (type 1) opens: it shows
 * the signed-in user's downloaded courses only, and a course opens its downloaded chapters, of which
 * only the finished and unpacked ones are listed.
 */
@RunWith(RobolectricTestRunner.class)
public class RkOffLineDownloadActivityTest {

    @Before
    public void setUp() throws Exception {
        AccountManager.INSTANCE = null;
        SdkInitializer.init(RuntimeEnvironment.getApplication());
        Account account = new Account();
        account.setUid("11");
        account.setPuid("22");
        AccountPrefs.saveAccountJson(RuntimeEnvironment.getApplication(), GsonFactory.toJson(account));
        AccountPrefs.savePuid(RuntimeEnvironment.getApplication(), "22");
        AccountManager.getInstance().reloadAccount();
        resetHelpers();
    }

    @After
    public void tearDown() throws Exception {
        AccountManager.INSTANCE = null;
        resetHelpers();
    }

    /** The database helpers are process-wide; a previous test's one would hold that test's files. */
    private static void resetHelpers() throws Exception {
        for (Class<?> c : new Class<?>[]{CourseDbHelper.class, ChapterDbHelper.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    private static RkCourseInfoEntity course(int id, String puid, String name) {
        RkCourseInfoEntity c = new RkCourseInfoEntity();
        c.setId(id);
        c.setPuid(puid);
        c.setCourseName(name);
        c.setClassify("{\"cname\":\"Math\"}");
        return c;
    }

    private static RkChapterEntity chapter(int id, String name, int index, int download, int unzip) {
        RkChapterEntity c = new RkChapterEntity();
        c.setId(id);
        c.setCourseId(5);
        c.setPuid("22");
        c.setChapterName(name);
        c.setChapterIndex(index);
        c.setDownloadStatus(download);
        c.setUnzipStatus(unzip);
        return c;
    }

    private static List<String> texts(RecyclerView list, int textId) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 3000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    @Test
    public void listsOnlyTheUsersCoursesAndATapShowsItsFinishedChapters() {
        CourseDbHelper courses = CourseDbHelper.getInstance(RuntimeEnvironment.getApplication());
        courses.save(course(5, "22", "Calculus"));
        courses.save(course(6, "33", "Someone else's course"));
        ChapterDbHelper chapters = ChapterDbHelper.getInstance(RuntimeEnvironment.getApplication());
        chapters.save(chapter(2, "Limits", 2, 2, 1));
        chapters.save(chapter(1, "Sets", 1, 2, 1));
        chapters.save(chapter(3, "Still downloading", 3, 1, 0));

        AppCompatActivity page = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        new DownloadClassicalCourseProtocol(page, null).execute("{\"type\":1}");
        Intent open = shadowOf(page).getNextStartedActivity();
        assertEquals(RkOffLineDownloadActivity.class.getName(), open.getComponent().getClassName());
        RkOffLineDownloadActivity activity = Robolectric.buildActivity(RkOffLineDownloadActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[Calculus]", texts(activity.courseListView, R.id.course_name).toString());
        assertEquals("[Math]", texts(activity.courseListView, R.id.course_type).toString());
        assertEquals(View.GONE, activity.emptyView.getVisibility());

        activity.courseListView.getChildAt(0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RkOffLineDownloadChapterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(5, next.getIntExtra("courseId", 0));
        RkOffLineDownloadChapterActivity chapterList =
                Robolectric.buildActivity(RkOffLineDownloadChapterActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[Sets, Limits]", texts(chapterList.chapterListView, R.id.tv_chapter_name).toString());
    }
}
