/*
 * Creates and migrates a SQLite database described by a list of CreateUpdateSql entries. It keeps
 * an internal copy under the app data directory and, when preferred and possible, a second copy on
 * external storage. initDB chooses the paths, then runs table creation, column additions and a
 * version bump on the external file first and on the internal file second. The four getters open
 * the database through DbCacheMgr by path and rerun initDB whenever their file has disappeared.
 * GlobalVars.context must be set before construction, because it is read into a field at that
 * point.
 */
package com.brivovia.payment.lib.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.TextUtils;

import com.brivovia.payment.lib.global.GlobalVars;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.utils.DataBaseUtil;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * SQLite 数据库初始化
 */
public class DataBaseHelper {
    /**
     * The preferred file: the SD-card copy when initDB set one up, otherwise the same as
     * _dbInternalPath.
     */
    private String _dbPath; // 数据库路径
    private String _dbInternalPath; // 内部数据库路径
    private ArrayList<CreateUpdateSql> _tableSqls;
    private String _databaseName;
    private int _databaseVersion;
    private String _sdcardDbPostiveDir;
    private boolean _sdcardPrefer = true;
    /**
     * Captured when the instance is created; a later reassignment of GlobalVars.context is not
     * seen here.
     */
    private Context _context = GlobalVars.context;

    public static final String CLASS_NAME = "DataBaseHelper";

    public DataBaseHelper(ArrayList<CreateUpdateSql> tableSqls, int databaseVersion, String databaseName,
                          String sdcardDbPostiveDir, boolean sdcardPrefer) {
        _databaseVersion = databaseVersion;
        _databaseName = databaseName;
        _sdcardDbPostiveDir = sdcardDbPostiveDir;
        _tableSqls = tableSqls;
        _sdcardPrefer = sdcardPrefer;

        initDB();
    }

    public DataBaseHelper(ArrayList<CreateUpdateSql> tableSqls, int databaseVersion, String databaseName,
                          String sdcardDbPostiveDir) {
        // The four-argument form prefers the SD card.
        this(tableSqls, databaseVersion, databaseName, sdcardDbPostiveDir, true);
    }

