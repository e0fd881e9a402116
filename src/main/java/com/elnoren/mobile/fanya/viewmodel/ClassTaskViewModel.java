/*
 * Supplies a course task screen with data: two load methods attach repository LiveData sources to
 * the mediator fields, check each response and post only the extracted payload, while the other
 * query methods hand the repository's LiveData straight back to the caller. Four builder methods
 * each return a fresh ordered list of TaskItem entries, and each web entry wraps a ToolInfo whose
 * URL is built from the course id, the class id and the current account's puid. submitChapters
 * turns a course and its selected Knowledge entries into a JSON string before sending it through
 * the repository. The builders take their permissions as a parameter and do not read the stored
 * authority field.
 */
package com.elnoren.mobile.fanya.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.R;
import com.elnoren.mobile.course.bean.Curriculum;
import com.elnoren.mobile.course.bean.ZhiBoStatus;
import com.elnoren.mobile.course.curriculum.bean.ElnoRenClass;
import com.elnoren.mobile.course.curriculum.bean.TecentMeeting;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.mobile.fanya.model.TaskItem;
import com.elnoren.mobile.webapp.ToolInfo;
import com.elnoren.mobile.webapp.ToolType;
import com.elnoren.mobile.webapp.bean.CourseBottomPanel;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;
import com.gartetor.to.TMsg;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import app.util2.AppConfig;
import app.mooc.course.net.api.ApiUrls;
import app.core.mobile.ClassroomUrls;
import app.dalnetia.api.CloudUrls;
import app.course.repo.KnowledgeBaseRepository;
import app.network.api.TeachingUrls;
import app.net.Resource2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * As an AndroidViewModel this object is retained across configuration changes for the same owner,
 * so the mediator fields and the stored authority carry over to a recreated screen.
 * getApplication() supplies the resources for every label string built below.
 */
@NBSInstrumented
public class ClassTaskViewModel extends AndroidViewModel {

    /**
     * Built once in the constructor, and every load, query and submit method delegates to it. The
     * field is public, so outside code can replace it, and later calls then go to the replacement.
     */
    public KnowledgeBaseRepository repository;
    /**
     * Holds the last curriculum that passed every check in loadCurriculum. It keeps its previous
     * value when a response is rejected, and getCurriculum exposes it typed as plain LiveData.
     */
    public MediatorLiveData<Curriculum> curriculumLiveData = new MediatorLiveData<>();
    /**
     * Counterpart of curriculumLiveData for loadZhiBoStatus. It is reached both directly and
     * through getZhiBoStatus, which returns this same mediator object.
     */
    public MediatorLiveData<ZhiBoStatus> zhiBoStatusLiveData = new MediatorLiveData<>();
    /**
     * Written only by setAuthority and read only by getAuthority, so it starts as null. The
     * builder methods that take a CourseAuthority use their own parameter, which shadows this
     * field inside them.
     */
    public CourseAuthority authority;

    /**
     * The repository is given the application context rather than a screen context, which matches
     * the lifetime of this view model.
     */
    public ClassTaskViewModel(@NonNull Application application) {
        super(application);
        repository = new KnowledgeBaseRepository(application.getApplicationContext());
    }

