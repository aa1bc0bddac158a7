/*
 * Checks that startActivity reads the stored start view from SharedPrefs, finishes itself and
 * starts the matching screen. MAIN_VIEW leads to myCamActivity, EVENT_VIEW to AlarmActivity with
 * the natid passed on, and LOGACCOUNT_VIEW to SetupDevActivity with code "pcs".
 */
package com.cms.iermu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.cms.iermu.baidu.push.AlarmActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.CloudServer;

/**
 * The camera part's launcher opens the screen the stored settings name.
 */
@RunWith(RobolectricTestRunner.class)
public class startActivityTest {

	/**
	 * Stores an encoded token and the given start view, then builds startActivity with a natid
	 * extra. The activity must finish at once, and the intent it started is returned for checking.
	 */
	Intent launch(String startView) {
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("SharedPrefs", Context.MODE_PRIVATE).edit()
				.putString("access_token", cmsUtils.newStr("21.0123456789abcdef0123456789abcdef")).putString("startActivity", startView).commit();
		startActivity act = Robolectric.buildActivity(startActivity.class, new Intent().putExtra("natid", "137893183751")).setup().get();
		assertTrue(act.isFinishing());
		return shadowOf(act).getNextStartedActivity();
	}

	@Test
	public void opensTheScreenOfTheStoredStartView() throws Exception {
		CloudServer.start();
		assertEquals(myCamActivity.class.getName(), launch("MAIN_VIEW").getComponent().getClassName());
		Intent event = launch("EVENT_VIEW");
		assertEquals(AlarmActivity.class.getName(), event.getComponent().getClassName());
		assertEquals("137893183751", event.getStringExtra("natid"));
		Intent signIn = launch("LOGACCOUNT_VIEW");
		assertEquals(SetupDevActivity.class.getName(), signIn.getComponent().getClassName());
		assertEquals("pcs", signIn.getStringExtra("code"));
	}
}
