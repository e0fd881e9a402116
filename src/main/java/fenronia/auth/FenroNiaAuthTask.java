/*
 * Runs an operator pre-login that ends in an encrypted token. submitAuth checks the shared init
 * state on a pooled thread. startAuth then reads per-operator switches from SpUtil and picks one
 * of four SDK paths: authCmcc, authCuc, authWo or authCtcc. Each path's SDK callback either passes
 * the returned access code to phoneNumVerify or reports a failure. phoneNumVerify packs that code
 * with stored ids into JSON, encrypts it with keys derived from secretKey, and hands an
 * "A"-prefixed token onward. Every outcome leaves through reportResult or reportVerify, which
 * forward to the single AuthCallback and drop results while it is null. init must run first,
 * because context, authnHelper and secretKey are read on these paths.
 */
package fenronia.auth;

import android.content.Context;
import android.os.SystemClock;
import android.util.Base64;

import cn.com.chinatelecom.account.api.CtAuth;
import cn.com.chinatelecom.account.api.CtSetting;

import com.cmic.gen.sdk.auth.GenAuthnHelper;
import com.cmic.gen.sdk.auth.GenTokenListener;
import com.sdk.base.api.CallBack;
import com.sdk.base.api.ToolUtils;
import com.sdk.base.module.manager.SDKManager;
import com.sdk.mobile.manager.oauth.cucc.OauthManager;
import com.unikuwei.mianmi.account.shield.ResultListener;
import com.unikuwei.mianmi.account.shield.UniAccountHelper;

import fenronia.FenroNiaState;
import fenronia.util.CryptoUtil;
import fenronia.util.IdUtil;
import fenronia.util.JsonUtil;
import fenronia.util.ResultUtil;
import fenronia.util.FenroNiaLogger;
import fenronia.util.SpUtil;

import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

public class FenroNiaAuthTask {

  /**
   * Read by every SpUtil lookup and SDK init below; null until init, and submitAuth refuses to
   * start while it is null.
   */
  public Context context;
  /**
   * Used only by authCmcc; it must be set through init before the mobile path runs, or mobileAuth
   * throws and startAuth reports 1014.
   */
  public GenAuthnHelper authnHelper;
  /**
   * Source for CryptoUtil.deriveKey in phoneNumVerify. The derived key must be at least 16
   * characters, or substring throws and the request ends as a 1014 result.
   */
  public String secretKey;
  /**
   * Sole receiver of all results; while it is null, reportResult, reportVerify and resetUuid do
   * their work but notify nobody.
   */
  public AuthCallback callback;

  /**
   * volatile so the double-checked locking in getInstance publishes a fully constructed object to
   * other threads.
   */
  public static volatile FenroNiaAuthTask instance = null;

  /**
   * The first null check skips the lock once an instance exists. The second check, under the class
   * lock, stops two racing threads from each creating one.
   */
  public static FenroNiaAuthTask getInstance() {
    if (instance == null) {
      synchronized (FenroNiaAuthTask.class) {
        if (instance == null) {
          instance = new FenroNiaAuthTask();
        }
      }
    }
    return instance;
  }

  /**
   * Only stores references; nothing is validated here, so a null helper or key surfaces later as
   * an exception inside the auth paths.
   */
  public void init(Context c, GenAuthnHelper helper, String key) {
    this.context = c;
    this.authnHelper = helper;
    this.secretKey = key;
  }

  public void resetUuid() {
    // Builds the id as the current wall-clock millis followed by IdUtil's id, e.g. 1700000000000
    // plus "x9" gives "1700000000000x9". phoneNumVerify later reads this value as "ud".
    String uuid = System.currentTimeMillis() + IdUtil.generateId();
    SpUtil.putString(context, "uuid", uuid);
    if (callback != null) {
      callback.onReset();
    }
  }

  public void reportResult(
      int templateFlag,
      String operatorType,
      String result,
      int cacheFlag,
      String resultCode,
      String resultMsg,
      long authTime,
      long startTime,
      long endTime) {
    // With no callback registered the result is silently dropped. The resultMsg string lands in
    // onAuthResult's sixth, String-typed position and authTime in its seventh, the first long.
    if (callback != null) {
      callback.onAuthResult(
          templateFlag,
          operatorType,
          result,
          cacheFlag,
          resultCode,
          resultMsg,
          authTime,
          startTime,
          endTime);
    }
  }

