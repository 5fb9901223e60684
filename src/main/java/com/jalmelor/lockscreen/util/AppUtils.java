/*
 * Static helpers for the lock screen app: device brand flags, status bar styling, checks for
 * notification-listener, permission, overlay, network and keyguard state, guarded activity
 * launches, MD5 hex hashing, touch hit-testing, process and account lookup, image-loader cache
 * access and a click debounce. Most methods stand alone, but all launch helpers funnel through
 * startActivitySafely, and several checks use the app-wide context from AppContextHolder instead
 * of a passed one. Lazily built state lives in static fields (typefaces, the main-process flag,
 * the last click time), so it is computed once per process and shared by every caller.
 */
package com.jalmelor.lockscreen.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jalmelor.lockscreen.lockscreen.CloseSysLockGuideActivity;
import com.jalmelor.lockscreen.lockscreen.view.ThemeToast;
import com.jalmelor.lockscreen.setting.SettingMainActivity;
import com.tormerio.app.framework.AppContextHolder;
import com.tormerio.commons.utils.Logger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.screen.lock.theme.wallpaper.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.regex.Pattern;

@SuppressLint("InlinedApi")
public class AppUtils {

    public static final boolean isGoogle = "Google".equalsIgnoreCase(Build.BRAND);
    /**
     * Huawei is matched by brand, or by manufacturer when the brand is not Google, so a
     * Google-branded device made by Huawei does not count as Huawei.
     */
    public final static boolean isHuawei = "Huawei".equalsIgnoreCase(Build.BRAND) || (!isGoogle && "Huawei".equalsIgnoreCase(Build.MANUFACTURER));
    public final static boolean isHtc = "HTC".equalsIgnoreCase(Build.BRAND);

    public static boolean isMusicPlaying(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        boolean musicActive = false;
        if (am != null) {
            // When isStandardFlavor() is true the audio manager is not asked and false is
            // reported; with the constants compared there it returns true, so this path reports
            // false.
            musicActive = isStandardFlavor() ? false : am.isMusicActive();
            Logger.info("Music active == " + musicActive);
        }
        return musicActive;
    }

    public static void setTranslucentStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = activity.getWindow();
            // FLAG_TRANSLUCENT_STATUS lets the window draw under the status bar; the view added
            // below paints a dark strip the height of the status bar so that area stays readable.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");

