package com.elnoren.mobile.group.branch;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.elnoren.mobile.group.Group;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

/**
 * Searching the user's groups from the group search screen lists the groups whose names hold the
 * keyword, with the footer that offers the online search; a keyword nothing matches shows the
 * no-result tip.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupSearchActivityTest {

    @Test
    public void searchListsMatchingGroupsThenTheEmptyTip() throws Exception {
        Group root = GroupManager.getInstance(RuntimeEnvironment.getApplication()).getRootGroup();
        root.setList(new ArrayList<Group>());
        root.getList().add(group("1", "Math club"));
        root.getList().add(group("2", "Chess"));

        GroupSearchActivity activity = Robolectric.buildActivity(GroupSearchActivity.class).setup().get();
        search(activity, "Math");
        GroupListFragment fragment = activity.listFragment;
        waitFor(fragment, 1);
        assertEquals("Math club", fragment.groups.get(0).getName());
        assertEquals(View.VISIBLE, fragment.footerTrigger.getVisibility());
        assertEquals(View.GONE, fragment.noDataTip.getVisibility());

        search(activity, "Art");
        long end = System.currentTimeMillis() + 5000;
        while (fragment.noDataTip.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(0, fragment.groups.size());
        assertEquals(View.VISIBLE, fragment.noDataTip.getVisibility());
    }

    private static Group group(String id, String name) {
        Group group = new Group();
        group.setId(id);
        group.setName(name);
        return group;
    }

    private static void search(GroupSearchActivity activity, String keyword) {
        activity.keywordEdit.setText(keyword);
        activity.keywordEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ShadowLooper.idleMainLooper();
    }

    private static void waitFor(GroupListFragment fragment, int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (fragment.groups.size() != count && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(count, fragment.groups.size());
    }
}
