/*
 * Parses a JSON array of attachment DOM entries into AttDom objects and rescales each one's bounds
 * through DisplayUtils.dpToPx. The parse runs either inline or on a background thread that posts
 * the result to LiveData. parseAttDoms also decodes each entry's attStr into an Attachment and
 * keeps only the entries where that works, while parseAttDomsUnfiltered keeps every entry. Every
 * parse catches any Throwable and returns the list it has built so far, so callers always get a
 * list and never an exception.
 */
package app.attachment.dom;

import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.webkit.layer.bean.AttDOMRect;
import com.elnoren.webkit.layer.bean.AttDom;

import app.base.lifecycle.AppLifecycleManager;
import app.json.GsonFactory;
import app.core.base.util.DisplayUtils;
import app.base2.util.StringUtils2;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class AttDomUtils {

    /**
     * Each call starts a new thread. The returned LiveData has no value until parsing ends, and
     * postValue then delivers the list on the main thread, or an empty list if parsing failed.
     */
    public static LiveData<List<AttDom>> loadAttDomsAsync(final String json) {
        final MutableLiveData<List<AttDom>> liveData = new MutableLiveData<>();

        new Thread(() -> {
            List<AttDom> attDoms = parseAttDoms(json);
            liveData.postValue(attDoms);
        }).start();

        return liveData;
    }

    public static List<AttDom> parseAttDoms(String json) {
        List<AttDom> attDoms = new ArrayList<>();
        try {
            List<AttDom> list = GsonFactory.fromJson(json, new TypeToken<ArrayList<AttDom>>() {
            }.getType());
            if (list != null) {
                for (AttDom dom : list) {
                    // Entries without an attachment string are dropped before any scaling or
                    // parsing work.
                    if (StringUtils2.isEmpty(dom.getAttStr())) continue;
                    dom.setDomBounds(scaleDomRect(dom.getDomBounds()));
                    dom.setAttachment(parseAttachment(dom.getAttStr()));
                    // Only entries whose attStr decodes to a non-null Attachment are kept, so
                    // every dom returned has getAttachment() set.
                    if (dom.getAttachment() != null) {
                        attDoms.add(dom);
                    }
                }
            }
        } catch (Throwable e) {
            // A failure partway through, such as null bounds reaching scaleDomRect, stops the
            // loop, and the doms added before it are still returned.
            e.printStackTrace();
        }
        return attDoms;
    }

    public static Attachment parseAttachment(String json) {
        Attachment att = null;
        try {
            att = GsonFactory.fromJson(json, new TypeToken<Attachment>() {
            }.getType());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return att;
    }

    public static List<AttDom> parseAttDomsUnfiltered(String json) {
        List<AttDom> attDoms = new ArrayList<>();
        try {
            List<AttDom> list = GsonFactory.fromJson(json, new TypeToken<ArrayList<AttDom>>() {
            }.getType());
            if (list != null) {
                for (AttDom dom : list) {
                    dom.setDomBounds(scaleDomRect(dom.getDomBounds()));
                    attDoms.add(dom);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return attDoms;
    }

    /**
     * Builds a new rect from the four converted values instead of changing the input, and looks up
     * the application through AppLifecycleManager on every call.
     */
    public static AttDOMRect scaleDomRect(AttDOMRect bounds) {
        Application app = AppLifecycleManager.getInstance().getApplication();
        return new AttDOMRect(DisplayUtils.dpToPx(app, bounds.getX()),
                DisplayUtils.dpToPx(app, bounds.getY()),
                DisplayUtils.dpToPx(app, (float) bounds.getWidth()),
                DisplayUtils.dpToPx(app, (float) bounds.getHeight()));
    }
}
