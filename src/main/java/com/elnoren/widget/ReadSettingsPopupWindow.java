/*
 * A reader settings popup that binds its views by resource-name lookup, tints them for day or
 * night reading, and forwards each user choice to a ReaderActionListener as an EnumReaderButton
 * event with an integer value. Two setters must run before initViews. setReaderListener supplies
 * the listener and the BookReaderInfo whose readerSettings seed the initial state, and
 * setEpubBookZoom supplies the zoom object that decides which zoom buttons are enabled. initViews
 * then binds views, wires listeners, restores selections and calls adjustViews for colours. Most
 * choices dismiss the popup, and the zoom buttons lock themselves until initZoomBtnEnable runs
 * again.
 */
package com.elnoren.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnoren.reader.bookreader.EnumReaderButton;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import d.g.reader.EpubBookZoom;
import d.g.reader.PageModeAdapter;
import d.g.reader.PageModeItem;
import d.g.reader.ReaderPopupWindow;
import d.g.reader.ScreenCloseModeAdapter;
import app.core.reader.common.BookReaderInfo;
import app.core.reader.common.ReaderActionListener;
import lib.common.reader.util.PageModeUtils;
import app.swipeback.ResourceUtils;
import app.common.util.tools.DensityUtil;
import app.book.util.BookUtils;

public class ReadSettingsPopupWindow extends ReaderPopupWindow {

	/**
	 * Used for every resource-id lookup and colour read, so it must be set before injectViews or
	 * adjustViews runs.
	 */
	public Context mContext;

	public ImageButton mEpubZoomInBtn;
	public ImageButton mEpubZoomOutBtn;
	public Button mReadModeNormalBtn;
	public Button mReadModeNightBtn;

	public View mReadModeNormalView;
	public View mReadModeNightView;

	public LinearLayout mLayoutPageModeTitleView;
	/**
	 * Bound to the same sc_title view as mLayoutScreenCloseTitleView; the click listener is
	 * attached through this field and visibility is toggled through the other.
	 */
	public LinearLayout mScreenCloseSub;
	public LinearLayout mLayoutPageModeSubView;
	public LinearLayout mLayoutPageModeView;
	public LinearLayout mLayoutScreenCloseTitleView;
	public LinearLayout mLayoutScreenCloseSubView;
	public LinearLayout mLayoutScreenCloseView;
	public LinearLayout mLayoutLightAdjuestViewBack;
	public LinearLayout mLayoutReadModeView;
	public LinearLayout mLayoutZoom;

	/**
	 * Receives every user choice; it is dereferenced without a null check in all listeners, so
	 * setReaderListener must be called before any view can be clicked.
	 */
	public ReaderActionListener actionListener;
	/**
	 * Taken from actionListener in setReaderListener; initViews and adjustViews read its
	 * readerSettings, so it is null until the listener is set.
	 */
	public BookReaderInfo mBookReaderInfo;
	public SeekBar mSeekBarLightness;
	public SeekBar mSeekBarLightnessNight;

	public PageModeAdapter mPageModeAdapter;
	public ScreenCloseModeAdapter mSCModeAdapter;

	public ListView mPageModeLv;
	public ListView mScreenCloseModeLv;

	public EpubBookZoom mEpubBookZoom;
	public ImageView mIvPageModeIcon;
	public ImageView mIvScreenCloseIcon;
	public TextView mTvPageMode;
	public TextView mTvScreenClose;
	public View mZoomSplit;

	/**
	 * Only stores the context and creates the two list adapters; views are not bound here, so the
	 * view fields stay null until initViews runs.
	 */
	public ReadSettingsPopupWindow(Context context, View contentView, View anchorView) {
		super(contentView, anchorView);
		mContext = context;
		setMode(1);
		setOffsetY(20);
		mPageModeAdapter = new PageModeAdapter(mContext);
		mSCModeAdapter = new ScreenCloseModeAdapter(mContext);
	}

