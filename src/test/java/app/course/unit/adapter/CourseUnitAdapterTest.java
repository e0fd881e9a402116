package app.course.unit.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.R;
import com.elnoren.mobile.course.bean.CourseUnit;
import com.elnoren.mobile.course.bean.UnitCourseItem;
import com.elnoren.mobile.fanya.model.HeaderItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The unit list shows each unit followed by its action tiles, then the classes; a tapped tile
 * reports its unit and action.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseUnitAdapterTest {

    @Test
    public void unitsShowTheirActionsAndATappedActionIsReported() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CourseUnit first = unit("Unit one");
        first.setChildList(new ArrayList<Object>(Arrays.asList(
                new HeaderItem("PPT", R.drawable.ic_read_order), new HeaderItem("Chapter", R.drawable.ic_read_order))));
        Clazz clazz = new Clazz();
        clazz.name = "Class A";
        List<UnitCourseItem> items = new ArrayList<>();
        items.add(new UnitCourseItem(CourseUnitAdapter.TYPE_UNIT, first));
        items.add(new UnitCourseItem(CourseUnitAdapter.TYPE_UNIT, unit("Unit two")));
        items.add(new UnitCourseItem(CourseUnitAdapter.TYPE_UNIT_CLAZZ, clazz));
        CourseUnitAdapter adapter = new CourseUnitAdapter(activity, items);
        final String[] tapped = new String[1];
        adapter.setListener(new CourseUnitAdapter.UnitActionListener() {
            public void onHeaderClick(CourseUnit unit, String action) {
                tapped[0] = unit.getUnitName() + "/" + action;
            }
            public void onUnitAddClick(CourseUnit unit) {
            }
            public void onAddSectionClick() {
            }
            public void onUnitFoldChange(CourseUnit unit, boolean isFold, int position) {
            }
            public void onClazzClick(Clazz clazz) {
            }
        });
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);

        assertEquals(5, adapter.getItemCount());
        assertEquals("Unit one", ((TextView) list.getChildAt(0).findViewById(R.id.tv_label)).getText().toString());
        assertEquals("Chapter", ((TextView) list.getChildAt(2).findViewById(R.id.item)).getText().toString());
        assertEquals("Unit two", ((TextView) list.getChildAt(3).findViewById(R.id.tv_label)).getText().toString());
        assertEquals("Class A", ((TextView) list.getChildAt(4).findViewById(R.id.tv_name)).getText().toString());
        assertSame(CourseUnitAdapter.HeaderHolder.class, list.getChildViewHolder(list.getChildAt(1)).getClass());

        list.getChildAt(2).performClick();
        assertEquals("Unit one/Chapter", tapped[0]);
    }

    private static CourseUnit unit(String name) {
        CourseUnit unit = new CourseUnit();
        unit.setUnitName(name);
        return unit;
    }
}
