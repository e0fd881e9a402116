package com.elnoren.reader.epub;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import app.util2.HttpUtils2;
import reader.pages.FontDownloadAdapter;

/**
 * The fonts of the epub reader: the built-in font first, then the fonts the server offers, each
 * downloadable. Choosing a downloaded font (or the built-in one) returns its id as "fontId";
 * "font_object_id" names the font in use, which is shown selected.
 */
public class FontSettingActivity extends AppCompatActivity {

    // path inferred: the fonts offered to the reader.
    public static final String FONT_LIST_URL = "https://apps.learning.example/reader/font/list";

    private final List<BookFont> fonts = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private FontDownloadAdapter adapter;
    private String selectedId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("字体");
        selectedId = getIntent().getStringExtra("font_object_id");
        BookFont builtIn = new BookFont();
        builtIn.setName("默认字体");
        builtIn.setDownLoadState(BookFont.DownLoadState.Complete.ordinal());
        fonts.add(builtIn);
        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FontDownloadAdapter(fonts, getResources().getDisplayMetrics().density);
        adapter.setSelectedPosition(0);
        adapter.setOnFontSelectedListener(new FontDownloadAdapter.OnFontSelectedListener() {
            @Override
            public void onFontSelected(int position) {
                Intent data = new Intent();
                data.putExtra("fontId", fonts.get(position).getObjectId());
                setResult(RESULT_OK, data);
                finish();
            }
        });
        recyclerView.setAdapter(adapter);
        setContentView(recyclerView);
        loadFonts();
    }

    private void loadFonts() {
        new Thread() {
            @Override
            public void run() {
                String body = HttpUtils2.get(FONT_LIST_URL);
                List<BookFont> list = null;
                if (body != null) {
                    try {
                        list = new Gson().fromJson(body, new TypeToken<List<BookFont>>() {
                        }.getType());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                final List<BookFont> loaded = list;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loaded == null || isFinishing()) {
                            return;
                        }
                        fonts.addAll(loaded);
                        for (int i = 1; i < fonts.size(); i++) {
                            if (!TextUtils.isEmpty(selectedId) && selectedId.equals(fonts.get(i).getObjectId())) {
                                adapter.setSelectedPosition(i);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }.start();
    }
}
