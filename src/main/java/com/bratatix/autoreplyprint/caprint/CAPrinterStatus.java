package com.bratatix.autoreplyprint.caprint;

/**
 * The printer's logical status flags and its paper roll sensor flags.
 */
public class CAPrinterStatus {
    public final long logicalStatusFlags;
    public final long paperRollSensorFlags;

    public CAPrinterStatus(long logicalStatusFlags, long paperRollSensorFlags) {
        this.logicalStatusFlags = logicalStatusFlags;
        this.paperRollSensorFlags = paperRollSensorFlags;
    }
}
