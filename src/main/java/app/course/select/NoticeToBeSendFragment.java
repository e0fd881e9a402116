/*
 * Lists the locally stored drafts of type 1 that are waiting to be sent, and sends them to the
 * notice service either when the user acts or automatically when the "autoSend" argument is set.
 * loadNotices reads the drafts from DraftNoticeStore into dataList. autoSendFirst takes the head
 * item and routes it to sendByType when its type_notice is "1", or to sendNotice otherwise.
 * Successful sends delete the draft from the store and the list and then return to autoSendFirst,
 * so the queue drains until the list is empty or onBackPressed clears autoSendEnabled. Plain
 * notices go out as a multipart form, rich-text notices as a field map after their HTML images are
 * uploaded, and updates of plain notices through a loader. sendStatus locks swiping and item
 * clicks while a send is running, and pcode carries a code typed into the error dialog into the
 * next rebuilt request.
 */
package app.course.select;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;

import com.android.common.utils.CommonUtils;
import app.common.util.StringUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.RemindBean;
import com.elnoren.mobile.attachment.model.AttRedPacket;
import com.elnoren.mobile.attachment.model.AttRemind;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.ui.CreateNoticeActivity2;
import com.elnoren.mobile.notify.ui.CreateNoticeEditorActivity;
import com.elnoren.mobile.notify.ui.NoticeListAdapter;
import com.elnoren.mobile.notify.viewmodel.NoticeViewModel;
import com.elnoren.mobile.notify.widget.ViewNoticeItem;
import com.elnoren.mobile.redpaper.RedPaperParam;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.mobile.dalnetia.bean.AlbumItem;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.loader.Result;
import com.gartetor.to.TData;
import com.gartetor.to.TMsg;
import com.gartetor.widget.SwipeBackLayout;
import com.gartetor.widget.SwipeListView;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.live.HtmlEditorManager;
import app.notice.api.NoticeApi;
import app.notice.db.DraftNoticeStore;
import app.notice.model.CountHolder;
import app.notice.util.NoticeParamUtils;
import app.api.ApiUrls;
import app.datalist.BaseListFragment;
import app.datalist.ListRequestCodes;
import app.popup2.CacheManager;
import app.image3.ParcelUtil;
import app.attachment.AttachmentTitleHelper;
import app.startup.api.AttachmentConverter;
import app.note.launch.PostRequests;
import app.util2.BitmapUtils;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;
import app.util2.TextUtil;
import app.util2.ToastUtils2;
import app.imaging.GsonProvider;
import cloud.belrafen.upload.FileRequestBody;
import cloud.belrafen.upload.ProgressListener;
import notice.popup.ErrorDialog;
import app.remind.RemindSender;
import app.util2.Logger2;
import app.net.ApiClient;
import app.net.Resource2;
import app.base2.util.StringUtils2;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MultipartBody;

import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.StringBody;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that shows the pending drafts and sends them. It also acts as the click listener for
 * the title-bar buttons and as the per-row action listener for the adapter; of those row actions
 * only onDelete does anything.
 */
@NBSInstrumented
public class NoticeToBeSendFragment extends BaseListFragment<Parcelable> implements View.OnClickListener, ViewNoticeItem.NoticeActionListener {

	/**
	 * Request code used when an item is opened for editing; onActivityResult reloads the whole
	 * list when it comes back with this code.
	 */
	public static final int REQUEST_EDIT_NOTICE = 65299;

	/**
	 * Loader id shared by the update path in sendByType and by NoticeLoaderCallbacks, which only
	 * build a loader for this id.
	 */
	public static final int LOADER_ID_RTF = 6;

	public Activity activity;

	/**
	 * Store of local drafts; drafts are read and deleted by type 1, or one at a time by their
	 * uu_id.
	 */
	public DraftNoticeStore noticeManager;
	public NoticeViewModel noticeViewModel;
	public NBSTraceUnit traceUnit;
	/**
	 * Value passed as ListRequestCodes.extraFrom, forwarded to the adapter through setFrom.
	 */
	public int listMode;
	/**
	 * 1 while a notice is being sent, 0 otherwise; it is only written through setSendStatus and is
	 * read by the item click handler to ignore taps during a send.
	 */
	public int sendStatus;
	/**
	 * Non-empty when the fragment is used as a search page: it hides the title bar and makes
	 * loadNotices call searchDrafts instead of getDraftsByType.
	 */
	public String keyword;

	/**
	 * When true, the list drains itself through autoSendFirst after loading and after each
	 * success; onBackPressed sets it to false, which stops the chain.
	 */
	public boolean autoSendEnabled;
	public ExecutorService sendExecutor = Executors.newSingleThreadExecutor();

	/**
	 * Code entered in the error dialog for result codes -1 and -2; it is written into the next
	 * request built by buildMultipartBody or submitNotice and reset to "" when the dialog closes.
	 */
	public String pcode = "";

	/**
	 * Callbacks for the loader that sends an update of a plain (non-RTF) notice; each instance is
	 * bound to the one notice it sends.
	 */
	@NBSInstrumented
	public final class NoticeLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<NoticeInfo>> {

		public NoticeInfo noticeInfo;

		public NoticeLoaderCallbacks(NoticeInfo noticeInfo) {
			this.noticeInfo = noticeInfo;
		}

		@Override
		public Loader<TData<NoticeInfo>> onCreateLoader(int id, Bundle args) {
			// Only LOADER_ID_RTF builds a loader; any other id gets null. The args bundle already
			// holds the "url" put in by sendByType, and the two maps are added to it here.
			if (id == LOADER_ID_RTF) {
				HashMap<String, String> fieldsMap = new HashMap<String, String>();
				HashMap<String, File> filesMap = new HashMap<String, File>();
				// The current account's uid plus the notice's server id and id code identify which
				// notice is being updated.
				fieldsMap.put("uid", AccountManager.getInstance().getCurrentAccount().getUid());
				fieldsMap.put("noticeId", "" + noticeInfo.getId());
				fieldsMap.put("sid", noticeInfo.getIdCode());

				// A null or empty title or content is sent as an empty string rather than left out
				// of the map.
				String title = noticeInfo.getTitle();
				if (!TextUtils.isEmpty(title)) {
					fieldsMap.put("title", title);
				} else {
					fieldsMap.put("title", "");
				}

				String content = noticeInfo.getContent();
				if (!TextUtils.isEmpty(content)) {
					fieldsMap.put("content", content);
				} else {
					fieldsMap.put("content", "");
				}

				fieldsMap.put("letter_mode", noticeInfo.getLetterMode());
				fieldsMap.put("allow_comments", "" + noticeInfo.getAllowComments());

				// Images are split in two: items already on the server are sent back as a
				// ';'-joined URL list in files_url, while local items are sent as files.
				List<AlbumItem> currentLists = buildAlbumItems(noticeInfo);
				List<AlbumItem> _item = new ArrayList<AlbumItem>();
				String files_url = "";
				int length = currentLists.size();
				for (int i = 0; i < length; i++) {
					AlbumItem albumItem = currentLists.get(i);
					if (albumItem.isFromServer()) {
						files_url += albumItem.getMediaUrl() + ";";
					} else {
						_item.add(currentLists.get(i));
					}
				}

				if (_item.size() > 0) {
					int len = _item.size();
					for (int i = 0; i < len; i++) {

						AlbumItem localItem = _item.get(i);

						// Local images marked for original upload are sent from their path as they
						// are; other local images go through compressImageFile, and an image that
						// fails to compress is skipped. Every entry uses the key "files".
						if (localItem.isUploadOriginal()) {
							String path = localItem.getMediaPath();
							File images = new File(path);
							filesMap.put("files", images);
						} else {
							File file = compressImageFile(localItem.getMediaPath());
							if (file != null) {
								filesMap.put("files", file);
							}
						}
					}
				}
				// With no server images, files_url is sent as ";" instead of an empty value.
				if (files_url.length() == 0) {
					files_url = ";";
				}
				if (!TextUtils.isEmpty(files_url)) {
					fieldsMap.put("files_url", files_url);
				} else {
					fieldsMap.put("files_url", "");
				}

				// Attachments are serialized as one JSON array under "attachment", and only when
				// the list exists and its JSON is not empty.
				ArrayList<Attachment> att_list = noticeInfo.getList_attachment();
				if (att_list != null) {
					Gson gson = GsonProvider.get();
					String attachment = NBSGsonInstrumentation.toJson(gson, att_list);
					if (!TextUtil.isEmpty(attachment)) {
						fieldsMap.put("attachment", attachment);
					}
				}
				// The loader reads both maps from the same bundle that carries the url.
				args.putSerializable("fieldsMap", fieldsMap);
				args.putSerializable("filesMap", filesMap);

				return new DepDataLoader<NoticeInfo>(activity, args, NoticeInfo.class);
			} else {
				return null;
			}
		}

