/*
 * Runs one of three MainActivity UI steps, chosen by kind: kind 0 hides the splash overlay view,
 * kind 1 calls hideSplash, and any other kind marks the activity online.
 */
package app.web;

import android.view.View;

import site.rennovex.sms.MainActivity;

import checks.Lateinit;

public final class MainActivityRunnable implements Runnable {

    public final int kind;
    public final MainActivity activity;

    public MainActivityRunnable(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }
    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                View splashOverlay = this.activity.splashOverlay;
                if (splashOverlay == null) {
                    Lateinit.throwUninitialized("splashOverlay");
                    throw null;
                } else {
                    splashOverlay.setVisibility(View.GONE);
                    break;
                }

            case 1:
                this.activity.hideSplash();
                break;
            default:
                // Read first so applyOnlineState learns whether this is a return from offline:
                // online false beforehand gives applyOnlineState(true, true).
                boolean wasOnline = this.activity.online;
                this.activity.online = true;
                this.activity.applyOnlineState(true, !wasOnline);
        }
    }
}
