/*
 * Builds lists of printer byte chunks for receipts. getDj and getDjLl fetch a delivery document as
 * JSON over HTTP, parse it with fastjson into OutDjBean, and lay it out through a PrinterWriter
 * sized for 58 mm or 80 mm paper; getPrintData lays out fixed sample text with no network access.
 * Each layout mixes text buffered in the writer with image chunks: text is flushed with
 * getDataAndReset before an image's bytes are appended, and the last chunk ends with a partial
 * paper cut taken by getDataAndClose. The context, width and height given to the constructor are
 * shared by every method for drawable lookup and writer sizing. Helpers turn URLs into Base64 PNG
 * QR codes and Base64 strings back into Bitmaps, and network or parse failures give an empty
 * string or empty list instead of an exception.
 */
package com.cylelor.hao.yasm.bluetoothprint.printutil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.cylelor.hao.yasm.R;
import com.cylelor.utils.bean.OutDjBean;
import com.cylelor.utils.bean.OutdjMx;
import com.cylelor.yasm.utils.Base64;
import com.cylelor.yasm.utils.QRCodeUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/*
 * 打印内容的Maker
 */
public class PrintOrderDataMaker implements PrintDataMaker {
    private String qr;
    private int width;
    private int height;
    /**
     * Used to reach app resources for the drawables decoded in getDjLl and getPrintData.
     */
    Context context;
    /**
     * Both timeouts are in milliseconds, so 10 * 1000 allows ten seconds to connect and ten
     * seconds for each read on every request below.
     */
    private static final int CONNECTION_TIMEOUT_INT = 10 * 1000;
    private static final int READ_TIMEOUT_INT = 10 * 1000;
    private String remark = "。";

    /**
     * The stored width and height are handed to every PrinterWriter constructor as (height,
     * width), in that order.
     */
    public PrintOrderDataMaker(Context context, String qr, int width, int height) {
        this.qr = qr;
        this.width = width;
        this.height = height;
        this.context = context;
    }

    /**
     * 将Base64编码转换为Bitmap
     *
     * @param base64Data
     * @return
     */
    public Bitmap base64ToBitmap(String base64Data) {
        // The decoded bytes go straight to BitmapFactory, which returns null when they are not a
        // decodable image; unlike stringtoBitmap, decode exceptions are not caught here.
        byte[] bytes = Base64.decode(base64Data);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }


    /**
     * 创建二维码
     *
     * @param url
     * @param id
     * @return
     */
    private String createPzQrcode(String url, String id) {
        QRCodeWriter writer = new QRCodeWriter();
        try {

            // The text encoded is url, then "?id=", then the id, so a base url with id 7 encodes
            // base?id=7; the matrix is 150 by 150.
            BitMatrix bitMatrix = writer.encode(url + "?id=" + id, BarcodeFormat.QR_CODE, 150, 150);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            try {
                MatrixToImageWriter.writeToStream(bitMatrix, "PNG", outputStream);
            } catch (IOException e) {
                // A PNG write failure is only logged, and the method still returns the Base64 of
                // whatever bytes reached the stream.
                e.printStackTrace();
            }
            return Base64.encode(outputStream.toByteArray());

        } catch (WriterException e) {
            e.printStackTrace();
        }

        // Reached only when encoding throws WriterException, so callers get an empty string rather
        // than null.
        return "";

    }

