package app.launch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 资源分类（cataid）的名称，以及按分类区分应用与订阅资源。
 */
public class CategoryConstants {

    /**
     * Display name of each cataid, in the order the categories are listed.
     */
    public static final Map<String, String> cataNames = new LinkedHashMap<String, String>() {
        {
            put("100000001", "专题");
            put("100000002", "课程");
            put("100000003", "应用");
            put("100000004", "书架");
            put("100000005", "报纸");
            put("100000006", "期刊");
            put("100000008", "网络阅读");
            put("100000009", "应用");
            put("100000011", "视频");
            put("100000012", "有声读物");
            put("100000013", "小组");
            put("100000014", "文件夹");
            put("100000015", "网页");
            put("100000016", "视频");
            put("100000017", "文件夹");
            put("100000018", "网页");
            put("100000019", "云盘");
            put("100000020", "话题");
            put("100000021", "笔记");
            put("100000022", "直播");
            put("100000023", "笔记本");
            put("100000024", "小组");
            put("100000026", "微课");
            put("100000027", "精品课");
            put("100000028", "通知");
            put("100000031", "邀请码");
            put("100000032", "课程");
            put("100000033", "课程活动");
            put("100000034", "课程");
            put("100000035", "活动");
            put("100000036", "云盘文件夹");
        }
    };

    /**
     * Every cataid the app knows how to show; resources of other categories are left out of lists.
     */
    public static final List<String> CATAIDS = new ArrayList<>(cataNames.keySet());

    // 以应用（AppInfo）为内容的分类
    public static final List<String> APP_CATAIDS = Arrays.asList("100000001", "100000003", "100000006", "100000009");

    // 订阅的报纸、网络阅读、视频与电台
    public static final List<String> RSS_CATAIDS = Arrays.asList("100000005", "100000008", "100000011", "100000012");

    public static boolean isAppCataid(String cataid) {
        return cataid != null && APP_CATAIDS.contains(cataid);
    }

    public static boolean isRssCataid(String cataid) {
        return cataid != null && RSS_CATAIDS.contains(cataid);
    }
}