		@Override
		public void onLoadFinished(Loader<TData<NoticeInfo>> loader, TData<NoticeInfo> data) {
			// The loader is destroyed first so that the next initLoader with this id creates a
			// fresh loader for the next notice instead of delivering this result again.
			loaderManager.destroyLoader(LOADER_ID_RTF);
			loadingView.setVisibility(View.GONE);
			// The send status is reset to idle before the result is checked, so the list unlocks
			// on both success and failure.
			setSendStatus(noticeInfo, 0);

			// On result 1 the draft is deleted from the store and from the list before
			// autoSendFirst runs, so the next call picks up the following draft, or leaves the
			// page if none is left.
			if (data.getResult() == 1) {
				noticeManager.deleteDraftByUuid(noticeInfo.getUu_id());
				dataList.remove(noticeInfo);
				listAdapter.notifyDataSetChanged();
				autoSendFirst();
				ToastUtils2.show(activity, data.getMsg());
			} else {
				ToastUtils2.show(activity, data.getErrorMsg());
			}

		}

		@Override
		public void onLoaderReset(Loader<TData<NoticeInfo>> loader) {

		}

	}

	@Override
	public Class<Parcelable> getDataClass() {
		return null;
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_notice_to_be_send;
	}
	
	/**
	 * Grey and disabled when there are no drafts, blue and enabled otherwise; it runs after every
	 * change to the list size.
	 */
	private void updateSendButton() {
		if (dataList == null || dataList.isEmpty()) {
			titleBar.rightButton.setTextColor(Color.parseColor("#808080"));
			titleBar.rightButton.setEnabled(false);
		} else {
			titleBar.rightButton.setTextColor(Color.parseColor("#0099ff"));
			titleBar.rightButton.setEnabled(true);
		}
		
	}

	@Override
	public BaseAdapter createAdapter() {
		// The adapter shares dataList with this fragment, so each change to dataList must be
		// followed by notifyDataSetChanged.
		NoticeListAdapter adapter = new NoticeListAdapter(activity, dataList);
		adapter.setFrom(listMode);
		adapter.setDeleteItemListener(this);
		return adapter;
	}

	/**
	 * Keeps the activity for the dialogs, toasts and intents used later and opens the draft store.
	 * The arguments "kw", extraFrom and "autoSend" set keyword, listMode and autoSendEnabled;
	 * without arguments all three keep their defaults.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		noticeManager = DraftNoticeStore.getInstance(activity);

		Bundle args = getArguments();
		if (args != null) {
			keyword = args.getString("kw");
			listMode = args.getInt(ListRequestCodes.extraFrom, 0);
			autoSendEnabled = args.getBoolean("autoSend", false);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The right button is wired to the clear-all dialog but starts hidden.
		titleBar.titleView.setText("待发送");
		titleBar.titleView.setCompoundDrawables(null, null, null, null);
		titleBar.rightButton.setVisibility(View.GONE);
		titleBar.rightButton.setOnClickListener(this);
		titleBar.backButton.setOnClickListener(this);
		// 搜索界面隐藏标题栏
		if (!StringUtils3.isEmpty(keyword)) {
			// A non-empty keyword marks this instance as a search page, which has no title bar.
			titleBar.setVisibility(View.GONE);
		}

		// Pull-to-refresh is off because the list only reloads from the local store.
		listView.setCanRefresh(false);
		listView.setSwipeMode(SwipeListView.SWIPE_MODE_DEFAULT);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NBSActionInstrumentation.onItemClickEnter(view, position, this);
				// Taps within 500 ms of the previous tap are dropped, and so are taps while
				// sendStatus is 1.
				if (CommonUtils.isFastClick(500)){
					NBSActionInstrumentation.onItemClickExit();
					return;
				}
				if (sendStatus == 1){
					NBSActionInstrumentation.onItemClickExit();
					return;
				}
				NoticeInfo noticeInfo = (NoticeInfo) parent.getItemAtPosition(position);
				if (noticeInfo != null){
					Intent intent = new Intent(activity, CreateNoticeActivity2.class);
					// Notices with isRtf 1 open the rich-text editor; all others open
					// CreateNoticeActivity2.
					int isRtf = noticeInfo.getIsRtf();
					//通知富文本编辑
					if (isRtf == 1){
						intent = new Intent(activity, CreateNoticeEditorActivity.class);
					}
					Bundle bundle = new Bundle();
					bundle.putInt(ListRequestCodes.extraFrom, ListRequestCodes.requestCode51);
					// The editor receives a parcel copy through CacheManager under "noticeInfo",
					// so editing there does not change the object held in dataList.
					CacheManager.getInstance().put("noticeInfo", ParcelUtil.copyParcelable(noticeInfo));
					intent.putExtras(bundle);
					// extraFrom is set to requestCode51 for the editor, and the result comes back
					// to onActivityResult under REQUEST_EDIT_NOTICE.
					startActivityForResult(intent, REQUEST_EDIT_NOTICE);
				}

				NBSActionInstrumentation.onItemClickExit();
			}
		});
		updateSendButton();
		// The view model must exist before any send starts, because the RTF paths and
		// uploadAttachments observe its LiveData.
		this.noticeViewModel = ViewModelProviders.of(this).get(NoticeViewModel.class);
	}

	@Override
	public void loadNotices() {
		// In search mode nothing is loaded until a search keyword exists.
		if (searchMode && StringUtils3.isEmpty(searchKeyword)) {
			return;
		}
		List<NoticeInfo> loadList;
		// Without a keyword all drafts of type 1 are loaded; with one, only drafts of type 1 that
		// match it.
		if (StringUtils3.isEmpty(keyword)) {
			loadList = noticeManager.getDraftsByType(1);
		} else {
			loadList = noticeManager.searchDrafts(keyword, 1);
		}
		// The drafts are read now but shown 500 ms later on the handler.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				loadingView.setVisibility(View.GONE);
				emptyView.setVisibility(View.GONE);
				listView.completeRefresh();
				// A new adapter is set only when dataList is still empty, so an existing adapter
				// is kept when items are appended.
				if (dataList.isEmpty()) {
					listAdapter = createAdapter();
					listView.setAdapter(listAdapter);
				}
				listView.setHasMoreData(false);
				// Drafts are appended, not swapped in; callers that reload, such as
				// onActivityResult, clear dataList first.
				for (int i = 0; i < loadList.size(); i++) {
					dataList.add(loadList.get(i));
				}
				updateSendButton();
				// An empty result picks the "no content" text for the plain list and the "no
				// search result" text when searching.
				if (dataList.isEmpty()) {
					if (StringUtils3.isEmpty(keyword)) {
						emptyView.setTipText(getString(R.string.no_cotent));
					} else {
						emptyView.setTipText(getString(com.gartetor.R.string.common_no_search_result));
					}
					emptyView.setVisibility(View.GONE);
					listView.setFooterVisible(false);
				} else {
					listAdapter.notifyDataSetChanged();
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							// The load-end footer is shown on a further 10 ms delay, after the
							// adapter change has been posted.
							listView.showLoadEnd(true, null);
						}
					}, 10);
				}

				// Auto-send starts only after the list has been filled, because autoSendFirst
				// reads the head of dataList.
				if (autoSendEnabled && dataList.size() > 0) {
					autoSendFirst();
				}

			}
		}, 500);

	}

	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v, this);
		// The right button clears all drafts after confirmation; the back button leaves through
		// onBackPressed.
		if (v == titleBar.rightButton) {
			showClearDraftDialog();
		} else if (v == titleBar.backButton) {
			onBackPressed();
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	@Override
	public boolean onBackPressed() {
		// Leaving always cancels auto-send, so no further autoSendFirst call starts a new send
		// once the user has gone back.
		autoSendEnabled = false;
		return super.onBackPressed();
	}

	private void showClearDraftDialog() {
		new CustomerDialog(activity).setMessage(R.string.note_draft_clear_notice).setCancelButton(R.string.cancel, null).setOkButton(R.string.comment_clear, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// All drafts of type 1 are deleted from the store, not only the ones in the list,
				// and the page is then closed.
				noticeManager.deleteDraftsByType(1);
				dataList.clear();
				updateSendButton();
				listAdapter.notifyDataSetChanged();
				onBackPressed();
			}
		}).show();
	}

	@Override
	public String onKeywordSelected(String keyword, int position) {
		return null;
	}

	@Override
	public void onStick(NoticeInfo notice) {

	}

	/**
	 * Writes the status to the notice and to sendStatus and redraws the rows. Status 1 locks
	 * swiping so rows cannot be opened during a send; any other value restores the default swipe
	 * mode.
	 */
	private void setSendStatus(NoticeInfo noticeInfo, int status) {
		noticeInfo.setSend_status(status);
		listAdapter.notifyDataSetChanged();
		
		if (status == 1) {
			listView.setSwipeMode(SwipeListView.SWIPE_MODE_LOCKED);
		} else {
			listView.setSwipeMode(SwipeListView.SWIPE_MODE_DEFAULT);
		}
		sendStatus = status;
	}

