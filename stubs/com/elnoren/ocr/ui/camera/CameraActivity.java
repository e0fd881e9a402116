// Stand-in for the camera screen of the outside OCR UI kit (com.elnoren.ocr.ui.camera.CameraActivity,
// not served by the registry). No camera is available here: the screen tells the user and returns
// RESULT_CANCELED, which callers treat as "no photo taken".
package com.elnoren.ocr.ui.camera;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

public class CameraActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toast.makeText(this, "Camera not available", Toast.LENGTH_SHORT).show();
        setResult(RESULT_CANCELED);
        finish();
    }
}
