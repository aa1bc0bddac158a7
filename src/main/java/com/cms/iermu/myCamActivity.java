/*
 * Lists the account's cameras as read from the cloud and opens a menu of device actions for each
 * camera. Cloud reads run on a worker thread and hand their result to the h_cam handler. h_cam
 * also receives the result codes the cmsMenu dialogs send, and it reloads the list after a switch,
 * a delete or a share. Parameter reads go through readParam, which routes a successful reply to
 * the entry's own handler and any failure to a toast. Each camera id keeps one BaiduCam in
 * m_rtmpCtrl for the life of the activity.
 */
package com.cms.iermu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.baiducam.camapi.BaiduCam;
import com.cms.iermu.baidu.pcs.pcs;
import com.cms.iermu.baidu.pcsErr;
import com.cms.iermu.cms.cmsCmdStruct;
import com.cms.iermu.cms.cmsDef;
import com.cms.iermu.cms.cmsMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The account's cameras. A camera opens its device menu, whose entries run the cmsMenu dialogs
 * through a BaiduCam for that camera; "add camera" starts the setup wizard. scan_dev and
 * scan_dev_streamid name a camera the wizard has just set up, shown in red.
 */
public class myCamActivity extends Activity {

	/**
	 * These codes share h_cam's switch with the codes cmsMenu sends (212, 4112, 0x5FFF, 1, 0), so
	 * they must stay distinct from all of those.
	 */
	private static final int MSG_CAM_LIST = 101;
	private static final int MSG_CONN_ERR = 102;

	/**
	 * Menu entries: string names, in the order of the menu.
	 */
	private static final String[] MENU = {"dev_info", "dev_ver_update", "dev_on_off", "dev_rec_set_onoff", "dev_set_codec",
			"dev_set_infrared", "dev_param_ad_led_set", "dev_alarm_push", "cms_net_emailset", "dev_alarm_list",
			"dev_myclip", "dev_share", "dev_del", "dev_reset_wifi"};

	Settings m_settings;
	String m_strNewDev;
	/**
	 * Goes into the placeholder row that showCams adds, so that the reset-Wi-Fi entry can pass a
	 * stream id before the cloud lists the camera.
	 */
	String m_strNewStreamID;
	TextView m_tvTip;
	List<cmsUtils.baiduDevStruct> m_cams = new ArrayList<cmsUtils.baiduDevStruct>();
	/**
	 * Keyed by device id, so reopening a camera's menu reuses its BaiduCam instead of building a
	 * new one.
	 */
	Map<String, BaiduCam> m_rtmpCtrl = new HashMap<String, BaiduCam>();
	ArrayAdapter<cmsUtils.baiduDevStruct> m_adapter;
	/**
	 * Holds only the most recently opened menu; it is handed to getDevOnOff.
	 */
	AlertDialog m_dlgMenu;

