/*
 * Sends each WebView download to DocumentSaver.saveDocument with the activity, URL, user agent,
 * content disposition and MIME type; the content length is not passed on.
 */
package app.web;

import android.webkit.DownloadListener;

import app.pdf.DocumentSaver;

import site.rennovex.sms.MainActivity;

public final class FileDownloadListener implements DownloadListener {

    public final MainActivity activity;

    public FileDownloadListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {

        // getClass throws NullPointerException when url or userAgent is null, so neither reaches
        // the saver as null.
        url.getClass();
        userAgent.getClass();
        DocumentSaver.saveDocument(this.activity, url, userAgent, contentDisposition, mimeType);
    }
}
