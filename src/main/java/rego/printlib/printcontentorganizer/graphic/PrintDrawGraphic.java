/*
 * Draws print content into a white bitmap whose width and height are rounded up to multiples of 24
 * dots, then turns that bitmap into printer byte commands. Callers get the shared instance from
 * GetInterfaceObject, which also clears it. They then draw on the public canvas, may rotate
 * regions or set a rotation, and finally call GetBuffer or GetBuffer1. Both of those run
 * JoinBitmap to rotate and stretch, reduce the pixels to a 0/1 grid (GetBuffer1 with error
 * diffusion), and pass the grid to the encoder chosen by version. A separate path uses DrawPDF to
 * render a PDF page slice and store its parameters; GetBuffer2 then walks the page in tenth-page
 * slices and sends each 24-row band through PageModulesNone. The fields x, y, threshold, mMatrix,
 * next and the PDF fields carry state between these calls, so their setters must run before the
 * buffer methods that read them.
 */
package rego.printlib.printcontentorganizer.graphic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.vudroid.pdfdroid.codec.PdfContext;
import org.vudroid.pdfdroid.codec.PdfDocument;
import org.vudroid.pdfdroid.codec.PdfPage;

import rego.printlib.export.preDefiniation;
import rego.printlib.printcontentorganizer.pageprint.PageModulesNone;
import rego.printlib.printdeviceorganizer.interacion.PortObjects;
import rego.printlib.printutil.Utils;

/********************************************************************************
  <图形打印基础绘图类>

     说明：
     1、通过该类能够实现在指定大小的空间上绘制打印内容
     2、该类为单体对象
     3、实现位图到打印指令的格式转换

*********************************************************************************/

public class PrintDrawGraphic {
    /*Bit位图对象*/
    public Bitmap mBK_bmp;//默认背景位图
    public Canvas mBK_Canvas;/*Canvas*/
    public Path mBK_Path;/*绘图路径*/
    public Bitmap mBK_Rotatewhite;//旋转区块的底图
    public Bitmap mBK_Rotate;//旋转后的区块位图
    private Bitmap mAfterRotateBMP;//旋转后默认背景位图
    private Matrix mMatrix;//旋转矩阵
    /**
     * The one shared instance. GetInterfaceObject replaces it only when the size or stretch
     * changes, a PDF path has been stored, or the background bitmap is missing; otherwise it is
     * reused and cleared.
     */
    private static PrintDrawGraphic mGraphicObject;//单体对象
    /**
     * After GetInterfaceObject this is a multiple of 24, so every 24-row band the encoders read
     * lies inside the bitmap.
     */
    private int mBitWidth = 0;/*图片宽度*/
    private int mBitHeight = 0;/*图片高度*/
    private int x = 0;//起始坐标X
    private int y = 0;//起始坐标Y
    /**
     * JoinBitmap multiplies the bitmap by these factors, and GetPosX/GetPosY divide by them, so
     * positions given in printed dots land correctly after scaling.
     */
    private float mXStretch = 1.0f;//X轴拉伸因子
    private float mYStretch = 1.0f;//Y轴拉伸因子
    /**
     * Compared against a 0–255 gray value: GetBuffer1 marks a dot when gray is not above it,
     * GetBuffer2 when gray is at most it. GetBuffer ignores this field and uses its own fixed
     * cutoff.
     */
    private int threshold = 128;//黑点阈值，灰度不超过该值的点为黑点
    float pdfHeight = 0.0f;

    /**
     * @param width  绘图空间宽度
     * @param height 绘图空间可视高度
     */
    private PrintDrawGraphic(int width, int height, float xS, float yS) {
        mBitWidth = width;
        mBitHeight = height;
        mXStretch = xS;//X轴拉伸因子
        mYStretch = yS;//Y轴拉伸因子
        // The canvas created next draws into this bitmap. When DrawPDF later assigns a rendered
        // page to mBK_bmp, the canvas stays bound to the earlier bitmap.
        mBK_bmp = Bitmap.createBitmap(mBitWidth, mBitHeight, Bitmap.Config.ARGB_4444);
        mBK_Canvas = new Canvas(mBK_bmp);
        mBK_Path = new Path();
    }

    /**
     * @param width
     * @param height
     * @param xS
     * @param yS
     * @return 返回单体对象
     */
    public static PrintDrawGraphic GetInterfaceObject(int width, int height, float xS, float yS) {
        // Rounds width up to a multiple of 24, e.g. 100 + 23 = 123, and 123 / 24 * 24 = 120.
        // Height is rounded the same way, so the comparison below uses the rounded values.
        width = width + (24 - 1);
        width = width / 24 * 24;
        height = height + (24 - 1);
        height = height / 24 * 24;
        // A stored PDF path alone forces a new instance. This drops the PDF bitmap and state that
        // DrawPDF left behind.
        if (mGraphicObject == null || mGraphicObject.mBitWidth != width || mGraphicObject.mBitHeight != height || mGraphicObject.pathR != null
                || mGraphicObject.mBK_bmp == null || mGraphicObject.mXStretch != xS || mGraphicObject.mYStretch != yS)
            mGraphicObject = new PrintDrawGraphic(width, height, xS, yS);
        // Runs for reused instances as well, so anything drawn on the previous page is wiped
        // before the caller draws again.
        mGraphicObject.mBK_Canvas.drawRGB(255, 255, 255);
        mGraphicObject.DrawBackGround(mGraphicObject.mBitWidth, mGraphicObject.mBitHeight);
        // Clears any rotation from earlier use. JoinBitmap rotates only when SetRotate is called
        // after this.
        mGraphicObject.mMatrix = null;
        return mGraphicObject;
    }

    /**
     * @param posx
     */
    public int GetPosX(float posx) {
        // Converts a printed-dot position into bitmap space. With mXStretch 2.0, posx 100 gives
        // 50, and JoinBitmap's ×2 scale puts it back at 100. The cast truncates fractions.
        return (int) (posx / mXStretch);
    }

    /**
     * @param posy
     * @return
     */
    public int GetPosY(float posy) {
        return (int) (posy / mYStretch);
    }

    /**
     * @param x 绘图起始坐标 x
     * @param y 绘图起始坐标 y
     * @return
     */
    public boolean SetPosition(int x, int y) {
        // Only the text headers of versions 3 and 9 read these coordinates; the other encoders
        // ignore them. Always returns true.
        this.x = x;
        this.y = y;
        return true;
    }

    /**
     * @param Angle 旋转角度
     * @return
     */
    public boolean SetRotate(preDefiniation.RotatAngle Angle) {
        // Each call replaces the previous matrix rather than adding to it. postRotate takes
        // degrees, and JoinBitmap applies the matrix to the whole background.
        mMatrix = new Matrix();
        mMatrix.postRotate(Angle.getValue());
        return true;
    }

    /**
     * @param Threshold 黑点阈值
     * @return
     */
    public boolean SetThreshold(int Threshold) {
        // No range check is made. Values at or above 255 make nearly every pixel a dot, and
        // negative values make none.
        threshold = Threshold;
        return true;
    }

    /**
     * 将指定区域旋转后绘回背景位图
     */
    public boolean CreateRotateBlock(int x, int y, int width, int height, int Angle) {

        Matrix mymatrix;
        mymatrix = new Matrix();
        mymatrix.postRotate(Angle);
        // Copies the region rotated about its origin. For 90 or 270 degrees the copy has width and
        // height swapped. The region must lie inside mBK_bmp, or createBitmap throws
        // IllegalArgumentException.
        mBK_Rotate = Bitmap.createBitmap(mBK_bmp, x, y, width, height, mymatrix, true);
        mBK_Rotatewhite = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        // The white block covers exactly the original region, so unrotated content is erased
        // before the rotated copy is drawn at the same top-left corner. Parts of a swapped-size
        // copy can extend past the cleared area.
        mBK_Rotatewhite.eraseColor(Color.WHITE);
        mBK_Canvas.drawBitmap(mBK_Rotatewhite, x, y, null);
        mBK_Canvas.drawBitmap(mBK_Rotate, x, y, null);
        return true;
    }

