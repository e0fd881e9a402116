/*
 * Shares a WebLink into the note editor as a web-page attachment of type 25. It passes an MD5 hash
 * of the page URL as the key, so the same URL always gives the same key. shareFromJson reads
 * "extract" and "webinfo". When both are present and webinfo holds an "info" object with urlType
 * 3, shareWithQuoteInfo builds a richer attachment from quoteInfo and content.sourceConfig. Every
 * other case goes through shareWebPage, which builds the plain attachment and passes the extract
 * to NoteLauncher. JSON errors are caught and printed, and then nothing is shared.
 */
package app.share.webpage;

import android.content.Context;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttWebPage;
import com.elnoren.webkit.WebLink;

import app.util.Md5Util;
import app.base2.util.StringUtils2;
import app.note.launch.NoteLauncher;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WebPageSharer {
    public static void shareWebPage(final Context context, WebLink page, String extract) {
        Attachment attachment = new Attachment();
        AttWebPage att_web = new AttWebPage();
        String title = page.getTitle();
        // A missing title, or one that is itself an http or https URL, is replaced with a fixed
        // placeholder title.
        if (StringUtils2.isEmpty(title)
                || title.startsWith("http://")
                || title.startsWith("https://")) {
            title = "无标题链接";
        }
        att_web.setTitle(title);
        att_web.setUrl(page.getUrl());
        att_web.setToolbarType(2);
        attachment.setAttachmentType(25);
        attachment.setAtt_web(att_web);
        ArrayList<Attachment> attachments = new ArrayList<>();
        attachments.add(attachment);
        // Here the extract is passed to the launcher directly, whereas the quote path stores it on
        // the attachment and passes null in this position.
        NoteLauncher.startNoteWithAll(context, null, 11, Md5Util.md5(page.getUrl()),
                attachments, false, true, true, true,
                true, null, false, 0, extract, null, null, null, null,
                null, 0);

    }

    public static void shareFromJson(Context context, WebLink page, String unlockInfo) {
        // Without a URL there is nothing to hash as the key, so the share is skipped.
        if (page == null || StringUtils2.isEmpty(page.getUrl())) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(unlockInfo);
            String extractMsg = jsonObject.optString("extract");
            String webInfoStr = jsonObject.optString("webinfo");
            // Both fields are needed for the transfer path; if either is empty the plain share
            // runs, still carrying whatever extract was found.
            if (StringUtils2.isEmpty(extractMsg) || StringUtils2.isEmpty(webInfoStr)) {
                shareWebPage(context, page, extractMsg);
            } else {
                shareWithTransferInfo(context, page, extractMsg, webInfoStr);
            }
        } catch (JSONException e) {
            // Malformed unlockInfo ends here without opening the editor.
            e.printStackTrace();
        }
    }

    public static void shareWithTransferInfo(Context context, WebLink page, String extract, String webInfoStr) {
        try {
            JSONObject jsonObject = new JSONObject(webInfoStr);
            // A missing urlType reads as 0, which takes the plain path.
            int urlType = jsonObject.optInt("urlType");
            JSONObject infoJson = jsonObject.optJSONObject("info");
            if (infoJson != null) {
                // Only urlType 3 with an info object uses the quote layout; for example, urlType 2
                // with info still shares the plain page.
                if (urlType == 3) {
                    shareWithQuoteInfo(context, page, extract, infoJson);
                } else {
                    shareWebPage(context, page, extract);
                }
            } else {
                shareWebPage(context, page, extract);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static void shareWithQuoteInfo(final Context context, WebLink page, String extract, JSONObject infoJson) {
        try {
            Attachment attachment = new Attachment();
            AttWebPage att_web = new AttWebPage();
            String title = page.getTitle();
            if (StringUtils2.isEmpty(title)
                    || title.startsWith("http://")
                    || title.startsWith("https://")) {
                title = "无标题链接";
            }
            att_web.setTitle(title);
            att_web.setUrl(page.getUrl());
            att_web.setToolbarType(2);

            if (infoJson != null) {
                JSONObject quoteInfo = infoJson.optJSONObject("quoteInfo");
                if (quoteInfo != null) {
                    // optString yields an empty string for missing keys, so the logo and chapter
                    // may be set to empty values.
                    String tranLogo = quoteInfo.optString("transferLogo");
                    String tranTitle = quoteInfo.optString("transferTitle");
                    String tranDesc = quoteInfo.optString("transferDescription");

                    att_web.setLogo(tranLogo);
                    // The transfer title overrides the page title only when it is non-empty, so
                    // the placeholder or page title survives otherwise.
                    if (!StringUtils2.isEmpty(tranTitle)) {
                        att_web.setTitle(tranTitle);
                    }
                    att_web.setChapter(tranDesc);
                    att_web.setExtract(extract);
                }
                JSONObject content = infoJson.optJSONObject("content");
                if (content != null) {
                    JSONObject sourceConfig = content.optJSONObject("sourceConfig");
                    if (sourceConfig != null) {
                        String configAuthor = sourceConfig.optString("author");
                        att_web.setContent(configAuthor);
                        // showContent is 1 only when an author string is present, and 0 otherwise,
                        // including an empty author.
                        att_web.setShowContent(StringUtils2.isEmpty(configAuthor) ? 0 : 1);
                    }
                }
            }

            attachment.setAttachmentType(25);
            attachment.setAtt_web(att_web);
            ArrayList<Attachment> attachments = new ArrayList<>();
            attachments.add(attachment);
            NoteLauncher.startNoteWithAll(context, null, 11, Md5Util.md5(page.getUrl()),
                    attachments, false, true, true, true,
                    true, null, false, 0, null, null, null, null, null,
                    null, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
