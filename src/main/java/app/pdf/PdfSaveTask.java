/*
 * Runnable that does one of several unrelated jobs, chosen by kind. For documents, kind 0 runs on
 * DocumentSaver's executor: it decodes base64 text into a file under the cache's "pdfs" folder and
 * passes it to DocumentSaver.openFile. openFile in turn posts a kind-1 task to the UI thread,
 * which shows a dialog wired to ShareOrOpenClickListener. The remaining kinds reuse the four
 * Object fields for camera surface and capture-callback arguments, so each kind gives the fields a
 * different meaning.
 */
package app.pdf;

import app.common.ResourceHolder;

import android.app.Activity;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.net.Uri;
import android.util.Base64;
import android.view.Surface;

import app.dialog.AlertDialogBuilder;

import app.text.StringUtils;

import app.alert.AlertParams;

import java.io.File;
import java.io.FileOutputStream;
import java.util.regex.Pattern;

import app.support.CloseUtils;
import app.support.LogHelper;

import app.camera.view.TextureViewImpl;

import app.camera.CaptureCallbackHolder;

import app.surface.SurfaceListener;

import app.camera.surface.SurfaceSession;

/**
 * Runnable whose work depends on {@code kind}: 0 saves a base64 document, 1 shows the
 * "document ready" dialog, 2 releases a texture surface, 3-5 forward capture callbacks.
 */
public final class PdfSaveTask implements Runnable {
    /**
     * Holds the Activity for kinds 0 and 1, a SurfaceSession for kind 2, and the capture result or
     * failure for the capture kinds.
     */
    public final Object activity;
    public final Object file;
    public final int kind;
    public final Object text;
    public final Object uri;

    /**
     * General constructor used for the surface and capture kinds. The caller must pass objects of
     * the types that run casts each field to for the given kind.
     */
    public PdfSaveTask(Object obj, Object obj2, Object obj3, Object obj4, int i) {
        this.kind = i;
        this.text = obj;
        this.file = obj2;
        this.uri = obj3;
        this.activity = obj4;
    }

    /**
     * Builds the kind-1 dialog task: text is the MIME type, and uri is the content URI from
     * openFile.
     */
    public PdfSaveTask(Activity activity, File file, String str, Uri uri) {
        this.kind = 1;
        this.activity = activity;
        this.file = file;
        this.text = str;
        this.uri = uri;
    }

