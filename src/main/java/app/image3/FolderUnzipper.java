package app.image3;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import net.lingala.zip4j.core.ZipFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.datalist.ThreadPools;

/**
 * 在后台解压 (可带密码的) zip 包到目标目录，通过 ExtractListener 在主线程报告开始、进度、完成和失败。
 */
public class FolderUnzipper {

    public interface ExtractListener {
        void onStart();

        void onProgress(int progress);

        /**
         * @param results 解压出的文件和目录
         */
        void onComplete(File[] results);

        void onError();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ExtractListener listener;

    public void setListener(ExtractListener listener) {
        this.listener = listener;
    }

    /**
     * 解压 zipFile 到 destDir，password 只在包加密时使用；deleteZip 为 true 时解压成功后删除 zip 文件
     */
    public void unzip(final File zipFile, final String destDir, final String password, final boolean deleteZip) {
        notifyStart();
        ThreadPools.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    File[] results = extract(zipFile, destDir, password);
                    if (deleteZip) {
                        zipFile.delete();
                    }
                    notifyComplete(results);
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyError();
                }
            }
        });
    }

    /**
     * 同步解压，返回解压出的文件和目录
     */
    public static File[] extract(File zipFile, String destDir, String password) throws Exception {
        ZipFile zip = new ZipFile(zipFile);
        if (!zip.isValidZipFile()) {
            throw new IllegalArgumentException("invalid zip file: " + zipFile);
        }
        File dest = new File(destDir);
        if (!dest.exists()) {
            dest.mkdirs();
        }
        if (zip.isEncrypted() && !TextUtils.isEmpty(password)) {
            zip.setPassword(password.toCharArray());
        }
        zip.extractAll(destDir);
        List<File> results = new ArrayList<>();
        for (Object header : zip.getFileHeaders()) {
            results.add(new File(dest, ((net.lingala.zip4j.model.FileHeader) header).getFileName()));
        }
        return results.toArray(new File[0]);
    }

    private void notifyStart() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onStart();
                }
            }
        });
    }

    private void notifyComplete(final File[] results) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onProgress(100);
                    listener.onComplete(results);
                }
            }
        });
    }

    private void notifyError() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError();
                }
            }
        });
    }

    /**
     * 把 sourceDir 目录加入 zipPath 指向的 zip 包 (包已存在时追加)，password 不为空时加密；返回 zip 包路径，目录不存在时返回 null
     */
    public static String zipFolder(String sourceDir, String zipPath, String password) throws Exception {
        File source = new File(sourceDir);
        if (!source.exists()) {
            return null;
        }
        ZipFile zipFile = new ZipFile(zipPath);
        net.lingala.zip4j.model.ZipParameters parameters = new net.lingala.zip4j.model.ZipParameters();
        parameters.setCompressionMethod(net.lingala.zip4j.util.Zip4jConstants.COMP_DEFLATE);
        parameters.setCompressionLevel(net.lingala.zip4j.util.Zip4jConstants.DEFLATE_LEVEL_NORMAL);
        if (!TextUtils.isEmpty(password)) {
            parameters.setEncryptFiles(true);
            parameters.setEncryptionMethod(net.lingala.zip4j.util.Zip4jConstants.ENC_METHOD_STANDARD);
            parameters.setPassword(password);
        }
        if (source.isDirectory()) {
            zipFile.addFolder(source, parameters);
        } else {
            zipFile.addFile(source, parameters);
        }
        return zipPath;
    }
}
