/*
 * Turns note-screen user actions into analytics events. Every public static method passes four
 * things to EventRecorder.saveUserEvent: the application object from the AppLifecycleManager
 * singleton, a numeric event id string, a matching path-style label, and the current epoch
 * milliseconds. The class keeps no fields, so nothing here orders or deduplicates calls. Only
 * reportFolderShare picks its id and label from an argument; every other method sends a hard-coded
 * pair.
 */
package app.course.track;

import app.analytics.EventRecorder;
import app.base.lifecycle.AppLifecycleManager;

/**
 * 笔记相关埋点
 */
public class NoteEventReporter {
    //笔记 我的 转发 更多 课程
    public static void reportMineForwardMoreCourse() {
        // Id 3025 is the course target under the 3024 more-menu. It is declared ahead of its
        // parent event, but static methods do not depend on declaration order.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "3025", "笔记-我的-转发-更多-课程", System.currentTimeMillis());
    }
    //笔记 我的 转发 更多 站内信
    public static void reportMineForwardMoreInbox() {
        // Id 3027 is the last of the 3024 more-menu targets, beside 3025 for course and 3026 for
        // contacts.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "3027", "笔记-我的-转发-更多-站内信", System.currentTimeMillis());
    }

    //3019	笔记-我的-转发-笔记
    public static void reportMineForwardNote() {
        // Ids for the user's own notes run from 3015 to 3027. Each one has a special-follow twin
        // 13 higher, so 3019 pairs with 3032.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "3019", "笔记-我的-转发-笔记", System.currentTimeMillis());
    }

