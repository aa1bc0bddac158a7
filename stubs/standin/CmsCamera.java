// Stand-in for the camera itself (the device behind the Baidu camera SDK and behind the LAN address): one simulated
// camera per device id that keeps its parameter blocks by sub command and executes the CMS commands. 74/s reads a
// block, 75/s writes it (in the flag blocks 40 and 43 a byte 0xff leaves the byte as it is), 65/3 commits the
// working blocks to flash, 65/1 reboots (back to what flash holds), 72/x are actions, 5/18 is the version. Any
// command client (BaiduCam, the LAN client) calls exec(); tests read back the blocks. alarm() raises an alarm, which
// the camera pushes through the push service to each phone in its alarm-push list.
package standin;

import com.baidu.android.pushservice.PushManager;
import com.cms.iermu.cms.cmsDef;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CmsCamera {
    private static final Map<String, CmsCamera> cameras = new HashMap<String, CmsCamera>();
    private static final int PUSH_LIST = cmsDef.CMS_CMD_SUB_SET_ALARM_PUSH_PARM;

    private final Map<Integer, byte[]> ram = new HashMap<Integer, byte[]>();
    private final Map<Integer, byte[]> flash = new HashMap<Integer, byte[]>();
    private final List<String> commands = new ArrayList<String>();
    public int reboots;

    /** Plugs in a camera with factory settings; its MAC is the 48-bit device id. */
    public static synchronized CmsCamera add(String devId) {
        CmsCamera cam = new CmsCamera(Long.parseLong(devId));
        cameras.put(devId, cam);
        return cam;
    }

    /** The camera of that device id, null when none is online. */
    public static synchronized CmsCamera get(String devId) {
        return devId == null ? null : cameras.get(devId);
    }

    /**
     * Raises an alarm on a channel and pushes it to each {IMSI, user id, channel id} of the alarm-push list. The
     * camera's name is the one the cloud keeps for it; the recording starts with the alarm (flag 1 while recording
     * is on, block 43 byte 3 is 0).
     */
    public static void alarm(String devId, int ch, String event) throws JSONException {
        CmsCamera cam = get(devId);
        PcsCloud.Device dev = PcsCloud.device(devId);
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        String msg = new JSONObject().put("natid", devId).put("dvrname", dev == null ? devId : dev.description)
                .put("recchan", Integer.toString(ch)).put("chname", "CH" + ch).put("type", event).put("alarmtime", now)
                .put("recdatetime", now).put("recflag", cam.block(43)[3] == 0 ? "1" : "0").toString();
        byte[] list = cam.block(PUSH_LIST);
        for (int i = 0; 4 + i * 96 + 96 <= list.length; i++) {
            PushManager.deliver(new String(list, 36 + i * 96, 32).trim(), new String(list, 68 + i * 96, 32).trim(),
                    msg);
        }
    }

    private CmsCamera(long mac) {
        byte[] info = new byte[122];
        put(info, 0, "IPC-720P");
        put(info, 16, "HI3518E");
        le(info, 32, 2105);                                   // 2.105
        le(info, 36, (30 << 26) | (6 << 22) | (15 << 17));    // 2014-6-15
        le(info, 40, 7);
        le(info, 44, 0x0203);
        le(info, 48, 1);
        le(info, 52, 1);
        le(info, 56, 1);
        le(info, 60, 1);
        info[64] = (byte) 192; info[65] = (byte) 168; info[66] = 1; info[67] = 88;
        for (int i = 0; i < 6; i++) {
            info[68 + i] = (byte) (mac >> (40 - 8 * i));
        }
        put(info, 74, "SN" + mac);
        put(info, 106, "default.cfg");
        flash.put(3, info);
        byte[] codec = new byte[16];
        codec[10] = 0x01; codec[11] = (byte) 0x90;            // 400 kb
        flash.put(5, codec);
        byte[] mail = new byte[178];
        put(mail, 96, "smtp.example.com");
        mail[177] = 25;
        flash.put(12, mail);
        byte[] motion = new byte[32];
        motion[6] = 2;
        motion[27] = 2;
        flash.put(16, motion);
        flash.put(40, new byte[]{0, 8, 0, 0});
        flash.put(41, new byte[8]);
        flash.put(43, new byte[8]);
        flash.put(45, new byte[]{0, 0, 0, 50, 0, 100});
        flash.put(47, new byte[]{1, 0, 0, 0});               // a newer firmware is offered
        flash.put(49, new byte[]{0, 0, 0x03, (byte) 0xe8});  // 1000 kb
        flash.put(PUSH_LIST, new byte[4]);
        reload();
    }

    /** Executes one command; returns the reply's parameter block, or null when the camera refuses it. */
    public synchronized byte[] exec(int main, int sub, byte[] params) {
        commands.add(main + "/" + sub);
        byte[] block = ram.get(sub);
        switch (main) {
        case 5:
            return sub == 18 ? new byte[]{0, 0, 0, 0, 0, 0, 0x39, 0x08, 3, 0} : null;    // 2.105, build 3
        case 74:
            return block == null ? null : block.clone();
        case 75:
            if (block == null || sub == 3 || params == null) {
                return null;
            }
            for (int i = 0; i < block.length && i < params.length; i++) {
                if ((sub != 40 && sub != 43) || params[i] != (byte) 0xff) {
                    block[i] = params[i];
                }
            }
            return block.clone();
        case 65:
            if (sub == 3) {
                for (Map.Entry<Integer, byte[]> e : ram.entrySet()) {
                    flash.put(e.getKey(), e.getValue().clone());
                }
            } else if (sub == 1) {
                reboots++;
                reload();
            } else {
                return null;
            }
            return new byte[0];
        case 72:
            if (sub == 12 || sub == 13) {
                ram.get(40)[2] = (byte) (sub == 13 ? 0 : 3);
            } else if (sub == 5 || sub == 6) {
                editPushList(sub == 5, params);
            } else {
                return null;
            }
            return new byte[0];
        default:
            return null;
        }
    }

    /** 72/5 adds {IMSI, user id, channel id} (replacing an entry of the same IMSI), 72/6 removes the IMSI's entry. */
    private void editPushList(boolean add, byte[] params) {
        byte[] list = ram.get(PUSH_LIST);
        String imsi = new String(params, 0, 32).trim();
        List<byte[]> entries = new ArrayList<byte[]>();
        for (int i = 0; 4 + i * 96 + 96 <= list.length; i++) {
            byte[] e = new byte[96];
            System.arraycopy(list, 4 + i * 96, e, 0, 96);
            if (!new String(e, 0, 32).trim().equals(imsi)) {
                entries.add(e);
            }
        }
        if (add) {
            entries.add(java.util.Arrays.copyOf(params, 96));
        }
        byte[] out = new byte[4 + entries.size() * 96];
        out[3] = (byte) entries.size();
        for (int i = 0; i < entries.size(); i++) {
            System.arraycopy(entries.get(i), 0, out, 4 + i * 96, 96);
        }
        ram.put(PUSH_LIST, out);
    }

    private void reload() {
        ram.clear();
        for (Map.Entry<Integer, byte[]> e : flash.entrySet()) {
            ram.put(e.getKey(), e.getValue().clone());
        }
    }

    /** The working copy of a block. */
    public synchronized byte[] block(int sub) {
        return ram.get(sub).clone();
    }

    /** The block as flash holds it. */
    public synchronized byte[] flash(int sub) {
        return flash.get(sub).clone();
    }

    /** Sets a block in the working copy and in flash (a camera prepared that way). */
    public synchronized void set(int sub, byte[] block) {
        ram.put(sub, block.clone());
        flash.put(sub, block.clone());
    }

    /** The commands received so far, "main/sub". */
    public synchronized List<String> commands() {
        return new ArrayList<String>(commands);
    }

    private static void put(byte[] b, int at, String s) {
        byte[] t = s.getBytes();
        System.arraycopy(t, 0, b, at, t.length);
    }

    private static void le(byte[] b, int at, int v) {
        for (int i = 0; i < 4; i++) {
            b[at + i] = (byte) (v >> (8 * i));
        }
    }
}
