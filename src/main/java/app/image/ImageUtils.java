/*
 * Decodes, measures and re-encodes images read from content URIs or files. The URI helpers read
 * through the content resolver, close what they open in finally, and on any exception print it and
 * return null, 0 or the current factor rather than throwing. getSampleSize and both compress
 * methods size images with getBitmapByteCount. The compress methods pick the output format from
 * the file extension through getCompressFormat and fall back to JPEG.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.media.ExifInterface;
import android.util.Size;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.file.util.FileTypes;
import app.file.util.FileUtils2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;

@NBSInstrumented
public class ImageUtils {
    /**
     * Compared against byte counts from getBitmapByteCount with a null config, which uses 4 bytes
     * per pixel, so the limit is passed only above 12,000,000 pixels; a 4000x3000 image gives
     * exactly 48,000,000 bytes and is still re-encoded.
     */
    public static final int MAX_PIXEL_COUNT = 4000 * 12000;

    // 根据图片像素字节总量获取对图片进行压缩的系数
    public static int getSampleSize(@NonNull Context context,
                                    @NonNull Uri uri,
                                    @Nullable Bitmap.Config config,
                                    int maxBytes) {
        int factor = 1;// 返回给用户的压缩比例
        // A non-positive maxBytes disables sampling and returns 1 without opening the URI.
        if (maxBytes > 0) {
            ParcelFileDescriptor parcel = null;// 文件描述
            try {
                parcel = context.getContentResolver().openFileDescriptor(uri, "r");// 把Uri资源解析成文件描述 根据文件描述里面的字节确定图片的像素是否需要压缩
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;// 设为true时decode只返回null, 但可以从options里得到图片的大小
                FileDescriptor fd = parcel.getFileDescriptor();
                NBSBitmapFactoryInstrumentation.decodeFileDescriptor(fd, new Rect(-1, -1, -1, -1), options);// 图片
                // Halving both sides quarters the byte count, so factor stays a power of two. For
                // example, 4000x3000 ARGB_8888 is 48,000,000 bytes; against maxBytes 10,000,000 it
                // drops to 2000x1500 (12,000,000), then to 1000x750 (3,000,000), and 4 is
                // returned.
                int width = options.outWidth;
                int height = options.outHeight;
                // 获取这个图片的总字节量
                int bytes = getBitmapByteCount(width, height, config);
                // 如果说获取的总字节量大于外面给定的字节量(图片总字节量大于我调用退方法需要的总字节量)
                while (bytes > maxBytes) {
                    factor *= 2;// 就把像素给您除以2 如果此事图片总字节量还是大那就继续除以2
                    width /= 2;
                    height /= 2;
                    bytes = getBitmapByteCount(width, height, config);
                }
            } catch (Exception e) {
                // Any failure, such as the URI not opening, is printed and the factor reached so
                // far is returned.
                e.printStackTrace();
            } finally {
                if (parcel != null) {
                    try {
                        parcel.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return factor;// 根据系数进行资源的压缩
    }


    public static Bitmap loadSampledBitmap(@NonNull Context context,
                                           @NonNull Uri imgUri,
                                           @Nullable Bitmap.Config conf,
                                           int maxBytes) {
        ParcelFileDescriptor parcel = null;
        try {
            parcel = context.getContentResolver().openFileDescriptor(imgUri, "r");// 通过Uri获取文件描述
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A null config decodes as ARGB_8888, matching the 4 bytes per pixel that
            // getBitmapByteCount assumes for null.
            options.inPreferredConfig = conf != null ? conf : Bitmap.Config.ARGB_8888;
            // When sampling applies, getSampleSize opens the URI a second time for a bounds-only
            // pass before this full decode.
            options.inSampleSize = maxBytes > 0 ? getSampleSize(context, imgUri, conf, maxBytes) : 1;
            FileDescriptor fd = parcel.getFileDescriptor();
            Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeFileDescriptor(fd, new Rect(-1, -1, -1, -1), options);
            return bitmap;
        } catch (Exception e) {
            // Any failure returns null, and the decoder may also return null for data it cannot
            // decode.
            e.printStackTrace();
            return null;
        } finally {
            if (parcel != null) {
                try {
                    parcel.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 获取Uri图片的大小
    @Nullable
    public static Size getImageSize(@NonNull Context context, @NonNull Uri imgUri) {
        ParcelFileDescriptor parcel = null;
        try {
            parcel = context.getContentResolver().openFileDescriptor(imgUri, "r");
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only bounds are decoded, so no pixel memory is allocated; the size is that of the
            // stored image, before any EXIF rotation.
            options.inJustDecodeBounds = true;
            FileDescriptor fd = parcel.getFileDescriptor();
            NBSBitmapFactoryInstrumentation.decodeFileDescriptor(fd, new Rect(-1, -1, -1, -1), options);
            return new Size(options.outWidth, options.outHeight);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (parcel != null) {
                try {
                    parcel.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 获取对应像素占用字节大小
    public static int getBitmapByteCount(int width, int height, Bitmap.Config conf) {
        // Any non-null config other than ARGB_8888 counts 2 bytes per pixel, while null and
        // ARGB_8888 count 4; for example, 100x50 with RGB_565 gives 10,000 bytes.
        int factor = conf != null && conf != Bitmap.Config.ARGB_8888 ? 2 : 4;
        return width * height * factor;
    }

    // 获取Exif角 (解析图片的基本角度)
    public static int getExifRotation(
            @NonNull Context context,
            @NonNull Uri imgUri) {
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(imgUri);// 通过Uri获取输入流
            ExifInterface exifInterface = new ExifInterface(in);// 解析输入流
            // A missing tag reads as 0 and falls to the default; only the three pure rotations map
            // to degrees, so mirrored orientations also give 0.
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);// 根据输入流信息获取图片方向
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                default:
                    return 0;
            }
        } catch (Exception e) {
            // Read or parse failures also yield 0.
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return 0;
    }

    // 解析文件后缀名语义
    @Nullable
    public static Bitmap.CompressFormat getCompressFormat(@NonNull File file) {
        // Matching ignores case, so photo.JPG maps to JPEG; any other extension gives null and the
        // caller chooses the fallback.
        String ext = FileTypes.getExtension(file);// 文件扩展名
        if (("jpg".equalsIgnoreCase(ext) || "jpeg".equalsIgnoreCase(ext))) {
            return Bitmap.CompressFormat.JPEG;
        } else if ("png".equalsIgnoreCase(ext)) {
            return Bitmap.CompressFormat.PNG;  // PNG ignores the 'quality' setting.
        } else if ("webp".equalsIgnoreCase(ext)) {
            return Bitmap.CompressFormat.WEBP;
        } else {
            return null;
        }
    }

    // 得到的字节流(输出流)
    public static @NonNull
    byte[] compressToBytes(@NonNull File file) throws Exception {
        // 只解析图片尺寸
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only pass decides whether the image is small enough to decode in full.
        options.inJustDecodeBounds = true;
        NBSBitmapFactoryInstrumentation.decodeFile(file.getAbsolutePath(), options);
        int w = options.outWidth;
        int h = options.outHeight;
        // Oversized images are returned as their raw file bytes without re-encoding.
        if (getBitmapByteCount(w, h, null) > MAX_PIXEL_COUNT) {// 判断
            return FileUtils2.readFileBytes(file);// 直接读
        }
        // 解码完整图片
        Bitmap img = NBSBitmapFactoryInstrumentation.decodeFile(file.getAbsolutePath());
        // 解析压缩格式
        Bitmap.CompressFormat format = getCompressFormat(file);
        // Files without a known image extension are re-encoded as JPEG.
        if (format == null) {
            format = Bitmap.CompressFormat.JPEG;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // Quality 70 applies to JPEG and WEBP; the bitmap is recycled once its encoded bytes
            // are in the stream.
            img.compress(format, 70, baos);// 以质量70进行压缩
            img.recycle();
            return baos.toByteArray();
        } finally {
            try {
                baos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 压缩到目标文件
    public static @NonNull
    void compressToFile(@NonNull File src, @NonNull File dst) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        NBSBitmapFactoryInstrumentation.decodeFile(src.getAbsolutePath(), options);
        int w = options.outWidth;
        int h = options.outHeight;
        // As in compressToBytes, but an oversized source is copied to dst unchanged, and a smaller
        // one is re-encoded into dst with the same format rules and quality.
        if (getBitmapByteCount(w, h, null) > MAX_PIXEL_COUNT) {
            FileUtils2.copyFileOrDirectory(src, dst);
            return;
        }
        Bitmap img = NBSBitmapFactoryInstrumentation.decodeFile(src.getAbsolutePath());
        Bitmap.CompressFormat format = getCompressFormat(src);
        if (format == null) {
            format = Bitmap.CompressFormat.JPEG;
        }
        // The stream is closed in finally even if compressing fails, and any exception from
        // compressing still propagates to the caller.
        FileOutputStream fos = new FileOutputStream(dst);
        try {
            img.compress(format, 70, fos);
            img.recycle();
        } finally {
            try {
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
