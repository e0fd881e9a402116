/*
 * Takes a JSON array of image objects and matches each one to a TopicImage the fragment already
 * knows. Each match is stamped with its objectid and stored as a NoteImage copy. Whatever the
 * parse outcome, it then posts an ImageLoadRunnable so the fragment re-renders the content it was
 * created with.
 */
package group.topic.detail;

import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.note.NoteImage;

import app.editor.StringCallback;
import app.database2.NoteImageDao;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;

import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ImageParseCallback extends StringCallback {
    final TopicDetailFragment fragment;
    final String content;

    ImageParseCallback(TopicDetailFragment fragment, String content) {
        this.fragment = fragment;
        this.content = content;
    }

    @Override
    public void onResult(String imagesJson) {
        // Once the host activity is destroyed, nothing is saved or refreshed.
        if (CommonUtils2.isActivityDestroyed(fragment.getActivity())) {
            return;
        }
        if (!StringUtils3.isEmpty(imagesJson)) {
            try {
                JSONArray array = new JSONArray(imagesJson);
                // Get JSON objects in a loop
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);

                    if (object != null) {
                        String code = object.optString("objectid");
                        String src = object.optString("src");
                        // optString yields an empty string for a missing key, so an entry is
                        // skipped only when both objectid and src are absent or empty.
                        if (StringUtils3.isEmpty(code) && StringUtils3.isEmpty(src))
                            continue;
                        if (src.startsWith("http") && src.contains("imghost.example")) {
                            // The first slash-bounded segment matching the pattern is replaced
                            // with origin, and the rewritten URL is the key used to find the
                            // fragment's TopicImage; entries whose URL finds no image are ignored.
                            String realurl = Pattern.compile("(?<=/)[1-9][0-9]+_[1-9][0-9]+[c|f]*[Q50]*(?=/)")
                                    .matcher(src)
                                    .replaceFirst("origin");
                            TopicImage image = fragment.findTopicImage(realurl);
                            if (null != image) {
                                image.setCode(code);
                                NoteImage noteImage = new NoteImage();
                                noteImage.setCode(image.code);
                                noteImage.setHeight(image.getHeight());
                                noteImage.setWidth(image.getWidth());
                                noteImage.setImgUrl(image.getImgUrl());
                                noteImage.setLitimg(image.getLitimg());
                                noteImage.setLitWidth(image.getLitWidth());
                                noteImage.setLitHeight(image.getLitHeight());
                                NoteImageDao.getInstance(fragment.getActivity())
                                        .saveOrUpdate(noteImage);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        fragment.getHandler().post(new ImageLoadRunnable(this));
    }
}
