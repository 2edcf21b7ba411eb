/*
 * Wraps SQLite insert, update and delete for callers that pass a tag, table definitions and a
 * shared lock array. Each constructor form creates one process-wide DataBaseHelper in a static
 * field, so only the first instance's settings create the files and later instances reuse that
 * helper. Database getters return a database only for the OrderDB tag, through the static order
 * helper; any other tag gets null, which the write methods catch and report as a failed result. If
 * the order helper is missing, reGetDataBase rebuilds it through reCreateDataBase and then retries
 * the same getter.
 */
package com.brivovia.payment.lib.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.brivovia.payment.lib.logger.Logs;

import java.io.File;
import java.util.ArrayList;

/**
 * SQLite 数据库助手
 */
public class BaseDb {
    /**
     * Selects the helper: only "OrderDB" makes the getters return a database.
     */
    private String _tag = "";
    private ArrayList<CreateUpdateSql> _tableSqls;
    private String _databaseName;
    private int _databaseVersion;
    private String _sdcardDbPostiveDir;
    private static DataBaseHelper _logHelper;
    private static DataBaseHelper _orderHelper;
    private static final String CLASS_NAME = "BaseDb";

    /**
     * Monitor supplied by the caller; instances given the same array serialize their construction
     * and every insert, update and delete against each other.
     */
    private byte[] _lock;

    /**
     * Tell reGetDataBase which getter to call again after the helper is rebuilt.
     */
    private static final int GET_WRITE_DB_TAG = 1;
    private static final int GET_READ_DB_TAG = 2;
    private static final int GET_INTERNAL_WRITE_DB_TAG = 3;
    private static final int GET_INTERNAL_READ_DB_TAG = 4;

    /**
     * Stays true unless the seven-argument constructor sets it; reCreateDataBase passes the value
     * on.
     */
    private boolean _sdcardPrefer = true;

    private static final String ORDER_PRIVATE_DB_TAG = "OrderDB";

    public static final int USEDB_INTERNAL = 0;
    /**
     * Any value other than USEDB_INTERNAL takes the getWriteDB path.
     */
    public static final int USEDB_SDCARD_PRIORITY = 1;

    public BaseDb(String tag, ArrayList<CreateUpdateSql> tableSqls, int databaseVersion, String databaseName,
            String sdcardDbPostiveDir, byte[] lock) {
        _lock = lock;
        synchronized (_lock) {
            // The helper is created once per process; a later instance with different tables or
            // version leaves it unchanged but still records its own settings below.
            if (_logHelper == null) {
                _logHelper = new DataBaseHelper(tableSqls, databaseVersion, databaseName, sdcardDbPostiveDir);
            }
            _databaseVersion = databaseVersion;
            _databaseName = databaseName;
            _sdcardDbPostiveDir = sdcardDbPostiveDir;
            _tableSqls = tableSqls;
            _tag = tag;
        }
    }

    public BaseDb(String tag, ArrayList<CreateUpdateSql> tableSqls, int databaseVersion,
                  String databaseName, String sdcardDbPostiveDir, byte[] _byte, boolean sdcardPrefer) {
        _lock = _byte;
        synchronized (_lock) {
            // The first order instance builds the shared helper and applies its sdcardPrefer
            // setting.
            if (_orderHelper == null) {
                _orderHelper = new DataBaseHelper(tableSqls, databaseVersion, databaseName, sdcardDbPostiveDir, sdcardPrefer);
            }
            _databaseVersion = databaseVersion;
            _databaseName = databaseName;
            _sdcardDbPostiveDir = sdcardDbPostiveDir;
            _tableSqls = tableSqls;
            _sdcardPrefer = sdcardPrefer;
            _tag = tag;
        }
    }

