/*
 * Shows one album image in the inherited topic image viewer, with its bottom bar hidden. A caller
 * fills a Bundle using the public keys and passes it to newInstance. initData later reads that
 * Bundle, picks a local file URI or a remote URL, and starts loading through the parent's
 * loadImage. Edits made in the viewer are passed on to the hosting gallery activity.
 */
package group.topic.detail;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.elnoren.mobile.group.ui.AlbumGalleryActivity;
import com.elnoren.mobile.dalnetia.bean.AlbumItem;
import com.elnoren.mobile.dalnetia.bean.PreviewConfig;

import app.datalist.ListRequestCodes;
import app.common.file.PathUtils;
import app.base2.util.StringUtils2;
import app.util2.StringUtils3;

import java.io.File;

public class AlbumPreviewFragment extends TopicImageViewerFragment {
    /**
     * Bundle keys read by initData; callers must fill the arguments with these same strings.
     */
    public static final String IMAGE_ITEM = "imageItem";
    public static final String OFFSET = "offset";
    public static final String TOTAL_COUNT = "totalCount";
    public static final String CAN_CHECK_ORI_IMG = "canCheckOriImg";

    public AlbumPreviewFragment() {
        super();
    }

    public static AlbumPreviewFragment newInstance(Bundle args) {
        AlbumPreviewFragment fragment = new AlbumPreviewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
        bottomBar.setVisibility(View.GONE);
    }

    @Override
    public void initData() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }
        // Without arguments or an item, the fragment leaves its fields unset and loads nothing.
        AlbumItem imageItem = arguments.getParcelable(IMAGE_ITEM);
        if (imageItem == null) {
            return;
        }
        pageSource = arguments.getInt(ListRequestCodes.extraFrom);
        position = arguments.getInt(OFFSET);
        totalCount = arguments.getInt(TOTAL_COUNT);
        String url;
        if (imageItem.isFromServer()) {
            String localPath = PathUtils.getLocalPath(imageItem.getMediaUrl());
            if (!StringUtils2.isEmpty(localPath)) {
                if (new File(localPath).exists()) {
                    url = "file://" + localPath;
                } else {
                    url = imageItem.getMediaUrl();
                }
            } else {
                url = localPath;
            }
        } else {
            url = "file://" + imageItem.getMediaPath();
        }
        if (StringUtils3.isEmpty(url)) {
            return;
        }
        imageUrl = getResizedUrl(url);
        // The thumbnail and the full image share the same resized URL, and a missing config falls
        // back to a default PreviewConfig before loading starts.
        thumbUrl = imageUrl;
        previewConfig = imageItem.getConfig();
        if (previewConfig == null) {
            previewConfig = new PreviewConfig();
        }
        loadingBar.setVisibility(View.GONE);
        loadImage();
    }

    @Override
    public void replaceImage(String editedImagePath, int imgWidth) {
        super.replaceImage(editedImagePath, imgWidth);
        // The gallery is told about the edit only while it is not finishing and is an
        // AlbumGalleryActivity; other hosts get only the parent's replacement.
        Activity act = getActivity();
        if (act != null && !act.isFinishing() && act instanceof AlbumGalleryActivity) {
            ((AlbumGalleryActivity) act).onImageEdited(editedImagePath, imgWidth);
        }
    }
}
