/*
 * Declares the service that starts share, file picker, camera, chapter, preview, edit, result,
 * history, media, folder and search screens from an activity and an optional fragment. It also
 * binds group and share observers and builds a share Intent for a list of file URIs.
 * ServiceHub.getShareHelper returns NO_OP without storing it when nothing is registered. The
 * activity and the type or name strings are @NonNull, while fragment and args are @Nullable, as is
 * json in all but the second openPreview. NO_OP ignores every call and returns null from
 * createShareIntent.
 */
package app.window.controller.listener;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.elnoren.mobile.group.bean.JCameraConfig;

import app.core.window.api.ChapterCallback;
import app.core.window.api.GroupCallback;
import app.core.window.api.PickerRequest;

import java.util.ArrayList;
import java.util.List;

public interface ShareHelper {
    ShareHelper NO_OP = new NoOpShareHelper();

    /**
     * type, pageType and shareTo are three int selectors passed alongside requestCode. This
     * interface gives them no meaning and declares no constants for them.
     */
    void shareFiles(Activity activity, Fragment fragment, int requestCode, int type, ArrayList<Parcelable> list, int pageType, int shareTo);
    /**
     * Picker options travel in a PickerRequest object rather than a Bundle.
     */
    void pickFile(Activity activity, Fragment fragment, int requestCode, PickerRequest request);
    void openShare(Activity activity, Fragment fragment, Bundle args, int requestCode);
    /**
     * Shares a View directly; bottomType is another int selector with no constants declared here.
     */
    void shareView(Activity activity, Fragment fragment, View view, int requestCode, int bottomType);
    /**
     * Camera options come in a JCameraConfig object, and requestCode identifies the result.
     */
    void openCamera(Activity activity, Fragment fragment, JCameraConfig config, int requestCode);

    /**
     * The three openChapter overloads take the same first five arguments and differ only in the
     * last one: a request code, a ChapterCallback or a PickerRequest.
     */
    void openChapter(@NonNull Activity activity, @Nullable Fragment fragment, @Nullable String json, @NonNull String createName, @Nullable Bundle args, int requestCode);
    void openChapter(@NonNull Activity activity, @Nullable Fragment fragment, @Nullable String json, @NonNull String createName, @Nullable Bundle args, ChapterCallback callback);
    void openChapter(@NonNull Activity activity, @Nullable Fragment fragment, @Nullable String json, @NonNull String createName, @Nullable Bundle args, PickerRequest request);
    /**
     * NO_OP drops the callback, so it is never called when no helper is registered.
     */
    void bindGroupCallback(Activity activity, GroupCallback callback);
    /**
     * Delivers shared items as plain Object values, so observers must cast them. NO_OP never calls
     * the observer.
     */
    void observeShare(Fragment fragment, Observer<List<Object>> observer);
    /**
     * Unlike the other methods here, it requires a FragmentActivity, and it identifies the folder
     * by id and name strings.
     */
    void showShareDialog(FragmentActivity activity, Fragment fragment, String folderId, String folderName);

    void openPreview(@NonNull Activity activity, @Nullable Fragment fragment, @Nullable Bundle args, int requestCode);
    void openPreview(@NonNull Activity activity, @Nullable Fragment fragment, @NonNull String json, @NonNull String type, @Nullable Bundle args, int requestCode);

    void openEdit(@NonNull Activity activity, @Nullable Fragment fragment, @Nullable Bundle args, int requestCode);
    void openEdit(@NonNull Activity activity, @Nullable Fragment fragment, @Nullable String json, @NonNull String type, @Nullable Bundle args, int requestCode);
    /**
     * openResult and openHistory follow openEdit's layout, with writeType in place of type.
     */
    void openResult(@NonNull Activity activity, @Nullable Fragment fragment, @Nullable Bundle args, int requestCode);
    void openResult(@NonNull Activity activity, @Nullable Fragment fragment, @Nullable String json, @NonNull String writeType, @Nullable Bundle args, int requestCode);
    void openHistory(@NonNull Activity activity, @Nullable Fragment fragment, @Nullable Bundle args, int requestCode);
    void openHistory(@NonNull Activity activity, @Nullable Fragment fragment, @Nullable String json, @NonNull String writeType, @Nullable Bundle args, int requestCode);

    /**
     * Only the json-taking form exists here, with readType as the required string.
     */
    void openMedia(@NonNull Activity activity, @Nullable Fragment fragment, @Nullable String json, @NonNull String readType, @Nullable Bundle args, int requestCode);

