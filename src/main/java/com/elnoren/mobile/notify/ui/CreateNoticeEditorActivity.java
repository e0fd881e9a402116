package com.elnoren.mobile.notify.ui;

import app.datalist.ListRequestCodes;

/**
 * The notice editor that course, group, chat and notice-list screens open to write a notice, and
 * that drafts and the notice lists open to edit a rich-text notice (isRtf 1). It is the form of
 * CreateNoticeActivity2, which reads the callers' extras ("args" with the course and classes,
 * "selPersonInfo", "canChangeReceiver", "tag", "from_common", the cached "noticeInfo") and answers
 * the request codes; this screen adds the source mode its contact search reads.
 */
public class CreateNoticeEditorActivity extends CreateNoticeActivity2 {

    /**
     * The screen this editor was opened from (the extraFrom extra, 0 without one).
     */
    public int getSourceMode() {
        return getIntent().getIntExtra(ListRequestCodes.extraFrom, 0);
    }
}
