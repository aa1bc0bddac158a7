package com.fendario.print.Utils.compress.lz;

/**
 * Marker for the compressors of this package; Lz77Compressor offers its work through static members.
 */
public interface Compressor {
}
