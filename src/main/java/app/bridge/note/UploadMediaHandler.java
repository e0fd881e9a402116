/*
 * Queues a local media file from the page for upload according to its type. Type 1 queues an image
 * with NoteImageUploader, type 2 audio with VoiceUploadManager and type 3 video with
 * VideoUploadManager, the last two under the attachment's own cid. Other types, a missing data
 * object or unparseable input do nothing, and no result is ever sent to the page.
 */
package app.bridge.note;

import android.app.Activity;
import android.net.Uri;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import app.attachment.AttachmentParser;
import app.attachment.videoupload.VideoUploadManager;
import app.attachment.videoupload.VoiceUploadManager;
import app.datalist.ListRequestCodes;
import app.note.upload.NoteImageUploader;
import app.common.util.StringUtils;
import d.g.w.filepicker.bridge.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_UPLOAD_MEDIA_DATA")
public class UploadMediaHandler extends BaseProtocol {

  public UploadMediaHandler(Activity activity, WebClient webClient) {
    super(activity, webClient);
  }

  @Override
  public void handle(String params) {
    if (StringUtils.isEmpty((CharSequence) params)) {
      return;
    }
    try {
      JSONObject json = new JSONObject(params);
      // A missing type reads as 0, which matches no branch below.
      int type = json.optInt("type");
      String code = json.optString("");
      JSONObject data = json.optJSONObject("data");
      if (data == null || StringUtils.isEmpty((CharSequence) code)) {
        return;
      }
      if (type == 1) {
        String path = data.optString("url");
        if (StringUtils.isEmpty((CharSequence) path)) {
          return;
        }
        // Paths starting with http, including https, are not queued.
        if (path.startsWith("http")) {
          return;
        }
        if (path.startsWith("file://")) {
          // 本地文件
          path = Uri.decode(Uri.parse(path).getEncodedPath());
        }
        NoteImage noteImage = new NoteImage();
        noteImage.setCode(code);
        noteImage.setLocalPath(path);
        NoteImageUploader.getInstance().addImage(noteImage);
      } else if (type == 2) {
        Attachment audio = AttachmentParser.fromJsonObject(data);
        VoiceUploadManager.getInstance(activity)
            .addVoiceAttachment(audio, audio.getCid(), ListRequestCodes.requestCode32);
      } else if (type == 3) {
        Attachment video = AttachmentParser.fromJsonObject(data);
        VideoUploadManager.getInstance(activity)
            .enqueueVideo(video, video.getCid(), ListRequestCodes.requestCode32);
      }
    } catch (JSONException ex) {
      ex.printStackTrace();
    }
  }
}
