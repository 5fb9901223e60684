/*
 * Builds lists of other apps as HSBoost entries and provides file helpers that delete files,
 * measure them and locate app cache folders. Installed apps come from the PackageManager. Running
 * apps come from running services on Lollipop and later, topped up from AndroidProcesses, and from
 * running app processes on earlier releases. Every candidate passes isBoostable, which drops
 * entries with no label, this app and the "android" package. Callers' exclusion lists are then
 * applied by substring match in containsAny, and isSystemPackage tells system apps apart. The file
 * helpers take plain paths and share only androidDataDir, which getAppCacheDir builds on.
 */
package com.tormerio.clean.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;
import com.tormerio.app.framework.AppContextHolder;
import com.tormerio.clean.HSBoost;
import com.tormerio.clean.HSBoostApp;
import com.tormerio.commons.utils.Logger;

import java.io.File;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

public class AppUtils
{
    /**
     * Resolved once at class load from EXTERNAL_STORAGE, falling back to the platform's external storage, so
     * later changes to the variable are not seen.
     */
    private static final File androidDataDir = new File(new File(getEnvironmentDir("EXTERNAL_STORAGE", Environment.getExternalStorageDirectory().getPath()), "Android"), "data");

    /**
     * Build.DEVICE picks the check: if it contains the vendor string in either letter case, the
     * resource path decides, and otherwise the FLAG_SYSTEM bit does. Any exception from either
     * check leaves false, so such a package counts as user-installed.
     */
    private static boolean isSystemPackage(String packageName) {
        boolean isSystem = false;
        // Huawei devices are checked by the resource path, all others by the system flag
        try {
            isSystem = (Build.DEVICE.contains("huawei") || Build.DEVICE.contains("HUAWEI")) ? isSystemByResourcePath(packageName) : hasSystemFlag(packageName);
        } catch (Exception e) {
        }
        return isSystem;
    }

