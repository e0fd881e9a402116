/*
 * Collects title, author, source and summary for one local file, prefilled from the launching
 * intent, then hands the file to the upload service. It then opens the detail screen for the same
 * type. The intent's "type" extra selects the mode: book mode reads title, author and path extras,
 * and audio mode reads a serialized AudioItem. When the detail screen returns RESULT_OK, its
 * "uploadFinished" flag is copied and the form closes. The overridden finish always passes
 * RESULT_OK and that flag on to its own caller. The upload service is bound in onCreate and
 * unbound in onDestroy.
 */
package com.elnoren.mobile.upload;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.bookshelf.imports.AudioItem;
import com.elnoren.mobile.R;
import com.elnoren.upload.entity.UploadFileInfo;
import com.gartetor.widget.GestureRelativeLayout;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import app.api.ApiUrls2;
import app.base2.util.StringUtils2;
import app.swipeback.BaseActivity;
import app.util2.SwipeGestureListener;
import app.util2.ToastUtils2;
import core.app.upload.db.UploadRecordDao;
import core.common.upload.service.UploadService;

@NBSInstrumented
public class FileUploadFormActivity extends BaseActivity implements View.OnClickListener {

    public TextView titleText = null;
    public ImageView backButton = null;
    public Button cancelButton;
    public Button startUploadButton;
    public TextView nameLabel;
    public EditText titleInput;
    public EditText authorInput;
    public EditText sourceInput;
    public EditText summaryInput;
    public LinearLayout nameLayout;
    public LinearLayout authorLayout;
    public LinearLayout sourceLayout;
    public LinearLayout summaryLayout;
    public GestureRelativeLayout FileUploadContentLayout;
    public Context context = this;
    public UploadService uploadService;
    /**
     * Derived from the hash of the local path, so the same path always yields the same upload id.
     */
    public String uploadId;

    /**
     * Filled in by fillFromIntent. It stays null in audio mode when the intent carries no
     * AudioItem.
     */
    public String filePath;
    /**
     * Only set from the detail screen's result. Otherwise it stays false and is still returned by
     * finish.
     */
    public boolean uploadFinished;
    public GestureDetector detector;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(FileUploadFormActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_upload_info);
        // initViews must come first, because fillFromIntent writes into the views it finds and
        // replaces its default heading in audio mode.
        initViews();
        fillFromIntent();
        // The service is bound after the form is filled but before any click can reach
        // submitUpload.
        uploadService = new UploadService();
        uploadService.bind(context);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void fillFromIntent() {
        Intent intent = getIntent();
        // A missing extra means book mode, which is the case for book taps in the scan list since
        // they send no type.
        int type = intent.getIntExtra("type", UploadFileInfo.bookType);
        if (type == UploadFileInfo.bookType) {
            String title = intent.getStringExtra("title");
            String autor = intent.getStringExtra("autor");
            titleInput.setText(title);
            authorInput.setText(autor);
            filePath = intent.getStringExtra("path");
        } else {
            // Audio mode switches the heading and the name label. The title and author inputs are
            // then reused for the track title and artist.
            titleText.setText(R.string.audio_upload);
            nameLabel.setText(R.string.filename);
            AudioItem item = (AudioItem) intent.getSerializableExtra("audio");
            // Without an AudioItem the inputs stay empty and filePath stays null.
            if (item != null) {
                if (item.getTitle() != null) {
                    titleInput.setText(item.getTitle());
                }
                if (item.getArrtist() != null) {
                    authorInput.setText(item.getArrtist());
                }
                // The item's URL serves as the local file path for the upload.
                filePath = item.getUrl();
            }
        }

    }


