/*
 * Handles connectivity-change broadcasts: it reads the current status from NetworkUtil and passes
 * it to the ConnectivityChangeBinder singleton, which shows the offline message for status 0 and
 * hides it for any other status.
 */
package com.quavivel.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quavivel.utils.ConnectivityChangeBinder;
import com.quavivel.utils.NetworkUtil;

public class ConnectivityReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		int status = NetworkUtil.getConnectivityStatus(context);
		if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
			// 0 means no connection
			if (status == 0) {
				ConnectivityChangeBinder.getInstance().setPrevStatus(status);
				ConnectivityChangeBinder.getInstance().showMessage();
			} else {
				// Read before setPrevStatus overwrites it; in the reverse order this would always
				// be false after a reconnect.
				boolean wasDisconnected = ConnectivityChangeBinder.getInstance().getPrevStatus() == 0;
				ConnectivityChangeBinder.getInstance().setPrevStatus(status);
				ConnectivityChangeBinder.getInstance().hideMessage(wasDisconnected);
			}
		}
	}
}
