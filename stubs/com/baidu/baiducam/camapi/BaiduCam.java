// Stand-in for the Baidu camera SDK's control object (com.baidu.baiducam.camapi.BaiduCam), which relays user
// commands to a camera through Baidu's cloud. Here the relay reaches the simulated camera of the message's device
// id (standin.CmsCamera); each command is answered on another thread with the reply JSON of the SDK,
// {"main_cmd","sub_cmd","param_len","params" (hex)}, or {"error":...} when the camera refuses it. A device that is
// not online cannot be connected to, and a command for it times out (result -1, no reply).
package com.baidu.baiducam.camapi;

import org.json.JSONObject;

import standin.CmsCamera;

public class BaiduCam {
    public interface OnCommandResultListener {
        void onCommandCallback(int result, String response, String userData);
    }

    private final String devId;
    private volatile boolean connected;

    public BaiduCam(String devId) {
        this.devId = devId;
    }

    /** 0 when connected to the relay. */
    public int checkState() {
        return connected ? 0 : -1;
    }

    public int initConnect() {
        connected = CmsCamera.get(devId) != null;
        return connected ? 0 : -1;
    }

    public int sendCommand(final BdUserMsg msg, final OnCommandResultListener listener, int timeoutMs) {
        if (!connected) {
            return -1;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                CmsCamera cam = CmsCamera.get(msg.devId);
                if (cam == null) {
                    listener.onCommandCallback(-1, null, msg.userData);
                    return;
                }
                String reply;
                try {
                    JSONObject req = new JSONObject(msg.userData);
                    int main = req.getInt("main_cmd"), sub = req.getInt("sub_cmd");
                    byte[] params = hex(req.optString("params", ""));
                    byte[] out = "userCmd".equals(msg.cmd) ? cam.exec(main, sub, params) : null;
                    if (out == null) {
                        reply = "{\"error\":\"command " + main + "/" + sub + " refused\"}";
                    } else {
                        StringBuilder h = new StringBuilder();
                        for (byte b : out) {
                            h.append(String.format("%02x", b & 0xff));
                        }
                        reply = "{\"main_cmd\":" + main + ",\"sub_cmd\":" + sub + ",\"param_len\":" + out.length
                                + ",\"params\":\"" + h + "\"}";
                    }
                } catch (Exception e) {
                    reply = "{\"error\":\"bad command\"}";
                }
                listener.onCommandCallback(0, reply, msg.userData);
            }
        }).start();
        return 0;
    }

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }
}
