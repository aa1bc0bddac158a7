/*
 * Drives SetupDevActivity under Robolectric against CloudServer, PcsCloud, CmsCamera, CameraLan
 * and the Air model of the phone's Wi-Fi. The tests assert what the wizard leaves on screen, in
 * the account, in camera blocks and in preferences. Each test builds networks with air.home and
 * air.camera, then starts the activity with intent extras through start or foundAndNamed. It moves
 * everything on through waitFor, which idles the main looper, steps Air and advances screen time
 * 100 ms per round. Dialogs are looked up by their shown text. stopTickers ends each started setup
 * so its ticker thread does not outlive the test.
 */
package com.cms.iermu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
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
	/**
	 * Static, so ids from newId stay distinct across all tests run in one JVM.
	 */
	static long s_n;
	Context app;
	Air air;
	Air.Ap home;
	/**
	 * This is the account of the app's own PcsCloud entry, so devices registered by the wizard
	 * under the "pcs" code land here.
	 */
	PcsCloud.Account acc;
	SetupDevActivity act;
	/**
	 * Every activity that start creates is recorded here, so stopTickers can end setups that a
	 * test leaves midway.
	 */
	final List<SetupDevActivity> started = new ArrayList<SetupDevActivity>();

	@Before
	public void setUp() throws Exception {
		CloudServer.start();
		// The reset gives each test a fresh set of accounts and devices, so registrations do not
		// carry over between tests.
		PcsCloud.reset();
		acc = PcsCloud.apps.get("cmsApiKeyStandin").account;
		app = RuntimeEnvironment.getApplication();
		air = new Air();
		// The arguments are SSID, password, capability string as a Wi-Fi scan reports it, signal
		// level and address prefix. The static-address fields are later prefilled from
		// "192.168.1.".
		home = air.home("HomeNet", "homepass1", "[WPA2-PSK-CCMP][ESS]", -60, "192.168.1.");
		// Tests later expect the phone to be back on HomeNet after a setup ends.
		air.onSaved(home);
	}

	/**
	 * The wizard's one-second ticker stops when a setup ends; setups a test leaves midway are
	 * stopped here so it does not tick on into the next tests.
	 */
	@After
	public void stopTickers() throws Exception {
		// Reflection sets m_SetIpcStep to 30 on each started activity. Each
		// SetupDevActivity$TimeThread found among live threads is then joined for up to 5 s.
		Field step = SetupDevActivity.class.getDeclaredField("m_SetIpcStep");
		step.setAccessible(true);
		for (SetupDevActivity a : started) {
			step.setInt(a, 30);
		}
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getName().endsWith("SetupDevActivity$TimeThread")) {
				t.join(5000);
			}
		}
	}

	/** A fresh device id whose MAC gives it back (third MAC byte below 0x80). */
	static String newId() {
		// Pre-increment means the first call returns base + 7, the second base + 14, and so on, as
		// decimal strings.
		return Long.toString(0x00201b130100L + 7 * ++s_n);
	}

	SetupDevActivity start(String... extras) {
		Intent intent = new Intent(app, SetupDevActivity.class);
		// The extras come as key, value pairs, so the array needs an even length.
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		// setup() runs the activity through create, start and resume, so the wizard's start-up
		// work has begun when this returns.
		act = Robolectric.buildActivity(SetupDevActivity.class, intent).setup().get();
		started.add(act);
		return act;
	}

	/** Lets the cloud, the cameras, the Wi-Fi and the screen work, 100 ms of screen time a round, until cond holds. */
	void waitFor(Callable<Boolean> cond) throws Exception {
		// There are at most 3000 rounds of 100 ms of looper time, so the screen clock can move up
		// to 300 s before the test fails.
		for (int i = 0; i < 3000; i++) {
			// Idling first delivers work posted by background threads to the views before Air
			// takes its next step.
			shadowOf(Looper.getMainLooper()).idle();
			air.step();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (cond.call()) {
				return;
			}
			// The short real pause lets the wizard's background threads progress. Their
			// SystemClock.sleep runs at a fifth of the asked time under RealSleepClock.
			Thread.sleep(5);
		}
		fail("timed out");
	}

	static String s(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/**
	 * Depth-first, each shown TextView's text is followed by a newline. This is why tests match
	 * strings such as a name followed by "\n".
	 */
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
				// All shown dialogs are scanned and the last match is kept, so a newer dialog with
				// the same text wins over an older one still attached.
				for (Dialog x : ShadowDialog.getShownDialogs()) {
					if (open(x) && x instanceof AlertDialog && text(x.getWindow().getDecorView()).contains(want)) {
						d[0] = (AlertDialog) x;
					}
				}
				return d[0] != null;
			}
		});
		return d[0];
	}

	/** On screen (a dialog kept open by cmsUtils.setDlgShow reports isShowing false). */
	static boolean open(Dialog d) {
		return d.getWindow().getDecorView().isAttachedToWindow();
	}

	/**
	 * Idling after the click runs the work the listener posted before the caller's next assertion.
	 */
	static void press(AlertDialog d, int which) {
		d.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void pick(Dialog d, int position) {
		ListView lv = find(d.getWindow().getDecorView(), ListView.class);
		// The row view is built from the adapter, and the position is passed both as the position
		// and as the id.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The search is depth-first. It returns v itself if it matches, otherwise the first match
	 * among its descendants in child order, or null.
	 */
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

	/** Starts the wizard with the token from the cloud (and the extras), waits for the camera in range and names it. */
	void foundAndNamed(String id, String name, String... extras) throws Exception {
		// "code","pcs" is put in front of the extras, so extras ("add_new_dev","add") become code,
		// pcs, add_new_dev, add.
		String[] all = Arrays.copyOf(new String[]{"code", "pcs"}, 2 + extras.length);
		System.arraycopy(extras, 0, all, 2, extras.length);
		start(all);
		final TextView scan = (TextView) act.findViewById(R.id.textTipScan);
		// The scan tip reads "ID:" plus the camera id once the search has found the camera.
		waitFor(() -> scan.getText().toString().equals("ID:" + id));
		act.findViewById(R.id.btnScanWifi).performClick();
		AlertDialog naming = dialog(s(R.string.dev_name_tip));
		EditText et = find(naming.getWindow().getDecorView(), EditText.class);
		// The naming dialog offers the string my_cam as the default name before it is replaced.
		assertEquals(s(R.string.my_cam), et.getText().toString());
		et.setText(name);
		press(naming, DialogInterface.BUTTON_POSITIVE);
	}

	/** Picks the home network in the Wi-Fi list and opens the password dialog. */
	AlertDialog passwordFor(Air.Ap net) throws Exception {
		// The dialog is found by the SSID, then the row whose wifiText equals it. The last equal
		// row wins, and pos stays -1 if none is equal.
		AlertDialog list = dialog(net.ssid);
		ListView lv = find(list.getWindow().getDecorView(), ListView.class);
		int pos = -1;
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.wifiText)).getText().equals(net.ssid)) {
				pos = i;
			}
		}
		pick(list, pos);
		// The password dialog shows "SSID: " followed by the chosen network's name.
		return dialog("SSID: " + net.ssid);
	}

	/** Types the password and starts the automatic setup. */
	static void enter(AlertDialog pwd, String password) {
		((EditText) pwd.findViewById(R.id.et_ignore_wifi)).setText(password);
		// If the input fails the wizard's checks, the dialog stays open, which
		// staticAddressIsCheckedThenWritten relies on.
		press(pwd, DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void addsACameraAutomatically() throws Exception {
		String id = newId();
		air.camera(id, -50);
		// Block 49 is preset to 0,0,0,100 so the later assertion can see the wizard write
		// 0,0,3,0xE8 in its place.
		CmsCamera.get(id).set(49, new byte[]{0, 0, 0, 100});
		foundAndNamed(id, "Hall");
		enter(passwordFor(home), "homepass1");

		AlertDialog result = dialog(s(R.string.tip_ipc_set_token_ok));
		// The result text holds tip_dev_set_desc with the name, then a newline, then cms_dev_id
		// with the id, in the order the views appear.
		assertTrue(text(result.getWindow().getDecorView()).contains(s(R.string.tip_dev_set_desc) + "Hall\n"
				+ s(R.string.cms_dev_id) + id));
		// Once the result shows, every ticker thread must have ended on its own within 2 s.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getName().endsWith("SetupDevActivity$TimeThread")) {
				t.join(2000);
				assertFalse(t.isAlive());   // the ticker ends with the setup
			}
		}
		PcsCloud.Device d = acc.devices.get(id);
		assertEquals("Hall", d.description);
		CmsCamera cam = CmsCamera.get(id);
		assertArrayEquals(new byte[]{0, 0, 0x03, (byte) 0xe8}, cam.block(49));     // reset to factory
		// Command "72/6" is not sent to a camera new to the account.
		// aCameraRegisteredBeforeKeepsItsStream shows the opposite case.
		assertFalse(cam.commands().contains("72/6"));
		// Block 39 carries the access token from offset 0, the refresh token from 80 and the
		// stream id from 160.
		byte[] token = cam.block(39);
		assertEquals(acc.accessToken, new String(token, 0, acc.accessToken.length()));
		assertEquals(acc.refreshToken, new String(token, 80, acc.refreshToken.length()));
		assertEquals(d.streamId, new String(token, 160, d.streamId.length()));
		// The Wi-Fi record has byte 0 equal to 0 here, the SSID from offset 1 and the password
		// from offset 65.
		byte[] wifi = CameraLan.wifi(id);
		assertEquals("HomeNet", new String(wifi, 1, 7));
		assertEquals("homepass1", new String(wifi, 65, 9));
		assertEquals(0, wifi[0]);
		assertEquals("HomeNet", air.current.ssid);
		SharedPreferences prefs = app.getSharedPreferences("SharedPrefs", Context.MODE_PRIVATE);
		// The preferences hold the encoded token and MAIN_VIEW, so the next launch goes to the
		// main view.
		assertEquals(acc.accessToken, cmsUtils.getMyKey(prefs.getString("access_token", "")));
		assertEquals("MAIN_VIEW", prefs.getString("startActivity", ""));

		// Confirming the result starts myCamActivity with the camera id and stream id, and
		// finishes the wizard.
		press(result, DialogInterface.BUTTON_POSITIVE);
		Intent next = shadowOf(act).getNextStartedActivity();
		assertEquals(myCamActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(id, next.getStringExtra("scan_dev"));
		assertEquals(d.streamId, next.getStringExtra("scan_dev_streamid"));
		assertTrue(act.isFinishing());
	}

	@Test
	public void signsInWithAnOAuthCodeAndTheCamerasDecide() throws Exception {
		SharedPreferences prefs = app.getSharedPreferences("SharedPrefs", Context.MODE_PRIVATE);
		// The app's token is stored encoded with cmsUtils.newStr first, so the later check shows
		// that the sign-in replaced it with alice's.
		prefs.edit().putString("access_token", cmsUtils.newStr(acc.accessToken)).commit();
		PcsCloud.App cms = PcsCloud.apps.get("cmsApiKeyStandin");
		PcsCloud.Account alice = PcsCloud.addAccount("alice");
		PcsCloud.addDevice(alice, newId(), "Door");
		// OAuthCloud.issue hands out a code for alice at the cms app. Since alice has a camera,
		// the wizard goes straight on to myCamActivity.
		start("code", OAuthCloud.issue(alice, cms, "bdconnect://success"));
		waitFor(() -> act.isFinishing());
		assertEquals(myCamActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		assertEquals(alice.accessToken, cmsUtils.getMyKey(prefs.getString("access_token", "")));
		assertEquals("MAIN_VIEW", prefs.getString("startActivity", ""));

		// an account without cameras: add mode, the search starts
		PcsCloud.Account bob = PcsCloud.addAccount("bob");
		String id = newId();
		air.camera(id, -50);
		// Bob owns no device, so the wizard stays in add mode and the search finds the camera.
		start("code", OAuthCloud.issue(bob, cms, "bdconnect://success"));
		final TextView scan = (TextView) act.findViewById(R.id.textTipScan);
		waitFor(() -> scan.getText().toString().equals("ID:" + id));
		assertEquals(View.VISIBLE, act.findViewById(R.id.btnHelp).getVisibility());
		assertEquals(bob.accessToken, cmsUtils.getMyKey(prefs.getString("access_token", "")));

		// the sign-in server out of reach: the error shows as well
		CloudServer.stop();
		try {
			start("code", "any");
			dialog(s(R.string.tip_get_dev_list_err)).dismiss();
		} finally {
			CloudServer.start();
		}

		// a code no sign-in issued: the error replaces the connecting tip
		int before = ShadowDialog.getShownDialogs().size();
		start("code", "made-up");
		dialog(s(R.string.tip_get_dev_list_err));
		for (Dialog d : ShadowDialog.getShownDialogs().subList(before, ShadowDialog.getShownDialogs().size())) {
			assertFalse(open(d) && text(d.getWindow().getDecorView()).contains(s(R.string.tip_conning_baidu)));
		}
		// A failed sign-in leaves bob's stored token in place.
		assertEquals(bob.accessToken, cmsUtils.getMyKey(prefs.getString("access_token", "")));
	}

	@Test
	public void searchOffersAChoiceAmongSeveralCameras() throws Exception {
		String far = newId(), near = newId();
		// The two cameras sit at -80 and -40. The scan tip first shows the stronger one, while row
		// 0 of the choice dialog is the weaker one, and picking it switches the tip.
		air.camera(far, -80);
		air.camera(near, -40);
		start("code", "pcs");
		AlertDialog choice = dialog(s(R.string.dev_sel_tip));
		ListView lv = find(choice.getWindow().getDecorView(), ListView.class);
		assertEquals(2, lv.getAdapter().getCount());
		TextView scan = (TextView) act.findViewById(R.id.textTipScan);
		assertEquals("ID:" + near, scan.getText().toString());
		pick(choice, 0);
		assertEquals("ID:" + far, scan.getText().toString());
	}

	@Test
	public void searchReportsWifiOffAndNoCamera() throws Exception {
		// With Wi-Fi off, the search reports tip_phone_wifi_err in a toast.
		air.wm.setWifiEnabled(false);
		start("code", "pcs");
		waitFor(() -> s(R.string.tip_phone_wifi_err).equals(ShadowToast.getTextOfLatestToast()));
		air.wm.setWifiEnabled(true);
		// A rescan with Wi-Fi on but no camera in range ends in dev_not_find and a tip_ipc_no_on
		// toast, and it leaves the Wi-Fi button visible.
		act.findViewById(R.id.btnRescanDev).performClick();
		final TextView scan = (TextView) act.findViewById(R.id.textTipScan);
		waitFor(() -> scan.getText().toString().equals(s(R.string.dev_not_find)));
		assertEquals(s(R.string.tip_ipc_no_on), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, act.findViewById(R.id.btnScanWifi).getVisibility());
	}

	@Test
	public void wifiListMarksThePhonesNetworkAndRefusesEapAndWep() throws Exception {
		// The EAP network at -70 and the WEP one at -99 join HomeNet at -60. The list holds three
		// rows, and row 0, the phone's network, is red with the lock signal-4 icon.
		air.home("Corp", "x", "[WPA2-EAP-CCMP][ESS]", -70, "10.0.0.");
		air.home("OldNet", "12345", "[WEP][ESS]", -99, "10.0.1.");
		String id = newId();
		air.camera(id, -50);
		foundAndNamed(id, "Hall");
		AlertDialog list = dialog("Corp");
		ListView lv = find(list.getWindow().getDecorView(), ListView.class);
		assertEquals(3, lv.getAdapter().getCount());
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals(0xFFFF0000, ((TextView) row.findViewById(R.id.wifiText)).getCurrentTextColor());
		assertEquals(R.drawable.ic_wifi_lock_signal_4, shadowOf(((android.widget.ImageView) row.findViewById(R.id.wifiImg)).getDrawable()).getCreatedFromResId());
		// Row 1, the EAP network, is refused with a toast. Row 2, WEP, gets a dialog whose
		// positive button finishes the wizard.
		pick(list, 1);
		assertEquals(s(R.string.tip_net_wifi_ap_sel_err), ShadowToast.getTextOfLatestToast());
		pick(list, 2);
		press(dialog(s(R.string.tip_wifi_wep_sel_err)), DialogInterface.BUTTON_POSITIVE);
		assertTrue(act.isFinishing());
	}

	@Test
	public void aWrongWifiPasswordEndsTheSetup() throws Exception {
		String id = newId();
		air.camera(id, -50);
		foundAndNamed(id, "Hall");
		enter(passwordFor(home), "homepass2");
		// After the wrong password, the phone is left on no network. The 100 s of screen time then
		// let the wizard's waiting run out before the error shows.
		waitFor(() -> air.current == null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(100));
		dialog(s(R.string.tip_wifi_pwd_err));
		assertFalse(acc.devices.containsKey(id));
	}

	@Test
	public void staticAddressIsCheckedThenWritten() throws Exception {
		String id = newId();
		air.camera(id, -50);
		foundAndNamed(id, "Gate");
		// "abc" is rejected with tip_pwd_err. The toast is reset so the next check sees a new one.
		enter(passwordFor(home), "abc");
		assertEquals(s(R.string.tip_pwd_err), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		enter(passwordFor(home), "homepass1homepass1homepass1homepass1");   // the camera takes 32 bytes
		assertEquals(s(R.string.tip_pwd_err), ShadowToast.getTextOfLatestToast());
		// check_adset with dhcp unchecked opens the static fields, prefilled from the home prefix:
		// address .100, a /24 mask and gateway .1.
		AlertDialog pwd = passwordFor(home);
		((CheckBox) pwd.findViewById(R.id.check_adset)).setChecked(true);
		((CheckBox) pwd.findViewById(R.id.check_dhcp)).setChecked(false);
		EditText ip = (EditText) pwd.findViewById(R.id.cms_net_ip);
		assertEquals("192.168.1.100", ip.getText().toString());
		assertEquals("255.255.255.0", ((EditText) pwd.findViewById(R.id.cms_net_mask)).getText().toString());
		assertEquals("192.168.1.1", ((EditText) pwd.findViewById(R.id.cms_net_gateway)).getText().toString());
		// Each malformed address, whether it has an empty part, an octet over 255 or a letter,
		// brings cms_net_ip_err and keeps the password dialog open.
		for (String bad : new String[]{"192.168.1.", "192.168.1.300", "192.168.x.7"}) {
			ip.setText(bad);
			enter(pwd, "homepass1");
			press(dialog(s(R.string.cms_net_ip_err)), DialogInterface.BUTTON_POSITIVE);
			assertTrue(open(pwd));
		}
		ip.setText("192.168.1.77");
		press(pwd, DialogInterface.BUTTON_POSITIVE);
		assertFalse(open(pwd));
		dialog(s(R.string.tip_ipc_set_token_ok));
		byte[] net = CmsCamera.get(id).block(8);
		assertArrayEquals(new byte[]{0, (byte) 192, (byte) 168, 1, 77, (byte) 255, (byte) 255, (byte) 255, 0, (byte) 192, (byte) 168, 1, 1},
				Arrays.copyOfRange(net, 3, 16));
	}

	@Test
	public void aCameraRegisteredBeforeKeepsItsStream() throws Exception {
		String id = newId();
		air.camera(id, -50);
		// The camera already belongs to acc as "Porch". The wizard keeps that name and stream over
		// the typed name, sends "72/6" and adds no second device.
		PcsCloud.Device d = PcsCloud.addDevice(acc, id, "Porch");
		foundAndNamed(id, "Other name", "add_new_dev", "add");
		enter(passwordFor(home), "homepass1");
		AlertDialog result = dialog(s(R.string.tip_ipc_set_token_ok));
		assertTrue(text(result.getWindow().getDecorView()).contains(s(R.string.tip_dev_set_desc) + "Porch\n"));
		CmsCamera cam = CmsCamera.get(id);
		assertTrue(cam.commands().contains("72/6"));
		assertEquals(d.streamId, new String(cam.block(39), 160, d.streamId.length()));
		assertEquals(1, acc.devices.size());
	}

	@Test
	public void registrationErrorsStopTheSetup() throws Exception {
		String id = newId();
		Air.Ap ap = air.camera(id, -50);
		// Since eve owns the id, registration fails with err_have. The phone goes back to HomeNet
		// and the camera never gets the Wi-Fi settings.
		PcsCloud.addDevice(PcsCloud.addAccount("eve"), id, "Eve's");
		foundAndNamed(id, "Mine");
		enter(passwordFor(home), "homepass1");
		dialog(s(R.string.tip_ipc_register_err_have));
		assertEquals("HomeNet", air.current.ssid);
		assertNull(CameraLan.wifi(id));

		// The first camera's access point is removed so the search finds only id2.
		air.aps.remove(ap);
		String id2 = newId();
		air.camera(id2, -50);
		foundAndNamed(id2, "Mine");
		AlertDialog pwd = passwordFor(home);
		// The server stops after the password dialog opens, so the failure comes at registration.
		// It is restarted in finally.
		CloudServer.stop();
		try {
			enter(pwd, "homepass1");
			dialog(s(R.string.tip_ipc_register_err_conn_pcs));
		} finally {
			CloudServer.start();
		}
		assertNull(CameraLan.wifi(id2));
	}

	@Test
	public void theCameraMustReportTheScannedId() throws Exception {
		String id = newId(), other = newId();
		Air.Ap ap = air.camera(id, -50);
		// The access point advertises id while the camera behind it reports other, so the wizard
		// shows tip_conn_ipc_fail and writes no Wi-Fi settings.
		CmsCamera.add(other);
		ap.camId = other;
		foundAndNamed(id, "Hall");
		enter(passwordFor(home), "homepass1");
		dialog(s(R.string.tip_conn_ipc_fail));
		// One more air.step lets the phone rejoin HomeNet.
		air.step();
		assertEquals("HomeNet", air.current.ssid);
		assertNull(CameraLan.wifi(other));

		// a camera that was never activated reports this id
		air.aps.remove(ap);
		air.camera("22817078135", -50);
		// The id reports the camera as never activated, so the wizard shows dev_no_activated and
		// registers nothing.
		foundAndNamed("22817078135", "New", "add_new_dev", "add");
		enter(passwordFor(home), "homepass1");
		dialog(s(R.string.tip_dev_no_activated));
		assertFalse(acc.devices.containsKey("22817078135"));
		air.step();
		assertEquals("HomeNet", air.current.ssid);
	}

	@Test
	public void manualSetupInThreeSteps() throws Exception {
		String id = newId();
		Air.Ap ap = air.camera(id, -50);
		foundAndNamed(id, "Attic");
		AlertDialog pwd = passwordFor(home);
		((CheckBox) pwd.findViewById(R.id.check_adset)).setChecked(true);
		((CheckBox) pwd.findViewById(R.id.check_auto_mode)).setChecked(true);
		enter(pwd, "homepass1");
		AlertDialog manual = dialog(s(R.string.manual_set_dev_1));
		press(manual, DialogInterface.BUTTON_POSITIVE);
		assertEquals(manual, dialog(s(R.string.manual_set_dev_2)));
		// By step 2 the device is registered, and the clipboard holds CameraLan.AP_PASSWORD for
		// joining the camera's network by hand.
		assertEquals("Attic", acc.devices.get(id).description);
		ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(CameraLan.AP_PASSWORD, clip.getPrimaryClip().getItemAt(0).getText().toString());

		// Going on while the phone is not on the camera's network brings conn_err. Its negative
		// button returns to step 2, and air.connect then joins the camera.
		press(manual, DialogInterface.BUTTON_POSITIVE);
		press(dialog(s(R.string.manual_set_dev_conn_err)), DialogInterface.BUTTON_NEGATIVE);
		air.connect(ap, -1);
		press(manual, DialogInterface.BUTTON_POSITIVE);
		dialog(s(R.string.manual_set_dev_3));
		assertEquals("HomeNet", new String(CameraLan.wifi(id), 1, 7));
		// The stream id is read over its 32-byte field and trimmed.
		assertEquals(acc.devices.get(id).streamId, new String(CmsCamera.get(id).block(39), 160, 32).trim());
		press(manual, DialogInterface.BUTTON_POSITIVE);
		dialog(s(R.string.tip_ipc_set_token_ok));
	}

	@Test
	public void resetsTheWifiOfACameraOfTheAccount() throws Exception {
		String id = newId();
		air.camera(id, -50);
		PcsCloud.Device d = PcsCloud.addDevice(acc, id, "Shed");
		Air.Ap office = air.home("Office", "officepass", "[WPA2-PSK-CCMP][ESS]", -70, "10.1.1.");
		// reset_dev_wifi with deviceid and stream_id skips naming. A find-device dialog is
		// confirmed, then Office is picked.
		start("code", "pcs", "reset_dev_wifi", "reset", "deviceid", id, "stream_id", d.streamId);
		press(dialog(s(R.string.tip_find_dev) + id), DialogInterface.BUTTON_POSITIVE);
		enter(passwordFor(office), "officepass");
		AlertDialog result = dialog(s(R.string.tip_ipc_set_token_ok));
		// In reset mode the result carries no description line, and no device is added.
		assertFalse(text(result.getWindow().getDecorView()).contains(s(R.string.tip_dev_set_desc)));
		assertEquals("Office", new String(CameraLan.wifi(id), 1, 6));
		assertEquals("officepass", new String(CameraLan.wifi(id), 65, 10));
		assertTrue(CmsCamera.get(id).commands().contains("72/6"));
		assertEquals(d.streamId, new String(CmsCamera.get(id).block(39), 160, 32).trim());
		assertEquals(1, acc.devices.size());
		assertEquals("Office", air.current.ssid);

		// without the device id a search finds nothing
		start("code", "pcs", "reset_dev_wifi", "reset");
		// The latest dialog is the tip shown at start. The test waits for it to close before
		// rescanning.
		Dialog tip = ShadowDialog.getLatestDialog();
		waitFor(() -> !open(tip));
		act.findViewById(R.id.btnRescanDev).performClick();
		TextView scan = (TextView) act.findViewById(R.id.textTipScan);
		waitFor(() -> scan.getText().toString().equals(s(R.string.dev_not_find)));
	}

	@Test
	public void helpAndLeaving() throws Exception {
		air.camera(newId(), -50);
		start("code", "pcs");
		// Help shows once the search runs. Back then goes to myCamActivity and finishes the
		// wizard.
		waitFor(() -> act.findViewById(R.id.btnHelp).getVisibility() == View.VISIBLE);
		act.findViewById(R.id.btnHelp).performClick();
		dialog(s(R.string.tip_dev_add_tip));
		act.onBackPressed();
		assertEquals(myCamActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		assertTrue(act.isFinishing());
	}
}
