package com.elnoren.reader.epub;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import app.shared.reader.util.ReaderPrefs;

/**
 * The epub reader's guide, shown over the first book opened: where to tap to turn pages and to
 * call up the menu. A tap closes it, and it is not shown again.
 */
public class GuideActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView guide = new TextView(this);
        guide.setBackgroundColor(0xB3000000);
        guide.setTextColor(Color.WHITE);
        guide.setGravity(Gravity.CENTER);
        guide.setText("点击左侧翻到上一页\n点击右侧翻到下一页\n点击中间打开菜单\n下拉页面添加书签");
        guide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(guide);
        ReaderPrefs.setGuideState(this, 1);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }
}
