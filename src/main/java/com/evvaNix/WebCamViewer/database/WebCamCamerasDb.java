/*
 * Wraps one SQLite database with the cameras, devs and push_alarm tables and maps their rows to
 * and from CameraRow, DevRow and AlminfoRow. A caller constructs the object, which also prepares
 * the sample-data SQL. It then calls open() before any other method, since every query goes
 * through mDb, and close() when finished. Writes go through each row class's createContentValues.
 * Reads pass a fixed column array to query and let setFromCursor pick fields by position, so
 * arrays and row classes must keep the same order. A camera refers to its device by storing the
 * device's _id as text in extra3.
 */
package com.evvaNix.WebCamViewer.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class WebCamCamerasDb {
    private static final String TAG = WebCamCamerasDb.class.getSimpleName();

    private static final String DATABASE_NAME = "datadb";
    private static final int DATABASE_VERSION = 1;
    /**
     * Several methods pick the table with == rather than equals, so only these same String objects
     * select cameras or devs there.
     */
    private static String       TABLE_CAMERAS = "cameras";
    private static String       TABLE_DEVS    = "devs";
    public  static String       TABLE_ALM_INFO    = "push_alarm";

    private static final String DATABASE_CREATE_CAMERAS =
            "create table cameras(_id integer primary key autoincrement, "
                    + "name text not null,type text not null,url text not null,username text,password text,"
                    +"extra1 text,extra2 text,extra3 text,extra4 text);";

    private static final String DATABASE_CREATE_DEVS =
            "create table devs(_id integer primary key autoincrement, "
                    +"name text not null,url text not null,type text not null,username text,password text,port text,ch_num text,"
                    +"nat_id,nat_server,nat_port,nat_on,alarm_on,"
                    +"extra1 text,extra2 text,extra3 text,extra4 text);";

    private static final String DATABASE_CREATE_ALARM_INFO =
            "create table push_alarm(_id integer primary key autoincrement, "
                    +"dvr_name text not null,natid text not null,alm_ch text not null,alm_ch_name text not null,"
                    +"alm_event text,alm_time text,rec_time text,rec_flag text,"
                    +"extra1 text,extra2 text,extra3 text,extra4 text);";

    /**
     * Set by the constructor, not at class load; DatabaseHelper.onCreate reads them, and the
     * helper is only built in open(), after construction.
     */
    private static String DATABASE_ADD_DEMO_CAMERAS;
    private static String DATABASE_ADD_DEMO_DEVS;


    /**
     * Array order fixes the indices CameraRow.setFromCursor reads; index 1 is name, 7 is extra2
     * (enabled), 8 is extra3 (device id).
     */
    private static final String[] DATABASE_COLUMNS_CAMERA = {
            "_id", "name", "type", "url", "username", "password","extra1","extra2","extra3", "extra4"
    };

    /**
     * Index 2 is url, 8 nat_id, 12 alarm_on; the extra columns at 13-16 are fetched but DevRow
     * ignores them.
     */
    private static final String DATABASE_COLUMNS_DEV [] = {
            "_id", "name", "url", "type", "username","password", "port", "ch_num",
            "nat_id","nat_server","nat_port","nat_on","alarm_on","extra1","extra2","extra3", "extra4"
    };

    /**
     * Index 2 is natid, 3 alm_ch and 6 alm_time, used by the lookups below.
     */
    private static final String DATABASE_COLUMNS_ALM_INFO[] = {
            "_id","dvr_name","natid","alm_ch","alm_ch_name",
            "alm_event","alm_time","rec_time","rec_flag","extra1","extra2","extra3","extra4"
            };

    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    private final Context mCtx;

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * Runs only when the database file does not yet exist. The sample device goes in before
         * the sample cameras; in the fresh autoincrement table it gets _id 1, matching the extra3
         * value of 1 in every sample camera.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DATABASE_CREATE_CAMERAS);
            db.execSQL(DATABASE_CREATE_DEVS   );
            db.execSQL(DATABASE_CREATE_ALARM_INFO);
            db.execSQL(DATABASE_ADD_DEMO_DEVS);
            db.execSQL(DATABASE_ADD_DEMO_CAMERAS);
        }

        /**
         * Discards all stored rows and rebuilds from scratch, including sample data. It runs only
         * if DATABASE_VERSION is raised above the stored version.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_CAMERAS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_DEVS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_ALM_INFO);
            onCreate(db);
        }
    }

    public WebCamCamerasDb(Context ctx) {
        this.mCtx = ctx;
        String table_prex="";
        String row_prex="cam";
        String row_prex_type="";
        // Builds four sample cameras named cam01..cam04, with extra1 set to 1..4, extra2 true so
        // they count as enabled, extra3 1 for the sample device, and extra4 0 for an empty option
        // mask. The empty url satisfies the not null constraint.
        DATABASE_ADD_DEMO_CAMERAS=    "insert into "+table_prex+"cameras"+"(name, type, url, username, password, extra1, extra2, extra3, extra4) SELECT "+
                "'"+row_prex+"01', 'CMS DVR', '', '88888888', '88888888', '1', 'true', '1', '0' "+
                "UNION ALL SELECT "+
                "'"+row_prex+"02', 'CMS DVR', '', '88888888', '88888888', '2', 'true', '1', '0' "+
                "UNION ALL SELECT "+
                "'"+row_prex+"03', 'CMS DVR', '', '88888888', '88888888', '3', 'true', '1', '0' "+
                "UNION ALL SELECT "+
                "'"+row_prex+"04', 'CMS DVR', '', '88888888', '88888888', '4', 'true', '1', '0' ";


        DATABASE_ADD_DEMO_DEVS=   "insert into "+table_prex+"devs(name,url,type,username,password,port,ch_num,nat_id,nat_server,nat_port,nat_on,alarm_on) VALUES("             +
                "'"+row_prex_type+"demo_dvr', '', 'CMS DVR', '88888888', '88888888', '3357', '4', '69174341771', 'www.relay.example', '3368', 'true', 'true')";
    }

    /**
     * Each call makes a new helper and replaces mDb; getWritableDatabase may trigger onCreate or
     * onUpgrade here and throws if the file cannot be opened.
     */
    public WebCamCamerasDb open() throws SQLException {
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Does nothing if open() was never called; any failure while closing is printed rather than
     * thrown.
     */
    public void close()
    {
        if(mDbHelper==null)
        {
            return;
        }
        try {
            mDbHelper.close();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Any name other than cameras or devs inserts into push_alarm, so row must then be an
     * AlminfoRow or the cast throws ClassCastException. Returns the new row id, or -1 when
     * SQLiteDatabase.insert fails.
     */
    public long createRow(Object row,String TABLE_NAME) {
        if(TABLE_NAME.equals(TABLE_CAMERAS))
        {
            CameraRow init = (CameraRow) row;
            ContentValues values = init.createContentValues();

            return mDb.insert(TABLE_CAMERAS, null, values);
        }else if(TABLE_NAME.equals(TABLE_DEVS)){
            DevRow init = (DevRow) row;
            ContentValues values = init.createContentValues();

            return mDb.insert(TABLE_DEVS, null, values);
        }
        else
        {
            AlminfoRow init = (AlminfoRow) row;
            ContentValues values = init.createContentValues();
            return mDb.insert(TABLE_ALM_INFO, null, values);
        }
    }

    /**
     * A null WHERE clause removes every row of the named table; the name is not checked against
     * the three known tables.
     */
    public void  deleteAll(String TABLE_NAME) {
        mDb.delete(TABLE_NAME, null, null);
    }

    /**
     * Removes every camera whose extra3 equals the device id as text, e.g. 7 matches the text 7.
     */
    public void deleteSameDev(long devid)
    {
        mDb.delete(TABLE_CAMERAS,DATABASE_COLUMNS_CAMERA[8]+"='"+Long.toString(devid)+"'",null);
    }
    /**
     * Works on any of the three tables, since each has an _id column.
     */
    public void deleteRow(long rowId,String TABLE_NAME) {
        mDb.delete(TABLE_NAME, DATABASE_COLUMNS_CAMERA[0] + "=" + rowId, null);
    }

    /**
     * Returns the _id of the first device with this exact url, or -1 if none matches or the
     * database is closed.
     */
    public Integer fetchIdByUrl(String url)
    {

        if(!mDb.isOpen())
            return -1;

        Cursor mCursor =
                mDb.query(TABLE_DEVS, DATABASE_COLUMNS_DEV,
                        DATABASE_COLUMNS_DEV[2]+"=?" , new String[]{String.valueOf(url)}, null, null, null);

        int id=-1;
        if( mCursor.getCount()>0) {
            mCursor.moveToFirst();
            DevRow dev_find  = new DevRow();
            dev_find.setFromCursor(mCursor);
            id = dev_find._id;
        }
        mCursor.close();
        return id;
    }

    /**
     * Same lookup keyed on nat_id; -1 when no device matches.
     */
    public Integer fetchIdByNatID(String nat_id)
    {
        Cursor mCursor =
                mDb.query(TABLE_DEVS, DATABASE_COLUMNS_DEV,
                        DATABASE_COLUMNS_DEV[8]+"=?", new String[]{String.valueOf(nat_id)}, null, null, null);
        int id=-1;
        if( mCursor.getCount()>0) {
            mCursor.moveToFirst();
            DevRow dev_find  = new DevRow();
            dev_find.setFromCursor(mCursor);
            id = dev_find._id;
        }
        mCursor.close();
        return id;
    }

    /**
     * Returns the first matching device name, or null when there is none.
     */
    public String fetchDevNameByNatID(String nat_id)
    {
        Cursor mCursor =
                mDb.query(TABLE_DEVS, DATABASE_COLUMNS_DEV,
                        DATABASE_COLUMNS_DEV[8]+"=?", new String[]{String.valueOf(nat_id)}, null, null, null);
        String dvr_name=null;
        if( mCursor.getCount()>0) {
            mCursor.moveToFirst();
            DevRow dev_find  = new DevRow();
            dev_find.setFromCursor(mCursor);
            dvr_name = dev_find.name;
        }
        mCursor.close();
        return dvr_name;
    }

    /**
     * Looks the name up in stored alarms rather than devs, so it can find a name for a relay id
     * that has no device row.
     */
    public String fetchDevNameByNatIDFromAlmTBL(String nat_id)
    {
        Cursor mCursor =
                mDb.query(TABLE_ALM_INFO, DATABASE_COLUMNS_ALM_INFO,
                        DATABASE_COLUMNS_ALM_INFO[2]+"=?", new String[]{String.valueOf(nat_id)}, null, null, null);
        String dvr_name=null;
        if( mCursor.getCount()>0) {
            mCursor.moveToFirst();
            AlminfoRow alminfo_find  = new AlminfoRow();
            alminfo_find.setFromCursor(mCursor);
            dvr_name = alminfo_find.dvr_name;
        }
        mCursor.close();
        return dvr_name;
    }


    /**
     * Reads every row of the chosen table sorted by name; the caller owns the returned cursor and
     * must close it.
     */
    public Cursor fetchAllCursor(String TABLE_NAME) {
        String table;
        if(TABLE_NAME==TABLE_CAMERAS)
            table = TABLE_CAMERAS;
        else
            table = TABLE_DEVS;
        return mDb.query(table, table == TABLE_CAMERAS ? DATABASE_COLUMNS_CAMERA : DATABASE_COLUMNS_DEV, null, null, null, null, DATABASE_COLUMNS_CAMERA[1]);
    }

    /**
     * Keeps rows whose extra2 is null or exactly true; in cameras that column holds enabled, and
     * the devs table has its own extra2 column for the filter.
     */
    public Cursor fetchAllEnabledCursor(String TABLE_NAME) {
        String table;
        if(TABLE_NAME==TABLE_CAMERAS)
            table = TABLE_CAMERAS;
        else
            table = TABLE_DEVS;
        return mDb.query(table, table == TABLE_CAMERAS ? DATABASE_COLUMNS_CAMERA : DATABASE_COLUMNS_DEV, "extra2 is null or " + DATABASE_COLUMNS_CAMERA[7] + "='true'", null, null, null, null);
    }

    /**
     * Despite the name, returns a filled list of CameraRow for one device id, not a cursor, and
     * closes its cursor itself.
     */
    public List fetchSameDevCursor(String devid) {
        List<CameraRow> rows = new ArrayList<CameraRow>();
        Cursor mCursor =
                mDb.query(TABLE_CAMERAS, DATABASE_COLUMNS_CAMERA,
                        DATABASE_COLUMNS_CAMERA[8]+"=?" , new String[]{String.valueOf(devid)}, null, null, null);

        int numRows = mCursor.getCount();
        mCursor.moveToFirst();
        for (int i = 0; i < numRows; ++i) {
            CameraRow row = new CameraRow();
            row.setFromCursor(mCursor);
            rows.add(row);
            mCursor.moveToNext();
        }
        mCursor.close();
        return rows;
    }
    /**
     * Returns CameraRow objects for any name other than devs, else DevRow objects. Sorting is by
     * extra3 then name for cameras, or by name for devs, and only when order_by_devid is set.
     */
    public List fetchAllRows(boolean enabledOnly,boolean order_by_devid,String TABLE_NAME) {
        List rows = new ArrayList();
        try {
            Cursor mCursor;
            String table;
            if(TABLE_NAME!=TABLE_DEVS)
            {
                table = TABLE_CAMERAS;
                mCursor = mDb.query(table, DATABASE_COLUMNS_CAMERA,
                        null,
                        null, null, null, order_by_devid?(DATABASE_COLUMNS_CAMERA[8]+","+DATABASE_COLUMNS_CAMERA[1]):null);
            }else{
                table = TABLE_DEVS;
                mCursor = mDb.query(table, DATABASE_COLUMNS_DEV,
                        null,
                        null, null, null, order_by_devid?DATABASE_COLUMNS_DEV[1]:null);
            }

            int numRows = mCursor.getCount();
            mCursor.moveToFirst();
            if(TABLE_NAME!=TABLE_DEVS)
            {
                for (int i = 0; i < numRows; ++i) {
                    CameraRow row = new CameraRow();
                    row.setFromCursor(mCursor);
                    if (enabledOnly) {
                        // A missing flag counts as enabled; parseBoolean ignores case, so TRUE
                        // passes and yes does not.
                        Boolean enabled = (row.enabled == null) || Boolean.parseBoolean(row.enabled);
                        if (enabled)
                            rows.add(row);
                    } else {
                        rows.add(row);
                    }
                    mCursor.moveToNext();
                }
            }else{
                for (int i = 0; i < numRows; ++i) {
                    DevRow row = new DevRow();
                    row.setFromCursor(mCursor);
                    rows.add(row);
                    mCursor.moveToNext();
                }
            }

            mCursor.close();
        } catch (SQLException e) {
            Log.e("booga", e.toString());
        }
        return rows;
    }

    /**
     * Never returns null; a missing camera comes back as an empty row with _id set to -1.
     */
    public CameraRow fetchRow(long rowId) {
        CameraRow init = new CameraRow();
        Cursor mCursor =
                mDb.query(true, TABLE_CAMERAS, DATABASE_COLUMNS_CAMERA,
                        DATABASE_COLUMNS_CAMERA[0] + "=" + rowId, null,
                        null, null, null, null);
        if (mCursor.getCount() <= 0) {
            init._id = -1;
        } else {
            mCursor.moveToFirst();
            init.setFromCursor(mCursor);
        }
        mCursor.close();
        return init;
    }

    public DevRow fetchDevRow(long rowId) {
        DevRow init = new DevRow();
        Cursor mCursor =
                mDb.query(true, TABLE_DEVS, DATABASE_COLUMNS_DEV,
                        DATABASE_COLUMNS_DEV[0] + "=" + rowId, null,
                        null, null, null, null);
        if (mCursor.getCount() <= 0) {
            init._id = -1;
        } else {
            mCursor.moveToFirst();
            init.setFromCursor(mCursor);
        }
        mCursor.close();
        return init;
    }

    public AlminfoRow fetchAlminfoRow(long rowId) {
        AlminfoRow init = new AlminfoRow();
        Cursor mCursor =
                mDb.query(true, TABLE_ALM_INFO, DATABASE_COLUMNS_ALM_INFO,
                        DATABASE_COLUMNS_ALM_INFO[0] + "=" + rowId, null,
                        null, null, null, null);
        if (mCursor.getCount() <= 0) {
            init._id = -1;
        } else {
            mCursor.moveToFirst();
            init.setFromCursor(mCursor);
        }
        mCursor.close();
        return init;
    }

    /**
     * Lists all alarms for one relay id, newest first by insertion order (_id descending).
     */
    public List<AlminfoRow> fetchAlminfoRowByNatID(String natid) {
        List<AlminfoRow> rows = new ArrayList<AlminfoRow>();
        Cursor mCursor =
                mDb.query(true, TABLE_ALM_INFO, DATABASE_COLUMNS_ALM_INFO,
                        DATABASE_COLUMNS_ALM_INFO[2] + "=?", new String[]{String.valueOf(natid)},
                        null, null, "_id desc", null);

        int numRows = mCursor.getCount();
        mCursor.moveToFirst();
        for (int i = 0; i < numRows; ++i) {
            AlminfoRow row = new AlminfoRow();
            row.setFromCursor(mCursor);
            rows.add(row);
            mCursor.moveToNext();
        }
        mCursor.close();
        return rows;

    }

    /**
     * Returns true when an alarm with the same natid, alm_time and alm_ch is already stored.
     */
    public boolean fetchAlminfoRowByAlm(String natid,String alm_time,String alm_ch) {
        Cursor mCursor =
                mDb.query(true, TABLE_ALM_INFO, DATABASE_COLUMNS_ALM_INFO,
                        DATABASE_COLUMNS_ALM_INFO[2] + "=?" +" and "
                        + DATABASE_COLUMNS_ALM_INFO[6] +"=?" +" and "
                        + DATABASE_COLUMNS_ALM_INFO[3] +"=?",
                        new String[]{String.valueOf(natid), String.valueOf(alm_time), String.valueOf(alm_ch)},
                        null, null, "_id desc", null);
        int numRows = mCursor.getCount();
        mCursor.close();
        return numRows>0;
    }

    /**
     * alm_time is a text column, so descending order is by character comparison, which matches
     * time order only if every value has the same fixed-width layout.
     */
    public List<AlminfoRow> fetchAllAlminfoRow() {
        List<AlminfoRow> rows = new ArrayList<AlminfoRow>();
        Cursor mCursor =
                mDb.query(true, TABLE_ALM_INFO, DATABASE_COLUMNS_ALM_INFO,
                        null,
                        null, null, null, DATABASE_COLUMNS_ALM_INFO[6] + " desc", null);

        int numRows = mCursor.getCount();
        mCursor.moveToFirst();
        for (int i = 0; i < numRows; ++i) {
            AlminfoRow row = new AlminfoRow();
            row.setFromCursor(mCursor);
            rows.add(row);
            mCursor.moveToNext();
        }
        mCursor.close();
        return rows;
    }


    /**
     * Unlike the enabled filter, this match is exact and case-sensitive: only the text true
     * counts, TRUE does not.
     */
    public boolean isHaveDevAlmON()
    {
        Cursor mCursor =
                mDb.query(true, TABLE_DEVS, DATABASE_COLUMNS_DEV,
                        DATABASE_COLUMNS_DEV[12] + "=" +       DatabaseUtils.sqlEscapeString(Boolean.toString(true)), null, null, null, null, null);

        int numRows=mCursor.getCount();
        mCursor.close();
        return (numRows>0);
    }

    public boolean isOpen()
    {
        return mDb.isOpen();
    }

    /**
     * Returns null when no camera has this name; the name is quoted with sqlEscapeString before
     * going into the WHERE clause.
     */
    public CameraRow fetchRowByCameraName(String name) {
        CameraRow init = null;
        Cursor mCursor = mDb.query(true, TABLE_CAMERAS, DATABASE_COLUMNS_CAMERA,
                DATABASE_COLUMNS_CAMERA[1] + "=" + DatabaseUtils.sqlEscapeString(name), null,
                null, null, null, null);
        if (mCursor.getCount() > 0) {
            mCursor.moveToFirst();
            init = new CameraRow();
            init.setFromCursor(mCursor);
        }
        mCursor.close();
        return init;
    }

    /**
     * Overwrites the row whose _id equals the object's _id; any name other than the cameras
     * constant treats row as a DevRow.
     */
    public void updateRow(Object row,String TABLE_NAME) {
        if(TABLE_NAME==TABLE_CAMERAS)
        {
            CameraRow init = (CameraRow) row;
            ContentValues values = init.createContentValues();
            mDb.update(TABLE_CAMERAS, values, DATABASE_COLUMNS_CAMERA[0] + "="
                    + init._id, null);
        }else{
            DevRow init = (DevRow) row;
            ContentValues values = init.createContentValues();
            mDb.update(TABLE_DEVS, values, DATABASE_COLUMNS_DEV[0] + "="
                    + init._id, null);
        }
    }

    /**
     * Copies url and credentials to every camera whose extra3 equals init._id, so init here
     * supplies the device id. String.valueOf turns a null field into the text null.
     */
    public void updateSameDevRow(CameraRow init) {
        String sql="UPDATE CAMERAS SET url=?,username=?,password=?" +
        " WHERE extra3=?";
        mDb.execSQL(sql, new Object[]{String.valueOf(init.url), String.valueOf(init.username),
                String.valueOf(init.password), String.valueOf(init._id)});
    }

    /**
     * Renames the device in every stored alarm with this relay id, keeping alarm history
     * consistent with the devs table.
     */
    public void updatePushDvrnameByDevID(String name,String id) {
        String sql="UPDATE push_alarm SET dvr_name=?" +
                " WHERE natid=?";
        mDb.execSQL(sql, new Object[]{String.valueOf(name), String.valueOf(id)});
    }
}
