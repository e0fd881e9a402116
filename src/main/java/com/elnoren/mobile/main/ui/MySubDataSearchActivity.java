/*
 * Search screen that reads an optional "key" from the intent's "args" bundle and sets the keyboard
 * state from it. It then adds a MineSearchFragment built from that same bundle, which may be null.
 */
package com.elnoren.mobile.main.ui;

import android.os.Bundle;
import android.view.WindowManager;

import com.elnoren.mobile.R;

import app.swipeback.SwipeBackActivity;
import app.util2.TextUtil;

public class MySubDataSearchActivity extends SwipeBackActivity {
    public String searchKey;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getBundleExtra("args");
        if (bundle != null) {
            searchKey = bundle.getString("key");
        }

        // 没有搜索词时弹出键盘
        if (TextUtil.isEmpty(searchKey)) {
            // The soft input mode is set before super.onCreate and setContentView so it applies
            // when the window is first shown.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);
        getSupportFragmentManager().beginTransaction().add(R.id.flContainer,
                MineSearchFragment.newInstance(bundle)).commit();
    }
}
