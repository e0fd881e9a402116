/*
 * Supplies the gallery library with app-specific pieces: a permission gate, new crop and edit
 * handlers, a FileProvider Uri builder, and a preview fragment for a Uri. The gate may require
 * real-name certification first. It answers through LiveData so that a certification dialog can
 * settle the result later.
 */
package app.gallery;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.elnoren.gallery.AbsCropHandler;
import com.elnoren.gallery.AbsEditHandler;
import com.elnoren.mobile.components.gallery.AlbumPreviewVideoFragment;

import app.account.RealNameAuthHelper;

import app.util2.AppConfig;

import gallery.handler.HandlerProvider;
import gallery.widget.LazyLoadFragment;

import java.io.File;

public class DefaultGalleryProvider implements HandlerProvider {
    @Override
    public LiveData<Boolean> checkPermission(Activity activity) {
        // Values are posted rather than set, so observers get the answer asynchronously even when
        // no dialog is shown.
        MutableLiveData<Boolean> result = new MutableLiveData<>();
        // Uploading media may require real-name certification first
        if (AppConfig.realnameForAlbumAndCamera) {
            // Confirming posts true and cancelling posts false. If neither listener fires, the
            // LiveData never receives a value.
            RealNameAuthHelper.requireCertifyWithMessage(activity, "根据国家相关法律法规，需【实名认证】才能上传图片/视频", new RealNameAuthHelper.ConfirmListener() {
                @Override
                public void onConfirm() {
                    result.postValue(true);
                }
            }, new RealNameAuthHelper.CancelListener() {
                @Override
                public void onCancel() {
                    result.postValue(false);
                }
            });
        } else {
            result.postValue(true);
        }
        return result;
    }

    @Override
    public AbsCropHandler getCropHandler() {
        // Each call returns a new handler, so no crop state carries over between requests;
        // getEditHandler behaves the same way.
        return new ImageCropHandler();
    }

    @Override
    public Uri getUriForFile(Context context, File file) {
        // The authority depends on the application package name, so it must match a FileProvider declared
        // with that authority or the lookup throws.
        final String authority = context.getApplicationContext().getPackageName() + ".appFileProvider";
        // For a package named com.example.app, the authority becomes
        // com.example.app.appFileProvider.
        return FileProvider.getUriForFile(context.getApplicationContext(), authority, file);
    }

    @Override
    public LazyLoadFragment resolveItem(Uri uri) {
        // Every Uri is handed to the video preview fragment, whatever its media type.
        final AlbumPreviewVideoFragment.Params params = AlbumPreviewVideoFragment.Params.create(uri);
        return AlbumPreviewVideoFragment.newInstance(params);
    }

    @Override
    public AbsEditHandler getEditHandler() {
        return new ImageEditHandler();
    }
}
