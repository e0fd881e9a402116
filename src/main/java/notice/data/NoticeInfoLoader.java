/*
 * Loads one stored notice on a background thread and hands it to the caller through LiveData.
 * loadNoticeInfo reads the row through NoticeDao2, turns each of seven JSON text fields into its
 * typed field using the TypeToken subclasses in this package, and posts the filled NoticeInfo. A
 * non-positive id, a missing row or any thrown error posts null instead. One shared loader is
 * reached through getInstance.
 */
package notice.data;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.ExtendParam;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.imaging.GsonProvider;
import app.base.lifecycle.AppLifecycleManager;
import app.json.GsonFactory;
import app.notice.db.NoticeDao2;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class NoticeInfoLoader {
    /**
     * The field is volatile so that the double-checked locking in getInstance publishes a fully
     * built object; the second null check inside the lock stops two threads that both saw null
     * from each creating a loader.
     */
    public volatile static NoticeInfoLoader instance;

    public static NoticeInfoLoader getInstance() {
        if (instance == null) {
            synchronized (NoticeInfoLoader.class) {
                if (instance == null) {
                    instance = new NoticeInfoLoader();
                }
            }
        }
        return instance;
    }

    /**
     * Each call posts one value: null at once for firstId <= 0, otherwise the result of a new
     * Thread started per call, with no pooling, so many calls mean many threads.
     */
    public LiveData<NoticeInfo> loadNoticeInfo(int firstId, int newPragmaId) {
        final MutableLiveData<NoticeInfo> data = new MutableLiveData<>();
        if (firstId <= 0) {
            // postValue, not setValue, so the null reaches observers later on the main thread even
            // though this line runs on the caller's thread.
            data.postValue(null);
            return data;
        }
        new Thread(() -> {
            try {
                // The notice is looked up by both firstId and newPragmaId, and the DAO is obtained
                // with the Application from AppLifecycleManager.
                NoticeInfo noticeInfo = NoticeDao2.getInstance(AppLifecycleManager.getInstance().getApplication()).getByIdAndSendTag(firstId, newPragmaId);
                if (noticeInfo != null) {
                    Gson gson = GsonFactory.getGson();
                    String imgStr = noticeInfo.getImgStr();
                    // Subclassing TypeToken keeps the generic argument, so getType() yields
                    // ArrayList<TopicImage>, which a plain class literal cannot express because of
                    // erasure.
                    Type imgType = new TopicImageListType(NoticeInfoLoader.this).getType();
                    // gson is declared as Gson, so a non-null gson always takes the
                    // NBSGsonInstrumentation.fromJson branch; the result is cast to a raw List.
                    noticeInfo.setImgs(
                            (List) (!(gson instanceof Gson) ? gson.fromJson(imgStr, imgType)
                                    : NBSGsonInstrumentation.fromJson(gson, imgStr, imgType)));
                    String replyStr = noticeInfo.getReplyStr();
                    Type replyType = new NoticeInfoListType(NoticeInfoLoader.this).getType();
                    noticeInfo.setReply(
                            (ArrayList) (!(gson instanceof Gson) ? gson.fromJson(replyStr, replyType)
                                    : NBSGsonInstrumentation.fromJson(gson, replyStr, replyType)));
                    // The to-name list is decoded with GsonProvider.get(), while every other field
                    // here uses the GsonFactory instance.
                    Gson toNameGson = GsonProvider.get();
                    String toNameStr = noticeInfo.getToNameStr();
                    Type toNameType = new StringListType(NoticeInfoLoader.this).getType();
                    noticeInfo.setToNames(
                            (ArrayList) (!(toNameGson instanceof Gson) ? toNameGson.fromJson(toNameStr, toNameType)
                                    : NBSGsonInstrumentation.fromJson(toNameGson, toNameStr, toNameType)));
                    String extendParamStr = noticeInfo.getExtendParamStr();
                    Type extendParamType = new ExtendParamType(NoticeInfoLoader.this).getType();
                    noticeInfo.setExtendParam(
                            (ExtendParam) (!(gson instanceof Gson) ? gson.fromJson(extendParamStr, extendParamType)
                                    : NBSGsonInstrumentation.fromJson(gson, extendParamStr, extendParamType)));
                    String issuingArrayStr = noticeInfo.getIssuingArrayStr();
                    Type issuingArrayType = new IssuingArrayListType(NoticeInfoLoader.this).getType();
                    noticeInfo.setIssuingArray(
                            (List) (!(gson instanceof Gson) ? gson.fromJson(issuingArrayStr, issuingArrayType)
                                    : NBSGsonInstrumentation.fromJson(gson, issuingArrayStr, issuingArrayType)));
                    String receiverArrayStr = noticeInfo.getReceiverArrayStr();
                    Type receiverArrayType = new ReceiverPersonnelListType(NoticeInfoLoader.this).getType();
                    noticeInfo.setReceiverArray(
                            (ArrayList) (!(gson instanceof Gson) ? gson.fromJson(receiverArrayStr, receiverArrayType)
                                    : NBSGsonInstrumentation.fromJson(gson, receiverArrayStr, receiverArrayType)));
                    String toccStr = noticeInfo.getToccStr();
                    Type toccType = new ToccPersonnelListType(NoticeInfoLoader.this).getType();
                    noticeInfo.setTocc(
                            (ArrayList) (!(gson instanceof Gson) ? gson.fromJson(toccStr, toccType)
                                    : NBSGsonInstrumentation.fromJson(gson, toccStr, toccType)));
                }
                // Also reached when the DAO returns null, which posts null without any exception.
                data.postValue(noticeInfo);
            } catch (Throwable e) {
                // Any Throwable, including a decode failure in just one of the seven fields, posts
                // null for the whole notice even if earlier fields were already set.
                data.postValue(null);
                e.printStackTrace();
            }
        }).start();
        return data;
    }
}