    private void initViews() {
        backButton = (ImageView) findViewById(R.id.btnBack);
        cancelButton = (Button) findViewById(R.id.btnCance);
        startUploadButton = (Button) findViewById(R.id.btnStartUpload);
        titleText = (TextView) findViewById(R.id.title);
        // Default book heading. fillFromIntent replaces it for audio.
        titleText.setText(R.string.book_upload);
        nameLabel = (TextView) findViewById(R.id.tvName);
        titleInput = (EditText) findViewById(R.id.editFileTitle);
        authorInput = (EditText) findViewById(R.id.editAutor);
        summaryInput = (EditText) findViewById(R.id.editSummary);
        sourceInput = (EditText) findViewById(R.id.editSource);
        nameLayout = (LinearLayout) findViewById(R.id.llName);
        authorLayout = (LinearLayout) findViewById(R.id.llAutor);
        sourceLayout = (LinearLayout) findViewById(R.id.llSource);
        summaryLayout = (LinearLayout) findViewById(R.id.llSummary);
        backButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        startUploadButton.setOnClickListener(this);
        FileUploadContentLayout = (GestureRelativeLayout)findViewById(R.id.libContentConter);
        // The swipe calls the overridden finish, so this exit also returns RESULT_OK with the
        // current flag.
        detector=new GestureDetector(FileUploadFormActivity.this,new SwipeGestureListener(FileUploadFormActivity.this){
            @Override
            public void onSwipeRight() {
                finish();
                overridePendingTransition(R.anim.scale_in_left,R.anim.slide_out_right);
            }
        });
        FileUploadContentLayout.setGestureDetector(detector);
    }

    /**
     * Re-reads the type from the launching intent. The empty check uses the trimmed title, so "
     * " is rejected, but the stored title keeps any surrounding spaces.
     */
    private void submitUpload() {
        Intent intent = getIntent();
        int type = intent.getIntExtra("type", UploadFileInfo.bookType);
        String msg = titleInput.getText().toString().trim();
        if (msg.equals("")) {
            if (type == UploadFileInfo.bookType) {
                ToastUtils2.show(context, R.string.please_input_book_title);
            } else {
                ToastUtils2.show(context, R.string.please_input_audio_title);
            }
            return;
        }
        // Author, source and summary may be empty. Source is read but never put on the item.
        String title = titleInput.getText().toString();
        String autor = authorInput.getText().toString();
        String source = sourceInput.getText().toString();
        String summary = summaryInput.getText().toString();
        // When the service is null, the click does nothing and the form stays open.
        if (uploadService != null) {
            UploadFileInfo item = new UploadFileInfo();
            item.setUploadUrl(ApiUrls2.uploadCustomUrl);
            item.setTitle(title);
            item.setAutor(autor);
            item.setAbstracts(summary);
            // The item carries the same type code the form was opened with, so the detail screen
            // queries that type.
            item.setFileType(type);
            item.setLocalPath(filePath);
            // For example, a path whose hashCode is -12345 gets the id "12345". Math.abs of
            // Integer.MIN_VALUE stays negative, and a null filePath throws here.
            uploadId = String.valueOf(Math.abs(filePath.hashCode()));
            item.setUpid(uploadId);
            UploadRecordDao uploadManager = UploadRecordDao.getInstance(context);
            uploadService.startUpload(uploadManager, item, null);
            Intent intent2 = new Intent(context, FileUploadDetailActivity.class);
            // The same type is passed so the detail screen loads the records of that type.
            intent2.putExtra("type", type);
            ((Activity) context).startActivityForResult(intent2, 0xff01);
            overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the detail screen closes the form. The detail screen's swipe exit
        // returns RESULT_CANCELED and leaves the form open.
        if (requestCode == 0xff01 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                uploadFinished = data.getBooleanExtra("uploadFinished", false);
            }
            // Closes with the overridden finish, which passes the copied flag to this form's
            // caller.
            finish();
        }
    }

    @Override
    public void finish() {
        Intent data = new Intent();
        data.putExtra("uploadFinished", uploadFinished);
        setResult(Activity.RESULT_OK, data);
        super.finish();
        // The transition is applied after super.finish, so it animates this activity's exit.
        overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onDestroy() {
        // Unbinds the instance bound in onCreate.
        uploadService.unbind();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v,this);
        switch (v.getId()) {
            case R.id.btnBack:
                // finish already applies the same exit transition.
                finish();
                overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
                break;
            case R.id.btnCance:
                finish();
                break;
            case R.id.btnStartUpload:
                // Without a network the upload is not started and the form stays open.
                if (!StringUtils2.isNetworkAvailable(context)){
                    ToastUtils2.show(context,R.string.no_network);
                    // The exit call has to pair with the enter call above, so the early return
                    // makes it itself.
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                submitUpload();
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(FileUploadFormActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(FileUploadFormActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();

    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(FileUploadFormActivity.class.getName());
        super.onStop();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(FileUploadFormActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();

    }

}
