/*
 * Calls the static pcs client against CloudServer backed by PcsCloud, checking both the returned
 * values and the changes in PcsCloud's accounts and devices. setUp starts the server, resets
 * PcsCloud and creates alice, whose token tok most calls use. The shared err is an out-parameter
 * that many calls fill with a code and a message, so each assertion on it reads the latest call.
 * Failures show as null, strings such as "-1", "-2" or "404", or error codes.
 */
package com.cms.iermu.baidu.pcs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cms.iermu.HttpRequestUtil;
import com.cms.iermu.baidu.pcsErr;
import com.cms.iermu.cms.cmsRecStruct;
import com.cms.iermu.cms.cmsThumbnailStruct;
import com.cms.iermu.cmsUtils;
import com.cms.iermu.cmsUtils.baiduDevStruct;
import com.cms.iermu.cmsUtils.baiduFileStruct;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import standin.CloudServer;
import standin.PcsCloud;

@RunWith(RobolectricTestRunner.class)
public class pcsTest {
    PcsCloud.Account acc;
    String tok;
    /**
     * The same pcsErr is reused by every call in a test, so an assertion on it only means
     * something right after the call it follows.
     */
    pcsErr err = new pcsErr(-1, "");

    @Before
    public void setUp() throws Exception {
        CloudServer.start();
        PcsCloud.reset();
        acc = PcsCloud.addAccount("alice");
        tok = acc.accessToken;
    }

    @Test
    public void registerListRenameInfoDrop() {
        // On success registerDev returns the new stream id. It returns "-1" when another account
        // owns the id and "-2" for a bad token.
        String sid = pcs.registerDev("112233445566", tok, "门口");
        PcsCloud.Device d = PcsCloud.device("112233445566");
        assertEquals(d.streamId, sid);
        assertEquals("门口", d.description);
        assertEquals("-1", pcs.registerDev("112233445566", PcsCloud.addAccount("bob").accessToken, "x"));
        // These fields are set on the device directly so that the list calls below report them.
        d.status = 1;
        d.cvrDay = 7;
        d.expireTime = 1900000000L;
        d.server = "rtmp7.example:1935";

        baiduDevStruct[] list = pcs.getMyCamList(tok, err);
        assertEquals(0, err.getErrCode());
        assertEquals(1, list.length);
        assertEquals("112233445566", list[0].devID);
        assertEquals(sid, list[0].devStreamID);
        assertEquals("0", list[0].devShare);
        assertEquals(7, list[0].devRecDay);
        assertEquals(1900000000L, list[0].devExpireTime);
        // getMyCamStreamID finds the device from "2233", only part of its id, and returns the
        // stream id and the description.
        assertArrayEquals(new String[]{sid, "门口"}, pcs.getMyCamStreamID(tok, "2233"));
        assertEquals("200", pcs.updateDevDesc("112233445566", tok, "客厅"));
        assertEquals("客厅", d.description);
        assertEquals("rtmp://rtmp7.example:1935/live", pcs.getCtrlCHRtmpServer(tok, "112233445566", sid));
        assertEquals(1, pcs.getDevStatus(tok, "112233445566", sid));
        assertTrue(pcs.unregisterDev("112233445566", tok).contains("112233445566"));
        assertNull(PcsCloud.device("112233445566"));

        // the device is gone, the token is bad
        assertNull(pcs.unregisterDev("112233445566", tok));
        assertEquals("404", pcs.updateDevDesc("112233445566", tok, "x"));
        assertEquals(-1, pcs.getDevStatus(tok, "112233445566", sid));
        assertEquals("rtmp://qd.bms.baidu.com:1935/live", pcs.getCtrlCHRtmpServer(tok, "112233445566", sid));
        assertNull(pcs.getMyCamList(tok, err));
        assertEquals(0, err.getErrCode());
        assertNull(pcs.getMyCamStreamID(tok, "2233"));
        assertNull(pcs.getMyCamList("21.bad", err));
        assertEquals(110, err.getErrCode());
        assertEquals("-2", pcs.registerDev("445566", "21.bad", "x"));
    }

    @Test
    public void livePlayOwnerAndShared() throws Exception {
        PcsCloud.Device d = PcsCloud.addDevice(acc, "1001", "cam");
        d.status = 1;
        // For its owner, getLivePlayAddr returns the device's live URL and puts "1" in the
        // message.
        assertEquals(d.liveUrl(), pcs.getLivePlayAddr(tok, "1001", err));
        assertEquals("1", err.getErrMsg());

        // Sharing with "2" returns the shareid and uk. Joined as "shareid,uk", they replace the
        // token: with null this gives the live URL, and with "-1" a JSON object.
        String[] share = pcs.createShareDev(tok, "1001", "2");
        assertArrayEquals(new String[]{d.shareid, acc.uk}, share);
        assertEquals("2", d.share);
        String pair = share[0] + "," + share[1];
        assertEquals(d.liveUrl(), pcs.getLivePlayAddr(null, pair, err));
        assertEquals("cam", new JSONObject(pcs.getLivePlayAddr("-1", pair, err)).getString("description"));
        assertEquals("http://www.camvendor.example/view_share.php?shareid=" + share[0] + "&uk=" + share[1],
                pcs.getLiveplayByShare(share[0], share[1]));

        // Cancelling sets share back to "0", after which the pair yields null and code -1. An
        // unknown device gives null or false.
        assertTrue(pcs.cancelShareDev(tok, "1001"));
        assertEquals("0", d.share);
        assertNull(pcs.getLivePlayAddr(null, pair, err));
        assertEquals(-1, err.getErrCode());
        assertNull(pcs.createShareDev(tok, "9999", "1"));
        assertFalse(pcs.cancelShareDev(tok, "9999"));
    }

