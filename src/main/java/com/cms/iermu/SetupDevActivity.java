/*
 * Walks a phone user through putting a camera onto a home Wi-Fi network and registering it with a
 * cloud account. onCreate reads the intent extras. When a code is given, getAccessToken fetches
 * tokens on a worker thread and reports to m_handler. scanDev sorts Wi-Fi scan results into camera
 * access points (isIpcAP) and ordinary networks, and dialogs then collect the device name, the
 * target network and its password. In automatic mode m_handler runs a state machine on
 * m_SetIpcStep, driven by wifiBroadCastReceiver: join the home network and register the device,
 * join the camera's own access point and write token, address and Wi-Fi settings through
 * cmsNetUtils, then rejoin the home network, while TimeThread moves a 100-tick progress bar that
 * ends the attempt. Manual mode (setDevManual) runs the same steps from a dialog the user pages
 * through, and worker threads and handlers share plain fields such as m_SetIpcStep, m_bGetDevID,
 * the device id and the tokens.
 */
package com.cms.iermu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.iermu.baidu.pcs.pcs;
import com.cms.iermu.baidu.pcsErr;
import com.cms.iermu.cms.cmsCmdStruct;
import com.cms.iermu.cms.cmsMenu;
import com.cms.iermu.cms.cmsNative;
import com.cms.iermu.cms.cmsNetUtils;
import com.evvaNix.WebCamViewer.database.DevRow;
import com.evvaNix.WebCamViewer.database.WebCamCamerasDb;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All setup state lives in plain instance fields. Worker threads write them and main-thread
 * handlers read them, so the m_handler messages are the points where a step's result is acted on.
 */
public class SetupDevActivity extends Activity {

    /**
     * Automatic-flow values of m_SetIpcStep. The MSG_WIFI_PWD_OK case of m_handler picks its
     * action from the current value, and CONN_AP_TIMEOUT is one of the values that end TimeThread.
     */
    private static final int CONN_IPC_AP_1 = 1;
    private static final int CONN_MYWIFI_AP_1 = 2;
    private static final int IPC_REGISTER = 3;
    private static final int CONN_IPC_AP_2 = 4;
    private static final int CONN_MYWIFI_AP_2 = 5;
    private static final int CONN_AP_TIMEOUT = 30;
    /**
     * Codes stored in m_iErrCode. MSG_REGISTER_DEV_FAIL shows one text for ERR_REGISTER_IPC and
     * another for every other value. ERR_WIFI_NET also seeds each pcsErr before a cloud call.
     */
    private static final int ERR_WIFI_NET = -1;
    private static final int ERR_CONN_IPC = -2;
    private static final int ERR_REGISTER_IPC = -3;
    private static final int ERR_CONN_PCS = -4;
    /**
     * Message codes handled by m_handler. MSG_GET_IPC_DEVID also serves as the starting value of
     * m_SetIpcStep when the automatic flow begins. MSG_GET_IPC_DATA_FAIL and MSG_CONN_IPC_FAIL are
     * also handled by the own handler of setDevManual.
     */
    private static final int MSG_TOKEN_OK = 29282;
    private static final int MSG_TOKEN_FAIL = 29283;
    private static final int MSG_WIFI_PWD_OK = 29329;
    private static final int MSG_WIFI_PWD_FAIL = 29330;
    private static final int MSG_GET_IPC_DEVID = 29331;
    private static final int MSG_GET_IPC_DATA_FAIL = 29332;
    private static final int MSG_REGISTER_DEV = 29333;
    private static final int MSG_REGISTER_DEV_FAIL = 29334;
    private static final int MSG_CONN_IPC_FAIL = 29335;

    /**
     * Message that TimeThread posts once a second to move the progress bar.
     */
    private static final int EVENT_TIME = 4096;

    /**
     * IPC_SET_FAIL and CHECK_DEV_ONLINE_QUIT, when written to m_SetIpcStep, stop TimeThread.
     */
    private static final int IPC_SET_FAIL = -1;
    private static final int CHECK_DEV_ONLINE_WAIT = 6;
    private static final int CHECK_DEV_ONLINE_QUIT = 7;
    private static final int TEST_WIFI_PWD = 0;

    /**
     * Address of the camera while the phone is on the camera's access point. onCreate points
     * devrow at it so cmsNetUtils commands go to the camera. The phone's own address must start
     * with "192.168.58" before any device read is tried.
     */
    private static final String m_strIpcIP = "192.168.58.1";
    /**
     * Prefix that every camera access point SSID must start with; isIpcAP also requires six more
     * characters after it.
     */
    private static final String IPC_AP_SSID = "iermu";

    /**
     * Password for joining a camera access point, set in onCreate from cmsNative. Manual page 1
     * copies it to the clipboard.
     */
    private String IPC_AP_PWD = "";
    /**
     * Camera access point to join: SSID, BSSID and security type from getWifiType (1 open, 2 WEP,
     * 3 WPA, 4 EAP). scanDev picks the strongest one, and showDevList can replace the SSID.
     * onDestroy removes the saved network with this SSID.
     */
    private String myIPC_AP_SSID = IPC_AP_SSID;
    private String myIPC_AP_BSSID = "";
    private int IPC_AP_TYPE = 3;

    /**
     * Device id derived from the chosen access point's BSSID. The id read back from the device
     * must equal it before any setting is written.
     */
    private String m_strIpcDevID = "";
    /**
     * Device id from the "deviceid" extra in reset-Wi-Fi mode; scanDev accepts only an access
     * point whose derived id matches it.
     */
    private String m_strMyIpcDevID ="";
    private String m_strDevDesc;
    private String m_strIpcName = "my cam";
    /**
     * A device-reading worker sets this on entry, so a second worker started while one runs
     * returns at once. It is cleared on failure so that a retry can run.
     */
    private boolean m_bGetDevID = false;
    /**
     * Count of device-read failures; MSG_GET_IPC_DATA_FAIL retries until the count exceeds 10.
     */
    private int m_iConnIPC_num = 0;
    int m_iWifiOkNum = 0;

    /**
     * Current step. Automatic mode uses the CONN_* and IPC_* values and MSG_GET_IPC_DEVID. Manual
     * mode uses 0, 1 and 2 as the page index, which whatAction maps to regDev, setDevParams and
     * setDevOk.
     */
    private int m_SetIpcStep = 0;
    private int m_iApNum = 0;
    private int m_iConnAp_timeout = 0;
    /**
     * True when registration with the cloud failed. setToken is then skipped, and the result
     * dialog adds an error line.
     */
    private boolean m_bRegisteredDevErr = false;
    /**
     * Set when the automatic flow is abandoned, so the delayed home-network timeout does nothing.
     */
    private boolean m_bExitThread = false;
    /**
     * Intent extras. m_strCode "pcs" selects token fetching through pcs, and any other non-null
     * value is an OAuth authorization code. A non-null m_strAddDev selects add mode, and a
     * non-null m_strSetDevWifi selects reset-Wi-Fi mode.
     */
    String m_strCode = null;
    String m_strAddDev = null;
    String m_strSetDevWifi = null;
    /**
     * Scan state. m_bDevScanning makes a second scanDev return while one runs. m_bDevFindOK makes
     * the scan button open the naming dialog instead of scanning again.
     */
    boolean m_bDevScanning = false;
    boolean m_bDevFindOK = false;
    boolean m_bDevFinddFail = false;
    long m_lFindDevTime = 0;
    /**
     * Set when MSG_TOKEN_OK clicks the scan button itself; scanDev clears it.
     */
    boolean m_bAutoClickBtn = false;
    int m_iErrCode = 0;
    /**
     * True when mobile data was on and showInpuPwdDlg turned it off; onDestroy turns it back on.
     */
    boolean m_bMobileOpen = false;
    /**
     * Set after a fresh registration in add mode. The device then gets resetDevParams instead of
     * clearPushlist.
     */
    boolean m_bResetDev = false;

    /**
     * Stream id, taken from the "stream_id" extra or from registration. setToken writes it into
     * the device, and the result dialog passes it on.
     */
    private String m_strStreamID = null;
    private String m_strToken = null;
    private String m_strRefreshToken = null;

    Settings m_settings;
    SharedPreferences m_prefs;
    Button m_btnScanWifi;
    Button btnRescanDev;
    Button btnHelp;
    TextView m_tvTip;


    cmsNetUtils myCmsNet;
    Handler m_handler;
    /**
     * Progress dialog of the current operation, null when none is up. TimeThread stops when it is
     * null, and dialogs made by showConnTip clear it on dismissal.
     */
    ProgressDialog m_tipDlg;
    /**
     * Paged dialog of the manual flow; the handler in setDevManual rewrites its title and message
     * for each page.
     */
    AlertDialog m_cmsDlg;
    private Toast mToast;
    int m_myWifiID;
    /**
     * m_iWifiType is the security type of the network the phone is on while scanning, 3 when that
     * network is not in the scan. m_iConnWifiType is the type of the network the device will join.
     */
    int m_iWifiType;
    int m_iConnWifiType;
    /**
     * Camera list from pcs.getMyCamList; a null list after a token fetch switches to add mode.
     */
    cmsUtils.baiduDevStruct myCams[];

    WifiAdmin mWifiAdmin;
    /**
     * Every scan pass rebuilds these. m_wifi_list holds ordinary networks for showWifiList, and
     * m_dev_list holds camera access points for showDevList.
     */
    List<ScanResult> m_wifi_list;
    List<ScanResult> m_dev_list;
    /**
     * Signal level of the chosen camera access point, used to keep the strongest one during a
     * scan.
     */
    int myIpcWifiLevel;

    /**
     * Static address settings entered in showInpuPwdDlg; setDhcp writes them when m_bDHCP is
     * false.
     */
    String m_strNetIP,m_strNetMask,m_strGateway;
    /**
     * Target network: SSID and password come from showInpuPwdDlg. m_strWifiMac takes the BSSID
     * there and is overwritten in setWifi.
     */
    String m_strSSID,m_strWifiPwd,m_strWifiMac;
    TextView m_tvTipDevScan;
    DevRow devrow;

    /**
     * Opened in onCreate and closed in onDestroy.
     */
    WebCamCamerasDb dbHelper;
    wifiBroadCastReceiver myWifiBroadCastReceiver;

    static final String DEV_CENTER = "https://openapi.baidu.com/";
    /**
     * Must match the redirect_uri the authorization code was issued for, because the token request
     * sends it back.
     */
    private static final String REDIRECT = "bdconnect://success";

    /**
     * Options from the password dialog: whether to check the password when joining, automatic
     * versus manual mode, and DHCP versus a static address.
     */
    boolean m_bCheckWifiPwd = true;
    boolean m_bAutoMode = true;
    boolean m_bDHCP = true;

    /**
     * Leaves setup. It starts the activity from cmsUtils.getNextActivity when one is set,
     * otherwise lets startActivity.startNextActivity choose from m_settings, then finishes this
     * one. getAccessToken may call it from its worker thread.
     */
    private void setdevFinish(){
        if(cmsUtils.getNextActivity() != null){
            startActivity(new Intent(SetupDevActivity.this, cmsUtils.getNextActivity()));
        }else{
            startActivity.startNextActivity(this,m_settings);
        }
        finish();
    }

