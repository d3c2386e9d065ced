/*
 * Registers a receiver for connectivity changes and answers each one by reporting kept records.
 * register() stores its context in a static field, checked and set under the class lock, so a
 * second call with the same Config context returns before registering again. onReceive asks
 * ConnectivityManager for the active network and, only when one is connected, hands work to
 * Statistics.runInBackground. That moves it off the main thread, where broadcasts arrive. The
 * offline strategy's sendAll then runs on a batch of the strategy's own type.
 */
package com.jalmelio.sdk.statistics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jalmelio.sdk.statistics.strategy.ReportStrategy;
import com.jalmelio.sdk.statistics.strategy.StrategyFactory;

/**
 * Registered after a failed upload: each time the network is back, reports the offline records.
 */
public class NetworkCheckingReceiver extends BroadcastReceiver {

    /**
     * The context a receiver is registered on; one is enough.
     */
    private static Context registeredOn;

    public void register() {
        Context context = Config.getContext();
        // The check and the assignment share one lock, so two threads with the same context cannot
        // both pass the check.
        synchronized (NetworkCheckingReceiver.class) {
            if (registeredOn == context) {
                return;
            }
            registeredOn = context;
        }
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        // A null info means there is no active network at all.
        if (info == null || !info.isConnected()) {
            return;
        }
        Statistics.runInBackground(new Runnable() {
            @Override
            public void run() {
                ReportStrategy strategy = new StrategyFactory().createOfflineStrategy();
                // The batch is created with no events, only the strategy's type.
                strategy.sendAll(new EventBatch(strategy.getType()));
            }
        });
    }
}
