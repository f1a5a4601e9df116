/*
 * Stand-in for Google Play services vision (com.google.android.gms.vision), which is not served
 * here. One barcode found in a frame: its text in displayValue.
 */
package com.google.android.gms.vision.barcode;

public class Barcode {

    /** Every format the decoder reads. */
    public static final int ALL_FORMATS = 0;

    public String displayValue;

    public Barcode(String displayValue) {
        this.displayValue = displayValue;
    }
}
