/*
 * Records events for the personal tab, its account-management and to-do entries, profile pages and
 * settings screens through EventRecorder. Every method is a stateless static one-liner of the same
 * shape and differs only in its code string and label, so the methods can be called in any order.
 * Each call fetches the application from AppLifecycleManager's singleton at call time rather than
 * holding a reference to it.
 */
package app.course.track;

import app.analytics.EventRecorder;
import app.base.lifecycle.AppLifecycleManager;

/**
 * There are no fields and only static methods, so nothing is shared between calls and each method
 * can be called on its own.
 */
public class MineReporter {
    /**
     * Each method passes the application, its constant code string, its label and the current time
     * in milliseconds, read when the method is invoked.
     */
    public static void reportMine() {
        // 我
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "4999", "我", System.currentTimeMillis());
    }

    public static void reportMineAccount() {
        // 我-账号管理
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "4000", "我-账号管理", System.currentTimeMillis());
    }

    /**
     * The full-width parentheses in the label are part of the string that is sent, so keep them
     * exactly as written if the label is edited.
     */
    public static void reportMineAddUnit() {
        // 我-账号管理-添加单位（单位验证）
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "4005", "我-账号管理-添加单位（单位验证）", System.currentTimeMillis());
    }

    public static void reportMineChangeAvatar() {
        // 我-账号管理-换头像
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "4001", "我-账号管理-换头像", System.currentTimeMillis());
    }

    public static void reportMineEditDescription() {
        // 我-账号管理-修改描述
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "4003", "我-账号管理-修改描述", System.currentTimeMillis());
    }

    public static void reportMineEditPhone() {
        // 我-账号管理-修改手机号
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "4004", "我-账号管理-修改手机号", System.currentTimeMillis());
    }

    public static void reportMineEditGender() {
        // 我-账号管理-修改性别
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "4002", "我-账号管理-修改性别", System.currentTimeMillis());
    }

    /**
     * The tab entries from bookshelf to settings use codes 4010 to 4016, one per method, with no
     * gaps or duplicates.
     */
    public static void reportMineBookshelf() {
        // 我-书架
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "4011", "我-书架", System.currentTimeMillis());
    }

    public static void reportMineCloudDrive() {
        // 我-云盘
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "4012", "我-云盘", System.currentTimeMillis());
    }

    public static void reportMineCourse() {
        // 我-课程
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "4010", "我-课程", System.currentTimeMillis());
    }

    public static void reportMineEditProfile() {
        // 我-编辑资料
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "4016", "我-编辑资料", System.currentTimeMillis());
    }

    public static void reportMineGroup() {
        // 我-小组
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "4013", "我-小组", System.currentTimeMillis());
    }

    /**
     * Code 4006 belongs to the same 4000 to 4006 run as the other account-management events, even
     * though it is declared after reportMineGroup.
     */
    public static void reportMineInviteCode() {
        // 我-账号管理-打开我的邀请码
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "4006", "我-账号管理-打开我的邀请码", System.currentTimeMillis());
    }

    public static void reportMineNotebook() {
        // 我-笔记本
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "4014", "我-笔记本", System.currentTimeMillis());
    }

    public static void reportMineTodo() {
        // 我-待办事项
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "4007", "我-待办事项", System.currentTimeMillis());
    }

    /**
     * The add and delete events each record one fixed code and carry nothing about which item was
     * added or removed.
     */
    public static void reportMineTodoAdd() {
        // 我-待办事项-添加新事项
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "4008", "我-待办事项-添加新事项", System.currentTimeMillis());
    }

    public static void reportMineTodoDelete() {
        // 我-待办事项-删除事项
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "4009", "我-待办事项-删除事项", System.currentTimeMillis());
    }

    public static void reportMineSettings() {
        // 我-设置
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "4015", "我-设置", System.currentTimeMillis());
    }

    /**
     * Own-profile views use code "2120" and views of other users' profiles use "21201"; the two
     * differ only by a trailing digit, so keep them distinct when editing.
     */
    public static void reportMyProfileView() {
        // 看我的个人主页
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "2120", "看我的个人主页", System.currentTimeMillis());
    }

    public static void reportOtherProfileView() {
        // 看他人个人主页
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "21201", "看他人个人主页", System.currentTimeMillis());
    }

    /**
     * Records only the message action from another user's profile; viewing that profile is
     * recorded by a separate call.
     */
    public static void reportOtherProfileMessage() {
        // 他人个人主页发送私信
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "2119", "他人个人主页发送私信", System.currentTimeMillis());
    }

    /**
     * Despite the show prefix, this and the other show methods only record an event; none of them
     * opens or displays anything.
     */
    public static void showMessagePushSettings() {
        // 设置-消息推送设置
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "7066", "设置-消息推送设置", System.currentTimeMillis());
    }

    public static void showChangePassword() {
        // 设置-修改密码
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "7065", "设置-修改密码", System.currentTimeMillis());
    }

    public static void showAbout() {
        // 设置-关于
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "7070", "设置-关于", System.currentTimeMillis());
    }

    public static void showAccountManagement() {
        // 设置-账号管理
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "7064", "设置-账号管理", System.currentTimeMillis());
    }

    public static void showEyeProtection() {
        // 设置-护眼模式
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "7068", "设置-护眼模式", System.currentTimeMillis());
    }

    public static void showHelpCenter() {
        // 设置-帮助中心
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "7069", "设置-帮助中心", System.currentTimeMillis());
    }

    /**
     * The seven settings events use codes 7064 to 7070, one per method, with no duplicates.
     */
    public static void showLanguageSettings() {
        // 设置-语言设置
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "7067", "设置-语言设置", System.currentTimeMillis());
    }
}
