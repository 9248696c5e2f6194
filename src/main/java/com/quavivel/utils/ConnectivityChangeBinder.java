/*
 * Singleton that remembers the last connectivity status and a connected flag, and relays show and
 * hide calls to a registered controller. ConnectivityReceiver stores the new status here and then
 * calls showMessage or hideMessage. Each of these updates hasConnection before forwarding, and
 * forwards only while the application reports a visible activity and a controller is set. init
 * must run before the first broadcast, because app is used without a check.
 */
package com.quavivel.utils;

import com.quavivel.QuaviVelApp;
import com.quavivel.intefaces.NetworkMessageController;

public class ConnectivityChangeBinder implements NetworkMessageController {
	private static final ConnectivityChangeBinder ourInstance = new ConnectivityChangeBinder();
	/**
	 * Starts at 0, so the first non-zero status reports wasDisconnected as true.
	 */
	private int prevState = 0;
	private QuaviVelApp app;
	private NetworkMessageController controller;
	private boolean hasConnection = true;

	private ConnectivityChangeBinder() {
	}

	public static ConnectivityChangeBinder getInstance() {
		return ourInstance;
	}

	public void init(QuaviVelApp application) {
		app = application;
	}

	public boolean hasConnection() {
		return hasConnection;
	}

	public void setConnection(boolean hasConnection) {
		this.hasConnection = hasConnection;
	}

	public void setController(NetworkMessageController controller) {
		this.controller = controller;
	}

	@Override
	public void showMessage() {
		hasConnection = false;
		if (app.isAnyActivityVisible() && controller != null)
			controller.showMessage();
	}

	@Override
	public void hideMessage(boolean wasDisconnected) {
		hasConnection = true;
		if (app.isAnyActivityVisible() && controller != null)
			controller.hideMessage(wasDisconnected);
	}

	public int getPrevStatus() {
		return this.prevState;
	}

	public void setPrevStatus(int status) {
		this.prevState = status;
	}
}
