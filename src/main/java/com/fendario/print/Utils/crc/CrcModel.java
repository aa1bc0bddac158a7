package com.fendario.print.Utils.crc;

/**
 * The parameters and running register of one CRC computation.
 */
public final class CrcModel {
    public int width;
    public long poly;
    public long init;
    public boolean reflectIn;
    public boolean reflectOut;
    public long xorOut;
    public long register;
}
