/*
 * Collects logcat output into a file in one of two ways. The first streams logcat in-process and
 * writes a header before the lines. The second runs logcat -d through sh after deleting the
 * target. The header from buildLogHeader records the capture time, the current account's puid and
 * uid, and the device string from buildDeviceInfo. That string combines the build model, the saved
 * locale, package and version fields, the session user, a login tag and a unique id.
 */
package app.chat.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import app.util.UserSessionHolder;
import app.cache.store.Logger2;
import app.base.lifecycle.AppLifecycleManager;
import app.zenvario.UniqueIdStore;
import app.list.LocaleManager;
import app.base2.util.StringUtils2;
import app.lib.base.http.AcceptLanguageUtil;
import app.util2.AppConfig;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LogcatUtils {

    public static final String TAG = "a0";

    //采集当前进程下的日志备注header 记录了uid,puid 以及版本信息
    public static String buildLogHeader() {
        // A missing account is replaced by a blank Account, so the header still gets written
        // instead of throwing on the puid and uid lines.
        Account account = AccountManager.getInstance().getCurrentAccount();
        if (account == null) {
            account = new Account();
        }
        StringBuffer tip = new StringBuffer();
        tip.append("--------------------------------logcat header--------------------------------").append("\n");
        tip.append("logcat header 记录时间：" + new SimpleDateFormat("yyyyMMdd HH:mm:ss").format(new Date())).append("\n");
        tip.append("logcat header 用户信息：puid = " + account.getPuid() + "; uid = " + account.getUid()).append("\n");
        tip.append("logcat header UserAgent：" + buildDeviceInfo()).append("\n");
        tip.append("--------------------------------logcat header--------------------------------").append("\n");
        return tip.toString();
    }

    public static String buildDeviceInfo() {
        Context context = AppLifecycleManager.getInstance().getApplication();

        try {
            // A null application context or missing package info throws inside this try and falls
            // through to the empty-string return.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String language = LocaleManager.getSavedLocale(context).toString();
            // The saved locale's toString form is preferred. Only an empty value falls back to the
            // Accept-Language value.
            if (StringUtils2.isEmpty(language)) {
                language = AcceptLanguageUtil.getAcceptLanguage();
            }

            // Ten arguments fill the ten %s slots in order. The fourth slot gets the fixed
            // literal. The ternary picks the first tag when the session is VIP or logged in, and
            // the second otherwise.
            String ua = String.format(
                    " (device:%s) %s %s/%s_%s_%s_android_phone_%s_%s (%s)_%s",
                    Build.MODEL,
                    "Language/" + language,
                    "" + packageInfo.packageName,
                    "ElnoRenStudy",
                    "" + AppConfig.versionCode,
                    "" + packageInfo.versionName,
                    "" + packageInfo.versionCode,
                    "" + UserSessionHolder.getUserId(),
                    UserSessionHolder.isVip() || UserSessionHolder.isLogin() ? "@Azeroth" : "@Kalimdor",
                    "" + UniqueIdStore.peekInstance().getUniqueId());

            return ua;
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any failure returns an empty string, so the header's UserAgent line comes out blank
            // rather than the header failing.
            return "";
        }
    }


    /**
     * 读取 logcat 输出并追加写入指定文件，读到当前时间的日志或超过三十秒后停止
     */
    public static boolean saveLogcatToFile(String path) {
        // A null or empty path returns false before any process is started.
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        Process process = null;

        BufferedReader bufferedReader = null;
        BufferedOutputStream bufferedOutputStream = null;

        try {
            String[] cmd = new String[]{"logcat"};
            // Plain logcat without -d keeps streaming, so the stream does not end by itself. The
            // loop stops on the time marker or the time limit, and both are checked only after a
            // line arrives.
            process = Runtime.getRuntime().exec(cmd);
            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            File dirFile = new File(path);
            // For a bare file name with no directory part, getParentFile gives null. The next line
            // then throws, and the method returns false.
            File fileDir = dirFile.getParentFile();

            if (!fileDir.exists() || !fileDir.isDirectory()) {
                fileDir.mkdirs();
            }

            // Append mode makes repeated captures pile up in one file, each one starting with its
            // own header.
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(dirFile, true));
            String timeFormat = "MM-dd HH:mm:ss";
            SimpleDateFormat sdf = new SimpleDateFormat(timeFormat);
            // This stamp has second resolution and no year. The first line containing it ends the
            // loop.
            String nowTime = sdf.format(new Date());

            byte[] lineBreak = "\n".getBytes("UTF-8");
            String strLine;

            // 记录开始抓取的时间
            long start = SystemClock.elapsedRealtime();

            //记录 header
            bufferedOutputStream.write(buildLogHeader().getBytes(StandardCharsets.UTF_8));
            while ((strLine = bufferedReader.readLine()) != null) {
                bufferedOutputStream.write(strLine.getBytes("UTF-8"));
                bufferedOutputStream.write(lineBreak);

                // The matching line has already been written, so the file ends with it.
                if (strLine.contains(nowTime)) {
                    break;
                }

                // 最多读取三十秒
                if (Math.abs(SystemClock.elapsedRealtime() - start) > 30 * 1000) {
                    break;
                }
            }
        } catch (Exception e) {
            String info = "catch logcat error！" + e;
            // Any failure returns false. The finally block still closes whichever streams were
            // opened.
            return false;
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bufferedOutputStream != null) {
                try {
                    bufferedOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // True only means the loop ended, by end of stream, the time marker or the timeout. It
        // says nothing about how many lines were captured after the header.
        return true;
    }

    /**
     * 通过 shell 删除旧文件，再用 logcat -d 把日志导出到指定文件
     * @param path 日志文件路径
     * @return 命令退出码为 0 时返回 true
     */
    public static boolean dumpLogcatByShell(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        // 路径用单引号包裹并转义，避免被 shell 解析
        String quotedPath = "'" + path.replace("'", "'\\''") + "'";
        List<String> list = new ArrayList<>();
        // Removing the file first means -f starts from a fresh file. The commands run as separate
        // lines in one shell, so rm failing on a missing file does not stop the dump.
        list.add("rm -r " + quotedPath);

        // For example, the path a/b's.log becomes 'a/b'\''s.log', which reaches both rm and logcat
        // as a single argument.
        String command = "logcat" + " -d" + " -" + "v time" + " -f " + quotedPath;
        Logger2.getLogger().log("catchLogcatLogWithShell commnand = " + "logcat" + " -d" + " -" + "v time" + " -f ");

        list.add(command);
        // Runs under sh rather than su, with output collection enabled.
        ShellUtils.CommandResult commandResult = ShellUtils.runCommands(list, false);
        // The script ends with a bare exit, so the shell's status is the logcat command's status.
        // A value of -1 means the shell could not be started or waited on.
        return commandResult.exitCode == 0;
    }

}