            // The height is read from the framework dimen resource so the strip matches the status
            // bar on each device.
            int statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
            View view = new View(activity);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, statusBarHeight);
            view.setLayoutParams(layoutParams);
            view.setBackgroundColor(ContextCompat.getColor(activity, R.color.transparent_black));
            ((ViewGroup) window.getDecorView()).addView(view);
            // The first child of the content frame is the activity's own layout; fitsSystemWindows
            // pads it by the status bar height so its content starts below the strip instead of
            // under it.
            ViewGroup rootView = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            rootView.setFitsSystemWindows(true);
            rootView.setClipToPadding(true);

        }
    }

    public static boolean isNotificationListenerEnabled(Context context) {
        // Below API 18 the check is skipped and access is assumed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return true;
        }
        String pkgName = context.getPackageName();
        // The secure setting holds a colon-separated list of flattened component names, e.g.
        // "com.a/.Listener:com.b/.Other"; a package matches when any entry contains its name.
        final String flat = Settings.Secure.getString(context.getContentResolver(),
                "enabled_notification_listeners");
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (String name : names) {
                if (name.contains(pkgName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Provide the keys for extracting the right component enabled value
     *
     * @return keys to get the enabled list of components
     */
    @NonNull
    public static String[] getEnabledServicesKeys() {
        // Below API 18 the keys name the accessibility settings; from API 18 on they name the
        // notification listener setting read by isNotificationListenerEnabled.
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2
                ? new String[]{"accessibility_enabled",
                "enabled_accessibility_services"}
                : new String[]{"enabled_notification_listeners"});
    }

    public static Typeface getTypeface(String font) {
        // A path other than the four known ones gets whatever light typeface is cached so far,
        // which is null until a light font has been requested.
        Typeface resultTypeface = lightTypeface;
        if (TextUtils.equals("fonts/AvenirNext-Light.ttf", font)) {
            // Each font is created from assets once and kept in a static field, so later calls
            // with the same path return the same Typeface.
            if (lightTypeface == null) {
                lightTypeface = Typeface.createFromAsset(AppContextHolder.getContext().getAssets(),
                        "fonts/AvenirNext-Light.ttf");
            }
            resultTypeface = lightTypeface;
        } else if (TextUtils.equals("fonts/AvenirNext-Medium.ttf", font)) {
            if (mediumTypeface == null) {
                mediumTypeface = Typeface.createFromAsset(AppContextHolder.getContext().getAssets(),
                        "fonts/AvenirNext-Medium.ttf");
            }
            resultTypeface = mediumTypeface;
        } else if (TextUtils.equals("fonts/AvenirNext-Regular.ttf", font)) {
            if (regularTypeface == null) {
                regularTypeface = Typeface.createFromAsset(AppContextHolder.getContext().getAssets(),
                        "fonts/AvenirNext-Regular.ttf");
            }
            resultTypeface = regularTypeface;
        } else if (TextUtils.equals("fonts/AvenirNext-UltraLight.ttf", font)) {
            if (ultraLightTypeface == null) {
                ultraLightTypeface = Typeface.createFromAsset(AppContextHolder.getContext().getAssets(),
                        "fonts/AvenirNext-UltraLight.ttf");
            }
            resultTypeface = ultraLightTypeface;
        }

        return resultTypeface;
    }

    private static Typeface lightTypeface;
    private static Typeface mediumTypeface;
    private static Typeface regularTypeface;
    private static Typeface ultraLightTypeface;

    public static boolean openMainSettings(Context context) {
        Intent intent = new Intent(context, SettingMainActivity.class);
        // page_index selects the settings page to show; 0 here and 3 in openSettingsTab.
        intent.putExtra("page_index", 0);
        AppUtils.startActivitySafely(context, intent);
        // Returns true whether or not the launch succeeded.
        return true;
    }

    public static void openSettingsTab(Context context) {
        Intent intent = new Intent(context, SettingMainActivity.class);
        intent.putExtra("page_index", 3);
        AppUtils.startActivitySafely(context, intent);
    }

    public static void openSystemSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        AppUtils.startActivitySafely(context, intent);
    }

    public static void openDataRoamingSettings(Context context, boolean isNewTask) {
        Intent intent = new Intent();
        // The explicit data usage screen is tried first; if no activity resolves for it, the
        // generic data roaming settings action is used.
        intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity"));
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
        }

        if (isNewTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        AppUtils.startActivitySafely(context, intent);
    }

    public static boolean openCloseSysLockGuide(Context context, String startFrom) {
        Intent intent = new Intent(context, CloseSysLockGuideActivity.class);
        intent.putExtra("START_FROM", startFrom);
        startActivitySafely(context, intent);
        return true;
    }

    public static boolean hasCameraApp(Context context) {
        Intent cmd = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        List<ResolveInfo> resolves = context.getPackageManager().queryIntentActivities(cmd,
                0);
        // Each package that handles image capture is launched in turn; the first launch that
        // returns normally ends the search with true, so this method starts a camera app as well
        // as checking for one.
        for (ResolveInfo resolve : resolves) {
            String through = resolve.activityInfo.packageName;
            try {
                PackageUtils.launchApp(through);
                return true;
            } catch (NoSuchElementException e) {
                //No camera program, keep go to the next one
            } catch (Exception e) {
                // Any other failure shows a toast and the loop goes on to the next candidate.
                ThemeToast.makeText(AppContextHolder.getContext(),
                        R.string.application_no_access,
                        Toast.LENGTH_SHORT).show();
            }
        }

        return false;
    }

    public static boolean startActivitySafely(Context context, Intent intent) {
        try {
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK; the
            // flag is added to the caller's intent itself.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException | NullPointerException ex) {
            Logger.error("StartActivity", "Cannot start activity: " + intent);
        }
        return false;
    }

    public static boolean startActivityForResultSafely(Activity activity, Intent intent, int requestCodelct) {
        try {
            // FLAG_ACTIVITY_NEW_TASK is not added, since with it the result is delivered
            // immediately as canceled.
            activity.startActivityForResult(intent, requestCodelct);
            return true;
        } catch (ActivityNotFoundException | SecurityException | NullPointerException ex) {
            Logger.error("StartActivity", "Cannot start activity: " + intent);
        }
        return false;
    }

    public static boolean hasPermission(String perm) {
        boolean has = false;
        // An empty or null permission name is reported as not granted, and so is a
        // RuntimeException from the check.
        if (!TextUtils.isEmpty(perm)) {
            try {
                has = ContextCompat.checkSelfPermission(AppContextHolder.getContext(), perm) == PackageManager.PERMISSION_GRANTED;
            } catch (RuntimeException e) {
            }
        }
        if (!has) {
            // Only denials are logged.
            Logger.debug("Utils", "hasPermission p == " + perm + "  has == " + has);
        }
        return has;
    }

    public static boolean isScreenLocked(Context context, boolean isScreenOn) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        try {
            // isKeyguardLocked is found by reflection and made accessible; if lookup or invocation
            // fails, the caller's isScreenOn value is returned unchanged.
            Method method = findDeclaredMethod(KeyguardManager.class, "isKeyguardLocked");
            method.setAccessible(true);
            isScreenOn = (Boolean) method.invoke(keyguardManager);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return isScreenOn;
    }

    public static Method findDeclaredMethod(Class<?> clazz, String name, Class<?>... parameterTypes)
            throws NoSuchMethodException {
        return clazz.getDeclaredMethod(name, parameterTypes);
    }

    public static String md5 (String string) {
        if (string == null) {
            return null;
        }

        try {
            // The string is encoded with the platform default charset before hashing; if MD5 is
            // unavailable the input itself is returned.
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            messageDigest.update(string.getBytes());
            byte[] digest = messageDigest.digest();
            return bytesToHex(digest);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return string;
        }
    }

    private static String bytesToHex(byte[] bytes) {
        assert bytes != null;
        StringBuilder sb = new StringBuilder();
        for (byte aByte : bytes) {
            // Bytes 0 to 15 give a single hex digit, so a leading zero keeps every byte two
            // characters wide: 10 becomes "0a", and an MD5 digest becomes 32 characters.
            if (aByte >= 0 && aByte <= 15) { //0x0F
                sb.append("0");
            }
            // Masking with 0xFF turns negative bytes into 128 to 255, e.g. -86 becomes 0xAA,
            // giving "aa" instead of a sign-extended value.
            sb.append(Integer.toHexString(aByte & 0xFF));
        }
        return sb.toString().toLowerCase();
    }

    public static boolean isTouchInView(View view, MotionEvent st1) {
        if (view == null) {
            return false;
        }
        Rect rect = new Rect();
        // The drawing rect is in the view's own coordinates; offsetting it by the view's screen
        // position lets it be compared with the event's raw screen coordinates.
        view.getDrawingRect(rect);
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        RectF rectF = new RectF(rect);
        rectF.offset(location[0], location[1]);
        // Example: a view at screen (100, 200) with a 50 by 40 drawing rect covers x 100 to 150
        // and y 200 to 240, so a raw touch at (120, 220) is inside.
        return rectF.contains(st1.getRawX(), st1.getRawY());
    }

    public static boolean canResolveIntent(Context context, Intent intent) {
        // A null intent is reported as unresolvable without asking the package manager.
        if (intent == null) {
            return false;
        }
        return context.getPackageManager().resolveActivity(intent, 0) != null;
    }

    public static boolean isWifiConnected() {
        Context context = AppContextHolder.getContext();
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager == null) {
            return false;
        }

        // Only the Wi-Fi network is checked; mobile data connections give false here.
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isNetworkConnected() {
        Context context = AppContextHolder.getContext();
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }

        NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
        if (networkInfo != null && networkInfo.length > 0) {
            for (int i = 0; i < networkInfo.length; i++) {
                // Each network's state and type name are printed to standard output before being
                // tested.
                System.out.println(i + "===状态===" + networkInfo[i].getState());
                System.out.println(i + "===类型===" + networkInfo[i].getTypeName());
                // The first network in CONNECTED state ends the scan with true; an empty or null
                // list gives false.
                if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Null means not yet computed; once set, the result is reused for the life of the process.
     */
    private static Boolean mainProcessFlag = null;

    public static boolean isMainProcess(Context context) {
        if (mainProcessFlag == null) {
            // The main process is named after the package, while extra processes carry a suffix;
            // if no process name is found the comparison is false and that false is cached.
            mainProcessFlag = TextUtils.equals(getCurrentProcessName(context), context.getPackageName());
        }
        return mainProcessFlag;
    }

    public static String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The running processes are scanned for this process's pid; null is returned when none
        // matches.
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    public static Account getGoogleAccount(AccountManager accountManager) {
        // Only the first account of type "com.google" is used; with none, null is returned.
        Account[] accounts = accountManager.getAccountsByType("com.google");
        if (accounts.length > 0) {
            return accounts[0];
        }
        return null;
    }

    public static String getGoogleAccountName(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        Account account = AppUtils.getGoogleAccount(accountManager);
        if (account == null) {
            // An empty string, not null, stands for no Google account.
            return "";
        }
        return account.name;
    }

    public static File getDiskCacheFile(String url) {
        // Null is returned when the image loader has no disk cache or the url is null or empty.
        if (ImageLoader.getInstance().getDiskCache() != null && !TextUtils.isEmpty(url)) {
            return ImageLoader.getInstance().getDiskCache().get(url);
        }
        return null;
    }

    public static boolean isImageCached(String url) {
        return FileHelper.isNonEmptyFile(getDiskCacheFile(url));
    }

    public static void preloadImage(String url) {
        // The image goes into the loader's caches with the shared options; no listener is passed,
        // so the caller is not told when it finishes.
        ImageLoader.getInstance().loadImage(url, getDisplayImageOptions(), null);
    }

    public static Bitmap decodeResourceBitmap(Resources resources, int resId) {
        Bitmap dummy = BitmapFactory.decodeResource(resources, resId);
        // A 1 by 1 placeholder replaces a failed decode, so callers never receive null.
        return dummy == null ? createPlaceholderBitmap() : dummy;
    }

    public static Bitmap createPlaceholderBitmap() {
        return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    }

    public static DisplayImageOptions getDisplayImageOptions() {
        // A new options object is built on each call; RGB_565 stores two bytes per pixel and drops
        // the alpha channel.
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    private static final long MIN_CLICK_DELAY_TIME = 500;
    private static volatile long lastClickTime = 0;
    /**
     * Reports true for a click less than 500 ms after the last accepted one, e.g. last accepted at
     * 1000 ms, now 1300 ms gives 300 and true, while 1600 ms gives 600, false, and becomes the new
     * reference time.
     */
    public static boolean isFastClick() {
        boolean flag = true;
        long currentTime = SystemClock.elapsedRealtime();
        long clickDeltaTime = currentTime - lastClickTime;
        // A zero or negative delta counts as not fast; only accepted clicks move lastClickTime, so
        // a burst of rapid clicks is measured from its first accepted click.
        if (0 < clickDeltaTime && clickDeltaTime < MIN_CLICK_DELAY_TIME) {
            flag = true;
        } else {
            flag = false;
            lastClickTime = currentTime;
        }
        return flag;
    }

    /**
     * Leading and trailing whitespace, including Unicode space characters such as a no-break
     * space, is matched around a lazy group that keeps the middle text.
     */
    private static final Pattern trimPattern = Pattern.compile("^[\\s|\\p{javaSpaceChar}]*(.*?)[\\s|\\p{javaSpaceChar}]*$");

    public static String trimWhitespace(final CharSequence inputStr) {
        if (inputStr == null) {
            return null;
        }

        return trimPattern.matcher(inputStr).replaceAll("$1");
    }

    public static boolean isStandardFlavor() {
        return !TextUtils.equals("amazingscreena", "lockscreen") && !TextUtils.equals("amazingscreena", "screencharge");
    }

    public static boolean canDrawOverlays() {
        // Emui is a special case, just return true.
        // If Marshmallow, check permission. For under marshmallow, no check, return true.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || Settings.canDrawOverlays(AppContextHolder.getContext())
                || AppUtils.getEmuiApiLevel() == 10;
    }

    // Reads the EMUI API level from the system build.prop; 0 when it is missing or unreadable.
    public static int getEmuiApiLevel() {
        try {
            // A missing key passes null to Integer.valueOf, which throws NumberFormatException and
            // so also yields 0.
            return Integer.valueOf(BuildPropReader.newInstance().getValue("ro.build.hw_emui_api_level", null));
        } catch (IOException | NumberFormatException ignored) {
            return 0;
        }
    }

    /**
     * Loads build.prop from the system root directory into Properties once per instance; the
     * constructor throws IOException when the file cannot be opened or read.
     */
    private static class BuildPropReader {

        private final Properties properties;

        private BuildPropReader() throws IOException {
            this.properties = new Properties();
            final InputStream inputStream =
                    new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
            try {
                properties.load(inputStream);
            } finally {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }

        String getValue(String key, String defaultValue) {
            // Returns defaultValue when the key is absent from build.prop.
            return properties.getProperty(key, defaultValue);
        }

        static BuildPropReader newInstance() throws IOException {
            return new BuildPropReader();
        }

    }
}
