/*
 * Applies the video direction chosen in a settings dialog: if it differs from byte 2 of the device
 * parameters, it asks for confirmation and then sends main command 75, sub-command 43 through
 * cmsMenu.setDevParam without a result handler. Byte 2 is 0 when the normal option is checked and
 * 1 otherwise.
 */
package com.cms.iermu.cms;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.RadioButton;

import com.baidu.baiducam.camapi.BaiduCam;
import com.cms.iermu.cmsUtils;

class VideoDirSetListener implements DialogInterface.OnClickListener {
	private final cmsCmdStruct cmsData;
	private final BaiduCam cmsRtmpCtrl;
	private final Context appContext;
	private final RadioButton rbNor;
	private final String strDevID;
	
	VideoDirSetListener(cmsCmdStruct cmsData, RadioButton rbNor, Context appContext, BaiduCam cmsRtmpCtrl, String strDevID) {
		this.cmsData = cmsData;
		this.rbNor = rbNor;
		this.appContext = appContext;
		this.cmsRtmpCtrl = cmsRtmpCtrl;
		this.strDevID = strDevID;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// nothing to do if the video direction did not change
		if (cmsData.bParams[2] == (rbNor.isChecked() ? 0 : 1))
			return;
		
		new AlertDialog.Builder(appContext)
			.setTitle(cmsUtils.getRes(appContext, "dev_video_dir_set", "string"))
			.setMessage(appContext.getResources().getString(cmsUtils.getRes(appContext, "dev_video_dir_set_tip", "string")))
			.setPositiveButton(cmsUtils.getRes(appContext, "btn_cam_ok", "string"), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					cmsData.cmsMainCmd = 75;
					cmsData.cmsSubCmd = 43;

					// -1 leaves the other parameters untouched
					for (int i = 0; i < cmsData.bParams.length; i++)
						cmsData.bParams[i] = -1;
					
					cmsData.bParams[2] = (byte) (rbNor.isChecked() ? 0 : 1);
					cmsMenu.setDevParam(appContext, cmsRtmpCtrl, cmsData, strDevID, null);
				}
			})
			.setNegativeButton(cmsUtils.getRes(appContext, "btn_cam_back", "string"), null)
			.show();
	}
}
