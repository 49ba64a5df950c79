package com.cylazo.dionote.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.NetworkStateCallback;

/**
 * Registered for connectivity changes by the screens that sync; passes each one to their callback.
 */
public class NetworkInfoReceiver extends BroadcastReceiver {
	private final NetworkStateCallback callback;

	public NetworkInfoReceiver(NetworkStateCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		callback.onNetworkStateChanged();
	}
}