    /**
     * openFolder and openSearch take identical arguments, with name as the required string.
     */
    void openFolder(@NonNull Activity activity, @Nullable Fragment fragment, @Nullable String json, @NonNull String name, @Nullable Bundle args, int requestCode);
    void openSearch(@NonNull Activity activity, @Nullable Fragment fragment, @Nullable String json, @NonNull String name, @Nullable Bundle args, int requestCode);
    /**
     * Builds an Intent for the given file URIs but does not start it. NO_OP returns null, so check
     * the result before passing it to startActivity.
     */
    Intent createShareIntent(Context context, ArrayList<Uri> files);

    /**
     * Every method is empty and the class is not final, so a subclass can override only the calls
     * it supports.
     */
    class NoOpShareHelper implements ShareHelper {
        @Override
        public void shareFiles(Activity activity, Fragment fragment, int requestCode, int type, ArrayList<Parcelable> list, int pageType, int shareTo) {

        }

        @Override
        public void pickFile(Activity activity, Fragment fragment, int requestCode, PickerRequest request) {

        }

        @Override
        public void openShare(Activity activity, Fragment fragment, Bundle args, int requestCode) {

        }

        @Override
        public void shareView(Activity activity, Fragment fragment, View view, int requestCode, int bottomType) {

        }

        @Override
        public void openCamera(Activity activity, Fragment fragment, JCameraConfig config, int requestCode) {

        }

        @Override
        public void openChapter(@NonNull Activity activity, @Nullable Fragment fragment, @Nullable String json, @NonNull String createName, @Nullable Bundle args, int requestCode) {

        }

        @Override
        public void openChapter(@NonNull Activity activity, @Nullable Fragment fragment, @Nullable String json, @NonNull String createName, @Nullable Bundle args, ChapterCallback callback) {

        }

        @Override
        public void openChapter(@NonNull Activity activity, @Nullable Fragment fragment, @Nullable String json, @NonNull String createName, @Nullable Bundle args, PickerRequest request) {

        }

        @Override
        public void bindGroupCallback(Activity activity, GroupCallback callback) {

        }

        @Override
        public void observeShare(Fragment fragment, Observer<List<Object>> observer) {

        }

        @Override
        public void showShareDialog(FragmentActivity activity, Fragment fragment, String folderId, String folderName) {

        }

        @Override
        public void openPreview(@NonNull Activity activity, @Nullable Fragment fragment, @Nullable Bundle args, int requestCode) {

        }

        @Override
        public void openPreview(@NonNull Activity activity, @Nullable Fragment fragment, @NonNull String json, @NonNull String type, @Nullable Bundle args, int requestCode) {

        }

        @Override
        public void openEdit(@NonNull Activity activity, @Nullable Fragment fragment, @Nullable Bundle args, int requestCode) {

        }

        @Override
        public void openEdit(@NonNull Activity activity, @Nullable Fragment fragment, @Nullable String json, @NonNull String type, @Nullable Bundle args, int requestCode) {

        }

        @Override
        public void openResult(@NonNull Activity activity, @Nullable Fragment fragment, @Nullable Bundle args, int requestCode) {

        }

        @Override
        public void openResult(@NonNull Activity activity, @Nullable Fragment fragment, @Nullable String json, @NonNull String writeType, @Nullable Bundle args, int requestCode) {

        }

        @Override
        public void openHistory(@NonNull Activity activity, @Nullable Fragment fragment, @Nullable Bundle args, int requestCode) {

        }

        @Override
        public void openHistory(@NonNull Activity activity, @Nullable Fragment fragment, @Nullable String json, @NonNull String writeType, @Nullable Bundle args, int requestCode) {

        }

        @Override
        public void openMedia(@NonNull Activity activity, @Nullable Fragment fragment, @Nullable String json, @NonNull String readType, @Nullable Bundle args, int requestCode) {

        }

        @Override
        public void openFolder(@NonNull Activity activity, @Nullable Fragment fragment, @Nullable String json, @NonNull String name, @Nullable Bundle args, int requestCode) {

        }

        @Override
        public void openSearch(@NonNull Activity activity, @Nullable Fragment fragment, @Nullable String json, @NonNull String name, @Nullable Bundle args, int requestCode) {

        }

        @Override
        public Intent createShareIntent(Context context, ArrayList<Uri> files) {
            return null;
        }
    }
}
