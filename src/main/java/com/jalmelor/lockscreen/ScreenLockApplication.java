/*
 * Sets up the application in every process it runs in. In the main process, onCreate brings up the
 * lock screen managers in a fixed sequence and registers for session events. It also applies GDPR
 * consent to the ad SDK and Crashlytics, then starts LockService when LockScreenSettings allow it.
 * Other processes get only the image loader and the DataSyncClient binding, through which they
 * reach main-process state. A consent listener starts Crashlytics late, or restarts the app when
 * consent leaves ACCEPTED. When debug logging is off, uncaught main-process exceptions schedule a
 * LockService restart one second later and then exit.
 */
package com.jalmelor.lockscreen;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;

import com.jalmelor.lockscreen.feedback.FeedbackManager;
import com.jalmelor.lockscreen.lockscreen.LockScreenController;
import com.jalmelor.lockscreen.lockscreen.NotificationListManager;
import com.jalmelor.lockscreen.lockscreen.SpecialAppHelper;
import com.jalmelor.lockscreen.lockscreen.charging.AdManager;
import com.jalmelor.lockscreen.lockscreen.charging.ChargingManager;
import com.jalmelor.lockscreen.lockscreen.view.UnlockSuspendManager;
import com.jalmelor.lockscreen.setting.FirstLaunchActivity;
import com.jalmelor.lockscreen.util.AppUtils;
import com.jalmelor.lockscreen.util.FileHelper;
import com.jalmelor.lockscreen.util.GdprUtils;
import com.jalmelor.lockscreen.util.ItemFactory;
import com.jalmelor.lockscreen.util.LockScreenSettings;
import com.nostra13.universalimageloader.cache.disc.impl.BaseDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.io.FileNotFoundException;

public class ScreenLockApplication extends com.tormerio.app.framework.HSApplication implements Thread.UncaughtExceptionHandler {
    private static boolean crashReportDisabled;
    /**
     * Keeps Fabric.with from running twice in one process. Whichever sets it first wins: the
     * launch path in onCreate or the consent listener.
     */
    private static boolean fabricInitialized;
    private static long appStartTime;
    
    /**
     * Kept as a field so onTerminate can remove the same observer.
     */
    private com.tormerio.commons.notificationcenter.NotificationObserver sessionEventListener;

    static {
        appStartTime = System.currentTimeMillis();
    }

