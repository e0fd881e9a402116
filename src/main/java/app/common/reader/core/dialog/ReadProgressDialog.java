package app.common.reader.core.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import app.common.reader.core.model.BookContext;
import app.common.reader.core.model.PageInfo;

/**
 * Moves through the body text of a pdz book with a slider: its value counts pages from the first
 * body page. Moves are reported while sliding (isStopTrack false) and once more when the finger
 * lifts (isStopTrack true). "跳页" asks for a page number instead.
 */
public class ReadProgressDialog {

    public interface Listener {
        void onProgressChanged(int value, boolean isStopTrack);

        void onJumpClick();
    }

    private final Context context;
    private BookContext bookContext;
    private Listener listener;
    private SeekBar seekBar;

    public ReadProgressDialog(Context context) {
        this.context = context;
    }

    /**
     * The book whose body pages the slider spans; set again after a jump, the slider moves to the
     * page shown.
     */
    public void setBookContext(BookContext bookContext) {
        this.bookContext = bookContext;
        if (seekBar != null) {
            updateSeekBar();
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private void updateSeekBar() {
        int start = bookContext.getStartPage();
        seekBar.setMax(Math.max(0, bookContext.getPageCount() - start));
        PageInfo page = bookContext.getCurrentPage();
        if (page != null && page.getPageType() == BookContext.PAGE_TYPE_BODY) {
            seekBar.setProgress(Math.max(0, page.getPageNo() - start));
        } else {
            seekBar.setProgress(0);
        }
    }

    public void show() {
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(context);
        content.setPadding(padding, padding, padding, padding);
        seekBar = new SeekBar(context);
        updateSeekBar();
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && listener != null) {
                    listener.onProgressChanged(progress, false);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onProgressChanged(seekBar.getProgress(), true);
                }
            }
        });
        content.addView(seekBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        new AlertDialog.Builder(context).setTitle("进度").setView(content)
                .setNeutralButton("跳页", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onJumpClick();
                        }
                    }
                })
                .setPositiveButton("完成", null)
                .show();
    }
}
