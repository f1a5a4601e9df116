/*
 * Stand-in for Google Play services vision (com.google.android.gms.vision), which is not served
 * here. A detector finds items in a camera frame and hands them to its processor.
 */
package com.google.android.gms.vision;

import android.util.SparseArray;

public abstract class Detector<T> {

    private Processor<T> processor;

    public void setProcessor(Processor<T> processor) {
        this.processor = processor;
    }

    /** Finds the items in one frame of ARGB pixels; none found gives an empty array. */
    protected abstract SparseArray<T> detect(int[] argb, int width, int height);

    /** Called by CameraSource for each frame, on the camera's thread. */
    void receiveFrame(int[] argb, int width, int height) {
        SparseArray<T> items = detect(argb, width, height);
        if (processor != null) {
            processor.receiveDetections(new Detections<>(items));
        }
    }

    public interface Processor<T> {
        void release();

        void receiveDetections(Detections<T> detections);
    }

    public static class Detections<T> {
        private final SparseArray<T> detectedItems;

        public Detections(SparseArray<T> detectedItems) {
            this.detectedItems = detectedItems;
        }

        public SparseArray<T> getDetectedItems() {
            return detectedItems;
        }
    }
}
