package com.cylelor.hao.yasm.bluetoothprint.print;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.os.IBinder;

import com.cylelor.hao.yasm.FuctionActivity;
import com.cylelor.hao.yasm.bluetoothprint.Printed;
import com.cylelor.hao.yasm.bluetoothprint.base.AppInfo;
import com.cylelor.hao.yasm.bluetoothprint.printutil.PrintOrderDataMaker;
import com.cylelor.hao.yasm.bluetoothprint.printutil.PrintOrderDataMakerTest;
import com.getui.push.DemoApplicationTest;

import net.posprinter.service.PosprinterService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import standin.BillServer;
import standin.CloudServer;
import standin.Printer;

import static com.cylelor.hao.yasm.bluetoothprint.Printed.await;
import static com.cylelor.hao.yasm.bluetoothprint.Printed.bytes;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintQueueTest {
    static final String MAC = "00:11:22:33:44:55";
    static final String CODE = "http://trace.example/q?id=1&lzsm:ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789abcd";

    private Application app;
    private BluetoothSocket socket;
    private ByteArrayOutputStream sink;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // a new app for each test: forget the queue of the last one
        for (String name : new String[]{"mInstance", "mContext"}) {
            Field f = PrintQueue.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    // the saved printer, bonded; what reaches its serial socket lands in sink (not for RG- printers)
    private void printer(String name) throws IOException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(MAC);
        shadowOf(device).setName(name);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        AppInfo.btAddress = MAC;
        AppInfo.btName = name;
        socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        if (!name.startsWith("RG-")) {
            sink = Printed.drain(socket);
        }
    }

    // an RG- printer: the printer stand-in answers rego's connect check on the socket
    private Printer regoPrinterAt(String name) throws IOException {
        printer(name);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Printer printer = new Printer(null);
        printer.serve(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder());
        return printer;
    }

    // the main screen binds the SDK's service (the test plays the system's part of handing over its binder)
    private FuctionActivity bindSdk() {
        IBinder binder = Robolectric.setupService(PosprinterService.class).onBind(null);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PosprinterService.class), binder);
        FuctionActivity activity = Robolectric.buildActivity(FuctionActivity.class).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertSame(binder, FuctionActivity.myBinder);
        return activity;
    }

    private byte[] printed(final int size) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sink.size() >= size;
            }
        });
        synchronized (sink) {
            return sink.toByteArray();
        }
    }

    private List<String> tspl(String last) throws Exception {
        final byte[] end = last.getBytes("GBK");
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                synchronized (sink) {
                    byte[] b = sink.toByteArray();
                    return b.length >= end.length && Arrays.equals(end, Arrays.copyOfRange(b, b.length - end.length, b.length));
                }
            }
        });
        return Printed.tspl(sink.toByteArray());
    }

    private static void awaitToasts(final String texts, final boolean last) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return last ? toasts().endsWith(texts) : toasts().startsWith(texts);
            }
        });
    }

    private static String toasts() {
        StringBuilder s = new StringBuilder();
        for (android.widget.Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            s.append((String) ReflectionHelpers.getField(shadowOf(t), "text")).append(';');
        }
        return s.toString();
    }

    // the first add only connects; the receipt leaves on the next print, in order
    @Test
    public void receiptReachesPrinter() throws Exception {
        printer("XP-58");
        CloudServer.start();
        BillServer.put("ncpscmobile", PrintOrderDataMakerTest.BILL);
        List<byte[]> receipt = new PrintOrderDataMaker(app, "", 380, 100).getDj(PrintOrderDataMakerTest.BASE, "B7", "NO1001", 58);
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (byte[] b : receipt) {
            all.write(b);
        }
        final PrintQueue queue = PrintQueue.getQueue(app);
        queue.add(new ArrayList<byte[]>(receipt));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return socket.isConnected();
            }
        });
        assertEquals(0, sink.size());
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                queue.print();
                return sink.size() > 0;
            }
        });
        assertArrayEquals(all.toByteArray(), printed(all.size()));
    }

    // the page lists the bonded printers and chooses one (saved for AppInfo.init); its receipts print there
    @Test
    public void pageChoosesPrinterAndPrintsReceipts() throws Exception {
        printer("XP-58");
        AppInfo.btAddress = "";
        CloudServer.start();
        BillServer.put("ncpscmobile", PrintOrderDataMakerTest.BILL);
        BillServer.put("coldchain", PrintOrderDataMakerTest.BILL);
        FuctionActivity activity = Robolectric.buildActivity(FuctionActivity.class).setup().get();
        FuctionActivity.Jobs jobs = DemoApplicationTest.jobs(activity);
        jobs.printers("showPrinters");
        assertEquals("javascript:window.showPrinters('[[\\u0022" + MAC + "\\u0022,\\u0022XP-58\\u0022]]')", DemoApplicationTest.lastUrl(activity));
        jobs.setPrinter(MAC, "XP-58");
        assertEquals(MAC, app.getSharedPreferences(AppInfo.PREFS, 0).getString("btAddress", ""));
        jobs.printDj(PrintOrderDataMakerTest.BASE, "B7", "NO1001", 58);
        jobs.printDjLl(PrintOrderDataMakerTest.BASE, "B7", "NO1001", 80);
        jobs.printDemo(58);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                synchronized (sink) {
                    return new String(sink.toByteArray(), Printed.GB).matches("(?s).*订单编号：1001.*单据码.*好吃点你就多吃点.*");
                }
            }
        });
    }

    // no saved printer: the data waits; write() while unconnected only connects; tryConnect sends nothing;
    // labels are not printed while the receipt link is up; disconnect closes the link
    @Test
    public void queueRules() throws Exception {
        printer("XP-58");
        AppInfo.btAddress = "";
        final PrintQueue queue = PrintQueue.getQueue(app);
        queue.add(bytes(1));
        queue.write(bytes(9));
        AppInfo.btAddress = MAC;
        queue.write(bytes(8));
        queue.tryConnect();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                queue.print();
                return sink.size() > 0;
            }
        });
        queue.write(bytes(2));
        queue.add((byte[]) null);
        queue.printXp(CODE, "三星", 0, 1);
        queue.printXpQrcode(CODE, 0);
        assertArrayEquals(bytes(1, 2), printed(2));
        assertTrue(shadowOf(app).getShownToasts().isEmpty());
        queue.disconnect();
        assertFalse(socket.isConnected());
    }

    // TSPL label through the SDK's binder: 50 x 70 mm, the code's text after "lzsm:" in two lines, two copies
    @Test
    public void tsplLabel() throws Exception {
        printer("XP-365B");
        bindSdk();
        PrintQueue.getQueue(app).printXp(CODE, "三星商户", 0, 2);
        List<String> commands = tspl("PRINT 1\nPRINT 1\n");
        assertEquals(Arrays.asList("SIZE 50.0 mm,70.0 mm", "GAP 2.0 mm,0.0 mm", "CLS", "DIRECTION 0", "BITMAP 70,40,26,48,0,",
                "BITMAP 70,140,38,300,0,", "TEXT 150,410,\"TSS16.BF2\",0,1,1,\"药安食美扫一扫\"",
                "TEXT 10,440,\"TSS24.BF2\",0,1,1,\"  ABCDEFGHIJKLMNOPQRSTUVWXYZ01\"",
                "TEXT 10,465,\"TSS24.BF2\",0,1,1,\"         23456789abcd\"",
                "TEXT 150,490,\"TSS24.BF2\",0,1,1,\"三星商户\"", "PRINT 1", "PRINT 1"), commands);
        byte[] data = sink.toByteArray();
        boolean[][] logo = Printed.tsplBitmap(data, 0);
        assertTrue(logo[0][0] && logo[47][202] && !logo[0][203] && !logo[47][207]);
        assertEquals(CODE, Printed.qr(Printed.tsplBitmap(data, 1)));
        awaitToasts("连接成功;发送成功;", false);
    }

    // 70 x 50 mm without "lzsm:"; the single QR label uses the printer's QRCODE and DIRECTION clife
    @Test
    public void tsplLandscapeAndQrLabel() throws Exception {
        printer("XP-365B");
        bindSdk();
        PrintQueue queue = PrintQueue.getQueue(app);
        queue.printXp("http://trace.example/q?id=2", "三星商户", 1, 1);
        queue.printXpQrcode("http://trace.example/q?id=2", 1);
        assertEquals(Arrays.asList("SIZE 70.0 mm,50.0 mm", "GAP 2.0 mm,0.0 mm", "CLS", "DIRECTION 0", "BITMAP 150,40,26,48,0,",
                "BITMAP 60,120,38,300,0,", "TEXT 350,150,\"TSS24.BF2\",0,1,1,\"药安食美扫一扫\"",
                "TEXT 350,320,\"TSS24.BF2\",0,1,1,\"      三星商户\"", "PRINT 1",
                "SIZE 50.0 mm,70.0 mm", "GAP 2.0 mm,0.0 mm", "CLS", "DIRECTION 1", "BITMAP 70,40,25,48,0,",
                "QRCODE 60,140,M,7,A,0,M2,S7,\"http://trace.example/q?id=2\"", "TEXT 150,410,\"TSS16.BF2\",0,1,1,\"药安食美扫一扫\"",
                "PRINT 1"), tspl("\"药安食美扫一扫\"\nPRINT 1\n"));
    }

    // a failed connect is retried until it works; text after "lzsm:" shorter than 28 prints whole in both
    // layouts; no saved address prints nothing
    @Test
    public void tsplGuards() throws Exception {
        printer("XP-365B");
        bindSdk();
        PrintQueue queue = PrintQueue.getQueue(app);
        socket.close();// out of range: connecting fails
        queue.printXp("lzsm:short", "三星商户", 0, 1);
        awaitToasts("连接失败;连接失败;", false);
        ShadowBluetoothDevice.reset();// back in range
        printer("XP-365B");
        awaitToasts("连接成功;发送成功;", true);
        queue.printXp("lzsm:0123456789abcdefg", "三星商户", 1, 1);
        String texts = tspl("      三星商户\"\nPRINT 1\n").toString();
        assertTrue(texts, texts.contains("\"  short\", TEXT 10,465,\"TSS24.BF2\",0,1,1,\"         \""));
        assertTrue(texts, texts.contains("\"0123456789abcd\", TEXT 350,240,\"TSS24.BF2\",0,1,1,\"efg\", TEXT 350,280,\"TSS24.BF2\",0,1,1,\"\""));
        awaitToasts("发送成功;连接成功;发送成功;", true);
        AppInfo.btAddress = "";
        int shown = shadowOf(app).getShownToasts().size();
        queue.printXp(CODE, "三星商户", 0, 1);
        queue.printXpQrcode(CODE, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(shown, shadowOf(app).getShownToasts().size());
    }

    private static String awaitEnd(final Printer printer, final boolean data, final String end) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return new String(data ? printer.data() : printer.received(), "GB2312").endsWith(end);
            }
        });
        return new String(data ? printer.data() : printer.received(), "GB2312");
    }

    // RG-MTP80B through regoPrinter: per copy a text page with reset, feeds, alignment, the CPCL QR code and a
    // form feed (the logo has no graphic page to go on); the next call closes the link and prints nothing
    @Test
    public void regoMtp80bLabels() throws Exception {
        Printer printer = regoPrinterAt("RG-MTP80B");
        PrintQueue queue = PrintQueue.getQueue(app);
        queue.printXp(CODE, "三星商户", 0, 2);
        String copy = "\u001BS\u001B@\u001Bd\u0003\u001Ba\u0001\u001Ba\u0000\u001Bd\u0001B QR 160 120 M 2 U 6\r\nMA," + CODE + "\r\nENDQR\r\n\f";
        int length = awaitEnd(printer, false, copy + copy).length();
        awaitToasts("连接成功;", false);
        queue.printXp(CODE, "三星商户", 0, 1);
        assertFalse(socket.isConnected());
        assertEquals(length, new String(printer.received(), "GB2312").length());
    }

    // RG-MLP80A: a CPCL label page with the logo from a graphic page, portrait with the text after "lzsm:" in two
    // lines; after the call that closes the link, landscape (three lines) in two copies
    @Test
    public void regoMlp80aLabels() throws Exception {
        Printer printer = regoPrinterAt("RG-MLP80A");
        PrintQueue queue = PrintQueue.getQueue(app);
        queue.printXp(CODE, "三星商户", 0, 1);
        String page = awaitEnd(printer, false, "FORM\r\nPRINT\r\n");
        String text = "! 0 200 200 700 1\r\nPAGE-WIDTH 500\r\nB QR 160 120 M 2 U 6\r\nMA," + CODE + "\r\nENDQR\r\n"
                + "TEXT 24 0 190 380 药安食美扫一扫\r\nTEXT 16 0 110 420 ABCDEFGHIJKLMNOPQRSTUVWXYZ01\r\n"
                + "TEXT 16 0 110 450          23456789abcd\r\nTEXT 24 0 250 480 三星商户\r\n";
        assertTrue(page.contains(text));
        String raster = page.substring(page.indexOf(text) + text.length(), page.indexOf("FORM"));
        assertTrue(raster, raster.matches("\\d+ \\d+ 0 0 [0-9A-F]*F[0-9A-F]* \r\n"));
        queue.printXp(CODE, "三星商户", 0, 1);
        ShadowBluetoothDevice.reset();
        printer = regoPrinterAt("RG-MLP80A");
        queue.printXp(CODE, "三星商户", 1, 2);
        page = awaitEnd(printer, false, "FORM\r\nPRINT\r\n");
        text = "! 0 200 200 500 1\r\nPAGE-WIDTH 700\r\nB QR 60 90 M 2 U 6\r\nMA," + CODE + "\r\nENDQR\r\n"
                + "TEXT 24 0 350 120 药安食美扫一扫\r\nTEXT 24 0 350 170 ABCDEFGHIJKLMN\r\nTEXT 24 0 350 200 OPQRSTUVWXYZ01\r\n"
                + "TEXT 24 0 350 230 23456789abcd\r\nTEXT 24 0 350 280 三星商户\r\n";
        assertEquals(page.indexOf(text), page.lastIndexOf(text) - (page.length() - page.indexOf(text)) / 2);
    }

    // text after "lzsm:" shorter than 28 prints whole in both layouts
    @Test
    public void regoMlp80aShortCode() throws Exception {
        String[] texts = {"TEXT 16 0 110 420 short\r\nTEXT 16 0 110 450          \r\n",
                "TEXT 24 0 350 170 0123456789abcd\r\nTEXT 24 0 350 200 efg\r\nTEXT 24 0 350 230 \r\n"};
        String[] codes = {"lzsm:short", "lzsm:0123456789abcdefg"};
        PrintQueue queue = PrintQueue.getQueue(app);
        for (int clife = 0; clife < 2; clife++) {
            ShadowBluetoothDevice.reset();
            Printer printer = regoPrinterAt("RG-MLP80A");
            queue.printXp(codes[clife], "三星商户", clife, 1);
            assertTrue(awaitEnd(printer, false, "FORM\r\nPRINT\r\n").contains(texts[clife]));
            queue.printXp(codes[clife], "三星商户", clife, 1);// closes the link
        }
    }

    // the page's label calls and transfer mode
    @Test
    public void pagePrintsLabels() throws Exception {
        printer("XP-365B");
        FuctionActivity.Jobs jobs = DemoApplicationTest.jobs(bindSdk());
        jobs.printXp("http://trace.example/q?id=2", "三星商户", 1, 1);
        jobs.printXpQrcode("http://trace.example/q?id=2", 1);
        List<String> commands = tspl("\"药安食美扫一扫\"\nPRINT 1\n");
        assertEquals(Arrays.asList("SIZE 70.0 mm,50.0 mm", "SIZE 50.0 mm,70.0 mm", "QRCODE 60,140,M,7,A,0,M2,S7,\"http://trace.example/q?id=2\""),
                Arrays.asList(commands.get(0), commands.get(9), commands.get(14)));
        jobs.setPrintway(1);
        assertEquals(1, PrintQueue.getQueue(app).getPrintway());
    }

    // 0: no transfer framing, 1: DT-V1, anything else DT-V2
    @Test
    public void printway() {
        PrintQueue queue = PrintQueue.getQueue(app);
        int[] ways = {0, 1, 2, 5, -1};
        int[] modes = {0, 1, 2, 2, 2};
        for (int i = 0; i < ways.length; i++) {
            queue.setPrintway(ways[i]);
            assertEquals(modes[i], queue.getPrintway());
        }
    }
}
