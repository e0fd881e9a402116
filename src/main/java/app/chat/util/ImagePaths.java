package app.chat.util;

import com.hyphenate.util.EMLog;
import com.hyphenate.util.PathUtil;

public class ImagePaths {
    /**
     * Returns the local path of the image named by the last segment of the
     * remote url, inside the image directory of {@link PathUtil}.
     *
     * @param remoteUrl The file remote url.
     * @return The image file path.
     */
    public static String imagePath(String remoteUrl) {
        String imageName = remoteUrl.substring(remoteUrl.lastIndexOf("/") + 1, remoteUrl.length());
        String path = PathUtil.getInstance().getImagePath() + "/" + imageName;
        EMLog.d("msg", "image path:" + path);
        return path;
    }

    /**
     * Returns the local path of the thumbnail ("th" followed by the last
     * segment of the remote url), inside the image directory of {@link PathUtil}.
     *
     * @param remoteUrl The file remote url.
     * @return The image thumbnail file path.
     */
    public static String thumbnailPath(String remoteUrl) {
        String thumbName = remoteUrl.substring(remoteUrl.lastIndexOf("/") + 1, remoteUrl.length());
        String path = PathUtil.getInstance().getImagePath() + "/" + "th" + thumbName;
        EMLog.d("msg", "thum image path:" + path);
        return path;
    }

}
