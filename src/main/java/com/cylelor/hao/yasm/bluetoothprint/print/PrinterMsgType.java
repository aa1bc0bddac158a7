package com.cylelor.hao.yasm.bluetoothprint.print;

/**
 * Define the various information types of the printer
 */
public class PrinterMsgType {
    /**
     * Each message type needs its own distinct int so that receivers can tell the types apart.
     */
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_TOAST = 2;
}