    protected SQLiteDatabase getWriteDB() {
        SQLiteDatabase returnDb;

        // For OrderDB this returns the helper's internal write database, the same file
        // getInternalWriteDB returns, so both USEDB types write to the same place.
        if (ORDER_PRIVATE_DB_TAG.equals(_tag)) {
            if (_orderHelper != null)
                returnDb = _orderHelper.getInternalWriteDB();
            else
                returnDb = reGetDataBase(GET_WRITE_DB_TAG);
        } else {
            returnDb = null;
        }

        return returnDb;
    }

    /**
     * Synchronized on this instance, which is a different monitor from _lock. It uses the helper's
     * preferred path, which is on the SD card when initDB set one up.
     */
    protected synchronized SQLiteDatabase getReadDB() {
        SQLiteDatabase returnDb;

        if (ORDER_PRIVATE_DB_TAG.equals(_tag)) {
            if (_orderHelper == null) {
                returnDb = reGetDataBase(GET_READ_DB_TAG);
            } else
                returnDb = _orderHelper.getReadDB();
        } else {
            returnDb = null;
        }

        return returnDb;
    }

    protected synchronized SQLiteDatabase getInternalWriteDB() {
        SQLiteDatabase returnDb;
        if (ORDER_PRIVATE_DB_TAG.equals(_tag)) {
            if (_orderHelper == null) {
                returnDb = reGetDataBase(GET_INTERNAL_WRITE_DB_TAG);
            } else
                returnDb = _orderHelper.getInternalWriteDB();
        } else {
            returnDb = null;
        }

        return returnDb;
    }

    protected SQLiteDatabase getInternalReadDB() {
        SQLiteDatabase returnDb;
        if (ORDER_PRIVATE_DB_TAG.equals(_tag)) {
            if (_orderHelper == null) {
                returnDb = reGetDataBase(GET_INTERNAL_READ_DB_TAG);
            } else
                returnDb = _orderHelper.getInternalReadDB();
        } else {
            Logs.e("getInternalReadDB", " Invalid tag,  this tag is " + _tag + " , called will return null ", 0);
            returnDb = null;
        }

        return returnDb;
    }

    public boolean isUsingSdCard() {
        boolean isUseSd = false;

        // True only when external storage exists and is writable; it does not check where the
        // helpers placed their files.
        File sdcard_Dir = Environment.getExternalStorageDirectory();
        if (sdcard_Dir != null) {
            if (sdcard_Dir.canWrite()) {
                isUseSd = true;
            }
        }

        return isUseSd;
    }

    protected boolean insert(ContentValues cv, String tableName) {
        return insert(cv, tableName, USEDB_SDCARD_PRIORITY);
    }

    protected boolean insert(ContentValues cv, String tableName, int useDB_Type) {
        boolean insert_result = false;

        synchronized (_lock) {
            try {
                SQLiteDatabase db;

                if (useDB_Type == USEDB_INTERNAL) {
                    db = getInternalWriteDB();
                } else {
                    db = getWriteDB();
                }

                // A null database from a non-order tag throws here and is caught, so the result
                // stays false.
                long insertIndex = db.insert(tableName, null, cv);
                // True means no exception was thrown; the row id, which SQLite returns as -1 on a
                // failed insert, is only logged.
                insert_result = true;

                Logs.d("insert", "insert tables " + tableName + "@" + insertIndex + ",new records , using getWriteDb methods");
            } catch (Exception e) {
                Logs.e("insert", "插入操作异常" + e.getMessage(), 0);
            }

            return insert_result;
        }
    }

    protected int update(ContentValues cv, String condition, String tableName, int useDB_Type) {
        int update_result = 0;
        synchronized (_lock) {

            try {
                SQLiteDatabase db;

                if (useDB_Type == USEDB_INTERNAL) {
                    db = getInternalWriteDB();
                } else {
                    db = getWriteDB();
                }

                // An empty condition updates every row. A null condition throws on length(), is
                // caught and returns 0, whereas delete treats null as delete-all.
                if (condition.length() > 0) {
                    update_result = db.update(tableName, cv, condition, null);
                } else {
                    update_result = db.update(tableName, cv, null, null);
                }
            } catch (Exception e) {
                update_result = 0;
            }

            return update_result;
        }
    }