    @Override
    public final void run() {
        int i = this.kind;
        Object obj = this.activity;
        Object obj2 = this.uri;
        Object obj3 = this.file;
        Object obj4 = this.text;
        switch (i) {
            case 0:
                String str = (String) obj4;
                Activity activity = (Activity) obj;
                String str2 = (String) obj2;
                try {
                    // A leftover "base64," prefix is stripped when present. DocumentSaver already
                    // passes only the part after the comma, so usually the whole string is
                    // decoded.
                    int indexOf = StringUtils.indexOf(str, "base64,", 0);
                    String substring = indexOf != -1 ? str.substring(indexOf + 7, str.length()) : str;
                    // Flag 0 is Base64.DEFAULT. Malformed input throws and ends up in the catch
                    // below.
                    byte[] decode = Base64.decode(substring, 0);
                    Pattern compile = Pattern.compile("[^a-zA-Z0-9._-]");
                    // Slashes and other unsafe characters become "_", so the name is a single
                    // segment inside "pdfs". For example, "../x.pdf" becomes ".._x.pdf".
                    String replaceAll = compile.matcher((String) obj3).replaceAll("_");
                    if (StringUtils.isBlank(replaceAll)) {
                        replaceAll = "document.pdf";
                    }
                    File file = new File(activity.getCacheDir(), "pdfs");
                    // The result is ignored; if the folder can't be made, the FileOutputStream
                    // below throws instead.
                    file.mkdirs();
                    File file2 = new File(file, replaceAll);
                    FileOutputStream fileOutputStream = new FileOutputStream(file2);
                    // If the write fails, closeFinally closes the stream together with the pending
                    // error before it is rethrown. On success the stream is closed explicitly
                    // before the file is opened.
                    try {
                        fileOutputStream.write(decode);
                    } catch (Throwable th) {
                        CloseUtils.closeFinally(fileOutputStream, th);
                        throw th;
                    }
                    fileOutputStream.close();
                    // This still runs on the executor thread; openFile posts the dialog to the UI
                    // thread itself.
                    DocumentSaver.openFile(activity, file2, StringUtils.isBlank(str2) ? "application/pdf" : str2);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    // The stack trace goes to the log, and the user sees "Could not save file"
                    // through an ErrorToastTask on the UI thread.
                    activity.runOnUiThread(new ErrorToastTask(activity, e, 0));
                    return;
                }
            case 1:
                Activity activity2 = (Activity) obj;
                // The dialog is posted and may run after the activity has gone; showing it then
                // would fail, so it is skipped.
                if (activity2.isFinishing() || activity2.isDestroyed()) {
                    return;
                }
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity2);
                AlertParams alertParams = (AlertParams) alertDialogBuilder.params;
                alertParams.title = "Document Ready";
                alertParams.message = ((File) obj3).getName();
                // Open uses listener kind 0 (VIEW) and Share uses kind 1 (SEND). Close has no
                // listener and only dismisses the dialog.
                ShareOrOpenClickListener shareOrOpenClickListener = new ShareOrOpenClickListener(activity2, (String) obj4, (Uri) obj2, 0);
                alertParams.positiveButtonText = "Open";
                alertParams.positiveButtonListener = shareOrOpenClickListener;
                ShareOrOpenClickListener shareOrOpenClickListener2 = new ShareOrOpenClickListener(activity2, (String) obj4, (Uri) obj2, 1);
                alertParams.negativeButtonText = "Share";
                alertParams.negativeButtonListener = shareOrOpenClickListener2;
                alertParams.neutralButtonText = "Close";
                alertParams.neutralButtonListener = null;
                alertDialogBuilder.create().show();
                return;
            case 2:
                TextureViewImpl textureViewImpl = (TextureViewImpl) obj4;
                Surface surface = (Surface) obj3;
                SurfaceListener surfaceListener = (SurfaceListener) obj2;
                SurfaceSession surfaceSession = (SurfaceSession) obj;
                LogHelper.debug("TextureViewImpl", "Safe to release surface.");
                // The resource holder is released before the surface itself.
                ResourceHolder resourceHolder = textureViewImpl.resourceHolder;
                if (resourceHolder != null) {
                    resourceHolder.release();
                    textureViewImpl.resourceHolder = null;
                }
                surface.release();
                // The listener and session are cleared only if they are still the ones this task
                // was built with. This keeps a newer surface's listener or session that was
                // installed meanwhile.
                if (textureViewImpl.surfaceListener == surfaceListener) {
                    textureViewImpl.surfaceListener = null;
                }
                if (textureViewImpl.surfaceSession == surfaceSession) {
                    textureViewImpl.surfaceSession = null;
                    return;
                }
                return;
            case 3:
                CaptureCallbackHolder captureCallbackHolder = (CaptureCallbackHolder) obj4;
                CameraCaptureSession cameraCaptureSession = (CameraCaptureSession) obj3;
                CaptureRequest captureRequest = (CaptureRequest) obj2;
                ((CameraCaptureSession.CaptureCallback) captureCallbackHolder.callback).onCaptureCompleted(cameraCaptureSession, captureRequest, (TotalCaptureResult) obj);
                return;
            case 4:
                CaptureCallbackHolder captureCallbackHolder2 = (CaptureCallbackHolder) obj4;
                CameraCaptureSession cameraCaptureSession2 = (CameraCaptureSession) obj3;
                CaptureRequest captureRequest2 = (CaptureRequest) obj2;
                ((CameraCaptureSession.CaptureCallback) captureCallbackHolder2.callback).onCaptureProgressed(cameraCaptureSession2, captureRequest2, (CaptureResult) obj);
                return;
            // Any kind other than 0 to 4 forwards a capture failure.
            default:
                CaptureCallbackHolder captureCallbackHolder3 = (CaptureCallbackHolder) obj4;
                CameraCaptureSession cameraCaptureSession3 = (CameraCaptureSession) obj3;
                CaptureRequest captureRequest3 = (CaptureRequest) obj2;
                ((CameraCaptureSession.CaptureCallback) captureCallbackHolder3.callback).onCaptureFailed(cameraCaptureSession3, captureRequest3, (CaptureFailure) obj);
                return;
        }
    }

    /**
     * Builds the kind-0 save task: text is the data, file the wanted name, and uri the MIME type.
     */
    public PdfSaveTask(String str, String str2, Activity activity, String str3) {
        this.kind = 0;
        this.text = str;
        this.file = str2;
        this.activity = activity;
        this.uri = str3;
    }
}
