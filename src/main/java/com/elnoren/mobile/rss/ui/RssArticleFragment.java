/*
 * Shows one RSS article in a WebView. The arguments carry a subscription uuid, a list position and
 * an optional list item. onActivityCreated loads the font setting, configures the WebView and the
 * title-bar buttons, then starts a BookStorage task with this fragment as its AsyncCallback.
 * onPreExecute shows the item header with a placeholder, and onPostExecute stores the returned
 * RssNewsDetailInfo and renders a page that buildPage assembles from a header, an image-resize
 * script, a font script and the processed article body. Page scripts call back through the Js2Java
 * bridge to open images or the source link, while the buttons cycle the font size, toggle favorite
 * state through CollectTask, or go back.
 */
package com.elnoren.mobile.rss.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.rss.RssChannelItemInfo;
import com.elnoren.mobile.rss.RssNewsDetailInfo;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.networkbench.agent.impl.instrumentation.NBSWebLoadInstrument;

import app.mobile.main.rss.BookStorage;
import app.mobile.main.rss.CollectTask;
import app.mobile.main.rss.FontSetting;
import app.mobile.main.rss.data.SubscriptionStore;
import app.core.api.data.dao.StudyLauncher;
import app.favorite.FavoriteStore;
import app.main.mobile.shelf.prefs.ShelfPrefs;
import app.file.util.StorageDirs;
import app.base2.util.StringUtils2;
import app.common.file.PathUtils;
import common.imageloader.ImageLoadListener;
import common.imageloader.ImageLoader2;
import app.task.AsyncCallback;
import app.async.TaskCallback;
import app.webview.chrome.BaseWebViewClient;
import app.util2.CommonUtils2;
import app.util2.DensityUtils;
import app.util2.Logger2;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@NBSInstrumented
public class RssArticleFragment extends Fragment implements View.OnLongClickListener,View.OnClickListener,AsyncCallback {
    public static final String TAG = RssArticleFragment.class.getSimpleName();
	public static final int ITEM_LIMIT = 50;
	/** 字号上限, 单位为sp*/
	public static final int MAX_FONT_LEVEL = 14;
	/**
	 * Current font step; fontSize is always recomputed from it, so the initial value 1 corresponds
	 * to 8 + 1 * 2 = 10sp.
	 */
	public int fontLevel = 1;
	/** 基准字号, 单位为sp*/
	public static final int FONT_SIZE_BASE = 8;
	/** 实际字号 = FONT_SIZE_BASE + fontLevel * fontStep*/
	public int fontStep = 2;
	/** 字号, 单位为sp*/
	public int fontSize;

	/**
	 * Bundle keys written by newInstance; onActivityCreated reads the position and item with
	 * literal strings equal to these values.
	 */
	public static String ARG_UUID = "curUUID";
	public static String ARG_POSITION = "position";
	public static String ARG_ITEM_INFO = "rssChannelItemInfo";
	/**
	 * Runs on the main thread, posted by Js2Java.openImage; the second argument is the image index
	 * that wrapImages embedded, so it must parse as an integer and is used to select the image in
	 * the array sent to the image activity with request code 200.
	 */
	public RssImgOnClickListener imageClickListener = new RssImgOnClickListener(){
		@Override
		public void onClick(String channelid,String newsid) {
			Intent intent = new Intent(getActivity(), RssChannelContentImageActivity.class);
			// Both this scan and wrapImages look for the same self-closing img pattern in document
			// order, so index i here refers to the same image as openImage(..., 'i').
			String[] uris= getImageUris();
			intent.putExtra("imageuris", uris);
			Integer checkpoint=Integer.valueOf(newsid);
			intent.putExtra("imageposition", checkpoint);
			getActivity().startActivityForResult(intent, 200);
		}
	};

	public Handler handler = new Handler();
	public SubscriptionStore channelStore;
	public FavoriteStore favoriteStore;
	/**
	 * Created lazily by getReadSetting; loadReadSetting and saveReadSetting rely on that call
	 * having happened first.
	 */
	public StudyLauncher dataManager;
	/**
	 * Null until onPostExecute receives a result; collect clicks are ignored while it is null.
	 */
	public RssNewsDetailInfo newsDetail;
	public RssChannelItemInfo channelItem;
	public ImageLoader2 imageLoader = ImageLoader2.getInstance();
	public int position;

