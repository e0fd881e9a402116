// The face capture flow's upload page: the page that uploads a collected video picture ("collect_file") through the collector's upload
// strategy, stores the collect result and answers RESULT_OK once the upload has reported back.
package com.elnoren.facedetection.rw.activity;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.elnoren.facedetection.CollectResult;
import com.elnoren.facedetection.FaceCollector;
import com.elnoren.facedetection.UploadResult;
import com.elnoren.facedetection.bean.CollectFile;

import app.lib.face.FileUploadStrategy;

public class FaceUploadActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView tipsView = new TextView(this);
        tipsView.setText(getIntent().getStringExtra("upload_tips"));
        setContentView(tipsView);
        final int collectType = getIntent().getIntExtra("collect_type", 0);
        final CollectFile file = getIntent().getParcelableExtra("collect_file");
        FileUploadStrategy uploader = FaceCollector.getInstance().getUploadStrategy();
        if (file == null || uploader == null) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }
        uploader.upload(file).observe(this, new Observer<UploadResult>() {
            @Override
            public void onChanged(@Nullable UploadResult result) {
                CollectResult collectResult = new CollectResult();
                collectResult.setResult(1);
                collectResult.setCollectType(collectType);
                collectResult.setLiveDetectionStatus(file.getCollectState() == 1 ? 1 : 0);
                collectResult.setImagePath(file.getPath());
                collectResult.setUploadResult(result);
                FaceCollector.getInstance().setCollectResult(collectResult);
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }
}