    /**
     * Runs on the worker thread started by onCreate and reports only by message or by leaving. It
     * posts MSG_TOKEN_OK when the flow should go on to scanning and MSG_TOKEN_FAIL on any error,
     * or calls setdevFinish when the account already has cameras and no mode extra was given.
     */
    private void getAccessToken(String aCode){
        try {
            StringBuilder sb = new StringBuilder();
            // Any value other than "pcs" is treated as an authorization code. It is exchanged at
            // the OAuth 2.0 token endpoint with a form-encoded POST, with client id and secret
            // from cmsUtils.getMetaValue.
            if(!m_strCode.equals("pcs")){
                sb.append("grant_type=" + URLEncoder.encode("authorization_code", "UTF-8") + "&");
                sb.append("code=" + URLEncoder.encode(aCode, "UTF-8") + "&");
                sb.append("client_id=" + URLEncoder.encode(cmsUtils.getMetaValue("a"), "UTF-8") + "&");
                sb.append("client_secret=" + URLEncoder.encode(cmsUtils.getMetaValue("s"), "UTF-8") + "&");
                sb.append("redirect_uri=" + URLEncoder.encode(REDIRECT, "UTF-8"));
                // The form body is sent as raw UTF-8 bytes on the connection's output stream.
                byte[] data = sb.toString().getBytes("UTF-8");
                StringBuilder stringBuilder = new StringBuilder();
                HttpsURLConnection urlConnection = (HttpsURLConnection) new URL("https://openapi.baidu.com/oauth/2.0/token").openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);
                OutputStream outputStream = urlConnection.getOutputStream();
                outputStream.write(data);
                outputStream.flush();
                outputStream.close();

                //若Token申请失败
                if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    // A status other than 200 goes straight to failure without the body being
                    // read.
                    m_handler.sendMessage(m_handler.obtainMessage(MSG_TOKEN_FAIL));
                    return;
                }

                //若Token申请成功
                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                String line = "";
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                String entity = stringBuilder.toString();
                reader.close();

                urlConnection.disconnect();
                // getString throws JSONException if either token is missing, which lands in the
                // catch below and sends MSG_TOKEN_FAIL.
                JSONObject jsons = new JSONObject(entity);
                String strRefreshToken = jsons.getString("refresh_token");
                String Token = jsons.getString("access_token");

                // The token is saved and persisted with MAIN_VIEW as the next start screen before
                // the mode check. Later launches therefore go to the main view whichever branch
                // follows.
                m_settings.setAccessToken(Token);
                m_strToken = Token;
                m_strRefreshToken = strRefreshToken;
                m_settings.setStartActivity(Settings.START_ACTIVITY.MAIN_VIEW);
                m_settings.saveToSharedPreferences(m_prefs);
                // In add or reset mode the camera list is not needed; MSG_TOKEN_OK starts the
                // scan.
                if (m_strAddDev != null || m_strSetDevWifi != null) {
                    myCams = null;
                    m_handler.sendMessage(m_handler.obtainMessage(MSG_TOKEN_OK));
                    return;
                }
                pcsErr err = new pcsErr(ERR_WIFI_NET, "");
                // With no mode given, an account with no cameras switches to add mode, and an
                // account with cameras leaves setup.
                myCams = pcs.getMyCamList(m_settings.getAccessToken(), err);
                if(myCams == null){
                    m_strAddDev = "add";
                    m_handler.sendMessage(m_handler.obtainMessage(MSG_TOKEN_OK));
                }else{
                    setdevFinish();
                }
            }else{
                pcsErr err = new pcsErr(ERR_WIFI_NET, "");
                // The other path asks pcs for both tokens directly; any non-zero error code in err
                // counts as failure.
                String tokens[] = pcs.getTokenFromPCS(err);
                if(err.getErrCode() != 0){
                    m_handler.sendMessage(m_handler.obtainMessage(MSG_TOKEN_FAIL));
                    return;
                }

                // tokens[0] is the access token and tokens[1] the refresh token. A null or shorter
                // array returns without posting any message.
                if(tokens != null && tokens.length >=2){
                    m_strToken = tokens[0];
                    m_strRefreshToken = tokens[1];
                }else{
                    return;
                }

                m_settings.setAccessToken(m_strToken);
                m_settings.setStartActivity(Settings.START_ACTIVITY.MAIN_VIEW);
                m_settings.saveToSharedPreferences(m_prefs);
                if (m_strAddDev != null || m_strSetDevWifi != null) {
                    myCams = null;
                    m_handler.sendMessage(m_handler.obtainMessage(MSG_TOKEN_OK));
                    return;
                }
                pcsErr err2 = new pcsErr(ERR_WIFI_NET, "");
                myCams = pcs.getMyCamList(m_settings.getAccessToken(), err2);
                if(myCams == null){
                    m_strAddDev = "add";
                    m_handler.sendMessage(m_handler.obtainMessage(MSG_TOKEN_OK));
                }else{
                    setdevFinish();
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            m_handler.sendMessage(m_handler.obtainMessage(MSG_TOKEN_FAIL));
        } catch (MalformedURLException e) {
            e.printStackTrace();
            m_handler.sendMessage(m_handler.obtainMessage(MSG_TOKEN_FAIL));
        } catch (IOException e) {
            e.printStackTrace();
            m_handler.sendMessage(m_handler.obtainMessage(MSG_TOKEN_FAIL));
        } catch (JSONException e) {
            e.printStackTrace();
            m_handler.sendMessage(m_handler.obtainMessage(MSG_TOKEN_FAIL));
        } catch (Exception e) {
            e.printStackTrace();
            m_handler.sendMessage(m_handler.obtainMessage(MSG_TOKEN_FAIL));
        }
    }

    /**
     * Manual page 0. Registers the device with the cloud on a worker thread and, on success, posts
     * 1 to h so the manual dialog moves to the page for joining the camera's access point. The
     * result string maps as follows: null fails with ERR_REGISTER_IPC; longer than five characters
     * is a new stream id; "-1" triggers a lookup through pcs.getMyCamStreamID; "ff" fails with
     * ERR_CONN_PCS; any other short value leaves m_strStreamID as it was and counts as success.
     */
    private void regDev(final Context context, final Handler h) {
        showConnTip(context.getResources().getString(cmsUtils.getRes(context, "tip_conning_baidu", "string")));
        new Thread(new Runnable() {
            @Override
            public void run() {
                // An empty or null name is replaced with the default before registering.
                if(m_strIpcName == null || m_strIpcName.equals("")) m_strIpcName = "my cam";
                m_bRegisteredDevErr = false;
                m_strToken = m_settings.getAccessToken();
                String ret = null;
                // Reset-Wi-Fi mode does not register again. A known stream id is reused as the
                // result, and without one "-1" forces a lookup.
                if(m_strSetDevWifi != null){
                    if(m_strStreamID == null){
                        ret = "-1";
                    }else{
                        ret = m_strStreamID;
                    }
                }else{
                    ret = pcs.registerDev(m_strIpcDevID, m_strToken, m_strIpcName);
                }
                m_bResetDev = false;
                if (ret == null) {
                    m_iErrCode = ERR_REGISTER_IPC;
                    m_bRegisteredDevErr = true;
                } else if (ret.length() > 5) {
                    m_strStreamID = ret;
                    // Only a new registration in add mode makes setDevParams reset the device
                    // rather than clear its push list.
                    if(m_strSetDevWifi == null) m_bResetDev = true;
                } else if (ret.equals("-1")) {
                    // For example, sessions {"abc123", "Garage"} sets the stream id to "abc123"
                    // and the name to "Garage". A stream id shorter than five characters counts as
                    // a failure.
                    String sessions[] = pcs.getMyCamStreamID(m_strToken, m_strIpcDevID);
                    if(sessions != null && sessions.length == 2){
                        m_strStreamID = sessions[0];
                        m_strDevDesc = sessions[1];
                        m_strIpcName = m_strDevDesc;
                        if (m_strStreamID == null || m_strStreamID.length() < 5) {
                            m_iErrCode = ERR_REGISTER_IPC;
                            m_bRegisteredDevErr = true;
                        }
                    }else{
                        m_iErrCode = ERR_REGISTER_IPC;
                        m_bRegisteredDevErr = true;
                    }
                }else if (ret.equals("ff")) {
                    m_iErrCode = ERR_CONN_PCS;
                    m_bRegisteredDevErr = true;
                }
                if (m_bRegisteredDevErr) {
                    m_handler.sendMessage(m_handler.obtainMessage(MSG_REGISTER_DEV_FAIL));
                } else {
                    // Advancing the shared step here makes the next press of Next run
                    // setDevParams.
                    m_SetIpcStep = 1;
                    h.sendMessage(h.obtainMessage(m_SetIpcStep));
                }
            }
        }).start();
    }

    /** Sends the phone's UTC offset to the device: hours in the low bits (negative offsets shifted by 13), quarter hours in the top bits. */
    private void setTimezone(){
        // Reset-Wi-Fi mode leaves the device's zone as it is.
        if(m_strSetDevWifi != null) return;
        // Example UTC+8: 28800000 ms gives 480 minutes, hour 8, minute 0, byte 8. Example
        // UTC+5:45: 345 minutes gives hour 5, and 45/15 = 3 quarters; 3 << 6 = 192, so the byte is
        // 192 | 5 = 197 (-59 as a signed byte).
        int timezone = TimeZone.getDefault().getRawOffset()/1000/60;
        int iHour = Math.abs(timezone/60);
        // Negative example UTC-3:30: -210 minutes; integer division gives -3, so hour 3 + 13 = 16.
        // The remainder -30 gives two quarters, 2 << 6 = 128, so the byte is 144.
        if(timezone < 0) iHour += 13;
        int iMin = Math.abs(timezone%60);
        byte timezone_byte = (byte)iHour;
        if(iMin != 0){
            iMin = iMin/15;
            timezone_byte |= iMin << 6;
        }

        cmsCmdStruct cmd = new cmsCmdStruct();

        cmd.cmsMainCmd = 75;
        cmd.cmsSubCmd = 40;

        cmd.bParams = new byte[4];
        // Only byte 1 carries the zone; bytes 0, 2 and 3 are sent as 0xff.
        cmd.bParams[0] = (byte)0xff;
        cmd.bParams[1] = timezone_byte;
        cmd.bParams[2] = (byte)0xff;
        cmd.bParams[3] = (byte)0xff;

        Boolean ret = myCmsNet.setDevParam(this, cmd);
        Log.d("setupdev", "set timezone ret " + ret + "! timezone=" + timezone_byte);
    }

    /**
     * Writes a static address only when the user unticked DHCP. It reads the current network block
     * with command 74/8, patches it, and sends it back as command 75 through setDevParam, so bytes
     * it does not touch keep the device's values. A reply of 30 bytes or fewer skips the write.
     */
    private void setDhcp(){
        if(m_bDHCP) return;
        cmsCmdStruct cmd = new cmsCmdStruct();

        cmd.cmsMainCmd = 74;
        cmd.cmsSubCmd = 8;
        cmsCmdStruct devParam = myCmsNet.getDevParam(this, cmd);
        if(devParam!= null && devParam.bParams != null && devParam.bParams.length > 30){
            devParam.cmsMainCmd = 75;
            // Byte 3 is zeroed; the log line below calls this write turning DHCP off.
            devParam.bParams[3] = 0;
            String s[] = cmsUtils.split(m_strNetIP, ".");
            if(s.length == 4 && !TextUtils.isEmpty(s[3])){
                // Each octet is cast to a byte, so 255 is stored as -1. The dialog lets only
                // octets of 0 to 255 through.
                devParam.bParams[4] = (byte)Integer.parseInt(s[0]);
                devParam.bParams[5] = (byte)Integer.parseInt(s[1]);
                devParam.bParams[6] = (byte)Integer.parseInt(s[2]);
                devParam.bParams[7] = (byte)Integer.parseInt(s[3]);
            }

            s = cmsUtils.split(m_strNetMask, ".");
            if(s.length == 4 && !TextUtils.isEmpty(s[3])){
                devParam.bParams[8] = (byte)Integer.parseInt(s[0]);
                devParam.bParams[9] = (byte)Integer.parseInt(s[1]);
                devParam.bParams[10] = (byte)Integer.parseInt(s[2]);
                devParam.bParams[11] = (byte)Integer.parseInt(s[3]);
            }

            s = cmsUtils.split(m_strGateway, ".");
            if(s.length == 4 && !TextUtils.isEmpty(s[3])){
                devParam.bParams[12] = (byte)Integer.parseInt(s[0]);
                devParam.bParams[13] = (byte)Integer.parseInt(s[1]);
                devParam.bParams[14] = (byte)Integer.parseInt(s[2]);
                devParam.bParams[15] = (byte)Integer.parseInt(s[3]);
            }

            Boolean ret = myCmsNet.setDevParam(this, devParam);
            Log.d("setupdev", "set dhcp off ret " + ret);
        }
    }