	public FontSetting readSetting;
	// UI
	public WebView webView;
	public ImageView textButton;
	public ImageView collectButton;
	public ImageView shareButton;
	public ImageView backButton;
	public View loadingView;

	public RssArticleFragment() {
	}

	public static String getLogTag() {
		return TAG;
	}

	/**
	 * Static accessors let the anonymous task callbacks reach the fragment's button and favorite
	 * handling through RssArticleFragment.this.
	 */
	public static ImageView getCollectButton(RssArticleFragment rssArticleFragment) {
		return rssArticleFragment.collectButton;
	}

	public static RssImgOnClickListener getImageClickListener(RssArticleFragment rssArticleFragment) {
		return rssArticleFragment.imageClickListener;
	}

	public static void setFavorite(RssArticleFragment rssArticleFragment, boolean favorite) {
		rssArticleFragment.setFavorite(favorite);
	}

	/**
	 * Every match produces exactly one entry: an empty string when no src range can be cut out,
	 * otherwise the local cache path. As a result, array positions always line up with image
	 * indexes even when some tags have no usable src.
	 */
	public String[] getImageUris() {
		ArrayList<String> imageUriList = new ArrayList<String>();
		String content = this.newsDetail.getArticle();
		Pattern p = Pattern.compile("<img[^>]*/>");
		Matcher matcher = p.matcher(content);
		while (matcher.find()) {
			String img = matcher.group();
			int start = img.indexOf("src=\"");
			start += 5;
			int end = img.indexOf("\"", start);
			if ((end <= start) || (start <= 0)) {
				imageUriList.add("");
			} else {
				// This maps to the same cache path that cacheImages saves downloaded bitmaps to,
				// so the image activity receives local file locations.
				imageUriList.add(PathUtils.getCachePath(img.substring(start, end)));
			}
		}
		String[] imageUris = new String[imageUriList.size()];
		for (int i = 0; i < imageUris.length; i++) {
			imageUris[i] = imageUriList.get(i);
		}
		return imageUris;
	}

	/**
	 * The item may be null; loadChannelItem then builds a placeholder item carrying only the uuid
	 * as its id.
	 */
	public static RssArticleFragment newInstance(String uuid, int position, RssChannelItemInfo item) {
		RssArticleFragment fragment = new RssArticleFragment();
		Bundle b = new Bundle();
		b.putString(ARG_UUID, uuid);
		b.putInt(ARG_POSITION, position);
		b.putParcelable(ARG_ITEM_INFO,item);
		fragment.setArguments(b);
		return fragment;
	}
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(RssArticleFragment.class.getName());
        super.onCreate(savedInstanceState);