    /**
     * 对背景位图进行旋转和拉伸
     */
    public void JoinBitmap() {
        // Applies the rotation from SetRotate, or none when mMatrix is null. All later conversion
        // reads mAfterRotateBMP, never mBK_bmp, so this must run first.
        mAfterRotateBMP = Bitmap.createBitmap(mBK_bmp, 0, 0, mBK_bmp.getWidth(), mBK_bmp.getHeight(), mMatrix, true);
        int width = mAfterRotateBMP.getWidth();
        int height = mAfterRotateBMP.getHeight();
        // Scaling is skipped when both factors are 1. Otherwise, for example, a 240-wide bitmap
        // with mXStretch 2.0 becomes 480 wide.
        if (mXStretch != 1.0f || mYStretch != 1.0f) {
            Matrix tmpmatrix = new Matrix();
            tmpmatrix.postScale(mXStretch, mYStretch);
            mAfterRotateBMP = Bitmap.createBitmap(mAfterRotateBMP, 0, 0, width, height, tmpmatrix, true);
        }
        return;
    }

    /**
     * @param argb
     * @param red
     * @param green
     * @param blue
     * @param percent
     * @return
     */
    public int error(int argb, int red, int green, int blue, int percent) {
        // Adds percent/16 of each channel error to the neighbour's channel, as in Floyd–Steinberg
        // weights. Example: neighbour red 100, error -55, percent 7 gives -385/16 = -24 after Java
        // truncation, so red becomes 76.
        red = ((argb >> 16) & 0xff) + red * percent / 16;
        green = ((argb >> 8) & 0xff) + green * percent / 16;
        blue = (argb & 0xff) + blue * percent / 16;
        // Clamps each channel to 0–255 so accumulated errors cannot wrap into other channels when
        // packed.
        red = red > 255 ? 255 : red;
        red = red < 0 ? 0 : red;
        green = green > 255 ? 255 : green;
        green = green < 0 ? 0 : green;
        blue = blue > 255 ? 255 : blue;
        blue = blue < 0 ? 0 : blue;
        // Alpha is forced to opaque whatever the neighbour had before.
        return (0xFF000000) | (red << 16) | (green << 8) | (blue);
    }

    //去除字节数组左边的空列（offset之前为命令头），全空时返回null
    private byte[] getLeftEmptyPos(byte[] b, int x, int y, int offset) {
        // The layout is offset header bytes, then y rows of x bytes each. len counts leading
        // byte-columns that are zero in every row.
        int len = 0;
        for (int i = 0; i < x; i++) {
            for (int j = 0; j < y; j++) {
                if (b[j * x + offset + i] == 0) continue;
                // When the first column already has data, the same array is returned and no copy
                // is made.
                if (len == 0) return b;
                byte[] buffer;
                // Only the pixel rows are copied. The first offset bytes of the new array stay
                // zero, and GetBuffer2 fills them afterwards.
                buffer = new byte[offset + (y * (x - len))];
                int len1 = offset;
                for (int r = 0; r < y; r++) {
                    for (int c = len; c < x; c++) {
                        buffer[len1] = b[r * x + offset + c];
                        len1++;
                    }
                }
                return buffer;
            }
            len++;
        }

        // Every column was zero.
        return null;
    }

    //去除字节数组右边的空列（offset之前为命令头），全空时返回null
    private byte[] getRightEmptyPos(byte[] b, int x, int y, int offset) {
        // Same layout as the left version, scanned from the rightmost byte-column inward.
        int len = 0;
        for (int i = x - 1; i >= 0; i--) {
            for (int j = 0; j < y; j++) {
                if (b[j * x + offset + i] == 0) continue;
                if (len == 0) return b;
                byte[] buffer;
                // Keeps the first x - len bytes of each row; the header bytes are again left zero.
                buffer = new byte[offset + (y * (x - len))];
                int len1 = offset;
                for (int r = 0; r < y; r++) {
                    for (int c = 0; c < x - len; c++) {
                        buffer[len1] = b[r * x + offset + c];
                        len1++;
                    }
                }
                return buffer;
            }
            len++;
        }

        return null;
    }

    //判断字节数组第y行是否为空行
    private boolean getTopEmptyPos(byte[] b, int y, int x, int offset) {
        // Checks whether row y, x bytes wide after the offset header, is entirely zero.
        for (int i = 0; i < x; i++)
            if (b[y * x + offset + i] == 0) continue;
            else return false;

        return true;
    }

    /**
     * Re-renders the stored PDF page over rectR using the path, page and width saved by DrawPDF,
     * and replaces mBK_bmp with the result. GetBuffer2 calls it for each new slice.
     */
    public int DrawPDF1(RectF rectR) {
        int result = -1;
        try {
            // With no stored path nothing is rendered, yet the method still reaches the end and
            // returns 1.
            if (pathR != null) {
                PdfContext mPdfContext;
                mPdfContext = new PdfContext();
                PdfDocument doc = (PdfDocument) mPdfContext.openDocument(pathR);
                PdfPage page = (PdfPage) doc.getPage(pagestartR);
                float heightRatio = rectR.bottom - rectR.top;
                float pagebheight = page.getHeight() * heightRatio;
                float widthRatio = rectR.right - rectR.left;
                float pagewidth = page.getWidth() * widthRatio;
                // Scales the rendered width to the printer width. Example: page width 600 at full
                // width ratio and printerWideR 1200 give 2.0, so a 0.1 slice of an 800-high page
                // becomes 160 pixels tall.
                float pageBiasK = printerWideR / pagewidth;
                mBK_bmp = page.renderBitmap((int) (pagewidth * pageBiasK), (int) (pagebheight * pageBiasK), rectR);
                // The page, document and context are released only when rendering produced a
                // bitmap.
                if (mBK_bmp != null) {
                    page.recycle();
                    doc.recycle();
                    mPdfContext.recycle();

                }
            }
        } catch (Exception e) {
            // Any exception or error returns -1, and GetBuffer2 treats that as the end of the
            // page.
            return result;
        } catch (Throwable e) {
            return result;
        }
        return 1;
    }

