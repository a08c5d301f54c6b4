/*
 * Sets the contract for card readers: subclasses manage listeners, swipe enabling, stopping and
 * connection status. They post UI updates through sendMessage with the message codes below, and
 * getAlertBundle builds the title/message Bundle for SHOW_ALERT.
 */
package com.talrero.parafaithhlibrary.payment.creditcard;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public abstract class CreditCardReader {

	//messages
	public static final int UPDATE_STATUS = 1;
	public static final int SHOW_ALERT = 2;
	public static final int UPDATE_CARD_DETAILS = 3;
	public static final int HIDE_CARD_DETAILS_LYT = 4;
	public static final int PAYMENT_TRANSACTION_SUCCESSFUL = 5;
	
	//readerConnectionStatus
	public static final int READER_CONNECTION_STATUS_CONNECTING = 1;
	public static final int READER_CONNECTION_STATUS_CONNECTED = 2;
	public static final int READER_CONNECTION_STATUS_DISCONNECTED = 3;
	/**
	 * Starts at 0, which matches none of the three status constants above.
	 */
	public int readerConnectionStatus = 0;

	protected Handler statusUpdater;

	public abstract void setListeners();
	public abstract void removeListeners();
	public abstract void disableSwipe();
	public abstract void enableSwipe();
	public abstract void stopReader();
	public abstract int getReaderConnectionStatus();

	/**
	 * Messages are dropped without error while statusUpdater is null.
	 */
	protected void sendMessage(int type, Object obj) {
		if (statusUpdater != null) {
			Message msg = new Message();
			msg.what = type;
			msg.obj = obj;
			statusUpdater.sendMessage(msg);
		}
	}

	protected Bundle getAlertBundle(String title, String message) {
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putString("message", message);
		return bundle;
	}
}
