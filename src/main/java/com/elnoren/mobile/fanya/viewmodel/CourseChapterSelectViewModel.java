package com.elnoren.mobile.fanya.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.mobile.fanya.ui.CourseChapterSelectorActivity;

import app.course.CourseLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Chapter picker of a course: loads the course's chapters and keeps which units (layer 1) are
 * chosen; selectionChanged reports the number chosen after every change.
 */
public class CourseChapterSelectViewModel extends AndroidViewModel {

    private CourseChapterSelectorActivity.Params params;
    private final MutableLiveData<List<Knowledge>> knowledgeList = new MutableLiveData<>();
    private final MutableLiveData<Boolean> loading = new MutableLiveData<>();
    private final MutableLiveData<Boolean> loadFailed = new MutableLiveData<>();
    private final MutableLiveData<Integer> selectionChanged = new MutableLiveData<>();
    private final ArrayList<Knowledge> selected = new ArrayList<>();

    public CourseChapterSelectViewModel(@NonNull Application application) {
        super(application);
    }

    public void setParams(CourseChapterSelectorActivity.Params params) {
        this.params = params;
    }

    public CourseChapterSelectorActivity.Params getParams() {
        return params;
    }

    public LiveData<List<Knowledge>> getKnowledgeList() {
        return knowledgeList;
    }

    public LiveData<Boolean> getLoading() {
        return loading;
    }

    public LiveData<Boolean> getLoadFailed() {
        return loadFailed;
    }

    public LiveData<Integer> getSelectionChanged() {
        return selectionChanged;
    }

    /**
     * Loads the course again for its chapters; the course in the params takes the loaded
     * chapters so that the chosen units are delivered with them.
     */
    public void loadChapters(LifecycleOwner owner) {
        loading.setValue(true);
        loadFailed.setValue(false);
        CourseLoader.loadCourse(getApplication(), params.course.id, owner, new Observer<Course>() {
            @Override
            public void onChanged(@Nullable Course course) {
                loading.setValue(false);
                if (course == null || course.chapterList == null) {
                    loadFailed.setValue(true);
                    return;
                }
                course.sortKnowledge();
                params.course.chapterList = course.chapterList;
                knowledgeList.setValue(course.chapterList);
            }
        });
    }

    public ArrayList<Knowledge> getSelectedKnowledge() {
        return selected;
    }

    public boolean isSelected(Knowledge knowledge) {
        return indexOf(knowledge) >= 0;
    }

    public void setSelected(boolean isSelected, Knowledge knowledge) {
        int index = indexOf(knowledge);
        if (isSelected && index < 0) {
            selected.add(knowledge);
        } else if (!isSelected && index >= 0) {
            selected.remove(index);
        }
        selectionChanged.setValue(selected.size());
    }

    /**
     * True when the course has units and every one of them is chosen.
     */
    public boolean isAllSelected() {
        List<Knowledge> units = units();
        if (units.isEmpty()) {
            return false;
        }
        for (Knowledge unit : units) {
            if (!isSelected(unit)) {
                return false;
            }
        }
        return true;
    }

    public void selectAll() {
        selected.clear();
        selected.addAll(units());
        selectionChanged.setValue(selected.size());
    }

    public void clearSelection() {
        selected.clear();
        selectionChanged.setValue(0);
    }

    private List<Knowledge> units() {
        List<Knowledge> units = new ArrayList<>();
        List<Knowledge> all = knowledgeList.getValue();
        if (all != null) {
            for (Knowledge knowledge : all) {
                if (knowledge.layer == 1) {
                    units.add(knowledge);
                }
            }
        }
        return units;
    }

    private int indexOf(Knowledge knowledge) {
        for (int i = 0; i < selected.size(); i++) {
            if (TextUtils.equals(selected.get(i).id, knowledge.id)) {
                return i;
            }
        }
        return -1;
    }
}
