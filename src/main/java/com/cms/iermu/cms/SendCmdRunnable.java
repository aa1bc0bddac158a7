/*
 * Sends a caller-built command struct to the device through cmsMenu.sendCmdViaRtmp and reports the
 * reply to the given Handler. The reply is decoded into a new struct, so the callback does not
 * change the one passed in. The Handler receives what 0 with the decoded struct in obj, what -2
 * with no obj when the reply carries no parameters, or what -1 with the connection-error text for
 * a failed send, a failed reply or an unparsable body.
 */
package com.cms.iermu.cms;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.baidu.baiducam.camapi.BaiduCam;
import com.cms.iermu.cmsUtils;

import org.json.JSONObject;

class SendCmdRunnable implements Runnable {
	private final BaiduCam cmsRtmpCtrl;
	private final cmsCmdStruct cmsData;
	private final String strDevID;
	private final Handler handler;
	private final Context appContext;
	
	SendCmdRunnable(BaiduCam cmsRtmpCtrl, cmsCmdStruct cmsData, String strDevID, Context appContext, Handler handler) {
		this.cmsRtmpCtrl = cmsRtmpCtrl;
		this.cmsData = cmsData;
		this.strDevID = strDevID;
		this.appContext = appContext;
		this.handler = handler;
	}

	@Override
	public void run() {
		BaiduCam.OnCommandResultListener listenerRecv = new BaiduCam.OnCommandResultListener() {
			public void onCommandCallback(int resultCode, String respText, String userData) {
				cmsCmdStruct cmsData = new cmsCmdStruct();
				Message msg = new Message();
				
				// A nonzero resultCode or the word error anywhere in the text counts as failure.
				if (resultCode == 0 && respText.indexOf("error") < 0) {
					try {
						JSONObject root = new JSONObject(respText);
						// A param_len of 0 or less yields -2, and main_cmd, sub_cmd and params are
						// then not read.
						final int nRespDataLen = root.getInt("param_len");
						if (nRespDataLen > 0) {
							cmsData.cmsMainCmd = (byte) root.getInt("main_cmd");
							cmsData.cmsSubCmd = (byte) root.getInt("sub_cmd");
							cmsData.bParams = cmsUtils.hexStringToBytes(root.getString("params"));
							msg.obj = cmsData;
							msg.what = 0;
						} else {
							msg.what = -2;
						}
					} catch (Exception e) {
						msg.obj = appContext.getString(cmsUtils.getRes(appContext, "tip_dev_conn_err", "string"));
						msg.what = -1;
						e.printStackTrace();
					}
				} else {
					String strErr = appContext.getString(cmsUtils.getRes(appContext, "tip_dev_conn_err", "string"));
					msg.what = -1;
					msg.obj = strErr;
				}
				handler.sendMessage(msg);
			}
		};
		
		int ret = cmsMenu.sendCmdViaRtmp(cmsRtmpCtrl, cmsData, strDevID, listenerRecv);
		if (ret != 0) {
			String strErr = appContext.getString(cmsUtils.getRes(appContext, "tip_dev_conn_err", "string"));
			Message m = new Message();
			m.obj = strErr;
			m.what = -1;
			handler.sendMessage(m);
		}
	}
}
