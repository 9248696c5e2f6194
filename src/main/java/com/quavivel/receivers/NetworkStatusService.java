package com.quavivel.receivers;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.IBinder;

import com.quavivel.utils.ConnectivityChangeBinder;
import com.quavivel.utils.NetworkUtil;

/**
 * Keeps ConnectivityReceiver registered for connectivity changes while the app runs. Receivers
 * declared in the manifest no longer get this broadcast, so it is registered here at run time.
 */
public class NetworkStatusService extends Service {

    private ConnectivityReceiver mReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        // The status at start is recorded first, so the broadcast that registration may deliver
        // at once is not taken for a connection coming back.
        ConnectivityChangeBinder.getInstance().setPrevStatus(NetworkUtil.getConnectivityStatus(this));
        mReceiver = new ConnectivityReceiver();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
