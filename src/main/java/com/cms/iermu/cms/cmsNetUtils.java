package com.cms.iermu.cms;

import android.content.Context;
import android.util.Log;

import com.cms.iermu.cmsUtils;
import com.evvaNix.WebCamViewer.database.DevRow;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * CMS commands to a camera on the local network, at the device record's address and port: one
 * JSON line as cmsUtils.getUserCmdJSON builds it, one line back in the same keys, or with "error".
 */
public class cmsNetUtils {

	/**
	 * The camera's address on its own access point; the system property iermu.ipc.host names
	 * another host to use in its place.
	 */
	static final String IPC_AP_IP = "192.168.58.1";

	private DevRow	m_dev;

	/**
	 * Only the direct connection to dev's address is made; useNat (through the relay) is always
	 * false in the callers.
	 */
	public void setNatConn(boolean useNat, DevRow dev) {
		m_dev = dev;
	}

	/**
	 * Sends a read (74/x) and returns the camera's reply, null when it failed.
	 */
	public cmsCmdStruct getDevParam(Context context, cmsCmdStruct cmd) {
		return exec(cmd);
	}

	public boolean setDevParam(Context context, cmsCmdStruct cmd) {
		return exec(cmd) != null;
	}

	public boolean cmsExecCMD(Context context, cmsCmdStruct cmd) {
		return exec(cmd) != null;
	}

	private cmsCmdStruct exec(cmsCmdStruct cmd) {
		String host = IPC_AP_IP.equals(m_dev.url) ? System.getProperty("iermu.ipc.host", IPC_AP_IP) : m_dev.url;
		Socket s = new Socket();
		try {
			s.connect(new InetSocketAddress(host, Integer.parseInt(m_dev.port)), 5000);
			s.setSoTimeout(10000);
			OutputStream out = s.getOutputStream();
			out.write((cmsUtils.getUserCmdJSON(cmd.cmsMainCmd, cmd.cmsSubCmd, cmd.bParams) + "\n").getBytes("UTF-8"));
			out.flush();
			String line = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8")).readLine();
			if (line == null || line.indexOf("error") >= 0) return null;
			JSONObject result = new JSONObject(line);
			cmsCmdStruct reply = new cmsCmdStruct();
			reply.cmsMainCmd = (byte) result.getInt("main_cmd");
			reply.cmsSubCmd = (byte) result.getInt("sub_cmd");
			reply.bParams = cmsUtils.hexStringToBytes(result.getString("params"));
			return reply;
		} catch (Exception e) {
			Log.d("cmsNetUtils", "cmd " + cmd.cmsMainCmd + "/" + cmd.cmsSubCmd + " to " + host + " failed: " + e);
			return null;
		} finally {
			try {
				s.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
