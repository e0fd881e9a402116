package app.base.module.chat.util;

import android.text.TextUtils;

import app.chat.util.ImagePaths;

/**
 * Where the image of a chat message is kept on this device.
 */
public class ChatImagePaths {

    /**
     * The local file of an image given by its url: a local path stays as it is, a remote url
     * maps to the chat image folder; null for an empty url.
     */
    public static String toLocalPath(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            return url;
        }
        return ImagePaths.imagePath(url);
    }
}
