package com.elnoren.mobile.main.branch.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.List;

import app.base.lifecycle.BaseActivity;
import app.core.main.profile.settings.youngster.TimeLimitSettings;
import app.core.main.profile.settings.youngster.YoungsterModeManager;

/**
 * 青少年模式：开启或关闭，并选择每日可用时长
 */
public class YoungsterActivity extends BaseActivity {

    private CToolbar toolbar;
    private SwitchButton modeSwitch;
    private View limitLayout;
    private RadioGroup limitGroup;
    private TimeLimitSettings settings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youngster);
        settings = TimeLimitSettings.getInstance();

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.youngster_mode);
        toolbar.setOnActionClickListener((bar, action) -> {
            if (action == bar.getLeftAction()) {
                onBackPressed();
            }
        });

        limitLayout = findViewById(R.id.ll_time_limit);
        limitGroup = findViewById(R.id.rg_time_limit);
        List<Integer> options = settings.getOptions();
        for (int i = 0; i < options.size(); i++) {
            RadioButton button = new RadioButton(this);
            button.setId(View.generateViewId());
            button.setTag(i);
            button.setText(getString(R.string.youngster_limit_minutes, options.get(i)));
            limitGroup.addView(button);
        }
        checkLimit(settings.getLimitMinutes(this));
        limitGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                View button = group.findViewById(checkedId);
                if (button == null) {
                    return;
                }
                settings.setLimitMinutes(YoungsterActivity.this, settings.getOptionMinutes((Integer) button.getTag()));
                // A new limit starts a fresh budget for today.
                YoungsterModeManager.getInstance().restartTiming();
            }
        });

        modeSwitch = findViewById(R.id.sb_youngster_mode);
        boolean enabled = settings.isYoungsterModeEnabled(this);
        modeSwitch.setCheckedImmediatelyNoEvent(enabled);
        limitLayout.setVisibility(enabled ? View.VISIBLE : View.GONE);
        modeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    settings.setYoungsterModeEnabled(YoungsterActivity.this, true);
                    settings.setLimitMinutes(YoungsterActivity.this, settings.getLimitMinutes(YoungsterActivity.this));
                    checkLimit(settings.getLimitMinutes(YoungsterActivity.this));
                    YoungsterModeManager.getInstance().restartTiming();
                } else {
                    settings.resetYoungsterMode();
                }
                limitLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void checkLimit(int minutes) {
        int index = settings.indexOfMinutes(minutes);
        if (index < limitGroup.getChildCount()) {
            RadioButton button = (RadioButton) limitGroup.getChildAt(index);
            if (!button.isChecked()) {
                button.setChecked(true);
            }
        }
    }
}
