/*
 * Carries the settings for a capture screen (storage folders, image count, duration, mode, capture
 * quality, crop settings and gallery-saving flags) and moves them between components as a
 * Parcelable. Callers usually fill a JCameraConfigBuilder through its chained with-methods and
 * call build(), which copies every builder field except the two storage folders onto a new config.
 * writeToParcel and the Parcel constructor define the wire format together, so both must keep the
 * same field order. The nested CutImageConfig is parceled inside the config through its own
 * CREATOR. The nested constant classes hold named int values grouped by purpose.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Every field is public and also has a getter and setter, so direct field access and the accessors
 * read and write the same state with no extra logic.
 */
public class JCameraConfig implements Parcelable {
    public static final String TAG_CONFIG = "JCameraConfig";

    public static class ImageModeConstants {
        /**
         * 点击后只拍照
         */
        public static final int MODE_IMAGE = 0;
        /**
         * 点击后只录像
         */
        public static final int MODE_VIDEO = 1;
    }

    public static class SourceConstants{
        /**
         * 拍照
         */
        public static final int SOURCE_CAMERA = 0;
        /**
         * 录像
         */
        public static final int SOURCE_GALLERY = 1;
    }

    public static class RecordModeConstants {
        /**
         * 单次录像
         */
        public static final int RECORD_SINGLE = 1;
        /**
         * 多次录像
         */
        public static final int RECORD_MULTI = 2;
    }

    public static class ResultCodeConstants {
        public static final int RESULT_IMAGE = 257;
        public static final int RESULT_VIDEO = 258;

        public static final int RESULT_OCR = 259;
    }

    // 图片存储路径
    public String imageHome;
    // 视频存储路径
    public String videoHome;
    // 图片一次选择数量
    public int maxImage;
    // 设置视频长度
    public int duration;
    // 图片/视频模式
    public int status;
    // 视频拍摄结束后是否需要压缩
    public boolean videoNeedCompress;
    // 自定义提示信息, 直接进行单一拍摄时有效
    public String singleOptMessage;
    // 拍摄方式
    public int captureType;
    // 图片裁剪配置
    public CutImageConfig cutImageConfig;
    // 记录模式
    public int recordType;
    // Camera
    public int cameraId;
    // 拍照后是否显示编辑按钮
    public boolean showEditButton = true;
    // 图片拍摄质量
    public int captureQuality;
    // 指定预览宽度，用于指定所需压缩发送的图片宽度，减小压缩时间。默认值为0，也就是不指定。
    public int maxPreviewWith;
    // 模式切换按钮的显示状态
    public int showMode = 65280;
    // 拍照后是否保存到相机
    public int saveToGallery = 1;
    /**
     * saveToGallery and saveVideoToGallery are ints, not booleans, and start at 1 both here and in
     * the builder, so a config built without withSaveToGallery or withSaveVideoToGallery still
     * holds 1 for each.
     */
    public int getSaveToGallery() {
        return saveToGallery;
    }

    public void setSaveToGallery(int saveToGallery) {
        this.saveToGallery = saveToGallery;
    }

    // 视频后是否保存到相机
    public int saveVideoToGallery = 1;

    public int getSaveVideoToGallery() {
        return saveVideoToGallery;
    }

    public void setSaveVideoToGallery(int saveVideoToGallery) {
        this.saveVideoToGallery = saveVideoToGallery;
    }


    public int getCameraId() {
        return cameraId;
    }

    public int getCaptureQuality() {
        return captureQuality;
    }

    public int getCaptureType() {
        return captureType;
    }

    public CutImageConfig getCutImageConfig() {
        return cutImageConfig;
    }

    public int getDuration() {
        return duration;
    }

    public String getImageHome() {
        return imageHome;
    }

    public int getMaxImage() {
        return maxImage;
    }

    public int getMaxPreviewWith() {
        return maxPreviewWith;
    }

    public int getRecordType() {
        return recordType;
    }

    public int getShowMode() {
        return showMode;
    }

    public String getSingleOptMessage() {
        return singleOptMessage;
    }

    public int getStatus() {
        return status;
    }

    public String getVideoHome() {
        return videoHome;
    }

    public boolean isShowEditButton() {
        return showEditButton;
    }

    public boolean isVideoNeedCompress() {
        return videoNeedCompress;
    }

    /**
     * A config made with this constructor keeps the field defaults: showEditButton true, showMode
     * 65280, both gallery flags 1, captureQuality 0 and cutImageConfig null. build() overwrites
     * all of these but leaves imageHome and videoHome null.
     */
    public JCameraConfig() {
    }
    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    public void setCaptureQuality(int captureQuality) {
        this.captureQuality = captureQuality;
    }

    public void setCaptureType(int captureType) {
        this.captureType = captureType;
    }

