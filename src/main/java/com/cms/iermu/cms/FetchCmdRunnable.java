/*
 * Runs one request that reads device parameters: it sends main command 74, sub-command 40 over the
 * BaiduCam link through cmsMenu.sendCmdViaRtmp and reports the outcome to the given Handler. A
 * decoded reply arrives as what 0 with a cmsCmdStruct in obj. A failed send, a failed reply or an
 * unparsable body arrives as what -1 with the localized connection-error text in obj.
 */
package com.cms.iermu.cms;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.baidu.baiducam.camapi.BaiduCam;
import com.cms.iermu.cmsUtils;

import org.json.JSONObject;

class FetchCmdRunnable implements Runnable {
	private final BaiduCam cmsRtmpCtrl;
	private final String strDevID;
	private final Handler handler;
	private final Context appContext;
	
	FetchCmdRunnable(BaiduCam cmsRtmpCtrl, String strDevID, Context appContext, Handler handler) {
		this.cmsRtmpCtrl = cmsRtmpCtrl;
		this.strDevID = strDevID;
		this.appContext = appContext;
		this.handler = handler;
	}
	
	@Override
	public void run() {
		cmsCmdStruct cmsSend = new cmsCmdStruct();
		cmsSend.cmsMainCmd = 74;
		cmsSend.cmsSubCmd = 40;
		
		BaiduCam.OnCommandResultListener listenerRecv = new BaiduCam.OnCommandResultListener() {
			public void onCommandCallback(int resultCode, String respText, String userData) {
				cmsCmdStruct cmsData = new cmsCmdStruct();
				Message msg = new Message();
				
				// A reply counts as failed when resultCode is nonzero or the text contains "error"
				// anywhere.
				if (resultCode == 0 && respText.indexOf("error") < 0) {
					try {
						// The body must be JSON with main_cmd, sub_cmd and params; a missing key
						// or malformed JSON throws and is reported as a connection error.
						JSONObject root = new JSONObject(respText);
						// Casting to byte keeps the low eight bits, so a value of 200 becomes -56.
						cmsData.cmsMainCmd = (byte) root.getInt("main_cmd");
						cmsData.cmsSubCmd = (byte) root.getInt("sub_cmd");
						cmsData.bParams = cmsUtils.hexStringToBytes(root.getString("params"));
						msg.obj = cmsData;
						msg.what = 0;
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
		
		int ret = cmsMenu.sendCmdViaRtmp(cmsRtmpCtrl, cmsSend, strDevID, listenerRecv);
		// A nonzero return is treated as failure and reported at once, with the same error text as
		// a bad reply.
		if (ret != 0) {
			String strErr = appContext.getString(cmsUtils.getRes(appContext, "tip_dev_conn_err", "string"));
			Message m = new Message();
			m.obj = strErr;
			m.what = -1;
			handler.sendMessage(m);
		}
	}
}
