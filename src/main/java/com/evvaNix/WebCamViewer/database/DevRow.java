/*
 * Holds one devs table row: connection address, credentials, port, channel count, relay settings
 * and the alarm switch, all kept as strings. createContentValues prepares insert or update values
 * without the key, and setFromCursor refills the fields from a cursor by position.
 */
package com.evvaNix.WebCamViewer.database;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

public class DevRow implements Serializable {

    private static final long serialVersionUID = 1L;
    static public final int MAX_LENGTH_NAME = 25;

    public int _id;
    public String name;
    public String url;
    public String type;
    public String username;
    public String password;
    public String port;
    public String ch_num;
    public String nat_id;
    public String nat_server;
    public String nat_port;
    public String nat_on;
    public String alarm_on;

    /**
     * Booleans such as nat_on and alarm_on go in as text; WebCamCamerasDb.isHaveDevAlmON matches
     * alarm_on against the exact text true.
     */
    public ContentValues createContentValues() {
        ContentValues values = new ContentValues();

        values.put("name", name);
        values.put("url", url);
        values.put("type", type);
        values.put("username", username);
        values.put("password", password);
        values.put("port", port);
        values.put("ch_num", ch_num);
        values.put("nat_id", nat_id);
        values.put("nat_server", nat_server);

        values.put("nat_port", nat_port);
        values.put("nat_on", nat_on);
        values.put("alarm_on", alarm_on);
        return values;
    }

    /**
     * Positions 0-12 follow the first thirteen entries of DATABASE_COLUMNS_DEV. The four extra
     * columns after alarm_on may be present in the cursor but are not read.
     */
    public void setFromCursor(Cursor cursor) {
        this._id        = cursor.getInt(0);
        this.name       = cursor.getString(1);
        this.url        = cursor.getString(2);
        this.type       = cursor.getString(3);
        this.username   = cursor.getString(4);
        this.password   = cursor.getString(5);
        this.port       = cursor.getString(6);
        this.ch_num     = cursor.getString(7);
        this.nat_id     = cursor.getString(8);
        this.nat_server = cursor.getString(9);
        this.nat_port   = cursor.getString(10);
        this.nat_on     = cursor.getString(11);
        this.alarm_on   = cursor.getString(12);
    }
}
