// Stand-in for the camera cloud: Baidu PCS (pcs.baidu.com/rest/2.0/pcs/device, /file and /thumbnail), the
// passport user info (openapi.baidu.com/rest/2.0/passport/users/getLoggedInUser) and the camera vendor's token
// page (www.camvendor.example/dianxinToken.php). Accounts, devices, shares, subscriptions, recordings,
// thumbnails and clip files live in memory here; every answer is computed from them and the request.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.imageio.ImageIO;

public class PcsCloud {
    /** An app registered with the cloud: its id c, API key a and secret s; signed calls get its account's tokens. */
    public static class App {
        public String c, a, s;
        public Account account;
    }

    public static class Account {
        public String uname, portrait, uk, accessToken, refreshToken;
        public final Map<String, Device> devices = new LinkedHashMap<String, Device>();
        /** Subscribed share ids. */
        public final List<String> subscriptions = new ArrayList<String>();
        public final List<Clip> clips = new ArrayList<Clip>();
        /** Clip tasks: {deviceid, name, st, et}. */
        public final List<String[]> tasks = new ArrayList<String[]>();
        public long quota = 2L << 30;
    }

    public static class Device {
        public String deviceid, description, streamId, thumbnail = "", share = "0", shareid;
        public String server = "qd.bms.baidu.com:1935";
        public int status, cvrDay;
        public long expireTime;
        public Account owner;
        /** Recorded spans {st, et, alarm}, epoch seconds. */
        public final List<long[]> recordings = new ArrayList<long[]>();
        /** Thumbnail addresses by epoch second. */
        public final TreeMap<Long, String> thumbnails = new TreeMap<Long, String>();

        public String liveUrl() {
            return "rtmp://" + server + "/live/" + streamId;
        }
    }

    public static class Clip {
        public String path, deviceid;
        public long ctime, size, fsId;
    }

    /** Bytes a clip takes per recorded second. */
    public static final long CLIP_RATE = 32768;

    public static final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    public static final Map<String, App> apps = new LinkedHashMap<String, App>();
    /** The account whose token the vendor page hands out; none answers an error. */
    public static Account vendorAccount;
    private static long counter;

    public static void register() {
        reset();
        CloudServer.Service device = new CloudServer.Service() {
            @Override
            public CloudServer.Response handle(CloudServer.Request r) throws Exception {
                return device(r);
            }
        };
        CloudServer.route("pcs.baidu.com", "/rest/2.0/pcs/device", device);
        CloudServer.route("pcs.baidu.com", "/rest/2.0/pcs/file", new CloudServer.Service() {
            @Override
            public CloudServer.Response handle(CloudServer.Request r) throws Exception {
                return file(r);
            }
        });
        CloudServer.route("pcs.baidu.com", "/rest/2.0/pcs/thumbnail", new CloudServer.Service() {
            @Override
            public CloudServer.Response handle(CloudServer.Request r) throws Exception {
                return generate(r);
            }
        });
        CloudServer.route("openapi.baidu.com", "/rest/2.0/passport/users/getLoggedInUser", new CloudServer.Service() {
            @Override
            public CloudServer.Response handle(CloudServer.Request r) throws Exception {
                return user(r);
            }
        });
        CloudServer.route("www.camvendor.example", "/dianxinToken.php", new CloudServer.Service() {
            @Override
            public CloudServer.Response handle(CloudServer.Request r) throws Exception {
                synchronized (PcsCloud.class) {
                    return vendorAccount == null ? error(503, 31001, "no token")
                            : ok(new JSONObject().put("access_token", vendorAccount.accessToken));
                }
            }
        });
    }

    /** Empties the cloud, then registers the camera app of this build (its manifest keys) with an account of its own. */
    public static synchronized void reset() {
        accounts.clear();
        apps.clear();
        vendorAccount = null;
        addApp("cms7001", "cmsApiKeyStandin", "cmsSecretStandin", addAccount("iermu_app"));
    }

    public static synchronized Account addAccount(String uname) {
        Account acc = new Account();
        acc.uname = uname;
        acc.portrait = md5(uname).substring(0, 16);
        acc.uk = Long.toString(1000000 + ++counter);
        acc.accessToken = "21." + id();
        acc.refreshToken = "22." + id();
        accounts.put(acc.accessToken, acc);
        return acc;
    }

    public static synchronized App addApp(String c, String a, String s, Account account) {
        App app = new App();
        app.c = c;
        app.a = a;
        app.s = s;
        app.account = account;
        apps.put(a, app);
        return app;
    }

