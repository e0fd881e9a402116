/*
 * Takes scanned QR text from the fragment arguments, decrypts it and asks the server to verify the
 * group it names, then lets the user join. onCreateView inflates the layout and calls
 * parseQrCodeFromArguments. That method keeps the payload after "d=", decrypts it, reads fields c
 * and t from the JSON and passes them to verifyQrCode. VerifyQrCallback stores the returned Group
 * in the shared group field and bindGroupInfo shows it. The join button either opens
 * JoinGroupDialog when group.getIsCheck() is 1, or starts a join loader whose JoinGroupCallback
 * opens the group's topics and finishes the activity. activity and loaderManager come from
 * onAttach.
 */
package group.topic.detail;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.widget.GroupHead;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.to.TData;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.api.ApiUrls;
import app.group.listing.GroupUtils;
import app.attachment.convert.JoinGroupDialog;
import app.util2.ToastUtils2;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

@NBSInstrumented
public class QRCodeCaptureFragment extends Fragment implements View.OnClickListener {

	/**
	 * Separate ids keep the join and verify requests apart in one LoaderManager; each callback
	 * builds a loader only for its own id and returns null for any other.
	 */
	public static final int JOIN_LOADER_ID = 9;
	public static final int VERIFY_LOADER_ID = 10;
	public GroupHead groupHead;
	public Button btnAddGroup;
	public Button btnLeft;
	public View loadingView;
	public TextView loadingText;
	public View containerView;
	/**
	 * Null until VerifyQrCallback succeeds; applyToJoinGroup and JoinGroupCallback both read it,
	 * so joining depends on verification having finished first.
	 */
	public Group group;

	public TextView tvGroupName;
	public TextView tvGroupMemb;
	public RelativeLayout contentLayout;

	public Activity activity;
	public LoaderManager loaderManager;
	public Bundle arguments;
	public NBSTraceUnit traceUnit;

	private void initView(View rootView) {
		tvGroupName = (TextView) rootView.findViewById(R.id.tvGroupName);
		tvGroupMemb = (TextView) rootView.findViewById(R.id.tvGroupMemb);
		groupHead = (GroupHead) rootView.findViewById(R.id.ivGroupAvatar);
		btnAddGroup = (Button) rootView.findViewById(R.id.btnAddGroup);
		btnLeft = (Button) rootView.findViewById(R.id.btnLeft);
		loadingView = rootView.findViewById(R.id.vLoading);
		loadingText = (TextView) loadingView.findViewById(R.id.tvLoading);
		// bindGroupInfo makes this layout visible once the group data has arrived.
		contentLayout = (RelativeLayout) rootView.findViewById(com.gartetor.R.id.rlContent);
		containerView = rootView.findViewById(R.id.viewContainer);

		btnAddGroup.setOnClickListener(this);
		btnLeft.setOnClickListener(this);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		// Cached for verifyQrCode and VerifyQrCallback; the join path calls getLoaderManager()
		// directly instead.
		this.loaderManager = getLoaderManager();
	}

