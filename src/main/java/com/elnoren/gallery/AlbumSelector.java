/*
 * Collects picker options on a Builder and launches the album screen, then turns its returned
 * Intent into an AlbumResult. Each start call builds an AlbumSelector whose constructor copies the
 * builder fields into an AlbumOptions and places the preselected Uris and a count checker in a
 * SelectionHolder. Launching registers that holder with TransferData against the activity or
 * fragment and passes only its transfer id, together with the options, to AlbumActivity.
 * parseResult later reads the result back from the extra named by RESULT_EXTRA_KEY.
 */
package com.elnoren.gallery;

import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.elnoren.gallery.album.AlbumActivity;
import com.elnoren.gallery.internal.AlbumOptions;
import com.elnoren.gallery.internal.TransferData;

import d.g.n.album.SelectionHolder;
import d.g.n.selection.DefaultMaxCountChecker;
import d.g.n.selection.MaxCountChecker;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class AlbumSelector {
    /**
     * Intent extra key that parseResult looks up to find the AlbumResult.
     */
    public static final String RESULT_EXTRA_KEY = "selected_result";

    public final static int MODE_SINGLE = 0;
    public final static int MODE_MULTI = 1;
    public final static int MODE_MIXED = 2;


    /**
     * Source-retention IntDef: lint checks that an int passed as a mode is one of the three
     * constants, and it has no effect at run time.
     */
    @IntDef({MODE_SINGLE, MODE_MULTI, MODE_MIXED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface SelectMode {

    }

    public enum UriMode {
        MEDIA,
        FILE,
    }

    /**
     * Both objects are created once per selector and filled by the constructor: options goes to
     * AlbumActivity, transfer is handed over through TransferData.
     */
    public final AlbumOptions options = new AlbumOptions();
    public final SelectionHolder transfer = new SelectionHolder();

    public AlbumSelector(Builder builder) {
        options.selectMode = builder.selectMode;
        options.useCamera = builder.useCamera;
        options.selectedMaxCount = builder.selectedMaxCount;
        options.selectedImageMaxCount = builder.selectedImageMaxCount;
        options.supportChooseOriginal = builder.supportChooseOriginal;
        options.cropConfig = builder.cropConfig;
        // Without a video config, one with size limiting turned on and the default byte limit is
        // used.
        options.videoConfig = builder.videoConfig == null ? VideoConfig.create(true) : builder.videoConfig;
        // Only MEDIA maps to 1; FILE and a mode that was never set (null) both become 0.
        options.uriMode = (builder.uriMode == UriMode.MEDIA) ? 1 : 0;
        // With no image types set, options.imageTypes keeps whatever AlbumOptions starts with.
        if (builder.imageTypes != null) {
            options.imageTypes = toExtensions(builder.imageTypes);
        }
        // The builder's list is passed as given, which is null if setSelectedList was never
        // called.
        transfer.setUris(builder.selectedList);
        // A custom checker replaces the DefaultMaxCountChecker.
        transfer.checker = builder.transferListener == null ? new DefaultMaxCountChecker() : builder.transferListener;
    }


    /**
     * Emits each type's extension in input order, and jpeg also adds "jpg" before "jpeg", so
     * {jpeg, png} gives [jpg, jpeg, png]; a repeated type gives repeated entries.
     */
    public static List<String> toExtensions(ImageType[] types) {
        List<String> result = new ArrayList<>();
        for (ImageType type : types) {
            if (type == ImageType.jpeg) {
                result.add("jpg");
            }
            result.add(type.value);
        }
        return result;
    }

    /**
     * Mutable options holder with chained setters; the many aliases (setMode, withMode,
     * setMediaType, setMaxCount, setShowCamera and others) only forward to the main setters. Every
     * start call builds a fresh AlbumSelector from the current fields, so one builder can launch
     * more than once.
     */
    public static class Builder {
        @SelectMode
        public int selectMode = MODE_SINGLE;
        public boolean useCamera;
        public int selectedMaxCount;
        /**
         * Unlike selectedMaxCount, which starts at 0, this field starts at -1 when never set.
         */
        public int selectedImageMaxCount = -1;
        public boolean supportChooseOriginal;
        public ImageType[] imageTypes;
        public UriMode uriMode;
        public CropConfig cropConfig;
        public VideoConfig videoConfig;
        public List<Uri> selectedList;
        public MaxCountChecker transferListener;

        public Builder() {

        }


        public Builder setSelectMode(@SelectMode int selectMode) {
            this.selectMode = selectMode;
            return this;
        }

        public Builder setUseCamera(boolean useCamera) {
            this.useCamera = useCamera;
            return this;
        }

        public Builder setSelectedMaxCount(int selectedMaxCount) {
            this.selectedMaxCount = selectedMaxCount;
            return this;
        }

        public Builder setSupportChooseOriginal(boolean supportChooseOriginal) {
            this.supportChooseOriginal = supportChooseOriginal;
            return this;
        }

        public Builder setSelectedImageMaxCount(int selectedImageMaxCount) {
            this.selectedImageMaxCount = selectedImageMaxCount;
            return this;
        }

        public Builder setImageTypes(ImageType... imageTypes) {
            this.imageTypes = imageTypes;
            return this;
        }


        public Builder setUriMode(UriMode mode) {
            this.uriMode = mode;
            return this;
        }


        public Builder setCropConfig(CropConfig cropConfig) {
            this.cropConfig = cropConfig;
            return this;
        }

        public Builder setVideoConfig(VideoConfig videoConfig) {
            this.videoConfig = videoConfig;
            return this;
        }

        public Builder setSelectedList(List<Uri> selectedList) {
            this.selectedList = selectedList;
            return this;
        }

        public Builder setTransferListener(MaxCountChecker transferListener) {
            this.transferListener = transferListener;
            return this;
        }

        /**
         * Same as setSelectMode: 0 images, 1 videos, 2 both.
         */
        public Builder setMode(@SelectMode int mode) {
            return setSelectMode(mode);
        }

        public Builder setMaxCount(int maxCount) {
            return setSelectedMaxCount(maxCount);
        }

        /**
         * Same as setSelectMode: 0 images, 1 videos, 2 both.
         */
        public Builder setMediaType(@SelectMode int mediaType) {
            return setSelectMode(mediaType);
        }

        public Builder setSelected(List<Uri> selected) {
            return setSelectedList(selected);
        }

        public Builder setShowCamera(boolean showCamera) {
            return setUseCamera(showCamera);
        }

        /**
         * Without multi select only one item can be picked.
         */
        public Builder setMultiSelect(boolean multiSelect) {
            // Passing true changes nothing, so it does not undo a limit of 1 that an earlier false
            // call set.
            if (!multiSelect) {
                this.selectedMaxCount = 1;
            }
            return this;
        }

        public Builder withMode(@SelectMode int mode) {
            return setSelectMode(mode);
        }

        public Builder withMaxCount(int maxCount) {
            return setSelectedMaxCount(maxCount);
        }

        public Builder withCropConfig(CropConfig cropConfig) {
            return setCropConfig(cropConfig);
        }

        /**
         * Turns cropping of the picked image on or off, keeping the crop settings already given.
         */
        public Builder withCrop(boolean crop) {
            // A config is created only when none exists, so ratio and other settings from an
            // earlier setCropConfig are kept; otherwise the existing object is changed in place,
            // and any other holder of that same CropConfig sees the new flag.
            if (cropConfig == null) {
                cropConfig = CropConfig.create(crop);
            } else {
                cropConfig.supportCrop = crop;
            }
            return this;
        }

        public void launchFromActivity(AppCompatActivity activity, int request) {
            start(activity, request);
        }

        public void launchFromFragment(Fragment fragment, int request) {
            start(fragment, request);
        }

        /**
         * The builder state is read at this moment, so setters called afterwards do not affect the
         * launched selector.
         */
        public void start(AppCompatActivity activity, int request) {
            AlbumSelector.start(new AlbumSelector(this), activity, request);

        }

        public void startForResult(AppCompatActivity activity, int request) {
            start(activity, request);
        }

        public void start(Fragment fragment, int request) {
            AlbumSelector.start(new AlbumSelector(this), fragment, request);
        }
    }

    /**
     * Starts a new selection; configure it on the returned builder, then launch it.
     */
    public static Builder create() {
        return new Builder();
    }

    /**
     * Static entry points used by the Builder; they forward to the private launch methods below.
     */
    public static void start(AlbumSelector selector, AppCompatActivity activity, int request) {
        selector.launchFromActivity(activity, request);
    }

    public static void start(AlbumSelector selector, Fragment fragment, int request) {
        selector.launchFromFragment(fragment, request);
    }

    private void launchFromActivity(AppCompatActivity activity, int request) {
        // The SelectionHolder is registered against the activity and only its id goes to
        // AlbumActivity, next to the options.
        TransferData transfer = TransferData.register(activity, this.transfer);
        AlbumActivity.start(activity, options, transfer.getTransferId(), request);

    }

    private void launchFromFragment(Fragment fragment, int request) {
        // Same hand-off as the activity path, but registered against the fragment and started from
        // it, so the result comes back to the fragment's request code.
        TransferData transfer = TransferData.register(fragment, this.transfer);
        AlbumActivity.startFromFragment(fragment, options, transfer.getTransferId(), request);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Never returns null: a null Intent, a missing extra or an extra of another type all give a
     * new result with an empty list and isChooseOriginal false.
     */
    public static @NonNull
    AlbumResult parseResult(Intent data) {
        if (data != null) {
            Parcelable parcelableExtra = data.getParcelableExtra(RESULT_EXTRA_KEY);
            // instanceof is also false for a null extra, so that case falls through to the empty
            // result.
            if (parcelableExtra instanceof AlbumResult) {
                return (AlbumResult) parcelableExtra;
            }
        }
        AlbumResult result = new AlbumResult();
        result.setSelectedList(new ArrayList<>());
        return result;
    }
}
