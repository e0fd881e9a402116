// The app's face capture flow: its upload hook:
// the app hands the collector an uploader for the captured file.
package app.lib.face;

import android.arch.lifecycle.LiveData;

import com.elnoren.facedetection.UploadResult;
import com.elnoren.facedetection.bean.CollectFile;

public interface FileUploadStrategy {

    LiveData<UploadResult> upload(CollectFile file);
}