        NBSFragmentSession.fragmentOnCreateEnd(RssArticleFragment.class.getName());
    }
    public NBSTraceUnit _nbs_trace;
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(RssArticleFragment.class.getName(),"com.elnoren.mobile.rss.ui.RssArticleFragment",container);
        // The layout is inflated without a parent; the four buttons are looked up inside the top
        // bar view rather than the root.
        View view = inflater.inflate(R.layout.rss_channel_content_scrollview, null);
		this.webView = (WebView)view.findViewById(R.id.rss_read_txt);
		this.loadingView = view.findViewById(R.id.pbRssReadWait);

		View titleView = view.findViewById(R.id.top_bar);
		this.textButton = (ImageView) titleView.findViewById(R.id.rss_read_text);
		this.textButton.setImageResource(R.drawable.rss_img_text);
		this.collectButton = (ImageView) titleView.findViewById(R.id.rss_read_collect);
		this.collectButton.setImageResource(R.drawable.rss_img_uncollect);
		this.backButton = (ImageView) titleView.findViewById(R.id.rss_read_back);
		this.backButton.setImageResource(R.drawable.rss_img_back);
		this.backButton.setVisibility(View.VISIBLE);
		this.shareButton = (ImageView) titleView.findViewById(R.id.rss_read_share);
		this.shareButton.setImageResource(R.drawable.rss_img_share);
        NBSFragmentSession.fragmentOnCreateViewEnd(RssArticleFragment.class.getName(),"com.elnoren.mobile.rss.ui.RssArticleFragment");
		return view;
	}

	/**
	 * The order of the last three calls matters. loadReadSetting sets fontSize, which
	 * buildFontScript bakes into every page. initViews must install the bridge and clients before
	 * any load. loadChannelItem needs both stores and the WebView to be ready.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.position = getArguments().getInt("position");

		// Favorites are scoped to the current account's uid, so a logged-out account here would
		// fail before anything loads.
		this.favoriteStore = FavoriteStore.getInstance(
				getActivity().getApplicationContext(),
				AccountManager.getInstance().getCurrentAccount().getUid());

		String uuid = getArguments().getString(ARG_UUID);
		this.channelStore = SubscriptionStore.getInstance(getActivity()
				.getApplicationContext(), uuid);

		this.channelItem = getArguments().getParcelable("rssChannelItemInfo");

		loadReadSetting();
		initViews();
		loadChannelItem();
	}

	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser,RssArticleFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @SuppressLint("JavascriptInterface")
	private void initViews() {
		WebSettings settings = this.webView.getSettings();
		settings.setDefaultTextEncodingName("utf-8");
		settings.setJavaScriptEnabled(true);// 启用js
		settings.setSavePassword(false);
		settings.setAllowFileAccessFromFileURLs(false);
		settings.setSavePassword(false);
		settings.setDomStorageEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // The name must match window.js2java in the onclick handlers generated by wrapImages and
        // buildHeader.
        this.webView.addJavascriptInterface(new Js2Java(), "js2java");
        this.webView.setWebChromeClient(new WebChromeClient());
        BaseWebViewClient baseWebViewClient = new BaseWebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
            }
        };
        WebView webView=this.webView;
        // For any non-null WebView the client is registered through the instrumentation wrapper
        // instead of directly.
        if(!(webView instanceof WebView)) {
            webView.setWebViewClient(baseWebViewClient);
        }else{
            NBSWebLoadInstrument.setWebViewClient(webView,baseWebViewClient);
        }
		this.webView.setFocusable(true);
		this.webView.setOnLongClickListener(this);

		textButton.setOnClickListener(this);
		collectButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	@Override
	public boolean onLongClick(View v){
		NBSActionInstrumentation.onLongClickEventEnter(v, this);
		try {
			if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.ECLAIR) {
				Method method = WebView.class.getMethod("emulateShiftHeld",new Class[]{boolean.class});
				method.invoke(v, false);
				NBSActionInstrumentation.onLongClickEventExit();
				return true;
			} else if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
				Method method = WebView.class.getMethod("emulateShiftHeld", new Class[0]);
				method.invoke(v);
				NBSActionInstrumentation.onLongClickEventExit();
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			NBSActionInstrumentation.onLongClickEventExit();
			return true;
		}
        NBSActionInstrumentation.onLongClickEventExit();
		return false;
	}

	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v, this);
        int id = v.getId();
        if (id == R.id.rss_read_text) {
            // With base 8 and step 2 the sizes cycle 10, 12, 14, then back to 10: at 14sp the
            // check fails and the level resets to 1.
            if (fontSize < MAX_FONT_LEVEL) {
                fontLevel++;
                fontSize = FONT_SIZE_BASE + fontLevel * fontStep;
            } else {
                fontLevel = 1;
                fontSize = FONT_SIZE_BASE + fontLevel * fontStep;
            }
            // Persisting first means reloadContent or a new fragment picks up the same level;
            // saveReadSetting writes only when the level actually changed.
            saveReadSetting();
            applyFontSize();
        } else if (id == R.id.rss_read_collect) {
            if (this.newsDetail != null) {
                if (!this.newsDetail.isFavorite()) {
                    collectArticle();
                } else {
                    uncollectArticle();
                }
            }
        } else if (id == R.id.rss_read_back) {
            getActivity().onBackPressed();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

	private void applyFontSize() {
		// The sp size is converted to pixels and passed to setFont from buildFontScript, which
		// restyles every div; it only works once the page is loaded.
		int size = DensityUtils.getFontSizePx(getActivity(), fontSize);
		this.webView.loadUrl("javascript:setFont('" + size + "px')");
	}

	/**
	 * The icon changes optimistically and is reverted if the task reports failure. The callback
	 * requires a non-null Boolean result, and on success it records the current time as the
	 * favorites version in ShelfPrefs before updating the model.
	 */
	private void collectArticle() {
		collectButton.setImageResource(R.drawable.rss_img_collect);
		CollectTask task = new CollectTask(favoriteStore, true);
		task.setCallback(new TaskCallback() {
			public void onPostExecute(Object result) {
				boolean success = (Boolean) result;
				if (success) {
					ShelfPrefs.setFavoritesVersion(getCollectButton(RssArticleFragment.this).getContext(), System.currentTimeMillis());
					setFavorite(RssArticleFragment.this, true);
				} else {
					getCollectButton(RssArticleFragment.this).setImageResource(R.drawable.rss_img_uncollect);
				}
			}
		});
		task.execute(this.newsDetail);
	}

	/**
	 * This mirrors collectArticle: the uncollected icon shows at once and is restored to collected
	 * if removal fails.
	 */
	private void uncollectArticle() {
		collectButton.setImageResource(R.drawable.rss_img_uncollect);
		CollectTask task = new CollectTask(favoriteStore, false);
		task.setCallback(new TaskCallback() {
			public void onPostExecute(Object result) {
				boolean success = (Boolean) result;
				if (success) {
					ShelfPrefs.setFavoritesVersion(getCollectButton(RssArticleFragment.this).getContext(), System.currentTimeMillis());
					setFavorite(RssArticleFragment.this, false);
				} else {
					getCollectButton(RssArticleFragment.this).setImageResource(R.drawable.rss_img_collect);
				}
			}
		});
		task.execute(this.newsDetail);
	}

	/**
	 * The model flag is updated even when detached; only the toast is skipped once the fragment
	 * has no activity.
	 */
	private void setFavorite(boolean favorite) {
		RssNewsDetailInfo article = this.newsDetail;
		if (article == null) {
			return;
		}
		article.setFavorite(favorite);
		if (getActivity() == null) {
			return;
		}
		if (favorite) {
			ToastUtils2.show(getActivity(), getActivity().getString(R.string.message_add_to_favorite));
		} else {
			ToastUtils2.show(getActivity(), getActivity().getString(R.string.message_remove_from_favorite));
		}
	}

	/**
	 * BookStorage receives either the passed item or a bare item whose id is the uuid, and reports
	 * back through onPreExecute and onPostExecute on this fragment.
	 */
	private void loadChannelItem() {
		RssChannelItemInfo item = this.channelItem;
		if (item == null) {
			String uuid = getArguments().getString(ARG_UUID);
			item = new RssChannelItemInfo();
			item.setId(uuid);
		}
		BookStorage task = new BookStorage(getActivity());
		task.setSubscriptionStore(this.channelStore);
		task.setFavoriteStore(this.favoriteStore);
		task.setCallback(this);
		task.execute(item);
	}

	@Override
    public void onPreExecute() {
        RssChannelItemInfo info = this.channelItem;
        if (info != null) {
            loadContent(this.webView, buildHeader(info), "正在载入...");
        }
        this.loadingView.setVisibility(View.VISIBLE);
        this.loadingView.bringToFront();
	}

	/**
	 * There are three outcomes. A null result shows the list-item header with the failure text. A
	 * detail with an article shows its own header and the processed article. A detail with an
	 * empty article shows the list-item header with the failure text.
	 */
	public void onPostExecute(Object result) {
		String content = "内容加载失败";
		this.newsDetail = (RssNewsDetailInfo) result;
		String title = null;
		RssNewsDetailInfo newsDetail = this.newsDetail;
		if (newsDetail != null) {
		    // A non-empty author from the list item overrides whatever author the loaded detail
		    // carries.
		    if (this.channelItem != null && !StringUtils2.isEmpty(this.channelItem.getAuthor())) {
		        this.newsDetail.setAuthor(this.channelItem.getAuthor());
            }
			if (this.newsDetail.isFavorite()) {
				this.collectButton.setImageResource(R.drawable.rss_img_collect);
			} else {
				this.collectButton.setImageResource(R.drawable.rss_img_uncollect);
			}
			if (!StringUtils2.isEmpty(this.newsDetail.getArticle())) {
				// The detail can be passed here, so RssNewsDetailInfo is a subtype of
				// RssChannelItemInfo and supplies its own title, date and source link.
				title = buildHeader(this.newsDetail);
				content = buildArticleHtml();
			} else {
				title = buildHeader(this.channelItem);
			}
		} else {
			title = buildHeader(this.channelItem);
		}
		loadContent(this.webView, title, content);

		this.loadingView.setVisibility(View.GONE);
	}
    @Override
    public void onUpdateProgress(Object values) {
    }

	/**
	 * Derives fontLevel and fontSize from the stored setting. For example, getReadSetting's
	 * default level 2 gives 8 + 2 * 2 = 12sp, and a stored level 3 gives 14sp.
	 */
	private void loadReadSetting() {
		FontSetting readSetting = getReadSetting();
        if (readSetting == null) {
            readSetting = new FontSetting();
			readSetting.setFontLevel(2);
            readSetting.setUid(AccountManager.getInstance().getCurrentAccount().getUid());
            dataManager.saveFontSetting(readSetting);
            fontLevel = 1;
        }else{
			fontLevel = readSetting.getFontLevel();
		}
		this.readSetting = readSetting;
		fontSize = FONT_SIZE_BASE + fontLevel * fontStep;
	}

    /**
     * Re-reads the stored level and pushes the resulting size into the already loaded page. It
     * does nothing while detached or before the WebView exists.
     */
    public void reloadContent() {
        if (getActivity() != null && this.webView != null) {
            loadReadSetting();
            applyFontSize();
        }
    }

    /**
     * Comparing against the cached setting avoids a write when the level is unchanged; readSetting
     * and dataManager must already be set by loadReadSetting.
     */
    private void saveReadSetting() {
		if (this.readSetting.getFontLevel() != fontLevel) {
			this.readSetting.setFontLevel(fontLevel);
			this.dataManager.saveFontSetting(this.readSetting);
		}
	}

    /**
     * When nothing is stored for the current uid, a level-2 default is returned but not saved
     * here; it is persisted only once saveReadSetting sees a different level.
     */
    public FontSetting getReadSetting() {
        if (dataManager == null) {
            dataManager = StudyLauncher.getInstance(getActivity().getApplicationContext());
        }
        FontSetting setting = dataManager.getFontSetting(AccountManager.getInstance().getCurrentAccount().getUid());
        if (setting == null) {
            setting = new FontSetting();
			setting.setFontLevel(2);
            setting.setUid(AccountManager.getInstance().getCurrentAccount().getUid());
        }
        return setting;
    }

	/**
	 * This first strips every tag whose name does not start with br, p, img or a (so pre and abbr
	 * survive, span does not), plus every &nbsp;. It then wraps each self-closing img in an anchor
	 * that calls openImage with the article position and a zero-based image counter. For example,
	 * the third image of article 3 calls openImage('3', '2').
	 */
	private String wrapImages(String content, int currentArticlePosition) {
		Pattern other = Pattern.compile("</?(?!br|/?p|img|a)[^>]*>|&nbsp;");
		Matcher matcher = other.matcher(content);
		String afterReplace = matcher.replaceAll("");
		Pattern p = Pattern.compile("<img[^>]*/>");
		matcher = p.matcher(afterReplace);
		String pa = "";
		String pb = "";
		String pc = "";
		int i = 0;
		while (matcher.find()) {
			String img = matcher.group();
			pa = new StringBuilder().append("'").append(currentArticlePosition).append("', ").append("'").append(i).append("'").toString();
			pb = cacheImages(img);
			pc = new StringBuilder().append("<a onclick=\"window.js2java.openImage(").append(pa).append("); \">").append(pb).append("</a>").toString();
			afterReplace = afterReplace.replace(img, pc);
			i++;
		}
		return afterReplace;
	}
	/**
	 * Runs after disableEventAttributes so its own onload is not renamed, and before wrapImages so
	 * the added attribute stays inside the tag text that the wrapper matches and replaces.
	 */
	private String addImageOnload(String content) {
		content = content.replace("<img", new StringBuilder().append("<img onload=\"ResizeImage(this);\" ").toString());
		return content;
	}

	private String cacheImages(String content) {
		int start = content.indexOf("src=\"");
		if (start > 0) {
			int i = 5;
			start += i;
			int end = content.indexOf("\"", start);
			final String uri = content.substring(start, end);
			// cache image:
			final String path=PathUtils.getCachePath(uri);
			if(!StringUtils3.isEmpty(path)){
				if(new File(path).exists()){
					content=content.replace(uri, "file://" + path);
				}else{
					this.imageLoader.loadImage(uri, new ImageLoadListener(){
						public void onComplete(String imageUri, View view, Bitmap bitmap) {
							if (bitmap != null){
								CommonUtils2.saveBitmapAsPng(bitmap, path);
							}
						}
					});
				}
			}
		}
		return content;
	}

	public interface RssImgOnClickListener {
		/**
		 * The implementation treats the second argument as the image index used to select from
		 * getImageUris.
		 */
		void onClick(String itemPosition, String imagePosition);
	}

	/**
	 * WebView calls these methods off the main thread, so each one posts to a Handler created with
	 * the fragment's thread and checks that the fragment is still attached before it touches the
	 * activity.
	 */
	public class Js2Java{
		public Handler mHandler = new Handler();

		private Js2Java() {
		}

		@JavascriptInterface
		public void openImage(String itemPosition, String imagePosition) {
			final String newsid = itemPosition;
			final String currentImagePosition = imagePosition;
			if(imageClickListener !=null){
				mHandler.post(new Runnable(){
					@Override
					public void run() {
						if(!isAdded() ||  getActivity()==null || getActivity().isFinishing()){
							return ;
						}
						imageClickListener.onClick(newsid, currentImagePosition);
					}});
			}
		}
		@JavascriptInterface
		public void openLink(String uri) {
			final String url = uri;
			mHandler.post(new Runnable(){
				@Override
				public void run() {
					if(!isAdded() ||  getActivity()==null || getActivity().isFinishing()){
						return ;
					}
					String link = url;
					if (StringUtils2.isEmpty(link)) {
						ToastUtils2.show(getActivity(), "原文链接为空，打开失败。");
						return;
					}
					if (!StringUtils3.isUrl(link)) {
						link = new StringBuilder().append("http://").append(link).toString();
					}
					Intent intent = new Intent("android.intent.action.VIEW");
					Logger2.d(getLogTag(), new StringBuilder().append("@JavascriptInterface openLink").append(link).toString());
					intent.setData(Uri.parse(link));
					startActivity(intent);
				}});
		}
	}

	public void onPause(){
		NBSFragmentSession.getInstance().fragmentSessionPause(RssArticleFragment.class.getName(),this);
        super.onPause();
	}

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(RssArticleFragment.class.getName(),"com.elnoren.mobile.rss.ui.RssArticleFragment",this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(RssArticleFragment.class.getName(),"com.elnoren.mobile.rss.ui.RssArticleFragment");
    }

    public void onResume(){
        NBSFragmentSession.fragmentSessionResumeBegin(RssArticleFragment.class.getName(),"com.elnoren.mobile.rss.ui.RssArticleFragment");
		super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(RssArticleFragment.class.getName(), "com.elnoren.mobile.rss.ui.RssArticleFragment");
	}

	private void loadContent(WebView view, String title, String content) {
		String page = buildPage(view.getContext(), title, content);
        String path = "file://" + StorageDirs.externalFilesDirectory(view.getContext()).getDirectory().getAbsolutePath();
        view.loadDataWithBaseURL(path, page, "text/html", "utf-8", null);
	}

	private String buildArticleHtml() {
		String content = this.newsDetail.getArticle();
		content = disableEventAttributes(content);
		content = addImageOnload(content);
		return wrapImages(content, this.position);
	}

	/**
	 * Inline handlers preceded by whitespace, a slash or a quote are renamed case-insensitively,
	 * so <img onerror="x"> becomes <img data-onerror="x"> and article markup cannot run its own
	 * event code.
	 */
	private static String disableEventAttributes(String html) {
		return html.replaceAll("(?i)([\\s/\"'])on(\\w+\\s*=)", "$1data-on$2");
	}

	/**
	 * The value sits in a single-quoted JS string inside a double-quoted HTML attribute, so it is
	 * escaped for JS first, with backslashes before quotes, then for HTML, with & first so the
	 * later entities are not escaped twice. For example, a'b"c becomes a\'b&quot;c.
	 */
	private static String escapeJsInAttribute(String s) {
		String js = s.replace("\\", "\\\\").replace("'", "\\'");
		return js.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * The body is wrapped in a single div after the header, which uses only spans, so it is the
	 * first div that the onload handler in buildFontScript sizes.
	 */
	private String buildPage(Context context, String title, String content) {
        return new StringBuilder(
				"<html><head><style type=\"text/css\">p{text-indent:2em;line-height:1.6;word-break:break-all;}h4{margin-top:5px;margin-bottom:5px;}img{display:block;}</style>")
				.append(buildImageScript(context))
                .append(buildFontScript(context))
                .append("</head><body>")
                .append(title)
                .append("<div>")
                .append(content)
                .append("</div>")
                .append("</body></html>")
				.toString();
	}

	/**
	 * Images wider than a third of the screen are scaled to the screen width minus 30, keeping
	 * their aspect ratio, and narrower ones are tripled. With a width of 1080, the limits are 1050
	 * and 360, a 600x400 image becomes 1050x700, and a 200x100 image becomes 600x300.
	 */
	private String buildImageScript(Context context) {
		int width = DensityUtils.getScreenWidth(context) - 30;
		String maxwidth = "var maxwidth=" + width + ";";
		width = DensityUtils.getScreenWidth(context) / 3;
		String minwidth = "var minwidth=" + width + ";";
		return "<script language=\"javascript\" type=\"text/javascript\">"
				+ "function ResizeImage(myimg) {"
				+ "var image = new Image();"
				+ "image.src = myimg.src;"
				+ "var oldwidth;"
				+ "var width=image.width;"
				+ "var height=image.height;"
				+ maxwidth
				+ minwidth
				+ "\tif(width > minwidth){"
				+ "\t\toldwidth = width;" + "\t\twidth = maxwidth;"
				+ "\t\theight = height * maxwidth / oldwidth;" + "\t}"
				+ "\telse {" + "\t\twidth = width * 3;"
				+ "\t\theight = height * 3;" + "\t}" + "myimg.width = width;"
				+ "myimg.height = height;" + "}" + "</script>";
	}

	/**
	 * The current size is baked into window.onload so each new page opens at the saved size, while
	 * setFont handles later changes from applyFontSize.
	 */
	private String buildFontScript(Context context) {
		StringBuilder b = new StringBuilder();
		int pxSize = DensityUtils.getFontSizePx(context, fontSize);
		b.append("<script language=\"javascript\" type=\"text/javascript\">")
         .append("function setFont(size) {")
         .append("\tvar obj = document.getElementsByTagName('div');")
         .append("\tfor( i = 0; i< obj.length; i++ ){")
         .append("\t\tobj[i].style.fontSize = size;")
         .append("\t}")
         .append("}")
         .append("window.onload=function setFonts() ")
         .append("{var obj = document.getElementsByTagName('div');")
         .append("obj[0].style.fontSize = '").append(pxSize).append("px';}")
         .append("</script>");
		return b.toString();
	}

    /**
     * Returns null for a null item. The title, date and source are inserted as given. A
     * read-original button appears only when the source URL is non-empty, with that URL escaped
     * because it is embedded in a quoted JS call inside an onclick attribute.
     */
    private String buildHeader(RssChannelItemInfo channelItemInfo) {
        if (channelItemInfo == null) {
            return null;
        }
        StringBuilder b = new StringBuilder();
        b.append("<span style=\"padding:3 \"><font size=\"5\"><strong>");
        if (channelItemInfo.getTitle() != null) {
           b.append(channelItemInfo.getTitle());
        }
        b.append("</strong></font>");
        b.append("<br />");
        b.append("<font size=\"2\" color=\"#666666\">");
        if (channelItemInfo.getPubDate() != null) {
            b.append(channelItemInfo.getPubDate());
        }
        if (channelItemInfo.getSource() != null) {
            b.append("  " + channelItemInfo.getSource());
        }
        b.append("</font></span>");
        if (!StringUtils2.isEmpty(channelItemInfo.getSourceUrl())) {
            b.append("<span style=\"float:right; background-color:#00A0DE; padding:3 \" >");
            b.append("<a onclick=\"window.js2java.openLink('").append(escapeJsInAttribute(channelItemInfo.getSourceUrl())).append("')\"><font size=\"2\" color=\"white\"  >阅读原文</font></a>");
            b.append("</span>");
        }
        b.append("<hr>");
        return b.toString();
    }

}
