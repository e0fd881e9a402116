/*
 * Hosts a developer screen that pings two fixed mirror hosts and shows, for each one, the resolved
 * host name, the IP, a running average delay and a loss rate. It also links to a print web page
 * and to a logcat upload screen. Tapping a host button starts a background thread that runs ten
 * one-packet pings a second apart and parses each output with PingUtils. After each round it posts
 * MSG_HOST_INFO and MSG_DELAY_INFO messages to PingHandler, which updates the matching row on the
 * main thread. A separate path uploads files through an upload-list screen, then sends each
 * resulting attachment as a JSON attribute on a text chat message. Each lifecycle callback wraps
 * its super call with tracing instrumentation calls.
 */
package com.elnoren.mobile.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.provider.DocumentFile;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.dalnetia.UploadParams;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.google.gson.Gson;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.util.UserSessionHolder;
import app.base.lifecycle.BaseActivity;
import app.util2.Logger2;
import app.base2.task.TaskExecutor;
import app.cloud.audio.DalneTiaFileHelper;
import app.cloud.audio.UploadListIntents;
import app.core.feature.settings.PingUtils;
import app.imaging.GsonProvider;
import app.util2.ToastUtils2;
import app.util2.StringUtils3;
import app.attachment.AttachmentTitleHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class PingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Used both when starting the upload-list screen in uploadFile and when matching its result in
     * onActivityResult.
     */
    public static final int REQUEST_CODE_PICK_FILES = 32921;
    public static final int MSG_HOST_INFO = 0;
    public static final int MSG_DELAY_INFO = 1;
    public static final String HOST_1 = "s1.mirror.example";
    public static final String HOST_2 = "s2.mirror.example";
    /**
     * Each command sends one packet (-c 1) and waits at most 10 seconds (-w 10); the host name is
     * appended after the trailing space.
     */
    public static final String PING_COMMAND_PREFIX = "ping -c 1 -w 10 ";
    public static final String PRINT_ALL_URL = "http://print.example/html/printAll.html";
    /**
     * Resolved once, when the class is initialised, so the login state at that moment picks the
     * subfolder name; later logins or logouts do not change it.
     */
    public static final File APP_STORAGE_DIR = new File(Environment.getExternalStorageDirectory(),
            "elnoren/" + (UserSessionHolder.isLogin() ? "chaoxingmobile_inhouse" : "chaoxingmobile"));
    public TextView tvTitle;
    public Button btnLeft;
    public Button btnHost1;
    public Button btnHost2;
    public TextView tvRealHost1;
    public TextView tvRealHost2;
    public TextView tvIp1;
    public TextView tvIp2;
    public View llWeb;
    public TextView tvWeb;
    public TextView tvMiss1;
    public TextView tvMiss2;
    public TextView tvAverage1;
    public TextView tvAverage2;
    public TextView tvHost1;
    public TextView tvHost2;
    public View waitingView;
    public NBSTraceUnit traceUnit;

    /**
     * Created with no looper argument while the activity is constructed on the main thread, so
     * messages posted from ping threads are handled on the main thread.
     */
    public Handler messageHandler = new PingHandler();

    /**
     * Each ping thread fills its own local lists, one entry per ping round. Averages and loss rates
     * are recomputed over every entry gathered so far in that thread's run.
     */
    public List<String> lostList = new ArrayList<>();
    public List<String> delayList = new ArrayList<>();

    /**
     * Clears the activity-level lists and shows the waiting view, then runs the rounds on a new
     * thread; a second call during a run starts another thread posting to the same handler.
     */
    private void startPing(final String host) {
        delayList.clear();
        lostList.clear();
        waitingView.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> delayList = new ArrayList<>();
                List<String> lostList = new ArrayList<>();
                for (int i = 0; i < 10; i++) {
                    List<String> delayTimes = new ArrayList<>();
                    // Runs synchronously on this worker thread; the same output is parsed four
                    // times, and any parser may return null when its field is absent.
                    List<String> result = PingUtils.execCommand(PING_COMMAND_PREFIX + host);
                    String realHost = PingUtils.parseRealHost(result);
                    String ip = PingUtils.parseIp(result);
                    String time = PingUtils.parseTime(result);
                    String lost = PingUtils.parseLost(result);
                    Ping ping = new Ping();
                    // A host message is posted every round; when the name or IP is missing it
                    // carries only the requested host, so the handler updates no row but still
                    // hides the waiting view.
                    if (realHost != null && ip != null) {
                        Message msg = new Message();
                        ping.setHost(host);
                        ping.setRealHost(realHost);
                        ping.setIp(ip);
                        msg.obj = ping;
                        msg.what = MSG_HOST_INFO;
                        messageHandler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        ping.setHost(host);
                        msg.obj = ping;
                        msg.what = MSG_HOST_INFO;
                        messageHandler.sendMessage(msg);
                    }
                    // The same Ping object, already holding the host fields, is reused for the
                    // delay message, and the averages are recomputed over every round gathered so
                    // far.
                    if (time != null && lost != null) {
                        delayList.add(time);
                        lostList.add(lost);
                        Message msg = new Message();
                        ping.setHost(host);
                        ping.setDelay(PingUtils.averageDelay(delayList));
                        ping.setLost(PingUtils.lossRate(lostList));
                        msg.what = MSG_DELAY_INFO;
                        msg.obj = ping;
                        messageHandler.sendMessage(msg);
                    } else {
                        // Placeholder values keep a failed round in both lists, so each list holds
                        // exactly one entry per round, ten after a full run.
                        delayList.add("0");
                        lostList.add("1");
                        Message msg = new Message();
                        ping.setHost(host);
                        ping.setDelay(PingUtils.averageDelay(delayList));
                        ping.setLost(PingUtils.lossRate(lostList));
                        msg.what = MSG_DELAY_INFO;
                        msg.obj = ping;
                        messageHandler.sendMessage(msg);
                    }
                    // Adds one second between rounds on top of the ping time itself, so a full run
                    // takes at least ten seconds.
                    SystemClock.sleep(1000);
                }
            }
        }).start();
    }

    /**
     * Lets code running on any thread, such as chat callbacks, show a toast by posting it to the
     * UI thread.
     */
    private void showToastOnUi(String msg) {
        runOnUiThread(()-> ToastUtils2.show(this, msg));
    }

    /**
     * Must run after setContentView, since every lookup reads the inflated activity_ping layout;
     * the fields it fills are used by onClick, onBackPressed and PingHandler.
     */
    private void initViews() {
        btnLeft = (Button) findViewById(R.id.btnLeft);
        btnLeft.setOnClickListener(this);

        btnHost1 = (Button) findViewById(R.id.btn_host1);
        btnHost1.setOnClickListener(this);
        btnHost2 = (Button) findViewById(R.id.btn_host2);
        btnHost2.setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("开发辅助");
        tvRealHost1 = (TextView) findViewById(R.id.tv_real_host1);
        tvRealHost2 = (TextView) findViewById(R.id.tv_real_host2);
        tvIp1 = (TextView) findViewById(R.id.tv_ip1);
        tvIp2 = (TextView) findViewById(R.id.tv_ip2);
        tvWeb = (TextView) findViewById(R.id.tv_web);
        llWeb = findViewById(R.id.ll_web);
        View llUploadLogcat = findViewById(R.id.ll_upload_logcat);

        llUploadLogcat.setOnClickListener(this);
        llWeb.setOnClickListener(this);

        tvHost1 = (TextView) findViewById(R.id.tv_host1);
        tvHost1.setText(HOST_1);
        tvHost2 = (TextView) findViewById(R.id.tv_host2);
        tvHost2.setText(HOST_2);

        tvMiss1 = (TextView) findViewById(R.id.tv_miss1);
        tvMiss2 = (TextView) findViewById(R.id.tv_miss2);
        tvAverage1 = (TextView) findViewById(R.id.tv_average1);
        tvAverage2 = (TextView) findViewById(R.id.tv_average2);

        waitingView = findViewById(R.id.vWaiting);
    }

    /**
     * Opens the fixed print page in the in-app web viewer, passing the parameters under the
     * "webViewerParams" extra with the client tool flag set to 1.
     */
    private void openPrintPage() {
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(1);
        params.setUrl(PRINT_ALL_URL);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openUploadLogcat() {
        Intent intent = new Intent(this, UploadLogcatActivity.class);
        startActivity(intent);
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from the upload-list screen are handled; the returned items are read from
        // the "data" extra and converted to attachments before sending.
        if (requestCode == REQUEST_CODE_PICK_FILES && resultCode == RESULT_OK && data != null) {
            ArrayList files = data.getParcelableArrayListExtra("data");
            if (files == null || files.isEmpty()) {
                ToastUtils2.show(this, "上传文件失败，请稍后重试!");
            } else {
                uploadAttachments(DalneTiaFileHelper.toAttachments(files));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // While a ping run shows the waiting view, Back only hides it; the ping thread keeps
        // running and its messages keep updating the rows.
        if (waitingView.getVisibility() == View.VISIBLE) {
            waitingView.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            // The title-bar button goes through onBackPressed, so a first tap while the waiting
            // view is visible hides it instead of closing the screen.
            case R.id.btnLeft:
                onBackPressed();
                overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
                break;
            case R.id.btn_host1:
                startPing(HOST_1);
                break;
            case R.id.btn_host2:
                startPing(HOST_2);
                break;
            case R.id.ll_web:
                openPrintPage();
                break;
            case R.id.ll_upload_logcat:
                openUploadLogcat();
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(PingActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ping);
        initViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        // These are not the lists a ping thread fills, so a thread still running keeps its own
        // lists and can still post to the handler.
        delayList.clear();
        lostList.clear();
        super.onDestroy();
    }

    /**
     * Wraps one file as a URI and opens the upload-list screen for the "/Upload-Files" destination
     * in mode 2; the result returns through onActivityResult. A null file does nothing.
     */
    private void uploadFile(File file) {
        if (file == null) {
            return;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(DocumentFile.fromFile(file).getUri());
        UploadParams uploadParams = new UploadParams();
        uploadParams.setDestination("/Upload-Files");
        uploadParams.setMode(2);
        Intent intent = UploadListIntents.createIntent(this, uris, uploadParams);
        startActivityForResult(intent, REQUEST_CODE_PICK_FILES);
    }

    /**
     * Sends one attachment to a fixed recipient as a text message whose body is the attachment
     * title in square brackets; the whole attachment travels as a JSON attribute named
     * "attachment".
     */
    public void sendAttachment(final Attachment att) {
        if (att == null) {
            return;
        }
        // create a message
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.addBody(new EMTextMessageBody("[" + AttachmentTitleHelper.getTitle(att) + "]"));
        message.setTo("100000001");

        try {
            Gson gson = GsonProvider.getGson();
            // For a non-null Gson the instanceof test passes, so serialization goes through the
            // instrumented toJson wrapper.
            String json = !(gson instanceof Gson) ? gson.toJson(att) : NBSGsonInstrumentation.toJson(gson, att);
            message.setAttribute("attachment", new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Passing true creates the conversation if it does not exist yet, so the callbacks always
        // have a conversation to remove the message from.
        final EMConversation conversation = EMClient.getInstance().chatManager().getConversation("100000001", EMConversation.EMConversationType.Chat, true);

        message.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onError(int i, String arg1) {
                Logger2.log("sendAttachmentToMessage onError = " + arg1 + "; code = " + i);
                // the local message is removed whether sending failed or succeeded
                conversation.removeMessage(message.getMsgId());
                showToastOnUi("发送失败，请稍后重试");
            }

            @Override
            public void onProgress(int i, String arg1) {
            }

            @Override
            public void onSuccess() {
                Logger2.log("sendAttachmentToMessage onSuccess ");
                conversation.removeMessage(message.getMsgId());
                showToastOnUi("上传成功");
            }
        });
        // Sending is asynchronous; the outcome arrives only through the status callback, which is
        // registered before this call so no result is missed.
        EMClient.getInstance().chatManager().sendMessage(message);
    }

    /**
     * Iterates on a background task but posts each send back to the UI thread, so sends start
     * there in list order; a null or empty list does nothing.
     */
    public void uploadAttachments(List<Attachment> attList) {
        if (attList == null || attList.isEmpty()) {
            return;
        }
        TaskExecutor.create().setTask(() -> {
            for (final Attachment item : attList) {
                runOnUiThread(()->sendAttachment(item));
            }
            return null;
        }).execute();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(PingActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(PingActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(PingActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(PingActivity.class.getName());
        super.onStop();
    }

    /**
     * Maps each message to the HOST_1 or HOST_2 row by comparing its host field; a message for any
     * other host changes no row.
     */
    public class PingHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            Ping ping = (Ping) msg.obj;
            String realHost = null;
            String ip = null;
            String host = null;
            String lost = null;
            String delay = null;
            if (ping != null) {
                ip = ping.getIp();
                host = ping.getHost();
                realHost = ping.getRealHost();
                lost = ping.getLost();
                delay = ping.getDelay();
            }

            // Any message, even one from a failed round, hides the waiting view, so it disappears
            // with the first host message of a run.
            waitingView.setVisibility(View.GONE);
            switch (msg.what) {
                case MSG_HOST_INFO:
                    if (!StringUtils3.isEmpty(host) && StringUtils3.isEqual(HOST_1, host)) {
                        if (!StringUtils3.isEmpty(realHost) && !StringUtils3.isEmpty(ip)) {
                            tvRealHost1.setText(realHost);
                            tvIp1.setText(ip);
                        }
                    } else if (!StringUtils3.isEmpty(host) && StringUtils3.isEqual(HOST_2, host)) {
                        if (!StringUtils3.isEmpty(realHost) && !StringUtils3.isEmpty(ip)) {
                            tvRealHost2.setText(realHost);
                            tvIp2.setText(ip);
                            tvMiss2.setText(lost);
                            tvAverage2.setText(delay);
                        }
                    }

                    break;
                case MSG_DELAY_INFO:
                    // Delay rows change only when the average delay text is non-empty; the loss
                    // text is shown exactly as PingUtils returned it.
                    if (!StringUtils3.isEmpty(delay) && StringUtils3.isEqual(HOST_1, host)) {
                        tvMiss1.setText(lost);
                        tvAverage1.setText(delay);
                    } else if (!StringUtils3.isEmpty(delay) && StringUtils3.isEqual(HOST_2, host)) {
                        tvMiss2.setText(lost);
                        tvAverage2.setText(delay);
                    }
                    break;
            }
        }

    }
}
