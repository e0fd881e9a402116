package media.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

/**
 * 读取 android.resource:// 资源的数据源
 */
public class ResourceDataSource implements IMediaDataSource {

    public AssetFileDescriptor descriptor;
    public byte[] mediaBytes;

    public ResourceDataSource(AssetFileDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    @Override
    public int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
        if (position >= mediaBytes.length) {
            return -1;
        }
        int length;
        if (position + size < mediaBytes.length) {
            length = size;
        } else {
            length = (int) (mediaBytes.length - position);
            if (length > buffer.length) {
                length = buffer.length;
            }
        }
        System.arraycopy(mediaBytes, (int) position, buffer, offset, length);
        return length;
    }

    @Override
    public long getSize() throws IOException {
        long length = descriptor.getLength();
        if (mediaBytes == null) {
            InputStream inputStream = descriptor.createInputStream();
            mediaBytes = readBytes(inputStream);
        }
        return length;
    }

    @Override
    public void close() throws IOException {
        if (descriptor != null) {
            descriptor.close();
        }
        descriptor = null;
        mediaBytes = null;
    }

    private static byte[] readBytes(InputStream inputStream) throws IOException {
        java.io.ByteArrayOutputStream byteBuffer = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        try {
            while ((len = inputStream.read(buffer)) != -1) {
                byteBuffer.write(buffer, 0, len);
            }
        } finally {
            inputStream.close();
        }
        return byteBuffer.toByteArray();
    }

    /**
     * 打开资源，失败时返回 null
     */
    public static ResourceDataSource create(Context context, Uri uri) {
        try {
            AssetFileDescriptor fileDescriptor = context.getContentResolver().openAssetFileDescriptor(uri, "r");
            if (fileDescriptor == null) {
                return null;
            }
            return new ResourceDataSource(fileDescriptor);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
