/*
 * Holds one crash report, built through the nested Builder and rendered as text by string(). The
 * Builder's constructor collects, at the moment it is created, the time, app, device, screen,
 * network, process, memory and process-status details, plus a logcat dump of this process. Callers
 * then fill in the crash type, thread, stack trace, tombstone or ANR traces through chained
 * setters. build copies every Builder field into the final fields of a new CrashLog. The three
 * string constants name the kinds of crash that crashType can hold.
 */
package com.elnoren.mobile;

import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.android.log.Log;

import app.cache.store.DeviceInfo2;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CrashLog extends Log {

    public static final String ANR = "anr";
    public static final String NATIVE = "native";
    public static final String JAVA = "java";

    /**
     * Each field is copied once from the Builder. Any field the Builder never set is null, and
     * string() prints a null header field as the text "null".
     */
    public final String crashType;
    public final String crashTime;
    public final String applicationInformation;
    public final String deviceInformation;
    public final String userAgent;
    public final boolean root;
    public final String display;
    public final String network;
    public final String ground;
    public final String userId;
    public final String processName;
    public final String thread;
    public final String stackTrace;
    public final String tombstone;
    public final String anrTraces;
    public final String memoryInfo;
    public final String meminfo;
    public final String status;
    public final String logcat;

    /**
     * Copies field by field, so later changes to the same Builder do not reach a CrashLog that has
     * already been built.
     */
    public CrashLog(Builder builder) {
        crashType = builder.crashType;
        crashTime = builder.crashTime;
        applicationInformation = builder.applicationInformation;
        deviceInformation = builder.deviceInformation;
        userAgent = builder.userAgent;
        root = builder.root;
        display = builder.display;
        network = builder.network;
        ground = builder.ground;
        userId = builder.userId;
        processName = builder.processName;
        thread = builder.thread;
        stackTrace = builder.stackTrace;
        tombstone = builder.tombstone;
        anrTraces = builder.anrTraces;
        meminfo = builder.meminfo;
        memoryInfo = builder.memoryInfo;
        status = builder.status;
        logcat = builder.logcat;
    }

    /**
     * Runs logcat with -d, which dumps the current buffer and exits, so the read loop ends at end
     * of stream. The output is filtered by --pid to this process; with a pid of 1234 the last
     * argument is "1234". The bytes are decoded as UTF-8, and any exception yields null.
     */
    @Nullable
    public static String printLogcat() {
        // dump the log of this process and exit
        String[] cmd = new String[]{
                "logcat",
                "-d",
                "--pid",
                "" + android.os.Process.myPid()
        };
        try {
            InputStream inputStream = Runtime.getRuntime().exec(cmd).getInputStream();

            ByteArrayOutputStream output = new ByteArrayOutputStream();
            // Each read takes up to 512 * 1024 = 524,288 bytes. The ByteArrayOutputStream grows as
            // needed, so this size does not cap the length of the dump.
            byte[] buffer = new byte[512 * 1024];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                output.write(buffer, 0, len);
            }
            buffer = output.toByteArray();
            return new String(buffer, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Nullable
    public static String printStackTrace(@NonNull Throwable thr) {
        if (thr != null) {
            try {
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                // Autoflush is on, and Throwable.printStackTrace writes every line with println,
                // which flushes. The bytes are therefore already in output when toByteArray runs,
                // without an explicit flush.
                PrintWriter printWriter = new PrintWriter(new OutputStreamWriter(output), true);
                thr.printStackTrace(printWriter);
                byte[] buffer = output.toByteArray();
                return new String(buffer, StandardCharsets.UTF_8);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Nullable
    @Override
    public String string() {
        StringBuilder builder = new StringBuilder();
        builder.append("crashType").append(": ").append(crashType).append("\n");
        builder.append("crashTime").append(": ").append(crashTime).append("\n");
        builder.append("applicationInformation").append(": ").append(applicationInformation).append("\n");
        builder.append("deviceInformation").append(": ").append(deviceInformation).append("\n");
        builder.append("userAgent").append(": ").append(userAgent).append("\n");
        builder.append("root").append(": ").append(root).append("\n");
        builder.append("display").append(": ").append(display).append("\n");
        builder.append("network").append(": ").append(network).append("\n");
        builder.append("ground").append(": ").append(ground).append("\n");
        builder.append("userId").append(": ").append(userId).append("\n");
        builder.append("thread").append(": ").append(thread).append("\n");

        if (stackTrace != null) {
            builder.append("\nstackTrace: ").append("\n");
            builder.append(stackTrace).append("\n");
        }
        if (tombstone != null) {
            builder.append("\ntombstone: ").append("\n");
            builder.append(tombstone).append("\n");
        }
        if (anrTraces != null) {
            builder.append("\nanrTraces: ").append("\n");
            builder.append(anrTraces).append("\n");
        }

        builder.append("\nmemoryInfo: ").append(memoryInfo).append("\n");
        if (meminfo != null) {
            builder.append("\nmeminfo: ").append("\n");
            builder.append(meminfo).append("\n");
        }
        if (status != null) {
            builder.append("\nstatus: ").append("\n");
            builder.append(status).append("\n");
        }
        if (logcat != null) {
            builder.append("\nlogcat: ").append("\n");
            builder.append(logcat);
        }
        return builder.toString();
    }

    /**
     * Its fields are public, so they can be assigned directly as well as through the chained
     * setters. The setters overwrite whatever the constructor collected.
     */
    public static class Builder {
        public String crashType;
        public String crashTime;
        public String applicationInformation;
        public String deviceInformation;
        public String userAgent;
        public boolean root;
        public String display;
        public String network;
        public String ground;
        public String userId;
        public String processName;
        public String thread;
        public String stackTrace;
        public String tombstone;
        public String anrTraces;
        public String meminfo;
        public String memoryInfo;
        public String status;
        public String logcat;

        /**
         * Set to the application context, so the Builder keeps no reference to an Activity that
         * was passed in.
         */
        public Context context;// Application context

        /**
         * crashTime has three parts separated by "/": the local time formatted to the second, the
         * wall-clock milliseconds, and the milliseconds since boot from elapsedRealtime. The
         * constructor also reads the whole logcat dump before returning, so creating a Builder
         * blocks until that dump has been read.
         */
        public Builder(@NonNull Context context) {
            this.context = context.getApplicationContext();
            crashTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) +
                    "/" + System.currentTimeMillis() + "/" + SystemClock.elapsedRealtime();
            applicationInformation = DeviceInfo2.getAppInfo(context);
            deviceInformation = DeviceInfo2.getBuildInfo();
            root = DeviceInfo2.isRooted();
            display = DeviceInfo2.getScreenInfo(context);
            network = DeviceInfo2.getNetworkType(context);
            processName = DeviceInfo2.getProcessName(context);

            memoryInfo = DeviceInfo2.getMemoryStatus(context);
            meminfo = DeviceInfo2.getMeminfoText(context);
            status = DeviceInfo2.getProcStatus();
            // printLogcat can return null, and in that case string() leaves out the logcat
            // section.
            logcat = printLogcat();
        }

        public Builder setRoot(boolean root) {
            this.root = root;
            return this;
        }

        public Builder setApplicationInformation(String applicationInformation) {
            this.applicationInformation = applicationInformation;
            return this;
        }

        public Builder setCrashTime(String crashTime) {
            this.crashTime = crashTime;
            return this;
        }

        public Builder setCrashType(String crashType) {
            this.crashType = crashType;
            return this;
        }

        public Builder setDeviceInformation(String deviceInformation) {
            this.deviceInformation = deviceInformation;
            return this;
        }

        public Builder setDisplay(String display) {
            this.display = display;
            return this;
        }

        public Builder setGround(String ground) {
            this.ground = ground;
            return this;
        }

        public Builder setLogcat(String logcat) {
            this.logcat = logcat;
            return this;
        }

        public Builder setMeminfo(String meminfo) {
            this.meminfo = meminfo;
            return this;
        }

        public Builder setMemoryInfo(String memoryInfo) {
            this.memoryInfo = memoryInfo;
            return this;
        }

        public Builder setNetwork(String network) {
            this.network = network;
            return this;
        }

        public Builder setProcessName(String processName) {
            this.processName = processName;
            return this;
        }

        public Builder setStackTrace(String stackTrace) {
            this.stackTrace = stackTrace;
            return this;
        }

        /**
         * Stores the given text in thread exactly as passed; setThreadName fills the same field
         * from a Thread.
         */
        public Builder setThread(String topActivity) {
            this.thread = topActivity;
            return this;
        }

        public Builder setTombstone(String tombstone) {
            this.tombstone = tombstone;
            return this;
        }

        public Builder setAnrTraces(String anrTraces) {
            this.anrTraces = anrTraces;
            return this;
        }

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        /**
         * A null thread leaves any earlier thread value in place.
         */
        public Builder setThreadName(Thread crashedThread) {
            if (crashedThread != null) {
                this.thread = crashedThread.getName();
            }
            return this;
        }

        /**
         * A null throwable leaves stackTrace as it was. If rendering the trace fails, stackTrace
         * is overwritten with null.
         */
        public Builder setStackTraceFromThrowable(Throwable thr) {
            if (thr != null) {
                this.stackTrace = printStackTrace(thr);
            }
            return this;
        }

        /**
         * Writes the same field as setAnrTraces.
         */
        public Builder setAnrTraceText(String traceText) {
            this.anrTraces = traceText;
            return this;
        }

        public CrashLog build() {
            return new CrashLog(this);
        }
    }
}
