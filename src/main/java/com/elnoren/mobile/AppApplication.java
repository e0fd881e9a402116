/*
 * Runs the process-wide startup of the app. attachBaseContext applies the saved locale and
 * installs multidex, and onCreate then sets up, in a fixed order, logging, crash handling,
 * databases, HTTP headers, WebView, image loaders, module services and SDKs. Three anonymous
 * callbacks held in fields are handed to AppLifecycleManager and PrivacyPolicyHelper. Through them
 * the lifecycle manager can ask whether protection is needed and can run the exit cleanup, and the
 * deferred SDK setup starts once the privacy policy is accepted. The class is also a
 * LifecycleOwner, and onCreate marks its registry RESUMED.
 */
package com.elnoren.mobile;

import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.multidex.MultiDex;
import android.view.WindowManager;
import android.webkit.WebView;

import com.elnoren.mobile.activity.PrivacyPolicyHelper;
import com.elnoren.study.account.AccountManager;
import com.gartetor.ui.WebClient;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import app.ext.file.AppFileManager;
import app.ext.image.loader.AppImageDownloader;
import app.util2.ActivityUtils;
import app.util2.HttpUtils2;
import app.lib.base.http.AcceptLanguageUtil;
import app.lib.base.http.DefaultInterceptor;
import app.lib.base.http.HttpConfig;
import app.lib.base.http.HttpLogger;
import app.lib.base.http.request.header.HeaderMap;
import app.json.GsonFactory;
import app.lib.base.lifecycle.ActivityLifecycleAdapter;
import app.base.lifecycle.AppInitializer;
import app.base.lifecycle.AppLifecycleManager;
import app.base.lifecycle.ProtectionChecker;
import app.lib.base.log.Logger2;
import app.lib.base.util.PermissionHelper;
import app.lib.base.util.StringUtils2;
import app.util.UserSessionHolder;
import app.cache.store.LogHelper;
import app.lib.common.util.LogSettings;
import app.api.AppBootstrap;
import app.api.AppBuildInfo;
import app.api.CacheCleanTask;
import app.api.CrashHandler;
import app.api.SessionCallbackImpl;
import app.api.SdkInitializer;
import app.api.SdkInitializer2;
import app.zenvario.UniqueIdStore;
import app.lib.main.zenvario.link.LinkHandler;
import app.lib.main.zenvario.result.ZenvaRioDispatcher;
import app.database2.DbRegistry;
import app.typeadapter.TypeAdapterRegistrar;
import app.list.LocaleManager;
import app.attachment.videoupload.MessageLimitManager;
import app.startup.PolicyCallback;
import app.core.main.profile.settings.SettingsPrefs;
import app.core.main.profile.settings.SwitchSettings;
import d.g.w.useragent.UserAgentHelper;
import app.lib.main.webview.WebViewCacheHelper;
import app.analytics.MonitorManager;
import app.result.ResultDispatcherHolder;
import app.lib.weblink.route.WebLinkRouter;
import app.media.image.ImageLoader2;
import app.router.ServiceRouter;
import app.window.controller.ServiceHub;
import app.bridge.AudioAttachmentBridge;
import app.bridge.ChatNavigatorImpl;
import app.bridge.ClassTopicBridge;
import app.bridge.CourseNavigatorImpl;
import app.bridge.DalneTiaBridge;
import app.bridge.DownloadBridge;
import app.bridge.FlowerDialogBridge;
import app.bridge.ForwardDelegate;
import app.bridge.GroupDelegate;
import app.bridge.LiveDelegate;
import app.bridge.NoteDelegate;
import app.bridge.NoteImageDelegate;
import app.bridge.NoteSelectBridge;
import app.bridge.PlaybackDelegate;
import app.bridge.ResourceDelegate;
import app.bridge.ServiceConfigDelegate;
import app.api.ReaderCallbackImpl;
import app.files.ResolverHolder;
import roboguice.RoboGuice;
import com.elnoren.imageeditlibrary.watermark.CWatermark;
import d.g.w.watermark.WatermarkRepository;
import app.fileintent.FileViewIntents;
import app.assistant.LogStore;
import app.attachment.AttachmentManagerHolder;
import app.component.ComponentManager;
import app.chat.message.VideoTranscodingTask;
import attachment.impl.AttachmentManagerImpl;
import com.elnoren.reader.CReader;
import com.liulishuo.okdownload.OkDownloadProvider;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