	/**
	 * Limit in pixels for the shorter side of an image before it is uploaded.
	 */
	public static final int MAX_IMAGE_SIZE = 1080;

	/**
	 * Returns a JPEG in the app's external cache dir under image/, with a millisecond timestamp as
	 * its name, or null when decoding runs out of memory or yields no bitmap.
	 */
	private File compressImageFile(String path) {
		Bitmap bitmap;
		try {
			bitmap = decodeSampledBitmap(path);
		} catch (OutOfMemoryError e) {
			Logger2.log("TopicUploadTask", "out of memory");
			System.gc();
			return null;
		}

		// After the coarse power-of-sample decode, scaleBitmap brings the shorter side down to
		// exactly MAX_IMAGE_SIZE when it is still larger.
		bitmap = scaleBitmap(bitmap);
		if (bitmap == null) {
			return null;
		}

		File file = new File(getContext().getExternalCacheDir(), "image");
		if (!file.exists()) {
			file.mkdirs();
		}

		String filepath = file.getAbsolutePath() + File.separator
				+ System.currentTimeMillis() + ".jpg";
		File imgFile = new File(filepath);
		try {
			FileOutputStream fos = new FileOutputStream(imgFile);
			// Quality 80 JPEG; the bitmap is recycled right after, so it must not be used once
			// this method returns.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
		} catch (Exception e) {
			e.printStackTrace();
		}
		bitmap.recycle();
		return imgFile;
	}

