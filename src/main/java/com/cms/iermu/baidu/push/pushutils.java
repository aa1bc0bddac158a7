package com.cms.iermu.baidu.push;

import android.content.Context;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;

/**
 * Baidu push for the alarm messages. The bind result reaches PushMsgReceiver, which keeps the ids.
 */
public class pushutils {

	//启动推送服务
	public static void initPushWithBD(Context context, String apiKey) {
		PushManager.startWork(context, PushConstants.LOGIN_TYPE_API_KEY, apiKey);
	}

	public static boolean isConnPushServer(Context context) {
		return PushManager.isConnected(context);
	}

	public static void resumePushService(Context context) {
		PushManager.resumeWork(context);
	}
}
