/*
 * Wraps one installed application's ApplicationInfo for an app list. The display name is resolved
 * once in the constructor and reduced to a single uppercase index letter. The icon is loaded
 * lazily and cached. A mutable selected flag and an optional launch activity name are held
 * alongside, and the launch activity name feeds createLaunchIntent.
 */
package com.jalmelor.lockscreen;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.jalmelor.lockscreen.lockscreen.SpecialAppHelper;

public class AppInfo {
    private ApplicationInfo appInfo;
    private String name;
    private Drawable icon;
    /**
     * Always 'A' to 'Z' or '#' once the constructor finishes, so it can serve directly as a
     * section key.
     */
    private char firstLetter;
    private String packageName;
    private boolean selected = false;
    private String launchActivityName;
    private com.jalmelor.lockscreen.util.NameConverter nameConverter;

    public AppInfo(ApplicationInfo info, boolean selected) {
        this.appInfo = info;
        this.packageName = appInfo.packageName;
        this.selected = selected;

        // 获取应用程序名字
        if (appInfo.labelRes != 0) {
            // A nonzero labelRes means the package declares a label resource that the
            // PackageManager can resolve. Otherwise the name field is tried, and the package name
            // is used last; TextUtils.isEmpty treats a null name as empty.
            this.name = String.valueOf(appInfo.loadLabel(com.tormerio.app.framework.AppContextHolder.getContext().getPackageManager()));
        } else if (!TextUtils.isEmpty(appInfo.name)) {
            this.name = appInfo.name;
        } else {
            this.name = appInfo.packageName;
        }

        this.nameConverter = new com.jalmelor.lockscreen.util.NameConverter(com.tormerio.app.framework.AppContextHolder.getContext());
        // Only the first character of the converted string is kept. For example, a result starting
        // with 'M' gives 'M'. A result starting with 'm', a digit or a symbol falls outside
        // 'A'..'Z' and gives '#', and so does an empty or null result.
        String firstLetterStr = this.nameConverter.convert(name.trim());
        if (!TextUtils.isEmpty(firstLetterStr)) {
            this.firstLetter = firstLetterStr.charAt(0);
            if (this.firstLetter < 'A' || this.firstLetter > 'Z') {
                this.firstLetter = '#';
            }
        } else {
            firstLetter = '#';
        }

    }

    public ApplicationInfo getAppInfo() {
        return appInfo;
    }

    public Drawable getIcon() {
        // Loaded on the first call and cached. If loading throws NotFoundException or
        // OutOfMemoryError, the field stays null, null is returned, and the next call tries again.
        if (icon == null) {
            try {
                icon = appInfo.loadIcon(com.tormerio.app.framework.AppContextHolder.getContext().getPackageManager());
            } catch (Resources.NotFoundException e) {
            } catch (OutOfMemoryError e2) {
            }
        }
        return icon;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public char getFirstLetter() {
        return firstLetter;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * Reads the same field as isSelected.
     */
    public boolean isSelectedFlag() {
        return selected;
    }

    public void setSelected(boolean b) {
        selected = b;
    }

    public String getLaunchActivityName() {
        return launchActivityName;
    }

    public void setLaunchActivityName(String name) {
        launchActivityName = name;
    }

    @Override
    public String toString() {
        return "AppInfo [aInfo=" + appInfo + ", name=" + name + ", first=" + firstLetter + ", packageName="
                + packageName + ", launchActivityName="
                + launchActivityName + ", isSelected=" + selected + "]";
    }

    /**
     * 通过包名和启动类名创建Intent
     *
     * @return 创建好的Intent
     */
    public Intent createLaunchIntent() {
        // The launch activity name is null until setLaunchActivityName runs, and ComponentName
        // rejects a null class name, so the setter must be called first. The returned Intent is
        // whatever SpecialAppHelper builds for this component.
        ComponentName cn = new ComponentName(getPackageName(), getLaunchActivityName());
        return SpecialAppHelper.getInstance().getLaunchIntent(cn);
    }
}
