/*
 * Replacement for the Android support library's FileProvider (no registry here serves it), under the
 * shrunk name of its getUriForFile: a(context, authority, file) makes the content:// URI of that file
 * under that authority.
 */
package android.support.v4.content;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import java.io.File;

public class FileProvider {
    /**
     * The URI takes the raw absolute path; the support library maps it through its configured
     * roots and throws for files outside them.
     */
    public static Uri a(Context context, String authority, File file) {
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(authority)
                .path(file.getAbsolutePath()).build();
    }
}
