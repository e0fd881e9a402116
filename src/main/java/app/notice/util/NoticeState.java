/*
 * Exposes three public static notice fields as process-wide shared slots; attach takes an Activity
 * and has an empty body.
 */
package app.notice.util;

import android.app.Activity;

import app.notice.db.NoticeDao;
import app.notice.db.NoticeDao2;
import app.main.work.notice.db.NoticeSender;

public class NoticeState {
  public static NoticeDao noticeConfig;
  public static NoticeDao2 noticeListener;
  public static NoticeSender noticeSender;

  public static void attach(Activity activity) {
    // 当前不做任何处理
  }
}
