package com.elnoren.mobile.main.branch;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.main.branch.model.LanguageItem;
import com.elnoren.mobile.main.ui.MainTabActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.base.lifecycle.BaseActivity;
import app.core.main.profile.settings.LanguageAdapter;
import app.list.LocaleManager;

/**
 * 多语言设置：picking a language saves it and shows the app again from the main screen in it.
 */
public class SetLanguageActivity extends BaseActivity {

    private final List<LanguageItem> languages = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_language);
        CToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.setting_language);
        toolbar.setOnActionClickListener((bar, action) -> {
            if (action == bar.getLeftAction()) {
                onBackPressed();
            }
        });

        languages.add(new LanguageItem("简体中文", "zh", "CN"));
        languages.add(new LanguageItem("繁體中文", "zh", "TW"));
        languages.add(new LanguageItem("English", "en", "US"));

        RecyclerView listView = findViewById(R.id.rv_language);
        listView.setLayoutManager(new LinearLayoutManager(this));
        LanguageAdapter adapter = new LanguageAdapter(this, languages);
        adapter.setSelectedPosition(indexOfSaved());
        adapter.setListener(new LanguageAdapter.LanguageSelectListener() {
            @Override
            public void onLanguageSelected(LanguageItem item) {
                LocaleManager.setLocale(SetLanguageActivity.this, item.getLanguage(), item.getCountry());
                Intent intent = new Intent(SetLanguageActivity.this, MainTabActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });
        listView.setAdapter(adapter);
    }

    /**
     * The row of the saved language, else of the system's; 0 when neither is listed.
     */
    private int indexOfSaved() {
        Locale locale = LocaleManager.isLocaleSaved(this) ? LocaleManager.getSavedLocale(this) : LocaleManager.getSystemLocale(this);
        for (int i = 0; locale != null && i < languages.size(); i++) {
            LanguageItem item = languages.get(i);
            if (item.getLanguage().equals(locale.getLanguage()) && item.getCountry().equals(locale.getCountry())) {
                return i;
            }
        }
        return 0;
    }
}
