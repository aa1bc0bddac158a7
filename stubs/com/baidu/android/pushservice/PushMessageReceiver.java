// Stand-in for the Baidu Push SDK's PushMessageReceiver (com.baidu.android.pushservice.PushMessageReceiver): turns
// the push service's bind broadcast into onBind and its message broadcast into onMessage.
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        if ("method_bind".equals(intent.getStringExtra("method"))) {
            onBind(context, intent.getIntExtra("error_msg", -1), intent.getStringExtra("app_id"),
                    intent.getStringExtra("user_id"), intent.getStringExtra("channel_id"), null);
        } else if ("method_message".equals(intent.getStringExtra("method"))) {
            onMessage(context, intent.getStringExtra("message"), null);
        }
    }

    public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId,
            String requestId);

    public abstract void onMessage(Context context, String message, String customContentString);
}
