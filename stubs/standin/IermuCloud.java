// Stand-in for the iermu camera API (api.iermu.com/v2/pcs/device), which serves the PCS device calls: its
// liveplay call, which the player screen makes for a shared camera. The answer comes from PcsCloud's devices and
// shares; other methods are refused. -Dstandin.share=<shareid>,<uk>,<status> adds a shared camera at start, for
// the README's start command.
package standin;

public class IermuCloud {
    public static void register() {
        CloudServer.route("api.iermu.com", "/v2/pcs/device", new CloudServer.Service() {
            @Override
            public CloudServer.Response handle(CloudServer.Request request) throws Exception {
                if (!"liveplay".equals(request.param("method"))) {
                    return CloudServer.Response.json(400, "{\"error_code\":31023,\"error_msg\":\"param error\"}");
                }
                return PcsCloud.device(request);
            }
        });
        String share = System.getProperty("standin.share");
        if (share != null && share.split(",").length == 3) {
            String[] s = share.split(",");
            PcsCloud.Account owner = PcsCloud.addAccount("share_owner");
            owner.uk = s[1];
            PcsCloud.Device d = PcsCloud.addDevice(owner, "share_" + s[0], "shared camera");
            d.share = "1";
            d.shareid = s[0];
            d.status = Integer.parseInt(s[2]);
        }
    }
}
