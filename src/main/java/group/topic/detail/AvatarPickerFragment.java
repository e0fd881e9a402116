/*
 * Offers an avatar-picking popup and routes the chosen image from any source into one handler.
 * showAvatarOptions builds the popup, and its buttons start the camera, the album picker, the
 * cloud-drive picker (only when sourceType is 1) or a preview of the current image. Camera, album
 * and crop results come back through onActivityResult, keyed by request code. Cloud picks arrive
 * through cloudFileObserver. Every path ends in dispatchUri, which hands a non-null Uri to the
 * onImageSelected hook or shows an error toast. aspectX and aspectY are shared by every source,
 * and activity must be set by onAttach before any of this runs.
 */
package group.topic.detail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.elnoren.gallery.AlbumResult;
import com.elnoren.gallery.AlbumSelector;
import com.elnoren.gallery.CropConfig;
import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudSelectRules;
import com.elnoren.mobile.dalnetia.ui.CloudFragment;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import com.alibaba.android.arouter.launcher.ARouter;
import app.base.BaseFragment;
import app.swipeback.PopupManager;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;
import app.ext.file.AppFileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AvatarPickerFragment extends BaseFragment {
    /**
     * Request codes passed when launching the camera and album screens and matched again in
     * onActivityResult.
     */
    public static final int REQUEST_CAMERA = 61412;
    public static final int REQUEST_ALBUM  = 61413;
    public static final int REQUEST_CROP   = 61414;
    /**
     * Passed as maxPx to the camera's cut-image config in launchCamera.
     */
    public static final int MAX_IMAGE_PX   = 1024;
    public static final int CROP_SIZE      = 180;

    public static final int MODE_SINGLE = 1;

    /**
     * Passed as the cut mode when downloadAndCrop starts the crop screen.
     */
    public static final int CUT_MODE = 1;

    public File tempFile;
    /**
     * Host activity captured in onAttach. Toasts, Glide, the popup inflater and the cloud picker
     * all use it, so it is null until the fragment is attached.
     */
    public Activity activity;

    /**
     * Crop aspect ratio as width to height, shared by the album, camera, cloud and download-crop
     * paths; the default 1:1 gives a square crop.
     */
    public int aspectX = 1;

    public int aspectY = 1;

    public boolean cropEnabled = true;

    /**
     * Decides which extra source the popup offers: 1 shows the cloud-drive row, and any other
     * value hides it. Set it through setSourceType before calling showAvatarOptions.
     */
    public int sourceType;

    /**
     * Receives each chosen image Uri from any source once handleSelectedUri has checked it;
     * subclasses override it to use the image. It is never called with null.
     */
    public void onImageSelected(Uri imgUri) {
        // hook for subclasses
    }

    /**
     * Does nothing for a null url; otherwise opens the image viewer on a one-item list, starting
     * at index 0.
     */
    private void previewImage(String url) {
        if (url == null) {
            return;
        }
        ArrayList<String> urlList = new ArrayList<>();
        urlList.add(url);
        TopicImageViewerActivity.startWithUrls(activity, urlList, 0);
    }

    /**
     * 裁剪头像
     */
    @SuppressLint("CheckResult")
    private void downloadAndCrop(String url) {
        // Returns early if the host activity is gone, because Glide.with cannot be used with a
        // destroyed activity.
        if (CommonUtils2.isActivityDestroyed(activity)) {
            return;
        }
        // Loads the url as a local File so the crop screen can be given a file Uri rather than a
        // remote address.
        RequestManager requestManager = Glide.with(activity);
        RequestBuilder<File> requestBuilder = requestManager.asFile();
        RequestOptions options = new RequestOptions();
        options.dontAnimate().centerCrop();

        // These options are applied as defaults on the whole RequestManager, not only on this
        // request.
        requestManager.applyDefaultRequestOptions(options);
        requestBuilder.load(url);
        requestBuilder.listener(new RequestListener<File>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<File> target, boolean b) {

                ToastUtils2.showErrorToast(activity, "下载失败,请点击重试");
                // Returning false lets Glide go on with its normal failure handling after the
                // toast.
                return false;
            }

            @Override
            public boolean onResourceReady(File resource, Object o, Target<File> target, DataSource dataSource, boolean b) {
                // Only an existing regular file is sent to cropping. The crop result comes back to
                // onActivityResult under request code 203, which passes its Uri to dispatchUri.
                if (resource != null && resource.isFile() && resource.exists()) {
                    CropImageHelper.startCropWithRequestCode(activity, Uri.fromFile(resource).toString(), aspectX, aspectY, CUT_MODE, 203);
                }
                return false;
            }
        });
        // submit() starts the load without a view target, so the listener above is the only
        // consumer of the file.
        requestBuilder.submit();

    }


    /**
     * Returns the app's images directory, creating it on first use.
     */
    private String getImageDir() {
        File dir = AppFileManager.getInstance().getDirectory("images");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.toString();
    }

    private void launchAlbum() {

        // The album picker is limited to one image, with cropping at the shared aspect ratio; its
        // result is delivered to this fragment under REQUEST_ALBUM.
        CropConfig config = CropConfig.create(true)
                .setAspectRatioX(aspectX)
                .setAspectRatioY(aspectY)
                .setSupportSettingSize(true);
        AlbumSelector.builder()
                .withMode(2)
                .withMaxCount(1)
                .withCropConfig(config)
                .withCrop(true)
                .launchFromFragment(this, REQUEST_ALBUM);
    }

    private void launchCamera() {
        // A null directory is reported by a no-storage toast, and the camera is not opened.
        String dir = getImageDir();
        if (dir == null) {
            ToastUtils2.showToast(activity, com.gartetor.R.string.msg_no_sdcard);
            return;
        }

        JCameraConfig.JCameraConfigBuilder builder = new JCameraConfig.JCameraConfigBuilder();

        // The camera screen crops the capture itself, using the shared aspect ratio and
        // MAX_IMAGE_PX.
        JCameraConfig.CutImageConfig cutImageConfig = new JCameraConfig.CutImageConfig();
        cutImageConfig.aspectX = aspectX;
        cutImageConfig.aspectY = aspectY;
        cutImageConfig.maxPx = MAX_IMAGE_PX;
        cutImageConfig.fitScreenWidth = 1;
        builder.withCutImageConfig(cutImageConfig);

        builder.withCaptureType(1);

        builder.withStatus(257);

        // Started from the host activity with REQUEST_CAMERA. onActivityResult uses the result
        // only when opt mode is 1 and at least one image Uri is returned.
        JCameraActivity.start(getActivity(), builder.build(), REQUEST_CAMERA);
    }

    /**
     * Needs the fragment's view to contain parentView, which anchors the popup at screen center.
     * Every button dismisses the popup before acting, so one popup leads to at most one action.
     */
    public void showAvatarOptions(final String sourceUrl) {
        // A full-screen focusable popup with a translucent dimmed background. Tapping the
        // container outside the buttons dismisses it.
        final PopupWindow popup = new PopupWindow(LayoutInflater.from(activity).inflate(R.layout.pw_group_avatar_options, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#33000000")));
        popup.setOutsideTouchable(false);
        popup.setAnimationStyle(R.style.popup_window);

        View contentView = popup.getContentView();
        contentView.findViewById(R.id.viewContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        popup.showAtLocation((View) getView().findViewById(R.id.parentView), Gravity.CENTER, 0, 0);
        PopupManager.getInstance().register(popup);


        TextView btnTakePhoto = (TextView) contentView.findViewById(R.id.btnTakePhoto);
        btnTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.dismiss();
                invokeCamera(AvatarPickerFragment.this);
            }
        });

        TextView btnSelectImage = (TextView) contentView.findViewById(R.id.btnSelectImage);
        btnSelectImage.setText(getString(R.string.choose_pick));
        btnSelectImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.dismiss();
                invokeAlbum(AvatarPickerFragment.this);
            }
        });

        View llSelectCloudImage = contentView.findViewById(R.id.llSelectCloudImage);
        switch (sourceType) {
            case 1:
                // 此处走的云盘
                llSelectCloudImage.setVisibility(View.VISIBLE);
                llSelectCloudImage.setOnClickListener(v -> {
                    popup.dismiss();
                    // The host activity must implement LifecycleOwner for this cast to succeed.
                    openCloudPicker(activity, (LifecycleOwner) activity, AvatarPickerFragment.getCloudObserver(AvatarPickerFragment.this));
                });
                break;
            default:
                llSelectCloudImage.setVisibility(View.GONE);
                break;
        }

        LinearLayout llPreview = contentView.findViewById(R.id.llPreview);
        // The preview row appears only when there is a current image url to show.
        if (StringUtils3.isEmpty(sourceUrl)) {
            llPreview.setVisibility(View.GONE);
        } else {
            llPreview.setVisibility(View.VISIBLE);
            TextView btnPreview = llPreview.findViewById(R.id.btnPreview);

            btnPreview.setOnClickListener(v -> {
                popup.dismiss();
                invokePreview(AvatarPickerFragment.this, sourceUrl);
            });
        }


        // The cancel button id comes from another module's R class but is looked up in this
        // popup's layout.
        TextView btnCancel = (TextView) contentView.findViewById(com.elnoren.ocr.R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.dismiss();
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch silently ignores cancelled or empty results; only a selected Uri reaches
        // dispatchUri.
        switch (requestCode) {
            case REQUEST_CAMERA:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    JCameraResult result = data.getParcelableExtra("data");
                    if (result == null) {
                        return;
                    }
                    // Only results with opt mode 1 are used, and any other mode is dropped.
                    if (result.getOptMode() != 1) {
                        return;
                    }
                    List<Uri> uris = result.getImageUris();
                    if (uris == null || uris.isEmpty()) {
                        return;
                    }
                    // Only the first captured image is used, even if several are returned.
                    Uri imgUri = uris.get(0);
                    dispatchUri(this, imgUri);
                }
                break;
            case REQUEST_ALBUM:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    AlbumResult albumResult = AlbumSelector.parseResult(data);
                    if (albumResult == null || albumResult.getSelectedList() == null) {
                        return;
                    }
                    // The album was launched with a max count of one, so the first selected item
                    // is the chosen image.
                    Uri uri = albumResult.getSelectedList().get(0);
                    dispatchUri(this, uri);
                    break;
                }
                break;
            // Crop results started by downloadAndCrop arrive here. A null CropResult is ignored,
            // but a null result Uri still goes to dispatchUri and ends in the error toast.
            case 203: {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    CropImageView.CropResult result = CropImage.getActivityResult(data);
                    if (result != null) {
                        dispatchUri(this, result.getUri());
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }


    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    /**
     * 选择图片资格判断
     */
    private void handleSelectedUri(Uri imgUri) {
        // A null Uri means a source produced no usable image, so the user gets an error toast
        // instead of the onImageSelected callback.
        if (imgUri != null) {
            onImageSelected(imgUri);
        } else {
            ToastUtils2.showErrorToast(activity, activity.getString(R.string.message_upload_group_photo_error));
        }
    }

    /**
     * @param activity 当前activity
     * @param owner    绑定LifecycleOwner
     * @param observer 回调监听
     */
    public void openCloudPicker(Context activity, LifecycleOwner owner, Observer observer) {
        // Rules for picking a single image from the cloud drive, with folders enabled and cutting
        // at the shared aspect ratio.
        CloudSelectRules cloudSelectRules = new CloudSelectRules();
        cloudSelectRules.setFolderEnable(1);
        cloudSelectRules.setTitleClickAble(1);
        cloudSelectRules.setMaxCount(1);
        cloudSelectRules.setSupportExp(new ArrayList<>());
        cloudSelectRules.setSubscribeSupportExp(new ArrayList<>());
        cloudSelectRules.setFilterType(CloudFragment.Category.image.name());
        cloudSelectRules.setCutImage(1);
        cloudSelectRules.setAspectX(aspectX);
        cloudSelectRules.setAspectY(aspectY);
        cloudSelectRules.setSupportFitScreenWidth(true);
        // The cloud service is looked up through ARouter, and its selection result is observed
        // against owner, so delivery is tied to that lifecycle.
        IDalneTiaService dalneTiaProvider = ARouter.getInstance().navigation(IDalneTiaService.class);
        dalneTiaProvider
                .selectCloudFiles(activity, cloudSelectRules)
                .observe(owner, observer);

    }

    /**
     * Uses only the first item, and only when it is a DalneTiaFile1 with a non-empty path.
     * Anything else is ignored without feedback.
     */
    public Observer<List<Object>> cloudFileObserver = new Observer<List<Object>>() {
        @Override
        public void onChanged(@Nullable List<Object> objectList) {
            if (objectList != null && !objectList.isEmpty()) {
                Object t = objectList.get(0);
                if (t instanceof DalneTiaFile1) {
                    String filepath = ((DalneTiaFile1) t).getFilepath();
                    if (!TextUtils.isEmpty(filepath)) {
                        // The local path becomes a file Uri so it goes through the same handler as
                        // camera and album picks.
                        Uri uri = Uri.fromFile(new File(filepath));
                        dispatchUri(AvatarPickerFragment.this, uri);
                    }
                }
            }
        }
    };

    /**
     * Static forwarders that let listeners and callers reach the private launch, preview and
     * dispatch methods through a fragment reference.
     */
    public static void invokePreview(AvatarPickerFragment pickerFragment, String sourceUrl) {
        pickerFragment.previewImage(sourceUrl);
    }

    public static void dispatchUri(AvatarPickerFragment pickerFragment, Uri imgUri) {
        pickerFragment.handleSelectedUri(imgUri);
    }

    /**
     * Returns that fragment's cloudFileObserver, so every cloud pick opened from the popup reports
     * into it.
     */
    public static Observer getCloudObserver(AvatarPickerFragment pickerFragment) {
        return pickerFragment.cloudFileObserver;
    }

    public static void invokeAlbum(AvatarPickerFragment pickerFragment) {
        pickerFragment.launchAlbum();
    }

    public static void invokeCamera(AvatarPickerFragment pickerFragment) {
        pickerFragment.launchCamera();
    }
}
