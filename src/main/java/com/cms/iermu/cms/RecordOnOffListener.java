/*
 * Applies the recording switch from a settings dialog: if the choice differs from byte 3 of the
 * device parameters, it confirms with the user and then sends main command 75, sub-command 43
 * through cmsMenu.setDevParam with no result handler. Byte 3 is 0 for on and 1 for off.
 */
package com.cms.iermu.cms;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.RadioButton;

import com.baidu.baiducam.camapi.BaiduCam;
import com.cms.iermu.cmsUtils;

class RecordOnOffListener implements DialogInterface.OnClickListener {
	private final cmsCmdStruct cmsData;
	private final BaiduCam cmsRtmpCtrl;
	private final Context appContext;
	private final RadioButton rbOn;
	private final String strDevID;
	
	RecordOnOffListener(cmsCmdStruct cmsData, RadioButton rbOn, Context appContext, BaiduCam cmsRtmpCtrl, String strDevID) {
		this.cmsData = cmsData;
		this.rbOn = rbOn;
		this.appContext = appContext;
		this.cmsRtmpCtrl = cmsRtmpCtrl;
		this.strDevID = strDevID;
	}
	
	/**
	 * bParams must hold at least four entries, since byte 3 is read here and written on
	 * confirmation.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// nothing to do if the recording state did not change
		if (cmsData.bParams[3] == (rbOn.isChecked() ? 0 : 1))
			return;
		
		new AlertDialog.Builder(appContext)
			.setTitle(cmsUtils.getRes(appContext, "dev_rec_set_onoff", "string"))
			.setMessage(appContext.getResources().getString(cmsUtils.getRes(appContext, rbOn.isChecked() ? "dev_rec_set_on_ask_tip" : "dev_rec_set_off_ask_tip", "string")))
			.setPositiveButton(cmsUtils.getRes(appContext, "btn_cam_ok", "string"), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					cmsData.cmsMainCmd = 75;
					cmsData.cmsSubCmd = 43;

					// -1 leaves the other parameters untouched
					for (int i = 0; i < cmsData.bParams.length; i++)
						cmsData.bParams[i] = -1;
					
					cmsData.bParams[3] = (byte) (rbOn.isChecked() ? 0 : 1);
					cmsMenu.setDevParam(appContext, cmsRtmpCtrl, cmsData, strDevID, null);
				}
			})
			.setNegativeButton(cmsUtils.getRes(appContext, "btn_cam_back", "string"), null)
			.show();
	}
}
