/*
 * Drives a RecyclerView of course chapters. Layer-1 knowledge entries become section headers with
 * an expand arrow. Deeper entries become lesson rows with a bullet label, a status icon, a
 * current-reading marker and controls to cache the entry's attachment videos. Caching runs in
 * three steps: a background request fetches each attachment's HD video address, a
 * VideoDownloadThread on the adapter's single-thread executor downloads it into a temp file, and
 * its VideoDownloadCallback moves the finished file into the video folder and updates the row. Two
 * static maps, downloadTasks keyed by attachment objectid and downloadProgress keyed by knowledge
 * id, are shared by every adapter instance, so a row bound later can reattach to a running
 * download and show its progress.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.StatFs;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.bookshelf.view.RoundProgressBar;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.common.model.Attachment;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.fanya.common.model.KnowledgeShowStatus;
import com.elnoren.library.network.ApiDataEmptyException;
import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.bean.CloudMediaResponse;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import app.file.util.StorageDirs;
import app.common.util.tools.DensityUtil;
import app.swipeback.PopupManager;
import app.cache.store.Logger2;
import app.core.video.data.DownloadRecordDao;
import app.core.video.download.DownloadListener;
import app.core.video.download.FileDownloader;
import app.study.download.cache.DownloadCache;
import app.base2.util.StringUtils2;
import app.dalnetia.mirror.MirrorResolver;
import app.image3.PreferenceUtils;
import app.util2.ToastUtils2;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;
import app.dalnetia.api.CloudUrls;
import app.dalnetia.api.TokenManager;
import app.json.GsonFactory;
import app.net.http.HttpHelper;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The adapter never adds or removes entries of knowledgeList itself; each position maps straight
 * to one list element.
 */