    /**
     * 分段渲染PDF页面，每满24行点阵（跳过顶部空行、去除左右空列）组成一段发送到打印机
     *
     * @return 始终返回null
     */
    public byte[] GetBuffer2(int version, PortObjects portObjects, int MachineID) {
        // A 53-byte job header. Indexes 45–46, after 0x1B 0x28 0x56 0x02 0x00, get the band's
        // vertical position, and indexes 49–50, after 0x1B 0x24, get its horizontal dot offset.
        // Both are low byte first.
        byte[] command = new byte[]{
                0x1B, 0x40,//复位打印机

                0x1B, 0x28, 0x47,
                0x01, 0x00, 0x01,

                0x1B, 0x28, 0x55,
                0x01, 0x00, 0x0A,

                0x1B, 0x72, 0x00,

                0x1B, 0x19, 0x30,

                0x1B, 0x28, 0x43,//分页设置
                0x02, 0x00, 0x66, 0x10,

                0x1B, 0x28, 0x63,//页宽设置
                0x04, 0x00, 0x00, 0x00, 0x66, 0x10,

                0x0D,

                0x1B, 0x72, 0x00,

                0x1B, 0x28, 0x56,//设置打印高度
                0x02, 0x00, 0x00, 0x00,

                0x1B, 0x24, 0x00, 0x00,//水平坐标

                0x00, 0x00
        };
        int row = 0;
        // An 11-byte position block used for every band after the first. Indexes 5–6 hold the
        // vertical position and 9–10 the horizontal offset, matching the tail of the full header.
        byte[] buffer1 = new byte[]{
                0x1B, 0x28, 0x56,//设置打印高度
                0x02, 0x00, 0x00, 0x00,

                0x1B, 0x24, 0x00, 0x00//水平坐标

        };

        // Without a rendered bitmap nothing is sent and null is returned.
        if (mBK_bmp != null) {
            mBK_bmp.getHeight();
            int width = mBK_bmp.getWidth();

            // Rounds up to whole bytes, e.g. width 1203 gives 1210 / 8 = 151 bytes per row.
            int bytesPerRow = (width + (8 - 1)) / 8;//每行字节数
            // Eight-byte band header. Indexes 6–7 are overwritten per band with the dot width left
            // after trimming.
            byte[] hcmd = new byte[]{
                    0x1B,//打印命令引导符
                    0x2E,//数据头标志
                    0x00,//
                    0x0A,//设定竖向采集点点距
                    0x0A,//设定横向采集点点距
                    0x18,//单位数据，24行
                    (byte) ((bytesPerRow * 8) % 256),//横向点数低8位
                    (byte) ((bytesPerRow * 8) / 256),//横向点数高8位
            };
            // One band is 24 rows of packed pixel bytes.
            int bandLen = bytesPerRow * 24;
            // The first band reserves 61 leading bytes: the 53-byte job header plus the 8-byte
            // band header.
            byte[] hexbuffer = new byte[bandLen + 61];
            ArrayList<byte[]> list = new ArrayList<byte[]>();
            // The header length in front of the band data: 61 for the first band, 19 (11 + 8) for
            // the later ones.
            int init = 61;//数据前命令头长度
            int line = 0;
            // While true, fully empty rows are not stored. They only add to emptyLines, so each
            // band starts at its first inked row.
            boolean topEmpty = true;
            // Running vertical dot position of the next band on the page. It gains the skipped
            // empty rows plus 24 for each band sent.
            int init_line = 0;
            int emptyLines = 0;
            // The loop runs only if DrawPDF left next true, which happens when it sliced the page.
            // Otherwise only the closing send below happens.
            while (next) {
                // Read on each pass because DrawPDF1 and the padding step replace mBK_bmp with a
                // new slice.
                int height = mBK_bmp.getHeight();
                // row restarts at 0 for each new slice, while line and hexbuffer carry a partial
                // band across slices.
                for (; row < height; row++) {
                    for (int w1 = 0; w1 < width; w1++) {
                        int pixels = mBK_bmp.getPixel(w1, row);
                        double red = (pixels & 0xff0000) >> 16;//计算Red
                        double green = (pixels & 0xff00) >> 8;//计算Green
                        double blue = pixels & 0xff;//计算Blue
                        // Luminance-weighted gray. Example: pure red (255,0,0) gives 76, which is
                        // at most 128, so it prints as a dot.
                        int dot = (int) (red * 0.3 + green * 0.59 + blue * 0.11) <= threshold ? 1 : 0;//灰度值
                        int index = line * bytesPerRow + init + w1 / 8;
                        // Packs pixels most significant bit first; pixel 10 goes to byte 1, bit 5.
                        // The OR keeps the bits already set for the same byte.
                        hexbuffer[index] = (byte) (dot << (7 - w1 % 8) | hexbuffer[index]);
                    }
                    // An empty top row leaves line unchanged, so the next row is written into the
                    // same all-zero slot.
                    if (topEmpty) {
                        //跳过顶部空行
                        if (getTopEmptyPos(hexbuffer, line, bytesPerRow, init)) {
                            emptyLines++;
                        } else {
                            line++;
                            topEmpty = false;
                        }
                    } else {
                        line++;
                    }
                    // A band is complete once 24 stored rows have filled the buffer.
                    if (line != 0 && line % 24 == 0) {
                        // Each band is sent in its own list.
                        list = new ArrayList<byte[]>();
                        // Cannot return null here: the band's first row was stored only because it
                        // had a dot.
                        byte[] leftBuffer = getLeftEmptyPos(hexbuffer, bytesPerRow, 24, init);
                        // Removed bytes divided by 24 rows gives trimmed byte-columns, and times 8
                        // gives dots. Example: 3 empty byte-columns remove 72 bytes, and 72 × 8 /
                        // 24 = 24 dots.
                        int xPos = (bandLen + init - leftBuffer.length) * 8 / 24;
                        // The row width passed in is the byte width left after left trimming, so
                        // right trimming works on the already narrowed rows.
                        byte[] Buffer2 = getRightEmptyPos(leftBuffer, (leftBuffer.length - init) / 24, 24, init);
                        // Remaining bytes per row times 8 gives the band's dot width, e.g. 100
                        // bytes per row gives 800 dots, or 0x20 and 0x03.
                        hcmd[6] = (byte) ((Buffer2.length - init) * 8 / 24 % 256);
                        hcmd[7] = (byte) ((Buffer2.length - init) * 8 / 24 / 256);
                        // Skipped empty rows move this band down the page.
                        init_line += emptyLines;
                        Log.d("pdf", "" + init_line);
                        // A header length of 19 means this is a later band, so only the short
                        // position block and band header are copied in. The first band gets the
                        // full 53-byte job header.
                        if (init == 19) {
                            buffer1[5] = (byte) (init_line % 256);
                            buffer1[6] = (byte) (init_line / 256);
                            buffer1[9] = (byte) (xPos % 256);
                            buffer1[10] = (byte) (xPos / 256);
                            for (int k = 0; k < 11; k++)
                                Buffer2[k] = buffer1[k];
                            for (int k = 0; k < 8; k++)
                                Buffer2[11 + k] = hcmd[k];
                        } else {
                            command[45] = (byte) (init_line % 256);
                            command[46] = (byte) (init_line / 256);
                            command[49] = (byte) (xPos % 256);
                            command[50] = (byte) (xPos / 256);
                            for (int k = 0; k < 53; k++)
                                Buffer2[k] = command[k];
                            for (int k = 0; k < 8; k++)
                                Buffer2[53 + k] = hcmd[k];
                        }
                        if (init == 19) {
                            buffer1[5] = (byte) (init_line % 256);
                            buffer1[6] = (byte) (init_line / 256);
                            buffer1[9] = (byte) (xPos % 256);
                            buffer1[10] = (byte) (xPos / 256);
                            for (int k = 0; k < 11; k++)
                                Buffer2[k] = buffer1[k];
                            for (int k = 0; k < 8; k++)
                                Buffer2[11 + k] = hcmd[k];
                        } else {
                            command[45] = (byte) (init_line % 256);
                            command[46] = (byte) (init_line / 256);
                            command[49] = (byte) (xPos % 256);
                            command[50] = (byte) (xPos / 256);
                            for (int k = 0; k < 53; k++)
                                Buffer2[k] = command[k];
                            for (int k = 0; k < 8; k++)
                                Buffer2[53 + k] = hcmd[k];
                        }
                        list.add(Buffer2);
                        //发送
                        PageModulesNone pageModule = new PageModulesNone(portObjects, list);
                        // Each full band is sent to the printer right away instead of building the
                        // whole page in memory.
                        pageModule.SendPage(MachineID);
                        // Advances past the 24 rows just sent.
                        init_line += 24;
                        // Later bands reserve only 19 header bytes, and the reset flags make the
                        // next band skip its own leading empty rows.
                        hexbuffer = new byte[bandLen + 19];
                        line = 0;
                        init = 19;
                        topEmpty = true;
                        emptyLines = 0;
                    }
                }
                //下移0.1页继续渲染
                rectR.top += 0.1f;
                // After top moves down a tenth of the page, it is clamped to the page edge at 1.
                if (rectR.top > 1)
                    rectR.top = 1;
                // bottom holds the lower edge requested in DrawPDF. Slicing continues while the
                // new top is still above it, with each slice at most 0.1 tall.
                if (bottom > rectR.top) {
                    next = true;
                    rectR.bottom = rectR.top + 0.1f;
                    if (rectR.bottom > 1)
                        rectR.bottom = 1;
                } else {
                    next = false;
                }
                // Re-renders the new slice even when next was just cleared. A failed render ends
                // the loop.
                if (DrawPDF1(rectR) != 1)
                    next = false;
                row = 0;
                if (!next && line != 0) {//最后不足24行：补空白行再走一遍，凑成一段发送
                    mBK_bmp = Bitmap.createBitmap(width, 24 - line, Bitmap.Config.ARGB_4444);
                    mBK_bmp.eraseColor(Color.WHITE);
                    next = true;
                }
            }

            //最后一段已在上面发出
            list.add(new byte[]{});
            //发送
            PageModulesNone pageModule = new PageModulesNone(portObjects, list);
            // Sends the current list with an empty array appended, after the band loop has ended.
            pageModule.SendPage(MachineID);
            // The rendered bitmap is released and the field cleared, so a later GetBuffer2 without
            // a new DrawPDF finds nothing to send.
            if (mBK_bmp != null && !mBK_bmp.isRecycled()) {
                mBK_bmp.recycle();
                mBK_bmp = null;
                System.gc();
            }
            // Always null: the data has already gone to the port.
            return null;
        }

        return null;
    }

