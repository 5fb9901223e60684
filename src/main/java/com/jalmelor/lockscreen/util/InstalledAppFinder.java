/*
 * Builds a list of launchable apps aiming at appCount, first from config entries naming packages
 * or intent URIs, then from fixed intents for dialer, messaging, music and web viewing. One list
 * is passed through every helper and filled in place, so config entries come first and later steps
 * see what earlier ones added. Intent-based lookups keep only system apps that have a launcher
 * activity and whose package is not already listed. A failure while reading config is logged and
 * the default lookups still run.
 */
package com.jalmelor.lockscreen.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Give some launchable apps installed on the device, first from config, then from default intents.
 */

public class InstalledAppFinder {

    /**
     * May return fewer than appCount apps.
     */
    public static List<ApplicationInfo> findLaunchableApps(Context context, int appCount, String... configKeys) {
        ArrayList<ApplicationInfo> appList = new ArrayList<>();

        try {
            collectAppsFromConfig(context, appList, appCount, configKeys);
        } catch (Exception ex) {
            com.tormerio.commons.utils.Logger.warn("Exception == " + ex);
        }

        // Returns early only when config gave exactly appCount; otherwise addDefaultApps tops up
        // the list, and its helper returns at once when the list is already at or above appCount.
        if (appList.size() == appCount) return appList;

        addDefaultApps(context, appList, appCount);

        if (appList.size() == appCount) return appList;

        return appList;
    }


    private static void collectAppsFromConfig(Context context, ArrayList<ApplicationInfo> appList, int appCount, String... configKeys) {
        Map<String, ?> config = com.tormerio.commons.config.ConfigManager.getMap(configKeys);
        ArrayList<String> specificDefaultPackageName = null;

        // The "default" entry is taken as a list of strings; when it is absent the null reaches
        // addAppsFromList, and the resulting exception is caught and logged by findLaunchableApps.
        specificDefaultPackageName = (ArrayList) config.get("default");
        if (specificDefaultPackageName == null) {
            specificDefaultPackageName = (ArrayList) config.get("default");
        }

        addAppsFromList(context, appList, appCount, specificDefaultPackageName);
    }

    /**
     * Entries are either "package:" followed by a package name or a full "intent:" URI; any other
     * entry is ignored. Package entries are added with no duplicate check, while intent entries go
     * through the system-app filter and duplicate check of addAppsForIntents.
     */
    public static void addAppsFromList(Context context, ArrayList<ApplicationInfo> appList, int appCount, List specificDefaultPackageName) {
        PackageManager packageManager = context.getPackageManager();
        for (int i = 0; i < specificDefaultPackageName.size(); i++) {
            String packageNameWithPrefix = (String) specificDefaultPackageName.get(i);
            if (packageNameWithPrefix.startsWith("package:")) {
                String packageName = packageNameWithPrefix.replaceFirst("package:", "");
                // Null when the package is not installed or has no launchable activity, so the
                // entry adds nothing.
                Intent launchIntentForPackage = packageManager.getLaunchIntentForPackage(packageName);
                if (launchIntentForPackage != null) {
                    // Resolving the launch intent yields the activity whose ApplicationInfo is
                    // stored.
                    appList.add(packageManager.resolveActivity(launchIntentForPackage, 0).activityInfo.applicationInfo);
                }
                // Stops once the list reaches appCount.
                if (appList.size() >= appCount) return;
            }
            else if (packageNameWithPrefix.startsWith("intent:")) {
                try {
                    // The whole entry, prefix included, is parsed as an intent URI; a parse
                    // failure is printed and only that entry is skipped.
                    Intent launchIntentFromUri = Intent.parseUri(packageNameWithPrefix, Intent.URI_INTENT_SCHEME);
                    ArrayList<Intent> intents = new ArrayList<>(1);
                    intents.add(launchIntentFromUri);
                    addAppsForIntents(appList, packageManager, intents, appCount);
                }
                catch (Exception ex) {ex.printStackTrace();}
            }
        }
    }

