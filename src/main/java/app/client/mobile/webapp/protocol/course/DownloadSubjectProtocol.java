package app.client.mobile.webapp.protocol.course;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.downloadspecial.ui.ChapterDownloadActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import app.util2.StringUtils3;
import d.g.w.filepicker.bridge.BaseProtocol;

/**
 * 下载专题：打开专题章节下载页，页面内容（含专题 key）原样交给下载页
 */
@Protocol(name = "CLIENT_DOWNLOAD_SUBJECT")
public class DownloadSubjectProtocol extends BaseProtocol {

    public DownloadSubjectProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String data) {
        if (StringUtils3.isEmpty(data)) {
            return;
        }
        Intent intent = new Intent(getActivity(), ChapterDownloadActivity.class);
        intent.putExtra("value", data);
        getActivity().startActivity(intent);
    }
}
