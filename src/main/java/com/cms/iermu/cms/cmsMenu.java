/*
 * Builds the camera settings dialogs and moves their values to and from a device as binary command
 * packets sent through a BaiduCam connection. Reads follow one path: a get method fills a
 * cmsCmdStruct with main command 74 and a sub command, and getDevParam sends it on a worker thread
 * behind a progress dialog. The reply then goes either to the caller's Handler or to
 * whatActionNext, which opens the matching dialog with the reply's bytes. A dialog's OK button
 * rewrites those bytes, sets main command 75 and hands them to setDevParam; a reply whose main
 * command is 75 is followed by writeFlashViaRtmp before the result reaches a Handler. The static
 * progress dialog, the m_iSensConfIndex selector and the alarm list fields are shared by every
 * caller, so a second request started before the first reply replaces the first one's dialog
 * reference. Helpers also decode a version record, derive a decimal device id from a MAC address,
 * and list cloud clips and stored alarm records.
 */
package com.cms.iermu.cms;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.baiducam.camapi.BaiduCam;
import com.baidu.baiducam.camapi.BdUserMsg;
import com.cms.iermu.baidu.pcs.pcs;
import com.cms.iermu.baidu.pcsErr;
import com.cms.iermu.baidu.push.AlarmActivity;
import com.cms.iermu.baidu.push.pushutils;
import com.cms.iermu.cmsUtils;
import com.cms.iermu.ui.XListView;
import com.evvaNix.WebCamViewer.database.AlminfoRow;
import com.evvaNix.WebCamViewer.database.WebCamCamerasDb;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class cmsMenu {
	static final int LOG_ACCOUNT_START = 700;
	static final int LOG_ACCOUNT_STOP = 750;
	static final int LOG_ALARM_START = 500;
	static final int LOG_ALARM_STOP = 550;
	static final int LOG_CONFIG_START = 100;
	static final int LOG_CONFIG_STOP = 150;
	static final int LOG_DATA_START = 400;
	static final int LOG_DATA_STOP = 450;
	static final int LOG_LAST = 1023;
	static final int LOG_PUSHMSG_START = 800;
	static final int LOG_PUSHMSG_STOP = 820;
	static final int LOG_RECORD_START = 600;
	static final int LOG_RECORD_STOP = 650;
	static final int LOG_SYSTEM_START = 1;
	static final int LOG_SYSTEM_STOP = 50;
	/**
	 * Progress dialog shown while a command is in flight. showConnTip replaces it, and the result
	 * handlers in this class dismiss it and set it back to null, so a non-null value means the
	 * latest request started here is still waiting for its reply.
	 */
	static ProgressDialog m_cmsConnDlg = null;
	/**
	 * The alarm list or share dialog that is currently open. setPushAlarm and setDevShare dismiss
	 * any dialog held here before they open their own.
	 */
	static AlertDialog m_cmsDlg = null;	
	/**
	 * Alarm records of one device, loaded by viewAlminfo and set back to null when its dialog
	 * closes. The list adapter and the select-all box both read this field directly rather than a
	 * copy, so it must stay in step with the adapter on screen.
	 */
	static ArrayList<AlminfoRow> m_alminfoRows = null;
	/**
	 * One selection flag per entry of m_alminfoRows, at the same index. Each new ItemAdapterAlm
	 * allocates a fresh all-false array, so its length always matches the list that adapter was
	 * built from.
	 */
	static boolean		m_bAlmSel[] = null;	
	private	static int	m_iCurrIndex = 0;
	/**
	 * Selects the dialog that a reply to main command 74, sub command 43 opens in whatActionNext:
	 * 2 opens the video direction dialog and 3 the recording switch. Both requests read the same
	 * record, so the value has to be set before getDevParam sends the request.
	 */
	private static int	m_iSensConfIndex = 0;

	//发送透传命令
	public static int  sendCmdViaRtmp(final BaiduCam cmsRtmpCtrl, 
			final cmsCmdStruct cmd_get, final String strDevID, final BaiduCam.OnCommandResultListener listener) {			
		// Returns 0 once the command is handed to sendCommand, otherwise the nonzero code of
		// initConnect or sendCommand; the device's answer arrives later through the listener, not
		// through this return value.
		int ret = 0;
		// A nonzero checkState triggers a reconnect. After a successful initConnect the thread
		// sleeps one second before sending, so a call that has to reconnect blocks its caller for
		// at least that long.
		if (cmsRtmpCtrl.checkState() != 0) {
			ret = cmsRtmpCtrl.initConnect();
			if (0 == ret) {						
				SystemClock.sleep(1000);
			}
		}
		// If initConnect failed, its code is returned and no command is sent.
		if (0 == ret) { 
			// userData carries the main command, sub command and parameter bytes as built by
			// cmsUtils.getUserCmdJSON. The listeners in this class read the device's answer as
			// JSON with main_cmd, sub_cmd and a hex params string.
			BdUserMsg cmd = new BdUserMsg();				
			cmd.cmd = "userCmd";
			cmd.userData = cmsUtils.getUserCmdJSON(cmd_get.cmsMainCmd, cmd_get.cmsSubCmd, cmd_get.bParams);
			cmd.devType = "1"; //camera
			cmd.devId 	= strDevID;     
			ret = cmsRtmpCtrl.sendCommand(cmd, listener,20000);
		}
		return ret;									
	}	  					

	/**
	 * Shows a progress dialog with the connecting message that a touch outside does not close, and
	 * stores it both in m_cmsConnDlg and through cmsUtils.setPrgDlg. Any reference already held in
	 * the field is replaced.
	 */
	static void showConnTip(Context context) {
		if(cmsMenu.m_cmsConnDlg != null) {
			cmsMenu.m_cmsConnDlg = null;
		}

		cmsMenu.m_cmsConnDlg = new ProgressDialog(context);
		cmsMenu.m_cmsConnDlg.setTitle(cmsUtils.getRes(context, "app_name", "string"));
		cmsMenu.m_cmsConnDlg.setMessage(context.getResources().getString(cmsUtils.getRes(context, "tip_conning_baidu", "string")));
		cmsMenu.m_cmsConnDlg.setCanceledOnTouchOutside(false);
		cmsMenu.m_cmsConnDlg.show();
		cmsUtils.setPrgDlg(cmsMenu.m_cmsConnDlg);
		// On dismissal this listener clears the shared m_cmsDlg field. m_cmsConnDlg itself is
		// cleared by the result handlers that dismiss it.
		cmsMenu.m_cmsConnDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (cmsMenu.m_cmsDlg != null) {
					cmsMenu.m_cmsDlg = null;
				}									
			}
		});			
	}

	//将写flash命令写到设备中去
	public static int  writeFlashViaRtmp(final Handler handler, BaiduCam cmsRtmpCtrl, final String strDevID) {
		// Main command 65, sub command 3. setDevParam and setMotionDetect call this after a write
		// whose reply carries main command 75, so a caller sees its result only after this second
		// round trip.
		cmsCmdStruct	cmd_get = new cmsCmdStruct();	
		cmd_get.cmsMainCmd = 65;
		cmd_get.cmsSubCmd = 3;
		BaiduCam.OnCommandResultListener listener = new BaiduCam.OnCommandResultListener() {
			// The handler gets what 0 whatever resultCode and respText hold, so every reply that
			// arrives looks like success to the caller.
			public void onCommandCallback(int resultCode, String respText, String userData) {
				Message m = new Message();
				m.what = 0;
				handler.sendMessage(m);
			}
		};
		return sendCmdViaRtmp(cmsRtmpCtrl, cmd_get, strDevID, listener);			
	}	   

	//获取设备ID号
	public static String	getDevID(byte[] bMacAddr) {
		// The six MAC bytes sit at offsets 68 to 73, where getVerInfo also reads them. An array
		// shorter than 74 bytes throws.
		final int	iBegin = 68;
		int[]	iMac = new int[6];
		for (int i = iBegin; i < iBegin + 6; i++) {
			iMac[i - iBegin] = bMacAddr[i] & 0xff;
		}
		// The first two bytes form the high 16 bits and the last four the low 32 bits of a 48-bit
		// number printed in decimal. For 00:11:22:33:44:55 that is 17 << 32 | 573785173 =
		// 73588229205. The long cast on iMac[2] keeps a byte of 128 or more from making the int
		// shift negative and sign-extending into the high bits.
		long newmsb = (iMac[0] << 8) | iMac[1];
		long newlsb = ((long) iMac[2] << 24) | (iMac[3] << 16) | (iMac[4] << 8) | iMac[5];
		return Long.toString((newmsb << 32) | newlsb);			
	}

	//依据Mac地址获取DevId
	public static String getDevIDByMac(String macAddr) {
		// The colons are removed, and the remaining digits go to hexStringToBytes. Its first six
		// bytes are combined exactly as in getDevID, so a MAC string and the raw record yield the
		// same id. Input that decodes to fewer than six bytes makes the loop below throw.
		String	tmpMac = "";
		int	iMac[];
		String[] mac = cmsUtils.split(macAddr, ":");
		for (String m : mac) {
			tmpMac += m;
		}
		iMac = new  int[6];
		byte[] srcByte = cmsUtils.hexStringToBytes(tmpMac);					
		for (int i = 0; i < 6; i++) {
			iMac[i] = srcByte[i] & 0xff;
		}
		long newmsb = (iMac[0] << 8) | iMac[1];
		long newlsb = ((long) iMac[2] << 24) | (iMac[3] << 16) | (iMac[4] << 8) | iMac[5];
		String devId = Long.toString((newmsb << 32) | newlsb);
		Log.d("tanhx", "mac is " + macAddr + ", natid=" + devId);
		return devId;					
	}

	//加载升级信息
	public static String	getVerInfo(Context c, byte[] bVerInfo) {
		// 122 is the end of the last field read, the 16-byte name at offset 106. Null or shorter
		// input returns null instead of partial text.
		if (bVerInfo == null || bVerInfo.length < 122) {
			return null;
		}
		byte[]	tmpByte = new byte[4];
		String info = "";
		int	tmp = 0;
		int	i = 0;					
		// Fixed offsets: model 0-15 and board 16-31, then 32-bit numbers from 32 to 63, the IPv4
		// address at 64, the MAC at 68, the serial number at 74-105 and a file name at 106-121.
		// Each text field is trimmed of its padding.
		info += c.getResources().getString(cmsUtils.getRes(c, "cms_dvr_model", "string")) + (new String(bVerInfo, 0, 16)).trim() + "\n";
		info += c.getResources().getString(cmsUtils.getRes(c, "cms_board_model", "string")) + (new String(bVerInfo, 16, 16)).trim()  + "\n";
		// Each 32-bit field is copied into tmpByte in reverse byte order before ByteArrayToint
		// reads it, and the same four-byte buffer is reused for every field. The version is shown
		// divided by 1000, so a stored 1250 prints as 1.25.
		for(i = 32; i < 32 + 4; i++) {
			tmpByte[3-(i - 32)] = bVerInfo[i];
		}
		info += c.getResources().getString(cmsUtils.getRes(c, "cms_sys_version", "string")) + Float.toString(cmsUtils.ByteArrayToint(tmpByte)/1000F) + "\n";		
		for(i = 36; i < 36 + 4; i++) {
			tmpByte[3-(i - 36)] = bVerInfo[i];
		}
		tmp = cmsUtils.ByteArrayToint(tmpByte);
		// The build date is packed into the upper bits: bits 26-31 hold years since 1984, bits
		// 22-25 the month and bits 17-21 the day. A year field of 30 with month 5 and day 12
		// prints 2014-5-12, with no zero padding.
		info += c.getResources().getString(cmsUtils.getRes(c, "cms_build_date", "string")) + Integer.toString(((tmp >> 26) & 0x3F) + 1984) + "-" + Integer.toString((tmp >> 22) & 0xF) + "-" + Integer.toString((tmp >> 17) & 0x1f) + "\n";
		for(i = 40; i < 40 + 4; i++) {
			tmpByte[3-(i - 40)] = bVerInfo[i];
		}
		// The settings-file line joins the number at offset 40 with the name stored at 106-121.
		info += c.getResources().getString(cmsUtils.getRes(c, "cms_set_file", "string")) + Integer.toString(cmsUtils.ByteArrayToint(tmpByte)) + " " + (new String(bVerInfo, 106, 16)).trim() + "\n";		
		for(i = 44; i < 44 + 4; i++) {
			tmpByte[3-(i - 44)] = bVerInfo[i];
		}
		// The menu version prints in hexadecimal without leading zeros.
		info += c.getResources().getString(cmsUtils.getRes(c, "cms_menu_version", "string")) + Integer.toHexString(cmsUtils.ByteArrayToint(tmpByte))  + "\n";		
		for(i = 48; i < 48 + 4; i++) {
			tmpByte[3-(i - 48)] = bVerInfo[i];
		}
		info += c.getResources().getString(cmsUtils.getRes(c, "cms_video_ch", "string")) + Integer.toString(cmsUtils.ByteArrayToint(tmpByte)) + "\n";
		for(i = 52; i < 52 + 4; i++) {
			tmpByte[3-(i - 52)] = bVerInfo[i];
		}
		info += c.getResources().getString(cmsUtils.getRes(c, "cms_audeo_ch", "string")) + Integer.toString(cmsUtils.ByteArrayToint(tmpByte)) + "\n";						
		for(i = 56; i < 56 + 4; i++) {
			tmpByte[3-(i - 56)] = bVerInfo[i];
		}
		info += c.getResources().getString(cmsUtils.getRes(c, "cms_alarm_in1", "string")) + Integer.toString(cmsUtils.ByteArrayToint(tmpByte)) + "\n";
		for(i = 60; i < 60 + 4; i++) {
			tmpByte[3-(i - 60)] = bVerInfo[i];
		}
		info += c.getResources().getString(cmsUtils.getRes(c, "cms_alarm_out1", "string")) + Integer.toString(cmsUtils.ByteArrayToint(tmpByte)) + "\n";								
		//IP地址按网络字节序存放，不需要反转
		for(i = 64; i < 64 + 4; i++) {
			tmpByte[i - 64] = bVerInfo[i];
		}		
		String ip = null;
		try {
			ip = InetAddress.getByAddress(tmpByte).toString();
			if (ip.substring(0, 1).equals("/")) {
				ip = ip.substring(1);
			}			
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		info += c.getResources().getString(cmsUtils.getRes(c, "cms_ip_addr", "string")) + ip + "\n";
		final int	iBegin = 68;
		int[]	iMac = new int[6];
		String tmp_addr = "";
		// Each MAC byte is printed as two hex digits followed by a colon, and the final colon is
		// cut off after the loop. The same bytes also fill iMac for the id computed below.
		for (i = iBegin; i < iBegin + 6; i++) {
			iMac[i - iBegin] = bVerInfo[i] & 0xff;
			String	Hex = Integer.toHexString((bVerInfo[i] & 0xff));
			if (Hex.length() == 1) {
				Hex = "0" + Hex;
			}
			tmp_addr += Hex + ":";					
		}
		tmp_addr = tmp_addr.substring(0, tmp_addr.lastIndexOf(":"));
		info += c.getResources().getString(cmsUtils.getRes(c, "cms_mac_addr", "string")) + tmp_addr + "\n";
		// The same 48-bit id as getDevID, so the id in this text matches the one derived from the
		// MAC printed just above it.
		long newmsb = (iMac[0] << 8) | iMac[1];
		long newlsb = ((long) iMac[2] << 24) | (iMac[3] << 16) | (iMac[4] << 8) | iMac[5];
		info += c.getResources().getString(cmsUtils.getRes(c, "cms_dev_id", "string")) + Long.toString(newlsb | (newmsb << 32)) + "\n";
		// The serial number is 32 bytes at offset 74. This last line carries no trailing newline.
		info += c.getResources().getString(cmsUtils.getRes(c, "cms_serial_num", "string")) + (new String(bVerInfo, 74, 32)).trim();			

		return info;
	}

	//设置红外灯参数
	//0x4B29
	public  static void		setInfraredParam(final Context context, final BaiduCam cmsRtmpCtrl, final cmsCmdStruct cmd_get, final String strDevID) {
		if (cmd_get == null) {
			return;					
		}
		LayoutInflater myinflate = LayoutInflater.from(context);						
		final View popView = myinflate.inflate(cmsUtils.getRes(context, "cms_nor_win", "layout"), null);
		LinearLayout vMainWin = (LinearLayout)popView.findViewById(cmsUtils.getRes(context, "layout_main_win", "id"));									
		TextView textView = new TextView(context);				
		textView.setText(cmsUtils.getRes(context, "tip_inout_mode_title", "string"));
		textView.setPadding(10, 5, 5, 5);		
		RadioGroup vInOut = new RadioGroup(context);
		final RadioButton vIn = new RadioButton(context);
		final RadioButton vOut = new RadioButton(context);
		vIn.setPadding(vIn.getPaddingLeft(), vIn.getPaddingTop(), 50, vIn.getPaddingBottom());
		vIn.setText(cmsUtils.getRes(context, "tip_in_mode_title", "string"));
		vOut.setText(cmsUtils.getRes(context, "tip_out_mode_title", "string"));
		// Byte 4 packs two choices as a mode base plus a light mode. Values 0 to 2 mean the in
		// mode and 3 to 5 the out mode, and the remainder of division by 3 selects auto, closed or
		// open. A stored 5 therefore checks out and open.
		if (cmd_get.bParams[4] < 3) {
			vIn.setChecked(true);
		} else {
			vOut.setChecked(true);
		}			
		// Each button unchecks its partner when it becomes checked, so exactly one choice in each
		// pair or trio shows as selected.
		vIn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					vOut.setChecked(false);
				}
			}
		});

		vOut.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					vIn.setChecked(false);
				}
			}
		});
		vInOut.setOrientation(LinearLayout.HORIZONTAL);
		vInOut.addView(vIn);
		vInOut.addView(vOut);			
		vMainWin.addView(textView);
		vMainWin.addView(vInOut);

		TextView textIrModel = new TextView(context);
		textIrModel.setPadding(10, 5, 5, 5);
		textIrModel.setText(cmsUtils.getRes(context, "tip_Infrared_mode_title", "string"));			
		RadioGroup vIrModel = new RadioGroup(context);
		final RadioButton vIrAuto = new RadioButton(context);
		final RadioButton vIrClose = new RadioButton(context);
		final RadioButton vIrOpen = new RadioButton(context);
		vIrAuto.setText(cmsUtils.getRes(context, "dev_set_infrared_auto", "string"));
		vIrClose.setText(cmsUtils.getRes(context, "dev_set_infrared_close", "string"));
		vIrOpen.setText(cmsUtils.getRes(context, "dev_set_infrared_open", "string"));			
		// The remainder picks the light mode. The default branch leaves all three buttons
		// unchecked.
		switch (cmd_get.bParams[4] % 3) {
		case 0:{
			vIrAuto.setChecked(true);					
		}
			break;
		case 1: {
			vIrClose.setChecked(true);
		}
			break;
		case 2: {
			vIrOpen.setChecked(true);
		}
			break;
		default:
			break;
		}			
		vIrModel.addView(vIrAuto);
		vIrModel.addView(vIrClose);
		vIrModel.addView(vIrOpen);
		vMainWin.addView(textIrModel);
		vMainWin.addView(vIrModel);			

		vIrAuto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					vIrClose.setChecked(false);
					vIrOpen.setChecked(false);
				}
			}
		});

		vIrClose.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					vIrAuto.setChecked(false);
					vIrOpen.setChecked(false);
				}
			}
		});

		vIrOpen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					vIrClose.setChecked(false);
					vIrAuto.setChecked(false);
				}
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(cmsUtils.getRes(context, "dev_set_infrared", "string"));			
		builder.setView(popView);
		builder.setPositiveButton(cmsUtils.getRes(context, "btn_cam_ok", "string"), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				cmd_get.cmsMainCmd = 75;
				cmd_get.cmsSubCmd = 41;
				// On OK the byte is rebuilt as 0 or 3 plus 0, 1 or 2, so out mode with the light
				// closed gives 3 + 1 = 4. Main and sub command become 75 and 41, and every other
				// byte of the read record is sent back as it was read.
				byte	bInOut = (byte) (vIn.isChecked() ? 0 : 3);
				byte	bIrModel = (byte) (vIrAuto.isChecked() ? 0 : (vIrClose.isChecked() ? 1 : (vIrOpen.isChecked() ? 2 : 3)));
				cmd_get.bParams[4] = (byte) (bInOut + bIrModel);
				cmsMenu.setDevParam(context, cmsRtmpCtrl, cmd_get, strDevID, null);				
			}
		});
		builder.setNegativeButton(cmsUtils.getRes(context, "btn_cam_back", "string"), null);
		builder.create().show();					
	}

	//重启设备
	//0x4101
	public  static int		rebootDev(final Context context, final BaiduCam cmsRtmpCtrl, final String strDevID) {
		// h_ok shows the String in obj only while the progress dialog is still set, so a reply
		// that arrives after another handler has cleared the dialog shows no toast.
		final Handler h_ok = new Handler() {
			@Override
			public void handleMessage(Message m) {
				if (cmsMenu.m_cmsConnDlg != null) {
					cmsMenu.m_cmsConnDlg.dismiss();
					cmsMenu.m_cmsConnDlg = null;
					Toast.makeText(context, (String)m.obj, Toast.LENGTH_SHORT).show();
				}
			}
		};
		// Main command 65, sub command 1.
		cmsCmdStruct cmd_get = new cmsCmdStruct();
		cmd_get.cmsMainCmd = 65;
		cmd_get.cmsSubCmd = 1;
		BaiduCam.OnCommandResultListener listener = new BaiduCam.OnCommandResultListener() {
			public void onCommandCallback(int resultCode, String respText, String userData) {
				cmsCmdStruct cmd = new cmsCmdStruct();
				String strTip;
				// Any non-null reply without "error" in its text shows the wait message, even if
				// parsing it throws; a null reply or one containing "error" shows the connection
				// error.
				if (respText != null && respText.indexOf("error") < 0)	{
					try {
						JSONObject result = new JSONObject(respText);	
						cmd.cmsMainCmd = (byte) result.getInt("main_cmd");
						cmd.cmsSubCmd = (byte) result.getInt("sub_cmd");
						cmd.bParams =  cmsUtils.hexStringToBytes(result.getString("params"));						
					} catch (Exception e) {
						e.printStackTrace();							
					}
					strTip = context.getString(cmsUtils.getRes(context, "dev_reboot_wait", "string"));						
				} else {
					strTip = context.getString(cmsUtils.getRes(context, "tip_dev_conn_err", "string"));						
				}
				Message msg = new Message();
				msg.obj = strTip;
				h_ok.sendMessage(msg);
			}
		};

		// The progress dialog is shown before the command is sent, and h_ok dismisses it when the
		// reply arrives.
		showConnTip(context);

		// The caller gets sendCmdViaRtmp's code. h_ok runs only if the listener is called.
		return sendCmdViaRtmp(cmsRtmpCtrl, cmd_get, strDevID, listener);			
	}        	

	//视频方向设置
	private	static void		setVideoDir(final Context context, final BaiduCam cmsRtmpCtrl,final cmsCmdStruct cmd_get, final String strDevID) {
		if (cmd_get == null) {
			return;					
		}
		LayoutInflater myinflate = LayoutInflater.from(context);	
		final View popView = myinflate.inflate(cmsUtils.getRes(context, "cms_nor_win", "layout"), null);
		LinearLayout vMainWin = (LinearLayout)popView.findViewById(cmsUtils.getRes(context, "layout_main_win", "id"));							
		String strTip = context.getResources().getString(cmsUtils.getRes(context, "dev_video_dir", "string")) + "：";

		TextView txtTip = new TextView(context);
		txtTip.setText(strTip);
		txtTip.setPadding(10, 5, 5, 5);
		txtTip.setTextSize(18);
		final RadioButton vDir0 = new RadioButton(context);
		final RadioButton vDir180 = new RadioButton(context);
		vDir0.setText(cmsUtils.getRes(context, "dev_video_dir_nor", "string"));
		vDir180.setText(cmsUtils.getRes(context, "dev_video_dir_180", "string"));
		// Byte 2 holds the direction: 0 checks normal and 1 checks the rotated choice. Any other
		// value leaves both unchecked.
		vDir0.setChecked(cmd_get.bParams[2] == 0);
		vDir180.setChecked(cmd_get.bParams[2] == 1);
		// Each button sets its partner to the opposite state. The partner's listener then fires
		// once, but setChecked with a state the button already has does not notify, so the
		// exchange stops after one round.
		vDir0.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				vDir180.setChecked(!isChecked);
			}
		});
		vDir180.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				vDir0.setChecked(!isChecked);
			}
		});
		LinearLayout vHMainWin = new LinearLayout(context);
		vHMainWin.setPadding(20, 20, 10, 20);
		vHMainWin.setOrientation(LinearLayout.HORIZONTAL);
		vHMainWin.addView(txtTip);
		vHMainWin.addView(vDir0);
		vHMainWin.addView(vDir180);
		vMainWin.addView(vHMainWin);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(cmsUtils.getRes(context, "dev_video_dir_set", "string"));			
		builder.setView(popView);
		// VideoDirSetListener receives the read record and the normal button, and builds the write
		// from them.
		builder.setPositiveButton(cmsUtils.getRes(context, "btn_cam_ok", "string"), new VideoDirSetListener(cmd_get, vDir0, context, cmsRtmpCtrl, strDevID));
		builder.setNegativeButton(cmsUtils.getRes(context, "btn_cam_back", "string"), null);
		builder.create().show();						
	}

	//获取视频方向
	//0x4A2B
	private	static void	getVideoDir(final Context context, final BaiduCam cmsRtmpCtrl, final String strDevID) {
		// The reply to this read comes back with main command 74 and sub command 43. Index 2 makes
		// whatActionNext open the direction dialog with it.
		cmsCmdStruct cmd_get = new cmsCmdStruct();
		cmd_get.cmsMainCmd = 74;
		cmd_get.cmsSubCmd = 43;
		m_iSensConfIndex = 2;

		getDevParam(context, cmsRtmpCtrl, cmd_get, strDevID, null);						
	}	

	//设置视频限制码率
	//0x4B31
	private	static void	setLimitStream(final Context context, final BaiduCam cmsRtmpCtrl,final cmsCmdStruct cmd_get, final String strDevID) {
		if (cmd_get == null) {
			return;					
		}
		LayoutInflater myinflate = LayoutInflater.from(context);	
		final View popView = myinflate.inflate(cmsUtils.getRes(context, "cms_nor_win", "layout"), null);
		LinearLayout vMainWin = (LinearLayout)popView.findViewById(cmsUtils.getRes(context, "layout_main_win", "id"));							
		String strTip = context.getResources().getString(cmsUtils.getRes(context, "dev_limit_stream", "string")) + "：";

		TextView txtTip = new TextView(context);
		txtTip.setText(strTip);
		txtTip.setPadding(10, 5, 5, 5);
		txtTip.setTextSize(18);						
		// Bytes 0-3 hold the current limit as read by ByteArrayToint from offset 0. It is kept so
		// that an unchanged entry can be detected on OK.
		final int iLimitStream = cmsUtils.ByteArrayToint(cmd_get.bParams, 0);
		final EditText etLimitStream = new EditText(context);
		etLimitStream.setTextSize(20);
		etLimitStream.setInputType(InputType.TYPE_CLASS_NUMBER);
		etLimitStream.setText(Integer.toString(iLimitStream));

		final String strStreamTip = context.getString(cmsUtils.getRes(context, "dev_limit_stream_tip", "string"));

		TextView etStreamTip = new TextView(context);
		etStreamTip.setText("kb");
		etStreamTip.setPadding(10, 5, 5, 5);
		etStreamTip.setTextSize(15);
		LinearLayout vHMainWin = new LinearLayout(context);
		vHMainWin.setPadding(20, 20, 10, 20);
		vHMainWin.setOrientation(LinearLayout.HORIZONTAL);
		vHMainWin.addView(txtTip);
		vHMainWin.addView(etLimitStream);
		vHMainWin.addView(etStreamTip);
		vMainWin.addView(vHMainWin);
		TextView etStreamTip_1 = new TextView(context);
		etStreamTip_1.setText(strStreamTip);
		etStreamTip_1.setPadding(10, 5, 5, 20);
		etStreamTip_1.setTextSize(15);
		vMainWin.addView(etStreamTip_1);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(cmsUtils.getRes(context, "dev_limit_stream", "string"));			
		builder.setView(popView);
		builder.setPositiveButton(cmsUtils.getRes(context, "btn_cam_ok", "string"), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// An unchanged value closes the dialog without sending anything. An empty field or
				// one no int holds reads as -1.
				int temp = cmsUtils.toint(etLimitStream.getText().toString(), -1);
				if (iLimitStream == temp) {
					return;
				}
				// Accepted values run from 50 to 2000 inclusive; anything else only shows the
				// range tip in strStreamTip. A valid 300 is written into bytes 0-3 as the four
				// bytes returned by cmsUtils.htonl and sent as main command 75, sub command 49.
				if (temp < 50 || temp > 2000) {
					Toast.makeText(context, strStreamTip, Toast.LENGTH_SHORT).show();
				} else {
					cmd_get.cmsMainCmd = 75;
					cmd_get.cmsSubCmd = 49;
					byte[] temp_byte = cmsUtils.htonl(temp);
					System.arraycopy(temp_byte, 0, cmd_get.bParams, 0, temp_byte.length);
					cmsMenu.setDevParam(context, cmsRtmpCtrl, cmd_get, strDevID, null);
				}
			}
		});
		builder.setNegativeButton(cmsUtils.getRes(context, "btn_cam_back", "string"), null);
		builder.create().show();						
	}	

	//获取视频限制码率
	//0x4A31
	private	static void	getLimitStream(final Context context, final BaiduCam cmsRtmpCtrl, final String strDevID) {
		// The reply returns to whatActionNext under sub command 49, which opens setLimitStream
		// with it.
		cmsCmdStruct cmd_get = new cmsCmdStruct();
		cmd_get.cmsMainCmd = 74;
		cmd_get.cmsSubCmd = 49;
		getDevParam(context, cmsRtmpCtrl, cmd_get, strDevID, null);						
	}

	//设置编码参数
	public  static void		setCodecParams(final Context context, final BaiduCam cmsRtmpCtrl, final cmsCmdStruct cmd_get, final String strDevID) {
		// Only a missing parameter array is checked. The dialog reads bytes 8 to 13, so the record
		// must hold at least 14 bytes.
		if (cmd_get.bParams == null) {
			return;					
		}
		try	{
			final AlertDialog.Builder builder = new AlertDialog.Builder(context);			   			
			LayoutInflater myinflate = LayoutInflater.from(context);							
			final View popView = myinflate.inflate(cmsUtils.getRes(context, "cms_nor_win", "layout"), null);
			LinearLayout vMainWin = (LinearLayout)popView.findViewById(cmsUtils.getRes(context, "layout_main_win", "id"));            
			final CheckBox ckAudio = new CheckBox(context);
			ckAudio.setText(cmsUtils.getRes(context, "cms_codec_audio_close", "string"));
			// Byte 13 equal to 1 checks the audio box, the same rule getAudioON applies.
			ckAudio.setChecked(cmd_get.bParams[13] == 1);
			ckAudio.setTextSize(20);
			ckAudio.setGravity(Gravity.CENTER_VERTICAL);
			vMainWin.addView(ckAudio);
			// Two 16-bit values sit at offsets 8 and 10. The box shows the one at 8 when it is
			// positive and otherwise the one at 10, which is also how getStreamValue chooses.
			short	iStream = cmsUtils.decodeShort(cmd_get.bParams, 8);
			short	iStreamChange = cmsUtils.decodeShort(cmd_get.bParams, 10);
			TextView etStream = new TextView(context);
			etStream.setText(cmsUtils.getRes(context, "dev_set_stream_tip", "string"));
			etStream.setTextSize(20);	
			final EditText etStreamValue  = new EditText(context);
			etStreamValue.setTextSize(20);
			etStreamValue.setText(Short.toString(iStream > 0 ? iStream : iStreamChange));

			View divider = new View(context);
			divider.setBackgroundColor(Color.GRAY);  
			LinearLayout.LayoutParams linparam = new LinearLayout.LayoutParams(2, 30);
			linparam.gravity = Gravity.CENTER_VERTICAL;
			linparam.setMargins(20, 0, 5, 0);
			divider.setLayoutParams(linparam);
			Button ckSaveStream = new Button(context, null, android.R.attr.buttonBarButtonStyle);
			ckSaveStream.setText(cmsUtils.getRes(context, "btn_default_value", "string"));
			ckSaveStream.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The default button only fills in 400. Nothing is sent until OK is pressed.
					etStreamValue.setText("400");
				}
			});

			LinearLayout hMainWin = new LinearLayout(context);
			hMainWin.setOrientation(LinearLayout.HORIZONTAL);
			hMainWin.addView(etStream);
			hMainWin.addView(etStreamValue);
			hMainWin.addView(divider);
			hMainWin.addView(ckSaveStream);                        
			ViewGroup.LayoutParams linparamEtStream = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			hMainWin.setLayoutParams(linparamEtStream);
			hMainWin.setPadding(10, 10, 10, 10);
			vMainWin.addView(hMainWin);

			Button btnLimitStream = new Button(context, null, android.R.attr.buttonBarButtonStyle);
			btnLimitStream.setText(cmsUtils.getRes(context, "dev_limit_stream", "string"));
			btnLimitStream.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// These buttons start fresh reads, and whatActionNext opens the limit and
					// direction dialogs from their replies on top of this one.
					cmsMenu.getLimitStream(context, cmsRtmpCtrl, strDevID);
				}
			});
			View divider1 = new View(context);
			divider1.setBackgroundColor(Color.GRAY);
			LinearLayout.LayoutParams linparam1 = new LinearLayout.LayoutParams(2, 30);
			linparam1.gravity = Gravity.CENTER_VERTICAL;
			linparam1.setMargins(20, 0, 20, 0);
			divider1.setLayoutParams(linparam1);
			Button btnVideoDir = new Button(context, null, android.R.attr.buttonBarButtonStyle);
			btnVideoDir.setText(cmsUtils.getRes(context, "dev_video_dir_set", "string"));
			btnVideoDir.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					cmsMenu.getVideoDir(context, cmsRtmpCtrl, strDevID);
				}
			});
			LinearLayout hMainWinBtn = new LinearLayout(context);
			hMainWinBtn.setPadding(10, 10, 10, 20);
			hMainWinBtn.addView(btnLimitStream);
			hMainWinBtn.addView(divider1);
			hMainWinBtn.addView(btnVideoDir);
			vMainWin.addView(hMainWinBtn);

			builder.setTitle(cmsUtils.getRes(context, "dev_set_codec", "string"));			
			builder.setView(popView);
			builder.setPositiveButton(cmsUtils.getRes(context, "btn_cam_ok", "string"), new DialogInterface.OnClickListener() {	

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The entry must be numeric and between 50 and 500 inclusive. A valid 400
					// clears bytes 8 and 9 and stores 0x01, 0x90 in bytes 10 and 11, high byte
					// first. Only the main command changes to 75, so the read's sub command is
					// kept for the write.
					String strSetStream = etStreamValue.getText().toString();
					if (strSetStream.isEmpty() || !cmsUtils.isNumeric(strSetStream)) {
						Toast.makeText(context, context.getResources().getString(cmsUtils.getRes(context, "tip_enter_err", "string")), Toast.LENGTH_SHORT).show();
					} else {
						int temp = cmsUtils.toint(strSetStream, -1);
						if (temp < 50 || temp > 500) {
							Toast.makeText(context, context.getResources().getString(cmsUtils.getRes(context, "tip_stream_err", "string")), Toast.LENGTH_SHORT).show();
						} else {                				
							cmd_get.bParams[13] = (byte) (ckAudio.isChecked() ? 1 : 0);
							cmd_get.bParams[8] = 0;
							cmd_get.bParams[9] = 0;
							cmd_get.bParams[10] = (byte) ((temp >> 8) & 0xff);
							cmd_get.bParams[11] = (byte) (temp & 0xff);
							cmd_get.cmsMainCmd = 75;

							cmsMenu.setDevParam(context, cmsRtmpCtrl, cmd_get, strDevID, null);                                
						}
					}

				}
			});
			builder.setNegativeButton(cmsUtils.getRes(context, "btn_cam_back", "string"), null);				
			// With setCancelable(false), the back key does not close the dialog; only its two
			// buttons do.
			builder.setCancelable(false);
			builder.create().show();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, context.getResources().getString(cmsUtils.getRes(context, "tip_net_error", "string")), Toast.LENGTH_SHORT).show();
		}
	}

	//设置状态灯参数
	public	static void		setStatusLedParams(final Context context, final BaiduCam cmsRtmpCtrl, final cmsCmdStruct cmd_get, final String strDevID) {

		if (cmd_get.bParams == null) {
			return;					
		}
		try	{
			final AlertDialog.Builder builder = new AlertDialog.Builder(context);			   
			LayoutInflater myinflate = LayoutInflater.from(context);							
			final View popView = myinflate.inflate(cmsUtils.getRes(context, "cms_nor_win", "layout"), null);
			LinearLayout vMainWin = (LinearLayout)popView.findViewById(cmsUtils.getRes(context, "layout_main_win", "id"));            
			final CheckBox ckStatusLed = new CheckBox(context);
			ckStatusLed.setText(cmsUtils.getRes(context, "dev_param_ad_led_on", "string"));
			// Byte 1 equal to 0 shows the LED as on.
			ckStatusLed.setChecked(cmd_get.bParams[1] == 0);
			ckStatusLed.setTextSize(20);
			ckStatusLed.setGravity(Gravity.CENTER_VERTICAL);
			vMainWin.addView(ckStatusLed);
			builder.setTitle(cmsUtils.getRes(context, "dev_param_ad_led_set", "string"));			
			builder.setView(popView);
			builder.setPositiveButton(cmsUtils.getRes(context, "btn_cam_ok", "string"), new DialogInterface.OnClickListener() {	

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Every byte of the record is overwritten with 0xff, and only byte 1 carries
					// the choice: 0 for on, 1 for off. Main command becomes 75, while the read's
					// sub command stays.
					for (int i = 0; i < cmd_get.bParams.length; i++) {
						cmd_get.bParams[i] = (byte) 0xff;
					}
					cmd_get.bParams[1] = (byte) (ckStatusLed.isChecked() ? 0 : 1);
					cmd_get.cmsMainCmd = 75;
					cmsMenu.setDevParam(context, cmsRtmpCtrl, cmd_get, strDevID, null);                                
				}
			});
			builder.setNegativeButton(cmsUtils.getRes(context, "btn_cam_back", "string"), null);				
			builder.setCancelable(false);
			builder.create().show();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, context.getResources().getString(cmsUtils.getRes(context, "tip_net_error", "string")), Toast.LENGTH_SHORT).show();
		}
	}

	//设备升级
	//0x4B2F
    private	static void	setDevUpdate(final Context context, final BaiduCam cmsRtmpCtrl, final String strDevID) {
    	// h_result shows the wait message for what 0 and the connection error for any other value.
    	// The resulting dialog has no buttons set.
    	final Handler h_result = new Handler() {
			@Override
			public void handleMessage(Message m) {
				if (cmsMenu.m_cmsConnDlg != null) {					
					cmsMenu.m_cmsConnDlg.dismiss();
					cmsMenu.m_cmsConnDlg = null;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(cmsUtils.getRes(context, "dev_ver_update", "string"));
				builder.setMessage(context.getResources().getString(cmsUtils.getRes(context, m.what == 0 ? "dev_ver_update_wait" : "tip_dev_conn_err", "string")));
				builder.show();					
			}
		};
        cmsCmdStruct cmd_get = new cmsCmdStruct();
        cmd_get.cmsMainCmd = 75;
        cmd_get.cmsSubCmd = 47;
        // Main command 75, sub command 47, with byte 0 set to 2 and the remaining three bytes set
        // to 0xff.
        cmd_get.bParams = new byte[]{2,(byte)0xff,(byte)0xff,(byte)0xff};
		BaiduCam.OnCommandResultListener listener = new BaiduCam.OnCommandResultListener() {
			public void onCommandCallback(int resultCode, String respText, String userData) {
				Message m = new Message();
				m.what = -1;
				// what stays -1 unless resultCode is 0, the text contains no "error" and JSON
				// parsing succeeds. The parsed struct travels in obj, but the handler above only
				// looks at what.
				if (resultCode == 0)	{
						cmsCmdStruct cmd = new cmsCmdStruct();
							if (respText.indexOf("error") < 0)	{
								try {
									JSONObject result = new JSONObject(respText);	
									cmd.cmsMainCmd = (byte) result.getInt("main_cmd");
									cmd.cmsSubCmd = (byte) result.getInt("sub_cmd");
									cmd.bParams =  cmsUtils.hexStringToBytes(result.getString("params"));		

									m.what = 0;
									m.obj = cmd;
								} catch (Exception e) {
									e.printStackTrace();
								}																		
							}					
					}
					h_result.sendMessage(m);							
				}			
			};	

			showConnTip(context);														

			sendCmdViaRtmp(cmsRtmpCtrl, cmd_get, strDevID, listener);            
	}	       

    private	static void	getDevUpdate(final Context context, final BaiduCam cmsRtmpCtrl, final cmsCmdStruct cmd, final String strDevID) {
        // Byte 0 of the reply decides which dialog appears: 1 asks to install, and any other value
        // shows the no-update message.
        if (cmd.bParams[0] == 1) { //have
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);			   
            final LayoutInflater myinflate = LayoutInflater.from(context);							
            final View popView = myinflate.inflate(cmsUtils.getRes(context, "cms_nor_win", "layout"), null);
            LinearLayout vMainWin = (LinearLayout)popView.findViewById(cmsUtils.getRes(context, "layout_main_win", "id"));            

            String strTip = context.getResources().getString(cmsUtils.getRes(context, "dev_ver_update_ask", "string"));
            String strKH = context.getResources().getString(cmsUtils.getRes(context, "dev_ver_update_import", "string"));
            SpannableString span = new SpannableString(strTip);
        		// The part of the prompt equal to the dev_ver_update_import string is drawn in
        		// red. When that text does not occur, indexOf gives -1 and no span is set.
        		int iStart = strTip.indexOf(strKH);
        		int iEnd = iStart + strKH.length();
        		if (iStart >= 0) {
        			span.setSpan(new ForegroundColorSpan(Color.RED), iStart, iEnd , Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        		}
            TextView tvTips = new TextView(context);
            tvTips.setTextSize(20);
            tvTips.setPadding(10, 20, 10, 20);
            tvTips.setText(span);
            vMainWin.addView(tvTips);
            
            builder.setTitle(cmsUtils.getRes(context, "dev_ver_update", "string"));			
            builder.setView(popView);
            builder.setPositiveButton(cmsUtils.getRes(context, "btn_cam_ok", "string"), new DialogInterface.OnClickListener() {	

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Confirming sends the update request through setDevUpdate, which shows its
                    // own progress and result dialogs.
                    cmsMenu.setDevUpdate(context, cmsRtmpCtrl, strDevID);            								                           
                }
            });
            builder.setNegativeButton(cmsUtils.getRes(context, "btn_cam_cancel", "string"), null);			
            builder.create().show();				
        } else {
            new AlertDialog.Builder(context).
            setTitle(cmsUtils.getRes(context, "dev_ver_update", "string")).
            setMessage(context.getResources().getString(cmsUtils.getRes(context, "dev_ver_update_no", "string"))).
            setPositiveButton(cmsUtils.getRes(context, "btn_cam_ok", "string"), null).
            show();				
        }
    }	

    //0x4A2F
    public	static void	getDevUpdateP(final Context context, final BaiduCam cmsRtmpCtrl, final String strDevID) {
        // Main command 74, sub command 47. The reply reaches getDevUpdate through whatActionNext.
        cmsCmdStruct cmd_get = new cmsCmdStruct();
        cmd_get.cmsMainCmd = 74;
        cmd_get.cmsSubCmd = 47;
        getDevParam(context, cmsRtmpCtrl, cmd_get, strDevID, null);
    }

	//设置录像开关
	//0x4B2B
    private	static void	setRecOnOff(final Context context, final BaiduCam cmsRtmpCtrl,final cmsCmdStruct cmd_get, final String strDevID) {
    	if (cmd_get == null) {
    		return;					
    	}
    	LayoutInflater myinflate = LayoutInflater.from(context);	
    	final View popView = myinflate.inflate(cmsUtils.getRes(context, "cms_nor_win", "layout"), null);
    	LinearLayout vMainWin = (LinearLayout)popView.findViewById(cmsUtils.getRes(context, "layout_main_win", "id"));							

    	TextView txtTip = new TextView(context);
    	txtTip.setText("    ");
    	txtTip.setPadding(10, 5, 5, 5);
    	txtTip.setTextSize(18);
    	final RadioButton vRecOn = new RadioButton(context);
    	final RadioButton vRecOff = new RadioButton(context);
    	vRecOn.setText(cmsUtils.getRes(context, "dev_rec_set_on", "string"));
    	vRecOff.setText(cmsUtils.getRes(context, "dev_rec_set_off", "string"));
    	// Byte 3 of the 74/43 record holds recording: 0 means on and 1 off, as in getRecON; any
    	// other value leaves both buttons unchecked.
    	vRecOn.setChecked(cmd_get.bParams[3] == 0);
    	vRecOff.setChecked(cmd_get.bParams[3] == 1);
    	// Same partner exchange as the direction dialog: each button sets the other to the
    	// opposite state, and the exchange ends after one round.
    	vRecOn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

    		@Override
    		public void onCheckedChanged(CompoundButton buttonView,
    				boolean isChecked) {
    			vRecOff.setChecked(!isChecked);
    		}
    	});
    	vRecOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

    		@Override
    		public void onCheckedChanged(CompoundButton buttonView,
    				boolean isChecked) {
    			vRecOn.setChecked(!isChecked);
    		}
    	});
    	LinearLayout vHMainWin = new LinearLayout(context);
    	vHMainWin.setPadding(20, 20, 10, 20);
    	vHMainWin.setOrientation(LinearLayout.HORIZONTAL);
    	vHMainWin.addView(txtTip);
    	vHMainWin.addView(vRecOn);
    	vHMainWin.addView(vRecOff);
    	vMainWin.addView(vHMainWin);
    	AlertDialog.Builder builder = new AlertDialog.Builder(context);
    	builder.setTitle(cmsUtils.getRes(context, "dev_rec_set_onoff", "string"));			
    	builder.setView(popView);
    	// RecordOnOffListener receives the read record and the on button, and builds the write
    	// from them.
    	builder.setPositiveButton(cmsUtils.getRes(context, "btn_cam_ok", "string"), new RecordOnOffListener(cmd_get, vRecOn, context, cmsRtmpCtrl, strDevID));
    	builder.setNegativeButton(cmsUtils.getRes(context, "btn_cam_back", "string"), null);
    	builder.create().show();																								
    }	

    //设置设备开关
    private	static void	setDevOnOff(final Context context, final Handler h_cam, final BaiduCam cmsRtmpCtrl,final cmsCmdStruct cmd_get, final String strDevID, final AlertDialog dlgMenu) {
    	if (cmd_get == null) {
    		return;					
    	}
    	LayoutInflater myinflate = LayoutInflater.from(context);	
    	final View popView = myinflate.inflate(cmsUtils.getRes(context, "cms_nor_win", "layout"), null);
    	LinearLayout vMainWin = (LinearLayout)popView.findViewById(cmsUtils.getRes(context, "layout_main_win", "id"));							
    	String strTip = context.getResources().getString(cmsUtils.getRes(context, "dev_on_off", "string")) + "：";

    	TextView txtTip = new TextView(context);
    	txtTip.setText(strTip);
    	txtTip.setPadding(10, 5, 5, 5);
    	txtTip.setTextSize(18);
    	final RadioButton vRecOn = new RadioButton(context);
    	final RadioButton vRecOff = new RadioButton(context);
    	vRecOn.setText(cmsUtils.getRes(context, "dev_dev_set_on", "string"));
    	vRecOff.setText(cmsUtils.getRes(context, "dev_dev_set_off", "string"));
    	// Byte 2 equal to 0 checks on, and any nonzero value checks off, unlike the direction
    	// dialog where only 1 checks its second button.
    	vRecOn.setChecked(cmd_get.bParams[2] == 0);
    	vRecOff.setChecked(cmd_get.bParams[2] == 0 ? false : true);
    	vRecOn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

    		@Override
    		public void onCheckedChanged(CompoundButton buttonView,
    				boolean isChecked) {
    			vRecOff.setChecked(!isChecked);
    		}
    	});
    	vRecOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

    		@Override
    		public void onCheckedChanged(CompoundButton buttonView,
    				boolean isChecked) {
    			vRecOn.setChecked(!isChecked);
    		}
    	});


    	final View divider0 = new View(context);
    	divider0.setBackgroundColor(Color.GRAY);

    	LinearLayout.LayoutParams layoutDivider0 = new LinearLayout.LayoutParams(2, 30);
    	layoutDivider0.gravity = Gravity.CENTER_VERTICAL;
    	layoutDivider0.setMargins(20, 0, 10, 0);
    	divider0.setLayoutParams(layoutDivider0);
    	View divider1 = new View(context);
    	divider1.setBackgroundColor(Color.GRAY);
    	LinearLayout.LayoutParams layoutDivider1 = new LinearLayout.LayoutParams(2, 30);
    	layoutDivider1.gravity = Gravity.CENTER_VERTICAL;
    	layoutDivider1.setMargins(10, 0, 10, 0);
    	divider1.setLayoutParams(layoutDivider1);
    	Button btnReboot = new Button(context, null, android.R.attr.buttonBarButtonStyle);
    	btnReboot.setText(cmsUtils.getRes(context, "dev_reboot", "string"));
    	// The reboot button runs RebootListener with the same connection and device id,
    	// independently of the OK button.
    	btnReboot.setOnClickListener(new RebootListener(context, cmsRtmpCtrl, strDevID));
    	LinearLayout vHMainWinLed = new LinearLayout(context);
    	vHMainWinLed.setPadding(20, 20, 10, 20);
    	vHMainWinLed.setOrientation(LinearLayout.HORIZONTAL);
    	vHMainWinLed.addView(txtTip);
    	vHMainWinLed.addView(vRecOn);
    	vHMainWinLed.addView(vRecOff);
    	vMainWin.addView(vHMainWinLed);

    	LinearLayout vHMainWin = new LinearLayout(context);           
    	vHMainWin.addView(divider0);
    	vHMainWin.addView(btnReboot);
    	vHMainWin.addView(divider1);
    	vMainWin.addView(vHMainWin);
    	AlertDialog.Builder builder = new AlertDialog.Builder(context);
    	builder.setTitle(cmsUtils.getRes(context, "dev_on_off", "string"));			
    	builder.setView(popView);
    	// DevOnOffListener also receives the outer menu dialog and h_cam, besides the record and
    	// the on button.
    	builder.setPositiveButton(cmsUtils.getRes(context, "btn_cam_ok", "string"), new DevOnOffListener(cmd_get, vRecOn, context, cmsRtmpCtrl, strDevID, dlgMenu, h_cam));
    	builder.setNegativeButton(cmsUtils.getRes(context, "btn_cam_back", "string"), null);
    	builder.create().show();
    }

    public	static void getRecOnOff(final Context context, final BaiduCam cmsRtmpCtrl, final String strDevID) {
    	cmsCmdStruct cmd_get = new cmsCmdStruct();
        cmd_get.cmsMainCmd = 74;
        cmd_get.cmsSubCmd = 43;
        // Index 3 makes whatActionNext open the recording switch dialog when the 74/43 reply
        // arrives.
        m_iSensConfIndex = 3;

        getDevParam(context, cmsRtmpCtrl, cmd_get, strDevID, null);	
    }      

    public static void getDevOnOff(final Context context, final Handler h_cam, final BaiduCam cmsRtmpCtrl, final String strDevID, final AlertDialog dlgMenu) {
    	// h_ok expects what -1 with a String in obj, or any other what with a cmsCmdStruct. A byte
    	// 2 of 255 shows the dev_ver_update_err message instead of opening the switch dialog.
    	final Handler h_ok = new Handler() {
    		@Override
    		public void handleMessage(Message m) {
    			if (cmsMenu.m_cmsConnDlg != null) {
    				cmsMenu.m_cmsConnDlg.dismiss();
    				cmsMenu.m_cmsConnDlg = null;
    			}
    			if (m.what == -1) {
    				Toast.makeText(context, (String) m.obj, Toast.LENGTH_SHORT).show();
    				return;
    			}
    			cmsCmdStruct cmd = (cmsCmdStruct) m.obj;
    			if ((cmd.bParams[2] & 0xff) == 255) {
    				new AlertDialog.Builder(context).setTitle(cmsUtils.getRes(context, "dev_rec_set", "string"))
    				.setMessage(context.getResources().getString(cmsUtils.getRes(context, "dev_ver_update_err", "string")))
    				.show();
    				return;
    			}
    			cmsMenu.setDevOnOff(context, h_cam, cmsRtmpCtrl, cmd, strDevID, dlgMenu);
    		}
    	};

    	showConnTip(context);

    	// FetchCmdRunnable runs on a new thread and reports to h_ok. Unlike the other reads here,
    	// no command struct is built in this method.
    	new Thread(new FetchCmdRunnable(cmsRtmpCtrl, strDevID, context, h_ok)).start();
    }

    private static	void	whatActionNext(final Context context, final BaiduCam cmsRtmpCtrl,final cmsCmdStruct cmd, final String strDevID) {
    	// Only replies with main command 74 are dispatched. Sub commands 47, 12, 16, 43, 49 and 50
    	// each open their dialog with the reply, 43 also consults m_iSensConfIndex to pick one of
    	// two, and any other reply is dropped.
    	if (cmd.cmsMainCmd == 74) {
    		switch (cmd.cmsSubCmd) {
    		case 47:
    			getDevUpdate(context, cmsRtmpCtrl, cmd, strDevID);
    			break;
    		case 12:
    			setEmailParam(context, cmsRtmpCtrl, cmd, strDevID);
    			break;
    		case 16:
    			setVmotionParam(context, cmsRtmpCtrl, cmd, strDevID);
    			break;
    		case 43: {
    			switch (m_iSensConfIndex) {
    			case 2:
    				setVideoDir(context, cmsRtmpCtrl, cmd, strDevID);
    				break;
    			case 3:
    				setRecOnOff(context, cmsRtmpCtrl, cmd, strDevID);
    				break;
    			default:
    				break;
    			}
    		}
    		break;
    		case 49:
    			setLimitStream(context, cmsRtmpCtrl, cmd, strDevID);
    			break;
    		case 50:
    			setEmailPort(context, cmsRtmpCtrl, cmd, strDevID);
    			break;
    		default:
    			break;
    		}
    	}
    }

    public	static void	getDevParam(final Context context, final BaiduCam cmsRtmpCtrl,final cmsCmdStruct cmd_get, final String strDevID, final Handler h_result) {
    	// h_ok runs on the thread that called getDevParam. With h_result present, success forwards
    	// what 0 and the struct, while failure forwards only the what code with no obj; without
    	// h_result, a failure only dismisses the progress dialog.
    	final Handler h_ok = new Handler() {
    		@Override
    		public void handleMessage(Message m) {
    			if (cmsMenu.m_cmsConnDlg != null) {
    				cmsMenu.m_cmsConnDlg.dismiss();
    				cmsMenu.m_cmsConnDlg = null;
    			}
    			if (m.what == 0) {
    				cmsCmdStruct	cmd = (cmsCmdStruct) m.obj;							

    				if (h_result != null) {
    					Message msg = new Message();
    					msg.what = 0;
    					msg.obj = cmd;
    					h_result.sendMessage(msg);
    				} else {
    					whatActionNext(context, cmsRtmpCtrl, cmd, strDevID);
    				}
    			} else {
    				if (h_result != null) {
    					Message msg = new Message();
    					msg.what = m.what;
    					h_result.sendMessage(msg);
    				}	
    			}
    		}

    	};

    	showConnTip(context);

    	// SendCmdRunnable receives the command and h_ok and runs on its own thread, so the caller
    	// returns right away.
    	Thread t = new Thread(new SendCmdRunnable(cmsRtmpCtrl, cmd_get, strDevID, context, h_ok));
    	t.start();
    }

	//设置设备参数
    static void	setDevParam(final Context context, final BaiduCam cmsRtmpCtrl,final cmsCmdStruct cmd_get, final String strDevID, final Handler h_set_result) {
        // h_result shows the saved text for what 0 and the String in obj for any other value.
        final Handler h_result = new Handler() {
            @Override
            public void handleMessage(Message m) {						
                String strTip = context.getString(cmsUtils.getRes(context, "tip_savemenu_ok", "string"));						

                if (cmsMenu.m_cmsConnDlg != null) {
                    cmsMenu.m_cmsConnDlg.dismiss();
                    cmsMenu.m_cmsConnDlg = null;
                }						


                if (m.what == 0) {
                    strTip = context.getString(cmsUtils.getRes(context, "tip_savemenu_ok", "string"));
                } else {
                    strTip = (String) m.obj;
                }

                Toast.makeText(context, strTip, Toast.LENGTH_SHORT).show(); 						
            }
        };

        BaiduCam.OnCommandResultListener listener = new BaiduCam.OnCommandResultListener() {
            public void onCommandCallback(int resultCode, String respText, String userData) {
                // A null reply posts nothing to either handler.
                if (respText == null) {
                    return;
                }
                cmsCmdStruct cmd = new cmsCmdStruct();
                Message msg = new Message();
                // Any reply whose raw text contains "error" counts as failure; the check happens
                // before any JSON parsing.
                if (respText.indexOf("error") >= 0) {
                    msg.obj = context.getString(cmsUtils.getRes(context, "tip_dev_conn_err", "string"));
                    msg.what = -1;
                } else {
                    try {
                        JSONObject result = new JSONObject(respText);	
                        cmd.cmsMainCmd = (byte) result.getInt("main_cmd");
                        cmd.cmsSubCmd = (byte) result.getInt("sub_cmd");
                        cmd.bParams =  cmsUtils.hexStringToBytes(result.getString("params"));
                        // writeFlashViaRtmp posts what 0 to h_set_result, or without it to h_result,
                        // which shows the saved toast.
                        if (cmd.cmsMainCmd == 75) {
                            cmsMenu.writeFlashViaRtmp(h_set_result != null ? h_set_result : h_result, cmsRtmpCtrl, strDevID);
                            return;
                        }
                        msg.what = 0;
                    } catch (Exception e) {
                        msg.obj = context.getString(cmsUtils.getRes(context, "tip_dev_conn_err", "string"));
                        msg.what = -1;
                        e.printStackTrace();
                    }
                }
                // Failures and replies other than main command 75 go to the caller's handler when
                // one was given, otherwise to h_result.
                if (h_set_result != null) {
                    h_set_result.sendMessage(msg);
                } else {
                    h_result.sendMessage(msg);
                }

            }
        };

        // The command is sent before the progress dialog is shown. When called on the UI thread,
        // the listener's message is queued to h_result, which handles it only after this method
        // returns, so the dialog exists by then.
        sendCmdViaRtmp(cmsRtmpCtrl, cmd_get, strDevID, listener);							

        showConnTip(context);
    }	    

    //设置邮箱端口
    private	static void	setEmailPort(final Context context, final BaiduCam cmsRtmpCtrl, final cmsCmdStruct cmd_get, final String strDevID) {
    	if (cmd_get == null) {
    		return;					
    	}
    	LayoutInflater myinflate = LayoutInflater.from(context);	
    	final View popView = myinflate.inflate(cmsUtils.getRes(context, "cms_nor_win", "layout"), null);
    	LinearLayout vMainWin = (LinearLayout)popView.findViewById(cmsUtils.getRes(context, "layout_main_win", "id"));							
    	String strTip = context.getResources().getString(cmsUtils.getRes(context, "cms_net_email_smtp_port_num", "string")) + "：";

    	TextView txtTip = new TextView(context);
    	txtTip.setText(strTip);
    	txtTip.setPadding(10, 5, 5, 5);
    	txtTip.setTextSize(18);			
    	// Bytes 0-1 hold the port. The & 0xffff turns the signed short into the range 0 to 65535,
    	// so a stored 50000 shows as 50000 rather than -15536.
    	final int sEmailPort = cmsUtils.decodeShort(cmd_get.bParams, 0) & 0xffff;
    	final EditText etEmailPort = new EditText(context);
    	etEmailPort.setTextSize(20);
    	etEmailPort.setInputType(InputType.TYPE_CLASS_NUMBER);
    	etEmailPort.setText(Integer.toString(sEmailPort));
    	LinearLayout vHMainWin = new LinearLayout(context);
    	vHMainWin.setPadding(20, 20, 10, 20);
    	vHMainWin.setOrientation(LinearLayout.HORIZONTAL);
    	vHMainWin.addView(txtTip);
    	vHMainWin.addView(etEmailPort);
    	vMainWin.addView(vHMainWin);
    	AlertDialog.Builder builder = new AlertDialog.Builder(context);
    	builder.setTitle(cmsUtils.getRes(context, "cms_net_email_smtp_port", "string"));			
    	builder.setView(popView);
    	builder.setPositiveButton(cmsUtils.getRes(context, "btn_cam_ok", "string"), new DialogInterface.OnClickListener() {

    		@Override
    		public void onClick(DialogInterface dialog, int which) {
    			// A port is 0 to 65535; an empty field or any other number sends nothing.
    			int iPort = cmsUtils.toint(etEmailPort.getText().toString(), -1);
    			if (iPort < 0 || iPort > 65535) {
    				Toast.makeText(context, context.getResources().getString(cmsUtils.getRes(context, "tip_enter_err", "string")), Toast.LENGTH_SHORT).show();
    				return;
    			}
    			// An unchanged port closes the dialog without sending anything.
    			if (sEmailPort == iPort) {
    				return;
    			}
    			cmd_get.cmsMainCmd = 75;
    			cmd_get.cmsSubCmd = 50;
    			// The port is stored high byte first, so 465 becomes 0x01, 0xD1. It is sent with
    			// main command 75, sub command 50.
    			byte[] byteEmailPort = new byte[2];
    			byteEmailPort[1] = (byte) (iPort & 0x00ff);
    			byteEmailPort[0] = (byte) ((iPort & 0xff00) >> 8);

    			System.arraycopy(byteEmailPort, 0, cmd_get.bParams, 0, byteEmailPort.length);
    			cmsMenu.setDevParam(context, cmsRtmpCtrl, cmd_get, strDevID, null);				
    		}
    	});
    	builder.setNegativeButton(cmsUtils.getRes(context, "btn_cam_back", "string"), null);
    	builder.create().show();									
    }    

    //设置邮箱参数
    private	static void	setEmailParam(final Context context, final BaiduCam cmsRtmpCtrl,final cmsCmdStruct cmd_get, final String strDevID) {
    	try {
    		// Record layout: sender 0-31, receiver 32-63, copy receiver 64-95, SMTP server 96-127,
    		// account 128-159 and password 160-175. When the record is at least 178 bytes long, a
    		// port follows at 176-177. trim removes the zero padding of each field.
    		final byte[] sSenderInfo = cmd_get.bParams;
    		if (sSenderInfo == null) {
    			return;					
    		}
    		AlertDialog.Builder builder = new AlertDialog.Builder(context);
    		LayoutInflater myinflate = LayoutInflater.from(context);	
    		final View popView = myinflate.inflate(cmsUtils.getRes(context, "netemailset", "layout"), null);
    		builder.setTitle(cmsUtils.getRes(context, "cms_net_emailset", "string"));			
    		builder.setView(popView);						

    		final EditText etSender_Smtp = (EditText) popView.findViewById(cmsUtils.getRes(context, "cms_email_smtp", "id"));	                                                
    		etSender_Smtp.setText(new String(sSenderInfo, 96, 32).trim());
    		final EditText etSender = (EditText) popView.findViewById(cmsUtils.getRes(context, "cms_email_send", "id"));	                                                
    		etSender.setText(new String(sSenderInfo, 0, 32).trim());
    		final EditText etReceiver = (EditText) popView.findViewById(cmsUtils.getRes(context, "cms_email_to", "id"));	   
    		etReceiver.setText(new String(sSenderInfo, 32, 32).trim());    		
    		final EditText etReceiverCc = (EditText) popView.findViewById(cmsUtils.getRes(context, "cms_email_cc", "id"));	   
    		etReceiverCc.setText(new String(sSenderInfo, 64, 32).trim());
    		final EditText etSender_Account = (EditText) popView.findViewById(cmsUtils.getRes(context, "cms_username", "id"));
    		etSender_Account.setText(new String(sSenderInfo, 128, 32).trim());
    		final EditText etSender_PassWord = (EditText) popView.findViewById(cmsUtils.getRes(context, "cms_pwd", "id"));
    		etSender_PassWord.setText(new String(sSenderInfo, 160, 16).trim());
    		etSender_PassWord.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
    		etSender_PassWord.setTransformationMethod(PasswordTransformationMethod.getInstance());
    		final EditText etMailPort = (EditText) popView.findViewById(cmsUtils.getRes(context, "cms_mail_port", "id"));
    		// A record shorter than 178 bytes has no port field, so the port row is hidden.
    		if (sSenderInfo.length >= 178) {
    			etMailPort.setText(Integer.toString(cmsUtils.decodeShort(cmd_get.bParams, 176) & 0xffff));
    		} else {
    			LinearLayout etMailPortLayout = (LinearLayout) popView.findViewById(cmsUtils.getRes(context, "layout_port", "id"));
    			etMailPortLayout.setVisibility(View.GONE);
    			etMailPort.setText("");
    		}

    		final LinearLayout _layout_ad = (LinearLayout) popView.findViewById(cmsUtils.getRes(context, "_layout_ad", "id"));
    		final Button btnDefault = (Button) popView.findViewById(cmsUtils.getRes(context, "btnDefault", "id"));			
    		btnDefault.setOnClickListener(new View.OnClickListener() {

    			@Override
    			public void onClick(View v) {
    				Toast.makeText(context, context.getResources().getString(cmsUtils.getRes(context, "iermu_def_smtp_no", "string")), Toast.LENGTH_SHORT).show();
    			}
    		});

    		final LinearLayout layoutDefault = (LinearLayout) popView.findViewById(cmsUtils.getRes(context, "layout_default", "id"));
    		CheckBox _ck_ad = (CheckBox) popView.findViewById(cmsUtils.getRes(context, "ck_ad", "id"));
    		// Checking the box shows the two extra sections. An SMTP server shorter than six
    		// characters then triggers the default button, which only shows the iermu_def_smtp_no
    		// message.
    		_ck_ad.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

    			@Override
    			public void onCheckedChanged(CompoundButton buttonView,
    					boolean isChecked) {
    				_layout_ad.setVisibility(isChecked ? View.VISIBLE : View.GONE);
    				layoutDefault.setVisibility(isChecked ? View.VISIBLE : View.GONE);

    				if (isChecked) {
    					String s = etSender_Smtp.getText().toString().trim();
    					if (s == null || s.equals("") || s.length() < 6) {
    						btnDefault.performClick();
    					}
    				}
    			}
    		});			
    		builder.setPositiveButton(cmsUtils.getRes(context, "btn_cam_ok", "string"), new DialogInterface.OnClickListener() {

    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				// The short-server check only shows that message; saving continues regardless.
    				String s = etSender_Smtp.getText().toString().trim();
    				if (s == null || s.equals("") || s.length() < 6) {
    					btnDefault.performClick();
    				}
    				byte[] byteSender = etSender.getText().toString().getBytes();
    				byte[] byteReceiver = etReceiver.getText().toString().getBytes();
    				byte[] byteReceiverCc = etReceiverCc.getText().toString().getBytes();
    				byte[] byteSmtp = etSender_Smtp.getText().toString().getBytes();
    				byte[] byteAccount = etSender_Account.getText().toString().getBytes();
    				byte[] bytePassWord = etSender_PassWord.getText().toString().getBytes();
    				byte[] bytePort;
    				// An invalid port stops the save before any byte of the record changes.
    				if (sSenderInfo.length >= 178) {
    					int iPort = cmsUtils.toint(etMailPort.getText().toString(), -1);
    					// A port is 0 to 65535; an empty field or any other number sends nothing.
    					if (iPort < 0 || iPort > 65535) {
    						Toast.makeText(context, context.getResources().getString(cmsUtils.getRes(context, "tip_enter_err", "string")), Toast.LENGTH_SHORT).show();
    						return;
    					}
    					bytePort = new byte[2];
    					bytePort[1] = (byte) (iPort & 0x00ff);
    					bytePort[0] = (byte) ((iPort & 0xff00) >> 8);
    				} else {
    					bytePort = null;
    				}
    				// The record is rebuilt from a zeroed array of the original length, so each
    				// field is zero-padded. Any entry longer than its slot is cut: 32 bytes, or 16
    				// for the password, so a 40-byte sender keeps its first 32. Main command
    				// becomes 75, and the read's sub command is kept.
    				cmd_get.bParams = new byte[sSenderInfo.length];
    				System.arraycopy(byteSender, 0, cmd_get.bParams, 0, byteSender.length > 32 ? 32 : byteSender.length);
    				System.arraycopy(byteReceiver, 0, cmd_get.bParams, 32, byteReceiver.length > 32 ? 32 : byteReceiver.length);
    				System.arraycopy(byteReceiverCc, 0, cmd_get.bParams, 64, byteReceiverCc.length > 32 ? 32 : byteReceiverCc.length);
    				System.arraycopy(byteSmtp, 0, cmd_get.bParams, 96, byteSmtp.length > 32 ? 32 : byteSmtp.length);
    				System.arraycopy(byteAccount, 0, cmd_get.bParams, 128, byteAccount.length > 32 ? 32 : byteAccount.length);
    				System.arraycopy(bytePassWord, 0, cmd_get.bParams, 160, bytePassWord.length > 16 ? 16 : bytePassWord.length);
    				if (bytePort != null) {
    					System.arraycopy(bytePort, 0, cmd_get.bParams, 176, bytePort.length);
    				}
    				cmd_get.cmsMainCmd = 75;
    				cmsMenu.setDevParam(context, cmsRtmpCtrl, cmd_get, strDevID, null);
    			}
    		});				
    		builder.setNegativeButton(cmsUtils.getRes(context, "btn_cam_back", "string"), null);
    		builder.create().show();				                		
    	} catch (Exception e) {
    		e.printStackTrace();
    		Toast.makeText(context, context.getResources().getString(cmsUtils.getRes(context, "tip_dev_conn_err", "string")), Toast.LENGTH_SHORT).show();
    	}   	
    }    

    //获取邮箱参数
    public	static void	getEmailParam(final Context context, final BaiduCam cmsRtmpCtrl, final String strDevID) {
        // Main command 74, sub command 12. whatActionNext opens setEmailParam with the reply.
        cmsCmdStruct cmd_get = new cmsCmdStruct();
        cmd_get.cmsMainCmd = 74;
        cmd_get.cmsSubCmd = 12;
        getDevParam(context, cmsRtmpCtrl, cmd_get, strDevID, null);
    }    

    private	static void	getHaveCmd(final Context context, final BaiduCam cmsRtmpCtrl, final String strDevID) {
        getDevVer(context,new Handler() {
            @Override
            public void handleMessage(Message m) {
                if (cmsMenu.m_cmsConnDlg != null) {
                    cmsMenu.m_cmsConnDlg.dismiss();
                    cmsMenu.m_cmsConnDlg = null;
                }
                if (m.what == -1) {
                    Toast.makeText(context, (String)(m.obj), Toast.LENGTH_SHORT).show();
                } else if (m.what != -2) {
                    cmsCmdStruct cmd = (cmsCmdStruct) m.obj;
                    if ((cmd.bParams[2] & 0xff) == 255) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(cmsUtils.getRes(context, "dev_rec_set", "string"));
                        builder.setMessage(context.getResources().getString(cmsUtils.getRes(context, "dev_ver_update_err", "string")));
                        builder.show();
                    }
                }
            }
        }, cmsRtmpCtrl, strDevID);	
    }

    /**
     * 查看版本信息
     */
    public static void getDevVer(final Context context, final Handler h_result, final BaiduCam cmsRtmpCtrl, final String strDevID) {
        // Main command 5, sub command 18. h_result gets what 0 with the struct when param_len is
        // positive, -2 when the device returns no parameters, and -1 with the connection error
        // text on any other failure. A null h_result receives nothing.
        cmsCmdStruct cmd_get = new cmsCmdStruct();
        cmd_get.cmsMainCmd = 5;
        cmd_get.cmsSubCmd = 18;
        BaiduCam.OnCommandResultListener listener = new BaiduCam.OnCommandResultListener() {
            public void onCommandCallback(int resultCode, String respText, String userData) {
                cmsCmdStruct cmd = new cmsCmdStruct();
                Message msg = new Message();
                if (resultCode == 0 && respText.indexOf("error") < 0)	{
                    try {
                        JSONObject result = new JSONObject(respText);
                        if (result.getInt("param_len") > 0) {
                            cmd.cmsMainCmd = (byte) result.getInt("main_cmd");
                            cmd.cmsSubCmd = (byte) result.getInt("sub_cmd");
                            cmd.bParams =  cmsUtils.hexStringToBytes(result.getString("params"));	
                            // Bytes 6-7 and 8-9 are passed to ByteArrayToshort in swapped order,
                            // and the first value is divided by 1000. Both values go only to the
                            // log.
                            float big = (float)cmsUtils.ByteArrayToshort(new byte[]{cmd.bParams[7], cmd.bParams[6]}) / 1000;
                            short small = cmsUtils.ByteArrayToshort(new byte[]{cmd.bParams[9], cmd.bParams[8]});
                            Log.d("tanhx", "big ver is " + big + ", small is " + small);
                            msg.what = 0;
                            msg.obj = cmd;										
                        } else {
                            msg.what = -2;
                        }																				

                    } catch (Exception e) {
                        msg.obj = context.getString(cmsUtils.getRes(context, "tip_dev_conn_err", "string"));
                        msg.what = -1;
                        e.printStackTrace();
                    }																
                } else {
                    msg.obj = context.getString(cmsUtils.getRes(context, "tip_dev_conn_err", "string"));
                    msg.what = -1;									
                }
                if (h_result != null) {
                    h_result.sendMessage(msg);
                }
            }
        };	
        sendCmdViaRtmp(cmsRtmpCtrl, cmd_get, strDevID, listener);			
    }      

    /**
     * Fetches the clip list from index iStart on a new thread and posts it with what 0. obj holds
     * the array or null, and the pcsErr that getMyclip fills is not passed on.
     */
    private static void	getFilelistThread(final Handler h, final String strAccessToken, final int iStart)  {
        new Thread(new Runnable() {                              
            @Override
            public void run() {
                pcsErr error = new pcsErr(-1, "start");
                cmsUtils.baiduFileStruct[] FileList = pcs.getMyclip(strAccessToken, iStart, error);
                Message msg = new Message();
                msg.what = 0;
                msg.obj = FileList;
                h.sendMessage(msg);
            }
        }).start();
    }	    

    public static void	showMyclip(final Context context, final String strAccessToken, final Point p) {
        // The popup holds a message and a pull-to-refresh list; it loads once on opening and again
        // on each refresh.
        final TextView tvTip = new TextView(context);
        tvTip.setTextSize(20);
        tvTip.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        tvTip.setGravity(Gravity.CENTER);
        tvTip.setTextColor(Color.YELLOW);
        tvTip.setText(cmsUtils.getRes(context, "tip_conning_baidu", "string"));
        final XListView lstMyclip = new XListView(context);
        lstMyclip.setPullRefreshEnable(true);
        lstMyclip.setPullLoadEnable(false);
        lstMyclip.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        final Handler handler = new Handler() {
        		
    		@Override
    		public void handleMessage(Message msg) { 
    			// Each result ends the refresh animation. A null list replaces the connecting text
    			// with the empty-list text and keeps any old adapter. A list hides the text and
    			// gets a new adapter whose rows show the name, the ctime plus two spaces plus the
    			// size, and a thumbnail URL built from the token and the name.
    			if (lstMyclip != null) {
                lstMyclip.stopRefresh();
                lstMyclip.stopLoadMore();
                lstMyclip.setRefreshTime("刚刚");
                cmsUtils.baiduFileStruct[] FileList = (cmsUtils.baiduFileStruct[])msg.obj;
                if (FileList == null) {
                	tvTip.setText(cmsUtils.getRes(context, "myclip_list_null", "string"));
                } else {
                	tvTip.setVisibility(View.GONE);
                    final int	iThumb = FileList.length;
            		String[] strFile = new String[iThumb];
            		String[] strTime = new String[iThumb];
            		String[] strImg = new String[iThumb];
            		for (int i = 0; i < iThumb; i++) {
            			strFile[i] = FileList[i].strName;
            			strTime[i] = FileList[i].strCtime + "  " + FileList[i].strSize;
            			strImg[i] = pcs.getPcsThumbnailUrl(strAccessToken, FileList[i].strName);
            		}

                	ItemAdapter infoAdapter = new ItemAdapter(context, strFile, strTime, strImg);
                	lstMyclip.setAdapter(infoAdapter);	                    		          	
                }
    			}
    		}        	
        };
        // Load-more is disabled and its callback is empty, so only the page starting at 0 is ever
        // requested.
        lstMyclip.setXListViewListener(new XListView.IXListViewListener() {

            public void onRefresh() {
                getFilelistThread(handler, strAccessToken, 0);

            }

            public void onLoadMore() {
            }
        });	 
        // Tapping a clip opens the launch activity of the named package when it is installed, and
        // otherwise shows an install tip. Nothing about the chosen clip is passed along.
        lstMyclip.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
            	PackageManager packageManager = context.getPackageManager();
            	Intent intent = packageManager.getLaunchIntentForPackage("com.baidu.netdisk");
            	if (intent != null) {
            		context.startActivity(intent);
            	} else {
            		Toast.makeText(context, context.getResources().getString(cmsUtils.getRes(context, "tip_install_baiduyun", "string")), Toast.LENGTH_SHORT).show();               		
            	}
        	}
        });    
        
        LayoutInflater myinflate = LayoutInflater.from(context);	
        final View popView = myinflate.inflate(cmsUtils.getRes(context, "cms_nor_win", "layout"), null);
        LinearLayout linearNorWin = (LinearLayout) popView.findViewById(cmsUtils.getRes(context, "layout_main_win", "id"));
        linearNorWin.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));        
        linearNorWin.addView(tvTip);
        linearNorWin.addView(lstMyclip);
        PopupWindow popWindow = new PopupWindow(popView, p.x - 200, p.y);
        popWindow.setContentView(popView);//设置要显示的view
        popWindow.setFocusable(true);
        popWindow.setTouchable(true);
        //点击外面的控件也可以使得PopUpWindow dimiss
        popWindow.setOutsideTouchable(true);
        Drawable bgDrawable = context.getResources().getDrawable(cmsUtils.getRes(context, "rounded_corners_pop_dark", "drawable"));

        popWindow.setBackgroundDrawable(bgDrawable);
        popWindow.setOnDismissListener(null);
        popWindow.showAtLocation(popView, Gravity.CENTER, 0, 0);   
        

        // The first load starts after the popup is shown; the handler fills the list when the
        // thread posts its result.
        getFilelistThread(handler, strAccessToken, 0);        
    } 	

    //设置动检参数
	//0x4B2B
    static void	setMotionDetect(final Context context, final Handler h_get_result, final BaiduCam cmsRtmpCtrl, final String strDevID, final boolean bMagicDection) {
    	// A reply that parses and has no "error" is followed by writeFlashViaRtmp to h_get_result,
    	// whose what 0 signals success. A failure posts -1 with the connection error text, and a
    	// null reply posts nothing. h_get_result must not be null.
    	BaiduCam.OnCommandResultListener listener = new BaiduCam.OnCommandResultListener() {
			public void onCommandCallback(int resultCode, String respText, String userData) {
				if (respText == null) {
					return;
				}
				Log.d("tanhx", "from " + strDevID + " callback msg is " + respText);
				cmsCmdStruct cmd = new cmsCmdStruct();
				Message msg = new Message();
				if (respText.indexOf("error") < 0) {
					try {
						JSONObject result = new JSONObject(respText);	
						cmd.cmsMainCmd = (byte) result.getInt("main_cmd");
						cmd.cmsSubCmd = (byte) result.getInt("sub_cmd");
						cmd.bParams =  cmsUtils.hexStringToBytes(result.getString("params"));

						writeFlashViaRtmp(h_get_result, cmsRtmpCtrl, strDevID);
						return;
					} catch (Exception e) {
						msg.obj = context.getString(cmsUtils.getRes(context, "tip_dev_conn_err", "string"));
						msg.what = -1;
						e.printStackTrace();
					}					
				} else {							
					msg.obj = context.getString(cmsUtils.getRes(context, "tip_dev_conn_err", "string"));
					msg.what = -1;
				}
				h_get_result.sendMessage(msg);
			}

        };

        // Main command 75, sub command 43, with 8 bytes: byte 0 is 0x81 or 0 depending on
        // bMagicDection, and bytes 1 to 7 are 0xff in both cases. Unlike setDevParam, no progress
        // dialog is shown.
        cmsCmdStruct cmd = new cmsCmdStruct();
        cmd.cmsMainCmd = 75;
        cmd.cmsSubCmd = 43;
        if (bMagicDection) {
        	cmd.bParams = new byte[]{(byte) 0x81, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff};
        } else {
        	byte[] sParams = new byte[8];
        	sParams[1] = (byte) 0xff;
        	sParams[2] = (byte) 0xff;
        	sParams[3] = (byte) 0xff;
        	sParams[4] = (byte) 0xff;
        	sParams[5] = (byte) 0xff;
        	sParams[6] = (byte) 0xff;
        	sParams[7] = (byte) 0xff;
        	cmd.bParams = sParams;
        }
        
        sendCmdViaRtmp(cmsRtmpCtrl, cmd, strDevID, listener);		
    }

    //按页显示报警记录
    private static void getAlmInfoByPage(int iStart, int iPageCount, CheckBox[] ckSels, TextView[] tvTexts, LinearLayout[] layoutItems) {
    	int iSize = m_alminfoRows == null ? 0 : m_alminfoRows.size();
    	if (m_alminfoRows != null && iStart < iSize) {
    		for (int i = 0; i < iPageCount; i++) {
    			int iIndex = i + iStart;
    			if (iIndex < 0) {
    				break;
    			}
    			if (iIndex < iSize && m_alminfoRows.size() != 0) {
    				tvTexts[i].setText(String.valueOf(iIndex + 1) + "、" + m_alminfoRows.get(iIndex).alm_time);
    				tvTexts[i].setTag(Integer.valueOf(iIndex));
    				ckSels[i].setTag(Integer.valueOf(m_alminfoRows.get(iIndex)._id));
    				ckSels[i].setChecked(false);
    				if (layoutItems[i].getVisibility() != View.VISIBLE) {
    					layoutItems[i].setVisibility(View.VISIBLE);
    				}
    			} else {
    				layoutItems[i].setVisibility(View.INVISIBLE);
    			}
    			m_iCurrIndex = iIndex;
    		}
    		return;
    	}
    	if (m_alminfoRows == null) {
    		for (int i = 0; i < iPageCount; i++) {
    			layoutItems[i].setVisibility(View.INVISIBLE);
    		}
    	}
    }

    //查看报警记录
    public static void viewAlminfo(final Context context, final String strDevID) {
    	// Opens the database, loads the device's alarm rows into m_alminfoRows, and shows them in
    	// a list with select-all, delete and refresh. The database stays open until the dialog
    	// closes.
    	AlertDialog.Builder builder = new AlertDialog.Builder(context);
    	View popView = LayoutInflater.from(context).inflate(cmsUtils.getRes(context, "view_alminfo", "layout"), null);
    	builder.setTitle(cmsUtils.getRes(context, "alarm_msg_receive_on", "string"));
    	builder.setView(popView);
    	final WebCamCamerasDb dbhelper = new WebCamCamerasDb(context);
    	dbhelper.open();
    	m_alminfoRows = (ArrayList<AlminfoRow>) dbhelper.fetchAlminfoRowByNatID(strDevID);
    	CheckBox ckSelAll = (CheckBox) popView.findViewById(cmsUtils.getRes(context, "ckSelAll", "id"));
    	Button btnDel = (Button) popView.findViewById(cmsUtils.getRes(context, "btnDelIMSI", "id"));
    	Button btnRefresh = (Button) popView.findViewById(cmsUtils.getRes(context, "btnRefresh", "id"));
    	final ListView lstAlminfo = (ListView) popView.findViewById(cmsUtils.getRes(context, "lstAlminfo", "id"));
    	// Select-all sets every flag and redraws the list. It relies on m_bAlmSel having been
    	// allocated by the ItemAdapterAlm created a few lines below, which is in place before the
    	// dialog can be touched.
    	ckSelAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

    		@Override
    		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    			int iSize = m_alminfoRows.size();
    			for (int i = 0; i < iSize; i++) {
    				m_bAlmSel[i] = isChecked;
    			}
    			((ItemAdapterAlm) lstAlminfo.getAdapter()).notifyDataSetChanged();
    		}
    	});
    	lstAlminfo.setAdapter(new ItemAdapterAlm(context, m_alminfoRows, m_bAlmSel));
    	lstAlminfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

    		@Override
    		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    			// Clicking a row starts AlarmActivity with show_history set to the string "true".
    			// The row's stored fields go in as extras, and value is left empty.
    			AlminfoRow row = m_alminfoRows.get(position);
    			Intent intent = new Intent();
    			intent.setClass(context, AlarmActivity.class);
    			intent.putExtra("show_history", "true");
    			intent.putExtra("dvrname", row.dvr_name);
    			intent.putExtra("type", row.alm_event);
    			intent.putExtra("value", "");
    			intent.putExtra("chname", row.alm_ch_name);
    			intent.putExtra("recflag", row.rec_flag);
    			intent.putExtra("natid", row.natid);
    			intent.putExtra("recdatetime", row.rec_time);
    			intent.putExtra("recchan", row.alm_ch);
    			intent.putExtra("alarmtime", row.alm_time);
    			context.startActivity(intent);
    		}
    	});
    	// ClearAlarmListener receives the open database, the list view and the device id.
    	btnDel.setOnClickListener(new ClearAlarmListener(context, dbhelper, lstAlminfo, strDevID));
    	btnRefresh.setOnClickListener(new View.OnClickListener() {

    		@Override
    		public void onClick(View v) {
    			// Refresh reloads the rows and builds a new adapter, which also resets every
    			// selection to false.
    			if (m_alminfoRows != null) {
    				m_alminfoRows.clear();
    				m_alminfoRows = null;
    			}
    			m_alminfoRows = (ArrayList<AlminfoRow>) dbhelper.fetchAlminfoRowByNatID(strDevID);
    			lstAlminfo.setAdapter(new ItemAdapterAlm(context, m_alminfoRows, m_bAlmSel));
    		}
    	});
    	builder.setNegativeButton(cmsUtils.getRes(context, "btn_cam_back", "string"), null);
    	m_cmsDlg = builder.create();
    	// Dismissal clears and drops the list, closes the database and resets m_iCurrIndex.
    	// m_cmsDlg keeps pointing at the closed dialog until another method replaces it.
    	m_cmsDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

    		@Override
    		public void onDismiss(DialogInterface dialog) {
    			m_alminfoRows.clear();
    			m_alminfoRows = null;
    			dbhelper.close();
    			m_iCurrIndex = 0;
    		}
    	});
    	m_cmsDlg.show();
    }

    private	static void	setVmotionParam(final Context context, final BaiduCam cmsRtmpCtrl,final cmsCmdStruct cmd_get, final String strDevID) {
    	if (cmd_get == null) {
    		return;					
    	}
    	LayoutInflater myinflate = LayoutInflater.from(context);	
    	final View popView = myinflate.inflate(cmsUtils.getRes(context, "cms_nor_win", "layout"), null);
    	LinearLayout vMainWin = (LinearLayout)popView.findViewById(cmsUtils.getRes(context, "layout_main_win", "id"));							
    	String strTip = context.getResources().getString(cmsUtils.getRes(context, "dev_vmotion_grade", "string")) + "：";


    	TextView txtTip = new TextView(context);
    	txtTip.setText(strTip);
    	txtTip.setPadding(10, 5, 5, 5);
    	txtTip.setTextSize(18);

    	final Spinner spVMotion = new Spinner(context);
    	final String[] motionGrade = context.getResources().getStringArray(cmsUtils.getRes(context, "vmotion_grade_value", "array"));
    	ArrayAdapter<String> myAdapter = new ArrayAdapter<String>(context, cmsUtils.getRes(context, "cms_spinner", "layout"), motionGrade);		       				        		
    	myAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
    	spVMotion.setAdapter(myAdapter);
    	// Byte 6 is the grade index and is used directly as the spinner position. The listener
    	// writes the chosen position back into the record at once, including the callback for the
    	// initial selection.
    	spVMotion.setSelection(cmd_get.bParams[6]);
    	spVMotion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

    		@Override
    		public void onItemSelected(AdapterView<?> parent, View view,
    				int position, long id) {
    			cmd_get.bParams[6] = (byte) position;
    		}

    		@Override
    		public void onNothingSelected(AdapterView<?> parent) {
    		}
    	});

    	TextView vValue = new TextView(context);
    	vValue.setText(cmsUtils.getRes(context, "dev_vmotion_grade_tip", "string"));
    	vValue.setPadding(10, 5, 5, 5);
    	vValue.setTextSize(12);
    	LinearLayout vHMainWin = new LinearLayout(context);
    	vHMainWin.setPadding(10, 20, 10, 10);
    	vHMainWin.addView(txtTip);
    	vHMainWin.addView(spVMotion);
    	vMainWin.addView(vHMainWin);
    	vMainWin.addView(vValue);    	
    	final CheckBox ckEmailOn = new CheckBox(context);
    	ckEmailOn.setText(context.getResources().getString(cmsUtils.getRes(context, "cms_net_email_on", "string")) + "  ");
    	// Bit 0 of byte 27 checks the email box.
    	ckEmailOn.setChecked((cmd_get.bParams[27] & 1) == 1 ? true : false);
    	ckEmailOn.setTextSize(20);
    	ckEmailOn.setGravity(Gravity.CENTER_VERTICAL);
    	vHMainWin = new LinearLayout(context);
    	vHMainWin.setPadding(10, 20, 10, 0);
    	View divider = new View(context);
    	divider.setBackgroundColor(Color.GRAY);  
    	LinearLayout.LayoutParams linparam = new LinearLayout.LayoutParams(2, 30);
    	linparam.gravity = Gravity.CENTER_VERTICAL;
    	linparam.setMargins(20, 0, 0, 0);
    	divider.setLayoutParams(linparam);
    	Button btnSetAlarmEmail = new Button(context, null, android.R.attr.buttonBarButtonStyle);
    	btnSetAlarmEmail.setTextSize(18);
    	btnSetAlarmEmail.setText(cmsUtils.getRes(context, "action_settings", "string"));
    	btnSetAlarmEmail.setOnClickListener(new View.OnClickListener() {

    		@Override
    		public void onClick(View v) {
    			// The settings button starts the email read, whose reply opens setEmailParam on
    			// top of this dialog.
    			getEmailParam(context, cmsRtmpCtrl, strDevID);                            	
    		}
    	});
    	vHMainWin.addView(ckEmailOn);
    	vHMainWin.addView(divider);
    	vHMainWin.addView(btnSetAlarmEmail);
    	vMainWin.addView(vHMainWin);
    	TextView vValueTipEmail = new TextView(context);
    	vValueTipEmail.setText(cmsUtils.getRes(context, "dev_vmotion_email_tip", "string"));
    	vValueTipEmail.setPadding(10, 0, 5, 5);
    	vValueTipEmail.setTextSize(12);
    	vMainWin.addView(vValueTipEmail);

    	AlertDialog.Builder builder = new AlertDialog.Builder(context);
    	builder.setTitle(cmsUtils.getRes(context, "dev_vmotion_grade_title", "string"));			
    	builder.setView(popView);
    	builder.setPositiveButton(cmsUtils.getRes(context, "btn_cam_ok", "string"), new DialogInterface.OnClickListener() {

    		@Override
    		public void onClick(DialogInterface dialog, int which) {
    			// Main command 75, sub command 16. Byte 27 becomes 3 with email or 2 without, so
    			// bit 1 is always set and bit 0 follows the box.
    			cmd_get.cmsMainCmd = 75;
    			cmd_get.cmsSubCmd = 16;
    			cmd_get.bParams[27] = (byte) (ckEmailOn.isChecked() ? 3 : 2);
    			setDevParam(context, cmsRtmpCtrl, cmd_get, strDevID, null);				
    		}
    	});
    	builder.setNegativeButton(cmsUtils.getRes(context, "btn_cam_back", "string"), null);
    	builder.create().show();																								
    }

    private	static	void	getVmotionParam(final Context context, final BaiduCam cmsRtmpCtrl, final String cmsNatID) {
    	cmsCmdStruct cmd_get = new cmsCmdStruct();
        cmd_get.cmsMainCmd = 74;
        cmd_get.cmsSubCmd = 16;
        // Main command 74, sub command 16. whatActionNext opens setVmotionParam with the reply.
        getDevParam(context, cmsRtmpCtrl, cmd_get, cmsNatID, null);    	
    }        

	//设置报警推送
    public static void	setPushAlarm(final Context context, final BaiduCam cmsRtmpCtrl,  final cmsCmdStruct cmd_get, final String strDevID, final String push) {  
    	
    	// Any shared dialog is closed first. channel_id and user_id come from the default
    	// preferences. With no user id, push registration starts through pushutils.initPushWithBD,
    	// a tip is shown, and the dialog is not opened.
    	if (cmsMenu.m_cmsDlg != null) {
    		cmsMenu.m_cmsDlg.dismiss();
    		cmsMenu.m_cmsDlg = null;
    	}

    	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    	final String myPush = preferences.getString("channel_id", "");
    	final String userid = preferences.getString("user_id", "");
    	if (userid.equals(null) || userid.equals("")) {
    		pushutils.initPushWithBD(context, push);
			Toast.makeText(context, cmsUtils.getRes(context, "tip_push_start_ch", "string"), Toast.LENGTH_SHORT).show();				
    		return;
    	}    	
    	
    	try {
    		final Handler h_result = new Handler() {
    			@Override
    			public void handleMessage(Message m) {						
    				if (cmsMenu.m_cmsConnDlg != null) {
    					cmsMenu.m_cmsConnDlg.dismiss();
    					cmsMenu.m_cmsConnDlg = null;
    				}						
    				String strTip = context.getString(cmsUtils.getRes(context, "tip_savemenu_ok", "string"));
    				if (m.what == -1) {
    					strTip = (String) m.obj;
    				} 

    				Toast.makeText(context, strTip, Toast.LENGTH_SHORT).show();
    			}
    		};    
    		boolean bSetAlram = false;
    		final String myImsi = cmsUtils.getIMSI(context);    		
    		// The record begins with a count in bytes 0-3, then one 96-byte entry per receiver
    		// holding an IMSI, a user id and a channel id of 32 bytes each. Entry 2 starts at 4 +
    		// 2 * 96 = 196, with its user id at 228 and its channel at 260. The alarm box starts
    		// checked when an entry contains both the stored channel and user id.
    		final int iPushCount = cmsUtils.ByteArrayToint(cmd_get.bParams, 0);
    		StringBuilder sbPush = new StringBuilder();
    		sbPush.append("mypush:" + myImsi + ", userid=" + userid + ", chid=" + myPush + "\n\n");
    		for (int i = 0; i < iPushCount; i++) {
    			String imsiPush = new String(cmd_get.bParams, 4 + i * 96, 32).trim();
    			String user = new String(cmd_get.bParams, 4 + i * 96 + 32, 32).trim();
    			String ch = new String(cmd_get.bParams, 4 + i * 96 + 64, 32).trim();
    			sbPush.append("NO" + i + "、" + imsiPush + ", userid=" + user + ", chid=" + ch + "\n\n");
    			if (ch.indexOf(myPush) >= 0 && user.indexOf(userid) >= 0) {
    				bSetAlram = true;
    				break;
    			}            		
    		}

    		final AlertDialog.Builder builder = new AlertDialog.Builder(context);			   
    		LayoutInflater myinflate = LayoutInflater.from(context);							
    		final View popView = myinflate.inflate(cmsUtils.getRes(context, "almnotifyset", "layout"), null);					
    		builder.setTitle(cmsUtils.getRes(context, "alarm_msg_receive_on", "string"));			
    		builder.setView(popView);			

    		final TextView tvPushCh = (TextView) popView.findViewById(cmsUtils.getRes(context, "tv_alarm_ch_status", "id"));

    		// The label shows green or red from isConnPushServer when the dialog opens, and the
    		// test button repeats the same check on demand.
    		if (pushutils.isConnPushServer(context)) {
    			tvPushCh.setText(cmsUtils.getRes(context, "alarm_ch_status_ok", "string"));
    			tvPushCh.setTextColor(Color.GREEN);
    		} else {
    			tvPushCh.setText(cmsUtils.getRes(context, "alarm_ch_status_fail", "string"));	
    			tvPushCh.setTextColor(Color.RED);
    		}

    		Button btnTestPush = (Button) popView.findViewById(cmsUtils.getRes(context, "btnCheckPushStatus", "id"));
    		btnTestPush.setOnClickListener(new View.OnClickListener() {

    			@Override
    			public void onClick(View v) {
    				if (pushutils.isConnPushServer(context)) {
    					tvPushCh.setText(cmsUtils.getRes(context, "alarm_ch_status_ok", "string"));
    					tvPushCh.setTextColor(Color.GREEN);
    				} else {
    					tvPushCh.setText(cmsUtils.getRes(context, "alarm_ch_status_fail", "string"));
    					tvPushCh.setTextColor(Color.RED);
    				}                			                			
    			}
    		});

    		final LinearLayout _layout_vmotion = (LinearLayout) popView.findViewById(cmsUtils.getRes(context, "layout_vmotion", "id"));
    		_layout_vmotion.setVisibility(View.VISIBLE);

    		Button btnVmotion = (Button) popView.findViewById(cmsUtils.getRes(context, "btn_vmotion_grade", "id"));
    		btnVmotion.setOnClickListener(new View.OnClickListener() {

    			@Override
    			public void onClick(View v) {
    				getVmotionParam(context, cmsRtmpCtrl, strDevID);
    			}
    		});

    		// Unchecking the alarm box hides the motion section, and checking it shows that
    		// section again.
    		final CheckBox ck_enableAlm = (CheckBox) popView.findViewById(cmsUtils.getRes(context, "enableAlmOn", "id"));
    		ck_enableAlm.setChecked(bSetAlram);
    		ck_enableAlm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

    			@Override
    			public void onCheckedChanged(CompoundButton buttonView,
    					boolean isChecked) {
    				_layout_vmotion.setVisibility(isChecked ? View.VISIBLE : View.GONE);
    			}
    		});

    		// MotionDetectClickListener receives the box, the IMSI and both ids along with
    		// h_result. h_result shows the saved text, or the String in obj for what -1.
    		builder.setPositiveButton(cmsUtils.getRes(context, "btn_cam_ok", "string"), new MotionDetectClickListener(ck_enableAlm, myImsi, userid, myPush, context, cmsRtmpCtrl, strDevID, h_result));
    		builder.setNegativeButton(cmsUtils.getRes(context, "btn_cam_back", "string"), null);
    		builder.setCancelable(false);				
    		builder.create().show();
    	} catch (Exception e) {
    		e.printStackTrace();
    		Toast.makeText(context, context.getResources().getString(cmsUtils.getRes(context, "tip_net_error", "string")), Toast.LENGTH_SHORT).show();
    	}
	}             
    
    /**
     * Changes a device's share mode: "0" cancel, "1" public, "2" private. Any other current value
     * is shown as cancel. Choosing cancel for a device that is not shared sends nothing.
     */
    public static void setDevShare(final Context context, final String strTokenID, final String strNatId, final String strShare, final Handler h, final String dev_name) {
    	try {
			// Any shared dialog already open is closed before the share dialog replaces it in
			// m_cmsDlg.
			if (m_cmsDlg != null) {
				m_cmsDlg.dismiss();
				m_cmsDlg = null;
			}
			
			final AlertDialog.Builder builder = new AlertDialog.Builder(context);  
			LayoutInflater myinflate = LayoutInflater.from(context);							
			final View popView = myinflate.inflate(cmsUtils.getRes(context, "activity_share_dev", "layout"), null);					
			builder.setTitle(dev_name);			
			builder.setView(popView);	
			
			final RadioButton rb_dev_pub = (RadioButton) popView.findViewById(cmsUtils.getRes(context, "share_dev_pub", "id"));	
			final RadioButton rb_dev_private = (RadioButton) popView.findViewById(cmsUtils.getRes(context, "share_dev_private", "id"));	
			final RadioButton rb_dev_cancel = (RadioButton) popView.findViewById(cmsUtils.getRes(context, "share_dev_cancel", "id"));	
			
			if (strShare.equals("1")) {
				rb_dev_pub.setChecked(true);
			} else if (strShare.equals("2")) {
				rb_dev_private.setChecked(true);
			} else {
				rb_dev_cancel.setChecked(true);
			}
			
			// ShareDevClickListener receives the cancel and public buttons, the current share
			// value, the token and the device id.
			builder.setPositiveButton(cmsUtils.getRes(context, "btn_cam_ok", "string"), new ShareDevClickListener(rb_dev_cancel, strShare, dev_name, context, rb_dev_pub, h, strTokenID, strNatId));
			builder.setNegativeButton(cmsUtils.getRes(context, "btn_cam_back", "string"), null);
			builder.setCancelable(true);
			m_cmsDlg = builder.create();
			// On dismissal the field is cleared, so a later call does not try to close this dialog
			// again.
			m_cmsDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					if (m_cmsDlg != null) {
						m_cmsDlg.dismiss();
						m_cmsDlg = null;
					}					
				}
			});
			m_cmsDlg.show();					
		} catch (Exception e) {
			// Any exception while building the dialog shows the network error toast.
			Toast.makeText(context, context.getResources().getString(cmsUtils.getRes(context, "tip_net_error", "string")), Toast.LENGTH_SHORT).show();
		}    
    }

    public static void unregisterDev(final Handler h, final String strToken, final String strDevID) {
    	// pcs.unregisterDev runs on a new thread, even when no handler is given. The message has
    	// what 0x5FFF, arg1 0 when the call returns a String and -1 when it returns null, and that
    	// String in obj.
    	new Thread(new Runnable() {						
			@Override
			public void run() {
				String strErr = pcs.unregisterDev(strDevID, strToken);
				if (h == null) {
					return;
				}				
				Message msg = new Message();
				msg.what = 0x5FFF;
				msg.arg1 = strErr != null ? 0 : -1;
				msg.obj = strErr;
				h.sendMessage(msg);				
			}
		}).start();    	
    }

    /**
     * Unlike the three-argument getRecOnOff, this leaves m_iSensConfIndex alone, since the reply
     * goes to h_get_result and never to whatActionNext.
     */
    public static void	getRecOnOff(final Context context,final BaiduCam cmsRtmpCtrl, final String strDevID, final Handler h_get_result) {
        cmsCmdStruct cmd_get = new cmsCmdStruct();
        cmd_get.cmsMainCmd = 74;
        cmd_get.cmsSubCmd = 43;
        getDevParam(context, cmsRtmpCtrl, cmd_get, strDevID, h_get_result);	
    }       

    public static boolean getRecON(cmsCmdStruct cmd) {
        // Recording counts as on only for a record of at least 4 bytes whose byte 3 is 0; null or
        // shorter input gives false.
        return (cmd != null && cmd.bParams != null && cmd.bParams.length >= 4 && (cmd.bParams[3] == 0)); 
    }        

    public static void	getCodecParams(Context context, BaiduCam cmsRtmpCtrl, String strDevID, Handler h_get_result) {
        // Main command 74, sub command 5, with the reply sent to h_get_result; getAudioON and
        // getStreamValue read that reply.
        cmsCmdStruct cmd_get = new cmsCmdStruct();
        cmd_get.cmsMainCmd = 74; 
        cmd_get.cmsSubCmd = 5;

        getDevParam(context, cmsRtmpCtrl, cmd_get, strDevID, h_get_result);	
    }

    //0x4A05
    public static boolean getAudioON(cmsCmdStruct data) {
        // Audio counts as on only when byte 13 of a record of at least 14 bytes equals 1, the same
        // rule the codec dialog applies.
        return (data != null && data.bParams != null && data.bParams.length >= 14 && data.bParams[13] == 1); 
    }       

    //0x4A05
    public static int getStreamValue(cmsCmdStruct cmd_get) {
        // -1 marks a missing or short record. Otherwise the 16-bit value at 8 wins when positive,
        // and the one at 10 is used when it is not.
        if (cmd_get == null || cmd_get.bParams == null || cmd_get.bParams.length < 14) {
        	return -1;
        }
        short iStream = cmsUtils.decodeShort(cmd_get.bParams, 8);
		short iStreamConf = cmsUtils.decodeShort(cmd_get.bParams, 10);    
		short iStreamValue = iStream > 0 ? iStream : iStreamConf;
		return iStreamValue;
    }           

    public	static void		setFluency(final Context context, final BaiduCam cmsRtmpCtrl, final String cmsNatID, int iValue, final Handler h_result) {
    	// Main command 75, sub command 45, with six bytes: 0 and 1 stay zero, 2-3 hold iValue high
    	// byte first (300 gives 0x01, 0x2C), and 5 is fixed at 100. The reply goes straight to
    	// h_result, which must not be null, with no flash write and no progress dialog.
    	final cmsCmdStruct cmd_set = new cmsCmdStruct();
    	cmd_set.cmsMainCmd = 75;
    	cmd_set.cmsSubCmd = 45;
    	byte[] sParams = new byte[6];
    	sParams[2] = (byte) ((iValue >> 8) & 0xff);
    	sParams[3] = (byte) (iValue & 0xff);
    	sParams[4] = 0x00; //保留值
    	sParams[5] = 100;        	        	    	
    	cmd_set.bParams = sParams;	    	
    	BaiduCam.OnCommandResultListener listener = new BaiduCam.OnCommandResultListener() {

			public void onCommandCallback(int resultCode, String respText, String userData) {
				Message m = new Message();
				// what 0 with the parsed struct on success, and -1 when resultCode is nonzero or
				// the text contains "error".
				if (resultCode == 0 && respText.indexOf("error") < 0)	{
					try {
						JSONObject result = new JSONObject(respText);	
						cmsCmdStruct cmd = new cmsCmdStruct();
						cmd.cmsMainCmd = (byte) result.getInt("main_cmd");
						cmd.cmsSubCmd = (byte) result.getInt("sub_cmd");
						cmd.bParams =  cmsUtils.hexStringToBytes(result.getString("params"));
			    		m.what = 0;
			    		m.obj = cmd;
					} catch (JSONException e) {
						e.printStackTrace();
					}																			
				} else {
	        		m.what = -1;
				}
	        	h_result.sendMessage(m);							
			}
		};			

    	cmsMenu.sendCmdViaRtmp(cmsRtmpCtrl, cmd_set, cmsNatID, listener);    	
    }        

    //0x4B2B
    public static void setRecOnOff(final Context context, BaiduCam cmsRtmpCtrl, final String strDevID, final boolean bOn, final Handler h_result) {
    	// Fills the new struct's parameter array with 0xff and sets only byte 3: 0 for on, 1 for
    	// off. The length comes from cmsCmdStruct's own array. setDevParam then sends 75/43 and,
    	// on a 75 reply, the flash write.
    	final cmsCmdStruct cmd_get = new cmsCmdStruct();
    	cmd_get.cmsMainCmd = 75;
    	cmd_get.cmsSubCmd = 43;

    	for (int i = 0; i < cmd_get.bParams.length; i++) {
    		cmd_get.bParams[i] = (byte) 0xff;
    	}
    	cmd_get.bParams[3] = (byte) (bOn ? 0 : 1);	  

    	setDevParam(context, cmsRtmpCtrl, cmd_get, strDevID, h_result);		    	
    }    

    public static void	getDevOnOff(final Context context, BaiduCam cmsRtmpCtrl, final String strDevID, final Handler h_get_result) {
        // Main command 74, sub command 40, with the reply sent to h_get_result; getDevON reads
        // that reply.
        cmsCmdStruct cmd_get = new cmsCmdStruct();
        cmd_get.cmsMainCmd = 74;
        cmd_get.cmsSubCmd = 40;

        getDevParam(context, cmsRtmpCtrl, cmd_get, strDevID, h_get_result);		 
    }        

    public static boolean getDevON(cmsCmdStruct cmd) {
            // The device counts as on only when byte 2 of a record of at least 3 bytes is 0; null
            // or shorter input gives false.
            return (cmd != null && cmd.bParams != null && cmd.bParams.length >= 3 && cmd.bParams[2] == 0); 
    }           

    public static void	setDevOnOff(final Context context, BaiduCam cmsRtmpCtrl, final String strDevID, final boolean bOn, final Handler h_result) {
            // Switching sets no parameter bytes here: main command 72 with sub command 13 for on
            // and 12 for off. The flash write in setDevParam follows only if the reply carries
            // main command 75.
            final cmsCmdStruct cmd_get = new cmsCmdStruct();
            cmd_get.cmsMainCmd = 72;
            cmd_get.cmsSubCmd = (byte) (bOn ? 13 : 12);	  

            setDevParam(context, cmsRtmpCtrl, cmd_get, strDevID, h_result);		        	
    }        

    //0x4B05
    public static void setCodecParams(final Context context, BaiduCam cmsRtmpCtrl, final cmsCmdStruct cmd, final String strDevID, final Handler h_result, int iStreamValue, final boolean bAudio) {
        // Writes the codec record as 75/5. The stream is stored only when it lies strictly between
        // 50 and 500, so 50 and 500 themselves keep the old bytes 10-11, while the dialog accepts
        // both. Bytes 8-9 are always cleared, and byte 13 is set from bAudio.
        cmd.cmsMainCmd = 75; 
        cmd.cmsSubCmd = 5; 
        if (iStreamValue  > 50 && iStreamValue < 500) {
        	cmd.bParams[10] = (byte) ((iStreamValue >> 8) & 0xff);
        	cmd.bParams[11] = (byte) (iStreamValue & 0xff);					
        }
        cmd.bParams[13] = (byte) (bAudio ? 1 : 0);
        cmd.bParams[8] = 0;
        cmd.bParams[9] = 0;

        setDevParam(context, cmsRtmpCtrl, cmd, strDevID, h_result);
    }        

    /**********************  图片异步缓存  **************************/  
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {  
    
      /**
       * URIs that have already faded in once, shared by every adapter. The synchronized wrapper
       * serializes each contains and add.
       */
      static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());  
    
      @Override  
      public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {  
        // A load with a null bitmap gets no animation. The first display of each URI fades in over
        // 500 ms, and later displays of the same URI appear at once.
        if (loadedImage != null) {  
          ImageView imageView = (ImageView) view;  
          boolean firstDisplay = !displayedImages.contains(imageUri);  
          if (firstDisplay) {  
            FadeInBitmapDisplayer.animate(imageView, 500);  
            displayedImages.add(imageUri);  
          }  
        }  
      }  
    }   
    
    static class ItemAdapter extends BaseAdapter {
        
        /**
         * The loader is a process-wide singleton, so the init check below runs against state
         * shared with every other user of it.
         */
        protected ImageLoader imageLoader = ImageLoader.getInstance();    
        DisplayImageOptions options; 
        private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener(); 
        Context	m_context;
        String[]	m_strMenu; 
        String[]	m_strMenuTip; 
        String[]	m_strUrl;


        public ItemAdapter(Context context, String[] strMenu, String[] strMenuTip, String[] strImgUrl) {
            m_context = context;
            m_strMenu = strMenu;
            m_strMenuTip = strMenuTip;
            m_strUrl =  strImgUrl;
            // The loader takes its configuration once, before the first thumbnail is shown.
            if (!imageLoader.isInited()) {
            	imageLoader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
            }
            // Stub, empty-URI and failure images share one drawable. Images are cached on disk but
            // not in memory, and drawn with 10-pixel rounded corners.
            options = new DisplayImageOptions.Builder() 
            .showStubImage(cmsUtils.getRes(m_context, "ic_stub_dark", "drawable")) 
            .showImageForEmptyUri(cmsUtils.getRes(m_context, "ic_stub_dark", "drawable")) 
            .showImageOnFail(cmsUtils.getRes(m_context, "ic_stub_dark", "drawable")) 
            .cacheInMemory(false) 
            .cacheOnDisc(true) 
            .displayer(new RoundedBitmapDisplayer(10)) 
            .build();            
        }        	       

        @Override
        public int getCount() {
                // The row count follows the names array, so the tip and URL arrays must be at
                // least as long.
                return m_strMenu == null ? 0 : m_strMenu.length;
        }

        @Override
        public Object getItem(int position) {
                return position;
        }

        @Override
        public long getItemId(int position) {
                return position;
        }

        /**
         * Caches a row's views in the row's tag, so findViewById runs only when a row is first
         * inflated.
         */
        private class ViewHolder {
            public TextView text;
            public TextView textTip;
            public ImageView image;
            public Button	button;
 
        }   

        /**
         * Needs the ViewHolder tag that getView sets. Each time a row is bound, it attaches a new
         * ItemAdapterClickListener for this adapter.
         */
        public void	addListener(View vw) {
           	ViewHolder holder = (ViewHolder) vw.getTag();
           	holder.button.setOnClickListener(new ItemAdapterClickListener(this));
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A recycled row reuses its holder. Only a newly inflated row gets its button
            // background set and the button hidden.
            if (convertView == null) {
                    convertView = ((LayoutInflater) (m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))).inflate(cmsUtils.getRes(m_context, "item_list_image", "layout"), parent, false);
                    holder = new ViewHolder();
                    holder.text = (TextView) convertView.findViewById(cmsUtils.getRes(m_context, "text", "id"));
                    holder.textTip = (TextView) convertView.findViewById(cmsUtils.getRes(m_context, "text_tip", "id"));
                    holder.image = (ImageView) convertView.findViewById(cmsUtils.getRes(m_context, "image", "id"));
                    holder.button = (Button) convertView.findViewById(cmsUtils.getRes(m_context, "btn_menu", "id"));
                    holder.button.setBackgroundResource(cmsUtils.getRes(m_context, "title_share", "drawable"));
                    holder.button.setVisibility(View.GONE);
                    convertView.setTag(holder);

            } else {
                    holder = (ViewHolder) convertView.getTag();
            }

            String name = m_strMenu[position];
            String name_tip = m_strMenuTip[position];
            holder.text.setText(name);
            holder.textTip.setText(name_tip);
            // The tip is made visible again on every bind, whatever state the recycled row was in.
            if (holder.textTip.getVisibility() != View.VISIBLE) {
            	holder.textTip.setVisibility(View.VISIBLE);
            }
            // The thumbnail URL at the same position goes to the shared loader with these options
            // and the fade-in listener.
            imageLoader.displayImage(m_strUrl[position], holder.image, options, animateFirstListener);            
            addListener(convertView);            
            
            return convertView;
        }               
    }   

    //alminfoRow
    static class	ItemAdapterAlm extends BaseAdapter {

    	String[]	m_strText;
    	ArrayList<AlminfoRow> m_arrayALm;
    	Context	m_context;

    	/**
    	 * Labels are read from the static m_alminfoRows, so alminfoRows must be that same list. The
    	 * constructor also replaces the shared m_bAlmSel with an all-false array of the same size.
    	 */
    	public ItemAdapterAlm(Context context, ArrayList<AlminfoRow> alminfoRows, boolean[] bSel) {
    		m_context = context;

    		// The count comes from the list that was passed in, while the labels are read from
    		// m_alminfoRows.
    		int	iCount = alminfoRows.size();

    		m_strText = new String[iCount];
    		m_bAlmSel = new boolean[iCount];
    		for (int i = 0; i < iCount; i++) {
    			m_strText[i] = Integer.toString(i + 1) + "、" + m_alminfoRows.get(i).alm_time;
    			m_bAlmSel[i] = false;
    		}
    	}

    	@Override
    	public int getCount() {
    		// Normally returns the number of labels built in the constructor.
    		return (m_strText == null ? (m_arrayALm == null ? 0 : m_arrayALm.size()) : m_strText.length);
    	}

    	@Override
    	public Object getItem(int position) {
    		return position;
    	}

    	@Override
    	public long getItemId(int position) {
    		return position;
    	}

    	/**
    	 * Caches the label and box of a row in its tag, so a recycled row skips the lookups.
    	 */
    	private class ViewHolder {
    		public TextView text;
    		public CheckBox ckSel;

    	}
    	@Override
    	public View getView(final int position, View convertView, ViewGroup parent) {
    		ViewHolder holder;

    		if (convertView == null) {
    			convertView = ((LayoutInflater) (m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))).inflate(cmsUtils.getRes(m_context, "item_list_ck", "layout"), parent, false);
    			holder = new ViewHolder();
    			holder.text = (TextView) convertView.findViewById(cmsUtils.getRes(m_context, "text_tip", "id"));
    			holder.ckSel = (CheckBox) convertView.findViewById(cmsUtils.getRes(m_context, "ck_sel", "id"));
    			convertView.setTag(holder);

    		} else {
    			holder = (ViewHolder) convertView.getTag();
    		}


    		// Labels are 1-based, so the first row reads "1、" followed by its alarm time.
    		holder.text.setText(m_strText[position]);
    		// This row's listener is attached before the box is set from the shared array, so a
    		// recycled row does not write its new state into the slot of the position it showed.
    		holder.ckSel.setOnCheckedChangeListener(new ItemAdapterAlmCheckListener(this, position));
    		holder.ckSel.setChecked(m_bAlmSel[position]);
    		return convertView;
    	}
    }    
}
