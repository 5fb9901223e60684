/*
 * Reads track details and playback controls out of a media app's notification. update runs
 * getExtras, which clears the previous track's state, walks the notification's RemoteViews action
 * list by reflection to collect texts, the album bitmap, a playing flag and click intents, then
 * reads the notification's own actions. Texts become title and text by per-player rules, intents
 * are sorted into next, previous and play/pause by their action strings, and the control mode
 * comes from the configured package list.
 */
package com.jalmelor.lockscreen.lockscreen.guide;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.jalmelor.lockscreen.AppListManager;
import com.jalmelor.lockscreen.lockscreen.view.MusicControlFrame;
import com.tormerio.app.framework.AppContextHolder;
import com.tormerio.commons.utils.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class MusicInfo extends NotificationGuide {

    /**
     * Hidden RemoteViews action classes loaded by name; one stays null when the platform lacks it,
     * and then the exact-class checks in parseRemoteViews never match that kind of action.
     */
    private static Class<?> reflectionActionClass, setOnClickPendingIntentClass, bitmapReflectionActionClass;

    /**
     * Filled by classifyIntent, first from layout click actions and then from notification
     * actions, so a later match replaces an earlier one; null when nothing matched.
     */
    public PendingIntent playPauseIntent, nextIntent, previousIntent, toggleIntent;
    public Bitmap albumArt;
    public boolean isPlaying;
    public MusicControlFrame.ControlMode controlType;
    /**
     * Parallel lists: titles.get(i) is the text last set on the view whose id is viewIds.get(i),
     * in first-seen order.
     */
    private List<String> titles = new ArrayList<>(), viewIds = new ArrayList<>();

    static {
        try {
            reflectionActionClass = Class.forName("android.widget.RemoteViews$ReflectionAction");
        } catch (Exception e) {
        }

        try {
            setOnClickPendingIntentClass = Class.forName("android.widget.RemoteViews$SetOnClickPendingIntent");
        } catch (Exception e) {
        }

        try {
            bitmapReflectionActionClass = Class.forName("android.widget.RemoteViews$BitmapReflectionAction");
        } catch (Exception e) {
        }
    }

    @Override
    public void update(String newPkgName, Notification newNotification) {
        super.update(newPkgName, newNotification);

        // Runs after the parent update and, through clearState, replaces title and text with the
        // values parsed here.
        getExtras(newNotification);

        //get music control type
        MusicPkgInfo musicPkgInfo = AppListManager.getInstance().getMusicPkgInfo(newPkgName);
        // A package missing from the list leaves controlType as it was.
        if (musicPkgInfo != null) {
            controlType = musicPkgInfo.controlType;
        }
    }

    @Override
    public long getId() {
        // Returns musicId whatever the id field holds, so all MusicInfo objects share one id and,
        // through BaseGuide.equals and the matching hashCode of -2001, count as equal.
        return musicId;
    }

    @Override
    public int hashCode() {
        return (int) musicId;
    }

    @SuppressLint("UseSparseArrays")
    private void getExtras(Notification notification) {
        // Cleared first so a notification that lacks a field never keeps the previous track's
        // value.
        clearState();
        RemoteViews remoteViews = notification.contentView;
        // Falls back to the expanded layout, a field present from API 16.
        if (remoteViews == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            remoteViews = notification.bigContentView;
        }
        if (remoteViews == null) {
            Logger.error("music remoteView is null");
            return;
        }
        // Each stage has its own catch, so a reflection failure while walking the layout still
        // lets the notification actions be read.
        try {
            parseRemoteViews(remoteViews);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Read after the layout, so an intent classified here overrides one found among the
            // click actions.
            int count = NotificationCompat.getActionCount(notification);
            Logger.info("notification count == " + count);
            for (int i = 0; i < count; i++) {
                NotificationCompat.Action action = NotificationCompat.getAction(notification, i);
                Logger.info("notification action == " + action.title + "  paddingIntent == " + action.actionIntent + "  bundle == " + action.getExtras());
                Intent intent = extractIntent(action.actionIntent);
                if (intent != null) {
                    classifyIntent(intent, action.actionIntent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves isPlaying, which parseRemoteViews resets, and controlType, which update sets.
     */
    private void clearState(){
        playPauseIntent = null;
        toggleIntent = null;
        previousIntent = null;
        nextIntent = null;
        albumArt = null;
        title = "";
        text = "";
        titles = new ArrayList<>();
        viewIds = new ArrayList<>();
    }

    @SuppressWarnings("unchecked")
    private void parseRemoteViews(Object remoteViews) {
        Logger.info("Music remote view " + remoteViews);
        // mActions is the layout's private action list; if it is not a List nothing is collected,
        // titles stays empty and so do title and text.
        Object mActions = getReflectedField(remoteViews, "mActions");
        if (mActions instanceof List) {
            List actionsList = (List) mActions;
            Iterator iterator = actionsList.iterator();
            isPlaying = false;
            while (iterator.hasNext()) {
                Object action = iterator.next();
                // Exact class comparison, so a subclass of these action types is not matched.
                if (action.getClass() == reflectionActionClass) {
                    String methodName = toSafeString(getReflectedField(action, "methodName"));
                    if ("setImageResource".equals(methodName)) {
                        // value holds the image resource id; toSafeString gives its decimal form
                        // and "0" means no image.
                        String id = toSafeString(getReflectedField(action, "value"));
                        if (!"0".equals(id)) {
                            String resName = getResourceName2(packageName, id);
                            // A pause or stop icon on screen means playback is running; a later
                            // icon does not clear this.
                            isPlaying |= isStopAction(resName);
                        }
                    }
                    if ("setText".equals(methodName)) {
                        Object value = getReflectedField(action, "value");
                        String valueString = toSafeString(value);
                        String viewId = toSafeString(getReflectedField(action, "viewId"));
                        if (TextUtils.isEmpty(valueString) || TextUtils.isEmpty(viewId)) {
                            continue;
                        }
                        // viewIds and titles are parallel lists; a repeated viewId replaces its
                        // text in place so the order holds. Both lists are reset in clearState
                        // before each update.
                        int index = viewIds.indexOf(viewId);
                        if (-1 == index) {
                            titles.add(valueString.trim());
                            viewIds.add(viewId);
                        } else {
                            titles.remove(index);
                            titles.add(index, valueString.trim());
                        }
                    }

                }
                // A click action carries a button's PendingIntent; the action string of the Intent
                // inside it decides which control it becomes.
                if (action.getClass() == setOnClickPendingIntentClass) {
                    Object pendingObj = getReflectedField(action, "pendingIntent");
                    if (pendingObj instanceof PendingIntent) {
                        PendingIntent pendingIntent = (PendingIntent) pendingObj;
                        Intent intent = extractIntent(pendingIntent);
                        if (intent != null) {
                            classifyIntent(intent, pendingIntent);
                        }
                    }
                }
                if (action.getClass() == bitmapReflectionActionClass) {
                    Object method = getReflectedField(action, "methodName");
                    String methodName = toSafeString(method);
                    if ("setImageBitmap".equals(methodName)) {
                        Object bitmapObj = getReflectedField(action, "bitmap");
                        if (bitmapObj instanceof Bitmap) {
                            albumArt = (Bitmap) bitmapObj;
                            Logger.debug("Music reflection bitmap w == " + albumArt.getWidth() + "  h == " + albumArt.getHeight());
                        }
                    }
                }
            }
        }
        if (titles != null && titles.size() > 0) {
            // This player needs at least three texts; any entry whose parts around "/" are all
            // digits is skipped, then the first remaining text is title and the second text. E.g.
            // ["2/14", "Song", "Artist"]: "2/14" splits into "2" and "14", both digits, so title
            // is Song and text is Artist. With fewer than three entries both stay empty.
            if (TextUtils.equals(packageName, "com.maxmpz.audioplayer")) {
                Logger.error("Music remote texts == " + titles);
                if (titles.size() >= 3) {
                    for (String text : titles) {
                        boolean majorDuration = false;
                        if (text.contains("/")) {
                            String[] items = text.split("/");
                            majorDuration = true;
                            for (String item : items) {
                                majorDuration &= TextUtils.isDigitsOnly(item);
                            }
                        }
                        if (majorDuration) continue;
                        if (TextUtils.isEmpty(title)) {
                            title = text;
                        } else {
                            this.text = text;
                            break;
                        }
                    }
                }
            } else if (TextUtils.equals("com.google.android.music", packageName)) {
                title = titles.get(0);
                if (titles.size() > 2) {
                    text = titles.get(2);
                }
            } else {
                title = titles.get(0);
                if (titles.size() > 1) {
                    text = titles.get(1);
                }
            }
            Logger.info("notify remote title == " + title);
        }
    }

    /**
     * E.g. "com.app.ACTION_NEXT" lowercased contains "next", so only nextIntent is set;
     * "com.app.PLAY_PAUSE" contains "play", so it goes to playPauseIntent and toggleIntent. Both
     * play conditions test the same five words, so those two fields always receive the same
     * intent.
     */
    private void classifyIntent(Intent intent, PendingIntent pendingIntent) {
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }

        // Matched by substring; a next or previous action does not also set the play intents.
        // "pl" also matches "play" and "previous".
        action = action.toLowerCase(Locale.ROOT);
        boolean skip = false;
        if (action.contains("next") || action.contains("skip") || action.contains("forward")) {
            nextIntent = pendingIntent;
            skip = true;
        }
        if (action.contains("pre") || action.contains("backward") || action.contains("rewind")) {
            previousIntent = pendingIntent;
            skip = true;
        }
        if (!skip && (action.contains("play") || action.contains("pause") || action.contains("notification") || action.contains("toggle") || action.contains("pl"))) {
            playPauseIntent = pendingIntent;
        }
        if (!skip && (action.contains("play") || action.contains("notification") || action.contains("pause") || action.contains("toggle") || action.contains("pl"))) {
            toggleIntent = pendingIntent;
        }
    }

    /**
     * True when any underscore-separated part of the resource name is exactly pause or stop:
     * "ic_pause_white" gives true, "ic_paused" gives false, and an empty name gives false.
     */
    private boolean isStopAction(String resId) {
        boolean stop = false;
        if (TextUtils.isEmpty(resId)) {
            return stop;
        }
        String[] splits = resId.toLowerCase(Locale.ROOT).split("_");
        if (splits != null && splits.length > 0) {
            for (String split : splits) {
                stop |= TextUtils.equals("pause", split) || TextUtils.equals("stop", split);
            }
            return stop;
        }
        return stop;
    }

    /**
     * Walks from the object's class up to, but not including, Object and returns the first
     * declared field with that name, made accessible; lookup errors are ignored. The retry below
     * uses a name that matches the m-prefix pattern, so recursion stops after one extra pass, and
     * null comes back when neither name exists.
     */
    private static Object getReflectedField(Object action, String fieldName) {
        Class clazz = action.getClass();
        while (clazz != Object.class) {
            try {
                Field field = clazz.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(action);
            } catch (Exception e) {
            }
            clazz = clazz.getSuperclass();
        }
        // Later platforms name these fields with an "m" prefix (mMethodName, mValue, mViewId).
        if (!fieldName.matches("m[A-Z].*")) {
            return getReflectedField(action, "m" + Character.toUpperCase(fieldName.charAt(0)) + fieldName.substring(1));
        }
        return null;
    }

    /**
     * Null becomes "" so the equals and isEmpty checks never see null; other values use toString,
     * so a boxed int becomes its decimal text.
     */
    private static String toSafeString(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof String) {
            return (String) value;
        }
        return value.toString();
    }

    /**
     * getIntent is called by reflection only on API 17 and up; below that, or if the call fails,
     * null is returned and the intent is not classified.
     */
    private static Intent extractIntent(PendingIntent pdIntent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Object intent = invokeMethod(pdIntent, "getIntent", null, null);
            if (intent instanceof Intent) {
                return (Intent) intent;
            }
        }
        return null;
    }

    /**
     * Looks the method up on the runtime class only, not its superclasses; null parameter types
     * and arguments mean a no-argument call. Any failure is printed and yields null.
     */
    private static Object invokeMethod(Object object, String name, Class[] clazz, Object[] value) {
        Class srcClazz = object.getClass();
        try {
            Method method = srcClazz.getDeclaredMethod(name, clazz);
            method.setAccessible(true);
            return method.invoke(object, value);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Loads the posting app's resources through a package context and keeps the part after the
     * last "/", e.g. "com.app:drawable/ic_pause" gives "ic_pause". A missing package or id gives
     * ""; a non-numeric id throws NumberFormatException, which getExtras catches, ending the
     * layout walk.
     */
    private static String getResourceName2(String packageName, String id) {
        try {
            Context remoteContext = AppContextHolder.getContext().createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY | Context.CONTEXT_INCLUDE_CODE);
            Resources remoteResources = remoteContext.getResources();
            String fullName = remoteResources.getResourceName(Integer.valueOf(id));
            String resName = fullName.substring(fullName.lastIndexOf("/") + 1);
            Logger.info("Music reflection resName == " + resName + "  full == " + fullName);
            return resName;
        } catch (PackageManager.NameNotFoundException | Resources.NotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public String toString() {
        return "MusicInfo{" +
                "title='" + title + '\'' +
                "  isPlaying='" + isPlaying + '\'' +
                "  ctrlType='" + controlType + '\'' +
                "}" + "  " + super.toString();
    }

    public MusicInfo(String packageName, Notification notification) {
        super(packageName, null, 0, notification);
        // Parsed again now that this class's fields are initialised.
        update(packageName, notification);
    }
}
