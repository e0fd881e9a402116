/*
 * Holds a list of AttDomView objects and pushes attachment data and upload progress into the video
 * views among them, matching each view by content id regardless of case. Callers add views one at
 * a time, and reset or clearViews removes them all at once. The update methods only touch views
 * whose attachment view is an AttVideoDomView.
 */
package app.attachment.dom;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.webkit.layer.bean.AttDom;
import com.elnoren.webkit.layer.bean.AttVideoUploadInfo;
import com.elnoren.webkit.layer.view.AttDomView;
import com.elnoren.webkit.layer.view.AttVideoDomView;

import app.base2.util.StringUtils2;

import java.util.ArrayList;
import java.util.List;

public class AttDomViewManager {
    public List<AttDomView> views = new ArrayList<>();

    public void addView(AttDomView view) {
        views.add(view);
    }

    public void reset() {
        clearViews();
    }

    public void clearViews() {
        views.clear();
    }

    /**
     * Every matching video view is updated, not just the first one. Calls with an empty cid, an
     * empty attStr or a null attachment are ignored.
     */
    public void updateAttachment(String cid, String attStr, Attachment attachment) {
        if (StringUtils2.isEmpty(cid) || StringUtils2.isEmpty(attStr) || attachment == null) {
            return;
        }
        if (views.isEmpty()) {
            return;
        }
        for (AttDomView view : views) {
            if (view.getAttachmentView() instanceof AttVideoDomView) {
                AttVideoDomView avv = (AttVideoDomView) view.getAttachmentView();
                AttDom dom = avv.getAttachmentDom();
                if (dom == null || dom.getCId() == null) {
                    continue;
                }
                if (dom.getCId().equalsIgnoreCase(cid)) {
                    dom.setAttachment(attachment);
                    dom.setAttStr(attStr);
                    avv.setAttachmentDom(dom);
                }
            }
        }
    }

    /**
     * There are no argument checks here. A null cid matches nothing because equalsIgnoreCase(null)
     * returns false, and each matching view gets its own new AttVideoUploadInfo.
     */
    public void updateUploadInfo(String cid, long progress, long total, int successState, long startTime) {
        if (views.isEmpty()) {
            return;
        }

        for (AttDomView view : views) {
            if (view.getAttachmentView() instanceof AttVideoDomView) {
                AttVideoDomView avv = (AttVideoDomView) view.getAttachmentView();
                AttDom dom = avv.getAttachmentDom();
                if (dom == null || dom.getCId() == null) {
                    continue;
                }
                if (dom.getCId().equalsIgnoreCase(cid)) {
                    AttVideoUploadInfo uploadInfo = new AttVideoUploadInfo(cid, progress, total, successState, startTime);
                    avv.setUploadInfo(uploadInfo);
                }
            }
        }
    }
}
