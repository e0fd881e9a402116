/*
 * Records group (小组) user actions as analytics events through EventRecorder.saveUserEvent, always
 * with the application from the AppLifecycleManager singleton and the current time in
 * milliseconds. Parameterless methods send one fixed id and label. The methods taking an index
 * pick an id and label from an if-else chain, so one method covers a family of related screens or
 * buttons. The fixed ids together cover 7000 to 7062 without gaps, while logEvent builds ids from
 * 7100 upward at run time. No state is shared, so calls are independent and may come in any order.
 */
package app.course.track;

import app.analytics.EventRecorder;
import app.base.lifecycle.AppLifecycleManager;

/**
 * 小组日志统计
 */

public class GroupLogger {
    public static final int MAX_ITEMS = 300;

    /**
     * Id 7002 lies between logGroupSelect's first two ids, which is why that method jumps from
     * 7001 to 7003.
     */
    public static void logGroupCreateFolder() {
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "7002", "小组-建文件夹", System.currentTimeMillis());
    }

    /**
     * Records a group action that has no event of its own: the id is 7100 plus index.
     */
    public static void logEvent(int index) {
        // The id is computed rather than fixed: index 5 gives "7105" with label "小组-操作5", and
        // index 0 gives 7100, above every fixed id in this class (highest 7062).
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), String.valueOf(7100 + index), "小组-操作" + index, System.currentTimeMillis());
    }

    public static void logGroupList() {
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "7000", "小组列表", System.currentTimeMillis());
    }

    /**
     * Index 0–6 maps to ids 7016–7022, one per step of creating a group, so the id equals 7016
     * plus index; for example index 3 gives 7019.
     */
    public static void logGroupCreate(int index) {
        String formatId = "";
        String formatName = "";
        if (index == 0) {
            formatId = "7016";
            formatName = "小组-新建小组";
        } else if (index == 1) {
            formatId = "7017";
            formatName = "小组-新建小组-小组邀请码";
        } else if (index == 2) {
            formatId = "7018";
            formatName = "小组-新建小组-添加成员";
        } else if (index == 3) {
            formatId = "7019";
            formatName = "小组-新建小组-添加成员-组织架构";
        } else if (index == 4) {
            formatId = "7020";
            formatName = "小组-新建小组-添加成员-组织架构-邀请语发送";
        } else if (index == 5) {
            formatId = "7021";
            formatName = "小组-新建小组-添加成员-团队";
        } else if (index == 6) {
            formatId = "7022";
            formatName = "小组-新建小组-添加成员-团队--邀请语发送";
        }
        // An index outside 0–6 matches no branch, and the event is still saved with both id and
        // label as empty strings; every other index method here does the same for indexes outside
        // its range.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), formatId, formatName, System.currentTimeMillis());
    }

    /**
     * Index 0–4 maps to 7052–7056: opening topic management, then creating a folder, selecting a
     * topic, and deleting or moving the selection.
     */
    public static void logGroupTopicManage(int index) {
        String formatId = "";
        String formatName = "";
        if (index == 0) {
            formatId = "7052";
            formatName = "小组-打开小组-话题管理";
        } else if (index == 1) {
            formatId = "7053";
            formatName = "小组-打开小组-话题管理-建文件夹";
        } else if (index == 2) {
            formatId = "7054";
            formatName = "小组-打开小组-话题管理-选中话题";
        } else if (index == 3) {
            formatId = "7055";
            formatName = "小组-打开小组-话题管理-选中话题-删除";
        } else if (index == 4) {
            formatId = "7056";
            formatName = "小组-打开小组-话题管理-选中话题-移动";
        }
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), formatId, formatName, System.currentTimeMillis());
    }

    /**
     * Index 0–5 maps to 7057–7062. Index 0 opens the sort choice, 1–4 are the sort orders
     * (default, post time, likes, replies), and 5 is cancel.
     */
    public static void logGroupTopicSort(int index) {
        String formatId = "";
        String formatName = "";
        if (index == 0) {
            formatId = "7057";
            formatName = "小组-打开小组-话题排序";
        } else if (index == 1) {
            formatId = "7058";
            formatName = "小组-打开小组-话题排序-默认排序";
        } else if (index == 2) {
            formatId = "7059";
            formatName = "小组-打开小组-话题排序-按发帖时间";
        } else if (index == 3) {
            formatId = "7060";
            formatName = "小组-打开小组-话题排序-按点赞数";
        } else if (index == 4) {
            formatId = "7061";
            formatName = "小组-打开小组-话题排序-按回复数";
        } else if (index == 5) {
            formatId = "7062";
            formatName = "小组-打开小组-话题排序-取消";
        }
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), formatId, formatName, System.currentTimeMillis());
    }

    /**
     * Index 0–6 maps to 7023–7029, covering opening a group, its detail page and exit, and the
     * topic actions view, write, comment and like.
     */
    public static void logGroupOpen(int index) {
        String formatId = "";
        String formatName = "";
        if (index == 0) {
            formatId = "7023";
            formatName = "小组-打开小组";
        } else if (index == 1) {
            formatId = "7024";
            formatName = "小组-打开小组-小组详情";
        } else if (index == 2) {
            formatId = "7025";
            formatName = "小组-打开小组-小组详情-退出";
        } else if (index == 3) {
            formatId = "7026";
            formatName = "小组-打开小组-话题";
        } else if (index == 4) {
            formatId = "7027";
            formatName = "小组-打开小组-话题-写话题";
        } else if (index == 5) {
            formatId = "7028";
            formatName = "小组-打开小组-话题-评论";
        } else if (index == 6) {
            formatId = "7029";
            formatName = "小组-打开小组-话题-赞";
        }
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), formatId, formatName, System.currentTimeMillis());
    }

    /**
     * Index 0–15 maps to 7030–7045, so the id is 7030 plus index. Index 0 is the forward action
     * itself, 1–7 are direct targets, 8 opens the "more" menu, and 9–15 are targets inside it; for
     * example index 10 gives 7040.
     */
    public static void logGroupTopicForward(int index) {
        String formatId = "";
        String formatName = "";
        if (index == 0) {
            formatId = "7030";
            formatName = "小组-打开小组-话题-转发";
        } else if (index == 1) {
            formatId = "7031";
            formatName = "小组-打开小组-话题-转发-笔记";
        } else if (index == 2) {
            formatId = "7032";
            formatName = "小组-打开小组-话题-转发-小组";
        } else if (index == 3) {
            formatId = "7033";
            formatName = "小组-打开小组-话题-转发-消息";
        } else if (index == 4) {
            formatId = "7034";
            formatName = "小组-打开小组-话题-转发-云盘";
        } else if (index == 5) {
            formatId = "7035";
            formatName = "小组-打开小组-话题-转发-QQ";
        } else if (index == 6) {
            formatId = "7036";
            formatName = "小组-打开小组-话题-转发-微信";
        } else if (index == 7) {
            formatId = "7037";
            formatName = "小组-打开小组-话题-转发-通知";
        } else if (index == 8) {
            formatId = "7038";
            formatName = "小组-打开小组-话题-转发-更多";
        } else if (index == 9) {
            formatId = "7039";
            formatName = "小组-打开小组-话题-转发-更多-站内信函";
        } else if (index == 10) {
            formatId = "7040";
            formatName = "小组-打开小组-话题-转发-更多-朋友圈";
        } else if (index == 11) {
            formatId = "7041";
            formatName = "小组-打开小组-话题-转发-更多-通讯录";
        } else if (index == 12) {
            formatId = "7042";
            formatName = "小组-打开小组-话题-转发-更多-邮箱";
        } else if (index == 13) {
            formatId = "7043";
            formatName = "小组-打开小组-话题-转发-更多-课程";
        } else if (index == 14) {
            formatId = "7044";
            formatName = "小组-打开小组-话题-转发-更多-二维码";
        } else if (index == 15) {
            formatId = "7045";
            formatName = "小组-打开小组-话题-转发-更多-复制链接";
        }
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), formatId, formatName, System.currentTimeMillis());
    }

    /**
     * Index 0–3 maps to 7048–7051, directly after the topic material ids 7046–7047 and before
     * topic management at 7052.
     */
    public static void logGroupManage(int index) {
        String formatId = "";
        String formatName = "";
        if (index == 0) {
            formatId = "7048";
            formatName = "小组-打开小组-小组管理";
        } else if (index == 1) {
            formatId = "7049";
            formatName = "小组-打开小组-小组管理-小组统计";
        } else if (index == 2) {
            formatId = "7050";
            formatName = "小组-打开小组-小组管理-小组设置";
        } else if (index == 3) {
            formatId = "7051";
            formatName = "小组-打开小组-小组管理-添加成员";
        }
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), formatId, formatName, System.currentTimeMillis());
    }

    /**
     * Only index 0 and 1 are mapped, to 7046 and 7047, filling the gap between the forward ids (up
     * to 7045) and logGroupManage (from 7048).
     */
    public static void logGroupTopicMaterial(int index) {
        String formatId = "";
        String formatName = "";
        if (index == 0) {
            formatId = "7046";
            formatName = "小组-打开小组-话题-资料";
        } else if (index == 1) {
            formatId = "7047";
            formatName = "小组-打开小组-话题-资料-收藏";
        }
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), formatId, formatName, System.currentTimeMillis());

    }

    /**
     * Index 0–2 maps to 7013–7015, directly after the last logGroupSelect id, 7012.
     */
    public static void logGroupBatchEdit(int index) {
        String formatId = "";
        String formatName = "";
        if (index == 0) {
            formatId = "7013";
            formatName = "小组-批量编辑";
        } else if (index == 1) {
            formatId = "7014";
            formatName = "小组-批量编辑-选中小组";
        } else if (index == 2) {
            formatId = "7015";
            formatName = "小组-批量编辑-选中小组-移动";
        }
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), formatId, formatName, System.currentTimeMillis());
    }

    /**
     * Index 0 gives 7001, while index 1–10 give 7003–7012, that is 7002 plus index, since 7002
     * belongs to logGroupCreateFolder; for example index 6 gives 7008.
     */
    public static void logGroupSelect(int index) {
        String formatId = "";
        String formatName = "";
        if (index == 0) {
            formatId = "7001";
            formatName = "小组列表-选中小组-";
        } else if (index == 1) {
            formatId = "7003";
            formatName = "小组-选中文件夹";
        } else if (index == 2) {
            formatId = "7004";
            formatName = "小组-选中文件夹-置顶";
        } else if (index == 3) {
            formatId = "7005";
            formatName = "小组-选中文件夹-取消置顶";
        } else if (index == 4) {
            formatId = "7006";
            formatName = "小组-选中文件夹-移动";
        } else if (index == 5) {
            formatId = "7007";
            formatName = "小组-选中文件夹-重命名";
        } else if (index == 6) {
            formatId = "7008";
            formatName = "小组-选中文件夹-删除";
        } else if (index == 7) {
            formatId = "7009";
            formatName = "小组-选中小组-置顶";
        } else if (index == 8) {
            formatId = "7010";
            formatName = "小组-选中小组-取消置顶";
        } else if (index == 9) {
            formatId = "7011";
            formatName = "小组-选中小组-移动";
        } else if (index == 10) {
            formatId = "7012";
            formatName = "小组-选中小组-退出";
        }
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), formatId, formatName, System.currentTimeMillis());
    }
}
