package com.elnoren.reader.epub;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.WindowInsets;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

import app.common.reader.pages.ChangeInfo;
import app.common.reader.pages.SettingsChangedListener;
import lib.core.reader.pages.ReaderConfig;
import reader.pages.ReaderSettings;

/**
 * The epub reader's bottom bar: where reading is ("page/pages", or the pagination progress while
 * the book is laid out) over a slider through the pages with previous and next, then the
 * catalog, the text size, the four styles, the three page modes, the font and the brightness.
 * Every choice goes to the callback; the bar shows the settings it reads from the callback's
 * state.
 */
public class BottomBar extends LinearLayout {

    public interface Callback {
        ReaderSettings getState();

        float getDownloadProgress();

        void onCatalogClick();

        void onProgressChanged(int progress);

        void onCancelTasks();

        void onNextPage();

        void onPreviousPage();

        void onFontSizeChanged(int fontSize);

        void onThemeChanged(int theme);

        void onPageModeChanged(int pageMode);

        void onFontClick(String typefaceId);

        EpubPage getPage(int progress);

        void onBrightnessChanged(int brightness);
    }

    private static final String[] THEMES = {"白", "黄", "绿", "夜"};
    private static final String[] PAGE_MODES = {"仿真", "覆盖", "滑动"};
    private static final int SELECTED_COLOR = Color.parseColor("#3D82F0");

    private final TextView pageText;
    private final SeekBar progressBar;
    private final TextView fontSizeText;
    private final TextView[] pageModeViews = new TextView[PAGE_MODES.length];
    private final SeekBar brightnessBar;
    private Callback callback;
    private int pageNo;
    private int pageCount;
    private boolean tracking;

