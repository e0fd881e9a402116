package app.launch;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.ui.CourseChapterSelectorActivity;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;

import app.base2.util.StringUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * My course list (我的课程), from MyCourseManager. Folders open in place and back leaves them.
 * Arguments: "toolBar" 1 shows the title bar, 2 (embedded in a tab) hides it; "mode"
 * MODE_SELECT_CHAPTER makes a course tap open its chapter picker, whose choice reaches the
 * CourseChapterHolder callback, any other mode opens the tapped course; "filterCourse" leaves out
 * entries that are no course.
 */
public class ChapterPickerActivity extends Fragment {

    public static final int MODE_SELECT_CHAPTER = 26929;

    public int toolBar = 1;
    public int mode = 0;
    public boolean filterCourse;
    public TextView titleView;
    public TextView emptyView;
    public ListView listView;
    public ArrayAdapter<String> adapter;
    public Resource currentFolder;
    public List<Resource> resources = new ArrayList<>();
    public ResourceOpener resourceOpener = new ResourceOpener();
    /**
     * The keyword of search(String), once one was given: the list then shows its matches.
     */
    public String searchKeyword;

    public MyCourseManager.ResourceUpdateListener updateListener = new MyCourseManager.ResourceUpdateListener() {
        @Override
        public void onListUpdated(List<Resource> resourceList) {
            if (!isAdded()) {
                return;
            }
            if (searchKeyword != null) {
                search(searchKeyword);
                return;
            }
            // The tree hangs from the manager's root; the passed list holds only the leftovers.
            showFolder(currentFolder != null ? currentFolder : MyCourseManager.getInstance().getRootResource());
        }

        @Override
        public void onStart() {
        }
    };

    public static ChapterPickerActivity newInstance() {
        return new ChapterPickerActivity();
    }

    /**
     * Drops the course list kept for the account that signed out.
     */
    public static void release() {
        MyCourseManager.instance = null;
        ResourceCache.save(null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            toolBar = args.getInt("toolBar", 1);
            mode = args.getInt("mode", 0);
            filterCourse = args.getBoolean("filterCourse", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_launch_list, container, false);
        titleView = view.findViewById(R.id.tvTitle);
        emptyView = view.findViewById(R.id.tvEmpty);
        listView = view.findViewById(R.id.lvItems);
        titleView.setText(R.string.launch_my_courses_title);
        titleView.setVisibility(toolBar == 2 ? View.GONE : View.VISIBLE);
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                onResourceClick(resources.get(position));
            }
        });
        MyCourseManager.getInstance().addUpdateListener(updateListener);
        MyCourseManager.getInstance().loadResources(getContext());
        return view;
    }

    @Override
    public void onDestroyView() {
        MyCourseManager.getInstance().removeUpdateListener(updateListener);
        super.onDestroyView();
    }

    /**
     * Fetches my courses from the server again; the list shows them once they are stored.
     */
    public void refreshCourseList() {
        if (isAdded()) {
            MyCourseManager.getInstance().refreshMyCourses(getContext(), this);
        }
    }

    /**
     * Inside a folder, back returns to its parent folder; true when back was used up here.
     */
    public boolean onBackPressed() {
        if (currentFolder == null || currentFolder.getParent() == null) {
            return false;
        }
        Resource parent = currentFolder.getParent();
        currentFolder = parent.getParent() == null ? null : parent;
        showFolder(parent);
        return true;
    }

    private void onResourceClick(Resource resource) {
        Object contents = ResourceClassBridge.toObjectByCataid(resource);
        if (contents instanceof FolderInfo || resource.getSubResource() != null && !(contents instanceof Course || contents instanceof Clazz)) {
            currentFolder = resource;
            showFolder(resource);
        } else if (mode == MODE_SELECT_CHAPTER) {
            Course course = contents instanceof Clazz ? ((Clazz) contents).course : contents instanceof Course ? (Course) contents : null;
            if (course != null) {
                CourseChapterSelectorActivity.start(getActivity(), course);
            }
        } else {
            resourceOpener.openResourceWithLogin(getActivity(), this, resource);
        }
    }

    /**
     * Lists the entries of my course list, those inside folders included, whose title holds the
     * keyword; an empty keyword lists nothing. Used by the course search (ResCourseSearchActivity).
     */
    public void search(String keyword) {
        searchKeyword = keyword;
        Resource matches = new Resource();
        List<Resource> found = new ArrayList<>();
        if (StringUtils2.isNotBlank(keyword)) {
            for (Resource resource : MyCourseManager.getInstance().getResources()) {
                String title = titleOf(resource);
                if (title != null && title.contains(keyword)) {
                    found.add(resource);
                }
            }
        }
        matches.setSubResource(found);
        showFolder(matches);
    }

    private void showFolder(Resource folder) {
        resources.clear();
        if (folder != null && folder.getSubResource() != null) {
            for (Resource resource : folder.getSubResource()) {
                Object contents = ResourceClassBridge.toObjectByCataid(resource);
                if (filterCourse && !(contents instanceof Course || contents instanceof Clazz || contents instanceof FolderInfo)) {
                    continue;
                }
                resources.add(resource);
            }
        }
        List<String> titles = new ArrayList<>();
        for (Resource resource : resources) {
            titles.add(titleOf(resource));
        }
        adapter.clear();
        adapter.addAll(titles);
        adapter.notifyDataSetChanged();
        emptyView.setText(R.string.launch_my_courses_empty);
        emptyView.setVisibility(resources.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * The course's name, the folder's name, or the resource's own name.
     */
    private static String titleOf(Resource resource) {
        Object contents = ResourceClassBridge.toObjectByCataid(resource);
        if (contents instanceof Clazz && ((Clazz) contents).course != null) {
            return ((Clazz) contents).course.name;
        } else if (contents instanceof Course) {
            return ((Course) contents).name;
        } else if (contents instanceof FolderInfo) {
            return ((FolderInfo) contents).getFolderName();
        }
        return StringUtils2.isNotBlank(resource.getDataName()) ? resource.getDataName() : resource.getCataName();
    }
}
