/*
 * One scan result that holds either an HSBoostApp or an HSBoostFile, so a single list can carry
 * both kinds. Both fields are parcelled in a fixed order, app first and then file. The absent one
 * is written as a null Parcelable.
 */
package com.tormerio.clean;

import android.os.Parcel;
import android.os.Parcelable;

public class HSBoost implements Parcelable {

    /**
     * Reads app then file, the same order writeToParcel uses. Either may come back null.
     */
    public HSBoost(Parcel p) {
        app = p.readParcelable(HSBoostApp.class.getClassLoader());
        file = p.readParcelable(HSBoostFile.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel p, int i) {
        p.writeParcelable(app, 0);
        p.writeParcelable(file, 0);
    }

    public static final Creator<HSBoost> CREATOR = new Creator<HSBoost>() {

        public HSBoost createFromParcel(Parcel source) {
            return new HSBoost(source);
        }

        public HSBoost[] newArray(int size) {
            return new HSBoost[size];
        }
    };

    /**
     * Only file is set, and app stays null. Callers tell the kinds apart by which getter returns
     * non-null.
     */
    public HSBoost(HSBoostFile file) {
        this.file = file;
    }

    /**
     * Only app is set, and file stays null.
     */
    public HSBoost(HSBoostApp app) {
        this.app = app;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public HSBoostFile getFile() {
        return file;
    }

    public HSBoostApp getApp() {
        return app;
    }

    private HSBoostFile file;
    private HSBoostApp app;
}