    public static synchronized Device addDevice(Account acc, String deviceid, String description) {
        Device d = new Device();
        d.deviceid = deviceid;
        d.description = description;
        d.streamId = id();
        d.owner = acc;
        acc.devices.put(deviceid, d);
        return d;
    }

    /** The device with this id in any account, or null. */
    public static synchronized Device device(String deviceid) {
        for (Account acc : accounts.values()) {
            if (acc.devices.containsKey(deviceid)) {
                return acc.devices.get(deviceid);
            }
        }
        return null;
    }

    /** The shared device with this share id and owner uk, or null. */
    public static synchronized Device share(String shareid, String uk) {
        for (Account acc : accounts.values()) {
            for (Device d : acc.devices.values()) {
                if (!"0".equals(d.share) && d.shareid != null && d.shareid.equals(shareid) && acc.uk.equals(uk)) {
                    return d;
                }
            }
        }
        return null;
    }

    static synchronized CloudServer.Response device(CloudServer.Request r) throws Exception {
        String method = String.valueOf(r.param("method"));
        if (method.equals("gettoken") || method.equals("listshare")) {
            App app = signed(r);
            if (app == null) {
                return error(403, 31326, "sign error or expired");
            }
            if (method.equals("gettoken")) {
                return ok(new JSONObject().put("access_token", app.account.accessToken)
                        .put("refresh_token", app.account.refreshToken).put("expires_in", 2592000));
            }
            List<Device> shared = new ArrayList<Device>();
            for (Account acc : accounts.values()) {
                for (Device d : acc.devices.values()) {
                    if ("1".equals(d.share)) {
                        shared.add(d);
                    }
                }
            }
            int start = Integer.parseInt(r.param("start")), num = Integer.parseInt(r.param("num"));
            JSONArray list = new JSONArray();
            for (int i = start; i < shared.size() && i < start + num; i++) {
                list.put(shareJson(shared.get(i)));
            }
            return ok(new JSONObject().put("count", shared.size()).put("device_list", list));
        }
        if (method.equals("liveplay") && r.param("access_token") == null) {
            Device d = share(r.param("shareid"), r.param("uk"));
            return d == null ? error(404, 31353, "device not exist") : ok(live(d).put("shareid", d.shareid).put("uk", d.owner.uk));
        }
        // A token is looked up with no clock check, so it stays valid until reset() empties the
        // accounts, although answers claim an expires_in of 30 days; the real cloud stops
        // honouring a token once it has expired.
        Account acc = accounts.get(r.param("access_token"));
        if (acc == null) {
            return error(401, 110, "Access token invalid or no longer valid");
        }
        if (method.equals("list")) {
            if (acc.devices.isEmpty()) {
                return error(404, 31353, "device not exist");
            }
            JSONArray list = new JSONArray();
            for (Device d : acc.devices.values()) {
                list.put(new JSONObject().put("deviceid", d.deviceid).put("description", d.description)
                        .put("status", d.status).put("stream_id", d.streamId).put("thumbnail", d.thumbnail)
                        .put("share", d.share).put("cvr_day", d.cvrDay).put("expire_time", d.expireTime));
            }
            return ok(new JSONObject().put("count", list.length()).put("list", list));
        }
        if (method.equals("listsubscribe")) {
            JSONArray list = new JSONArray();
            for (String shareid : acc.subscriptions) {
                for (Account owner : accounts.values()) {
                    Device d = share(shareid, owner.uk);
                    if (d != null) {
                        list.put(shareJson(d));
                    }
                }
            }
            return list.length() == 0 ? error(404, 31353, "device not exist")
                    : ok(new JSONObject().put("count", list.length()).put("device_list", list));
        }
        if (method.equals("subscribe") || method.equals("unsubscribe")) {
            String shareid = r.param("shareid");
            if (share(shareid, r.param("uk")) == null) {
                return error(404, 31353, "device not exist");
            }
            acc.subscriptions.remove(shareid);
            if (method.equals("subscribe")) {
                acc.subscriptions.add(shareid);
            }
            return ok(new JSONObject().put("shareid", shareid));
        }
        String deviceid = r.param("deviceid");
        if (deviceid == null || deviceid.isEmpty()) {
            return error(400, 31023, "param error");
        }
        if (method.equals("register")) {
            if (device(deviceid) != null) {
                return error(403, 31350, "device already exist");
            }
            Device d = addDevice(acc, deviceid, r.param("desc"));
            return ok(new JSONObject().put("deviceid", deviceid).put("stream_id", d.streamId).put("description", d.description));
        }
        Device d = acc.devices.get(deviceid);
        if (d == null) {
            return error(404, 31353, "device not exist");
        }
        if (method.equals("drop")) {
            acc.devices.remove(deviceid);
            return ok(new JSONObject().put("deviceid", deviceid));
        } else if (method.equals("update")) {
            d.description = r.param("desc");
            return ok(new JSONObject().put("deviceid", deviceid).put("description", d.description));
        } else if (method.equals("liveplay")) {
            return ok(live(d));
        } else if (method.equals("info")) {
            return ok(new JSONObject().put("deviceid", deviceid).put("stream_id", d.streamId)
                    .put("server", d.server).put("status", d.status).put("description", d.description));
        } else if (method.equals("createshare")) {
            String share = r.param("share");
            if (!"1".equals(share) && !"2".equals(share)) {
                return error(400, 31023, "param error");
            }
            if (d.shareid == null) {
                d.shareid = md5(deviceid + ++counter);
            }
            d.share = share;
            return ok(new JSONObject().put("shareid", d.shareid).put("uk", Long.parseLong(acc.uk)));
        } else if (method.equals("cancelshare")) {
            d.share = "0";
            d.shareid = null;
            return ok(new JSONObject().put("deviceid", deviceid));
        } else if (method.equals("playlist")) {
            long st = Long.parseLong(r.param("st")), et = Long.parseLong(r.param("et"));
            JSONArray results = new JSONArray();
            for (long[] rec : d.recordings) {
                if (rec[1] > st && rec[0] < et) {
                    results.put(new JSONArray().put(Math.max(rec[0], st)).put(Math.min(rec[1], et)).put(rec[2]));
                }
            }
            return ok(new JSONObject().put("stream_id", d.streamId).put("results", results));
        } else if (method.equals("vodseek")) {
            long t = Long.parseLong(r.param("time"));
            for (long[] rec : d.recordings) {
                if (rec[1] > t) {
                    return ok(new JSONObject().put("start_time", Math.max(rec[0], t)));
                }
            }
            return error(404, 31356, "no record");
        } else if (method.equals("thumbnail")) {
            JSONArray list = new JSONArray();
            for (Map.Entry<Long, String> e : d.thumbnails.subMap(Long.parseLong(r.param("st")), true,
                    Long.parseLong(r.param("et")), true).entrySet()) {
                list.put(new JSONObject().put("time", e.getKey()).put("url", e.getValue()));
            }
            return ok(new JSONObject().put("count", list.length()).put("list", list));
        } else if (method.equals("clip")) {
            long st = Long.parseLong(r.param("st")), et = Long.parseLong(r.param("et")), seconds = 0;
            for (long[] rec : d.recordings) {
                seconds += Math.max(0, Math.min(rec[1], et) - Math.max(rec[0], st));
            }
            String name = r.param("name") == null ? deviceid + "_" + st + "_" + et : r.param("name");
            if (seconds == 0) {
                return error(400, 31357, "no record in this period");
            }
            if (clip(acc, "/apps/iermu/clip/" + name + ".mp4") != null) {
                return error(400, 31061, "file already exists");
            }
            Clip c = new Clip();
            c.path = "/apps/iermu/clip/" + name + ".mp4";
            c.deviceid = deviceid;
            c.ctime = System.currentTimeMillis() / 1000;
            // The size is the recorded seconds times the fixed CLIP_RATE, so 60 recorded seconds
            // give 60 × 32768 = 1,966,080 bytes; a real clip's size depends on its encoded video
            // rather than on a constant rate.
            c.size = seconds * CLIP_RATE;
            c.fsId = ++counter;
            acc.clips.add(c);
            acc.tasks.add(new String[]{deviceid, name, Long.toString(st), Long.toString(et)});
            return ok(new JSONObject().put("name", name));
        } else if (method.equals("infoclip")) {
            if ("quota".equals(r.param("type"))) {
                long used = 0;
                for (Clip c : acc.clips) {
                    used += c.size;
                }
                return ok(new JSONObject().put("total", acc.quota).put("used", used));
            }
            JSONArray list = new JSONArray();
            for (String[] t : acc.tasks) {
                if (t[0].equals(deviceid)) {
                    list.put(new JSONObject().put("name", t[1]).put("st", Long.parseLong(t[2]))
                            .put("et", Long.parseLong(t[3])).put("progress", 100).put("status", 1));
                }
            }
            return ok(new JSONObject().put("list", list));
        }
        return error(400, 3, "Unsupported openapi method");
    }

