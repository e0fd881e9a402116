package com.elnoren.mobile.study.home.config.bean;

/**
 * The home page's ad/search configuration (the "msg" object of the ads answer): whether the header
 * shows the search box, and the search page's URL.
 */
public class RecommendAdsData {

    // 1：显示搜索框
    public int isSearch;
    public String searchUrl;
}
