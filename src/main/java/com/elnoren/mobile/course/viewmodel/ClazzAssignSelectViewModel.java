/*
 * Loads a course's manage items, then keeps a selection of them for assigning a class, and builds
 * the comma-joined person id list that submitAssign sends. allItems is the loaded list and
 * selectedItems is a subset of it. totalCount, the number of items of a selectable type, is what
 * "all selected" is measured against. loadItems must have delivered a list before the select-all,
 * select-by-user and submit methods have anything to work on, because they all iterate allItems.
 */
package com.elnoren.mobile.course.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.mobile.fanya.CourseManageItem;
import com.gartetor.loader.Result;

import app.net.Resource2;
import app.course.live.ClazzRepository;
import app.verify.VerifyListener;
import app.course.repo.CourseManageRepository;
import app.base.lifecycle.AppLifecycleManager;
import app.util2.StringUtils3;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class ClazzAssignSelectViewModel extends AndroidViewModel {

    public MediatorLiveData<List<CourseManageItem>> itemsLive = new MediatorLiveData<>();
    public List<CourseManageItem> allItems = new ArrayList<>();
    public List<CourseManageItem> selectedItems = new ArrayList<>();
    /**
     * Recomputed only when a non-null list arrives in loadItems; it stays 0 before that, so
     * isAllSelected is true while nothing is loaded and nothing is selected.
     */
    public int totalCount = 0;

    public ClazzAssignSelectViewModel(@NonNull Application application) {
        super(application);
    }

    public List<CourseManageItem> getAllItems() {
        return allItems;
    }

    // items of type 17922 and 17923 cannot be selected
    private int countSelectable() {
        int count = 0;
        for (CourseManageItem item:allItems) {
            int type = item.getType();
            if(type == 17922
                    ||
                    type == 17923){
                continue;
            }
            count ++;
        }
        return count;
    }

    /**
     * The observer detaches after the first emission, whether or not it is null, so each call
     * handles one answer. allItems is cleared and refilled in place, which means itemsLive always
     * carries the same list object.
     */
    public void loadItems(String courseId, LifecycleOwner owner, VerifyListener verifyListener) {
        LiveData<List<CourseManageItem>> source = CourseManageRepository.getInstance(
                AppLifecycleManager.getInstance().getApplication()).fetchManageItems(
                courseId,
                owner,
                verifyListener);
        itemsLive.addSource(source, new Observer<List<CourseManageItem>>() {
            @Override
            public void onChanged(@Nullable List<CourseManageItem> list) {
                // Removed before the value is set, so a later emission from the same source cannot
                // overwrite allItems again.
                itemsLive.removeSource(source);
                if (list != null) {
                    allItems.clear();
                    allItems.addAll(list);
                    totalCount = countSelectable();
                    itemsLive.setValue(allItems);
                } else {
                    itemsLive.setValue(null);
                }
            }
        });
    }

    /**
     * Acts as a toggle measured against totalCount. If the selection size equals the selectable
     * count, the selection is emptied. Otherwise it is rebuilt from every selectable item in
     * allItems order, dropping any earlier partial selection.
     */
    public void toggleSelectAll() {
        if (isAllSelected()) {
            selectedItems.clear();
        } else {
            selectedItems.clear();
            for(CourseManageItem item: allItems){
                int type = item.getType();
                if(type == 17922
                        ||
                        type == 17923){
                    continue;
                }
                selectedItems.add(item);
            }
        }
    }

    public List<CourseManageItem> getSelectedItems(){
        return selectedItems;
    }

    /**
     * Compares sizes only. With 3 selectable items and a selection of 3, this returns true; with 0
     * loaded and 0 selected it also returns true.
     */
    public boolean isAllSelected(){
        return selectedItems.size() == totalCount;
    }

    @Override
    public void onCleared() {
        super.onCleared();
    }

    public LiveData<List<CourseManageItem>> getItemsLive() {
        return itemsLive;
    }

    /**
     * An empty selection gives "". Otherwise the selection is first re-sorted into allItems order,
     * and then each teacher's person id is joined. For example, ids 5 and 9 build "5,9,", the last
     * comma sits at index 3, and the result is "5,9".
     */
    private String buildTeacherIds() {
        if (!selectedItems.isEmpty()) {
            List<CourseManageItem> newList = new ArrayList<>();
            for(CourseManageItem item: allItems){
               if(selectedItems.contains(item)){
                   newList.add(item);
               }
            }
            // Replaces the selectedItems reference as a side effect, so a list obtained earlier
            // from getSelectedItems no longer reflects the selection.
            selectedItems = newList;

            StringBuilder siteBuilder = new StringBuilder();
            for (CourseManageItem item : selectedItems) {
                siteBuilder.append(item.getCourseTeacher().getPersonId());
                siteBuilder.append(",");
            }
            String siteString = siteBuilder.toString();
            // The trailing comma is stripped only when it sits past index 0. If it sits at index
            // 0, the string is URL-encoded as UTF-8 instead, and an encoding failure yields "".
            int lastIndex = siteString.lastIndexOf(",");
            if (lastIndex > 0) {
                siteString = siteString.substring(0, lastIndex);
            } else {
                try {
                    siteString = URLEncoder.encode(siteString, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    siteString = "";
                }
            }
            return siteString;
        }
        return "";
    }


    public LiveData<Resource2<Result>> submitAssign(String clazzId) {
        String teacherIds = buildTeacherIds();
        // The broadcast flag sent with the assignment is 1 whenever at least one teacher id was
        // built, and 0 otherwise.
        int isBroadcast = !StringUtils3.isEmpty(teacherIds) ? 1 : 0;
        return ClazzRepository.getInstance().fetchAssign(0, clazzId, isBroadcast, teacherIds);
    }

    public void selectByUserIds(List<String> userIds) {
        // A null or empty list returns early and leaves the current selection untouched. Any other
        // list replaces the selection with the items whose teacher user id appears in it, and
        // items with no teacher or no user id are skipped.
        if(userIds == null || userIds.isEmpty()){
            return;
        }

        selectedItems.clear();
        for(CourseManageItem item: allItems){
            if(item.getCourseTeacher() == null){
                continue;
            }
            String userId = item.getCourseTeacher().getUserId();
            if(StringUtils3.isEmpty(userId)){
                continue;
            }
            if(userIds.contains(userId)){
                selectedItems.add(item);
            }
        }
    }
}
