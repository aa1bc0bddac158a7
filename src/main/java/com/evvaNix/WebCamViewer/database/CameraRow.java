/*
 * Holds one cameras table row. Four generic text columns carry camInstance, enabled, devId and a
 * bit mask of options. createContentValues and setFromCursor convert between the fields and those
 * columns, and setOption edits the mask kept in bitOptions.
 */
package com.evvaNix.WebCamViewer.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.cms.iermu.cmsUtils;

import java.io.Serializable;

public class CameraRow implements Serializable {
    public static final int MAX_LENGTH_NAME = 25;

    public int _id;
    public int bitOptions = 0;

    public String name;
    public String type;
    public String url;
    public String username;
    public String password;
    public String camInstance;
    public String enabled;
    public String devId;

    /**
     * Returns null or any name shorter than 25 characters unchanged; longer names are cut to their
     * first 25, e.g. a 30-character name loses its last 5.
     */
    public static String filterName(String name) {
        if (name == null || name.length() < MAX_LENGTH_NAME)
            return name;
        return name.substring(0, MAX_LENGTH_NAME);
    }

    /**
     * _id is not included, so inserts get a fresh key and updates must name the row in their WHERE
     * clause.
     */
    public ContentValues createContentValues() {
        ContentValues values = new ContentValues();

        values.put("name", name);
        values.put("type", type);
        values.put("url", url);
        values.put("username", username);
        values.put("password", password);
        // extra1..extra4 hold camInstance, enabled, devId and bitOptions
        values.put("extra1", camInstance);
        values.put("extra2", enabled);
        values.put("extra3", devId);
        values.put("extra4",
                Integer.toString(bitOptions));

        return values;
    }

    /**
     * Positions 0-9 must follow DATABASE_COLUMNS_CAMERA; position 8 is extra3 (devId) and 9 is
     * extra4.
     */
    public void setFromCursor(Cursor cursor) {
        this._id = cursor.getInt(0);
        this.name = cursor.getString(1);
        this.type = cursor.getString(2);
        this.url = cursor.getString(3);
        this.username = cursor.getString(4);
        this.password = cursor.getString(5);
        this.camInstance = cursor.getString(6);
        this.enabled = cursor.getString(7);
        this.devId= cursor.getString(8);
        // extra4 is stored as text, so it goes back to an int through cmsUtils.toint with 0 as the
        // second argument.
        this.bitOptions = cmsUtils.toint(cursor.getString(9), 0);
    }

    /**
     * Only changes the in-memory mask; the change reaches the database through createContentValues
     * on a later update.
     */
    public int setOption(int optionBit, boolean value) {
        bitOptions = cmsUtils.setOption(bitOptions, optionBit, value);
        return bitOptions;
    }

}
