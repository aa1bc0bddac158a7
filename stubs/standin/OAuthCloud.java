// Stand-in for Baidu's OAuth 2.0 token endpoint (openapi.baidu.com/oauth/2.0/token), authorization_code grant: a
// code that a user's sign-in issued for an app (PcsCloud.App, client_id = its API key) and a redirect address is
// exchanged once, with the app's secret and the same redirect address, for that user's PCS tokens (PcsCloud.Account).
package standin;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class OAuthCloud {
    private static final Map<String, Object[]> codes = new HashMap<String, Object[]>();

    public static void register() {
        CloudServer.route("openapi.baidu.com", "/oauth/2.0/token", new CloudServer.Service() {
            @Override
            public CloudServer.Response handle(CloudServer.Request r) throws Exception {
                return token(r);
            }
        });
    }

    /** The code the sign-in page hands to the app after the user signed in and allowed it. */
    public static synchronized String issue(PcsCloud.Account account, PcsCloud.App app, String redirectUri) {
        String code = PcsCloud.id();
        codes.put(code, new Object[]{account, app, redirectUri});
        return code;
    }

    static synchronized CloudServer.Response token(CloudServer.Request r) throws Exception {
        if (!"authorization_code".equals(r.param("grant_type"))) {
            return error(400, "unsupported_grant_type", "The authorization grant type is not supported");
        }
        PcsCloud.App app = PcsCloud.apps.get(r.param("client_id"));
        if (app == null || !app.s.equals(r.param("client_secret"))) {
            return error(401, "invalid_client", "unknown client id or bad secret");
        }
        Object[] grant = codes.get(r.param("code"));
        if (grant == null || grant[1] != app || !grant[2].equals(r.param("redirect_uri"))) {
            return error(400, "invalid_grant", "Invalid authorization code: " + r.param("code"));
        }
        codes.remove(r.param("code"));
        PcsCloud.Account acc = (PcsCloud.Account) grant[0];
        return CloudServer.Response.json(200, new JSONObject().put("access_token", acc.accessToken)
                .put("refresh_token", acc.refreshToken).put("expires_in", 2592000).put("scope", "basic netdisk").toString());
    }

    static CloudServer.Response error(int http, String error, String description) throws Exception {
        return CloudServer.Response.json(http, new JSONObject().put("error", error).put("error_description", description).toString());
    }
}
