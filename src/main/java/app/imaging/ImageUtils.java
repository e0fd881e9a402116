/*
 * Decodes images from content URIs or file paths at reduced resolution, turns them upright from
 * their EXIF orientation, and writes re-encoded JPEG copies, returning the new file's path. Each
 * compress method follows the same order: a bounds-only decode to read the size, a sample size
 * chosen from that size, a full RGB_565 decode, an optional rotated copy, a save through
 * CommonUtils2, and recycling of the bitmaps in finally. rotateImageFile instead writes an upright
 * copy next to the source under a suffixed name and reuses that copy on later calls. Most failures
 * print a stack trace and return null or the input path instead of throwing.
 */
package app.imaging;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.file.util.StorageDirs;
import app.ext.file.AppFileManager;
import app.common.file.PathUtils;
import app.util2.CommonUtils2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * 图像处理工具类
 *
 */
@NBSInstrumented
public class ImageUtils {

    /**
     * Target for the longer side in compressUri and compressPath, which pick a coarse sample size
     * from the ratio of the longer side to this value.
     */
    public static final int MAX_DIMENSION_LARGE = 1920;

    /**
     * Target for the shorter side in compressPathSmall and decodeScaledBitmap.
     */
    public static final int MAX_DIMENSION_SMALL = 720;

