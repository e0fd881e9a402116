/*
 * Lets the user add images from the camera, the local album or cloud storage through an action
 * sheet. showMenu stores the two request codes and builds the sheet. It must run before
 * showMenuAt, which shows that sheet, and before parseResult, which routes results by those codes.
 * Camera and album results handed to parseResult are uploaded, and the returned LiveData receives
 * one ImageItem per uploaded URL. Cloud picks go straight to the observer given to showMenu.
 */
package app.imagecompare;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import app.util2.StringUtils3;
import app.base.lifecycle.BaseActivity;
import cloud.belrafen.upload.CloudUploadHelper;
import app.options.ActionSheet;

import com.elnoren.gallery.AlbumSelector;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.dalnetia.bean.CloudSelectRules;
import com.elnoren.mobile.dalnetia.ui.CloudFragment;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.imagecompare.model.ImageItem;
import com.elnoren.router.dalnetia.services.IDalneTiaService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class ImagePickerHelper {

    /**
     * Cap for one album pick. The cloud picker sets its own literal 9.
     */
    public static final int MAX_SELECT_COUNT = 9;
    public ActionSheet menuDialog;
    /**
     * Both codes stay 0 until showMenu sets them. parseResult compares against them, and the
     * camera code is checked first.
     */
    public int cameraRequestCode;
    public int albumRequestCode;

    public static ImagePickerHelper newInstance() {
        return new ImagePickerHelper();
    }

    public void openCamera(Activity context, int requestCode) {
        JCameraConfig.JCameraConfigBuilder builder = new JCameraConfig.JCameraConfigBuilder();
        // The camera returns a single image per capture.
        builder.withMaxImage(1);
        // During an active voice call, the camera is given a message asking the user to try again
        // later.
        if (VoiceCallManager.isActive()) {
            builder.withSingleOptMessage("正在语音通话，请稍后再试");
        }
        builder.withStatus(257);
        JCameraActivity.start(context, builder.build(), requestCode);
    }

    public ImagePickerHelper showMenu(BaseActivity context, int cameraRequestCode,
                                      int albumRequestCode, Observer observer) {
        this.cameraRequestCode = cameraRequestCode;
        this.albumRequestCode = albumRequestCode;
        // The labels come from a resource array. onSelected matches the chosen label against three
        // string resources, so the entries must equal those strings exactly, and any other label
        // does nothing.
        final List<String> menus = Arrays.asList(context.getResources().getStringArray(R.array.image_compare_menu));
        menuDialog = new ActionSheet();
        menuDialog.init(context, menus);
        menuDialog.setListener(new ActionSheet.ActionSheetListener() {
            @Override
            public void onSelected(String selectItem) {
                if (StringUtils3.isEqual(selectItem, context.getString(R.string.take_photo))) {
                    openCamera(context, cameraRequestCode);
                } else if (StringUtils3.isEqual(selectItem, context.getString(R.string.local_file_upload))) {
                    openAlbum(context, albumRequestCode);
                } else if (StringUtils3.isEqual(selectItem, context.getString(R.string.choose_from_cloud))) {
                    // The activity serves as both Context and LifecycleOwner, so cloud results
                    // stop reaching the observer once the activity is destroyed.
                    chooseFromCloud(context, context, observer);
                }
            }

            @Override
            public void onCancel() {

            }
        });
        return this;
    }

    /**
     * menuDialog is assigned only in showMenu, so calling this before showMenu throws
     * NullPointerException.
     */
    public void showMenuAt(View anchorView) {
        menuDialog.show(anchorView);
    }

    public void openAlbum(Activity context, int requestCode) {
        AlbumSelector.builder()
                .setMode(0)
                .setMaxCount(MAX_SELECT_COUNT)
                .setMultiSelect(true)
                .launchFromActivity((AppCompatActivity) context, requestCode);
    }

    /**
     * Looks up the cloud service through ARouter and asks it for image files, up to 9 picks. The
     * observer receives whatever the service's LiveData emits, with no conversion to ImageItem.
     */
    public void chooseFromCloud(Context context, LifecycleOwner owner, Observer observer) {
        CloudSelectRules selectRules = new CloudSelectRules();
        selectRules.setFolderEnable(1);
        selectRules.setTitleClickAble(1);
        selectRules.setMaxCount(9);
        selectRules.setSupportExp(new ArrayList<>());
        selectRules.setSubscribeSupportExp(new ArrayList<>());
        selectRules.setFilterType(CloudFragment.Category.image.name());
        IDalneTiaService service = com.alibaba.android.arouter.launcher.ARouter.getInstance().navigation(IDalneTiaService.class);
        service.selectFiles(context, selectRules).observe(owner, observer);
    }

    /**
     * Returns a LiveData that is filled only after the upload finishes. It stays unset when the
     * request code matches neither stored code, or when the camera gave no data, no result, an opt
     * mode other than 1, or no images. The camera branch ignores resultCode, while the album
     * branch needs RESULT_OK.
     */
    public LiveData<List<ImageItem>> parseResult(FragmentActivity context, int requestCode, int resultCode, Intent data) {
        MutableLiveData<List<ImageItem>> liveData = new MutableLiveData<>();
        if (requestCode == cameraRequestCode) {
            if (data == null) return liveData;
            JCameraResult result = data.getParcelableExtra("data");
            if (result == null || result.getOptMode() != 1) {
                return liveData;
            }
            List<Uri> uris = result.getImageUris();
            if (uris == null || uris.isEmpty()) {
                return liveData;
            }
            convertToItems(context, liveData, uris);
        } else if (requestCode == albumRequestCode && resultCode == Activity.RESULT_OK) {
            List<Uri> uris = AlbumSelector.parseResult(data).getSelectedList();
            convertToItems(context, liveData, uris);
        }
        return liveData;
    }

    /**
     * Uploads the URIs and, if the helper reports a list, turns each entry's imgUrl into an
     * ImageItem in the same order. A value that is not a list is ignored. An exception on any
     * entry, such as a missing imgUrl, discards the whole batch and leaves the LiveData unset.
     */
    private void convertToItems(LifecycleOwner owner, MutableLiveData<List<ImageItem>> liveData, List<Uri> uris) {
        CloudUploadHelper.getInstance().uploadUris(owner, uris, new Observer<Object>() {
            @Override
            public void onChanged(@Nullable Object o) {
                if (!(o instanceof java.util.List)) return;
                try {
                    List<JSONObject> jsonObjects = (List<JSONObject>) o;
                    List<ImageItem> list = new ArrayList<>();
                    for (JSONObject jsonObject : jsonObjects) {
                        ImageItem item = new ImageItem();
                        item.setImageUrl(jsonObject.getString("imgUrl"));
                        list.add(item);
                    }
                    // LiveData.setValue must be called on the main thread.
                    liveData.setValue(list);
                } catch (Exception e) {
                }
            }
        });
    }
}
