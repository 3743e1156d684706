/*
 * Tests the document download path end to end against a local JDK HttpServer that serves a fixed
 * PDF body for any path under /files/ and a 404 otherwise, recording each request's User-Agent and
 * Cookie headers. The tests drive the JS bridge's openPdfUrl and downloadBase64File, the WebView
 * download listener and DocumentSaver.resolveFileName. Every successful save is expected in the
 * cache's pdfs folder and announced by a "Document Ready" dialog whose message is the cleaned file
 * name. That dialog's buttons start chooser intents that open or share the file through the file
 * provider. The server is created per test on a free port, so base is only valid after startServer
 * runs.
 */
package site.rennovex.sms;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.CookieManager;

import app.pdf.DocumentSaver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DocumentsTest extends AppTestBase {
    /**
     * Fixed response body; saved files are compared to it byte for byte, and its length is sent as
     * the Content-Length.
     */
    private static final byte[] PDF = "%PDF-1.4 report card".getBytes(StandardCharsets.UTF_8);
    /**
     * One "agent | cookie" entry per request, in arrival order; an absent header shows up as the
     * text null through string concatenation, and the list stays empty when no request reached the
     * server.
     */
    private final List<String> seen = new ArrayList<>();
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick any free port, so parallel or repeated runs do not collide;
        // backlog 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Headers are recorded before answering, so even a request that ends in a 404 can be
            // checked.
            seen.add(exchange.getRequestHeaders().getFirst("User-Agent") + " | " + exchange.getRequestHeaders().getFirst("Cookie"));
            boolean found = exchange.getRequestURI().getPath().startsWith("/files/");
            // A length of -1 tells HttpServer there is no body, which the 404 needs; a found file
            // sends its exact length.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? PDF.length : -1);
            if (found) {
                exchange.getResponseBody().write(PDF);
            }
            // Closing the exchange completes the response; without it the client would keep
            // waiting for more bytes.
            exchange.close();
        });
        server.start();
        // The real port is only known after binding, so base is built from the live address.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Drops dialogs left from earlier tests so documentReady can only see one raised by this
        // test.
        ShadowAlertDialog.reset();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Downloads complete asynchronously, so this keeps idling the looper until some dialog exists,
     * then checks it is the ready dialog before returning it.
     */
    private AlertDialog documentReady() throws InterruptedException {
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Document Ready", shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    /**
     * Mirrors where the saver writes: cacheDir/pdfs/name.
     */
    private File saved(String name) {
        return new File(new File(activity.getCacheDir(), "pdfs"), name);
    }

    @Test
    public void openPdfUrlDownloadsWithAgentAndCookiesThenOffersOpenAndShare() throws Exception {
        launch();
        // The cookie is set for the server's own origin; the download must forward it, which is
        // checked through seen below.
        CookieManager.getInstance().setCookie(base, "session=abc123");
        bridge().openPdfUrl(base + "/files/term.pdf", "Term Report.pdf");
        AlertDialog dialog = documentReady();
        // The space in the requested name is replaced: "Term Report.pdf" is saved as
        // "Term_Report.pdf".
        assertEquals("Term_Report.pdf", shadowOf(dialog).getMessage().toString());
        assertArrayEquals(PDF, Files.readAllBytes(saved("Term_Report.pdf").toPath()));
        // The regex accepts any prefix but requires the agent string to end with the app's own
        // token, followed by the forwarded cookie.
        assertTrue(seen.get(0), seen.get(0).matches(".*RennovexAndroidApp/1\\.0 \\| session=abc123"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button starts a chooser, so the open intent is the one wrapped in its
        // EXTRA_INTENT.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = open.getData();
        // Reading the provider URI back proves it maps to the same cached file that was written.
        assertEquals("content://site.rennovex.sms.fileprovider/pdfs/Term_Report.pdf", uri.toString());
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(PDF, in.readAllBytes());
        }
        // The negative button shares: the share intent must carry the same URI as its stream
        // extra.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(uri, share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void webDownloadIsNamedFromItsHeaderAndFailuresToast() throws Exception {
        launch();
        // The URL path ends in a bare "x", so the name can only come from the Content-Disposition
        // filename, cleaned of its space.
        shadowOf(activity.webView).getDownloadListener().onDownloadStart(base + "/files/x", "Agent/1",
                "attachment; filename=\"fees 2026.pdf\"", "application/pdf", PDF.length);
        assertEquals("fees_2026.pdf", shadowOf(documentReady()).getMessage().toString());
        assertArrayEquals(PDF, Files.readAllBytes(saved("fees_2026.pdf").toPath()));
        // A path outside /files/ gets a 404, which must surface as a toast naming the status; a
        // null name is accepted.
        bridge().openPdfUrl(base + "/gone.pdf", null);
        idleUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("Download failed"));
        assertEquals("Download failed: HTTP 404", ShadowToast.getTextOfLatestToast());
        // A relative URL with an empty name must fail before any HTTP status, with a message that
        // names the portal host.
        bridge().openPdfUrl("/files/a.pdf", "");
        idleUntil(() -> ShadowToast.getTextOfLatestToast().matches("Download failed: [^H].*"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("school-portal.example"));
    }

    @Test
    public void base64AndDataUrlsAreSavedWithoutDownloadUnderCleanNames() throws Exception {
        launch();
        // Data URLs are decoded locally; slashes and spaces become underscores but dots stay, so
        // "../my report.pdf" becomes ".._my_report.pdf".
        bridge().downloadBase64File("data:application/pdf;base64,JVBERi0xLjQ=", "../my report.pdf", null);
        assertEquals(".._my_report.pdf", shadowOf(documentReady()).getMessage().toString());
        assertEquals("%PDF-1.4", Files.readString(saved(".._my_report.pdf").toPath()));
        ShadowAlertDialog.reset();
        // With no MIME type and no disposition, the name falls back to a fixed default with a .pdf
        // extension.
        shadowOf(activity.webView).getDownloadListener().onDownloadStart("data:;base64,SGVsbG8=", "Agent/1", null, null, 5);
        assertEquals("exampleapp_document.pdf", shadowOf(documentReady()).getMessage().toString());
        assertEquals("Hello", Files.readString(saved("exampleapp_document.pdf").toPath()));
        ShadowAlertDialog.reset();
        // A text/plain data URL keeps the default base name but takes a .txt extension.
        shadowOf(activity.webView).getDownloadListener().onDownloadStart("data:text/plain;base64,SGk=", "Agent/1", null, null, 2);
        assertEquals("exampleapp_document.txt", shadowOf(documentReady()).getMessage().toString());
        // None of the data URLs may reach the network.
        assertTrue(seen.isEmpty());
    }

    @Test
    public void fileNameComesFromDispositionElseUrlElseTimestamp() {
        // A filename in the disposition wins over the URL's own last segment.
        assertEquals("My_Report.pdf", DocumentSaver.resolveFileName("https://s.example/a.pdf", "inline; filename=\"My Report.pdf\"", null));
        // A disposition without a filename falls back to the URL: the query is dropped and
        // "b%20c.pdf" is percent-decoded to "b c.pdf", then cleaned to "b_c.pdf".
        assertEquals("b_c.pdf", DocumentSaver.resolveFileName("https://s.example/a/b%20c.pdf?x=1", "attachment", null));
        // With no usable name anywhere and an unknown MIME type, the name is a fixed prefix plus
        // digits, ending in .pdf.
        assertTrue(DocumentSaver.resolveFileName("https://s.example/doc", null, "application/x-unknown").matches("exampleapp_doc_\\d+\\.pdf"));
    }
}