    /**
     * 根据URI，压缩整理生成新的文件并返回路径
     */
    public static String compressUri(Context context, Uri uri) {
        // Returns the absolute path of a new JPEG at quality 80, named by the current millisecond,
        // in an "images" folder under the external cache directory. It returns null when the
        // context or URI is null, the descriptor cannot be opened, the decode yields nothing, or
        // the save reports failure.
        if (context == null || uri == null)
            return null;
        context = context.getApplicationContext();
        ParcelFileDescriptor parcelFileDescriptor = null;
        try {
            // An IOException here leaves the descriptor null, so the check below returns null
            // before any decoding.
            parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r");
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        if (parcelFileDescriptor == null)
            return null;

        Bitmap originalPhotoBitmap = null;
        Bitmap smallPhotoTmpBitmap = null;
        Bitmap resultPhotoBitmap = null;
        try {
            try {
                BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
                bmpOptions.inJustDecodeBounds = true;

                // With inJustDecodeBounds set, this call fills only outWidth and outHeight; no
                // pixel memory is allocated.
                NBSBitmapFactoryInstrumentation.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor(), null, bmpOptions);
                int maxDimension = Math.max(bmpOptions.outWidth, bmpOptions.outHeight);
                //得到采样率
                float scale = maxDimension / (float) MAX_DIMENSION_LARGE;
                // Buckets the ratio into a sample size: a 4000x3000 photo gives 4000/1920 ≈ 2.08,
                // which maps to 2; a 12000-pixel side gives 6.25, which maps to 8.
                if (scale > 8)
                    scale = 16;
                else if (scale >= 6)
                    scale = 8;
                else if (scale >= 3)
                    scale = 4;
                else if (scale >= 1.5)
                    scale = 2;

                bmpOptions.inPreferredConfig = Bitmap.Config.RGB_565;
                bmpOptions.inJustDecodeBounds = true;
                // Below 1.5 the scale stays fractional and inSampleSize keeps its default, so any
                // image whose longer side is under 2880 px decodes at full size.
                if (scale >= 2) {
                    bmpOptions.inSampleSize = (int) scale;
                }

                bmpOptions.inJustDecodeBounds = false;
                // If this returns null and no rotation is needed, resultPhotoBitmap stays null,
                // nothing is saved, and the method ends at the final return null.
                smallPhotoTmpBitmap = NBSBitmapFactoryInstrumentation.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor(), null, bmpOptions);
                resultPhotoBitmap = smallPhotoTmpBitmap;
                // Only a positive angle from the URI-based lookup triggers a rotated copy.
                int rotation = app.image.ImageUtils.getExifRotation(context, uri);
                if (rotation > 0) {
                    Matrix m = new Matrix();
                    m.postRotate(rotation);
                    try {
                        // On success the unrotated source is recycled and nulled so finally does
                        // not touch it again; on OutOfMemoryError the unrotated bitmap stays the
                        // result and is saved as it is.
                        originalPhotoBitmap = Bitmap.createBitmap(smallPhotoTmpBitmap, 0, 0, smallPhotoTmpBitmap.getWidth(),
                                smallPhotoTmpBitmap.getHeight(), m, true);
                        smallPhotoTmpBitmap.recycle();
                        smallPhotoTmpBitmap = null;
                        if (originalPhotoBitmap != null) {
                            resultPhotoBitmap = originalPhotoBitmap;
                        }
                    } catch (OutOfMemoryError err) {
                        err.printStackTrace();
                        System.gc();
                        originalPhotoBitmap = null;
                    }
                }

                if (resultPhotoBitmap != null) {
                    File directory = new File(StorageDirs.externalCacheDirectory(context).getDirectory(), "images");
                    File imageFile = new File(directory, System.currentTimeMillis() + ".jpg");
                    String filePath = imageFile.getAbsolutePath();
                    // The path is returned only when the save helper reports success.
                    if (CommonUtils2.saveBitmapWithFormat(resultPhotoBitmap, filePath, Bitmap.CompressFormat.JPEG, 80)) {
                        return filePath;
                    } else {
                        return null;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError err) {
                err.printStackTrace();
                System.gc();
            }
        } finally {
            try {
                // Finally closes the descriptor and recycles every bitmap still referenced,
                // including the one just saved, so callers receive only a path and never a bitmap.
                parcelFileDescriptor.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            if (originalPhotoBitmap != null)
                originalPhotoBitmap.recycle();
            if (smallPhotoTmpBitmap != null)
                smallPhotoTmpBitmap.recycle();
            if (resultPhotoBitmap != null)
                resultPhotoBitmap.recycle();
        }
        return null;
    }

    /**
     * 将一张文件路径的图片压缩为一个小尺寸的图片并缓存为JPEG文件
     */
    public static String compressPathSmall(Context context, String filePath) {
        // Same flow as compressPath, but it sizes by the shorter side against 720, reads rotation
        // from the file path, and saves at quality 80 into the app-managed "images" directory.
        if (context == null || filePath == null)
            return null;

        Bitmap tempBitmap = null;
        String newImagePath = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inJustDecodeBounds = true;
            NBSBitmapFactoryInstrumentation.decodeFile(filePath, options);
            // Example: a 4000x3000 image gives 3000/720 ≈ 4.17, which rounds to a sample size of
            // 4; an image whose shorter side is 720 or less keeps a scale of 1.
            int minDimension = Math.min(options.outWidth, options.outHeight);
            float scale = 1;
            if (minDimension > MAX_DIMENSION_SMALL) {
                scale = minDimension / (float) MAX_DIMENSION_SMALL;
            }
            options.inSampleSize = Math.round(scale);

            options.inJustDecodeBounds = false;
            tempBitmap = NBSBitmapFactoryInstrumentation.decodeFile(filePath, options);

            int rotation = getFileRotation(filePath);
            if (rotation > 0) {
                Matrix m = new Matrix();
                m.postRotate(rotation);
                try {
                    Bitmap rotatedBitmap = Bitmap.createBitmap(tempBitmap, 0, 0, tempBitmap.getWidth(),
                            tempBitmap.getHeight(), m, true);
                    // If rotation runs out of memory, tempBitmap keeps the unrotated decode and
                    // that is what gets saved.
                    tempBitmap.recycle();
                    tempBitmap = rotatedBitmap;
                } catch (OutOfMemoryError err) {
                    err.printStackTrace();
                    System.gc();
                }
            }

            // A failed decode, such as a missing or non-image file, ends here with null.
            if (tempBitmap == null)
                return null;

            newImagePath = new File(AppFileManager.getInstance().getDir("images"), System.currentTimeMillis() + ".jpg").toString();
            if (!CommonUtils2.saveBitmapWithFormat(tempBitmap, newImagePath, Bitmap.CompressFormat.JPEG, 80)) {
                return null;
            }
            return newImagePath;
        } catch (OutOfMemoryError err) {
            err.printStackTrace();
            System.gc();
        } catch (Exception ignored) {
            ignored.printStackTrace();
        } finally {
            if (tempBitmap != null)
                tempBitmap.recycle();
        }

        // Reached only after a caught error; newImagePath is non-null only if the error came after
        // the path was built, for example from inside the save call.
        return newImagePath;
    }

    /**
     * Maps EXIF orientation to 90, 180 or 270 degrees. It returns 0 for a path that is not a
     * regular file, for a missing tag, for any other orientation including mirrored ones, and on
     * an IOException.
     */
    public static int getFileRotation(String path) {
        int rotation = 0;
        try {
            File f = new File(path);
            if (f.isFile() && f.exists()) {
                ExifInterface exif = null;
                exif = new ExifInterface(path);
                int exifType = exif.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                switch (exifType) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotation = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotation = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotation = 270;
                        break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotation;
    }

    /**
     * 图片纠正角度
     */
    public static String rotateImageFile(String imageFilePath) {
        // An empty path is returned unchanged. Otherwise the method returns the path of an upright
        // JPEG, which is either a sibling copy or, for paths containing "appvendor", the same file
        // rewritten. On failures it returns the input path or the computed copy path.
        if (TextUtils.isEmpty(imageFilePath)) {
            return imageFilePath;
        }
        Bitmap rawBitmap = null;
        Bitmap bmRotated = null;
        Matrix mt = null;
        try {
            String rotateFilePath = null;
            // For "appvendor" paths rotateFilePath stays null, so a nonzero rotation rewrites the
            // original file in place.
            if (!imageFilePath.contains("appvendor")) {
                File tmpFile = new File(imageFilePath);
                if (tmpFile.isFile()) {
                    String fileName = tmpFile.getName();
                    if (fileName.lastIndexOf(".") != -1) {
                        fileName = fileName.substring(0, fileName.lastIndexOf("."));
                    }


                    // Example: "/sdcard/DCIM/IMG_1.jpg" with a modification time of 1234 becomes
                    // "/sdcard/DCIM/IMG_1_rotate_1234.jpg". Because the stamp changes whenever the
                    // source is modified, a stale copy is not reused.
                    rotateFilePath = PathUtils.normalizePath(imageFilePath.replace(fileName, fileName + "_rotate_" + tmpFile.lastModified()));
                    tmpFile = new File(rotateFilePath);
                    // A copy already made for this modification time is returned without decoding.
                    if (tmpFile.isFile()) {
                        return rotateFilePath;
                    }
                    // A name without one of these image extensions gets ".jpg" added; for example
                    // "photo" becomes "photo_rotate_1234.jpg".
                    if (!(rotateFilePath.endsWith(".jpg") || rotateFilePath.endsWith(".png") || rotateFilePath.endsWith(".gif") || rotateFilePath.endsWith(".jpeg") || rotateFilePath.endsWith(".bmp"))) {
                        rotateFilePath += ".jpg";
                    }
                } else {
                    return imageFilePath;
                }
            }


            // The bitmap is downsampled by decodeScaledBitmap, so the rewritten file can be
            // smaller in pixels than the source.
            rawBitmap = decodeScaledBitmap(imageFilePath);

            if (rawBitmap == null) {
                if (rawBitmap != null) {
                    rawBitmap.recycle();
                    rawBitmap = null;
                }
                return imageFilePath;
            }


            mt = new Matrix();
            int rotation = getExifRotation(imageFilePath);
            if (rotation != 0) {
                mt.postRotate(rotation);
            } else if (!imageFilePath.contains("appvendor")) {
                try {
                    FileUtils.copyFile(new File(imageFilePath), new File(rotateFilePath));
                    return rotateFilePath;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 复制失败时按原方向重新写入
            } else {
                // An "appvendor" path with no rotation needs no work and is returned as it is.
                return imageFilePath;
            }
            if (!TextUtils.isEmpty(rotateFilePath)) {
                imageFilePath = rotateFilePath;
            }
            bmRotated = Bitmap.createBitmap(rawBitmap, 0, 0, rawBitmap.getWidth(), rawBitmap.getHeight(),
                    mt, true);
            // Always written as JPEG at quality 80, even when the kept name ends in ".png" or
            // ".gif".
            FileOutputStream fos = new FileOutputStream(imageFilePath);
            bmRotated.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            fos.flush();
            fos.close();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError ignored) {
            ignored.printStackTrace();
        } finally {
            if (rawBitmap != null) {
                rawBitmap.recycle();
                rawBitmap = null;
            }

            System.gc();
        }

        // After a successful write this holds rotateFilePath, or the original path for "appvendor"
        // files; after a caught error it holds whichever of the two was assigned by then.
        return imageFilePath;
    }


    /**
     * Unlike getFileRotation, this does not check that the file exists. An unreadable file, a
     * missing tag (read as -1), or any orientation other than the three rotations all give 0.
     */
    public static int getExifRotation(String imageFilePath) {
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(imageFilePath);
        } catch (IOException e) {
            // do nothing
        }
        if (exif != null) {
            int tag = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            if (tag != -1) {
                if (tag == ExifInterface.ORIENTATION_ROTATE_90) {
                    return 90;
                } else if (tag == ExifInterface.ORIENTATION_ROTATE_180) {
                    return 180;
                } else if (tag == ExifInterface.ORIENTATION_ROTATE_270) {
                    return 270;
                } else {
                    return 0;
                }
            }
        }
        return 0;
    }


    /**
     * 根据URI，压缩整理生成新的文件并返回路径
     *
     * @param dimension 最大宽或者高
     * @param qualityf  压缩质量0-1.0 (其他值质量较差)
     */
    public static String compressUriScaled(Context context, Uri uri, double qualityf, int dimension) {
        // Same pipeline as compressUri, but the longer-side target is the caller's dimension and
        // the JPEG quality comes from qualityf.
        if (context == null || uri == null)
            return null;
        context = context.getApplicationContext();
        ParcelFileDescriptor parcelFileDescriptor = null;
        try {
            parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r");
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        if (parcelFileDescriptor == null)
            return null;

        Bitmap originalPhotoBitmap = null;
        Bitmap smallPhotoTmpBitmap = null;
        Bitmap resultPhotoBitmap = null;
        try {
            try {
                BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
                bmpOptions.inJustDecodeBounds = true;

                NBSBitmapFactoryInstrumentation.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor(), null, bmpOptions);
                int maxDimension = Math.max(bmpOptions.outWidth, bmpOptions.outHeight);
                //得到采样率
                float scale = maxDimension / (float) dimension;
                if (scale > 8)
                    scale = 16;
                else if (scale >= 6)
                    scale = 8;
                else if (scale >= 3)
                    scale = 4;
                else if (scale >= 1.5)
                    scale = 2;

                bmpOptions.inPreferredConfig = Bitmap.Config.RGB_565;
                bmpOptions.inJustDecodeBounds = true;
                if (scale >= 2) {
                    bmpOptions.inSampleSize = (int) scale;
                }

                bmpOptions.inJustDecodeBounds = false;
                smallPhotoTmpBitmap = NBSBitmapFactoryInstrumentation.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor(), null, bmpOptions);
                resultPhotoBitmap = smallPhotoTmpBitmap;
                int rotation = app.image.ImageUtils.getExifRotation(context, uri);
                if (rotation > 0) {
                    Matrix m = new Matrix();
                    m.postRotate(rotation);
                    try {
                        originalPhotoBitmap = Bitmap.createBitmap(smallPhotoTmpBitmap, 0, 0, smallPhotoTmpBitmap.getWidth(),
                                smallPhotoTmpBitmap.getHeight(), m, true);
                        smallPhotoTmpBitmap.recycle();
                        smallPhotoTmpBitmap = null;
                        if (originalPhotoBitmap != null) {
                            resultPhotoBitmap = originalPhotoBitmap;
                        }
                    } catch (OutOfMemoryError err) {
                        err.printStackTrace();
                        System.gc();
                        originalPhotoBitmap = null;
                    }
                }

                if (resultPhotoBitmap != null) {
                    File directory = new File(StorageDirs.externalCacheDirectory(context).getDirectory(), "images");
                    File imageFile = new File(directory, System.currentTimeMillis() + ".jpg");
                    String filePath = imageFile.getAbsolutePath();
                    // Quality is qualityf×100 when qualityf is at most 1.0 and not -1, so 0.75
                    // gives 75. A value of -1 or anything above 1.0 falls back to 30.
                    int quality = 30;
                    if ((qualityf != -1) && (qualityf <= 1.0)) {
                        quality = (int) (qualityf * 100);
                    }
                    if (CommonUtils2.saveBitmapWithFormat(resultPhotoBitmap, filePath, Bitmap.CompressFormat.JPEG, quality)) {
                        return filePath;
                    } else {
                        return null;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError err) {
                err.printStackTrace();
                System.gc();
            }
        } finally {
            try {
                parcelFileDescriptor.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            if (originalPhotoBitmap != null)
                originalPhotoBitmap.recycle();
            if (smallPhotoTmpBitmap != null)
                smallPhotoTmpBitmap.recycle();
            if (resultPhotoBitmap != null)
                resultPhotoBitmap.recycle();
        }

        return null;
    }

    /**
     * 将一张文件路径的图片压缩为一个新的图片并缓存为JPEG文件
     */
    public static String compressPath(Context context, String filePath) {
        // Downsamples by the longer side against 1920 using the same buckets as compressUri,
        // rotates from the file's EXIF, and saves a JPEG at quality 80 in the app-managed "images"
        // directory. It returns null on failure.
        if (context == null || filePath == null)
            return null;

        Bitmap tempBitmap = null;
        String newImagePath = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inJustDecodeBounds = true;
            NBSBitmapFactoryInstrumentation.decodeFile(filePath, options);
            int maxDimension = Math.max(options.outWidth, options.outHeight);
            // Example: a 6000x4000 image gives 6000/1920 = 3.125, which maps to a sample size of
            // 4.
            float scale = maxDimension / (float) MAX_DIMENSION_LARGE;
            if (scale > 8)
                scale = 16;
            else if (scale >= 6)
                scale = 8;
            else if (scale >= 3)
                scale = 4;
            else if (scale >= 1.5)
                scale = 2;
            if (scale >= 2)
                options.inSampleSize = (int) scale;

            options.inJustDecodeBounds = false;
            tempBitmap = NBSBitmapFactoryInstrumentation.decodeFile(filePath, options);

            int rotation = getFileRotation(filePath);
            if (rotation > 0) {
                Matrix m = new Matrix();
                m.postRotate(rotation);
                try {
                    Bitmap rotatedBitmap = Bitmap.createBitmap(tempBitmap, 0, 0, tempBitmap.getWidth(),
                            tempBitmap.getHeight(), m, true);
                    tempBitmap.recycle();
                    tempBitmap = rotatedBitmap;
                } catch (OutOfMemoryError err) {
                    err.printStackTrace();
                    System.gc();
                }
            }

            if (tempBitmap == null)
                return null;

            newImagePath = new File(AppFileManager.getInstance().getDir("images"), System.currentTimeMillis() + ".jpg").toString();
            if (!CommonUtils2.saveBitmapWithFormat(tempBitmap, newImagePath, Bitmap.CompressFormat.JPEG, 80)) {
                return null;
            }
            return newImagePath;
        } catch (OutOfMemoryError err) {
            err.printStackTrace();
            System.gc();
        } catch (Exception ignored) {
            ignored.printStackTrace();
        } finally {
            if (tempBitmap != null)
                tempBitmap.recycle();
        }

        return newImagePath;
    }

    /**
     * 压缩图片
     */
    public static Bitmap shrinkBitmap(Bitmap image) {
        // Re-encodes the image as JPEG until the bytes fit the limit, then decodes those bytes
        // into a new bitmap. The input bitmap is not recycled and stays owned by the caller.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;
        image.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        // The division truncates, so any output of up to 205823 bytes (200 KB plus 1023 bytes)
        // ends the loop.
        while (baos.toByteArray().length / 1024 > 200) { // 循环判断如果压缩后图片是否大于200kb,大于继续压缩
            // 重置baos即清空baos
            baos.reset();
            // 每次都减少10
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
            // After the first pass at quality 80, retries run at 100, 90, 80 and so on, because
            // options starts at 100 and is lowered only after each retry.
            options -= 10;
        }

        return NBSBitmapFactoryInstrumentation.decodeStream(new ByteArrayInputStream(baos.toByteArray()), null, null);
    }

    /**
     * Samples by the shorter side against 720 using integer division. A 4000x3000 image gives
     * 3000/720 = 4, while a 1439 px shorter side gives 1, so it decodes at full size. A square
     * image takes the width branch.
     */
    public static Bitmap decodeScaledBitmap(String filePath) {
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        NBSBitmapFactoryInstrumentation.decodeFile(filePath, bmOptions);
        int w = bmOptions.outWidth;
        int h = bmOptions.outHeight;
        int scaleFactor = 1;
        if (h < w) {
            if (h > MAX_DIMENSION_SMALL) {
                scaleFactor = h / MAX_DIMENSION_SMALL;
            }
        } else {
            if (w > MAX_DIMENSION_SMALL) {
                scaleFactor = w / MAX_DIMENSION_SMALL;
            }
        }

        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inPurgeable = true;
        bmOptions.inInputShareable = true;

        return NBSBitmapFactoryInstrumentation.decodeFile(filePath, bmOptions);
    }
}
