/*
 * Creates a course folder or renames one, chosen by the "operation" extra (0 creates, 1 renames).
 * onCreate reads the extras, then initViews sets the title, pre-fills the name when renaming and
 * keeps the confirm button in step with the text. Tapping confirm runs submit, which sends the
 * trimmed name through the create or rename catalog call. Each response callback hides the loading
 * overlay and passes the raw body to its handler. On success the activity returns RESULT_OK, with
 * the new folder or with the key and new name, and finishes; otherwise it shows the result's
 * message.
 */
package com.elnoren.mobile.resource;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.google.gson.Gson;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.umeng.analytics.MobclickAgent;

import app.base.lifecycle.BaseActivity;
import app.net.ApiClient;
import app.config.ApiHosts;
import app.network.api.CourseApi;
import app.imaging.GsonProvider;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@NBSInstrumented
public class CourseFolderCreatorActivity extends BaseActivity{

	public Button btnLeft;
	public TextView titleView;
	public Button btnRight;
	public EditText nameEdit;
	public ImageButton clearButton;
	public View loadingView;

	/**
	 * Missing extras leave this at 0, which is create mode. Values other than 0 and 1 match
	 * neither mode, so the title stays unset and submit sends nothing.
	 */
	public int operation;
	/**
	 * Sent back unchanged after a rename so the caller can find the folder.
	 */
	public String folderKey;
	/**
	 * Sent to the rename call as the "cfid" parameter.
	 */
	public long folderId;
	/**
	 * Pre-fills the field when renaming and is the baseline that updateConfirmState compares
	 * against.
	 */
	public String folderName;
	private static final int CREATING = 0;
	private static final int RENAMING = 1;

