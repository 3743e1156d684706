package app.web;

import toggles.ToggleItem;

import events.Callbacks;

import holder.ViewHolder;

import site.rennovex.sms.MainActivity;

import listeners.Listener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds an enabled switch over a list of items. mode 0 means the owner is a MainActivity, and mode
 * 1 means it is a ViewHolder.
 */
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

    /**
     * An item is active only if it is allowed and the controller is enabled. update runs only for
     * items whose state changed, and only when a listener is attached.
     */
    public final void applyEnabled(boolean value) {
        this.enabled = value;

        boolean active;
        ToggleItem item;
        for(Iterator iterator = ((Iterable)items).iterator(); iterator.hasNext(); ) {
            item = (ToggleItem)iterator.next();
            if (item.allowed && value) {
                active = true;
            } else {
                active = false;
            }

            if (item.active == active) {
                continue;
            }

            item.active = active;
            Callbacks callbacks = item.callbacks;
            if (callbacks != null) {
                Listener listener = (Listener)callbacks.target;
                if (listener != null) {
                    listener.update();
                }
            }
        }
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
