/*
 * Launches a crop screen for an image according to a CropConfig, using request code 203. The same
 * code is then claimed in onActivityResult, which hands the cropped Uri back through notifyResult.
 */
package app.gallery;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;

import com.elnoren.gallery.AbsCropHandler;
import com.elnoren.gallery.CropConfig;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import group.topic.detail.CropImageHelper;

public class ImageCropHandler extends AbsCropHandler {
    @Override
    public void startCrop(Activity activity, Uri ineUri, CropConfig config) {
        // With a null config or cropping turned off, nothing is launched and no result is ever
        // notified.
        if (config == null || !config.supportCrop) {
            return;
        }

        final int x = config.aspectRatioX;
        final int y = config.aspectRatioY;
        if (config.supportSettingSize) {
            // The activity is cast to AppCompatActivity to observe the decoded size, so any other
            // activity type throws here.
            CropImageHelper.decodeTargetSize(activity.getApplicationContext(), ineUri).observe((AppCompatActivity) activity, integer -> {
                // A negative target size ends the crop without launching anything.
                if (integer < 0) return;

                int cw = integer;
                int ch = cw;
                // The height follows the aspect ratio and is truncated by the int cast. For
                // example, 2:1 at width 1000 gives a ratio of 2.0 and a height of 500. Equal x and
                // y keep the crop square.
                if (x != y) {
                    float ratio = (float) x / (float) y;
                    ch = (int) (cw / ratio);
                }
                CropImageHelper.startCropForResultFitWidth(activity, ineUri.toString(), x, y, cw, ch, config.supportFitScreenWidth ? 1 : 0, 203);
            });
        } else {
            // Without size setting, only the aspect ratio and the fit-width flag are passed on.
            CropImageHelper.startCropWithRequestCode(activity, ineUri.toString(), x, y, config.supportFitScreenWidth ? 1 : 0, 203);
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 203) {
            CropImageView.CropResult result = CropImage.getActivityResult(data);
            // Every result with code 203 is claimed, even a cancelled one, but only RESULT_OK
            // notifies a Uri.
            if (resultCode == Activity.RESULT_OK) {
                notifyResult(result.getUri());
            }
            return true;
        }
        return false;
    }
}
