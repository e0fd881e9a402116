/*
 * Declares what the gallery needs from its host: a page for a media uri, edit and crop handlers,
 * an observable permission check, and a uri for a file.
 */
package gallery.handler;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.content.Context;
import android.net.Uri;

import com.elnoren.gallery.AbsCropHandler;
import com.elnoren.gallery.AbsEditHandler;

import gallery.widget.LazyLoadFragment;

import java.io.File;

public interface HandlerProvider {

    LazyLoadFragment resolveItem(Uri uri);

    AbsEditHandler getEditHandler();

    AbsCropHandler getCropHandler();

    LiveData<Boolean> checkPermission(Activity activity);

    Uri getUriForFile(Context context, File file);
}