	/**
	 * Resolves each view by its string name through ResourceUtils rather than generated R ids,
	 * looking it up inside mPopubView. A renamed layout id makes findViewById return null, which
	 * fails later when initViews attaches listeners.
	 */
	private void injectViews() {
		mEpubZoomInBtn = (ImageButton) mPopubView.findViewById(ResourceUtils.getResId(mContext, "id", "btn_zoom_in"));
		mEpubZoomOutBtn = (ImageButton) mPopubView.findViewById(ResourceUtils.getResId(mContext, "id", "btn_zoom_out"));

		mReadModeNormalBtn = (Button) mPopubView.findViewById(ResourceUtils.getResId(mContext, "id", "btn_rm_normal"));
		mReadModeNightBtn = (Button) mPopubView.findViewById(ResourceUtils.getResId(mContext, "id", "btn_rm_night"));
		mReadModeNormalView = mPopubView.findViewById(ResourceUtils.getResId(mContext, "id", "ll_rm_normal"));
		mReadModeNightView = mPopubView.findViewById(ResourceUtils.getResId(mContext, "id", "ll_rm_night"));

		mPageModeLv = (ListView) mPopubView.findViewById(ResourceUtils.getResId(mContext, "id", "page_mode"));
		mScreenCloseModeLv = (ListView) mPopubView.findViewById(ResourceUtils.getResId(mContext, "id", "screen_close_mode"));

		mLayoutPageModeTitleView = (LinearLayout) mPopubView.findViewById(ResourceUtils.getResId(mContext, "id", "pm_title"));
		mScreenCloseSub = (LinearLayout) mPopubView.findViewById(ResourceUtils.getResId(mContext, "id", "sc_title"));
		mLayoutLightAdjuestViewBack = (LinearLayout) mPopubView.findViewById(ResourceUtils.getResId(mContext, "id", "light_adjust_view_back"));
		mLayoutReadModeView = (LinearLayout) mPopubView.findViewById(ResourceUtils.getResId(mContext, "id", "read_mode_view"));
		mLayoutPageModeTitleView = (LinearLayout) mPopubView.findViewById(ResourceUtils.getResId(mContext, "id", "pm_title"));
		mLayoutPageModeSubView = (LinearLayout) mPopubView.findViewById(ResourceUtils.getResId(mContext, "id", "pm_sub"));
		mLayoutPageModeView = (LinearLayout) mPopubView.findViewById(ResourceUtils.getResId(mContext, "id", "page_mode_view"));
		mLayoutScreenCloseTitleView = (LinearLayout) mPopubView.findViewById(ResourceUtils.getResId(mContext, "id", "sc_title"));
		mLayoutScreenCloseSubView = (LinearLayout) mPopubView.findViewById(ResourceUtils.getResId(mContext, "id", "sc_sub"));
		mLayoutScreenCloseView = (LinearLayout) mPopubView.findViewById(ResourceUtils.getResId(mContext, "id", "screen_close_view"));

		mSeekBarLightness = (SeekBar) mPopubView.findViewById(ResourceUtils.getResId(mContext, "id", "sb_light_adjust"));
		mSeekBarLightnessNight = (SeekBar) mPopubView.findViewById(ResourceUtils.getResId(mContext, "id", "sb_light_adjust_night"));

		mIvPageModeIcon = (ImageView) mPopubView.findViewById(ResourceUtils.getResId(mContext, "id", "pm_down_icon"));
		mIvScreenCloseIcon = (ImageView) mPopubView.findViewById(ResourceUtils.getResId(mContext, "id", "sc_down_icon"));

		mTvPageMode = (TextView) mPopubView.findViewById(ResourceUtils.getResId(mContext, "id", "tv_page_mode"));
		mTvScreenClose = (TextView) mPopubView.findViewById(ResourceUtils.getResId(mContext, "id", "tv_screen_close"));
		mLayoutZoom = (LinearLayout) mPopubView.findViewById(ResourceUtils.getResId(mContext, "id", "ll_zoom"));
		mZoomSplit = mPopubView.findViewById(ResourceUtils.getResId(mContext, "id", "v_zoom_split"));

	}

