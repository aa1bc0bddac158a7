/*
 * Exercises WebCamCamerasDb on a database opened before and closed after each test. The first test
 * checks the demo device and cameras present right after open(). The second covers create, update,
 * fetch and delete on the devs and cameras tables, including the calls that act on every camera of
 * one device. The third checks the alarm-info table's per-device queries and their ordering.
 * Lookups that find nothing give a row whose _id is -1, or -1 from the id lookups.
 */
package com.evvaNix.WebCamViewer.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebCamCamerasDbTest {
    WebCamCamerasDb db;

    @Before
    public void open() {
        db = new WebCamCamerasDb(RuntimeEnvironment.getApplication()).open();
    }

    @After
    public void close() {
        db.close();
    }

    @Test
    public void openCreatesTablesWithDemoRows() {
        // open() seeds device 1 as demo_dvr with four cameras cam01 to cam04 attached to it.
        DevRow dev = db.fetchDevRow(1);
        assertEquals("demo_dvr", dev.name);
        assertEquals("69174341771", dev.nat_id);
        assertEquals("3357", dev.port);
        assertTrue(db.isHaveDevAlmON());
        List<CameraRow> cams = db.fetchAllRows(false, true, "cameras");
        assertEquals(4, cams.size());
        for (int i = 0; i < 4; i++) {
            assertEquals("cam0" + (i + 1), cams.get(i).name);
            assertEquals(Integer.toString(i + 1), cams.get(i).camInstance);
            assertEquals("1", cams.get(i).devId);
        }
        // A missing id gives an empty row with _id -1, not null.
        assertEquals(-1, db.fetchDevRow(99)._id);
        assertEquals(-1, db.fetchRow(99)._id);
    }

    @Test
    public void camerasAndDevsCreateUpdateFetchDelete() {
        DevRow dev = new DevRow();
        dev.name = "gate";
        dev.url = "10.0.0.9";
        dev.type = "CMS DVR";
        dev.nat_id = "123456";
        dev.alarm_on = "false";
        // createRow returns the new row id, which both the nat id lookup and the url lookup must
        // find.
        long devId = db.createRow(dev, "devs");
        assertEquals(devId, (long) db.fetchIdByNatID("123456"));
        assertEquals(devId, (long) db.fetchIdByUrl("10.0.0.9"));
        // updateRow selects its row by _id, so the created id is copied in before the rename.
        dev._id = (int) devId;
        dev.name = "gate2";
        db.updateRow(dev, "devs");
        assertEquals("gate2", db.fetchDevNameByNatID("123456"));

        CameraRow cam = new CameraRow();
        cam.name = "gate-cam";
        cam.type = "CMS DVR";
        cam.url = "";
        cam.devId = Long.toString(devId);
        cam.enabled = "false";
        cam.setOption(4, true);
        cam.setOption(1, true);
        long camId = db.createRow(cam, "cameras");
        // The two options combine into the mask 4 | 1 = 5.
        assertEquals(5, db.fetchRow(camId).bitOptions);
        assertEquals(camId, db.fetchRowByCameraName("gate-cam")._id);
        assertEquals(4, db.fetchAllRows(true, false, "cameras").size());   // the disabled one is left out
        assertEquals(1, db.fetchSameDevCursor(Long.toString(devId)).size());
        CameraRow same = new CameraRow();
        same._id = (int) devId;
        same.url = "10.0.0.10";
        same.username = "admin";
        // updateSameDevRow reads the device id from _id and writes the url and username into each
        // camera of that device; the password left unset reads back as the string "null".
        db.updateSameDevRow(same);
        assertEquals("10.0.0.10", db.fetchRow(camId).url);
        assertEquals("null", db.fetchRow(camId).password);

        Cursor c = db.fetchAllCursor("devs");   // ordered by name: demo_dvr, gate2
        c.moveToLast();
        DevRow read = new DevRow();
        // moveToLast puts the cursor on gate2, which sorts after demo_dvr, so setFromCursor reads
        // the device created above.
        read.setFromCursor(c);
        c.close();
        assertEquals("123456", read.nat_id);
        assertEquals("false", read.alarm_on);

        // Cameras of the device go first, then the device row, after which the nat id lookup
        // returns -1.
        db.deleteSameDev(devId);
        assertTrue(db.fetchSameDevCursor(Long.toString(devId)).isEmpty());
        db.deleteRow(devId, "devs");
        assertEquals(-1, (long) db.fetchIdByNatID("123456"));
        cam.name = null;
        // A camera without a name is refused: createRow returns -1.
        assertEquals(-1, db.createRow(cam, "cameras"));
        db.deleteAll("cameras");
        assertTrue(db.fetchAllRows(false, false, "cameras").isEmpty());
    }

    @Test
    public void alarmHistoryByDevice() {
        // Two alarms for device A at 10:00 and 09:00, and one for B at 11:00; a2 has the larger id
        // but the earlier time.
        long a1 = db.createRow(alarm("A", "1", "2024-01-01 10:00:00"), WebCamCamerasDb.TABLE_ALM_INFO);
        long a2 = db.createRow(alarm("A", "2", "2024-01-01 09:00:00"), WebCamCamerasDb.TABLE_ALM_INFO);
        db.createRow(alarm("B", "1", "2024-01-01 11:00:00"), WebCamCamerasDb.TABLE_ALM_INFO);

        List<AlminfoRow> a = db.fetchAlminfoRowByNatID("A");
        assertEquals(2, a.size());
        assertEquals(a2, a.get(0)._id);   // newest row first
        List<AlminfoRow> all = db.fetchAllAlminfoRow();
        // The full list is newest by time first: B at 11:00, then a1 at 10:00, then a2 at 09:00.
        assertEquals("B", all.get(0).natid);
        assertEquals(a2, all.get(2)._id);   // by alarm time
        // The match needs nat id, time and channel together; channel 2 at 10:00 does not exist.
        assertTrue(db.fetchAlminfoRowByAlm("A", "2024-01-01 10:00:00", "1"));
        assertFalse(db.fetchAlminfoRowByAlm("A", "2024-01-01 10:00:00", "2"));
        // Renames the dvr name on every alarm row of nat id A; for an unknown nat id the name
        // lookup gives null.
        db.updatePushDvrnameByDevID("porch", "A");
        assertEquals("porch", db.fetchDevNameByNatIDFromAlmTBL("A"));
        db.deleteRow(a1, WebCamCamerasDb.TABLE_ALM_INFO);
        assertEquals(-1, db.fetchAlminfoRow(a1)._id);
        assertEquals(1, db.fetchAlminfoRowByNatID("A").size());
        assertNull(db.fetchDevNameByNatIDFromAlmTBL("C"));
    }

    /**
     * Builds an alarm row whose dvr and channel names are derived from the nat id and channel.
     */
    static AlminfoRow alarm(String natid, String ch, String time) {
        AlminfoRow r = new AlminfoRow();
        r.dvr_name = "dvr " + natid;
        r.natid = natid;
        r.alm_ch = ch;
        r.alm_ch_name = "ch" + ch;
        r.alm_time = time;
        return r;
    }
}
