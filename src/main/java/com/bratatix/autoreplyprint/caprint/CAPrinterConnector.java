/*
 * Wraps a JNA native printer handle so callers can pass one object that returns the Pointer it was
 * given.
 */
package com.bratatix.autoreplyprint.caprint;

import com.sun.jna.Pointer;

/**
 * Holds the handle of an open printer.
 */
public class CAPrinterConnector {
    private final Pointer printerHandle;

    public CAPrinterConnector(Pointer printerHandle) {
        this.printerHandle = printerHandle;
    }

    public Pointer getCurrentPrinterHandle() {
        return printerHandle;
    }
}
