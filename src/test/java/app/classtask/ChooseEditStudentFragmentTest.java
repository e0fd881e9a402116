package app.classtask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.fanya.model.ClassManageGroup;
import com.elnoren.mobile.fanya.ui.AddClassGroupMemberSearchActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.net.ApiClient;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Searching a class for students to add to a group lists the matches page by page: loading more
 * appends the next page and keeps the students already ticked, and a keyword typed while a search
 * runs is searched once that search ends.
 */
@RunWith(RobolectricTestRunner.class)
public class ChooseEditStudentFragmentTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if ("Be".equals(request.getRequestUrl().queryParameter("keyword"))) {
                    return new MockResponse().setBody("{\"result\":1,\"data\":{\"page\":1,\"pageCount\":1,"
                            + "\"list\":[{\"uid\":\"2\",\"personId\":\"p2\",\"name\":\"Ben\"}]}}");
                }
                if ("2".equals(request.getRequestUrl().queryParameter("page"))) {
                    return new MockResponse().setBody("{\"result\":1,\"data\":{\"page\":2,\"pageCount\":2,"
                            + "\"list\":[{\"uid\":\"2\",\"personId\":\"p2\",\"name\":\"Ben\"}]}}");
                }
                return new MockResponse().setBody("{\"result\":1,\"data\":{\"page\":1,\"pageCount\":2,"
                        + "\"list\":[{\"uid\":\"1\",\"personId\":\"p1\",\"name\":\"Anna\"}]}}");
            }
        });
        server.start();
        ApiClient.hostOverride = server.url("/").toString();
        Account account = new Account();
        account.setUid("5");
        account.setPuid("5");
        AccountManager.create(RuntimeEnvironment.getApplication(), null).cachedAccount = account;
    }

    @After
    public void tearDown() throws Exception {
        ApiClient.hostOverride = null;
        AccountManager.INSTANCE = null;
        server.shutdown();
    }

    private static void rows(View view, List<String> names, List<CheckBox> boxes, List<LoadMoreFooter> footers) {
        if (view instanceof LoadMoreFooter) {
            footers.add((LoadMoreFooter) view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            if (group.getChildCount() == 3 && group.getChildAt(0) instanceof CheckBox
                    && group.getChildAt(0).getVisibility() == View.VISIBLE) {
                names.add(((TextView) group.getChildAt(1)).getText().toString());
                boxes.add((CheckBox) group.getChildAt(0));
            }
            for (int i = 0; i < group.getChildCount(); i++) {
                rows(group.getChildAt(i), names, boxes, footers);
            }
        }
    }

    private static void waitForRows(AddClassGroupMemberSearchActivity activity, String shown, List<String> names,
                                    List<CheckBox> boxes, List<LoadMoreFooter> footers) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        do {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            names.clear();
            boxes.clear();
            footers.clear();
            View root = activity.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            rows(activity.fragment.getView(), names, boxes, footers);
        } while (!names.toString().equals(shown) && System.currentTimeMillis() < end);
    }

    private static AddClassGroupMemberSearchActivity open() {
        Clazz clazz = new Clazz();
        clazz.id = "200";
        Course course = new Course();
        course.id = "100";
        ClassManageGroup group = new ClassManageGroup();
        group.setGroupId(7);
        Bundle args = new Bundle();
        args.putParcelable("class", clazz);
        args.putParcelable("course", course);
        args.putParcelable("group", group);
        args.putInt("from", ChooseEditStudentFragment.FROM_SEARCH);
        args.putInt(ChooseEditStudentFragment.MODE_KEY, ChooseEditStudentFragment.MODE_ADD);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddClassGroupMemberSearchActivity.class)
                .putExtras(args);
        return Robolectric.buildActivity(AddClassGroupMemberSearchActivity.class, intent).setup().get();
    }

    @Test
    public void searchListsTheMatchingStudents() throws Exception {
        AddClassGroupMemberSearchActivity activity = open();

        activity.keywordEdit.setText("n");
        List<String> names = new ArrayList<>();
        waitForRows(activity, "[Anna]", names, new ArrayList<CheckBox>(), new ArrayList<LoadMoreFooter>());
        assertEquals("[Anna]", names.toString());
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("n", request.getRequestUrl().queryParameter("keyword"));
        assertEquals("200", request.getRequestUrl().queryParameter("clazzId"));
        activity.finish();
    }

    @Test
    public void loadingMoreSearchResultsAppendsTheNextPageAndKeepsTheTickedStudent() throws Exception {
        AddClassGroupMemberSearchActivity activity = open();

        activity.keywordEdit.setText("n");
        List<String> names = new ArrayList<>();
        List<CheckBox> boxes = new ArrayList<>();
        List<LoadMoreFooter> footers = new ArrayList<>();
        waitForRows(activity, "[Anna]", names, boxes, footers);
        assertEquals("[Anna]", names.toString());
        RecordedRequest first = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("1", first.getRequestUrl().queryParameter("page"));
        boxes.get(0).performClick();
        assertTrue(activity.actionText.getText().toString(), activity.actionText.getText().toString().endsWith("(1)"));

        assertEquals(1, footers.size());
        footers.get(0).performClick();
        RecordedRequest second = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("2", second.getRequestUrl().queryParameter("page"));
        waitForRows(activity, "[Anna, Ben]", names, boxes, footers);
        assertEquals("[Anna, Ben]", names.toString());
        assertTrue("Anna is no longer ticked", boxes.get(0).isChecked());
        activity.finish();
    }

    @Test
    public void aKeywordTypedWhileTheLastSearchRunsIsSearchedToo() throws Exception {
        AddClassGroupMemberSearchActivity activity = open();

        activity.keywordEdit.setText("B");
        activity.keywordEdit.setText("Be");
        List<String> names = new ArrayList<>();
        waitForRows(activity, "[Ben]", names, new ArrayList<CheckBox>(), new ArrayList<LoadMoreFooter>());
        assertEquals("[Ben]", names.toString());
        assertEquals("B", server.takeRequest(5, TimeUnit.SECONDS).getRequestUrl().queryParameter("keyword"));
        assertEquals("Be", server.takeRequest(5, TimeUnit.SECONDS).getRequestUrl().queryParameter("keyword"));
        activity.finish();
    }
}
