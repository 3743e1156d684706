/*
 * Saves documents that a web page hands over and shows them to the user. saveDocument decodes a
 * data: URL into a kind-0 PdfSaveTask on the shared executor; any other URL gets a "Downloading
 * document..." toast and a DownloadTask on the same executor. Once a file is written, openFile
 * maps it to a content URI under the app's FileProvider authority. It then posts a kind-1
 * PdfSaveTask to the UI thread to show the Open/Share dialog. resolveFileName derives a file name
 * from a Content-Disposition header or the URL.
 */
package app.pdf;

import app.common.RegexGroups;

import android.app.Activity;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;
import androidx.lifecycle.SupportCallbacks;

import app.jsbridge.DownloadTask;

import app.text.MatchGroupList;
import app.text.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.fileprovider.FileProviderRoots;

public abstract class DocumentSaver {
    /**
     * Single worker thread, so queued saves and downloads run one at a time, in the order they are
     * submitted.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void openFile(Activity activity, File file, String mimeType) {
        // Roots are loaded for the authority "<packageName>.fileprovider", which must match the
        // provider the receiving apps are granted access through.
        FileProviderRoots providerRoots = FileProvider.loadRoots(activity, activity.getPackageName() + ".fileprovider");
        try {
            String canonicalPath = file.getCanonicalPath();
            Map.Entry entry = null;
            for (Map.Entry entry2 : (Set<Map.Entry>) providerRoots.roots.entrySet()) {
                String path = ((File) entry2.getValue()).getPath();
                // A root matches only if the path starts with the root plus "/", so root
                // "/cache/pdfs" does not match "/cache/pdfs2/a.pdf". Among matches the longest
                // root path wins, giving the most specific root.
                if (FileProvider.trimTrailingSlash(canonicalPath).startsWith(FileProvider.trimTrailingSlash(path).concat("/")) && (entry == null || path.length() > ((File) entry.getValue()).getPath().length())) {
                    entry = entry2;
                }
            }
            // No configured root contains the file; the path is reported through
            // throwIllegalArgument and no URI is built.
            if (entry == null) {
                SupportCallbacks.throwIllegalArgument(canonicalPath, "Failed to find configured root that contains ");
                return;
            }
            String path2 = ((File) entry.getValue()).getPath();
            // Skips the separator after the root unless the root already ends in "/". For example,
            // root "/c/pdfs" and "/c/pdfs/a.pdf" give "a.pdf".
            String substring = path2.endsWith("/") ? canonicalPath.substring(path2.length()) : canonicalPath.substring(path2.length() + 1);
            Uri uri = new Uri.Builder().scheme("content").authority(providerRoots.authority).encodedPath(Uri.encode((String) entry.getKey()) + '/' + Uri.encode(substring, "/")).build();
            // Dialogs must be shown on the UI thread, while this method is reached from the
            // executor thread.
            activity.runOnUiThread(new PdfSaveTask(activity, file, mimeType, uri));
        } catch (IOException e) {
            SupportCallbacks.throwIllegalArgument(file, "Failed to resolve canonical path for ");
        }
    }

    /**
     * The Content-Disposition filename wins when present; otherwise the URL's last segment is
     * used, then a generated name. Every non-generated result has characters outside
     * [a-zA-Z0-9._-] replaced by "_".
     */
    public static String resolveFileName(String url, String contentDisposition, String mimeType) {
        String fileName;
        if (contentDisposition != null && !StringUtils.isBlank(contentDisposition)) {
            Matcher matcher = Pattern.compile("filename=\"?([^\";]+)\"?").matcher(contentDisposition);
            // The matcher is wrapped only when find succeeds; a header without "filename=" falls
            // through to the URL.
            RegexGroups match = !matcher.find(0) ? null : new RegexGroups(matcher, contentDisposition);
            if (match != null) {
                // The group list is built on first use and stored on the match.
                if (match.groupList == null) {
                    match.groupList = new MatchGroupList(match);
                }
                // Group 1 is the name without quotes. For example, `attachment; filename="my
                // report.pdf"` yields "my report.pdf" and then "my_report.pdf".
                return Pattern.compile("[^a-zA-Z0-9._-]").matcher(match.groupList.get(1)).replaceAll("_");
            }
        }
        String lastPathSegment = Uri.parse(url).getLastPathSegment();
        // The last URL path segment is used only if it contains a dot. Otherwise a name is built
        // from the timestamp and the extension for mimeType, defaulting to "pdf".
        if (lastPathSegment == null || StringUtils.isBlank(lastPathSegment) || lastPathSegment.indexOf('.', 0) < 0) {
            String extensionFromMimeType = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
            if (extensionFromMimeType == null) {
                extensionFromMimeType = "pdf";
            }
            fileName = "exampleapp_doc_" + System.currentTimeMillis() + "." + extensionFromMimeType;
        } else {
            fileName = Pattern.compile("[^a-zA-Z0-9._-]").matcher(lastPathSegment).replaceAll("_");
        }
        return fileName;
    }

    public static void saveDocument(Activity activity, String url, String userAgent, String contentDisposition, String givenMimeType) {
        // Case-insensitive, so "DATA:" is also handled here. A data URL without a comma falls
        // through to the download path.
        if (url.regionMatches(true, 0, "data:", 0, 5)) {
            int indexOf = url.indexOf(',', 0);
            if (indexOf > 0) {
                // The text between "data:" and the first ";" or comma is taken as the MIME type. If
                // it is blank, givenMimeType is used, or "application/pdf" if that is null.
                String mimeType = StringUtils.trim(url.substring(5, indexOf).split(";")[0]);
                if (StringUtils.isBlank(mimeType)) {
                    mimeType = givenMimeType == null ? "application/pdf" : givenMimeType;
                }
                String extensionFromMimeType = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                if (extensionFromMimeType == null) {
                    extensionFromMimeType = "pdf";
                }
                // Only the text after the first comma is handed on, and the file name is fixed.
                // For example, "data:application/pdf;base64,JVBE..." gives MIME "application/pdf"
                // and file "exampleapp_document.pdf".
                executor.execute(new PdfSaveTask(url.substring(indexOf + 1), "exampleapp_document." + extensionFromMimeType, activity, mimeType));
                return;
            }
        }
        // The toast goes to the UI thread while the download itself is queued behind any pending
        // save on the executor.
        activity.runOnUiThread(new RecreateOrToastTask(activity, 0));
        executor.execute(new DownloadTask(activity, url, givenMimeType, contentDisposition, userAgent));
    }
}
