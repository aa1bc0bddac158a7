package com.fendario.print.Utils.compress.util;

/**
 * A mutable int handed to a compressor, which reads and writes value.
 */
public final class IntHolder {
    public int value;
}
