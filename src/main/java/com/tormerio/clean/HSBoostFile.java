/*
 * Describes one file found by a scan: path, name, lowercase extension, size and times. For a file
 * ending in "apk", it also reads the package name, version, label and icon from the archive. It
 * then checks whether that package is installed and, if so, records the installed version and
 * install times. It crosses processes as a Parcelable: seventeen plain fields and then the icon as
 * a Bitmap. The reading constructor follows the same order.
 */
package com.tormerio.clean;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tormerio.app.framework.AppContextHolder;
import com.tormerio.commons.utils.Logger;

import java.io.File;
import java.util.Locale;

public class HSBoostFile implements Parcelable {

    @Override
    public void writeToParcel(Parcel p, int i) {
        // The order of these writes is the wire format. HSBoostFile(Parcel) must read the same
        // fields in the same order.
        p.writeString(path);
        p.writeString(fileName);
        p.writeString(extension);
        p.writeLong(size);
        p.writeLong(modifiedTime);
        p.writeLong(changedTime);
        // Booleans travel as ints, 1 for true and 0 for false.
        p.writeInt(valid ? 1 : 0);
        p.writeString(packageName);
        p.writeString(archiveLabel);
        p.writeInt(versionCode);
        p.writeString(versionName);
        p.writeInt(installed == true ? 1 : 0);
        p.writeString(appLabel);
        p.writeInt(installedVersionCode);
        p.writeString(installedVersionName);
        p.writeLong(firstInstallTime);
        p.writeLong(lastUpdateTime);
        try {
            // Only a BitmapDrawable icon can be sent. Any other Drawable, like a missing icon, is
            // written as null, so the icon slot is always there for the reader.
            if (icon instanceof BitmapDrawable) {
                p.writeParcelable(((BitmapDrawable) icon).getBitmap(), i);
            } else {
                p.writeParcelable(null, i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final Creator<HSBoostFile> CREATOR = new Creator<HSBoostFile>() {

        public HSBoostFile createFromParcel(Parcel source) {
            return new HSBoostFile(source);
        }

        public HSBoostFile[] newArray(int size) {
            return new HSBoostFile[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public long getSize() {
        return size;
    }

    /**
     * Leaves path, fileName and extension null. hasExtension needs extension set before it is
     * called.
     */
    public HSBoostFile() {
    }

    public HSBoostFile(File f) {
        path = f.getPath();
        fileName = f.getName();
        // Keeps the text after the last dot, in lowercase. "Game.APK" gives "apk". With no dot,
        // lastIndexOf is -1, so the whole name is used: "README" gives "readme".
        extension = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).toLowerCase(Locale.ROOT);
        size = f.length();
        modifiedTime = f.lastModified();
        // java.io.File exposes only a last-modified time, so both times get that value.
        changedTime = f.lastModified();

        // Only APK files cause PackageManager lookups. Other files keep the default package
        // fields.
        if (hasExtension("apk")) {
            readApkInfo(f.getPath());
        }
    }

    public HSBoostFile(Parcel p) {
        path = p.readString();
        fileName = p.readString();
        extension = p.readString();
        size = p.readLong();
        modifiedTime = p.readLong();
        changedTime = p.readLong();
        valid = p.readInt() == 1;
        packageName = p.readString();
        archiveLabel = p.readString();
        versionCode = p.readInt();
        versionName = p.readString();
        installed = p.readInt() == 1 ? true : false;
        appLabel = p.readString();
        installedVersionCode = p.readInt();
        installedVersionName = p.readString();
        firstInstallTime = p.readLong();
        lastUpdateTime = p.readLong();
        try {
            // The bitmap slot is always present because writeToParcel writes null when there is no
            // BitmapDrawable. A null bitmap gives a null icon.
            Bitmap bmp = (Bitmap) p.readParcelable(getClass().getClassLoader());
            if (bmp != null) {
                icon = new BitmapDrawable(bmp);
            } else {
                icon = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both sides are lowercased because an extension read from a parcel is not forced to lowercase
     * the way the File constructor forces it.
     */
    public boolean hasExtension(String ext) {
        return TextUtils.equals(ext.toLowerCase(Locale.ROOT), extension.toLowerCase(Locale.ROOT));
    }

    /**
     * Runs three lookups, each in its own try, so a failure in one does not stop the next. If the
     * archive cannot be parsed, valid stays false and packageName stays "". The later lookups then
     * fail, leaving installed false and the labels "".
     */
    private void readApkInfo(String apk) {
        PackageManager pm = AppContextHolder.getContext().getPackageManager();
        try {
            PackageInfo info = pm.getPackageArchiveInfo(apk, 0);
            valid = info != null;
            if (info != null) {
                packageName = info.packageName.trim();
                versionCode = info.versionCode;
                versionName = info.versionName;
                // Both labels start as the archive's label. appLabel is overwritten below if the
                // package is installed.
                appLabel = archiveLabel = getAppLabel(apk);
                icon = loadIcon(apk);
            }
        } catch (Exception e) {
            Logger.log("e:" + e.getMessage());
        }

        try {
            ApplicationInfo ainfo = pm.getApplicationInfo(packageName, 128);
            // An installed package's label replaces the archive label in appLabel. archiveLabel
            // keeps the archive's own label.
            appLabel = pm.getApplicationLabel(ainfo).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            installed = info != null;
            if (info != null) {
                installedVersionCode = info.versionCode;
                installedVersionName = info.versionName;
                firstInstallTime = info.firstInstallTime;
                lastUpdateTime = info.lastUpdateTime;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * getPackageArchiveInfo leaves the source paths unset. Pointing sourceDir and publicSourceDir
     * at the APK lets PackageManager load the label from the archive's resources. If the archive
     * cannot be parsed, info is null and this throws. Returns null only when the label is null.
     */
    public String getAppLabel(String path) {
        PackageManager pm = AppContextHolder.getContext().getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(path, 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            info.applicationInfo.sourceDir = path;
            info.applicationInfo.publicSourceDir = path;
        }

        CharSequence label = pm.getApplicationLabel(info.applicationInfo);
        if (label != null) {
            String s = label.toString();
            s = s.trim().replace("\u00a0", "");
            return s;
        } else {
            return null;
        }
    }

    /**
     * Uses the same source-path setup as getAppLabel. Any failure, including an unparseable
     * archive, returns null, which writeToParcel then sends as a missing icon.
     */
    public Drawable loadIcon(String path) {
        try {
            PackageManager pm = AppContextHolder.getContext().getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(path, 0);
            info.applicationInfo.sourceDir = path;
            info.applicationInfo.publicSourceDir = path;
            return info.applicationInfo.loadIcon(pm);
        } catch (Exception e) {
            return null;
        }
    }

    public String path;
    public String fileName;
    public String extension;
    public long size;
    public long modifiedTime;
    public long changedTime;

    /**
     * These defaults stay for non-APK files and for lookups that fail.
     */
    public boolean valid = false;
    public String packageName = "";
    private String archiveLabel = "";
    private String appLabel = "";
    public int versionCode = 0;
    public String versionName = "";
    public boolean installed = false;
    public int installedVersionCode = 0;
    public String installedVersionName = "";
    public long firstInstallTime = 0;
    public long lastUpdateTime = 0;
    public Drawable icon;
}