	@Override
	public void onClick(View v) {
		// The enter and exit calls bracket the whole click for the tracing library, and both
		// branches reach the exit call.
		NBSActionInstrumentation.onClickEventEnter(v, this);
		if (v.equals(btnLeft)) {//返回
			activity.finish();
		} else if(v.equals(btnAddGroup)){//添加群组
			applyToJoinGroup();
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	/**
	 * 申请加入该群组
	 */
	private void applyToJoinGroup() {
		// When getIsCheck() is 1 the request goes through JoinGroupDialog and its listener; any
		// other value sends the join request directly.
		if (1 == group.getIsCheck()) {
			Bundle args = new Bundle();
			args.putParcelable("group", group);
			JoinGroupDialog dialog = JoinGroupDialog.newInstance(args);
			dialog.setListener(new JoinGroupDialog.JoinListener() {

				@Override
				public void onJoinSuccess(Group group2, String msg) {
					group2.setCheck(0);
					// Empty messages from the dialog are replaced by fixed default texts before
					// the toast, here and in onJoinError.
					if (StringUtils3.isEmpty(msg)) {
						msg = "您的申请已发送成功";
					}
					ToastUtils2.showToast(activity, msg);
				}

				@Override
				public void onJoinError(String errorMsg) {
					if (StringUtils3.isEmpty(errorMsg)) {
						errorMsg = "请求发送失败";
					}
					ToastUtils2.showToast(activity, errorMsg);
				}

				@Override
				public void onRequestStart() {
				}

				@Override
				public void onResult(TData<String> result) {
				}

				@Override
				public void onCancel() {
				}
			});
			dialog.show(getFragmentManager(), "tag");
		} else {
			
			// initLoader reuses an existing loader with the same id and keeps its old arguments.
			// Destroying the loader first makes every tap build a fresh one and send the request
			// again.
			getLoaderManager().destroyLoader(JOIN_LOADER_ID);//加入群组
			loadingText.setText(R.string.joining_group);
			loadingView.setVisibility(View.VISIBLE);
			Bundle bundle = new Bundle();
			String bbsId = "";
			// bbsId stays the empty string when the group has none.
			if (group != null && !TextUtils.isEmpty(group.getBbsid())) {
				bbsId = group.getBbsid();
			}
			// The URL is built from the signed-in account's puid, the group id and bbsId, and
			// reaches DepDataLoader through the bundle's url key.
			bundle.putString("url", ApiUrls.joinCircleUrl(AccountManager.getInstance().getAccount().getPuid(), group.getId(), bbsId));
			getLoaderManager().initLoader(JOIN_LOADER_ID,bundle,new JoinGroupCallback());
		}
	}

	public class JoinGroupCallback implements LoaderManager.LoaderCallbacks<TData<String>> {

		@Override
		public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
			if(id == JOIN_LOADER_ID){
				// DepDataLoader gets the bundle and the expected data class: String here, Group in
				// the verify callback.
				return new DepDataLoader<>(activity, args,
						String.class);
			}
			return null;
		}

		@Override
		public void onLoadFinished(Loader<TData<String>> loader, TData<String> result) {
			// Destroyed as soon as the result arrives, so a later tap starts a new request.
			getLoaderManager().destroyLoader(JOIN_LOADER_ID);
			loadingView.setVisibility(View.GONE);
			// Result 1 means success. The local group is marked joined and its member count goes
			// up by one before its topics open, so 24 members becomes 25 on the next screen.
			if (result.getResult() == 1) {
				group.setStatus_join(1);
				group.setMem_count(group.getMem_count() + 1);
				GroupUtils.openGroupTopics(getActivity(), group);
				activity.finish();
				ToastUtils2.showToast(activity, result.getMsg());
			} else {
				ToastUtils2.showToast(activity, result.getErrorMsg());
			}
			loadingView.setVisibility(View.GONE);
		}

		@Override
		public void onLoaderReset(Loader<TData<String>> loader) {
		}
		
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		NBSFragmentSession.fragmentOnCreateViewBegin(QRCodeCaptureFragment.class.getName(),
				"com.elnoren.mobile.group.ui.AddGroupByQRCodeFragment", container);
		arguments = getArguments();
		View view = inflater.inflate(R.layout.activity_add_group_byqrcode,
				container, false);
		initView(view);
		parseQrCodeFromArguments();
		NBSFragmentSession.fragmentOnCreateViewEnd(QRCodeCaptureFragment.class.getName(),
				"com.elnoren.mobile.group.ui.AddGroupByQRCodeFragment");
		return view;
	}
	
	/**
	 * 解析传入的内容
	 */
	private void parseQrCodeFromArguments(){
		// Scanned text arrives under the CaptureIsbn argument; blank text shows the scan-error
		// toast and returns, so no verify request is made.
		String isbn = arguments.getString("CaptureIsbn");
		if(StringUtils3.isBlank(isbn)){
			ToastUtils2.showResToast(activity, R.string.message_scan_error);
			return;
		}
		// Keeps everything after the first "d=". For a?d=Qw, indexOf gives 2 and substring(4)
		// yields Qw. If "d=" is missing, indexOf is -1 and only the first character is dropped.
		isbn = isbn.substring(isbn.indexOf("d=") + 2);// 截取加密内容
		String content = null;
		try {
			// The payload goes through CommonUtils2.decode and is then decrypted with a fixed key
			// string; an exception here is only logged and leaves content null.
			content = new String(CommonUtils2.decrypt("YOUR_QR_KEY",CommonUtils2.decode(isbn)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A null content makes the JSONObject constructor throw, so this catch also handles a
		// failed decryption and shows the QR error toast.
		try {
			JSONObject json = new JSONObject(content);
			// Field c becomes circleId and t is sent as nowTime; optString returns an empty string
			// for a missing field instead of throwing.
			verifyQrCode(json.optString("c"),json.optString("t"));
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils2.showToast(activity, "二维码出错了");
		}
	}
	
	/**
	 * 验证二维码的有效性
	 */
	private void verifyQrCode(String circleid, String t) {
		// Destroyed before initLoader for the same reason as the join request: otherwise an
		// existing loader with this id and its old URL would be reused.
		loaderManager.destroyLoader(VERIFY_LOADER_ID);
		loadingText.setText("正在验证二维码，请稍候…");
		loadingView.setVisibility(View.VISIBLE);
		Bundle args = new Bundle();
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("circleId", circleid));
		params.add(new BasicNameValuePair("uid", AccountManager.getInstance().getAccount().getUid()));
		params.add(new BasicNameValuePair("nowTime", t));
		params.add(new BasicNameValuePair("maxW", "100"));
		String url = ApiUrls.getBarCircleUrl(params);
		args.putString("url", url);
		loaderManager.initLoader(VERIFY_LOADER_ID, args, new VerifyQrCallback());
	}

	public class VerifyQrCallback implements LoaderManager.LoaderCallbacks<TData<Group>> {

		@Override
		public Loader<TData<Group>> onCreateLoader(int id, Bundle args) {
			if(id == VERIFY_LOADER_ID){
				return new DepDataLoader<>(activity, args,
						Group.class);
			}
			return null;
		}

		@Override
		public void onLoadFinished(Loader<TData<Group>> arg0, TData<Group> result) {
			// Destroyed on delivery so a repeated verification starts from scratch.
			loaderManager.destroyLoader(VERIFY_LOADER_ID);
			if(result.getResult() == 1){
				// Replaces group with the server's copy; this object is the one applyToJoinGroup
				// reads and JoinGroupCallback updates.
				group = result.getData();
				bindGroupInfo();
			}else{
				String errorMsg = result.getErrorMsg();
				if(StringUtils3.isEmpty(errorMsg)){
					errorMsg = "抱歉，验证失败了";
				}
				ToastUtils2.showToast(activity, errorMsg);
				// On failure the screen closes after the toast, because there is no group to show.
				activity.finish();
			}
			// The loading view is hidden on both outcomes.
			loadingView.setVisibility(View.GONE);
		}

		@Override
		public void onLoaderReset(Loader<TData<Group>> arg0) {
			
		}
		
	}
	
	private void bindGroupInfo() {
		// Without a logo image the head is drawn from the group's photo list; otherwise it uses
		// the logo's getLitimg URL.
		if (group.getLogo_img() == null) {
			groupHead.setPhotoList(group.getPhotoList());
		} else {
			groupHead.setUrl(group.getLogo_img().getLitimg());
		}
		tvGroupName.setText(group.getName());
		// The member count is wrapped in full-width brackets, so 25 gives （共25人）.
		tvGroupMemb.setText("（共" + group.getMem_count() + "人）");
		// For a group already joined (status 1), the join button is made unclickable, relabelled
		// and given a gray background.
		if (group.getStatus_join() == 1) {// 已加入
			btnAddGroup.setClickable(false);
			btnAddGroup.setText(R.string.hasAddGroupTip);
			btnAddGroup.setBackgroundResource(R.drawable.gray_corner_bg_btn);
		}
		contentLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 记录Fragment页面的启动 
		NBSTraceEngine.startTracingInFragment(QRCodeCaptureFragment.class.getName());
		// The trace start is placed before super.onCreate and the end mark after it, so the
		// recorded span covers the framework's own onCreate; the other lifecycle overrides bracket
		// super the same way.
		super.onCreate(savedInstanceState);
		NBSFragmentSession.fragmentOnCreateEnd(QRCodeCaptureFragment.class.getName());
	}
	
	@Override
	public void onStart() {
		NBSFragmentSession.getInstance().fragmentSessionStarted(QRCodeCaptureFragment.class.getName(),
				"com.elnoren.mobile.group.ui.AddGroupByQRCodeFragment", this);// Fragment页面开始加载可见
		super.onStart();
		NBSFragmentSession.fragmentStartEnd(QRCodeCaptureFragment.class.getName(),
				"com.elnoren.mobile.group.ui.AddGroupByQRCodeFragment");
	}

	@Override
	public void onResume() {
		NBSFragmentSession.fragmentSessionResumeBegin(QRCodeCaptureFragment.class.getName(),
				"com.elnoren.mobile.group.ui.AddGroupByQRCodeFragment");
		super.onResume();
		NBSFragmentSession.fragmentSessionResumeEnd(QRCodeCaptureFragment.class.getName(),
				"com.elnoren.mobile.group.ui.AddGroupByQRCodeFragment");
	}

	@Override
	public void onPause() {
		NBSFragmentSession.getInstance().fragmentSessionPause(QRCodeCaptureFragment.class.getName(), this);// Fragment页面暂停加载可见
		super.onPause();
	}
	
	 @Override
	 public void setUserVisibleHint(boolean isVisibleToUser) {
	     NBSFragmentSession.setUserVisibleHint(isVisibleToUser, QRCodeCaptureFragment.class.getName());
	     super.setUserVisibleHint(isVisibleToUser);
	 }
}
