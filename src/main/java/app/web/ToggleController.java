/*
 * Keeps a list of ToggleItem entries in step with one enabled flag, and also serves as
 * MainActivity's back handler. applyEnabled makes each item active only when the item is allowed
 * and the flag is on, and calls an item's listener only when its active state changes. The
 * MainActivity constructor starts enabled with mode 0, the ViewHolder constructor starts disabled
 * with mode 1, and back handling runs only in mode 0.
 */
package app.web;

import toggles.ToggleItem;

import events.Callbacks;

import holder.ViewHolder;

import site.rennovex.sms.MainActivity;

import listeners.Listener;

import android.webkit.WebView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ToggleController {

    public final ArrayList<ToggleItem> items;
    public boolean enabled;
    public final CopyOnWriteArrayList listeners;
    public int mode;
    public Object owner;

    public ToggleController(boolean enabled) {
        items = new ArrayList();
        this.enabled = enabled;
        listeners = new CopyOnWriteArrayList();
    }

    public final void applyEnabled(boolean value) {
        this.enabled = value;

        boolean active;
        ToggleItem item;
        for(Iterator iterator = ((Iterable)items).iterator(); iterator.hasNext(); ) {
            item = (ToggleItem)iterator.next();
            // Value true with allowed false gives inactive, and value false turns every item off
            // whatever allowed says.
            if (item.allowed && value) {
                active = true;
            } else {
                active = false;
            }

            // Items already in the right state are skipped, so listeners hear only real changes.
            if (item.active == active) {
                continue;
            }

            item.active = active;
            Callbacks callbacks = item.callbacks;
            if (callbacks != null) {
                // The listener is read from callbacks.target; with no callbacks object or no
                // target, the item changes without any notice.
                Listener listener = (Listener)callbacks.target;
                if (listener != null) {
                    listener.update();
                }
            }
        }
    }

    /**
     * Back for MainActivity: goes back in the web history, else a second press within two
     * seconds of lastBackTime leaves.
     */
    public final void handleOnBackPressed() {
        // Mode 0 is set only by the MainActivity constructor, so the MainActivity cast below is
        // reached only with that owner.
        if (this.mode != 0) {
            return;
        }
        MainActivity activity = (MainActivity) this.owner;
        WebView webView = activity.webView;
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        long now = System.currentTimeMillis();
        // A press 1500 ms after the stored time leaves; one 2500 ms after shows the toast and
        // stores the new time.
        if (now - activity.lastBackTime < 2000) {
            activity.finish();
            return;
        }
        activity.lastBackTime = now;
        Toast.makeText(activity, "Press back again to exit", Toast.LENGTH_SHORT).show();
    }

    public ToggleController(MainActivity host) {
        this(true);
        this.mode = 0;
        this.owner = host;
    }

    public ToggleController(ViewHolder holder) {
        this(false);
        this.mode = 1;
        this.owner = holder;
    }
}
