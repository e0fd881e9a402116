/*
 * Turns image files and bitmaps into size-limited JPEG output for upload or storage, reads EXIF
 * rotation and image bounds, and fetches remote images into a local file. Decoding takes two
 * passes. A bounds-only pass picks a sample size, then scaleBitmapTo limits the shorter side, and
 * the result is written as JPEG to a path that PathUtils resolves. Derived file names carry the
 * source's modification time, so a repeat call on an unchanged source finds the earlier output and
 * returns it without encoding again. The device's maximum GL texture size is read once at class
 * load and later caps display heights in clampSize.
 */
package app.image3;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.opengl.EGL14;
import android.opengl.GLES10;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import org.apache.commons.io.FileUtils;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.ContentBody;

import app.common.file.PathUtils;
import app.util2.BitmapUtils;
import app.util2.CommonUtils2;
import app.lib.util2.FileTypeUtils;
import app.util2.StringUtils3;

@NBSInstrumented
public class ImageUtils {

    /**
     * 图片最大边长
     */
    public static final int MAX_DIMENSION = 1920;

    /**
     * Fallback height cap that getMaxHeight uses when the device query gave zero or less.
     */
    public static final int DEFAULT_TEXTURE_SIZE = 2048;

    /**
     * Set once by the static block below and read by getMaxHeight; it is public and not final, so
     * other code can also assign it.
     */
    public static int maxTextureSize; // 当前设备的最大

