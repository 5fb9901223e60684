package com.jalmelor.lockscreen;

import android.text.TextUtils;

import com.jalmelor.lockscreen.setting.LocalInfo;
import com.tormerio.app.framework.AppContextHolder;
import com.tormerio.commons.utils.Logger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class IntruderSelfieManager {

	/**
	 * Stays null until setLastPath is called, and is only stored and returned here.
	 */
	private String lastPath;
	
	/**
	 * Created eagerly when the class loads, so getInstance needs no locking.
	 */
	private static IntruderSelfieManager instance = new IntruderSelfieManager();

	private IntruderSelfieManager() {
	}

	public static IntruderSelfieManager getInstance() {
		return instance;
	}
	
	public void setLastPath(String lastPath){
	    this.lastPath = lastPath;
	}

	public String getLastPath(){
	    return lastPath;
	}

    // The file name (without extension) is the capture time in milliseconds
    public String formatTimestamp(String path){
        
        String date = "";
        if(!TextUtils.isEmpty(path)){
            // Example: "/x/1500000000000.jpg" yields "1500000000000", the text between the last
            // '/' and the last '.'.
            String time = path.substring(path.lastIndexOf('/') + 1, path.lastIndexOf('.'));
            try {
                long timeLong = Long.parseLong(time);
                // The pattern is formatted with the device's default locale and time zone.
                date = new SimpleDateFormat("MMM dd, yyyy HH:mm:ss").format(new Date(timeLong));
                Logger.error("date == " + date);
            } catch (NumberFormatException e) {
                Logger.error("time == " + time);
                e.printStackTrace();
            }
        }
        
        return date;
    }
    
	public List<LocalInfo> getSelfies() {
		
		File file;
		ArrayList<LocalInfo> localDatas = new ArrayList<LocalInfo>();

		String lFilePath = AppContextHolder.getContext().getFilesDir().getAbsolutePath() + "/Intruder Selfies";
		file = new File(lFilePath);

		// Read from local
		if (file.exists()) {
			File[] rFiles = file.listFiles();

			if (rFiles != null && rFiles.length > 0) {
				// Names are capture times, so sorting them and inserting each at index 0 puts the newest first.
				java.util.Arrays.sort(rFiles);
				for (File lFile : rFiles) {
					Logger.debug("path == " + lFile.getAbsolutePath() + "  name == " + lFile.getName());
				    localDatas.add(0, new LocalInfo("file://" + lFile.getAbsolutePath()));
				}
			}
		} else {
			Logger.debug("local path not exists");
		}

		return localDatas;
	}

	public int getSelfieCount() {

		File file;

		String lFilePath = AppContextHolder.getContext().getFilesDir().getAbsolutePath() + "/Intruder Selfies";
		file = new File(lFilePath);
		int size = 0;
		// Read from local
		if (file.exists()) {
			File[] rFiles = file.listFiles();
			if (rFiles != null && rFiles.length > 0) {
				// Every entry in the folder is counted without filtering; the result is 0 when the
				// folder is missing or listFiles returns null.
				size = rFiles.length;
			}
		} else {
			Logger.debug("local path not exists");
		}
		return size;
	}
}
