package com.evrerex.kinglocker.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a picked Uri into a file path the app can read.
 */
public class FileUtils {

    /**
     * What the caller is picking, "image" or "pdf". It names the extension of a copied file when
     * the picked content has no name of its own.
     */
    public static String typeImageOrPdf = "image";

    /**
     * A file: Uri gives its own path. A content: Uri gives the file behind it when the provider
     * names one the app can read; otherwise its content is copied into the app's cache and the
     * copy's path is returned. Any other Uri, or content that can't be opened, gives null.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            return null;
        }
        String dataPath = queryString(context, uri, "_data");
        if (dataPath != null && new File(dataPath).canRead()) {
            return dataPath;
        }
        return copyToCache(context, uri);
    }

    private static String copyToCache(Context context, Uri uri) {
        String name = queryString(context, uri, OpenableColumns.DISPLAY_NAME);
        if (name == null || name.trim().isEmpty()) {
            name = System.currentTimeMillis() + ("pdf".equals(typeImageOrPdf) ? ".pdf" : ".jpg");
        }
        // Only the last path segment of the name is kept, so a name can't leave the cache folder.
        name = new File(name).getName();
        File folder = new File(context.getCacheDir(), "picked");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File target = new File(folder, name);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(target)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return target.getAbsolutePath();
    }

    /**
     * One column of the Uri's row, or null when the provider has no such column or no row.
     */
    private static String queryString(Context context, Uri uri, String column) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                if (index >= 0 && !cursor.isNull(index)) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            // Providers that refuse the column or the query leave it unknown.
        }
        return null;
    }
}
