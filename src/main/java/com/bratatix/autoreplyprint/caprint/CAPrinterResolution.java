package com.bratatix.autoreplyprint.caprint;

/**
 * The printable width and height in millimetres and the dots per millimetre.
 */
public class CAPrinterResolution {
    private final int widthMM;
    private final int heightMM;
    private final int dotsPerMM;

    public CAPrinterResolution(int widthMM, int heightMM, int dotsPerMM) {
        this.widthMM = widthMM;
        this.heightMM = heightMM;
        this.dotsPerMM = dotsPerMM;
    }

    public int getWidthMM() {
        return widthMM;
    }

    public int getDotsPerMM() {
        return dotsPerMM;
    }
}
