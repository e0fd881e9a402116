/*
 * Uploads one note image from its local file on the upload task executor and reports the outcome
 * as TData through UploadListener. upload calls onStart on the caller's thread, then in the
 * background returns null for guest accounts or runs uploadImage on the item given to the
 * constructor. uploadImage checks the path and file, compresses large images not marked
 * upload-original, and sends the file through the image upload helper. Separate helpers decode a
 * bitmap sampled down by its shorter side and read the EXIF rotation.
 */
package d.g.w.n1.sync;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.text.TextUtils;

import com.elnoren.mobile.note.NoteImage;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TData;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.attachment.menu.NoteImageItem;
import app.image3.ImageUploadUtil;
import app.image3.ImageUtils;
import cloud.belrafen.upload.ProgressListener;

import java.io.File;
import java.io.IOException;

/**
 * 笔记图片上传
 */
@NBSInstrumented
public class NoteImageUploader {

    /**
     * Shorter-side limit used to pick the decode sample size.
     */
    public static final int MAX_DIMENSION = 1920;

    /**
     * This class calls onStart and onResult; onProgress is not called from here.
     */
    public interface UploadListener {
        void onStart();

        void onProgress(long totalBytes, long bytesWritten);

        void onResult(TData<NoteImageItem> result);
    }

    public Context context;
    public NoteImageItem noteItem;
    public int resultCode = 0;

    public NoteImageUploader(Context context) {
        this.context = context;
    }

    public NoteImageUploader(NoteImageItem item, Context context) {
        this.context = context;
        this.noteItem = item;
    }

    //上传压缩的图片
    private TData<NoteImageItem> uploadImage(NoteImageItem item) {
        // Each non-null return carries the item as data; result is 1 when the upload helper
        // returns a non-empty string, otherwise 0, with a message for a missing path or file or
        // the exception's message.
        if (item == null) return null;
        NoteImage image = item.getImage();
        TData<NoteImageItem> data = new TData<>();
        data.setData(item);
        if (TextUtils.isEmpty(image.getLocalPath())) {
            data.setResult(0);
            data.setErrorMsg("图片地址为空");
            return data;
        }
        try {
            File file = new File(image.getLocalPath());
            if (!file.exists()) {
                data.setResult(0);
                data.setErrorMsg("图片不存在");
                return data;
            }
            // 非原图且大于200k时压缩
            if (!image.isUploadOriginal() && file.length() > 200 * 1024) {
                // The image's local path is switched to the compressed file so the upload reads
                // the smaller copy; example: a 307200-byte image exceeds 204800 bytes and is
                // compressed unless marked upload-original.
                String path = ImageUtils.compressImageFile(image.getLocalPath());
                if (!TextUtils.isEmpty(path)) {
                    file = new File(path);
                    image.setLocalPath(path);
                } else {
                    data.setResult(0);
                    data.setErrorMsg("图片不存在");
                    return data;
                }
            }
            resultCode = 0;
            if (!file.exists()) {
                data.setResult(0);
                if (file.isFile()) {
                    data.setResult(2);
                    data.setErrorMsg("图片过大，请裁剪后上传");
                } else {
                    data.setErrorMsg("图片不存在");
                }
                return data;
            }
            String result = ImageUploadUtil.uploadEditorImage(context, image, new ProgressListener() {
                @Override
                public void onProgress(long totalBytes, long bytesWritten, boolean done) {
                }
            });
            // Success is judged only by a non-empty response; its content is not parsed.
            if(TextUtils.isEmpty(result)){
                data.setResult(0);
            }else{
                data.setResult(1);
            }
        } catch (Exception e) {
            data.setResult(0);
            data.setErrorMsg(e.getMessage());
            e.printStackTrace();
        }
        return data;
    }

    /**
     * onStart runs synchronously before the task is queued; onResult receives null for guest
     * accounts.
     */
    public void upload(final UploadListener listener) {
        if (listener != null) {
            listener.onStart();
        }
        TaskExecutor.getUploadInstance().execute(new BackgroundTask<TData<NoteImageItem>>() {
            @Override
            public TData<NoteImageItem> doInBackground() {
                if (AccountManager.getInstance().isGuest()) return null;
                NoteImageItem item = getNoteItem(NoteImageUploader.this);
                TData<NoteImageItem> tData = uploadItem(NoteImageUploader.this, item);
                return tData;
            }
        }).addCallback(new TaskCallback<TData<NoteImageItem>>() {
            @Override
            public void onComplete(TData<NoteImageItem> value) {
                if (listener != null) {
                    listener.onResult(value);
                }
            }

            @Override
            public void onError(Throwable t) {

            }
        });
    }

    public static TData uploadItem(NoteImageUploader uploader, NoteImageItem item) {
        return uploader.uploadImage(item);
    }

    public static NoteImageItem getNoteItem(NoteImageUploader uploader) {
        return uploader.noteItem;
    }

    /**
     * Reads only the bounds first, then decodes with an integer sample size from the shorter side,
     * using width when the sides are equal. Example: 4000x3000 gives 3000 / 1920 = 1, full size;
     * 8000x6000 gives 6000 / 1920 = 3.
     */
    public Bitmap decodeSampledBitmap(String path) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        NBSBitmapFactoryInstrumentation.decodeFile(path, options);

        final int width = options.outWidth;
        final int height = options.outHeight;

        int imageSize = 1;
        if (height < width) {
            if (height > MAX_DIMENSION) {
                imageSize = height / MAX_DIMENSION;
            }
        } else {
            if (width > MAX_DIMENSION) {
                imageSize = width / MAX_DIMENSION;
            }
        }

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        options.inSampleSize = imageSize;

        options.inPurgeable = true;
        options.inInputShareable = true;
        Bitmap bm = NBSBitmapFactoryInstrumentation.decodeFile(path, options);
        return bm;
    }

    /**
     * Maps the EXIF orientation tag to 90, 180 or 270 degrees; any other tag, a missing file or a
     * read error gives 0.
     */
    public static int getImageRotation(String path) {
        int rotation = 0;
        try {
            File imgFile = new File(path);
            if (imgFile.isFile() && imgFile.exists()) {
                ExifInterface exifInterface = new ExifInterface(path);
                int tag = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                switch (tag) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotation = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotation = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotation = 270;
                        break;
                    default:
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotation;
    }
}
