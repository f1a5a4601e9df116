/*
 * Stand-in for Google Play services vision (com.google.android.gms.vision), which is not served
 * here. The camera is a device: start(SurfaceHolder) takes its one frame from the image file
 * named by the system property "kinglocker.camera.frame" (PNG or JPEG) and, on a thread of its
 * own as a camera's frames arrive, hands it to the detector. Without that property or file the
 * camera can't open and start throws IOException. The requested preview size and autofocus are
 * accepted and change nothing.
 */
package com.google.android.gms.vision;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class CameraSource {

    private static final String FRAME_PROPERTY = "kinglocker.camera.frame";

    private final Detector<?> detector;
    private volatile boolean running;

    private CameraSource(Detector<?> detector) {
        this.detector = detector;
    }

    public CameraSource start(SurfaceHolder surfaceHolder) throws IOException {
        String path = System.getProperty(FRAME_PROPERTY);
        if (path == null) {
            throw new IOException("No camera: system property " + FRAME_PROPERTY + " names no picture");
        }
        // Read as bytes: decoding from a file descriptor needs more than the test JVM opens.
        byte[] picture = Files.readAllBytes(Paths.get(path));
        Bitmap frame = BitmapFactory.decodeByteArray(picture, 0, picture.length);
        if (frame == null) {
            throw new IOException("No camera: can't read the picture " + path);
        }
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] argb = new int[width * height];
        frame.getPixels(argb, 0, width, 0, 0, width, height);
        running = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (running) {
                    detector.receiveFrame(argb, width, height);
                }
            }
        }, "CameraSource").start();
        return this;
    }

    public void stop() {
        running = false;
    }

    public static class Builder {
        private final Detector<?> detector;

        public Builder(Context context, Detector<?> detector) {
            this.detector = detector;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            return this;
        }

        public Builder setAutoFocusEnabled(boolean autoFocusEnabled) {
            return this;
        }

        public CameraSource build() {
            return new CameraSource(detector);
        }
    }
}
