/*
 * Holds the state of a one-key chat screen: target id, chat title, course id and a class list with
 * its LiveData. loadCourseChat reads the stored target and course ids, so setTargetId and
 * setCourseId must be called first. Otherwise null is passed for them.
 */
package com.elnoren.mobile.course.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.support.annotation.NonNull;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.course.bean.CourseChat;
import com.elnoren.study.account.AccountManager;

import app.net.Resource2;
import course.resource.store.CourseResourceDao;
import lib.app.mobile.course.repository.ChatRepository;

import java.util.ArrayList;
import java.util.List;

public class OneKeyChatViewModel extends AndroidViewModel {

    public String targetId;
    public String chatTitle;
    public String courseId;
    /**
     * Exposed through getClazzResult. None of the methods shown here sets a value on it.
     */
    public MediatorLiveData<List<Clazz>> clazzResult = new MediatorLiveData<>();
    public List<Clazz> clazzList = new ArrayList<>();

    public OneKeyChatViewModel(@NonNull Application application) {
        super(application);
    }


    public List<Clazz> getClazzList() {
        return clazzList;
    }

    public LiveData<List<Clazz>> getClazzResult() {
        return clazzResult;
    }

    public void setChatTitle(String title) {
        this.chatTitle = title;
    }

    public void setTargetId(String id) {
        this.targetId = id;
    }

    @Override
    public void onCleared() {
        super.onCleared();
    }

    /**
     * Looks up the teacher person id for the current account's uid and targetId in the local
     * course resource store. It then asks ChatRepository for the chat of the given class, using
     * courseId, targetId and that id. The repository's LiveData is returned directly.
     */
    public LiveData<Resource2<DataModel<CourseChat>>> loadCourseChat(String classId) {
        String teacherPersonId = CourseResourceDao.getInstance(getApplication())
                .getTeacherPersonIdByKey(AccountManager.getInstance().getCurrentAccount().getUid(), targetId);
        return ChatRepository.getInstance().fetchCourseChat(classId, courseId, targetId, teacherPersonId);
    }

    public void setCourseId(String id) {
        this.courseId = id;
    }

}