    /**
     * 创建二维码
     *
     * @param url
     * @return
     */
    private String createMyQrcode(String url) {
        QRCodeWriter writer = new QRCodeWriter();
        try {
            // Same steps as createPzQrcode, but the url is encoded exactly as given, with no query
            // appended.
            BitMatrix bitMatrix = writer.encode(url, BarcodeFormat.QR_CODE, 150, 150);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            try {
                MatrixToImageWriter.writeToStream(bitMatrix, "PNG", outputStream);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return Base64.encode(outputStream.toByteArray());

        } catch (WriterException e) {
            e.printStackTrace();
        }

        return "";

    }

    /**
     * 创建二维码
     *
     * @param url
     * @param djId
     * @param mxid
     * @return
     */
    private String createMxQrcode(String url, String djId, String mxid) {
        QRCodeWriter writer = new QRCodeWriter();
        try {

            // mxid comes before djid in the query, so mxid 3 and djId 9 encode url?mxid=3&djid=9.
            BitMatrix bitMatrix = writer.encode(url + "?mxid=" + mxid + "&djid=" + djId,
                    BarcodeFormat.QR_CODE, 150, 150);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            try {
                MatrixToImageWriter.writeToStream(bitMatrix, "PNG", outputStream);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return Base64.encode(outputStream.toByteArray());

        } catch (WriterException e) {
            e.printStackTrace();
        }

        return "";

    }


    /**
     * 电子凭证
     *
     * @param url
     * @param scene
     * @param content
     * @return
     */
    @Override
    public String getQrStream(String url, String scene, String content, String username) {
        HttpURLConnection urlConn = null;
        BufferedReader in = null;
        try {
            // Each parameter is URL-encoded as UTF-8 so spaces and Chinese text survive in the
            // query string appended to the /Appuser/getMyORcodeStream path.
            URL requestUrl = new URL(url + "/Appuser/getMyORcodeStream?sc=" + URLEncoder.encode(scene, "UTF-8") + "&content="
                    + URLEncoder.encode(content, "UTF-8") + "&username=" + URLEncoder.encode(username, "UTF-8"));
            urlConn = (HttpURLConnection) requestUrl.openConnection();
            urlConn.setDoInput(true);
            urlConn.setRequestMethod("GET");//一定要大写
            urlConn.setUseCaches(false);
            urlConn.setRequestProperty("Charset", "utf-8");
            urlConn.setConnectTimeout(CONNECTION_TIMEOUT_INT);
            urlConn.setReadTimeout(READ_TIMEOUT_INT);

            //此处一定连接
            urlConn.connect();
            in = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
            String str;
            String reply = "";
            // Lines are joined with no separator, so a multi-line reply loses its line breaks; the
            // reader decodes with the platform default charset.
            while ((str = in.readLine()) != null) {
                reply += str;
            }
            return reply;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, from building the URL to reading the body, is logged and returns an
            // empty string.
            return "";
        } finally {
            // Runs on success and failure alike, so the connection is released and the reader
            // closed whichever path was taken.
            if (urlConn != null) {
                urlConn.disconnect();
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    public Bitmap stringtoBitmap(String str) {
        Bitmap bitmap = null;
        try {
            // 将字符串转换成Bitmap类型
            byte[] bitmapArray = Base64.decode(str);
            // A decode failure that throws leaves bitmap null, and an undecodable byte array also
            // yields null, so callers must check for null.
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }


    /*
     * 出库单
     */
    @Override
    public List<byte[]> getDj(String baseUrl, String djId, String fph, int sizeType) {
        HttpURLConnection urlConn = null;
        BufferedReader in = null;
        List<byte[]> list = new ArrayList<>();
        // A null djId returns an empty list before any request is made, which looks the same to
        // callers as a failed request.
        if (djId == null) {
            return list;
        }
        try {
            // djId and fph are placed as path segments as they stand, without URL encoding.
            URL url = new URL(baseUrl + "/admin/ncpsc/outdj/getDjxx/" + djId + "/" + fph);
            System.out.println(baseUrl + "/admin/ncpsc/outdj/getDjxx/" + djId + "/" + fph);
            urlConn = (HttpURLConnection) url.openConnection();  //获取URL连接
            urlConn.setDoInput(true);
            urlConn.setDoOutput(true);
            // Sent as a POST, but no request body is written; connect() issues the request and
            // getInputStream() reads the reply.
            urlConn.setRequestMethod("POST");
            urlConn.setUseCaches(false);
            urlConn.setRequestProperty("Charset", "utf-8");
            urlConn.setConnectTimeout(CONNECTION_TIMEOUT_INT);
            urlConn.setReadTimeout(READ_TIMEOUT_INT);
            urlConn.connect();
            in = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
            String str;
            String reply = "";
            while ((str = in.readLine()) != null) {
                reply += str;
            }

            // The whole reply is mapped to OutDjBean; invalid JSON, or a null bean or field used
            // below, ends in the catch block and an empty list.
            OutDjBean outDjBean = JSONObject.parseObject(reply, OutDjBean.class);

            PrinterWriter writer = null;
            // Only exactly 58 picks the 58 mm writer; any other value, such as 80 or 0, gets the
            // 80 mm writer.
            if (sizeType == 58) {
                writer = new PrinterWriter58mm(this.height, this.width);
            } else {
                writer = new PrinterWriter80mm(this.height, this.width);
            }

            writer.setAlignLeft();
            writer.printLine();
            writer.printLineFeed();
            writer.printLineFeed();

            //店铺名字
            writer.setAlignCenter();
            writer.setEmphasizedOn();
            // The store name uses font size 1, and size 0 is set again before the time line so
            // later text prints at normal size.
            writer.setFontSize(1);
            writer.print(outDjBean.getQymc());
            writer.printLineFeed();
            writer.setEmphasizedOff();
            writer.printLineFeed();

            // 时间
            Date now = new Date(System.currentTimeMillis());
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
            writer.setFontSize(0);
            writer.setAlignCenter();
            writer.print(dateFormat.format(now));
            writer.printLineFeed();

            writer.printLine();
            writer.printLineFeed();
            writer.setFontSize(0);
            writer.setAlignLeft();
            //发票号
            writer.print("订单编号：" + outDjBean.getFph().replace("NO", ""));
            writer.printLineFeed();
            writer.setAlignLeft();
            writer.print("商户编号: " + outDjBean.getQyid());
            writer.printLineFeed();
            writer.print("客户名称: " + outDjBean.getMerName());
            writer.printLineFeed();
            dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
            writer.print("销售日期: " + dateFormat.format(outDjBean.getEdate()));
            writer.printLineFeed();

            //联系人
            writer.print("联 系 人：" + outDjBean.getShlxr());
            writer.printLineFeed();
            //联系电话
            writer.print("联系电话：" + (outDjBean.getShdh()==null?"":outDjBean.getShdh()));

            writer.printLineFeed();

            writer.printLine();

            writer.printLineFeed();
            writer.setAlignLeft();
            writer.print("商品概况:");
            writer.printLineFeed();
            Double outSum = 0.0;
            // Each line item prints as its own block of indented lines followed by a blank line.
            for (OutdjMx mx : outDjBean.getOutMxList()) {
                writer.setAlignLeft();

                //商品
                writer.print("  商品：" + mx.getCpmc());
                writer.printLineFeed();

                //产地
                writer.print("  产地：" + mx.getSccd());
                writer.printLineFeed();

                //重量
                writer.print("  重量：" + mx.getNum() + "斤");
                writer.printLineFeed();
                //件数
                if (mx.getNtype().equals("1")) {
                    writer.print("  件数：" + mx.getBuy() + "" + (mx.getBzdw() == null ? "件" : mx.getBzdw()) + " 总押金：" + (mx.getBzyjnum() == null ? 0 : mx.getBzyjnum()) + "元");
                    writer.printLineFeed();
                }
                //单价
                writer.print("  单价：" + mx.getPrice() + "元");
                writer.printLineFeed();

                //小计
                writer.print("  小计：" + (mx.getZje() + (mx.getBzyjnum() == null ? 0 : mx.getBzyjnum())) + "元");
                writer.printLineFeed();

                writer.printLineFeed();

                outSum += (mx.getZje() + (mx.getBzyjnum() == null ? 0 : mx.getBzyjnum()));
            }

            writer.printLineFeed();

            writer.printLine();
            writer.printLineFeed();

            //合计
            writer.setAlignLeft();
            //应付总计
            writer.printInOneLine("应付总计：", outDjBean.getZje() + "元", 0);
            writer.printLine();
            writer.printLineFeed();

            //折让
            writer.setAlignLeft();
            // The subtraction is done in decimal, so a total of 120 with 100 settled prints "20元"
            // as the discount.
            writer.printInOneLine("折让金额：", java.math.BigDecimal.valueOf(outDjBean.getZje()).subtract(java.math.BigDecimal.valueOf(outDjBean.getJsje())).stripTrailingZeros().toPlainString() + "元", 0);
            writer.printLine();
            writer.printLineFeed();
            //实际结算
            writer.setAlignLeft();
            // The actual payment is the document's jsje, the same value subtracted in the discount
            // line above.
            writer.printInOneLine("实际支付：", outDjBean.getJsje() + "元", 0);
            writer.printLine();
            writer.printLineFeed();
            writer.setAlignCenter();
            //小票二维码 加行距
            writer.setAlignCenter();
            writer.print("---扫码查看电子凭证---");
            writer.printLineFeed();
            // Text so far is flushed as one chunk before the image, so the QR bytes sit between
            // text chunks in print order.
            list.add(writer.getDataAndReset());

            // The QR code, built at size 300, encodes the voucher page URL with the document id,
            // and getImageByte's chunks are appended in order.
            list.addAll(writer.getImageByte(QRCodeUtil.createQRCode(baseUrl + "/static/ncpsc/index.html#/pages/sh/qrcode/dzpz?id=" + outDjBean.getId(), 300)));
            writer.printLineFeed();
            writer.setAlignCenter();
            // The line feed and alignment after the image go out as their own short chunk before
            // the footer text.
            list.add(writer.getDataAndReset());

            writer.setAlignCenter();
            writer.print( "--" + outDjBean.getShichangName() + "--");
            writer.printLineFeed();
            writer.printLine();
            writer.printLineFeed();
            writer.setAlignCenter();
            writer.print("谢谢惠顾，欢迎再次光临！");
            writer.printLineFeed();
            // The partial cut is the last command, and getDataAndClose takes the final chunk and
            // ends the writer, so it is not used after this.
            writer.feedPaperCutPartial();
            list.add(writer.getDataAndClose());

            return list;
        } catch (Exception e) {
            e.printStackTrace();
            // Chunks built before a failure are dropped, so callers get either a full receipt or
            // nothing.
            return new ArrayList<>();
        } finally {
            if (urlConn != null) {
                urlConn.disconnect();
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    @Override
    public List<byte[]> getDjLl(String llUrl, String djId, String fph, int sizeType) {
        HttpURLConnection urlConn = null;
        BufferedReader in = null;
        List<byte[]> list = new ArrayList<>();
        if (djId == null) {
            return list;
        }
        try {
            // Every "ncpscmobile" in the base URL becomes "coldchain", so a base ending in
            // /ncpscmobile requests /coldchain/LlOutdj/getDjxx/{djId}/{fph}.
            URL url = new URL(llUrl.replace("ncpscmobile","coldchain") + "/LlOutdj/getDjxx/" + djId + "/" + fph);
            urlConn = (HttpURLConnection) url.openConnection();  //获取URL连接
            urlConn.setDoInput(true);
            urlConn.setDoOutput(true);
            urlConn.setRequestMethod("POST");
            urlConn.setUseCaches(false);
            urlConn.setRequestProperty("Charset", "utf-8");
            urlConn.setConnectTimeout(CONNECTION_TIMEOUT_INT);
            urlConn.setReadTimeout(READ_TIMEOUT_INT);
            urlConn.connect();
            in = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
            String str;
            String reply = "";
            while ((str = in.readLine()) != null) {
                reply += str;
            }

            OutDjBean outDjBean = JSONObject.parseObject(reply, OutDjBean.class);
            PrinterWriter writer = null;
            if (sizeType == 58) {
                writer = new PrinterWriter58mm(this.height, this.width);
            } else {
                writer = new PrinterWriter80mm(this.height, this.width);
            }
            writer.setAlignLeft();
            writer.printLine();
            writer.printLineFeed();
            writer.printLineFeed();

            //店铺名字
            writer.setAlignCenter();
            writer.setEmphasizedOn();
            writer.setFontSize(1);
            writer.print(outDjBean.getQymc());
            writer.printLineFeed();
            writer.setEmphasizedOff();
            writer.printLineFeed();

            // 时间
            Date now = new Date(System.currentTimeMillis());
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
            writer.setFontSize(0);
            writer.setAlignCenter();
            writer.print(dateFormat.format(now));
            writer.printLineFeed();

            writer.printLine();
            writer.printLineFeed();
            writer.setFontSize(0);
            writer.setAlignLeft();
            //发票号
            writer.print("订单编号：" + outDjBean.getFph());
            writer.printLineFeed();
            writer.setAlignLeft();
            writer.print("企业编号: " + outDjBean.getQyid());
            writer.printLineFeed();
            writer.print("客户名称: " + outDjBean.getMerName());
            writer.printLineFeed();
            dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
            writer.print("销售时间: " + dateFormat.format(outDjBean.getEdate()));
            writer.printLineFeed();

            //联系人
            writer.print("联 系 人：" + outDjBean.getShlxr());
            writer.printLineFeed();
            //联系电话
            writer.print("联系电话：" + (outDjBean.getShdh()==null?"":outDjBean.getShdh()));

            writer.printLineFeed();

            writer.printLine();

            writer.printLineFeed();
            writer.setAlignLeft();
            writer.print("商品概况:");
            writer.printLineFeed();
            Double outSum = 0.0;
            for (OutdjMx mx : outDjBean.getOutMxList()) {
                writer.setAlignLeft();

                //商品
                writer.print("  商品：" + mx.getCpmc());
                writer.printLineFeed();

                //产地
                writer.print("  产地：" + mx.getSccd());
                writer.printLineFeed();

                //数量
                writer.print("  数量：" + mx.getNum() + mx.getUnit());
                writer.printLineFeed();

                writer.printLineFeed();
            }
            writer.printLine();
            writer.printLineFeed();

            writer.setAlignCenter();
            //小票二维码 加行距
            writer.setAlignCenter();
            // Everything up to the item list is flushed as one chunk before the QR image is
            // appended.
            list.add(writer.getDataAndReset());

            // This QR code encodes the document number itself with the piao drawable as a logo, at
            // size 300; the logo bitmap is decoded from resources on each call.
            list.addAll(writer.getImageByte(QRCodeUtil.createQRCodeWithLogo(outDjBean.getFph(), 300,
                    BitmapFactory.decodeResource(context.getResources(), R.drawable.piao))));
            writer.printLineFeed();
            writer.setAlignCenter();
            // The label, market name, thanks line and cut all go into the final chunk taken by
            // getDataAndClose.
            writer.print("单据码");
            writer.printLineFeed();
            writer.setAlignCenter();
            writer.print( "--" + outDjBean.getShichangName() + "--");
            writer.printLineFeed();
            writer.printLine();
            writer.printLineFeed();
            writer.setAlignCenter();
            writer.print("谢谢惠顾，欢迎再次光临！");
            writer.printLineFeed();
            writer.feedPaperCutPartial();
            list.add(writer.getDataAndClose());

            return list;
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        } finally {
            if (urlConn != null) {
                urlConn.disconnect();
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    @Override
    public List<byte[]> getPrintData(int sizeType) {

        // Table number and order number are fixed literals used only to fill the sample receipt.
        String dnumber = "A3";
        String ordernumber = "546545645465456454";
        List<byte[]> list = new ArrayList<>();


        try {
            PrinterWriter writer = null;
            if (sizeType == 58) {
                writer = new PrinterWriter58mm(this.height, this.width);
            } else {
                writer = new PrinterWriter80mm(this.height, this.width);
            }

            writer.setAlignCenter();
            // The center-alignment command is flushed as its own chunk first, so the demo image
            // that follows prints centered.
            list.add(writer.getDataAndReset());
            list.addAll(writer.getImageByte(context.getResources(), R.drawable.demo));
            writer.setAlignLeft();

            writer.printLine();
            writer.printLineFeed();

            writer.printLineFeed();

            //店铺名字
            writer.setAlignCenter();
            writer.setEmphasizedOn();
            writer.setFontSize(1);
            writer.print("好吃点你就多吃点");
            writer.printLineFeed();
            writer.setEmphasizedOff();
            writer.printLineFeed();


            writer.printLineFeed();
            writer.setFontSize(0);
            writer.setAlignCenter();
            writer.print("订单编号：" + ordernumber);
            writer.printLineFeed();


            // 时间
            Date now = new Date(System.currentTimeMillis());
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
            writer.setAlignCenter();
            writer.print(dateFormat.format(now));
            writer.printLineFeed();

            writer.printLine();
            writer.printLineFeed();

            writer.setAlignLeft();
            writer.print("订单状态: 已接单");
            writer.printLineFeed();
            writer.print("用户昵称: " + "周末先生");
            writer.printLineFeed();
            //就餐人数
            writer.print("用餐人数: " + 10 + "人");
            writer.printLineFeed();
            //桌号
            writer.print("用餐桌号:" + dnumber + "号桌");
            writer.printLineFeed();
            writer.print("预定时间：" + "2017-10-1 17：00");
            writer.printLineFeed();
            writer.print("预留时间：" + "30分钟");
            writer.printLineFeed();
            writer.print("联系方式：" + "18" + "094111545454");

            writer.printLineFeed();

            writer.printLine();
            writer.printLineFeed();
            writer.setAlignLeft();
            writer.print("备注：" + "记得留位置");
            writer.printLineFeed();

            writer.printLine();
            writer.printLineFeed();
            //菜品列表格式

            writer.setAlignCenter();
            writer.print("菜品信息");
            writer.printLineFeed();

            //菜品列表格式
            writer.setAlignCenter();
            // The three-column header uses the same printInOneLine form as the dish rows below so
            // the columns line up.
            writer.printInOneLine("菜名", "数量", "单价", 0);
            writer.printLineFeed();

            // Prints three identical dish rows.
            for (int i = 0; i < 3; i++) {
                writer.printInOneLine("干锅包菜", "X" + 3, "￥" + 30, 0);
                writer.printLineFeed();
            }
            writer.printLineFeed();
            writer.printLine();
            writer.printLineFeed();
            //合计
            writer.setAlignLeft();
            writer.printInOneLine("菜品总额：", "￥" + 100, 0);
            //合计
            writer.setAlignLeft();
            writer.printInOneLine("优惠金额：", "￥0.00", 0);
            writer.printLineFeed();

            //合计
            writer.setAlignLeft();
            writer.printInOneLine("订金/退款：", "￥0.00", 0);
            writer.printLineFeed();

            //合计
            writer.setAlignLeft();
            writer.printInOneLine("总计金额：", "￥" + 90, 0);
            writer.printLineFeed();
            writer.printLine();
            writer.printLineFeed();

            writer.setAlignCenter();
            writer.print("谢谢惠顾，欢迎再次光临！");
            writer.printLineFeed();
            writer.printLineFeed();
            writer.printLineFeed();
            writer.feedPaperCutPartial();
            list.add(writer.getDataAndClose());

            return list;
        } catch (Exception e) {
            // Any exception returns an empty list without logging, unlike the network methods.
            return new ArrayList<>();
        }

    }


    @Override
    public String getQrStreamTxt(String url, String content, int type) {
        // Returns the url argument as given; content and type do not change the result.
        return url;
    }
}
