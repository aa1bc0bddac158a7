package com.cms.iermu.baidu.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.evvaNix.WebCamViewer.database.AlminfoRow;
import com.evvaNix.WebCamViewer.database.WebCamCamerasDb;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the ids of a successful bind in the default preferences as user_id and channel_id, where
 * the alarm settings read them. An alarm a camera pushes is stored in push_alarm once.
 */
public class PushMsgReceiver extends PushMessageReceiver {

	@Override
	public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId) {
		if (errorCode != 0) {
			return;
		}
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString("user_id", userId);
		editor.putString("channel_id", channelId);
		editor.commit();
	}

	@Override
	public void onMessage(Context context, String message, String customContentString) {
		try {
			JSONObject alm = new JSONObject(message);
			AlminfoRow row = new AlminfoRow();
			row.natid = alm.getString("natid");
			row.dvr_name = alm.getString("dvrname");
			row.alm_ch = alm.getString("recchan");
			row.alm_ch_name = alm.getString("chname");
			row.alm_event = alm.getString("type");
			row.alm_time = alm.getString("alarmtime");
			row.rec_time = alm.getString("recdatetime");
			row.rec_flag = alm.getString("recflag");
			WebCamCamerasDb db = new WebCamCamerasDb(context).open();
			if (!db.fetchAlminfoRowByAlm(row.natid, row.alm_time, row.alm_ch)) {
				db.createRow(row, WebCamCamerasDb.TABLE_ALM_INFO);
				// earlier alarms of the camera take its current name
				db.updatePushDvrnameByDevID(row.dvr_name, row.natid);
			}
			db.close();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
