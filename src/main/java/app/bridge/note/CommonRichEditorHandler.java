/*
 * Opens the native rich-text note editor configured by the page and sends the edited content back.
 * handle reads titles, placeholders, the title divider flag and an optional tool list. openEditor
 * packs these into a Bundle and starts the editor fragment for a result, while the initial title
 * and content travel through CacheManager rather than the Bundle. onActivityResult serializes the
 * returned EditorData with Gson and replies to the page.
 */
package app.bridge.note;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import note.detail.NoteEditorFragment;
import app.util2.StringUtils3;
import app.base.lifecycle.ActivityLauncher;
import app.popup2.CacheManager;
import app.imaging.GsonProvider;
import d.g.w.filepicker.bridge.BaseProtocol;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
@Protocol(name = "CLIENT_COMMON_RICHEDITOR")
public class CommonRichEditorHandler extends BaseProtocol {

  /**
   * onActivityResult acts only on this request code; results for any other code are ignored there.
   */
  public static final int REQUEST_RICH_EDITOR = 1005;

  public CommonRichEditorHandler(Activity activity, WebClient webClient) {
    super(activity, webClient);
  }

  public void openEditor(String navtitle, String rightTitle, String title, String content,
      String titlePlaceholder, String contentPlaceholder, int titleDiv, int[] tools) {
    Bundle bundle = new Bundle();
    bundle.putString("editorName", navtitle);
    bundle.putString("rightItemTitle", rightTitle);
    // Initial text is cached under "editorData", with a fresh random id, only when the title or
    // content is non-blank. Otherwise this call caches nothing.
    if (!StringUtils3.isBlank(title) || !StringUtils3.isBlank(content)) {
      EditorData editorData = new EditorData();
      editorData.setId(UUID.randomUUID().toString());
      editorData.setTitle(title);
      editorData.setContent(content);
      CacheManager.getInstance().put("editorData", editorData);
    }
    bundle.putIntArray("list_tools", tools);
    bundle.putString("titlePlaceholder", titlePlaceholder);
    bundle.putString("contentPlaceholder", contentPlaceholder);
    // The flag is inverted: titleDiv 1 gives false, while the default 0 or any other value gives
    // true.
    bundle.putBoolean("titleDiv", titleDiv != 1);
    ActivityLauncher.startFragmentForResult(getContext(), NoteEditorFragment.class, bundle, REQUEST_RICH_EDITOR);
  }

  @Override
  public void handle(String params) {
    if (StringUtils3.isEmpty(params)) {
      return;
    }
    try {
      JSONObject json = new JSONObject(params);
      String navtitle = json.optString("navTitle");
      String rightTitle = json.optString("rightItemTitle");
      String title = json.optString("title");
      String content = json.optString("content");
      String titlePlaceholder = json.optString("titlePlaceholder");
      String contentPlaceholder = json.optString("contentPlaceholder");
      int titleDiv = json.optInt("titleDiv", 0);
      JSONArray jsonArray = json.optJSONArray("tools");
      // Non-numeric entries become 0 through optInt, e.g. [1,"x",3] gives {1,0,3}. A missing or
      // empty array passes null as the tools.
      if (jsonArray != null && jsonArray.length() > 0) {
        int[] tools = new int[jsonArray.length()];
        for (int i = 0; i < jsonArray.length(); i++) {
          tools[i] = jsonArray.optInt(i);
        }
        openEditor(navtitle, rightTitle, title, content, titlePlaceholder, contentPlaceholder,
            titleDiv, tools);
      } else {
        openEditor(navtitle, rightTitle, title, content, titlePlaceholder, contentPlaceholder,
            titleDiv, null);
      }
    } catch (JSONException ex) {
      ex.printStackTrace();
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Cancelled results, other request codes or a null intent send nothing to the page.
    if (requestCode == REQUEST_RICH_EDITOR && resultCode == Activity.RESULT_OK && data != null) {
      EditorData editorData = data.getParcelableExtra("editorData");
      if (editorData != null) {
        sendResult(GsonProvider.getGson().toJson(editorData));
      }
    }
  }
}
