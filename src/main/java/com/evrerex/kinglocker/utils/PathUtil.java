package com.evrerex.kinglocker.utils;

import android.content.Context;
import android.net.Uri;

/**
 * Path of a Uri returned by the photo picker; the same rules as FileUtils.getPath.
 */
public class PathUtil {

    public static String getPath(Context context, Uri uri) {
        return FileUtils.getPath(context, uri);
    }
}
