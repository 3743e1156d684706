/*
 * Handles the Open and Share buttons of the "Document Ready" dialog. Kind 0 sends a VIEW intent
 * for the content URI through an "Open with" chooser. Any other kind sends a SEND intent carrying
 * the URI as a stream through a "Share document" chooser. Both grant read permission on the URI,
 * so the chosen app can read the file from the FileProvider.
 */
package app.pdf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

public final class ShareOrOpenClickListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final int kind;
    public final String mimeType;
    public final Uri uri;

    public ShareOrOpenClickListener(Activity activity, String str, Uri uri, int i) {
        this.kind = i;
        this.activity = activity;
        this.mimeType = str;
        this.uri = uri;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int i2 = this.kind;
        Uri uri = this.uri;
        String str = this.mimeType;
        Activity activity = this.activity;
        switch (i2) {
            case 0:
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setDataAndType(uri, str);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    activity.startActivity(Intent.createChooser(intent, "Open with"));
                    return;
                } catch (Exception e) {
                    Toast.makeText(activity, "No viewer app found for ".concat(str), Toast.LENGTH_SHORT).show();
                    return;
                }
            default:
                Intent intent2 = new Intent("android.intent.action.SEND");
                intent2.setType(str);
                intent2.putExtra("android.intent.extra.STREAM", uri);
                intent2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.startActivity(Intent.createChooser(intent2, "Share document"));
                return;
        }
    }
}
