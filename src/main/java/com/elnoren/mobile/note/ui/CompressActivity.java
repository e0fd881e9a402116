package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.mobile.R;

import app.base.lifecycle.BaseActivity;
import app.media.compose.ComposerRegistry;
import app.media.compose.VideoComposeTask;

import java.io.File;

/**
 * 视频压缩: compresses the video at the "video_path" extra to the 540 reference size and returns
 * the path of the compressed file as "videoPath". When compression fails the original path is
 * returned, so the caller still gets a video; cancelling returns RESULT_CANCELED.
 */
public class CompressActivity extends BaseActivity implements View.OnClickListener {
    public TextView titleText;
    public Button leftButton;
    public ProgressBar progressBar;
    public TextView progressText;

    public String videoPath;
    public VideoComposeTask composeTask;
    /**
     * Set once the task has answered (done, failed or cancelled), so it is not cancelled again.
     */
    public boolean finished;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_compress);
        titleText = (TextView) findViewById(R.id.tvTitle);
        leftButton = (Button) findViewById(R.id.btnLeft);
        progressBar = (ProgressBar) findViewById(R.id.pb_compress);
        progressText = (TextView) findViewById(R.id.tv_compress_progress);
        titleText.setText(R.string.video_compress_title);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(this);
        progressBar.setMax(100);
        showProgress(0);

        videoPath = getIntent().getStringExtra("video_path");
        if (TextUtils.isEmpty(videoPath) || !new File(videoPath).isFile()) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }
        startCompress();
    }

    /**
     * The task is queued with the shared compose queue; callbacks come on the main thread and stop
     * once this screen is destroyed.
     */
    private void startCompress() {
        Uri uri = Uri.fromFile(new File(videoPath));
        composeTask = new VideoComposeTask.Builder(this, ComposerRegistry.create(this))
                .setUri(uri)
                .setMaxSize(VideoComposeTask.SIZE_SMALL)
                .setCallback(new VideoComposeTask.ComposeCallback() {
                    @Override
                    public void onProgress(double progress) {
                        showProgress((int) (progress * 100));
                    }

                    @Override
                    public void onBytesWritten(long write) {

                    }

                    @Override
                    public void onCompleted(@NonNull File out) {
                        finished = true;
                        // An empty output falls back to the original file.
                        if (out != null && out.isFile() && out.length() > 0) {
                            finishWithPath(out.getPath());
                        } else {
                            finishWithPath(videoPath);
                        }
                    }

                    @Override
                    public void onCanceled() {
                        finished = true;
                        setResult(Activity.RESULT_CANCELED);
                        finish();
                    }

                    @Override
                    public void onError(@Nullable Exception e) {
                        finished = true;
                        finishWithPath(videoPath);
                    }
                })
                .build();
    }

    private void showProgress(int percent) {
        progressBar.setProgress(percent);
        progressText.setText(getString(R.string.video_compress_progress, percent));
    }

    private void finishWithPath(String path) {
        Intent intent = new Intent();
        intent.putExtra("videoPath", path);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Back and the title bar's left button cancel the running compression; the result is sent
     * from onCanceled.
     */
    private void cancelCompress() {
        if (composeTask != null && !finished) {
            composeTask.cancel();
        } else {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        cancelCompress();
    }

    @Override
    public void onClick(View v) {
        if (v == leftButton) {
            cancelCompress();
        }
    }

    @Override
    public void onDestroy() {
        // Leaving the screen by other ways stops the task so the queue moves on.
        if (composeTask != null && !finished) {
            composeTask.cancel();
        }
        super.onDestroy();
    }
}
