/*
 * Resolves and prepares app storage directories and files on disk. getStorageDir and getThemeDir
 * pick an app directory on external storage when it is mounted, fall back to internal storage, and
 * put a .nomedia marker in the chosen directory. getPicturesFile, getPicturesFileWithReset and
 * getThemeFile build files under those directories, with getOrCreateFile creating missing parents
 * and an empty file. saveBitmap, isNonEmptyFile and copyStream then write and check those files.
 * Many failures are only printed, so callers must check results themselves.
 */
package com.jalmelor.lockscreen.util;

import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import com.tormerio.app.framework.AppContextHolder;
import com.tormerio.commons.utils.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileHelper {

    public static File getStorageDir() throws FileNotFoundException {
        File dir = null;
        // The external pictures directory is tried first; getExternalFilesDir can return null,
        // which leads to the internal fallback below.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = AppContextHolder.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (dir != null && !dir.exists()) {
                Logger.debug("getSDCardPath mkdirs == " + dir.mkdirs());
            }
        }
        if (dir == null) {
            dir = AppContextHolder.getContext().getFilesDir();
            Logger.debug("getSDCardPath getFilesDir == " + dir);
            if (dir == null) {
                // Last resort, used only if getFilesDir also returned null: a path built from the
                // package name, which is not created here.
                final String path = "/data/data/" + AppContextHolder.getContext().getPackageName() + "/cache/";
                Logger.debug("Can't define system cache directory! '%s' will be used.", path);
                dir = new File(path);
            }
        }
        if (dir == null) {
            throw new FileNotFoundException();
        }

        // The .nomedia marker keeps media scanners from indexing images in this directory. If
        // creating it fails, the error is only printed and the directory is still returned.
        final File nomedia = new File(dir, ".nomedia");
        if (!nomedia.exists()) {
            Logger.debug("getSDCardPath create nomedia");
            try {
                nomedia.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return dir;
    }

    /**
     * Returns dir/fileName, creating missing parent directories and an empty file when it is
     * absent. With checkExistAndReset, an existing file is deleted first so the caller gets a
     * fresh empty file. Creation errors are only printed, so the returned File may not exist.
     */
    public static File getOrCreateFile(File dir, String fileName, boolean checkExistAndReset) {
        File file = new File(dir.getAbsolutePath(), fileName);
        if (file.exists() && checkExistAndReset) {
            file.delete();
        }
        Logger.debug("dir == " + file.getAbsolutePath() + "  exists == " + file.exists());

        if (!file.exists()) {
            Logger.debug("parent == " + file.getParentFile().getAbsolutePath() + "  exists == " + file.getParentFile().exists());
            if (!file.getParentFile().exists()) {
                Logger.error("parent mkdir == " + file.getParentFile().mkdirs());
            }
            try {
                Logger.debug("parent newFile == " + file.createNewFile());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    public static File getThemeFile(String url) {
        // Stays null when the url is empty or no theme directory can be resolved; the file itself
        // is not created here.
        File file = null;
        if (!TextUtils.isEmpty(url)) {
            // The name is the text after the last slash, so a url ending in /themes/blue.zip gives
            // blue.zip. A url with no slash is used whole, because lastIndexOf returns -1.
            String fileName = url.substring(url.lastIndexOf("/") + 1);
            try {
                file = new File(getThemeDir(), fileName);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    public static File getPicturesFile(String fileName) throws FileNotFoundException {
        return getPicturesFileWithReset(fileName, false);
    }

    public static File getPicturesFileWithReset(String fileName, boolean checkExistAndReset) throws FileNotFoundException {
        return getOrCreateFile(getStorageDir(), fileName, checkExistAndReset);
    }


    public static File getThemeDir() throws FileNotFoundException {
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = AppContextHolder.getContext().getExternalFilesDir("Theme");
            if (dir != null && !dir.exists()) {
                Logger.debug("getSDCardPath mkdirs == " + dir.mkdirs());
            }
        } else {
            // Unlike getStorageDir, the internal fallback is reached only when storage is not
            // mounted. A null from getExternalFilesDir while mounted goes straight to the
            // FileNotFoundException below.
            dir = AppContextHolder.getContext().getFilesDir();
            Logger.debug("getSDCardPath getFilesDir == " + dir);
            if (dir != null) {
                if (!dir.exists()) {
                    Logger.debug("getSDCardPath mkdirs == " + dir.mkdirs());
                }
                if (dir.exists()) {
                    // The Theme subfolder is used only if the files directory exists. Otherwise
                    // dir stays the files directory itself. A single-level mkdir suffices because
                    // the parent is known to exist here.
                    dir = new File(dir,"Theme");
                    Logger.debug("getSDCardPath mkdirs == " + dir.mkdir());
                }
            }
        }

        if (dir == null) {
            throw new FileNotFoundException();
        }
        final File nomedia = new File(dir, ".nomedia");
        if (!nomedia.exists()) {
            Logger.debug("getSDCardPath create nomedia");
            try {
                nomedia.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return dir;
    }

    public static boolean saveBitmap(Bitmap bmp, File file) {
        boolean success = false;
        // Writes only over a file that already exists, such as one from getOrCreateFile; a missing
        // file gives false without being created. The result is whatever compress reports at full
        // JPEG quality.
        if (file.exists()) {
            try {
                FileOutputStream fos = new FileOutputStream(file);
                success = bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
                Logger.debug("init current write");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return success;
    }

    public static boolean isNonEmptyFile(File file) {
        return file != null && file.exists() && file.length() > 0;
    }

    /**
     * Both streams are always closed, even after a read or write error, which is then thrown to
     * the caller; if closing the output throws, the input stays open.
     */
    public static void copyStream(InputStream from, FileOutputStream to) throws IOException {
        try {
            // Copies in 8 KB chunks until read returns -1 at end of stream.
            byte[] buffer = new byte[8192];
            int bytesRead;
            while ((bytesRead = from.read(buffer)) != -1) {
                to.write(buffer, 0, bytesRead);
            }
        } finally {
            try {
                to.close();
                from.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
