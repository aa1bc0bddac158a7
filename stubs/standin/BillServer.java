// Stand-in for the bill server of the printing app (host bill.cylelor.example, HTTP): the sales app under
// /ncpscmobile (bill details, the e-voucher QR code) and the cold-chain app under /coldchain (bill details).
// Bills are kept in memory as the apps would store them; tests put them in with put().
package standin;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BillServer {
    public static final String HOST = "bill.cylelor.example";

    // app ("ncpscmobile" or "coldchain") + "/" + bill id + "/" + invoice number -> the bill's JSON
    private static final Map<String, String> bills = new ConcurrentHashMap<String, String>();

    /** Stores a bill of the app ("ncpscmobile" or "coldchain") under its "id" and "fph". */
    public static void put(String app, String billJson) {
        JSONObject bill = JSONObject.parseObject(billJson);
        bills.put(app + "/" + bill.getString("id") + "/" + bill.getString("fph"), billJson);
    }

    public static void register() {
        CloudServer.route(HOST, "/ncpscmobile/admin/ncpsc/outdj/getDjxx/", new CloudServer.Service() {
            @Override
            public CloudServer.Response handle(CloudServer.Request request) {
                return bill("ncpscmobile", request, "/ncpscmobile/admin/ncpsc/outdj/getDjxx/");
            }
        });
        CloudServer.route(HOST, "/coldchain/LlOutdj/getDjxx/", new CloudServer.Service() {
            @Override
            public CloudServer.Response handle(CloudServer.Request request) {
                return bill("coldchain", request, "/coldchain/LlOutdj/getDjxx/");
            }
        });
        // the e-voucher: a PNG QR code of the content (UTF-8), Base64-encoded
        CloudServer.route(HOST, "/ncpscmobile/Appuser/getMyORcodeStream", new CloudServer.Service() {
            @Override
            public CloudServer.Response handle(CloudServer.Request request) throws Exception {
                String content = request.param("content");
                if (content == null || content.isEmpty() || request.param("username") == null) {
                    return CloudServer.Response.json(400, "{\"code\":400,\"msg\":\"content and username required\"}");
                }
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                MatrixToImageWriter.writeToStream(new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 200, 200,
                        Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8")), "PNG", png);
                return new CloudServer.Response(200, "text/plain;charset=utf-8",
                        Base64.getEncoder().encodeToString(png.toByteArray()).getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    // POST {app}/.../getDjxx/{id}/{fph}
    private static CloudServer.Response bill(String app, CloudServer.Request request, String prefix) {
        if (!"POST".equals(request.method)) {
            return CloudServer.Response.json(405, "{\"code\":405,\"msg\":\"POST only\"}");
        }
        String bill = bills.get(app + "/" + request.path.substring(prefix.length()));
        return bill == null ? CloudServer.Response.json(404, "{\"code\":404,\"msg\":\"no such bill\"}")
                : CloudServer.Response.json(200, bill);
    }
}
