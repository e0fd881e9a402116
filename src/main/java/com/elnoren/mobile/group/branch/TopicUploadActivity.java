package com.elnoren.mobile.group.branch;

import android.arch.lifecycle.Observer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.ImportFileInfo;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import app.api.ApiUrls;
import app.base.lifecycle.BaseActivity;
import app.cloud.upload.UploadManager;
import app.imaging.GsonProvider;
import app.startup.api.AttachmentConverter;
import app.util2.HttpUtils2;
import app.util2.ToastUtils2;

/**
 * Posts a video to a group (bbsid) as a topic with the video attachment and an introduction.
 * The video is a cloud-disk file ("selectCloudDiskFile1") or a local file ("selectFile"), which is
 * first uploaded to the cloud disk. "uuid" keeps the id of a topic being edited (videoEdit 1).
 * Ends with RESULT_OK once the topic is posted.
 */
public class TopicUploadActivity extends BaseActivity {

    private String bbsid;
    private String uuid;
    private String coverUrl;
    private DalneTiaFile1 cloudFile;
    private ImportFileInfo localFile;
    private TextView tvTime;
    private ImageView ivCover;
    private EditText etIntroduce;
    private Button btnSubmit;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static String getCoverUrl(TopicUploadActivity activity) {
        return activity.coverUrl;
    }

    public static TextView timeText(TopicUploadActivity activity) {
        return activity.tvTime;
    }

    public static ImageView videoDuration(TopicUploadActivity activity) {
        return activity.ivCover;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        bbsid = args.getString("bbsid", "");
        uuid = args.getString("uuid");
        List<DalneTiaFile1> cloudFiles = (List<DalneTiaFile1>) args.getSerializable("selectCloudDiskFile1");
        if (cloudFiles != null && !cloudFiles.isEmpty()) {
            cloudFile = cloudFiles.get(0);
            coverUrl = cloudFile.getThumbnail();
        }
        List<ImportFileInfo> files = (List<ImportFileInfo>) args.getSerializable("selectFile");
        if (files != null && !files.isEmpty()) {
            localFile = files.get(0);
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ivCover = new ImageView(this);
        ivCover.setVisibility(View.GONE);
        root.addView(ivCover, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 600));
        tvTime = new TextView(this);
        long seconds = cloudFile != null ? cloudFile.getDuration() : 0;
        tvTime.setText(String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60));
        root.addView(tvTime);
        etIntroduce = new EditText(this);
        etIntroduce.setText(args.getString("introduce", ""));
        root.addView(etIntroduce);
        btnSubmit = new Button(this);
        btnSubmit.setText("发布");
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        root.addView(btnSubmit);
        setContentView(root);
        if (!TextUtils.isEmpty(coverUrl)) {
            tvTime.setVisibility(View.GONE);
            ivCover.setVisibility(View.VISIBLE);
            Glide.with(this).load(coverUrl).into(ivCover);
        }
    }

    private void submit() {
        if (cloudFile != null) {
            postTopic(AttachmentConverter.fromDalneTiaFile(cloudFile));
        } else if (localFile != null) {
            btnSubmit.setEnabled(false);
            UploadManager.getInstance().upload(this, null, Uri.fromFile(localFile), new Observer<Object>() {
                @Override
                public void onChanged(@Nullable Object o) {
                    Result result = (Result) o;
                    if (result != null && result.getStatus() == 1) {
                        cloudFile = (DalneTiaFile1) result.getData();
                        postTopic(AttachmentConverter.fromDalneTiaFile(cloudFile));
                    } else {
                        btnSubmit.setEnabled(true);
                        ToastUtils2.showShortToast(TopicUploadActivity.this, result != null ? result.getMessage() : "上传失败");
                    }
                }
            });
        }
    }

    /**
     * Sends the add-topic request of the topic editor with the video as its one attachment.
     */
    private void postTopic(Attachment attachment) {
        btnSubmit.setEnabled(false);
        final List<Attachment> attachments = new ArrayList<>();
        attachments.add(attachment);
        final String introduce = etIntroduce.getText().toString().trim();
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("uuid", TextUtils.isEmpty(uuid) ? UUID.randomUUID().toString() : uuid));
                if (!TextUtils.isEmpty(bbsid)) {
                    params.add(new BasicNameValuePair("bbsid", bbsid));
                }
                params.add(new BasicNameValuePair("puid", AccountManager.getInstance().getCurrentAccount().getPuid()));
                List<NameValuePair> fields = new ArrayList<>();
                fields.add(new BasicNameValuePair("topicTitle", ""));
                fields.add(new BasicNameValuePair("topicContent", introduce));
                fields.add(new BasicNameValuePair("attachment", GsonProvider.getGson().toJson(attachments)));
                final String body = HttpUtils2.post(ApiUrls.addTopicUrl(params), fields);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject json = null;
                        try {
                            json = body != null ? new JSONObject(body) : null;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (json != null && json.optInt("result") == 1) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            btnSubmit.setEnabled(true);
                            ToastUtils2.showShortToast(TopicUploadActivity.this,
                                    json != null ? json.optString("errorMsg", "发表失败") : "网络连接失败");
                        }
                    }
                });
            }
        }).start();
    }
}