    static {
        // From API 21 the size is read through a short-lived EGL pbuffer context, because the GL
        // query needs a current context; older devices call glGetIntegerv directly on the loading
        // thread.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            maxTextureSize = queryEglMaxTextureSize();
        } else {
            maxTextureSize = queryGlMaxTextureSize();
        }
    }

    /**
     * Encodes the bitmap as JPEG at quality 80 and wraps the bytes in a multipart body named with
     * a random UUID. The bitmap is recycled here, so the caller must not draw or reuse it
     * afterwards.
     */
    public static ContentBody createBitmapBody(Bitmap bitmap) {
        ByteArrayOutputStream baos = ImageUtils.compressToStream(bitmap);
        String fileName = UUID.randomUUID().toString();
        ContentBody cb = new ByteArrayBody(baos.toByteArray(), fileName);
        bitmap.recycle();
        try {
            baos.flush();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return cb;
    }

    /**
     * 根据文件路径解码图片
     */
    public static Bitmap decodeScaledBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Bounds-only pass: no pixels are allocated, only outWidth and outHeight are filled in.
        NBSBitmapFactoryInstrumentation.decodeFile(path, options);
        int originalWidth = options.outWidth;
        int originalHeight = options.outHeight;
        int scaleRatio = 1;
        // The ratio compares the shorter side with MAX_DIMENSION using integer division, and
        // BitmapFactory rounds inSampleSize down to a power of two. Example: 4000x6000 gives
        // 4000/1920 = 2, so the decode comes out near 2000x3000. 3000x4000 gives 3000/1920 = 1, so
        // no sampling happens and scaleBitmap must shrink it later.
        if (originalHeight < originalWidth) {
            if (originalHeight > MAX_DIMENSION) {
                scaleRatio = originalHeight / MAX_DIMENSION;
            }
        } else {
            if (originalWidth > MAX_DIMENSION) {
                scaleRatio = originalWidth / MAX_DIMENSION;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = scaleRatio;
        options.inPurgeable = true;// 当存储Pixel的内存空间在系统内存不足时可以被回收
        options.inInputShareable = true;// inPurgeable为True情况下才生效，是指是否可以共享一个InputStream
        // Full decode with the computed sample size; returns null when the file is not a decodable
        // image.
        return NBSBitmapFactoryInstrumentation.decodeFile(path, options);
    }

    /**
     * 压缩图片文件到指定目录
     *
     * @return 压缩后路径
     */
    public static String compressImageFile(String srcPath) {
        File file = new File(srcPath);
        // A missing path or a directory comes back unchanged, as do later failures, so the caller
        // gets either the source path or the compressed copy.
        if (!file.isFile()) {
            return srcPath;
        }
        String filename = file.getName();
        if (filename.lastIndexOf(".") != -1) {
            filename = filename.substring(0, filename.lastIndexOf("."));
        }
        // 以修改时间作为文件名后缀
        String hashFilename = file.lastModified() + "";
        // 添加后缀
        String filePath = srcPath.replace(filename, filename + "_" + hashFilename);
        // String.replace substitutes every occurrence of the base name in the full path. Example:
        // /pics/IMG_1.png modified at 12345 becomes /pics/IMG_1_12345.png before PathUtils maps it
        // to the save location.
        String targetPath = PathUtils.resolveSavePath(filePath);
        if (!TextUtils.isEmpty(targetPath)) {
            File ef = new File(targetPath);
            // An existing output for the same source and modification time is reused without
            // decoding again.
            if (ef.isFile()) {
                return targetPath;
            } else {
                // Names without a known image extension get .jpg, to match the JPEG bytes written
                // below.
                if (!targetPath.endsWith(".jpg") && !targetPath.endsWith(".png")
                        && !targetPath.endsWith(".gif") && !targetPath.endsWith(".jpeg")
                        && !targetPath.endsWith(".bmp")) {
                    targetPath += ".jpg";
                }
            }
        }
        Bitmap initBitmap = decodeScaledBitmap(srcPath);
        if (initBitmap == null) {
            return srcPath;
        }
        int angle = readExifRotation(srcPath);
        // Scaling also applies the EXIF angle. When the image is already within MAX_DIMENSION,
        // scaleBitmap returns the same bitmap, nothing is written and the source path is returned.
        Bitmap result = scaleBitmap(initBitmap, angle);
        if (result != null && initBitmap != result) {
            try {
                FileOutputStream fos = new FileOutputStream(targetPath);
                // Always JPEG at quality 80, whatever the source format or target extension. An
                // empty targetPath makes the stream constructor throw, which returns the source
                // path.
                result.compress(CompressFormat.JPEG, 80, fos);
                fos.flush();
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
                return srcPath;
            }
            return targetPath;
        } else {
            return srcPath;
        }
    }

    /**
     * 判断图片是否旋转
     */
    public static int readExifRotation(String file) {
        // Stays 0 when the file cannot be opened, has no orientation tag, or has an orientation
        // other than the three plain rotations, such as a mirrored one.
        int degree = 0;
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(file);
        } catch (IOException e) {
        }
        if (exif != null) {
            int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            if (ori != -1) {
                switch (ori) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degree = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degree = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degree = 270;
                        break;
                }
            }
        }
        return degree;
    }

    /**
     * 解析出图片的长宽
     */
    public static int[] getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // BitmapFactory sets outWidth and outHeight to -1 when the file cannot be decoded, so the
        // returned pair can hold -1 values.
        NBSBitmapFactoryInstrumentation.decodeFile(path, options);// 此时返回bm为空
        options.inSampleSize = 1;
        options.inJustDecodeBounds = false;
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * 旋转图片文件到指定目录
     *
     * @return 旋转后路径
     */
    public static String rotateImageFile(String srcPath) {
        if (TextUtils.isEmpty(srcPath)) {
            return srcPath;
        }
        File file = new File(srcPath);
        String targetPath = null;
        // Paths containing "elnoren" skip building a target, so targetPath stays null and any
        // rewrite goes over the source file itself.
        if (!srcPath.contains("elnoren")) {
            if (!file.isFile()) {
                System.gc();
                return srcPath;
            }
            String filename = file.getName();
            if (filename.lastIndexOf(".") != -1) {
                filename = filename.substring(0, filename.lastIndexOf("."));
            }
            // 文件名的添加时间戳后缀
            String time = file.lastModified() + "";
            // 添加时间戳后缀
            String filePath = srcPath.replace(filename, filename + "_rotate_" + time);

            targetPath = PathUtils.resolveSavePath(filePath);
            File ef = new File(targetPath);
            if (ef.isFile()) {
                System.gc();
                return targetPath;
            } else {
                if (!targetPath.endsWith(".jpg") && !targetPath.endsWith(".png")
                        && !targetPath.endsWith(".gif") && !targetPath.endsWith(".jpeg")
                        && !targetPath.endsWith(".bmp")) {
                    targetPath += ".jpg";
                }
            }
        }

        Bitmap originBitmap = null;

        try {
            // Decodes at full resolution with no sampling. Large images can throw
            // OutOfMemoryError, which is caught below and leaves the original path as the result.
            originBitmap = NBSBitmapFactoryInstrumentation.decodeFile(srcPath);
            int angle;
            if (originBitmap == null) { // 解码失败
                return srcPath;
            }
            angle = readExifRotation(srcPath);
            Matrix matrix = new Matrix();
            // Four outcomes: (1) file types that keep orientation are re-encoded with an identity
            // matrix; (2) a nonzero EXIF angle rotates; (3) marker paths with no rotation are
            // returned untouched; (4) other unrotated files are copied byte for byte to the
            // target. If that copy throws, control falls through and the image is re-encoded
            // unrotated.
            if (FileTypeUtils.keepsOrientation(file)) {
                // 不旋转，直接写出
            } else if (angle != 0) {
                matrix.postRotate(angle);
            } else if (srcPath.contains("elnoren")) {
                return srcPath;
            } else {
                try {
                    FileUtils.copyFile(new File(srcPath), new File(targetPath));
                    return targetPath;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            Bitmap result;
            // With a null targetPath, as on marker paths, the output overwrites the source file.
            String outPath = srcPath;
            if (!TextUtils.isEmpty(targetPath)) {
                outPath = targetPath;
            }
            result = Bitmap.createBitmap(originBitmap, 0, 0, originBitmap.getWidth(), originBitmap.getHeight(), matrix, true);
            FileOutputStream fos = new FileOutputStream(outPath);
            result.compress(CompressFormat.JPEG, 80, fos);
            fos.flush();
            fos.close();
            // srcPath now holds the written path, so the single return below serves success and
            // every caught error.
            srcPath = outPath;

        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            // finally also runs on the early returns inside try, so the decoded bitmap is recycled
            // on every way out.
            if (originBitmap != null) {
                originBitmap.recycle();
            }
            System.gc();
        }
        return srcPath;
    }

    /**
     * Works like compressImageFile but skips the derived name and the reuse check. The scaled,
     * EXIF-rotated JPEG goes to PathUtils' resolution of the source path itself. The source path
     * is returned when no scaling was needed or the write failed.
     */
    public static String compressToNewFile(String path) {
        final Bitmap bitmap = ImageUtils.decodeScaledBitmap(path);
        if (bitmap == null) {
            return path;
        }
        int degree = readExifRotation(path);
        Bitmap temBitamp = scaleBitmap(bitmap, degree);
        if (temBitamp != null && bitmap != temBitamp) {
            String filePath = PathUtils.resolveSavePath(path);
            try {
                FileOutputStream fos = new FileOutputStream(filePath);
                temBitamp.compress(CompressFormat.JPEG, 80, fos);
                fos.flush();
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
                return path;
            }
            return filePath;
        } else {
            return path;
        }
    }

    /**
     * 保存图片
     *
     * @param filePath 自定义存绝对/相对路径, 为空则自动生成
     * @return 保存路径
     */
    public static String saveBitmap(Bitmap bitmap, String filePath) {
        if (bitmap == null) {
            return null;
        }
        // An empty path gets a random UUID as its name.
        if (TextUtils.isEmpty(filePath)) {
            filePath = UUID.randomUUID().toString();
        }
        String targetPath = PathUtils.resolveSavePath(filePath);
        if (!TextUtils.isEmpty(targetPath)) {
            File ef = new File(targetPath);
            // A file already at the resolved path is returned without writing anything.
            if (ef.isFile()) {
                return targetPath;
            } else {
                // Any target that does not exist yet gets .jpg appended, even when the given name
                // already has an extension.
                targetPath += ".jpg";
            }
        }
        // Angle 0 means only shrinking, so the shorter side is at most MAX_DIMENSION. A smaller
        // bitmap is written as it is.
        Bitmap tbitmap = scaleBitmap(bitmap, 0);
        if (tbitmap == null) {
            return null;
        }
        try {
            FileOutputStream fos = new FileOutputStream(targetPath);
            tbitmap.compress(CompressFormat.JPEG, 80, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return targetPath;
    }

    /**
     * The caller owns the returned stream; the bitmap is left unrecycled.
     */
    public static ByteArrayOutputStream compressToStream(final Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(CompressFormat.JPEG, 80, baos);// 质量压缩到原来的80%
        return baos;
    }

    public static int queryEglMaxTextureSize() {
        // Builds a 64x64 offscreen pbuffer surface and an OpenGL ES 1 context only so
        // glGetIntegerv has a current context to answer from.
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        egl.eglInitialize(display, version);

        int[] totalConfigurations = new int[1];
        int[] configurationsAttributes = {
                EGL10.EGL_COLOR_BUFFER_TYPE, EGL10.EGL_RGB_BUFFER,
                EGL10.EGL_LEVEL, 0,
                EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT,
                EGL10.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        // Only the first matching config is kept: an RGB buffer on the main level that supports
        // pbuffer surfaces.
        egl.eglChooseConfig(
                display, configurationsAttributes, configs, 1, totalConfigurations);

        int[] surfaceAttributes = {
                EGL10.EGL_WIDTH, 64,
                EGL10.EGL_HEIGHT, 64,
                EGL10.EGL_NONE
        };
        EGLSurface surface = egl.eglCreatePbufferSurface(display, configs[0], surfaceAttributes);

        int[] contextAttributes = {
                EGL14.EGL_CONTEXT_CLIENT_VERSION, 1,
                EGL10.EGL_NONE
        };
        EGLContext context = egl.eglCreateContext(display, configs[0], EGL10.EGL_NO_CONTEXT, contextAttributes);
        egl.eglMakeCurrent(display, surface, surface, context);

        int[] result = new int[1];
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, result, 0);

        // The context is unbound first, then the surface and context are destroyed and the display
        // is terminated, so no EGL objects outlive the query.
        egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        egl.eglDestroySurface(display, surface);
        egl.eglDestroyContext(display, context);
        egl.eglTerminate(display);
        return result[0];
    }

    /**
     * Same flow as compressImageFile with a caller-chosen size limit and a JPEG quality for
     * Bitmap.compress, which expects 0 to 100. Both methods derive the same target name, so output
     * from either one is reused by the other whatever the limit. dimension must be positive: zero
     * divides by zero in decodeScaledBitmapTo for any image with a nonzero size.
     */
    public static String compressFileWithLimit(String srcPath, int dimension, int quality) {
        File file = new File(srcPath);
        if (!file.isFile()) {
            return srcPath;
        }
        String filename = file.getName();
        if (filename.lastIndexOf(".") != -1) {
            filename = filename.substring(0, filename.lastIndexOf("."));
        }
        // 以修改时间作为文件名后缀
        String hashFilename = file.lastModified() + "";
        // 添加后缀
        String filePath = srcPath.replace(filename, filename + "_" + hashFilename);
        String targetPath = PathUtils.resolveSavePath(filePath);
        if (!TextUtils.isEmpty(targetPath)) {
            File ef = new File(targetPath);
            if (ef.isFile()) {
                return targetPath;
            } else {
                if (!targetPath.endsWith(".jpg") && !targetPath.endsWith(".png")
                        && !targetPath.endsWith(".gif") && !targetPath.endsWith(".jpeg")
                        && !targetPath.endsWith(".bmp")) {
                    targetPath += ".jpg";
                }
            }
        }
        Bitmap initBitmap = decodeScaledBitmapTo(srcPath, dimension);
        if (initBitmap == null) {
            return srcPath;
        }
        int angle = readExifRotation(srcPath);
        Bitmap result = scaleBitmapTo(initBitmap, dimension, angle);
        if (result != null && initBitmap != result) {
            try {
                FileOutputStream fos = new FileOutputStream(targetPath);
                result.compress(CompressFormat.JPEG, quality, fos);
                fos.flush();
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
                return srcPath;
            }
            return targetPath;
        } else {
            return srcPath;
        }
    }

    public static int getMaxTextureSize() {
        return maxTextureSize;
    }

    /**
     * The tallest an image may be shown: the device's maximum texture size, or
     * DEFAULT_TEXTURE_SIZE when that could not be read.
     */
    public static int getMaxHeight() {
        return maxTextureSize > 0 ? maxTextureSize : DEFAULT_TEXTURE_SIZE;
    }

    /**
     * Reads the limit on the calling thread without creating a context of its own.
     */
    public static int queryGlMaxTextureSize() {
        int[] result = new int[1];
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, result, 0);
        return result[0];
    }

    /**
     * 根据文件路径解码图片
     */
    public static Bitmap decodeScaledBitmapTo(String path, int dimension) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        NBSBitmapFactoryInstrumentation.decodeFile(path, options);
        int originalWidth = options.outWidth;
        int originalHeight = options.outHeight;
        // Same sampling rule as decodeScaledBitmap with the limit passed in. With dimension 1000,
        // a 2500x3500 image gives 2500/1000 = 2.
        int scaleRatio = 1;
        if (originalHeight < originalWidth) {
            if (originalHeight > dimension) {
                scaleRatio = originalHeight / dimension;
            }
        } else {
            if (originalWidth > dimension) {
                scaleRatio = originalWidth / dimension;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = scaleRatio;
        options.inPurgeable = true;// 当存储Pixel的内存空间在系统内存不足时可以被回收
        options.inInputShareable = true;// inPurgeable为True情况下才生效，是指是否可以共享一个InputStream
        return NBSBitmapFactoryInstrumentation.decodeFile(path, options);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int angle) {
        return scaleBitmapTo(bitmap, MAX_DIMENSION, angle);
    }

    /**
     * The shorter side decides: landscape images are bounded by height, portrait and square ones
     * by width. The angle reaches BitmapUtils only when scaling is needed. An image already within
     * bounds comes back as the same object, unrotated, and callers compare identity to skip
     * writing.
     */
    public static Bitmap scaleBitmapTo(Bitmap bitmap, int dimension, int angle) {
        Bitmap tbitmap = bitmap;
        int maxNewWidth = dimension;
        int originalWidth = bitmap.getWidth();
        int originalHeight = bitmap.getHeight();
        if (originalHeight < originalWidth) {
            // 横图
            if (originalHeight > maxNewWidth) {
                tbitmap = BitmapUtils.scaleByHeight(bitmap,
                        maxNewWidth, angle);
            }
        } else {
            // 竖图
            if (originalWidth > maxNewWidth) {
                tbitmap = BitmapUtils.scaleByWidth(bitmap,
                        maxNewWidth, angle);
            }
        }
        return tbitmap;
    }

    public static int[] getScaledSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        NBSBitmapFactoryInstrumentation.decodeFile(path, options);
        options.inSampleSize = 1;
        options.inJustDecodeBounds = false;
        // Reads the file's bounds without decoding pixels and caps them for display.
        return clampSize(options.outWidth, options.outHeight);
    }

    /**
     * Caps the height at getMaxHeight and scales the width by the same ratio in integer
     * arithmetic. Example: 1000x4000 under a 2048 cap becomes 1000*2048/4000 = 512 by 2048.
     */
    public static int[] clampSize(int width, int height) {
        int[] s = {width, height};
        if (s[1] > getMaxHeight()) {
            s[1] = getMaxHeight();
            s[0] = (width * s[1]) / height;
        }

        // A zero height is raised to 1 so the result always has a nonzero height; the width is
        // left as it is.
        if (s[1] == 0) {
            s[1] = 1; // 必须大于0
        }
        return s;
    }

    public static boolean writeBase64ToFile(String base64ImgData, String filePath) {
        boolean result;
        // Returns false for null input or for any exception from decoding or writing. It returns
        // true only after the bytes are flushed and the stream is closed.
        if (base64ImgData == null) // 图像数据为空
        {
            return false;
        }

        OutputStream imgOut;
        try {
            // Base64解码
            byte[] imgFile = Base64Utils.decode(base64ImgData);

            for (int i = 0; i < imgFile.length; ++i) {
                if (imgFile[i] < 0) {
                    // 调整异常数据
                    imgFile[i] += 256;
                }
            }

            imgOut = new FileOutputStream(filePath);
            imgOut.write(imgFile);
            imgOut.flush();
            imgOut.close();
            result = true;
        } catch (Exception e) {
            // 生成图片失败
            result = false;
        }
        return result;
    }

    /**
     * 从url加载图片，最终保存的文件路径为filePath
     */
    public static LiveData<File> loadUrlToFile(Context context, String filePath, String imageUrl) {
        // Returns null rather than a LiveData when the context is destroyed or either string is
        // empty, so callers must check before observing.
        if (CommonUtils2.isDestroyed(context) || TextUtils.isEmpty(filePath) || TextUtils.isEmpty(imageUrl)) {
            return null;
        }
        return loadToFile(context, filePath, new com.bumptech.glide.load.model.GlideUrl(imageUrl));
    }

    /**
     * Glide downloads into its own cache file. On success that file is copied to filePath and the
     * File is posted; on failure null is posted. postValue lets these callbacks run off the main
     * thread, and observers then receive the latest value on the main thread.
     */
    public static LiveData<File> loadToFile(Context context, String filePath, final com.bumptech.glide.load.model.GlideUrl source) {
        if (CommonUtils2.isDestroyed(context) || TextUtils.isEmpty(filePath) || source == null) {
            return null;
        }
        MutableLiveData<File> liveData = new MutableLiveData<>();
        com.bumptech.glide.Glide.with(context).download(source).into(new com.bumptech.glide.request.target.SimpleTarget<File>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                liveData.postValue(null);
            }

            @Override
            public void onResourceReady(File resource, com.bumptech.glide.request.transition.Transition<? super File> transition) {
                // A missing or non-file download result posts null instead of the target file.
                if (resource == null || !resource.isFile() || !resource.exists() || StringUtils3.isEmpty(filePath)) {
                    liveData.postValue(null);
                    return;
                }
                File file = new File(filePath);
                CommonUtils2.copyFile(resource, file);
                liveData.postValue(file);
            }
        });
        return liveData;
    }
}
