package com.cms.iermu.baidu.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.baidu.android.pushservice.PushMessageReceiver;

/**
 * Keeps the ids of a successful bind in the default preferences as user_id and channel_id, where
 * the alarm settings read them.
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
}