    /**
     * Sends the target network to the device as command 72/8 through cmsExecCMD. It needs
     * m_strSSID, m_strWifiPwd and m_iConnWifiType, which showInpuPwdDlg sets.
     */
    private void setWifi(){
        byte[] ssid = m_strSSID.getBytes();
        // The BSSID captured from the scan is overwritten with a fixed six-asterisk string before
        // copying, so the scanned BSSID is not what gets sent.
        m_strWifiMac = "******";
        byte[] mac = m_strWifiMac.getBytes();

        cmsCmdStruct cmd = new cmsCmdStruct();

        cmd.cmsMainCmd = 72;
        cmd.cmsSubCmd = 8;

        // The buffer is 97 bytes: byte 0 holds flags, then SSID from offset 1, MAC from offset 33
        // and password from offset 65, 32 bytes each. getBytes uses the platform charset, so the
        // limit is 32 encoded bytes, not characters; showInpuPwdDlg refuses a longer password.
        cmd.bParams = new byte[1+32+32+32];
        String pwd = m_strWifiPwd;
        // WEP (type 2) sets the top bit of the flags byte; every other type leaves byte 0 at zero.
        if(m_iConnWifiType == 2){
            cmd.bParams[0] |= 0x80;
            int len = m_strWifiPwd.length();
            // A WEP password of 5, 13 or 16 characters is sent wrapped in double quotes, so
            // "abcde" goes out as 7 bytes; other lengths go out as typed.
            if(len == 5 || len == 13 || len == 16)
                pwd = "\""  + m_strWifiPwd + "\"";
            Log.d("setupdev", "wep is " + cmd.bParams[0]);
        }
        byte[] pwd_buf = pwd.getBytes();
        // Each field is copied in full at its fixed offset, and the rest of its 32-byte slot stays
        // zero.
        System.arraycopy(ssid, 0, cmd.bParams, 1, ssid.length);
        System.arraycopy(mac, 0, cmd.bParams, 1+32, mac.length);
        System.arraycopy(pwd_buf, 0, cmd.bParams, 1+32+32, pwd_buf.length);
        Boolean ret = myCmsNet.cmsExecCMD(this, cmd);
        Log.d("setupdev", "set wifi ret " + ret);
    }

    /**
     * Writes the cloud credentials into the device as command 75/39 in a zeroed 192-byte buffer:
     * access token from offset 0, refresh token from offset 80 (32+32+16) and stream id from
     * offset 160. A null stream id leaves its slot zero. Returns the result of setDevParam, which
     * the callers shown here do not use.
     */
    private boolean setToken(){
        byte[] bToken = m_strToken.getBytes();
        byte[] bRefreshToken = m_strRefreshToken.getBytes();
        byte[] bStreamid = null;
        if(m_strStreamID != null) bStreamid = m_strStreamID.getBytes();

        cmsCmdStruct cmd = new cmsCmdStruct();

        cmd.cmsMainCmd = 75;
        cmd.cmsSubCmd = 39;

        cmd.bParams = new byte[32 + 32 + 32 + 32 + 32 + 32];
        for(int i = 0; i < cmd.bParams.length; i++){
            cmd.bParams[i] = 0;
        }
        System.arraycopy(bToken, 0, cmd.bParams, 0, bToken.length);
        if(bRefreshToken != null) System.arraycopy(bRefreshToken, 0, cmd.bParams, 32+32+16, bRefreshToken.length);
        if(bStreamid != null) System.arraycopy(bStreamid, 0, cmd.bParams, 32+32+32+32+32, bStreamid.length);

        Boolean ret = myCmsNet.setDevParam(this, cmd);
        Log.d("setupdev", "set token info is " + ret);
        return ret;

    }

    /**
     * Sends command 72/6 with a 32-byte buffer that holds a fixed six-asterisk string followed by
     * zeros. setDevParams runs it when m_bResetDev is false.
     */
    private void clearPushlist(){
        cmsCmdStruct cmd = new cmsCmdStruct();

        cmd.cmsMainCmd = 72;
        cmd.cmsSubCmd = 6;

        cmd.bParams = new byte[32];
        for(int i = 0; i < cmd.bParams.length; i++){
            cmd.bParams[i] = 0;
        }
        byte[] masked = "******".getBytes();
        System.arraycopy(masked, 0, cmd.bParams, 0, masked.length);

        Boolean ret = myCmsNet.cmsExecCMD(this, cmd);
        Log.d("setupdev", "clear push list ret " + ret);
    }

    /**
     * Same layout as clearPushlist, in a 64-byte buffer under command 72/9.
     */
    private void clearWifilist(){
        cmsCmdStruct cmd = new cmsCmdStruct();

        cmd.cmsMainCmd = 72;
        cmd.cmsSubCmd = 9;

        cmd.bParams = new byte[32+32];
        for(int i = 0; i < cmd.bParams.length; i++){
            cmd.bParams[i] = 0;
        }
        byte[] masked = "******".getBytes();
        System.arraycopy(masked, 0, cmd.bParams, 0, masked.length);

        Boolean ret = myCmsNet.cmsExecCMD(this, cmd);
        Log.d("setupdev", "clear wifi list ret " + ret);
    }

    /**
     * Command 72/14 with no parameters, run in place of clearPushlist after a fresh registration
     * in add mode.
     */
    private void resetDevParams(){
        cmsCmdStruct cmd = new cmsCmdStruct();
        cmd.cmsMainCmd = 72;
        cmd.cmsSubCmd = 14;

        Boolean ret = myCmsNet.cmsExecCMD(this, cmd);
        Log.d("setupdev", "reset dev ret " + ret);
    }

