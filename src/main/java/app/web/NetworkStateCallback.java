/*
 * Turns ConnectivityManager network events into MainActivity online-state updates, posting each
 * through runOnUiThread so the activity's fields and views change on the UI thread. A new network
 * marks the app online, a capability change sets online to whether the network has internet and is
 * validated, and a lost network runs a ConnectivityTask with the connectivity manager.
 */
package app.web;

import tasks.ConnectivityTask;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import site.rennovex.sms.MainActivity;

public final class NetworkStateCallback extends ConnectivityManager.NetworkCallback {
    public final ConnectivityManager connectivity;
    public final MainActivity activity;

    public NetworkStateCallback(MainActivity activity, ConnectivityManager cm) {
        this.activity = activity;
        this.connectivity = cm;
    }

    @Override
    public void onAvailable(Network network) {
        network.getClass();
        MainActivity activity = this.activity;
        activity.runOnUiThread(new MainActivityRunnable(activity, 2));
    }

    @Override
    public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        network.getClass();
        networkCapabilities.getClass();
        boolean validated;
        // Both capabilities are needed: a network with internet that is not yet validated reports
        // false.
        if (!networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                || !networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
            validated = false;
        } else {
            validated = true;
        }

        activity.runOnUiThread(new ActionRunnable(activity, validated, 0));
    }

    @Override
    public void onLost(Network network) {
        network.getClass();
        activity.runOnUiThread(new ConnectivityTask(10, activity, connectivity));
    }
}
