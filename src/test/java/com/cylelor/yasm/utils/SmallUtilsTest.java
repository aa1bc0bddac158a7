/*
 * Checks three small helpers. MD5Encode gives a lowercase hex digest, or returns its input when
 * the charset name is unknown. The two HTTP getters are tried on the same geocoder URL and on an
 * unknown path, after CloudServer.start(). The fast-click guard is checked against its time
 * window.
 */
package com.cylelor.yasm.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cylelor.hao.yasm.idcard.utils.CommonUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.util.Scanner;

import standin.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class SmallUtilsTest {
    private static final String GEOCODER = "http://api.map.baidu.com/geocoder/v2/?location=30.5,114.3&ak=";

    @Test
    public void md5InLowerCaseHexOrTheInputOnFailure() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Utils.MD5Encode("abc", "UTF-8"));
        // A null charset name yields the same digest as UTF-8 for this ASCII input, while an
        // unknown name returns the input unchanged instead of throwing.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Utils.MD5Encode("abc", null));
        assertEquals("abc", MD5Utils.MD5Encode("abc", "no-such-charset"));
    }

    @Test
    public void httpGetsReturnTheBodyOrNothing() throws Exception {
        CloudServer.start();
        // getStreamFromURL hands back an open body stream, so the caller closes it; an unknown
        // path gives null instead.
        try (InputStream in = HttpUtils.getStreamFromURL(GEOCODER)) {
            assertEquals(101, new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getInt("status"));
        }
        assertNull(HttpUtils.getStreamFromURL("http://api.map.baidu.com/no/such/path"));
        // With a key appended the reply status is 0 where the bare URL gave 101; HttpClientUtil
        // answers a failed request with an empty string, not null.
        assertEquals(0, new JSONObject(HttpClientUtil.getUrl(GEOCODER + "k")).getInt("status"));
        assertEquals("", HttpClientUtil.getUrl("http://api.map.baidu.com/no/such/path"));
    }

    @Test
    public void fastClickGuardBlocksWithinItsWindow() {
        // A zero window never reports a fast click; the calls right after it fall inside their
        // windows and are reported as fast.
        assertFalse(CommonUtils.isFastClick(0));
        assertTrue(CommonUtils.isFastClick());
        assertTrue(CommonUtils.isFastClick(60000));
    }
}
