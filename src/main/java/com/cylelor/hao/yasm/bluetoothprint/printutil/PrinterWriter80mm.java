package com.cylelor.hao.yasm.bluetoothprint.printutil;

/**
 * 80 mm 纸：576 点宽，分隔线 24 个 "─"，一行 47 个字符宽。
 */
public class PrinterWriter80mm extends PrinterWriter {

    public PrinterWriter80mm(int parting, int maxWidth) {
        super(parting, maxWidth, 576, 24, 47);
    }
}
