/*
 * Describes one app found by a boost or cache scan. It holds a package name taken from a process
 * name, a cache size and an external cache size kept in dataSize, optional pids, PackageStats and
 * PackageInfo, and a summary. The label is fetched from PackageManager the first time it is asked
 * for, unless a constructor already supplied one. The object crosses processes as a Parcelable
 * whose eleven fields are written and read in one fixed order.
 */
package com.tormerio.clean;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tormerio.app.framework.AppContextHolder;

public class HSBoostApp implements Parcelable {

    /**
     * The check is indexOf > 0, so only a colon after the first character splits the name. For
     * example, "com.a.b:remote" becomes "com.a.b", while ":x" is kept whole. A null processName
     * throws NullPointerException. In this constructor summary stays null.
     */
    public HSBoostApp(String processName) {
        cacheSize = 0;
        // Drop a ":process" suffix to get the package name
        if (processName.indexOf(":") > 0) {
            packageName = processName.substring(0, processName.indexOf(":"));
        } else {
            packageName = processName;
        }
    }

    public HSBoostApp(String processName, long cacheSize) {
        this(processName);
        this.cacheSize = cacheSize;
        // Sets summary to "", unlike the one-argument constructor, which leaves it null.
        summary = "";
    }

    public HSBoostApp(String processName, long cacheSize, int userId, int flags, String label, String sum) {
        this(processName);
        this.cacheSize = cacheSize;
        this.label = label;
        this.summary = sum;
        // userId and flags are set only here or from a parcel. Otherwise they stay 0.
        this.userId = userId;
        this.flags = flags;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, pid first and summary last. A
     * field added or moved on one side must change on the other too.
     */
    public HSBoostApp(Parcel p) {
        pid = p.readInt();
        userId = p.readInt();
        flags = p.readInt();
        packageName = p.readString();
        label = p.readString();
        pids = p.createIntArray();
        cacheSize = p.readLong();
        dataSize = p.readLong();
        // stats and packageInfo may be null. writeParcelable writes a null marker, and
        // readParcelable turns it back into null.
        stats = p.readParcelable(PackageStats.class.getClassLoader());
        packageInfo = p.readParcelable(PackageInfo.class.getClassLoader());
        summary = p.readString();
    }

    public void writeToParcel(Parcel p, int i) {
        p.writeInt(pid);
        p.writeInt(userId);
        p.writeInt(flags);
        p.writeString(packageName);
        p.writeString(label);
        p.writeIntArray(pids);
        p.writeLong(cacheSize);
        p.writeLong(dataSize);
        p.writeParcelable(stats, 0);
        p.writeParcelable(packageInfo, 0);
        p.writeString(summary);
    }

    public static final Creator<HSBoostApp> CREATOR = new Creator<HSBoostApp>() {

        public HSBoostApp createFromParcel(Parcel source) {
            return new HSBoostApp(source);
        }

        public HSBoostApp[] newArray(int size) {
            return new HSBoostApp[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public int[] getPids() {
        return pids;
    }

    public void setPids(int[] pids) {
        this.pids = pids;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setCacheSize(long size) {
        cacheSize = size;
    }

    public long getCacheSize() {
        return cacheSize;
    }

    /**
     * The bytes this app's entry stands for: the cache size plus the external cache size kept in
     * dataSize.
     */
    public long getSize() {
        // For example, cacheSize 4096 and dataSize 1024 give 5120.
        return cacheSize + dataSize;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getLabel() {
        // A failed lookup gives "", not null, so the label is loaded at most once and a failure is
        // not retried.
        if (label == null) {
            label = loadLabel(packageName);
        }
        return label;
    }

    /**
     * Returns "" if the lookup throws, for example when the package is not installed, or if the
     * label equals the package name. The label is trimmed before non-breaking spaces are removed.
     */
    private String loadLabel(String pkg) {
        String label = "";
        try {
            ApplicationInfo ainfo = AppContextHolder.getContext()
                    .getPackageManager().getApplicationInfo(pkg, PackageManager.GET_META_DATA);
            label = AppContextHolder.getContext().getPackageManager().getApplicationLabel(ainfo).toString().trim().replace(
                    "\u00a0", "");
        } catch (Exception e) {

        }

        if (TextUtils.equals(pkg, label)) {
            return "";
        }

        return label;
    }

    public long getExternalCacheSize() {
        // Returns dataSize, the same value set by setDataSize.
        return dataSize;
    }

    public void setDataSize(long dataSize) {
        this.dataSize = dataSize;
    }

    public PackageStats getPackageStats() {
        return stats;
    }

    public void setStats(PackageStats stats) {
        this.stats = stats;
    }

    public String getSummary() {
        return summary;
    }

    public PackageInfo getPackageInfo() {
        return packageInfo;
    }

    public void setPackageInfo(PackageInfo packageInfo) {
        this.packageInfo = packageInfo;
    }

    private String summary;
    private String packageName;
    private String label;
    private int[] pids;
    private long cacheSize;
    private long dataSize;
    private PackageStats stats;
    private PackageInfo packageInfo;
    private int userId;
    /**
     * -1 means no single pid has been set.
     */
    private int pid = -1;
    private int flags;
}
