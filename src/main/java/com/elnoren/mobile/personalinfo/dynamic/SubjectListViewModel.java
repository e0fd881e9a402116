/*
 * Holds the paging state for the subject list and builds page requests from it. That state is the
 * subjects gathered so far, the number of rows received (offset) and the reported total. The
 * fragment calls loadSubjects, then calls addSubjects and setTotalCount with each successful page,
 * and hasMore drives the footer. setParams must run before loadSubjects, which reads params.puid.
 */
package com.elnoren.mobile.personalinfo.dynamic;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.personalinfo.dynamic.module.Subject;

import app.group.dynamic.TabDataLoader;
import app.net.Resource2;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SubjectListViewModel extends AndroidViewModel {
    public static final int PAGE_SIZE = 20;

    public TabDataLoader loader = new TabDataLoader();
    public SubjectListFragment.Params params;
    public int offset = 0;
    /**
     * -1 means no total is known yet, so hasMore stays true until a page sets it.
     */
    public int totalCount = -1;
    public List<Subject> subjects = new ArrayList<>();

    public SubjectListViewModel(@NonNull Application application) {
        super(application);
    }

    public SubjectListFragment.Params getParams() {
        return params;
    }

    public List<Subject> getSubjects() {
        return subjects;
    }

    /**
     * Skips any subject whose id matches one already held (Objects.equals, so two null ids match)
     * and returns how many were added. offset still grows by the full page size, so the next
     * request continues past the duplicates.
     */
    public int addSubjects(List<Subject> list) {
        int appendCount = 0;
        for (Subject subject : list) {
            boolean exists = false;
            for (Subject subject1 : subjects) {
                if (Objects.equals(subject.getId(), subject1.getId())) {
                    exists = true;
                    break;
                }
            }

            if (!exists) {
                subjects.add(subject);
                appendCount++;
            }
        }
        offset += list.size();
        return appendCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    /**
     * For example, with a total of 45, pages of 20, 20 and 5 bring offset to 45, and 45 < 45 is
     * false.
     */
    public boolean hasMore() {
        return totalCount == -1 || offset < totalCount;
    }

    public LiveData<Resource2<DataModel<List<Subject>>>> loadSubjects() {
        return loader.fetchSubjectPage(params.puid, offset, PAGE_SIZE);
    }

    public void setParams(SubjectListFragment.Params params) {
        this.params = params;
    }

    public void onSubjectClicked(Fragment parent, Subject subject) {
    }
}
