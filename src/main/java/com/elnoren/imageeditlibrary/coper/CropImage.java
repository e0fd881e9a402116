package com.elnoren.imageeditlibrary.coper;

import android.app.Activity;
import android.net.Uri;

/**
 * Opens the app's crop screen for an image. The builder takes the look of the crop window and
 * where the result goes, and hands them to the crop screen's own intent builder.
 */
public final class CropImage {

    private CropImage() {
    }

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    public static final class ActivityBuilder {

        private final com.theartofdev.edmodo.cropper.CropImage.ActivityBuilder builder;

        private ActivityBuilder(Uri source) {
            builder = com.theartofdev.edmodo.cropper.CropImage.activity(source);
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            builder.setGuidelines(com.theartofdev.edmodo.cropper.CropImageView.Guidelines.valueOf(guidelines.name()));
            return this;
        }

        public ActivityBuilder setBorderCornerColor(int color) {
            builder.setBorderCornerColor(color);
            return this;
        }

        public ActivityBuilder setBorderLineColor(int color) {
            builder.setBorderLineColor(color);
            return this;
        }

        public ActivityBuilder setBorderCornerOffset(float offset) {
            builder.setBorderCornerOffset(offset);
            return this;
        }

        public ActivityBuilder setBorderCornerLength(float length) {
            builder.setBorderCornerLength(length);
            return this;
        }

        public ActivityBuilder setBorderCornerThickness(float thickness) {
            builder.setBorderCornerThickness(thickness);
            return this;
        }

        public ActivityBuilder setOutputUri(Uri outputUri) {
            builder.setOutputUri(outputUri);
            return this;
        }

        /**
         * Starts the crop screen for a result.
         */
        public void start(Activity activity) {
            builder.start(activity);
        }
    }
}
