package com.cms.iermu;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Shared helpers of the camera part: resources by name, byte and text conversions, dialogs, the
 * cloud keys and the stored token.
 */
public class cmsUtils {

	/**
	 * Seconds added to every time sent to the cloud and removed from every time read back.
	 */
	public static int iTzOffset = 0;

	static ProgressDialog m_prgDlg;
	static Class<?> m_nextActivity;

	private static final String KEY_MIX = "cms.iermu";

	public static class baiduDevStruct {
		public String devID;
		public String devDesc;
		public String devStreamID;
		public String devThumbnail;
		public String devShare;
		public int devStatus;
		public int devRecDay;
		public long devExpireTime;
	}

	public static class baiduFileStruct {
		public String strName;
		public String strCtime;
		public String strMtime;
		public String strSize;
	}

	/**
	 * Resource id of name and type in the app's package, 0 if there is none.
	 */
	public static int getRes(Context ctx, String name, String type) {
		return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
	}

	/**
	 * Splits at the literal separator and keeps empty parts at both ends: "/a/b" gives "", "a", "b".
	 */
	public static String[] split(String s, String sep) {
		return s.split(Pattern.quote(sep), -1);
	}

	public static byte[] hexStringToBytes(String hex) {
		if (hex == null) {
			return null;
		}
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	/**
	 * Big-endian, from the first 4 bytes.
	 */
	public static int ByteArrayToint(byte[] b) {
		return ByteArrayToint(b, 0);
	}

	public static int ByteArrayToint(byte[] b, int offset) {
		return ((b[offset] & 0xff) << 24) | ((b[offset + 1] & 0xff) << 16)
				| ((b[offset + 2] & 0xff) << 8) | (b[offset + 3] & 0xff);
	}

	public static short ByteArrayToshort(byte[] b) {
		return decodeShort(b, 0);
	}

	public static short decodeShort(byte[] b, int offset) {
		return (short) (((b[offset] & 0xff) << 8) | (b[offset + 1] & 0xff));
	}

	/**
	 * The int in network (big-endian) order.
	 */
	public static byte[] htonl(int v) {
		return new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
	}

	public static boolean isNumeric(String s) {
		return s != null && s.matches("[0-9]+");
	}

	/**
	 * An address as Wi-Fi reports it (lowest byte first) as "a.b.c.d".
	 */
	public static String intToIp(int ip) {
		return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
	}

	/**
	 * The SIM's subscriber id, or null where there is none or the system refuses it.
	 */
	public static String getIMSI(Context ctx) {
		try {
			TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			return tm.getSubscriberId();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * true keeps the dialog open when one of its buttons is pressed, false lets it close again.
	 */
	public static void setDlgShow(Dialog dlg, boolean keepShowing) {
		if (dlg == null) {
			return;
		}
		try {
			Field f = Dialog.class.getDeclaredField("mShowing");
			f.setAccessible(true);
			f.set(dlg, !keepShowing);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setPrgDlg(ProgressDialog dlg) {
		m_prgDlg = dlg;
	}

	/**
	 * A camera command as JSON, in the keys the camera's replies carry.
	 */
	public static String getUserCmdJSON(int mainCmd, int subCmd, byte[] params) {
		StringBuilder hex = new StringBuilder();
		if (params != null) {
			for (byte b : params) {
				hex.append(String.format("%02x", b & 0xff));
			}
		}
		return "{\"main_cmd\":" + mainCmd + ",\"sub_cmd\":" + subCmd + ",\"param_len\":"
				+ (params == null ? 0 : params.length) + ",\"params\":\"" + hex + "\"}";
	}

	/**
	 * Lower-case hex MD5 of the UTF-8 bytes.
	 */
	public static String MD5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : d) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The app's cloud keys from the manifest meta-data iermu_key_&lt;key&gt;: "" the app id, "a" the
	 * API key, "s" the secret key. "" when absent.
	 */
	public static String getMetaValue(String key) {
		try {
			Context ctx = appContext();
			Bundle meta = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			Object v = meta == null ? null : meta.get("iermu_key_" + key);
			return v == null ? "" : v.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Whether this app build may show the camera; it shows every camera of the account.
	 */
	public static boolean isAuthForCaihong(String devId) {
		return true;
	}

	/**
	 * Epoch seconds as local "yyyy-MM-dd HH:mm:ss".
	 */
	public static String timeStamp2Date(long seconds) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(seconds * 1000));
	}

	public static int toint(String s, int defaultValue) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * options with the bits of the mask optionBit set or cleared.
	 */
	public static int setOption(int options, int optionBit, boolean value) {
		return value ? (options | optionBit) : (options & ~optionBit);
	}

	/**
	 * Decodes the stored token (see newStr); null if it isn't one.
	 */
	public static String getMyKey(String stored) {
		try {
			return new String(mix(Base64.decode(stored, Base64.NO_WRAP)), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Encodes the token for storing; null gives "".
	 */
	public static String newStr(String plain) {
		if (plain == null) {
			return "";
		}
		try {
			return Base64.encodeToString(mix(plain.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			return "";
		}
	}

	private static byte[] mix(byte[] b) {
		for (int i = 0; i < b.length; i++) {
			b[i] ^= KEY_MIX.charAt(i % KEY_MIX.length());
		}
		return b;
	}

	/**
	 * The screen to show after setup, null for the usual start screen.
	 */
	public static Class<?> getNextActivity() {
		return m_nextActivity;
	}

	/**
	 * Writes the text to the file cms_data.txt in the app's files folder.
	 */
	public static void writeDataToFile(String data) {
		try {
			FileOutputStream out = new FileOutputStream(new File(appContext().getFilesDir(), "cms_data.txt"));
			out.write(data.getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks ConnectivityManager's getter of that name whether mobile data is on; false if it can't.
	 */
	public static boolean getMobileDataStatus(Context ctx, String getterName) {
		try {
			ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			Method m = ConnectivityManager.class.getMethod(getterName);
			return (Boolean) m.invoke(cm);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Turns mobile data on or off where the system still offers it; does nothing otherwise.
	 */
	public static void setMobileDataStatus(Context ctx, boolean enabled) {
		try {
			ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			Method m = ConnectivityManager.class.getMethod("setMobileDataEnabled", boolean.class);
			m.invoke(cm, enabled);
		} catch (Exception e) {
			// gone from the system since Android 5
		}
	}

	private static Context appContext() throws Exception {
		return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
	}
}
