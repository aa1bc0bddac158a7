/*
 * Checks the static helpers of cmsUtils under Robolectric. The areas covered are string splitting,
 * byte and number conversions, the JSON form of a user command, the stored-token encoding,
 * resource lookup, a file write, reading the IMSI and keeping an AlertDialog open. Each test calls
 * the helpers directly with fixed inputs and compares the results with expected values, so the
 * tests share nothing but the Robolectric application.
 */
package com.cms.iermu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.telephony.TelephonyManager;

import com.cylelor.hao.yasm.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class cmsUtilsTest {
    @Test
    public void splitTakesTheSeparatorLiterallyAndKeepsEmptyParts() {
        // A leading separator gives an empty first part. The separator "." is matched as a plain
        // character, not a regex, so "1.2.3." splits into four parts with a trailing empty one.
        assertArrayEquals(new String[]{"", "apps", "iermu", "clip", "a.mp4"}, cmsUtils.split("/apps/iermu/clip/a.mp4", "/"));
        assertArrayEquals(new String[]{"1", "2", "3", ""}, cmsUtils.split("1.2.3.", "."));
        assertArrayEquals(new String[]{"ab"}, cmsUtils.split("ab", ","));
    }

    @Test
    public void byteAndNumberHelpers() throws Exception {
        byte[] b = cmsUtils.htonl(0x12345678);
        assertArrayEquals(new byte[]{0x12, 0x34, 0x56, 0x78}, b);
        assertEquals(0x12345678, cmsUtils.ByteArrayToint(b));
        // Reading four bytes from offset 1 skips the 9 and gives 0xFFFFFFFE, which is -2 as a
        // signed int.
        assertEquals(-2, cmsUtils.ByteArrayToint(new byte[]{9, -1, -1, -1, -2}, 1));
        assertEquals(0x1234, cmsUtils.ByteArrayToshort(new byte[]{0x12, 0x34}));
        // Offset 2 reads the bytes -1 and -2 as 0xFFFE, the signed short -2.
        assertEquals(-2, cmsUtils.decodeShort(new byte[]{0, 0, -1, -2}, 2));
        // Hex digits are accepted in either case, and two characters make one byte.
        assertArrayEquals(new byte[]{(byte) 0xab, 0x0c}, cmsUtils.hexStringToBytes("Ab0C"));
        assertEquals(0, cmsUtils.hexStringToBytes("").length);
        // The int's lowest byte becomes the first part of the address: 0xc0=192, 0xa8=168,
        // 0x3a=58, 0x01=1.
        assertEquals("192.168.58.1", cmsUtils.intToIp(0x013aa8c0));
        assertTrue(cmsUtils.isNumeric("1024"));
        assertFalse(cmsUtils.isNumeric("10k"));
        // A null input falls back to the given default of 0.
        assertEquals(0, cmsUtils.toint(null, 0));
        // The expected 1 equals 5 (binary 101) with the 4 bit cleared.
        assertEquals(1, cmsUtils.setOption(5, 4, false));

        // "params" comes back as a hex string that hexStringToBytes turns back into the original
        // three bytes, and param_len counts bytes, not hex characters.
        JSONObject cmd = new JSONObject(cmsUtils.getUserCmdJSON((byte) 75, (byte) 43, new byte[]{(byte) 0x81, 0, 1}));
        assertEquals(75, cmd.getInt("main_cmd"));
        assertEquals(43, cmd.getInt("sub_cmd"));
        assertEquals(3, cmd.getInt("param_len"));
        assertArrayEquals(new byte[]{(byte) 0x81, 0, 1}, cmsUtils.hexStringToBytes(cmd.getString("params")));
        // A null parameter array gives a param_len of 0 rather than an error.
        assertEquals(0, new JSONObject(cmsUtils.getUserCmdJSON(72, 12, null)).getInt("param_len"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", cmsUtils.MD5("abc"));
    }

    @Test
    public void storedTokenRoundTrip() {
        String token = "21.5f3c0a9e2b7d4e1f8a6c";
        // newStr must change the token and getMyKey must undo it; an encoded null decodes to the
        // empty string.
        assertNotEquals(token, cmsUtils.newStr(token));
        assertEquals(token, cmsUtils.getMyKey(cmsUtils.newStr(token)));
        assertEquals("", cmsUtils.getMyKey(cmsUtils.newStr(null)));
    }

    @Test
    public void appResourcesKeysAndFiles() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // getRes resolves a resource id from its name and type, and returns 0 for an unknown name.
        assertEquals(R.string.app_name, cmsUtils.getRes(app, "app_name", "string"));
        assertEquals(0, cmsUtils.getRes(app, "no_such_name", "string"));
        assertEquals("cmsApiKeyStandin", cmsUtils.getMetaValue("a"));
        assertEquals("cms7001", cmsUtils.getMetaValue(""));
        // The data lands in cms_data.txt in the app's files directory and reads back unchanged as
        // UTF-8.
        cmsUtils.writeDataToFile("112233445566");
        assertEquals("112233445566", new String(Files.readAllBytes(new File(app.getFilesDir(), "cms_data.txt").toPath()), "UTF-8"));

        // Without READ_PHONE_STATE getIMSI returns null instead of throwing. Once the permission
        // is granted and the shadow TelephonyManager has a subscriber id, that id is returned.
        assertNull(cmsUtils.getIMSI(app));   // no phone permission
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Shadows.shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId("460001234567890");
        assertEquals("460001234567890", cmsUtils.getIMSI(app));
    }

    @Test
    public void setDlgShowKeepsTheDialogOpenOrLetsItClose() {
        AlertDialog dlg = new AlertDialog.Builder(Robolectric.setupActivity(android.app.Activity.class))
                .setPositiveButton("ok", null).create();
        dlg.show();
        // With true, a click on the positive button leaves the dialog showing; with false, the
        // same click dismisses it. The main looper is idled after each click so that any posted
        // dismiss runs before the check.
        cmsUtils.setDlgShow(dlg, true);
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(dlg.isShowing());
        cmsUtils.setDlgShow(dlg, false);
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dlg.isShowing());
        // A null dialog must be accepted without throwing.
        cmsUtils.setDlgShow(null, true);
    }
}
