package app.notice.model;

/**
 * 通知：标识
 */
public class NoticeMarker {
}
