package com.elnoren.mobile.study.home.mainpage;

import android.text.TextUtils;

import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;

/**
 * Kinds of items in the home recommend feed. A RESOURCE item is one recommended resource; a
 * CLOUMN item (the server's spelling) is a column of resources of one column type.
 */
public class RecommendType {

    public static final String DATA_RESOURCE = "RESOURCE";
    public static final String DATA_COLUMN = "CLOUMN";

    /**
     * Row kinds of the recommend list; RecommendAdapter uses the ordinals as view types.
     */
    public enum AdapterType {
        ITEM_TYPE_RECOMMEND,
        ITEM_TYPE_RECOMMEND_VIDEO,
        ITEM_TYPE_RECOMMEND_LIVE,
        ITEM_TYPE_RECOMMEND_BOOK,
        ITEM_TYPE_RECOMMEND_WEB,
        ITEM_TYPE_COLUMN_VIDEO,
        ITEM_TYPE_COLUMN_BOOK,
        ITEM_TYPE_COLUMN_JOURNAL,
        ITEM_TYPE_COLUMN_GROUP,
        ITEM_TYPE_COLUMN_AUDIO,
        ITEM_TYPE_COLUMN_CLASSIC,
        ITEM_TYPE_COLUMN_SUBJECT,
        ITEM_TYPE_COLUMN_BANNER,
        ITEM_TYPE_COLUMN_WEB,
        ITEM_TYPE_OTHER
    }

    /**
     * The row kind of one item, from its data type and its resource or column type.
     */
    public static AdapterType getAdapterType(RecommendData data) {
        if (data == null) {
            return AdapterType.ITEM_TYPE_OTHER;
        }
        if (TextUtils.equals(DATA_RESOURCE, data.getDataType())) {
            String type = data.getResourceType();
            if (TextUtils.equals("VIDEO", type)) {
                return AdapterType.ITEM_TYPE_RECOMMEND_VIDEO;
            } else if (TextUtils.equals("LIVE", type)) {
                return AdapterType.ITEM_TYPE_RECOMMEND_LIVE;
            } else if (TextUtils.equals("BOOK", type)) {
                return AdapterType.ITEM_TYPE_RECOMMEND_BOOK;
            } else if (TextUtils.equals("WEB", type)) {
                return AdapterType.ITEM_TYPE_RECOMMEND_WEB;
            }
            // 笔记、章节等资源
            return AdapterType.ITEM_TYPE_RECOMMEND;
        } else if (TextUtils.equals(DATA_COLUMN, data.getDataType())) {
            String type = data.getColumnType();
            if (TextUtils.equals("VIDEO", type)) {
                return AdapterType.ITEM_TYPE_COLUMN_VIDEO;
            } else if (TextUtils.equals("BOOK", type)) {
                return AdapterType.ITEM_TYPE_COLUMN_BOOK;
            } else if (TextUtils.equals("JOURNAL", type)) {
                return AdapterType.ITEM_TYPE_COLUMN_JOURNAL;
            } else if (TextUtils.equals("GROUP_REC", type)) {
                return AdapterType.ITEM_TYPE_COLUMN_GROUP;
            } else if (TextUtils.equals("AUDIO", type)) {
                return AdapterType.ITEM_TYPE_COLUMN_AUDIO;
            } else if (TextUtils.equals("SPECIAL_REC", type)) {
                return AdapterType.ITEM_TYPE_COLUMN_CLASSIC;
            } else if (TextUtils.equals("SUBJECT", type)) {
                return AdapterType.ITEM_TYPE_COLUMN_SUBJECT;
            } else if (TextUtils.equals("BANNER", type)) {
                return AdapterType.ITEM_TYPE_COLUMN_BANNER;
            } else if (TextUtils.equals("WEB", type)) {
                return AdapterType.ITEM_TYPE_COLUMN_WEB;
            }
        }
        return AdapterType.ITEM_TYPE_OTHER;
    }
}
