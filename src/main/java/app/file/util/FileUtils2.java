/*
 * Gathers static file helpers: timestamped and deduplicated names, copying between Files, content
 * URIs and streams, reading a whole file or URI into a byte array, deleting, storage size queries
 * and choosing an icon from an extension. The copy methods open their streams and pass them to
 * copyStream, which closes both, so callers don't close them again. URI access goes through the
 * ContentResolver and ParcelFileDescriptor. copyFileOrDirectory walks a folder tree and calls
 * copyFile for each file.
 */
package app.file.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.StatFs;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.library.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Objects;
import java.util.Queue;

public class FileUtils2 {

    /**
     * 生成基于日期的文件名
     *
     * @param dateFormat 日期格式
     * @param extension  扩展名
     * @return 基于日期的文件名
     */
    @NonNull
    public static String timestampFileName(@Nullable String dateFormat, @NonNull String extension) {
        // The current time is formatted with the given pattern, and then a dot and the extension
        // are appended. With pattern "yyyyMMdd" and extension "jpg" the result is eight digits
        // followed by ".jpg".
        return new SimpleDateFormat(dateFormat != null ? dateFormat : "").format(new Date()) + "." + extension;
    }

    /**
     * 生成基于日期的文件名
     *
     * @param extension 扩展名
     * @return 基于日期的文件名
     */
    @NonNull
    public static String timestampFileName(@NonNull String extension) {
        return timestampFileName(null, extension);
    }

