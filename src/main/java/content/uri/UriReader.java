/*
 * Reads everything behind a content Uri and returns it Base64-encoded, as bytes or as a String.
 * Both methods open a read-only descriptor through the content resolver, size a buffer from its
 * stat size, read it fully and encode with Base64.DEFAULT, which wraps lines. Any exception is
 * printed and turns into a null result. The stream and the descriptor are closed separately so
 * that a failure closing one does not skip the other.
 */
package content.uri;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.util.Base64;

import java.io.DataInputStream;
import java.io.FileInputStream;

public class UriReader {
    // Returns the content's Base64 encoding as bytes, or null if it is empty or cannot be read.
    @Nullable
    @WorkerThread
    public static byte[] readBytes(@NonNull Context context, @NonNull Uri uri) {
        ParcelFileDescriptor pfd = null;
        FileInputStream fis = null;
        try {
            pfd = context.getContentResolver().openFileDescriptor(uri, "r");
            // A size of zero or below returns null without reading; a null descriptor throws here
            // and ends in the catch.
            long length = pfd.getStatSize();
            if (length > 0) {
                // The cast wraps sizes above Integer.MAX_VALUE to a negative value, so the
                // allocation throws and the method returns null.
                byte[] pictureBytes = new byte[(int) length];
                fis = new FileInputStream(pfd.getFileDescriptor());
                // readFully throws if the content ends before the reported size, which also yields
                // null.
                new DataInputStream(fis).readFully(pictureBytes, 0, pictureBytes.length);
                return Base64.encode(pictureBytes, Base64.DEFAULT);
            } else {
                return null;
            }
		} catch (Exception e) {
		    e.printStackTrace();
		} finally {
            try {
                if (fis != null)
                    fis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            try {
                if (pfd != null)
                    pfd.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        // Reached only after an exception, because both branches of the try return.
        return null;
    }
    
    // Returns the content as a Base64 string, or null if it is empty or cannot be read.
    @Nullable
    @WorkerThread
    public static String readBase64(@NonNull Context context, @NonNull Uri uri) {
        ParcelFileDescriptor pfd = null;
        FileInputStream fis = null;
        try {
            // Same steps as readBytes; only the final encoding differs.
            pfd = context.getContentResolver().openFileDescriptor(uri, "r");
            long length = pfd.getStatSize();
            if (length > 0) {
                byte[] pictureBytes = new byte[(int) length];
                fis = new FileInputStream(pfd.getFileDescriptor());
                new DataInputStream(fis).readFully(pictureBytes, 0, pictureBytes.length);
                return Base64.encodeToString(pictureBytes, Base64.DEFAULT);
            } else {
                return null;
            }
		} catch (Exception e) {
		    e.printStackTrace();
		} finally {
            try {
                if (fis != null)
                    fis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            try {
                if (pfd != null)
                    pfd.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        return null;
    }
}