    @TargetApi(15)
    public static void addDefaultApps(Context context, ArrayList<ApplicationInfo> appList, int appCount) {
        PackageManager pm = context.getPackageManager();


        ArrayList<Intent> intents = new ArrayList<>();
        // Empty "tel:" and "smsto:" data make the queries match dialer and messaging apps without
        // needing a number.
        intents.add(new Intent(Intent.ACTION_DIAL).setData(Uri.parse("tel:")));
        intents.add(new Intent(Intent.ACTION_SENDTO).setData(Uri.parse("smsto:")));

        Intent intentAudio;
        // CATEGORY_APP_MUSIC exists only from API 15, so older devices use the MediaStore music
        // player action; @TargetApi(15) covers this branch.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            intentAudio = new Intent();
            intentAudio.setAction(android.provider.MediaStore.INTENT_ACTION_MUSIC_PLAYER);
        }
        else {

            intentAudio = new Intent();
            intentAudio.setAction(android.content.Intent.ACTION_MAIN);
            intentAudio.addCategory(Intent.CATEGORY_APP_MUSIC);
            intentAudio.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intents.add(intentAudio);

        // A web URL matches apps that can view it, such as browsers.
        Intent intentFacebook = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://www.facebook.com"));

        intents.add(intentFacebook);

        addAppsForIntents(appList, pm, intents, appCount);
    }

    /**
     * For each intent, walks the activities that handle it, looking only at system apps; the first
     * handler whose package is not yet listed and has launcher activities ends the walk for that
     * intent. The count is checked only on entry, not after each addition.
     */
    private static void addAppsForIntents(ArrayList<ApplicationInfo> appList, PackageManager pm, ArrayList<Intent> intents, int appCount) {
        if (appList.size() >= appCount) {
            return;
        }
        for (int i = 0; i < intents.size(); i++) {
            Intent intent = intents.get(i);
            List<ResolveInfo> sysApps = null;
            try {
                // A query that throws IllegalStateException is skipped so the remaining intents
                // are still tried.
                sysApps = pm.queryIntentActivities(intent, 0);
            } catch (IllegalStateException e) {
                // Query failed, skip this intent.
                continue;
            }
            if (sysApps != null && !sysApps.isEmpty()) {
                boolean found = false;
                for (int index = 0; index < sysApps.size(); index++) {
                    ResolveInfo info = sysApps.get(index);

                    // If is system application
                    if ((info.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
                        List<ActivityInfo> launcherActivities = getLauncherActivities(info.activityInfo.applicationInfo.packageName, pm);
                        if (launcherActivities != null && !launcherActivities.isEmpty()) {
                            for (ActivityInfo activityInfo : launcherActivities) {
                                boolean installed = false;
                                for (ApplicationInfo appInfo2 : appList) {
                                    // Matching by package name keeps a package from being listed
                                    // twice; a package already present does not set found, so the
                                    // walk moves on to the next handler.
                                    if (appInfo2.packageName.equals(activityInfo.packageName)) {
                                        installed = true;
                                    }
                                }
                                if (!installed) {
                                    // The intent is turned into its URI string to compare against
                                    // four fixed intent forms; an activity whose name marks it as
                                    // the wrong kind of app for that form (camera for image
                                    // viewing, gallery for capture, Dial for contact picking,
                                    // People for dialing) is not added.
                                    String str = intent.toUri(Intent.URI_INTENT_SCHEME);
                                    if (!(str.equals("intent:#Intent;action=android.intent.action.VIEW;type=image/*;end") && activityInfo.name.contains("camera"))
                                            && !(str.equals("intent:#Intent;action=android.media.action.IMAGE_CAPTURE;end") && activityInfo.name.contains("gallery"))
                                            && !(str.equals("intent:#Intent;action=android.intent.action.PICK;type=vnd.android.cursor.dir/contact;end") && activityInfo.name.contains("Dial"))
                                            && !(str.equals("intent:#Intent;scheme=tel;action=android.intent.action.DIAL;end") && activityInfo.name.contains("People"))) {
                                        appList.add(activityInfo.applicationInfo);
                                    }
                                    // found is set even when the name check rejected the activity,
                                    // so that handler still ends the search for this intent.
                                    found = true;
                                }
                            }
                        }
                    }

                    if (found) break;
                }
            }
        }
    }

    /**
     * Lists the MAIN/LAUNCHER activities of one package; it returns null rather than an empty list
     * when there are none or the query throws, which is why callers check both.
     */
    private static List<ActivityInfo> getLauncherActivities(String packageName, PackageManager pm) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(packageName);
        List<ResolveInfo> info = null;
        List<ActivityInfo> activityInfos = null;
        try {
            info = pm.queryIntentActivities(intent, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (info != null && info.size() > 0) {
            activityInfos = new ArrayList<>();
            for (ResolveInfo resolveInfo : info) {
                activityInfos.add(resolveInfo.activityInfo);
            }
        }
        return activityInfos;
    }
}