    //3023	笔记-我的-转发-通知
    public static void reportMineForwardNotice() {
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "3023", "笔记-我的-转发-通知", System.currentTimeMillis());
    }

    //3022	笔记-我的-转发-云盘
    public static void reportMineForwardCloud() {
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "3022", "笔记-我的-转发-云盘", System.currentTimeMillis());
    }


    //3017	笔记-我的-赞
    public static void reportMineLike() {
        // Like is 3017 here and 3030 in the special-follow feed, the same offset of 13.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "3017", "笔记-我的-赞", System.currentTimeMillis());
    }

    //3016	笔记-我的-评论
    public static void reportMineComment() {
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "3016", "笔记-我的-评论", System.currentTimeMillis());
    }

    //3999	笔记
    public static void reportNote() {
        // 3999 stands apart from the 3000 to 3044 range used by every other method in this class.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "3999", "笔记", System.currentTimeMillis());
    }

    //3000	笔记-笔记本
    public static void reportNotebook() {
        // Notebook actions take the low ids, 3000 to 3014, including the four folder-scope cases
        // inside reportFolderShare.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "3000", "笔记-笔记本", System.currentTimeMillis());
    }

    //3011	笔记-笔记本-笔记文件夹-共享范围
    public static void reportNotebookSharedScope() {
        // 3011 sits under an existing note folder, distinct from 3003, the scope step inside
        // folder creation while writing a note.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "3011", "笔记-笔记本-笔记文件夹-共享范围", System.currentTimeMillis());
    }

    //3001	笔记-笔记本-草稿箱
    public static void reportNotebookDrafts() {
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "3001", "笔记-笔记本-草稿箱", System.currentTimeMillis());
    }

    //3014	笔记-笔记本-回收站
    public static void reportNotebookRecycleBin() {
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "3014", "笔记-笔记本-回收站", System.currentTimeMillis());
    }

    //3041	笔记-分组管理
    public static void reportGroupManagement() {
        // Group management uses 3041 to 3044. The labels for 3042 to 3044 drop the leading note
        // segment.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "3041", "笔记-分组管理", System.currentTimeMillis());
    }

    //3044	分组管理-新建分组-添加人员
    public static void reportGroupAddMembers() {
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "3044", "分组管理-新建分组-添加人员", System.currentTimeMillis());
    }

    //3042	分组管理-特别关注
    public static void reportGroupSpecialFollow() {
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "3042", "分组管理-特别关注", System.currentTimeMillis());
    }

    //3043	分组管理-新建分组
    public static void reportGroupCreate() {
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "3043", "分组管理-新建分组", System.currentTimeMillis());
    }

    //按共享范围上报建文件夹事件，未知取值按私有处理
    public static void reportFolderShare(int value) {
        // Both locals start unassigned. Java accepts the call below only because every path
        // through the switch, default included, assigns both.
        String eventId;
        String eventName;
        // Scope codes map 0 to private (3004), 1 to friends (3006), 2 to specified viewers (3007)
        // and 3 to public (3005), so the ids do not follow code order.
        switch (value) {
            // Case 0 has no break and falls into default, so 0, -1 or 9 all produce 3004, the
            // private-folder event.
            case 0:
                // 私有
            default:
                eventId = "3004";
                eventName = "笔记-笔记本-写笔记-建文件夹-私有";
                break;
            case 1:
                // 共享给好友
                eventId = "3006";
                eventName = "笔记-笔记本-写笔记-建文件夹-共享给好友";
                break;
            case 2:
                // 共享（指定人可见）
                eventId = "3007";
                eventName = "笔记-笔记本-写笔记-建文件夹-共享给（指定人可见）";
                break;
            case 3:
                // 公开
                eventId = "3005";
                eventName = "笔记-笔记本-写笔记-建文件夹-公开";
                break;
        }
        // A single event is sent per call, with the timestamp taken only after the branch has been
        // chosen.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), eventId, eventName, System.currentTimeMillis());
    }

    //3012	笔记-笔记本-笔记文件夹-批量编辑
    public static void reportFolderBatchEdit() {
        // 3012 is batch edit inside a folder; batch edit on the notebook itself has its own id,
        // 3010.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "3012", "笔记-笔记本-笔记文件夹-批量编辑", System.currentTimeMillis());
    }

    //3002	笔记-笔记本-写笔记
    public static void reportNotebookWriteNote() {
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "3002", "笔记-笔记本-写笔记", System.currentTimeMillis());
    }

    //3003	笔记-笔记本-写笔记-建文件夹-共享范围
    public static void reportNotebookWriteShareScope() {
        // 3003 is the scope step of folder creation; its per-scope children, 3004 to 3007, are
        // sent by reportFolderShare.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "3003", "笔记-笔记本-写笔记-建文件夹-共享范围", System.currentTimeMillis());
    }
    
    //3013	笔记-笔记本-笔记文件夹-一键专题
    public static void reportNotebookOneKeyTopic() {
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "3013", "笔记-笔记本-笔记文件夹-一键专题", System.currentTimeMillis());
    }

    //3008	笔记-笔记本-写笔记-笔记编辑
    public static void reportNotebookEditNote() {
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "3008", "笔记-笔记本-写笔记-笔记编辑", System.currentTimeMillis());
    }

    //3009	笔记-笔记本-写笔记-笔记编辑-完成
    public static void reportNotebookEditDone() {
        // 3009 is the finish step under 3008, and both carry the write-note prefix of 3002.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "3009", "笔记-笔记本-写笔记-笔记编辑-完成", System.currentTimeMillis());
    }

    //3028	笔记-特别关注
    public static void reportSpecialFollow() {
        // Special-follow ids 3028 to 3040 mirror the own-note ids 3015 to 3027, each 13 higher.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "3028", "笔记-特别关注", System.currentTimeMillis());
    }

    //3031	笔记-特别关注-转发
    public static void reportSpecialFollowForward() {
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "3031", "笔记-特别关注-转发", System.currentTimeMillis());
    }
    //3034	笔记-特别关注-转发-消息
    public static void reportSpecialFollowForwardMessage() {
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "3034", "笔记-特别关注-转发-消息", System.currentTimeMillis());
    }
    //3033	笔记-特别关注-转发-小组
    public static void reportSpecialFollowForwardGroup() {
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "3033", "笔记-特别关注-转发-小组", System.currentTimeMillis());
    }

    //3037	笔记-特别关注-转发-更多
    public static void reportSpecialFollowForwardMore() {
        // 3037 is the more-menu parent of 3038, 3039 and 3040, matching 3024 for own notes.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "3037", "笔记-特别关注-转发-更多", System.currentTimeMillis());
    }
    //3039	笔记-特别关注-转发-更多-通讯录
    public static void reportSpecialFollowForwardMoreCallLog() {
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "3039", "笔记-特别关注-转发-更多-通讯录", System.currentTimeMillis());
    }
    //3038	笔记-特别关注-转发-更多-课程
    public static void reportSpecialFollowForwardMoreCourse() {
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "3038", "笔记-特别关注-转发-更多-课程", System.currentTimeMillis());
    }
    //3040	笔记-特别关注-转发-更多-站内信
    public static void reportSpecialFollowForwardMoreInbox() {
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "3040", "笔记-特别关注-转发-更多-站内信", System.currentTimeMillis());
    }

    //3032	笔记-特别关注-转发-笔记
    public static void reportSpecialFollowForwardNote() {
        // 3032 equals 3019 + 13, the forward-to-note twin in the user's own notes.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "3032", "笔记-特别关注-转发-笔记", System.currentTimeMillis());
    }
    //3036	笔记-特别关注-转发-通知
    public static void reportSpecialFollowForwardNotice() {
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "3036", "笔记-特别关注-转发-通知", System.currentTimeMillis());
    }
    //3035	笔记-特别关注-转发-云盘
    public static void reportSpecialFollowForwardCloud() {
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "3035", "笔记-特别关注-转发-云盘", System.currentTimeMillis());
    }

    //3030	笔记-特别关注-赞
    public static void reportSpecialFollowLike() {
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "3030", "笔记-特别关注-赞", System.currentTimeMillis());
    }

    //3029	笔记-特别关注-评论
    public static void reportSpecialFollowComment() {
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "3029", "笔记-特别关注-评论", System.currentTimeMillis());
    }


    //3015	笔记-我的
    public static void reportMine() {
        // 3015 is the root of the own-notes branch whose children run 3016 to 3027.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "3015", "笔记-我的", System.currentTimeMillis());
    }

    //3018	笔记-我的-转发
    public static void reportMineForward() {
        // 3018 is the forward parent of targets 3019 to 3024.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "3018", "笔记-我的-转发", System.currentTimeMillis());
    }
    //3021	笔记-我的-转发-消息
    public static void reportMineForwardMessage() {
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "3021", "笔记-我的-转发-消息", System.currentTimeMillis());
    }
    //3020	笔记-我的-转发-小组
    public static void reportMineForwardGroup() {
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "3020", "笔记-我的-转发-小组", System.currentTimeMillis());
    }
    //3024	笔记-我的-转发-更多
    public static void reportMineForwardMore() {
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "3024", "笔记-我的-转发-更多", System.currentTimeMillis());
    }
    //3026	笔记-我的-转发-更多-通讯录
    public static void reportMineForwardMoreCallLog() {
        // 3026 is the contacts target under 3024, twin of 3039.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "3026", "笔记-我的-转发-更多-通讯录", System.currentTimeMillis());
    }

    //3010	笔记-笔记本-批量编辑
    public static void reportNotebookBatchEdit() {
        // 3010 covers batch edit at notebook level, unlike 3012, which is scoped to a folder.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "3010", "笔记-笔记本-批量编辑", System.currentTimeMillis());
    }
}
