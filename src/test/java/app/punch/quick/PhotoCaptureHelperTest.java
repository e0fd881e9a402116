package app.punch.quick;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhotoCaptureHelperTest {

    public static class PunchFragment extends Fragment {
        int requestCode = -1;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
        }
    }

    @Test
    public void takePhotoAnswersUnderThePhotoRequestCode() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PunchFragment fragment = new PunchFragment();
        host.getSupportFragmentManager().beginTransaction().add(fragment, "punch").commitNow();

        new PhotoCaptureHelper(fragment).takePhoto();
        Intent camera = shadowOf(host).getNextStartedActivityForResult().intent;
        shadowOf(host).receiveResult(camera, Activity.RESULT_OK, new Intent());

        assertEquals(PhotoCaptureHelper.REQUEST_CODE_PHOTO, fragment.requestCode);
    }
}
