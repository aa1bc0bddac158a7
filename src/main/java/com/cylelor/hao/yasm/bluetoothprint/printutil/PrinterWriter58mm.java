package com.cylelor.hao.yasm.bluetoothprint.printutil;

/**
 * 58 mm 纸：384 点宽，分隔线 16 个 "─"，一行 31 个字符宽。
 */
public class PrinterWriter58mm extends PrinterWriter {

    public PrinterWriter58mm(int parting, int maxWidth) {
        super(parting, maxWidth, 384, 16, 31);
    }
}