  public void reportVerify(
      int templateFlag,
      String operatorType,
      String resultMsg,
      String number,
      long authTime,
      long startTime,
      long endTime) {
    // The value passed as number is the operator access code at every call site in this class.
    if (callback != null) {
      callback.onVerifyResult(
          templateFlag, operatorType, resultMsg, number, authTime, startTime, endTime);
    }
  }

  /**
   * 启动登录预取号
   *
   */
  public void startAuth(
      final String operatorType, final long time_millis, final long authStartTime) {
    // A new uuid is stored before any SDK call, so each attempt's token carries its own "ud" value
    // even when the attempt fails early.
    resetUuid();
    try {
      // 执行预取号操作
      FenroNiaLogger.info("ProcessFenroNiaLogger", "start--operatorType=" + operatorType);

      // The default branch is listed first but still only runs when operatorType is neither "CUCC"
      // nor "CTCC". Any other value, including an unrecognized one, takes the mobile path. A null
      // operatorType throws NullPointerException here, which the catch reports as 1014.
      switch (operatorType) {
        default:
          // 移动（非联通、电信时）
          int cmccSwitch = SpUtil.getInt(context, "cmccSwitch", 1);
          switch (cmccSwitch) {
            case 1:
              authCmcc(operatorType, time_millis, authStartTime, "1");
              break;
            case 2:
              authCmcc(operatorType, time_millis, authStartTime, "5");
              break;
            default:
              // Elapsed time is uptimeMillis minus time_millis, so callers must pass an
              // uptimeMillis reading. Started at 10000 and reported at 10350, authTime is 350.
              reportResult(
                  1001,
                  operatorType,
                  ResultUtil.buildResult(1001, "\u79fb\u52a8\u8fd0\u8425\u5546\u901a\u9053\u672a\u5f00\u542f", "\u79fb\u52a8\u8fd0\u8425\u5546\u901a\u9053\u672a\u5f00\u542f"),
                  11,
                  "1020",
                  "check_error",
                  SystemClock.uptimeMillis() - time_millis,
                  time_millis,
                  authStartTime);
              break;
          }
          break;
        case "CUCC":
          // 联通
          int cuccSwitch = SpUtil.getInt(context, "cuccSwitch", 1);
          // woSwitch wins over cuccSwitch: with both at their default of 1, authWo runs with flag
          // "4" and cuccSwitch is never read. authCuc runs only when woSwitch is neither 1 nor 2.
          int woSwitch = SpUtil.getInt(context, "woSwitch", 1);
          if (woSwitch == 1) {
            authWo(operatorType, time_millis, authStartTime, "4");
          } else if (woSwitch == 2) {
            authWo(operatorType, time_millis, authStartTime, "8");
          } else if (cuccSwitch == 1) {
            authCuc(operatorType, time_millis, authStartTime, "2");
          } else if (cuccSwitch == 2) {
            authCuc(operatorType, time_millis, authStartTime, "6");
          } else {
            reportResult(
                1001,
                operatorType,
                ResultUtil.buildResult(1001, "\u8054\u901a\u8fd0\u8425\u5546\u901a\u9053\u672a\u5f00\u542f", "\u8054\u901a\u8fd0\u8425\u5546\u901a\u9053\u672a\u5f00\u542f"),
                11,
                "1020",
                "check_error",
                SystemClock.uptimeMillis() - time_millis,
                time_millis,
                authStartTime);
          }
          break;
        case "CTCC":
          // Flag "3" or "7" is what later makes phoneNumVerify include the gateway auth value "au"
          // in the payload.
          int ctccSwitch = SpUtil.getInt(context, "ctccSwitch", 1);
          switch (ctccSwitch) {
            case 1:
              authCtcc(operatorType, time_millis, authStartTime, "3");
              break;
            case 2:
              authCtcc(operatorType, time_millis, authStartTime, "7");
              break;
            default:
              reportResult(
                  1001,
                  operatorType,
                  ResultUtil.buildResult(1001, "\u7535\u4fe1\u8fd0\u8425\u5546\u901a\u9053\u672a\u5f00\u542f", "\u7535\u4fe1\u8fd0\u8425\u5546\u901a\u9053\u672a\u5f00\u542f"),
                  11,
                  "1020",
                  "check_error",
                  SystemClock.uptimeMillis() - time_millis,
                  time_millis,
                  authStartTime);
              break;
          }
          break;
      }
    } catch (Exception e) {
      e.printStackTrace();
      FenroNiaLogger.error(
          "ExceptionFenroNiaTask", "startAuth--Exception_e=" + e.toString());
      // Reached for a null operatorType or any exception thrown synchronously by an SDK start
      // call. Failures inside SDK callbacks are handled by each callback's own catch.
      reportResult(
          1014,
          operatorType,
          ResultUtil.buildResult(
              1014, e.getClass().getSimpleName(), "startAuth--Exception_e=" + e.toString()),
          11,
          "1014",
          e.getClass().getSimpleName(),
          SystemClock.uptimeMillis() - time_millis,
          time_millis,
          authStartTime);
    }
  }

