package com.evrerex.kinglocker.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;

import com.evrerex.kinglocker.activity.ProfileActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

/**
 * Reads a picked or captured picture off the main thread, scales it down and compresses it to
 * JPEG, then puts its Base64 text in ProfileActivity.fileBase64Image and the picture in the
 * matching ImageView: slot 0 and imgProfilePhoto for "imgProfilePhoto", slot 1 and imgPaymentQr
 * for "imgPaymentQr". The target is the callingImageView set when the task is created.
 */
public class ImageCompressionAsyncTask extends AsyncTask<String, Void, String> {

    /**
     * Set by the caller before the task is created: which picture this is ("imgProfilePhoto" or
     * "imgPaymentQr"), the picture's file name, and the screen that asked ("ProfileActivity").
     */
    public static String callingImageView = "";
    public static String imageName = "";
    public static String callingClass = "";

    /**
     * The longer side of the stored picture is at most this many pixels.
     */
    private static final int MAX_SIDE = 1024;
    private static final int JPEG_QUALITY = 80;

    private final String target;
    private Bitmap bitmap;

    /**
     * context is the screen that starts the task; the picture is read through the resolver that
     * ProfileActivity hands out.
     */
    public ImageCompressionAsyncTask(Context context) {
        this.target = callingImageView;
    }

    @Override
    protected String doInBackground(String... paths) {
        if (paths.length == 0 || paths[0] == null) {
            return null;
        }
        String path = paths[0];
        ContentResolver resolver = ProfileActivity.getContentResolver(this);
        Uri uri = path.startsWith("content:") || path.startsWith("file:") ? Uri.parse(path) : Uri.fromFile(new File(path));
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = resolver.openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            // Decodes at the largest power-of-two reduction that still keeps the longer side at
            // MAX_SIDE or more; the exact scaling follows.
            int sampleSize = 1;
            int longer = Math.max(bounds.outWidth, bounds.outHeight);
            while (longer / (sampleSize * 2) >= MAX_SIDE) {
                sampleSize *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            Bitmap decoded;
            try (InputStream in = resolver.openInputStream(uri)) {
                decoded = BitmapFactory.decodeStream(in, null, options);
            }
            if (decoded == null) {
                return null;
            }
            int width = decoded.getWidth();
            int height = decoded.getHeight();
            if (Math.max(width, height) > MAX_SIDE) {
                float scale = (float) MAX_SIDE / Math.max(width, height);
                decoded = Bitmap.createScaledBitmap(decoded, Math.max(1, Math.round(width * scale)),
                        Math.max(1, Math.round(height * scale)), true);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            decoded.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
            bitmap = decoded;
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String base64) {
        if (base64 == null || ProfileActivity.fileBase64Image == null) {
            return;
        }
        if ("imgProfilePhoto".equals(target)) {
            ProfileActivity.fileBase64Image[0] = base64;
            if (ProfileActivity.imgProfilePhoto != null) {
                ProfileActivity.imgProfilePhoto.setImageBitmap(bitmap);
            }
        } else if ("imgPaymentQr".equals(target)) {
            ProfileActivity.fileBase64Image[1] = base64;
            if (ProfileActivity.imgPaymentQr != null) {
                ProfileActivity.imgPaymentQr.setImageBitmap(bitmap);
            }
        }
    }
}
