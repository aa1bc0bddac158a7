/*
 * Handles the confirm button of the device power dialog: when the chosen on/off state differs from
 * the current one, it asks again and then sends the change through cmsMenu.setDevParam. The reply
 * arrives on a Handler created here. On success the menu dialog is closed and a result dialog is
 * shown, whose OK button forwards message 4112 to camHandler with arg1 set to 1 for on or 0 for
 * off. Failure replies are shown as a toast.
 */
package com.cms.iermu.cms;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.widget.RadioButton;
import android.widget.Toast;

import com.baidu.baiducam.camapi.BaiduCam;
import com.cms.iermu.cmsUtils;

class DevOnOffListener implements DialogInterface.OnClickListener {
	private final cmsCmdStruct cmsData;
	private final BaiduCam cmsRtmpCtrl;
	private final Context appContext;
	private final RadioButton rbOn;
	private final String strDevID;
	private final AlertDialog dlgMenu;
	private final Handler camHandler;
	
	DevOnOffListener(cmsCmdStruct cmsData, RadioButton rbOn, Context appContext, BaiduCam cmsRtmpCtrl, String strDevID, AlertDialog dlgMenu, Handler camHandler) {
		this.cmsData = cmsData;
		this.rbOn = rbOn;
		this.appContext = appContext;
		this.cmsRtmpCtrl = cmsRtmpCtrl;
		this.strDevID = strDevID;
		this.dlgMenu = dlgMenu;
		this.camHandler = camHandler;
	}
	
	/**
	 * Byte 2 of the current parameters is 0 when the device is on and 3 when off; for example,
	 * with On checked and bParams[2] == 0, the method returns at once.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// nothing to do if the device mode did not change
		if (cmsData.bParams[2] == (rbOn.isChecked() ? 0 : 3))
			return;
		
		new AlertDialog.Builder(appContext)
			.setTitle(cmsUtils.getRes(appContext, "dev_on_off", "string"))
			.setMessage(appContext.getResources().getString(cmsUtils.getRes(appContext, rbOn.isChecked() ? "dev_set_on_ask_tip" : "dev_set_off_ask_tip", "string")))
			.setPositiveButton(cmsUtils.getRes(appContext, "btn_cam_ok", "string"), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//显示编辑成功提示
					Handler setParamsHandler = new Handler() {  
				        @Override  
				        public void handleMessage(Message msg) {
				        	String strMsg = appContext.getString(cmsUtils.getRes(appContext, "tip_savemenu_ok", "string"));
				    		
				    		// The shared progress dialog is closed on every reply, success or not,
				    		// so it is not left on screen.
				    		if (cmsMenu.m_cmsConnDlg != null) {
				    			cmsMenu.m_cmsConnDlg.dismiss();
				    			cmsMenu.m_cmsConnDlg = null;
				    		}
				    		
				    		if (msg.what == 0) {
				    			strMsg = appContext.getString(cmsUtils.getRes(appContext, "dev_on_off_ok_tip", "string"));
				    			
				    			if (dlgMenu != null)
				                    dlgMenu.dismiss();
				    			
				    			new AlertDialog.Builder(appContext)
				    				.setTitle(cmsUtils.getRes(appContext, "dev_on_off", "string"))
				    				.setMessage(strMsg)
				    				.setPositiveButton(cmsUtils.getRes(appContext, "btn_cam_ok", "string"), new DialogInterface.OnClickListener() {
				    					@Override
				    					public void onClick(DialogInterface dialog, int which) {
				    						// The power change is reported to camHandler only
				    						// after the user acknowledges the result dialog.
				    						Message onOffMsg = new Message();
				    						onOffMsg.what = 4112;
				    						onOffMsg.arg1 = rbOn.isChecked() ? 1 : 0;
				    						camHandler.sendMessage(onOffMsg);
				    					}
				    				})
				    				.show();
				    		} else {
				    			// On failure msg.obj is expected to carry the error text as a
				    			// String.
				    			String strErr = (String) msg.obj;
				    			Toast.makeText(appContext, strErr, Toast.LENGTH_SHORT).show();
				    		}
				        }
				    };
					
					// Main command 72 is sent with sub-command 13 when On is checked and 12
					// otherwise, reusing the struct that holds the current parameters.
					cmsData.cmsMainCmd = 72;
					cmsData.cmsSubCmd = rbOn.isChecked() ? (byte) 13 : (byte) 12;
					cmsMenu.setDevParam(appContext, cmsRtmpCtrl, cmsData, strDevID, setParamsHandler);
				}
			})
			.setNegativeButton(cmsUtils.getRes(appContext, "btn_cam_back", "string"), null)
			.show();
	}
}
