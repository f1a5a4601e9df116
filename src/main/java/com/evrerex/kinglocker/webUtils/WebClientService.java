package com.evrerex.kinglocker.webUtils;

import android.app.ProgressDialog;
import android.content.Context;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Shared by the screens: blank checks, the progress dialog shown around each server
 * call, file names and folders, and date formats.
 */
public class WebClientService {

    /**
     * Folder under the app's external files dir that holds the app's own files, such as the
     * camera pictures in TempImages.
     */
    public static String appBaseFolder = "KingLocker";

    private static ProgressDialog progressDialog;

    /**
     * True for null, and for a String (or other text) that is empty or only blanks. Any other
     * object counts as present.
     */
    public static boolean isNull(Object object) {
        if (object == null) {
            return true;
        }
        if (object instanceof CharSequence) {
            return object.toString().trim().isEmpty();
        }
        return false;
    }

    /**
     * Shows a modal progress dialog with the message. A dialog still open from an earlier call is
     * closed first, so only one is ever on screen.
     */
    public static void showProgressDialog(Context context, String message) {
        dismissProgressDialog();
        try {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(message);
            progressDialog.setCancelable(false);
            progressDialog.show();
        } catch (Exception e) {
            // A context that can't hold a window (finished screen, no activity) gets no dialog.
            progressDialog = null;
            e.printStackTrace();
        }
    }

    /**
     * Closes the dialog opened by showProgressDialog. Calling it with no dialog open does nothing.
     */
    public static void dismissProgressDialog() {
        if (progressDialog != null) {
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            progressDialog = null;
        }
    }

    /**
     * The text after the last dot of a file name, without the dot ("a.b.jpg" gives "jpg"), or ""
     * when there is no dot.
     */
    public static String getExtension(String fileName) {
        if (fileName == null) {
            return "";
        }
        int dot = fileName.lastIndexOf('.');
        return dot >= 0 ? fileName.substring(dot + 1) : "";
    }

    /**
     * Creates <external files dir>/<appBaseFolder>/TempImages, where the camera pictures are
     * written. Missing external storage leaves it uncreated.
     */
    public static void createDefaultFolders(Context context) {
        File externalDir = context.getExternalFilesDir(null);
        if (externalDir == null) {
            return;
        }
        File tempImages = new File(externalDir, appBaseFolder + "/TempImages");
        if (!tempImages.exists()) {
            tempImages.mkdirs();
        }
    }

    /**
     * "dd/MM/yyyy" as the date picker writes it to "yyyy-MM-dd" as the server stores it, so
     * "05/03/2025" gives "2025-03-05". Text that is not such a date is returned unchanged.
     */
    public static String formatDateSqlite(String date) {
        return convert(date, "dd/MM/yyyy", "yyyy-MM-dd");
    }

    /**
     * A reply's created_at to "dd/MM/yyyy". The server writes "yyyy-MM-dd HH:mm:ss"; only the
     * leading "yyyy-MM-dd" is read, so ISO forms such as "2025-03-05T10:20:30Z" work too. null
     * gives "", and text that does not start with such a date is returned unchanged.
     */
    public static String formatApiDate(String date) {
        if (date == null) {
            return "";
        }
        if (date.length() < 10) {
            return date;
        }
        String converted = convert(date.substring(0, 10), "yyyy-MM-dd", "dd/MM/yyyy");
        return converted.equals(date.substring(0, 10)) ? date : converted;
    }

    private static String convert(String date, String fromPattern, String toPattern) {
        if (date == null) {
            return null;
        }
        try {
            SimpleDateFormat from = new SimpleDateFormat(fromPattern, Locale.ENGLISH);
            from.setLenient(false);
            SimpleDateFormat to = new SimpleDateFormat(toPattern, Locale.ENGLISH);
            return to.format(from.parse(date.trim()));
        } catch (ParseException e) {
            return date;
        }
    }
}
