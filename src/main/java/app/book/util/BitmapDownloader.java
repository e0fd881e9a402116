/*
 * Downloads a resource over HTTP into memory and can decode it into a Bitmap. downloadBitmap calls
 * downloadBytes and then decodes the whole returned buffer.
 */
package app.book.util;

import android.graphics.Bitmap;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.base.task.ApiRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@NBSInstrumented
public class BitmapDownloader {
    public static Bitmap downloadBitmap(String url) throws Throwable {
        byte[] buffer = downloadBytes(url);
        Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeByteArray(buffer, 0, buffer.length, null);
        return bitmap;
    }

    public static byte[] downloadBytes(String url) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] data = new byte[1024];

        // The given string is first resolved through ApiRequest.resolveUrl and only then parsed
        // into a URL.
        URL imageUrl = new URL(ApiRequest.resolveUrl(url));
        HttpURLConnection conn = (HttpURLConnection) NBSInstrumentation.openConnection(imageUrl.openConnection());
        // The value is in milliseconds, so the connect timeout is 500 seconds; no read timeout is
        // set here.
        conn.setConnectTimeout(500000);

        InputStream is = conn.getInputStream();
        // Reads in chunks of up to 1024 bytes until read returns -1 at end of stream; a read can
        // return fewer bytes, so only the first count bytes are written.
        for(int count; (count = is.read(data)) != -1;){
            bos.write(data, 0, count);
        }
        is.close();

        byte[] buffer = bos.toByteArray();
        return buffer;
    }
}