public class CourseKnowledgeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
	public List<Knowledge> knowledgeList;
	public Context context;
	/**
	 * Read on every bind (bullet format, state, isfiled, mirror flag, fid), so setClazz must be
	 * called before the first bind or binding throws a NullPointerException.
	 */
	public Clazz clazz;
	public OnKnowledgeClickListener clickListener;
	public static int downloadRequestCode = 22112;
	public static int deleteRequestCode = 22113;
	public boolean editMode;//是否处于编辑模式
	/**
	 * Index of the lesson row picked by selectKnowledge, or -1 when no row qualifies; it is reset
	 * on every call.
	 */
	public int selectedPosition = -1;
	/**
	 * Compared with each lesson's id during bind to decide which row shows the current-item
	 * marker.
	 */
	public String selectedKnowledgeId = "";
	public OnKnowledgeCheckListener checkListener;
	/**
	 * Static so running downloads survive the adapter being recreated; bind looks tasks up here by
	 * attachment objectid and points their callbacks at the new row holder.
	 */
	public static Map<String, VideoDownloadThread> downloadTasks;
	public DownloadRecordDao downloadManager;//下载管理实例
	/**
	 * Knowledge id -> attachment objectid -> {"exist": bytes done, "total": total bytes}. An entry
	 * for a knowledge id means its row is in the downloading state; an empty inner map means that
	 * attachment has not reported progress yet.
	 */
	public static Map<String, Map<String, Map<String, Integer>>> downloadProgress;
	/**
	 * Per adapter instance: once the user accepts mobile-data downloading, it stays true until
	 * this adapter is discarded.
	 */
	public boolean mobileDownloadAllowed = false;//当前连接移动的3G/4G网络是否仍然允许下载
	public final SparseBooleanArray expandedItems = new SparseBooleanArray();
	/**
	 * One worker per adapter, so queued download tasks for all attachments run strictly one after
	 * another.
	 */
	public ExecutorService downloadExecutor = Executors.newSingleThreadExecutor();


	
	public CourseKnowledgeAdapter(Context context, List<Knowledge> knowledgeList) {
		this.knowledgeList = knowledgeList;
		this.context = context;
		// The static maps are created only by the first adapter; later instances reuse the same
		// maps and their contents.
		if(downloadTasks == null) {
			downloadTasks = new HashMap<String, VideoDownloadThread>();
		}
		downloadManager = DownloadRecordDao.getInstance(context);
		if(downloadProgress == null) {
			downloadProgress = new HashMap<>();
		}
	}
	
	public int getItemCount() {
		return knowledgeList.size();
	}
	
	@Override
	public int getItemViewType(int position) {
		// Layer 1 is a section header; every other layer is treated as a lesson row.
		Knowledge k = (Knowledge)getKnowledge(position);
		if(k.layer == 1) {
			return ItemType.KNOWLEDGE_NODE.ordinal();
		} else {
			return ItemType.KNOWLEDGE_SUB.ordinal();
		}
	}
	
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		final Knowledge knowledge = (Knowledge)getKnowledge(position);
		// Dispatch by holder class rather than by view type; onCreateViewHolder guarantees the two
		// agree.
		if(holder instanceof NodeViewHolder) {
			bindNodeViewHolder((NodeViewHolder)holder, knowledge, position);
		} else {
			bindSubViewHolder((SubViewHolder)holder, knowledge, position);
		}
	}
	
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if(viewType == ItemType.KNOWLEDGE_NODE.ordinal()) {
			View view = LayoutInflater.from(context).inflate(R.layout.item_course_knowledge_node, parent,false);
			NodeViewHolder holder = new NodeViewHolder(view);
			return holder;
		} else {
			View view = LayoutInflater.from(context).inflate(R.layout.item_course_knowledge_sub, parent,false);
			SubViewHolder holder = new SubViewHolder(view);
			return holder;
		}
	}
	
	public Object getKnowledge(int position) {
		return knowledgeList.get(position);
	}
	
	private void bindNodeViewHolder(NodeViewHolder holder, final Knowledge knowledge, final int position) {
		// The divider is shown only in edit mode; setEditMode alone does not refresh rows, so a
		// rebind is needed for it to take effect.
		if(editMode) {
			holder.dividerView.setVisibility(View.VISIBLE);
		} else {
			holder.dividerView.setVisibility(View.GONE);
		}
		
		holder.partNodeView.setVisibility(View.VISIBLE);
		holder.partTitleView.setText(knowledge.name);

		// An empty or "Number" bullet format shows the label; "Dot" clears it; any other value
		// leaves the text unchanged.
		if(StringUtils3.isEmpty(clazz.course.bulletformat)||StringUtils3.isEqual("Number", clazz.course.bulletformat)){
			holder.partIndexView.setText(knowledge.label);
		}else if (StringUtils3.isEqual("Dot", clazz.course.bulletformat)){
			holder.partIndexView.setText("");		
		}
		
		// The listener runs first and the arrow is redrawn afterwards, so it reflects the
		// expansion state the listener leaves on the knowledge. Nothing happens when no click
		// listener is set.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(clickListener!=null){
					clickListener.onItemSelected(position, knowledge);
					ArrayList<Knowledge> list=knowledge.childList;
					if(list !=null&&!list.isEmpty()){
						holder.statusIconView.setVisibility(View.VISIBLE);
						if(knowledge.isExpanded()){
							holder.statusIconView.setImageResource(R.drawable.group_expand_arrow_up);
						}else{
							holder.statusIconView.setImageResource(R.drawable.group_unexpand_arrow_down);
						}
					}else{
						holder.statusIconView.setVisibility(View.GONE);
					}
				}
			}
		});
		// Same behaviour as a click on the whole row, so tapping the arrow alone also selects and
		// toggles.
		holder.statusIconView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(clickListener!=null){
					clickListener.onItemSelected(position, knowledge);
					ArrayList<Knowledge> list=knowledge.childList;
					if(list !=null&&!list.isEmpty()){
						holder.statusIconView.setVisibility(View.VISIBLE);
						if(knowledge.isExpanded()){
							holder.statusIconView.setImageResource(R.drawable.group_expand_arrow_up);
						}else{
							holder.statusIconView.setImageResource(R.drawable.group_unexpand_arrow_down);
						}
					}else{
						holder.statusIconView.setVisibility(View.GONE);
					}
				}
			}
		});
		// Initial arrow state for this bind: hidden when there are no children, otherwise up when
		// expanded and down when collapsed.
		ArrayList<Knowledge> list=knowledge.childList;
		if(list !=null&&!list.isEmpty()){
			holder.statusIconView.setVisibility(View.VISIBLE);
			if(knowledge.isExpanded()){
				holder.statusIconView.setImageResource(R.drawable.group_expand_arrow_up);
			}else{
				holder.statusIconView.setImageResource(R.drawable.group_unexpand_arrow_down);
			}
		}else{
			holder.statusIconView.setVisibility(View.GONE);
		}
	}
	
	private void bindSubViewHolder(final SubViewHolder holder, final Knowledge knowledge, final int position) {
		if(editMode) {
			holder.dividerView.setVisibility(View.VISIBLE);
		} else {
			holder.dividerView.setVisibility(View.GONE);
		}
		
		// Saves this lesson as the reading position before notifying the listener; the handler is
		// inert without a click listener.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(clickListener!=null){
					selectKnowledge(knowledge, true);
					clickListener.onItemClick(position, knowledge);
				}	
			}
		});
		
		holder.titleView.setPadding(0, 0, DensityUtil.dp2px(context, 50.0F), 0);
		holder.titleView.setText(knowledge.name);
		// Clears any job count a recycled view may still show; only the yellow states below set it
		// again.
		holder.iconView.setText("");
		
		holder.iconView.setVisibility(View.VISIBLE);
		holder.jobProgressLayout.setVisibility(View.GONE);
		if(StringUtils3.isEmpty(clazz.course.bulletformat) || StringUtils3.isEqual("Number", clazz.course.bulletformat)){
			holder.subIndexView.setVisibility(View.VISIBLE);
			holder.subIndexView.setText(knowledge.label);
		}else if(StringUtils3.isEqual("Dot", clazz.course.bulletformat)){
			holder.subIndexView.setVisibility(View.GONE);
			holder.subIndexView.setText("");		
		}
		// Recomputes selectedPosition and selectedKnowledgeId from the saved preference on every
		// bind without writing anything.
		selectKnowledge(knowledge,false);
		
		if(StringUtils3.isEqual(selectedKnowledgeId, (knowledge).id)){//当前记录点是选中的记录点
			holder.currentItemView.setVisibility(View.VISIBLE);
			holder.checkView.setVisibility(View.GONE);
		}else{
			// INVISIBLE rather than GONE keeps the marker's space, so titles line up across rows;
			// the check view is hidden in both branches.
			holder.currentItemView.setVisibility(View.INVISIBLE);
			holder.checkView.setVisibility(View.GONE);
		}
		
		holder.checkView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(checkListener!=null){
					checkListener.onCheck(knowledge);
				}
			}
		});
		
		// Rows without attachments have nothing to cache, so all three download controls are
		// hidden.
		if(getAttachments(knowledge).size() ==0) {
			holder.downloadView.setVisibility(View.GONE);
			holder.removeView.setVisibility(View.GONE);
			holder.statusLayout.setVisibility(View.GONE);
		} else {
			// A knowledge whose status is "close" gets no download button, but the cache-state
			// checks below can still show the status or remove view.
			if(!StringUtils3.isEqual("close",knowledge.status)){
				holder.downloadView.setVisibility(View.VISIBLE);
			}else{
				holder.downloadView.setVisibility(View.GONE);
			}
			holder.removeView.setVisibility(View.GONE);
			holder.statusLayout.setVisibility(View.GONE);

			//已经缓存的文件大小
			long size = 0;
			//已经缓存的视频数量
			int count = 0;
			// Counts attachments that still have a temp file, which marks a started but unfinished
			// download.
			int failCount = 0;
			
			for (Attachment att : getAttachments(knowledge)) {
				// A live task means the download was started by an earlier bind; its callback is
				// pointed at this holder so progress and completion update the row now on screen.
				VideoDownloadThread thread = downloadTasks.get(att.objectid);
				if(thread != null) {
					//下载线程还在
					VideoDownloadCallback old = (VideoDownloadCallback) thread.getListener();
					old.setHolder(holder);
					old.setContext(context);
					old.setView(holder.itemView);
				}
				
				// Finished videos live in the external files "video" folder and in-progress ones
				// in the external cache "temp" folder, both named objectid + ".mp4".
				File file = new File(StorageDirs.externalFilesSubdirectory(context, "video").getDirectory(), att.objectid+".mp4");
				File downloadFile = new File(StorageDirs.externalCacheSubdirectory(context, "temp").getDirectory(), att.objectid+".mp4");
				if(file.exists()) {
					size += file.length();
					count++;
				} 
				if(downloadFile.exists()) {
					failCount++;
				} 
			}

			// A progress entry takes priority over the temp-file check: the row shows the ring
			// with the combined percentage.
			Map<String, Map<String, Integer>> progressMap = downloadProgress.get(knowledge.id);

			if(progressMap != null) {
				holder.downloadView.setVisibility(View.GONE);
				holder.removeView.setVisibility(View.GONE);
				holder.statusLayout.setVisibility(View.VISIBLE);

				int total = 0, progress = 0;
				float rate = 0f;
				for(Map<String, Integer> map : progressMap.values()) {
					// Attachments that have not reported yet get zeros so the unboxing below does
					// not hit a missing key.
					if(map.size() == 0) {
						map.put("exist", 0);
						map.put("total", 0);
					}


					progress += map.get("exist");
					total += map.get("total");
				}
				// Example: one attachment at exist 30 / total 100 and one not yet reported (0/0)
				// gives 30/100, so 0.3 and a ring at 30. With all totals 0 the float division
				// yields NaN and the int cast gives 0.
				rate = (float)progress / (float)total;
				holder.progressView.setProgress((int)(rate * 100));
			} else {
				// With no progress entry, leftover temp files still show the status layout, and
				// tapping it clears them.
				if(failCount > 0) {
					holder.downloadView.setVisibility(View.GONE);
					holder.removeView.setVisibility(View.GONE);
					holder.statusLayout.setVisibility(View.VISIBLE);
				}
			}
			
			// Checked last so it overrides the states above: when every attachment has a finished
			// file, the remove button shows their combined size.
			if(count == getAttachments(knowledge).size()) {
				holder.removeView.setVisibility(View.VISIBLE);
				holder.downloadView.setVisibility(View.GONE);
				holder.statusLayout.setVisibility(View.GONE);
				String sizeStr = formatFileSize(size);
				holder.removeView.setText(sizeStr);
			} 

		}
	
		
		// The icon and title colour follow the show status; an OPEN lesson is painted yellow with
		// the unfinished job count only when clazz.state or clazz.isfiled equals 1.
		if(knowledge.getShowStatus() == KnowledgeShowStatus.LOCK){
			holder.iconView.setBackgroundResource(R.drawable.locknode);
			holder.titleView.setTextColor(context.getResources().getColor(com.gartetor.R.color.normal_title_color));
		}else if(knowledge.getShowStatus() == KnowledgeShowStatus.OPEN){
			holder.iconView.setBackgroundResource(R.drawable.whitenode);
			if(clazz.state == 1 || clazz.isfiled == 1){
				if(knowledge.jobUnfinishedCount > 0){
					holder.iconView.setBackgroundResource(R.drawable.yellownode);
					holder.iconView.setText(knowledge.jobUnfinishedCount+"");
				}else{
					holder.titleView.setTextColor(context.getResources().getColor(com.gartetor.R.color.normal_title_color));
				}
			} else {
				holder.titleView.setTextColor(context.getResources().getColor(com.gartetor.R.color.normal_title_color));
			}
		}else if(knowledge.getShowStatus() == KnowledgeShowStatus.ALREADY_READ){
			holder.iconView.setBackgroundResource(R.drawable.greennode);
			holder.titleView.setTextColor(context.getResources().getColor(com.gartetor.R.color.normal_title_color));
		}else if(knowledge.getShowStatus() == KnowledgeShowStatus.JOB_NOT_OVER){
			holder.iconView.setBackgroundResource(R.drawable.yellownode);
			holder.iconView.setText(knowledge.jobUnfinishedCount+"");

			holder.titleView.setTextColor(context.getResources().getColor(com.gartetor.R.color.normal_title_color));
		}else if(knowledge.getShowStatus() == KnowledgeShowStatus.CAN_NOT_LOOK){
			holder.iconView.setBackgroundResource(R.drawable.graynode);
			holder.titleView.setTextColor(context.getResources().getColor(com.gartetor.R.color.divider_line));

			holder.downloadView.setVisibility(View.GONE);
			holder.removeView.setVisibility(View.GONE);
			holder.statusLayout.setVisibility(View.GONE);
		}


		holder.downloadView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				downloadWithWifiCheck(knowledge, holder);
			}
		});

		// Tapping the status layout (ring or leftover temp) stops and discards the download for
		// all of the lesson's attachments.
		holder.statusLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				removeCachedVideos(knowledge, holder);
			}
		});

		// Handlers are reattached on every bind, so each one captures the knowledge and holder of
		// the current binding.
		holder.removeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//缓存完成的视频进行删除操作
				showDeleteDialog(knowledge, holder);
			}
		});
	}

	/**
	 * Off Wi-Fi the user must confirm mobile-data use once; confirming sets the flag, so later
	 * downloads from this adapter skip the dialog.
	 */
	private void downloadWithWifiCheck(final Knowledge knowledge, final SubViewHolder holder) {
		if (!StringUtils2.isWifiConnected(context) && !mobileDownloadAllowed) {
			CustomerDialog dialog = new CustomerDialog(context);
			dialog.setMessage(context.getResources().getString(R.string.comment_no_wifi_message_without_size))
					.setOkButton(R.string.dialog_down_course_chapter, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							mobileDownloadAllowed = true;
							fetchVideoUrl(knowledge, holder);
						}
					}).setCancelButton(com.gartetor.R.string.dialog_cancel_button, null);

			dialog.show();
		} else {
			fetchVideoUrl(knowledge, holder);
		}
	}

	/**
	 * Cancel stops a running downloader, and setPaused(true) makes a task still queued on the
	 * executor skip its run body. Then the task, its record and both files are removed.
	 */
	private void removeCachedVideos(Knowledge knowledge, SubViewHolder holder) {
		for (Attachment attachment : getAttachments(knowledge)) {
			VideoDownloadThread task = downloadTasks.get(attachment.objectid);
			if (task != null) {
				task.cancel();
				task.setPaused(true);
			}
			downloadTasks.remove(attachment.objectid);
			downloadManager.remove(attachment.objectid);

			File video = new File(StorageDirs.externalFilesSubdirectory(context, "video").getDirectory(), attachment.objectid + ".mp4");
			File tmpFile = new File(StorageDirs.externalCacheSubdirectory(context, "temp").getDirectory(), attachment.objectid + ".mp4");
			if (video.exists()) {
				video.delete();
			}
			if (tmpFile.exists()) {
				tmpFile.delete();
			}
		}
		// Dropping the progress entry together with the files returns the row to the plain
		// download button on its next bind as well.
		downloadProgress.remove(knowledge.id);
		holder.downloadView.setVisibility(View.VISIBLE);
		holder.removeView.setVisibility(View.GONE);
		holder.statusLayout.setVisibility(View.GONE);
	}

	/**
	 * The progress entry is registered before any request is sent, so a rebind during the fetch
	 * already shows the status ring.
	 */
	private void fetchVideoUrl(Knowledge knowledge, SubViewHolder holder) {
		Map<String, Map<String, Integer>> map = new HashMap<String, Map<String, Integer>>();
		downloadProgress.put(knowledge.id, map);

		for (Attachment attachment : getAttachments(knowledge)) {
			// Empty per-attachment maps are filled with zeros by bind and onProgress until real
			// numbers arrive.
			map.put(attachment.objectid, new HashMap<String, Integer>());
			// One request per attachment on the shared thread pool; the attachment objectid is
			// passed as params[0].
			new AsyncTask<String, Void, String>() {

				@Override
				protected String doInBackground(String... params) {
					try {
						// TokenManager is a shared instance, so its token type and fid are set
						// from this course before the URL is built.
						TokenManager.getInstance().setTokenType(clazz.course.isMirror);
						TokenManager.getInstance().setAccountFid(clazz.course.fid);
						// The mirror address is resolved only when isMirror is 1; otherwise an
						// empty base is passed to getMediaInfoUrl.
						String result = HttpHelper.get(CloudUrls.getMediaInfoUrl(clazz.course.isMirror == 1 ? MirrorResolver.resolveYunPanUrl(
								clazz.course.fid, clazz.course.isMirror, "") : "", AccountManager.getInstance().getCurrentAccount()
								.getPuid(), "", params[0], TokenManager.getInstance().getToken()));
						if (StringUtils2.isEmpty(result)) {
							throw new ApiDataEmptyException();
						}
						CloudMediaResponse rsp = GsonFactory.fromJson(result, CloudMediaResponse.class);
						// Only a result code of 1 with data counts as success; an empty body, a
						// parse failure or any exception ends as null.
						if (rsp != null && rsp.getResult() == 1 && rsp.getData() != null) {
							return rsp.getData().getHd();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(String result) {
					// If the activity is closing, the entry is dropped without starting a download
					// or touching the views.
					if (CommonUtils2.isActivityFinishing(context)) {
						downloadProgress.remove(knowledge.id);
						return;
					}
					if (result != null) {
						startDownloadTask(result, attachment, holder, knowledge);
					} else {
						// A failure for any one attachment drops the whole lesson's progress entry
						// and resets the row, even when other attachments succeed.
						downloadProgress.remove(knowledge.id);
						holder.downloadView.setVisibility(View.VISIBLE);
						holder.removeView.setVisibility(View.GONE);
						holder.statusLayout.setVisibility(View.GONE);
						ToastUtils2.showError(context, "获取视频下载地址失败！");
					}
					super.onPostExecute(result);
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, attachment.objectid);
		}
	}
	private void showDeleteDialog(final Knowledge knowledge, final SubViewHolder holder) {
		CustomerDialog dialog = new CustomerDialog(context);
		dialog.setMessage("确定删除该缓存视频吗？")
				.setOkButton(R.string.common_delete, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// Deletes the finished video files and forgets their records and tasks;
						// temp files are left untouched.
						for (Attachment attachment : getAttachments(knowledge)) {
							downloadManager.remove(attachment.objectid);
							downloadTasks.remove(attachment.objectid);

							File video = new File(StorageDirs.externalFilesSubdirectory(context, "video").getDirectory(), attachment.objectid + ".mp4");
							if (video.exists()) {
								video.delete();
							}
						}
						downloadProgress.remove(knowledge.id);
						holder.downloadView.setVisibility(View.VISIBLE);
						holder.removeView.setVisibility(View.GONE);
						holder.statusLayout.setVisibility(View.GONE);
					}
				}).setCancelButton(com.gartetor.R.string.dialog_cancel_button, null);

		dialog.show();
	}
	
	public int getSelectedPosition() {
		return selectedPosition;
	}
	
	/**下载文件*/
	private void startDownloadTask(String data, final Attachment att, final SubViewHolder holder, final Knowledge knowledge) {
		// downloadProgress is assigned by the constructor, so this branch runs in practice; the
		// row switches to the ring before the task is queued.
		if(downloadProgress != null) {
			holder.downloadView.setVisibility(View.GONE);
			holder.removeView.setVisibility(View.GONE);
			holder.statusLayout.setVisibility(View.VISIBLE);

			File downloadFile = new File(StorageDirs.externalCacheSubdirectory(context, "temp").getDirectory(), att.objectid+".mp4");
			File currentFile = new File(StorageDirs.externalFilesSubdirectory(context, "video").getDirectory(), att.objectid+".mp4");
			VideoDownloadCallback downloadCallback = new VideoDownloadCallback(context, holder, att, knowledge, currentFile, downloadFile);
			VideoDownloadThread task = new VideoDownloadThread(downloadCallback);
			// The media address from the request goes into path and the temp file's absolute path
			// into url; run() hands both to FileDownloader in that order.
			task.setPath(data);
			task.setObjectId(att.objectid);
			task.setUrl(new File(StorageDirs.externalCacheSubdirectory(context, "temp").getDirectory(), att.objectid+".mp4").getAbsolutePath());
			task.setThreadCount(0);
			
			// The task is queued on the single-thread executor instead of being started as its own
			// thread, and is then registered under its objectid so bind and the cancel paths can
			// find it.
			downloadExecutor.execute(task);
			downloadTasks.put(att.objectid, task);
		}
	}
	
	/**
	 * Runs one attachment download: it asks the downloader for the size, checks free space,
	 * downloads into the temp file and reports to its listener.
	 */
	public class VideoDownloadThread extends Thread {
		public String path;
		/**
		 * Kept as int, so sizes reported by the downloader are limited to the int range.
		 */
		public int fileSize;	//下载文件的大小（字节）
		public FileDownloader downloader = null;
		public boolean paused = false;
		public String objectId;
		public int threadCount;
		public String url;
		public DownloadListener listener;
		
		public VideoDownloadThread(DownloadListener callback) {
			this.listener = callback;
		}
		
		public void setPaused(boolean paused) {
			this.paused = paused;
		}
		
		public void setUrl(String url) {
			this.url = url;
		}
		
		public void setObjectId(String objectId) {
			this.objectId = objectId;
		}
		
		/**
		 * Free bytes on the external files volume, computed as available blocks times block size;
		 * for example 1,000,000 blocks of 4096 bytes give 4,096,000,000 bytes.
		 */
		public long getAvailableSpace() {
			File path = StorageDirs.externalFilesDirectory(context).getDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			Logger2.getLogger().i("downloadVideo", "SDCard block size===============" + blockSize);
			Logger2.getLogger().i("downloadVideo", "SDCard available block count===============" + availableBlocks);
			return availableBlocks * blockSize;

		}
		
		public String getObjectId() {
			return objectId;
		}
		
		public boolean isPaused() {
			return paused;
		}
		
		/**
		 * Only affects a download already in progress; before run() creates the downloader this
		 * does nothing.
		 */
		public void cancel() {
			if(downloader != null) {
				downloader.stop();
			}
		}
		
		public void run() {
			// The paused flag is read once at start, so setting it later does not stop a running
			// download; cancel does.
			if(!paused) {
				downloader = new FileDownloader(downloadManager, objectId, path, url, 1, threadCount);
				try {
					downloader.setListener(listener);
					fileSize = downloader.getFileSize();
					// A size of zero or less is treated as an error and the download is never
					// attempted.
					if (fileSize <= 0) {
						listener.onError(objectId, null);
						return;
					}
					//文件大小回调
					listener.onFileSize(objectId, fileSize);
					//判断手机内存是否有足够的空间
					if (getAvailableSpace() < fileSize) {
						// The space check runs after onFileSize, so the callback already knows the
						// expected length.
						listener.onNoSpace(objectId);
						return;
					}
					Logger2.getLogger().i("downloadVideo", "File Service fileSize " + fileSize);

					downloader.download();
					// onComplete fires only when the downloader reports itself finished; a
					// download stopped by cancel ends without a callback.
					if (downloader.isFinished()) {
						if (listener != null) {
							listener.onComplete(objectId);
						}
						Logger2.getLogger().i("downloadVideo", objectId + " download finished" + "11111111111111111");
					}
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		}
		
		public void setPath(String path) {
			this.path = path;
		}
		
		public int getFileSize() {
			return fileSize;
		}
		
		public String getPath() {
			return path;
		}
		
		public void setThreadCount(int count) {
			threadCount = count;
		}
		
		public DownloadListener getListener() {
			return listener;
		}
		
		public void setListener(DownloadListener listener) {
			this.listener = listener;
		}
	}
	
	/**
	 * Bridges a download back to its lesson row. Bind may replace the holder, context and view,
	 * and every view change is posted with runOnUiThread.
	 */
	public class VideoDownloadCallback implements DownloadListener {

		public Context context;
		public SubViewHolder holder2;
		public Attachment attachment;
		public Knowledge knowledge;
		public File videoFile;
		public File tempFile;
		/**
		 * Holds the row's itemView set through setView, which is separate from holder2, the row's
		 * view holder.
		 */
		public View holder;

		/**
		 * Set by onFileSize and compared with the temp file length in onComplete.
		 */
		public int fileSize;
		
		public VideoDownloadCallback(Context context, SubViewHolder holder, Attachment attachment, Knowledge knowledge, File videoFile, File tempFile) {
			this.context = context;
			this.holder2 = holder;
			this.attachment = attachment;
			this.knowledge = knowledge;
			this.videoFile = videoFile;
			this.tempFile = tempFile;
		}

		@Override
		public void onQueueFull(String id) {
			
		}

		@Override
		public void onComplete(String id) {
			try {
				Logger2.getLogger().i("downloadVideo", "下载完成！！！");
				// A temp file whose length differs from the announced size counts as a failed
				// download; every attachment of the lesson is then stopped and its files and
				// records are removed.
				if(tempFile.length() != fileSize) {
					for (Attachment attachment : getAttachments(knowledge)) {
						VideoDownloadThread task = downloadTasks.get(attachment.objectid);
						if(task != null) {
							task.cancel();
						}
						downloadTasks.remove(attachment.objectid);
						downloadManager.remove(attachment.objectid);

						File video = new File(StorageDirs.externalFilesSubdirectory(CourseKnowledgeAdapter.this.context, "video").getDirectory(), attachment.objectid+".mp4");
						File tmpFile = new File(StorageDirs.externalCacheSubdirectory(CourseKnowledgeAdapter.this.context, "temp").getDirectory(), attachment.objectid+".mp4");
						if(video.exists()) {
							video.delete();
						}
						if(tmpFile.exists()) {
							tmpFile.delete();
						}
					}
					// The whole lesson's progress entry goes, so a later bind shows the download
					// button again.
					downloadProgress.remove(knowledge.id);

					((Activity)context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastUtils2.showError(CourseKnowledgeAdapter.this.context, "下载文件失败！");
							
							holder2.downloadView.setVisibility(View.VISIBLE);
							holder2.removeView.setVisibility(View.GONE);
							holder2.statusLayout.setVisibility(View.GONE);

						}
					});
					return;
				}
				
				// The video folder may not exist yet on the first download, and renameTo cannot
				// create missing parent folders.
				if(!videoFile.getParentFile().exists()) {
					videoFile.getParentFile().mkdirs();
				}
				// The file is moved rather than copied, so the temp file disappears and bind stops
				// counting it as a failed download.
				tempFile.renameTo(videoFile);
				if(videoFile.exists()) {
					try {
						// Registering with DownloadCache runs on its own thread; the contains
						// check avoids adding the same path twice.
						new Thread() {
							@Override
							public void run() {
								if(!DownloadCache.getInstance().contains(videoFile.getAbsolutePath())) {
									DownloadCache.getInstance().add(context, videoFile.getAbsolutePath());
								}
							}
						}.start();
					} catch (Exception e) {
						Logger2.getLogger().e("NewKnowledgeAdapter", Log.getStackTraceString(e));
					}
				}
				
				// Counts finished files across all the lesson's attachments; the row switches to
				// the remove button only when the last one arrives.
				long size = 0;
				int count = 0;
				for (Attachment att : getAttachments(knowledge)) {
					File file = new File(StorageDirs.externalFilesSubdirectory(CourseKnowledgeAdapter.this.context, "video").getDirectory(), att.objectid+".mp4");
					if(file.exists()) {
						size += file.length();
						count++;
					}
				}
				
				// Multi-attachment lessons keep their ring until every file is in place, because
				// the progress entry is dropped only here.
				if(count == getAttachments(knowledge).size()) {
					final String sizeStr = formatFileSize(size);
					downloadProgress.remove(knowledge.id);
					((Activity)context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							holder2.downloadView.setVisibility(View.GONE);
							holder2.removeView.setVisibility(View.VISIBLE);
							holder2.statusLayout.setVisibility(View.GONE);
							holder2.removeView.setText(sizeStr);
							ToastUtils2.showInfo(CourseKnowledgeAdapter.this.context, "缓存后的视频，学习仍需网络，但不再消耗视频流量。");
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onProgress(String id, int total, int complete) {
			// Stores this attachment's byte counts, then recomputes the lesson's overall
			// percentage across all attachments, as bind does.
			if(downloadProgress != null) {
				 Map<String, Map<String, Integer>> progressMap = downloadProgress.get(knowledge.id);
				 if(progressMap != null) {
					 // The inner map was created by fetchVideoUrl for every attachment of the
					 // lesson, so it exists for any objectid of that lesson.
					 Map<String, Integer> map = progressMap.get(id);

					 map.put("exist", complete);
					 map.put("total", total);
					 progressMap.put(id, map);

					 int finishedTotal = 0, progressTotal = 0;
					 float progress = 0f;
					 for (Map<String, Integer> progressOld : progressMap.values()) {
						 if(progressOld.size() == 0) {
							 progressOld.put("exist", 0);
							 progressOld.put("total", 0);
						 }
						 //所有文件的完成度
						 progressTotal += progressOld.get("exist");
						 finishedTotal += progressOld.get("total");
					 }
					 // Example: attachments at 50/200 and 150/200 give 200/400, so 0.5 and a ring
					 // at 50.
					 progress = (float)progressTotal / (float)finishedTotal;

					 final int pInt = (int)(progress * 100);

					 ((Activity)context).runOnUiThread(new Runnable() {
					 	@Override
					 	public void run() {
							holder2.progressView.setProgress(pInt);
						}
					});
				 }
			}

			// The network check runs on every progress report: without any connection everything
			// stops, and on mobile data without consent every task is cancelled and the user is
			// asked.
			if(StringUtils2.isNetworkConnected(context)) {
				//首先判断网络情况
				//当缓存是2g/3g/4g网络情况下，暂停网络请求，同时显示alert让用户选择是否在用户网络下缓存，如果选是，则继续缓存，否则取消
				if(!StringUtils2.isWifiConnected(context) && !mobileDownloadAllowed) {
					// Every registered task is cancelled, not just this lesson's, because the
					// consent flag is shared by the whole adapter.
					Set<String> keys = downloadTasks.keySet();
					for (String key : keys) {
						VideoDownloadThread task = downloadTasks.get(key);
						task.cancel();
					}
					try {
						((Activity)context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if(((Activity)context).isFinishing()) {
									return;
								}
								
								// The dialog is built on the parent activity; when there is none,
								// no dialog appears and the cancelled downloads stay stopped.
								if(((Activity)context).getParent() == null) {
									return;
								}
								CustomerDialog dialog = new CustomerDialog(((Activity)context).getParent());
								dialog.setMessage("当前为3G/4G网络，要继续吗？")
										.setOkButton(com.gartetor.R.string.dialog_confirm_button, new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int which) {
												// On confirm, all partial and cached files listed in
												// downloadProgress are deleted and every task in
												// downloadTasks is restarted from scratch. Every
												// restarted task keeps the holder of its own row.
												mobileDownloadAllowed = true;
												// Files are deleted for every attachment that has a
												// progress entry, so restarted downloads begin from
												// zero bytes.
												Collection<Map<String, Map<String, Integer>>> downloadInfos = downloadProgress.values();
												for (Map<String, Map<String, Integer>> downloadInfo : downloadInfos) {
													Set<String> keys = downloadInfo.keySet();
													for (String key : keys) {
														downloadManager.remove(key);
														File video = new File(StorageDirs.externalFilesSubdirectory(CourseKnowledgeAdapter.this.context, "video").getDirectory(), key+".mp4");
														File tmpFile = new File(StorageDirs.externalCacheSubdirectory(CourseKnowledgeAdapter.this.context, "temp").getDirectory(), key+".mp4");
														if(video.exists()) {
															video.delete();
														}
														if(tmpFile.exists()) {
															tmpFile.delete();
														}
													}
												}
											
												// Each restart uses the task's stored media address
												// and its callback's attachment, knowledge and
												// holder; startDownloadTask replaces the map entry
												// under the same key.
												Set<String> keys = downloadTasks.keySet();
												for (String key : keys) {
													VideoDownloadThread thread = downloadTasks.get(key);
													VideoDownloadCallback callback = (VideoDownloadCallback) thread.getListener();
													Knowledge knowledge = callback.getKnowledge();
													View view = callback.getView();
													String data = thread.getPath();
													Attachment att = callback.getAttachment();
													startDownloadTask(data, att, callback.getHolder(), knowledge);
												}
											}
										}).setCancelButton(com.gartetor.R.string.dialog_cancel_button, new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int which) {
												// Declining wipes the files of every tracked
												// download and clears all progress entries, then
												// rebinds every row so each goes back to its
												// download button.
												Collection<Map<String, Map<String, Integer>>> downloadInfos = downloadProgress.values();
												for (Map<String, Map<String, Integer>> downloadInfo : downloadInfos) {
													Set<String> keys = downloadInfo.keySet();
													for (String key : keys) {
														downloadManager.remove(key);
														File video = new File(StorageDirs.externalFilesSubdirectory(CourseKnowledgeAdapter.this.context, "video").getDirectory(), key+".mp4");
														File tmpFile = new File(StorageDirs.externalCacheSubdirectory(CourseKnowledgeAdapter.this.context, "temp").getDirectory(), File.separator + key+".mp4");
														if(video.exists()) {
															video.delete();
														}
														if(tmpFile.exists()) {
															tmpFile.delete();
														}
													}
												}
												downloadProgress.clear();
												
												((Activity)context).runOnUiThread(new Runnable() {
													@Override
													public void run() {
														notifyDataSetChanged();
													}
												});
											}
										});
								
								dialog.show();
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				// Without any connection all tasks are stopped and every tracked download's files
				// are deleted without asking.
				Set<String> keys = downloadTasks.keySet();
				for (String key : keys) {
					VideoDownloadThread task = downloadTasks.get(key);
					task.cancel();
				}
				
				Collection<Map<String, Map<String, Integer>>> downloadInfos = downloadProgress.values();
				for (Map<String, Map<String, Integer>> downloadInfo : downloadInfos) {
					Set<String> innerKeys = downloadInfo.keySet();
					for (String innerKey : innerKeys) {
						downloadManager.remove(innerKey);
						File video = new File(StorageDirs.externalFilesSubdirectory(CourseKnowledgeAdapter.this.context, "video").getDirectory(), innerKey+".mp4");
						File tmpFile = new File(StorageDirs.externalCacheSubdirectory(CourseKnowledgeAdapter.this.context, "temp").getDirectory(), innerKey+".mp4");
						if(video.exists()) {
							video.delete();
						}
						if(tmpFile.exists()) {
							tmpFile.delete();
						}
					}
				}
				
				// Clearing the shared map plus notifyDataSetChanged resets every lesson row to the
				// download button.
				downloadProgress.clear();
				
				((Activity)context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtils2.showError(CourseKnowledgeAdapter.this.context, "失去网络连接...");
						notifyDataSetChanged();
					}
				});
				
			
			}
		}

		@Override
		public void onDeleted(String id) {
			
		}

		@Override
		public void onError(String id, final Exception ex) {
			// The whole handler runs on the UI thread, so the activity check happens when the
			// dialog is about to be shown.
			try {
				((Activity)context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(CommonUtils2.isActivityFinishing(CourseKnowledgeAdapter.this.context)) {
							return;
						}

						// Without a parent activity the handler returns before any cleanup or view
						// reset.
						if(((Activity)context).getParent() == null) {
							return;
						}
						AlertDialog dialog = new AlertDialog.Builder(((Activity)context).getParent()).setMessage("下载文件出错!")
								.setPositiveButton(R.string.i_know, null).create();
						dialog.show();
						PopupManager.getInstance().addDialog(dialog);
						// Removes only this attachment's task and temp file; other attachments of
						// the lesson are left as they are.
						downloadTasks.remove(attachment.objectid);
						if(tempFile.exists()) {
							tempFile.delete();
						}
						holder2.downloadView.setVisibility(View.VISIBLE);
						holder2.removeView.setVisibility(View.GONE);
						holder2.statusLayout.setVisibility(View.GONE);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onNoSpace(String id) {
			try {
				// Checked before posting and again inside the runnable, since the activity can
				// start finishing in between.
				if(CommonUtils2.isActivityFinishing(context)) {
					return;
				}
				((Activity)context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(CommonUtils2.isActivityFinishing(context)) {
							return;
						}
						AlertDialog dialog = new AlertDialog.Builder(CourseKnowledgeAdapter.this.context).setMessage("内存空间不足!")
								.setPositiveButton(R.string.i_know, null).create();
						dialog.show();
						PopupManager.getInstance().addDialog(dialog);
						downloadTasks.remove(attachment.objectid);
						if(tempFile.exists()) {
							tempFile.delete();
						}
						holder2.downloadView.setVisibility(View.VISIBLE);
						holder2.removeView.setVisibility(View.GONE);
						holder2.statusLayout.setVisibility(View.GONE);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFileSize(String id, int size) {
			//在这里可以获取到文件大小
			Logger2.getLogger().i("downloadVideo", "文件大小为。。。" + size);
			// Stored for the length check in onComplete.
			fileSize = size;
		}
		
		public Context getContext() {
			return context;
		}
		
		public SubViewHolder getHolder() {
			return holder2;
		}
		
		public Attachment getAttachment() {
			return attachment;
		}
		
		public Knowledge getKnowledge() {
			return knowledge;
		}
		
		public View getView() {
			return holder;
		}
		
		/**
		 * Called by bind when a row for this download is bound again.
		 */
		public void setContext(Context context) {
			this.context = context;
		}
		
		public void setAttachment(Attachment att) {
			this.attachment = att;
		}
		
		public void setKnowledge(Knowledge knowledge) {
			this.knowledge = knowledge;
		}
		
		public void setHolder(SubViewHolder holder) {
			this.holder2 = holder;
		}
		
		public void setView(View v) {
			this.holder = v;
		}
	}
	
	/**转换文件大小**/
	private String formatFileSize(long fileS) {
		// Divides by 1024 until the value drops below 1024 or the unit reaches "T". Example:
		// 1,536,000 bytes becomes 1500 and then 1.4648, giving "1.5M"; 500 bytes gives "500.0B".
		DecimalFormat df = new DecimalFormat("#,##0.0");
		String fileSizeString = "";
		String[] unitArray = {"B", "K", "M", "G", "T"};
		float size = fileS;
		int index = 0;
		while(index < unitArray.length - 1) {
			if(size >= 1024) {
				size = size / 1024;
				index++;
			} else {
				break;
			}
		}
		fileSizeString = df.format(size) + unitArray[index];
		return fileSizeString;
	}

	
	/**
	 * Must be called before the first bind; see clazz.
	 */
	public void setClazz(Clazz cls) {
		this.clazz = cls;
	}

	
	/**
	 * Caches the header row's child views once per inflated layout so bind does not repeat
	 * findViewById.
	 */
	public static class NodeViewHolder extends RecyclerView.ViewHolder{
		public View itemView;
		public ViewGroup partNodeView;
		public View dividerView;
		public View fullLineView;
		public TextView partIndexView;
		public TextView partTitleView;
		public ImageView statusIconView;
		
		public NodeViewHolder(View view) {
			super(view);
			// Same view as the base class itemView, kept in a public field of the same name.
			itemView = view;
			dividerView=view.findViewById(com.gartetor.R.id.divider);
			fullLineView=view.findViewById(R.id.full_line);
			partNodeView = (ViewGroup)view.findViewById(R.id.part_node);
			partIndexView = (TextView)view.findViewById(R.id.tv_part_index);
			partTitleView = (TextView)view.findViewById(R.id.tv_part_title);
			statusIconView = (ImageView)view.findViewById(R.id.iv_status);
		}
	}
	
	/**
	 * Caches the lesson row's child views, including the download, remove and progress controls
	 * used by the caching code.
	 */
	public static class SubViewHolder extends RecyclerView.ViewHolder{
		public View itemView;
		public TextView iconView;
		public TextView subIndexView;
		public TextView titleView;
		public View currentItemView;
		public RelativeLayout jobProgressLayout;
		public ProgressBar jobProgressBar;
		public TextView jobProgressText;
		
		public TextView checkView;
		
		public TextView downloadView;
		public TextView removeView;
		public RelativeLayout statusLayout;
		public RoundProgressBar progressView;
		public View dividerView;
		
		
		public SubViewHolder(View view) {
			super(view);
			itemView = view;
			iconView = (TextView)view.findViewById(R.id.tv_icon);
			subIndexView = (TextView)view.findViewById(R.id.tv_sub_index);
			titleView = (TextView)view.findViewById(R.id.tv_title);
			currentItemView = view.findViewById(R.id.v_cur_item);
			jobProgressLayout = (RelativeLayout)view.findViewById(R.id.job_progress);
			jobProgressBar = (ProgressBar)view.findViewById(R.id.pb_job);
			jobProgressText = (TextView)view.findViewById(R.id.tv_job_progress);
			
			checkView = (TextView)view.findViewById(R.id.tv_chapter_check);
			
			downloadView = (TextView) view.findViewById(R.id.tv_chapter_download);
			removeView = (TextView) view.findViewById(R.id.tv_chapter_remove);
			statusLayout = (RelativeLayout) view.findViewById(R.id.chapter_status);
			progressView = (RoundProgressBar) view.findViewById(R.id.chapter_progress);
			dividerView = view.findViewById(com.gartetor.R.id.divider);
		}
		
	}
	
	public void setEditMode(boolean isEdit) {
		this.editMode = isEdit;
	}
	
	public static enum ItemType {
		KNOWLEDGE_NODE,
		KNOWLEDGE_SUB;
	}
	/**
	 * This setter and setClickListener write the same field; whichever is called last wins.
	 */
	public void setOnKnowledgeClickListener(OnKnowledgeClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public void setOnKnowledgeCheckListener(OnKnowledgeCheckListener checkListener) {
		this.checkListener = checkListener;
	}

	public static interface OnKnowledgeClickListener {
		void onItemSelected(int position, Knowledge knowledge);
		void onItemClick(int position, Knowledge knowledge);
	}

	public static interface OnKnowledgeCheckListener {
		void onCheck(Knowledge knowledge);
	}
	
	public void setCheckListener(OnKnowledgeCheckListener listener) {
		checkListener = listener;
	}
	
	public void setClickListener(OnKnowledgeClickListener clickListener) {
		this.clickListener = clickListener;
	}
	
	/**
	 * Works out the current lesson: first the saved id when it points to a non-locked lesson row,
	 * otherwise the first non-locked row below layer 1. When isCache is true, the given knowledge
	 * id is also saved for the current account.
	 */
	private void selectKnowledge(Knowledge knowledge, boolean isCache){
		// Unviewable lessons neither change the selection nor get saved.
		if(knowledge.getShowStatus() == KnowledgeShowStatus.CAN_NOT_LOOK){
			return;
		}
		Account acc = AccountManager.getInstance().getCurrentAccount(); 
		String savedKid = getSavedKnowledgeId(knowledge.id, acc);
		if(isCache){
			// The preference key is the account puid followed by "_knowledge_id", so each account
			// keeps its own reading position.
			PreferenceUtils.putString(context, acc.getPuid()+"_knowledge_id", knowledge.id);
		}
		selectedPosition = -1;
		selectedKnowledgeId = "";
		boolean isFind = false;
		if(!StringUtils3.isEmpty(savedKid)){//之前有阅读记录
			for (int i = 0; i < knowledgeList.size(); i++) {
				Knowledge k =  knowledgeList.get(i);
				
				if(savedKid.equals(k.id)){
					// A match on a header or locked row stops the search without selecting, and
					// the fallback scan below decides.
					if(k.layer > 1 && k.getShowStatus() != KnowledgeShowStatus.LOCK ){	
						selectedPosition = i;
						selectedKnowledgeId = savedKid;
						isFind = true;
						break;
					}else{
						break;
					}
				}
			}
		}
		// Fallback: the first row with layer above 1 that is not locked; if none exists,
		// selectedPosition stays -1.
		if(!isFind){
			for (int i = 0; i < knowledgeList.size(); i++) {
				Knowledge k =  knowledgeList.get(i);
				
				if(k.layer > 1 && k.getShowStatus() != KnowledgeShowStatus.LOCK ){
					selectedPosition = i;
					selectedKnowledgeId = savedKid;
					break;
				}
			}
		}

	}
	
	/**
	 * Returns an empty list for a null attachment list so callers can loop over it and test its
	 * size without a null check.
	 */
	public List<Attachment> getAttachments(Knowledge knowledge) {
		List<Attachment> list = knowledge.attachmentList;
		if(list == null) {
			list = new ArrayList<Attachment>();
		}
		return list;
	}
	
	private String getSavedKnowledgeId(String knowledgeId,Account account) {
		// Returns null when nothing has been saved for this account, which selectKnowledge treats
		// as no reading history.
		if (!PreferenceUtils.contains(context, account.getPuid() + "_knowledge_id")) {
			return null;
		}
		return PreferenceUtils.getString(context, account.getPuid() + "_knowledge_id", null);
	}
}
