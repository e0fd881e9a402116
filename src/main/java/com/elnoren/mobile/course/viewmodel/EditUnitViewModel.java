/*
 * Keeps the unit-editing state for one course. It holds the editable unit list and the item list
 * shown on screen, and the server's delete and save replies update both lists in step. deleteUnit
 * removes a unit on the server and, on result code 1, drops it from both lists. saveUnits sends
 * every unit's name and id as a JSON string and, on success, copies the edited names onto the
 * matching items. setCourse, setUnits and setCourseItems must run before either request, because
 * both read course.id and the local update code walks both lists.
 */
package com.elnoren.mobile.course.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.course.bean.CourseUnit;
import com.elnoren.mobile.course.bean.UnitCourseItem;
import com.elnoren.mobile.course.ui.EditUnitActivity;
import com.elnoren.mobile.study.model.Data;

import app.net.Resource2;
import app.main.mobile.course.live.UnitRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class EditUnitViewModel extends AndroidViewModel {
    /**
     * 当前正在编辑的课程
     */
    public Course course;
    /**
     * Plain holder for the unit the screen marked as selected; no logic here reads it.
     */
    public CourseUnit selectedUnit;
    /**
     * 删除结果
     */
    public MediatorLiveData<Data> deleteResult = new MediatorLiveData<>();
    /**
     * 更新结果
     */
    public MediatorLiveData<Data> saveResult = new MediatorLiveData<>();
    /**
     * Kept by reference from setCourseItems, so removals and name changes here change the caller's
     * list too.
     */
    public List<UnitCourseItem> courseItems;
    /**
     * Owned copy filled by setUnits; saveUnits serializes it in list order.
     */
    public List<CourseUnit> units = new ArrayList<>();

    public UnitRepository unitRepository;


    public EditUnitViewModel(@NonNull Application application) {
        super(application);
        unitRepository = UnitRepository.getInstance();
    }

    /**
     * Builds an array of objects, each holding unitName and unitId, for example two units give a
     * two-element array in the same order as units. If any put throws, the loop stops and the
     * entries added so far are still returned.
     */
    private String buildUnitIdsJson() {
        JSONArray array = new JSONArray();
        try {
            for (CourseUnit unit : units) {
                JSONObject object = new JSONObject();
                object.put("unitName", unit.getUnitName());
                object.put("unitId", unit.getUnitId());
                array.put(object);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return array.toString();
    }

    /**
     * Runs over every unit and every item, copying a unit's name onto each item whose unit id
     * matches; Objects.equals lets two null ids match as well.
     */
    private void syncUnitNamesLocally() {
        for (CourseUnit unit : units) {
            for (UnitCourseItem item : courseItems) {
                if (Objects.equals(unit.getUnitId(), item.getUnit().getUnitId())) {
                    item.getUnit().setUnitName(unit.getUnitName());
                }
            }
        }
    }

    public List<UnitCourseItem> getCourseItems() {
        return courseItems;
    }

    public CourseUnit getSelectedUnit() {
        return selectedUnit;
    }

    /**
     * 本地去除此项单元
     */
    private void removeUnitLocally(CourseUnit unit) {
        // Removes only the first item whose unit id matches.
        Iterator<UnitCourseItem> iterator = courseItems.iterator();
        while (iterator.hasNext()) {
            UnitCourseItem item = iterator.next();
            if (Objects.equals(unit.getUnitId(), item.getUnit().getUnitId())) {
                // When the removed item was unfolded, the first item in the list is marked
                // unfolded, so the screen keeps an open unit.
                if (!item.getUnit().isFold()) {
                    courseItems.get(0).getUnit().setFold(false);
                }
                iterator.remove();
                // Breaking right after iterator.remove ends the scan at the first match.
                break;
            }
        }
        for (CourseUnit originUnit : units) {
            if (Objects.equals(unit.getUnitId(), originUnit.getUnitId())) {
                // Removing inside a for-each is only safe because the loop breaks at once; another
                // step of the iterator would throw ConcurrentModificationException.
                units.remove(originUnit);
                break;
            }
        }
    }

    public MediatorLiveData<Data> getSaveResult() {
        return saveResult;
    }

    public void setCourse(Course course) {
        this.course = course;
    }

    public Course getCourse() {
        return course;
    }

    /**
     * 删除单元
     */
    public void deleteUnit(EditUnitActivity lifecycleOwner, CourseUnit unit) {
        // Server deletion uses course.id and the unit's id; a null course throws here.
        LiveData<Resource2<Data>> liveData = unitRepository.deleteUnit(course.id, unit.getUnitId());
        deleteResult.addSource(liveData, new Observer<Resource2<Data>>() {
            @Override
            public void onChanged(@Nullable Resource2<Data> response) {
                if (!response.isLoading()) {
                    if (response.isSuccess()) {
                        // Only result code 1 updates the local lists, but every successful reply
                        // is still posted so the screen can show its message.
                        if (response.data.getResult() == 1) {
                            removeUnitLocally(unit);
                        }
                        deleteResult.removeSource(liveData);
                        deleteResult.postValue(response.data);
                    } else if (response.isError()) {
                        deleteResult.removeSource(liveData);
                        // Errors post null, so observers of deleteResult must handle a null Data.
                        deleteResult.postValue(null);
                    }
                }

            }
        });
    }

    /**
     * 保存单元设置
     */
    public void saveUnits(EditUnitActivity lifecycleOwner) {
        // The repository receives two params: courseid, and unitids holding the JSON text from
        // buildUnitIdsJson.
        HashMap<String, Object> params = new HashMap<>();
        params.put("courseid", course.id);
        params.put("unitids", buildUnitIdsJson());
        LiveData<Resource2<Data>> liveData = unitRepository.updateUnits(params);
        saveResult.addSource(liveData, new Observer<Resource2<Data>>() {
            @Override
            public void onChanged(@Nullable Resource2<Data> response) {
                if (!response.isLoading()) {
                    if (response.isSuccess()) {
                        // Names are copied onto the items on any successful reply, whatever its
                        // result code.
                        syncUnitNamesLocally();
                        saveResult.removeSource(liveData);
                        saveResult.postValue(response.data);
                    } else if (response.isError()) {
                        saveResult.removeSource(liveData);
                        saveResult.postValue(null);
                    }
                }
            }
        });
    }

    public void setSelectedUnit(CourseUnit selectedUnit) {
        this.selectedUnit = selectedUnit;
    }

    public MediatorLiveData<Data> getDeleteResult() {
        return deleteResult;
    }

    /**
     * Copies the given entries into the owned list rather than keeping the caller's reference.
     */
    public void setUnits(List<CourseUnit> units) {
        this.units.clear();
        this.units.addAll(units);
    }

    public void setCourseItems(List<UnitCourseItem> courseItems) {
        this.courseItems = courseItems;
    }
}