    public byte[] GetBuffer1(int version) {
        // Rotation and stretch are applied first. The dithering below writes error values into
        // mAfterRotateBMP, so the pixels read later include errors from earlier pixels.
        JoinBitmap();
        int[][] iTB_PrintBuffer;
        byte[] buffer;
        int height;
        int width;
        if (mAfterRotateBMP != null) {
            height = mAfterRotateBMP.getHeight();
            width = mAfterRotateBMP.getWidth();
            // Rows are rounded up to a multiple of 24. Extra rows stay 0 (no dot), so encoders
            // reading full 8- or 24-row bands stay in bounds.
            iTB_PrintBuffer = new int[(height + (24 - 1)) / 24 * 24][width];
            for (int h = 0; h < height; h++) {
                // Serpentine scan: even rows go left to right and odd rows right to left. This
                // alternates the direction of error spread.
                if (h % 2 == 0)//双向图片点变换处理
                {
                    for (int w = 0; w < width; w++) {
                        int pixels = mAfterRotateBMP.getPixel(w, h);
                        int red = (pixels & 0xff0000) >> 16;//计算Red
                        int green = (pixels & 0xff00) >> 8;//计算Green
                        int blue = pixels & 0xff;//计算Blue
                        // Integer gray with rounding. Example: (200,200,200) gives
                        // (6000+11800+2200+50)/100 = 200, which is above 128, so the pixel stays
                        // white.
                        if ((int) (red * 30.0f + green * 59.0f + blue * 11.0f + 50.0f) / 100 > threshold) {//灰度值
                            // For a white result the error is the channel minus 255, e.g. 200 -
                            // 255 = -55, which darkens the neighbours.
                            red -= 255;
                            green -= 255;
                            blue -= 255;
                        } else {
                            // For a dot the channels stay as they are, so the full value counts as
                            // positive error, which brightens the neighbours.
                            iTB_PrintBuffer[h][w] = 1;
                        }
                        {//实施抖动，向周围散发误差
                            // Weights out of 16 for this direction: 7 ahead on the same row, 3
                            // below-behind, 5 directly below and 1 below-ahead. Each is skipped at
                            // the bitmap edge.
                            if (h + 1 < height) {
                                if (w - 1 >= 0) {
                                    int neighbour = mAfterRotateBMP.getPixel(w - 1, h + 1);
                                    mAfterRotateBMP.setPixel(w - 1, h + 1, error(neighbour, red, green, blue, 3));
                                }
                            }
                            if (w + 1 < width) {
                                int neighbour = mAfterRotateBMP.getPixel(w + 1, h);
                                mAfterRotateBMP.setPixel(w + 1, h, error(neighbour, red, green, blue, 7));
                            }
                            if (h + 1 < height) {
                                int neighbour = mAfterRotateBMP.getPixel(w, h + 1);
                                mAfterRotateBMP.setPixel(w, h + 1, error(neighbour, red, green, blue, 5));
                            }
                            if (h + 1 < height && w + 1 < width) {
                                int neighbour = mAfterRotateBMP.getPixel(w + 1, h + 1);
                                mAfterRotateBMP.setPixel(w + 1, h + 1, error(neighbour, red, green, blue, 1));
                            }
                        }
                    }

                } else {
                    // Odd rows run right to left, so "ahead" is the left neighbour.
                    for (int w = width - 1; w >= 0; w--) {
                        int pixels = mAfterRotateBMP.getPixel(w, h);
                        int red = (pixels & 0xff0000) >> 16;//计算Red
                        int green = (pixels & 0xff00) >> 8;//计算Green
                        int blue = pixels & 0xff;//计算Blue
                        if ((int) (red * 30.0f + green * 59.0f + blue * 11.0f + 50.0f) / 100 > threshold) {//灰度值
                            red -= 255;
                            green -= 255;
                            blue -= 255;
                        } else {
                            iTB_PrintBuffer[h][w] = 1;
                        }
                        {//散发将周围现有像素误差
                            if (h + 1 < height) {
                                if (w - 1 >= 0) {
                                    int neighbour = mAfterRotateBMP.getPixel(w - 1, h + 1);
                                    // The mirrored weights: 1 goes down-left and 3 down-right,
                                    // matching the reversed scan direction.
                                    mAfterRotateBMP.setPixel(w - 1, h + 1, error(neighbour, red, green, blue, 1));
                                }
                            }
                            if (w - 1 >= 0) {
                                int neighbour = mAfterRotateBMP.getPixel(w - 1, h);
                                mAfterRotateBMP.setPixel(w - 1, h, error(neighbour, red, green, blue, 7));
                            }
                            if (h + 1 < height) {
                                int neighbour = mAfterRotateBMP.getPixel(w, h + 1);
                                mAfterRotateBMP.setPixel(w, h + 1, error(neighbour, red, green, blue, 5));
                            }
                            if (h + 1 < height && w + 1 < width) {
                                int neighbour = mAfterRotateBMP.getPixel(w + 1, h + 1);
                                mAfterRotateBMP.setPixel(w + 1, h + 1, error(neighbour, red, green, blue, 3));
                            }
                        }
                    }
                }
            }
        } else {
            // With no rotated bitmap the encoders get a null grid and zero size.
            iTB_PrintBuffer = null;
            width = 0;
            height = 0;
        }
        // Versions 1–6 each select their encoder. Any other value, including 0, falls through to
        // the version 9 text format.
        if (version == 1) {
            buffer = GetVerion1Cmds(iTB_PrintBuffer, width, height);
        } else if (version == 2) {
            buffer = GetVerion2Cmds(iTB_PrintBuffer, width, height);
        } else if (version == 3) {
            buffer = GetVerion3Cmds(iTB_PrintBuffer, width, height);
        } else if (version == 4) {
            buffer = GetVerion4Cmds(iTB_PrintBuffer, width, height);
        } else if (version == 6) {
            buffer = GetVerion6Cmds(iTB_PrintBuffer, width, height);
        } else if (version == 5) {
            buffer = GetVerion5Cmds(iTB_PrintBuffer, width, height);
        } else buffer = GetVerion9Cmds(iTB_PrintBuffer, width, height);
        return buffer;
    }

    /**
     * @param version 打印指令版本
     * @return
     */
    public byte[] GetBuffer(int version) {
        // Same preparation as GetBuffer1, but thresholds each pixel without dithering.
        JoinBitmap();
        int[][] iTB_PrintBuffer;
        byte[] buffer;
        int height;
        int width;
        if (mAfterRotateBMP != null) {
            height = mAfterRotateBMP.getHeight();
            width = mAfterRotateBMP.getWidth();
            // Rounded to a multiple of 24 so band encoders can read whole bands; the added rows
            // stay 0.
            int fullHeight = (height + (24 - 1)) / 24 * 24;
            iTB_PrintBuffer = new int[fullHeight][width];
            Log.d("REGOLIB", "Pic width" + ": " + width + " " + "Pic height" + ": " + height + "" + fullHeight + "" + width);
            // Column-major scan. The order does not matter because each pixel is decided on its
            // own.
            for (int w = 0; w < width; w++) {
                for (int h = 0; h < height; h++) {
                    int pixels = mAfterRotateBMP.getPixel(w, h);
                    double red = (pixels & 0xff0000) >> 16;//计算Red
                    double green = (pixels & 0xff00) >> 8;//计算Green
                    double blue = pixels & 0xff;//计算Blue
                    // A green-heavy gray weighting that differs from the one in GetBuffer1 and
                    // GetBuffer2.
                    int gray = (int) (red * 0.06 + green * 0.77 + blue * 0.18);//灰度值
                    // Uses the fixed cutoff 195, not the threshold field; gray 195 or darker
                    // prints as a dot.
                    if (gray <= 195) {
                        iTB_PrintBuffer[h][w] = 1;
                    } else {
                        iTB_PrintBuffer[h][w] = 0;
                    }

                }
            }
        } else {
            // Unlike GetBuffer1, null is returned here and no encoder is called.
            return null;
        }

        if (version == 1) {
            buffer = GetVerion1Cmds(iTB_PrintBuffer, width, height);
        } else if (version == 2) {
            buffer = GetVerion2Cmds(iTB_PrintBuffer, width, height);
        } else if (version == 3) {
            buffer = GetVerion3Cmds(iTB_PrintBuffer, width, height);
        } else if (version == 4) {
            buffer = GetVerion4Cmds(iTB_PrintBuffer, width, height);
        } else if (version == 6) {
            buffer = GetVerion6Cmds(iTB_PrintBuffer, width, height);
        } else if (version == 5) {
            buffer = GetVerion5Cmds(iTB_PrintBuffer, width, height);
        } else buffer = GetVerion9Cmds(iTB_PrintBuffer, width, height);

        return buffer;
    }

