/*
 * Records cloud-drive user actions as analytics events. Each public static method makes exactly
 * one call to EventRecorder.saveUserEvent. The call passes the application from the
 * AppLifecycleManager singleton, a fixed event id string, a fixed Chinese label and the current
 * wall-clock time in milliseconds. The class holds no state, so the methods are independent and
 * may be called in any order or repeatedly, each call producing a separate event. The 24 ids are
 * distinct and together cover 6002 to 6025 without gaps: the personal drive uses 6002–6017, with
 * the shared-with-me folder actions grouped at 6008–6014, and the unit drive uses 6018–6025.
 */
package app.course.track;

import app.analytics.EventRecorder;
import app.base.lifecycle.AppLifecycleManager;

/**
 * 云盘日志统计
 */

public class CloudDriveLogger {
    /**
     * 云盘-共享给我的文件夹中-批量编辑-删除
     */
    public static void logShareBatchDelete() {
        // Id 6014 closes the shared-with-me block 6008–6014. Ids are plain string literals, so a
        // new event here needs a value not yet used; for example 6026 follows the current highest,
        // 6025.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "6014",
                "云盘-共享给我的文件夹中-批量编辑-删除", System.currentTimeMillis());
    }

    /**
     * 云盘-批量编辑-选中-删除
     */
    public static void logBatchSelectDelete() {
        // The timestamp is read when the method runs, so it records the moment of the call;
        // invoking it later than the user action shifts the logged time by that delay.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "6006",
                "云盘-批量编辑-选中-删除", System.currentTimeMillis());
    }

    /**
     * 云盘-批量编辑-选中-移动
     */
    public static void logBatchSelectMove() {
        // Move is 6015, after the shared block, so personal-drive ids are not grouped by screen:
        // they sit at 6002–6007 and 6015–6017 around the shared-with-me range.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "6015",
                "云盘-批量编辑-选中-移动", System.currentTimeMillis());
    }

    /**
     * 云盘-分类
     */
    public static void logCategory() {
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "6017",
                "云盘-分类", System.currentTimeMillis());
    }

    /**
     * 云盘-共享给我的文件夹中删除
     */
    public static void logShareFolderDelete() {
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "6011",
                "云盘-共享给我的文件夹中删除", System.currentTimeMillis());
    }

    /**
     * 云盘详情页面
     */
    public static void logDetailPage() {
        // The application is fetched from the singleton on every call instead of being cached in a
        // field, which keeps the class without any state of its own.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "6016",
                "云盘详情页面", System.currentTimeMillis());
    }

    /**
     * 云盘-建文件夹
     */
    public static void logCreateFolder() {
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "6004",
                "云盘-建文件夹", System.currentTimeMillis());
    }

    /**
     * 云盘-共享给我的文件夹中-新建文件夹
     */
    public static void logShareCreateFolder() {
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "6013",
                "云盘-共享给我的文件夹中-新建文件夹", System.currentTimeMillis());
    }

    /**
     * 云盘-电脑上传
     */
    public static void logPcUpload() {
        // Computer upload (6003) and mobile upload (6002) are separate events, and the unit drive
        // has its own mobile upload, 6019, so uploads in the two drives are counted under
        // different ids.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "6003",
                "云盘-电脑上传", System.currentTimeMillis());
    }

    /**
     * 云盘-手机上传
     */
    public static void logMobileUpload() {
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "6002",
                "云盘-手机上传", System.currentTimeMillis());
    }

    /**
     * 云盘-共享给我的文件夹中-手机上传
     */
    public static void logShareMobileUpload() {
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "6012",
                "云盘-共享给我的文件夹中-手机上传", System.currentTimeMillis());
    }

    /**
     * 云盘-共享给我的文件夹中重命名
     */
    public static void logShareRename() {
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "6010",
                "云盘-共享给我的文件夹中重命名",
                System.currentTimeMillis());
    }

    /**
     * 云盘-搜索
     */
    public static void logSearch() {
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "6007",
                "云盘-搜索", System.currentTimeMillis());
    }

    /**
     * 云盘-共享给我的文件夹
     */
    public static void logShareFolder() {
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "6008",
                "云盘-共享给我的文件夹",
                System.currentTimeMillis());
    }

    /**
     * 云盘-共享给我的文件夹列表
     */
    public static void logShareFolderList() {
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "6009",
                "云盘-共享给我的文件夹列表",
                System.currentTimeMillis());
    }

    /**
     * 云盘-批量编辑-排序
     */
    public static void logBatchSort() {
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "6005",
                "云盘-批量编辑-排序", System.currentTimeMillis());
    }

    /**
     * 单位云盘-删除
     */
    public static void logUnitDelete() {
        // Unit-drive ids start at 6018 and follow neither source order nor the personal-drive
        // order; for example delete is 6021 here but 6006 in the personal drive.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "6021",
                "单位云盘-删除", System.currentTimeMillis());
    }

    /**
     * 单位云盘-列表
     */
    public static void logUnitList() {
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "6018",
                "单位云盘-列表", System.currentTimeMillis());
    }

    /**
     * 单位云盘-移动
     */
    public static void logUnitMove() {
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "6024",
                "单位云盘-移动", System.currentTimeMillis());
    }

    /**
     * 单位云盘-新建文件夹
     */
    public static void logUnitCreateFolder() {
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "6022",
                "单位云盘-新建文件夹", System.currentTimeMillis());
    }

    /**
     * 单位云盘-手机上传
     */
    public static void logUnitMobileUpload() {
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "6019",
                "单位云盘-手机上传", System.currentTimeMillis());
    }

    /**
     * 单位云盘-重命名
     */
    public static void logUnitRename() {
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "6025",
                "单位云盘-重命名", System.currentTimeMillis());
    }

    /**
     * 单位云盘-搜索
     */
    public static void logUnitSearch() {
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "6023",
                "单位云盘-搜索", System.currentTimeMillis());
    }

    /**
     * 单位云盘-云盘上传
     */
    public static void logUnitUpload() {
        // Unit-drive cloud upload is 6020, distinct from unit-drive mobile upload, 6019, and it is
        // the only upload event in this class not split by device.
        EventRecorder.saveUserEvent(AppLifecycleManager.getInstance().getApplication(), "6020",
                "单位云盘-云盘上传", System.currentTimeMillis());
    }
}