@NBSInstrumented
public class AppApplication extends Application implements LifecycleOwner {
    static {
        // A static initializer runs when the class loads, which is before attachBaseContext and
        // onCreate, so every UserSessionHolder call below, such as isLogin and isLogEnabled,
        // already goes through the AppBuildInfo delegate.
        UserSessionHolder.setDelegate(new AppBuildInfo());
    }

    /**
     * Returned by getLifecycle. onCreate moves it straight to RESUMED, and this class does not
     * move it again, so observers see the application as resumed for the rest of the process.
     */
    public LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);
    /**
     * Handed out by getLayoutParams as one shared instance; this class creates it with defaults
     * and never configures it.
     */
    public WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
    /**
     * Registered as AppLifecycleManager's protection checker in onCreate.
     */
    public ProtectionChecker startupGate = new ProtectionChecker() {

        @Override
        public boolean isProtectionNeeded() {
            // From Android 12 (S) on, the answer is false whatever the permission or the setting.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                return false;
            }
            // Below S, both conditions must hold. Because && short-circuits, the eye-protection
            // setting is read only when the permission check passes.
            return PermissionHelper.hasPermission(getApplicationContext())
                    && SwitchSettings.getInstance().isEyeProtectionEnabled(getApplicationContext());
        }

        @Override
        public int getCheckCode() {
            return 870829687;
        }
    };
    /**
     * Registered as AppLifecycleManager's initializer in onCreate. Its init reports the process
     * kill to analytics, clears the activity stack, and then starts the cache cleanup task.
     */
    public AppInitializer exitHandler = new AppInitializer() {

        @Override
        public void init(Application application) {
            MobclickAgent.onKillProcess(application);
            ActivityUtils.clearActivityStack(getApplicationContext());
            // execute is variadic, so the empty Void array simply means the task gets no
            // arguments.
            new CacheCleanTask().execute(new Void[0]);
        }
    };

    /**
     * Registered only when the policy is not yet accepted and the user is a guest. On acceptance
     * it runs the deferred bootstrap and then the same SDK set that onCreate otherwise starts
     * directly. Rejection and dismissal do nothing, so in those cases those SDKs stay
     * uninitialised for the process.
     */
    public PolicyCallback lifecycleListener = new PolicyCallback() {

        @Override
        public void onPolicyAccepted() {
            AppBootstrap.initDeferred(AppApplication.this);
            SdkInitializer2.initAll(AppApplication.this);
        }

        @Override
        public void onPolicyRejected() {
        }

        @Override
        public void onPolicyDismissed() {
        }
    };

    /**
     * Looks up VMRuntime, reaches setHiddenApiExemptions through a reflective call of
     * Class.getDeclaredMethod, and invokes it with a one-element prefix array. Any Throwable,
     * including a missing class or method on some platform versions, is logged and swallowed so
     * that onCreate carries on.
     */
    private void exemptHiddenApiRestrictions() {
        try {
            Class<?> vmRuntimeClass = Class.forName("dalvik.system.VMRuntime");
            Method getRuntimeMethod = vmRuntimeClass.getDeclaredMethod("getRuntime");
            Object vmRuntime = getRuntimeMethod.invoke(null);

            Method getMethod = Class.class.getDeclaredMethod("getDeclaredMethod", String.class, Class[].class);
            Method setHiddenApiExemptionsMethod = (Method) getMethod.invoke(vmRuntimeClass, "setHiddenApiExemptions", new Class[]{String[].class});
            setHiddenApiExemptionsMethod.setAccessible(true);
            String signaturePrefix = "L";
            setHiddenApiExemptionsMethod.invoke(vmRuntime, new Object[]{new String[]{signaturePrefix}});
        } catch (Throwable e) {
            Logger2.error("AppApplication", "crack hidden reflection failed", e);
        }
    }

    /**
     * Verbose logging, debug mode and stack traces are switched on only for a signed-in session,
     * and they are set before init. init itself runs in every case.
     */
    private void initDebugTools() {
        if (UserSessionHolder.isLogin()) {
            ServiceRouter.enableLogging();
            ServiceRouter.enableDebugMode();
            ServiceRouter.enableStackTrace();
        }
        ServiceRouter.init(this);
    }

    /**
     * Android P and later reject one WebView data directory shared by several processes. So every
     * process whose name differs from the package name, meaning any process but the main one, gets
     * a suffix equal to its own process name. Any exception is printed and ignored so that startup
     * continues.
     */
    private void configureWebView() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // Relies on AppLifecycleManager.init having run earlier in onCreate;
                // configureWebView is called after it.
                AppLifecycleManager.getInstance().getApplication();
                String processName = AppApplication.getProcessName();
                if (!Objects.equals(processName, AppLifecycleManager.getInstance().getApplication().getPackageName())) {
                    WebView.setDataDirectorySuffix(processName);
                }
            }
            // Remote debugging of web contents is switched on only when isLogin is true.
            if (UserSessionHolder.isLogin()) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters here. initUserAgent must run first, because both static userAgent fields copy
     * its results and the HTTP config below reads HttpUtils2.userAgent.
     */
    private void initWebClient() {
        UserAgentHelper.initUserAgent(this);
        HttpUtils2.userAgent = UserAgentHelper.getUserAgent();
        WebClient.userAgent = UserAgentHelper.getSecuredUserAgent();

        // Prefers the saved locale. If its text is blank, for example an empty Locale whose
        // toString is "", the default language of AcceptLanguageUtil is used instead.
        String locale = LocaleManager.getSavedLocale(AppApplication.this).toString();
        if (StringUtils2.isBlank(locale)) {
            locale = AcceptLanguageUtil.getDefaultLanguage();
        }
        AcceptLanguageUtil.init(this, new HttpConfig.Builder()
                .setLogEnabled(true)
                .setUserAgent(HttpUtils2.userAgent)
                .setAcceptLanguage(locale)
                .setHeaderProvider(new HttpLogger() {
                    @Override
                    public HeaderMap getHeaders() {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("User-Agent", HttpUtils2.userAgent);
                        headers.put("Accept-Language", AcceptLanguageUtil.getLanguage());
                        return new HeaderMap(headers);
                    }
                })
                .setInterceptor(new DefaultInterceptor())
                .build());
    }

    /**
     * Returns null until saveFirstLaunchVersion has stored a value.
     */
    public String getFirstLaunchVersion() {
        return PreferenceManager.getDefaultSharedPreferences(this).getString("first_launch_version", null);
    }

    @Override
    public void attachBaseContext(Context base) {
        NBSAppInstrumentation.attachBaseContextBeginIns(base);
        // The context is wrapped only when the saved locale's text is not blank: a locale printing
        // as "zh_CN" gets the wrapped context, and an empty one printing as "" keeps the raw base.
        super.attachBaseContext(StringUtils2.isNotBlank(LocaleManager.getSavedLocale(base).toString()) ?
                LocaleManager.wrapContext(base) : base);
        MultiDex.install(this);
        NBSAppInstrumentation.attachBaseContextEndIns();
    }

    public WindowManager.LayoutParams getLayoutParams() {
        return layoutParams;
    }

    /**
     * Uses a memory-only cache (disk caching is off) with a limit of 10 * 1024 * 1024 = 10,485,760
     * bytes. Five worker threads run at normal priority, tasks are taken in FIFO order, and images
     * are fetched through AppImageDownloader.
     */
    public void initImageLoader() {
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .build();
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(this)
                .threadPriority(Thread.NORM_PRIORITY)
                .threadPoolSize(5)
                .memoryCacheSize(10 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .defaultDisplayImageOptions(defaultOptions)
                .imageDownloader(new AppImageDownloader(this))
                .build();
        ImageLoader.getInstance().init(configuration);
    }

    /**
     * A value is written only while the stored one is null or blank, so the first installed
     * version survives later upgrades. If the package lookup fails, the error is printed and
     * nothing is stored, so the next launch tries again.
     */
    public void saveFirstLaunchVersion() {
        if (StringUtils2.isBlank(getFirstLaunchVersion())) {
            try {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                // apply writes to disk asynchronously, but the in-memory preferences already
                // return the new value to getFirstLaunchVersion.
                preferences.edit().putString("first_launch_version", version).apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    @NonNull
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    @Override
    public void onCreate() {
        NBSAppInstrumentation.applicationCreateBeginIns();
        super.onCreate();
        // No annotation database is generated in this build: the injector finds members by reflection.
        RoboGuice.setUseAnnotationDatabases(false);
        // init logger first
        LogSettings.createConfigBuilder(this)
                .setThreadInfoEnabled(false)
                .setTag("CX-STUDY")
                .setLogToConsole(true)
                .setLogToFile(true)
                .setStackTraceEnabled(false)
                .build();
        // Installed ahead of the database, network, WebView and SDK setup that follows.
        CrashHandler.install(this);
        WebViewCacheHelper.deleteGpuCacheOnce(this);
        SdkInitializer.init(this);
        // markState jumps directly to RESUMED. Observers added later are brought up to that state
        // by the registry.
        lifecycleRegistry.markState(Lifecycle.State.RESUMED);
        // Per-user services start on sign-in and stop on sign-out for as long as the app runs.
        AccountManager.getInstance().registerLifecycleCallback(this, new SessionCallbackImpl(this));
        // init device unique id
        UniqueIdStore.getInstance(this);
        // set log level
        Logger2.setLevel(UserSessionHolder.isLogEnabled() ? 2 : Integer.MAX_VALUE, "LOG_STUDY");
        LogHelper.setTag("CX-STUDY");
        LogHelper.setPrettyPrint(false);
        LogHelper.disable();
        // Must come before the two setters below and before configureWebView, which calls
        // getInstance().getApplication().
        AppLifecycleManager.init(this);
        AppLifecycleManager.getInstance().setInitializer(exitHandler);
        AppLifecycleManager.getInstance().setProtectionChecker(startupGate);
        // For each activity created, push start is reported when the policy is accepted or the
        // user is not a guest. This is the exact inverse of the deferral test near the end of
        // onCreate, so push starts in the same cases in which the SDKs have been started.
        registerActivityLifecycleCallbacks(new ActivityLifecycleAdapter() {

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                if (PrivacyPolicyHelper.isAccepted(AppApplication.this) || !AccountManager.getInstance().isGuest()) {
                    PushAgent.getInstance(activity).onAppStart();
                }
            }
        });
        registerActivityLifecycleCallbacks(LocaleManager.lifecycleCallbacks);
        // Databases and the file manager are set up before the web client, WebView, debug tools
        // and image loaders that follow.
        DbRegistry.initAll(this);
        AppFileManager.getInstance().init(this);
        saveFirstLaunchVersion();
        initWebClient();
        configureWebView();
        initDebugTools();
        exemptHiddenApiRestrictions();
        initImageLoader();
        ImageLoader2.init(this);
        // Module services behind ServiceHub, the reader callback and the file resolver are
        // registered before AppBootstrap and the SDKs start, which may already call them.
        ServiceHub.setFlowerDialogs(new FlowerDialogBridge());
        ServiceHub.setContactsHelper(new ChatNavigatorImpl());
        ServiceHub.setShareHelper(new CourseNavigatorImpl());
        ServiceHub.setDalneTiaHelper(new DalneTiaBridge());
        ServiceHub.setAttachmentFactory(new ForwardDelegate());
        ServiceHub.setNavigationHelper(new ClassTopicBridge());
        ServiceHub.setIntentResultHelper(new NoteSelectBridge());
        ServiceHub.setFileUploadHelper(new DownloadBridge());
        ServiceHub.setNoteHelper(new NoteDelegate());
        ServiceHub.setGroupHelper(new NoteDelegate());
        ServiceHub.setWindowHelper(new NoteImageDelegate());
        ServiceHub.setTopicHelper(new LiveDelegate());
        ServiceHub.setStreamHelper(new PlaybackDelegate());
        ServiceHub.setDialogHelper(new GroupDelegate());
        ServiceHub.setResourceHelper(new ServiceConfigDelegate());
        ServiceHub.setPluginHelper(new ResourceDelegate());
        ServiceHub.setActivityLauncher(new app.bridge.ActivityLauncher());
        ServiceHub.setUserHelper(new AudioAttachmentBridge());
        ServiceHub.setSessionHelper(new app.bridge.WebAppLauncher());
        CReader.get().setCallback(new ReaderCallbackImpl(this));
        CWatermark.getInstance().setListener(new WatermarkRepository());
        ResolverHolder.builder().setResolver(new FileViewIntents()).apply();
        AttachmentManagerHolder.setManager(new AttachmentManagerImpl());
        // OkDownload builds its instance from this context on first use; its provider sets the same
        // where the host starts providers before the application.
        OkDownloadProvider.context = this;
        // The log folders of the course player and the exam log collector, and the transcoding
        // folder of the video uploads.
        ComponentManager.getInstance(this).get(LogStore.class, "log", null);
        ComponentManager.getInstance(this).get(VideoTranscodingTask.class, VideoTranscodingTask.VIDEO_TRANSCODING, null);
        // Runs after every ServiceHub, reader, watermark, resolver and attachment registration
        // above has been made.
        AppBootstrap.initAll(this);
        ResultDispatcherHolder.getInstance().setDispatcher(new ZenvaRioDispatcher());
        WebLinkRouter.register(this, new LinkHandler());
        GsonFactory.addConfigurator(new TypeAdapterRegistrar());

        // The key combines newMsgStateKey with the current uid; for a uid of "123" the key is
        // newMsgStateKey + "123". When nothing is stored the value is 0, and the result is cached
        // in the static SettingsPrefs.zeroInt.
        final String uid = AccountManager.getInstance().getCurrentAccount().getUid();
        SettingsPrefs.zeroInt = SettingsPrefs.getIntSetting(this, SettingsPrefs.newMsgStateKey + uid, 0);
        // The limit data is loaded only for signed-in, non-guest accounts.
        if(!AccountManager.getInstance().isGuest()){
            MessageLimitManager.getInstance(this).loadLimitData();
        }
        // A guest who has not accepted the policy defers the SDKs to lifecycleListener. Every
        // other case starts them at once.
        if (!PrivacyPolicyHelper.isAccepted(this) && AccountManager.getInstance().isGuest()) {
            PrivacyPolicyHelper.addListener(this, lifecycleListener);
        } else {
            SdkInitializer2.initAll(this);
        }

        // Runs whichever branch was taken above, so monitoring does not wait for the policy to be
        // accepted.
        MonitorManager.getInstance().init(this, "YOUR_MONITOR_APP_ID", "YOUR_MONITOR_APP_KEY", false);

        // Pairs with the begin call at the top. Startup steps added later should stay between the
        // two so that they fall within the instrumented span.
        NBSAppInstrumentation.applicationCreateEndIns();
    }
}
