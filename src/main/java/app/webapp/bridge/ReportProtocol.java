/*
 * Opens the report screen for content chosen by the page. execute parses type, sourceId,
 * sourceIdstr and sourceContent from the JSON. openReportPage packs these into an args bundle with
 * the current account's uid and puid, then starts GroupReportActivity from the fragment. Blank
 * input returns at once, and malformed JSON is only logged.
 */
package app.webapp.bridge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.group.ui.GroupReportActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.account.AccountManager;
import com.gartetor.ui.WebClient;

import app.util2.StringUtils3;
import d.g.w.filepicker.bridge.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 举报页面
 */
@Protocol(name = "CLIENT_OPEN_REPORT_PAGE")
public class ReportProtocol extends BaseProtocol {
    public ReportProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    private void openReportPage(String type,long sourceId,String sourceIdstr,String sourceContent) {
        Intent intent = new Intent(activity, GroupReportActivity.class);
        Bundle bundle = new Bundle();
        // getCurrentAccount is dereferenced directly here, so it must return an account whenever a
        // report is opened.
        bundle.putString("uid", AccountManager.getInstance().getCurrentAccount().getUid());
        bundle.putString("puid", AccountManager.getInstance().getCurrentAccount().getPuid());
        bundle.putString("type", type);
        bundle.putLong("sourceId", sourceId);
        bundle.putString("sourceIdstr", sourceIdstr);
        bundle.putString("sourceContent", sourceContent);
        intent.putExtra("args", bundle);
        // Launched through the fragment rather than through the activity.
        getFragment().startActivity(intent);
    }

    private void openReportFromJson(String executor) {
        if(StringUtils3.isBlank(executor)){
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(executor);
            String type = jsonObject.optString("type");
            // A missing sourceId becomes 0, and a missing string field becomes an empty string via
            // optString.
            long sourceId = jsonObject.optLong("sourceId",0);
            String sourceIdstr = jsonObject.optString("sourceIdstr");
            //被举报的原文
            String sourceContent = jsonObject.optString("sourceContent");
            openReportPage(type,sourceId,sourceIdstr,sourceContent);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void execute(String executor) {
        openReportFromJson(executor);
    }

}
