/*
 * Backs the ended-course list screen. loadResourceList fetches items by the mode and show mode in
 * params. It publishes them to resourceList, their emptiness to emptyState, and status-0 replies
 * or network failures to listResult. loadActionResult runs an action on one listed item; a
 * successful reply with a non-zero status removes currentResource from the list. setParams must
 * come before loadResourceList, and setCurrentResource before an action can succeed.
 * refreshIfFlagged reloads the user's courses only when selectMode is set.
 */
package com.elnoren.mobile.course.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.AlreadyEndClassActivity;
import com.gartetor.loader.Result;

import app.net.Resource2;
import app.base2.util.StringUtils2;
import app.main.mobile.course.live.EndCourseRepository;
import app.launch.MyCourseManager;
import app.util2.StringUtils3;

import java.util.List;

public class EndCourseListViewModel extends AndroidViewModel {

    /**
     * 资源列表的数据
     */
    public MediatorLiveData<List<Resource>> resourceList = new MediatorLiveData<>();
    /**
     * 活动的结果
     */
    public MediatorLiveData<Result> listResult = new MediatorLiveData<>();
    /**
     * Hosts the sources that loadActionResult adds; the outcomes are posted to listResult or
     * resourceList, not to this mediator.
     */
    public MediatorLiveData<Result> actionResult = new MediatorLiveData<>();
    /**
     * 当前点击的资源
     */
    public Resource currentResource;
    /**
     * Set true after a load or a removal leaves the list empty, and false otherwise.
     */
    public MediatorLiveData<Boolean> emptyState = new MediatorLiveData<>();
    public EndCourseRepository endRepository;

    /**
     * 是否需要刷新课程列表
     */
    public boolean selectMode;
    /**
     * loadResourceList dereferences it directly, while getFooterResId and isSpecialMode treat null
     * as a case of their own.
     */
    public AlreadyEndClassActivity.Params params;

    public EndCourseListViewModel(@NonNull Application application) {
        super(application);
        endRepository = EndCourseRepository.getInstance();
    }

    public MediatorLiveData<Result> getActionResult() {
        return actionResult;
    }

    public MediatorLiveData<Result> getListResultLive() {
        return listResult;
    }

    /**
     * 页面标题
     */
    public String getTitle() {
        return getApplication().getString(R.string.course_end_list_title);
    }

    public int getFooterResId() {
        // Null params, or a show mode of 1, gives the teacher footer; any other show mode, for
        // example 0, gives the student footer.
        return params != null && params.getCurrentShowMode() != 1 ? R.string.course_stu_end_footer : R.string.course_tea_end_footer;
    }

    /**
     * 如果是特定课程模式
     */
    public boolean isSpecialMode() {
        // Null params yields false.
        return params != null && params.getMode() == 26929;
    }

    /**
     * 离开的是否需要刷新
     */
    public void refreshIfFlagged() {
        // Skipped unless setSelectMode(true) was called; the refresh is passed a null callback.
        if (selectMode) {
            MyCourseManager.getInstance().refreshMyCourses(getApplication(), null);
        }
    }

    public void removeCurrentResource() {
        // Assumes a list is already loaded and currentResource is set; a null value here throws.
        List<Resource> data = resourceList.getValue();
        for (Resource resource : data) {
            if (StringUtils3.isEqual(resource.getKey(), currentResource.getKey())) {
                // Only the first resource with a matching key is removed, and the immediate break
                // keeps the for-each from failing after the list changes.
                data.remove(resource);
                break;
            }
        }
        if (StringUtils2.areAllEmpty(data)) {
            emptyState.postValue(true);
        } else {
            emptyState.postValue(false);
        }
        // Posts the same list instance back, so observers are notified even though the object
        // reference is unchanged.
        resourceList.postValue(data);
    }

    /**
     * 请求结课列表的操作结果
     */
    public void loadActionResult(int currentShowMode, String courseId, int count, long pos) {
        // count and pos go straight to the repository; the source is never detached, so each call
        // adds one more.
        LiveData<Resource2<Result>> liveData = endRepository.performAction(currentShowMode, courseId, count, pos);
        actionResult.addSource(liveData, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> response) {
                if (!response.isLoading()) {
                    if (response.isSuccess()) {
                        // Status 0 hands the whole Result to listResult and leaves the list alone;
                        // any other status drops the current resource.
                        if (response.data.getStatus() == 0) {
                            listResult.postValue(response.data);
                        } else {
                            removeCurrentResource();
                        }
                    } else if (response.isError()) {
                        Result result = new Result();
                        // Network errors post a fixed message on listResult, the same mediator
                        // that carries status-0 replies.
                        result.setMessage("网络异常,获取数据失败");
                        listResult.postValue(result);
                    }
                }
            }
        });
    }

    /**
     * 获取结课列表数据
     */
    public void loadResourceList() {
        // Requires params to be set; the mode and current show mode choose which list the
        // repository fetches.
        LiveData<Resource2<Result>> liveData = endRepository.fetchEndList(params.getMode(), params.getCurrentShowMode());
        resourceList.addSource(liveData, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> response) {
                if (!response.isLoading()) {
                    if (response.isSuccess()) {
                        resourceList.removeSource(liveData);
                        if (response.data.getStatus() == 0) {
                            listResult.postValue(response.data);
                        } else {
                            // getData is cast unchecked to List<Resource>, so a payload of another
                            // type fails with ClassCastException.
                            if (StringUtils2.areAllEmpty((List<Resource>) response.data.getData())) {
                                emptyState.postValue(true);
                            } else {
                                emptyState.postValue(false);
                            }
                            // emptyState is posted before the list, so an observer of both may see
                            // the empty flag first.
                            resourceList.postValue((List<Resource>) response.data.getData());
                        }
                    } else if (response.isError()) {
                        Result result = new Result();
                        result.setMessage("网络异常,获取数据失败");
                        listResult.postValue(result);
                    }
                }
            }
        });
    }

    public MediatorLiveData<List<Resource>> getResourceListLive() {
        return resourceList;
    }

    public void setParams(AlreadyEndClassActivity.Params params) {
        this.params = params;
    }

    public void setCurrentResource(Resource currentResource) {
        this.currentResource = currentResource;
    }

    public MediatorLiveData<Boolean> getEmptyStateLive() {
        return emptyState;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }
}