    protected int update(ContentValues cv, String condition, String tableName) {
        return update(cv, condition, tableName, USEDB_SDCARD_PRIORITY);
    }

    /**
     * Passes a null condition, so every row of the table is removed.
     */
    public int delete(String tableName,int useDB_Type){
        return delete(null,tableName,useDB_Type);
    }
    protected int delete(String condition, String tableName) {
        return delete(condition, tableName, USEDB_SDCARD_PRIORITY);
    }

    protected int delete(String condition, String tableName, int useDB_Type) {
        int delete_result = 0;
        SQLiteDatabase db = null;
        synchronized (_lock) {
            try {
                if (useDB_Type == USEDB_INTERNAL) {
                    db = getInternalWriteDB();
                } else {
                    db = getWriteDB();
                }

                if (condition == null || condition.length() <= 0) {// 若无条件，则删除全部
                    delete_result = db.delete(tableName, null, null);
                    Logs.d("delete", "delete all records @ " + tableName + " ,records count:" + delete_result);
                } else {
                    delete_result = db.delete(tableName, condition, null);
                    Logs.d("delete", "delete records @ condition:" + condition + ",records count:" + delete_result);
                }
            } catch (Exception e) {
                Logs.e("delete", "删除操作异常", 0);
            }
        }

        return delete_result;
    }

    public static String rectifySqliteEscapeChar(String content) { // 该函数可以将相应的信息变为Sqlite 的转义字符形式
        // Slash is the escape prefix, so it is doubled before the other replacements; if this ran
        // later, '_' would end up as '//_'. Example: "a_b's" becomes "a/_b''s".
        content = content.replace("/", "//");
        content = content.replace("'", "''");
        content = content.replace("[", "/[");
        content = content.replace("]", "/]");
        content = content.replace("%", "/%");
        content = content.replace("&", "/&");
        content = content.replace("_", "/_");
        content = content.replace("(", "/(");
        content = content.replace(")", "/)");

        return content;
    }

    /**
     * Rebuilds the order helper and then calls the requested getter again. Unless the helper
     * constructor throws, that getter finds _orderHelper set, so it does not come back here.
     */
    private SQLiteDatabase reGetDataBase(int tag) {
        reCreateDataBase();

        SQLiteDatabase reGetDb = null;

        switch (tag) {
            case GET_WRITE_DB_TAG:
                reGetDb = getWriteDB();
                break;

            case GET_READ_DB_TAG:
                reGetDb = getReadDB();
                break;

            case GET_INTERNAL_WRITE_DB_TAG:
                reGetDb = getInternalWriteDB();
                break;
            case GET_INTERNAL_READ_DB_TAG:
                reGetDb = getInternalReadDB();
                break;

            default:
                reGetDb = null;
                Logs.e("reGetDataBase", "Invalid tag , input tag is " + tag, 0);
                break;
        }

        if (reGetDb == null) {
            Logs.e("reGetDataBase", "Will return null, tag is " + tag, 0);
        }

        return reGetDb;
    }

    private void reCreateDataBase() {

        if (ORDER_PRIVATE_DB_TAG.equals(_tag)) {
            // This instance is created only for the constructor's side effect of filling the
            // static _orderHelper.
            new BaseDb(_tag, _tableSqls, _databaseVersion, _databaseName,
                    _sdcardDbPostiveDir, _lock, _sdcardPrefer);
        }
    }

    /**
     * Exceptions are logged and turned into null; a non-order tag also yields null.
     */
    public SQLiteDatabase getSqliteDB(int useDB_Type) {

        SQLiteDatabase sqliteDB = null;
        try {
            if (useDB_Type == USEDB_INTERNAL) {
                sqliteDB = getInternalWriteDB();
            } else {
                sqliteDB = getWriteDB();
            }
        } catch (Exception e) {
            Logs.e("Sqlite", "获取数据库实例异常" + e.getMessage(), 5000);
        }
        return sqliteDB;
    }
}
