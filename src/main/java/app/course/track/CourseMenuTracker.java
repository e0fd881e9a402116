/*
 * Records analytics events for screens and actions in the course area of the app, with one static
 * method per tracked action. Every method makes the same single call: it fetches the application
 * object from the lifecycle manager singleton, then hands EventRecorder an event code string, a
 * hyphen-joined Chinese label for the navigation path, and the current time in epoch milliseconds.
 * The class holds no state, so the methods can be called in any order and any number of times, and
 * each call records one event. The timestamp is taken inside the call, so callers should invoke
 * the matching method at the moment the user opens the screen or triggers the action.
 */
package app.course.track;

import app.analytics.EventRecorder;
import app.base.lifecycle.AppLifecycleManager;

/**
 * Has no fields and declares no constructor, so the default public constructor exists, but an
 * instance carries nothing; call the methods statically. No two methods here pass the same event
 * code, so a new method needs a code not already used in this class.
 */
public class CourseMenuTracker {

    /**
     * Teacher side, management then class management. The label extends the management path sent
     * by openManagement (5108) with one segment, and the qrCodeClick, classSettingClick,
     * addMemberClick and classNameClick labels extend this one in turn.
     */
    public static void openClassManagement() {
        // The application is fetched on every call rather than cached, so each event uses whatever
        // the lifecycle manager holds at that moment.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "5110",
                "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-管理-班级管理",
                System.currentTimeMillis());
    }

    /**
     * Student side: the label branches on 进入我学的一门课 instead of 进入我教的一门课, then 任务 and topic
     * discussion; its parent path is the one openStudentTasks sends as 5132.
     */
    public static void openStudentTopicDiscussion() {
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "5140",
                "课程-课程列表（全部课程，我教的课，我学的课）-进入我学的一门课-任务-主题讨论",
                System.currentTimeMillis());
    }

    /**
     * Teacher management, course information; a sibling of openClassManagement under the same 管理
     * path.
     */
    public static void openCourseInfo() {
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "5109",
                "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-管理-课程信息",
                System.currentTimeMillis());
    }

    /**
     * Student task view, homework or exam entry, not to be confused with openClassHomeworkExam,
     * which sends 5119 under the teacher's class path.
     */
    public static void openStudentHomeworkExam() {
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "5139",
                "课程-课程列表（全部课程，我教的课，我学的课）-进入我学的一门课-任务-作业/考试",
                System.currentTimeMillis());
    }

    /**
     * Teacher management, re-opening the course (再次开课).
     */
    public static void openReopenCourse() {
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "5113",
                "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-管理-再次开课",
                System.currentTimeMillis());
    }

    /**
     * Lesson plan list of a taught course; the 5010, 5011 and 5065 to 5076 labels all extend this
     * one with further segments.
     */
    public static void openLessonPlans() {
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "5009",
                "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-教案",
                System.currentTimeMillis());
    }

    /**
     * Grade weight settings, another child of the 管理 path.
     */
    public static void openGradeWeightSettings() {
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "5111",
                "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-管理-成绩权重设置",
                System.currentTimeMillis());
    }

    /**
     * 我教的课
     */
    public static void openMyTeachingCourses() {
        // Only two segments, because it marks the course list tab itself rather than a screen
        // inside a course.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "5001",
                "课程-我教的课", System.currentTimeMillis());
    }

    /**
     * 教学团队管理
     */
    public static void openTeachingTeamManagement() {
        // Sits under 管理 like codes 5109 to 5113.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "5112",
                "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-管理-教学团队管理",
                System.currentTimeMillis());
    }

    /**
     * 新建班级
     */
    public static void openCreateClass() {
        // The label puts 新建班级 directly under the course, not under 管理 or 进入班级.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "5115",
                "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-新建班级",
                System.currentTimeMillis());
    }

    /**
     * 通知
     */
    public static void openNotifications() {
        // Course-level notifications; the notification activity control (5030) lives under the
        // lesson-plan PPT path instead.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "5087",
                "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-通知",
                System.currentTimeMillis());
    }

    public static void openEnterClass() {
        // Entering a class of a taught course; the 讨论, 作业/考试, 投屏, 点+ and 学生 events (5117, 5119,
        // 5120, 5121, 5122) append to this path.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "5116",
                "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-进入班级",
                System.currentTimeMillis());
    }

    /**
     * 资料
     */
    public static void openMaterials() {
        // Course materials; openAddMaterial, openBatchEditMaterials and openCreateMaterialFolder
        // (5084 to 5086) extend this label by one segment.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "5083",
                "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-资料",
                System.currentTimeMillis());
    }

    /**
     * 添加资料
     */
    public static void openAddMaterial() {
        // Adding a material, the first of the three material sub-events.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "5084",
                "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-资料-添加资料",
                System.currentTimeMillis());
    }

    /**
     * 批量编辑
     */
    public static void openBatchEditMaterials() {
        // Its last segment matches openBatchEditLessonPlans (5073), but that one has a 教案 parent,
        // so the code alone tells the two apart in reports.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "5085",
                "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-资料-批量编辑",
                System.currentTimeMillis());
    }

    /**
     * 建文件夹
     */
    public static void openCreateMaterialFolder() {
        // Folder creation under materials; the lesson-plan folder flow uses 5070 and has private
        // and shared sub-events 5071 and 5072, which this path lacks.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "5086",
                "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-资料-建文件夹",
                System.currentTimeMillis());
    }

    /**
     * 统计
     */
    public static void openStatistics() {
        // Course statistics, a direct child of the taught-course path.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "5104",
                "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-统计",
                System.currentTimeMillis());
    }

    /**
     * 作业
     */
    public static void openHomework() {
        // Homework of a taught course, separate from the exam event 5095 and the class-level
        // combined 作业/考试 event 5119.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "5089",
                "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-作业",
                System.currentTimeMillis());
    }

    /**
     * 导入课程
     */
    public static void openImportCourse() {
        // Top-level course import; chapter import is a different event (5079).
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "5007",
                "课程-导入课程", System.currentTimeMillis());
    }

    /**
     * 新建课程
     */
    public static void openCreateCourse() {
        // Course creation entry; openUploadCourseCover (5005) and openCreateCourseFromTemplate
        // (5006) append to this label.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "5003",
                "课程-新建课程", System.currentTimeMillis());
    }

    /**
     * 新建教案
     */
    public static void openCreateLessonPlan() {
        // New lesson plan, a direct child of the 教案 path.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "5069",
                "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-教案-新建教案",
                System.currentTimeMillis());
    }

    /**
     * 批量编辑（教案）
     */
    public static void openBatchEditLessonPlans() {
        // Lesson plan batch edit; its three sub-actions delete, move and sort are 5074, 5075 and
        // 5076.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "5073",
                "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-教案-批量编辑",
                System.currentTimeMillis());
    }

    /**
     * 删除（教案）
     */
    public static void openDeleteLessonPlans() {
        // Worked example of nesting: this label is the 5073 label plus -删除. Only the label shows
        // the hierarchy; the code string has no separators.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "5074",
                "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-教案-批量编辑-删除",
                System.currentTimeMillis());
    }

    /**
     * 移动（教案）
     */
    public static void openMoveLessonPlans() {
        // Move, the second batch edit sub-action.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "5075",
                "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-教案-批量编辑-移动",
                System.currentTimeMillis());
    }

    /**
     * 排序（教案）
     */
    public static void openSortLessonPlans() {
        // Sort within lesson plan batch edit; chapter sorting is the separate event 5081.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "5076",
                "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-教案-批量编辑-排序",
                System.currentTimeMillis());
    }

    /**
     * 新建文件夹（教案）
     */
    public static void openCreateLessonPlanFolder() {
        // Folder creation in lesson plans; the private and shared choices follow as 5071 and 5072.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "5070",
                "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-教案-建文件夹",
                System.currentTimeMillis());
    }

    /**
     * 私有文件夹（教案）
     */
    public static void openPrivateFolder() {
        // Private folder option, one segment below 建文件夹.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "5071",
                "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-教案-建文件夹-私有",
                System.currentTimeMillis());
    }

    /**
     * 共享给本课教学团队文件夹（教案）
     */
    public static void openSharedFolder() {
        // Shared-with-the-teaching-team option, the other leaf of the folder branch.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "5072",
                "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-教案-建文件夹-共享给本课教学团队",
                System.currentTimeMillis());
    }

    /**
     * 打开ppt（教案）
     */
    public static void openPptLesson() {
        // Opening a PPT. The 添加活动 events (5014, 5015, 5021, 5023, 5030 and the 本课内容 group) all
        // build on this label.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "5011",
                "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-教案-打开ppt",
                System.currentTimeMillis());
    }

    /**
     * 打开教案（教案）
     */
    public static void openLessonPlan() {
        // Opening a lesson plan document, the sibling of the PPT event 5011.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "5010",
                "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-教案-打开教案",
                System.currentTimeMillis());
    }

    /**
     * 添加（教案）
     */
    public static void openAddLessonPlan() {
        // Add entry in lesson plans; the source choices cloud disk, computer upload and resource
        // library are 5066, 5067 and 5068.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "5065",
                "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-教案-添加",
                System.currentTimeMillis());
    }

    /**
     * 添加活动（教案）
     */
    public static void openAddActivityFromPpt() {
        // Adding an activity inside an opened PPT; activity controls, lesson content and the
        // activity library branch beneath it.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "5014",
                "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-教案-打开ppt-添加活动",
                System.currentTimeMillis());
    }

    /**
     * 添加（教案）
     */
    public static void openAddLessonFromCloud() {
        // The label narrows the add action to choosing from the cloud disk; match reports by code
        // and label.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "5066",
                "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-教案-添加-从云盘选择",
                System.currentTimeMillis());
    }

    /**
     * 拍摄（教案）
     */
    public static void openActivityCameraControl() {
        // Capture control under 活动控件; its sibling controls are topic discussion 5021 and
        // notification 5030.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "5023",
                "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-教案-打开ppt-添加活动-活动控件-拍摄",
                System.currentTimeMillis());
    }

    /**
     * 添加（教案）
     */
    public static void openAddLessonFromComputer() {
        // Computer upload source for adding to lesson plans.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "5067",
                "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-教案-添加-电脑上传",
                System.currentTimeMillis());
    }

    /**
     * 本课内容章节（教案）
     */
    public static void openLessonContentChapters() {
        // Lesson content, chapters; siblings under 本课内容 are 5033 materials, 5035 images, 5036
        // video, 5037 cloud disk, 5039 notes and 5040 web link.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "5034",
                "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-教案-打开ppt-添加活动-本课内容-章节",
                System.currentTimeMillis());
    }

    /**
     * 添加（教案）
     */
    public static void openAddLessonFromResourceLibrary() {
        // Teaching resource library source, the third add source.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "5068",
                "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-教案-添加-教学资源库",
                System.currentTimeMillis());
    }

    /**
     * 主题讨论（教案）
     */
    public static void openActivityDiscussionControl() {
        // Topic discussion control; the student task topic discussion is 5140 on a different path.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "5021",
                "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-教案-打开ppt-添加活动-活动控件-主题讨论",
                System.currentTimeMillis());
    }

    /**
     * 进入我教的课
     */
    public static void openEnterTeachingCourse() {
        // Entering one taught course; most labels in this class start with this path.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "5008",
                "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课",
                System.currentTimeMillis());
    }

    /**
     * 本课内容云盘（教案）
     */
    public static void openLessonContentCloud() {
        // Lesson content from the cloud disk.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "5037",
                "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-教案-打开ppt-添加活动-本课内容-云盘",
                System.currentTimeMillis());
    }

    /**
     * 章节
     */
    public static void openChapters() {
        // Chapters of a taught course; new unit, import, export, sort and settings are 5078 to
        // 5082.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "5077",
                "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-章节",
                System.currentTimeMillis());
    }

    /**
     * 本课内容图片（教案）
     */
    public static void openLessonContentImages() {
        // Lesson content images.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "5035",
                "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-教案-打开ppt-添加活动-本课内容-图片",
                System.currentTimeMillis());
    }

    /**
     * 新建单元
     */
    public static void openCreateChapterUnit() {
        // New unit under chapters.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "5078",
                "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-章节-新建单元",
                System.currentTimeMillis());
    }

    /**
     * 活动库（教案）
     */
    public static void openActivityLibrary() {
        // Activity library, a direct child of 添加活动 rather than of 活动控件 or 本课内容.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "5015",
                "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-教案-打开ppt-添加活动-活动库",
                System.currentTimeMillis());
    }

    /**
     * 导出
     */
    public static void openExportChapter() {
        // Chapter export.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "5080",
                "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-章节-导出",
                System.currentTimeMillis());
    }

    /**
     * 网页链接（教案）
     */
    public static void openLessonContentWebLink() {
        // Lesson content web link.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "5040",
                "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-教案-打开ppt-添加活动-本课内容-网页链接",
                System.currentTimeMillis());
    }

    /**
     * 导入
     */
    public static void openImportChapter() {
        // Chapter import, distinct from the top-level course import 5007.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "5079",
                "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-章节-导入",
                System.currentTimeMillis());
    }

    /**
     * 笔记（教案）
     */
    public static void openLessonContentNotes() {
        // Lesson content notes.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "5039",
                "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-教案-打开ppt-添加活动-本课内容-笔记",
                System.currentTimeMillis());
    }

    /**
     * 设置
     */
    public static void openChapterSettings() {
        // Chapter settings.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "5082",
                "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-章节-设置",
                System.currentTimeMillis());
    }

    /**
     * 通知（教案）
     */
    public static void openActivityNotificationControl() {
        // Notification control under 活动控件; course-level notifications are 5087.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "5030",
                "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-教案-打开ppt-添加活动-活动控件-通知",
                System.currentTimeMillis());
    }

    /**
     * 排序
     */
    public static void openSortChapters() {
        // Chapter sort.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "5081",
                "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-章节-排序",
                System.currentTimeMillis());
    }

    /**
     * 本课内容资料（教案）
     */
    public static void openLessonContentMaterials() {
        // Lesson content materials, different from the course materials event 5083.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "5033",
                "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-教案-打开ppt-添加活动-本课内容-资料",
                System.currentTimeMillis());
    }

    /**
     * 点+
     */
    public static void openClassAddPoint() {
        // The 点+ button inside a class.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "5121",
                "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-进入班级-点+",
                System.currentTimeMillis());
    }

    /**
     * 本课内容视频（教案）
     */
    public static void openLessonContentVideo() {
        // Lesson content video.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "5036",
                "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-教案-打开ppt-添加活动-本课内容-视频",
                System.currentTimeMillis());
    }

    /**
     * 讨论
     */
    public static void openClassDiscussion() {
        // Class discussion; the course-level discussion event is 5101.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "5117",
                "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-进入班级-讨论",
                System.currentTimeMillis());
    }

    /**
     * 用示范教学包建课
     */
    public static void openCreateCourseFromTemplate() {
        // Three-segment label: course creation, then building from a demonstration teaching pack.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "5006",
                "课程-新建课程-用示范教学包建课", System.currentTimeMillis());
    }

    /**
     * 投屏
     */
    public static void openClassScreenCast() {
        // Screen casting inside a class.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "5120",
                "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-进入班级-投屏",
                System.currentTimeMillis());
    }

    /**
     * 章节（我学的课）
     */
    public static void openStudentChapters() {
        // Student chapters; entering a specific chapter is 5143.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "5142",
                "课程-课程列表（全部课程，我教的课，我学的课）-进入我学的一门课-章节",
                System.currentTimeMillis());
    }

    /**
     * 学生
     */
    public static void openClassStudents() {
        // Students in a class; group chat 5131, class name 5123, QR code 5124, forward 5125, class
        // settings 5126 and add student 5127 extend this path.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "5122",
                "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-进入班级-学生",
                System.currentTimeMillis());
    }

    /**
     * 进入具体章节（我学的课）
     */
    public static void openStudentChapterDetail() {
        // One level below the student chapters event 5142.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "5143",
                "课程-课程列表（全部课程，我教的课，我学的课）-进入我学的一门课-章节-进入具体章节",
                System.currentTimeMillis());
    }

    /**
     * 群聊
     */
    public static void openClassGroupChat() {
        // Teacher-side group chat from the student list; the student-side class group chat is
        // 5147.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "5131",
                "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-进入班级-学生-群聊",
                System.currentTimeMillis());
    }

    /**
     * 更多（我学的课）
     */
    public static void openStudentMore() {
        // Student 更多 menu; its items are 5145 to 5150.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "5144",
                "课程-课程列表（全部课程，我教的课，我学的课）-进入我学的一门课-更多",
                System.currentTimeMillis());
    }

    /**
     * 添加学生
     */
    public static void openAddStudent() {
        // Adding a student from the class student list.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "5127",
                "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-进入班级-学生-添加学生",
                System.currentTimeMillis());
    }

    /**
     * 班级群聊
     */
    public static void openStudentClassGroupChat() {
        // Student-side class group chat under 更多.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "5147",
                "课程-课程列表（全部课程，我教的课，我学的课）-进入我学的一门课-更多-班级群聊",
                System.currentTimeMillis());
    }

    /**
     * 班级名称（学生）
     */
    public static void openClassName() {
        // The label is on the teacher path (进入我教的一门课-进入班级-学生); renaming from class management is
        // the separate event 5155.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "5123",
                "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-进入班级-学生-班级名称",
                System.currentTimeMillis());
    }

    /**
     * 班级成员
     */
    public static void openStudentClassMembers() {
        // Class members under the student 更多 menu.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "5146",
                "课程-课程列表（全部课程，我教的课，我学的课）-进入我学的一门课-更多-班级成员",
                System.currentTimeMillis());
    }

    /**
     * 班级二维码
     */
    public static void openClassQrCode() {
        // Class QR code from the student list; forwarding it is 5125, and the class management QR
        // code is 5151.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "5124",
                "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-进入班级-学生-班级二维码",
                System.currentTimeMillis());
    }

    /**
     * 错题集
     */
    public static void openStudentWrongQuestions() {
        // Wrong-question set under the student 更多 menu.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "5148",
                "课程-课程列表（全部课程，我教的课，我学的课）-进入我学的一门课-更多-错题集",
                System.currentTimeMillis());
    }

    /**
     * 转发（学生）
     */
    public static void openForwardClassQrCode() {
        // One of the deepest class labels: class, students, QR code, then forward.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "5125",
                "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-进入班级-学生-班级二维码-转发",
                System.currentTimeMillis());
    }

    /**
     * 资料
     */
    public static void openStudentMaterials() {
        // Student-side materials under 更多, separate from the teacher materials event 5083.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "5145",
                "课程-课程列表（全部课程，我教的课，我学的课）-进入我学的一门课-更多-资料",
                System.currentTimeMillis());
    }

    /**
     * 设置（学生）
     */
    public static void openClassSettings() {
        // The label ends in 班级设置 under the student list; class settings from management is 5153.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "5126",
                "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-进入班级-学生-班级设置",
                System.currentTimeMillis());
    }

    /**
     * 课堂笔记
     */
    public static void openStudentClassNotes() {
        // Class notes under the student 更多 menu.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "5150",
                "课程-课程列表（全部课程，我教的课，我学的课）-进入我学的一门课-更多-课堂笔记",
                System.currentTimeMillis());
    }

    /**
     * 作业/考试
     */
    public static void openClassHomeworkExam() {
        // Homework or exams inside a class of a taught course.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "5119",
                "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-进入班级-作业/考试",
                System.currentTimeMillis());
    }

    /**
     * 学习记录
     */
    public static void openStudentLearningRecords() {
        // Learning records under the student 更多 menu.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "5149",
                "课程-课程列表（全部课程，我教的课，我学的课）-进入我学的一门课-更多-学习记录",
                System.currentTimeMillis());
    }

    /**
     * 上传封面
     */
    public static void openUploadCourseCover() {
        // Cover upload during course creation.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "5005",
                "课程-新建课程-上传封面", System.currentTimeMillis());
    }

    /**
     * 我学的课
     */
    public static void openMyLearningCourses() {
        // Two-segment label, the counterpart of openMyTeachingCourses (5001).
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "5002",
                "课程-我学的课", System.currentTimeMillis());
    }

    /**
     * 讨论（我教的课）
     */
    public static void openDiscussion() {
        // Course-level discussion in a taught course.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "5101",
                "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-讨论",
                System.currentTimeMillis());
    }

    /**
     * 任务（学生）
     */
    public static void openStudentTasks() {
        // Student tasks; notifications 5133, discussion 5138, homework or exam 5139 and topic
        // discussion 5140 extend this path.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "5132",
                "课程-课程列表（全部课程，我教的课，我学的课）-进入我学的一门课-任务",
                System.currentTimeMillis());
    }

    /**
     * 考试（我教的课）
     */
    public static void openExams() {
        // Exams of a taught course, separate from homework 5089.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "5095",
                "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-考试",
                System.currentTimeMillis());
    }

    /**
     * 讨论（学生）
     */
    public static void openStudentTaskDiscussion() {
        // Task discussion, distinct from the topic discussion event 5140.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "5138",
                "课程-课程列表（全部课程，我教的课，我学的课）-进入我学的一门课-任务-讨论",
                System.currentTimeMillis());
    }

    /**
     * 管理（我教的课）
     */
    public static void openManagement() {
        // Parent of the management events 5109 to 5113 and 5110's class management branch.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "5108",
                "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-管理",
                System.currentTimeMillis());
    }

    /**
     * 通知（学生）
     */
    public static void openStudentTaskNotifications() {
        // Student task notifications.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "5133",
                "课程-课程列表（全部课程，我教的课，我学的课）-进入我学的一门课-任务-通知",
                System.currentTimeMillis());
    }

    /**
     * Class management: the class QR code was opened.
     */
    public static void qrCodeClick() {
        // Class management QR code; the dialog action event 5152 extends this label with 操作.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "5151",
                "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-管理-班级管理-二维码",
                System.currentTimeMillis());
    }

    /**
     * Class management: an action of the QR code dialog was chosen.
     */
    public static void qrCodeDialogAction() {
        // One segment below 5151.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "5152",
                "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-管理-班级管理-二维码-操作",
                System.currentTimeMillis());
    }

    /**
     * Class management: the class settings were opened.
     */
    public static void classSettingClick() {
        // Class settings from class management.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "5153",
                "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-管理-班级管理-班级设置",
                System.currentTimeMillis());
    }

    /**
     * Class management: adding members was started.
     */
    public static void addMemberClick() {
        // Adding members from class management.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "5154",
                "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-管理-班级管理-添加成员",
                System.currentTimeMillis());
    }

    /**
     * Class management: the class name was tapped to rename the class.
     */
    public static void classNameClick() {
        // Class name from class management; codes 5151 to 5155 continue the numbering after 5150.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "5155",
                "课程-课程列表（全部课程，我教的课，我学的课）-进入我教的一门课-管理-班级管理-班级名称",
                System.currentTimeMillis());
    }
}
