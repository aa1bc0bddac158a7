/*
 * Checks that Settings fetches a token from the cloud when the preferences hold none, and that
 * saved fields load back. Each test first starts CloudServer and resets PcsCloud, so the app's
 * account and its token are fresh. Both tests work on the application's "SharedPrefs" file.
 */
package com.cms.iermu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.CloudServer;
import standin.PcsCloud;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    SharedPreferences sp;

    @Before
    public void setUp() throws Exception {
        CloudServer.start();
        PcsCloud.reset();
        sp = RuntimeEnvironment.getApplication().getSharedPreferences("SharedPrefs", Context.MODE_PRIVATE);
    }

    @Test
    public void withoutStoredTokenFetchesOneFromTheCloudAndStoresIt() throws Exception {
        Settings s = Settings.createFromSharedPreferences(sp);
        // The loop polls up to 200 times at 20 ms, about four seconds, for the stored token to
        // appear, and it ends at once if the token is already there.
        for (int i = 0; i < 200 && !sp.contains("access_token"); i++) {
            Thread.sleep(20);
        }
        String token = PcsCloud.apps.get("cmsApiKeyStandin").account.accessToken;
        assertEquals(token, s.getAccessToken());
        // The stored string differs from the plain token, and cmsUtils.getMyKey turns it back, so
        // the preference holds an encoded form of the token.
        assertNotEquals(token, sp.getString("access_token", ""));
        assertEquals(token, cmsUtils.getMyKey(sp.getString("access_token", "")));
        assertEquals(Settings.START_ACTIVITY.LOGACCOUNT_VIEW, s.getStartActivity());
    }

    @Test
    public void savedSettingsLoadBack() {
        Settings s = new Settings();
        s.setStartActivity(Settings.START_ACTIVITY.MAIN_VIEW);
        s.setAccessToken("21.0123456789abcdefghij");
        s.setShowMenuTip(false);
        s.setTitleH(48);
        s.setPushT(1700000000L);
        s.saveToSharedPreferences(sp);
        // Changing s after the save shows that t takes its values from the preferences and not
        // from s.
        s.setAccessToken(null);
        s.setTitleH(0);

        Settings t = Settings.createFromSharedPreferences(sp);
        assertEquals("21.0123456789abcdefghij", t.getAccessToken());
        assertEquals(Settings.START_ACTIVITY.MAIN_VIEW, t.getStartActivity());
        assertFalse(t.getShowMenuTip());
        assertEquals(48, t.getTitleH());
        assertEquals(1700000000L, t.getPushT());
    }
}
