package app.course;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.rklive.RkChapterEntity;
import com.elnoren.mobile.rklive.RkCourseInfoEntity;
import com.elnoren.mobile.rklive.RkDownloadService;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A download manager row shows its chapter's progress; tapping its button starts the chapter's
 * download in the download service with the stored course.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerAdapterTest {

    @After
    public void tearDown() {
        AccountManager.INSTANCE = null;
    }

    @Test
    public void tappingTheButtonStartsTheChaptersDownload() {
        Account account = new Account();
        account.setPuid("7");
        AccountManager.create(RuntimeEnvironment.getApplication(), null).cachedAccount = account;
        RkCourseInfoEntity course = new RkCourseInfoEntity();
        course.setId(5);
        course.setPuid("7");
        course.setCourseName("Physics");
        CourseDbHelper.getInstance(RuntimeEnvironment.getApplication()).save(course);
        RkChapterEntity chapter = new RkChapterEntity();
        chapter.setId(2);
        chapter.setCourseId(5);
        chapter.setClassify("{\"cname\":\"Live\"}");
        chapter.setCourseName("Physics");
        chapter.setChapterName("Forces");
        chapter.setCurrentSize(1048576);
        chapter.setTotalSize(2097152);
        chapter.setDownloadUrl("https://files.example/forces.zip");
        List<RkChapterEntity> chapters = new ArrayList<>();
        chapters.add(chapter);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new DownloadManagerAdapter(activity, chapters));
        activity.setContentView(list);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        View row = list.getChildAt(0);
        assertEquals("Live", ((TextView) row.findViewById(R.id.course_type)).getText().toString());
        assertEquals("1.0M/2.0M", ((TextView) row.findViewById(R.id.has_download_space)).getText().toString());

        View button = row.findViewById(R.id.download_btn);
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));

        assertEquals(1, chapter.isStartDownload());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!RkDownloadService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        assertEquals("Physics", ((RkCourseInfoEntity) started.getParcelableExtra("course_info")).getCourseName());
        HashMap<?, ?> downloads = (HashMap<?, ?>) started.getSerializableExtra("download_info");
        assertEquals("https://files.example/forces.zip", downloads.get("5_2"));
    }
}