    /**
     * 以白色填充整个背景
     */
    public boolean DrawBackGround(int width, int height) {
        // Fills the area from (0,0) to (width,height) with opaque white through mBK_Path.
        Paint BkPaint = new Paint();
        BkPaint.setStrokeWidth(1);
        BkPaint.setColor(Color.WHITE);//默认背景为白色
        BkPaint.setStyle(Paint.Style.FILL);
        RectF rect = new RectF();
        rect.left = 0;
        rect.top = 0;
        rect.right = width;
        rect.bottom = height;
        mBK_Path.addRect(rect, Path.Direction.CCW);
        mBK_Canvas.drawPath(mBK_Path, BkPaint);
        // Resetting the path keeps rectangles from piling up over repeated calls.
        mBK_Path.reset();
        return true;
    }

    /**
     * @param b
     * @param x
     * @param y
     * @return
     * @Description: 获取字节数组最右边的空列数
     */
    private int getEmptyWidth(byte[][] b, int x, int y) {
        // b is indexed [row-byte][column]. Columns are counted from the right while every one of
        // the x rows is zero. Example: columns 298 and 299 empty and 297 inked gives 2.
        int len = 0;
        for (int i = y - 1; i >= 0; i--) {
            for (int j = 0; j < x; j++)
                if (b[j][i] == 0) continue;
                else return len;

            len++;
        }

        return len;
    }

    //获取字节数组左边第一个非空列之后的位置，全空时返回总列数
    private int getLeftEmptyPos(byte[][] b, int x, int y) {
        // Returns the index just past the first inked column, e.g. columns 0–1 empty and column 2
        // inked gives 3. It returns y when every column is empty.
        int len = 0;

        for (int i = 0; i < y; i++) {
            for (int j = 0; j < x; j++) {
                if (b[j][i] == 0) continue;
                else {
                    return len + 1;
                }

            }

            len++;
        }

        return len;
    }

    /**
     * @param bytes
     * @param x
     * @param y
     * @return
     * @Description: 转二维数组为一维数组
     */
    private byte[] getOnedim4Twodim(byte[][] bytes, int x, int y) {
        // Column-interleaved output: for each column, its x row-bytes go in top to bottom. With x
        // = 3, ret[0..2] = bytes[0][0], bytes[1][0], bytes[2][0]. This matches column-wise
        // bit-image data.
        byte[] ret = new byte[x * y];
        for (int i = 0; i < y; i++) {
            for (int j = 0; j < x; j++) {
                ret[j + i * x] = bytes[j][i];
            }
        }
        return ret;
    }

    /**
     * @param bytes
     * @param x
     * @param y
     * @return
     * @Description: 转二维数组为一维数组
     */
    private byte[] getOnedim41Twodim(byte[][] bytes, int x, int y) {
        // Row-major output: each of x rows contributes y consecutive bytes, ret[j + i*y] =
        // bytes[i][j].
        byte[] ret = new byte[x * y];
        for (int i = 0; i < x; i++) {
            for (int j = 0; j < y; j++) {
                ret[j + i * y] = bytes[i][j];
            }
        }
        return ret;
    }

    /**
     * @param bytes
     * @param x
     * @param y
     * @param z
     * @return
     * @Description: 转二维数组从第z列开始的部分为一维数组
     */
    private byte[] getOnedim4Twodim(byte[][] bytes, int x, int y, int z) {
        // Same column-interleaved order as the two-argument form, but starting at column z. The
        // result holds (y - z) × x bytes.
        byte[] ret = new byte[(y - z) * x];

        int tempW = 0;
        for (int i = z; i < y; i++) {
            for (int j = 0; j < x; j++) {
                ret[tempW * x + j] = bytes[j][i];
            }
            tempW++;
        }

        return ret;
    }

    /**
     * @param iTB_PrintBuffer 打印出的二维整型数组
     * @param width           图片宽度
     * @param height          图片高度
     * @return ESC * 模式33位图命令, 每24行一段, 去除右边空列
     */
    private byte[] GetVerion1Cmds(int[][] iTB_PrintBuffer, int width, int height) {
        // Needs iTB_PrintBuffer to have at least page × 24 rows, which GetBuffer and GetBuffer1
        // provide by rounding.
        byte[] buffer;
        byte[] hexbuffer;
        byte[] linefeed;
        int tmp_len;
        byte[] ESC;
        int len = 0;
        int w;

        int t_len;
        // Number of 24-row bands, rounded up.
        int page = (height + (24 - 1)) / 24;
        List<byte[]> command = new ArrayList<byte[]>();
        linefeed = new byte[]{
                0x0A
        };

        ESC = new byte[]{
                0x1B, 0x32
        };

        // Three bytes per column hold a 24-dot column: temp[0] covers rows 0–7, temp[1] rows 8–15
        // and temp[2] rows 16–23, top row in bit 7.
        byte[][] temp = new byte[3][width];
        //补空行
        buffer = new byte[]{};
        // The empty array adds no bytes but len counts 3. These counted bytes are never filled and
        // end up as zeros at the end of the result.
        command.add(buffer);
        // len is the exact size of the output array, so every added piece must be counted here.
        len = 3;
        //一页接收缓存
        for (int i = 0; i < page; i++) {

            for (w = 0; w < (width); w++) {
                {//将第i*24行起的24行数据放到temp中
                    temp[0][w] = GetHex((iTB_PrintBuffer[i * 24 + 0][w]), (iTB_PrintBuffer[i * 24 + 1][w]), (iTB_PrintBuffer[i * 24 + 2][w]),
                            (iTB_PrintBuffer[i * 24 + 3][w]), (iTB_PrintBuffer[i * 24 + 4][w]), (iTB_PrintBuffer[i * 24 + 5][w]),
                            (iTB_PrintBuffer[i * 24 + 6][w]), (iTB_PrintBuffer[i * 24 + 7][w]));
                    temp[1][w] = GetHex((iTB_PrintBuffer[i * 24 + 8][w]), (iTB_PrintBuffer[i * 24 + 9][w]), (iTB_PrintBuffer[i * 24 + 10][w]),
                            (iTB_PrintBuffer[i * 24 + 11][w]), (iTB_PrintBuffer[i * 24 + 12][w]), (iTB_PrintBuffer[i * 24 + 13][w]),
                            (iTB_PrintBuffer[i * 24 + 14][w]), (iTB_PrintBuffer[i * 24 + 15][w]));
                    temp[2][w] = GetHex((iTB_PrintBuffer[i * 24 + 16][w]), (iTB_PrintBuffer[i * 24 + 17][w]), (iTB_PrintBuffer[i * 24 + 18][w]),
                            (iTB_PrintBuffer[i * 24 + 19][w]), (iTB_PrintBuffer[i * 24 + 20][w]), (iTB_PrintBuffer[i * 24 + 21][w]),
                            (iTB_PrintBuffer[i * 24 + 22][w]), (iTB_PrintBuffer[i * 24 + 23][w]));
                }
            }

            // Trailing empty columns are not sent. w is the number of columns kept.
            w = width - getEmptyWidth(temp, 3, width);
            // A band with no dots emits nothing, but len again counts 3 bytes that stay zero at
            // the end of the array.
            if (w == 0) {
                buffer = new byte[]{};
                command.add(buffer);
                len += 3;
            } else {
                tmp_len = w;

                // Column count is split into low and high bytes, e.g. 280 columns gives 0x18,
                // 0x01.
                buffer = new byte[]{
                        0x1B, 0x2A, 0x21, (byte) (tmp_len % 256),/*低八位*/
                        (byte) (tmp_len / 256)/*高八位*/
                };

                // 3 bytes per kept column, so 280 columns give 840 data bytes.
                hexbuffer = this.getOnedim4Twodim(temp, 3, w);
                if (hexbuffer != null) {
                    command.add(buffer);
                    command.add(hexbuffer);
                    command.add(linefeed);
                    // 5 header bytes, plus the data, plus the 1-byte line feed.
                    len += 5;
                    len += hexbuffer.length + 1;
                }
            }

        }
        command.add(ESC);
        len += 2;
        //结束设置
        t_len = 0;
        // The list is copied in order into an array of the counted size. Counted bytes with no
        // content remain zero at the tail.
        buffer = new byte[len];
        for (byte[] temp2 : command) {

            for (int k = 0; k < temp2.length; k++) {
                buffer[t_len++] = temp2[k];
            }
        }

        return buffer;
    }