    @Test
    public void publicSharesPagedAndSubscribed() {
        PcsCloud.Account bob = PcsCloud.addAccount("bob");
        for (int i = 0; i < 55; i++) {
            // Fifty-five devices are shared with "1", all with status 5 except index 3 with status
            // 1, plus one private device shared with "2".
            PcsCloud.addDevice(bob, "20" + i, "pub" + i).status = i == 3 ? 1 : 5;
            pcs.createShareDev(bob.accessToken, "20" + i, "1");
        }
        PcsCloud.addDevice(bob, "30", "private").status = 5;
        pcs.createShareDev(bob.accessToken, "30", "2");

        // Start 0 covers devices 200 to 2049, fifty in all, less the one with status 1, giving 49.
        // Start 50 returns 2050 to 2054 and puts 55 in the message.
        assertEquals(49, pcs.getShareDevList(0, err).length);   // the offline one is left out
        baiduDevStruct[] page = pcs.getShareDevList(50, err);
        assertEquals("55", err.getErrMsg());
        assertEquals(5, page.length);
        PcsCloud.Device d = PcsCloud.device("2050");
        // In share lists, devID carries the shareid, devStreamID the owner's uk and devShare the
        // device id.
        assertEquals(d.shareid, page[0].devID);
        assertEquals(bob.uk, page[0].devStreamID);
        assertEquals("2050", page[0].devShare);

        // Subscribing and then unsubscribing empties the favourites list, which gives null with
        // code 0. An unknown share fails with "device not exist".
        assertTrue(pcs.favoriteCam(tok, d.shareid, bob.uk, err, true));
        baiduDevStruct[] fav = pcs.getFavDevList(tok, err);
        assertEquals(1, fav.length);
        assertEquals("2050", fav[0].devShare);
        assertTrue(pcs.favoriteCam(tok, d.shareid, bob.uk, err, false));
        assertNull(pcs.getFavDevList(tok, err));
        assertEquals(0, err.getErrCode());
        assertFalse(pcs.favoriteCam(tok, "nosuchshare", bob.uk, err, true));
        assertEquals("device not exist", err.getErrMsg());

        // After the app's s field changes, the share list fails with code 31326.
        PcsCloud.apps.get("cmsApiKeyStandin").s = "another secret";
        assertNull(pcs.getShareDevList(0, err));
        assertEquals(31326, err.getErrCode());
    }

    @Test
    public void recordingsThumbnailsAndSeek() {
        PcsCloud.Device d = PcsCloud.addDevice(acc, "3001", "c");
        // Each recording is {start, end, alarm flag}.
        d.recordings.add(new long[]{1000000, 1004000, 1});
        d.recordings.add(new long[]{1010000, 1010600, 0});
        d.thumbnails.put(1000100L, "http://t/1");
        d.thumbnails.put(1000200L, "http://t/2");
        d.thumbnails.put(1000500L, "http://t/3");

        // With true, the 4000 s alarm recording is cut into 1800 s pieces: 1800, 1800 and 400. The
        // 600 s one stays whole.
        List<cmsRecStruct> segs = pcs.getPlayList(tok, "3001", 1000000, 1020000, true);
        long[][] want = {{1000000, 1001800}, {1001800, 1003600}, {1003600, 1004000}, {1010000, 1010600}};
        assertEquals(want.length, segs.size());
        for (int i = 0; i < want.length; i++) {
            assertEquals(want[i][0], segs.get(i).rec_start_time);
            assertEquals(want[i][1], segs.get(i).rec_end_time);
            assertEquals(i < 3, segs.get(i).rec_alarm);
            assertEquals(d.streamId, segs.get(i).rec_stream_id);
        }
        // With false, the entry is cut at the queried end, 1003000.
        ArrayList<cmsRecStruct> whole = pcs.getPlayList(tok, "3001", 1002000, 1003000, false);
        assertEquals(1, whole.size());
        assertEquals(1003000, whole.get(0).rec_end_time);
        assertNull(pcs.getPlayList(tok, "9999", 0, 1, true));
        assertEquals("https://pcs.baidu.com/rest/2.0/pcs/device?method=vod&access_token=" + tok
                + "&deviceid=3001&device_type=1&st=1000000&et=1004000", pcs.getVodUrl(tok, "3001", 1000000, 1004000));
        // The seek moves to the start of the next recording. Past the last one, it returns the
        // asked time.
        assertEquals(1010000, pcs.getVodSeek(tok, "3001", 1005000));
        assertEquals(1020000, pcs.getVodSeek(tok, "3001", 1020000));   // past the last recording

        // Asking at 1000050 yields the thumbnail at 1000100. 1000300 gives null even though one
        // exists at 1000500.
        cmsThumbnailStruct t = pcs.getRecThumbnail(tok, "3001", 1000050);
        assertEquals("3001", t.dev_ID);
        assertEquals(1000100, t.thumbnail_time);
        assertEquals("http://t/1", t.thumbnail_url);
        assertNull(pcs.getRecThumbnail(tok, "3001", 1000300));
        assertEquals(2, pcs.getThumbnail(tok, "3001", 1000000, 1000300).size());

        // times go out shifted by iTzOffset and come back without it
        cmsUtils.iTzOffset = 3600;
        try {
            assertEquals(1000100 - 3600, pcs.getRecThumbnail(tok, "3001", 1000050 - 3600).thumbnail_time);
        } finally {
            cmsUtils.iTzOffset = 0;
        }
    }

