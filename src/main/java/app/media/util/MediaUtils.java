package app.media.util;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.util.Size;

import com.elnoren.android.media.MediaMetadata;
import com.elnoren.android.util.StorageUnit;

/**
 * 媒体文件工具
 */
public class MediaUtils {
    /**
     * 将指定尺寸按照给定的参考尺寸等比例缩放
     *
     * @param checkW  指定宽度
     * @param checkH  指定高度
     * @param maxSize 参考尺寸
     * @return 缩放后的尺寸
     */
    @NonNull
    public static Size scaleSize(int checkW, int checkH, int maxSize) {
        int width, height;
        // Scales only when both sides exceed maxSize; maxSize 0 or less, or either side at or
        // below it, keeps the source size unchanged.
        if (maxSize > 0 && checkW > maxSize && checkH > maxSize) {
            // The shorter side becomes maxSize and the longer keeps the ratio, e.g. 1920x1080 with
            // 540 gives 960x540.
            if (checkW < checkH) {
                width = maxSize;
                height = maxSize * checkH / checkW;
            } else {
                width = maxSize * checkW / checkH;
                height = maxSize;
            }
        } else {
            width = checkW;
            height = checkH;
        }
        return new Size(width, height);
    }

    /**
     * 评估给定码率和时长的视频文件输出文件大小（Bytes）
     *
     * @param videoBitrate 视频码率
     * @param duration       时长
     * @return 文件大小
     */
    public static long estimateBytes(int videoBitrate, long duration) {
        // Duration is taken as milliseconds, so bits = bitrate * ms / 1000; 1,000,000 bps for
        // 10,000 ms gives 10,000,000 bits.
        return StorageUnit.BITS.toBytez((long) (videoBitrate * duration / 1000.0));
    }

    /**
     * 评估给定文件压缩后的输出文件大小（Bytes）
     *
     * @param uri     源文件uri
     * @param maxSize 参考尺寸
     * @return 文件大小
     */
    @WorkerThread
    public static long estimateOutputSize(@NonNull Context context, @NonNull Uri uri, int maxSize) {
        MediaMetadata mediaMetadata = MediaMetadata.extract(context, uri);
        int maxFileSize = maxSize;

        Size fileSize = scaleSize(mediaMetadata.videoWidth, mediaMetadata.videoHeight, maxFileSize);
        int outputW = fileSize.getWidth(), outputH = fileSize.getHeight();

        int videoBitrate = computeBitrate(mediaMetadata.videoWidth, mediaMetadata.videoHeight, mediaMetadata.bitrate, outputW, outputH);

        return estimateBytes(videoBitrate, mediaMetadata.duration);
    }

    /**
     * 计算输出文件尺寸下合理的码率
     *
     * @param checkW  指定宽度
     * @param checkH  指定高度
     * @param bitrate 参考码率
     * @param outputW 输出文件宽度
     * @param outputH 输出文件高度
     * @return 适合的码率
     */
    public static int computeBitrate(int checkW, int checkH, int bitrate, int outputW, int outputH) {
        final int ratio = 3;
        // The cap is 3 bits per output pixel, e.g. 960x540 gives 1,555,200.
        int maxBitrate = (int) ((float) ratio * outputW * outputH);
        // An unknown source bitrate (0), a source smaller than the output, or one at or above the
        // cap all fall back to the cap.
        if (checkW * checkH < outputW * outputH || bitrate == 0 || bitrate >= maxBitrate) {
            // 小于原始文件,或者原始码率为0(无法获取),或者大于预设的最大码率,则使用预设码率
            return maxBitrate;
        } else {
            // 原始码率小于预设码率,则使用原始码率
            return bitrate;
        }
    }
}