    static synchronized CloudServer.Response file(CloudServer.Request r) throws Exception {
        Account acc = accounts.get(r.param("access_token"));
        if (acc == null) {
            return error(401, 110, "Access token invalid or no longer valid");
        }
        if ("meta".equals(r.param("method"))) {
            Clip c = clip(acc, r.param("path"));
            return c == null ? error(404, 31066, "file does not exist") : ok(new JSONObject().put("list", new JSONArray().put(fileJson(c))));
        }
        if (!"list".equals(r.param("method"))) {
            return error(400, 3, "Unsupported openapi method");
        }
        List<Clip> clips = new ArrayList<Clip>();
        for (Clip c : acc.clips) {
            // A prefix match returns clips in deeper folders too, and also paths that merely begin
            // with the same text; the real list call returns only the direct children of the given
            // directory.
            if (c.path.startsWith(r.param("path"))) {
                clips.add(c);
            }
        }
        // The order is always newest first by ctime, and any by or order parameters are ignored;
        // the real PCS list call uses those parameters to choose the sort key and its direction.
        Collections.sort(clips, new Comparator<Clip>() {
            @Override
            public int compare(Clip x, Clip y) {
                return Long.compare(y.ctime, x.ctime);
            }
        });
        int from = 0, to = clips.size();
        if (r.param("limit") != null) {
            String[] lim = r.param("limit").split("-");
            from = Integer.parseInt(lim[0]);
            to = Math.min(to, Integer.parseInt(lim[1]));
        }
        JSONArray list = new JSONArray();
        for (int i = from; i < to; i++) {
            list.put(fileJson(clips.get(i)));
        }
        return ok(new JSONObject().put("list", list));
    }

