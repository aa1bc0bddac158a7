/*
 * Holds one push_alarm table row as public string fields, plus the integer key.
 * createContentValues turns the fields into insert or update values, and setFromCursor fills them
 * back from a query result by column position.
 */
package com.evvaNix.WebCamViewer.database;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

public class AlminfoRow implements Serializable {

    private static final long serialVersionUID = 1L;
    static public final int MAX_LENGTH_NAME = 25;

    public int _id;
    public String dvr_name;
    public String natid;
    public String alm_ch;
    public String alm_ch_name;
    public String alm_event;
    public String alm_time;
    public String rec_time;
    public String rec_flag;

    /**
     * Leaves _id out so SQLite assigns the autoincrement key on insert; the table's extra1..extra4
     * columns are never written here.
     */
    public ContentValues createContentValues() {
        ContentValues values = new ContentValues();

        values.put("dvr_name", dvr_name);
        values.put("natid", natid);
        values.put("alm_ch", alm_ch);
        values.put("alm_ch_name", alm_ch_name);
        values.put("alm_event", alm_event);
        values.put("alm_time", alm_time);
        values.put("rec_time", rec_time);
        values.put("rec_flag", rec_flag);

        return values;
    }

    /**
     * Reads by position, so the cursor must list _id first and then the eight fields in
     * declaration order, as DATABASE_COLUMNS_ALM_INFO does. Reordering the projection fills the
     * wrong fields without error.
     */
    public void setFromCursor(Cursor cursor) {
        this._id = cursor.getInt(0);
        this.dvr_name = cursor.getString(1);
        this.natid = cursor.getString(2);

        this.alm_ch = cursor.getString(3);
        this.alm_ch_name = cursor.getString(4);
        this.alm_event = cursor.getString(5);
        this.alm_time = cursor.getString(6);
        this.rec_time = cursor.getString(7);

        this.rec_flag = cursor.getString(8);
    }

}
