/*
 * Performs the two bridge actions that must touch the WebView or start an activity. One hands a
 * JSON argument to a page function; the other opens the system share sheet for plain text.
 */
package app.jsbridge;

import android.content.Intent;

import site.rennovex.sms.bridge.RennovexJsBridge;

/** Kind 0 calls the page's function first with the JSON second; 1 shares the text second titled first. */
public final class ScriptOrShareTask implements Runnable {
    public final RennovexJsBridge bridge;
    public final String first;
    public final String second;
    public final int kind;

    public ScriptOrShareTask(RennovexJsBridge bridge, String first, String second, int kind) {
        this.bridge = bridge;
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (this.kind == 0) {
            // Builds a call such as portal.onLocation({"success":true}); so second must already be
            // valid script text. The evaluation result is ignored.
            bridge.webView.evaluateJavascript(first + "(" + second + ");", null);
            return;
        }
        Intent send = new Intent("android.intent.action.SEND");
        send.setType("text/plain");
        send.putExtra("android.intent.extra.SUBJECT", first);
        send.putExtra("android.intent.extra.TEXT", second);
        // createChooser always shows the picker, titled with first, even when only one app can
        // receive the text.
        bridge.activity.startActivity(Intent.createChooser(send, first));
    }
}