    @Override
    public void onCreate() {
        logStep("before create");
        super.onCreate();
        logStep("super create");
        // Android creates an Application instance in each process of the app. This branch confines
        // the managers, ads, crash reporting and the LockService start to the main process.
        if (AppUtils.isMainProcess(this)) {
            logStep("isMainProcess");
            if (!com.tormerio.commons.utils.Logger.isDebugEnabled()) {
                // This handler is installed only when com.tormerio.commons.utils.Logger.isDebugEnabled() returns false.
                Thread.setDefaultUncaughtExceptionHandler(this);
            }

            logStep("Fabric");
            FeedbackManager.init();
            logStep("FeedbackManager");
            SystemSettingManager.init(this);
            logStep("SystemSettingMgr");
            LockNotificationManager.getInstance(this);
            logStep("LockNotificationMgr");
            UnlockSuspendManager.initialize(this);
            logStep("UnlockRecorder");
            SpecialAppHelper.init(this);
            logStep("AppInfoHolder");
            ItemFactory.initialize(this);
            logStep("GoogleAnalyticsUtils");
            TopActivityChecker.init(this);
            logStep("TopActivityChecker");
            LockScreenController.init(this);
            logStep("FloatWindowController");
            NotificationListManager.create(this);
            logStep("NotificationMgr");

            LockScreenManager.init(this);
            logStep("WeatherManager");
            initImageLoader();
            logStep("initImageLoader");
            WallpaperManager.getInstance().initWallpaper();
            logStep("LockerWallpaperMgr");

            AppListManager.getInstance().init();
            logStep("SystemAppsMgr");

            ChargingManager.getInstance().initialize();
            logStep("ChargingManager");

            AdManager.getInstance().init();
            logStep("ADManager");

            // The binding set up here is asynchronous; the service is not yet connected when
            // onCreate returns.
            DataSyncClient.init(this);
            logStep("DataSyncer");

            // Registered for three events, but only SESSION_START is acted on. The config events
            // reach onReceive and fall through the switch.
            sessionEventListener = new com.tormerio.commons.notificationcenter.NotificationObserver() {
                @Override
                public void onReceive(final String eventName, final com.tormerio.commons.utils.EventBundle notification) {
                    switch (eventName) {
                        case "hs.app.session.SESSION_START":
                            com.tormerio.app.alerts.UpdateAlert.onSessionStart();
                            break;
                    }
                }
            };

            com.tormerio.commons.notificationcenter.NotificationCenter.addObserver("hs.commons.config.CONFIG_LOAD_FINISHED", sessionEventListener);
            com.tormerio.commons.notificationcenter.NotificationCenter.addObserver("hs.commons.config.CONFIG_CHANGED", sessionEventListener);
            com.tormerio.commons.notificationcenter.NotificationCenter.addObserver("hs.app.session.SESSION_START", sessionEventListener);

            // When the framework check GdprManager.isGdprUser() holds and consent is not ACCEPTED, the ad SDK is
            // called with recordDataUsageNotConsented(4, 2) before it is given this context.
            if (com.tormerio.app.framework.GdprManager.isGdprUser() && com.tormerio.app.framework.GdprManager.getConsentState() != com.tormerio.app.framework.GdprManager.ConsentState.ACCEPTED) {
                net.vallara.AcbAds.getInstance().recordDataUsageNotConsented(4, 2);
            }

            logStep("addObserver");

            net.vallara.AcbAds.getInstance().initialize(this);
            net.vallara.ads.expressad.AcbExpressAdManager.getInstance().activatePlacement("Fuse");
            logStep("AcbExpressAdManager");

            // When shouldShowLocker is false, no LockService is started from here.
            if (LockScreenSettings.shouldShowLocker()) {
                startService(LockService.createServiceIntent());
            }
            com.tormerio.commons.utils.Logger.debug("Start Necessary");
            logStep("startService");

            // Crashlytics starts at launch only when data use is already allowed; otherwise the
            // consent listener below can start it later. Only this path also calls
            // setDataUsageUserEnabled(true).
            if (GdprUtils.isDataUsageAllowed() && !fabricInitialized) {
                com.crashlytics.android.Crashlytics.Builder crashlyticsBuilder = new com.crashlytics.android.Crashlytics.Builder();
                // With crashReportDisabled false, its default, an explicitly enabled
                // CrashlyticsCore is attached to the builder.
                if (!crashReportDisabled) {
                    crashlyticsBuilder.core(new com.crashlytics.android.core.CrashlyticsCore.Builder().disabled(false).build());
                }
                io.fabric.sdk.android.Fabric.with(this, crashlyticsBuilder.build());
                com.tormerio.app.framework.GdprManager.setDataUsageUserEnabled(true);
                fabricInitialized = true;
            }
            com.tormerio.app.framework.GdprManager.addConsentListener(new com.tormerio.app.framework.GdprManager.ConsentListener() {
                @Override
                public void onConsentChanged(final com.tormerio.app.framework.GdprManager.ConsentState oldState, final com.tormerio.app.framework.GdprManager.ConsentState newState) {
                    com.tormerio.commons.utils.Logger.info("GDPR", "onGDPRStateChanged == " + newState + "  old == " + oldState);

                    // Runs on every consent change. When consent is accepted and Fabric is already
                    // up, the listener returns here and never reaches the restart check below.
                    if (GdprUtils.isGdprAccepted()) {
                        if (fabricInitialized) {
                            return;
                        }
                        com.tormerio.commons.utils.Logger.info("GDPR", "onGDPRStateChanged == init Fabric ");
                        com.crashlytics.android.Crashlytics.Builder crashlyticsBuilder = new com.crashlytics.android.Crashlytics.Builder();
                        if (!crashReportDisabled) {
                            crashlyticsBuilder.core(new com.crashlytics.android.core.CrashlyticsCore.Builder().disabled(false).build());
                        }
                        io.fabric.sdk.android.Fabric.with(ScreenLockApplication.this, crashlyticsBuilder.build());
                        fabricInitialized = true;
                    }

                    // Only a move away from ACCEPTED restarts. For example, ACCEPTED to any other
                    // state triggers restartApp, while any state moving to ACCEPTED does not,
                    // because oldState must be ACCEPTED.
                    if (oldState == com.tormerio.app.framework.GdprManager.ConsentState.ACCEPTED && newState != oldState) {
                        restartApp();
                    }
                }
            });
            logStep("Fabric");
        } else {
            // Secondary processes skip every manager and the ad and crash setup. They need only
            // image loading and the binding to the main process's DataSyncService.
            initImageLoader();
            logStep("initImageLoader");
            DataSyncClient.init(this);
            logStep("DataSyncer");
            com.tormerio.commons.utils.Logger.debug("No Need to Start Necessary");
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Android does not call onTerminate on production devices, so this cleanup runs only in
        // emulated process environments.
        com.tormerio.commons.notificationcenter.NotificationCenter.removeObserver(sessionEventListener);
        LockScreenManager.getInstance().release();
    }


    //CRASHLYTICS是否被初始化
    public static boolean isFabricInitialized() {
        com.tormerio.commons.utils.Logger.info("FlurryWithAnswers", "isInitFabric: " + fabricInitialized);
        return fabricInitialized;
    }
    //重启APP
    public static void restartApp() {
        // 3000 ms in total with 1000 ms ticks and an empty onTick, so this is a three-second delay
        // before onFinish. CountDownTimer posts through a Handler, so the calling thread needs a
        // Looper.
        new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(final long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                Intent intent = new Intent(com.tormerio.app.framework.AppContextHolder.getContext(), FirstLaunchActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                AppUtils.startActivitySafely(com.tormerio.app.framework.AppContextHolder.getContext(), intent);
                com.tormerio.commons.utils.Logger.info("Settings", "my pid == " + android.os.Process.myPid() + "");
                // The activity start is requested before the kill. FirstLaunchActivity therefore
                // comes up in a new process, where static fields such as fabricInitialized start
                // again at false.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }.start();
    }

    private void initImageLoader() {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(this);
        config.threadPriority(3);

        // Keeps one decoded size per image URI in memory, instead of one entry per requested size.
        config.denyCacheImageMultipleSizesInMemory();
        try {
            // If getStorageDir throws FileNotFoundException, the custom disk cache is skipped, but
            // the loader is still initialized below.
            File cacheDir = FileHelper.getStorageDir();
            com.tormerio.commons.utils.Logger.debug("CACHE_FILE_PATH", cacheDir.getAbsolutePath() + "");
            // BaseDiskCache is abstract, hence the empty anonymous subclass. Null is passed as the
            // reserve cache directory.
            config.discCache(new BaseDiskCache(cacheDir,null, DefaultConfigurationFactory.createFileNameGenerator()) {});
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // 50 * 1024 * 1024 = 52,428,800 bytes, that is 50 MB.
        config.diskCacheSize(50 * 1024 * 1024);
        // The limit is in bytes; once it is exceeded, the least recently used bitmaps are evicted
        // first.
        config.memoryCache(new LRULimitedMemoryCache(10383360));
        // Queued image loads run in request order.
        config.tasksProcessingOrder(QueueProcessingType.FIFO);
        // ImageLoader must be initialized once per process before it displays anything. Both
        // branches of onCreate reach this call.
        ImageLoader.getInstance().init(config.build());
    }

    @Override
    protected void attachBaseContext(final Context base) {
        super.attachBaseContext(base);
        // Must run here, before onCreate, so classes in secondary dex files are loadable when
        // onCreate starts.
        android.support.multidex.MultiDex.install(this);
    }

    @Override
    public void uncaughtException(final Thread thread, final Throwable ex) {
        // SecurityException off the main thread is dropped silently: the process keeps running and
        // no restart is scheduled.
        if (ex instanceof SecurityException && thread != android.os.Looper.getMainLooper().getThread()) {
            return;
        }
        com.tormerio.commons.utils.Logger.warn("UncaughtException", "[" + thread.getName() + "] Uncaught exception " + ex);

        Intent restartIntent = LockService.createServiceIntent();
        restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent intent = PendingIntent.getService(getBaseContext(), 0, restartIntent, 0);
        AlarmManager mgr = (AlarmManager) getBaseContext().getSystemService(Context.ALARM_SERVICE);
        // RTC with currentTimeMillis plus 1000 fires one second after the crash, without waking
        // the device. The alarm is held by the system, so it can start LockService in a fresh
        // process after System.exit(2) ends this one.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, intent);
        System.exit(2);
    }

    private static void logStep(String step) {
    }

}
