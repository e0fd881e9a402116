/*
 * Relays a chapter option message from the web page to the chapter card screen that hosts it.
 * handleData parses the JSON text and reads optionType and the nested data object. It passes a
 * scroll flag, plus a message for type 2, to ChapterCardFragment.updateState, but only when the
 * current fragment is that class. Other option types, a missing data object or a host of another
 * kind change nothing, and malformed JSON is only printed.
 */
package app.webapp.bridge2;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import org.json.JSONException;
import org.json.JSONObject;

import chapter.detail.card.ChapterCardFragment;
import d.g.w.filepicker.bridge.BaseProtocol;

@Protocol(name = "CLIENT_CHAPTER_OPTION")
public class ChapterOptionProtocol extends BaseProtocol {
    public ChapterOptionProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleData(String data) {
        handleOption(data);
    }

    private void handleOption(String data){
        try {
            JSONObject jsonObject = new JSONObject(data);
            // optInt falls back to -1 when optionType is absent or not numeric, so such messages
            // match neither branch and are dropped.
            int optionType = jsonObject.optInt("optionType",-1);
            if (optionType == 1){
                JSONObject dataObj = jsonObject.optJSONObject("data");
                if (dataObj != null){
                    // scroll defaults to false when absent; type 1 passes an empty message because
                    // only type 2 reads one.
                    boolean scroll = dataObj.optBoolean("scroll",false);
                    if (getFragment() instanceof ChapterCardFragment){
                        ((ChapterCardFragment)getFragment()).updateState(optionType,scroll,"");
                    }
                }
            }else if (optionType == 2){
                JSONObject dataObj = jsonObject.optJSONObject("data");
                if (dataObj != null){
                    boolean scroll = dataObj.optBoolean("scroll",false);
                    // optString yields an empty string when msg is absent, so updateState never
                    // receives null from this branch.
                    String msg = dataObj.optString("msg");
                    if (getFragment() instanceof ChapterCardFragment){
                        ((ChapterCardFragment)getFragment()).updateState(optionType,scroll,msg);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
