package d.g.w.n1.sync;

import static org.junit.Assert.assertEquals;

import com.elnoren.mobile.note.NoteImage;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.to.TData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import app.attachment.menu.NoteImageItem;

/**
 * An upload that cannot find its image still reports its result to the listener.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteImageUploaderTest {

    @After
    public void tearDown() {
        AccountManager.INSTANCE = null;
    }

    @Test
    public void missingImageIsReported() throws Exception {
        Account account = new Account();
        account.setUid("5");
        account.setPuid("5");
        AccountManager.create(RuntimeEnvironment.getApplication(), null).cachedAccount = account;
        NoteImage image = new NoteImage();
        image.setLocalPath("/missing/photo.jpg");
        NoteImageUploader uploader = new NoteImageUploader(
                new NoteImageItem("/missing/photo.jpg", image), RuntimeEnvironment.getApplication());
        final List<TData<NoteImageItem>> results = new ArrayList<>();
        uploader.upload(new NoteImageUploader.UploadListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(long totalBytes, long bytesWritten) {
            }

            @Override
            public void onResult(TData<NoteImageItem> result) {
                results.add(result);
            }
        });
        for (int i = 0; i < 200 && results.isEmpty(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, results.size());
        assertEquals(0, results.get(0).getResult());
    }
}