    public BottomBar(Context context) {
        this(context, null);
    }

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        setClickable(true);
        pageText = new TextView(context);
        pageText.setGravity(Gravity.CENTER);
        addView(pageText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout progressRow = row();
        addButton(progressRow, "上一页", new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onPreviousPage();
                }
            }
        });
        progressBar = new SeekBar(context);
        progressRow.addView(progressBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addButton(progressRow, "下一页", new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onNextPage();
                }
            }
        });
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && callback != null) {
                    EpubPage page = callback.getPage(progress);
                    pageText.setText(String.format(Locale.getDefault(), "%d/%d", progress + 1, pageCount)
                            + (page == null ? "" : "  " + page.getPageNumber()));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                tracking = true;
                if (callback != null) {
                    callback.onCancelTasks();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                tracking = false;
                if (callback != null) {
                    callback.onProgressChanged(seekBar.getProgress());
                }
            }
        });

        LinearLayout fontRow = row();
        addButton(fontRow, "目录", new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onCatalogClick();
                }
            }
        });
        addButton(fontRow, "A-", new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeFontSize(-1);
            }
        });
        fontSizeText = new TextView(context);
        fontSizeText.setGravity(Gravity.CENTER);
        fontRow.addView(fontSizeText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addButton(fontRow, "A+", new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeFontSize(1);
            }
        });
        addButton(fontRow, "字体", new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    ReaderConfig config = callback.getState().getConfig();
                    callback.onFontClick(config == null ? null : config.getFontIdZh());
                }
            }
        });

        LinearLayout themeRow = row();
        for (int i = 0; i < THEMES.length; i++) {
            final int theme = i;
            addButton(themeRow, THEMES[i], new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onThemeChanged(theme);
                    }
                }
            });
        }
        LinearLayout modeRow = row();
        for (int i = 0; i < PAGE_MODES.length; i++) {
            final int mode = i;
            pageModeViews[i] = addButton(modeRow, PAGE_MODES[i], new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setPageMode(mode);
                    if (callback != null) {
                        callback.onPageModeChanged(mode);
                    }
                }
            });
        }
        brightnessBar = new SeekBar(context);
        brightnessBar.setMax(100);
        addView(brightnessBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && callback != null) {
                    callback.onBrightnessChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private LinearLayout row() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    private TextView addButton(LinearLayout row, String text, OnClickListener listener) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        button.setPadding(padding, padding, padding, padding);
        button.setOnClickListener(listener);
        row.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    private void changeFontSize(int step) {
        if (callback == null) {
            return;
        }
        ReaderConfig config = callback.getState().getPendingConfig() != null
                ? callback.getState().getPendingConfig() : callback.getState().getConfig();
        int level = Math.max(1, Math.min(7, config.getTextLevel() + step));
        callback.onFontSizeChanged(level);
        fontSizeText.setText(String.valueOf(level));
    }

    public void setBottomBarCallback(Callback callback) {
        this.callback = callback;
    }

    public void show() {
        setVisibility(VISIBLE);
        updateFontSettings();
        refreshProgress();
    }

    public void hide() {
        setVisibility(GONE);
    }

    /**
     * The page shown (its position, from 0) and the number of pages.
     */
    public void setPageInfo(int position, int count) {
        this.pageNo = count == 0 ? 0 : position + 1;
        this.pageCount = count;
        progressBar.setMax(Math.max(0, count - 1));
        progressBar.setProgress(Math.max(0, position));
        refreshProgress();
    }

    public void setPagePosition(int position) {
        if (!tracking) {
            pageNo = pageCount == 0 ? 0 : position + 1;
            progressBar.setProgress(Math.max(0, position));
            refreshProgress();
        }
    }

    /**
     * Shows "page/pages" once the book is paginated, the pagination progress before.
     */
    public void refreshProgress() {
        if (callback != null && !callback.getState().isPaginated()) {
            pageText.setText(String.format(Locale.getDefault(), "分页中%.0f%%", callback.getDownloadProgress()));
        } else {
            pageText.setText(pageCount == 0 ? null : String.format(Locale.getDefault(), "%d/%d", pageNo, pageCount));
        }
    }

    /**
     * Back to no pages, as after a new layout.
     */
    public void reset() {
        setPageInfo(0, 0);
    }

    public void setPageMode(int pageMode) {
        for (int i = 0; i < pageModeViews.length; i++) {
            pageModeViews[i].setTextColor(i == pageMode ? SELECTED_COLOR : Color.parseColor("#333333"));
        }
    }

    /**
     * Shows the text size and brightness of the settings in use.
     */
    public void updateFontSettings() {
        if (callback == null) {
            return;
        }
        ReaderConfig config = callback.getState().getPendingConfig() != null
                ? callback.getState().getPendingConfig() : callback.getState().getConfig();
        if (config != null) {
            fontSizeText.setText(String.valueOf(config.getTextLevel()));
            brightnessBar.setProgress(config.getBrightness());
        }
    }

    /**
     * Keeps the bar clear of the navigation bar at the bottom.
     */
    public void adaptCutout() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            WindowInsets insets = getRootWindowInsets();
            if (insets != null) {
                setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), insets.getStableInsetBottom());
            }
        }
    }

    public SettingsChangedListener getOnSettingsChangedListener() {
        return settingsChangedListener;
    }

    private final SettingsChangedListener settingsChangedListener = new SettingsChangedListener() {
        @Override
        public void onSettingsChanged(ChangeInfo change) {
            boolean night = change.getNewConfig() != null && change.getNewConfig().getStyle() == 3;
            setBackgroundColor(night ? Color.parseColor("#1E1E1E") : Color.WHITE);
            if (change.getNewConfig() != null) {
                setPageMode(change.getNewConfig().getPageStyle());
            }
            updateFontSettings();
        }
    };

    /**
     * The number of the page shown, from 1; 0 while there are no pages.
     */
    public int getPageNo() {
        return pageNo;
    }

    public int getPageCount() {
        return pageCount;
    }

    public SeekBar getProgressBar() {
        return progressBar;
    }
}