    /**
     * @param iTB_PrintBuffer 打印出的二维整型数组
     * @param width           图片宽度
     * @param height          图片高度
     * @return ESC * 模式1位图命令, 每8行一段, 去除右边空列
     */
    private byte[] GetVerion2Cmds(int[][] iTB_PrintBuffer, int width, int height) {
        byte[] buffer;
        byte[] hexbuffer;
        byte[] linefeed;
        int tmp_len;
        byte[] ESC;
        int len = 0;
        int w;

        int t_len;
        // Bands are 8 rows here, with one byte per column.
        int page = (height + (8 - 1)) / 8;
        List<byte[]> command = new ArrayList<byte[]>();
        linefeed = new byte[]{
                0x0A
        };

        ESC = new byte[]{
                0x1B, 0x32
        };

        // Only one row-byte per column is needed for an 8-dot band.
        byte[][] temp = new byte[1][width];
        //补空行
        buffer = new byte[]{};
        command.add(buffer);
        len = 3;
        //一页接收缓存
        for (int i = 0; i < page; i++) {

            for (w = 0; w < (width); w++) {
                {//将第i*8行起的8行数据放到temp中
                    temp[0][w] = GetHex((iTB_PrintBuffer[i * 8 + 0][w]), (iTB_PrintBuffer[i * 8 + 1][w]), (iTB_PrintBuffer[i * 8 + 2][w]),
                            (iTB_PrintBuffer[i * 8 + 3][w]), (iTB_PrintBuffer[i * 8 + 4][w]), (iTB_PrintBuffer[i * 8 + 5][w]),
                            (iTB_PrintBuffer[i * 8 + 6][w]), (iTB_PrintBuffer[i * 8 + 7][w]));

                }
            }

            // Trailing empty columns are dropped as in version 1. An empty band emits no bytes,
            // yet counts 3.
            w = width - getEmptyWidth(temp, 1, width);
            if (w == 0) {
                buffer = new byte[]{};
                command.add(buffer);
                len += 3;
            } else {
                tmp_len = w;

                // Same 5-byte form as version 1, but with mode 0x01, the 8-dot mode.
                buffer = new byte[]{
                        0x1B, 0x2A, 0x01, (byte) (tmp_len % 256),/*低八位*/
                        (byte) (tmp_len / 256)/*高八位*/
                };

                hexbuffer = this.getOnedim4Twodim(temp, 1, w);
                if (hexbuffer != null) {
                    command.add(buffer);
                    command.add(hexbuffer);
                    command.add(linefeed);
                    // Header, data and line feed, as in version 1.
                    len += 5;
                    len += hexbuffer.length + 1;
                }
            }

        }
        command.add(ESC);
        len += 2;
        //结束设置
        t_len = 0;
        buffer = new byte[len];
        for (byte[] temp2 : command) {

            for (int k = 0; k < temp2.length; k++) {
                buffer[t_len++] = temp2[k];
            }
        }

        return buffer;
    }

    /**
     * @param iTB_PrintBuffer 打印出的二维整型数组
     * @param width           图片宽度
     * @param height          图片高度
     * @return BITMAP文本命令加反色点阵数据
     */
    private byte[] GetVerion4Cmds(int[][] iTB_PrintBuffer, int width, int height) {
        byte[] buffer;
        int t_len;
        List<byte[]> command = new ArrayList<byte[]>();

        // Row-major packing: each row becomes (width+7)/8 bytes, leftmost pixel in bit 7.
        byte[][] temp = new byte[height][(width + (8 - 1)) / 8];
        //数据位转换成点阵
        byte[] ByteBuffer = new byte[width * height / 8];
        for (int i = 0; i < height; i++) {

            for (int w = 0; w < (width + (8 - 1)) / 8; w++) {
                {//8bit转换数值
                    // Any grid value other than 1 packs as 0.
                    temp[i][w] = GetHex((iTB_PrintBuffer[i][w * 8 + 0]), (iTB_PrintBuffer[i][w * 8 + 1]), (iTB_PrintBuffer[i][w * 8 + 2]),
                            (iTB_PrintBuffer[i][w * 8 + 3]), (iTB_PrintBuffer[i][w * 8 + 4]), (iTB_PrintBuffer[i][w * 8 + 5]),
                            (iTB_PrintBuffer[i][w * 8 + 6]), (iTB_PrintBuffer[i][w * 8 + 7]));
                    int index = i * width / 8 + w;
                    // Bits are inverted, so printed dots become 0 bits and blank becomes 1.
                    ByteBuffer[index] = (byte) ~temp[i][w];
                }
            }

        }
        //编译指令
        String string = "BITMAP 0,0," + (width + (8 - 1)) / 8 + "," + height + ",1,";
        // ASCII header giving byte width and height, followed directly by the raw inverted data.
        buffer = string.getBytes();
        //写入头文件（打印位置cmds+打印方式）
        command.add(buffer);
        //写入数据
        command.add(ByteBuffer);
        buffer = new byte[]{};
        command.add(buffer);

        t_len = 0;
        // Two bytes beyond the header and data are counted. The empty array fills neither, so the
        // result ends in two zero bytes.
        buffer = new byte[ByteBuffer.length + string.getBytes().length + 2];
        for (byte[] temp2 : command) {

            for (int k = 0; k < temp2.length; k++) {
                buffer[t_len++] = temp2[k];
            }
        }
        return buffer;
    }

