/*
 * Shows a confirmation dialog when its view is clicked and, only if the user presses OK, calls
 * cmsMenu.rebootDev for the stored device ID over the BaiduCam link.
 */
package com.cms.iermu.cms;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.baidu.baiducam.camapi.BaiduCam;
import com.cms.iermu.cmsUtils;

class RebootListener implements View.OnClickListener {
	private final BaiduCam cmsRtmpCtrl;
	private final Context appContext;
	private final String strDevID;
	
	RebootListener(Context appContext, BaiduCam cmsRtmpCtrl, String strDevID) {
		this.appContext = appContext;
		this.cmsRtmpCtrl = cmsRtmpCtrl;
		this.strDevID = strDevID;
	}
	
	@Override
	public void onClick(View v) {
		new AlertDialog.Builder(appContext)
			.setTitle(cmsUtils.getRes(appContext, "app_name", "string"))
			.setMessage(appContext.getResources().getString(cmsUtils.getRes(appContext, "dev_reboot_tip", "string")))
			.setPositiveButton(cmsUtils.getRes(appContext, "btn_cam_ok", "string"), new DialogInterface.OnClickListener() { 
				@Override
				public void onClick(DialogInterface dialog, int which) { 
					cmsMenu.rebootDev(appContext, cmsRtmpCtrl, strDevID);
				}
			})
			.setNegativeButton(cmsUtils.getRes(appContext, "btn_cam_back", "string"), null)
		    .show();
	}
}