    /**
     * Manual page 1, used once the user has joined the camera's access point. It checks that the
     * phone's address is on the camera's subnet, then a worker reads the device id with command
     * 74/3 and, if it equals m_strIpcDevID, writes the settings and posts 2 to h. Off the subnet
     * it posts MSG_CONN_IPC_FAIL, whose dialog offers the system settings screen.
     */
    private void setDevParams(final Context context, final Handler h) {
        showConnTip(context.getResources().getString(cmsUtils.getRes(context, "tip_conning_baidu", "string")));
        // A new WifiAdmin is created so that the address is read fresh.
        mWifiAdmin = new WifiAdmin(this);
        String myIp = cmsUtils.intToIp(mWifiAdmin.getIpAddress());
        if (myIp.indexOf("192.168.58") < 0) {
            m_bGetDevID = false;
            h.sendMessage(h.obtainMessage(MSG_CONN_IPC_FAIL));
            return;
        }
        String info = getResources().getString(cmsUtils.getRes(this, "tip_ipc_no_data", "string"));
        m_tipDlg.setMessage(info);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // On success m_bGetDevID stays true; only the failure paths clear it.
                if(m_bGetDevID) return;
                m_bGetDevID = true;
                cmsCmdStruct cmd = new cmsCmdStruct();
                cmd.cmsMainCmd = 74;
                cmd.cmsSubCmd = 3;
                cmsCmdStruct devParam = myCmsNet.getDevParam(SetupDevActivity.this, cmd);
                // A reply shorter than 78 bytes, or an id that differs from the chosen access
                // point's id, stops before anything is written.
                if (devParam != null && devParam.bParams.length >= 78) {
                    String devID = cmsMenu.getDevID(devParam.bParams);
                    if(devID == null || !devID.equals(m_strIpcDevID)){
                        h.sendMessage(h.obtainMessage(MSG_GET_IPC_DATA_FAIL));
                        m_bGetDevID = false;
                        return;
                    }

                    // Write order: reset or clear the push list, write the token (skipped when
                    // registration failed), the static address, then Wi-Fi. Step 2 is posted only
                    // after the Wi-Fi write.
                    if(m_bResetDev){
                        resetDevParams();
                    }else{
                        clearPushlist();
                    }
                    if(!m_bRegisteredDevErr){
                        setToken();
                    }
                    setDhcp();
                    setWifi();

                    m_SetIpcStep = 2;
                    h.sendMessage(h.obtainMessage(m_SetIpcStep));
                } else {
                    h.sendMessage(h.obtainMessage(MSG_GET_IPC_DATA_FAIL));
                    m_bGetDevID = false;
                }
            }
        }).start();
    }

    /**
     * Manual page 2: shows the final result dialog.
     */
    private void setDevOk(Context context) {
        tipDevSetupResult();
    }

    /**
     * Dispatches a manual page index to its action; values outside 0-2 do nothing.
     */
    private void whatAction(Context context, int action, Handler handler){
        if(action < 3 && action > -1){
            switch (action) {
                case 0:
                    regDev(this, handler);
                    break;
                case 1:
                    setDevParams(this, handler);
                    break;
                case 2:
                    setDevOk(this);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Starts the manual flow. It closes any progress dialog, resets the page to 0 and shows a
     * three-page dialog. Next runs the current page's action through whatAction, whose worker
     * posts the next page number to h. Last moves back one page and only redraws the text.
     */
    private void setDevManual(final Context c) {
        m_SetIpcStep = 0;
        if(m_tipDlg != null){
            m_tipDlg.dismiss();
            m_tipDlg = null;
        }

        final Handler h = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                String strmsg= null;
                String strTitle=null;

                // Any message closes the progress dialog that regDev or setDevParams opened.
                if(m_tipDlg != null) m_tipDlg.dismiss();
                switch(msg.what){
                    case 0:
                        strmsg = "manual_set_dev_1";
                        strTitle = "manual_set_dev_title_1";
                        break;

                    case 1:
                        // On the page for joining the camera's access point, the password goes to
                        // the clipboard so the user can paste it into the system Wi-Fi screen.
                        ClipboardManager clip = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        clip.setPrimaryClip(ClipData.newPlainText("pwd", IPC_AP_PWD));
                        strmsg = "manual_set_dev_2";
                        strTitle = "manual_set_dev_title_2";
                        break;

                    case 2:
                        strmsg = "manual_set_dev_3";
                        strTitle = "manual_set_dev_title_3";
                        break;

                    // Failure messages show their own alert and return without changing the paged
                    // dialog's text.
                    case MSG_GET_IPC_DATA_FAIL:
                        new AlertDialog.Builder(c)
                                .setTitle(getResources().getString(cmsUtils.getRes(c, "app_name", "string")))
                                .setCancelable(false)
                                .setMessage(getResources().getString(cmsUtils.getRes(c, "manual_set_dev_get_params_err", "string")))
                                .setPositiveButton(cmsUtils.getRes(c, "btn_cam_ok", "string"), null)
                                .create().show();
                        return;

                    case MSG_CONN_IPC_FAIL:
                        new AlertDialog.Builder(c)
                                .setTitle(getResources().getString(cmsUtils.getRes(c, "app_name", "string")))
                                .setCancelable(false)
                                .setMessage(getResources().getString(cmsUtils.getRes(c, "manual_set_dev_conn_err", "string")))
                                .setPositiveButton(cmsUtils.getRes(c, "btn_enter_wifi_set", "string"),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                c.startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
                                            }
                                        })
                                .setNegativeButton(cmsUtils.getRes(c, "btn_cam_back", "string"), null)
                                .create().show();
                        return;

                    // Unknown messages leave the dialog as it is.
                    default:
                        return;
                }
                // Only the text changes here; the worker has already advanced m_SetIpcStep.
                m_cmsDlg.setTitle(c.getResources().getString(cmsUtils.getRes(c, strTitle, "string")));
                m_cmsDlg.setMessage(c.getResources().getString(cmsUtils.getRes(c, strmsg, "string")));
            }
        };

        AlertDialog.Builder dlg = new AlertDialog.Builder(c);
        dlg.setTitle(cmsUtils.getRes(c, "manual_set_dev_title_1", "string"));
        dlg.setMessage(cmsUtils.getRes(c, "manual_set_dev_1", "string"));
        dlg.setPositiveButton(cmsUtils.getRes(c, "manual_set_dev_next", "string"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                cmsUtils.setDlgShow(m_cmsDlg, true);
                whatAction(SetupDevActivity.this, m_SetIpcStep, h);
            }
        });
        dlg.setNeutralButton(cmsUtils.getRes(c, "manual_set_dev_last", "string"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                cmsUtils.setDlgShow(m_cmsDlg, true);
                // Going back from page 0 does nothing. Otherwise the page drops by one and its
                // text is posted again.
                if(m_SetIpcStep > 0){
                    m_SetIpcStep--;
                    h.sendMessage(h.obtainMessage(m_SetIpcStep));
                }
            }
        });
        dlg.setNegativeButton(cmsUtils.getRes(c, "btn_cam_back", "string"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                cmsUtils.setDlgShow(m_cmsDlg, false);
            }
        });
        // Any key event passes false to setDlgShow and returns false, so the key is still handled
        // as usual.
        dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                cmsUtils.setDlgShow(m_cmsDlg, false);
                return false;
            }
        });
        m_cmsDlg = dlg.create();
        m_cmsDlg.setOnDismissListener(null);
        m_cmsDlg.show();
    }

    /**
     * position is an index into m_wifi_list, the scan results that are not camera APs. The target
     * network's SSID, BSSID and security type are captured before any input.
     */
    private void showInpuPwdDlg(final Context context, final int position){
        // The dialog's views are found by resource name through cmsUtils.getRes.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View passwordView = LayoutInflater.from(context).inflate(cmsUtils.getRes(context, "wifi_input_pwd", "layout"), null);

        final TextView tvWifiTip = (TextView) passwordView.findViewById(cmsUtils.getRes(context, "tvWifiTip", "id"));
        final TextView tvPwdTip = (TextView) passwordView.findViewById(cmsUtils.getRes(context, "tvPwdTip", "id"));
        final EditText etInputPwd = (EditText) passwordView.findViewById(cmsUtils.getRes(context, "et_ignore_wifi", "id"));
        final EditText etIpAddr = (EditText)passwordView.findViewById(cmsUtils.getRes(context, "cms_net_ip", "id"));
        final EditText etNetMask = (EditText)passwordView.findViewById(cmsUtils.getRes(context, "cms_net_mask", "id"));
        final EditText etGateway = (EditText)passwordView.findViewById(cmsUtils.getRes(context, "cms_net_gateway", "id"));
        final LinearLayout layout_dhcp = (LinearLayout)passwordView.findViewById(cmsUtils.getRes(context, "layout_dhcp", "id"));
        final LinearLayout layout_adset = (LinearLayout)passwordView.findViewById(cmsUtils.getRes(context, "layout_adset", "id"));
        final CheckBox ckAutoMode = (CheckBox)passwordView.findViewById(cmsUtils.getRes(context, "check_auto_mode", "id"));
        final CheckBox ckDHCP = (CheckBox)passwordView.findViewById(cmsUtils.getRes(context, "check_dhcp", "id"));
        final CheckBox ckADSet = (CheckBox)passwordView.findViewById(cmsUtils.getRes(context, "check_adset", "id"));

        final CheckBox cbShowPwd = (CheckBox) passwordView.findViewById(cmsUtils.getRes(context, "showWifiPwd", "id"));
        final CheckBox cbCheckPwd = (CheckBox) passwordView.findViewById(cmsUtils.getRes(context, "checkWifiPwd", "id"));
        TextView tvAdd = (TextView) passwordView.findViewById(cmsUtils.getRes(context, "tvAddWifiTip", "id"));
        tvAdd.setVisibility(View.VISIBLE);

        // Password views are shown only when the capabilities mention WEP, WPA or EAP.
        final boolean bInputPwd = !getOpenWifi(m_wifi_list.get(position).capabilities);
        m_strSSID = m_wifi_list.get(position).SSID;
        m_strWifiMac = m_wifi_list.get(position).BSSID;
        m_iConnWifiType = getWifiType(m_wifi_list.get(position).capabilities);

        builder.setTitle(cmsUtils.getRes(this, "tip_net_wifi_pwd", "string"));

        etInputPwd.setVisibility(bInputPwd ? View.VISIBLE : View.GONE);
        tvWifiTip.setVisibility(bInputPwd ? View.VISIBLE : View.GONE);
        tvPwdTip.setVisibility(bInputPwd ? View.VISIBLE : View.GONE);
        cbShowPwd.setVisibility((bInputPwd) ? View.VISIBLE : View.GONE);
        cbCheckPwd.setVisibility((bInputPwd) ? View.VISIBLE : View.GONE);

        tvWifiTip.setText("SSID: " + m_strSSID);
        cbShowPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    etInputPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }else{
                    etInputPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });

        // Checking it here fires the listener above, so the password starts out visible.
        cbShowPwd.setChecked(true);
        cbCheckPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                m_bCheckWifiPwd = isChecked;
            }
        });
        // Toggling automatic mode unticks password checking, which sets m_bCheckWifiPwd to false
        // through the listener of cbCheckPwd.
        ckAutoMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                cbCheckPwd.setChecked(false);
            }
        });
        // The first time DHCP is toggled while the address field is empty, the phone's own
        // address, mask and gateway prefill the static fields, read through the mWifiAdmin that
        // scanDev created. The fields are shown only while DHCP is unticked.
        ckDHCP.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(etIpAddr.getText().toString().equals("")){
                    etIpAddr.setText(cmsUtils.intToIp(mWifiAdmin.getIpAddress()));
                    etNetMask.setText(cmsUtils.intToIp(mWifiAdmin.getNetmask()));
                    etGateway.setText(cmsUtils.intToIp(mWifiAdmin.getGateway()));
                }
                layout_dhcp.setVisibility(isChecked ? View.GONE : View.VISIBLE);
            }
        });
        ckADSet.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                layout_adset.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });

        builder.setPositiveButton(cmsUtils.getRes(context, "btn_cam_ok", "string"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i)
            {
                cmsUtils.setDlgShow((AlertDialog) dialog, false);
                String pwd = "";
                if(bInputPwd) pwd = etInputPwd.getText().toString().trim();
                // Types above 1 (WEP, WPA) need at least 5 characters, and at most the 32 bytes
                // setWifi has for them. An open network sends an empty password because its field
                // is hidden.
                if(m_iConnWifiType > 1 && (pwd.length() < 5 || pwd.getBytes().length > 32)){
                    showToast(cmsUtils.getRes(context, "tip_pwd_err", "string"));
                    return;
                }

                // A ticked box means manual mode.
                m_bAutoMode = !ckAutoMode.isChecked();
                m_bDHCP = ckDHCP.isChecked();

                // In static mode each field must be four numbers of 0 to 255 joined by dots, which
                // setDhcp casts to bytes.
                if(!m_bDHCP){
                    // Each field is accepted only with four dot-separated parts, a non-empty last
                    // part, and a match against Patterns.IP_ADDRESS.
                    boolean bIPAddrOK = false;
                    m_strNetIP = etIpAddr.getText().toString();
                    if(!TextUtils.isEmpty(m_strNetIP)){
                        String s[] = cmsUtils.split(m_strNetIP, ".");
                        if(s.length == 4 && !TextUtils.isEmpty(s[3]) && Patterns.IP_ADDRESS.matcher(m_strNetIP).matches())
                            bIPAddrOK = true;
                    }
                    boolean bNetMaskOK = false;
                    m_strNetMask = etNetMask.getText().toString();
                    if(!TextUtils.isEmpty(m_strNetMask)){
                        String s[] = cmsUtils.split(m_strNetMask, ".");
                        if(s.length == 4 && !TextUtils.isEmpty(s[3]) && Patterns.IP_ADDRESS.matcher(m_strNetMask).matches())
                            bNetMaskOK = true;
                    }
                    boolean bGetwayOK = false;
                    m_strGateway = etGateway.getText().toString();
                    if(!TextUtils.isEmpty(m_strGateway)){
                        String s[] = cmsUtils.split(m_strGateway, ".");
                        if(s.length == 4 && !TextUtils.isEmpty(s[3]) && Patterns.IP_ADDRESS.matcher(m_strGateway).matches())
                            bGetwayOK = true;
                    }
                    // The alert lists one line per rejected field; for example, a valid mask alone
                    // yields both the address and the gateway lines.
                    String tip = null;
                    if(!bIPAddrOK) tip = getResources().getString(cmsUtils.getRes(context, "cms_net_ip_err", "string")) + "\n";
                    if(!bNetMaskOK) tip = (tip == null ? "" : tip) + getResources().getString(cmsUtils.getRes(context, "cms_net_mask_err", "string")) + "\n";
                    if(!bGetwayOK) tip = (tip == null ? "" : tip) + getResources().getString(cmsUtils.getRes(context, "cms_net_gateway_err", "string")) ;
                    if(tip != null) {
                        cmsUtils.setDlgShow((AlertDialog) dialog, true);
                        new AlertDialog.Builder(SetupDevActivity.this)
                                .setTitle(cmsUtils.getRes(context, "app_name", "string"))
                                .setMessage(tip)
                                .setPositiveButton(cmsUtils.getRes(context, "btn_cam_ok", "string"), null)
                                .show();
                        return;
                    }
                }

                // myCmsNet is normally made in onCreate; when it is null it is rebuilt against the
                // same devrow.
                if(myCmsNet == null){
                    myCmsNet = new cmsNetUtils();
                    myCmsNet.setNatConn(false, devrow);
                }
                // Each attempt starts with the chosen password and fresh counters, so a retry does
                // not inherit the last attempt's failure count or read guard.
                m_strWifiPwd = pwd;
                // The step starts at MSG_GET_IPC_DEVID, which matches no MSG_WIFI_PWD_OK branch
                // until the MSG_GET_IPC_DEVID case sets CONN_MYWIFI_AP_1.
                m_SetIpcStep = MSG_GET_IPC_DEVID;
                m_bGetDevID = false;
                m_iConnIPC_num = 0;
                m_bExitThread = false;
                m_bRegisteredDevErr = false;
                if(m_bAutoMode){
                    // A maximum of 100 with one TimeThread tick a second gives the automatic flow
                    // about 100 seconds before EVENT_TIME ends it.
                    m_tipDlg = new ProgressDialog(SetupDevActivity.this);
                    m_tipDlg.setTitle(cmsUtils.getRes(SetupDevActivity.this, "tip_set_ipc_title", "string"));
                    m_tipDlg.setMessage(getResources().getString(cmsUtils.getRes(SetupDevActivity.this, "tip_ipc_setting", "string")));
                    m_tipDlg.setMax(100);
                    m_tipDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    m_tipDlg.setProgressNumberFormat(null);
                    m_tipDlg.setCanceledOnTouchOutside(false);
                    m_tipDlg.show();
                    cmsUtils.setPrgDlg(m_tipDlg);
                    final TimeThread timeThread = new TimeThread();
                    timeThread.start();
                    m_handler.sendMessage(m_handler.obtainMessage(MSG_GET_IPC_DEVID));
                }else{
                    setDevManual(SetupDevActivity.this);
                }
            }
        });
        builder.setNegativeButton(cmsUtils.getRes(context, "btn_cam_cancel", "string"), null);
        builder.setView(passwordView);
        builder.create().show();
        // After the dialog is shown, mobile data is switched off if it was on, and m_bMobileOpen
        // records that onDestroy must turn it back on.
        m_bMobileOpen = cmsUtils.getMobileDataStatus(this, "getMobileDataEnabled");
        if(m_bMobileOpen){
            cmsUtils.setMobileDataStatus(SetupDevActivity.this, false);
        }
    }

    /**
     * Lists the ordinary networks from the last scan. Choosing one opens the password dialog
     * unless it is EAP, or it is WEP while the phone's current network is not. Dismissing the list
     * brings back the scan and help buttons if they are hidden.
     */
    private void showWifiList(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View cmsDialogView = LayoutInflater.from(this).inflate(cmsUtils.getRes(context, "cms_nor_win", "layout"), null);

        builder.setIcon(cmsUtils.getRes(context, "camera", "drawable"));
        builder.setTitle(cmsUtils.getRes(context, "dev_net_wifi_set", "string"));
        builder.setView(cmsDialogView);

        LinearLayout layoutMain = (LinearLayout) cmsDialogView.findViewById(cmsUtils.getRes(context, "layout_main_win", "id"));

        ListView listView = new ListView(context);
        ItemAdapter adapter_wifi = new ItemAdapter(1);
        listView.setAdapter(adapter_wifi);

        layoutMain.addView(listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final String ssid = m_wifi_list.get(position).SSID;
                int wifiType = getWifiType(m_wifi_list.get(position).capabilities);
                if(wifiType > 3){		//不支持eap
                    showToast(cmsUtils.getRes(SetupDevActivity.this, "tip_net_wifi_ap_sel_err", "string"));
                    return;
                }
                // In the WEP case the warning's OK leaves setup through setdevFinish, and Cancel
                // only closes the warning.
                if(m_iWifiType != 2 && wifiType == 2){
                    if(m_tipDlg != null) {
                        m_tipDlg.dismiss();
                        m_tipDlg = null;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(SetupDevActivity.this);
                    builder.setTitle(getResources().getString(cmsUtils.getRes(SetupDevActivity.this, "app_name", "string")));
                    builder.setCancelable(true);
                    builder.setMessage(getResources().getString(cmsUtils.getRes(SetupDevActivity.this, "tip_wifi_wep_sel_err", "string")));
                    builder.setPositiveButton(cmsUtils.getRes(SetupDevActivity.this, "btn_cam_ok", "string"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int i) {
                            setdevFinish();
                        }
                    });
                    builder.setNegativeButton(cmsUtils.getRes(SetupDevActivity.this, "btn_cam_cancel", "string"), null);
                    builder.create().show();
                }else{
                    showInpuPwdDlg(context, position);
                }
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(m_btnScanWifi.getVisibility() != View.VISIBLE){
                    m_btnScanWifi.setVisibility(View.VISIBLE);
                    btnHelp.setVisibility(View.VISIBLE);
                    m_tvTip.setText(cmsUtils.getRes(SetupDevActivity.this, "guide_set_dev_tip1", "string"));
                }
            }
        });
        alertDialog.show();
    }

    /**
     * Lets the user pick among several camera access points found in add mode; with fewer than two
     * it returns at once. A pick replaces myIPC_AP_SSID and m_strIpcDevID with that access point's
     * values and closes the list.
     */
    private void showDevList(final Context context) {
        if(m_iApNum < 2) return;
        try{
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View cmsDialogView = LayoutInflater.from(this).inflate(cmsUtils.getRes(context, "cms_nor_win", "layout"), null);

            builder.setTitle(cmsUtils.getRes(context, "dev_sel_tip", "string"));
            builder.setView(cmsDialogView);

            LinearLayout layoutMain = (LinearLayout) cmsDialogView.findViewById(cmsUtils.getRes(context, "layout_main_win", "id"));

            ListView listView = new ListView(context);
            // Type 2 rows come from m_dev_list, and their count is m_iApNum.
            ItemAdapter adapter_wifi = new ItemAdapter(2);
            listView.setAdapter(adapter_wifi);

            layoutMain.addView(listView);
            final AlertDialog tipWifilistDlg = builder.create();
            tipWifilistDlg.setOnDismissListener(null);
            tipWifilistDlg.show();

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    myIPC_AP_SSID = m_dev_list.get(position).SSID;
                    m_strIpcDevID = cmsMenu.getDevIDByMac(m_dev_list.get(position).BSSID);
                    m_tvTipDevScan.setText("ID:" + m_strIpcDevID);
                    tipWifilistDlg.dismiss();
                }
            });
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Formats the phone's standard UTC offset for display, without daylight saving because
     * getRawOffset excludes it. UTC+8 gives "+8" and UTC+5:45 gives "+5:45". UTC-3:30 gives -210
     * minutes, hour -3, and "-3:30".
     */
    private String getTimezone(){
        int timezone = TimeZone.getDefault().getRawOffset()/1000/60;
        int iHour = timezone/60;
        int iMin = Math.abs(timezone%60);
        String strTimezone =  iHour >= 0 ? ("+" + Integer.toString(iHour)) : Integer.toString(iHour);
        if(iMin != 0 ){
            strTimezone += (":" + Integer.toString(iMin));
        }
        return strTimezone;
    }

    /**
     * Asks for the device name once a device is found. OK stores the name in m_strIpcName and
     * opens the network list; Back leaves setup.
     */
    private void showFindDevTip(final Context context){
        AlertDialog.Builder dlg = new AlertDialog.Builder(context);
        View passwordView = LayoutInflater.from(context).inflate(cmsUtils.getRes(context, "cms_nor_win", "layout"), null);
        dlg.setTitle(cmsUtils.getRes(context, "app_name", "string"));
        dlg.setView(passwordView);

        final TextView tvDevNameTip = new TextView(context);
        tvDevNameTip.setText(cmsUtils.getRes(context, "dev_name_tip", "string"));
        final EditText etDevName = new EditText(context);

        final TextView tvDevTimeZone = new TextView(context);
        tvDevTimeZone.setText(cmsUtils.getRes(context, "dev_timezone_set", "string"));
        final EditText etDevTimeZone = new EditText(context);

        tvDevNameTip.setPadding(10, 10, 10, 10);
        etDevName.setPadding(10, 10, 10, 10);
        etDevName.setText(cmsUtils.getRes(context, "my_cam", "string"));
        etDevName.setGravity(Gravity.CENTER);

        tvDevTimeZone.setPadding(10, 10, 10, 10);
        etDevTimeZone.setPadding(10, 10, 10, 10);
        etDevTimeZone.setText("GMT" + getTimezone());
        etDevTimeZone.setGravity(Gravity.CENTER);
        etDevTimeZone.setEnabled(false); //只允许显示不允许编辑

        LinearLayout layout = (LinearLayout) passwordView.findViewById(cmsUtils.getRes(context, "layout_main_win", "id"));
        layout.addView(tvDevNameTip);
        layout.addView(etDevName);

        dlg.setPositiveButton(cmsUtils.getRes(SetupDevActivity.this, "btn_cam_ok", "string"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
                m_strIpcName = etDevName.getText().toString();
                showWifiList(SetupDevActivity.this);
            }
        });
        dlg.setNegativeButton(cmsUtils.getRes(SetupDevActivity.this, "btn_cam_back", "string"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
                setdevFinish();
            }
        });
        dlg.setCancelable(true);
        AlertDialog addDlg = dlg.create();
        addDlg.setOnDismissListener(null);
        addDlg.show();
    }

    /**
     * Reset-Wi-Fi confirmation showing the found device id. OK opens the network list, and Cancel
     * leaves setup.
     */
    private void showFindDevTip(){
        String tip = getResources().getString(cmsUtils.getRes(this, "tip_find_dev", "string")) + m_strIpcDevID + "！\n";
        tip += getResources().getString(cmsUtils.getRes(this, "tip_dev_set_continue", "string")) + "\n";
        new AlertDialog.Builder(this)
                .setTitle(cmsUtils.getRes(this, "app_name", "string"))
                .setMessage(tip)
                .setPositiveButton(cmsUtils.getRes(this, "btn_cam_ok", "string"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showWifiList(SetupDevActivity.this);
                    }
                })
                .setNegativeButton(cmsUtils.getRes(this, "btn_cam_cancel", "string"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setdevFinish();
                    }
                })
                .show();
    }

    /**
     * Offers to scan again by clicking the scan button, or to leave setup.
     */
    private void showNoFindDevTip(){
        String tip = getResources().getString(cmsUtils.getRes(this, "tip_ipc_no_on", "string"));
        new AlertDialog.Builder(this)
                .setTitle(cmsUtils.getRes(this, "app_name", "string"))
                .setMessage(tip)
                .setPositiveButton(cmsUtils.getRes(this, "btn_cam_ok", "string"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        m_btnScanWifi.performClick();
                    }
                })
                .setNegativeButton(cmsUtils.getRes(this, "btn_cam_cancel", "string"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setdevFinish();
                    }
                })
                .show();
    }

    /**
     * Ends a failed attempt. It closes the progress dialog, which also stops TimeThread, and shows
     * the string resource named by tip.
     */
    private void showSetDevErrTip(String tip){
        if(m_tipDlg != null){
            m_tipDlg.dismiss();
            m_tipDlg = null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(cmsUtils.getRes(this, "app_name", "string")));
        builder.setCancelable(true);
        builder.setMessage(getResources().getString(cmsUtils.getRes(this, tip, "string")));
        builder.setPositiveButton(cmsUtils.getRes(this, "btn_cam_ok", "string"), null);
        builder.create().show();
    }

    /**
     * Posts EVENT_TIME to m_handler once a second. The thread stops when m_SetIpcStep becomes
     * CONN_AP_TIMEOUT, IPC_SET_FAIL or CHECK_DEV_ONLINE_QUIT, or once m_tipDlg is null: every end of
     * the automatic flow, and onDestroy, clear it.
     */
    private class TimeThread extends Thread {
        /**
         * The check comes after the sleep, so the first tick arrives about a second after start
         * and one tick may follow the end of the flow. EVENT_TIME ignores ticks while m_tipDlg is
         * null.
         */
        @Override
        public void run() {
            while(true){
                SystemClock.sleep(1000);
                if((m_SetIpcStep == CONN_AP_TIMEOUT)
                        || (m_SetIpcStep == IPC_SET_FAIL)
                        || (m_SetIpcStep == CHECK_DEV_ONLINE_QUIT)
                        || (m_tipDlg == null)) break;
                m_handler.sendMessage(m_handler.obtainMessage(EVENT_TIME));
            }
            Log.d("setupdev", "exit time thread");
        }
    }

    /**
     * Delegates each check to the default HttpsURLConnection verifier and adds only a log line, so
     * it accepts exactly the hosts the default accepts.
     */
    public class NullHostNameVerifier implements
            HostnameVerifier {

        @Override
        public boolean verify(String hostname, SSLSession session) {
            Log.i("setupdev", "Approving certificate for " + hostname);
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    }

    /**
     * Turns Wi-Fi broadcasts into m_handler messages; the handler decides what a connection means
     * from m_SetIpcStep and the current SSID.
     */
    public class wifiBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                // Every connected state posts MSG_WIFI_PWD_OK, including repeats for the same
                // network, so most handler branches check the SSID first; the CONN_MYWIFI_AP_2
                // branch does not.
                if(info.isConnected()) {
                    m_handler.sendMessage(m_handler.obtainMessage(MSG_WIFI_PWD_OK));
                    Log.d("setupdev", "Wifi is connected: " + info);
                }
            } else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if(info.getDetailedState() == android.net.NetworkInfo.DetailedState.DISCONNECTED){
                    m_handler.sendMessage(m_handler.obtainMessage(MSG_WIFI_PWD_FAIL));
                    Log.d("setupdev", "Wifi is disconnected: " + info);
                }
            }
        }
    }

    /**
     * NETWORK_STATE_CHANGED_ACTION is a sticky broadcast, so registering delivers the current
     * network state at once. If the phone is already connected to the target network, that alone
     * moves the flow on.
     */
    private void setWifiReceverON(){
        myWifiBroadCastReceiver = new wifiBroadCastReceiver();
        IntentFilter iF = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(myWifiBroadCastReceiver, iF);
    }

    /**
     * Recognises a camera access point. The SSID must start with IPC_AP_SSID and have at least six
     * more characters, and its last six characters must equal the last six of the id that
     * cmsMenu.getDevIDByMac derives from the BSSID. For example, a derived id "123456789012"
     * accepts an SSID ending in "789012"; a derived id of six characters or fewer never matches.
     */
    private boolean isIpcAP(ScanResult scanResult){
        String ssid 	= scanResult.SSID;
        String bssid 	= scanResult.BSSID;
        if(ssid.indexOf(IPC_AP_SSID) != 0 || ssid.length() < IPC_AP_SSID.length() + 6) return false;
        String strMacID = cmsMenu.getDevIDByMac(bssid);
        int iMacLen = strMacID.length();
        if(iMacLen > 6){
            String strMacID2 = strMacID.substring(iMacLen - 6);
            int len = scanResult.SSID.length();
            String strSSID = scanResult.SSID.substring(len - 6);
            if(strMacID2.equals(strSSID)) return true;
        }
        return false;
    }

    /**
     * Scans on a worker for up to ten seconds, rebuilding m_wifi_list and m_dev_list on each pass.
     * It then posts 0 with a found flag, or -1 when Wi-Fi is off, to a main-thread handler. A call
     * while a scan is running returns at once after clearing the auto-click flag.
     */
    private void scanDev(){
        if(m_tvTipDevScan.getVisibility() != View.VISIBLE){
            m_tvTipDevScan.setVisibility(View.VISIBLE);
        }
        if(m_bAutoClickBtn) m_bAutoClickBtn = false;
        if(m_bDevScanning) return;

        // m_iApNum is also reset on each pass, so it counts the camera access points of the last
        // pass only.
        m_iApNum = 0;
        m_tvTipDevScan.setText(cmsUtils.getRes(this, "dev_wait_scanning", "string"));
        final Handler h = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch(msg.what){
                    case -1:
                        if(m_tipDlg != null) m_tipDlg.dismiss();
                        showToast(cmsUtils.getRes(SetupDevActivity.this, "tip_phone_wifi_err", "string"));
                        break;
                    case 0:
                        if(m_tipDlg != null) m_tipDlg.dismiss();
                        boolean bFinded = (Boolean)msg.obj;
                        // When found, reset mode asks whether to continue, and add mode opens the
                        // picker if the last pass saw more than one camera access point.
                        if(bFinded){
                            m_iConnIPC_num = 0;
                            if(m_strSetDevWifi != null){
                                showFindDevTip();
                            }else if(m_strAddDev != null){
                                if(m_iApNum  > 1){
                                    showDevList(SetupDevActivity.this);
                                }
                            }
                            m_tvTipDevScan.setText("ID:" + m_strIpcDevID);
                            // From now on the scan button opens the naming dialog instead of
                            // scanning.
                            m_bDevFindOK = true;
                        }else{
                            if(m_btnScanWifi.getVisibility() != View.VISIBLE){
                                m_btnScanWifi.setVisibility(View.VISIBLE);
                                btnHelp.setVisibility(View.VISIBLE);
                                m_tvTip.setText(cmsUtils.getRes(SetupDevActivity.this, "guide_set_dev_tip1", "string"));
                            }
                            m_tvTipDevScan.setText(cmsUtils.getRes(SetupDevActivity.this, "dev_not_find", "string"));
                            showToast(cmsUtils.getRes(SetupDevActivity.this, "tip_ipc_no_on", "string"));
                            m_bDevFinddFail = true;
                        }
                        break;
                    default:
                        break;
                }
                // Cleared after either outcome, including Wi-Fi being off.
                m_bDevScanning = false;
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                m_bDevScanning = true;
                m_bDevFinddFail = false;
                m_bDevFindOK = false;
                boolean bFinded = false;
                long lStartTime = System.currentTimeMillis();
                // iFindedNum is not reset between passes, so a device counts as found at the
                // second matching sighting. That can be one access point seen in two passes, or
                // two seen within one pass.
                int iFindedNum = 0;
                long lTime = 0;
                while(true){
                    lTime = System.currentTimeMillis() - lStartTime;
                    // The sleeps in each pass add up to 1.5 seconds, so the ten-second limit
                    // allows about seven passes.
                    if(lTime >= 10000) break;
                    m_iApNum = 0;
                    // A new WifiAdmin is made on each pass, so the Wi-Fi state and results are
                    // read fresh.
                    if(mWifiAdmin != null) mWifiAdmin = null;
                    mWifiAdmin = new WifiAdmin(SetupDevActivity.this);
                    int wifiState = mWifiAdmin.checkState();
                    // Wi-Fi turned off ends the scan with -1 and a toast.
                    if(wifiState != WifiManager.WIFI_STATE_ENABLED){
                        h.sendMessage(h.obtainMessage(-1));
                        return;
                    }

                    // m_iWifiType defaults to WPA (3) unless the phone's current network shows up
                    // in this pass.
                    m_myWifiID = mWifiAdmin.getNetWorkId();
                    m_iWifiType = 3;
                    // Three scan requests, half a second apart, come before the results are read.
                    mWifiAdmin.startScan();
                    SystemClock.sleep(500);
                    mWifiAdmin.startScan();
                    SystemClock.sleep(500);
                    mWifiAdmin.startScan();
                    List<ScanResult> scanResults = mWifiAdmin.getWifiList();
                    if(scanResults != null){
                        int size = scanResults.size();
                        if(m_wifi_list == null) m_wifi_list = new ArrayList<ScanResult>();
                        if(m_dev_list == null) m_dev_list = new ArrayList<ScanResult>();
                        m_wifi_list.clear();
                        m_dev_list.clear();
                        bFinded = false;
                        for(int i = 0; i < size; i++){
                            ScanResult scanResult =  scanResults.get(i);

                            if(isIpcAP(scanResult)){
                                m_dev_list.add(scanResult);
                                // Add mode keeps the strongest camera access point, whose SSID,
                                // type and derived id become the target. For example, levels -60
                                // then -50 leave the -50 one chosen.
                                if(m_strAddDev != null){
                                    if(iFindedNum > 0) bFinded = true;
                                    iFindedNum++;

                                    if(m_iApNum == 0){
                                        myIpcWifiLevel = scanResult.level;
                                        myIPC_AP_SSID = scanResult.SSID;
                                        IPC_AP_TYPE = getWifiType(scanResult.capabilities);
                                        myIPC_AP_BSSID = scanResult.BSSID;
                                        m_strIpcDevID = cmsMenu.getDevIDByMac(scanResult.BSSID);
                                    }else{
                                        if(scanResult.level > myIpcWifiLevel){
                                            myIpcWifiLevel = scanResult.level;
                                            myIPC_AP_SSID = scanResult.SSID;
                                            IPC_AP_TYPE = getWifiType(scanResult.capabilities);
                                            m_strIpcDevID = cmsMenu.getDevIDByMac(scanResult.BSSID);
                                        }
                                    }
                                    m_iApNum++;
                                }else if(m_strSetDevWifi != null && !bFinded){
                                    m_strIpcDevID = cmsMenu.getDevIDByMac(scanResult.BSSID);
                                    if(m_strIpcDevID.equals(m_strMyIpcDevID)){
                                        if(iFindedNum > 0) bFinded = true;
                                        iFindedNum++;

                                        myIpcWifiLevel = scanResult.level;
                                        myIPC_AP_SSID = scanResult.SSID;
                                        IPC_AP_TYPE = getWifiType(scanResult.capabilities);
                                    }
                                }
                            }else{
                                // Ordinary networks feed the Wi-Fi list; the one whose BSSID
                                // matches the value from mWifiAdmin.getBSSID sets m_iWifiType.
                                m_wifi_list.add(scanResult);
                                String ssid = mWifiAdmin.getBSSID();
                                if(ssid != null && ssid.equals(scanResult.BSSID)){
                                    m_iWifiType = getWifiType(scanResult.capabilities);
                                }
                            }
                        }
                    }else{
                        bFinded = false;
                    }
                    // The loop ends as soon as a device counts as found; otherwise it waits half a
                    // second and scans again.
                    if(bFinded) break;

                    SystemClock.sleep(500);
                }
                Message msg = new Message();
                msg.what = 0;
                msg.obj = bFinded;
                h.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Final dialog of both flows. It records the device id through cmsUtils.writeDataToFile and
     * closes the progress dialog. The message is built from an error line when registration
     * failed, the name and id in add mode without error, and a closing text. OK opens the next
     * activity, or myCamActivity, with the device id and stream id as extras.
     */
    private void tipDevSetupResult(){
        cmsUtils.writeDataToFile(m_strIpcDevID);
        if(m_tipDlg != null){
            m_tipDlg.dismiss();
            m_tipDlg = null;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(cmsUtils.getRes(this, "tip_dev_set_ok", "string")));
        builder.setCancelable(false);
        // Example: a failed registration in add mode gives the error line followed directly by the
        // closing text, with no name or id.
        String strErr = !m_bRegisteredDevErr ? "" : getResources().getString(cmsUtils.getRes(this, "tip_ipc_register_err", "string")) + "\n\n";
        String strInfo = (m_strSetDevWifi != null || m_bRegisteredDevErr) ? "" : getResources().getString(cmsUtils.getRes(this, "tip_dev_set_desc", "string"))
                + m_strIpcName + "\n" + getResources().getString(cmsUtils.getRes(SetupDevActivity.this, "cms_dev_id", "string")) + m_strIpcDevID + "\n\n";
        String tip = strErr + strInfo + getResources().getString(cmsUtils.getRes(this, "tip_ipc_set_token_ok", "string"));
        builder.setMessage(tip);
        builder.setPositiveButton(cmsUtils.getRes(this, "btn_cam_ok", "string"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i){
                Intent intent = new Intent(SetupDevActivity.this, cmsUtils.getNextActivity() != null ? cmsUtils.getNextActivity() : myCamActivity.class);
                intent.putExtra("scan_dev", m_strIpcDevID);
                intent.putExtra("scan_dev_streamid", m_strStreamID);
                startActivity(intent);
                finish();
            }
        });
        builder.create().show();
    }

    /**
     * Builds a configuration through WifiAdmin and adds it. The outcome is known only when
     * wifiBroadCastReceiver reports a connection, and the callers shown here do not use the return
     * value.
     */
    private boolean connAP(String SSID, String SSIDpwd, int SSIDtype, boolean checkPwd){
        WifiConfiguration wifiConfiguration = mWifiAdmin.createWifiInfo(SSID, SSIDpwd, SSIDtype, checkPwd);
        boolean ret = mWifiAdmin.addNetWork(wifiConfiguration);
        Log.d("setupdev", "conn ssid:" + SSID + ", type:" + SSIDtype);
        return ret;
    }

    /**
     * Reads the mode extras, builds m_handler, opens the database row used as the connection
     * template, and wires the buttons. Only a "code" extra starts work on its own (the token
     * fetch); the scan and help buttons stay hidden until a later step shows them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(cmsUtils.getRes(this, "activity_setdev", "layout"));
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        m_tvTip = (TextView) findViewById(cmsUtils.getRes(this, "textTip", "id"));
        Intent intent = getIntent();
        m_strCode = intent.getStringExtra("code");
        m_strAddDev = intent.getStringExtra("add_new_dev");
        m_strSetDevWifi = intent.getStringExtra("reset_dev_wifi");
        m_strStreamID = intent.getStringExtra("stream_id");

        setTitle(cmsUtils.getRes(this, "app_name", "string"));
        IPC_AP_PWD = cmsNative.getIpcApPwd("3");

        m_handler = null;
        m_handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                try{
                    int strid = -1;
                    switch(msg.what){
                        // In add mode the buttons are revealed and the scan button is clicked from
                        // code. In reset mode a scan starts only when the intent carries a
                        // "deviceid".
                        case MSG_TOKEN_OK:
                            if(m_tipDlg != null) m_tipDlg.dismiss();
                            if(m_settings.getStartActivity() != Settings.START_ACTIVITY.MAIN_VIEW){
                                m_settings.setStartActivity(Settings.START_ACTIVITY.MAIN_VIEW);
                                m_settings.saveToSharedPreferences(m_prefs);
                            }
                            if(m_strAddDev != null) {
                                m_btnScanWifi.setVisibility(View.VISIBLE);
                                btnHelp.setVisibility(View.VISIBLE);
                                m_tvTip.setText(cmsUtils.getRes(SetupDevActivity.this, "guide_set_dev_tip1", "string"));
                                m_bAutoClickBtn = true;
                                m_btnScanWifi.performClick();
                            }else if(m_strSetDevWifi != null){
                                m_strMyIpcDevID = getIntent().getStringExtra("deviceid");
                                if(m_strMyIpcDevID != null){
                                    m_btnScanWifi.performClick();
                                }
                            }
                            break;
                        case MSG_TOKEN_FAIL:
                            // When msg.obj is set, its value is appended after the error-code
                            // label; showConnTip shows the text in a progress dialog.
                            String strErr = getResources().getString(cmsUtils.getRes(SetupDevActivity.this, "tip_get_dev_list_err", "string"));
                            if(msg.obj != null){
                                String strErrCode = getResources().getString(cmsUtils.getRes(SetupDevActivity.this, "pcs_ret_errcode", "string"));
                                strErr += "\n\n" + strErrCode + ": " + msg.obj;
                            }
                            showConnTip(strErr);
                            break;
                        case MSG_GET_IPC_DEVID:
                            // this id is reported by devices that have not been activated
                            if(m_strIpcDevID.equals("22817078135")){
                                // That id aborts the attempt: the phone rejoins the target network
                                // and an error is shown.
                                m_bExitThread = true;
                                if(myWifiBroadCastReceiver != null) unregisterReceiver(myWifiBroadCastReceiver);
                                connAP(m_strSSID, m_strWifiPwd, m_iConnWifiType, m_bCheckWifiPwd);
                                showSetDevErrTip("tip_dev_no_activated");
                                break;
                            }
                            // Entering CONN_MYWIFI_AP_1, the phone joins the target network, and
                            // registration runs only after the receiver reports that network.
                            m_SetIpcStep = CONN_MYWIFI_AP_1;
                            String strTip = getResources().getString(cmsUtils.getRes(SetupDevActivity.this,
                                    m_strSetDevWifi == null ? "tip_ipc_set_ok" : "tip_ipc_get_streamid", "string"));
                            m_tipDlg.setMessage(strTip);
                            connAP(m_strSSID, m_strWifiPwd, m_iConnWifiType, m_bCheckWifiPwd);
                            m_handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    setWifiReceverON();
                                }
                            }, 100);
                            // give up if the phone has not joined the chosen Wi-Fi in time
                            m_handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try{
                                        // After 100 seconds the error shows only if the flow is
                                        // still in CONN_MYWIFI_AP_1 and was not abandoned.
                                        if(m_bExitThread || m_SetIpcStep != CONN_MYWIFI_AP_1) return;
                                        unregisterReceiver(myWifiBroadCastReceiver);
                                        showSetDevErrTip("tip_wifi_pwd_err");
                                    }catch(Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            }, 100000);
                            break;
                        case EVENT_TIME:
                            if(m_tipDlg != null){
                                // Each tick adds 1. On the hundredth tick from 0 the bar would
                                // reach the maximum, and the attempt ends instead: success if the
                                // Wi-Fi settings were already written (CONN_MYWIFI_AP_2), the
                                // register error otherwise.
                                int progress = m_tipDlg.getProgress();
                                if((progress + 1) < m_tipDlg.getMax()){
                                    m_tipDlg.setProgress(progress +1);
                                }else{
                                    if(m_tipDlg != null){
                                        m_tipDlg.dismiss();
                                        m_tipDlg = null;
                                    }
                                    if(m_SetIpcStep == CONN_MYWIFI_AP_2){
                                        tipDevSetupResult();
                                    }else{
                                        showSetDevErrTip("tip_ipc_register_err");
                                    }
                                }
                            }
                            break;
                        case MSG_WIFI_PWD_OK:
                            // Surrounding quotes are stripped, so a reported "HomeNet" in quotes
                            // compares as HomeNet; without an SSID the message is ignored.
                            mWifiAdmin = new WifiAdmin(SetupDevActivity.this);
                            if(mWifiAdmin != null){
                                String ssid = mWifiAdmin.getSSID();
                                if(ssid != null){
                                    ssid = ssid.trim();
                                    if(ssid.length() > 1 && ssid.substring(0, 1).equals("\"")){
                                        ssid = ssid.substring(1, ssid.length() - 1);
                                    }
                                }else{
                                    break;
                                }
                                // Reads the device id from the camera and continues through
                                // MSG_GET_IPC_DEVID with it. Being off the camera subnet counts as
                                // a device-read failure.
                                if(m_SetIpcStep == CONN_IPC_AP_1){
                                    if(!ssid.equals(myIPC_AP_SSID)) break;
                                    if(cmsUtils.intToIp(mWifiAdmin.getIpAddress()).indexOf("192.168.58") < 0){
                                        m_bGetDevID = false;
                                        Log.d("setupdev", "get dev id send fail  1!");
                                        m_handler.sendMessage(m_handler.obtainMessage(MSG_GET_IPC_DATA_FAIL));
                                        break;
                                    }
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(m_bGetDevID) return;
                                            m_bGetDevID = true;
                                            cmsCmdStruct cmd = new cmsCmdStruct();
                                            cmd.cmsMainCmd = 74;
                                            cmd.cmsSubCmd = 3;
                                            cmsCmdStruct devParam = myCmsNet.getDevParam(SetupDevActivity.this, cmd);
                                            if (devParam != null && devParam.bParams != null && devParam.bParams.length >= 78) {
                                                m_strIpcDevID = cmsMenu.getDevID(devParam.bParams);
                                                m_handler.sendMessage(m_handler.obtainMessage(MSG_GET_IPC_DEVID));
                                            } else {
                                                m_bGetDevID = false;
                                            }
                                        }
                                    }).start();
                                }else if(m_SetIpcStep == CONN_MYWIFI_AP_1){
                                    if(!ssid.equals(m_strSSID)) return;
                                    m_SetIpcStep = IPC_REGISTER;
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(m_strIpcName == null || m_strIpcName.equals("")) m_strIpcName = "my cam";
                                            m_bRegisteredDevErr = false;
                                            m_strToken = m_settings.getAccessToken();
                                            String ret = null;
                                            if(m_strSetDevWifi != null){
                                                if(m_strStreamID == null){
                                                    ret = "-1";
                                                }else{
                                                    ret = m_strStreamID;
                                                }
                                            }else{
                                                ret = pcs.registerDev(m_strIpcDevID, m_strToken, m_strIpcName);
                                            }
                                            m_bResetDev = false;
                                            if (ret == null) {
                                                m_iErrCode = ERR_REGISTER_IPC;
                                                m_bRegisteredDevErr = true;
                                            } else if (ret.length() > 5) {
                                                m_strStreamID = ret;
                                                if(m_strSetDevWifi == null) m_bResetDev = true;
                                            } else if (ret.equals("-1")) {
                                                String sessions[] = pcs.getMyCamStreamID(m_strToken, m_strIpcDevID);
                                                if(sessions != null && sessions.length == 2){
                                                    m_strStreamID = sessions[0];
                                                    m_strDevDesc = sessions[1];
                                                    m_strIpcName = m_strDevDesc;
                                                    if (m_strStreamID == null || m_strStreamID.length() < 5) {
                                                        m_iErrCode = ERR_REGISTER_IPC;
                                                        m_bRegisteredDevErr = true;
                                                    }
                                                }else{
                                                    m_iErrCode = ERR_REGISTER_IPC;
                                                    m_bRegisteredDevErr = true;
                                                }
                                            } else if (ret.equals("ff")) {
                                                m_iErrCode = ERR_CONN_PCS;
                                                m_bRegisteredDevErr = true;
                                            }
                                            if (m_bRegisteredDevErr) {
                                                m_handler.sendMessage(m_handler.obtainMessage(MSG_REGISTER_DEV_FAIL));
                                                return;
                                            }
                                            m_SetIpcStep = CONN_IPC_AP_2;
                                            m_bGetDevID = false;
                                            m_iConnIPC_num = 0;

                                            connAP(myIPC_AP_SSID, IPC_AP_PWD, IPC_AP_TYPE, true);
                                        }
                                    }).start();
                                }else if(m_SetIpcStep == CONN_IPC_AP_2){
                                    if(!ssid.equals(myIPC_AP_SSID)) break;
                                    if(cmsUtils.intToIp(mWifiAdmin.getIpAddress()).indexOf("192.168.58") < 0){
                                        m_bGetDevID = false;
                                        m_handler.sendMessage(m_handler.obtainMessage(MSG_GET_IPC_DATA_FAIL));
                                        break;
                                    }

                                    String info = getResources().getString(cmsUtils.getRes(SetupDevActivity.this, "tip_ipc_no_data", "string"));
                                    m_tipDlg.setMessage(info);
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(m_bGetDevID) return;
                                            m_bGetDevID = true;
                                            cmsCmdStruct cmd = new cmsCmdStruct();
                                            cmd.cmsMainCmd = 74;
                                            cmd.cmsSubCmd = 3;
                                            cmsCmdStruct devParam = myCmsNet.getDevParam(SetupDevActivity.this, cmd);
                                            if (devParam != null && devParam.bParams.length >= 78) {
                                                String devID = cmsMenu.getDevID(devParam.bParams);
                                                if(devID == null || !devID.equals(m_strIpcDevID)){
                                                    m_handler.sendMessage(m_handler.obtainMessage(MSG_GET_IPC_DATA_FAIL));
                                                    m_bGetDevID = false;
                                                    return;
                                                }
                                                if(m_bResetDev){
                                                    resetDevParams();
                                                }else{
                                                    clearPushlist();
                                                }
                                                if(!m_bRegisteredDevErr){
                                                    setToken();
                                                }
                                                setDhcp();
                                                setWifi();
                                                m_handler.sendMessage(m_handler.obtainMessage(MSG_REGISTER_DEV));
                                            } else {
                                                m_handler.sendMessage(m_handler.obtainMessage(MSG_GET_IPC_DATA_FAIL));
                                                m_bGetDevID = false;
                                            }
                                        }
                                    }).start();
                                }else if(m_SetIpcStep == CONN_MYWIFI_AP_2){
                                    // Any connection reported in this step ends the flow with the
                                    // result dialog, without an SSID check.
                                    tipDevSetupResult();
                                }
                            }
                            break;
                        case MSG_GET_IPC_DATA_FAIL:
                            // Each failure rejoins the camera's access point and counts one retry.
                            // Starting from 0, the eleventh failure raises the count to 11, and
                            // the twelfth failure gives up, rejoins the target network and shows
                            // an error.
                            if(m_iConnIPC_num > 10){
                                m_SetIpcStep = IPC_SET_FAIL;
                                m_bExitThread = true;
                                // The receiver is unregistered before rejoining, so that
                                // reconnection no longer drives the flow.
                                unregisterReceiver(myWifiBroadCastReceiver);
                                connAP(m_strSSID, m_strWifiPwd, m_iConnWifiType, m_bCheckWifiPwd);
                                showSetDevErrTip("tip_conn_ipc_fail");
                                break;
                            }
                            connAP(myIPC_AP_SSID, IPC_AP_PWD, IPC_AP_TYPE, true);
                            String info = getResources().getString(cmsUtils.getRes(SetupDevActivity.this, "tip_ipc_no_data", "string"));
                            m_iConnIPC_num++;
                            if(m_tipDlg != null) m_tipDlg.setMessage(info);
                            break;
                        case MSG_REGISTER_DEV_FAIL:
                            if(m_tipDlg != null){
                                m_tipDlg.dismiss();
                                m_tipDlg = null;
                            }
                            AlertDialog.Builder builder = new AlertDialog.Builder(SetupDevActivity.this);
                            builder.setTitle(getResources().getString(cmsUtils.getRes(SetupDevActivity.this, "tip_dev_set_fail", "string")));
                            builder.setCancelable(false);
                            // ERR_REGISTER_IPC selects one text, and every other code selects the
                            // cloud-connection text.
                            strid = (m_iErrCode == ERR_REGISTER_IPC) ? cmsUtils.getRes(SetupDevActivity.this, "tip_ipc_register_err_have", "string")
                                    : cmsUtils.getRes(SetupDevActivity.this, "tip_ipc_register_err_conn_pcs", "string");
                            builder.setMessage(getResources().getString(strid));
                            builder.setPositiveButton(cmsUtils.getRes(SetupDevActivity.this, "btn_cam_ok", "string"), null);
                            builder.create().show();
                            break;
                        case MSG_REGISTER_DEV:		//device parameters written, reconnect to the chosen Wi-Fi
                            info = getResources().getString(cmsUtils.getRes(SetupDevActivity.this, "tip_ipc_param_data_ok", "string"));
                            m_tipDlg.setMessage(info);
                            // Once the phone is on the target network again, the CONN_MYWIFI_AP_2
                            // branch of MSG_WIFI_PWD_OK shows the result.
                            m_SetIpcStep = CONN_MYWIFI_AP_2;
                            connAP(m_strSSID, m_strWifiPwd, m_iConnWifiType, m_bCheckWifiPwd);
                            break;
                        // Shows only a toast; the flow keeps waiting.
                        case MSG_WIFI_PWD_FAIL:
                            showToast(cmsUtils.getRes(SetupDevActivity.this, "tip_dev_set_fail", "string"));
                            break;
                        default:
                            break;
                    }
                }catch(Exception e){
                    // Any exception clears the read guard, so a later device read can start.
                    m_bGetDevID = false;
                    e.printStackTrace();
                }
            }

        };
        // Settings are loaded before the token thread starts, because that thread reads and writes
        // m_settings.
        m_prefs = this.getSharedPreferences("SharedPrefs",Context.MODE_PRIVATE);
        m_settings = Settings.createFromSharedPreferences(m_prefs);
        dbHelper = new WebCamCamerasDb(this);
        dbHelper.open();
        // Row 1 serves as the connection template. Only the in-memory url is set to the camera's
        // address before myCmsNet is built from it.
        devrow = dbHelper.fetchDevRow(1);
        devrow.url = m_strIpcIP;
        if(myCmsNet == null){
            myCmsNet = new cmsNetUtils();
            myCmsNet.setNatConn(false, devrow);
        }

        btnRescanDev = (Button)findViewById(cmsUtils.getRes(SetupDevActivity.this, "btnRescanDev", "id"));
        btnRescanDev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rescan button scans even after a device was found.
                scanDev();
            }
        });

        btnHelp = (Button)findViewById(cmsUtils.getRes(SetupDevActivity.this, "btnHelp", "id"));
        btnHelp.setVisibility(View.INVISIBLE);
        btnHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SetupDevActivity.this);
                builder.setTitle(getResources().getString(cmsUtils.getRes(SetupDevActivity.this, "tip_dev_add_tip_dlg_title", "string")));
                builder.setCancelable(true);
                builder.setMessage(getResources().getString(cmsUtils.getRes(SetupDevActivity.this, "tip_dev_add_tip", "string")));
                builder.setPositiveButton(cmsUtils.getRes(SetupDevActivity.this, "btn_cam_ok", "string"), null);
                builder.create().show();
            }
        });

        m_tvTipDevScan = (TextView)findViewById(cmsUtils.getRes(SetupDevActivity.this, "textTipScan", "id"));
        m_tvTipDevScan.setVisibility(View.INVISIBLE);

        m_btnScanWifi = (Button)findViewById(cmsUtils.getRes(SetupDevActivity.this, "btnScanWifi", "id"));
        m_btnScanWifi.setVisibility(View.INVISIBLE);
        m_btnScanWifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After a successful find, the scan button opens the naming dialog instead of
                // scanning.
                if(m_bDevFindOK){
                    showFindDevTip(SetupDevActivity.this);
                    return;
                }
                scanDev();
            }
        });

        if(m_strCode != null){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The token fetch runs off the main thread while the progress tip is shown; a
                    // later handler message replaces the tip.
                    getAccessToken(m_strCode);
                }
            }).start();
            showConnTip(getResources().getString(cmsUtils.getRes(SetupDevActivity.this, "tip_conning_baidu", "string")));
        }
    }

    /**
     * Reuses one Toast, changing its text, instead of creating a new one for each message.
     */
    private void showToast(int id){
        if(mToast == null){
            mToast = Toast.makeText(this, id, Toast.LENGTH_SHORT);
        }else{
            mToast.setText(id);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.show();
    }

    /**
     * Replaces any open progress dialog with a new one showing message. The dismiss listener
     * clears m_tipDlg only while it still refers to that dialog, because the old dialog's
     * dismissal is reported after m_tipDlg already points to the new one.
     */
    private void showConnTip(String message){
        if(m_tipDlg != null){
            m_tipDlg.dismiss();
        }
        m_tipDlg = new ProgressDialog(SetupDevActivity.this);
        m_tipDlg.setTitle(cmsUtils.getRes(SetupDevActivity.this, "app_name", "string"));
        m_tipDlg.setMessage(message);
        m_tipDlg.setCanceledOnTouchOutside(false);
        m_tipDlg.show();
        cmsUtils.setPrgDlg(m_tipDlg);
        m_tipDlg.setOnDismissListener(new DialogInterface.OnDismissListener(){
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(m_tipDlg == dialog) m_tipDlg = null;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Leaves through setdevFinish, so the next screen is started before this activity closes.
        setdevFinish();
        super.onBackPressed();
    }

    /**
     * Feeds both pick lists. Type 2 shows camera access points from m_dev_list by derived id, and
     * any other type shows ordinary networks from m_wifi_list with a signal icon.
     */
    class ItemAdapter extends BaseAdapter {

        private int m_list_type;

        public ItemAdapter(int type){
            m_list_type = type;
        }

        @Override
        public int getCount() {
            if(m_list_type == 2){
                return m_iApNum;
            }else{
                if(m_wifi_list == null) return 0;
                return m_wifi_list.size();
            }
        }

        @Override
        public Object getItem(int position) {
            // Positions serve as items; the click handlers index the lists directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View converView, ViewGroup parent) {
            ViewHolder holder;
            if(converView == null){
                converView = getLayoutInflater().inflate(cmsUtils.getRes(SetupDevActivity.this, "wifi_item_list", "layout"),
                        parent, false);
                holder = new ViewHolder();
                holder.text = (TextView)converView.findViewById(cmsUtils.getRes(SetupDevActivity.this, "wifiText", "id"));
                holder.image = (ImageView)converView.findViewById(cmsUtils.getRes(SetupDevActivity.this, "wifiImg", "id"));
                converView.setTag(holder);
            }else{
                holder = (ViewHolder)converView.getTag();
            }
            if(m_list_type == 2){
                String bssid = m_dev_list.get(position).BSSID;
                // The access point whose BSSID was recorded by the scan is drawn in red.
                if(bssid.equals(myIPC_AP_BSSID)){
                    holder.text.setTextColor(Color.RED);
                }else{
                    holder.text.setTextColor(Color.BLACK);
                }
                String devID = cmsMenu.getDevIDByMac(bssid);
                holder.text.setText(devID);
                holder.image = null;
            }else{
                // The phone's current network, with its quotes removed, is drawn in red.
                String mySSID = mWifiAdmin.getSSID().trim();
                if(mySSID.length() > 1 && mySSID.substring(0, 1).equals("\"")){
                    mySSID = mySSID.substring(1, mySSID.length() - 1);
                }
                String ssid = m_wifi_list.get(position).SSID;
                if(mySSID.equals(ssid)){
                    holder.text.setTextColor(Color.RED);
                }else{
                    holder.text.setTextColor(Color.BLACK);
                }
                final boolean bOpenWifi = getOpenWifi(m_wifi_list.get(position).capabilities);
                int level = m_wifi_list.get(position).level;
                holder.text.setText(ssid);
                holder.image.setImageResource(getWifiImg(level, bOpenWifi));
            }

            return converView;
        }

        private class ViewHolder{
            public TextView text;
            public ImageView image;
        }
    }

    /**
     * Open means the capability string mentions none of wep, wpa or eap, in any case. "[ESS]" is
     * open; "[WPA2-PSK-CCMP][ESS]" is not.
     */
    private boolean getOpenWifi(String capability){
        if(capability.toLowerCase().indexOf("wep") != -1
                || capability.toLowerCase().indexOf("wpa") != -1
                || capability.toLowerCase().indexOf("eap") != -1) return false;
        return true;
    }

    /**
     * EAP is tested first, so "[WPA2-EAP-CCMP]" gives 4 rather than 3. "[WEP][ESS]" gives 2, and
     * "[ESS]" gives 1.
     */
    private int getWifiType(String capability){
        if(capability.toLowerCase().indexOf("eap") != -1){
            return 4;
        }else if(capability.toLowerCase().indexOf("wep") != -1){
            return 2;
        }else if(capability.toLowerCase().indexOf("wpa") != -1){
            return 3;
        }else{
            return 1;
        }
    }

    /**
     * Levels in dBm map to four bars: -70 gives 4, -80 gives 3, -90 gives 2 and -100 gives 1.
     * Secured networks get the lock variant.
     */
    private int getWifiImg(int level, boolean bOpenWifi){
        if(level >= -75){
            return cmsUtils.getRes(SetupDevActivity.this, bOpenWifi ? "ic_wifi_signal_4" : "ic_wifi_lock_signal_4", "drawable");
        }else if(level >= -85){
            return cmsUtils.getRes(SetupDevActivity.this, bOpenWifi ? "ic_wifi_signal_3" : "ic_wifi_lock_signal_3", "drawable");
        }else if(level >= -95){
            return cmsUtils.getRes(SetupDevActivity.this, bOpenWifi ? "ic_wifi_signal_2" : "ic_wifi_lock_signal_2", "drawable");
        }else{
            return cmsUtils.getRes(SetupDevActivity.this, bOpenWifi ? "ic_wifi_signal_1" : "ic_wifi_lock_signal_1", "drawable");
        }
    }

    /**
     * Undoes setup side effects. It closes the database and unregisters the receiver, catching the
     * exception thrown when it is not registered. It drops the m_tipDlg reference so TimeThread
     * exits, restores mobile data, and deletes the saved camera access-point network.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        dbHelper.close();
        try{
            if(myWifiBroadCastReceiver != null) unregisterReceiver(myWifiBroadCastReceiver);
        }catch (Exception e){
            e.printStackTrace();
        }
        if(m_tipDlg != null) m_tipDlg = null;

        if(m_bMobileOpen)
            cmsUtils.setMobileDataStatus(SetupDevActivity.this, true);

        if(myIPC_AP_SSID != null && mWifiAdmin != null){
            mWifiAdmin.delWifi(myIPC_AP_SSID);
        }
    }
}
