package app.core.mobile.task;

import android.content.Context;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.fanya.ClassTaskItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shared state between the class task list and the task edit screens (add, sort, edit). The list
 * fills it before starting an editor, since only the edit mode travels in the intent; the editor
 * marks needReload when the list must load again. Cleared when the list goes away.
 */
public class ClassTaskEditHelper {

    /**
     * Keys of the task map: tasks by state, and the task groups.
     */
    public static final int KEY_UN_START = 0;
    public static final int KEY_ONGOING = 1;
    public static final int KEY_ENDED = 2;
    public static final int KEY_GROUP = 3;

    private static ClassTaskEditHelper instance;

    private Map<Integer, List<ClassTaskItem>> groupMap = new HashMap<>();
    private List<ClassTaskItem> taskItems = new ArrayList<>();
    private List<ClassTaskItem> selectedItems = new ArrayList<>();
    private int from;
    private int editMode;
    private Course course;
    private Clazz clazz;
    private boolean reload;

    private ClassTaskEditHelper() {
    }

    public static synchronized ClassTaskEditHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ClassTaskEditHelper();
        }
        return instance;
    }

    /**
     * Drops everything held for the editors.
     */
    public void clear() {
        groupMap = new HashMap<>();
        taskItems = new ArrayList<>();
        selectedItems = new ArrayList<>();
        from = 0;
        editMode = 0;
        course = null;
        clazz = null;
        reload = false;
    }

    public Map<Integer, List<ClassTaskItem>> getGroupMap() {
        return groupMap;
    }

    public void setGroupMap(Map<Integer, List<ClassTaskItem>> groupMap) {
        this.groupMap = groupMap;
    }

    public List<ClassTaskItem> getTaskItems() {
        return taskItems;
    }

    /**
     * Starting a new edit resets the reload mark.
     */
    public void setTaskItems(List<ClassTaskItem> taskItems) {
        this.taskItems = taskItems;
        this.selectedItems = new ArrayList<>();
        this.reload = false;
    }

    public List<ClassTaskItem> getSelectedItems() {
        return selectedItems;
    }

    public void setSelectedItems(List<ClassTaskItem> selectedItems) {
        this.selectedItems = selectedItems;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public int getEditMode() {
        return editMode;
    }

    public void setEditMode(int editMode) {
        this.editMode = editMode;
    }

    public Course getCourse() {
        return course;
    }

    public void setCourse(Course course) {
        this.course = course;
    }

    public Clazz getClazz() {
        return clazz;
    }

    public void setClazz(Clazz clazz) {
        this.clazz = clazz;
    }

    public boolean needReload() {
        return reload;
    }

    public void setNeedReload(boolean reload) {
        this.reload = reload;
    }
}