    /**
     * @param iTB_PrintBuffer 打印出的二维整型数组
     * @param width           图片宽度
     * @param height          图片高度
     * @return ESC . 光栅图形命令, 每24行一段
     */
    private byte[] GetVerion5Cmds(int[][] iTB_PrintBuffer, int width, int height) {
        byte[] buffer;
        byte[] hexbuffer;
        int len = 0;

        int t_len;

        // Bands of 24 rows. The grid must hold page × 24 rows, which the rounding in the callers
        // provides.
        int page = (height + (24 - 1)) / 24;
        List<byte[]> command = new ArrayList<>();

        // Each of the 24 rows keeps width slots, but only the first (width+7)/8 are written, so
        // every row goes out padded with zeros up to width bytes.
        byte[][] temp = new byte[24][width];
        // Job header, which places the first band at vertical position 2 and horizontal position
        // 0x02D0. Its length, 53, matches len below.
        byte[] head = new byte[]{
                0x1B, 0x40,//复位打印机

                0x1B, 0x28, 0x47,
                0x01, 0x00, 0x01,

                0x1B, 0x28, 0x55,
                0x01, 0x00, 0x0A,

                0x1B, 0x72, 0x00,

                0x1B, 0x19, 0x30,

                0x1B, 0x28, 0x43,//分页设置
                0x02, 0x00, 0x66, 0x10,

                0x1B, 0x28, 0x63,//页宽设置
                0x04, 0x00, 0x00, 0x00, 0x66, 0x10,

                0x0D,

                0x1B, 0x72, 0x00,

                0x1B, 0x28, 0x56,//设置打印高度
                0x02, 0x00, 0x02, 0x00,
                0x1B, 0x24, (byte) 0xD0, 0x02,//水平坐标
                0x00, 0x00
        };
        // Closing sequence, sent after the last band.
        byte[] tail = new byte[]{
                0x1B, 0x40,//复位打印机
                0x1B, 0x1D, 0x1E, 0x06, 0x01, 0x00,
                0x1B, 0x1D, 0x1F
        };

        command.add(head);
        // Size of head.
        len = 53;

        // Vertical position for the band after the current one. Each band's data is followed by a
        // block that moves to the next spot 24 rows lower, starting at 2 + 24 = 26.
        int yn = 2 + 24;//Y轴方向指针，第二段紧接第一段（位置2）之下
        for (int i = 0; i < page; i++) {
            for (int j = 0; j < 24; j++) {
                // Packs 8 pixels per byte, leftmost pixel in bit 7, for each of the band's 24
                // rows.
                for (int w = 0; w < (width + (8 - 1)) / 8; w++) {
                    {//8bit转换数值
                        temp[j][w] = GetHex((iTB_PrintBuffer[i * 24 + j][w * 8 + 0]), (iTB_PrintBuffer[i * 24 + j][w * 8 + 1]), (iTB_PrintBuffer[i * 24 + j][w * 8 + 2]),
                                (iTB_PrintBuffer[i * 24 + j][w * 8 + 3]), (iTB_PrintBuffer[i * 24 + j][w * 8 + 4]), (iTB_PrintBuffer[i * 24 + j][w * 8 + 5]),
                                (iTB_PrintBuffer[i * 24 + j][w * 8 + 6]), (iTB_PrintBuffer[i * 24 + j][w * 8 + 7]));

                    }
                }
            }
            byte[] buffer0 = new byte[]{
                    0x1B, 0x28, 0x56,//设置打印高度
                    0x02, 0x00, 0x00, 0x00,

                    0x1B, 0x24, (byte) 0xD0, 0x02//水平坐标
            };

            // Low and high bytes of the next band's vertical position, e.g. 26 gives 0x1A, 0x00.
            buffer0[5] = (byte) (yn % 256);
            buffer0[6] = (byte) (yn / 256);

            // Band header declaring width × 8 dots, which matches the width bytes per row sent.
            // Example: width 240 gives 1920 = 0x0780, so the bytes are 0x80 and 0x07.
            buffer = new byte[]{
                    0x1B,//打印命令引导符
                    0x2E,//数据头标志
                    0x00,//
                    0x0A,//设定竖向采集点点距
                    0x0A,//设定横向采集点点距
                    0x18,//单位数据，24行
                    (byte) ((width * 8) % 256),//横向点数低八位
                    (byte) ((width * 8) / 256)//横向点数高八位
            };
            // Sends the 24 rows one after another, each width bytes long, 24 × width bytes in all.
            hexbuffer = this.getOnedim41Twodim(temp, 24, width);
            if (hexbuffer != null) {
                command.add(buffer);
                command.add(hexbuffer);
                command.add(buffer0);
                len += 8;
                len += hexbuffer.length + 11;
                yn += 24;
            }
        }
        // Drops the position block after the last band, so no move follows the final data. Its 11
        // counted bytes stay as zeros after the tail.
        command.remove(command.size() - 1);
        buffer = new byte[]{};
        command.add(buffer);
        command.add(tail);
        // The tail is copied right after the last band's data.
        len += tail.length;
        //结束设置
        t_len = 0;
        buffer = new byte[len];
        for (byte[] temp2 : command) {

            for (int k = 0; k < temp2.length; k++) {
                buffer[t_len++] = temp2[k];
            }
        }

        return buffer;
    }

    /**
     * @param iTB_PrintBuffer 打印出的二维整型数组
     * @param width           图片宽度
     * @param height          图片高度
     * @return ESC K位图命令, 每8行一段, 去除右边空列
     */
    private byte[] GetVerion6Cmds(int[][] iTB_PrintBuffer, int width, int height) {
        byte[] buffer;
        byte[] hexbuffer;
        byte[] linefeed;
        int tmp_len;
        byte[] ESC;
        int len = 0;
        int w;

        int t_len;
        int page = (height + (8 - 1)) / 8;
        List<byte[]> command = new ArrayList<byte[]>();
        linefeed = new byte[]{
                0x0A
        };

        // Version 6 ends with an empty array. len still counts 3 bytes for it, so those stay zero.
        ESC = new byte[]{};

        byte[][] temp = new byte[1][width];
        //补空行
        buffer = new byte[]{};
        command.add(buffer);
        // As in version 1, these 3 counted bytes get no content and end as zeros.
        len = 3;
        //一页接收缓存
        for (int i = 0; i < page; i++) {

            for (w = 0; w < (width); w++) {
                {//将第i*8行起的8行数据放到temp中
                    temp[0][w] = GetHex((iTB_PrintBuffer[i * 8 + 0][w]), (iTB_PrintBuffer[i * 8 + 1][w]), (iTB_PrintBuffer[i * 8 + 2][w]),
                            (iTB_PrintBuffer[i * 8 + 3][w]), (iTB_PrintBuffer[i * 8 + 4][w]), (iTB_PrintBuffer[i * 8 + 5][w]),
                            (iTB_PrintBuffer[i * 8 + 6][w]), (iTB_PrintBuffer[i * 8 + 7][w]));

                }
            }

            w = width - getEmptyWidth(temp, 1, width);
            if (w == 0) {
                buffer = new byte[]{};
                command.add(buffer);
                len += 3;
            } else {
                tmp_len = w;

                // Four-byte header: command bytes plus column count, low byte first.
                buffer = new byte[]{
                        0x1B, 0x4B, (byte) (tmp_len % 256),/*低八位*/
                        (byte) (tmp_len / 256)/*高八位*/
                };

                hexbuffer = this.getOnedim4Twodim(temp, 1, w);
                if (hexbuffer != null) {
                    command.add(buffer);
                    command.add(hexbuffer);
                    command.add(linefeed);
                    // 4 header bytes, plus the data, plus the line feed.
                    len += 4;
                    len += hexbuffer.length + 1;
                }
            }

        }
        command.add(ESC);
        // Counts 3 bytes for the empty array added above.
        len += 3;
        //结束设置
        t_len = 0;
        buffer = new byte[len];
        for (byte[] temp2 : command) {

            for (int k = 0; k < temp2.length; k++) {
                buffer[t_len++] = temp2[k];
            }
        }

        return buffer;
    }

    /**
     * @param iTB_PrintBuffer 打印出的二维整型数组
     * @param width           图片宽度
     * @param height          图片高度
     * @return 宽字节数、高度、起始坐标加十六进制点阵文本
     */
    private byte[] GetVerion9Cmds(int[][] iTB_PrintBuffer, int width, int height) {
        byte[] buffer;
        // One packed value per 8 pixels, stored in Integer arrays because Utils.byteToHexStr takes
        // Integer[].
        Integer[][] temp = new Integer[height][(width + (8 - 1)) / 8];
        //数据位转换成点阵
        Integer[] ByteBuffer = new Integer[width * height / 8];
        for (int i = 0; i < height; i++) {

            for (int w = 0; w < (width + (8 - 1)) / 8; w++) {
                {//8bit转换数值
                    // Same MSB-first packing as GetHex, done with shifts. It is not inverted, so a
                    // dot is a 1 bit.
                    temp[i][w] = iTB_PrintBuffer[i][w * 8 + 0] << 7 | iTB_PrintBuffer[i][w * 8 + 1] << 6
                            | iTB_PrintBuffer[i][w * 8 + 2] << 5 | iTB_PrintBuffer[i][w * 8 + 3] << 4
                            | iTB_PrintBuffer[i][w * 8 + 4] << 3 | iTB_PrintBuffer[i][w * 8 + 5] << 2
                            | iTB_PrintBuffer[i][w * 8 + 6] << 1 | iTB_PrintBuffer[i][w * 8 + 7];
                    // Needs width to be a multiple of 8, as in version 4, so this index and the
                    // array size match.
                    int index = i * width / 8 + w;
                    ByteBuffer[index] = temp[i][w];
                }
            }

        }
        //编译指令
        String string = "" + (width + (8 - 1)) / 8 + " " + height + " " + x + " " + y + " ";
        // The packed values follow the header as text, converted by Utils.byteToHexStr.
        string += Utils.byteToHexStr(ByteBuffer);
        // A space and CRLF end the command line. The whole command is ASCII text, not binary.
        string += " \r\n";
        Log.d("string mes", string);
        buffer = string.getBytes();
        return buffer;
    }

