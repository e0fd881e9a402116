package com.elnoren.mobile.course.viewmodel;

import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.elnoren.fanya.aphone.ui.course.ClazzSearchActivity;
import com.elnoren.fanya.aphone.ui.course.CourseArgs;
import com.elnoren.fanya.aphone.ui.course.TeacherCourseDataActivity;
import com.elnoren.fanya.aphone.ui.course.TeacherCourseKnowledgeActivity;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.R;
import com.elnoren.mobile.course.bean.CourseUnit;
import com.elnoren.mobile.course.bean.UnitCourseItem;
import com.elnoren.mobile.course.ui.AddUnitActivity;
import com.elnoren.mobile.course.ui.ClazzSortActivity;
import com.elnoren.mobile.course.ui.CourseManageActivity;
import com.elnoren.mobile.course.ui.EditUnitActivity;
import com.elnoren.mobile.dalnetia.CloudVideoObject;
import com.elnoren.mobile.dalnetia.bean.CloudMediaResponse;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.mobile.fanya.model.CourseBaseResponse;
import com.elnoren.mobile.fanya.model.HeaderItem;
import com.elnoren.mobile.fanya.ui.ClassPPTActivity;
import com.elnoren.mobile.fanya.ui.ClassTaskActivity;
import com.elnoren.mobile.fanya.ui.CreateClassActivity;
import com.elnoren.mobile.resource.CourseQrCode;
import com.elnoren.mobile.study.model.Data;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.videoplayer.model.ClarityItem;
import com.elnoren.videoplayer.model.VideoAddress;
import com.elnoren.videoplayer.model.VideoItem;
import com.elnoren.videoplayer.simple.ExtendPlayerActivity;
import com.gartetor.loader.Result;
import com.gartetor.to.TDataList;

import app.AppUrls;
import app.base.lifecycle.ActivityLauncher;
import app.course.ChapterNavigator;
import app.course.CourseLoader;
import app.course.repo.CourseRepository2;
import app.course.select.NoticeListFragment;
import app.group.listing.GroupUtils;
import app.mooc.course.net.api.ApiUrls;
import app.net.Resource2;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;
import app.verify.VerifyListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The teacher unit page of a course: holds the course, its units and classes as one row list
 * (units 153 with their action tiles, the class entry 257, classes 256), loads them from the
 * server and opens the pages the rows lead to.
 */
public class TeacherUnitCourseViewModel extends AndroidViewModel {
    public static final int TYPE_UNIT = 153;
    public static final int TYPE_CLAZZ = 256;
    public static final int TYPE_CLAZZ_ENTRY = 257;

    public Course course;
    public int from;
    public CourseAuthority courseAuthority;
    public Clazz selectedClazz;
    public String searchKeyword = "";
    /**
     * The page the authority request belongs to; set by loadCourse.
     */
    public LifecycleOwner owner;
    public List<CourseUnit> units = new ArrayList<>();
    /**
     * The rows the adapter shows; the same list instance is kept and refilled by buildItems.
     */
    public List<UnitCourseItem> unitItems = new ArrayList<>();

    public MediatorLiveData<Course> courseLiveData = new MediatorLiveData<>();
    public MediatorLiveData<List<UnitCourseItem>> unitListLiveData = new MediatorLiveData<>();
    public MediatorLiveData<Resource2<DataModel<CourseQrCode>>> qrCodeLiveData = new MediatorLiveData<>();
    public MediatorLiveData<Resource2<CourseBaseResponse>> deleteClazzLiveData = new MediatorLiveData<>();
    public MediatorLiveData<CourseAuthority> authorityLiveData = new MediatorLiveData<>();
    public MediatorLiveData<CloudMediaResponse> cloudMediaLiveData = new MediatorLiveData<>();
    public MediatorLiveData<Data> resultLiveData = new MediatorLiveData<>();
    public MediatorLiveData<Boolean> refreshLiveData = new MediatorLiveData<>();

