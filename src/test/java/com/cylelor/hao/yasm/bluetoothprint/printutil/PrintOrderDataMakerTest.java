/*
 * Exercises PrintOrderDataMaker against bills registered with BillServer: each test builds a
 * receipt as a list of byte chunks, decodes the chunks as GB text or as raster images, and checks
 * the text lines, printer commands and QR payloads. setUp starts CloudServer, registers the bill
 * JSON under the ncpscmobile key and builds a new maker before every test. Tests that register
 * another bill (cold chain, failures) therefore still start from the same sales bill. join
 * concatenates chunks when one check spans several of them.
 */
package com.cylelor.hao.yasm.bluetoothprint.printutil;



import com.cylelor.hao.yasm.FuctionActivity;
import com.cylelor.hao.yasm.bluetoothprint.Printed;
import com.getui.push.DemoApplicationTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import standin.BillServer;
import standin.CloudServer;

import static com.cylelor.hao.yasm.bluetoothprint.Printed.GB;
import static com.cylelor.hao.yasm.bluetoothprint.Printed.bytes;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintOrderDataMakerTest {
    /**
     * Base URL passed to every maker call; the expected voucher link in salesReceipt is built from
     * it.
     */
    public static final String BASE = "http://" + BillServer.HOST + "/ncpscmobile";
    /**
     * Sale date in epoch milliseconds; salesReceipt formats it in the default locale and time
     * zone, so the expected date follows the test JVM.
     */
    public static final long EDATE = 1714528800000L;
    /**
     * The expected figures derive from this JSON: zje 120.5 minus jsje 100.2 gives the 20.3
     * discount, and buy 2.0 with bzdw 筐 gives "2.0筐".
     */
    public static final String BILL = "{\"id\":\"B7\",\"fph\":\"NO1001\",\"qymc\":\"绿源蔬菜\",\"qyid\":\"Q9\",\"merName\":\"张三\",\"edate\":" + EDATE
            + ",\"shlxr\":\"李四\",\"shdh\":\"13800000000\",\"zje\":120.5,\"jsje\":100.2,\"shichangName\":\"城南市场\",\"outMxList\":[{\"cpmc\":\"白菜\","
            + "\"sccd\":\"山东\",\"num\":10.0,\"ntype\":\"1\",\"buy\":2.0,\"bzdw\":\"筐\",\"price\":1.2,\"zje\":12.0,\"unit\":\"斤\"}]}";

    private PrintOrderDataMaker maker;

    @Before
    public void setUp() throws Exception {
        CloudServer.start();
        BillServer.put("ncpscmobile", BILL);
        maker = new PrintOrderDataMaker(RuntimeEnvironment.getApplication(), "", 380, 100);
    }

    /**
     * Concatenates in list order; write(byte[], int, int) is used because write(byte[]) declares
     * an IOException.
     */
    private static byte[] join(List<byte[]> chunks) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] c : chunks) {
            out.write(c, 0, c.length);
        }
        return out.toByteArray();
    }

    @Test
    public void salesReceipt() throws Exception {
        List<byte[]> list = maker.getDj(BASE, "B7", "NO1001", 58);
        // text, the QR code in three slices of 100 rows, line feed and centring, footer with the cut
        assertEquals(6, list.size());
        String text = new String(list.get(0), GB);
        // The text chunk must open with ESC @, the printer reset.
        assertTrue(text.startsWith("\u001B@"));
        String date = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(new Date(EDATE));
        // The sales receipt prints fph NO1001 as "1001", while the cold-chain receipt keeps
        // "NO1001". The deposit is 0.0 because the bill carries none.
        for (String line : new String[]{"绿源蔬菜\n", "订单编号：1001\n", "商户编号: Q9\n", "客户名称: 张三\n", "销售日期: " + date + "\n",
                "联系电话：13800000000\n", "  件数：2.0筐 总押金：0.0元\n", "  小计：12.0元\n", "应付总计：              120.5元",
                "折让金额：               20.3元", "---扫码查看电子凭证---\n"}) {
            assertTrue(line, text.contains(line));
        }
        // Slices 1 to 3 together make the whole QR raster, which must decode to the voucher page
        // URL for bill B7.
        assertEquals(BASE + "/static/ncpsc/index.html#/pages/sh/qrcode/dzpz?id=B7", Printed.qr(Printed.raster(join(list.subList(1, 4)))));
        // LF, then ESC a 1 to centre what follows.
        assertArrayEquals(bytes(0x0A, 0x1B, 0x61, 1), list.get(4));
        String footer = new String(list.get(5), GB);
        // The footer ends with GS V 'B' 0, the feed-and-partial-cut command.
        assertTrue(footer.contains("--城南市场--") && footer.endsWith("谢谢惠顾，欢迎再次光临！\n\u001DVB\0"));
    }

    @Test
    public void coldChainReceipt() throws Exception {
        // Without shdh the phone line is still printed, but empty.
        BillServer.put("coldchain", BILL.replace("\"shdh\":\"13800000000\",", ""));
        byte[] all = join(maker.getDjLl(BASE, "B7", "NO1001", 80));
        String text = new String(all, GB);
        for (String line : new String[]{"订单编号：NO1001\n", "企业编号: Q9\n", "联系电话：\n", "  数量：10.0斤\n", "单据码\n", "--城南市场--\n"}) {
            assertTrue(line, text.contains(line));
        }
        // The cold-chain layout has no unit price column.
        assertFalse(text.contains("单价"));
        // Here the QR holds the bill number, found by rasterising the whole joined output.
        assertEquals("NO1001", Printed.qr(Printed.raster(all)));
    }

    @Test
    public void demoReceipt() {
        List<byte[]> list = maker.getPrintData(58);
        // The first chunk is ESC @ followed by ESC a 1.
        assertArrayEquals(bytes(0x1B, 0x40, 0x1B, 0x61, 1), list.get(0));
        // the 120 x 60 demo picture, all dark
        boolean[][] img = Printed.raster(list.get(1));
        // 60 rows high, with both opposite corners dark.
        assertEquals(60, img.length);
        assertTrue(img[0][0] && img[59][119]);
        String text = new String(list.get(2), GB);
        assertTrue(text.contains("好吃点你就多吃点") && text.contains("菜名         数量          单价"));
    }

    // no id, an unknown bill, a bill without a sale date: no receipt at all
    @Test
    public void failuresGiveNoReceipt() {
        assertTrue(maker.getDj(BASE, null, "NO1001", 58).isEmpty());
        assertTrue(maker.getDj(BASE, "B8", "NO1001", 58).isEmpty());
        // Replaces the registered bill with B9, which has no edate.
        BillServer.put("ncpscmobile", BILL.replace("\"B7\"", "\"B9\"").replace("\"edate\":" + EDATE + ",", ""));
        assertTrue(maker.getDj(BASE, "B9", "NO1001", 80).isEmpty());
    }

    @Test
    public void voucherQrCode() throws Exception {
        // getQrStream gives a base64 image; both decoders must read the same B7 payload from it.
        String stream = maker.getQrStream(BASE, "pz", "B7", "u1");
        assertEquals("B7", Printed.qr(Printed.black(maker.base64ToBitmap(stream))));
        assertEquals("B7", Printed.qr(Printed.black(maker.stringtoBitmap(stream))));
        // Input that is not base64 yields null rather than an exception.
        assertNull(maker.stringtoBitmap("@@not base64@@"));
        // An empty id gives an empty string instead of an image.
        assertEquals("", maker.getQrStream(BASE, "pz", "", "u1"));
        assertEquals(BASE, maker.getQrStreamTxt(BASE, "B7", 1));
    }

    // the page's e-voucher: Chinese text reaches the server and comes back in the QR image
    @Test
    public void pageGetsVoucherQrCode() throws Exception {
        FuctionActivity activity = Robolectric.buildActivity(FuctionActivity.class).setup().get();
        DemoApplicationTest.jobs(activity).qrStream(BASE, "凭证", "单据 B7", "张三", "showQr");
        String url = DemoApplicationTest.lastUrl(activity);
        // Strips the "javascript:window.showQr('" prefix and the closing "')" (two characters) to
        // leave the stream argument.
        String stream = url.substring("javascript:window.showQr('".length(), url.length() - 2);
        assertEquals("单据 B7", Printed.qr(Printed.black(maker.base64ToBitmap(stream))));
    }
}
