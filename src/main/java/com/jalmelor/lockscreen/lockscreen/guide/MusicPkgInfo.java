/*
 * Holds one configured music package and how its playback is controlled, built from a config map;
 * a missing key leaves that field null.
 */
package com.jalmelor.lockscreen.lockscreen.guide;

import com.jalmelor.lockscreen.lockscreen.view.MusicControlFrame;

import java.util.Map;

public class MusicPkgInfo {

    public String packageName;
    public MusicControlFrame.ControlMode controlType;

    public MusicPkgInfo(Map<String, Object> pkgConfigMap){

        if(pkgConfigMap.containsKey("PackageName")){
            this.packageName = String.valueOf(pkgConfigMap.get("PackageName"));
        }

        if(pkgConfigMap.containsKey("ControlType")){
            // The value is parsed from its text, so an Integer or "1" both work and non-numeric
            // text throws NumberFormatException; 0 and any code other than 1 or 2 pick the
            // media-key mode.
            int type = Integer.valueOf(pkgConfigMap.get("ControlType").toString());
            switch (type){
                case 0:
                    controlType = MusicControlFrame.ControlMode.AUDIO_MANAGER_MEDIA_KEY;
                    break;
                case 1:
                    controlType = MusicControlFrame.ControlMode.MEDIA_BUTTON_WITH_PACKAGE_NAME;
                    break;
                case 2:
                    controlType = MusicControlFrame.ControlMode.NOTIFICATION_PENDING_INTENT;
                    break;
                default:
                    controlType = MusicControlFrame.ControlMode.AUDIO_MANAGER_MEDIA_KEY;
                    break;
            }

        }
    }

    @Override
    public String toString() {
        return "MusicPkgInfo{" +
                "packageName='" + packageName + '\'' +
                ", type=" + controlType +
                '}';
    }
}