    /**
     * 如同名的文件已存在，则为新文件名添加索引后缀
     *
     * @param file 参照文件
     * @return 修改为唯一命名的源文件
     */
    @NonNull
    public static File uniqueFile(@NonNull File file) {
        // A name that is still free is returned unchanged, as a new File on the absolute path.
        if (!file.exists()) return new File(file.getAbsolutePath());
        final String name;
        final String extension;
        // The split uses the first dot, so "a.tar.gz" becomes name "a" and extension "tar.gz", and
        // the numbered name is "a (1).tar.gz".
        int start = file.getName().indexOf('.');
        if (start == -1) {
            name = file.getName();
            extension = "";
        } else {
            name = file.getName().substring(0, start++);
            extension = start != file.getName().length() ? file.getName().substring(start) : "";
        }
        // 记录序列
        int index = 1;
        // 新文件名
        String fileName = numberedFileName(name, extension, index);
        // When the parent can't be listed, files is null and the first numbered name is returned
        // without a check.
        final File[] files = file.getParentFile() != null ? file.getParentFile().listFiles() : null;
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (Objects.equals(files[i].getName(), fileName)) {
                    index++;
                    fileName = numberedFileName(name, extension, index);
                    // Setting i to -1 restarts the scan after each clash, because the listing has
                    // no set order. With "a (2).txt" listed before "a (1).txt", the first pass
                    // reaches 2 only on seeing 1, and the restart then catches 2 and moves to 3.
                    i = -1;
                }
            }
        }
        return new File(file.getParentFile(), fileName);
    }

    public static void copyFile(File src, File dst) throws Exception {
        // An existing destination is left as it is and nothing is copied, so repeated copies never
        // overwrite.
        if (dst.exists()) return;
        // Missing parent folders are created first so that the output stream can be opened.
        if (dst.getParentFile() != null && !dst.getParentFile().exists()) {
            dst.getParentFile().mkdirs();
        }
        FileInputStream is = new FileInputStream(src);
        FileOutputStream os = new FileOutputStream(dst);
        // copyStream closes both streams, whether the copy finishes or fails.
        copyStream(is, os);
    }

    public static long getTotalStorage(@NonNull Context context) {
        long totalBytes = 0;
        try {
            // Measures the volume holding the app's external files folder; any failure, including
            // a null folder, yields 0.
            final StatFs statFs = new StatFs(context.getExternalFilesDir(null).getPath());
            totalBytes = statFs.getTotalBytes();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return totalBytes;
    }

    @NonNull
    public static byte[] readFileBytes(@NonNull File file) throws Exception {
        // 文件原始字节
        byte[] originalBytes;
        // 字节大小
        int size = (int) file.length();
        originalBytes = new byte[size];
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            fis.read(originalBytes);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return originalBytes;
    }

    public static String numberedFileName(String name, String extension, int index) {
        // For "photo", "jpg" and 2 the result is "photo (2).jpg".
        return (name + " (" + index + ")." + extension);
    }

    public static void copyFileOrDirectory(@NonNull File source, @NonNull File destination) throws Exception {
        // Folders are walked breadth-first with a queue; a plain file goes straight to copyFile.
        if (source.isDirectory()) {
            final Queue<File> queue = new ArrayDeque<>();
            queue.add(source);
            while (queue.size() != 0) {
                File currentPath = queue.poll();
                File[] childFiles = currentPath.listFiles();
                // Folders that are empty or can't be listed are skipped, so empty folders are not
                // recreated under the destination.
                if (childFiles == null || childFiles.length == 0) continue;
                for (File file : childFiles) {
                    if (file.isDirectory()) {
                        queue.add(file);
                    } else {
                        final String filePath = file.getAbsolutePath();
                        // The target is the destination root plus the file's path relative to the
                        // source: with source /a, destination /b and file /a/x/y.txt, the copy
                        // goes to /b/x/y.txt.
                        final File newFile = new File(destination.getAbsolutePath() + filePath.substring(source.getAbsolutePath().length()));
                        final File newParent = newFile.getParentFile();
                        if (newParent != null && !newParent.exists()) {
                            newParent.mkdirs();
                        }
                        // Because copyFile skips targets that already exist, files already present
                        // under the destination are kept.
                        copyFile(file, newFile);
                    }
                }
            }
        } else {
            copyFile(source, destination);
        }
    }

    public static void copyUriToFile(@NonNull Context context, @NonNull Uri uri, @NonNull File dst) throws Exception {
        ContentResolver resolver = context.getApplicationContext().getContentResolver();
        ParcelFileDescriptor pfd = resolver.openFileDescriptor(uri, "");
        if (dst.getParentFile() != null && !dst.getParentFile().exists()) {
            dst.getParentFile().mkdirs();
        }
        // The input stream reads through the descriptor; copyStream closes both streams, and only
        // then is the descriptor closed below.
        FileInputStream is = new FileInputStream(pfd.getFileDescriptor());
        FileOutputStream fos = new FileOutputStream(dst);
        copyStream(is, fos);
        try {
            // A failure to close the descriptor is only logged, so it never hides a successful
            // copy.
            pfd.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void copyFileToUri(@NonNull Context context, @NonNull File src, @NonNull Uri uri) throws Exception {
        ContentResolver resolver = context.getApplicationContext().getContentResolver();
        ParcelFileDescriptor pfd = null;
        try {
            pfd = resolver.openFileDescriptor(uri, "");
            FileInputStream is = new FileInputStream(src);
            FileOutputStream fos = new FileOutputStream(pfd.getFileDescriptor());
            copyStream(is, fos);
        } finally {
            if (pfd != null) {
                try {
                    pfd.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void copyUriToUri(@NonNull Context context, @NonNull Uri src, @NonNull Uri dst) throws Exception {
        ContentResolver resolver = context.getApplicationContext().getContentResolver();
        ParcelFileDescriptor srcPfd = null;
        ParcelFileDescriptor dstPfd = null;
        try {
            srcPfd = resolver.openFileDescriptor(src, "");
            // Both descriptors are opened before any stream. The finally block closes the
            // destination first and then the source, and each is closed only if it was opened.
            dstPfd = resolver.openFileDescriptor(dst, "");
            FileInputStream is = new FileInputStream(srcPfd.getFileDescriptor());
            FileOutputStream os = new FileOutputStream(dstPfd.getFileDescriptor());
            copyStream(is, os);
        } finally {
            if (dstPfd != null) {
                try {
                    dstPfd.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (srcPfd != null) {
                try {
                    srcPfd.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void copyStream(@NonNull InputStream is, @NonNull OutputStream os) throws Exception {
        try {
            // One 512 KiB buffer is reused for every chunk, and only the len bytes actually read
            // are written, so a short last chunk is copied exactly.
            byte[] buf = new byte[1024 * 512];
            int len;
            while ((len = is.read(buf)) != -1) {
                os.write(buf, 0, len);
            }
        } finally {
            // The output is closed before the input, and a failure while closing one doesn't stop
            // the other from being closed.
            if (os != null) {
                try {
                    os.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @DrawableRes
    public static int getFileIconRes(String extension) {
        final @DrawableRes int iconRes;
        // The checks run in order and the first match wins, so an extension found in two lists
        // gets the icon of the earlier check; Word and Doc share one icon.
        if (FileTypes.isWord(extension) || FileTypes.isDoc(extension)) {
            iconRes = R.mipmap.cx_ic_file_word_75dp;
        } else if (FileTypes.isExcel(extension)) {
            iconRes = R.mipmap.cx_ic_file_excel_75dp;
        } else if (FileTypes.isPpt(extension)) {
            iconRes = R.mipmap.cx_ic_file_ppt_75dp;
        } else if (FileTypes.isImage(extension)) {
            iconRes = R.mipmap.cx_ic_file_image_75dp;
        } else if (FileTypes.isVideo(extension)) {
            iconRes = R.mipmap.cx_ic_file_video_75dp;
        } else if (FileTypes.isAudio(extension)) {
            iconRes = R.mipmap.cx_ic_file_audio_75dp;
        } else if (FileTypes.isZip(extension)) {
            iconRes = R.mipmap.cx_ic_file_zip_75dp;
        } else if (FileTypes.isPdz(extension)) {
            iconRes = R.mipmap.cx_ic_file_pdz_75dp;
        } else if (Objects.equals(extension, FileExtensions.pdfExt)) {
            iconRes = R.mipmap.cx_ic_file_pdf_75dp;
        } else if (Objects.equals(extension, FileExtensions.epubExt)) {
            iconRes = R.mipmap.cx_ic_file_epub_75dp;
        } else if (Objects.equals(extension, FileExtensions.txtExt)) {
            iconRes = R.mipmap.cx_ic_file_txt_75dp;
        } else if (Objects.equals(extension, "")) {
            iconRes = R.mipmap.cx_ic_file_que_75dp;
        } else if (Objects.equals(extension, "")) {
            iconRes = R.mipmap.cx_ic_file_que_75dp;
        } else {
            // Anything unmatched, including a null extension, gets the generic file icon.
            iconRes = R.mipmap.cx_ic_file_75dp;
        }
        return iconRes;
    }

    public static long getAvailableStorage(@NonNull Context context) {
        long availableBytes = 0;
        try {
            final StatFs statFs = new StatFs(context.getExternalFilesDir(null).getPath());
            // Uses the same volume as getTotalStorage but returns the bytes still available to
            // this app; any failure gives 0.
            availableBytes = statFs.getAvailableBytes();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return availableBytes;
    }

    @NonNull
    public static byte[] readUriBytes(@NonNull Context context, @NonNull Uri fileUri) throws Exception {
        // 文件原始字节
        byte[] originalBytes;
        // 字节大小
        int size;

        ContentResolver resolver = context.getContentResolver();
        ParcelFileDescriptor pfd = null;
        FileInputStream fis = null;
        try {
            pfd = resolver.openFileDescriptor(fileUri, "");
            // The array is sized from the descriptor's stat size, cast to int.
            size = (int) pfd.getStatSize();
            originalBytes = new byte[size];
            fis = new FileInputStream(pfd.getFileDescriptor());
            fis.read(originalBytes);
        } finally {
            // The stream is closed before the descriptor it reads from.
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (pfd != null) {
                try {
                    pfd.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return originalBytes;
    }

    /**
     * Deletes one file; returns whether it is gone.
     */
    public static boolean deleteFile(File file) {
        // Null gives false. A file that doesn't exist counts as deleted and gives true without a
        // call to delete.
        return file != null && (!file.exists() || file.delete());
    }

    /**
     * Deletes a file, or a folder with everything under it.
     */
    public static boolean deleteFileOrDir(File file) {
        // Unlike deleteFile, a missing file returns false here.
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Children are removed first, depth-first, because File.delete fails on a
                    // folder that is not empty. Their results are ignored, so a child left behind
                    // shows up only as the final delete returning false.
                    deleteFileOrDir(child);
                }
            }
        }
        return file.delete();
    }

    /**
     * Progress of {@link #writeToFile(String, InputStream, WriteListener)}: bytes written so far.
     */
    public interface WriteListener {
        /**
         * Called after every chunk with the running total, not with the size of that chunk.
         */
        void onProgress(long written);
    }

    /**
     * Copies the stream to the file at path (creating its folder) and closes the stream; the
     * listener may be null.
     */
    public static void writeToFile(String path, InputStream is, @Nullable WriteListener listener) throws Exception {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream os = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            long written = 0;
            int len;
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
                // written accumulates across chunks: after reads of 8192 and then 100 bytes, the
                // listener sees 8192 and then 8292.
                written += len;
                if (listener != null) {
                    listener.onProgress(written);
                }
            }
            os.flush();
        } finally {
            // Both streams are closed whether the loop ends normally or throws, and this includes
            // the input stream the caller passed in.
            os.close();
            is.close();
        }
    }


    /**
     * Whether the file is a GIF image, by its header ("GIF87a" / "GIF89a"), not its name.
     */
    public static boolean isGif(File file) {
        if (file == null || !file.isFile()) {
            return false;
        }
        // Six bytes cover the signature; the file's name and extension are not consulted.
        byte[] header = new byte[6];
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            // A file shorter than six bytes, or a single read that returns fewer, counts as not a
            // GIF.
            if (is.read(header) != header.length) {
                return false;
            }
            String text = new String(header, "US-ASCII");
            return "GIF87a".equals(text) || "GIF89a".equals(text);
        } catch (Exception e) {
            // Read errors are reported as false rather than thrown.
            return false;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Writes the stream into the file at path, creating its folder; the stream is closed.
     */
    public static void writeStream(String path, InputStream in) throws Exception {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // try-with-resources closes the output first and then the given input, in reverse order of
        // declaration, whether the copy ends normally or throws.
        try (InputStream input = in; java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }
}
