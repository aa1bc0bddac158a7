/*
 * Handles the confirm button of a device-sharing dialog whose radios choose cancel, public or
 * private sharing. It opens a second confirmation dialog. On OK, it dismisses cmsMenu.m_cmsDlg and
 * posts message 1 to the handler, then calls pcs on a background thread to cancel or create the
 * share and posts message 0 with the outcome. The radios are read again at each step, so their
 * state at confirmation time decides the request. The Back button only calls setDlgShow with
 * false.
 */
package com.cms.iermu.cms;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.widget.RadioButton;

import com.cms.iermu.baidu.pcs.pcs;
import com.cms.iermu.cmsUtils;

class ShareDevClickListener implements DialogInterface.OnClickListener {
    private final RadioButton cancelRadio;
    private final String shareType;
    private final String devDesc;
    private final Context context;
    private final RadioButton publicRadio;
    private final Handler handler;
    private final String token;
    private final String devId;

    ShareDevClickListener(RadioButton cancelRadio, String shareType, String devDesc, Context context, RadioButton publicRadio, Handler handler, String token, String devId) {
        this.cancelRadio = cancelRadio;
        this.shareType = shareType;
        this.devDesc = devDesc;
        this.context = context;
        this.publicRadio = publicRadio;
        this.handler = handler;
        this.token = token;
        this.devId = devId;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

        String tip;
        // Choosing cancel when shareType is "0" ends here after setDlgShow(false), and no
        // confirmation is shown; every other choice goes on with setDlgShow(true).
        if (cancelRadio.isChecked()) {
            cmsUtils.setDlgShow(cmsMenu.m_cmsDlg, false);
            if (shareType.equals("0"))
                return;
        }
        cmsUtils.setDlgShow(cmsMenu.m_cmsDlg, true);

        // A cancel confirmation is titled with the device description, while create requests use
        // the tip_share_dev_clare resource.
        if (cancelRadio.isChecked())
            tip = devDesc;
        else
            tip = context.getResources().getString(cmsUtils.getRes(context, "tip_share_dev_clare", "string"));

        new AlertDialog.Builder(context)
                .setTitle(tip)
                .setMessage(context.getResources().getString(
                        cmsUtils.getRes(context,
                                cancelRadio.isChecked() ? "tip_share_dev_cancel_msg" :
                                        publicRadio.isChecked() ? "tip_share_dev_pub_msg" :
                                                "tip_share_dev_private_msg",
                                "string")))
                .setPositiveButton(
                        cmsUtils.getRes(context, "btn_cam_ok", "string"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                cmsUtils.setDlgShow(cmsMenu.m_cmsDlg, false);
                                cmsMenu.m_cmsDlg.dismiss();

                                // Message 1 is queued before the worker starts, so the handler
                                // receives it ahead of the result message 0.
                                handler.sendMessage(handler.obtainMessage(1));

                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Message m = new Message();

                                        if (cancelRadio.isChecked()) {
                                            // In both branches arg1 is 0 on success and -1 on
                                            // failure; the create branch also puts the returned
                                            // share_ids array, which may be null, in obj.
                                            boolean ret = pcs.cancelShareDev(token, devId);
                                            m.arg1 = (ret == true) ? 0 : -1;
                                        } else {
                                            // Share type "1" is sent for public and "2" for
                                            // private, judged from publicRadio at the moment the
                                            // thread runs.
                                            String share_ids[] =
                                                    pcs.createShareDev(token, devId,
                                                            publicRadio.isChecked()
                                                                    ? "1" : "2");
                                            m.arg1 = (share_ids != null) ? 0 : -1;
                                            m.obj = share_ids;
                                        }
                                        m.what = 0;
                                        handler.sendMessage(m);
                                    }
                                }).start();
                            }
                        }
                )
                .setNegativeButton(
                        cmsUtils.getRes(context, "btn_cam_back", "string"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                cmsUtils.setDlgShow(cmsMenu.m_cmsDlg, false);
                            }
                        }
                )
                .show();
    }
}
