/*
 * Keeps the lock screen's app lists in one process-wide instance: the packages whose notifications
 * are shown, a short quick-launch list, music packages read from config, and a cache of installed
 * apps that have a launcher activity. init starts a background thread. That thread fills the
 * notify and quick-launch lists, either from saved settings or, when one is unsaved, by seeding it
 * from recommended apps. It then reads the music config and scans installed apps. The add and
 * remove methods change a list in memory and write the whole list back to settings as a JSON array
 * of package names.
 */
package com.jalmelor.lockscreen;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.jalmelor.lockscreen.lockscreen.guide.MusicPkgInfo;
import com.jalmelor.lockscreen.util.InstalledAppFinder;
import com.jalmelor.lockscreen.util.LockScreenSettings;
import com.tormerio.app.framework.AppContextHolder;
import com.tormerio.commons.config.ConfigManager;
import com.tormerio.commons.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class AppListManager {

	/**
	 * Created eagerly when the class loads, so the constructor needs the application context to be
	 * available by then.
	 */
	private static AppListManager instance = new AppListManager();
	PackageManager packageManager;
	
	/**
	 * appItems and visitedPackages are rebuilt by each installed-app scan; visitedPackages stops a
	 * package from being added twice in one scan.
	 */
	private List<AppInfo> appItems = new ArrayList<AppInfo>();
	private List<String> visitedPackages = new ArrayList<String>();
	private List<String> notifyPackages = new ArrayList<String>();
	/**
	 * Holds at most five entries when filled from settings or through addQuickLaunchPackage;
	 * first-time seeding adds at most four.
	 */
	private List<String> quickLaunchPackages = new ArrayList<String>();
	private List<String> musicPackages = new ArrayList<String>();
	/**
	 * Filled together with musicPackages, one entry in each per config item.
	 */
	private List<MusicPkgInfo> musicPkgInfos = new ArrayList<MusicPkgInfo>();
	
	private AppListManager() {
		packageManager = AppContextHolder.getContext().getPackageManager();
    }
	
	public static AppListManager getInstance() {
		return instance;
	}

	public void init() {

		// The three steps run in this order on one worker thread, so callers that read the lists
		// before it finishes may see them empty or partly filled.
		new Thread(new Runnable() {
			@Override
			public void run() {
				initRecommendedLists();
				loadMusicConfig();
				loadAllInstalledApps();
			}
		}).start();
	}

	/**
	 * When both lists are saved, both are simply loaded. Otherwise recommended apps are queried.
	 * If there are none, whichever list is saved is loaded and the other stays empty and unsaved.
	 * If there are some, each unsaved list is seeded and saved, and each saved list is loaded. For
	 * example, with notify saved, quick launch unsaved and six recommendations, notify comes from
	 * settings and quick launch gets the first four.
	 */
	private void initRecommendedLists() {
		if (LockScreenSettings.hasNotificationApps() && LockScreenSettings.hasQuickLaunchApps()) {
			loadNotifyFromPref();
			loadQuickLaunchFromPref();
		} else {
			List<AppInfo> recommends = loadRecommendedApps();
			if (recommends == null || recommends.size() == 0) {
				if (LockScreenSettings.hasNotificationApps()) {
					loadNotifyFromPref();
				}
				if (LockScreenSettings.hasQuickLaunchApps()) {
					loadQuickLaunchFromPref();
				}
			}
			if (recommends != null && recommends.size() > 0) {
				Logger.debug("recommeds size == " + recommends.size());
				
				if (!LockScreenSettings.hasNotificationApps()) {
					synchronized (notifyPackages) {
						JSONArray jsonArray = new JSONArray();
						for (AppInfo append : recommends) {
							notifyPackages.add(append.getPackageName());
							jsonArray.put(append.getPackageName());
						}
						LockScreenSettings.saveNotificationApps(jsonArray.toString());
						Logger.debug("init notify size == " + jsonArray.length());
						
					}
				} else {
					loadNotifyFromPref();
				}
				
				if (!LockScreenSettings.hasQuickLaunchApps()) {
					synchronized (quickLaunchPackages) {
						JSONArray jsonArray = new JSONArray();
						//init only 4
						int count = 0;
						for (AppInfo append : recommends) {
							quickLaunchPackages.add(append.getPackageName());
							jsonArray.put(append.getPackageName());
							// The pre-increment stops the loop right after the fourth package is
							// added.
							if (++count >= 4) {
								break;
							}
						}
						Logger.debug("init ql size == " + jsonArray.length());
						LockScreenSettings.setQuickLaunchApps(jsonArray.toString());
					}
				} else {
					loadQuickLaunchFromPref();
				}
				
			}
		}
	}
	
	/**
	 * If parsing fails or the array is empty, the current list is left as it was; an entry that
	 * fails getString is skipped.
	 */
	public void loadNotifyFromPref() {
		JSONArray jsonArray = null;
		try {
			jsonArray = new JSONArray(LockScreenSettings.getNotificationApps());
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (jsonArray != null && jsonArray.length() > 0) {
			notifyPackages.clear();
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					notifyPackages.add(jsonArray.getString(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			Logger.debug("init notify from pref size == " + notifyPackages.size());
		}
	}
	
	private void loadQuickLaunchFromPref() {
		JSONArray jsonArray = null;
		try {
			jsonArray = new JSONArray(LockScreenSettings.getQuickLaunchApps());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (jsonArray != null && jsonArray.length() > 0) {
			quickLaunchPackages.clear();
			Logger.debug("init ql size == " + jsonArray.length());
			// Caps the list at five even when more are stored, so seven saved names load as the
			// first five.
			int len = Math.min(jsonArray.length(), 5);
			for (int i = 0; i < len; i++) {
				try {
					quickLaunchPackages.add(jsonArray.getString(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			Logger.debug("init quickapp from pref size == " + quickLaunchPackages.size());
		}
	}
	
	/**
	 * True for any package in the notify list; com.android.phone is always true even if it is not
	 * in the list.
	 */
	public boolean shouldNotify(String pkgName){
		if (notifyPackages != null && notifyPackages.contains(pkgName)) {
			return true;
		}
		//force phone
		if ("com.android.phone".equals(pkgName)) {
			return true;
		}
		return false;
	}
	
	@SuppressWarnings("unchecked")
	private void loadMusicConfig() {
		// The config's "music" value must be a list of maps; the cast is unchecked, and a value
		// that is not an ArrayList throws ClassCastException.
		ArrayList<Map<String, ?>> packageList = (ArrayList<Map<String, ?>>) ConfigManager
				.getMap("Application", "RecommendedApps").get("music");
		Logger.debug("recommend config package size == " + (packageList == null ? "null" : packageList.size()));
		if (packageList != null && packageList.size() > 0) {
			// Entries are appended to whatever the lists already hold; nothing is cleared first.
			synchronized (musicPackages) {
				for (Map<String, ?> map : packageList) {
					MusicPkgInfo pkgInfo = new MusicPkgInfo((Map<String, Object>) map);
					musicPkgInfos.add(pkgInfo);
					musicPackages.add(pkgInfo.packageName);
				}
				
			}
			Logger.debug("music pkg == " + (musicPackages == null ? "null" : musicPackages.size()));
			Logger.debug("music pkg == " + musicPkgInfos);
		}
	}
	
	/**
	 * Linear search by exact package name that returns null when nothing matches; TextUtils.equals
	 * also matches two nulls.
	 */
	public MusicPkgInfo getMusicPkgInfo(String packName){
		for (MusicPkgInfo pkgInfo : musicPkgInfos) {
			if (TextUtils.equals(packName, pkgInfo.packageName)) {
				Logger.info("Music pkgInfo == " + pkgInfo);
				return pkgInfo;
			}
		}
		return null;
	}

	/**
	 * Returns the live list, so edits made through it change this manager's state without being
	 * saved.
	 */
	public List<String> getQuickLaunchPackages() {
		return quickLaunchPackages;
	}
	
	public List<AppInfo> getQuickLaunchApps() {
		return resolveAppItems(quickLaunchPackages);
	}
	
	/**
	 * Turns names into AppInfo objects for installed packages that have a launcher activity. It
	 * then rewrites pkgNames in place to hold only those packages, in the order the finder
	 * returned them. For [a, b, c] with b uninstalled, pkgNames becomes [a, c]. Through
	 * getQuickLaunchApps this trims quickLaunchPackages in memory but does not save it.
	 */
	private List<AppInfo> resolveAppItems(List<String> pkgNames) {
		List<AppInfo> appInfos = new ArrayList<AppInfo>();
		if (pkgNames != null && pkgNames.size() > 0) {
			ArrayList<ApplicationInfo> appInfoTemp = new ArrayList<ApplicationInfo>();
	        List<String> apps = new ArrayList<String>(pkgNames.size());
	        //take packages as "package:com.app1.name"
	        for (String pkgName : pkgNames) {
	            // The finder takes entries in the "package:" form described above.
	            apps.add("package:" + pkgName);
	        }
	        //find apps in list
	        InstalledAppFinder.addAppsFromList(AppContextHolder.getContext(), appInfoTemp, Integer.MAX_VALUE, apps);
	        if (appInfoTemp.size() > 0) {
	        	for (ApplicationInfo info : appInfoTemp) {
	        		
					List<ActivityInfo> activityInfos = queryLauncherActivities(info.packageName, packageManager);
					if (activityInfos != null && activityInfos.size() > 0 // has activities
							&& pkgNames.contains(info.packageName)) { // from the given list
						AppInfo appItem = new AppInfo(info, true);
						// get launch activity
						appItem.setLaunchActivityName(activityInfos.get(0).name);
		        		appInfos.add(appItem);
					}
				}
			}
	        // The list is cleared even when nothing resolved, which leaves it empty.
	        pkgNames.clear();
	        if (appInfos.size() > 0) {
				for (AppInfo appInfo : appInfos) {
					pkgNames.add(appInfo.getPackageName());
				}
			}
		}
		return appInfos;
	}
	
	/**
	 * Same scan as loadAllInstalledApps, except apps in the notify list are flagged true. Both
	 * methods share appItems and visitedPackages, so each call replaces the previous result, and
	 * the returned list is that shared field.
	 */
	public List<AppInfo> loadInstalledApps() {
		List<ApplicationInfo> infoList = packageManager.getInstalledApplications(0);
		appItems.clear();
		visitedPackages.clear();

		for(ApplicationInfo info : infoList){
			List<ActivityInfo> activityInfos = queryLauncherActivities(info.packageName, packageManager);
			// Skips packages with no launcher activity and packages already seen in this scan.
			if (activityInfos == null || activityInfos.size() <= 0 // no activities
					|| visitedPackages.contains(info.packageName)  ) { // already been added
				continue;
			}
			AppInfo appItem;
			if (notifyPackages.contains(info.packageName)) {
				appItem = new AppInfo(info, true);
			} else {
				appItem = new AppInfo(info, false);
			}
			
			// get launch activity
			appItem.setLaunchActivityName(activityInfos.get(0).name);
			appItems.add(appItem);
			visitedPackages.add(info.packageName);
		}

		return appItems;
	}

	public List<AppInfo> loadAllInstalledApps() {
		List<ApplicationInfo> infoList = packageManager.getInstalledApplications(0);
		appItems.clear();
		visitedPackages.clear();
		
		for(ApplicationInfo info : infoList){
			List<ActivityInfo> activityInfos = queryLauncherActivities(info.packageName, packageManager);
			if (activityInfos == null || activityInfos.size() <= 0 // no activities
					|| visitedPackages.contains(info.packageName)  ) { // already been added
				continue;
			}
			// Every app in this scan gets the false flag, whatever the notify list holds.
			AppInfo appItem = new AppInfo(info, false);
			// get launch activity
			appItem.setLaunchActivityName(activityInfos.get(0).name);
			appItems.add(appItem);
			visitedPackages.add(info.packageName);
		}

		return appItems;
	}
	
	public List<String> getVisitedPackages(){
		return visitedPackages;
	}
	
	public List<AppInfo> getInstalledApps() {
		return appItems;
	}
	
	/**
	 * Asks the finder for launchable apps under the config keys; each result that has a launcher
	 * activity is flagged true.
	 */
	private List<AppInfo> loadRecommendedApps(){
		List<ApplicationInfo> infoList = InstalledAppFinder.findLaunchableApps(AppContextHolder.getContext(), Integer.MAX_VALUE,
				"Application", "RecommendedApps");
		List<AppInfo> appInfos = new ArrayList<AppInfo>();
		
		for(ApplicationInfo info : infoList){
			List<ActivityInfo> activityInfos = queryLauncherActivities(info.packageName, packageManager);
			if (activityInfos == null || activityInfos.size() <= 0) {
				continue;
			}
			AppInfo appItem = new AppInfo(info, true);
			// get launch activity
			appItem.setLaunchActivityName(activityInfos.get(0).name);
			appInfos.add(appItem);
		}
		
		return appInfos;
	}
	
	//handle no activities issue
	private static List<ActivityInfo> queryLauncherActivities(String packageName, PackageManager pm) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(packageName);

        List<ResolveInfo> infos = null;
        try {
            infos = pm.queryIntentActivities(intent, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (infos != null && infos.size() > 0) {
            List<ActivityInfo> activityInfos = new ArrayList<ActivityInfo>();
            for (ResolveInfo info : infos) {
                activityInfos.add(info.activityInfo);
            }
            return activityInfos;
        } else {
            // no activities
            return null;
        }
    }
	
	/**
	 * Ignores duplicates; every change rewrites the whole stored list.
	 */
	public void addNotifyPackage(String pkgName) {
		if (!notifyPackages.contains(pkgName)) {
			notifyPackages.add(pkgName);
			saveNotifyPackages();
		}
	}
	public void removeNotifyPackage(String pkgName) {
		if (notifyPackages.contains(pkgName)) {
			notifyPackages.remove(pkgName);
			saveNotifyPackages();
		}
	}
	/**
	 * Refuses a duplicate or a sixth entry, logs the current list and returns false.
	 */
	public boolean addQuickLaunchPackage(String pkgName) {
		if (!quickLaunchPackages.contains(pkgName) 
				&& quickLaunchPackages.size() < 5) {
			quickLaunchPackages.add(pkgName);
			saveQuickLaunchPackages();
			return true;
		}
		Logger.error("QLAFC", "pkgNames == " + quickLaunchPackages);
		return false;
	}
	/**
	 * Returns false when the package is not in the list, and nothing is saved.
	 */
	public boolean removeQuickLaunchPackage(String pkgName) {
		if (quickLaunchPackages.contains(pkgName)) {
			quickLaunchPackages.remove(pkgName);
			saveQuickLaunchPackages();
			return true;
		}
		return false;
	}
	
	/**
	 * Serialises the whole list and replaces the stored value, so the stored order matches the
	 * in-memory order.
	 */
	private void saveNotifyPackages() {
		JSONArray jsonArray = new JSONArray();
		for (String pkgName : notifyPackages) {
			jsonArray.put(pkgName);
		}
		LockScreenSettings.saveNotificationApps(jsonArray
				.toString());
	}
	
	private void saveQuickLaunchPackages() {
		JSONArray jsonArray = new JSONArray();
		for (String pkgName : quickLaunchPackages) {
			jsonArray.put(pkgName);
		}
		LockScreenSettings.setQuickLaunchApps(jsonArray.toString());
	}
}
