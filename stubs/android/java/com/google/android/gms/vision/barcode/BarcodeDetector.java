/*
 * Stand-in for Google Play services vision (com.google.android.gms.vision), which is not served
 * here. Decodes the barcode in a camera frame with ZXing and reports it as a Barcode whose
 * displayValue is the decoded text; a frame without a readable barcode gives no items.
 */
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;

public class BarcodeDetector extends Detector<Barcode> {

    private BarcodeDetector() {
    }

    @Override
    protected SparseArray<Barcode> detect(int[] argb, int width, int height) {
        SparseArray<Barcode> items = new SparseArray<>();
        try {
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, argb)));
            Result result = new MultiFormatReader().decode(bitmap,
                    Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE));
            items.put(0, new Barcode(result.getText()));
        } catch (ReaderException e) {
            // no barcode in this frame
        }
        return items;
    }

    public static class Builder {

        public Builder(Context context) {
        }

        /** Only ALL_FORMATS exists here: every format ZXing reads is tried. */
        public Builder setBarcodeFormats(int formats) {
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector();
        }
    }
}
