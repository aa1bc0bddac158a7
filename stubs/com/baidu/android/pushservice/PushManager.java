// Stand-in for the Baidu Push SDK's PushManager (com.baidu.android.pushservice.PushManager) and the push service
// behind it: startWork signs the app in with its API key and hands out the user id and channel id, which reach the
// app's PushMessageReceiver as a bind result (error 30602 for a missing key); after that the channel counts as
// connected. The ids stay the same for the process, as for one installed app. deliver is the push cloud's side: a
// message sent to this app's ids reaches its PushMessageReceiver as a message broadcast.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import java.util.Random;

public class PushManager {
    private static String userId;
    private static String channelId;
    private static boolean connected;
    private static Context app;

    public static synchronized void startWork(Context ctx, int loginType, String apiKey) {
        Intent bind = new Intent(PushConstants.ACTION_RECEIVE).setPackage(ctx.getPackageName());
        bind.putExtra("method", "method_bind");
        if (apiKey == null || apiKey.isEmpty()) {
            bind.putExtra("error_msg", 30602);
        } else {
            if (userId == null) {
                userId = Long.toString((apiKey + ctx.getPackageName()).hashCode() & 0xffffffffL) + "0000";
                channelId = Long.toString(Math.abs(new Random().nextLong() % 10000000000000000L));
            }
            connected = true;
            app = ctx.getApplicationContext();
            bind.putExtra("error_msg", 0);
            bind.putExtra("app_id", apiKey);
            bind.putExtra("user_id", userId);
            bind.putExtra("channel_id", channelId);
        }
        ctx.sendBroadcast(bind);
    }

    /** Sends a message to the app bound with these ids; other ids reach no app here. */
    public static synchronized void deliver(String user, String channel, String message) {
        if (app != null && user.equals(userId) && channel.equals(channelId)) {
            Intent msg = new Intent(PushConstants.ACTION_RECEIVE).setPackage(app.getPackageName());
            msg.putExtra("method", "method_message");
            msg.putExtra("message", message);
            app.sendBroadcast(msg);
        }
    }

    /** Reconnects a channel that was bound before. */
    public static synchronized void resumeWork(Context ctx) {
        connected = userId != null;
    }

    public static synchronized boolean isConnected(Context ctx) {
        return connected;
    }
}