    private void initDB() {

        // Example: a files directory of /data/data/app/files gives /data/data/app/DB/ as the
        // internal folder.
        String dbPath = _context.getFilesDir().getParent() + "/DB/"; // 应用程序内部数据库路径
        String sdcardPath; // SDCARD的路径

        /* 初始化内外数据库路径 */
        File dir = new File(dbPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        _dbInternalPath = dbPath + _databaseName;
        // Reset to the internal path on every run, so a rerun after storage is lost falls back to
        // the internal file.
        _dbPath = _dbInternalPath;

        /* SD 卡数据库路径 */

        boolean bMountExternal = false;

        /* 先检测SD卡是否可用,并获取SD卡路径 */

        File sdcard_Dir = Environment.getExternalStorageDirectory();

        // The directory is appended as given, so it needs a leading separator; for example
        // /storage/emulated/0 plus /app/db gives /storage/emulated/0/app/db.
        sdcardPath = sdcard_Dir.getAbsolutePath() + _sdcardDbPostiveDir;

        if (_sdcardPrefer && sdcard_Dir != null) {
            if (sdcard_Dir.canWrite()) { // 先检测SD卡是否可用
                File tmpFd = new File(sdcardPath);

                if (tmpFd.exists() || tmpFd.mkdirs()) {
                    bMountExternal = true;
                }

                if (bMountExternal) {
                    // A separator is added only when missing, so both .../db/ and .../db lead to
                    // .../db/<name>.
                    if (sdcardPath.endsWith(File.separator)) {
                        _dbPath = sdcardPath + _databaseName;
                    } else {
                        _dbPath = sdcardPath + File.separator + _databaseName;
                    }
                }

            }
        }

        SQLiteDatabase db = null;

        /* 先在SD卡上创建或更新数据库 */

        if (bMountExternal) {

            // The database is opened through DbCacheMgr by path; a null result skips setup for
            // that file.
            db = DbCacheMgr.getCacheWriteDb(_dbPath);

            if (db != null) {
                try {
                    onCreateDB(db);
                    onUpdateDB(db);
                    if (!setDataBaseVersion(db)) {
                        Logs.e("initDB", "设置应用程序内部数据库版本号失败", 0);
                    }
                } catch (Exception e) {
                    Logs.e("initDB", "应用程序内部数据库创建或更新失败: " + e.toString(), 0);
                }
            }
        }

        /* 再在应用程序内部创建或更新数据库 */

        db = DbCacheMgr.getCacheWriteDb(_dbInternalPath);

        if (db != null) {
            try {
                onCreateDB(db);
                onUpdateDB(db);
                if (!setDataBaseVersion(db)) {
                    if (bMountExternal) {
                        Logs.e("initDB", "设置SD Card内数据库版本号失败", 0);
                    } else {
                        Logs.e("initDB", "设置应用程序内数据库版本号失败", 0);
                    }
                }
            } catch (Exception e) {
                if (bMountExternal) {
                    Logs.e("initDB", "SD Card内数据库创建或更新失败: " + e.toString(), 0);
                } else {
                    Logs.e("initDB", "应用程序内部数据库创建或更新失败: " + e.toString(), 0);
                }
            }
        }
    }

    private void onCreateDB(SQLiteDatabase db) throws SQLException {
        for (int i = 0; i < _tableSqls.size(); i++) {
            String tableName = _tableSqls.get(i).getTableName();

            if (!TextUtils.isEmpty(tableName)) { // 如果某曾插入tablename，则认为需要创建表，否则不执行创建表操作
                // Checked for each table, so running initDB again leaves existing tables and their
                // rows alone.
                if (!DataBaseUtil.isTableExisted(tableName, db)) {
                    db.execSQL(_tableSqls.get(i).getCreateSql());
                }
            }
        }
    }

    private void onUpdateDB(SQLiteDatabase db) throws SQLException {
        for (int i = 0; i < _tableSqls.size(); i++) {
            CreateUpdateSql sqlTable = _tableSqls.get(i);

            String tableName = sqlTable.getTableName();
            String[] updateSqlArray = sqlTable.getUpdateSqlArray();
            String[] updateColumnNameArray = sqlTable.getUpdateColumnNameArray();

            if (updateSqlArray != null || updateColumnNameArray != null) { // 如果其中任何一个不为空，就尝试去执行更新操作
                // Arrays pair by index, and statement j runs only if column j is absent.
                // Mismatched lengths or a single null array run nothing and are logged.
                if (updateSqlArray != null && updateColumnNameArray != null
                        && updateSqlArray.length == updateColumnNameArray.length) {
                    for (int j = 0; j < updateSqlArray.length; j++) {
                        executeUpdateSql(tableName, updateSqlArray[j], updateColumnNameArray[j], db);
                    }
                } else {
                    Logs.e("onUpdateDB", "更新语句与更新字段数目不匹配，updateSqlArray 为" + updateSqlArray + " ; upateColArray 为 "
                            + updateColumnNameArray, 0);
                }
            } else {
                Logs.d("onUpdateDB", tableName + " table no need Update");
            }
        }
    }

    private boolean setDataBaseVersion(SQLiteDatabase db) {
        if (db.getVersion() < _databaseVersion) { // 先检测版本号，如果版本号更低，再执行下一步数据库版本设置操作

            try {
                // Exceptions are swallowed here, and success is judged by reading the version
                // back. A database already at or above the target returns true and is never
                // lowered.
                db.setVersion(_databaseVersion);
            } catch (Exception e) {
            } finally {
            }

            if (db.getVersion() == _databaseVersion) { // 数据库版本号设置成功
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    private void executeUpdateSql(String _tableName, String sqlUpdate, String updateColumnName, SQLiteDatabase db)
            throws SQLException {
        // Example: a statement that adds column c, paired with the name c, runs once; on later
        // inits c exists and the statement is skipped.
        if (!DataBaseUtil.isColumnExisted(_tableName, updateColumnName, db)) {
            db.execSQL(sqlUpdate);
        }
    }

    public synchronized SQLiteDatabase getWriteDB() {
        File file = new File(_dbPath);

        if (!file.exists()) { // 如果数据库不存在，就重新创建数据库
            initDB();
        }

        // Reads _dbPath after initDB, which may have reassigned it, for example back to the
        // internal file when the SD card is no longer writable.
        return DbCacheMgr.getCacheWriteDb(_dbPath);
    }

    public synchronized SQLiteDatabase getReadDB() {
        File file = new File(_dbPath);

        if (!file.exists()) { // 如果数据库不存在，就重新创建数据库
            initDB();
        }

        SQLiteDatabase returnDB = DbCacheMgr.getCacheReadDb(_dbPath);

        return returnDB;
    }

    /**
     * Checks only the internal file, so it never switches to the SD copy.
     */
    public synchronized SQLiteDatabase getInternalWriteDB() {
        File file = new File(_dbInternalPath);

        if (!file.exists()) { // 如果数据库不存在，就重新创建数据库
            initDB();
        }

        return DbCacheMgr.getCacheWriteDb(_dbInternalPath);
    }

    public synchronized SQLiteDatabase getInternalReadDB() {
        File file = new File(_dbInternalPath);

        if (!file.exists()) { // 如果数据库不存在，就重新创建数据库
            initDB();
        }

        SQLiteDatabase result = DbCacheMgr.getCacheReadDb(_dbInternalPath);

        return result;
    }

}