	/**
	 * Decodes in two passes: the first reads only the size, the second decodes with a sample size
	 * chosen from the shorter side.
	 */
	public Bitmap decodeSampledBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		NBSBitmapFactoryInstrumentation.decodeFile(path, options);
		// Example: a 4000x3000 image has height 3000 < width, so inSampleSize = 3000 / 1080 = 2
		// and the decode comes out at about 2000x1500. A 1080x1920 image gets 1, because its
		// shorter side 1080 is not above the limit.
		int inSampleSize = 1;
		int outWidth = options.outWidth;
		int outHeight = options.outHeight;
		if (outHeight < outWidth) {
			if (outHeight > MAX_IMAGE_SIZE) {
				inSampleSize = outHeight / MAX_IMAGE_SIZE;
			}
		} else {
			if (outWidth > MAX_IMAGE_SIZE) {
				inSampleSize = outWidth / MAX_IMAGE_SIZE;
			}
		}
		// The second pass must turn bounds-only mode off, or it would return no bitmap.
		options.inJustDecodeBounds = false;
		options.inSampleSize = inSampleSize;
		options.inPurgeable = true;
		options.inInputShareable = true;
		return NBSBitmapFactoryInstrumentation.decodeFile(path, options);
	}

	/**
	 * Passes null through and leaves images whose shorter side is within MAX_IMAGE_SIZE unchanged.
	 * Example: 2000x1500 scales by height to 1080 high, and 1200x1800 scales by width to 1080
	 * wide.
	 */
	private Bitmap scaleBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int outWidth = bitmap.getWidth();
		int outHeight = bitmap.getHeight();
		if (outHeight < outWidth) {
			if (outHeight > MAX_IMAGE_SIZE) {
				bitmap = BitmapUtils.scaleByHeight(bitmap, MAX_IMAGE_SIZE);
			}
		} else {
			if (outWidth > MAX_IMAGE_SIZE) {
				bitmap = BitmapUtils.scaleByWidth(bitmap, MAX_IMAGE_SIZE);
			}
		}
		return bitmap;
	}

	/**
	 * Encodes at JPEG quality 60 into memory; the bitmap is not recycled here.
	 */
	private ByteArrayOutputStream compressToStream(Bitmap bitmap) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 60, stream);
		return stream;
	}

	@Override
	public void onMove(NoticeInfo notice) {

	}

	@Override
	public void onDelete(final NoticeInfo noticeInfo) {

		new CustomerDialog(activity).setMessage(R.string.message_notice_delete_message).setCancelButton(R.string.cancel, null).setOkButton(R.string.something_xuexitong_delete, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Any swiped-open row is closed first so the list redraws without a half-open
				// item.
				listView.closeOpenedItems();
				if (noticeInfo != null) {
					noticeManager.deleteDraftByUuid(noticeInfo.getUu_id());
					dataList.remove(noticeInfo);
					// Deleting the last draft closes the page instead of showing an empty list.
					if (dataList.size() > 0) {
						listAdapter.notifyDataSetChanged();
						listView.showLoadEnd(true, null);
						updateSendButton();
					} else {
						onBackPressed();
					}
				}
			}
		}).show();

	}

	@Override
	public void onUnstick(NoticeInfo notice) {

	}

	@Override
	public void onRecall(NoticeInfo notice) {

	}

	@Override
	public void setKeyword(String keyword) {
		// The local copy is stored before calling the base class, and loadNotices reads it to
		// choose between searching and listing.
		this.keyword = keyword;
		super.setKeyword(keyword);
	}

	@Override
	public void onRead(NoticeInfo notice) {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result for the edit request, including a cancel, reloads every type 1 draft from the
		// store; when none is left the page closes.
		if (requestCode == REQUEST_EDIT_NOTICE) {
			dataList.clear();
			List<NoticeInfo> loadList = noticeManager.getDraftsByType(1);
			for (int i = 0; i < loadList.size(); i++) {
				dataList.add(loadList.get(i));
			}
			if (dataList.size() > 0) {
				listAdapter.notifyDataSetChanged();
				updateSendButton();
			} else {
				onBackPressed();
			}
		}
	}

	/**
	 * Wraps the base layout in a SwipeBackLayout so that a swipe gesture leaves through
	 * onBackPressed, which also stops auto-send. Tracing instrumentation brackets the view
	 * creation.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		NBSFragmentSession.fragmentOnCreateViewBegin(NoticeToBeSendFragment.class.getName(), "com.elnoren.mobile.notify.ui.NoticeToBeSendFragment", container);
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		SwipeBackLayout layout = new SwipeBackLayout(getContext());
		layout.enableSwipe();
		layout.setOnSwipeBackListener(new SwipeBackLayout.OnSwipeBackListener() {
			@Override
			public void onSwipeBack() {
				onBackPressed();
			}
		});
		View wrappedView = layout.wrap(rootView);
		NBSFragmentSession.fragmentOnCreateViewEnd(NoticeToBeSendFragment.class.getName(), "com.elnoren.mobile.notify.ui.NoticeToBeSendFragment");
		return wrappedView;
	}

	/**
	 * Parses a stored selection JSON; when Gson returns null, for example for a null or empty
	 * string, an empty SelPersonInfo is returned so callers can read its lists without a null
	 * check.
	 */
	private SelPersonInfo parseSelPersonInfo(String jsonStr) {
		SelPersonInfo s = new SelPersonInfo();
		Gson g = GsonProvider.get();
		SelPersonInfo gst = NBSGsonInstrumentation.fromJson(g, jsonStr, SelPersonInfo.class);
		if (gst == null) {
			gst = s;
		}
		return gst;
	}

	/**
	 * Collects uids only from people without a puid; a person with both ids goes only into
	 * getPuidSet, so no one lands in both sets.
	 */
	private Set<String> getUidSet(SelPersonInfo selPersonInfo) {
		Set<String> uids = new HashSet<>();
		for (ContactPersonInfo person : selPersonInfo.getList_person_all()) {
			if (!StringUtils.isEmpty(person.getUid()) && StringUtils.isEmpty(person.getPuid())) {
				uids.add(person.getUid());
			}
		}
		return uids;
	}

	private Set<String> getPuidSet(SelPersonInfo selPersonInfo) {
		Set<String> puids = new HashSet<>();
		for (ContactPersonInfo person : selPersonInfo.getList_person_all()) {
			if (!StringUtils.isEmpty(person.getPuid())) {
				puids.add(person.getPuid());
			}
		}
		return puids;
	}
	
	/**
	 * Wraps a value as a UTF-8 string body, or returns null when the encoding exception is thrown.
	 */
	private ContentBody buildStringBody(String value) {
		ContentBody stringBody = null;
		try {
			stringBody = new StringBody(value, Charset.forName("UTF-8"));
		} catch (UnsupportedEncodingException e){
			e.printStackTrace();
		}
		return stringBody;
	}

	/**
	 * Attachments of type 15; a non-empty result marks the notice for the follow-up call in
	 * uploadAttachments and supplies the ids for buildAttachmentJson.
	 */
	private ArrayList<Attachment> getFileAttachments(NoticeInfo noticeInfo) {
		ArrayList<Attachment> fileList = new ArrayList<>();
		ArrayList<Attachment> atList = noticeInfo.getList_attachment();
		if (atList != null) {
			for (Attachment att : atList) {
				if (att.getAttachmentType() == 15) {
					fileList.add(att);
				}
			}
		}
		return fileList;
	}
	
	/**
	 * Keeps attachments of type 27 whose reminder has remindId 0 and still holds a RemindBean,
	 * meaning reminders not yet created on the server.
	 */
	private List<Attachment> getRemindAttachments(NoticeInfo noticeInfo) {
		ArrayList<Attachment> tobeSentList = new ArrayList<>();
		ArrayList<Attachment> atList = noticeInfo.getList_attachment();
		if (atList != null) {
			for (Attachment att : atList) {
				if (att.getAttachmentType() == 27) {
					tobeSentList.add(att);
				}
			}
		}
		
		List<Attachment> resultList = new ArrayList<>();
		if (!tobeSentList.isEmpty()) {
			for (Attachment att : tobeSentList) {
				AttRemind remind = att.getAtt_remind();
				if (remind == null) {
					continue;
				}
				
				if (remind.getRemindId() == 0 && remind.getRemindBean() != null) {
					resultList.add(att);
				} 
			}
		}
		
		return resultList;
	}

	/**
	 * Turns the imgStr JSON into album items. An item counts as already on the server when it has
	 * an imgUrl or its litimg starts with "http"; a null or empty imgStr gives an empty list.
	 */
	private List<AlbumItem> buildAlbumItems(NoticeInfo noticeInfo) {
		String jsonStr = noticeInfo.getImgStr();
		Type type = new TypeToken<ArrayList<TopicImage>>() {
		}.getType();
		Gson g = GsonProvider.get();
		List<TopicImage> topicImgs = (List<TopicImage>) NBSGsonInstrumentation.fromJson(g, jsonStr, type);
		List<AlbumItem> items = new ArrayList<>();
		if (topicImgs != null && !topicImgs.isEmpty()) {
			for (int i = 0; i < topicImgs.size(); i++) {
				AlbumItem item = new AlbumItem();
				TopicImage im = topicImgs.get(i);
				item.setMediaUrl(im.getImgUrl());
				item.setMediaPath(im.getLitimg());
				if (!TextUtils.isEmpty(im.getImgUrl())
						|| (!TextUtils.isEmpty(im.getLitimg()) && im
								.getLitimg().startsWith("http"))) {
					item.setFromServer(true);
				}
				items.add(item);
			}
		}
		return items;
	}

	/**
	 * Picks a display name for the red packet request. Order: the title; the content, cut to its
	 * first 28 characters plus "..." when longer than 30 (a 40-character text gives 31 characters,
	 * exactly 30 is kept whole); "[图片]" when there are images; then "[附件]" if any attachment lacks
	 * a red packet, else "[红包]"; otherwise "通知".
	 */
	private String getNoticeTitle(NoticeInfo noticeInfo) {
		String noticeTitle = noticeInfo.getTitle();
		if (!TextUtils.isEmpty(noticeTitle)) {
			return noticeTitle;
		}

		if (!TextUtils.isEmpty(noticeInfo.getContent())) {
			if (noticeInfo.getContent().length() > 30) {
				return noticeInfo.getContent().substring(0, 28) + "...";
			} else {
				return noticeInfo.getContent();
			}
		}

		List<AlbumItem> albumItemList = buildAlbumItems(noticeInfo);
		if (albumItemList != null && albumItemList.size() > 0) {
			return "[图片]";
		}

		ArrayList<Attachment> attList = noticeInfo.getList_attachment();
		if (attList != null && !attList.isEmpty()) {
			for (Attachment att : attList) {
				if (att.getAtt_red_packet() == null) {
					return "[附件]";
				}
			}
			return "[红包]";
		}
		return "通知";
	}

	private void sendNotice(final NoticeInfo noticeInfo) {
		// Both branches show the loading view and lock the list first. RTF notices go through
		// submitNotice as form fields; the others are sent as a multipart body with their image
		// files.
		if (noticeInfo.getIsRtf() == 1) {
			loadingView.setVisibility(View.VISIBLE);
			setSendStatus(noticeInfo, 1);
			submitNotice(noticeInfo);
		} else {
			loadingView.setVisibility(View.VISIBLE);
			setSendStatus(noticeInfo, 1);
			MultipartBody multipartBody = buildMultipartBody(noticeInfo);
			uploadMultipart(multipartBody, noticeInfo);
		}
	}

	/**
	 * The response is observed on this fragment's lifecycle, so callbacks stop once it is
	 * destroyed. Success hands over to handleSendResult; an error only hides the loading view and
	 * unlocks the list, leaving the draft in place.
	 */
	private void uploadMultipart(MultipartBody multipartBody, final NoticeInfo noticeInfo) {
		NoticeApi api  = ApiClient.create("https://notice.example/").createService(NoticeApi.class);
		api.sendNoticeMultipart(multipartBody).observe(this, new Observer<Resource2<TData<NoticeInfo>>>() {
			@Override
			public void onChanged(@Nullable Resource2<TData<NoticeInfo>> resource) {
				if (resource.isSuccess()) {
					handleSendResult(resource.data, noticeInfo);
				} else if (resource.isError()) {
					loadingView.setVisibility(View.GONE);
					setSendStatus(noticeInfo, 0);
				}
			}
		});

	}

	/**
	 * Shared result handler for the multipart and RTF sends. It returns at once when the activity
	 * is finishing, and a null body only unlocks the list.
	 */
	private void handleSendResult(TData<NoticeInfo> result, final NoticeInfo noticeInfo) {
		if (CommonUtils2.isFinishing(activity)) {
			return;
		}
		loadingView.setVisibility(View.GONE);
		if (result == null) {
			setSendStatus(noticeInfo, 0);
		} else {
			int resultCode = result.getResult();
			if (resultCode == 1) {
				// The id from the server response, not the draft's id, is used for red packets,
				// the follow-up call and reminders.
				NoticeInfo resultInfo = result.getData();
				int noticeId = resultInfo.getId();
				String sid = resultInfo.getIdCode();
				// Red packets are posted before the draft is deleted, because sendRedPacket reads
				// the notice's attachments.
				sendRedPacket("" + noticeId, noticeInfo);
				noticeManager.deleteDraftByUuid(noticeInfo.getUu_id());
				dataList.remove(noticeInfo);
				listAdapter.notifyDataSetChanged();
				boolean atTask = false;
				SelPersonInfo selPersonInfo = parseSelPersonInfo(noticeInfo.getSelPersonInfo());
				SelPersonInfo selPersonInfoCs = parseSelPersonInfo(noticeInfo.getSelPersonInfoCs());
				// The follow-up step is needed when the server returned a real id and the notice
				// targets classes in either the main or the copy selection, or carries file
				// attachments; pending reminders need it as well.
				if (noticeId != 0 && (!selPersonInfo.list_clazz.isEmpty() || !selPersonInfoCs.list_clazz.isEmpty() || !getFileAttachments(noticeInfo).isEmpty())) {
					atTask = true;
				}
				List<Attachment> remindList = getRemindAttachments(noticeInfo);
				// uploadAttachments calls onSendSuccess itself, so this path returns here to avoid
				// running it twice.
				if (atTask || !remindList.isEmpty()) {
					uploadAttachments(noticeId, sid, remindList, noticeInfo);
					return;
				}
				onSendSuccess(noticeInfo);
			} else {
				setSendStatus(noticeInfo, 0);
				String error = result.getErrorMsg();
				// Codes -1 and -2 open ErrorDialog instead of a toast, and -2 also shows its code
				// input; the code submitted there triggers a new send of the same notice.
				if (resultCode != -1 && resultCode != -2) {
					ToastUtils2.show(activity, error);
				} else {
					final ErrorDialog errorDialog = new ErrorDialog(activity);
					errorDialog.init();
					errorDialog.setMessage(error);
					if (resultCode == -2) {
						errorDialog.showCodeError();
					}
					errorDialog.setOnCodeSubmitListener(new ErrorDialog.OnCodeSubmitListener() {
						@Override
						public void onSubmit(String code) {
							// sendNotice runs before dismiss because both request builders copy
							// pcode synchronously, while the dismiss listener resets it to "".
							pcode = code;
							sendNotice(noticeInfo);
							errorDialog.dismiss();
						}
					});
					errorDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							pcode = "";
						}
					});
					errorDialog.show();
				}
			}
		}
	}

	/**
	 * Unlocks the list and posts a CountHolder with the id parsed from replyStr, or 0 when there
	 * is none, before moving on to the next draft.
	 */
	private void onSendSuccess(NoticeInfo noticeInfo) {
		setSendStatus(noticeInfo, 0);
		Gson gson = GsonProvider.get();
		NoticeInfo replyInfo = NBSGsonInstrumentation.fromJson(gson, noticeInfo.getReplyStr(), NoticeInfo.class);
		int replyId = replyInfo != null ? replyInfo.getId() : 0;
		EventBus.getDefault().post(new CountHolder(replyId));
		autoSendFirst();
	}

	/**
	 * Builds the multipart form for a new plain notice: recipient lists, account ids, text, reply
	 * chain, serialized selections and attachments, then the image parts.
	 */
	private MultipartBody buildMultipartBody(final NoticeInfo noticeInfo) {

		MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);

		SelPersonInfo selPersonInfo = parseSelPersonInfo(noticeInfo.getSelPersonInfo());
		SelPersonInfo selPersonInfoCs = parseSelPersonInfo(noticeInfo.getSelPersonInfoCs());

		Set<String> uidsSet = getUidSet(selPersonInfo);
		Set<String> puidsSet = getPuidSet(selPersonInfo);

		// Joined with commas and the trailing comma cut. Example: {"a","b"} gives "a,b," and then
		// "a,b"; the order follows the HashSet's iteration order, and an empty set sends "".
		Iterator<String> iterator = uidsSet.iterator();
		String touids = "";
		while (iterator.hasNext()) {
			touids += iterator.next() + ",";
		}
		if (touids.length() > 0) {
			touids = touids.substring(0, touids.length() - 1);
		}
		builder.addFormDataPart("touids", touids);

		iterator = puidsSet.iterator();
		String topuids = "";
		while (iterator.hasNext()) {
			topuids += iterator.next() + ",";
		}
		if (topuids.length() > 0) {
			topuids = topuids.substring(0, topuids.length() - 1);
		}
		builder.addFormDataPart("topuids", topuids);

		String tobbsids = "";
		for (Group group : selPersonInfo.list_group) {
			String akey = group.getId();
			tobbsids += akey + ",";
		}
		if (tobbsids.length() > 0) {
			tobbsids = tobbsids.substring(0, tobbsids.length() - 1);
		}

		builder.addFormDataPart("tobbsids", "");

		// The group ids from the selection are sent under tocircles.
		String tocircles = tobbsids;
		builder.addFormDataPart("tocircles", tocircles);

		String toclazzids = "";
		for (Clazz clazz : selPersonInfo.list_clazz) {
			String id = clazz.id;
			String akey = id + "";
			toclazzids += akey + ",";
		}
		if (toclazzids.length() > 0) {
			toclazzids = toclazzids.substring(0, toclazzids.length() - 1);
		}
		builder.addFormDataPart("toclazzids", toclazzids);
		// Department, person-id, contact, chat-group, copy and ordered-receiver fields are
		// serialized by NoticeParamUtils from the parsed selections.
		builder.addFormDataPart("todeptids", NoticeParamUtils.buildDeptJson(selPersonInfo));
		builder.addFormDataPart("tozhuantiids", NoticeParamUtils.buildPersonIdJson(selPersonInfo));

		AccountManager accountManager = AccountManager.getInstance();
		builder.addFormDataPart("uid", accountManager.getCurrentAccount().getUid() + "");
		builder.addFormDataPart("puid", accountManager.getCurrentAccount().getPuid() + "");

		builder.addFormDataPart("title", noticeInfo.getTitle() + "");
		builder.addFormDataPart("content", noticeInfo.getContent() + "");
		// Empty unless a code was just submitted through the error dialog.
		builder.addFormDataPart("pcode", pcode + "");

		// 回复人，添加参数
		Gson g = GsonProvider.get();
		// replyStr holds the notice being replied to, with its earlier replies in getReply; it is
		// flattened into one list, and its reply field is cleared on the parsed copy only.
		NoticeInfo noticeInfoExtra = NBSGsonInstrumentation.fromJson(g, noticeInfo.getReplyStr(), NoticeInfo.class);
		List<NoticeInfo> noticeInfoExtraList = new ArrayList<>();
		if (noticeInfoExtra != null) {
			noticeInfoExtraList.add(noticeInfoExtra);
			if (noticeInfoExtra.getReply() != null) {
				List<NoticeInfo> replyItems = noticeInfoExtra.getReply();
				noticeInfoExtraList.addAll(replyItems);
				noticeInfoExtra.setReply(null);
			}
		}

		List<String> noticeNoExtras = new ArrayList<>();
		for (NoticeInfo ni : noticeInfoExtraList) {
			noticeNoExtras.add(ni.getId() + "");
		}
		// The ids are reversed before joining. Example: a parsed notice 5 with replies 7 and 9
		// gives [5,7,9], then "9,7,5", and replyNoticeId becomes "9".
		Collections.reverse(noticeNoExtras);
		String replyFloor = "";
		for (String replyFloorItem : noticeNoExtras) {
			replyFloor += replyFloorItem + ",";
		}
		if (replyFloor.length() > 0) {
			replyFloor = replyFloor.substring(0, replyFloor.length() - 1);
		}
		builder.addFormDataPart("replyFloor", replyFloor);
		if (!StringUtils2.isEmpty(noticeNoExtras)) {
			builder.addFormDataPart("replyNoticeId", noticeNoExtras.get(0) + "");
		}
		builder.addFormDataPart("users", NoticeParamUtils.buildPersonContactJson(selPersonInfo));
		builder.addFormDataPart("tochatids", NoticeParamUtils.buildChatGroupJson(selPersonInfo));
		//增加抄送对象
		builder.addFormDataPart("tocc", NoticeParamUtils.buildCcReceiverJson(selPersonInfoCs));

		builder.addFormDataPart("source_type", noticeInfo.getSourceType() + "");
		builder.addFormDataPart("tag", noticeInfo.getTag() + "");

		// The full attachment list goes as one JSON array under "attachment", and only when it is
		// not empty.
		ArrayList<Attachment> att_list = noticeInfo.getList_attachment();
		if (!StringUtils2.isEmpty(att_list)) {
			Gson gson = GsonProvider.get();
			String attachment = NBSGsonInstrumentation.toJson(gson, att_list);
			builder.addFormDataPart("attachment", attachment);
		}

		builder.addFormDataPart("letter_mode", noticeInfo.getLetterMode() + "");

		builder.addFormDataPart("orderly_receive", NoticeParamUtils.buildUploadReceiverJson(selPersonInfo));
        if(!selPersonInfo.list_common.isEmpty()){
            Gson gson = GsonProvider.get();
            String togen = NBSGsonInstrumentation.toJson(gson, selPersonInfo.list_common);
            builder.addFormDataPart("togen", togen);
        }
		builder.addFormDataPart("allow_comments", noticeInfo.getAllowComments() + "");

		if (!StringUtils3.isEmpty(noticeInfo.getIssuingId())) {
			builder.addFormDataPart("issuingId", noticeInfo.getIssuingId() + "");
		}

		// Images go last; server images become a files_url field and local ones become file parts.
		addAlbumFiles(builder, buildAlbumItems(noticeInfo));

		return builder.build();
	}

	/**
	 * Server items are joined into files_url, each followed by ';', and that field is added only
	 * when at least one exists. Local items are sent as "files" parts under their file names; one
	 * that is not original and has a size above 200 is compressed first, and a path that yields no
	 * existing file adds no part.
	 */
	private void addAlbumFiles(MultipartBody.Builder builder, List<AlbumItem> currentLists) {
		if (currentLists != null && currentLists.size() > 0) {
			StringBuilder urlBuilder = new StringBuilder();
			for (AlbumItem item : currentLists) {
				if (item.isFromServer()) {
					urlBuilder.append(item.getMediaUrl()).append(";");
				} else {
					File file = null;
					if (!TextUtils.isEmpty(item.getMediaPath())) {
						file = new File(item.getMediaPath());
						if (!item.isUploadOriginal() && item.getSize() > 200) {
							//对于大小超过200的图进行压缩
							file = compressImageFile(item.getMediaPath());
						}
						if (file != null && file.exists()) {
							FileRequestBody requestBody = new FileRequestBody(file, new ProgressListener() {
								@Override
								public void onProgress(long currentBytes, long contentLength, boolean done) {

								}
							});
							builder.addFormDataPart("files", file.getName(), requestBody);
						}

					}
				}
			}
			if (urlBuilder.length() > 0) {
				builder.addFormDataPart("files_url", urlBuilder.toString());
			}
		}
	}

	/**
	 * Drives the queue: while auto-send is on and drafts remain it sends the head of dataList,
	 * otherwise it closes the page. Each success path removes the sent draft before calling this
	 * again, so the head is always the next unsent draft.
	 */
	private void autoSendFirst() {
		if (autoSendEnabled && dataList.size() > 0) {
			NoticeInfo noticeInfo = (NoticeInfo) dataList.get(0);
			// Drafts with type_notice "1" are updates of an existing notice and go through
			// sendByType; all others are sent as new notices.
			if ("1".equals(noticeInfo.getType_notice())) {
				sendByType(noticeInfo);
			} else {
				sendNotice(noticeInfo);
			}
		} else {
			onBackPressed();
		}
	}

	/**
	 * Sends an update: RTF notices through submitRtfNotice, plain ones through the loader with the
	 * update URL.
	 */
	private void sendByType(NoticeInfo noticeInfo) {
		loadingView.setVisibility(View.VISIBLE);
		setSendStatus(noticeInfo, 1);
		if (noticeInfo.getIsRtf() == 1) {
			submitRtfNotice(noticeInfo);
		} else {
			try {
				// Destroying before initLoader forces onCreateLoader to run again with this
				// notice's callbacks, instead of reusing a loader left from an earlier send.
				loaderManager.destroyLoader(LOADER_ID_RTF);
				String url = ApiUrls.updateNoticeUrl(activity);
				Bundle args = new Bundle();
				args.putString("url", url);
				loaderManager.initLoader(LOADER_ID_RTF, args, new NoticeLoaderCallbacks(noticeInfo));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Builds the update fields for a rich-text notice, identified by its server id and id code,
	 * with isRtf fixed to "1".
	 */
	private void submitRtfNotice(final NoticeInfo noticeInfo) {
		final HashMap<String, String> fieldsMap = new HashMap<String, String>();
		fieldsMap.put("uid", AccountManager.getInstance().getCurrentAccount().getUid() + "");
		fieldsMap.put("noticeId", noticeInfo.getId() + "");
		fieldsMap.put("sid", noticeInfo.getIdCode() + "");
		fieldsMap.put("title", noticeInfo.getTitle() + "");
		fieldsMap.put("content", noticeInfo.getContent() + "");
		fieldsMap.put("letter_mode", noticeInfo.getLetterMode() + "");
		ArrayList<Attachment> att_list = noticeInfo.getList_attachment();
		if (!StringUtils2.isEmpty(att_list)) {
			Gson gson = GsonProvider.get();
			String attachment = NBSGsonInstrumentation.toJson(gson, att_list);
			fieldsMap.put("attachment", attachment);
		}
		fieldsMap.put("allow_comments", noticeInfo.getAllowComments() + "");
		fieldsMap.put("isRtf", "1");
		// With no rich text the request is sent at once with an empty rtf_content; otherwise the
		// images inside the HTML are uploaded first and the returned HTML replaces it.
		if (StringUtils3.isEmpty(noticeInfo.getRtf_content())) {
		    fieldsMap.put("rtf_content", "");
		    deleteNoticeData(fieldsMap, noticeInfo);
		} else {
			HtmlEditorManager.getInstance(activity).uploadImagesInHtml(noticeInfo.getRtf_content(), new HtmlEditorManager.EditorCallback() {
				@Override
				public void onSuccess(String htmlContent, List<String> images) {
					fieldsMap.put("rtf_content", htmlContent + "");
					// Only the http image URLs returned by the upload are joined into files_url.
					if (images.size() > 0) {
						String imgs = joinUrls(images);
						fieldsMap.put("files_url", imgs);
					}
					deleteNoticeData(fieldsMap, noticeInfo);
				}

				// If the image upload fails nothing is sent; the list unlocks and the draft stays.
				@Override
				public void onFailure() {
					loadingView.setVisibility(View.GONE);
					setSendStatus(noticeInfo, 0);
					ToastUtils2.show(activity, getString(R.string.image_convert_failed_toast), 1);
				}
			});
		}
	}

	/**
	 * Sends the update fields through the view model. On result 1 the draft is deleted and the
	 * queue moves on; other results show the server error and keep the draft.
	 */
	private void deleteNoticeData(HashMap<String, String> fieldsMap, final NoticeInfo noticeInfo) {
		noticeViewModel.fetchNoticeByParams(fieldsMap).observe(this, new Observer<Resource2<TData<NoticeInfo>>>() {
			@Override
			public void onChanged(@Nullable Resource2<TData<NoticeInfo>> resource) {
				if (resource.isSuccess()) {
					loadingView.setVisibility(View.GONE);
					setSendStatus(noticeInfo, 0);
					TData<NoticeInfo> result = resource.data;
					if (result != null) {
						if (result.getResult() == 1) {
							noticeManager.deleteDraftByUuid(noticeInfo.getUu_id());
							dataList.remove(noticeInfo);
							listAdapter.notifyDataSetChanged();
							autoSendFirst();
							ToastUtils2.show(activity, result.getMsg());
						} else {
							ToastUtils2.show(activity, result.getErrorMsg());
						}
					}
				} else if (resource.isError()) {
					loadingView.setVisibility(View.GONE);
					setSendStatus(noticeInfo, 0);
				}
			}
		});
	}

    /**
     * Builds the same fields as buildMultipartBody, but as a string map for the rich-text send,
     * adding isRtf and rtf_content and sending no image file parts.
     */
    private void submitNotice(final NoticeInfo noticeInfo) {
		final HashMap<String, String> fieldsMap = new HashMap<String, String>();
		SelPersonInfo selPersonInfo = parseSelPersonInfo(noticeInfo.getSelPersonInfo());
		SelPersonInfo selPersonInfoCs = parseSelPersonInfo(noticeInfo.getSelPersonInfoCs());

		Set<String> uidsSet = getUidSet(selPersonInfo);
		Set<String> puidsSet = getPuidSet(selPersonInfo);

		Iterator<String> iterator = uidsSet.iterator();
		String touids = "";
		while (iterator.hasNext()) {
			touids += iterator.next() + ",";
		}
		if (touids.length() > 0) {
			touids = touids.substring(0, touids.length() - 1);
		}
		fieldsMap.put("touids", touids);

		iterator = puidsSet.iterator();
		String topuids = "";
		while (iterator.hasNext()) {
			topuids += iterator.next() + ",";
		}
		if (topuids.length() > 0) {
			topuids = topuids.substring(0, topuids.length() - 1);
		}
		fieldsMap.put("topuids", topuids);

		String tobbsids = "";
		for (Group group : selPersonInfo.list_group) {
			String akey = group.getId();
			tobbsids = tobbsids + akey + ",";
		}
		if (tobbsids.length() > 0) {
			tobbsids = tobbsids.substring(0, tobbsids.length() - 1);
		}
		fieldsMap.put("tobbsids", "");

		String tocircles = tobbsids;
		fieldsMap.put("tocircles", tocircles);

		String toclazzids = "";
		// Classes go through a HashSet first, so a class listed twice is sent once, in the set's
		// iteration order.
		Set<Clazz> classSets = new HashSet<>(selPersonInfo.list_clazz);
		for (Clazz clazz : classSets) {
			String id = clazz.id;
			String akey = id + "";
			toclazzids = toclazzids + akey + ",";
		}
		if (toclazzids.length() > 0) {
			toclazzids = toclazzids.substring(0, toclazzids.length() - 1);
		}

		fieldsMap.put("toclazzids", toclazzids);
		fieldsMap.put("todeptids", NoticeParamUtils.buildDeptJson(selPersonInfo));
		fieldsMap.put("tozhuantiids", NoticeParamUtils.buildPersonIdJson(selPersonInfo));

		AccountManager accountManager = AccountManager.getInstance();
		fieldsMap.put("uid", accountManager.getCurrentAccount().getUid() + "");
		fieldsMap.put("puid", accountManager.getCurrentAccount().getPuid() + "");

		fieldsMap.put("title", noticeInfo.getTitle() + "");
		fieldsMap.put("content", noticeInfo.getContent() + "");
		fieldsMap.put("pcode", pcode + "");

		// 回复人，添加参数
		Gson g = GsonProvider.get();
		NoticeInfo noticeInfoExtra = NBSGsonInstrumentation.fromJson(g, noticeInfo.getReplyStr(), NoticeInfo.class);
		List<NoticeInfo> noticeInfoExtraList = new ArrayList<>();
		if (noticeInfoExtra != null) {
			noticeInfoExtraList.add(noticeInfoExtra);
			if (noticeInfoExtra.getReply() != null) {
				List<NoticeInfo> replyItems = noticeInfoExtra.getReply();
				noticeInfoExtraList.addAll(replyItems);
				noticeInfoExtra.setReply(null);
			}
		}

		List<String> noticeNoExtras = new ArrayList<>();
		for (NoticeInfo ni : noticeInfoExtraList) {
			noticeNoExtras.add(ni.getId() + "");
		}
		Collections.reverse(noticeNoExtras);
		String replyFloor = "";
		for (String replyFloorItem : noticeNoExtras) {
			replyFloor += replyFloorItem + ",";
		}
		if (replyFloor.length() > 0) {
			replyFloor = replyFloor.substring(0, replyFloor.length() - 1);
		}
		fieldsMap.put("replyFloor", replyFloor);
		if (!StringUtils2.isEmpty(noticeNoExtras)) {
			fieldsMap.put("replyNoticeId", noticeNoExtras.get(0) + "");
		}
		fieldsMap.put("users", NoticeParamUtils.buildPersonContactJson(selPersonInfo));
		fieldsMap.put("tochatids", NoticeParamUtils.buildChatGroupJson(selPersonInfo));
		//增加抄送人ID
		fieldsMap.put("tocc", NoticeParamUtils.buildCcReceiverJson(selPersonInfoCs));

		fieldsMap.put("source_type", noticeInfo.getSourceType() + "");
		fieldsMap.put("tag", noticeInfo.getTag() + "");

		ArrayList<Attachment> att_list = noticeInfo.getList_attachment();
		if (!StringUtils2.isEmpty(att_list)) {
			Gson gson = GsonProvider.get();
			String attachment = NBSGsonInstrumentation.toJson(gson, att_list);
			fieldsMap.put("attachment", attachment);
		}

		fieldsMap.put("letter_mode", noticeInfo.getLetterMode() + "");

		fieldsMap.put("orderly_receive", NoticeParamUtils.buildUploadReceiverJson(selPersonInfo));
		if(!selPersonInfo.list_common.isEmpty()){
			Gson gson = GsonProvider.get();
			String togen = NBSGsonInstrumentation.toJson(gson, selPersonInfo.list_common);
			fieldsMap.put("togen", togen);
		}
		fieldsMap.put("allow_comments", noticeInfo.getAllowComments() + "");

		if (!StringUtils3.isEmpty(noticeInfo.getIssuingId())) {
			fieldsMap.put("issuingId", noticeInfo.getIssuingId() + "");
		}
		fieldsMap.put("isRtf", "1");
		// Same split as in submitRtfNotice: send now with an empty rtf_content, or upload the HTML
		// images first and send from the success callback.
		if (TextUtils.isEmpty(noticeInfo.getRtf_content())) {
			fieldsMap.put("rtf_content", "");
			submitNoticeData(fieldsMap, noticeInfo);
		} else {
			HtmlEditorManager.getInstance(activity).uploadImagesInHtml(noticeInfo.getRtf_content(), new HtmlEditorManager.EditorCallback() {
				@Override
				public void onSuccess(String htmlContent, List<String> images) {
					fieldsMap.put("rtf_content", htmlContent + "");
					if (images.size() > 0) {
						String imgs = joinUrls(images);
						fieldsMap.put("files_url", imgs);
					}
					submitNoticeData(fieldsMap, noticeInfo);
				}

				@Override
				public void onFailure() {
					loadingView.setVisibility(View.GONE);
					setSendStatus(noticeInfo, 0);
					ToastUtils2.show(activity, getString(R.string.image_convert_failed_toast), 1);
				}
			});
		}
    }

	/**
	 * Hands a successful response to handleSendResult, so a new RTF notice follows the same
	 * follow-up, reminder and error dialog steps as the multipart path.
	 */
	private void submitNoticeData(HashMap<String, String> fieldsMap, final NoticeInfo noticeInfo) {
		noticeViewModel.fetchNoticeByParams(fieldsMap).observe(this, new Observer<Resource2<TData<NoticeInfo>>>() {
			@Override
			public void onChanged(@Nullable Resource2<TData<NoticeInfo>> resource) {
				if (resource.isSuccess()) {
					handleSendResult(resource.data, noticeInfo);
				} else if (resource.isError()) {
					loadingView.setVisibility(View.GONE);
					setSendStatus(noticeInfo, 0);
				}
			}
		});
	}

    private String joinUrls(List<String> images) {
        for (int i=0;i<images.size();i++) {
        	String url = images.get(i);
        	if (!url.contains("http") && !url.contains("https")) {
				images.remove(url);
				i-=1;
			}
		}
    	StringBuffer buffer = new StringBuffer();
    	for (int i=0;i<images.size();i++) {
    		String url = images.get(i);
    		if (i == images.size() - 1) {
				buffer.append(url);
			} else {
				String urlTemp = url + ";";
				buffer.append(urlTemp);
			}
		}
		return String.valueOf(buffer);
    }

	/**
	 * Posts the file attachment ids for the new notice; the response is observed but not used, and
	 * nothing is sent when buildAttachmentJson returns null.
	 */
	private void uploadAttachmentActive(int noticeId, NoticeInfo noticeInfo) {
        String json = buildAttachmentJson(noticeId, noticeInfo);
        if(json != null) {
            noticeViewModel.fetchResultByKey(json).observe(this, new Observer<Resource2<Result<String>>>() {
				@Override
				public void onChanged(@Nullable Resource2<Result<String>> resourceResult) {

				}
			});
        }
    }

	/**
	 * Fetches the sent notice from the server and then does the follow-up work: the file
	 * attachment call and creating or updating reminders.
	 */
	private void uploadAttachments(final int noticeId, final String sid, final List<Attachment> remindList,
			final NoticeInfo notice) {
		noticeViewModel.fetchMsgNotice(noticeId + "", sid, null, "1").observe(this, new Observer<Resource2<TMsg<NoticeInfo>>>() {
			@Override
			public void onChanged(@Nullable Resource2<TMsg<NoticeInfo>> resource) {
				if (resource.isSuccess()) {
					TMsg<NoticeInfo> result = resource.data;
					if (result == null) {
						return;
					}
					// Only result 1 runs the attachment and reminder steps, but onSendSuccess runs
					// for any non-null body.
					if (result.getResult() == 1) {
						uploadAttachmentActive(noticeId, notice);
						NoticeInfo info = result.getMsg();
						if (!remindList.isEmpty()) {
							List<RemindBean> beans = new ArrayList<>();
							List<Attachment> pendingList = new ArrayList<>();
							String attJson = null;
							// The attachment JSON sent with reminders is built once, from the
							// server's copy of the notice, and shared by all of them.
							for (Attachment att : remindList) {
								if (attJson == null) {
									AttachmentConverter converter = null;
									Attachment attachment  = converter.toAttachment(info);
									Gson gson = GsonProvider.get();
									attJson = NBSGsonInstrumentation.toJson(gson, attachment);
								}
								AttRemind remind = att.getAtt_remind();
								if (remind == null) {
									continue;
								}
								if (remind.getRemindId() == 0) {// remindId为0表示提醒还未上传
									if (remind.getRemindBean() != null) {
										// Reminders still to be uploaded are collected so their
										// server ids can be written back below.
										pendingList.add(att);
										beans.add(remind.getRemindBean());
									}
								}else {
									// Reminders that already have a server id are updated, keyed
									// by their creation time, with the new attachment JSON.
									Long editTime = att.getAtt_remind().getCreatTime();
									String extraTeamBeanJson = attJson;
									RemindSender.updateRemind(activity, editTime, extraTeamBeanJson);
								}
							}
							// New reminders are created in one batch. Returned beans are matched
							// by reference, so only beans that addReminds returns as the same
							// instances get their id written back and their bean cleared.
							if (!beans.isEmpty()) {
								List<RemindBean> doneBeans = RemindSender.addReminds(activity, beans, attJson);
								for (Attachment att : pendingList) {
									AttRemind remind = att.getAtt_remind();
									for (RemindBean bean : doneBeans) {
										if (bean == remind.getRemindBean()) {
											remind.setRemindId(bean.getId());
											remind.setRemindBean(null);
										}
									}
								}
							}
						}
					}

					// Runs after the reminder work, so the next auto-send starts only after it.
					onSendSuccess(notice);
				}
			}
		});

	}

	/**
	 * Returns null when the notice has no type 15 attachments or the JSON cannot be built.
	 * Otherwise it builds an object with "noticeid" and an "activeids" array holding one
	 * {"activeid": ...} per attachment.
	 */
	private String buildAttachmentJson(int noticeId, NoticeInfo noticeInfo) {
	    ArrayList<Attachment> fileList = getFileAttachments(noticeInfo);
	    if (fileList.isEmpty()) {
            return null;
        }
	    String json = null;
	    try {
            JSONObject jo = new JSONObject();
            jo.put("noticeid", noticeId + "");
            JSONArray jsonArray = new JSONArray();

            for (Attachment att : fileList) {
                JSONObject ajson = new JSONObject();
                ajson.put("activeid", AttachmentTitleHelper.getActiveId(att));
                jsonArray.put(ajson);
            }
            jo.put("activeids", jsonArray);
            json = NBSJSONObjectInstrumentation.toString(jo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

	/**
	 * Ties each red packet attachment (type 19) to the sent notice by posting them to the
	 * attachment update URL; without any it does nothing.
	 */
	private void sendRedPacket(String mSid, NoticeInfo notice) {
		List<Attachment> rpList = new ArrayList<Attachment>();
		ArrayList<Attachment> atList = notice.getList_attachment();
		if (atList != null) {
			for (Attachment att : atList) {
				if (att.getAttachmentType() == 19) {
					rpList.add(att);
				}

			}
		}
		if (rpList.isEmpty()) {
			return;
		}
		// One parameter object, with the notice id, the name from getNoticeTitle and stype "5", is
		// serialized into the "attachs" field of every red packet entry.
		RedPaperParam param = new RedPaperParam();
		param.setSid(mSid);
		String name = getNoticeTitle(notice);
		param.setName(name);
		param.setStype("5");

		JSONArray objects = new JSONArray();
		try {
			for (Attachment att : rpList) {
				AttRedPacket rp = att.getAtt_red_packet();
				JSONObject json = new JSONObject();
				json.put("id", rp.getId());
                Gson gson = GsonProvider.get();
                String attach = NBSGsonInstrumentation.toJson(gson, param);
				json.put("attachs", attach);
				objects.put(json);
			}
			// The array is posted as one "redpacketAttach" field, once for all red packets, and a
			// JSON error skips the post.
			if (objects.length() > 0) {
				String url = ApiUrls.updateAttachsUrl();
				HashMap<String, String> fieldsMap = new HashMap<String, String>();
				fieldsMap.put("redpacketAttach", NBSJSONArrayInstrumentation.toString(objects));
				PostRequests.post(this, url, fieldsMap, null);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		// The tracing instrumentation calls come before or around the matching super call in each
		// lifecycle override here, keeping its session in step with the fragment.
		NBSFragmentSession.getInstance().fragmentSessionPause(NoticeToBeSendFragment.class.getName(),this);
		super.onPause();
	}

	@Override
	public void onStart() {
		NBSFragmentSession.getInstance().fragmentSessionStarted(NoticeToBeSendFragment.class.getName(),"com.elnoren.mobile.notify.ui.NoticeToBeSendFragment",this);
		super.onStart();
		NBSFragmentSession.fragmentStartEnd(NoticeToBeSendFragment.class.getName(),"com.elnoren.mobile.notify.ui.NoticeToBeSendFragment");
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		NBSFragmentSession.setUserVisibleHint(isVisibleToUser,NoticeToBeSendFragment.class.getName());
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * Starts tracing before the base onCreate runs and marks its end afterwards.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracingInFragment(NoticeToBeSendFragment.class.getName());
		super.onCreate(savedInstanceState);
		NBSFragmentSession.fragmentOnCreateEnd(NoticeToBeSendFragment.class.getName());
	}

	@Override
	public void onResume() {
		NBSFragmentSession.fragmentSessionResumeBegin(NoticeToBeSendFragment.class.getName(),"com.elnoren.mobile.notify.ui.NoticeToBeSendFragment");
		super.onResume();
		NBSFragmentSession.fragmentSessionResumeEnd(NoticeToBeSendFragment.class.getName(),"com.elnoren.mobile.notify.ui.NoticeToBeSendFragment");
	}

}
