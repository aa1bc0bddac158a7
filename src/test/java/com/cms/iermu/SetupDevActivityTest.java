package com.cms.iermu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cylelor.hao.yasm.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import standin.CameraLan;
import standin.CloudServer;
import standin.CmsCamera;
import standin.OAuthCloud;
import standin.PcsCloud;

/**
 * The setup wizard as the app runs it: the cloud stand-in, the simulated cameras with their access
 * points and LAN side, and the phone's Wi-Fi (Air).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepClock.class)
public class SetupDevActivityTest {
	static long s_n;
	Context app;
	Air air;
	Air.Ap home;
	PcsCloud.Account acc;
	SetupDevActivity act;

	@Before
	public void setUp() throws Exception {
		CloudServer.start();
		PcsCloud.reset();
		acc = PcsCloud.apps.get("cmsApiKeyStandin").account;
		app = RuntimeEnvironment.getApplication();
		air = new Air();
		home = air.home("HomeNet", "homepass1", "[WPA2-PSK-CCMP][ESS]", -60, "192.168.1.");
		air.onSaved(home);
	}

	/** A fresh device id whose MAC gives it back (third MAC byte below 0x80). */
	static String newId() {
		return Long.toString(0x00201b130100L + 7 * ++s_n);
	}

	SetupDevActivity start(String... extras) {
		Intent intent = new Intent(app, SetupDevActivity.class);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		act = Robolectric.buildActivity(SetupDevActivity.class, intent).setup().get();
		return act;
	}

	/** Lets the cloud, the cameras, the Wi-Fi and the screen work, 100 ms of screen time a round, until cond holds. */
	void waitFor(Callable<Boolean> cond) throws Exception {
		for (int i = 0; i < 3000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			air.step();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (cond.call()) {
				return;
			}
			Thread.sleep(5);
		}
		fail("timed out");
	}

	static String s(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	static String text(View v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView && v.isShown()) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(text(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	/** The showing dialog whose texts contain the text, once it is there. */
	AlertDialog dialog(final String want) throws Exception {
		final AlertDialog[] d = new AlertDialog[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (Dialog x : ShadowDialog.getShownDialogs()) {
					if (x.isShowing() && x instanceof AlertDialog && text(x.getWindow().getDecorView()).contains(want)) {
						d[0] = (AlertDialog) x;
					}
				}
				return d[0] != null;
			}
		});
		return d[0];
	}

	static void press(AlertDialog d, int which) {
		d.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void pick(Dialog d, int position) {
		ListView lv = find(d.getWindow().getDecorView(), ListView.class);
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static <T> T find(View v, Class<T> cls) {
		if (cls.isInstance(v)) {
			return cls.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), cls);
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	/** Starts the wizard in add mode on a new account, waits for the camera in range and names it. */
	void foundAndNamed(String id, String name) throws Exception {
		start("code", "pcs");
		final TextView scan = (TextView) act.findViewById(R.id.textTipScan);
		waitFor(() -> scan.getText().toString().equals("ID:" + id));
		act.findViewById(R.id.btnScanWifi).performClick();
		AlertDialog naming = dialog(s(R.string.dev_name_tip));
		EditText et = find(naming.getWindow().getDecorView(), EditText.class);
		assertEquals(s(R.string.my_cam), et.getText().toString());
		et.setText(name);
		press(naming, DialogInterface.BUTTON_POSITIVE);
	}

	/** Picks the home network in the Wi-Fi list and opens the password dialog. */
	AlertDialog passwordFor(Air.Ap net) throws Exception {
		AlertDialog list = dialog(net.ssid);
		ListView lv = find(list.getWindow().getDecorView(), ListView.class);
		int pos = -1;
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.wifiText)).getText().equals(net.ssid)) {
				pos = i;
			}
		}
		pick(list, pos);
		return dialog("SSID: " + net.ssid);
	}

	@Test
	public void addsACameraAutomatically() throws Exception {
		String id = newId();
		air.camera(id, -50);
		foundAndNamed(id, "Hall");
		AlertDialog pwd = passwordFor(home);
		((EditText) pwd.findViewById(R.id.et_ignore_wifi)).setText("homepass1");
		press(pwd, DialogInterface.BUTTON_POSITIVE);

		AlertDialog result = dialog(s(R.string.tip_ipc_set_token_ok));
		assertTrue(text(result.getWindow().getDecorView()).contains(s(R.string.tip_dev_set_desc) + "Hall\n"
				+ s(R.string.cms_dev_id) + id));
		PcsCloud.Device d = acc.devices.get(id);
		assertEquals("Hall", d.description);
		CmsCamera cam = CmsCamera.get(id);
		byte[] token = cam.block(39);
		assertEquals(acc.accessToken, new String(token, 0, acc.accessToken.length()));
		assertEquals(acc.refreshToken, new String(token, 80, acc.refreshToken.length()));
		assertEquals(d.streamId, new String(token, 160, d.streamId.length()));
		byte[] wifi = CameraLan.wifi(id);
		assertEquals("HomeNet", new String(wifi, 1, 7));
		assertEquals("homepass1", new String(wifi, 65, 9));
		assertEquals(0, wifi[0]);
		assertEquals("HomeNet", air.current.ssid);

		press(result, DialogInterface.BUTTON_POSITIVE);
		Intent next = shadowOf(act).getNextStartedActivity();
		assertEquals(myCamActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(id, next.getStringExtra("scan_dev"));
		assertEquals(d.streamId, next.getStringExtra("scan_dev_streamid"));
		assertTrue(act.isFinishing());
	}
}