	@Override
	public void initViews() {
		// The superclass setup runs first so that mPopubView exists before injectViews searches
		// it.
		super.initViews();
		injectViews();

		mEpubZoomInBtn.setOnTouchListener(mTouchListener);
		mEpubZoomInBtn.setOnClickListener(mZoomInListener);
		mEpubZoomOutBtn.setOnTouchListener(mTouchListener);
		mEpubZoomOutBtn.setOnClickListener(mZoomOutListener);

		mReadModeNormalBtn.setOnClickListener(mReadModeNormalListener);
		mReadModeNightBtn.setOnClickListener(mReadModeNightListener);
		mReadModeNormalView.setOnClickListener(mReadModeNormalListener);
		mReadModeNightView.setOnClickListener(mReadModeNightListener);

		mPageModeLv.setAdapter(mPageModeAdapter);
		mPageModeLv.setOnItemClickListener(mOnPageModeItemClickListener);
		mScreenCloseModeLv.setAdapter(mSCModeAdapter);
		mScreenCloseModeLv.setOnItemClickListener(mOnSCModeItemClickListener);

		// Stored screen-close value 100 maps to list position 4, and any other stored value is
		// used directly as the position; for example, stored 2 selects row 2. This mirrors the
		// mapping in mOnSCModeItemClickListener.
		int sltSCValue = mBookReaderInfo.readerSettings.getScreenCloseMode();
		if (sltSCValue == 100) {
			mSCModeAdapter.setSelectedPosition(4);
		} else {
			mSCModeAdapter.setSelectedPosition(mBookReaderInfo.readerSettings.getScreenCloseMode());
		}
		
		mLayoutPageModeTitleView.setOnClickListener(mPageModeSubListener);
		mScreenCloseSub.setOnClickListener(mScreenCloseSubListener);

		// Runs after all views are bound, because it touches nearly every view field.
		adjustViews();

		mPageModeAdapter.setNightMode(mBookReaderInfo.readerSettings.getReadMode());
		mSCModeAdapter.setNightMode(mBookReaderInfo.readerSettings.getReadMode());

		mPageModeAdapter.setSelectedPosition(PageModeUtils.fromValue(mBookReaderInfo.readerSettings.getPageMode()));

		// Both bars span 0 to 255 and start at the same stored lightness; only one is visible at a
		// time, chosen by adjustViews.
		mSeekBarLightness.setMax(0xff);
		mSeekBarLightness.setProgress(mBookReaderInfo.readerSettings.getLightness());
		// The listener is attached after setProgress, so restoring the saved value does not send a
		// LightnessSeekBar event back to the reader.
		mSeekBarLightness.setOnSeekBarChangeListener(mLightnessSBListener);

		mSeekBarLightnessNight.setMax(0xff);
		mSeekBarLightnessNight.setProgress(mBookReaderInfo.readerSettings.getLightness());
		mSeekBarLightnessNight.setOnSeekBarChangeListener(mLightnessSBListener);

		// Requires setEpubBookZoom to have been called, since initZoomBtnEnable dereferences
		// mEpubBookZoom.
		initZoomBtnEnable();
	}

