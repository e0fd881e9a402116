package group.topic.detail;

import android.app.Activity;
import android.net.Uri;

/**
 * Picks a group cover. It is the avatar picker (camera, album, preview) with a cropWidth by
 * cropHeight crop frame instead of a square one; a circle crop always uses a square frame. The
 * cropped image goes to onCoverCropped.
 */
public abstract class CoverPickerFragment extends AvatarPickerFragment {

    public Activity hostActivity;
    public int cropWidth = CROP_SIZE;
    public int cropHeight = CROP_SIZE;
    public boolean cropCircle;
    /**
     * 1 when the current user may change the cover; changeCover then offers the picker, otherwise
     * only the preview.
     */
    public int coverEditable;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.hostActivity = activity;
    }

    public void setCoverEditable(int coverEditable) {
        this.coverEditable = coverEditable;
    }

    /**
     * Shows the cover options for the cover at url: take a photo or pick an image when the cover
     * is editable, and preview the current one.
     */
    public void changeCover(String url) {
        if (coverEditable == 1) {
            applyCropFrame();
            showAvatarOptions(url);
        } else {
            invokePreview(this, url);
        }
    }

    /**
     * Takes a new cover with the camera straight away.
     */
    public void launchCamera() {
        applyCropFrame();
        invokeCamera(this);
    }

    /**
     * Reduces cropWidth:cropHeight to the picker's aspect ratio, e.g. 750x414 gives 375:207.
     */
    private void applyCropFrame() {
        if (cropCircle || cropWidth <= 0 || cropHeight <= 0) {
            aspectX = 1;
            aspectY = 1;
            return;
        }
        int a = cropWidth;
        int b = cropHeight;
        while (b != 0) {
            int t = a % b;
            a = b;
            b = t;
        }
        aspectX = cropWidth / a;
        aspectY = cropHeight / a;
    }

    @Override
    public void onImageSelected(Uri imgUri) {
        onCoverCropped(imgUri);
    }

    public abstract void onCoverCropped(Uri uri);
}