    /**
     * Masks the ApplicationInfo flags with FLAG_SYSTEM. A package the PackageManager does not know
     * gives false.
     */
    private static boolean hasSystemFlag(String packageName) {
        try {
            ApplicationInfo ai = AppContextHolder.getContext().getPackageManager().getApplicationInfo(packageName, 128);
            return (ai.flags & ApplicationInfo.FLAG_SYSTEM) > 0 ? true : false;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static boolean isSystemByResourcePath(String packageName) {
        ApplicationInfo app = null;
        try {
            app = AppContextHolder.getContext().getPackageManager().getApplicationInfo(packageName, 128);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Starts as true, and only a resource path beginning with "/data" turns it false. An
        // unknown package, a failing invoke, or a path under any other root all report the package
        // as system.
        boolean isSystem = true;
        if (app != null) {
            try {
                // Logs the value of every String getter of the ApplicationInfo
                Method dm[] = app.getClass().getMethods();
                for (Method m : dm) {
                    m.setAccessible(true);
                    if (m.getReturnType() == String.class) {
                        try {
                            String str = (String) m.invoke(app);
                            Logger.debug(m.getName() + ":" + str);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.debug("e:" + e.getMessage());
                        }

                    }
                }
                // getMethod finds only public methods. If ApplicationInfo has no public
                // getResourcePath, the outer catch logs it and the result stays true.
                Method method = app.getClass().getMethod("getResourcePath");
                try {
                    method.setAccessible(true);
                    String resPath = (String) method.invoke(app);
                    if (resPath.startsWith("/system")) {
                        isSystem = true;
                    } else if (resPath.startsWith("/data")) {
                        isSystem = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.debug("err:" + e.getMessage() + " cause:" + e.getCause());
                }
            } catch (NoSuchMethodException e) {
                Logger.debug("e:" + e.getMessage() + " " + e.getCause());
                e.printStackTrace();
            }
        }
        return isSystem;
    }


    /**
     * Lists each installed package that passes isBoostable and whose name contains none of the
     * customizedExcludedBoosts strings. A null exclusion list excludes nothing.
     */
    public static List<HSBoost> getInstalledBoosts(List<String> customizedExcludedBoosts, List<String> mDowntimeDefaultExcludedPkgNames) {
        PackageManager mPackageManager = AppContextHolder.getContext().getPackageManager();
        List<ApplicationInfo> applicationInfos = mPackageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        List<HSBoost> boosts = new ArrayList<>();
        for (ApplicationInfo applicationInfo : applicationInfos) {
            HSBoost boost = new HSBoost(new HSBoostApp(applicationInfo.packageName));

            if (!isBoostable(boost)) {
                continue;
            }

            if (!containsAny(boost.getApp().getPackageName(), customizedExcludedBoosts)) {
                boosts.add(boost);
            }
        }
        return boosts;
    }


    /**
     * Returns the installed, boostable packages that isSystemPackage does not report as system. A
     * null PackageManager gives an empty list. An exception in the middle of the loop is logged,
     * and the entries gathered so far are returned.
     */
    public static List<HSBoost> getUserInstalledBoosts() {
        PackageManager mPackageManager = AppContextHolder.getContext().getPackageManager();
        List<HSBoost> boosts = new ArrayList<>();

        if (mPackageManager == null) {
            return boosts;
        }

        try {
            List<ApplicationInfo> applicationInfos = mPackageManager.getInstalledApplications(PackageManager.GET_META_DATA);
            for (ApplicationInfo applicationInfo : applicationInfos) {
                HSBoost boost = new HSBoost(new HSBoostApp(applicationInfo.packageName));

                if (!isBoostable(boost)) {
                    continue;
                }

                if (!isSystemPackage(applicationInfo.packageName)) {
                    boosts.add(boost);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return boosts;
    }

    /**
     * Drops a running boost if its name matches customizedExcludedBoosts, or if it is a system
     * package not named in downtimeDefaultExcludedPkgNames, so the second list lets listed system
     * apps through. Example: with custom ["com.a"] and downtime ["com.sys"], "com.a.x" is dropped,
     * system "com.sys.ui" is kept, system "com.other" is dropped and user app "com.b" is kept.
     */
    public static List<HSBoost> getRunningBoostsExcluding(List<String> customizedExcludedBoosts, List<String> downtimeDefaultExcludedPkgNames) {
        List<HSBoost> boosts = new ArrayList<>();
        List<HSBoost> runningBoosts = getRunningBoosts();
        for (HSBoost boost : runningBoosts) {
            String packageName = boost.getApp().getPackageName();
            if (containsAny(packageName, customizedExcludedBoosts)
                    || (isSystemPackage(packageName) && !containsAny(packageName, downtimeDefaultExcludedPkgNames))) {
                continue;
            }
            boosts.add(boost);
        }
        return boosts;
    }

    /**
     * Matches by substring, not equality: an entry "com.a" excludes "com.a.b" and also "xcom.a".
     * It returns at the first hit, and a null list matches nothing.
     */
    private static boolean containsAny(String packageName, List<String> customizedExcludedBoosts) {
        if (customizedExcludedBoosts == null) {
            return false;
        }
        for (String pkgName : customizedExcludedBoosts) {
            if (packageName.contains(pkgName)) {
                return true;
            }
        }
        return false;
    }

    public static List<HSBoost> getRunningBoosts() {
        // Lollipop and later read running services, and earlier releases read running app
        // processes.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? getRunningServiceBoosts() : getRunningProcessBoosts();
    }

    /**
     * Groups running services by owning package and makes one entry per boostable package, holding
     * every distinct pid of its services. Then it adds a one-pid entry for each boostable app
     * process from AndroidProcesses whose package is not yet listed. Hashtable key order is
     * unspecified, so the list order can differ between calls.
     */
    private static List<HSBoost> getRunningServiceBoosts() {
        ArrayList<HSBoost> boosts = new ArrayList<HSBoost>();
        ActivityManager mActivityManager = (ActivityManager) AppContextHolder.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE as the limit asks for every running service the platform will report.
        List<ActivityManager.RunningServiceInfo> mRunningServiceInfos = mActivityManager.getRunningServices(Integer.MAX_VALUE);

        if (mRunningServiceInfos == null)
            return boosts;

        Hashtable<String, List<ActivityManager.RunningServiceInfo>> map = new Hashtable<String, List<ActivityManager.RunningServiceInfo>>();
        for (ActivityManager.RunningServiceInfo info : mRunningServiceInfos) {
            String packName = info.service.getPackageName();
            if (map.get(packName) == null) {
                List<ActivityManager.RunningServiceInfo> infos = new ArrayList<ActivityManager.RunningServiceInfo>();
                infos.add(info);
                map.put(packName, infos);
            } else {
                map.get(packName).add(info);
            }
        }

        for (String packageName : map.keySet()) {
            List<ActivityManager.RunningServiceInfo> infos = map.get(packageName);
            HSBoost boost = new HSBoost(new HSBoostApp(packageName, 0L));

            if (!isBoostable(boost) || containsBoost(boost, boosts)) {
                continue;
            }

            List<Integer> pidList = new ArrayList<Integer>();
            for (ActivityManager.RunningServiceInfo info : infos) {
                // A service running in the process named like the package (case ignored) supplies
                // the main pid. If several match, the last one wins.
                if (info.process.equalsIgnoreCase(packageName)) {
                    boost.getApp().setPid(info.pid);
                }
                // Each pid is added once, also for a process hosting two services, so its memory
                // is not counted twice.
                if (!pidList.contains(info.pid)) {
                    pidList.add(info.pid);
                }
            }
            int ar[] = new int[pidList.size()];
            int i = 0;
            for (int pid : pidList) {
                ar[i] = pid;
                i++;
            }
            boost.getApp().setPids(ar);

            // only service, no process
            if (boost.getApp().getPid() < 0) {
                // A pid still below zero here means no service ran in the package-named process,
                // so the first distinct pid is used. ar is never empty, because every key in map
                // got at least one service.
                boost.getApp().setPid(ar[0]);
            }

            if (!boost.getApp().getPackageName().equals("android") && !boost.getApp().getPackageName().equals(AppContextHolder.getContext().getPackageName())) {
                boosts.add(boost);
            }
        }

        // Packages already listed from services are skipped by containsBoost, so they keep their
        // service-derived pids.
        List<AndroidAppProcess> processes = AndroidProcesses.getRunningAppProcesses();
        for (AndroidAppProcess process : processes) {
            HSBoost boost = new HSBoost(new HSBoostApp(process.getPackageName()));

            if (!isBoostable(boost)) {
                continue;
            }

            if (!containsBoost(boost, boosts)) {
                boost.getApp().setPid(process.pid);
                List<Integer> pidList = new ArrayList<Integer>();
                pidList.add(process.pid);
                int ar[] = new int[pidList.size()];
                int i = 0;
                for (int pid : pidList) {
                    ar[i] = pid;
                    i++;
                }
                boost.getApp().setPids(ar);
                boosts.add(boost);
            }
        }

        return boosts;
    }

    /**
     * Groups RunningAppProcessInfo by process name rather than package, so a process such as
     * "pkg:remote" gets its own key and its own entry if boostable.
     */
    private static List<HSBoost> getRunningProcessBoosts() {
        ArrayList<HSBoost> boosts = new ArrayList<>();
        ActivityManager mActivityManager = (ActivityManager) AppContextHolder.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> mRunningAppProcesses = mActivityManager.getRunningAppProcesses();
        Logger.debug("getRunningAppFromProcesses");
        // A null process list yields an empty result.
        if (mRunningAppProcesses == null)
            return boosts;

        Hashtable<String, List<ActivityManager.RunningAppProcessInfo>> map = new Hashtable<>();

        for (ActivityManager.RunningAppProcessInfo info : mRunningAppProcesses) {
            String packName = info.processName;
            Logger.debug("packageName:" + packName);
            if (map.get(packName) == null) {
                List<ActivityManager.RunningAppProcessInfo> infos = new ArrayList<>();
                infos.add(info);
                map.put(packName, infos);
            } else {
                map.get(packName).add(info);
            }
        }

        for (String packageName : map.keySet()) {
            List<ActivityManager.RunningAppProcessInfo> infos = map.get(packageName);
            HSBoost boost = new HSBoost(new HSBoostApp(packageName, 0L));

            if (!isBoostable(boost) || containsBoost(boost, boosts)) {
                continue;
            }

            List<Integer> pidList = new ArrayList<>();
            for (ActivityManager.RunningAppProcessInfo info : infos) {
                // The key is the process name itself, so every info in a group matches and the
                // main pid ends as the last one's pid. Unlike the service path, pids are not
                // deduplicated here.
                if (info.processName.equalsIgnoreCase(packageName)) {
                    boost.getApp().setPid(info.pid);
                }
                pidList.add(info.pid);
            }
            int ar[] = new int[pidList.size()];
            int i = 0;
            for (int pid : pidList) {
                ar[i] = pid;
                i++;
            }
            boost.getApp().setPids(ar);

            if (boost.getApp().getPid() < 0) {
                boost.getApp().setPid(ar[0]);
            }
            boosts.add(boost);
        }
        return boosts;
    }

    /**
     * Compares package names with TextUtils.equals, which treats two nulls as equal. The scan is
     * linear, so filling a list this way costs time quadratic in its size.
     */
    private static boolean containsBoost(HSBoost b, ArrayList<HSBoost> boosts) {
        for (HSBoost boost : boosts) {
            if (TextUtils.equals(boost.getApp().getPackageName(), b.getApp().getPackageName()))
                return true;
        }
        return false;
    }

    /**
     * A null or empty label is logged and rejected first, then this app's own package and the
     * "android" package are rejected.
     */
    private static boolean isBoostable(HSBoost boost) {
        if (TextUtils.isEmpty(boost.getApp().getLabel())) {
            Logger.log("ignore:packageName:[" + boost.getApp().getPackageName() + "]");
            return false;
        }

        if (TextUtils.equals(boost.getApp().getPackageName(), AppContextHolder.getContext().getPackageName())) {
            return false;
        }
        return !boost.getApp().getPackageName().equals("android");

    }

    public static File getEnvironmentDir(String envVar, String fallback) {
        String path = System.getenv(envVar);
        // An unset variable falls back to the given path.
        return path == null ? new File(fallback) : new File(path);
    }

    public static boolean deleteFile(String fileName) {
        // Deletes only an existing regular file. Directories and missing paths return false and
        // nothing changes.
        File file = new File(fileName);
        // 如果文件路径所对应的文件存在，并且是一个文件，则直接删除
        if (file.isFile() && file.exists()) {
            return file.delete();
        }
        return false;
    }

    /**
     * 删除目录（文件夹）以及目录下的文件
     *
     * @param sPath 被删除目录的文件路径
     * @return 目录删除成功返回true，否则返回false
     */
    public static boolean deleteDirectory(String sPath) {
        // flag holds the result of the last child deletion and stops the loop at the first
        // failure. Children not yet reached and the directory itself then stay in place, giving a
        // partial delete.
        boolean flag = true;
        //如果sPath不以文件分隔符结尾，自动添加文件分隔符
        if (!sPath.endsWith(File.separator)) {
            sPath = sPath + File.separator;
        }
        File dirFile = new File(sPath);
        //如果dir对应的文件不存在，或者不是一个目录，则退出
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }

        //删除文件夹下的所有文件(包括子目录)
        File[] files = dirFile.listFiles();
        // listFiles gives null when the directory cannot be read, so nothing is removed and false
        // is returned.
        if (files == null)
            return false;
        for (int i = 0; i < files.length; i++) {
            //删除子文件
            if (files[i].isFile()) {
                flag = deleteFile(files[i].getAbsolutePath());
                if (!flag)
                    break;
            }
            //删除子目录
            else {
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag)
                    break;
            }
        }
        if (!flag)
            return false;

        //删除当前目录
        if (dirFile.delete()) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean deleteFileOrDirectory(String path) {
        // A missing path returns false, a regular file goes to deleteFile, and anything else goes
        // to the recursive deleteDirectory.
        File file = new File(path);

        // 如果文件路径所对应的文件存在，并且是一个文件，则直接删除
        if (!file.exists())
            return false;
        if (file.isFile()) {
            return deleteFile(path);
        } else {
            // 如果文件路径所对应的文件存在,并且是一个目录(文件夹)，则直接删除
            return deleteDirectory(path);
        }
    }

    public static File getAppCacheDir(String packageName)
    {
        // Builds <external storage>/Android/data/<packageName>/cache without checking that it
        // exists.
        return new File(new File(androidDataDir, packageName), "cache");
    }

    public static boolean isPackageInstalled(String packageName)
    {
        // getPackageInfo throwing NameNotFoundException is the only way this reports false.
        PackageManager pm= AppContextHolder.getContext().getPackageManager();
        boolean installed =false;
        try {
           pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed =true;
        } catch(PackageManager.NameNotFoundException e) {
            installed =false;
        }
        return installed;
    }

    /**
     * 计算给定文件或目录的总大小。
     *
     * 对于给定文件，只返回这一个文件的大小。
     * 对于给定目录，返回该目录及其子目录的总大小。
     *
     * @return 返回数组, 0-文件大小(long), 1-文件数(long), 2-目录数(long)
     */
    public static long[] getFileStats(File f) {
        // Slot 0 holds bytes, slot 1 files and slot 2 directories. All stay zero for a null or
        // missing f, and a single file gives {length, 1, 0}.
        long[] result = new long[3];
        if (f == null || !f.exists()) {
            return result;
        }
        if (!f.isDirectory()) {
            result[1]++;
            result[0] = f.length();
            return result;
        }
        // Walks breadth-first, using the list as a queue that holds only directories. Each
        // directory is counted when taken out, and files are counted and sized as they are listed.
        // Example: a root holding files of 10 and 20 bytes plus one empty subdirectory gives {30,
        // 2, 2}, with the root counted as a directory.
        List<File> stack = new LinkedList<File>();
        stack.add(f);
        while (!stack.isEmpty()) {
            File temp = stack.remove(0);
            // Skips entries removed after they were queued.
            if (!temp.exists())
                continue;
            if (temp.isDirectory()) {
                result[2]++;
            } else {
                result[1]++;
            }
            File[] files = temp.listFiles();
            if(files == null || files.length == 0)
                continue;
            for (File file : files) {
                if (file.isDirectory()) {
                    stack.add(file);
                } else {
                    result[0] += file.length();
                    result[1]++;
                }
            }
        }
        return result;
    }

    /**
     * Appends a fixed suffix to key, hashes its UTF-8 bytes with MD5 and returns 32 lowercase hex
     * characters. Any exception is logged and an empty string is returned.
     */
    public static String md5(String key) {
        key += "_SALT_PLACEHOLDER";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] md5Bytes = digest.digest(key.getBytes("UTF-8"));
            StringBuilder keySB = new StringBuilder(2 * md5Bytes.length);
            for (byte aByte : md5Bytes) {
                // Masking with 0xFF stops negative bytes from sign-extending, and one-digit values
                // get a leading "0": byte 0x0A becomes "0a".
                String hex = Integer.toHexString(aByte & 0xFF);
                if (hex.length() == 1) {
                    keySB.append("0");
                }
                keySB.append(hex);
            }
            return keySB.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

}
