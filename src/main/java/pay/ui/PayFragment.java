/*
 * Runs a payment screen that lets the user pay an amount in cents from the wallet balance, by
 * WeChat Pay or by Alipay. Fragment arguments read in onAttach set the amount, the order data and
 * a server-supplied string of allowed method digits. onActivityCreated then hides the methods that
 * are not allowed and picks a default from the last saved choice; it may also load the balance,
 * and that result can change the choice again. Confirming posts the order fields and the method to
 * a signing endpoint on a shared single-thread executor. The response is then handed to the WeChat
 * SDK or the Alipay SDK, or treated as a finished balance payment, and outcomes are reported
 * through showDialog.
 */
package pay.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.RedPacketPayStatusInfo;
import com.gartetor.to.TMsg;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.util.UserSessionHolder;
import app.base.BaseFragment;
import app.net.http.HttpHelper;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.api.ApiUrls;
import app.client.main.pay.AliPayResult;
import d.g.w.rights.model.RightsState;
import app.image3.PreferenceUtils;
import app.util2.AppConfig;
import app.imaging.GsonProvider;
import app.util2.CommonUtils2;
import app.util2.ToastUtils2;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the order data, view references and chosen method as public fields, shared by the UI click
 * handlers and the background task callbacks.
 */
public class PayFragment extends BaseFragment {

    /**
     * Order amount in cents: formatMoney divides it by 100 for display, and loadBalance compares
     * it with the balance in the same unit. Zero hides the WeChat and Alipay rows.
     */
    public int money;
    /**
     * JSON text whose params, chparams, params_sign and chparams_sign values are copied into the
     * signing request. If the text fails to parse, startPayment's background step returns null, so
     * only the loading view is hidden afterwards.
     */
    public String orderInfo;
    public int category;//2为充值，3为红包，其他为支付
    /**
     * When 1, the WeChat and Alipay rows ignore clicks. Without a server method list, those rows
     * are also greyed and the wallet is forced. The value is also sent to the signing endpoint as
     * prize_sign.
     */
    public int prizeSign;//中奖红包标志
    public String orderTitle;//订单标题
    /**
     * Digits 1, 2 and 3 in this string enable WeChat, Alipay and wallet. Matching uses contains,
     * so order and separators do not matter; empty or null lets the category decide.
     */
    public String payType;//服务端控制的支付方式
    public String toUid;//红包接收者
    /**
     * Without it, queryRedPacketStatus returns at once, so the status checks after WeChat, Alipay
     * or red-packet wallet payments show nothing.
     */
    public String orderId;//红包发送记录id，用于红包支付状态查询

    /**
     * Sent as the uuid field. It is regenerated at the end of onActivityCreated and whenever the
     * user switches to a different method, but not when the already-checked row is clicked again.
     */
    public String uuid;//生成一个用于标记是否同一次支付
    /**
     * Set to "充值" for category 2 and "支付" otherwise; it prefixes the success toast and the default
     * failure message.
     */
    public String payActionLabel;//用于显示支付、充值

    /**
     * Static and single-threaded, so balance loads, signing requests, the blocking Alipay call and
     * result reports from every instance run one at a time, in the order they were submitted.
     */
    public static ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
    /**
     * Kept apart from backgroundExecutor so that a status query is not queued behind a blocking
     * Alipay call.
     */
    public static ExecutorService statusExecutor = Executors.newSingleThreadExecutor();

    /**
     * Captured in onAttach and used as the context for toasts, dialogs, preferences and both SDKs.
     * It is also the activity that showDialog finishes on success.
     */
    public Activity payActivity;

    public IWXAPI wxApi;

    public Button leftButton;
    public TextView titleText;
    public Button rightButton;
    public TextView moneyText;
    public View mainView;
    public LinearLayout walletPayLayout;
    public LinearLayout wxPayLayout;
    public LinearLayout aliPayLayout;
    public CheckBox walletCheckBox;
    public TextView balanceText;
    public View walletMaskView;//余额不足时显示

    public CheckBox wxCheckBox;
    public CheckBox aliCheckBox;
    public Button confirmButton;
    public View loadingView;
    public TextView loadingText;

