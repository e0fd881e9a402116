package app.common.reader.core.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * The pdz reader's settings: a brightness slider from 0 to 255. Each move of the slider is
 * reported at once, so the page shows the new brightness while sliding.
 */
public class SettingDialog {

    public interface Listener {
        void onBrightnessChanged(int progress);
    }

    private final Context context;
    private int brightness = -1;
    private Listener listener;

    public SettingDialog(Context context) {
        this.context = context;
    }

    /**
     * The brightness the slider starts at; -1 (follow the system) starts it in the middle.
     */
    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void show() {
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        TextView label = new TextView(context);
        label.setText("亮度");
        content.addView(label);
        SeekBar seekBar = new SeekBar(context);
        seekBar.setMax(255);
        seekBar.setProgress(brightness < 0 ? 128 : brightness);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && listener != null) {
                    listener.onBrightnessChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        content.addView(seekBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        new AlertDialog.Builder(context).setTitle("设置").setView(content)
                .setPositiveButton("完成", null).show();
    }
}