    public TeacherUnitCourseViewModel(@NonNull Application application) {
        super(application);
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public Course getCourse() {
        return course;
    }

    public void setCourse(Course course) {
        this.course = course;
    }

    public List<UnitCourseItem> getUnitItems() {
        return unitItems;
    }

    public Clazz getSelectedClazz() {
        return selectedClazz;
    }

    public void setSelectedClazz(Clazz clazz) {
        this.selectedClazz = clazz;
    }

    public MediatorLiveData<Course> getCourseLiveData() {
        return courseLiveData;
    }

    public MediatorLiveData<List<UnitCourseItem>> getUnitListLiveData() {
        return unitListLiveData;
    }

    public MediatorLiveData<Resource2<DataModel<CourseQrCode>>> getQrCodeLiveData() {
        return qrCodeLiveData;
    }

    public MediatorLiveData<Resource2<CourseBaseResponse>> getDeleteClazzLiveData() {
        return deleteClazzLiveData;
    }

    public MediatorLiveData<CourseAuthority> getAuthorityLiveData() {
        return authorityLiveData;
    }

    public MediatorLiveData<CloudMediaResponse> getCloudMediaLiveData() {
        return cloudMediaLiveData;
    }

    public MediatorLiveData<Data> getResultLiveData() {
        return resultLiveData;
    }

    public MediatorLiveData<Boolean> getRefreshLiveData() {
        return refreshLiveData;
    }

    /**
     * Fetches the course with its classes. Result 1 posts the fetched course (keeping the caller's
     * isMirror and fid); any other result posts null, which the page takes as a deleted course.
     */
    public void loadCourse(LifecycleOwner owner, VerifyListener verifyListener) {
        this.owner = owner;
        final Course current = course;
        LiveData<Resource2<com.elnoren.mobile.study.model.Data<Course>>> source = app.course.live.CourseRepository2.getInstance()
                .fetchCourseData(getApplication(), AccountManager.getInstance().getCurrentAccount().getPuid(),
                        current.id, owner, verifyListener);
        courseLiveData.addSource(source, new Observer<Resource2<com.elnoren.mobile.study.model.Data<Course>>>() {
            @Override
            public void onChanged(@Nullable Resource2<com.elnoren.mobile.study.model.Data<Course>> response) {
                if (response.isLoading()) {
                    return;
                }
                courseLiveData.removeSource(source);
                if (response.isSuccess()) {
                    if (response.data != null && response.data.getResult() == 1 && response.data.getData() != null) {
                        Course fetched = response.data.getData();
                        fetched.isMirror = current.isMirror;
                        fetched.fid = current.fid;
                        course = fetched;
                        courseLiveData.setValue(fetched);
                    } else {
                        courseLiveData.setValue(null);
                    }
                } else {
                    response.showError();
                }
            }
        });
    }

    /**
     * Builds the rows from the loaded course: its classes, filtered by the search keyword.
     */
    public void prepareCourse() {
        buildItems();
    }

    /**
     * The authority held for this course. While none is held it is requested; the answer is held
     * and posted to the authority live data.
     */
    public CourseAuthority getCourseAuthority() {
        if (courseAuthority == null) {
            LiveData<CourseAuthority> source = CourseRepository2.getInstance().fetchAuthority(course.id, owner, null);
            authorityLiveData.addSource(source, new Observer<CourseAuthority>() {
                @Override
                public void onChanged(@Nullable CourseAuthority authority) {
                    authorityLiveData.removeSource(source);
                    courseAuthority = authority;
                    buildItems();
                    authorityLiveData.setValue(authority);
                }
            });
        }
        return courseAuthority;
    }

    /**
     * Fetches the course's units. Result 1 replaces the units and posts the rebuilt rows; other
     * results post the answer for its error message.
     */
    public void loadUnitList(LifecycleOwner owner, VerifyListener verifyListener) {
        LiveData<Resource2<TDataList<CourseUnit>>> source = app.course.live.CourseRepository2.getInstance()
                .fetchCourseUnits(course.id, owner, verifyListener);
        unitListLiveData.addSource(source, new Observer<Resource2<TDataList<CourseUnit>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TDataList<CourseUnit>> response) {
                if (response.isLoading()) {
                    return;
                }
                unitListLiveData.removeSource(source);
                if (response.isSuccess() && response.data != null) {
                    TDataList<CourseUnit> answer = response.data;
                    if (answer.getResult() == 1) {
                        units.clear();
                        if (answer.getData() != null && answer.getData().getList() != null) {
                            units.addAll(answer.getData().getList());
                        }
                        buildItems();
                        unitListLiveData.setValue(unitItems);
                    } else {
                        Data result = new Data();
                        result.setResult(answer.getResult());
                        result.setErrorMsg(answer.getErrorMsg());
                        resultLiveData.setValue(result);
                        unitListLiveData.setValue(null);
                    }
                } else {
                    response.showError();
                    unitListLiveData.setValue(null);
                }
            }
        });
    }

    /**
     * Loads the page's rows again, now built with the authority held.
     */
    public void loadData(LifecycleOwner owner, VerifyListener verifyListener) {
        loadUnitList(owner, verifyListener);
    }

    public void reloadUnits(FragmentActivity activity, VerifyListener verifyListener) {
        loadUnitList(activity, verifyListener);
    }

    /**
     * Fetches the course again and takes its class list, then posts the rebuilt rows.
     */
    public void refreshClazz(LifecycleOwner owner, VerifyListener verifyListener) {
        LiveData<Resource2<com.elnoren.mobile.study.model.Data<Course>>> source = app.course.live.CourseRepository2.getInstance()
                .fetchCourseData(getApplication(), AccountManager.getInstance().getCurrentAccount().getPuid(),
                        course.id, owner, verifyListener);
        unitListLiveData.addSource(source, new Observer<Resource2<com.elnoren.mobile.study.model.Data<Course>>>() {
            @Override
            public void onChanged(@Nullable Resource2<com.elnoren.mobile.study.model.Data<Course>> response) {
                if (response.isLoading()) {
                    return;
                }
                unitListLiveData.removeSource(source);
                if (response.isSuccess()) {
                    if (response.data != null && response.data.getResult() == 1 && response.data.getData() != null) {
                        course.clazzList = response.data.getData().clazzList;
                        buildItems();
                        unitListLiveData.setValue(unitItems);
                    }
                } else {
                    response.showError();
                }
            }
        });
    }

    public void setSearchKeyword(String keyword) {
        searchKeyword = keyword;
        buildItems();
        unitListLiveData.setValue(unitItems);
    }

    public void setUnitFold(CourseUnit unit, boolean fold) {
        unit.setFold(fold);
    }

    public void addUnit(CourseUnit unit) {
        if (unit == null) {
            return;
        }
        units.add(unit);
        buildItems();
        unitListLiveData.setValue(unitItems);
    }

    public void updateUnitList(List<CourseUnit> list) {
        units.clear();
        units.addAll(list);
        buildItems();
    }

    /**
     * Drops the selected class from the course and the rows.
     */
    public void removeSelectedClazz() {
        if (selectedClazz == null || course.clazzList == null) {
            return;
        }
        for (int i = 0; i < course.clazzList.size(); i++) {
            if (StringUtils3.isEqual(course.clazzList.get(i).id, selectedClazz.id)) {
                course.clazzList.remove(i);
                break;
            }
        }
        selectedClazz = null;
        buildItems();
    }

    /**
     * Units first, each with its action tiles (those the authority allows), then the class entry
     * row and the classes whose names hold the search keyword.
     */
    private void buildItems() {
        unitItems.clear();
        for (CourseUnit unit : units) {
            unit.setChildList(buildUnitActions());
            unitItems.add(new UnitCourseItem(TYPE_UNIT, unit));
        }
        unitItems.add(new UnitCourseItem(TYPE_CLAZZ_ENTRY, (Clazz) null));
        if (course != null && course.clazzList != null) {
            for (Clazz clazz : course.clazzList) {
                if (StringUtils3.isEmpty(searchKeyword) || (clazz.name != null && clazz.name.contains(searchKeyword))) {
                    unitItems.add(new UnitCourseItem(TYPE_CLAZZ, clazz));
                }
            }
        }
    }

    private List<Object> buildUnitActions() {
        Context context = getApplication();
        CourseAuthority authority = courseAuthority;
        List<Object> actions = new ArrayList<>();
        if (authority == null || authority.getAllowedUsePpt() == 1) {
            actions.add(new HeaderItem(context.getString(R.string.course_ppt), R.drawable.course_teacher_ppt));
        }
        actions.add(new HeaderItem(context.getString(R.string.course_chapter), R.drawable.course_chapter_teacher));
        if (authority == null || authority.getInformation() == 1) {
            actions.add(new HeaderItem(context.getString(R.string.course_teacher_resource), R.drawable.course_resources_teacher));
        }
        if (authority == null || authority.getNotice() == 1) {
            actions.add(new HeaderItem(context.getString(R.string.course_teacher_notice), R.drawable.course_teacher_notice));
        }
        if (authority == null || authority.getHomework() == 1) {
            actions.add(new HeaderItem(context.getString(R.string.course_homework), R.drawable.course_homework_teacher));
        }
        if (authority == null || authority.getExamine() == 1) {
            actions.add(new HeaderItem(context.getString(R.string.course_exam), R.drawable.course_exam_teacher));
        }
        if (authority == null || authority.getDiscuss() == 1) {
            actions.add(new HeaderItem(context.getString(R.string.course_discuss), R.drawable.course_discuss_teacher));
        }
        if (authority == null || authority.getStatistics() == 1) {
            actions.add(new HeaderItem(context.getString(R.string.course_teacher_statistic), R.drawable.course_statistic_teacher));
        }
        return actions;
    }

    public void loadClazzQrCode(Clazz clazz, String courseId) {
        LiveData<Resource2<DataModel<CourseQrCode>>> source = CourseRepository2.getInstance().fetchClazzQrCode(clazz, courseId);
        qrCodeLiveData.addSource(source, new Observer<Resource2<DataModel<CourseQrCode>>>() {
            @Override
            public void onChanged(@Nullable Resource2<DataModel<CourseQrCode>> resource) {
                if (!resource.isLoading()) {
                    qrCodeLiveData.removeSource(source);
                }
                qrCodeLiveData.setValue(resource);
            }
        });
    }

    /**
     * Asks the server to delete the class (course base status 1).
     */
    public void deleteClazz(String clazzId, LifecycleOwner owner, VerifyListener verifyListener) {
        LiveData<Resource2<CourseBaseResponse>> source = CourseRepository2.getInstance()
                .fetchCourseBase(course, clazzId, 1, owner, verifyListener);
        deleteClazzLiveData.addSource(source, new Observer<Resource2<CourseBaseResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CourseBaseResponse> resource) {
                if (!resource.isLoading()) {
                    deleteClazzLiveData.removeSource(source);
                }
                deleteClazzLiveData.setValue(resource);
            }
        });
    }

    /**
     * Fetches the play addresses of the course's intro video; handleCloudMedia plays them.
     */
    public void playCourseVideo() {
        LiveData<CloudMediaResponse> source = CourseRepository2.getInstance().fetchCloudMedia(course.objectid);
        cloudMediaLiveData.addSource(source, new Observer<CloudMediaResponse>() {
            @Override
            public void onChanged(@Nullable CloudMediaResponse response) {
                cloudMediaLiveData.removeSource(source);
                cloudMediaLiveData.setValue(response);
            }
        });
    }

    /**
     * Plays the HD address, else the SD one; with neither an error toast shows.
     */
    public void handleCloudMedia(Activity activity, CloudMediaResponse response) {
        if (response == null || activity == null) {
            return;
        }
        CloudVideoObject video = response.getData();
        String videoUrl = video != null
                ? StringUtils3.isBlank(video.getHd()) ? video.getSd() : video.getHd()
                : "";
        if (StringUtils3.isBlank(videoUrl)) {
            ToastUtils2.showError(activity, "获取视频播放地址出错！");
            return;
        }
        VideoItem videoItem = new VideoItem();
        VideoAddress address = new VideoAddress();
        List<ClarityItem> clarityItems = new ArrayList<>();
        ClarityItem clarityItem = new ClarityItem();
        clarityItem.setType("HD");
        clarityItem.setUrl(videoUrl);
        clarityItem.setClarityString(activity.getString(R.string.clarity_HD));
        clarityItems.add(clarityItem);
        address.setCarityList(clarityItems);
        videoItem.setAddress(address);
        videoItem.setName("");
        Intent intent = new Intent(activity, ExtendPlayerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("videoItem", videoItem);
        bundle.putBoolean("videoCompleteExist", true);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * The class entry row opens the page that creates a class.
     */
    public void openClazzEntry(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, CreateClassActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("courseid", course.id);
        bundle.putString("title", activity.getString(R.string.create_class_title));
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    public void openClazz(Activity activity, Clazz clazz) {
        Intent intent = new Intent(activity, ClassTaskActivity.class);
        intent.putExtra("clazz", (Parcelable) clazz);
        intent.putExtra("course", (Parcelable) course);
        intent.putExtra("courseAuthority", courseAuthority);
        activity.startActivity(intent);
    }

    public void openClazzSort(Fragment fragment, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), ClazzSortActivity.class);
        intent.putExtra("courseid", course.id);
        fragment.startActivityForResult(intent, requestCode);
    }

    public void renameClazz(Activity activity, Clazz clazz) {
        Intent intent = new Intent(activity, CreateClassActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("courseid", course.id);
        bundle.putString("clazzid", clazz.id);
        bundle.putString("clazzname", clazz.name);
        bundle.putString("title", activity.getString(R.string.teacher_class_name));
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    public void openClazzSearch(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ClazzSearchActivity.class);
        intent.putExtra("params", CourseLoader.toCourseParams(course));
        intent.putExtra("searchType", 31);
        activity.startActivityForResult(intent, requestCode);
    }

    public void openCourseInfo(Fragment fragment, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), CourseManageActivity.class);
        intent.putExtra("authority", courseAuthority);
        intent.putExtra("course", (Parcelable) course);
        fragment.startActivityForResult(intent, requestCode);
    }

    public void openCreateUnit(Fragment fragment, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), AddUnitActivity.class);
        intent.putExtra("course", (Parcelable) course);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the course's material library, from which teaching-package content is taken.
     */
    public void openImportUnit(Fragment fragment, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), TeacherCourseDataActivity.class);
        intent.putExtra("courseArgs", buildCourseArgs());
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the unit editor with all units; it answers with the edited units as "list".
     */
    public void openEditUnits(Fragment fragment, CourseUnit unit, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), EditUnitActivity.class);
        intent.putExtra("course", (Parcelable) course);
        intent.putExtra("unit", unit);
        intent.putParcelableArrayListExtra("list", new ArrayList<>(units));
        fragment.startActivityForResult(intent, requestCode);
    }

    public void openScreenCast(Activity activity) {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(AppUrls.screenCastPageUrl(course.id));
        params.setUseClientTool(0);
        params.setToolbarType(0);
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        activity.startActivity(intent);
    }

    public void openUnitPpt(Activity activity, CourseUnit unit) {
        Intent intent = new Intent(activity, ClassPPTActivity.class);
        intent.putExtra("course", (Parcelable) course);
        intent.putExtra("openMode", 30576);
        activity.startActivity(intent);
    }

    public void openUnitChapter(Activity activity, CourseUnit unit) {
        Intent intent = new Intent(activity, TeacherCourseKnowledgeActivity.class);
        intent.putExtra("course", (Parcelable) course);
        intent.putExtra("authority", courseAuthority);
        intent.putExtra("role", course.role);
        activity.startActivity(intent);
    }

    public void openUnitResource(Activity activity, CourseUnit unit) {
        Intent intent = new Intent(activity, TeacherCourseDataActivity.class);
        intent.putExtra("courseArgs", buildCourseArgs());
        activity.startActivity(intent);
    }

    public void openUnitNotice(Activity activity, CourseUnit unit) {
        if (course.clazzList == null || course.clazzList.isEmpty()) {
            ToastUtils2.showToast(activity, "请先新建班级");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("kw", "");
        bundle.putString("courseId", course.id);
        bundle.putString("courseName", course.name);
        bundle.putInt("isMirror", course.isMirror);
        bundle.putString("fid", course.fid);
        bundle.putParcelableArrayList("clazzList", new ArrayList<>(course.clazzList));
        ActivityLauncher.launch(activity, NoticeListFragment.class, bundle);
    }

    public void openUnitHomework(Activity activity, CourseUnit unit) {
        String targetUrl = String.format(ApiUrls.workPublishListUrl(), course.id);
        ChapterNavigator.getInstance().openPage(activity, "", 2, targetUrl);
    }

    public void openUnitExam(Activity activity, CourseUnit unit) {
        String targetUrl = String.format(ApiUrls.examTeacherUrl(), course.id);
        ChapterNavigator.getInstance().openPage(activity, "已发放", 1, targetUrl);
    }

    public void openUnitStatistic(Activity activity, CourseUnit unit) {
        String title = activity.getString(R.string.course_statistics);
        String clazzId = course.clazzList != null && !course.clazzList.isEmpty()
                ? course.clazzList.get(0).id : "";
        String targetUrl;
        if (course.isMirror == 1) {
            targetUrl = String.format(ApiUrls.mirrorCourseStatisticUrl(), course.id, clazzId);
        } else {
            targetUrl = String.format(ApiUrls.mobileIndexUrl(), course.id, clazzId, course.personid);
        }
        ChapterNavigator.getInstance().openPageWithCourse(activity, title, 2, targetUrl, course);
    }

    public void openUnitDiscussion(Activity activity, CourseUnit unit) {
        activity.startActivity(GroupUtils.buildCourseTopicIntentNoDiscuss(activity, null,
                course.bbsid, null, course, 1, -1, course.clazzList));
    }

    /**
     * Fetches the course's group state before a discussion opens; status 1 posts true to the
     * refresh live data, any other status shows the server message.
     */
    public void prepareDiscussion(FragmentActivity activity, VerifyListener verifyListener) {
        LiveData<Resource2<Result>> source = CourseRepository2.getInstance().fetchResult(course.id, activity, verifyListener);
        refreshLiveData.addSource(source, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> resource) {
                if (resource.isLoading()) {
                    return;
                }
                refreshLiveData.removeSource(source);
                if (resource.isSuccess() && resource.data != null) {
                    if (resource.data.getStatus() == 1) {
                        refreshLiveData.setValue(true);
                    } else {
                        ToastUtils2.showError(activity, resource.data.getMessage());
                    }
                } else {
                    resource.showError();
                }
            }
        });
    }

    private CourseArgs buildCourseArgs() {
        CourseArgs courseArgs = new CourseArgs();
        courseArgs.setCourseId(course.id);
        courseArgs.setMappingCourse(course.mappingcourseid);
        courseArgs.setCourseName(course.name);
        courseArgs.setPersonId(course.personid);
        courseArgs.setIsMirror(course.isMirror);
        courseArgs.setBusiness(course.isMirror == 1);
        courseArgs.setFid(course.fid);
        courseArgs.setCourseAuthority(courseAuthority);
        return courseArgs;
    }
}