    /** A grey JPEG of the asked size for a clip file of the account. */
    static synchronized CloudServer.Response generate(CloudServer.Request r) throws Exception {
        Account acc = accounts.get(r.param("access_token"));
        String path = String.valueOf(r.param("path"));
        if (acc == null || clip(acc, "/apps/iermu" + path.replaceFirst("^\\.", "")) == null) {
            return error(404, 31066, "file does not exist");
        }
        BufferedImage img = new BufferedImage(Integer.parseInt(r.param("width")), Integer.parseInt(r.param("height")),
                BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                img.setRGB(x, y, 0x808080);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return new CloudServer.Response(200, "image/jpeg", out.toByteArray());
    }

    static synchronized CloudServer.Response user(CloudServer.Request r) throws Exception {
        Account acc = accounts.get(r.param("access_token"));
        if (acc == null) {
            return ok(new JSONObject().put("error_code", 110).put("error_msg", "Access token invalid or no longer valid"));
        }
        return ok(new JSONObject().put("uid", acc.uk).put("uname", acc.uname).put("portrait", acc.portrait));
    }

    /** The app whose sign c-a-MD5(c + expire + a + s) the request carries, if valid and not expired. */
    static App signed(CloudServer.Request r) {
        String sign = r.param("sign"), expire = r.param("expire");
        String[] p = sign == null ? new String[0] : sign.split("-", 3);
        App app = p.length == 3 ? apps.get(p[1]) : null;
        if (app == null || expire == null || !app.c.equals(p[0]) || Long.parseLong(expire) < System.currentTimeMillis() / 1000) {
            return null;
        }
        return md5(app.c + expire + app.a + app.s).equals(p[2]) ? app : null;
    }

    static Clip clip(Account acc, String path) {
        for (Clip c : acc.clips) {
            if (c.path.equals(path)) {
                return c;
            }
        }
        return null;
    }

    static JSONObject live(Device d) throws Exception {
        return new JSONObject().put("deviceid", d.deviceid).put("description", d.description)
                .put("status", d.status).put("url", d.liveUrl());
    }

    static JSONObject shareJson(Device d) throws Exception {
        return new JSONObject().put("shareid", d.shareid).put("uk", Long.parseLong(d.owner.uk))
                .put("description", d.description).put("status", d.status).put("thumbnail", d.thumbnail)
                .put("deviceid", d.deviceid);
    }

    static JSONObject fileJson(Clip c) throws Exception {
        return new JSONObject().put("fs_id", c.fsId).put("path", c.path).put("ctime", c.ctime)
                .put("mtime", c.ctime).put("size", c.size).put("isdir", 0);
    }

    static CloudServer.Response ok(JSONObject json) throws Exception {
        return CloudServer.Response.json(200, json.put("request_id", ++counter).toString());
    }

    static CloudServer.Response error(int http, int code, String msg) throws Exception {
        return CloudServer.Response.json(http, new JSONObject().put("error_code", code).put("error_msg", msg)
                .put("request_id", ++counter).toString());
    }

    static String id() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
