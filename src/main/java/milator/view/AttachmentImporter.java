/*
 * Imports a file delivered to the activity as a content URI, such as an email attachment.
 * handleIncomingIntent takes the URI from the intent and hands it to copyAttachment.
 * copyAttachment reads the display name, checks that the file is a supported import type, and
 * copies the bytes into a temporary folder under the alternate base directory, using the name from
 * buildAttachmentPath. On success the current activity finishes and HelloActivity starts in import
 * mode with the copied path. On failure a dialog appears, and its Ok button finishes the activity.
 */
package milator.view;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Toast;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import milator.importer.GpxImportTask;
import milator.storage.AppSettings;
import milator.util.FileUtil;
import milator.util.FormPart;

public class AttachmentImporter {

    /**
     * Subfolder of the alternate base directory that holds copied attachments.
     */
    private static String tempDirName = "tmpattach";

    /**
     * Returns the provider's _display_name for the URI, or null when the query yields no cursor,
     * no row or no such column; each of those either throws or skips the read, and all exceptions
     * are swallowed.
     */
    public static String getDisplayName(ContentResolver cr, Uri uri) {
        String str = null;
        Cursor cursor = null;
        try {
            cursor = cr.query(uri, new String[] { "_display_name" }, null, null, null);
            cursor.moveToFirst();
            int i = cursor.getColumnIndex("_display_name");

            if (i >= 0) {
                str = cursor.getString(i);
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
        }

        return str;
    }

    private static String buildAttachmentPath(String displayName) throws IOException {
        AppSettings appSettings = AppSettings.getInstance();
        String baseDir = appSettings.getBaseDirAlt();
        // Example: a base of /sdcard/app becomes /sdcard/app/tmpattach/.
        if (!baseDir.endsWith("/")) {
            baseDir += "/";
        }
        baseDir += tempDirName + "/";
        // The directory must exist before FileOutputStream opens a file in it, so a failed create
        // aborts with an IOException.
        if (!FileUtil.createDir(baseDir)) {
            throw new IOException("Error creating temp directory for copying attachments."
                                + baseDir);
        }

        String cleanName;
        // GPX names get their extension from GpxImportTask, which tells gzipped files apart; other
        // names use the extension FileUtil extracts. In both cases that extension is appended to
        // the sanitized name.
        if (GpxImportTask.isGpxFile(displayName)) {
            String fileExt = GpxImportTask.extensionFor(GpxImportTask.isGzipped(displayName));
            cleanName = FileUtil.sanitizeFileName(displayName);
            cleanName += fileExt;
        } else {
            String fileExt = FileUtil.getExtension(displayName);
            cleanName = FileUtil.sanitizeFileName(displayName);
            cleanName += fileExt;
        }

        return baseDir + cleanName;
    }

    private static void launchImportActivity(Activity activity, String filePath) {
        Intent intent = new Intent(activity, HelloActivity.class);
        intent.putExtra("mode", "im");
        intent.putExtra("if", filePath);
        activity.startActivity(intent);
    }

    private static void showMessage(ActivityWithBuiltInDialogs activity, String title, String message) {
        // The Ok button finishes the activity, so every error shown through here ends the import
        // flow.
        activity.showDialogWithButton(title, message, new FinishOnClickListener(activity), "Ok");
        activity.showDialog(1);
    }

    private static void copyAttachment(Uri uri, ActivityWithBuiltInDialogs activity) {
        InputStream in = null;
        FileOutputStream outStream = null;
        // Only content URIs are handled; any other scheme returns without a dialog and leaves the
        // activity open.
        if ("content".equals(uri.getScheme())) {
            try {
                String displayName;
                String destPath;
                ContentResolver cr = activity.getContentResolver();
                displayName = getDisplayName(cr, uri);
                if (null == displayName) {
                    showMessage(activity, "Unable to access name",
                        "Unable to extract title of the email attachment. Please save the file to your "
                            + "SDCard/device storage and use Import from File.");
                    return;
                }

                // Unsupported types are rejected before any stream is opened; the error title and
                // text come from the FormPart's name and value.
                if (!ImportController.isSupportedFile(displayName)) {
                    FormPart responseForm = ImportController.createUnsupportedError();
                    showMessage(activity, (String) responseForm.name, (String) responseForm.value);
                    return;
                }
                in = cr.openInputStream(uri);
                if (null == in) {
                    showMessage(activity, "InputStream not accessible.",
                        "InputStream from ContentResolver is not available.");
                    return;
                }

                destPath = buildAttachmentPath(displayName);

                outStream = new FileOutputStream(destPath);
                // Empties any existing file with the same name before writing.
                outStream.getChannel().truncate(0);
                //Copy.
                byte[] buffer = new byte[256];
                // Copies in 256-byte chunks until read returns -1; each write uses the count
                // actually read, so a short final chunk is written exactly.
                while (true) {
                    int i = in.read(buffer);
                    if (-1 == i) {
                        break;
                    }
                    outStream.write(buffer, 0, i);
                }
                Toast.makeText(activity, "File copied to."+destPath, Toast.LENGTH_SHORT).show();
                activity.finish();
                launchImportActivity(activity, destPath);
            } catch (FileNotFoundException e) {
                showMessage(activity, "File Not Found", "File Not Found Error." +
                    e.toString());
            } catch (Exception e) {
                showMessage(activity, "Error", "Error:" + e.toString());
            } finally {
                if (null != in) {
                    try {
                        in.close();
                    } catch (Exception ignored) {
                    }
                }
                if (null != outStream) {
                    try {
                        outStream.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }

    public static void handleIncomingIntent(ActivityWithBuiltInDialogs activity) {
        Uri uri = activity.getIntent().getData();
        if (null != uri) {
            Toast.makeText(activity, uri.getEncodedPath(), Toast.LENGTH_SHORT).show();
            // Clearing the data means a second call with the same intent finds no URI and does not
            // copy the attachment again.
            activity.getIntent().setData(null);
            // copyAttachment reports its own errors in dialogs; anything that still escapes just
            // finishes the activity.
            try {
                copyAttachment(uri, activity);
            } catch (Exception e) {
                activity.finish();
            }
        }
    }
}
