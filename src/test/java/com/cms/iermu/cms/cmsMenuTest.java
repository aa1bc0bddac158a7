/*
 * Drives cmsMenu's settings dialogs and commands under Robolectric, then checks what the camera
 * blocks, its flash copy and the cloud records hold afterwards. Each test gets a fresh activity,
 * camera id, MAC and BaiduCam from setUp. It opens a dialog or starts a command, then pumps the
 * main looper through waitFor until a dialog, toast or handler message appears. next() hands out
 * each newly shown alert dialog once, by recording it in seen, so a test can walk a chain of
 * dialogs in the order they open. Results come back as Got handler messages or as bytes read with
 * cam.block and cam.flash.
 */
package com.cms.iermu.cms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.baiducam.camapi.BaiduCam;
import com.cms.iermu.baidu.push.AlarmActivity;
import com.cms.iermu.baidu.push.pushutils;
import com.cms.iermu.cmsUtils;
import com.cms.iermu.ui.XListView;
import com.evvaNix.WebCamViewer.database.AlminfoRow;
import com.evvaNix.WebCamViewer.database.WebCamCamerasDb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.CloudServer;
import standin.CmsCamera;
import standin.PcsCloud;

/**
 * The device settings jobs of cmsMenu as a camera screen calls them, against the simulated camera
 * (standin.CmsCamera behind the BaiduCam stand-in) and the cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class cmsMenuTest {
	/**
	 * Static, so it keeps counting across tests and each setUp gets an id, MAC and account names
	 * unused earlier in the run.
	 */
	static int s_n;
	Activity act;
	String id;
	String mac;
	CmsCamera cam;
	BaiduCam bc;
	/**
	 * Dialogs next() has already returned, or that a test marks as not wanted, so each call yields
	 * only a dialog that opened since. It is per test instance, but it persists when camera()
	 * calls setUp again within one test.
	 */
	final List<Dialog> seen = new ArrayList<Dialog>();

	/** A host screen's handler: keeps a copy of every message. */
	static class Got extends Handler {
		/**
		 * Filled on the main thread as the looper dispatches, and polled by waitFor on the same
		 * thread.
		 */
		final List<Message> msgs = new ArrayList<Message>();

		@Override
		public void handleMessage(Message m) {
			// Stores a copy because the looper recycles the original Message once handleMessage
			// returns, which would clear what, arg1 and obj.
			msgs.add(Message.obtain(m));
		}
	}

	@Before
	public void setUp() {
		// A plain Activity is enough to host the dialogs and to resolve resources by name through
		// cmsUtils.getRes.
		act = Robolectric.buildActivity(Activity.class).setup().get();
		s_n++;
		// The id is the MAC's six bytes read as one number. For s_n = 258 the MAC is
		// "00:11:22:33:01:02" and the id is Long.toString(0x001122330102), which is the pairing
		// that deviceIdAndInfoText checks through getDevIDByMac.
		id = Long.toString(0x001122330000L + s_n);
		// s_n >> 8 and s_n & 0xff fill the last two MAC bytes, so MACs stay distinct up to 65535
		// setUps.
		mac = String.format("00:11:22:33:%02x:%02x", s_n >> 8, s_n & 0xff);
		// Registers a camera under this id, so the BaiduCam made next reaches it; ids not added,
		// such as "1" or "2", behave as offline.
		cam = CmsCamera.add(id);
		bc = new BaiduCam(id);
	}

	/** Lets the camera and the cloud answer and the screen handle it, until cond holds. */
	static void waitFor(Callable<Boolean> cond) throws Exception {
		// Up to 1500 rounds of about 10 ms, roughly 15 seconds, before the test fails with "timed
		// out".
		for (int i = 0; i < 1500; i++) {
			// Idling the main looper delivers messages and dialog work posted from the command
			// threads; without it, handlers and toasts would never fire.
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.call()) {
				return;
			}
			// Sleeping gives the background camera and cloud threads time to answer before the
			// next check.
			Thread.sleep(10);
		}
		fail("timed out");
	}

	/** The next dialog (not a progress dialog) that opens. */
	AlertDialog next() throws Exception {
		final AlertDialog[] d = new AlertDialog[1];
		waitFor(() -> {
			for (Dialog x : ShadowDialog.getShownDialogs()) {
				// Progress dialogs are skipped, so a spinner shown while a command runs is never
				// returned. If several new dialogs are showing, the one latest in the shown list
				// wins.
				if (x instanceof AlertDialog && !(x instanceof ProgressDialog) && x.isShowing() && !seen.contains(x)) {
					d[0] = (AlertDialog) x;
				}
			}
			return d[0] != null;
		});
		// Recording the dialog keeps it from being returned again, even while it stays open under
		// a confirmation dialog.
		seen.add(d[0]);
		return d[0];
	}

	static void press(AlertDialog d, int which) {
		// performClick runs the dialog's listener, and the idle then runs whatever the listener
		// posted to the main looper.
		d.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void ok(AlertDialog d) {
		press(d, DialogInterface.BUTTON_POSITIVE);
	}

	static <T extends View> List<T> views(View v, Class<T> cls, List<T> into) {
		// Walks the tree depth first, parent before children, so the index used by view() follows
		// layout order. For example, RadioButton 0 is the first radio in the dialog.
		if (cls.isInstance(v)) {
			into.add(cls.cast(v));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				views(((ViewGroup) v).getChildAt(i), cls, into);
			}
		}
		return into;
	}

	static <T extends View> T view(Dialog d, Class<T> cls, int index) {
		// Searches the whole window, so title, message and button views are counted along with the
		// custom layout.
		return views(d.getWindow().getDecorView(), cls, new ArrayList<T>()).get(index);
	}

	static Button button(Dialog d, String text) {
		for (Button b : views(d.getWindow().getDecorView(), Button.class, new ArrayList<Button>())) {
			// Matches the exact button text, so it also finds buttons inside a dialog's own layout
			// that getButton cannot reach.
			if (text.equals(b.getText().toString())) {
				return b;
			}
		}
		throw new AssertionError("no button " + text);
	}

	<T extends View> T byId(Dialog d, String name) {
		// Resolves the id by its resource name at run time through cmsUtils.getRes, and the result
		// is cast to whatever view type the caller assigns it to.
		return d.findViewById(cmsUtils.getRes(act, name, "id"));
	}

	static String message(AlertDialog d) {
		// Works only for dialogs built with a message; for others the view is absent and the cast
		// call fails.
		return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
	}

	static void toast(final String text) throws Exception {
		// Waits until the latest toast has this exact text. Tests call ShadowToast.reset first
		// when the same text may already have been shown, so an old toast cannot satisfy the wait.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The host reads a block with the background command runner. */
	cmsCmdStruct read(int sub) throws Exception {
		cmsCmdStruct c = new cmsCmdStruct();
		// Main command 74 with the sub command as block number is the read used throughout; the
		// struct comes back filled in obj.
		c.cmsMainCmd = 74;
		c.cmsSubCmd = (byte) sub;
		final Got h = new Got();
		new Thread(new SendCmdRunnable(bc, c, id, act, h)).start();
		// The runner posts exactly one message per command; what is 0 on success, and
		// commandRunnersReportFailures covers the other codes.
		waitFor(() -> h.msgs.size() == 1);
		assertEquals(0, h.msgs.get(0).what);
		return (cmsCmdStruct) h.msgs.get(0).obj;
	}

	int count(String cmd) {
		int n = 0;
		// cam.commands() logs each command the camera received as "main/sub", so count("75/5")
		// tells whether a dialog sent anything to block 5.
		for (String c : cam.commands()) {
			n += c.equals(cmd) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void rawCommandThenWriteToFlash() throws Exception {
		final String[] reply = new String[1];
		BaiduCam.OnCommandResultListener l = new BaiduCam.OnCommandResultListener() {
			public void onCommandCallback(int result, String response, String userData) {
				reply[0] = result + " " + response;
			}
		};
		cmsCmdStruct set = new cmsCmdStruct();
		set.cmsMainCmd = 75;
		set.cmsSubCmd = 49;
		set.bParams = new byte[]{0, 0, 3, 0x20};
		assertEquals(0, cmsMenu.sendCmdViaRtmp(bc, set, id, l));
		waitFor(() -> reply[0] != null);
		assertEquals("0 {\"main_cmd\":75,\"sub_cmd\":49,\"param_len\":4,\"params\":\"00000320\"}", reply[0]);
		// Flash still holds its earlier content, because only the live block changed so far.
		assertArrayEquals(new byte[]{0, 0, 3, (byte) 0xe8}, cam.flash(49));

		final Got h = new Got();
		assertEquals(0, cmsMenu.writeFlashViaRtmp(h, bc, id));
		waitFor(() -> h.msgs.size() == 1);
		assertEquals(0, h.msgs.get(0).what);
		assertNull(h.msgs.get(0).obj);
		// After the write, flash holds the same four bytes that were sent.
		assertArrayEquals(new byte[]{0, 0, 3, 0x20}, cam.flash(49));

		// a camera that is not online: no connection, so the listener is never called
		reply[0] = null;
		// sendCmdViaRtmp returns -1 at once when it cannot connect; the sleep gives any stray
		// callback time to show up before reply is checked.
		assertEquals(-1, cmsMenu.sendCmdViaRtmp(new BaiduCam("1"), set, "1", l));
		Thread.sleep(50);
		assertNull(reply[0]);
	}

	@Test
	public void deviceIdAndInfoText() {
		byte[] info = cam.block(3);
		assertEquals(id, cmsMenu.getDevID(info));
		assertEquals(id, cmsMenu.getDevIDByMac(mac));
		assertEquals(Long.toString(0x001122334455L), cmsMenu.getDevIDByMac("00:11:22:33:44:55"));
		assertEquals("Model: IPC-720P\nBoard: HI3518E\nSystem version: 2.105\nBuild date: 2014-6-15\n"
				+ "Setting file: 7 default.cfg\nMenu version: 203\nVideo channels: 1\nAudio channels: 1\n"
				+ "Alarm inputs: 1\nAlarm outputs: 1\nIP address: 192.168.1.88\nMAC address: " + mac + "\n"
				+ "Device ID: " + id + "\nSerial number: SN" + id, cmsMenu.getVerInfo(act, info));
		// A block cut to 121 bytes makes getVerInfo return null instead of text.
		assertNull(cmsMenu.getVerInfo(act, Arrays.copyOf(info, 121)));
	}

	@Test
	public void deviceIdOfAMacWithByte2Of0x80OrMore() {
		String big = Long.toString(0x00228899aabbL);
		byte[] info = CmsCamera.add(big).block(3);
		assertEquals(big, cmsMenu.getDevIDByMac("00:22:88:99:aa:bb"));
		assertEquals(big, cmsMenu.getDevID(info));
		assertTrue(cmsMenu.getVerInfo(act, info).contains("Device ID: " + big + "\n"));
	}

	@Test
	public void versionQuery() throws Exception {
		final Got h = new Got();
		cmsMenu.getDevVer(act, h, bc, id);
		waitFor(() -> h.msgs.size() == 1);
		assertEquals(0, h.msgs.get(0).what);
		cmsCmdStruct v = (cmsCmdStruct) h.msgs.get(0).obj;
		assertEquals(5, v.cmsMainCmd);
		assertEquals(18, v.cmsSubCmd);
		// Bytes 6 and 7 hold the version low byte first: (b7 << 8) | b6 gives 2105, the number
		// shown as "System version: 2.105" in the info text.
		assertEquals(2105, ((v.bParams[7] & 0xff) << 8) | (v.bParams[6] & 0xff));
	}

	@Test
	public void firmwareUpdateOfferedAndStarted() throws Exception {
		cmsMenu.getDevUpdateP(act, bc, id);
		AlertDialog d = next();
		Spanned ask = null;
		for (TextView t : views(d.getWindow().getDecorView(), TextView.class, new ArrayList<TextView>())) {
			// Keeps the last TextView whose text ends with the question, then checks that its red
			// span covers exactly the power warning.
			ask = t.getText().toString().endsWith("Update now?") ? (Spanned) t.getText() : ask;
		}
		ForegroundColorSpan red = ask.getSpans(0, ask.length(), ForegroundColorSpan.class)[0];
		assertEquals(Color.RED, red.getForegroundColor());
		assertEquals("Do not power off the camera during the update.",
				ask.subSequence(ask.getSpanStart(red), ask.getSpanEnd(red)).toString());
		ok(d);
		assertEquals("The camera is updating and will reboot when done", message(next()));
		// Confirming the offer sets byte 0 of block 47 to 2.
		assertEquals(2, cam.block(47)[0]);

		cam.set(47, new byte[4]);
		cmsMenu.getDevUpdateP(act, bc, id);
		assertEquals("The firmware is up to date", message(next()));
		// Only one write to block 47 happened over both runs, so the up-to-date path sends
		// nothing.
		assertEquals(1, count("75/47"));
	}

	@Test
	public void deviceOnOffAndReboot() throws Exception {
		final Got hCam = new Got();
		AlertDialog menu = new AlertDialog.Builder(act).setTitle("menu").create();
		menu.show();
		// The host menu is marked seen so next() returns cmsMenu's dialog and not this one; the
		// test later checks that switching off closes it.
		seen.add(menu);
		cmsMenu.getDevOnOff(act, hCam, bc, id, menu);
		AlertDialog d = next();
		RadioButton on = view(d, RadioButton.class, 0), off = view(d, RadioButton.class, 1);
		// The first radio is checked because byte 2 of block 40 does not mark the camera as off.
		assertTrue(on.isChecked());

		button(d, "Reboot").performClick();
		AlertDialog ask = next();
		assertEquals("Reboot the camera now?", message(ask));
		ok(ask);
		toast("The camera is rebooting, please wait about a minute");
		// Reboot from inside the on/off dialog asks first, then toasts; the on/off dialog stays
		// open for the switch below.
		assertEquals(1, cam.reboots);

		off.setChecked(true);
		ok(d);
		ask = next();
		assertEquals("Switch the camera off? It stops streaming and recording.", message(ask));
		ok(ask);
		AlertDialog done = next();
		assertEquals("The camera was switched", message(done));
		assertFalse(menu.isShowing());
		// Switching off sets byte 2 of block 40 to 3, the same value that switchPredicates shows
		// makes getDevON false.
		assertEquals(3, cam.block(40)[2]);
		ok(done);
		// Only after OK on the result dialog does the host handler get what 4112 with arg1 0.
		assertEquals(4112, hCam.msgs.get(0).what);
		assertEquals(0, hCam.msgs.get(0).arg1);

		// a camera without the switch (byte 2 is 0xff) only tells so
		cam.set(40, new byte[]{0, 8, (byte) 0xff, 0});
		cmsMenu.getDevOnOff(act, hCam, bc, id, menu);
		assertEquals("The camera firmware does not support this, please update it", message(next()));
	}

	@Test
	public void recordingOnOff() throws Exception {
		// Without a handler, getRecOnOff opens the radio dialog itself; the overload with a
		// handler posts the read struct instead.
		cmsMenu.getRecOnOff(act, bc, id);
		AlertDialog d = next();
		RadioButton on = view(d, RadioButton.class, 0), off = view(d, RadioButton.class, 1);
		assertTrue(on.isChecked());
		off.setChecked(true);
		assertFalse(on.isChecked());
		ok(d);
		AlertDialog ask = next();
		assertEquals("Stop recording to the cloud?", message(ask));
		ok(ask);
		toast("Settings saved");
		// Stopping recording sets byte 3 of flash block 43 to 1; starting it clears that byte back
		// to 0.
		assertArrayEquals(new byte[]{0, 0, 0, 1, 0, 0, 0, 0}, cam.flash(43));

		// programmatic: switch on, then read the switch back
		ShadowToast.reset();
		// A null handler means success is reported only by toast.
		cmsMenu.setRecOnOff(act, bc, id, true, null);
		toast("Settings saved");
		final Got h = new Got();
		cmsMenu.getRecOnOff(act, bc, id, h);
		waitFor(() -> h.msgs.size() == 1);
		assertTrue(cmsMenu.getRecON((cmsCmdStruct) h.msgs.get(0).obj));
		assertEquals(0, cam.flash(43)[3]);

		// a host's handler hears when the setting is saved
		final Got set = new Got();
		cmsMenu.setRecOnOff(act, bc, id, false, set);
		// With a handler, success is reported as one message with what 0, and the toast is not
		// awaited.
		waitFor(() -> set.msgs.size() == 1);
		assertEquals(0, set.msgs.get(0).what);
		assertEquals(1, cam.flash(43)[3]);
	}

	/** The host reads the codec block and opens the codec dialog with it. */
	AlertDialog openCodec() throws Exception {
		// Two steps, as a host does them: getCodecParams posts the read block to the handler, and
		// setCodecParams opens the dialog from it.
		final Got h = new Got();
		cmsMenu.getCodecParams(act, bc, id, h);
		waitFor(() -> h.msgs.size() == 1);
		cmsMenu.setCodecParams(act, bc, (cmsCmdStruct) h.msgs.get(0).obj, id);
		return next();
	}

	@Test
	public void codecDialogChecksTheBitRate() throws Exception {
		AlertDialog d = openCodec();
		EditText rate = view(d, EditText.class, 0);
		// The field starts at 400, the bit rate currently in block 5.
		assertEquals("400", rate.getText().toString());
		rate.setText("");
		ok(d);
		// An empty field toasts and leaves the dialog without sending.
		toast("Please enter a number");
		// 501 is just over the top, 40000 fits an int but is out of range, and 99999999999 is
		// beyond int. All three get the same range toast, and the count below confirms nothing was
		// sent.
		for (String big : new String[]{"501", "40000", "99999999999"}) {
			ShadowToast.reset();
			d = openCodec();
			view(d, EditText.class, 0).setText(big);
			ok(d);
			toast("The bit rate must be 50 to 500");
		}
		assertEquals(0, count("75/5"));

		d = openCodec();
		view(d, EditText.class, 0).setText("300");
		CheckBox mute = view(d, CheckBox.class, 0);
		assertFalse(mute.isChecked());
		mute.setChecked(true);
		// "Default" resets the field to 400, so the rate is typed again afterwards to test saving
		// 300.
		button(d, "Default").performClick();
		assertEquals("400", view(d, EditText.class, 0).getText().toString());
		view(d, EditText.class, 0).setText("300");
		ok(d);
		toast("Settings saved");
		byte[] b = cam.flash(5);
		// The bit rate is stored as a short at offset 10 of flash block 5, and the checked box as
		// 1 in byte 13.
		assertEquals(300, cmsUtils.decodeShort(b, 10));
		assertEquals(1, b[13]);
		ShadowToast.reset();
		d = openCodec();
		// A leading zero is accepted, and "0300" saves as 300.
		view(d, EditText.class, 0).setText("0300");
		ok(d);
		toast("Settings saved");
		assertEquals(300, cmsUtils.decodeShort(cam.flash(5), 10));

		// programmatic, as a host switch sets it
		ShadowToast.reset();
		cmsCmdStruct c = read(5);
		assertEquals(300, cmsMenu.getStreamValue(c));
		// getAudioON is true after the box was checked and saved; the programmatic call with false
		// turns it off again.
		assertTrue(cmsMenu.getAudioON(c));
		// The programmatic overload takes the read struct, a rate and the box state, and saves
		// them without a dialog.
		cmsMenu.setCodecParams(act, bc, c, id, null, 250, false);
		toast("Settings saved");
		assertEquals(250, cmsMenu.getStreamValue(read(5)));
		assertFalse(cmsMenu.getAudioON(read(5)));
	}

	@Test
	public void limitStreamFromTheCodecDialog() throws Exception {
		// Each attempt opens a new codec dialog, because a rejected limit still closes the limit
		// dialog's flow with a toast.
		button(openCodec(), "Limit stream").performClick();
		AlertDialog d = next();
		EditText kb = view(d, EditText.class, 0);
		assertEquals("1000", kb.getText().toString());
		kb.setText("2001");
		ok(d);
		// 2001 and an empty field both get the range toast, and the count below confirms block 49
		// was never written.
		toast("The limit must be 50 to 2000 kb");
		ShadowToast.reset();
		button(openCodec(), "Limit stream").performClick();
		d = next();
		view(d, EditText.class, 0).setText("");
		ok(d);
		toast("The limit must be 50 to 2000 kb");
		assertEquals(0, count("75/49"));
		button(openCodec(), "Limit stream").performClick();
		d = next();
		view(d, EditText.class, 0).setText("1500");
		ok(d);
		toast("Settings saved");
		// The limit is stored as a four-byte network-order int, htonl(1500), in flash block 49.
		assertArrayEquals(cmsUtils.htonl(1500), cam.flash(49));
	}

	@Test
	public void videoDirectionFromTheCodecDialog() throws Exception {
		// Byte 0 is 0x81 so the test can check that the direction save changes only byte 2 and
		// keeps the other bytes of block 43.
		cam.set(43, new byte[]{(byte) 0x81, 0, 0, 1, 0, 0, 0, 0});
		button(openCodec(), "Video direction").performClick();
		AlertDialog d = next();
		RadioButton nor = view(d, RadioButton.class, 0), r180 = view(d, RadioButton.class, 1);
		assertTrue(nor.isChecked());
		r180.setChecked(true);
		assertFalse(nor.isChecked());
		ok(d);
		AlertDialog ask = next();
		assertEquals("Change the direction of the picture?", message(ask));
		ok(ask);
		toast("Settings saved");
		// Rotating by 180 sets byte 2 to 1 after a confirmation dialog.
		assertArrayEquals(new byte[]{(byte) 0x81, 0, 1, 1, 0, 0, 0, 0}, cam.flash(43));
	}

	@Test
	public void fluency() throws Exception {
		final Got h = new Got();
		cmsMenu.setFluency(act, bc, id, 300, h);
		waitFor(() -> h.msgs.size() == 1);
		assertEquals(0, h.msgs.get(0).what);
		// 300 is stored as a big-endian int in the first four bytes of block 45, 0x0000012c.
		assertArrayEquals(new byte[]{0, 0, 1, 0x2c, 0, 100}, cam.block(45));
	}

	@Test
	public void infrared() throws Exception {
		cmsMenu.setInfraredParam(act, bc, read(41), id);
		AlertDialog d = next();
		// Two radio groups share one dialog. Radios 0 and 2 start checked, and checking 1 and 4
		// clears them, which shows they belong to separate groups.
		List<RadioButton> rb = views(d.getWindow().getDecorView(), RadioButton.class, new ArrayList<RadioButton>());
		assertTrue(rb.get(0).isChecked() && rb.get(2).isChecked());
		rb.get(1).setChecked(true);
		rb.get(4).setChecked(true);
		assertFalse(rb.get(0).isChecked() || rb.get(2).isChecked());
		ok(d);
		toast("Settings saved");
		// The two new choices together save 5 in byte 4 of flash block 41.
		assertEquals(5, cam.flash(41)[4]);
	}

	@Test
	public void statusLed() throws Exception {
		cam.set(43, new byte[]{0, 0, 1, 1, 0, 0, 0, 0});
		// The box is shown checked while byte 1 of block 43 is 0, and unchecking it saves 1 there.
		cmsMenu.setStatusLedParams(act, bc, read(43), id);
		AlertDialog d = next();
		CheckBox led = view(d, CheckBox.class, 0);
		assertTrue(led.isChecked());
		led.setChecked(false);
		ok(d);
		toast("Settings saved");
		assertArrayEquals(new byte[]{0, 1, 1, 1, 0, 0, 0, 0}, cam.flash(43));
	}

	/** Gives the phone a SIM; returns the app's preferences. */
	SharedPreferences sim() {
		// The subscriber id is readable only with READ_PHONE_STATE; it later appears as the
		// phone's entry in the push list.
		shadowOf(act.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("460011234567890");
		// Push registration stores user_id and channel_id here, and setPushAlarm reads them.
		return PreferenceManager.getDefaultSharedPreferences(act);
	}

	@Test
	public void alarmPushForThisPhone() throws Exception {
		final SharedPreferences prefs = sim();
		// no push ids yet: the channel is opened first
		cmsMenu.setPushAlarm(act, bc, read(cmsDef.CMS_CMD_SUB_SET_ALARM_PUSH_PARM), id, "pushApiKey");
		toast("Opening the alarm channel, please try again shortly");
		// Waiting for user_id shows that the first call started registration on its own, without
		// opening a dialog.
		waitFor(() -> !prefs.getString("user_id", "").isEmpty());
		String user = prefs.getString("user_id", ""), ch = prefs.getString("channel_id", "");
		assertFalse(ch.isEmpty());

		cmsMenu.setPushAlarm(act, bc, read(cmsDef.CMS_CMD_SUB_SET_ALARM_PUSH_PARM), id, "pushApiKey");
		AlertDialog d = next();
		TextView status = byId(d, "tv_alarm_ch_status");
		assertEquals("Alarm channel connected", status.getText().toString());
		// The status line is green and says connected only because both ids are stored now.
		assertEquals(Color.GREEN, status.getCurrentTextColor());
		CheckBox enable = byId(d, "enableAlmOn");
		assertFalse(enable.isChecked());
		enable.setChecked(true);
		ok(d);
		toast("Settings saved");
		byte[] list = cam.block(cmsDef.CMS_CMD_SUB_SET_ALARM_PUSH_PARM);
		// The push list is an int count at offset 0, followed by 32-byte, space-padded fields:
		// subscriber id at 4, user id at 36 and channel id at 68.
		assertEquals(1, cmsUtils.ByteArrayToint(list, 0));
		assertEquals("460011234567890", new String(list, 4, 32).trim());
		assertEquals(user, new String(list, 36, 32).trim());
		assertEquals(ch, new String(list, 68, 32).trim());
		// Enabling push also sets byte 0 of flash block 43 to 0x81, and removing the phone clears
		// it to 0.
		assertEquals((byte) 0x81, cam.flash(43)[0]);

		// the phone is in the list now; switching off takes it out
		ShadowToast.reset();
		cmsMenu.setPushAlarm(act, bc, read(cmsDef.CMS_CMD_SUB_SET_ALARM_PUSH_PARM), id, "pushApiKey");
		d = next();
		enable = byId(d, "enableAlmOn");
		assertTrue(enable.isChecked());
		enable.setChecked(false);
		ok(d);
		toast("Settings saved");
		// Unchecking removes this phone's entry, so the count drops to 0.
		assertEquals(0, cmsUtils.ByteArrayToint(cam.block(cmsDef.CMS_CMD_SUB_SET_ALARM_PUSH_PARM), 0));
		assertEquals(0, cam.flash(43)[0]);
	}

	@Test
	public void motionSensitivityAndEmailFromThePushDialog() throws Exception {
		final SharedPreferences prefs = sim();
		// Registering first means setPushAlarm opens its dialog at once instead of toasting.
		pushutils.initPushWithBD(act, "pushApiKey");
		waitFor(() -> !prefs.getString("channel_id", "").isEmpty());
		cmsMenu.setPushAlarm(act, bc, read(cmsDef.CMS_CMD_SUB_SET_ALARM_PUSH_PARM), id, "pushApiKey");
		((Button) byId(next(), "btn_vmotion_grade")).performClick();
		AlertDialog motion = next();
		Spinner grade = view(motion, Spinner.class, 0);
		// The spinner's selected item is its string, so the current grade reads as "Medium".
		assertEquals("Medium", grade.getSelectedItem());
		CheckBox mail = view(motion, CheckBox.class, 0);
		assertFalse(mail.isChecked());

		button(motion, "Settings").performClick();
		AlertDialog email = next();
		assertEquals("smtp.example.com", ((EditText) byId(email, "cms_email_smtp")).getText().toString());
		EditText port = byId(email, "cms_mail_port");
		assertEquals("25", port.getText().toString());
		((EditText) byId(email, "cms_email_send")).setText("cam@example.com");
		((EditText) byId(email, "cms_email_to")).setText("me@example.com");
		port.setText("465");
		ok(email);
		toast("Settings saved");
		byte[] b = cam.flash(12);
		// Email block 12 is laid out as 32-byte fields: sender at 0, recipient at 32 and SMTP
		// server at 96, with the port as a short at offset 176.
		assertEquals("cam@example.com", new String(b, 0, 32).trim());
		assertEquals("me@example.com", new String(b, 32, 32).trim());
		assertEquals("smtp.example.com", new String(b, 96, 32).trim());
		assertEquals(465, cmsUtils.decodeShort(b, 176));

		ShadowToast.reset();
		grade.setSelection(4);
		// setSelection takes effect through the looper, so the test waits until the position reads
		// 4 before saving.
		waitFor(() -> grade.getSelectedItemPosition() == 4);
		mail.setChecked(true);
		ok(motion);
		toast("Settings saved");
		// Grade position 4 lands in byte 6 of flash block 16, and the checked mail box in byte 27.
		assertEquals(4, cam.flash(16)[6]);
		assertEquals(3, cam.flash(16)[27]);
	}

	/** The port field (the dialog's last text field) of the dialog that get opens. */
	EditText port(Runnable get) throws Exception {
		get.run();
		List<EditText> e = views(next().getWindow().getDecorView(), EditText.class, new ArrayList<EditText>());
		// The port is the last EditText in layout order in both the email dialog and the port's
		// own dialog.
		return e.get(e.size() - 1);
	}

	/** Enters port in the port field, presses OK and waits for the toast tip. */
	void port(Runnable get, String port, String tip) throws Exception {
		ShadowToast.reset();
		port(get).setText(port);
		// The dialog that port(get) just opened is the last one next() added to seen.
		ok((AlertDialog) seen.get(seen.size() - 1));
		toast(tip);
	}

	@Test
	public void emailPortsUpTo65535() throws Exception {
		Runnable mail = () -> cmsMenu.getEmailParam(act, bc, id);
		port(mail, "", "Please enter a number");
		// 70000 is above 65535 and is rejected with the same toast as an empty field; the count
		// shows no write happened.
		port(mail, "70000", "Please enter a number");
		assertEquals(0, count("75/12"));
		port(mail, "40000", "Settings saved");
		// decodeShort returns a signed short, and & 0xffff turns the stored bits back into 40000.
		assertEquals(40000, cmsUtils.decodeShort(cam.flash(12), 176) & 0xffff);
		// Reopening the dialog shows the saved port, so the value read back matches the value
		// written.
		assertEquals("40000", port(mail).getText().toString());

		// the port's own dialog, opened with the 74/50 block
		cam.set(50, new byte[]{0, 25});
		Runnable own = () -> {
			cmsCmdStruct get = new cmsCmdStruct();
			get.cmsMainCmd = 74;
			get.cmsSubCmd = 50;
			// getDevParam with a 74/50 struct opens the port dialog for that block; the handler is
			// null here.
			cmsMenu.getDevParam(act, bc, get, id, null);
		};
		port(own, "", "Please enter a number");
		assertEquals(0, count("75/50"));
		port(own, "40000", "Settings saved");
		// 40000 is stored as two big-endian bytes, 0x9c40.
		assertArrayEquals(new byte[]{(byte) 0x9c, 0x40}, cam.flash(50));
		assertEquals("40000", port(own).getText().toString());
	}

	static void alarm(WebCamCamerasDb db, String natid, String time) {
		// Inserts one alarm row for the given camera id, with the same time used for both the
		// alarm and its recording.
		AlminfoRow r = new AlminfoRow();
		r.dvr_name = "Door";
		r.natid = natid;
		r.alm_ch = "1";
		r.alm_ch_name = "CH1";
		r.alm_event = "motion";
		r.alm_time = time;
		r.rec_time = time;
		r.rec_flag = "1";
		db.createRow(r, WebCamCamerasDb.TABLE_ALM_INFO);
	}

	@Test
	public void alarmHistory() throws Exception {
		final WebCamCamerasDb db = new WebCamCamerasDb(act).open();
		alarm(db, id, "2015-03-01 10:00:00");
		alarm(db, id, "2015-03-02 10:00:00");
		alarm(db, id, "2015-03-03 10:00:00");
		// A row for another id checks that the history lists and deletes only this camera's
		// alarms.
		alarm(db, "999", "2015-03-04 10:00:00");
		cmsMenu.viewAlminfo(act, id);
		AlertDialog d = next();
		ListView lst = byId(d, "lstAlminfo");
		ListAdapter a = lst.getAdapter();
		assertEquals(3, a.getCount());
		View row0 = a.getView(0, null, lst);
		TextView text = row0.findViewById(cmsUtils.getRes(act, "text_tip", "id"));
		// Rows are numbered from 1 and listed newest first, so row 0 is the 03-03 alarm.
		assertEquals("1、2015-03-03 10:00:00", text.getText().toString());

		lst.performItemClick(row0, 0, 0);
		Intent i = shadowOf(act).getNextStartedActivity();
		// Clicking a row starts AlarmActivity with show_history set to "true"; the test builds
		// that activity from the intent to check its text.
		assertEquals("true", i.getStringExtra("show_history"));
		Activity alarm = Robolectric.buildActivity(AlarmActivity.class, i).setup().get();
		assertEquals("Door", alarm.getTitle().toString());
		assertEquals("Device ID: " + id + "\nChannel: CH1 (1)\nAlarm: motion \nAlarm time: 2015-03-03 10:00:00\n"
				+ "Recording: 2015-03-03 10:00:00 (1)",
				((TextView) ((ViewGroup) alarm.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());

		// a row view used again for another row keeps the first row's selection
		CheckBox ck = row0.findViewById(cmsUtils.getRes(act, "ck_sel", "id"));
		ck.setChecked(true);
		// Binding row 1 into row 0's view clears the box, while m_bAlmSel still holds row 0's
		// choice. The selection lives in the static array, not in the recycled view.
		a.getView(1, row0, lst);
		assertFalse(ck.isChecked());
		assertArrayEquals(new boolean[]{true, false, false}, cmsMenu.m_bAlmSel);

		((Button) byId(d, "btnDelIMSI")).performClick();
		AlertDialog ask = next();
		assertEquals("Delete the selected alarm records?", message(ask));
		ok(ask);
		// Only the checked row is gone: two remain for this camera, and the other camera's row is
		// untouched.
		assertEquals(2, lst.getAdapter().getCount());
		assertEquals(2, db.fetchAlminfoRowByNatID(id).size());
		assertEquals(1, db.fetchAlminfoRowByNatID("999").size());

		((CheckBox) byId(d, "ckSelAll")).setChecked(true);
		// Select-all marks every remaining row in m_bAlmSel.
		assertArrayEquals(new boolean[]{true, true}, cmsMenu.m_bAlmSel);
		((Button) byId(d, "btnDelIMSI")).performClick();
		ok(next());
		assertEquals(0, lst.getAdapter().getCount());

		alarm(db, id, "2015-03-05 10:00:00");
		((Button) byId(d, "btnRefresh")).performClick();
		// Refresh reloads from the database, so the row added directly shows up.
		assertEquals(1, lst.getAdapter().getCount());
		db.close();
	}

	/** The next camera, named in the cloud; alarm push switched on in its menu when on is set. */
	void camera(PcsCloud.Account acc, String name, boolean on) throws Exception {
		// Calling setUp again replaces act, id, cam and bc, so each call works with a new camera
		// while the test keeps the account.
		setUp();
		PcsCloud.addDevice(acc, id, name);
		if (on) {
			cmsMenu.setPushAlarm(act, bc, read(cmsDef.CMS_CMD_SUB_SET_ALARM_PUSH_PARM), id, "pushApiKey");
			AlertDialog d = next();
			((CheckBox) byId(d, "enableAlmOn")).setChecked(true);
			ok(d);
			// Enabling push makes the dialog send 65/3 to the camera once; the wait ensures that
			// happened before the next camera is made.
			waitFor(() -> count("65/3") == 1);
		}
	}

	@Test
	public void alarmsCamerasPushReachTheHistory() throws Exception {
		final SharedPreferences prefs = sim();
		pushutils.initPushWithBD(act, "pushApiKey");
		waitFor(() -> !prefs.getString("channel_id", "").isEmpty());
		PcsCloud.Account acc = PcsCloud.addAccount("alarms" + s_n);
		camera(acc, "Door", true);
		String door = id;
		camera(acc, "Yard", true);
		String yard = id;
		// Hall stays without push, so its alarm must not reach the history.
		camera(acc, "Hall", false);
		CmsCamera.alarm(door, 1, "motion");
		CmsCamera.alarm(yard, 1, "motion");
		CmsCamera.alarm(id, 1, "motion");
		CmsCamera.alarm(door, 2, "sound");
		shadowOf(Looper.getMainLooper()).idle();
		// the push service hands the last alarm over once more
		List<Intent> sent = shadowOf(act.getApplication()).getBroadcastIntents();
		// Sending the last broadcast again checks that a repeated alarm is not stored twice, since
		// Door ends with two rows, not three.
		act.sendBroadcast(sent.get(sent.size() - 1));
		shadowOf(Looper.getMainLooper()).idle();

		WebCamCamerasDb db = new WebCamCamerasDb(act).open();
		assertEquals(1, db.fetchAlminfoRowByNatID(yard).size());
		assertEquals("Yard", db.fetchAlminfoRowByNatID(yard).get(0).dvr_name);
		// id now belongs to Hall, the camera without push.
		assertEquals(0, db.fetchAlminfoRowByNatID(id).size());
		db.close();
		cmsMenu.viewAlminfo(act, door);
		ListView lst = byId(next(), "lstAlminfo");
		assertEquals(2, lst.getAdapter().getCount());
		lst.performItemClick(lst.getAdapter().getView(0, null, lst), 0, 0);
		Activity alarm = Robolectric.buildActivity(AlarmActivity.class, shadowOf(act).getNextStartedActivity()).setup().get();
		assertEquals("Door", alarm.getTitle().toString());
		// Row 0 is Door's newest alarm, the sound on channel 2. The backreference requires the
		// recording time to equal the alarm time without fixing the clock value.
		assertTrue(((TextView) ((ViewGroup) alarm.findViewById(android.R.id.content)).getChildAt(0)).getText().toString()
				.matches("Device ID: " + door + "\nChannel: CH2 \\(2\\)\nAlarm: sound \nAlarm time: (.{19})\nRecording: \\1 \\(1\\)"));
	}

	@Test
	public void cloudClipsWithThumbnailsAndPullToRefresh() throws Exception {
		CloudServer.start();
		PcsCloud.Account acc = PcsCloud.addAccount("clips" + s_n);
		cmsMenu.showMyclip(act, acc.accessToken, new Point(1080, 1920));
		PopupWindow pw = shadowOf(act.getApplication()).getLatestPopupWindow();
		// For a 1080-wide screen the clip popup is 880 wide.
		assertEquals(880, pw.getWidth());
		final XListView lst = views(pw.getContentView(), XListView.class, new ArrayList<XListView>()).get(0);
		final TextView tip = views(pw.getContentView(), TextView.class, new ArrayList<TextView>()).get(0);
		// An empty account shows the tip text in place of a list.
		waitFor(() -> "No clips in the cloud".equals(tip.getText().toString()));

		PcsCloud.Clip c = new PcsCloud.Clip();
		c.path = "/apps/iermu/clip/door.mp4";
		c.ctime = 1425200000L;
		c.size = 1572864;
		acc.clips.add(c);
		// A downward drag from y 10 to y 300 triggers pull to refresh, which loads the clip added
		// to the account.
		lst.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		lst.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 300, 0));
		// The adapter reports 2 for the single clip, and the clip's row is at position 1.
		waitFor(() -> lst.getAdapter() != null && lst.getAdapter().getCount() == 2);
		assertEquals(View.GONE, tip.getVisibility());
		View row = lst.getAdapter().getView(1, null, lst);
		assertEquals("door.mp4", ((TextView) row.findViewById(cmsUtils.getRes(act, "text", "id"))).getText().toString());
		// Size 1572864 bytes shows as "1.50M", which is 1572864 / 1048576 = 1.5.
		assertEquals(cmsUtils.timeStamp2Date(1425200000L) + "  1.50M",
				((TextView) row.findViewById(cmsUtils.getRes(act, "text_tip", "id"))).getText().toString());
		final ImageView img = row.findViewById(cmsUtils.getRes(act, "image", "id"));
		// The thumbnail loads in the background and ends up as a RoundedDrawable in the row's
		// image.
		waitFor(() -> img.getDrawable() != null && img.getDrawable().getClass().getSimpleName().equals("RoundedDrawable"));

		lst.performItemClick(row, 1, 1);
		// Without the Netdisk app installed, clicking a clip only toasts.
		toast("Please install Baidu Netdisk to play the clips");
	}

	@Test
	public void shareAndUnshare() throws Exception {
		CloudServer.start();
		PcsCloud.Account acc = PcsCloud.addAccount("share" + s_n);
		PcsCloud.Device dev = PcsCloud.addDevice(acc, id, "Door");
		final Got h = new Got();
		// Share state "0" starts with the cancel radio checked; "1" starts with public checked.
		cmsMenu.setDevShare(act, acc.accessToken, id, "0", h, "Door");
		AlertDialog d = next();
		assertTrue(((RadioButton) byId(d, "share_dev_cancel")).isChecked());
		((RadioButton) byId(d, "share_dev_pub")).setChecked(true);
		ok(d);
		// OK on the choice dialog keeps it open until the confirmation is accepted.
		assertTrue(d.isShowing());
		AlertDialog ask = next();
		assertEquals("Everyone can watch a public camera. Share it?", message(ask));
		ok(ask);
		assertFalse(d.isShowing());
		waitFor(() -> h.msgs.size() == 2);
		assertEquals(1, h.msgs.get(0).what);
		assertEquals(0, h.msgs.get(1).arg1);
		// The handler gets two messages: first what 1, then arg1 0 carrying the cloud's share id
		// and the account's uk.
		assertArrayEquals(new String[]{dev.shareid, acc.uk}, (String[]) h.msgs.get(1).obj);
		assertEquals("1", dev.share);

		cmsMenu.setDevShare(act, acc.accessToken, id, "1", h, "Door");
		d = next();
		assertTrue(((RadioButton) byId(d, "share_dev_pub")).isChecked());
		((RadioButton) byId(d, "share_dev_cancel")).setChecked(true);
		ok(d);
		ask = next();
		assertEquals("Stop sharing this camera?", message(ask));
		ok(ask);
		// Unsharing adds two more messages, and arg1 0 again marks success.
		waitFor(() -> h.msgs.size() == 4);
		assertEquals(0, h.msgs.get(3).arg1);
		assertEquals("0", dev.share);

		// cancelling a camera that is not shared closes the dialog and asks nothing
		cmsMenu.setDevShare(act, acc.accessToken, id, "0", h, "Door");
		d = next();
		ok(d);
		assertFalse(d.isShowing());
		// The sleep and idle give any late message time to arrive, so the count proves nothing was
		// sent.
		Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, h.msgs.size());
	}

	@Test
	public void deleteDevice() throws Exception {
		CloudServer.start();
		PcsCloud.Account acc = PcsCloud.addAccount("drop" + s_n);
		PcsCloud.addDevice(acc, id, "Door");
		final Got h = new Got();
		cmsMenu.unregisterDev(h, acc.accessToken, id);
		waitFor(() -> h.msgs.size() == 1);
		// Success comes as what 0x5FFF with arg1 0 and a text naming the id; deleting the same id
		// again reports arg1 -1.
		assertEquals(0x5FFF, h.msgs.get(0).what);
		assertEquals(0, h.msgs.get(0).arg1);
		assertTrue(((String) h.msgs.get(0).obj).contains(id));
		assertNull(PcsCloud.device(id));
		cmsMenu.unregisterDev(h, acc.accessToken, id);
		waitFor(() -> h.msgs.size() == 2);
		assertEquals(-1, h.msgs.get(1).arg1);
	}

	@Test
	public void commandRunnersReportFailures() throws Exception {
		// the camera is not online: the on/off read says so
		cmsMenu.getDevOnOff(act, null, new BaiduCam("2"), "2", null);
		// With a null handler and a null menu, a failed read only toasts.
		toast("The camera did not answer");

		// a command the camera refuses, and a reply without parameters
		final Got h = new Got();
		cmsCmdStruct c = new cmsCmdStruct();
		c.cmsMainCmd = 74;
		c.cmsSubCmd = 99;
		new Thread(new SendCmdRunnable(bc, c, id, act, h)).start();
		waitFor(() -> h.msgs.size() == 1);
		// A refused read gives what -1 with the error text in obj.
		assertEquals(-1, h.msgs.get(0).what);
		assertEquals("The camera did not answer", h.msgs.get(0).obj);
		c.cmsMainCmd = 65;
		c.cmsSubCmd = 3;
		new Thread(new SendCmdRunnable(bc, c, id, act, h)).start();
		waitFor(() -> h.msgs.size() == 2);
		// A reply with no parameters gives what -2 and a null obj.
		assertEquals(-2, h.msgs.get(1).what);
		assertNull(h.msgs.get(1).obj);
	}

	@Test
	public void switchPredicates() {
		cmsCmdStruct c = new cmsCmdStruct();
		// A fresh struct counts as recording on and device on.
		assertTrue(cmsMenu.getRecON(c) && cmsMenu.getDevON(c));
		c.bParams = new byte[]{0, 0, 3, 1};
		// Byte 3 = 1 means recording off and byte 2 = 3 means device off, the same values the
		// dialog tests save.
		assertFalse(cmsMenu.getRecON(c) || cmsMenu.getDevON(c));
		assertFalse(cmsMenu.getAudioON(c));
		// With these four bytes getStreamValue returns -1.
		assertEquals(-1, cmsMenu.getStreamValue(c));
		c.bParams = new byte[16];
		c.bParams[8] = 0x01;
		c.bParams[9] = 0x2c;
		c.bParams[11] = 0x50;
		// Bytes 8 and 9 form the rate big-endian: 0x012c = 300.
		assertEquals(300, cmsMenu.getStreamValue(c));
		c.bParams[8] = 0;
		c.bParams[9] = 0;
		// When bytes 8 and 9 are zero, the value comes from byte 11 instead, here 0x50.
		assertEquals(0x50, cmsMenu.getStreamValue(c));
	}
}
