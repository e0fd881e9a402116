package com.elnoren.mobile.note.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.elnoren.mobile.R;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import app.base.lifecycle.BaseActivity;
import app.util2.HttpUtils2;

/**
 * 笔记链接: the user enters a web address; the page is read for its title, summary and first
 * picture, which go back to the caller as the extras "title", "text", "img" and "linker_url".
 */
public class NoteLinkerActivity extends BaseActivity {

    private static final int TEXT_MAX_LENGTH = 100;

    private EditText etUrl;
    private View loadingView;
    private LinkTask task;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_linker);
        etUrl = findViewById(R.id.et_linker_url);
        loadingView = findViewById(R.id.pb_linker);
        String url = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            etUrl.setText(url);
        }
        findViewById(R.id.btn_linker_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.btn_linker_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readLink(etUrl.getText().toString().trim());
            }
        });
    }

    private void readLink(String url) {
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(this, R.string.note_linker_invalid, Toast.LENGTH_SHORT).show();
            return;
        }
        // An address without a scheme is taken as http.
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        if (task != null) {
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        task = new LinkTask();
        task.execute(url);
    }

    private void onLinkRead(String url, String[] info) {
        task = null;
        loadingView.setVisibility(View.GONE);
        if (isFinishing()) {
            return;
        }
        if (info == null) {
            Toast.makeText(this, R.string.note_linker_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent data = new Intent();
        data.putExtra("title", info[0]);
        data.putExtra("text", info[1]);
        data.putExtra("img", info[2]);
        data.putExtra("linker_url", url);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Reads title, summary and picture of a page: the og: tags first, then the page title, the
     * description meta tag or the start of the body text, and the first picture.
     */
    static String[] parsePage(String html, String url) {
        Document doc = Jsoup.parse(html, url);
        String title = meta(doc, "og:title");
        if (TextUtils.isEmpty(title)) {
            title = doc.title();
        }
        if (TextUtils.isEmpty(title)) {
            title = url;
        }
        String text = meta(doc, "og:description");
        if (TextUtils.isEmpty(text)) {
            text = meta(doc, "description");
        }
        if (TextUtils.isEmpty(text) && doc.body() != null) {
            text = doc.body().text();
        }
        if (text != null && text.length() > TEXT_MAX_LENGTH) {
            text = text.substring(0, TEXT_MAX_LENGTH);
        }
        String img = meta(doc, "og:image");
        if (TextUtils.isEmpty(img)) {
            Element image = doc.select("img[src]").first();
            img = image == null ? "" : image.absUrl("src");
        }
        return new String[]{title, text == null ? "" : text, img};
    }

    private static String meta(Document doc, String name) {
        Element e = doc.select("meta[property=" + name + "], meta[name=" + name + "]").first();
        return e == null ? null : e.attr("content");
    }

    private class LinkTask extends AsyncTask<String, Void, String[]> {

        private String url;

        @Override
        protected String[] doInBackground(String... params) {
            url = params[0];
            String html = HttpUtils2.get(url);
            if (html == null) {
                return null;
            }
            return parsePage(html, url);
        }

        @Override
        protected void onPostExecute(String[] info) {
            onLinkRead(url, info);
        }
    }
}
