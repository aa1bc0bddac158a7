/*
 * Drives myCamActivity under Robolectric against the local CloudServer, the PcsCloud account model
 * and the simulated CmsCamera devices. setUp resets the cloud and stores the account's encoded
 * token and start view in SharedPrefs. It then registers one device named "Door" in both the cloud
 * and CmsCamera. Each test starts the activity with start() and waits for the list to fill. It
 * opens menu entries with entry() and finds their dialogs with dialog(), which searches only
 * dialogs shown after the count entry() records. Answers arrive from background work, so waitFor
 * polls while idling the main looper.
 */
package com.cms.iermu;

import static com.cms.iermu.SetupDevActivityTest.open;
import static com.cms.iermu.SetupDevActivityTest.press;
import static com.cms.iermu.SetupDevActivityTest.s;
import static com.cms.iermu.SetupDevActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cylelor.hao.yasm.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.CloudServer;
import standin.CmsCamera;
import standin.PcsCloud;

/**
 * The camera list and its device menu as the app runs them, against the cloud stand-in and the
 * simulated cameras behind the camera SDK stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepClock.class)
public class myCamActivityTest {
	Context app;
	PcsCloud.Account acc;
	PcsCloud.Device door;
	myCamActivity act;
	ListView list;
	/**
	 * Number of shown dialogs when the last menu entry was clicked; dialog() searches only the
	 * dialogs after this index.
	 */
	int dialogs;

	@Before
	public void setUp() throws Exception {
		CloudServer.start();
		PcsCloud.reset();
		app = RuntimeEnvironment.getApplication();
		acc = PcsCloud.apps.get("cmsApiKeyStandin").account;
		// The token is stored through cmsUtils.newStr, the same encoding that getMyKey reverses.
		app.getSharedPreferences("SharedPrefs", Context.MODE_PRIVATE).edit()
				.putString("access_token", cmsUtils.newStr(acc.accessToken)).putString("startActivity", "MAIN_VIEW").commit();
		door = PcsCloud.addDevice(acc, SetupDevActivityTest.newId(), "Door");
		// The device must exist in the cloud account and in CmsCamera, so that the list shows it
		// and menu commands have a camera to reach.
		CmsCamera.add(door.deviceid);
	}

	/**
	 * Polls up to 1000 times with 10 ms sleeps, about 10 s in all. The main looper is idled before
	 * each check so that callbacks posted from background threads run. The test fails on timeout.
	 */
	static void waitFor(Callable<Boolean> cond) throws Exception {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.call()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("timed out");
	}

	/**
	 * Extras are given as key, value pairs in order, so their count must be even.
	 */
	void start(String... extras) throws Exception {
		Intent intent = new Intent(app, myCamActivity.class);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		act = Robolectric.buildActivity(myCamActivity.class, intent).setup().get();
		list = SetupDevActivityTest.find(act.getWindow().getDecorView(), ListView.class);
		// The list fills only after the cloud answers, so every test waits for at least one row.
		waitFor(() -> list.getAdapter().getCount() > 0);
	}

	TextView row(int i) {
		// Builds the row view fresh from the adapter, so its text and colour follow the current
		// data even without layout.
		return (TextView) list.getAdapter().getView(i, null, list);
	}

	/** A dialog opened after the last one asked for, holding the text. */
	AlertDialog dialog(final String want) throws Exception {
		final AlertDialog[] d = new AlertDialog[1];
		waitFor(() -> {
			// Only dialogs after the recorded count are searched, and the last open match wins, so
			// an older dialog with the same text is never returned.
			for (Dialog x : ShadowDialog.getShownDialogs().subList(dialogs, ShadowDialog.getShownDialogs().size())) {
				if (x instanceof AlertDialog && open(x) && text(x.getWindow().getDecorView()).contains(want)) {
					d[0] = (AlertDialog) x;
				}
			}
			return d[0] != null;
		});
		return d[0];
	}

	/** Opens the device menu of the first camera and runs the entry named so. */
	void entry(String name) throws Exception {
		// The count is taken before the item click and again after the menu opens, so the menu
		// itself is left out of later dialog() searches.
		dialogs = ShadowDialog.getShownDialogs().size();
		list.performItemClick(row(0), 0, 0);
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		dialogs = ShadowDialog.getShownDialogs().size();
		// The item is found by comparing the menu's items with the string resource named name,
		// resolved through cmsUtils.getRes.
		shadowOf(menu).clickOnItem(java.util.Arrays.asList(shadowOf(menu).getItems()).indexOf(app.getString(cmsUtils.getRes(app, name, "string"))));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static android.view.View withText(android.view.View v, String t) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(t)) {
			return v;
		}
		for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
			android.view.View f = withText(((android.view.ViewGroup) v).getChildAt(i), t);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	@Test
	public void listsTheAccountsCamerasAndAddsOne() throws Exception {
		// The scan extras add a second row next to the account's single device. The account's
		// camera shows in black and the second row in red.
		start("scan_dev", "137893184001", "scan_dev_streamid", "s1");
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Door\n" + s(R.string.cms_dev_id) + door.deviceid, row(0).getText().toString());
		assertEquals(0xFF000000, row(0).getCurrentTextColor());
		assertEquals(0xFFFF0000, row(1).getCurrentTextColor());
		assertEquals(s(R.string.mycam_tip), ((TextView) SetupDevActivityTest.find(act.getWindow().getDecorView(), TextView.class)).getText().toString());

		// The first Button leads to SetupDevActivity with code "pcs" and an add_new_dev extra.
		SetupDevActivityTest.find(act.getWindow().getDecorView(), android.widget.Button.class).performClick();
		Intent add = shadowOf(act).getNextStartedActivity();
		assertEquals(SetupDevActivity.class.getName(), add.getComponent().getClassName());
		assertEquals("pcs", add.getStringExtra("code"));
		assertNotNull(add.getStringExtra("add_new_dev"));
	}

	@Test
	public void deviceMenuEntriesReachTheCamera() throws Exception {
		start();
		CmsCamera cam = CmsCamera.get(door.deviceid);
		entry("dev_info");
		// The info dialog is found by its model text and must show the device id after "SN".
		assertTrue(text(dialog("IPC-720P").getWindow().getDecorView()).contains("SN" + door.deviceid));
		entry("dev_ver_update");
		dialog(s(R.string.dev_ver_update_ask));
		entry("dev_rec_set_onoff");
		dialog(s(R.string.dev_rec_set_onoff));
		entry("dev_set_codec");
		dialog(s(R.string.cms_codec_audio_close));
		entry("dev_set_infrared");
		dialog(s(R.string.tip_inout_mode_title));
		entry("dev_param_ad_led_set");
		dialog(s(R.string.dev_param_ad_led_on));
		entry("cms_net_emailset");
		dialog(s(R.string.cms_net_emailset));
		entry("dev_alarm_push");
		waitFor(() -> s(R.string.tip_push_start_ch).equals(ShadowToast.getTextOfLatestToast()));
		// Every entry opened above must have sent its command to the camera; each string is one
		// command as CmsCamera records it.
		for (String cmd : new String[]{"74/3", "74/47", "74/43", "74/5", "74/41", "74/12", "74/44"}) {
			assertTrue(cmd, cam.commands().contains(cmd));
		}

		// switched off: the list is read again (4112)
		entry("dev_on_off");
		AlertDialog onOff = dialog(s(R.string.dev_dev_set_off));
		((RadioButton) withText(onOff.getWindow().getDecorView(), s(R.string.dev_dev_set_off))).setChecked(true);
		press(onOff, DialogInterface.BUTTON_POSITIVE);
		press(dialog(s(R.string.dev_set_off_ask_tip)), DialogInterface.BUTTON_POSITIVE);
		AlertDialog done = dialog(s(R.string.dev_on_off_ok_tip));
		// After both confirmations, the simulated camera holds 3 in byte 2 of block 40.
		assertEquals(3, cam.block(40)[2]);
		// The description changes in the cloud before the final OK, so the reread list must show
		// the new name in row 0.
		door.description = "Front door";
		press(done, DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> row(0).getText().toString().startsWith("Front door\n"));
	}

	@Test
	public void deviceMenuEntriesReachTheCloud() throws Exception {
		start();
		entry("dev_alarm_list");
		dialog(s(R.string.alm_sel_all));
		entry("dev_myclip");
		// The clip entry opens a popup window, not a dialog, so it is checked through the shadow
		// application.
		assertNotNull(shadowOf(act.getApplication()).getLatestPopupWindow());

		entry("dev_share");
		AlertDialog share = dialog(s(R.string.share_dev_pub));
		((RadioButton) share.findViewById(R.id.share_dev_pub)).setChecked(true);
		press(share, DialogInterface.BUTTON_POSITIVE);
		press(dialog(s(R.string.tip_share_dev_pub_msg)), DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> s(R.string.tip_share_ok).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", door.share);

		entry("dev_reset_wifi");
		// Resetting Wi-Fi hands the device id and stream id over to SetupDevActivity.
		Intent reset = shadowOf(act).getNextStartedActivity();
		assertEquals(SetupDevActivity.class.getName(), reset.getComponent().getClassName());
		assertEquals(door.deviceid, reset.getStringExtra("deviceid"));
		assertEquals(door.streamId, reset.getStringExtra("stream_id"));
		assertNotNull(reset.getStringExtra("reset_dev_wifi"));

		entry("dev_del");
		// Deleting the device removes it from the account and empties the list, and the tip text
		// then switches to mycam_none.
		waitFor(() -> s(R.string.tip_dev_del_ok).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(acc.devices.get(door.deviceid));
		waitFor(() -> list.getAdapter().getCount() == 0);
		assertEquals(s(R.string.mycam_none), ((TextView) SetupDevActivityTest.find(act.getWindow().getDecorView(), TextView.class)).getText().toString());
	}
}