    /**
     * Bound to the looper of the thread that creates the fragment. It is used only to hide the
     * loading view 1.5 seconds after a signing response.
     */
    public Handler handler = new Handler();
    /**
     * Method code: 1 is WeChat, 2 is Alipay, 3 is wallet and -1 is none; selectPayType checks no
     * box for -1. onAttach overwrites it with the saved last_pay_type, which defaults to 3.
     */
    public int selectedPayType = 3;
    /**
     * Set only after a request is handed to WeChat, because that SDK reports back outside this
     * fragment. onResume then runs one status query and clears the flag.
     */
    public boolean pendingRefresh = false;//微信支付后在onResume中查询支付状态


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout parameters are not resolved against a
        // container.
        View view = inflater.inflate(R.layout.fragment_pay, null);

        initView(view);

        return view;
    }

    private void initView(View view) {
        leftButton = view.findViewById(R.id.btnLeft);
        titleText = view.findViewById(com.elnoren.ocr.R.id.tvTitle);
        rightButton = view.findViewById(R.id.btnRight);
        moneyText = view.findViewById(R.id.tvMoney);
        mainView = view.findViewById(R.id.vMain);
        walletPayLayout = view.findViewById(R.id.vg_wallet_pay);
        walletCheckBox = view.findViewById(R.id.cb_wallet_selected);
        balanceText = view.findViewById(R.id.tv_balances);
        walletMaskView = view.findViewById(R.id.vWalletMask);

        wxPayLayout = view.findViewById(R.id.vg_wx_pay);
        // The WeChat and Alipay check boxes are looked up inside their own rows, so their ids only
        // need to be unique within each row.
        wxCheckBox = wxPayLayout.findViewById(R.id.cb_wx_selected);

        aliPayLayout = view.findViewById(R.id.vg_ali_pay);
        aliCheckBox = aliPayLayout.findViewById(R.id.cb_ali_selected);

        confirmButton = view.findViewById(com.elnoren.ocr.R.id.btnOk);

        loadingView = view.findViewById(R.id.viewLoading);
        loadingText = view.findViewById(R.id.tvLoading);

        titleText.setText("支付");

        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back goes through the activity's own back handling rather than popping the
                // fragment.
                payActivity.onBackPressed();
            }
        });

        // This hiding is never undone later; onActivityCreated only hides more rows.
        if (AppConfig.hideWeChatPay) {
            wxPayLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.payActivity = getActivity();

        // Pairs with the unregister call in onDetach, so onPayResult receives RightsState events
        // only while the fragment is attached.
        EventBus.getDefault().register(this);

        // Restores the method chosen on an earlier payment screen, or 3 when nothing was saved.
        // onActivityCreated may still replace it if the server list or the balance rules that
        // method out.
        selectedPayType = Integer.valueOf(PreferenceUtils.getInt(payActivity, "last_pay_type", 3));

        // With no arguments, money stays 0 and payType stays null. Later this hides WeChat and
        // Alipay and selects the wallet.
        Bundle args = getArguments();
        if (args != null) {
            money = args.getInt("money");
            orderInfo = args.getString("orderInfo");
            category = args.getInt("category");
            payType = args.getString("type");
            orderTitle = args.getString("orderTitle");
            prizeSign = args.getInt("prize_sign");
            toUid = args.getString("toUid");
            orderId = args.getString("id");

        }

        // Created on each attach and used later by checkWxAvailable and startWxPay, so those
        // methods depend on onAttach having run.
        wxApi = WXAPIFactory.createWXAPI(payActivity, null);
        wxApi.registerApp("YOUR_WX_APP_ID");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The views exist by now because onCreateView ran first.
        String moneyString = formatMoney(money);
        moneyText.setText(moneyString);

        // Each row click checks only its own box and persists the choice for next time. It starts
        // a new uuid only if the choice changed.
        walletPayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!walletCheckBox.isChecked()) {
                    uuid = UUID.randomUUID().toString();
                }

                resetCheckBoxes();
                walletCheckBox.setChecked(true);

                savePayType(3);
            }
        });

        // 中奖标志为1时屏蔽微信、支付宝
        wxPayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (prizeSign == 1) {
                    return;
                }

                if (!wxCheckBox.isChecked()) {
                    uuid = UUID.randomUUID().toString();
                }

                resetCheckBoxes();
                wxCheckBox.setChecked(true);

                savePayType(1);
            }
        });

        aliPayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (prizeSign == 1) {
                    return;
                }

                if (!aliCheckBox.isChecked()) {
                    uuid = UUID.randomUUID().toString();
                }

                resetCheckBoxes();
                aliCheckBox.setChecked(true);

                savePayType(2);
            }
        });

        // Confirm reads the check boxes, not selectedPayType, so whichever box is checked at tap
        // time decides the method.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPayment();
            }
        });

        // Each disallowed method is hidden; if it was the preselected one, it is replaced by the
        // first method still allowed, and later blocks see earlier replacements. Example: saved 1
        // with payType "2" hides WeChat and changes 1 to 2, then hides the wallet while keeping 2,
        // so Alipay ends up checked. When all three are allowed, no box is checked until the
        // balance arrives.
        if (!TextUtils.isEmpty(payType)) {
            if (!payType.contains("1")) {//微信
                wxPayLayout.setVisibility(View.GONE);

                if (selectedPayType == 1) {
                    if (payType.contains("2")) {//支付宝
                        selectedPayType = 2;
                    } else if (payType.contains("3")) {//余额
                        selectedPayType = 3;
                    }
                }
                selectPayType(selectedPayType);
            }

            if (!payType.contains("2")) {//支付宝
                aliPayLayout.setVisibility(View.GONE);

                if (selectedPayType == 2) {
                    if (payType.contains("1")) {//微信
                        selectedPayType = 1;
                    } else if (payType.contains("3")) {//余额
                        selectedPayType = 3;
                    }
                }
                selectPayType(selectedPayType);
            }

            if (!payType.contains("3")) {//余额
                walletPayLayout.setVisibility(View.GONE);

                if (selectedPayType == 3) {
                    if (payType.contains("1")) {//微信
                        selectedPayType = 1;
                    } else if (payType.contains("2")) {//支付宝
                        selectedPayType = 2;
                    }
                }
                selectPayType(selectedPayType);
            } else {
                // 动态加载余额
                loadingView.setVisibility(View.VISIBLE);
                mainView.setVisibility(View.GONE);
                confirmButton.setVisibility(View.GONE);

                // The wallet is allowed here, so the form stays hidden until loadBalance's
                // callback decides whether the balance covers the amount.
                loadBalance();
            }
        } else {//为null服务端没控制
            // Category 2 without a server list never offers the wallet and skips the balance load.
            if (category == 2) {
                walletPayLayout.setVisibility(View.GONE);

                // A saved wallet choice falls back to WeChat; a saved 1 or 2 is kept.
                if (selectedPayType == 3 ) {
                    selectedPayType = 1;//默认选择微信支付
                }

                selectPayType(selectedPayType);

            } else {
                // Prize payments grey out the other rows and force the wallet. The rows' click
                // handlers already ignore taps while prizeSign is 1.
                if (prizeSign == 1) {
                    wxPayLayout.setBackgroundColor(0xFFDDDDDD);
                    aliPayLayout.setBackgroundColor(0xFFDDDDDD);

                    selectedPayType = 3;
                    selectPayType(3);
                } else {
                    wxPayLayout.setBackgroundColor(0xFFFFFFFF);
                    aliPayLayout.setBackgroundColor(0xFFFFFFFF);
                }

                loadingView.setVisibility(View.VISIBLE);
                mainView.setVisibility(View.GONE);
                confirmButton.setVisibility(View.GONE);

                loadBalance();
            }
        }

        // Title priority is the red-packet title for category 3, then orderTitle, otherwise the
        // "支付" set in initView.
        if (category == 3) {
            titleText.setText(getString(R.string.send_red_packet));
        } else if (!TextUtils.isEmpty(orderTitle)) {
            titleText.setText(orderTitle);
        }

        payActionLabel = category == 2 ? "充值" : "支付";

        // Runs after all the branches above, so a zero amount overrides whatever choice they made.
        if (money == 0) {
            wxPayLayout.setVisibility(View.GONE);
            aliPayLayout.setVisibility(View.GONE);

            selectPayType(3);
        }

        // Fresh identifier for this screen's first attempt; the row handlers replace it only when
        // the method changes.
        uuid = UUID.randomUUID().toString();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onDetach() {
        // Unregistered before the superclass detach, matching the register call in onAttach.
        EventBus.getDefault().unregister(this);

        super.onDetach();
    }

    @Subscribe
    public void onPayResult(RightsState rightsState) {
        // Only an enabled state is treated as a payment success; disabled states are ignored here.
        if (rightsState.getEnabled()) {
            showDialog(rightsState.getEnabled(), null);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared right after the query is queued, so one return from WeChat triggers
        // a single check.
        if (pendingRefresh) {
            queryRedPacketStatus();
            pendingRefresh = false;
        }
    }

    /**
     * Callers check one box afterwards. Used alone, it leaves no method selected, which
     * submitPayment rejects with a toast.
     */
    private void resetCheckBoxes() {
        walletCheckBox.setChecked(false);
        wxCheckBox.setChecked(false);
        aliCheckBox.setChecked(false);
    }

    private void loadBalance() {
        final String url = ApiUrls.getPurseUrl(payActivity);
        TaskExecutor.getInstance().prepare(new BackgroundTask<TMsg<String>>() {
                               @Override
                               public TMsg<String> doInBackground() {
                                   try {
                                       // Runs on backgroundExecutor. Any network or parse failure
                                       // is swallowed and yields null, which onComplete treats as
                                       // a zero balance that is not enough.
                                       String jsonStr = HttpHelper.getText(url);

                                       Type objectClass = new TypeToken<TMsg<String>>() {
                                       }.getType();
                                       TMsg<String> tMsg = (TMsg<String>) GsonProvider.getGson().fromJson(jsonStr, objectClass);

                                       return tMsg;
                                   } catch (Exception e) {
                                       e.printStackTrace();
                                   }

                                   return null;
                               }
                           }, backgroundExecutor
        ).subscribe(new TaskCallback<TMsg<String>>() {
            @Override
            public void onComplete(TMsg<String> tMsg) {
                // Skips all view work when CommonUtils2.isInvalid reports the activity unusable.
                if (CommonUtils2.isInvalid(getActivity())) {
                    return;
                }

                loadingView.setVisibility(View.GONE);
                mainView.setVisibility(View.VISIBLE);
                confirmButton.setVisibility(View.VISIBLE);

                // These defaults are kept when the response is missing, its result is not 1, or
                // msg is not an integer string.
                int balance = 0;
                boolean enough = false;
                if (tMsg != null && tMsg.getResult() == 1) {
                    String moneyString = tMsg.getMsg();
                    try {
                        balance = Integer.parseInt(moneyString);
                        // Both values are in cents: a balance of 500 covers money 500, but 499
                        // does not.
                        enough = balance >= money;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                String balanceStr = String.format(getString(R.string.message_current_balance), formatMoney(balance));
                balanceText.setText(balanceStr);

                // check默认钱包支付方式
                if (enough) {
                    // With a parsed balance, a zero amount always counts as enough, so the wallet
                    // is forced even if another method was saved.
                    if (money == 0) {//当前商品为0元
                        selectPayType(3);
                    } else {
                        // Otherwise the choice made in onActivityCreated stands, including one
                        // still at 3 when all methods were allowed.
                        selectPayType(selectedPayType);
                    }
                } else {//余额不足，判断选择哪种支付方式
                    // The wallet row stops taking clicks and the mask covers it; a choice other
                    // than the wallet is kept unchanged.
                    walletPayLayout.setClickable(false);
                    walletMaskView.setVisibility(View.VISIBLE);

                    // Example: saved 3, prizeSign 0 and payType "13" picks WeChat. With prizeSign
                    // 1 nothing is picked, so submitPayment refuses with a toast.
                    if (selectedPayType == 3) {
                        if (prizeSign == 1) {//中奖红包只能余额支付
                            selectedPayType = -1;
                        } else if (TextUtils.isEmpty(payType)) {//服务端没控制支付方式，默认取微信支付
                            selectedPayType = 1;
                        } else if (payType.contains("1")) {//取微信支付
                            selectedPayType = 1;
                        } else if (payType.contains("2")) {//取支付宝支付
                            selectedPayType = 2;
                        } else {//微信支付和支付宝支付均配置为不可用
                            resetCheckBoxes();
                            selectedPayType = -1;
                        }
                    }

                    selectPayType(selectedPayType);
                }

            }

            @Override
            public void onError(Throwable throwable) {

            }
        });
    }

    /**
     * Confirm-button entry point. The method comes from the boxes, checked in the order Alipay,
     * then wallet, with WeChat as the default.
     */
    public void submitPayment() {
        if (!walletCheckBox.isChecked() && !wxCheckBox.isChecked() && !aliCheckBox.isChecked()) {
            ToastUtils2.show(payActivity, "请选中支付方式");
            return;
        }

        int payType = 1;//默认微信支付
        if (aliCheckBox.isChecked()) {//支付宝支付
            payType = 2;
        } else if (walletCheckBox.isChecked()) {//余额支付
            // Wallet payments need a second confirmation: startPayment(3) runs only from the
            // dialog's OK button, and cancel does nothing.
            new CustomerDialog(payActivity)
                    .setMessage(getString(R.string.confirm_pay_by_wallet_balance))
                    .setOkButton(R.string.pcenter_contents_sure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startPayment(3);
                        }
                    })
                    .setCancelButton(R.string.cancel, null)
                    .show();
            return;
        }

        startPayment(payType);
    }

    /**
     * Asks the server whether the red-packet payment for orderId went through, on statusExecutor.
     * It reports success only when result is 1 and payStatus is 1. Other outcomes show a failure
     * dialog, carrying the server's errorMsg when result is not 1.
     */
    private void queryRedPacketStatus() {
        if (TextUtils.isEmpty(orderId)) {
            return;
        }

        final String url = ApiUrls.getPacketPayStatusUrl(orderId);
        TaskExecutor.getInstance().prepare(new BackgroundTask<TMsg<RedPacketPayStatusInfo>>() {
                               @Override
                               public TMsg<RedPacketPayStatusInfo> doInBackground() {
                                   try {
                                       String jsonStr = HttpHelper.getText(url);

                                       Type objectType = new TypeToken<TMsg<RedPacketPayStatusInfo>>() {
                                       }.getType();
                                       TMsg<RedPacketPayStatusInfo> tMsg = (TMsg<RedPacketPayStatusInfo>) GsonProvider.getGson().fromJson(jsonStr, objectType);

                                       return tMsg;
                                   } catch (Exception e) {
                                       e.printStackTrace();
                                   }

                                   return null;
                               }
                           }, statusExecutor

        ).subscribe(new TaskCallback<TMsg<RedPacketPayStatusInfo>>() {
            @Override
            public void onComplete(TMsg<RedPacketPayStatusInfo> tMsg) {
                if (!CommonUtils2.isInvalid(getContext())) {
                    if (tMsg == null) {//接口调用失败
                        showDialog(false, null);
                    } else if (tMsg.getResult() == 1) {
                        if (tMsg.getMsg().getPayStatus() == 1) {//支付成功
                            showDialog(true, null);
                        } else {//支付失败
                            showDialog(false, null);
                        }
                    } else {//接口调用失败，给出后台返回的错误提示
                        String errorMsg = tMsg.getErrorMsg();
                        showDialog(false, errorMsg);
                    }
                }
            }

            @Override
            public void onError(Throwable throwable) {
                showDialog(false, null);
            }
        });
    }

    /**
     * WeChat availability is checked first, so no signing request is sent when WeChat cannot take
     * the payment.
     */
    public void startPayment(final int payType) {
        if (payType == 1 && !checkWxAvailable()) {
            return;
        }

        // Shows the loading view over the form; onComplete hides it again after a delay.
        loadingText.setText(com.gartetor.R.string.common_please_wait);
        loadingView.setVisibility(View.VISIBLE);

        TaskExecutor.getInstance().prepare(
                new BackgroundTask<String>() {
                    @Override
                    public String doInBackground() {
                        // An empty signing URL ends the task with null, which onComplete ignores
                        // after scheduling the loading view to hide.
                        String url = ApiUrls.signatureUrl();
                        if (TextUtils.isEmpty(url)) {
                            return null;
                        }

                        try {
                            JSONObject jsonObject = new JSONObject(orderInfo);

                            Map<String, String> fields = new HashMap<String, String>();
                            // versionType is empty for a logged-in user and "1" otherwise.
                            String versionType = UserSessionHolder.isLogin() ? "" : "1";
                            fields.put("versionType", versionType);
                            fields.put("type", payType + "");
                            fields.put("params", jsonObject.optString("params"));
                            fields.put("chparams", jsonObject.optString("chparams"));
                            fields.put("params_sign", jsonObject.optString("params_sign"));
                            fields.put("chparams_sign", jsonObject.optString("chparams_sign"));
                            fields.put("uuid", uuid);
                            fields.put("prize_sign", prizeSign + "");
                            // A null toUid is sent as an empty string. optString above gives empty
                            // strings for keys missing from orderInfo.
                            fields.put("toUid", toUid != null ? toUid : "");

                            return HttpHelper.postFields(url, fields);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return null;
                    }
                }, backgroundExecutor).subscribe(new TaskCallback<String>() {
            @Override
            public void onComplete(String result) {
                if (CommonUtils2.isInvalid(getActivity())) {
                    return;
                }

                // Hiding is delayed by 1.5 seconds, so the overlay stays briefly even when a
                // dialog or SDK screen follows.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.setVisibility(View.GONE);
                    }
                }, 1500);

                if (TextUtils.isEmpty(result)) {
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A result other than 1 shows the server's errorMsg, or the generic failure
                    // text when that is empty. A missing msg object ends without any message.
                    if (jsonObject.optInt("result") != 1) {
                        String errorMsg = jsonObject.optString("errorMsg");
                        showDialog(false, errorMsg);
                    } else {
                        JSONObject msg = jsonObject.optJSONObject("msg");
                        if (msg == null) {
                            return;
                        }

                        // pendingRefresh is set after sendReq, so the next onResume, when the user
                        // returns from WeChat, queries the red-packet status.
                        if (payType == 1) {//微信支付
                            startWxPay(msg);

                            pendingRefresh = true;
                        } else if (payType == 2) {//支付宝支付
                            // The msg object is serialised again and read by Gson as a string map,
                            // from which startAliPay takes the sa entry.
                            Type mapType = new TypeToken<HashMap<String, String>>() {
                            }.getType();
                            Gson gson = GsonProvider.getGson();

                            String json = null;
                            if (!(msg instanceof JSONObject)) {
                                json = msg.toString();
                            } else {
                                json = NBSJSONObjectInstrumentation.toString(msg);
                            }
                            Map<String, String> resultMap = (Map<String, String>) (
                                    !(gson instanceof Gson) ? gson.fromJson(json, mapType) : NBSGsonInstrumentation.fromJson(gson, json, mapType)
                            );
                            startAliPay(resultMap);

                            // Alipay reports through its own callback in startAliPay, so no status
                            // query at resume is needed.
                            pendingRefresh = false;
                        } else if (payType == 3) {//余额支付
                            // A red-packet wallet payment is confirmed with the server before
                            // success is shown. Other wallet payments count as done once signing
                            // succeeds.
                            if (category == 3) {//红包支付
                                queryRedPacketStatus();
                            } else {//非红包支付
                                showDialog(true, null);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Malformed JSON, including a msg that Gson cannot read as a string map, shows
                    // the generic failure.
                    e.printStackTrace();
                    showDialog(false, null);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                showDialog(false, null);
            }
        });
    }

    /**
     * Posts the Alipay result string to the notify endpoint without waiting for it; errors are
     * only printed and nothing is shown. The + "" turns a null into the text null.
     */
    private void reportResult(final String resultString) {
        final String url = ApiUrls.alipayNotifyUrl();
        final Map<String, String> fields = new HashMap<>();
        fields.put("resultString", resultString + "");
        TaskExecutor.getInstance().prepare(
                new BackgroundTask<Void>() {
                    @Override
                    public Void doInBackground() {
                        try {
                            HttpHelper.postFields(url, fields);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return null;
                    }
                }, backgroundExecutor).execute();
    }

    /**
     * Runs the Alipay SDK on backgroundExecutor because payV2 blocks until the user leaves the
     * Alipay screen. The true argument asks the SDK to show its own loading UI.
     */
    public void startAliPay(final Map<String, String> params) {
        TaskExecutor.getInstance().prepare(
                new BackgroundTask<Map<String, String>>() {
                    @Override
                    public Map<String, String> doInBackground() {
                        String orderInfo = params.get("sa");
                        PayTask aliPay = new PayTask(payActivity);
                        Map<String, String> result = aliPay.payV2(orderInfo, true);
                        return result;
                    }
                }, backgroundExecutor

        ).subscribe(new TaskCallback<Map<String, String>>() {
            @Override
            public void onComplete(Map<String, String> map) {
                // Only status 9000 counts as success; success reports the result and finishes the
                // activity. The status query runs in every case, and without an orderId it does
                // nothing.
                AliPayResult payResult = new AliPayResult(map);
                final String resultString = payResult.getResult();

                String resultStatus = payResult.getResultStatus();

                if (TextUtils.equals(resultStatus, "9000")) {
                    // 支付成功
                    reportResult(resultString);
                    showDialog(true, null);
                }

                queryRedPacketStatus();
            }

            @Override
            public void onError(Throwable throwable) {
                queryRedPacketStatus();
            }
        });
    }

    /**
     * Copies the signed fields from the signing response into a WeChat PayReq. A missing key
     * throws JSONException, which is printed, and then no request is sent.
     */
    public void startWxPay(JSONObject jsonObject) {
        try {
            final PayReq req = new PayReq();

            req.appId = jsonObject.getString("appid");
            req.partnerId = jsonObject.getString("partnerid");
            req.prepayId = jsonObject.getString("prepayid");
            req.nonceStr = jsonObject.getString("noncestr");
            req.timeStamp = jsonObject.getString("timestamp");
            req.packageValue = jsonObject.getString("package");
            req.sign = jsonObject.getString("sign");
            req.extData = "app data";

            wxApi.sendReq(req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks exactly the box for code 1, 2 or 3, and none for any other code such as -1. It does
     * not persist the choice.
     */
    private void selectPayType(int payType) {
        resetCheckBoxes();

        if (payType == 1) {
            wxCheckBox.setChecked(true);
        } else if (payType == 2) {
            aliCheckBox.setChecked(true);
        } else if (payType == 3) {
            walletCheckBox.setChecked(true);
        }
    }

    /**
     * Example: 12345 cents is 123.45 and shows as ¥123.45. 123400 shows as ¥1,234, because the
     * optional decimals drop trailing zeros.
     */
    public String formatMoney(int money) {
        // 金额单位为分
        double yuan = money / 100.0;
        DecimalFormat decimalFormat = new DecimalFormat("¥,###.##");
        return decimalFormat.format(yuan);
    }

    /**
     * Returns true only when WeChat is installed and its reported API level is at least the
     * required value. Otherwise it shows a toast naming the check that failed.
     */
    public boolean checkWxAvailable() {

        if (!wxApi.isWXAppInstalled()) {
            ToastUtils2.show(payActivity, "您还未安装微信");
            return false;
        }
        else if (wxApi.getWXAppSupportAPI() < 620823808) {
            ToastUtils2.show(payActivity, "微信版本过低，请升级微信客户端");
            return false;
        } else {
            return true;
        }
    }


    /**
     * Success closes the screen with Activity.RESULT_OK, so the caller can refresh. Failure shows
     * the server message when there is one, or a generic failure line otherwise.
     */
    private void showDialog(boolean success, String errorMessage) {
        // Results can arrive after the activity has gone, for example a status query following
        // Alipay's success path. Feedback is skipped whenever CommonUtils2.isInvalid reports the
        // activity unusable.
        if (CommonUtils2.isInvalid(payActivity)) {
            return;
        }

        // Built before the branch but shown only on failure.
        CustomerDialog dialog = new CustomerDialog(payActivity);

        if (success) {
            ToastUtils2.show(payActivity, payActionLabel + "成功！");

            payActivity.setResult(Activity.RESULT_OK, null);
            payActivity.finish();
        } else {
            dialog
                    .setMessage(TextUtils.isEmpty(errorMessage) ? payActionLabel + "失败！" : errorMessage)
                    .setOkButton(R.string.i_know, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
            dialog.show();
        }
    }

    /**
     * Read back by onAttach the next time a payment screen opens.
     */
    private void savePayType(int payType) {
        PreferenceUtils.putInt(payActivity, "last_pay_type", payType);
    }

}
