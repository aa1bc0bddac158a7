// Stand-in for Baidu AI Cloud (aip.baidubce.com) as com.baidu.aip:java-sdk calls it for dish recognition: the
// OAuth token call (apps registered with addApp, from the start the one whose keys CaipinOCR names; tokens kept
// in memory) and /rest/2.0/image-classify/v2/dish.
// It can't recognise dishes: for a JPEG, PNG or BMP image it answers in the documented shape with the one
// result "非菜" (not a dish); errors as the service documents them (client, token, a signed request from a
// user it doesn't know, missing or unreadable image).
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class AipCloud {
    private static final Map<String, String> apps = new ConcurrentHashMap<String, String>();
    private static final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private static final AtomicLong logId = new AtomicLong(System.currentTimeMillis());

    public static void register() {
        addApp(com.cylelor.yasm.utils.CaipinOCR.API_KEY, com.cylelor.yasm.utils.CaipinOCR.SECRET_KEY);
        CloudServer.route("aip.baidubce.com", "/oauth/2.0/token", new CloudServer.Service() {
            @Override
            public CloudServer.Response handle(CloudServer.Request request) throws Exception {
                return token(request);
            }
        });
        CloudServer.route("aip.baidubce.com", "/rest/2.0/image-classify/v2/dish", new CloudServer.Service() {
            @Override
            public CloudServer.Response handle(CloudServer.Request request) throws Exception {
                return dish(request);
            }
        });
    }

    /** Registers an application's API key and secret key. */
    public static void addApp(String apiKey, String secretKey) {
        apps.put(apiKey, secretKey);
    }

    private static CloudServer.Response token(CloudServer.Request request) throws Exception {
        if (!"client_credentials".equals(request.param("grant_type"))) {
            return oauthError(400, "unsupported_grant_type", "The authorization grant type is not supported");
        }
        String secret = apps.get(String.valueOf(request.param("client_id")));
        if (secret == null) {
            return oauthError(401, "invalid_client", "unknown client id");
        }
        if (!secret.equals(request.param("client_secret"))) {
            return oauthError(401, "invalid_client", "Client authentication failed");
        }
        String token = "24." + UUID.randomUUID().toString().replace("-", "");
        tokens.add(token);
        return CloudServer.Response.json(200, new JSONObject().put("access_token", token).put("expires_in", 2592000)
                .put("scope", "public brain_all_scope brain_dish_detect").toString());
    }

    private static CloudServer.Response dish(CloudServer.Request request) throws Exception {
        if (request.param("access_token") == null && request.headers.containsKey("Authorization")) {
            return error(14, "IAM Certification failed");
        }
        if (!tokens.contains(String.valueOf(request.param("access_token")))) {
            return error(110, "Access token invalid or no longer valid");
        }
        String image = request.param("image");
        if (image == null || image.isEmpty()) {
            return error(216200, "empty image");
        }
        byte[] b;
        try {
            b = Base64.getDecoder().decode(image);
        } catch (IllegalArgumentException e) {
            return error(216201, "image format error");
        }
        boolean jpeg = b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8;
        boolean png = b.length > 8 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
        boolean bmp = b.length > 2 && b[0] == 'B' && b[1] == 'M';
        if (!jpeg && !png && !bmp) {
            return error(216201, "image format error");
        }
        JSONArray result = new JSONArray().put(new JSONObject().put("name", "非菜").put("calorie", "0")
                .put("has_calorie", false).put("probability", "1"));
        return CloudServer.Response.json(200, new JSONObject().put("log_id", logId.incrementAndGet())
                .put("result_num", result.length()).put("result", result).toString());
    }

    private static CloudServer.Response oauthError(int code, String error, String description) throws Exception {
        return CloudServer.Response.json(code, new JSONObject().put("error", error)
                .put("error_description", description).toString());
    }

    private static CloudServer.Response error(int code, String message) throws Exception {
        return CloudServer.Response.json(200, new JSONObject().put("log_id", logId.incrementAndGet())
                .put("error_code", code).put("error_msg", message).toString());
    }
}