	/**
	 * Chooses one palette (text colour, divider colour, fill colour, panel background drawable,
	 * list selector colour) for night or normal mode, then applies it to all panels in one pass
	 * after the branch. Each branch also swaps the zoom button backgrounds, the arrow icons and
	 * which lightness bar is visible.
	 */
	private void adjustViews() {
		int color, lineColor, background, viewBack, selectorColor;
		// read mode 1 is the night mode
		if (mBookReaderInfo.readerSettings.getReadMode() == 1) {
			mEpubZoomInBtn.setBackgroundResource(ResourceUtils.getResId(mContext, "drawable", "btn_night"));
			mEpubZoomOutBtn.setBackgroundResource(ResourceUtils.getResId(mContext, "drawable", "btn_night"));
			mSeekBarLightnessNight.setVisibility(View.VISIBLE);
			mSeekBarLightness.setVisibility(View.GONE);

			mIvPageModeIcon.setImageResource(ResourceUtils.getResId(mContext, "drawable", "site_arrow_down_night"));
			mIvScreenCloseIcon.setImageResource(ResourceUtils.getResId(mContext, "drawable", "site_arrow_down_night"));

			color = mContext.getResources().getColor(ResourceUtils.getResId(mContext, "color", "night_mode_text_color"));
			lineColor = mContext.getResources().getColor(ResourceUtils.getResId(mContext, "color", "read_set_line_color_night"));
			background = mContext.getResources().getColor(ResourceUtils.getResId(mContext, "color", "read_set_fill_color_night"));
			viewBack = ResourceUtils.getResId(mContext, "drawable", "epub_lum_back_nightmode");

			// The two read-mode tiles are coloured in opposite ways: in night mode the night tile
			// gets the fixed grey and the normal tile gets the fill colour, and in normal mode the
			// reverse.
			mReadModeNormalView.setBackgroundColor(background);
			mReadModeNightView.setBackgroundColor(Color.rgb(26, 26, 26));
			selectorColor = mContext.getResources().getColor(ResourceUtils.getResId(mContext, "color", "list_selector_night"));
		} else {
			mEpubZoomInBtn.setBackgroundResource(ResourceUtils.getResId(mContext, "drawable", "btn_normal"));
			mEpubZoomOutBtn.setBackgroundResource(ResourceUtils.getResId(mContext, "drawable", "btn_normal"));
			mSeekBarLightnessNight.setVisibility(View.GONE);
			mSeekBarLightness.setVisibility(View.VISIBLE);

			mIvPageModeIcon.setImageResource(ResourceUtils.getResId(mContext, "drawable", "arrow_expand"));
			mIvScreenCloseIcon.setImageResource(ResourceUtils.getResId(mContext, "drawable", "arrow_expand"));

			color = mContext.getResources().getColor(ResourceUtils.getResId(mContext, "color", "read_set_text_color"));
			lineColor = mContext.getResources().getColor(ResourceUtils.getResId(mContext, "color", "read_set_line_color"));
			background = mContext.getResources().getColor(ResourceUtils.getResId(mContext, "color", "read_set_fill_color"));
			viewBack = ResourceUtils.getResId(mContext, "drawable", "epub_lum_back");

			mReadModeNormalView.setBackgroundColor(Color.rgb(204, 204, 204));
			mReadModeNightView.setBackgroundColor(background);
			selectorColor = mContext.getResources().getColor(ResourceUtils.getResId(mContext, "color", "list_selector"));
		}
		mLayoutLightAdjuestViewBack.setBackgroundResource(viewBack);
		mLayoutPageModeView.setBackgroundResource(viewBack);
		mLayoutScreenCloseView.setBackgroundResource(viewBack);
		mLayoutZoom.setBackgroundResource(viewBack);
		mLayoutReadModeView.setBackgroundResource(viewBack);

		mTvPageMode.setTextColor(color);
		mTvScreenClose.setTextColor(color);
		mReadModeNormalBtn.setTextColor(color);
		mReadModeNightBtn.setTextColor(color);
		mZoomSplit.setBackgroundColor(lineColor);

		// The page-mode list gets a fixed height of 90 dp converted to pixels plus one pixel; the
		// screen-close list keeps its layout height.
		mPageModeLv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(mContext, 90.0F) + 1));
		mPageModeLv.setDivider(new ColorDrawable(lineColor));
		mPageModeLv.setDividerHeight(1);
		mScreenCloseModeLv.setDivider(new ColorDrawable(lineColor));
		mScreenCloseModeLv.setDividerHeight(1);
		mPageModeLv.setSelector(new ColorDrawable(selectorColor));
		mScreenCloseModeLv.setSelector(new ColorDrawable(selectorColor));
	}

	/**
	 * Each click sends a zoom step of +1 and then locks both zoom buttons, disabling the one
	 * tapped and making both unclickable, so repeated taps cannot queue several steps. They stay
	 * locked until initZoomBtnEnable runs again.
	 */
	public View.OnClickListener mZoomInListener = new View.OnClickListener() {
		public void onClick(View v) {
			NBSActionInstrumentation.onClickEventEnter(v, this);
			v.setEnabled(false);
			mEpubZoomOutBtn.setClickable(false);
			mEpubZoomInBtn.setClickable(false);
			actionListener.onClickButton(EnumReaderButton.EpubZoom, v, 1);
			NBSActionInstrumentation.onClickEventExit();
		}
	};

	/**
	 * Same locking as the zoom-in listener, but sends a step of -1.
	 */
	public View.OnClickListener mZoomOutListener = new View.OnClickListener() {
		public void onClick(View v) {
			NBSActionInstrumentation.onClickEventEnter(v, this);
			v.setEnabled(false);
			mEpubZoomOutBtn.setClickable(false);
			mEpubZoomInBtn.setClickable(false);
			actionListener.onClickButton(EnumReaderButton.EpubZoom, v, -1);
			NBSActionInstrumentation.onClickEventExit();
		}
	};

	/**
	 * Works as an accordion: expanding the page-mode options hides their title row and collapses
	 * the screen-close section back to its title, so at most one sub-list is open.
	 */
	public View.OnClickListener mPageModeSubListener = new View.OnClickListener() {
		public void onClick(View v) {
			NBSActionInstrumentation.onClickEventEnter(v, this);
			mLayoutPageModeTitleView.setVisibility(View.GONE);
			mLayoutPageModeSubView.setVisibility(View.VISIBLE);
			mLayoutScreenCloseSubView.setVisibility(View.GONE);
			mLayoutScreenCloseTitleView.setVisibility(View.VISIBLE);
			NBSActionInstrumentation.onClickEventExit();
		}
	};
	/**
	 * Mirror of mPageModeSubListener: opens the screen-close options and collapses the page-mode
	 * section.
	 */
	public View.OnClickListener mScreenCloseSubListener = new View.OnClickListener() {
		public void onClick(View v) {
			NBSActionInstrumentation.onClickEventEnter(v, this);
			mLayoutScreenCloseTitleView.setVisibility(View.GONE);
			mLayoutScreenCloseSubView.setVisibility(View.VISIBLE);
			mLayoutPageModeSubView.setVisibility(View.GONE);
			mLayoutPageModeTitleView.setVisibility(View.VISIBLE);
			NBSActionInstrumentation.onClickEventExit();
		}
	};

	/**
	 * Sends read mode 0, while the night listener sends 1, matching the getReadMode() == 1 test in
	 * adjustViews. The popup closes rather than recolouring itself.
	 */
	public View.OnClickListener mReadModeNormalListener = new View.OnClickListener() {
		public void onClick(View v) {
			NBSActionInstrumentation.onClickEventEnter(v, this);
			actionListener.onClickButton(EnumReaderButton.ReadMode, v, 0);
			dismiss();
			NBSActionInstrumentation.onClickEventExit();
		}
	};

	public View.OnClickListener mReadModeNightListener = new View.OnClickListener() {
		public void onClick(View v) {
			NBSActionInstrumentation.onClickEventEnter(v, this);
			actionListener.onClickButton(EnumReaderButton.ReadMode, v, 1);
			dismiss();
			NBSActionInstrumentation.onClickEventExit();
		}
	};

	/**
	 * Gives press feedback by applying a brightness filter to the background, and to the icon of
	 * an ImageButton, on ACTION_DOWN, and by clearing it on ACTION_UP or ACTION_CANCEL. The CANCEL
	 * case keeps the highlight from sticking when a press is interrupted.
	 */
	public View.OnTouchListener mTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (v == null)
				return false;

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundDrawable(BookUtils.applyBrightnessFilter((v.getBackground())));
				if (v instanceof ImageButton) {
					ImageButton iv = (ImageButton) v;
					iv.setImageDrawable(BookUtils.applyBrightnessFilter(iv.getDrawable()));
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				v.setBackgroundDrawable(BookUtils.resetColorFilter(v.getBackground()));
				if (v instanceof ImageButton) {
					ImageButton iv = (ImageButton) v;
					iv.setImageDrawable(BookUtils.resetColorFilter(iv.getDrawable()));
				}
			}
			// Returning false leaves the event unconsumed, so the button's click listener still
			// fires after this feedback.
			return false;
		}
	};

	/**
	 * Dismisses first, then records the tapped row as selected. The listener is only told when the
	 * row's mode differs from the stored page mode; tapping the current mode changes nothing in
	 * the reader.
	 */
	public AdapterView.OnItemClickListener mOnPageModeItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			NBSActionInstrumentation.onItemClickEnter(view, position, this);
			dismiss();
			mPageModeAdapter.setSelectedPosition(position);
			mPageModeAdapter.notifyDataSetInvalidated();
			PageModeItem item = mPageModeAdapter.getPageModeItem(position);
			boolean bDiff = (mBookReaderInfo.readerSettings.getPageMode() != item.getMode());
			if (bDiff) {
				actionListener.onClickButton(EnumReaderButton.PageMode, view, item.getMode());
			}
			NBSActionInstrumentation.onItemClickExit();
		}
	};

	/**
	 * Row positions 0 to 3 are sent as values 0 to 3, and position 4 is sent as 100, the reverse
	 * of the mapping in initViews. Any other position updates the selection and dismisses but
	 * sends no event.
	 */
	public AdapterView.OnItemClickListener mOnSCModeItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			NBSActionInstrumentation.onItemClickEnter(view, position, this);
			mSCModeAdapter.setSelectedPosition(position);
			mSCModeAdapter.notifyDataSetInvalidated();
			dismiss();

			switch (position) {
			case 0:
				actionListener.onClickButton(EnumReaderButton.ScreenCloseMode, view, 0);
				break;
			case 1:
				actionListener.onClickButton(EnumReaderButton.ScreenCloseMode, view, 1);
				break;
			case 2:
				actionListener.onClickButton(EnumReaderButton.ScreenCloseMode, view, 2);
				break;
			case 3:
				actionListener.onClickButton(EnumReaderButton.ScreenCloseMode, view, 3);
				break;
			case 4:
				actionListener.onClickButton(EnumReaderButton.ScreenCloseMode, view, 100);
				break;
			}
			NBSActionInstrumentation.onItemClickExit();
		}
	};

	/**
	 * Shared by both lightness bars. Every progress change from 0 to 255 is forwarded at once,
	 * whether or not fromUser is set, so a drag produces a stream of LightnessSeekBar events
	 * rather than one on release.
	 */
	public SeekBar.OnSeekBarChangeListener mLightnessSBListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			actionListener.onClickButton(EnumReaderButton.LightnessSeekBar, seekBar, progress);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

	};

	/**
	 * Fetches BookReaderInfo from the listener at once, so the listener must already be able to
	 * supply it when it is registered.
	 */
	public void setReaderListener(ReaderActionListener listener) {
		this.actionListener = listener;
		this.mBookReaderInfo = this.actionListener.getBookReaderInfo();
	}

	/**
	 * Re-enables each zoom button only when mEpubBookZoom allows that direction. Clickable is
	 * restored only in the enabled branch, so a button locked by a zoom click stays unclickable at
	 * a zoom limit. The null checks let this run safely before initViews has bound the buttons.
	 */
	public void initZoomBtnEnable() {
		if (mEpubZoomOutBtn != null) {
			if (!this.mEpubBookZoom.canZoomOut()) {
				mEpubZoomOutBtn.setEnabled(false);
			} else {
				mEpubZoomOutBtn.setEnabled(true);
				mEpubZoomOutBtn.setClickable(true);
			}
		}

		if (mEpubZoomInBtn != null) {
			if (!this.mEpubBookZoom.canZoomIn()) {
				mEpubZoomInBtn.setEnabled(false);
			} else {
				mEpubZoomInBtn.setEnabled(true);
				mEpubZoomInBtn.setClickable(true);
			}
		}
	}

	/**
	 * Must be called before initViews or initZoomBtnEnable, since both read this field without a
	 * null check.
	 */
	public void setEpubBookZoom(EpubBookZoom zoom) {
		this.mEpubBookZoom = zoom;
	}
}