	/**
	 * The cmsMenu functions report here: 212 and 4112 (device switched on or off), 0x5FFF (camera
	 * deleted), 1 and 0 from the share dialog.
	 */
	Handler h_cam = new Handler() {
		// The Handler was built on the main thread without a Looper argument, so messages posted
		// from loadCams' worker thread are handled on the UI thread, where the views may be
		// touched.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CAM_LIST:
				showCams((cmsUtils.baiduDevStruct[]) msg.obj, msg.arg1);
				break;
			case MSG_CONN_ERR:
				showToast("tip_dev_conn_err");
				break;
			case 212:
			case 4112:
				loadCams();
				break;
			case 0x5FFF:
				showToast(msg.arg1 == 0 ? "tip_dev_del_ok" : "tip_dev_del_err");
				// Only a successful delete (arg1 0) reloads; a failed one leaves the list as it
				// was.
				if (msg.arg1 == 0) loadCams();
				break;
			case 1:
				m_tvTip.setText(cmsUtils.getRes(myCamActivity.this, "tip_conning_baidu", "string"));
				break;
			case 0:
				showToast(msg.arg1 == 0 ? "tip_share_ok" : "tip_share_err");
				loadCams();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(cmsUtils.getRes(this, "app_name", "string"));
		// The settings are read once here; the access token is fetched from them afresh on each
		// list load and each menu opening.
		m_settings = Settings.createFromSharedPreferences(getSharedPreferences("SharedPrefs", Context.MODE_PRIVATE));
		// Both extras are null on a normal launch; then no row is red and showCams adds no
		// placeholder.
		m_strNewDev = getIntent().getStringExtra("scan_dev");
		m_strNewStreamID = getIntent().getStringExtra("scan_dev_streamid");

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		m_tvTip = new TextView(this);
		m_tvTip.setPadding(20, 20, 20, 20);
		m_tvTip.setTextSize(18);
		layout.addView(m_tvTip);
		ListView lvCams = new ListView(this);
		m_adapter = new ArrayAdapter<cmsUtils.baiduDevStruct>(this, android.R.layout.simple_list_item_1, m_cams) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView tv = (TextView) super.getView(position, convertView, parent);
				cmsUtils.baiduDevStruct cam = getItem(position);
				tv.setText(cam.devDesc + "\n" + getString(cmsUtils.getRes(myCamActivity.this, "cms_dev_id", "string")) + cam.devID);
				// devID.equals(null) is false, so without scan_dev every row is black.
				tv.setTextColor(cam.devID.equals(m_strNewDev) ? Color.RED : Color.BLACK);
				return tv;
			}
		};
		lvCams.setAdapter(m_adapter);
		lvCams.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showDevMenu(m_cams.get(position));
			}
		});
		// Zero height with weight 1 lets the list take all the space between the tip and the
		// button.
		layout.addView(lvCams, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		Button btnAdd = new Button(this);
		btnAdd.setText(cmsUtils.getRes(this, "mycam_add", "string"));
		btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(myCamActivity.this, SetupDevActivity.class);
				intent.putExtra("code", "pcs");
				// Carries the same code extra as the reset entry; add_new_dev marks an add,
				// whereas the reset entry sends reset_dev_wifi with the device and stream ids.
				intent.putExtra("add_new_dev", "add");
				startActivity(intent);
			}
		});
		layout.addView(btnAdd);
		setContentView(layout);
		// The first load happens here; in this class, later reloads come only from h_cam messages
		// 212, 4112, a successful 0x5FFF and 0.
		loadCams();
	}

	/**
	 * Reads the account's cameras from the cloud on a worker thread.
	 */
	void loadCams() {
		// The connecting text stays until showCams replaces it.
		m_tvTip.setText(cmsUtils.getRes(this, "tip_conning_baidu", "string"));
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Starts at -1, so if getMyCamList leaves the code untouched, an empty result
				// counts as an error in showCams.
				pcsErr err = new pcsErr(-1, "");
				cmsUtils.baiduDevStruct[] cams = pcs.getMyCamList(m_settings.getAccessToken(), err);
				h_cam.sendMessage(h_cam.obtainMessage(MSG_CAM_LIST, err.getErrCode(), 0, cams));
			}
		}).start();
	}

	/**
	 * A camera the wizard has just set up and the cloud does not list yet is added to the list.
	 */
	void showCams(cmsUtils.baiduDevStruct[] cams, int errCode) {
		m_cams.clear();
		boolean bNewListed = false;
		for (int i = 0; cams != null && i < cams.length; i++) {
			m_cams.add(cams[i]);
			bNewListed |= cams[i].devID.equals(m_strNewDev);
		}
		// Example: the cloud returns cameras A and B while scan_dev is C, so a row C is added with
		// C as its name, the wizard's stream id and share "0" for the share dialog.
		if (m_strNewDev != null && !bNewListed) {
			cmsUtils.baiduDevStruct cam = new cmsUtils.baiduDevStruct();
			cam.devID = m_strNewDev;
			cam.devDesc = m_strNewDev;
			cam.devStreamID = m_strNewStreamID;
			cam.devShare = "0";
			m_cams.add(cam);
		}
		m_adapter.notifyDataSetChanged();
		// With any row the tip is mycam_tip, even when the read failed but a placeholder was
		// added; with no rows, errCode 0 gives mycam_none and anything else gives
		// tip_get_dev_list_err.
		m_tvTip.setText(cmsUtils.getRes(this, m_cams.size() > 0 ? "mycam_tip" : errCode == 0 ? "mycam_none" : "tip_get_dev_list_err", "string"));
	}

	void showDevMenu(final cmsUtils.baiduDevStruct cam) {
		final String strDevID = cam.devID;
		if (!m_rtmpCtrl.containsKey(strDevID)) m_rtmpCtrl.put(strDevID, new BaiduCam(strDevID));
		final BaiduCam cmsRtmpCtrl = m_rtmpCtrl.get(strDevID);
		// Captured when the menu opens, so every entry uses the token as it stood at that moment.
		final String token = m_settings.getAccessToken();
		String[] items = new String[MENU.length];
		for (int i = 0; i < MENU.length; i++) {
			items[i] = getString(cmsUtils.getRes(this, MENU[i], "string"));
		}
		m_dlgMenu = new AlertDialog.Builder(this)
				.setTitle(cam.devDesc)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Context ctx = myCamActivity.this;
						// which indexes MENU because items was built from it in the same order;
						// the branches match on the name strings, so renaming an entry means
						// changing the chain too.
						String entry = MENU[which];
						if (entry.equals("dev_info")) {
							// readParam forwards only successes, so msg.obj here is always the
							// camera's reply to read 74/3.
							readParam(cmsRtmpCtrl, strDevID, 3, new Handler() {
								@Override
								public void handleMessage(Message msg) {
									String info = cmsMenu.getVerInfo(myCamActivity.this, ((cmsCmdStruct) msg.obj).bParams);
									new AlertDialog.Builder(myCamActivity.this).setTitle(cam.devDesc).setMessage(info)
											.setPositiveButton(cmsUtils.getRes(myCamActivity.this, "btn_cam_ok", "string"), null).show();
								}
							});
						} else if (entry.equals("dev_ver_update")) {
							cmsMenu.getDevUpdateP(ctx, cmsRtmpCtrl, strDevID);
						} else if (entry.equals("dev_on_off")) {
							cmsMenu.getDevOnOff(ctx, h_cam, cmsRtmpCtrl, strDevID, m_dlgMenu);
						} else if (entry.equals("dev_rec_set_onoff")) {
							cmsMenu.getRecOnOff(ctx, cmsRtmpCtrl, strDevID);
						} else if (entry.equals("dev_set_codec")) {
							cmsMenu.getCodecParams(ctx, cmsRtmpCtrl, strDevID, new Handler() {
								@Override
								public void handleMessage(Message msg) {
									// Only what 0 goes on to the write; any other result from
									// getCodecParams is dropped here.
									if (msg.what == 0) cmsMenu.setCodecParams(myCamActivity.this, cmsRtmpCtrl, (cmsCmdStruct) msg.obj, strDevID);
								}
							});
						} else if (entry.equals("dev_set_infrared")) {
							readParam(cmsRtmpCtrl, strDevID, 41, new Handler() {
								@Override
								public void handleMessage(Message msg) {
									cmsMenu.setInfraredParam(myCamActivity.this, cmsRtmpCtrl, (cmsCmdStruct) msg.obj, strDevID);
								}
							});
						} else if (entry.equals("dev_param_ad_led_set")) {
							readParam(cmsRtmpCtrl, strDevID, 43, new Handler() {
								@Override
								public void handleMessage(Message msg) {
									cmsMenu.setStatusLedParams(myCamActivity.this, cmsRtmpCtrl, (cmsCmdStruct) msg.obj, strDevID);
								}
							});
						} else if (entry.equals("dev_alarm_push")) {
							readParam(cmsRtmpCtrl, strDevID, cmsDef.CMS_CMD_SUB_SET_ALARM_PUSH_PARM, new Handler() {
								@Override
								public void handleMessage(Message msg) {
									// Passes the manifest API key, which is "" when the meta-data
									// is absent.
									cmsMenu.setPushAlarm(myCamActivity.this, cmsRtmpCtrl, (cmsCmdStruct) msg.obj, strDevID, cmsUtils.getMetaValue("a"));
								}
							});
						} else if (entry.equals("cms_net_emailset")) {
							cmsMenu.getEmailParam(ctx, cmsRtmpCtrl, strDevID);
						} else if (entry.equals("dev_alarm_list")) {
							cmsMenu.viewAlminfo(ctx, strDevID);
						} else if (entry.equals("dev_myclip")) {
							Point p = new Point();
							// The screen size in pixels is what showMyclip receives.
							getWindowManager().getDefaultDisplay().getSize(p);
							cmsMenu.showMyclip(ctx, token, p);
						} else if (entry.equals("dev_share")) {
							cmsMenu.setDevShare(ctx, token, strDevID, cam.devShare, h_cam, cam.devDesc);
						} else if (entry.equals("dev_del")) {
							// The result comes back to h_cam as 0x5FFF, with arg1 0 meaning the
							// delete succeeded.
							cmsMenu.unregisterDev(h_cam, token, strDevID);
						} else if (entry.equals("dev_reset_wifi")) {
							Intent intent = new Intent(ctx, SetupDevActivity.class);
							intent.putExtra("code", "pcs");
							intent.putExtra("reset_dev_wifi", "reset");
							intent.putExtra("deviceid", strDevID);
							intent.putExtra("stream_id", cam.devStreamID);
							startActivity(intent);
						}
					}
				}).create();
		m_dlgMenu.show();
	}

	/**
	 * Reads the camera's parameter block sub (74/sub) through cmsMenu; the reply reaches h as a
	 * cmsCmdStruct, a failure as a toast.
	 */
	void readParam(final BaiduCam cmsRtmpCtrl, final String strDevID, final int sub, final Handler h) {
		cmsCmdStruct cmd = new cmsCmdStruct();
		cmd.cmsMainCmd = 74;
		// The cast keeps the low 8 bits, so a sub above 127 would be sent as a negative byte; the
		// subs used here (3, 41, 43, 44) fit.
		cmd.cmsSubCmd = (byte) sub;
		// cmd keeps cmsCmdStruct's default 8-byte parameter block, which reads send unchanged.
		cmsMenu.getDevParam(this, cmsRtmpCtrl, cmd, strDevID, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// what 0 means success and forwards the reply as obj with what 0; any other value
				// becomes the connection-error toast, and h is not called.
				if (msg.what == 0) {
					h.sendMessage(h.obtainMessage(0, msg.obj));
				} else {
					h_cam.sendEmptyMessage(MSG_CONN_ERR);
				}
			}
		});
	}

	void showToast(String name) {
		// An unknown name resolves to id 0 through getRes.
		Toast.makeText(this, cmsUtils.getRes(this, name, "string"), Toast.LENGTH_SHORT).show();
	}
}