  /**
   * The runnable is built first but only executed after the null checks and the in-progress gate
   * below. All work inside it, including the synchronous part of the SDK calls, runs on a pool
   * thread.
   */
  public void submitAuth(
      ExecutorService cachedThreadPool, final long time_millis, final long authStartTime) {
    Runnable submitRunnable =
        new Runnable() {
          @Override
          public void run() {
            try {
              /** 根据初始化状态访问相应的SDK */
              FenroNiaLogger.info(
                  "ProcessFenroNiaLogger", "authStart--isInitState=" + FenroNiaState.initState.get());
              // Values 1 and 2 are the only ones handled directly. State 1 only marks the request
              // as pending and starts nothing here. State 2 clears that mark and runs startAuth
              // right away.
              int initState = FenroNiaState.initState.get();
              switch (initState) {
                case 1:
                  FenroNiaState.pendingAuth.set(true);
                  break;
                case 2:
                  FenroNiaState.pendingAuth.set(false);
                  String operatorType =
                      OperatorResolver.getInstance().getOperatorType(context);
                  startAuth(operatorType, time_millis, authStartTime);
                  break;
                default:
                  // accOff equal to 1 ends the request with 1032 and no SDK call. Otherwise the
                  // request is marked pending and AuthFallback.start takes over with flag 11 and
                  // the same timestamps.
                  int accOff = SpUtil.getInt(context, "accOff", 0);
                  if (1 == accOff) {
                    reportResult(
                        1032,
                        OperatorResolver.getInstance().getOperatorType(context),
                        ResultUtil.buildResult(1032, "\u7528\u6237\u88ab\u7981\u7528", "\u7528\u6237\u88ab\u7981\u7528"),
                        11,
                        "1032",
                        "check_error",
                        SystemClock.uptimeMillis() - time_millis,
                        time_millis,
                        authStartTime);
                  } else {
                    FenroNiaState.pendingAuth.set(true);
                    AuthFallback.getInstance()
                        .start(
                            11,
                            time_millis,
                            authStartTime);
                  }

                  break;
              }
            } catch (Exception e) {
              e.printStackTrace();
              FenroNiaLogger.error(
                  "ExceptionFenroNiaTask", "authStart Exception_e=", e);
              // Covers exceptions from state lookup, operator resolution or AuthFallback.
              // startAuth catches its own exceptions, so those arrive through its 1014 report
              // instead.
              reportResult(
                  1014,
                  OperatorResolver.getInstance().getOperatorType(context),
                  ResultUtil.buildResult(
                      1014, e.getClass().getSimpleName(), "authStart--Exception_e=" + e.toString()),
                  11,
                  "1014",
                  e.getClass().getSimpleName(),
                  SystemClock.uptimeMillis() - time_millis,
                  time_millis,
                  authStartTime);
            }
          }
        };
    // Checked on the caller's thread, so this 1014 report is delivered synchronously and
    // authInProgress is left untouched.
    if (context == null || cachedThreadPool == null) {
      reportResult(
          1014,
          OperatorResolver.getInstance().getOperatorType(context),
          ResultUtil.buildResult(1014, "\u672a\u521d\u59cb\u5316", "\u672a\u521d\u59cb\u5316"),
          11,
          "1014",
          "AuthStart()\u672a\u521d\u59cb\u5316",
          SystemClock.uptimeMillis() - time_millis,
          time_millis,
          authStartTime);
      return;
    }

    /** 仅在尚无进行中的预取号时提交任务，减少用户频繁调用接口 */
    if (!FenroNiaState.authInProgress.getAndSet(true)) {
      cachedThreadPool.execute(submitRunnable);
    }
  }
  public void setCallback(AuthCallback callback) {
    this.callback = callback;
  }