	public NBSTraceUnit _nbs_trace;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Tracing starts before super.onCreate and ends after initViews, so the marks bracket the
		// whole setup.
		NBSTraceEngine.startTracing(CourseFolderCreatorActivity.class.getName());
		// Records an analytics event each time the screen is created, in either mode.
		MobclickAgent.onEvent(this,"createFolder");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_folder_creator);
		Bundle b = getIntent().getExtras();
		// Without extras every field keeps its default value, so the screen opens in create mode.
		if(b!=null){
			operation = b.getInt("operation");
			folderKey = b.getString("folderKey");
			folderId = b.getLong("folderId");
			folderName = b.getString("folderName");
		}
		initViews();
		NBSAppInstrumentation.activityCreateEndIns();
	}

	private void initViews() {
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(clickListener);
		titleView = (TextView) findViewById(R.id.tvTitle);
		if (isCreateMode()) {
			titleView.setText(R.string.create_folder);
		} else if (isRenameMode()) {
			titleView.setText(R.string.common_rename);
		}
		btnRight = (Button) findViewById(R.id.btnRight);
		btnRight.setOnClickListener(clickListener);
		nameEdit = (EditText) findViewById(R.id.et_name);
		nameEdit.requestFocus();
		nameEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateConfirmState();
			}
		});
		// The name is pre-filled after the watcher is attached, so setText also runs
		// updateConfirmState. The selection then moves the cursor to the end.
		if (isRenameMode()) {
			nameEdit.setText(folderName);
			nameEdit.setSelection(nameEdit.length());
		}
		clearButton = (ImageButton) findViewById(R.id.ibtn_clear);
		clearButton.setOnClickListener(clickListener);
		loadingView = findViewById(R.id.loading_transparent);
		loadingView.setVisibility(View.GONE);
		// Sets the initial state even when no text change has fired, so an empty create form
		// starts with confirm disabled.
		updateConfirmState();
	}

	private boolean isCreateMode() {
		return operation == CREATING;
	}

	private boolean isRenameMode() {
		return operation == RENAMING;
	}

	/**
	 * Confirm is enabled only when the trimmed text is non-empty and, when renaming, differs from
	 * folderName. For example, typing only spaces trims to empty and keeps confirm grey and
	 * disabled.
	 */
	private void updateConfirmState() {
		boolean nameChanged = true;
		if (isRenameMode()) {
			nameChanged = !StringUtils3.isEqual(nameEdit.getText().toString().trim(), folderName);
		}
		if (nameEdit.getText().toString().trim().length() > 0 && nameChanged) {
			btnRight.setText(R.string.comment_finish);
			btnRight.setTextColor(Color.parseColor("#0099FF"));
			btnRight.setEnabled(true);
			btnRight.setVisibility(View.VISIBLE);
		} else {
			// Both branches keep the same label and visibility; only the colour and the enabled
			// flag differ.
			btnRight.setText(R.string.comment_finish);
			btnRight.setTextColor(Color.parseColor("#999999"));
			btnRight.setEnabled(false);
			btnRight.setVisibility(View.VISIBLE);
		}
	}

	private void submit() {
		String name = nameEdit.getText().toString().trim();
		// An empty trimmed name stops here, before any request is built.
		if (StringUtils3.isEmpty(name)) {
			return;
		}
		try {
			if (isCreateMode()) {
				createFolder(name);
			} else if (isRenameMode()) {
				renameFolder(name);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void createFolder(String name) {
		// The overlay stays up until a callback hides it; both onResponse and onFailure clear it.
		loadingView.setVisibility(View.VISIBLE);
		Map<String, String> params = new HashMap<>();
		params.put("name", name);

		// The request is queued asynchronously, and Retrofit on Android delivers callbacks on the
		// main thread, so they can touch views.
		ApiClient.forHost(ApiHosts.ScreenState).create(CourseApi.class).createCatalog(params).enqueue(new Callback<String>() {
			@Override
			public void onResponse(Call<String> call, Response<String> response) {
				loadingView.setVisibility(View.GONE);
				// A non-2xx response only hides the overlay and shows no message.
				if (response.isSuccessful()) {
					String raw = response.body();
					Result result = new Result<>();
					result.setRawData(raw);
					handleCreateResult(result);
				}
			}

			@Override
			public void onFailure(Call<String> call, Throwable t) {
				loadingView.setVisibility(View.GONE);
			}
		});
	}

	private void renameFolder(String name) {
		loadingView.setVisibility(View.VISIBLE);
		Map<String, String> params = new HashMap<>();
		params.put("name", name);
		// The id goes out as a decimal string; for example, 42 becomes "42".
		params.put("cfid", folderId + "");

		ApiClient.forHost(ApiHosts.ScreenState).create(CourseApi.class).renameCatalog(params).enqueue(new Callback<String>() {
			@Override
			public void onResponse(Call<String> call, Response<String> response) {
				loadingView.setVisibility(View.GONE);
				if (response.isSuccessful()) {
					String raw = response.body();
					Result result = new Result<>();
					result.setRawData(raw);
					handleRenameResult(result);
				}
			}

			@Override
			public void onFailure(Call<String> call, Throwable t) {
				loadingView.setVisibility(View.GONE);
			}
		});
	}

	@SuppressWarnings("unchecked")
	private void handleCreateResult(Result result) {
		try {
			String data = result.getRawData();
			if (StringUtils3.isEmpty(data)) {
				return;
			}
			JSONObject jSuccess = new JSONObject(data);
			int code = jSuccess.optInt("result");
			if (code == 1) {
				JSONObject infoObj = jSuccess.optJSONObject("infor");
				if (infoObj != null) {
					Gson gson = GsonProvider.getGson();
					String infoJson;
					// infoObj and gson are declared with exactly these types, so the instrumented
					// toString and fromJson branches are the ones taken.
					if (!(infoObj instanceof JSONObject)) {
						infoJson = infoObj.toString();
					} else {
						infoJson = NBSJSONObjectInstrumentation.toString(infoObj);
					}
					Resource folder = !(gson instanceof Gson) ? gson.fromJson(infoJson, Resource.class)
							: NBSGsonInstrumentation.fromJson(gson, infoJson, Resource.class);
					if (folder != null) {
						result.setMessage(jSuccess.optString("msg"));
						result.setData(folder);
						result.setStatus(1);
					}
				}
			}

			if (result.getStatus() == 1) {
				Intent data2 = new Intent();
				data2.putExtra("newFolder", (Resource) result.getData());
				// The created folder goes back under "newFolder".
				setResult(RESULT_OK, data2);
				finish();
			} else {
				ToastUtils2.showMessage(this, result.getMessage());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void handleRenameResult(Result result) {
		// Status and message come from DataParser.parseResultStatus rather than from local
		// parsing.
		DataParser.parseResultStatus(this, result);
		if (result.getStatus() == 1) {
			Intent it = new Intent();
			it.putExtra("folderKey", folderKey);
			// The returned name is read from the field when the response arrives, trimmed in the
			// same way as the submitted name.
			it.putExtra("folderName", nameEdit.getText().toString().trim());
			setResult(RESULT_OK, it);
			finish();
		} else {
			ToastUtils2.showMessage(this, result.getMessage());
		}
	}

	/**
	 * Shared by the back, confirm and clear buttons; clearing the text fires the watcher, which
	 * disables confirm.
	 */
	public View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			NBSActionInstrumentation.onClickEventEnter(v, this);
			int id = v.getId();
			if (id == R.id.btnLeft) {
				onBackPressed();
			} else if (id == R.id.btnRight) {
				submit();
			} else if (id == R.id.ibtn_clear) {
				nameEdit.setText("");
			}
			NBSActionInstrumentation.onClickEventExit();
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Each lifecycle hook below wraps its super call in instrumentation begin and end markers.
	 */
	@Override
	public void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(CourseFolderCreatorActivity.class.getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(CourseFolderCreatorActivity.class.getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(CourseFolderCreatorActivity.class.getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(CourseFolderCreatorActivity.class.getName());
		super.onStop();
	}
}
