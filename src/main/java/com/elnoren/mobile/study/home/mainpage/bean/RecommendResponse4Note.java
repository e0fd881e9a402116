package com.elnoren.mobile.study.home.mainpage.bean;

/**
 * The recommend service's answer of items related to a note (api/v1/recommend/related); same
 * shape as a page of the recommend feed.
 */
public class RecommendResponse4Note extends RecommendResponse {
}
