/*
 * Joins a named WPA network and reports the outcome through three abstract callbacks. connect
 * switches wifi on if needed and waits for the enabled broadcast. connectToWifi then reports
 * success at once when the device is already on that SSID; otherwise it enables a saved or newly
 * added network and listens for network-state broadcasts. A CONNECTED or FAILED broadcast settles
 * the attempt and nulls netUpdateReceiver, which a five-second timer checks before it reports a
 * timeout. The static helpers work from any context, and _connectToWifi wraps one attempt in a
 * progress dialog.
 */
package com.solrivo.library;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class zWifiConnector {
    protected Context _ctx;
    private WifiManager wifi;
    protected String _ssid;
    protected String _password;

    protected static Logger log = LoggerFactory.getLogger(zWifiConnector.class);
    /**
     * Holds whichever receiver is currently waiting; the network-state receiver sets it to null
     * once settled, which the timeout reads as done.
     */
    protected BroadcastReceiver netUpdateReceiver;
    /**
     * Created only when it is still null, so later connectToWifi calls on the same instance
     * schedule no new timeout.
     */
    protected Timer timeoutTimer;

    public static void _connectToWifi(Context ctx, String ssid, String password) {
        // The dialog is shown before connect runs, so any callback, even the immediate one for an
        // empty SSID, finds it showing and can dismiss it.
        final ProgressDialog loadingDialog = new ProgressDialog(ctx);
        zWifiConnector wc = new zWifiConnector(ctx, ssid, password) {

            @Override
            protected void updateMessage(String message) {
                loadingDialog.setMessage(message);

            }

            @Override
            protected void notConnected() {
                loadingDialog.dismiss();

            }

            @Override
            protected void Connected() {
                loadingDialog.dismiss();
            }
        };


        loadingDialog.setTitle("Please Wait");
        loadingDialog.setMessage("Connecting...");
        loadingDialog.show();
        wc.connect();

    }

    public static void _disconnectAllWifi(Context ctx) {
        WifiManager wifi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        // Disables every saved network without removing it, so the device does not rejoin any of
        // them on its own.
        List<WifiConfiguration> configs = wifi.getConfiguredNetworks();
        // The list is null while wifi is off; there is nothing to disable then.
        if (configs != null)
            for (WifiConfiguration wc : configs) {
                wifi.disableNetwork(wc.networkId);
            }

    }

    public void disconnectAllWifi() {
        _disconnectAllWifi(_ctx);

    }

    public static void _shutdownWifi(Context ctx) {
        log.debug("shutting down wifi....");
        // Any Throwable, for example from a missing permission, is swallowed, so this call never
        // fails outward.
        try {
            WifiManager wifi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
            wifi.setWifiEnabled(false);
        } catch (Throwable t) {

        }

    }

    public void shutdownWifi() {
        _shutdownWifi(_ctx);
    }

    /**
     * Only stores the arguments; nothing touches wifi until connect is called.
     */
    public zWifiConnector(Context ctx, String ssid, String password) {
        log.info("attempting to connect to wifi with ssid: {}", ssid);
        _ssid = ssid;
        _password = password;
        _ctx = ctx;

    }

    public void connect() {
        // A null or empty SSID fails at once without touching wifi.
        if (_ssid == null || _ssid.length() == 0) {
            notConnected();
            return;

        }
        wifi = (WifiManager) _ctx.getSystemService(Context.WIFI_SERVICE);
        if (!wifi.isWifiEnabled()) {
            log.info("wifi is OFF");
            updateMessage("Turning on WiFi");

            IntentFilter filter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
            _ctx.registerReceiver(netUpdateReceiver = new BroadcastReceiver() {
                // Keeps a broadcast that arrives after the hand-off from starting a second
                // connection.
                boolean processed = false;

                @Override
                public void onReceive(Context context, Intent intent) {
                    if (processed) {
                        return;
                    }
                    String action = intent.getAction();
                    log.debug(action);
                    if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                        int extraWifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                                WifiManager.WIFI_STATE_UNKNOWN);
                        log.debug("WifiManager.WIFI_STATE_CHANGED_ACTION: extraWifiStae: {}",
                                extraWifiState);
                        // Enabling and other interim states are ignored; only the enabled state
                        // moves on.
                        if (extraWifiState == WifiManager.WIFI_STATE_ENABLED) {
                            log.debug("Processing extraWifiState == WifiManager.WIFI_STATE_ENABLED: {}",
                                    extraWifiState);
                            // Unregistered before connectToWifi, which may assign a new receiver
                            // to netUpdateReceiver.
                            _ctx.unregisterReceiver(this);
                            processed = true;
                            connectToWifi();

                        }
                    }
                }
            }, filter);
            // A refused request brings no ENABLED broadcast, so it fails at once.
            if (!wifi.setWifiEnabled(true)) {
                // No timer covers this wait; the five-second timeout starts only in connectToWifi.
                _ctx.unregisterReceiver(netUpdateReceiver);
                notConnected();
            }
        } else {
            log.info("wifi is ON");
            connectToWifi();
        }
    }

    protected void connectToWifi() {
        // Looked up afresh rather than read from the field, which only connect sets.
        WifiManager wifi = (WifiManager) _ctx.getSystemService(Context.WIFI_SERVICE);
        String curssid = wifi.getConnectionInfo().getSSID();
        log.debug("currently connecteted to wifi: {}", curssid);
        // Newer platforms report the SSID in double quotes.
        if (curssid != null && (curssid.equals(_ssid) || curssid.equals("\"" + _ssid + "\""))) {
            Connected();
        } else {

            IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            netUpdateReceiver = new BroadcastReceiver() {
                boolean processed = false;

                @Override
                public void onReceive(Context context, Intent intent) {
                    // The sticky broadcast given at registration tells of the network joined before.
                    if (processed || isInitialStickyBroadcast()) {
                        return;
                    }
                    String action = intent.getAction();
                    log.debug(action);
                    if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                        NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                        log.debug("NetworkInfo Detailed State: {}", info.getDetailedState());
                        // Only CONNECTED and FAILED end the attempt; other states, such as
                        // obtaining an address, wait for further broadcasts or the timeout.
                        switch (info.getDetailedState()) {
                            case CONNECTED:
                                log.info("Successful Connect to Wifi");
                                // Unregistering, cancelling the timer and nulling the field
                                // together keep the timeout from also reporting failure.
                                _ctx.unregisterReceiver(this);
                                timeoutTimer.cancel();
                                processed = true;
                                netUpdateReceiver = null;
                                Connected();
                                break;
                            case OBTAINING_IPADDR:
                                log.info("Obtained ip addr.");
                                break;
                            case FAILED:
                                log.info("Failed when turning on AP: {}", _ssid);
                                _ctx.unregisterReceiver(this);
                                timeoutTimer.cancel();
                                processed = true;
                                netUpdateReceiver = null;
                                updateMessage("Failed to connect");
                                notConnected();
                                break;
                            default:
                                break;
                        }
                    }
                }
            };
            // Registered before the network is enabled, so an early state change is not missed.
            _ctx.registerReceiver(netUpdateReceiver, filter);
            boolean success = false;
            updateMessage("Turning on Access Point: " + _ssid);
            // Saved SSIDs are stored in quotes, so the quoted form is compared; enableNetwork with
            // true also disables the other networks, and only the first match is tried.
            List<WifiConfiguration> configs = wifi.getConfiguredNetworks();
            for (WifiConfiguration wc : configs) {
                if (wc.SSID.equals("\"" + _ssid + "\"")) {
                    log.debug("Found: {}", _ssid);
                    success = wifi.enableNetwork(wc.networkId, true);
                    log.debug("wifi.enableNetwork returned {}", success);
                    break;
                }
            }
            // Also reached when a saved entry was found but enabling it returned false, in which
            // case a second entry with the given password is added.
            if (!success) {
                log.debug("Creating: {}", _ssid);
                WifiConfiguration wc = new WifiConfiguration();
                // Double quotes mark the SSID and key as ASCII text rather than hex.
                wc.SSID = "\"" + _ssid + "\"";
                wc.preSharedKey = "\"" + _password + "\"";
                wc.status = WifiConfiguration.Status.ENABLED;
                // Both WPA and RSN with TKIP and CCMP are allowed, so either access point setup is
                // accepted.
                wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                wc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);

                // success is only logged from here on; whether the device joined is decided by the
                // broadcasts or the timeout.
                int netId = wifi.addNetwork(wc);
                success = wifi.enableNetwork(netId, true);
                log.debug("wifi.enableNetwork returned {}", success);
            }
            if (timeoutTimer == null) {
                timeoutTimer = new Timer(true);

                // Fires once, 5 × 1000 = 5000 ms after scheduling; the timer thread is a daemon,
                // so it never keeps the process alive.
                timeoutTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // The task runs on the timer thread, so the check and the callbacks are
                        // posted to the main looper, where the receivers' onReceive also runs.
                        Handler mainHandler = new Handler(_ctx.getMainLooper());
                        mainHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                // CONNECTED or FAILED may have been handled after the timer fired.
                                if (netUpdateReceiver == null)
                                    return;
                                log.info("Timeout on connect to AP: {}", _ssid);
                                _ctx.unregisterReceiver(netUpdateReceiver);
                                updateMessage("Timeout on connect");
                                notConnected();

                            }

                        });

                    }

                }, 5 * 1000);
            }
        }
    }

    /**
     * Called for an empty SSID, a refused wifi enable, a FAILED state or the timeout.
     */
    protected abstract void notConnected();

    /**
     * Called when the device is already on the SSID or after a CONNECTED broadcast.
     */
    protected abstract void Connected();

    /**
     * Progress text for the user; _connectToWifi shows it in its dialog.
     */
    protected abstract void updateMessage(String message);

}