    /**
     * Each call starts a new fetch keyed by the current account's puid, the course id and the
     * class id, and adds it as one more source of curriculumLiveData, so two quick calls leave two
     * sources attached until each one finishes. A response reaches the mediator only if it is
     * finished and successful, and only if it carries a TMsg with result 1 and a non-null
     * Curriculum. Any other outcome returns silently and the earlier value stays.
     */
    public void loadCurriculum(String courseId, String classId) {
        final LiveData<Resource2<TMsg<Curriculum>>> fetchResult = repository.fetchCurriculum(AccountManager.getInstance().getCurrentAccount().getPuid(),
                courseId, classId);
        // The observer is registered through the mediator, so it runs only while
        // curriculumLiveData itself has an active observer. A fetch started while nobody observes
        // the mediator is not delivered until someone does.
        curriculumLiveData.addSource(fetchResult, new Observer<Resource2<TMsg<Curriculum>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TMsg<Curriculum>> result) {
                // The source is detached on the first non-loading emission, before the success
                // check, so a failed response also ends the subscription. For example, a finished
                // error result removes the source and posts nothing.
                if (!result.isLoading()) {
                    curriculumLiveData.removeSource(fetchResult);
                }
                // Error states stop here after the source was already removed. A loading state
                // also stops here but keeps the source attached for the next emission.
                if (!result.isSuccess()) {
                    return;
                }
                TMsg<Curriculum> curriculumTMsg = result.data;
                if (curriculumTMsg == null) {
                    return;
                }
                // Only a result code of exactly 1 is accepted. A finished, successful response
                // carrying 0 has already had its source removed above and posts nothing.
                if (curriculumTMsg.getResult() != 1) {
                    return;
                }
                final Curriculum curriculum = curriculumTMsg.getMsg();
                if (curriculum == null) {
                    return;
                }
                // postValue hands the value to the main thread, so observers see it
                // asynchronously. If two posts land before delivery, only the later one is
                // dispatched.
                curriculumLiveData.postValue(curriculum);
            }
        });
    }


    /**
     * Follows the same fetch-and-post pattern as loadCurriculum, with one difference: the source
     * stays attached while loading and after an unsuccessful result, and is removed only once a
     * successful result arrives, whether or not that result carries data. The payload is unwrapped
     * through DataModel.getData with no result-code check, so any successful response with
     * non-null data is posted.
     */
    public void loadZhiBoStatus(String courseId, String classId) {
        final LiveData<Resource2<DataModel<ZhiBoStatus>>> fetchResult = repository.fetchZhiBoStatus(courseId, classId);
        zhiBoStatusLiveData.addSource(fetchResult, new Observer<Resource2<DataModel<ZhiBoStatus>>>() {
            @Override
            public void onChanged(@Nullable Resource2<DataModel<ZhiBoStatus>> result) {
                // Loading emissions return before anything else, so the source stays attached
                // until its final state arrives.
                if (result.isLoading()) {
                    return;
                }
                // An unsuccessful finished result returns here without detaching, so if the same
                // source emits again, this observer still runs for it.
                if (!result.isSuccess()) {
                    result.isError();
                    return;
                }
                // Removal sits after the success check and goes through getZhiBoStatus, which
                // returns the same zhiBoStatusLiveData the source was added to. A successful
                // response with null data is therefore detached before the null checks below
                // return.
                getZhiBoStatus().removeSource(fetchResult);

                DataModel<ZhiBoStatus> zhiBoStatusTMsg = result.data;
                if (zhiBoStatusTMsg == null) {
                    return;
                }
                // The status object is read from the DataModel's data. A null value leaves the
                // mediator's last value unchanged.
                final ZhiBoStatus zhiBoStatus = zhiBoStatusTMsg.getData();
                if (zhiBoStatus == null) {
                    return;
                }
                // Posting through the getter targets the same mediator, and observers receive the
                // status on the main thread.
                getZhiBoStatus().postValue(zhiBoStatus);
            }
        });
    }

    @Override
    public void onCleared() {
        super.onCleared();
    }

    /**
     * Serializes the course and the chosen chapters with buildChapterJson, then sends the text
     * through repository.fetchClassTask. courseId and classId go to the repository as separate
     * arguments, while the JSON embeds course.id taken from the Course object. The returned
     * LiveData is not attached to any mediator here, so the caller must observe it to receive the
     * outcome. If building the JSON failed, an empty string is sent.
     */
    public LiveData<Resource2<Result>> submitChapters(String courseId, String classId, Course course,
                                 List<Knowledge> list) {
        String chapterInfo = buildChapterJson(course, list);
        return repository.fetchClassTask(courseId, classId, chapterInfo);
    }

    /**
     * Builds the full task panel without a more label: an ITEM_LABEL_1 header, fifteen activity
     * entries, an ITEM_LABEL_2 header for course content, then a second ITEM_LABEL_2 header for
     * extra resources. The teaching plan, resources, notice and homework entries appear only when
     * authority is non-null and the matching flag equals 1, while chapter and discuss always
     * appear. For example, with a null authority the content group holds just chapter and discuss.
     * course, clazz and the current account must be non-null because their fields are read
     * directly.
     */
    public List<TaskItem> createTaskItems2(Course course, Clazz clazz, CourseAuthority authority) {
        List<TaskItem> taskItems = new ArrayList<>();

        // Section labels are plain TaskItems with icon 0 and a label type ordinal in place of a
        // panel type. Item types are passed as enum ordinals, so reordering TaskItem.ItemType
        // would change every type value stored here.
        taskItems.add(new TaskItem(getApplication().getResources().getString(R.string.course_task_active),
                TaskItem.ItemType.ITEM_LABEL_1.ordinal(), 0));

        // String.format fills the template positionally with the course id, class id, puid, 1 and
        // 0. The template decides which placeholder each value lands in, so this argument order
        // must match it.
        String signUrl = String.format(ApiUrls.taskSignUrl(), course.id, clazz.id,
                AccountManager.getInstance().getCurrentAccount().getPuid(), 1, 0);
        // The four-argument createWebTaskItem is used, so this entry gets toolbar type 2.
        TaskItem signItem = createWebTaskItem(getApplication().getResources().getString(R.string.attach_sign_in), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(),
                R.drawable.ic_course_task_sign, signUrl);
        taskItems.add(signItem);

        // The vote template receives only the course and class ids. Any further placeholders in
        // that template would make String.format throw for lack of arguments.
        String quickVoteUrl = String.format(ApiUrls.quickVoteUrl(), course.id, clazz.id);
        TaskItem quickVoteItem = createWebTaskItem(getApplication().getResources().getString(R.string.attach_vote), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(),
                R.drawable.ic_course_task_vote, quickVoteUrl);
        taskItems.add(quickVoteItem);

        // The 1, the empty string and the 0 are fixed arguments passed as they stand. The answer
        // and grade URLs below use the same six-argument shape.
        String selectPersonUrl = String.format(ApiUrls.selectPersonUrl(), course.id, clazz.id,
                1, AccountManager.getInstance().getCurrentAccount().getPuid(), "", 0);
        TaskItem selectPersonItem = createWebTaskItem(getApplication().getResources().getString(R.string.attach_sel_person), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(),
                R.drawable.ic_course_task_select_person, selectPersonUrl);
        taskItems.add(selectPersonItem);

        String preemptiveAnswerUrl = String.format(ApiUrls.createTaskAnswerUrl(), course.id, clazz.id,
                1, AccountManager.getInstance().getCurrentAccount().getPuid(), "", 0);
        TaskItem preemptiveAnswerItem = createWebTaskItem(getApplication().getResources().getString(R.string.attach_preemptive_answer), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(),
                R.drawable.ic_course_task_answer, preemptiveAnswerUrl);
        taskItems.add(preemptiveAnswerItem);

        // This discuss entry and the photo entry below are not web entries. createTaskItem gives
        // each of them its own tool type and a title only, with no URL.
        TaskItem discussItem = createTaskItem(com.elnoren.mobile.webapp.ToolType.cx_class_discuss.name(), getApplication().getResources().getString(R.string.attach_discuss_mission),
                TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_topic_discuss);
        taskItems.add(discussItem);

        String preAddQuestionQuizUrl = String.format(ApiUrls.preAddQuizQuestionUrl(), course.id, clazz.id,
                AccountManager.getInstance().getCurrentAccount().getPuid());
        TaskItem preAddQuestionQuizItem = createWebTaskItem(getApplication().getResources().getString(R.string.attach_test_mission), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(),
                R.drawable.ic_course_task_test, preAddQuestionQuizUrl);
        taskItems.add(preAddQuestionQuizItem);

        TaskItem takePhotoItem = createTaskItem(com.elnoren.mobile.webapp.ToolType.cx_camera.name(), getApplication().getResources().getString(R.string.attach_take_pic), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(),
                R.drawable.ic_course_task_phote);
        taskItems.add(takePhotoItem);

        // This is the only template here that takes both the puid and the uid of the current
        // account, read through two separate account lookups.
        String preAddQuestionCourseUrl = String.format(ApiUrls.preAddQuestionUrl(), course.id, clazz.id,
                AccountManager.getInstance().getCurrentAccount().getPuid(), AccountManager.getInstance().getCurrentAccount().getUid(),
                1, 0);
        TaskItem preAddQuestionCourseItem = createWebTaskItem(getApplication().getResources().getString(R.string.attach_vote_question), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(),
                R.drawable.ic_course_task_question, preAddQuestionCourseUrl);
        taskItems.add(preAddQuestionCourseItem);

        String createTaskGradeUrl = String.format(ApiUrls.createTaskGradeUrl(), course.id, clazz.id,
                1, AccountManager.getInstance().getCurrentAccount().getPuid(), "", 0);
        TaskItem createTaskGradeItem = createWebTaskItem(getApplication().getResources().getString(R.string.attach_grade), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(),
                R.drawable.ic_course_task_score, createTaskGradeUrl);
        taskItems.add(createTaskGradeItem);

        // From here on, URLs come from builder methods rather than String.format, so their inputs
        // are typed parameters instead of positional template arguments.
        String imsettingurl = ApiUrls.newPublishSettingUrl(course.id, clazz.id);
        TaskItem gmissionItem = createWebTaskItem(getApplication().getResources().getString(R.string.attach_missions), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(),
                R.drawable.ic_course_task_group_mission, imsettingurl);
        taskItems.add(gmissionItem);

        String cgurl = ClassroomUrls.newCgUrl(course.id, clazz.id);
        TaskItem taskItem = createWebTaskItem(getApplication().getResources().getString(R.string.att_class_task_timer), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(),
                R.drawable.ic_course_task_timer, cgurl);
        taskItems.add(taskItem);

        // The live URL builder also receives the current puid and a fixed 1.
        String liveUrl = ClassroomUrls.goNewLiveUrl(course.id, clazz.id, AccountManager.getInstance().getCurrentAccount().getPuid(), 1);
        TaskItem liveItem = createWebTaskItem(getApplication().getResources().getString(R.string.attach_live), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(),
                R.drawable.ic_course_task_live, liveUrl);
        taskItems.add(liveItem);

        // The feedback URL is built from the course id, the class id and the current puid.
        String powerFeedBackUrl = ClassroomUrls.buildStuFeedbackUrl(course.id, clazz.id, AccountManager.getInstance().getCurrentAccount().getPuid());
        TaskItem powerFeedBackItem = createWebTaskItem(getApplication().getResources().getString(R.string.attach_student_feed_back), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(),
                R.drawable.ic_course_task_feed_back, powerFeedBackUrl);
        taskItems.add(powerFeedBackItem);

        // The whiteboard URL here and the online class URL below come from TeachingUrls and take
        // only the course and class ids.
        String boardUrl = TeachingUrls.whiteboardUrl(course.id, clazz.id);
        TaskItem boardItem = createWebTaskItem(getApplication().getResources().getString(R.string.course_task_white_board), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(),
                R.drawable.ic_course_task_white_board, boardUrl);
        taskItems.add(boardItem);

        String pptUrl = TeachingUrls.pptListUrl(course.id, clazz.id);
        TaskItem pptItem = createWebTaskItem(getApplication().getResources().getString(R.string.course_task_online_class), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(),
                R.drawable.ic_course_task_online_class, pptUrl);
        taskItems.add(pptItem);

        // The number of entries added between this header and the next ITEM_LABEL_2 header varies
        // from two to six, depending on the authority flags.
        taskItems.add(new TaskItem(getApplication().getResources().getString(R.string.course_task_self_content),
                TaskItem.ItemType.ITEM_LABEL_2.ordinal(), 0));

        // Each authority check repeats the null test, so a null authority drops all four optional
        // entries instead of throwing. A flag value other than exactly 1, such as 2, also drops
        // the entry.
        if (authority != null && authority.getAllowedUsePpt() == 1) {
            // The teaching plan list URL is keyed by the course id alone, so it is the same for
            // every class of the course.
            String teachPlanUrl = TeachingUrls.teachingPlanListUrl(course.id);
            TaskItem teachPlanItem = createWebTaskItem(getApplication().getResources().getString(R.string.course_task_teach_plan), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(),
                    R.drawable.ic_course_task_teach_plan, teachPlanUrl);
            taskItems.add(teachPlanItem);
        }

        // Added unconditionally between the teaching plan and resources entries, so its index
        // moves up by one when the teaching plan entry is absent.
        TaskItem chapterItem = createTaskItem(ToolType.cx_chapter.name(), getApplication().getResources().getString(R.string.course_task_chapter),
                TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_chapter);
        taskItems.add(chapterItem);

        if (authority != null && authority.getInformation() == 1) {
            // Resources is a tool entry, not a web entry, so it carries no URL; only its title and
            // tool type reach the panel.
            TaskItem resourceItem = createTaskItem(ToolType.cx_course_resource.name(), getApplication().getResources().getString(R.string.attach_datum),
                    TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_resource);
            taskItems.add(resourceItem);
        }

        if (authority != null && authority.getNotice() == 1) {
            TaskItem noticeItem = createTaskItem(ToolType.cx_clazz_notice.name(), getApplication().getResources().getString(R.string.course_task_notice),
                    TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_notice);
            taskItems.add(noticeItem);
        }

        // The homework library URL gets the course id, the class id and a fixed 1.
        if (authority != null && authority.getHomework() == 1) {
            String workUrl = TeachingUrls.workLibListUrl(course.id, clazz.id, 1);
            TaskItem workItem = createWebTaskItem(getApplication().getResources().getString(R.string.course_task_work), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(),
                    R.drawable.ic_course_task_work, workUrl);
            taskItems.add(workItem);
        }

        // This entry uses ToolType.cx_discuss, which differs from the cx_class_discuss entry in
        // the activity section, although both are built the same way.
        TaskItem discussResourceItem = createTaskItem(ToolType.cx_discuss.name(), getApplication().getResources().getString(R.string.course_task_discuss),
                TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(),
                R.drawable.ic_course_task_discuss);
        taskItems.add(discussResourceItem);

        // Second ITEM_LABEL_2 header. None of the entries after it depends on authority; only the
        // note entry depends on AppConfig.
        taskItems.add(new TaskItem(getApplication().getResources().getString(R.string.course_task_more_resource),
                TaskItem.ItemType.ITEM_LABEL_2.ordinal(), 0));

        // The image, video and cloud entries are tool entries that differ only in tool type, title
        // and icon.
        TaskItem choosePhotoItem = createTaskItem(ToolType.cx_image.name(), getApplication().getResources().getString(R.string.attach_picture),
                TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_choose_photo);
        taskItems.add(choosePhotoItem);

        TaskItem videoItem = createTaskItem(ToolType.cx_video.name(), getApplication().getResources().getString(R.string.attach_video),
                TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_video);
        taskItems.add(videoItem);

        TaskItem yunPanItem = createTaskItem(ToolType.cx_cloud.name(), getApplication().getResources().getString(R.string.attach_yun_pan),
                TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_cloud);
        taskItems.add(yunPanItem);

        // The local file entry is the only web entry built with toolbar type 0 instead of the
        // default 2 that the four-argument createWebTaskItem uses.
        String localPCFileUrl = CloudUrls.getUploadKeyUrl(100, "");
        TaskItem localFileItem = createWebTaskItem(getApplication().getResources().getString(R.string.attach_local_pc_file), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(),
                R.drawable.ic_course_task_computer_file, localPCFileUrl, 0);
        taskItems.add(localFileItem);

        // The note entry depends on a global app flag read at build time, so the flag must already
        // be set when this list is built for the entry to appear.
        if (AppConfig.notesEnabled) {
            TaskItem noteItem = createTaskItem(ToolType.cx_note.name(), getApplication().getResources().getString(R.string.attach_note),
                    TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_note);
            taskItems.add(noteItem);
        }
        // The link entry follows the optional note entry, so its index is one lower when notes are
        // disabled.
        TaskItem linkItem = createTaskItem(ToolType.cx_copy_link.name(), getApplication().getResources().getString(R.string.attach_linker),
                TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_link);
        taskItems.add(linkItem);

        // The search URL takes no course or class id, so this entry is identical for every course.
        String searchBoxUrl = TeachingUrls.searchBoxUrl();
        TaskItem searchItem = createWebTaskItem(getApplication().getResources().getString(R.string.course_task_search_resource), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(),
                R.drawable.ic_course_task_search_resource, searchBoxUrl);
        taskItems.add(searchItem);

        return taskItems;
    }

    /**
     * Returns the mediator itself rather than a LiveData view, so callers can add sources to it or
     * post values to it directly. loadZhiBoStatus uses it internally for both removal and posting.
     */
    public MediatorLiveData<ZhiBoStatus> getZhiBoStatus() {
        return zhiBoStatusLiveData;
    }

    /**
     * Produces {"selectInfo":{"id","imageurl","name","chapterList":[...]}}, where each chapter
     * object carries the id, name, label, url and layer of one Knowledge, in list order. A null or
     * empty list gives an empty chapterList array rather than omitting the key. If building
     * throws, the stack trace is printed and an empty string is returned, which submitChapters
     * sends on unchanged.
     */
    private String buildChapterJson(Course course, List<Knowledge> list) {
        try {
            final JSONObject selectInfo = new JSONObject();
            // org.json's put removes the key when the value given is null. For example, a course
            // whose imageurl is null yields a selectInfo with no imageurl key at all.
            selectInfo.put("id", course.id);
            selectInfo.put("imageurl", course.imageurl);
            selectInfo.put("name", course.name);

            final JSONArray chapterList = new JSONArray();
            if (list != null && !list.isEmpty()) {
                for (Knowledge k : list) {
                    JSONObject ck = new JSONObject();
                    // The card URL wraps course.id and k.id in fixed arguments, so chapters differ
                    // only in the Knowledge id they embed. It is built before each chapter object
                    // is filled.
                    final String url = ApiUrls.knowledgeCardsUrl("", course.id, k.id, 0, 1, "false", "");
                    ck.put("id", k.id);
                    ck.put("name", k.name);
                    ck.put("label", k.label);
                    ck.put("url", url);
                    ck.put("layer", k.layer);
                    chapterList.put(ck);
                }
            }
            // The array is attached even when empty, so the sent text always contains a
            // chapterList key.
            selectInfo.put("chapterList", chapterList);
            final JSONObject obj = new JSONObject();
            obj.put("selectInfo", selectInfo);
            // The instrumentation helper renders obj as JSON text, and this is the only return
            // path that carries content.
            return NBSJSONObjectInstrumentation.toString(obj);
        } catch (JSONException e) {
            // Any JSONException from the puts above lands here, and execution then falls through
            // to the empty-string return.
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Fixes the toolbar type at 2. Every web entry in the builders goes through this form except
     * the local file entry, which passes 0 explicitly.
     */
    public TaskItem createWebTaskItem(String name, int itemType, int icon, String url) {
        return createWebTaskItem(name, itemType, icon, url, 2);
    }

    /**
     * Packs the title, toolbar type and URL into a ToolInfo and tags the TaskItem with the cx_web
     * tool type. Every item from this method therefore shares one tool type and differs only in
     * its ToolInfo, item type and icon.
     */
    public TaskItem createWebTaskItem(String name, int itemType, int icon, String url, int toolbarType) {
        ToolInfo toolInfo = new ToolInfo();
        toolInfo.setTitle(name);
        toolInfo.setToolbarType(toolbarType);
        toolInfo.setUrl(url);
        TaskItem taskItem  = new TaskItem(com.elnoren.mobile.webapp.ToolType.cx_web.name(), itemType, icon);
        taskItem.setInfo(toolInfo);
        return taskItem;
    }

    /**
     * The second parameter is named url but is stored as the ToolInfo title. No URL or toolbar
     * type is set, so both keep whatever ToolInfo starts with. The toolType string, taken from a
     * ToolType name by every caller here, is what tells these entries apart.
     */
    public TaskItem createTaskItem(String toolType, String url, int itemType, int icon) {
        ToolInfo toolInfo = new ToolInfo();
        toolInfo.setTitle(url);
        TaskItem taskItem  = new TaskItem(toolType, itemType, icon);
        taskItem.setInfo(toolInfo);
        return taskItem;
    }

    /**
     * Short variant of createTaskItems2: only the first eight activity entries (sign in through
     * question) appear, followed by an ITEM_LABEL_MORE entry. After that comes the same
     * authority-gated content group and resource group as in createTaskItems2. The grade, mission,
     * timer, live, feedback, whiteboard and online class entries are absent entirely.
     */
    public List<TaskItem> createTaskItems(Course course, Clazz clazz, CourseAuthority authority) {
        List<TaskItem> taskItems = new ArrayList<>();

        taskItems.add(new TaskItem(getApplication().getResources().getString(R.string.course_task_active),
                TaskItem.ItemType.ITEM_LABEL_1.ordinal(), 0));
        // The activity entries up to the question entry are built exactly as in createTaskItems2,
        // argument for argument.
        String signUrl = String.format(ApiUrls.taskSignUrl(), course.id, clazz.id,
                AccountManager.getInstance().getCurrentAccount().getPuid(), 1, 0);
        TaskItem signItem = createWebTaskItem(getApplication().getResources().getString(R.string.attach_sign_in), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(),
                R.drawable.ic_course_task_sign, signUrl);
        taskItems.add(signItem);

        String quickVoteUrl = String.format(ApiUrls.quickVoteUrl(), course.id, clazz.id);
        TaskItem quickVoteItem = createWebTaskItem(getApplication().getResources().getString(R.string.attach_vote), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(),
                R.drawable.ic_course_task_vote, quickVoteUrl);
        taskItems.add(quickVoteItem);

        String selectPersonUrl = String.format(ApiUrls.selectPersonUrl(), course.id, clazz.id,
                1, AccountManager.getInstance().getCurrentAccount().getPuid(), "", 0);
        TaskItem selectPersonItem = createWebTaskItem(getApplication().getResources().getString(R.string.attach_sel_person), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(),
                R.drawable.ic_course_task_select_person, selectPersonUrl);
        taskItems.add(selectPersonItem);

        String preemptiveAnswerUrl = String.format(ApiUrls.createTaskAnswerUrl(), course.id, clazz.id,
                1, AccountManager.getInstance().getCurrentAccount().getPuid(), "", 0);
        TaskItem preemptiveAnswerItem = createWebTaskItem(getApplication().getResources().getString(R.string.attach_preemptive_answer), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(),
                R.drawable.ic_course_task_answer, preemptiveAnswerUrl);
        taskItems.add(preemptiveAnswerItem);

        TaskItem discussItem = createTaskItem(com.elnoren.mobile.webapp.ToolType.cx_class_discuss.name(), getApplication().getResources().getString(R.string.attach_discuss_mission),
                TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_topic_discuss);
        taskItems.add(discussItem);

        String preAddQuestionQuizUrl = String.format(ApiUrls.preAddQuizQuestionUrl(), course.id, clazz.id,
                AccountManager.getInstance().getCurrentAccount().getPuid());
        TaskItem preAddQuestionQuizItem = createWebTaskItem(getApplication().getResources().getString(R.string.attach_test_mission), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(),
                R.drawable.ic_course_task_test, preAddQuestionQuizUrl);
        taskItems.add(preAddQuestionQuizItem);

        TaskItem takePhotoItem = createTaskItem(com.elnoren.mobile.webapp.ToolType.cx_camera.name(), getApplication().getResources().getString(R.string.attach_take_pic), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(),
                R.drawable.ic_course_task_phote);
        taskItems.add(takePhotoItem);

        String preAddQuestionCourseUrl = String.format(ApiUrls.preAddQuestionUrl(), course.id, clazz.id,
                AccountManager.getInstance().getCurrentAccount().getPuid(), AccountManager.getInstance().getCurrentAccount().getUid(),
                1, 0);
        TaskItem preAddQuestionCourseItem = createWebTaskItem(getApplication().getResources().getString(R.string.attach_vote_question), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(),
                R.drawable.ic_course_task_question, preAddQuestionCourseUrl);
        taskItems.add(preAddQuestionCourseItem);

        // The more entry is built like the section labels, with icon 0 and type ITEM_LABEL_MORE,
        // and no ToolInfo is set on it. It sits between the activity entries and the content
        // header.
        taskItems.add(new TaskItem(getApplication().getResources().getString(R.string.forward_more),
                TaskItem.ItemType.ITEM_LABEL_MORE.ordinal(), 0));

        taskItems.add(new TaskItem(getApplication().getResources().getString(R.string.course_task_self_content),
                TaskItem.ItemType.ITEM_LABEL_2.ordinal(), 0));

        // Same gating as in createTaskItems2: a null authority or a flag other than 1 omits the
        // entry.
        if (authority != null && authority.getAllowedUsePpt() == 1) {
            String teachPlanUrl = TeachingUrls.teachingPlanListUrl(course.id);
            TaskItem teachPlanItem = createWebTaskItem(getApplication().getResources().getString(R.string.course_task_teach_plan), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(),
                    R.drawable.ic_course_task_teach_plan, teachPlanUrl);
            taskItems.add(teachPlanItem);
        }

        TaskItem chapterItem = createTaskItem(ToolType.cx_chapter.name(), getApplication().getResources().getString(R.string.course_task_chapter),
                TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_chapter);
        taskItems.add(chapterItem);

        if (authority != null && authority.getInformation() == 1) {
            TaskItem resourceItem = createTaskItem(ToolType.cx_course_resource.name(), getApplication().getResources().getString(R.string.attach_datum),
                    TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_resource);
            taskItems.add(resourceItem);
        }

        if (authority != null && authority.getNotice() == 1) {
            TaskItem noticeItem = createTaskItem(ToolType.cx_clazz_notice.name(), getApplication().getResources().getString(R.string.course_task_notice),
                    TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_notice);
            taskItems.add(noticeItem);
        }

        if (authority != null && authority.getHomework() == 1) {
            String workUrl = TeachingUrls.workLibListUrl(course.id, clazz.id, 1);
            TaskItem workItem = createWebTaskItem(getApplication().getResources().getString(R.string.course_task_work), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(),
                    R.drawable.ic_course_task_work, workUrl);
            taskItems.add(workItem);
        }

        TaskItem discussResourceItem = createTaskItem(ToolType.cx_discuss.name(), getApplication().getResources().getString(R.string.course_task_discuss),
                TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(),
                R.drawable.ic_course_task_discuss);
        taskItems.add(discussResourceItem);

        // The resource group from here to the end does not differ from createTaskItems2.
        taskItems.add(new TaskItem(getApplication().getResources().getString(R.string.course_task_more_resource),
                TaskItem.ItemType.ITEM_LABEL_2.ordinal(), 0));

        TaskItem choosePhotoItem = createTaskItem(ToolType.cx_image.name(), getApplication().getResources().getString(R.string.attach_picture),
                TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_choose_photo);
        taskItems.add(choosePhotoItem);

        TaskItem videoItem = createTaskItem(ToolType.cx_video.name(), getApplication().getResources().getString(R.string.attach_video),
                TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_video);
        taskItems.add(videoItem);

        TaskItem yunPanItem = createTaskItem(ToolType.cx_cloud.name(), getApplication().getResources().getString(R.string.attach_yun_pan),
                TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_cloud);
        taskItems.add(yunPanItem);

        // As in the other builders, the local file entry passes toolbar type 0.
        String localPCFileUrl = CloudUrls.getUploadKeyUrl(100, "");
        TaskItem localFileItem = createWebTaskItem(getApplication().getResources().getString(R.string.attach_local_pc_file), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(),
                R.drawable.ic_course_task_computer_file, localPCFileUrl, 0);
        taskItems.add(localFileItem);

        if (AppConfig.notesEnabled) {
            TaskItem noteItem = createTaskItem(ToolType.cx_note.name(), getApplication().getResources().getString(R.string.attach_note),
                    TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_note);
            taskItems.add(noteItem);
        }
        TaskItem linkItem = createTaskItem(ToolType.cx_copy_link.name(), getApplication().getResources().getString(R.string.attach_linker),
                TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_link);
        taskItems.add(linkItem);

        String searchBoxUrl = TeachingUrls.searchBoxUrl();
        TaskItem searchItem = createWebTaskItem(getApplication().getResources().getString(R.string.course_task_search_resource), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(),
                R.drawable.ic_course_task_search_resource, searchBoxUrl);
        taskItems.add(searchItem);
        return taskItems;
    }

    /**
     * Boolean overload of the full list. Its fifteen activity entries match the CourseAuthority
     * version, but the content group depends on a single flag. When isAllowedUsePpt is true, the
     * group holds teaching plan, chapter, resources, notice, homework and discuss, six entries in
     * all. When it is false, the group holds only notice and homework, so chapter and discuss
     * disappear, unlike the authority version where they always show.
     */
    public List<TaskItem> createTaskItems2(Course course, Clazz clazz, boolean isAllowedUsePpt) {
        List<TaskItem> taskItems = new ArrayList<>();

        taskItems.add(new TaskItem(getApplication().getResources().getString(R.string.course_task_active),
                TaskItem.ItemType.ITEM_LABEL_1.ordinal(), 0));
        // Activity entries are built exactly as in createTaskItems2(Course, Clazz,
        // CourseAuthority).
        String signUrl = String.format(ApiUrls.taskSignUrl(), course.id, clazz.id,
                AccountManager.getInstance().getCurrentAccount().getPuid(), 1, 0);
        TaskItem signItem = createWebTaskItem(getApplication().getResources().getString(R.string.attach_sign_in), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(),
                R.drawable.ic_course_task_sign, signUrl);
        taskItems.add(signItem);

        String quickVoteUrl = String.format(ApiUrls.quickVoteUrl(), course.id, clazz.id);
        TaskItem quickVoteItem = createWebTaskItem(getApplication().getResources().getString(R.string.attach_vote), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(),
                R.drawable.ic_course_task_vote, quickVoteUrl);
        taskItems.add(quickVoteItem);

        String selectPersonUrl = String.format(ApiUrls.selectPersonUrl(), course.id, clazz.id,
                1, AccountManager.getInstance().getCurrentAccount().getPuid(), "", 0);
        TaskItem selectPersonItem = createWebTaskItem(getApplication().getResources().getString(R.string.attach_sel_person), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(),
                R.drawable.ic_course_task_select_person, selectPersonUrl);
        taskItems.add(selectPersonItem);

        String preemptiveAnswerUrl = String.format(ApiUrls.createTaskAnswerUrl(), course.id, clazz.id,
                1, AccountManager.getInstance().getCurrentAccount().getPuid(), "", 0);
        TaskItem preemptiveAnswerItem = createWebTaskItem(getApplication().getResources().getString(R.string.attach_preemptive_answer), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(),
                R.drawable.ic_course_task_answer, preemptiveAnswerUrl);
        taskItems.add(preemptiveAnswerItem);

        TaskItem discussItem = createTaskItem(com.elnoren.mobile.webapp.ToolType.cx_class_discuss.name(), getApplication().getResources().getString(R.string.attach_discuss_mission),
                TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_topic_discuss);
        taskItems.add(discussItem);

        String preAddQuestionQuizUrl = String.format(ApiUrls.preAddQuizQuestionUrl(), course.id, clazz.id,
                AccountManager.getInstance().getCurrentAccount().getPuid());
        TaskItem preAddQuestionQuizItem = createWebTaskItem(getApplication().getResources().getString(R.string.attach_test_mission), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(),
                R.drawable.ic_course_task_test, preAddQuestionQuizUrl);
        taskItems.add(preAddQuestionQuizItem);

        TaskItem takePhotoItem = createTaskItem(com.elnoren.mobile.webapp.ToolType.cx_camera.name(), getApplication().getResources().getString(R.string.attach_take_pic), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(),
                R.drawable.ic_course_task_phote);
        taskItems.add(takePhotoItem);

        String preAddQuestionCourseUrl = String.format(ApiUrls.preAddQuestionUrl(), course.id, clazz.id,
                AccountManager.getInstance().getCurrentAccount().getPuid(), AccountManager.getInstance().getCurrentAccount().getUid(),
                1, 0);
        TaskItem preAddQuestionCourseItem = createWebTaskItem(getApplication().getResources().getString(R.string.attach_vote_question), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(),
                R.drawable.ic_course_task_question, preAddQuestionCourseUrl);
        taskItems.add(preAddQuestionCourseItem);

        String createTaskGradeUrl = String.format(ApiUrls.createTaskGradeUrl(), course.id, clazz.id,
                1, AccountManager.getInstance().getCurrentAccount().getPuid(), "", 0);
        TaskItem createTaskGradeItem = createWebTaskItem(getApplication().getResources().getString(R.string.attach_grade), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(),
                R.drawable.ic_course_task_score, createTaskGradeUrl);
        taskItems.add(createTaskGradeItem);

        String imsettingurl = ApiUrls.newPublishSettingUrl(course.id, clazz.id);
        TaskItem gmissionItem = createWebTaskItem(getApplication().getResources().getString(R.string.attach_missions), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(),
                R.drawable.ic_course_task_group_mission, imsettingurl);
        taskItems.add(gmissionItem);

        String cgurl = ClassroomUrls.newCgUrl(course.id, clazz.id);
        TaskItem taskItem = createWebTaskItem(getApplication().getResources().getString(R.string.att_class_task_timer), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(),
                R.drawable.ic_course_task_timer, cgurl);
        taskItems.add(taskItem);

        String liveUrl = ClassroomUrls.goNewLiveUrl(course.id, clazz.id, AccountManager.getInstance().getCurrentAccount().getPuid(), 1);
        TaskItem liveItem = createWebTaskItem(getApplication().getResources().getString(R.string.attach_live), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(),
                R.drawable.ic_course_task_live, liveUrl);
        taskItems.add(liveItem);

        String powerFeedBackUrl = ClassroomUrls.buildStuFeedbackUrl(course.id, clazz.id, AccountManager.getInstance().getCurrentAccount().getPuid());
        TaskItem powerFeedBackItem = createWebTaskItem(getApplication().getResources().getString(R.string.attach_student_feed_back), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(),
                R.drawable.ic_course_task_feed_back, powerFeedBackUrl);
        taskItems.add(powerFeedBackItem);

        String boardUrl = TeachingUrls.whiteboardUrl(course.id, clazz.id);
        TaskItem boardItem = createWebTaskItem(getApplication().getResources().getString(R.string.course_task_white_board), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(),
                R.drawable.ic_course_task_white_board, boardUrl);
        taskItems.add(boardItem);

        String pptUrl = TeachingUrls.pptListUrl(course.id, clazz.id);
        TaskItem pptItem = createWebTaskItem(getApplication().getResources().getString(R.string.course_task_online_class), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(),
                R.drawable.ic_course_task_online_class, pptUrl);
        taskItems.add(pptItem);

        taskItems.add(new TaskItem(getApplication().getResources().getString(R.string.course_task_self_content),
                TaskItem.ItemType.ITEM_LABEL_2.ordinal(), 0));

        // The true branch adds six entries and the false branch two. Notice and homework are built
        // in both branches, so their titles, URLs and icons have to be changed in both places
        // together.
        if (isAllowedUsePpt) {
            String teachPlanUrl = TeachingUrls.teachingPlanListUrl(course.id);
            TaskItem teachPlanItem = createWebTaskItem(getApplication().getResources().getString(R.string.course_task_teach_plan), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(),
                    R.drawable.ic_course_task_teach_plan, teachPlanUrl);
            taskItems.add(teachPlanItem);

            // In this overload the chapter entry exists only when the flag is true.
            TaskItem chapterItem = createTaskItem(ToolType.cx_chapter.name(), getApplication().getResources().getString(R.string.course_task_chapter),
                    TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_chapter);
            taskItems.add(chapterItem);

            TaskItem resourceItem = createTaskItem(ToolType.cx_course_resource.name(), getApplication().getResources().getString(R.string.attach_datum),
                    TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_resource);
            taskItems.add(resourceItem);

            TaskItem noticeItem = createTaskItem(ToolType.cx_clazz_notice.name(), getApplication().getResources().getString(R.string.course_task_notice),
                    TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_notice);
            taskItems.add(noticeItem);

            String workUrl = TeachingUrls.workLibListUrl(course.id, clazz.id, 1);
            TaskItem workItem = createWebTaskItem(getApplication().getResources().getString(R.string.course_task_work), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(),
                    R.drawable.ic_course_task_work, workUrl);
            taskItems.add(workItem);

            TaskItem discussResourceItem = createTaskItem(ToolType.cx_discuss.name(), getApplication().getResources().getString(R.string.course_task_discuss),
                    TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(),
                    R.drawable.ic_course_task_discuss);
            taskItems.add(discussResourceItem);
        } else {
            // Without the flag, notice comes first and homework second, with no chapter, resources
            // or discuss entries.
            TaskItem noticeItem = createTaskItem(ToolType.cx_clazz_notice.name(), getApplication().getResources().getString(R.string.course_task_notice),
                    TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_notice);
            taskItems.add(noticeItem);
            String workUrl = TeachingUrls.workLibListUrl(course.id, clazz.id, 1);
            TaskItem workItem = createWebTaskItem(getApplication().getResources().getString(R.string.course_task_work), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(),
                    R.drawable.ic_course_task_work, workUrl);
            taskItems.add(workItem);
        }

        // The resource group after this header matches the other builders, including toolbar type
        // 0 for the local file and the AppConfig gate for notes.
        taskItems.add(new TaskItem(getApplication().getResources().getString(R.string.course_task_more_resource),
                TaskItem.ItemType.ITEM_LABEL_2.ordinal(), 0));

        TaskItem choosePhotoItem = createTaskItem(ToolType.cx_image.name(), getApplication().getResources().getString(R.string.attach_picture),
                TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_choose_photo);
        taskItems.add(choosePhotoItem);

        TaskItem videoItem = createTaskItem(ToolType.cx_video.name(), getApplication().getResources().getString(R.string.attach_video),
                TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_video);
        taskItems.add(videoItem);

        TaskItem yunPanItem = createTaskItem(ToolType.cx_cloud.name(), getApplication().getResources().getString(R.string.attach_yun_pan),
                TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_cloud);
        taskItems.add(yunPanItem);

        String localPCFileUrl = CloudUrls.getUploadKeyUrl(100, "");
        TaskItem localFileItem = createWebTaskItem(getApplication().getResources().getString(R.string.attach_local_pc_file), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(),
                R.drawable.ic_course_task_computer_file, localPCFileUrl, 0);
        taskItems.add(localFileItem);

        if (AppConfig.notesEnabled) {
            TaskItem noteItem = createTaskItem(ToolType.cx_note.name(), getApplication().getResources().getString(R.string.attach_note),
                    TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_note);
            taskItems.add(noteItem);
        }
        TaskItem linkItem = createTaskItem(ToolType.cx_copy_link.name(), getApplication().getResources().getString(R.string.attach_linker),
                TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_link);
        taskItems.add(linkItem);

        String searchBoxUrl = TeachingUrls.searchBoxUrl();
        TaskItem searchItem = createWebTaskItem(getApplication().getResources().getString(R.string.course_task_search_resource), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(),
                R.drawable.ic_course_task_search_resource, searchBoxUrl);
        taskItems.add(searchItem);
        return taskItems;
    }

    /**
     * Combines the short activity section of createTaskItems (eight entries and a more label) with
     * the boolean-gated content group of createTaskItems2(boolean). For example, with the flag
     * false, the content header is followed by just notice and homework before the resource
     * header.
     */
    public List<TaskItem> createTaskItems(Course course, Clazz clazz, boolean isAllowedUsePpt) {
        List<TaskItem> taskItems = new ArrayList<>();

        taskItems.add(new TaskItem(getApplication().getResources().getString(R.string.course_task_active),
                TaskItem.ItemType.ITEM_LABEL_1.ordinal(), 0));
        String signUrl = String.format(ApiUrls.taskSignUrl(), course.id, clazz.id,
                AccountManager.getInstance().getCurrentAccount().getPuid(), 1, 0);
        TaskItem signItem = createWebTaskItem(getApplication().getResources().getString(R.string.attach_sign_in), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(),
                R.drawable.ic_course_task_sign, signUrl);
        taskItems.add(signItem);

        String quickVoteUrl = String.format(ApiUrls.quickVoteUrl(), course.id, clazz.id);
        TaskItem quickVoteItem = createWebTaskItem(getApplication().getResources().getString(R.string.attach_vote), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(),
                R.drawable.ic_course_task_vote, quickVoteUrl);
        taskItems.add(quickVoteItem);

        String selectPersonUrl = String.format(ApiUrls.selectPersonUrl(), course.id, clazz.id,
                1, AccountManager.getInstance().getCurrentAccount().getPuid(), "", 0);
        TaskItem selectPersonItem = createWebTaskItem(getApplication().getResources().getString(R.string.attach_sel_person), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(),
                R.drawable.ic_course_task_select_person, selectPersonUrl);
        taskItems.add(selectPersonItem);

        String preemptiveAnswerUrl = String.format(ApiUrls.createTaskAnswerUrl(), course.id, clazz.id,
                1, AccountManager.getInstance().getCurrentAccount().getPuid(), "", 0);
        TaskItem preemptiveAnswerItem = createWebTaskItem(getApplication().getResources().getString(R.string.attach_preemptive_answer), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(),
                R.drawable.ic_course_task_answer, preemptiveAnswerUrl);
        taskItems.add(preemptiveAnswerItem);

        TaskItem discussItem = createTaskItem(com.elnoren.mobile.webapp.ToolType.cx_class_discuss.name(), getApplication().getResources().getString(R.string.attach_discuss_mission),
                TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_topic_discuss);
        taskItems.add(discussItem);

        String preAddQuestionQuizUrl = String.format(ApiUrls.preAddQuizQuestionUrl(), course.id, clazz.id,
                AccountManager.getInstance().getCurrentAccount().getPuid());
        TaskItem preAddQuestionQuizItem = createWebTaskItem(getApplication().getResources().getString(R.string.attach_test_mission), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(),
                R.drawable.ic_course_task_test, preAddQuestionQuizUrl);
        taskItems.add(preAddQuestionQuizItem);

        TaskItem takePhotoItem = createTaskItem(com.elnoren.mobile.webapp.ToolType.cx_camera.name(), getApplication().getResources().getString(R.string.attach_take_pic), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(),
                R.drawable.ic_course_task_phote);
        taskItems.add(takePhotoItem);

        String preAddQuestionCourseUrl = String.format(ApiUrls.preAddQuestionUrl(), course.id, clazz.id,
                AccountManager.getInstance().getCurrentAccount().getPuid(), AccountManager.getInstance().getCurrentAccount().getUid(),
                1, 0);
        TaskItem preAddQuestionCourseItem = createWebTaskItem(getApplication().getResources().getString(R.string.attach_vote_question), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(),
                R.drawable.ic_course_task_question, preAddQuestionCourseUrl);
        taskItems.add(preAddQuestionCourseItem);

        // Same more entry as in the CourseAuthority version of createTaskItems, with icon 0 and no
        // ToolInfo.
        taskItems.add(new TaskItem(getApplication().getResources().getString(R.string.forward_more),
                TaskItem.ItemType.ITEM_LABEL_MORE.ordinal(), 0));

        taskItems.add(new TaskItem(getApplication().getResources().getString(R.string.course_task_self_content),
                TaskItem.ItemType.ITEM_LABEL_2.ordinal(), 0));

        // Same six-versus-two split as in createTaskItems2(boolean).
        if (isAllowedUsePpt) {
            String teachPlanUrl = TeachingUrls.teachingPlanListUrl(course.id);
            TaskItem teachPlanItem = createWebTaskItem(getApplication().getResources().getString(R.string.course_task_teach_plan), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(),
                    R.drawable.ic_course_task_teach_plan, teachPlanUrl);
            taskItems.add(teachPlanItem);

            TaskItem chapterItem = createTaskItem(ToolType.cx_chapter.name(), getApplication().getResources().getString(R.string.course_task_chapter),
                    TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_chapter);
            taskItems.add(chapterItem);

            TaskItem resourceItem = createTaskItem(ToolType.cx_course_resource.name(), getApplication().getResources().getString(R.string.attach_datum),
                    TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_resource);
            taskItems.add(resourceItem);

            TaskItem noticeItem = createTaskItem(ToolType.cx_clazz_notice.name(), getApplication().getResources().getString(R.string.course_task_notice),
                    TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_notice);
            taskItems.add(noticeItem);

            String workUrl = TeachingUrls.workLibListUrl(course.id, clazz.id, 1);
            TaskItem workItem = createWebTaskItem(getApplication().getResources().getString(R.string.course_task_work), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(),
                    R.drawable.ic_course_task_work, workUrl);
            taskItems.add(workItem);

            TaskItem discussResourceItem = createTaskItem(ToolType.cx_discuss.name(), getApplication().getResources().getString(R.string.course_task_discuss),
                    TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(),
                    R.drawable.ic_course_task_discuss);
            taskItems.add(discussResourceItem);
        } else {
            TaskItem noticeItem = createTaskItem(ToolType.cx_clazz_notice.name(), getApplication().getResources().getString(R.string.course_task_notice),
                    TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_notice);
            taskItems.add(noticeItem);
            String workUrl = TeachingUrls.workLibListUrl(course.id, clazz.id, 1);
            TaskItem workItem = createWebTaskItem(getApplication().getResources().getString(R.string.course_task_work), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(),
                    R.drawable.ic_course_task_work, workUrl);
            taskItems.add(workItem);
        }

        taskItems.add(new TaskItem(getApplication().getResources().getString(R.string.course_task_more_resource),
                TaskItem.ItemType.ITEM_LABEL_2.ordinal(), 0));

        TaskItem choosePhotoItem = createTaskItem(ToolType.cx_image.name(), getApplication().getResources().getString(R.string.attach_picture),
                TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_choose_photo);
        taskItems.add(choosePhotoItem);

        TaskItem videoItem = createTaskItem(ToolType.cx_video.name(), getApplication().getResources().getString(R.string.attach_video),
                TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_video);
        taskItems.add(videoItem);

        TaskItem yunPanItem = createTaskItem(ToolType.cx_cloud.name(), getApplication().getResources().getString(R.string.attach_yun_pan),
                TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_cloud);
        taskItems.add(yunPanItem);

        String localPCFileUrl = CloudUrls.getUploadKeyUrl(100, "");
        TaskItem localFileItem = createWebTaskItem(getApplication().getResources().getString(R.string.attach_local_pc_file), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(),
                R.drawable.ic_course_task_computer_file, localPCFileUrl, 0);
        taskItems.add(localFileItem);

        if (AppConfig.notesEnabled) {
            TaskItem noteItem = createTaskItem(ToolType.cx_note.name(), getApplication().getResources().getString(R.string.attach_note),
                    TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_note);
            taskItems.add(noteItem);
        }
        TaskItem linkItem = createTaskItem(ToolType.cx_copy_link.name(), getApplication().getResources().getString(R.string.attach_linker),
                TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(), R.drawable.ic_course_task_link);
        taskItems.add(linkItem);

        String searchBoxUrl = TeachingUrls.searchBoxUrl();
        TaskItem searchItem = createWebTaskItem(getApplication().getResources().getString(R.string.course_task_search_resource), TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal(),
                R.drawable.ic_course_task_search_resource, searchBoxUrl);
        taskItems.add(searchItem);
        return taskItems;
    }

    /**
     * Returns curriculumLiveData typed as LiveData, so code holding only this reference cannot
     * post to it. Values arrive only after loadCurriculum has been called.
     */
    public LiveData<Curriculum> getCurriculum() {
        return curriculumLiveData;
    }

    /**
     * Passes straight through to the repository. The result is neither cached nor attached to a
     * mediator, so each call returns whatever LiveData the repository produces for that call.
     */
    public LiveData<Resource2<DataModel<CourseBottomPanel>>> loadBottomPanel(String courseId, String classId) {
        return repository.fetchBottomPanel(courseId, classId);
    }

    /**
     * Stores the permissions for later getAuthority calls. Nothing in this class reads them to
     * build lists, so callers pass the value to the builders themselves.
     */
    public void setAuthority(CourseAuthority authority) {
        this.authority = authority;
    }

    /**
     * Returns null until setAuthority has been called.
     */
    public CourseAuthority getAuthority() {
        return authority;
    }

    /**
     * Sends two puids: the current account's puid as the first repository argument and the
     * caller's puid as the second. The method name, class id, course id and keyword follow in this
     * method's own parameter order.
     */
    public LiveData<Resource2<String>> loadStringResult(String puid, String methodName, String classId, String courseId, String keyWord) {
        return repository.queryCourseInfo(AccountManager.getInstance().getCurrentAccount().getPuid(),
                puid, methodName, classId, courseId, keyWord);
    }

    /**
     * Prepends the current account's puid and forwards the rest unchanged, including orderBy and
     * pageNum. Paging is driven entirely by the pageNum the caller passes.
     */
    public LiveData<Resource2<String>> loadStringResultWithType(String methodName,
                                                                String classId, String courseId,
                                                                String keyword, String orderBy, int pageNum) {
        return repository.queryCourseInfoWithOption(AccountManager.getInstance().getCurrentAccount().getPuid(),
                methodName, classId, courseId, keyword, orderBy, pageNum);
    }

    /**
     * Prepends the current account's puid. The result arrives as a raw string, and the caller does
     * any parsing.
     */
    public LiveData<Resource2<String>> loadStringResultByIds(String methodName, String classId, String courseId) {
        return repository.fetchCurriculumText(AccountManager.getInstance().getCurrentAccount().getPuid(),
                methodName, classId, courseId);
    }

    /**
     * Unlike the other loaders, this one takes the puid from the caller rather than from the
     * current account, so the caller decides whose classes are requested.
     */
    public LiveData<Resource2<DataModel<ElnoRenClass>>> loadElnoRenClass(String puid, String methodName, String clazzId, String uid) {
        return repository.fetchElnoRenClasses(puid, methodName, clazzId, uid);
    }

    /**
     * Both the URL and its parameter string come from the caller, and nothing here builds or
     * checks them.
     */
    public LiveData<Resource2<DataModel<TecentMeeting>>> loadTencentMeeting(String url, String param) {
        return repository.fetchTecentMeetings(url, param);
    }

    /**
     * The map is the only input and is handed over as it is. The raw DataModel type leaves callers
     * to cast its data themselves.
     */
    public LiveData<Resource2<DataModel>> loadDataModelByMap(HashMap<String, String> map) {
        return repository.fetchDataModels(map);
    }
}
