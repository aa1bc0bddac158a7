/*
 * Handles the confirm button of a motion-detection dialog by sending a 0x48 command to the camera
 * over RTMP, using sub-command 0x05 when the checkbox is ticked and 0x06 when it is cleared. To
 * enable, it resumes the push service and packs imsi, clientId and channelId into fixed 32-byte
 * slots; to disable, it sends the imsi alone. A connection tip is shown while the command is
 * pending. When the camera answers with a non-null response, the callback passes the checkbox
 * state to cmsMenu.setMotionDetect.
 */
package com.cms.iermu.cms;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;
import android.widget.CheckBox;

import com.baidu.baiducam.camapi.BaiduCam;
import com.cms.iermu.baidu.push.pushutils;

class MotionDetectClickListener implements DialogInterface.OnClickListener {
    private final CheckBox checkBox;
    private final String imsi;
    private final String clientId;
    private final String channelId;
    private final Context context;
    private final BaiduCam rtmpCtrl;
    private final String devId;
    private final Handler handler;

    MotionDetectClickListener(CheckBox checkBox, String imsi, String clientId, String channelId, Context context, BaiduCam rtmpCtrl, String devId, Handler handler) {
        this.checkBox = checkBox;
        this.imsi = imsi;
        this.clientId = clientId;
        this.channelId = channelId;
        this.context = context;
        this.rtmpCtrl = rtmpCtrl;
        this.devId = devId;
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

        boolean checked = checkBox.isChecked();

        // Without an imsi no command is built or sent, so the dialog closes with no effect.
        if (imsi == null) {
            return;
        }
        byte[] imsi_byte = imsi.getBytes();
        byte[] clientid_byte = clientId.getBytes();
        byte[] channelid_byte = channelId.getBytes();
        byte[] params;
        cmsCmdStruct stCmd = new cmsCmdStruct();
        stCmd.cmsMainCmd = 0x48;
        if (checked == true) {
            pushutils.resumePushService(context);
            params = new byte[32 + 32 + 32];
            /*cmd param is structure: imsi(32 byte) | clientID(32 byte)  | channelID(32 byte)*/
            for (int index = 0; index < 32 + 32 + 32; index++)
                params[index] = 0;

            // Each value is copied as its default-charset bytes into a zero-filled 32-byte slot,
            // so it must encode to at most 32 bytes; for example, a 15-byte imsi fills
            // params[0..14] and leaves zeros through index 31, and clientId starts at index 32.
            System.arraycopy(imsi_byte, 0, params, 0, imsi_byte.length);
            System.arraycopy(clientid_byte, 0, params, 32, clientid_byte.length);
            System.arraycopy(channelid_byte, 0, params, 64, channelid_byte.length);
            stCmd.cmsSubCmd = 0x05;
        } else {
            params = new byte[32];
            /*cmd param is structure: imsi(32 byte)*/
            for (int index = 0; index < 32; index++)
                params[index] = 0;

            System.arraycopy(imsi_byte, 0, params, 0, imsi_byte.length);
            // Forces the last byte to zero, so a 32-byte imsi loses its final byte and the field
            // always ends in a zero.
            params[31] = 0x00;
            stCmd.cmsSubCmd = 0x06;
        }


        BaiduCam.OnCommandResultListener listener = new BaiduCam.OnCommandResultListener() {

            @Override
            public void onCommandCallback(int resultCode, String respText, String userData) {
                if (respText == null)
                    return;

                Log.d("cmsdebug", "from " + devId + " callback msg is " + respText);
                // The checkbox is read again here, when the reply arrives, rather than using the
                // value captured when the button was pressed.
                cmsMenu.setMotionDetect(context, handler, rtmpCtrl, devId, checkBox.isChecked());
            }
        };

        stCmd.bParams = new byte[params.length];
        System.arraycopy(params, 0, stCmd.bParams, 0, stCmd.bParams.length);
        cmsMenu.sendCmdViaRtmp(rtmpCtrl, stCmd, devId, listener);
        cmsMenu.showConnTip(context);
    }
}
