package app.main.feature.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Sets a whole number within a range with a slider; the number shows above it. "OK" tells the
 * listener the value.
 */
public class SliderDialog {

    private float min;
    private float max = 100.0f;
    private int value;
    private OnValueChangedListener listener;

    public void setRange(float min, float max) {
        this.min = min;
        this.max = max;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        this.listener = listener;
    }

    /**
     * anchor is the view the dialog belongs to; it shows over the activity.
     */
    public void show(View anchor, Activity activity, String title) {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        final TextView valueView = new TextView(activity);
        valueView.setText(String.valueOf(value));
        final SeekBar seekBar = new SeekBar(activity);
        seekBar.setMax((int) (max - min));
        seekBar.setProgress((int) (value - min));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                valueView.setText(String.valueOf((int) (progress + min)));
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        root.addView(valueView);
        root.addView(seekBar);
        new AlertDialog.Builder(activity).setTitle(title).setView(root)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        value = (int) (seekBar.getProgress() + min);
                        if (listener != null) {
                            listener.onValueChanged(value);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public interface OnValueChangedListener {
        void onValueChanged(int value);
    }
}
