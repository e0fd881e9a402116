package com.elnoren.mobile.notify.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.view.AttachmentViewLayout;
import com.elnoren.mobile.chat.bean.ChatMsgReply;
import com.elnoren.mobile.chat.bean.ExpressionInfo;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.group.widget.TopicGridView;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.mobile.dalnetia.bean.AlbumItem;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.to.TData;
import com.google.gson.Gson;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import app.imaging.GsonProvider;
import core.common.path.PathUtils;
import app.base2.util.StringUtils2;
import core.common.util.ToastUtils2;
import app.list.KeyboardAwareActivity;
import app.popup2.CacheManager;
import chat.conversation.ui.ChatInputListener;
import app.datalist.ListRequestCodes;
import app.notice.api.NoticeSyncManager;
import app.notice.model.NoticeMarkerB;
import account.ConfirmCallback;
import core.study.media.voice.VoiceRecordFragment;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import org.greenrobot.eventbus.EventBus;

@NBSInstrumented
public class CreateNoticeActivity2 extends KeyboardAwareActivity implements View.OnClickListener,
        ChatInputListener,
        VoiceRecordFragment.RecordPanelListener {

    public static String VOICE_FRAGMENT_TAG = "voice";


    public static final int REQUEST_ATTACHMENT_ADD = 65361;
    /**
     * This field is static, so every instance of this activity shares the count of added images.
     */
    public static int imageCount;// 添加的图片个数
    public boolean imageRefreshPending;
    public TopicGridView topicGridView;
    public View progressView;
    public Timer timer;
    public TextView actionView;
    public TextView titleLabel;
    public AttachmentViewLayout attachmentLayout;
    public String draftId;
    public Bundle extras;
    public NoticeInfo noticeInfo;
    public EditText titleEdit;
    public EditText contentEdit;
    public TextView countView;
    public boolean hasContent = false;
    public long lastSaveTime;

    public boolean canEdit = true;
    public int maxImageCount = 20;//图片数量最大为20张
    public Context context;
    public TextView contentView;
    public Handler handler2 = new Handler();
    public SelPersonInfo selectedPersons = new SelPersonInfo();
    public String content = "";
    public List<Clazz> clazzList = new ArrayList<>();

    public boolean attachmentPanelOpen = false;

    @Override
    public void onAttachmentSelected(Attachment attachment) {
        if (attachment != null) {
            addAttachment2(attachment);
            setupResourceListener();
        }
        Fragment voiceFragment = getSupportFragmentManager().findFragmentByTag(VOICE_FRAGMENT_TAG);
        if (voiceFragment != null) {
            // The transaction is started but never committed, so the voice fragment is not
            // actually removed here.
            getSupportFragmentManager().beginTransaction().remove(voiceFragment);
        }
        // The panel state and the progress view are reset even when attachment is null, so
        // cancelling a pick also closes the panel.
        attachmentPanelOpen = false;
        progressView.setVisibility(View.GONE);
        hideAttachmentPanel();
    }

    @Override
    public void onSmileSelected(SmileUtils.SmileData data) {

    }

    @Override
    public void onExpressionSelected(ExpressionInfo expressionInfo) {

    }

    @Override
    public void onMessageSent(CharSequence text, ChatMsgReply replyInfo, ConfirmCallback callback) {

    }

    @Override
    public void onRecordingChanged(boolean recording) {

    }

    @Override
    public void onRecordStart() {

    }

    @Override
    public void onRecordCancel() {

    }


    @Override
    public void onInputCleared() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @NBSInstrumented
    public final class NoticeSubmitCallback implements LoaderManager.LoaderCallbacks<TData<NoticeInfo>> {

        public NoticeInfo notice;

        public NoticeSubmitCallback(NoticeInfo notice) {
            this.notice = notice;
        }

        @Override
        public Loader<TData<NoticeInfo>> onCreateLoader(int id, Bundle args) {
            // Only loader id 6 builds the submit request, and onLoadFinished destroys that same
            // id; any other id returns no loader.
            if (id == 6) {
                Map<String, Object> fieldsMap = new HashMap<String, Object>();
                Map<String, File> filesMap = new HashMap<String, File>();

                fieldsMap.put("uid", AccountManager.getInstance().getCurrentAccount().getUid());
                fieldsMap.put("noticeId", notice.getId() + "");
                fieldsMap.put("sid", notice.getIdCode());
                String title = titleEdit.getText().toString();
                // Both branches end up putting the text as typed, since an empty title is sent as
                // "". The content below works the same way.
                if (!TextUtils.isEmpty(title)) {
                    fieldsMap.put("title", title);
                } else {
                    fieldsMap.put("title", "");
                }
                String content = contentEdit.getText().toString();
                if (!TextUtils.isEmpty(content)) {
                    fieldsMap.put("content", content);
                } else {
                    fieldsMap.put("content", "");
                }
                // getRemindInfo is called again for every field. Each value goes through + "", so
                // a null field becomes the text "null", and whether that counts as empty is left
                // to StringUtils2.isEmpty.
                if (getRemindInfo(CreateNoticeActivity2.this) != null) {
                    if (!StringUtils2.isEmpty(getRemindInfo(CreateNoticeActivity2.this).getSend_msg_email() + ""))//email
                        fieldsMap.put("send_msg_email", getRemindInfo(CreateNoticeActivity2.this).getSend_msg_email() + "");

                    if (!StringUtils2.isEmpty(getRemindInfo(CreateNoticeActivity2.this).getSend_msg_sms() + ""))//短信
                        fieldsMap.put("send_msg_sms", getRemindInfo(CreateNoticeActivity2.this).getSend_msg_sms() + "");
                    if (!StringUtils2.isEmpty(getRemindInfo(CreateNoticeActivity2.this).getSend_msg_time() + ""))//短信时间
                        fieldsMap.put("send_msg_time", getRemindInfo(CreateNoticeActivity2.this).getSend_msg_time() + "");
                    if (!StringUtils2.isEmpty(getRemindInfo(CreateNoticeActivity2.this).getSend_email_time() + ""))//邮箱时间
                        fieldsMap.put("send_email_time", getRemindInfo(CreateNoticeActivity2.this).getSend_email_time() + "");

                    if (!StringUtils2.isEmpty(getRemindInfo(CreateNoticeActivity2.this).getSend_msg_voice() + ""))//语音
                        fieldsMap.put("send_msg_voice", getRemindInfo(CreateNoticeActivity2.this).getSend_msg_voice() + "");
                    if (!StringUtils2.isEmpty(getRemindInfo(CreateNoticeActivity2.this).getSend_voice_time() + ""))//语音时间
                        fieldsMap.put("send_voice_time", getRemindInfo(CreateNoticeActivity2.this).getSend_voice_time() + "");

                    if (!StringUtils2.isEmpty(getRemindInfo(CreateNoticeActivity2.this).getSend_app_time() + ""))//推送
                        fieldsMap.put("send_app_time", getRemindInfo(CreateNoticeActivity2.this).getSend_app_time() + "");
                    if (!StringUtils2.isEmpty(getRemindInfo(CreateNoticeActivity2.this).getSend_msg_app() + ""))//推送
                        fieldsMap.put("send_msg_app", getRemindInfo(CreateNoticeActivity2.this).getSend_msg_app() + "");

                    if (!StringUtils2.isEmpty(getRemindInfo(CreateNoticeActivity2.this).getSend_msg_wx() + ""))//微信
                        fieldsMap.put("send_msg_wx", getRemindInfo(CreateNoticeActivity2.this).getSend_msg_wx() + "");
                    if (!StringUtils2.isEmpty(getRemindInfo(CreateNoticeActivity2.this).getSend_wx_time() + ""))//微信时间
                        fieldsMap.put("send_wx_time", getRemindInfo(CreateNoticeActivity2.this).getSend_wx_time() + "");
                }
                fieldsMap.put("letter_mode", getLetterMode(CreateNoticeActivity2.this));
                fieldsMap.put("allow_comments", getAllowCommentsFlag(CreateNoticeActivity2.this) + "");

                List<AlbumItem> imagePathList = new ArrayList<>();
                int size = getAlbumItems(CreateNoticeActivity2.this).size();
                String currentImagePath = "";
                for (int i = 0; i < size; i++) {
                    AlbumItem item = (AlbumItem) getAlbumItems(CreateNoticeActivity2.this).get(i);
                    if (item.isFromServer()) {// 已经存在的
                        // Images already on the server are joined by their URLs into one string
                        // with ";" after each entry, e.g. two items give "a.jpg;b.jpg;", and only
                        // images added on this device go to the file upload.
                        currentImagePath += item.getMediaUrl() + ";";
                    } else {// 新加入的
                        imagePathList.add((AlbumItem) getAlbumItems(CreateNoticeActivity2.this).get(i));
                    }
                }
                if (imagePathList.size() > 0) {
                    for (AlbumItem item : imagePathList) {
                        if (item.isUploadOriginal()) {
                            // filesMap is keyed by the fixed name "files", so each new image
                            // replaces the previous entry and only the last new image in album
                            // order is put into the request.
                            filesMap.put("files", new File(item.getMediaPath()));
                        } else {
                            File file = resolveTempFile(CreateNoticeActivity2.this, item.getMediaPath());
                            if (file != null) {
                                filesMap.put("files", file);
                            }
                        }
                    }
                }
                // An empty server image list is sent as ";" rather than an empty string, so the
                // check below always finds text and the "" branch is never taken.
                if (currentImagePath.length() == 0) {
                    currentImagePath = ";";
                }
                if (!TextUtils.isEmpty(currentImagePath)) {
                    fieldsMap.put("files_url", currentImagePath);
                } else {
                    fieldsMap.put("files_url", "");
                }

                ArrayList<Attachment> attachments = getAttachmentManager(CreateNoticeActivity2.this).getAttachments();
                if (attachments != null) {
                    Gson gson = GsonProvider.getGson();
                    // GsonProvider.getGson() is declared as Gson, so the instanceof test holds for
                    // any non-null result and serialization goes through the NBS wrapper; the
                    // plain gson.toJson branch is reached only when the provider returns null.
                    String json = !(gson instanceof Gson) ? gson.toJson(attachments) : NBSGsonInstrumentation.toJson(gson, attachments);
                    if (!StringUtils2.isEmpty(json)) {
                        fieldsMap.put("attachment", json);
                    }
                }
                // The maps go into the loader's Bundle as Serializable. This relies on HashMap
                // being serializable, and on the values it holds being serializable too.
                args.putSerializable("fieldsMap", (Serializable) fieldsMap);
                args.putSerializable("filesMap", (Serializable) filesMap);
                return new DepDataLoader<>(context, args, NoticeInfo.class);
            }
            return null;
        }

        @Override
        public void onLoaderReset(Loader<TData<NoticeInfo>> arg0) {

        }

        @Override
        public void onLoadFinished(Loader<TData<NoticeInfo>> arg0, TData<NoticeInfo> data) {
            // The loader is destroyed first, so a later submit with id 6 creates a new loader and
            // does not get this cached result again.
            getLoaderManager(CreateNoticeActivity2.this).destroyLoader(6);
            progressView.setVisibility(View.GONE);

            setLoadingFlag(CreateNoticeActivity2.this, false);
            // A result of 1 counts as success. Any other value shows the error message and lets
            // the activity handle the failure, and the screen stays open.
            if (data.getResult() == 1) {
                if (getTimer(CreateNoticeActivity2.this) != null)
                    getTimer(CreateNoticeActivity2.this).cancel();
                // Forwarded notices, and notices whose type_notice is "1", have their local copy
                // removed by notice id and are synced again by uu_id. Listeners then get a
                // NoticeMarkerB event, even when no local copy was found.
                if (getSourceType(CreateNoticeActivity2.this) == ListRequestCodes.REQUEST_TRANSFORM_CODE
                        || "1".equals(getNoticeInfo(CreateNoticeActivity2.this).getType_notice())) {
                    NoticeInfo tempInfo = getNoticeDao(CreateNoticeActivity2.this)
                            .findByNoticeId(String.valueOf(getNoticeInfo(CreateNoticeActivity2.this).getId()));
                    if (tempInfo != null) {
                        getNoticeDao(CreateNoticeActivity2.this).delete(tempInfo.getUu_id());
                        NoticeSyncManager.getInstance(CreateNoticeActivity2.this).syncNotice(tempInfo.getUu_id());
                    }
                    EventBus.getDefault().post(new NoticeMarkerB());
                }

                Intent intent = new Intent();
                // The saved notice goes through CacheManager under "noticeInfo", not as an extra,
                // and the result intent stays empty. The caller has to read it from that cache.
                CacheManager.getInstance().put("noticeInfo", data.getData());
                setResult(Activity.RESULT_OK, intent);
                finish();
                // The toast uses the stored context rather than the activity, so it is shown even
                // though finish() has already been called.
                ToastUtils2.show(context, data.getMsg());

            } else {
                ToastUtils2.show(context, data.getErrorMsg());
                onSubmitFailed(CreateNoticeActivity2.this);
            }

        }
    }

    public class ImageGridAdapter implements TopicGridView.GridAdapter {

        public LayoutInflater inflater;
        public ImageLoader imageLoader;
        public DisplayImageOptions displayOptions;

        private void initDisplayOptions() {
            // Scaling to EXACTLY with RGB_565, and no memory or disk cache, keeps grid thumbnails
            // small in memory. The cost is that every bind reloads the image.
            displayOptions = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(false).cacheOnDisk(false)
                    .build();
        }

        public ImageGridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            imageLoader = ImageLoader.getInstance();
            initDisplayOptions();
        }

        @Override
        public int getCount() {
            // Both branches return imageCount, so the grid shows exactly imageCount cells. The
            // cell at position imageCount, which is the add button, is only drawn if the grid asks
            // for it.
            if (imageCount == getMaxImageCount(CreateNoticeActivity2.this)) {
                return getMaxImageCount(CreateNoticeActivity2.this);
            } else {
                return imageCount;
            }
        }

        @Override
        public View getView(View convertView, int pos) {
            ImageHolder holder;
            if (convertView == null) {
                holder = new ImageHolder();
                convertView = inflater.inflate(R.layout.item_noticeimg_grid, null, false);
                holder.imageView = (ImageView) convertView.findViewById(R.id.item_grid_image);
                convertView.setTag(holder);
            } else {
                holder = (ImageHolder) convertView.getTag();

                // A recycled first cell has its bitmap cleared in edit mode before the new image
                // loads, so the old picture does not flash. This also clears the pending-refresh
                // flag.
                if (isEditable(CreateNoticeActivity2.this) && pos == 0) {
                    holder.imageView.setImageBitmap(null);
                    setImageRefreshPending(CreateNoticeActivity2.this, false);
                }
            }

            // The position just past the last image is the add button. At position 9 it is hidden,
            // which limits this grid to nine images even though maxImageCount is 20.
            if (pos == imageCount) {// 加入时
                holder.imageView.setImageResource(R.drawable.topic_img_add);
                holder.imageView.setBackgroundResource(0);
                if (pos == 9) {
                    holder.imageView.setVisibility(View.GONE);
                }
            } else if (pos < getAlbumItems(CreateNoticeActivity2.this).size()) {
                String imagePath = "";
                AlbumItem item = (AlbumItem) getAlbumItems(CreateNoticeActivity2.this).get(pos);
                if (item.isFromServer()) {
                    imagePath = PathUtils.getLocalPath(item.getMediaPath());
                    if (!StringUtils2.isEmpty(imagePath)) {
                        File file = new File(imagePath);
                        if (!file.exists()) {
                            imagePath = item.getMediaPath();
                        } else {
                            imagePath = "file://" + imagePath;
                        }
                    }
                } else {
                    imagePath = item.getThumbPath();
                    if (StringUtils2.isEmpty(imagePath)) {
                        imagePath = item.getMediaPath();
                    } else {
                        File file = new File(imagePath);
                        if (!file.exists()) {
                            imagePath = item.getMediaPath();
                        }
                    }
                    imagePath = "file://" + imagePath;
                }
                imageLoader.displayImage(imagePath, holder.imageView, displayOptions);
                holder.imageView.setBackgroundResource(R.drawable.ic_topic_image_border);
            }
            return convertView;
        }

        public class ImageHolder {
            public ImageView imageView;
        }
    }

    /**
     * This class holds a class id and a student id pair. Because it is a non-static inner class,
     * serializing it would also need the enclosing activity to be serializable.
     */
    public class FanyaNoticeMissionItemModle implements Serializable {
        public String cid;
        public String stuid;

        public FanyaNoticeMissionItemModle(String clazzId, String studentId) {
            this.cid = clazzId;
            this.stuid = studentId;
        }
    }

    @Override
    public void onRestart() {
        // The NBS begin and end calls bracket super.onRestart(), so the time measured is the time
        // spent inside it.
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());

        super.onRestart();

        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());

        super.onStart();

        NBSAppInstrumentation.activityStartEndIns();
    }

}