    @Test
    public void clipsToTheCloudDrive() throws Exception {
        PcsCloud.Device d = PcsCloud.addDevice(acc, "4001", "c");
        d.recordings.add(new long[]{1000000, 1000048, 0});
        // The clip range 999990 to 1000100 covers the whole 48 s recording. isExistFile for a
        // missing name also sets code -1.
        assertTrue(pcs.startClip(tok, "4001", 999990, 1000100, "door", err));
        assertTrue(pcs.isExistFile(tok, "door", err));
        assertFalse(pcs.isExistFile(tok, "window", err));
        assertEquals(-1, err.getErrCode());

        baiduFileStruct[] files = pcs.getMyclip(tok, 0, err);
        assertEquals(1, files.length);
        assertEquals("door.mp4", files[0].strName);
        // 48 × 32 KiB is 1536 KiB, shown as 1.50M.
        assertEquals("1.50M", files[0].strSize);   // 48 s at 32 KiB/s
        assertEquals(cmsUtils.timeStamp2Date(acc.clips.get(0).ctime), files[0].strCtime);
        assertEquals("door", new JSONObject(pcs.getClipStatus(tok, "4001", true, err)).getJSONArray("list")
                .getJSONObject(0).getString("name"));
        // getClipStatus sets code 200. With false, "used" reports 48 seconds' worth of CLIP_RATE.
        assertEquals(200, err.getErrCode());
        assertEquals(48 * PcsCloud.CLIP_RATE, new JSONObject(pcs.getClipStatus(tok, "4001", false, err)).getLong("used"));

        HttpURLConnection c = HttpRequestUtil.sendGetRequest(pcs.getPcsThumbnailUrl(tok, "door.mp4"), null, null);
        assertEquals(200, c.getResponseCode());
        assertEquals(0xFF, c.getInputStream().read());   // a JPEG

        // The same name again fails with 31061, and a range with no recording fails with 31357.
        assertFalse(pcs.startClip(tok, "4001", 999990, 1000100, "door", err));
        assertEquals(31061, err.getErrCode());
        assertFalse(pcs.startClip(tok, "4001", 2000000, 2000100, "empty", err));
        assertEquals(31357, err.getErrCode());
        // An account without clips gives null and "no file".
        assertNull(pcs.getMyclip(PcsCloud.addAccount("bob").accessToken, 0, err));
        assertEquals("no file", err.getErrMsg());
    }

    @Test
    public void tokensAndUser() {
        // getTokenFromPCS returns the app account's access and refresh tokens.
        String[] tokens = pcs.getTokenFromPCS(err);
        PcsCloud.Account app = PcsCloud.apps.get("cmsApiKeyStandin").account;
        assertArrayEquals(new String[]{app.accessToken, app.refreshToken}, tokens);
        assertEquals(0, err.getErrCode());
        // getTokenFromIermu gives null until PcsCloud.vendorAccount is set.
        assertNull(pcs.getTokenFromIermu());
        PcsCloud.vendorAccount = acc;
        assertEquals(tok, pcs.getTokenFromIermu());
        assertEquals("alice", pcs.getUserInfo(tok));
        // A bad token makes getUserInfo return the error JSON with code 110.
        assertTrue(pcs.getUserInfo("21.bad").contains("\"error_code\":110"));

        // After the app's c field changes, the token fetch fails with 31326.
        PcsCloud.apps.get("cmsApiKeyStandin").c = "other app";
        assertNull(pcs.getTokenFromPCS(err));
        assertEquals(31326, err.getErrCode());
    }
}
