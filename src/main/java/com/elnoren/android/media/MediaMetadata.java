/*
 * Reads a video's width, height, rotation, duration and bitrate from a Uri through
 * MetadataRetriever and packs them into an immutable, parcelable value. extract fills a Builder
 * step by step and builds from it even after an exception, so absent or unparsable keys leave
 * zeros. build hands the Builder to the constructor, which copies its fields. The Parcel
 * constructor and writeToParcel share one field order, so an instance survives being passed
 * through a Parcel.
 */
package com.elnoren.android.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import app.media.util.MetadataRetriever;

public class MediaMetadata implements Parcelable {
    /**
     * videoWidth and videoHeight are swapped for a 90 or 270 degree rotation, whereas
     * metaVideoWidth and metaVideoHeight keep the values exactly as the metadata reports them.
     */
    public final int videoWidth;
    public final int videoHeight;
    public final int metaVideoWidth;
    public final int metaVideoHeight;
    public final int videoRotation;
    public final long duration;
    public final int bitrate;

    public MediaMetadata(Builder builder) {
        videoWidth = Builder.getVideoWidth(builder);
        videoHeight = Builder.getVideoHeight(builder);
        metaVideoWidth = Builder.getMetaVideoWidth(builder);
        metaVideoHeight = Builder.getMetaVideoHeight(builder);
        videoRotation = Builder.getVideoRotation(builder);
        duration = Builder.getDuration(builder);
        bitrate = Builder.getBitrate(builder);
    }

    /**
     * Never returns null: any exception, such as an unreadable source or a NumberFormatException
     * from a malformed value, is printed and swallowed. The builder is then built with whatever
     * was set before the failure, plus zeros for the rest. The try-with-resources closes the
     * retriever on every path.
     */
    @NonNull
    @WorkerThread
    public static MediaMetadata extract(@NonNull Context context, @NonNull Uri uri) {
        MediaMetadata.Builder builder = new Builder();
        try (MetadataRetriever mmr = new MetadataRetriever()) {
            mmr.setDataSource(context, uri);
            int videoWidth;
            int videoHeight;
            int videoRotation;
            String widthStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            // A missing key yields null, which maps to 0 instead of reaching parseInt.
            videoWidth = widthStr != null ? Integer.parseInt(widthStr) : 0;
            builder.setMetaVideoWidth(videoWidth);
            String heightStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            videoHeight = heightStr != null ? Integer.parseInt(heightStr) : 0;
            builder.setMetaVideoHeight(videoHeight);
            String rotationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            videoRotation = rotationStr != null ? Integer.parseInt(rotationStr) : 0;
            builder.setVideoRotation(videoRotation);

            // A quarter-turn swaps axes: a 1920x1080 stream tagged 90 gives videoWidth 1080 and
            // videoHeight 1920, while the meta fields stay 1920x1080; 0 or 180 leaves the values
            // as read.
            boolean swapXY = videoRotation == 90 || videoRotation == 270;
            if (swapXY) {
                int tmp = videoWidth;
                videoWidth = videoHeight;
                videoHeight = tmp;
            }

            // Set only after the swap, so these fields carry the rotated values.
            builder.setVideoWidth(videoWidth);
            builder.setVideoHeight(videoHeight);

            String durationString = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            builder.setDuration(durationString != null ? Long.parseLong(durationString) : 0);

            String bitrateString = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            builder.setBitrate(bitrateString != null ? Integer.parseInt(bitrateString) : 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return builder.build();
    }

    @Nullable
    @WorkerThread
    public static Bitmap getVideoFrameAtTime(@NonNull Context context, @NonNull Uri uri) {
        // Returns the retriever's frame, or null if setting the source or grabbing the frame
        // throws; the finally block closes the retriever on both paths, also after the return
        // value is computed.
        MetadataRetriever media = new MetadataRetriever();
        try {
            media.setDataSource(context, uri);
            return media.getFrameAtTime();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            media.close();
        }
        return null;
    }

    /**
     * Reads in the exact order writeToParcel writes them (width, height, rotation, meta width,
     * meta height, duration, bitrate), which differs from declaration order; changing one side
     * alone would shift values into the wrong fields.
     */
    public MediaMetadata(Parcel in) {
        videoWidth = in.readInt();
        videoHeight = in.readInt();
        videoRotation = in.readInt();
        metaVideoWidth = in.readInt();
        metaVideoHeight = in.readInt();
        duration = in.readLong();
        bitrate = in.readInt();
    }

    public static final Creator<MediaMetadata> CREATOR = new Creator<MediaMetadata>() {
        @Override
        public MediaMetadata createFromParcel(Parcel in) {
            return new MediaMetadata(in);
        }

        @Override
        public MediaMetadata[] newArray(int size) {
            return new MediaMetadata[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(videoWidth);
        dest.writeInt(videoHeight);
        dest.writeInt(videoRotation);
        dest.writeInt(metaVideoWidth);
        dest.writeInt(metaVideoHeight);
        dest.writeLong(duration);
        dest.writeInt(bitrate);
    }

    /**
     * Mutable collector whose public fields start at 0, so any value never set reaches the built
     * instance as 0; setters return this for chaining, and the static getters serve the
     * constructor.
     */
    public static class Builder {

        public int videoWidth;
        public int videoHeight;
        public int metaVideoWidth;
        public int metaVideoHeight;
        public int videoRotation;
        public long duration;
        public int bitrate;

        public static int getVideoWidth(Builder builder) {
            return builder.videoWidth;
        }

        public static int getVideoHeight(Builder builder) {
            return builder.videoHeight;
        }

        public static int getMetaVideoWidth(Builder builder) {
            return builder.metaVideoWidth;
        }

        public static int getMetaVideoHeight(Builder builder) {
            return builder.metaVideoHeight;
        }

        public static int getVideoRotation(Builder builder) {
            return builder.videoRotation;
        }

        public static long getDuration(Builder builder) {
            return builder.duration;
        }

        public static int getBitrate(Builder builder) {
            return builder.bitrate;
        }

        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public Builder setMetaVideoHeight(int metaVideoHeight) {
            this.metaVideoHeight = metaVideoHeight;
            return this;
        }

        public Builder setMetaVideoWidth(int metaVideoWidth) {
            this.metaVideoWidth = metaVideoWidth;
            return this;
        }

        public Builder setVideoHeight(int videoHeight) {
            this.videoHeight = videoHeight;
            return this;
        }

        public Builder setVideoRotation(int videoRotation) {
            this.videoRotation = videoRotation;
            return this;
        }

        public Builder setVideoWidth(int videoWidth) {
            this.videoWidth = videoWidth;
            return this;
        }

        public Builder setBitrate(int bitrate) {
            this.bitrate = bitrate;
            return this;
        }

        /**
         * Each call makes a new instance that copies the current fields, so later setter calls do
         * not change instances already built.
         */
        public MediaMetadata build() {
            return new MediaMetadata(this);
        }
    }
}
