/*
 * Keeps one SQLite helper per process over a bundled lookup database that links hashed
 * external-storage paths to the packages that made them. The constructor makes sure a copy of the
 * asset at version 3 or newer is in the app's database folder before opening it, replacing older
 * files. getBoostForFile then runs a nested lookup from path to package and turns a match for an
 * app that is no longer installed into an HSBoost describing the folder. close shuts the cached
 * connection and then the helper's own.
 */
package com.tormerio.clean.scan.residual;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.tormerio.app.framework.AppContextHolder;
import com.tormerio.clean.HSBoost;
import com.tormerio.clean.HSBoostApp;
import com.tormerio.clean.utils.AppUtils;
import com.tormerio.commons.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ResidualDbHelper extends SQLiteOpenHelper {
    /**
     * Created by the first getInstance call; the method is synchronized so that concurrent first
     * calls build only one helper.
     */
    private static ResidualDbHelper instance;
    private SQLiteDatabase database = null;
    /**
     * Both paths are computed when the class loads, so the context in AppContextHolder must
     * already be set by then.
     */
    private final static String databasesDir = AppContextHolder.getContext().getDatabasePath("residual.db").getParent() + File.separator;
    private final static String sdcardDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;

    public synchronized static ResidualDbHelper getInstance() {
        if (instance == null) {
            instance = new ResidualDbHelper();
        }
        return instance;
    }

    public ResidualDbHelper() {
        super(AppContextHolder.getContext(), "residual.db", null, 3);
        // The file is checked before SQLiteOpenHelper opens it, because onCreate and onUpgrade make
        // no tables and the schema comes only from the bundled asset.
        File dbFile = new File(databasesDir + "residual.db");
        if (!dbFile.exists()) {
            Logger.debug("copy data base");
            copyDatabaseFromAssets();
            Logger.debug("copy data base");
        } else {
            // Opened directly, so the stored version can be read without SQLiteOpenHelper's
            // onCreate or onUpgrade running.
            SQLiteDatabase sqliteDatabase = SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
            int version = sqliteDatabase.getVersion();
            // A file at version 2 is closed, deleted and copied again from the asset; if the
            // delete fails, the old file stays and is opened below.
            if (version < 3) {
                sqliteDatabase.close();
                if (deleteDatabaseFile()) {
                    copyDatabaseFromAssets();
                    Logger.info("Update DataBase Succeed");
                } else {
                    Log.e("DataBase", "Update DataBase Failed");
                }
            } else {
                sqliteDatabase.close();
                Log.e("DataBase", "no update needed");
            }
        }
        // Opened once here and kept in database, which getBoostForFile uses.
        database = getWritableDatabase();
    }

    private boolean deleteDatabaseFile() {
        // Returns false when the file is missing or cannot be deleted.
        return new File(databasesDir + "residual.db").delete();
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        // The asset carries version 3, so this runs only on an empty file left by a failed copy;
        // it is deleted so that the next start copies the asset again.
        deleteDatabaseFile();
    }

    private void copyDatabaseFromAssets() {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = AppContextHolder.getContext().getAssets().open("residual.db");
            String outFileName = databasesDir + "residual.db";
            File file = new File(outFileName);
            File parentFile = file.getParentFile();
            // The databases folder may not exist yet on a fresh install, so it is created before
            // the write.
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            out = new FileOutputStream(outFileName);
            byte[] buffer = new byte[1024];
            int length;
            // Copies in 1 KB chunks until read returns -1 at end of stream. On an IOException the
            // partial file is deleted.
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
            out.flush();
        } catch (final IOException e) {
            e.printStackTrace();
            deleteDatabaseFile();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
    }

    /**
     * Looks up the app that owned the given external-storage folder; returns a boost
     * entry only when that app is no longer installed.
     */
    public HSBoost getBoostForFile(final File file) {
        // Reopens the connection if close was called earlier, so the singleton keeps working after
        // a close.
        if (!database.isOpen()) {
            database = getWritableDatabase();
        }
        // The file is expected to lie under sdcardDir; relPath is the rest of the path after it,
        // so with root "/storage/emulated/0/" the path "/storage/emulated/0/foo/bar" gives
        // "foo/bar".
        String relPath = file.getAbsolutePath().substring(file.getAbsolutePath().indexOf(sdcardDir) + sdcardDir.length());
        // Two top-level folder names are skipped without a query, compared ignoring case.
        if (relPath.equalsIgnoreCase("tencent") || relPath.equalsIgnoreCase("baidu")) {
            return null;
        }
        HSBoost junk = null;
        Cursor cursor = null;
        try {
            // The table stores MD5 hashes of relative paths, so the hash is passed as the query
            // argument.
            String[] queryPaths = new String[] { AppUtils.md5(relPath) };
            // Nested lookup: pathInfo row id, then its packageId in packagePathRelation, then the
            // packageInfo row. Each "=" subquery yields only its first row, so only one package is
            // matched.
            String sql = "select packageName,appName from " + "packageInfo where _id = "
                    + "(select packageId from packagePathRelation where pathId = " + "(select _id from pathInfo where path = ?))";
            cursor = database.rawQuery(sql, queryPaths);
            if (cursor.moveToFirst()) {
                String packageName = cursor.getString(cursor.getColumnIndex("packageName"));
                // An owner that is still installed gives null, because the folder is not residual.
                if (!AppUtils.isPackageInstalled(packageName)) {
                    long[] stat = AppUtils.getFileStats(file);
                    // appName falls back to the package name when the stored name is empty.
                    HSBoostApp app = new HSBoostApp(packageName, stat[0], (int) stat[1], (int) stat[2],
                            TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("appName"))) ? packageName : cursor.getString(cursor.getColumnIndex("appName")),
                            file.getAbsolutePath());
                    junk = new HSBoost(app);
                }
            }
        } catch (final Exception e) {
            // Any query or stat error is printed and the method returns null.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return junk;
    }

    @Override
    public synchronized void close() {
        // The cached connection is closed first, then SQLiteOpenHelper.close runs for the helper's
        // own connection.
        if (database != null) {
            try {
                database.close();
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
        super.close();
    }
}
