// Stand-in for the cameras' own network side: each simulated camera (standin.CmsCamera) opens a Wi-Fi access point
// "iermu" + the last six digits of its device id, BSSID its MAC, WPA password AP_PASSWORD, and answers CMS commands at
// 192.168.58.1 port 3357 on it. Here that address is PORT on CloudServer.address() (the app's cmsNetUtils is pointed
// there by -Diermu.ipc.host), and the camera answering is the one whose access point the phone has joined (join()).
// One JSON line per command, {"main_cmd","sub_cmd","param_len","params" (hex)}, one JSON line back in the same shape
// or {"error":...}. Next to what CmsCamera executes, the network side keeps the net config (74/8, 75/8), the cloud
// token block (75/39), the Wi-Fi the camera is to join (72/8) and the factory reset (72/14).
package standin;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class CameraLan {
    public static final String AP_PASSWORD = "iermu5378";
    public static final int PORT = 3357;

    private static ServerSocket server;
    private static volatile String joined;
    private static final Map<String, CmsCamera> prepared = new HashMap<String, CmsCamera>();
    private static final Map<String, byte[]> wifi = new HashMap<String, byte[]>();

    public static String ssid(String devId) {
        return "iermu" + devId.substring(devId.length() - 6);
    }

    public static String bssid(String devId) {
        long mac = Long.parseLong(devId);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            sb.append(i == 0 ? "" : ":").append(String.format("%02x", (mac >> (40 - 8 * i)) & 0xff));
        }
        return sb.toString();
    }

    /** The camera whose access point the phone is on; null when the phone is on another network. */
    public static void join(String devId) {
        joined = devId;
    }

    /** The last 72/8 block the camera got: [0] 0x80 for WEP, SSID at 1, BSSID slot at 33, password at 65. */
    public static synchronized byte[] wifi(String devId) {
        return wifi.get(devId);
    }

    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        server = new ServerSocket();
        server.bind(new InetSocketAddress(InetAddress.getByName(CloudServer.address()), PORT));
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        final Socket s = server.accept();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(s);
                            }
                        }).start();
                    } catch (Exception e) {
                        return;
                    }
                }
            }
        });
        t.setDaemon(true);
        t.start();
    }

    private static void serve(Socket s) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
            String line;
            while (joined != null && (line = in.readLine()) != null) {
                JSONObject req = new JSONObject(line);
                int main = req.getInt("main_cmd"), sub = req.getInt("sub_cmd");
                String hex = req.optString("params", "");
                byte[] params = new byte[hex.length() / 2];
                for (int i = 0; i < params.length; i++) {
                    params[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
                }
                byte[] reply = exec(joined, main, sub, params);
                StringBuilder h = new StringBuilder();
                for (int i = 0; reply != null && i < reply.length; i++) {
                    h.append(String.format("%02x", reply[i] & 0xff));
                }
                out.write((reply == null ? "{\"error\":\"command " + main + "/" + sub + " refused\"}"
                        : "{\"main_cmd\":" + main + ",\"sub_cmd\":" + sub + ",\"param_len\":" + reply.length
                        + ",\"params\":\"" + h + "\"}") + "\n");
                out.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                s.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    static synchronized byte[] exec(String devId, int main, int sub, byte[] params) {
        CmsCamera cam = CmsCamera.get(devId);
        if (cam == null) {
            return null;
        }
        if (main == 72 && sub == 14) {
            CmsCamera.add(devId);
            wifi.remove(devId);
            return new byte[0];
        }
        if (main == 72 && sub == 8) {
            if (params.length < 97) {
                return null;
            }
            wifi.put(devId, params);
            return new byte[0];
        }
        if (prepared.get(devId) != cam) {
            byte[] net = new byte[32];
            net[3] = 1;                                       // DHCP
            cam.set(8, net);
            cam.set(39, new byte[192]);
            prepared.put(devId, cam);
        }
        return cam.exec(main, sub, params);
    }
}
