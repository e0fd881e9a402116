/*
 * Opens a summary note in ShowNoteActivity from fields the web page sends, then tells the page to
 * refresh when that screen returns OK. execute copies six JSON fields into the intent and starts
 * it for result through the fragment with REFRESH_REQUEST_CODE; onActivityResult matches that code
 * and sends CLIENT_REFRESH_EVENT through the WebClient.
 */
package app.bridge.note;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import d.g.w.filepicker.bridge.BaseProtocol;
import app.util2.StringUtils3;

import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_OPEN_DETAIL_SUMMARY")
public class OpenDetailSummaryExecutor extends BaseProtocol {


    /**
     * Request code that ties the ShowNoteActivity launch in execute to the refresh branch in
     * onActivityResult.
     */
    public static final int REFRESH_REQUEST_CODE = 2;

    public OpenDetailSummaryExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REFRESH_REQUEST_CODE:
                // Only RESULT_OK triggers the refresh; a cancelled screen leaves the page as it
                // is.
                if(resultCode == Activity.RESULT_OK){
                    webClient.sendEvent("CLIENT_REFRESH_EVENT");
                }
                break;
        }
    }

    @Override
    public void execute(String params) {
        // Blank params, including whitespace only, stop here before any parsing.
        if (StringUtils3.isBlank(params)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(params);
            // getString and getInt throw JSONException for any missing key, so all six fields are
            // required; one absent field means nothing is launched and the exception is only
            // printed.
            String cid = jsonObject.getString("cid");
            String uuid = jsonObject.getString("uuid");
            String receiveParams = jsonObject.getString("receiveParams");
            String ccParams = jsonObject.getString("ccParams");
            String sendTag = jsonObject.getString("sendTag");
            int status = jsonObject.getInt("status");
            Intent intent = new Intent(activity, ShowNoteActivity.class);
            intent.putExtra("noteId", cid);
            intent.putExtra("summary_uuid", uuid);
            intent.putExtra("receiveParams", receiveParams);
            intent.putExtra("ccParams", ccParams);
            intent.putExtra("sendTag", sendTag);
            intent.putExtra("summaryStatus", status);
            getFragment().startActivityForResult(intent,REFRESH_REQUEST_CODE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