    public void setCutImageConfig(CutImageConfig cutImageConfig) {
        this.cutImageConfig = cutImageConfig;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setImageHome(String imageHome) {
        this.imageHome = imageHome;
    }

    public void setMaxImage(int maxImage) {
        this.maxImage = maxImage;
    }

    public void setMaxPreviewWith(int maxPreviewWith) {
        this.maxPreviewWith = maxPreviewWith;
    }

    public void setRecordType(int recordType) {
        this.recordType = recordType;
    }

    public void setShowEditButton(boolean showEditButton) {
        this.showEditButton = showEditButton;
    }

    public void setShowMode(int showMode) {
        this.showMode = showMode;
    }
    public void setSingleOptMessage(String singleOptMessage) {
        this.singleOptMessage = singleOptMessage;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setVideoHome(String videoHome) {
        this.videoHome = videoHome;
    }

    public void setVideoNeedCompress(boolean videoNeedCompress) {
        this.videoNeedCompress = videoNeedCompress;
    }

    /**
     * Returns 0 because nothing written to the parcel is a file descriptor.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Crop settings start at a 5:3 aspect, maxPx 1024 and fitScreenWidth 0. They are parceled as
     * four ints in declaration order.
     */
    public static class CutImageConfig implements Parcelable {
        public int aspectX = 5;
        public int aspectY = 3;
        public int maxPx = 1024;
        // 指定以宽度为基准的宽高比
        public int fitScreenWidth;

        public CutImageConfig() {
        }

        /**
         * Reads the four ints in the exact order writeToParcel writes them. All four are ints, so
         * swapping two reads would not fail but would silently exchange values, for example
         * turning 5:3 into 3:5.
         */
        public CutImageConfig(Parcel in) {
            aspectX = in.readInt();
            aspectY = in.readInt();
            maxPx = in.readInt();
            fitScreenWidth = in.readInt();
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(aspectX);
            dest.writeInt(aspectY);
            dest.writeInt(maxPx);
            dest.writeInt(fitScreenWidth);
        }

        public int describeContents() {
            return 0;
        }

        /**
         * readParcelable in JCameraConfig(Parcel) finds this CREATOR through CutImageConfig's
         * class loader, which is how the nested crop config is rebuilt.
         */
        public static final Creator<CutImageConfig> CREATOR = new Creator<CutImageConfig>() {
            public CutImageConfig createFromParcel(Parcel in) {
                return new CutImageConfig(in);
            }

            public CutImageConfig[] newArray(int size) {
                return new CutImageConfig[size];
            }
        };
    }

    /**
     * The builder under the name most callers use.
     */
    public static class Builder extends JCameraConfigBuilder {
    }

    /**
     * Each with-method returns JCameraConfigBuilder, so a chain started on Builder continues as
     * this type. The builder has no imageHome or videoHome, so built configs leave both null until
     * setImageHome and setVideoHome are called on the result.
     */
    public static class JCameraConfigBuilder {
        /**
         * Builder defaults differ from the config's own. captureQuality starts at 100 and showMode
         * at 0, so build() yields 100 and 0 unless overridden, whereas new JCameraConfig() holds 0
         * and 65280.
         */
        public int maxImage;
        public int duration;
        public int status;
        public String singleOptMessage;
        public boolean videoNeedCompress;
        public int captureType;
        public CutImageConfig cutImageConfig;
        public int recordType;
        public int cameraId;
        // 拍照后是否显示编辑按钮
        public boolean showEditButton = true;
        // 拍照质量
        public int captureQuality = 100;
        // 指定预览宽度，用于压缩
        public int maxPreviewWith;
        // 显示模式切换
        public int showMode;
        // 是否保存到相机
        public int saveToGallery = 1;
        // 是否保存到相机(视频)
        public int saveVideoToGallery = 1;

        /**
         * Each with-method only assigns and returns this. Calling one twice for the same field
         * keeps the last value.
         */
        public JCameraConfigBuilder withSingleOptMessage(String singleOptMessage) {
            this.singleOptMessage = singleOptMessage;
            return this;
        }

        public JCameraConfigBuilder withCaptureQuality(int captureQuality) {
            this.captureQuality = captureQuality;
            return this;
        }

        public JCameraConfigBuilder withCaptureType(int captureType) {
            this.captureType = captureType;
            return this;
        }

        public JCameraConfigBuilder withDuration(int duration) {
            this.duration = duration;
            return this;
        }

        public JCameraConfigBuilder withMaxImage(int maxImage) {
            this.maxImage = maxImage;
            return this;
        }

        public JCameraConfigBuilder withMaxPreviewWith(int maxPreviewWith) {
            this.maxPreviewWith = maxPreviewWith;
            return this;
        }

        public JCameraConfigBuilder withRecordType(int recordType) {
            this.recordType = recordType;
            return this;
        }

        public JCameraConfigBuilder withSaveToGallery(int saveToGallery) {
            this.saveToGallery = saveToGallery;
            return this;
        }
        /**
         * Sets only saveVideoToGallery despite the parameter's name. saveToGallery is untouched.
         */
        public JCameraConfigBuilder withSaveVideoToGallery(int saveToGallery) {
            this.saveVideoToGallery = saveToGallery;
            return this;
        }

        public JCameraConfigBuilder withShowMode(int showMode) {
            this.showMode = showMode;
            return this;
        }

        public JCameraConfigBuilder withStatus(int status) {
            this.status = status;
            return this;
        }

        /**
         * Stores the reference as given. The built config shares this same object, so later
         * changes to it show in every config built from this builder.
         */
        public JCameraConfigBuilder withCutImageConfig(CutImageConfig cutImageConfig) {
            this.cutImageConfig = cutImageConfig;
            return this;
        }

        public JCameraConfigBuilder withVideoNeedCompress(boolean videoNeedCompress) {
            this.videoNeedCompress = videoNeedCompress;
            return this;
        }

        public JCameraConfigBuilder withCameraId(int cameraId) {
            this.cameraId = cameraId;
            return this;
        }

        public JCameraConfigBuilder withShowEditButton(boolean showEditButton) {
            this.showEditButton = showEditButton;
            return this;
        }

        /**
         * Creates a fresh config on each call, so one builder can produce several. Primitive and
         * String fields are copied by value, while cutImageConfig is shared.
         */
        public JCameraConfig build() {
            JCameraConfig config = new JCameraConfig();

            config.setMaxImage(this.maxImage);
            config.setDuration(this.duration);
            config.setStatus(this.status);
            config.setSingleOptMessage(this.singleOptMessage);
            config.setVideoNeedCompress(this.videoNeedCompress);
            config.setCaptureType(this.captureType);
            config.setCutImageConfig(this.cutImageConfig);
            config.setRecordType(this.recordType);
            config.setCameraId(this.cameraId);
            config.setShowEditButton(this.showEditButton);
            config.setCaptureQuality(this.captureQuality);
            config.setMaxPreviewWith(this.maxPreviewWith);
            config.setShowMode(this.showMode);
            config.setSaveToGallery(this.saveToGallery);
            config.setSaveVideoToGallery(this.saveVideoToGallery);

            return config;
        }
    }

    /**
     * This field order is the wire format and must match JCameraConfig(Parcel) line for line.
     * Booleans go out as one byte, 1 for true and 0 for false. cutImageConfig is written with its
     * class name, so a null one comes back as null.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.imageHome);
        dest.writeString(this.videoHome);
        dest.writeInt(this.maxImage);
        dest.writeInt(this.duration);
        dest.writeInt(this.status);
        dest.writeByte((byte) (this.videoNeedCompress ? 1 : 0));
        dest.writeString(this.singleOptMessage);
        dest.writeInt(this.captureType);
        dest.writeParcelable(this.cutImageConfig, flags);
        dest.writeInt(this.recordType);
        dest.writeInt(this.cameraId);
        dest.writeByte(this.showEditButton ? (byte) 1 : (byte) 0);
        dest.writeInt(this.captureQuality);
        dest.writeInt(this.maxPreviewWith);
        dest.writeInt(showMode);
        dest.writeInt(saveToGallery);
        dest.writeInt(saveVideoToGallery);
    }

    /**
     * Reads in the same order writeToParcel writes. Any nonzero byte reads as true.
     * CutImageConfig's class loader lets readParcelable locate its CREATOR.
     */
    public JCameraConfig(Parcel in) {
        this.imageHome = in.readString();
        this.videoHome = in.readString();
        this.maxImage = in.readInt();
        this.duration = in.readInt();
        this.status = in.readInt();
        this.videoNeedCompress = in.readByte() != 0;
        this.singleOptMessage = in.readString();
        this.captureType = in.readInt();
        this.cutImageConfig = in.readParcelable(CutImageConfig.class.getClassLoader());
        this.recordType = in.readInt();
        this.cameraId = in.readInt();
        this.showEditButton = in.readByte() != 0;
        this.captureQuality = in.readInt();
        this.maxPreviewWith = in.readInt();
        this.showMode = in.readInt();
        this.saveToGallery = in.readInt();
        this.saveVideoToGallery = in.readInt();
    }

    /**
     * Parcelable requires this static CREATOR so the platform can rebuild a config from a parcel
     * or an array of them.
     */
    public static final Creator<JCameraConfig> CREATOR = new Creator<JCameraConfig>() {
        public JCameraConfig createFromParcel(Parcel source) {
            return new JCameraConfig(source);
        }

        public JCameraConfig[] newArray(int size) {
            return new JCameraConfig[size];
        }
    };
}