    /**
     * @param iTB_PrintBuffer 打印出的二维整型数组
     * @param width           图片宽度
     * @param height          图片高度
     * @return 起始坐标、宽字节数、高度加反色点阵数据
     */
    private byte[] GetVerion3Cmds(int[][] iTB_PrintBuffer, int width, int height) {
        byte[] buffer;
        int t_len;
        List<byte[]> command = new ArrayList<byte[]>();
        // Packs rows like version 4, leftmost pixel in bit 7, then inverts each byte.
        byte[][] temp = new byte[height][(width + (8 - 1)) / 8];
        //数据位转换成点阵
        byte[] ByteBuffer = new byte[width * height / 8];
        for (int i = 0; i < height; i++) {

            for (int w = 0; w < (width + (8 - 1)) / 8; w++) {
                {//8bit转换数值
                    temp[i][w] = GetHex((iTB_PrintBuffer[i][w * 8 + 0]), (iTB_PrintBuffer[i][w * 8 + 1]), (iTB_PrintBuffer[i][w * 8 + 2]),
                            (iTB_PrintBuffer[i][w * 8 + 3]), (iTB_PrintBuffer[i][w * 8 + 4]), (iTB_PrintBuffer[i][w * 8 + 5]),
                            (iTB_PrintBuffer[i][w * 8 + 6]), (iTB_PrintBuffer[i][w * 8 + 7]));
                    int index = i * width / 8 + w;
                    // Inverted so dots are 0 bits, as in version 4. Width must be a multiple of 8
                    // here too.
                    ByteBuffer[index] = (byte) ~temp[i][w];
                }
            }

        }
        //位置指令
        String string = "" + x + "," + y + "," + (width + (8 - 1)) / 8 + "," + height + ",";
        // ASCII header with the SetPosition coordinates, byte width and height, each ending in a
        // comma.
        buffer = string.getBytes();
        //写入头文件（打印位置cmds+打印方式）
        command.add(buffer);
        //写入数据
        command.add(ByteBuffer);
        buffer = new byte[]{};
        command.add(buffer);

        t_len = 0;
        // As in version 4, two extra counted bytes stay zero at the end.
        buffer = new byte[ByteBuffer.length + string.getBytes().length + 2];
        for (byte[] temp2 : command) {

            for (int k = 0; k < temp2.length; k++) {
                buffer[t_len++] = temp2[k];
            }
        }

        return buffer;
    }

    /**
     * @param inpath      PDF文件路径
     * @param rectR       页面渲染区域（比例）
     * @param pagestart
     * @param printerWide
     * @param location    打印位置
     * @return 执行返回码，1成功，0无效文件,-1打印失败
     * 获取外部PDF页面，渲染为位图
     */
    RectF rectR = new RectF(0.0f, 0.0f, 1.0f, 1.0f);
    /**
     * The lower edge first requested in DrawPDF. GetBuffer2 stops slicing once the moving top
     * reaches it.
     */
    float bottom;
    /**
     * Page index passed to getPage on every re-render.
     */
    int pagestartR;
    /**
     * Target width in pixels. Every rendered slice is scaled so its width matches it.
     */
    int printerWideR;
    /**
     * Once set, the next GetInterfaceObject call builds a fresh instance, and DrawPDF1 renders
     * from this path.
     */
    String pathR;

    /**
     * Keeps a reference to the caller's RectF, not a copy. The narrowing here and the slice
     * advances in GetBuffer2 change the caller's object.
     */
    public int DrawPDF(String inpath, RectF rectR, int pagestart, int printerWide, int location) {
        this.printerWideR=printerWide;
        this.pagestartR=pagestart;
        this.pathR=inpath;
        this.rectR=rectR;
        this.bottom=rectR.bottom;
        this.rectR.bottom=rectR.bottom;
        int result = -1;
        // A null path returns 0 with nothing rendered. The parameters above are still stored,
        // pathR as null.
        if (inpath == null) { //无效路径返回0
            result = 0;
        } else {
            try {

                PdfContext mPdfContext;
                mPdfContext = new PdfContext();
                PdfDocument doc = (PdfDocument) mPdfContext.openDocument(inpath);
                PdfPage page = (PdfPage) doc.getPage(pagestart);
                page.getHeight();
                float widthRatio = rectR.right - rectR.left;
                float pagewidth = page.getWidth() * widthRatio;
                // Scale factor that maps the requested page width onto printerWide pixels.
                float pageBiasK = printerWide / pagewidth;
                // Slicing into tenths of a page happens only for widths above 800 with location
                // -1. Otherwise the whole region is rendered and next keeps its previous value.
                if(printerWide>800) {
                    if (location == -1) {//宽幅时按0.1页高分段渲染
                        // Narrows the region to a slice at most 0.1 of the page tall and enables
                        // GetBuffer2's loop. An empty region turns it off.
                        if (rectR.bottom > rectR.top) {
                            next = true;
                            rectR.bottom = rectR.top + 0.1f;
                            if (rectR.bottom > 1)
                                rectR.bottom = 1;

                        } else
                            next = false;
                    }
                }

                // Height follows the possibly narrowed region. Example: page height 842, slice 0.1
                // and factor 2 give 168 pixels.
                mBK_bmp=page.renderBitmap((int) (pagewidth * pageBiasK), (int) (page.getHeight()*(rectR.bottom - rectR.top) * pageBiasK), rectR);
                if (mBK_bmp != null) {
                    page.recycle();
                    doc.recycle();
                    mPdfContext.recycle();

                }
            } catch (Exception e) {
                // Any failure to open or render returns -1, leaving mBK_bmp as it was.
                return result;
            } catch (Throwable e) {
                return result;
            }
            result = 1;

        }
        return result;
    }

    /**
     * Set by DrawPDF and updated by GetBuffer2. GetBuffer2 keeps rendering slices while it is
     * true.
     */
    boolean next=false;

    /**
     * @return 8个点合成一个字节，bit7为最高位
     */
    private byte GetHex(int bit7, int bit6, int bit5, int bit4, int bit3, int bit2, int bit1, int bit0) {
        byte b;
        byte b1;
        byte b2;
        byte b3;
        byte b4;
        byte b5;
        byte b6;
        byte b7;

        // Only the value 1 sets a bit, so any other value counts as no dot.
        if (bit7 == 1)
            b7 = (byte) 0x80;
        else b7 = 0x00;
        if (bit6 == 1)
            b6 = (byte) 0x40;
        else b6 = 0x00;
        if (bit5 == 1)
            b5 = (byte) 0x20;
        else b5 = 0x00;
        if (bit4 == 1)
            b4 = (byte) 0x10;
        else b4 = 0x00;
        if (bit3 == 1)
            b3 = (byte) 0x08;
        else b3 = 0x00;
        if (bit2 == 1)
            b2 = (byte) 0x04;
        else b2 = 0x00;
        if (bit1 == 1)
            b1 = (byte) 0x02;
        else b1 = 0x00;
        if (bit0 == 1)
            b = 0x01;
        else b = 0x00;

        // Combines the bits, e.g. GetHex(1,0,0,0,0,0,0,1) gives 0x81.
        byte temp = (byte) (b7 | b6 | b5 | b4 | b3 | b2 | b1 | b);

        return temp;
    }
}