  private void authCtcc(String operatorType, long startTime,  long sTime, String cacheFlag) {



    // getPhoneInfoTimeOut is in seconds with a default of 4, which gives CtSetting 2000, 2000 and
    // 4000 milliseconds.
    int ctccTimeOut = SpUtil.getInt(context, "getPhoneInfoTimeOut", 4);
    CtSetting ctSetting =
        new CtSetting(ctccTimeOut * 1000 / 2, ctccTimeOut * 1000 / 2, ctccTimeOut * 1000);

    CtAuth.getInstance()
        .requestPreLogin(
            ctSetting,
            new cn.com.chinatelecom.account.api.ResultListener() {
              @Override
              public void onResult(String result) {
                try {
                  // An empty result reports templateFlag 2003 with inner code 2003. A non-empty
                  // result reports 2003 with the "result" field as its inner code, unless it is 0
                  // and carries a "data" object.
                  if (ResultUtil.isNotEmpty(result)) {
                    FenroNiaLogger.debug(
                        "ProcessFenroNiaLogger", "ct auth", result);
                    JSONObject jsonObject = new JSONObject(result);
                    int errorCode = jsonObject.optInt("result");
                    if (errorCode == 0) {
                      JSONObject data = jsonObject.optJSONObject("data");
                      if (data != null) {
                        String phoneNumber = data.optString("number");
                        String accessCode = data.optString("accessCode");
                        String gwAuth = data.optString("gwAuth");
                        // gwAuth is taken only on this path, and phoneNumVerify keeps it only for
                        // cache flags "3" and "7".
                        phoneNumVerify(operatorType, accessCode, gwAuth, cacheFlag, startTime, sTime);
                      } else {
                        String errorMsg = JsonUtil.parseErrorMsg(result);
                        reportResult(
                            2003,
                            operatorType,
                            ResultUtil.buildResult(errorCode, errorMsg, result),
                            11,
                            "2003",
                            result,
                            SystemClock.uptimeMillis() - startTime,
                            startTime,
                            sTime);
                      }
                    } else {
                      String errorMsg = JsonUtil.parseErrorMsg(result);
                      reportResult(
                          2003,
                          operatorType,
                          ResultUtil.buildResult(errorCode, errorMsg, result),
                          11,
                          "2003",
                          result,
                          SystemClock.uptimeMillis() - startTime,
                          startTime,
                          sTime);
                    }
                  } else {
                    String errorMsg = JsonUtil.parseErrorMsg(result);
                    reportResult(
                        2003,
                        operatorType,
                        ResultUtil.buildResult(2003, errorMsg, result),
                        11,
                        "2003",
                        result,
                        SystemClock.uptimeMillis() - startTime,
                        startTime,
                        sTime);
                  }
                } catch (JSONException e) {
                  e.printStackTrace();
                  FenroNiaLogger.error(
                      "ExceptionFenroNiaTask",
                      "mCTCCAuth--Exception_e=" + e.toString());
                  // templateFlag is 1014 here while the reported resultCode stays "2003".
                  reportResult(
                      1014,
                      operatorType,
                      ResultUtil.buildResult(1014, e.getClass().getSimpleName(), "mCTCCAuth--Exception_e=" + e.toString()),
                      11,
                      "2003",
                      e.getClass().getSimpleName(),
                      SystemClock.uptimeMillis() - startTime,
                      startTime,
                      sTime);
                }
              }
            });
  }
  /**
   * 电话号码验证 将预取号的结果作为参数，调用此处
   *
   */
  private void phoneNumVerify(
      String operatorType,
      String accessCode,
      String gwAuth,
      String cacheFlag,
      long startTime,
      long sTime) {
    try {

      // Missing stored values become empty strings, so the payload is still built and encrypted
      // with empty "ap", "dd" or "ud" fields.
      String appId = SpUtil.getString(context, "appId", "");
      String accountFlag = SpUtil.getString(context, "accountFlag", "");
      JSONObject obj = new JSONObject();
      obj.put("ap", appId);
      obj.put("tk", accessCode);

      if ("3".equals(cacheFlag) || "7".equals(cacheFlag)) {
        obj.put("au", gwAuth);
      }
      obj.put("dd", SpUtil.getString(context, "DID", ""));
      obj.put("ud", SpUtil.getString(context, "uuid", ""));
      obj.put("vs", "2.3.4.3");
      obj.put("tp", "1");
      // Only flag "2", the default authCuc path, adds "nlt"; flag "6" from the same method does
      // not.
      if ("2".equals(cacheFlag)) {
        obj.put("nlt", "1");
      }
      String key = CryptoUtil.deriveKey(secretKey);
      // The first 16 characters of the derived key and the remainder go to encrypt as two separate
      // arguments. A key of exactly 16 characters leaves the second one empty.
      String newKeySec = key.substring(0, 16);
      String newKeyThr = key.substring(16);
      byte[] encryptedData =
          CryptoUtil.encrypt(obj.toString().getBytes("utf-8"), newKeySec, newKeyThr);
      // URL_SAFE with NO_WRAP and NO_PADDING yields a single line with no '+', '/' or '='
      // characters, so the token can sit in a URL or header unescaped.
      String encryptStr = Base64.encodeToString(encryptedData, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
      JSONObject resultJsonObj = new JSONObject();
      // With accountFlag "1", flag "3" and appId "abc", the token is "A3abc-" plus the encrypted
      // text. Otherwise it is "A3-" plus the encrypted text.
      if (ResultUtil.isNotEmpty(accountFlag) && "1".equals(accountFlag)) {
        resultJsonObj.put("token", "A" + cacheFlag + appId + "-" + encryptStr);
      } else {
        resultJsonObj.put("token", "A" + cacheFlag + "-" + encryptStr);
      }

      // A successful verify always reports templateFlag 2000 through reportVerify, never through
      // reportResult.
      reportVerify(
          2000,
          operatorType,
          resultJsonObj.toString(),
          accessCode,
          SystemClock.uptimeMillis() - startTime,
          startTime,
          sTime);
    } catch (Exception e) {
      e.printStackTrace();
      FenroNiaLogger.error(
          "ExceptionFenroNiaTask", "phoneNumVerify--Exception_e=" + e.toString());
      // Also reached when deriveKey returns fewer than 16 characters or encryption fails. Such a
      // failure reports 1014 even though the SDK step succeeded.
      reportResult(
          1014,
          operatorType,
          ResultUtil.buildResult(
              1014, e.getClass().getSimpleName(), "phoneNumVerify--Exception_e=" + e.toString()),
          11,
          "1014",
          e.getClass().getSimpleName(),
          SystemClock.uptimeMillis() - startTime,
          startTime,
          sTime);
    }
  }
  /**
   * 联通预登录 当所需的运营商为联通时调取此方法
   *
   */
  private void authCuc(
      String operatorType,
      long startTime,
      long sTime,
      String cacheFlag) {
    // The stored key and id are passed to SDKManager.init in the order key, then id, and init runs
    // again on every attempt.
    String appId = SpUtil.getString(context, "cuccAppid", "");
    String appKey = SpUtil.getString(context, "cuccAppkey", "");

    SDKManager.init(context, appKey, appId);

    FenroNiaLogger.info("ProcessFenroNiaLogger", "start cu auth", appId);

    // This timeout is handed over as the stored seconds value. The authWo and authCtcc paths
    // convert the same setting to milliseconds first.
    int cuTimeOut = SpUtil.getInt(context, "getPhoneInfoTimeOut", 4);
    OauthManager.getInstance(context)
        .getAuthoriseCode(
            cuTimeOut,
            new CallBack<Object>() {
              @Override
              public void onSuccess(
                  int code, String msg, int status, Object response, String seq) {
                try {
                  FenroNiaLogger.debug(
                      "ProcessFenroNiaLogger",
                      "cu auth onsuccess",
                      code,
                      msg,
                      status,
                      response,
                      seq);
                  // On code 0 the response object is parsed as JSON text. A null response throws
                  // here and is reported as 1014 by the catch below.
                  if (code == 0) {
                    String result = response.toString();
                    JSONObject jsonObject = new JSONObject(result);
                    String accessCode = jsonObject.optString("accessCode");
                    if (!accessCode.isEmpty()) {
                      phoneNumVerify(operatorType, accessCode, "", cacheFlag, startTime, sTime);
                      // The cache is cleared only after phoneNumVerify has already reported a
                      // token, and only on this success branch.
                      ToolUtils.clearCache(context);
                    } else {
                      // In these failure reports the resultCode is the SDK status as a string, not
                      // code.
                      reportResult(
                          2003,
                          operatorType,
                          ResultUtil.buildResult(
                              status, msg, "_code=" + code + "_msg=" + msg + "_status=" + status + "_response=" + response + "_seq=" + seq),
                          11,
                          "" + status,
                          msg,
                          SystemClock.uptimeMillis() - startTime,
                          startTime,
                          sTime);
                    }
                  } else {
                    reportResult(
                        2003,
                        operatorType,
                        ResultUtil.buildResult(
                            status, msg, "_code=" + code + "_msg=" + msg + "_status=" + status + "_response=" + response + "_seq=" + seq),
                        11,
                        "" + status,
                        msg,
                        SystemClock.uptimeMillis() - startTime,
                        startTime,
                        sTime);
                  }
                } catch (Exception e) {
                  e.printStackTrace();
                  FenroNiaLogger.error("ExceptionFenroNiaTask", "mCUCCAuth--Exception_e=" + e.toString());
                  reportResult(
                      1014, operatorType,
                      ResultUtil.buildResult(
                          1014, e.getClass().getSimpleName(), "mCUCCAuth--Exception_e=" + e.toString()),
                      11,
                      "2003",
                      e.getClass().getSimpleName(),
                      SystemClock.uptimeMillis() - startTime,
                      startTime,
                      sTime);
                }
              }

              @Override
              public void onFailed(int code, int status, String msg, String seq) {
                // onFailed reports 2003 directly, with no try block, and uses the same
                // status-as-resultCode convention as onSuccess.
                reportResult(
                    2003,
                    operatorType,
                    ResultUtil.buildResult(status, msg, "_code=" + code + "_msg=" + msg + "_status=" + status + "_seq=" + seq),
                    11,
                    "" + status,
                    msg,
                    SystemClock.uptimeMillis() - startTime,
                    startTime,
                    sTime);
                FenroNiaLogger.debug(
                    "ProcessFenroNiaLogger",
                    "cu auth onfailed",
                    code,
                    msg,
                    status,
                    seq);
              }
            });
  }

  /**
   * 移动预取号（登录） 当需要的运营商为移动时调取此处
   *
   */
  private void authCmcc(String operatorType, long startTime, long sTime,String cacheFlag) {
    // Unlike the other paths, this one sets no timeout and reads no getPhoneInfoTimeOut value. It
    // relies on the helper passed to init.
    String appId = SpUtil.getString(context, "cmccAppid", "");
    String appKey = SpUtil.getString(context, "cmccAppkey", "");

    FenroNiaLogger.info(
        "ProcessFenroNiaLogger", "start  cm preinfo", appId);

    authnHelper.mobileAuth(
        appId,
        appKey,
        new GenTokenListener() {
          @Override
          public void onGetTokenComplete(int resultCode, JSONObject jsonObject) {
            try {
              if (jsonObject != null) {
                FenroNiaLogger.debug(
                    "ProcessFenroNiaLogger", "cm auth", jsonObject, resultCode);
                // Success needs a "token" key, a non-empty token and a "resultCode" of 103000. A
                // token present with any other code is still a failure, reported with that code as
                // resultCode.
                if (jsonObject.has("token")) {
                  String accessCode = jsonObject.optString("token");
                  int errorCode = jsonObject.optInt("resultCode");
                  if (accessCode.isEmpty() || errorCode != 103000) {
                    String errorMsg = JsonUtil.getErrorMsg(jsonObject);
                    reportResult(
                        2003,
                        operatorType,
                        ResultUtil.buildResult(
                            2003, errorMsg, "getPhoneInfo()" + jsonObject.toString()),
                        11,
                        "" + errorCode,
                        JsonUtil.getResultDesc(jsonObject),
                        SystemClock.uptimeMillis() - startTime,
                        startTime,
                        sTime);
                  } else {
                    phoneNumVerify(operatorType, accessCode, "", cacheFlag, startTime, sTime);
                  }
                } else {
                  String errorMsg = JsonUtil.getErrorMsg(jsonObject);
                  reportResult(
                      2003,
                      operatorType,
                      ResultUtil.buildResult(
                          2003, errorMsg, "getPhoneInfo()" + jsonObject.toString()),
                      11,
                      "2003",
                      JsonUtil.getResultDesc(jsonObject),
                      SystemClock.uptimeMillis() - startTime,
                      startTime,
                      sTime);
                }
              } else {
                // Taken when the SDK passes a null object; the inner code is 1023 while the outer
                // templateFlag and resultCode stay 2003.
                reportResult(
                    2003,
                    operatorType,
                    ResultUtil.buildResult(
                        1023,
                        "SDK\u83b7\u53d6token\u5931\u8d25",
                        "getPhoneInfo()" + (jsonObject != null ? jsonObject.toString() : null)),
                    11,
                    "2003",
                    "SDK\u83b7\u53d6token\u5931\u8d25",
                    SystemClock.uptimeMillis() - startTime,
                    startTime,
                    sTime);
              }
            } catch (Exception e) {
              e.printStackTrace();
              FenroNiaLogger.error("ExceptionFenroNiaTask", "mCMCCAuth--Exception_e=" + e.toString());
              reportResult(
                  1014,
                  operatorType,
                  ResultUtil.buildResult(
                      1014, e.getClass().getSimpleName(), "mCMCCAuth--Exception_e=" + e.toString()),
                  11,
                  "1014",
                  e.getClass().getSimpleName(),
                  SystemClock.uptimeMillis() - startTime,
                  startTime,
                  sTime);
            }
          }
        });
  }

  /** 联通预登录 当所需的运营商为联通时调取此方法 */
  private void authWo(String operatorType, long startTime, long sTime,String cacheFlag) {

    String appId = SpUtil.getString(context, "woClientId", "");
    String appSecret = SpUtil.getString(context, "woClientSecret", "");
    UniAccountHelper.getInstance().init(context, appId, appSecret);
    FenroNiaLogger.info("ProcessFenroNiaLogger", "start  wo auth", appId);
    // The seconds setting is multiplied by 1000, so the default of 4 gives mobileAuth a 4000 ms
    // limit.
    int woTimeOut = SpUtil.getInt(context, "getPhoneInfoTimeOut", 4);
    UniAccountHelper.getInstance()
        .mobileAuth(
            woTimeOut * 1000,
            new ResultListener() {
              @Override
              public void onResult(String arg0) {
                try {
                  JSONObject jsonObject = new JSONObject(arg0);
                  FenroNiaLogger.debug(
                      "ProcessFenroNiaLogger", "wo auth", jsonObject);
                  int code = jsonObject.optInt("resultCode");
                  // resultData arrives as a JSON string nested inside the outer object and is
                  // parsed a second time below.
                  String resultData = jsonObject.optString("resultData");
                  String msg = jsonObject.optString("resultMsg");
                  if (code == 0) {
                    if (ResultUtil.isNotEmpty(resultData)) {
                      JSONObject data = new JSONObject(resultData);
                      // The accessCode is not checked for emptiness here. An absent field becomes
                      // "" and is still encrypted into a token.
                      String accessCode = data.optString("accessCode");
                      phoneNumVerify(operatorType, accessCode, "", cacheFlag, startTime, sTime);
                    } else {
                      reportResult(
                          2003,
                          operatorType,
                          ResultUtil.buildResult(code, msg, arg0),
                          11,
                          "" + code,
                          msg,
                          SystemClock.uptimeMillis() - startTime,
                          startTime,
                          sTime);
                    }
                  } else {
                    reportResult(
                        2003,
                        operatorType,
                        ResultUtil.buildResult(code, msg, arg0),
                        11,
                        "" + code,
                        msg,
                        SystemClock.uptimeMillis() - startTime,
                        startTime,
                        sTime);
                  }
                } catch (Exception e) {
                  e.printStackTrace();
                  FenroNiaLogger.error(
                      "ExceptionFenroNiaTask",
                      "mCUCCAuth--Exception_e=" + e.toString());
                  // Invalid JSON in either the outer reply or resultData lands here. The log tag
                  // it shares with authCuc does not tell the two paths apart.
                  reportResult(
                      1014,
                      operatorType,
                      ResultUtil.buildResult(
                          1014, e.getClass().getSimpleName(), "mCUCCAuth--Exception_e=" + e.toString()),
                      11,
                      "2003",
                      e.getClass().getSimpleName(),
                      SystemClock.uptimeMillis() - startTime,
                      startTime,
                      sTime);
                }
              }
            });
  }

  /**
   * onAuthResult receives every failure and every check_error result. onVerifyResult receives only
   * the token JSON built by phoneNumVerify. onReset fires each time resetUuid stores a new id.
   */
  public interface AuthCallback {
    void onAuthResult(int templateFlag, String operatorType, String result, int cacheFlag, String resultCode, String authTime, long netTime, long startTime, long endTime);

    void onVerifyResult(int templateFlag, String operatorType, String resultMsg, String number, long authTime, long startTime, long endTime);

    void onReset();
  }
}
