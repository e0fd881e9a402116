package com.elnoren.mobile.downloadcenter.download;

/**
 * 下载任务的状态
 */
public enum DownloadState {
    /** 已加入，等待开始 */
    INITIALIZE,
    /** 下载中 */
    DOWNLOADING,
    /** 已暂停（或被停止） */
    PAUSE,
    /** 下载失败 */
    FAILED,
    /** 下载完成 */
    FINISHED
}
